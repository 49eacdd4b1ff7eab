/*
 * Sends a driver-side ride cancellation to "taxista/cancelarCorrida" and reads the reply as a
 * CancelarCorridaTaxiObj; CoreService does the request and callback.
 */
package br.com.cybeza.taxi.drivermachine.servico;

import android.content.Context;

import br.com.cybeza.taxi.drivermachine.obj.json.CancelarCorridaTaxiObj;
import br.com.cybeza.taxi.drivermachine.servico.core.CoreService;
import br.com.cybeza.taxi.drivermachine.servico.core.ICallback;

public class CancelarCorridaTaxiService extends CoreService {
    public CancelarCorridaTaxiService(Context context, ICallback callback) {
        super(context, callback, "taxista/cancelarCorrida", CancelarCorridaTaxiObj.class);
    }
}
