/*
 * Sends the end of a ride to "taxista/finalizarCorrida" and reads the reply as a
 * FinalizarCorridaObj; CoreService does the request and callback.
 */
package br.com.cybeza.taxi.drivermachine.servico;

import android.content.Context;

import br.com.cybeza.taxi.drivermachine.obj.json.FinalizarCorridaObj;
import br.com.cybeza.taxi.drivermachine.servico.core.CoreService;
import br.com.cybeza.taxi.drivermachine.servico.core.ICallback;

public class FinalizarCorridaService extends CoreService {
    public FinalizarCorridaService(Context context, ICallback callback) {
        super(context, callback, "taxista/finalizarCorrida", FinalizarCorridaObj.class);
    }
}
