/*
 * Robolectric tests that drive the app from outside its screens: push broadcasts to the open ride,
 * simulated GPS fixes, the main screen over each stored status, and the service that reports the
 * final position. Each case begins with Apoio, which drops the in-memory stored objects and push
 * receivers, signs the driver in and empties the dispatch server. The checks look at the stored
 * JSON, the started activities, the dialogs and the server's records. Server replies come on
 * another thread, so the service case waits through Apoio.esperar.
 */
package br.com.cybeza.taxi.drivermachine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToneGenerator;

import br.com.cybeza.taxi.drivermachine.obj.GCM.GCMBroadcastReceiver;
import br.com.cybeza.taxi.drivermachine.obj.GCM.TaxiFinalizacaoCorridaAndroidService;
import br.com.cybeza.taxi.drivermachine.taxista.DetalhesCorridaActivity;
import br.com.cybeza.taxi.drivermachine.taxista.MainTaxistaActivity;
import servidor.ServidorDespacho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What joins the screens to the phone: pushes, GPS, the main screen and the final-position service. */
@RunWith(RobolectricTestRunner.class)
public class IntegracaoTest {

    /**
     * Sends the push as the receiver expects it, addressed to this package, with the status JSON
     * in EXTRA_STATUS; idling the main looper delivers it before the asserts run.
     */
    private static void push(Context ctx, String status) {
        ctx.sendBroadcast(new Intent(GCMBroadcastReceiver.RECEIVE).setPackage(ctx.getPackageName())
                .putExtra(GCMBroadcastReceiver.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelamentoPeloPassageiroGuardaTocaEVaiParaPrincipal() {
        ShadowToneGenerator.reset();
        Activity a = Apoio.abrirCorrida("").get();
        // A cancel for the open ride 900 must be stored with canceladaPeloCliente true, play
        // exactly one tone and send the driver back to the main screen.
        push(a, "{\"success\":true,\"response\":{\"id\":\"900\",\"statusSolicitacao_status\":\"cancelado\"}}");
        assertTrue(Apoio.guardado("SolicitacaoSetupObj").contains("\"status\":\"cancelado\""));
        assertTrue(Apoio.guardado("SolicitacaoSetupObj").contains("\"canceladaPeloCliente\":true"));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        Apoio.foiParaPrincipal(a);
    }

    @Test
    public void pushFalhoOuSemIdApagaACorridaEFecha() {
        // Both a failed push and a successful one with an empty id count as invalid: the stored
        // ride and address are deleted, the warning appears, and OK closes the screen.
        for (String status : new String[]{"{\"success\":false}", "{\"success\":true,\"response\":{\"id\":\"\"}}"}) {
            Activity a = Apoio.abrirCorrida("").get();
            push(a, status);
            assertNull(Apoio.guardado("SolicitacaoSetupObj"));
            assertNull(Apoio.guardado("EnderecoSetupObj"));
            // The message view is looked up by the platform's android.R.id.message id inside the
            // latest dialog.
            TextView aviso = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
            assertEquals("Solicitação inválida.", aviso.getText().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void pushDeOutraCorridaNadaMuda() {
        Activity a = Apoio.abrirCorrida("").get();
        // Id 111 is not the open ride 900, so the stored status and the screen must stay as they
        // were.
        push(a, "{\"success\":true,\"response\":{\"id\":\"111\",\"statusSolicitacao_status\":\"cancelado\"}}");
        assertTrue(Apoio.guardado("SolicitacaoSetupObj").contains("\"status\":\"em_andamento\""));
        assertFalse(a.isFinishing());
    }

    @Test
    public void gpsGuardaAPosicaoERecalculaADistanciaEnquantoATelaEstaAberta() {
        ActivityController<DetalhesCorridaActivity> tela = Apoio.abrirCorrida("");
        // The shadow manager delivers simulated fixes to whatever the screen registered while it
        // is resumed.
        ShadowLocationManager gps = shadowOf((LocationManager) tela.get().getSystemService(Context.LOCATION_SERVICE));
        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(-23.565);
        fixo.setLongitude(-46.63);
        gps.simulateLocation(fixo);
        shadowOf(Looper.getMainLooper()).idle();
        TextView distancia = tela.get().findViewById(R.id.txtDistancia);
        // -23.565 is 0.01° of latitude from the pickup at -23.555, about 1112 m, which shows as
        // "1,1 km"; the stored position is updated too.
        assertEquals("1,1 km", distancia.getText().toString());
        assertTrue(Apoio.guardado("UltimaPosicaoSetupObj").contains("\"lat\":-23.565"));
        // Once paused the screen stops listening: a fix right at the pickup would shorten the
        // distance, yet the text must still read "1,1 km".
        tela.pause();
        fixo.setLatitude(-23.555);
        gps.simulateLocation(fixo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1,1 km", distancia.getText().toString());
    }

    @Test
    public void principalReabreSoACorridaEmAndamento() {
        Apoio.entrar();
        Apoio.guardar("EnderecoSetupObj", Apoio.ENDERECO);
        // Only em_andamento may open the ride screen; finalizado, cancelado and a blank status
        // must start nothing.
        for (String status : new String[]{"em_andamento", "finalizado", "cancelado", ""}) {
            Apoio.guardar("SolicitacaoSetupObj", "{\"solicitacao\":{\"id\":\"900\",\"status_solicitacao\":{\"status\":\"" + status + "\"}}}");
            // Called again each round, so the status is read from preferences rather than from the
            // object the previous round kept in memory.
            Apoio.entrar();
            Intent aberta = shadowOf(Robolectric.buildActivity(MainTaxistaActivity.class).setup().get()).getNextStartedActivity();
            // The status is the assertion message, so a failure names the round that broke.
            assertEquals(status, status.equals("em_andamento") ? DetalhesCorridaActivity.class.getName() : null,
                    aberta == null ? null : aberta.getComponent().getClassName());
        }
    }

    @Test
    public void posicaoFinalVaiAoServidorEOServicoPara() throws Exception {
        Apoio.entrar();
        // Every extra is a string, including the coordinates.
        Intent it = new Intent().putExtra("taxista_id", "7").putExtra("solicitacao_id", "900")
                .putExtra("latitude", "-23.56").putExtra("longitude", "-46.63");
        ServiceController<TaxiFinalizacaoCorridaAndroidService> servico =
                Robolectric.buildService(TaxiFinalizacaoCorridaAndroidService.class, it).create().startCommand(0, 1);
        // The service posts on a background thread, so the test waits until it stops itself before
        // it reads the server.
        Apoio.esperar(() -> shadowOf(servico.get()).isStoppedBySelf());
        // The recorded body holds the coordinates and taxista_id in this key order; solicitacao_id
        // isn't in it and serves only to find ride 900.
        assertEquals("{\"latitude\":\"-23.56\",\"longitude\":\"-46.63\",\"taxista_id\":\"7\"}", ServidorDespacho.corrida("900").toString());
    }
}
