/*
 * On each start, copies four string extras into a map and sends it through CoreService to
 * taxista/posicaoFinal with no progress shown. Whatever the answer, success or error, the callback
 * stops the service for that start.
 */
package br.com.cybeza.taxi.drivermachine.obj.GCM;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.com.cybeza.taxi.drivermachine.obj.DefaultObj;
import br.com.cybeza.taxi.drivermachine.servico.core.CoreService;
import br.com.cybeza.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the driver's position at the end of a ride to the server, then stops.
 */
public class TaxiFinalizacaoCorridaAndroidService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Map<String, String> obj = new HashMap<String, String>();
        // A missing extra is put in as a null value.
        for (String campo : new String[]{"taxista_id", "solicitacao_id", "latitude", "longitude"}) {
            obj.put(campo, intent.getStringExtra(campo));
        }
        CoreService service = new CoreService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // newer send that is still running is not cut off.
                stopSelf(startId);
            }
        }, "taxista/posicaoFinal", DefaultObj.class);
        service.setShowProgress(false);
        service.enviar(obj);
        // If the process is killed, the service is not restarted and any unfinished send is
        // dropped.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
