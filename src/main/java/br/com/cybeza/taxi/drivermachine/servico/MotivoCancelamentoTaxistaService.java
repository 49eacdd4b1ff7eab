/*
 * Asks "taxista/motivosCancelamento" for the driver's cancellation reasons and reads the reply as
 * a MotivoCancelamentoObj; CoreService does the request and callback.
 */
package br.com.cybeza.taxi.drivermachine.servico;

import android.content.Context;

import br.com.cybeza.taxi.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.cybeza.taxi.drivermachine.servico.core.CoreService;
import br.com.cybeza.taxi.drivermachine.servico.core.ICallback;

public class MotivoCancelamentoTaxistaService extends CoreService {
    public MotivoCancelamentoTaxistaService(Context context, ICallback callback) {
        super(context, callback, "taxista/motivosCancelamento", MotivoCancelamentoObj.class);
    }
}
