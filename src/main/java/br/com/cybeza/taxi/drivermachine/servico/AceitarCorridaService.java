/*
 * Sends an accepted ride to the "taxista/aceitarCorrida" path and reads the reply as an
 * AceitarCorridaObj; CoreService handles the sending and the callback.
 */
package br.com.cybeza.taxi.drivermachine.servico;

import android.content.Context;

import br.com.cybeza.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.cybeza.taxi.drivermachine.servico.core.CoreService;
import br.com.cybeza.taxi.drivermachine.servico.core.ICallback;

public class AceitarCorridaService extends CoreService {
    public AceitarCorridaService(Context context, ICallback callback) {
        super(context, callback, "taxista/aceitarCorrida", AceitarCorridaObj.class);
    }
}
