/*
 * Checks the offered-ride screen, CorridasDetalheActivity, for each kind of ride that
 * IniciarApp.intentCorrida builds (1 available, 2 pending, 3 scheduled). It covers the texts and
 * visibilities the screen sets, the accept and reject sliders, and what they leave in
 * ServidorDespacho and in stored objects. Every test goes through abrir, which calls Apoio.entrar,
 * stores any key/JSON pairs given and only then builds the activity, so the screen reads those
 * values while it is set up.
 */
package br.com.cybeza.taxi.drivermachine.taxista;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.cybeza.taxi.drivermachine.Apoio;
import br.com.cybeza.taxi.drivermachine.R;
import iniciar.IniciarApp;
import servidor.ServidorDespacho;

import static br.com.cybeza.taxi.drivermachine.Apoio.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CorridasDetalheActivityTest {
    /**
     * A pending ride, kind 2, not asked for through the app and with no observation field. Its
     * pickup is 0.005 degrees of latitude from the last position stored in the pending test, at
     * the same longitude: 0.005 × 111.2 km ≈ 556 m.
     */
    private static final String PENDENTE = "{\"id\":\"51\",\"endereco_partida\":\"Av. Paulista, 900\",\"bairro_partida\":\"Bela Vista\","
            + "\"lat_partida\":\"-23.555\",\"lng_partida\":\"-46.63\",\"aviso_taxista\":\"Idoso\",\"tipo_pagamento\":\"Cartão\","
            + "\"nome_bandeira_chamada\":\"Bandeira 2\",\"solicitacao_via_app\":false,\"data_hora_solicitacao\":\"2026-12-12 09:15:00\"}";
    /**
     * A scheduled ride, kind 3, with date and time in separate fields and antecedencia as a number
     * of minutes; it has no coordinates.
     */
    private static final String PROGRAMADA = "{\"id\":\"77\",\"endereco_partida\":\"Rua B\",\"bairro_partida\":\"Centro\","
            + "\"solicitacao_via_app\":true,\"data\":\"2026-12-12\",\"hora\":\"08:30:00\",\"antecedencia\":30}";

    /** Opens the screen with the ride, as the rides list would, after storing the pairs (class, JSON) given. */
    private Activity abrir(String json, int tipo, String... guardados) {
        Context ctx = Apoio.entrar();
        // The arguments are taken as key, JSON pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < guardados.length; i += 2) {
            Apoio.guardar(guardados[i], guardados[i + 1]);
        }
        // setup() takes the activity through create, start and resume, so its views are filled
        // before any assert.
        return Robolectric.buildActivity(CorridasDetalheActivity.class, IniciarApp.intentCorrida(ctx, json, tipo)).setup().get();
    }

    /**
     * Gives View.VISIBLE, INVISIBLE or GONE; an id that is not in the layout throws
     * NullPointerException.
     */
    private static int visibilidade(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void corridaDisponivelMostraSeusDadosEADistanciaDoServidor() throws Exception {
        Activity a = abrir(IniciarApp.ler("stubs/corrida_disponivel.json"), 1);
        assertEquals("Rua Augusta, 1500, Consolação", texto(a, R.id.corridaEndereco));
        assertEquals("Passageiro com bagagem", texto(a, R.id.txtNota));
        assertEquals("Dinheiro - Empresa X (10% de desconto)", texto(a, R.id.txtPagamento));
        assertEquals("Portão azul", texto(a, R.id.observacao));
        assertEquals("4821", texto(a, R.id.os));
        assertEquals("Bandeira 1", texto(a, R.id.txtBandeira));
        assertEquals("Solicitado às 08:30 pelo aplicativo", texto(a, R.id.txtSolicitacao));
        assertEquals(View.VISIBLE, visibilidade(a, R.id.imgAppAceitarCorrida));
        // Unlike the pending test, no UltimaPosicaoSetupObj is stored here, and the distance comes
        // out in km with a decimal comma.
        assertEquals("1,2 km", texto(a, R.id.txtDistancia));
    }

    @Test
    public void corridaDisponivelSemEventoAbreSemHora() {
        Activity a = abrir("{\"id\":\"60\",\"solicitacao_via_app\":false,\"eventoSolicitacaos\":[]}", 1);
        // With an empty eventoSolicitacaos list, the request time is INVISIBLE, so it keeps its
        // space, rather than GONE.
        assertEquals(View.INVISIBLE, visibilidade(a, R.id.txtSolicitacao));
    }

    @Test
    public void corridaPendenteMedeDaUltimaPosicaoEOfereceSoAceitar() {
        Activity a = abrir(PENDENTE, 2, "UltimaPosicaoSetupObj", "{\"lat\":-23.56,\"lng\":-46.63}");
        assertEquals("Av. Paulista, 900, Bela Vista", texto(a, R.id.corridaEndereco));
        assertEquals("Cartão", texto(a, R.id.txtPagamento));
        assertEquals(View.GONE, visibilidade(a, R.id.layObservacao));
        // solicitacao_via_app is false, so the time, cut to hours and minutes, has no app suffix,
        // and the app icon is GONE.
        assertEquals("Solicitado às 09:15", texto(a, R.id.txtSolicitacao));
        assertEquals(View.GONE, visibilidade(a, R.id.imgAppAceitarCorrida));
        assertEquals("556 m", texto(a, R.id.txtDistancia));
        // A pending ride offers only the accept slider.
        assertEquals(View.VISIBLE, visibilidade(a, R.id.laySlideAceitar));
        assertEquals(View.GONE, visibilidade(a, R.id.laySlideRejeitar));
    }

    @Test
    public void corridaProgramadaMostraDataEAntecedenciaSemDistanciaNemSliders() {
        Activity a = abrir(PROGRAMADA, 3);
        // data and hora are merged as day/month/year and HHhMM, with the seconds dropped.
        assertEquals("12/12/2026 - 08h30", texto(a, R.id.txtDataHora));
        assertEquals("30 minutos", texto(a, R.id.txtMinutosAntecedencia));
        assertEquals("Pelo aplicativo", texto(a, R.id.txtSolicitacao));
        assertEquals(View.GONE, visibilidade(a, R.id.layDistOS));
        assertEquals(View.GONE, visibilidade(a, R.id.laySlideAceitar));
        assertEquals(View.GONE, visibilidade(a, R.id.laySlideRejeitar));
    }

    @Test
    public void deslizarAceitarEnviaAoServidorGuardaCorporativaEFecha() throws Exception {
        Activity a = abrir(IniciarApp.ler("stubs/corrida_disponivel.json"), 1);
        ((SeekBar) a.findViewById(R.id.seekAceitar)).setProgress(60);
        ((SeekBar) a.findViewById(R.id.seekAceitar)).setProgress(80);
        // The slider is moved in two steps, to 60 and then 80, and exactly one dialog must be
        // shown afterwards.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The acceptance goes over HTTP to ServidorDespacho, so the test waits for the activity to
        // finish before it reads the request.
        Apoio.esperar(a::isFinishing);
        // ultimoPedido returns the body as the app sent it, copied before responder runs, so
        // success is false here even though the reply sets it to true. reg-7 and 7 match the
        // registration id and taxistaID that IniciarApp.entrar uses.
        assertEquals("{\"versao\":\"1.0\",\"id\":\"4821\",\"user_id\":\"reg-7\",\"taxista_id\":\"7\",\"success\":false}",
                ServidorDespacho.ultimoPedido("taxista/aceitarCorrida").toString());
        // The stored ride is marked corporate, in line with the discounted company payment shown
        // in the first test.
        assertTrue(Apoio.guardado("SolicitacaoSetupObj").contains("\"corridaCoorporativa\":true"));
    }

    @Test
    public void deslizarRejeitarGuardaNaListaDeRejeitadasEFecha() throws Exception {
        Activity a = abrir(IniciarApp.ler("stubs/corrida_disponivel.json"), 1);
        ((SeekBar) a.findViewById(R.id.seekRejeitar)).setProgress(60);
        // Rejecting at 60 finishes the activity at once, so no wait is needed.
        assertTrue(a.isFinishing());
        assertTrue(Apoio.guardado("RejeitarListSetupObj").contains("\"4821\""));
    }

    @Test
    public void voltarFecha() {
        Activity a = abrir(PENDENTE, 2);
        a.findViewById(R.id.btnBackHeader).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void semCorridaFechaSemErro() {
        Apoio.entrar();
        // An intent with no ride makes the activity finish during setup instead of throwing.
        assertTrue(Robolectric.buildActivity(CorridasDetalheActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void motoristaOcupadoNaoVeSliders() {
        // This TaxiSetupObj has status OCUPADO; with it, the pending ride loses even the accept
        // slider it shows otherwise.
        Activity a = abrir(PENDENTE, 2, "TaxiSetupObj", "{\"taxistaID\":\"7\",\"status\":\"OCUPADO\"}");
        assertEquals(View.GONE, visibilidade(a, R.id.laySlideAceitar));
        assertEquals(View.GONE, visibilidade(a, R.id.laySlideRejeitar));
    }
}
