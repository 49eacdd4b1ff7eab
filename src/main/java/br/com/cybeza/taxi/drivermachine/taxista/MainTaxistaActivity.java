/*
 * Shows the driver's main screen. On creation it reads the stored ride and goes straight to the
 * ride details screen when a ride is still open.
 */
package br.com.cybeza.taxi.drivermachine.taxista;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import br.com.cybeza.taxi.drivermachine.R;
import br.com.cybeza.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cybeza.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cybeza.taxi.drivermachine.util.Util;

/**
 * The driver's main screen; it reopens the ride in progress.
 */
public class MainTaxistaActivity extends Activity {

    /**
     * Stores the flag under redirect_autorizacao in the default preferences; commit writes
     * synchronously, so a read straight after sees the new value.
     */
    public static void setRedirectAutorizacao(Context ctx, boolean redirect) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("redirect_autorizacao", redirect).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_taxista);
        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.app_name);

        String status = SolicitacaoSetupObj.carregar(this).getSolicitacao().getStatusSolicitacao().getStatus();
        // Opens DetalhesCorridaActivity only when the status is not blank and is neither
        // FINALIZADO nor CANCELADO; a blank status keeps the driver here.
        if (!Util.ehVazio(status) && !StatusSolicitacaoEnum.FINALIZADO.getData().equals(status)
                && !StatusSolicitacaoEnum.CANCELADO.getData().equals(status)) {
            startActivity(new Intent(this, DetalhesCorridaActivity.class));
        }
    }
}
