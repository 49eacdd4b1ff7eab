package br.com.cybeza.taxi.drivermachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.cybeza.taxi.drivermachine.obj.GCM.MessageController;
import br.com.cybeza.taxi.drivermachine.obj.shared.SharedPrefsObj;
import br.com.cybeza.taxi.drivermachine.taxista.DetalhesCorridaActivity;
import br.com.cybeza.taxi.drivermachine.taxista.MainTaxistaActivity;

import iniciar.IniciarApp;
import servidor.ServidorDespacho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a signed-in driver with a clean stand-in server, stored objects, waiting. */
public final class Apoio {

    /** A phone as just signed in: no stored object read yet, no screen receiving pushes. */
    public static Context entrar() {
        try {
            // Empties the in-memory objects that carregar returns, so each test reads what it
            // stored. If the field is renamed, this throws IllegalStateException.
            Field instancias = SharedPrefsObj.class.getDeclaredField("instancias");
            // Drops screens registered by earlier tests, which would otherwise also react to
            // pushes.
            Field receivers = MessageController.class.getDeclaredField("receivers");
            instancias.setAccessible(true);
            receivers.setAccessible(true);
            ((Map<?, ?>) instancias.get(null)).clear();
            ((Collection<?>) receivers.get(MessageController.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Context ctx = RuntimeEnvironment.getApplication();
        IniciarApp.entrar(ctx);
        ServidorDespacho.limpar();
        return ctx;
    }

    /** The ride in progress as the accept stores it, and its address. */
    public static final String CORRIDA = "\"solicitacao\":{\"id\":\"900\",\"status_solicitacao\":{\"status\":\"em_andamento\"}},"
            + "\"nome_bandeira_chamada\":\"Bandeira 1\",\"solicitacao_via_app\":true,\"aviso_taxista\":\"Levar cadeirinha\","
            + "\"tipo_pagamento_tipo\":\"Dinheiro\",\"empresa\":\"Empresa X\",\"referencia_partida\":\"Em frente à padaria\"";
    /**
     * The pickup is at -23.555,-46.63; the destination is a separate point.
     */
    public static final String ENDERECO = "{\"nome\":\"Maria Souza\",\"endereco\":\"Rua Augusta, 1500\",\"complemento\":\"ap 12\","
            + "\"bairro\":\"Consolação\",\"lat\":-23.555,\"lng\":-46.63,\"latDesejado\":-23.6,\"lngDesejado\":-46.7,"
            + "\"enderecoDesejado\":\"Av. Paulista, 900\",\"bairroDesejado\":\"Bela Vista\",\"telefone\":\"(11) 98765-4321\","
            + "\"observacao\":\"Portão azul\"}";

    /**
     * Signs the driver in 556 m from the pickup, stores the ride (its fields, then those given) and
     * the pairs (class, JSON) given, and opens the ride screen.
     */
    public static ActivityController<DetalhesCorridaActivity> abrirCorrida(String campos, String... guardados) {
        // Signs in first, so the objects stored next aren't masked by instances cached earlier.
        entrar();
        // CORRIDA has no braces and no trailing comma, so campos is either "" or starts with a
        // comma.
        guardar("SolicitacaoSetupObj", "{" + CORRIDA + campos + "}");
        guardar("EnderecoSetupObj", ENDERECO);
        // 0.005° of latitude from the pickup: 0.005 × π/180 × 6371000 ≈ 556 m.
        guardar("UltimaPosicaoSetupObj", "{\"lat\":-23.56,\"lng\":-46.63}");
        // Read as (class, JSON) pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < guardados.length; i += 2) {
            guardar(guardados[i], guardados[i + 1]);
        }
        // setup() runs the lifecycle through resume, so the screen has read the stored objects
        // before returning.
        return Robolectric.buildActivity(DetalhesCorridaActivity.class).setup();
    }

    /** The main screen was opened and the screen closed. */
    public static void foiParaPrincipal(Activity a) {
        assertEquals(MainTaxistaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    public static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a dialog other than the services' progress one, and returns it. */
    public static AlertDialog dialogo() throws InterruptedException {
        // ProgressDialog is an AlertDialog, so without this check the services' wait dialog could
        // be returned.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void guardar(String classe, String json) {
        // commit, not apply, so the value is written before the screen under test reads it.
        prefs().edit().putString(classe, json).commit();
    }

    public static String guardado(String classe) {
        return prefs().getString(classe, null);
    }

    /** Runs the main looper until the condition holds, as the server's answers come on another thread. */
    public static void esperar(BooleanSupplier condicao) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 s, before the final assert fails.
        for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Runs what the worker thread posted to the main looper, such as dismissing the wait
            // dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condicao.getAsBoolean());
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
