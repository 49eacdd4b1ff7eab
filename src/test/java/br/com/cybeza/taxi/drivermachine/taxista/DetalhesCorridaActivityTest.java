/*
 * Follows the ride-in-progress screen that Apoio.abrirCorrida opens, given a JSON fragment that
 * starts with a comma and adds fields to the ride. It covers the main button through its steps
 * (arrival, passenger in, finish), the fare entry with a discount, a fixed fare, and cancelling
 * with a reason fetched from ServidorDespacho. It also covers the errors and the stopped server
 * that send the app back to the main screen, as checked by Apoio.foiParaPrincipal. Effects on the
 * server are read with ServidorDespacho.corrida under the ride id 900, and stored objects with
 * Apoio.guardado.
 */
package br.com.cybeza.taxi.drivermachine.taxista;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.cybeza.taxi.drivermachine.Apoio;
import br.com.cybeza.taxi.drivermachine.R;
import br.com.cybeza.taxi.drivermachine.obj.GCM.TaxiFinalizacaoCorridaAndroidService;
import iniciar.IniciarApp;
import servidor.ServidorDespacho;

import static br.com.cybeza.taxi.drivermachine.Apoio.dialogo;
import static br.com.cybeza.taxi.drivermachine.Apoio.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetalhesCorridaActivityTest {

    /**
     * The wait is on the button's own text because the label changes only after the step's reply
     * from the server.
     */
    private static void clicarEEsperar(Activity a, int botao, String textoEsperado) throws InterruptedException {
        a.findViewById(botao).performClick();
        Apoio.esperar(() -> texto(a, botao).equals(textoEsperado));
    }

    @Test
    public void mostraACorridaGuardada() throws Exception {
        // The offer screen stores the request time that this screen shows.
        Robolectric.buildActivity(CorridasDetalheActivity.class, IniciarApp.intentCorrida(
                Apoio.entrar(), IniciarApp.ler("stubs/corrida_disponivel.json"), 1)).setup();
        Activity a = Apoio.abrirCorrida("").get();
        assertEquals("MARIA SOUZA", texto(a, R.id.txtNome));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgAppDetalheCorrida).getVisibility());
        // This order number, 900, is the key the other tests read with ServidorDespacho.corrida.
        assertEquals("900", texto(a, R.id.txtNumOS));
        assertEquals("Rua Augusta, 1500, ap 12, Consolação", texto(a, R.id.txtEndereco));
        assertEquals("Levar cadeirinha", texto(a, R.id.txtNota));
        assertEquals("Dinheiro - Empresa X", texto(a, R.id.txtPagamento));
        assertEquals("Portão azul", texto(a, R.id.txtObs));
        assertEquals("Em frente à padaria", texto(a, R.id.txtRefPartida));
        assertEquals("Bandeira 1", texto(a, R.id.txtNomeBandeiraCorrida));
        assertEquals("Solicitado às 08:30", texto(a, R.id.txtSolicitacao));
        // In the route test, the origin and the pickup differ by 0.005 degrees of latitude at the
        // same longitude, about 556 m.
        assertEquals("556 m", texto(a, R.id.txtDistancia));
        // A ride with no step recorded starts at the arrival step.
        assertEquals("Cheguei ao local", texto(a, R.id.btnRegistro));
    }

    @Test
    public void registraCadaEtapaNoServidorAteFinalizar() throws Exception {
        Activity a = Apoio.abrirCorrida("").get();
        // The arrival click is recorded on the server as chegada, and the button moves on to the
        // passenger step.
        clicarEEsperar(a, R.id.btnRegistro, "Passageiro entrou");
        assertEquals("chegada", ServidorDespacho.corrida("900").get("registro").getAsString());
        clicarEEsperar(a, R.id.btnRegistro, "Finalizar corrida");
        // Once the passenger is in, the address line switches from pickup to destination and
        // changes to the colour checked below.
        TextView endereco = a.findViewById(R.id.txtEndereco);
        assertEquals("Av. Paulista, 900, Bela Vista", endereco.getText().toString());
        assertEquals(Color.parseColor("#FED61E"), endereco.getCurrentTextColor());
        // Without requerValor, finishing asks for no fare: the click records saida and closes the
        // screen.
        a.findViewById(R.id.btnRegistro).performClick();
        Apoio.esperar(a::isFinishing);
        assertEquals("saida", ServidorDespacho.corrida("900").get("registro").getAsString());
        assertTrue(Apoio.guardado("SolicitacaoSetupObj").contains("\"status\":\"finalizado\""));
        Apoio.foiParaPrincipal(a);
    }

    @Test
    public void erroDoServidorNaEtapaMostraOTextoERecontextualiza() throws Exception {
        // This solicitacao object has no id, and ServidorDespacho refuses any step without one,
        // giving success false and the text checked below. Confirming the dialog closes the
        // screen.
        Activity a = Apoio.abrirCorrida(",\"solicitacao\":{\"status_solicitacao\":{\"status\":\"em_andamento\"}}").get();
        a.findViewById(R.id.btnRegistro).performClick();
        AlertDialog d = dialogo();
        assertEquals("Corrida não informada.", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoio.esperar(a::isFinishing);
        Apoio.foiParaPrincipal(a);
    }

    @Test
    public void etapaDesconhecidaSegueOStatusESaidaJaRegistradaRecontextualiza() throws Exception {
        // outra is none of chegada, entrou or saida, so the label follows the ride's status, here
        // the finishing step, and the click sends saida.
        Activity a = Apoio.abrirCorrida(",\"registroCorrida\":{\"registro\":\"outra\"}").get();
        assertEquals("Finalizar corrida", texto(a, R.id.btnRegistro));
        a.findViewById(R.id.btnRegistro).performClick();
        Apoio.esperar(a::isFinishing);
        assertEquals("saida", ServidorDespacho.ultimoPedido("taxista/registrarEvento").get("registro").getAsString());
        // A solicitacao holding only the id changes the label, so the label comes from that object
        // and not from the unknown step.
        a = Apoio.abrirCorrida(",\"registroCorrida\":{\"registro\":\"outra\"},\"solicitacao\":{\"id\":\"900\"}").get();
        assertEquals("Passageiro entrou", texto(a, R.id.btnRegistro));
        a = Apoio.abrirCorrida(",\"registroCorrida\":{\"registro\":\"saida\"}").get();
        a.findViewById(R.id.btnRegistro).performClick();
        // The saida request from the first click is no longer recorded, so reopening the ride must
        // have emptied the request log. With saida already recorded, the click sends no step and
        // still returns to the main screen.
        assertNull(ServidorDespacho.ultimoPedido("taxista/registrarEvento"));
        Apoio.foiParaPrincipal(a);
    }

    @Test
    public void semServidorAEtapaRecontextualiza() throws Exception {
        Activity a = Apoio.abrirCorrida("").get();
        // parar stops the HTTP server, so the step request fails. The finally block restarts it
        // even if the wait throws, and iniciar can bind again because parar cleared the server
        // field.
        ServidorDespacho.parar();
        try {
            a.findViewById(R.id.btnRegistro).performClick();
            Apoio.esperar(a::isFinishing);
        } finally {
            ServidorDespacho.iniciar();
        }
        Apoio.foiParaPrincipal(a);
    }

    @Test
    public void fechaComOValorComDescontoEFinaliza() throws Exception {
        // The passenger is already in, so the click opens the closing panel, which asks for a fare
        // and a note and applies a 10% discount.
        Activity a = Apoio.abrirCorrida(",\"registroCorrida\":{\"registro\":\"entrou\"},\"requerValor\":true,\"requerObs\":true,\"perc_desconto\":10").get();
        a.findViewById(R.id.btnRegistro).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layValorCorrida).getVisibility());
        TextView valor = a.findViewById(R.id.edtValorCorrida);
        // Digits are read as cents: 5000 shows as 50,00, and 50,00 less 10% gives the 45,00 total.
        valor.setText("5000");
        assertEquals("50,00", valor.getText().toString());
        assertEquals("R$ 45,00", texto(a, R.id.txtValorTotalValue));
        assertEquals("10% OFF", texto(a, R.id.txtDescontoOff));
        ((TextView) a.findViewById(R.id.edtObservacao)).setText("Troco dado");
        a.findViewById(R.id.btnOK).performClick();
        Apoio.esperar(a::isFinishing);
        // The server gets the meter value before the discount and the charged value after it, both
        // written with a dot.
        assertEquals("50.00", ServidorDespacho.corrida("900").get("valor_taximetro").getAsString());
        assertEquals("45.00", ServidorDespacho.corrida("900").get("valor_corrida").getAsString());
        assertEquals("Troco dado", ServidorDespacho.corrida("900").get("observacao_taxista").getAsString());
        assertTrue(Apoio.guardado("SolicitacaoSetupObj").contains("\"status\":\"finalizado\""));
        assertTrue(Apoio.guardado("TaxiSetupObj").contains("\"status\":\"LIVRE\""));
        // Finishing also starts the finishing service, with the ride id as solicitacao_id.
        Intent servico = shadowOf(a).getNextStartedService();
        assertEquals(TaxiFinalizacaoCorridaAndroidService.class.getName(), servico.getComponent().getClassName());
        assertEquals("900", servico.getStringExtra("solicitacao_id"));
        Apoio.foiParaPrincipal(a);
    }

    @Test
    public void valorVazioNadaFazEValorBaixoPedeConfirmacao() throws Exception {
        Activity a = Apoio.abrirCorrida(",\"registroCorrida\":{\"registro\":\"entrou\"},\"requerValor\":true").get();
        a.findViewById(R.id.btnRegistro).performClick();
        // Pressing OK with the fare empty, and then with 0, does nothing, and no dialog is shown.
        a.findViewById(R.id.btnOK).performClick();
        ((TextView) a.findViewById(R.id.edtValorCorrida)).setText("0");
        a.findViewById(R.id.btnOK).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((TextView) a.findViewById(R.id.edtValorCorrida)).setText("300");
        // 300 means 3,00, which is accepted only after a confirmation dialog; until then no
        // finalizarCorrida request is made.
        a.findViewById(R.id.btnOK).performClick();
        assertNull(ServidorDespacho.ultimoPedido("taxista/finalizarCorrida"));
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoio.esperar(a::isFinishing);
        assertEquals("3.00", ServidorDespacho.corrida("900").get("valor_taximetro").getAsString());
    }

    @Test
    public void valorFixoEMostradoESoRegistraASaida() throws Exception {
        // A fixed valor_corrida without requerValor hides the input, and OK only records saida.
        Activity a = Apoio.abrirCorrida(",\"registroCorrida\":{\"registro\":\"entrou\"},\"valor_corrida\":\"25,00\"").get();
        a.findViewById(R.id.btnRegistro).performClick();
        assertEquals("R$ 25,00", texto(a, R.id.txtValorTotalValue));
        assertEquals(View.GONE, a.findViewById(R.id.layValorInput).getVisibility());
        a.findViewById(R.id.btnOK).performClick();
        Apoio.esperar(a::isFinishing);
        assertEquals("saida", ServidorDespacho.corrida("900").get("registro").getAsString());
        Apoio.foiParaPrincipal(a);
    }

    @Test
    public void valorFixoExigidoFinalizaComEle() throws Exception {
        Activity a = Apoio.abrirCorrida(",\"registroCorrida\":{\"registro\":\"entrou\"},\"valor_corrida\":\"25,00\",\"requerValor\":true").get();
        a.findViewById(R.id.btnRegistro).performClick();
        // With requerValor as well, OK finishes at once and sends the fixed value as the meter
        // value, though nothing was typed.
        a.findViewById(R.id.btnOK).performClick();
        Apoio.esperar(a::isFinishing);
        assertEquals("25.00", ServidorDespacho.corrida("900").get("valor_taximetro").getAsString());
    }

    @Test
    public void cancelaComUmMotivoDoServidor() throws Exception {
        Activity a = Apoio.abrirCorrida("").get();
        a.findViewById(R.id.btnCancelar).performClick();
        AlertDialog d = dialogo();
        ListView motivos = d.findViewById(R.id.list);
        // The reasons come from taxista/motivosCancelamento in MOTIVOS order, so position 1 is the
        // entry with id 2.
        assertEquals("Endereço não encontrado", motivos.getAdapter().getItem(1).toString());
        // Pressing OK with no reason chosen keeps the dialog open.
        d.findViewById(R.id.btnOK).performClick();
        assertTrue(d.isShowing());
        motivos.performItemClick(null, 1, 1);
        d.findViewById(R.id.btnOK).performClick();
        Apoio.esperar(a::isFinishing);
        assertEquals("2", ServidorDespacho.corrida("900").get("motivo_cancelamento_id").getAsString());
        // Cancelling frees the driver, marks the stored ride cancelled and adds its id to the
        // rejected list.
        assertTrue(Apoio.guardado("TaxiSetupObj").contains("\"status\":\"LIVRE\""));
        assertTrue(Apoio.guardado("SolicitacaoSetupObj").contains("\"status\":\"cancelado\""));
        assertTrue(Apoio.guardado("RejeitarListSetupObj").contains("\"900\""));
        Apoio.foiParaPrincipal(a);
    }

    @Test
    public void erroDoServidorNoCancelamentoMostraOTexto() throws Exception {
        Activity a = Apoio.abrirCorrida(",\"solicitacao\":{\"status_solicitacao\":{\"status\":\"em_andamento\"}}").get();
        a.findViewById(R.id.btnCancelar).performClick();
        AlertDialog d = dialogo();
        ((ListView) d.findViewById(R.id.list)).performItemClick(null, 0, 0);
        d.findViewById(R.id.btnOK).performClick();
        // The wait ends when a new alert replaces the reasons dialog; unlike the step error, this
        // one leaves the screen open.
        Apoio.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        assertEquals("Corrida não informada.", ((TextView) dialogo().findViewById(android.R.id.message)).getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void cancelarEscondidoQuandoOMotoristaNaoPode() {
        Activity a = Apoio.abrirCorrida("", "ConfiguracaoTaxistaSetupObj", "{\"permitir_cancelar_corrida\":false}").get();
        assertEquals(View.GONE, a.findViewById(R.id.btnCancelar).getVisibility());
    }
}
