/*
 * Each test opens the ride with Apoio.abrirCorrida, sometimes storing one extra key and value, and
 * presses a control. It then looks at what Robolectric recorded: the next started activity, the
 * last SMS sent or the latest alert dialog. The conversations the message tests rely on are the
 * public conversas list of ServidorDespacho, which one test edits in place.
 */
package br.com.cybeza.taxi.drivermachine.taxista;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import br.com.cybeza.taxi.drivermachine.Apoio;
import br.com.cybeza.taxi.drivermachine.R;
import br.com.cybeza.taxi.drivermachine.taxista.msgs.MensagensActivity;
import servidor.ServidorDespacho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ride screen's route, call, messages and back key. */
@RunWith(RobolectricTestRunner.class)
public class DetalhesCorridaContatoTest {

    /**
     * Stores the chosen navigator under pref_default_map_route, presses the route button and
     * returns the data of the started intent. It returns fechou when nothing started and the
     * screen is finishing, and null otherwise.
     */
    private static String rota(String mapa, String campos) {
        Activity a = Apoio.abrirCorrida(campos, "pref_default_map_route", mapa).get();
        a.findViewById(R.id.btnRota).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        return it == null ? (a.isFinishing() ? "fechou" : null) : it.getDataString();
    }

    @Test
    public void rotaAbreONavegadorEscolhido() {
        // Navigator 2 opens Google Maps directions to the pickup; once the passenger is in, the
        // destination takes the pickup's place.
        assertEquals("http://maps.google.com/maps?f=d&hl=pt-br&saddr=-23.56,-46.63&daddr=-23.555,-46.63&dirflg=d&nav=1", rota("2", ""));
        assertEquals("http://maps.google.com/maps?f=d&hl=pt-br&saddr=-23.56,-46.63&daddr=-23.6,-46.7&dirflg=d&nav=1",
                rota("2", ",\"registroCorrida\":{\"registro\":\"entrou\"}"));
        // Navigator 1 opens Waze at the pickup only; navigator 0 starts nothing and closes the
        // screen.
        assertEquals("waze://?ll=-23.555,-46.63&navigate=yes", rota("1", ""));
        assertEquals("fechou", rota("0", ""));
    }

    @Test
    public void ligarChamaOTelefoneDoPassageiro() {
        Activity a = Apoio.abrirCorrida("").get();
        TextView ligar = a.findViewById(R.id.btnLigar);
        assertEquals("Ligar - (11) 98765-4321", ligar.getText().toString());
        ligar.performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, it.getAction());
        // The number's punctuation is stripped for the tel: URI.
        assertEquals("tel:11987654321", it.getDataString());
    }

    @Test
    public void ligarEscondidoQuandoOMotoristaNaoPode() {
        Activity a = Apoio.abrirCorrida("", "ConfiguracaoTaxistaSetupObj", "{\"permitir_cancelar_corrida\":true}").get();
        // These settings have no permitir_ligar_passageiro, and without it the call button is
        // gone.
        assertEquals(View.GONE, a.findViewById(R.id.btnLigar).getVisibility());
    }

    @Test
    public void smsEnviaAMensagemEscolhidaComOCarro() {
        Activity a = Apoio.abrirCorrida("").get();
        a.findViewById(R.id.btnMensagem).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.findViewById(R.id.btnSMS).performClick();
        ListView lista = d.findViewById(R.id.list);
        String mensagem = a.getResources().getStringArray(R.array.sms_msg_array_taxi)[1];
        // The list holds the texts of sms_msg_array_taxi, in order.
        assertEquals(mensagem, lista.getAdapter().getItem(1));
        lista.performItemClick(null, 1, 1);
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("(11) 98765-4321", sms.getDestinationAddress());
        // The car's model and plate are appended to the chosen text.
        assertEquals(mensagem + " - Modelo: Spin; Placa: ABC-1234", sms.getText());
    }

    @Test
    public void centralAbreAConversaPrivativa() throws Exception {
        Activity a = Apoio.abrirCorrida("").get();
        a.findViewById(R.id.btnMensagem).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCentral).performClick();
        // The wait covers the conversation list fetched from the server; the conversation opened
        // is the non-group one, named Central.
        Apoio.esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity conversa = Robolectric.buildActivity(MensagensActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Central", ((TextView) conversa.findViewById(R.id.txtHeader)).getText().toString());
    }

    @Test
    public void semTelefoneNemConversaPrivativaMostraAviso() throws Exception {
        Activity a = Apoio.abrirCorrida("", "EnderecoSetupObj", "{\"nome\":\"Ana\",\"endereco\":\"Rua C\"}").get();
        // Removing every non-group conversation leaves no private one, and the screen says so in a
        // dialog.
        ServidorDespacho.conversas.removeIf(c -> !c.get("grupo").getAsBoolean());
        a.findViewById(R.id.btnMensagem).performClick();
        assertEquals("Conversa privativa não disponível.",
                ((TextView) Apoio.dialogo().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void voltarNaoSaiDaCorrida() {
        Activity a = Apoio.abrirCorrida("").get();
        // Both the press and the release of the back key are consumed, and the ride screen stays
        // open.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());
    }
}
