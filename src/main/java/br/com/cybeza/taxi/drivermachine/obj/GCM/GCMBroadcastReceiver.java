/*
 * Handles two push-service broadcast actions and ignores all others. A registration stores the new
 * registration id in the shared ConfiguracaoObj. A received message is read with Gson from the
 * status_corrida extra, copied into the stored ride when the ride ids match, and then always
 * handed to MessageController for the screens.
 */
package br.com.cybeza.taxi.drivermachine.obj.GCM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import br.com.cybeza.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;

/**
 * Receives the push service's broadcasts: the registration id, and the ride status pushes.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String EXTRA_STATUS = "status_corrida";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (REGISTRATION.equals(intent.getAction())) {
            ConfiguracaoObj configObj = ConfiguracaoObj.carregar(context);
            // A missing extra stores null over any earlier id; the object is the shared cached
            // instance, so other readers see the change before salvar persists it.
            configObj.getRegistroServidor().setRegistrationID(intent.getStringExtra("registration_id"));
            configObj.salvar(context);
        } else if (RECEIVE.equals(intent.getAction())) {
            // The extra must hold JSON in the shape of StatusCorridaTaxistaObj.
            StatusCorridaTaxistaObj obj = new Gson().fromJson(intent.getStringExtra(EXTRA_STATUS), StatusCorridaTaxistaObj.class);
            SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(context);
            // Only a status for the stored ride changes it.
            if (obj.isSuccess() && obj.getResponse() != null && solObj.getSolicitacaoID() != null
                    && solObj.getSolicitacaoID().equals(obj.getResponse().getId())) {
                // Edits the cached SolicitacaoSetupObj in place, so open screens see the new
                // status even before salvar writes it.
                solObj.getSolicitacao().getStatusSolicitacao().setStatus(obj.getResponse().getStatusSolicitacao_status());
                solObj.salvar(context);
            }
            // Runs whether or not the ids matched, so each receiver must check the ride id itself.
            MessageController.getInstance().notificarStatus(obj);
        }
    }
}
