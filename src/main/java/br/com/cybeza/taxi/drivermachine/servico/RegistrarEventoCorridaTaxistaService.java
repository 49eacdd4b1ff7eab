/*
 * Records a ride event by posting to "taxista/registrarEvento" and reads the reply as a
 * RegistrarEventoCorridaTaxistaObj; CoreService does all the sending and the callback.
 */
package br.com.cybeza.taxi.drivermachine.servico;

import android.content.Context;

import br.com.cybeza.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.cybeza.taxi.drivermachine.servico.core.CoreService;
import br.com.cybeza.taxi.drivermachine.servico.core.ICallback;

public class RegistrarEventoCorridaTaxistaService extends CoreService {
    public RegistrarEventoCorridaTaxistaService(Context context, ICallback callback) {
        super(context, callback, "taxista/registrarEvento", RegistrarEventoCorridaTaxistaObj.class);
    }
}
