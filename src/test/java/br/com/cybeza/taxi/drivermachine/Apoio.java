package br.com.cybeza.taxi.drivermachine;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import iniciar.IniciarApp;
import servidor.ServidorDespacho;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a signed-in driver with a clean stand-in server, stored objects, waiting. */
public final class Apoio {

    public static Context entrar() {
        Context ctx = RuntimeEnvironment.getApplication();
        IniciarApp.entrar(ctx);
        ServidorDespacho.limpar();
        return ctx;
    }

    public static void guardar(String classe, String json) {
        prefs().edit().putString(classe, json).commit();
    }

    public static String guardado(String classe) {
        return prefs().getString(classe, null);
    }

    public static String ler(String arquivo) throws Exception {
        return new String(Files.readAllBytes(Paths.get(arquivo)), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, as the server's answers come on another thread. */
    public static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condicao.getAsBoolean());
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
