// The start of the app under Robolectric, its host here: this class plays the phone's part. It
// starts the stand-in dispatch server, signs a driver in (sign-in is outside this code) and takes
// the push registration, then opens the main screen or, given -Dcorrida=<ride file> and
// -Dtipo=<1 available, 2 pending, 3 scheduled>, the offered-ride screen with that ride, as the
// rides list would. Given -Dandamento=<file>, one JSON object whose keys are stored objects
// (SolicitacaoSetupObj, EnderecoSetupObj), it stores them as the app does before the main screen,
// which then opens the ride in progress. It prints the screen in front and the texts it shows.
package iniciar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import br.com.cybeza.taxi.drivermachine.obj.GCM.GCMBroadcastReceiver;
import br.com.cybeza.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.cybeza.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.cybeza.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.cybeza.taxi.drivermachine.taxista.CorridasDetalheActivity;
import br.com.cybeza.taxi.drivermachine.taxista.MainTaxistaActivity;
import servidor.ServidorDespacho;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IniciarApp {
    private static final Class<?>[] CLASSES_CORRIDA = {CorridasDisponiveisObj.CorridaJson.class,
            CorridasPendentesObj.CorridaPendenteJson.class, CorridasProgramadasObj.CorridaProgramadaJson.class};

    @Test
    public void iniciar() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        entrar(ctx);
        String andamento = System.getProperty("andamento");
        if (andamento != null) {
            for (Map.Entry<String, JsonElement> obj : JsonParser.parseString(ler(andamento)).getAsJsonObject().entrySet()) {
                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(obj.getKey(), obj.getValue().toString()).commit();
            }
        }
        String arquivo = System.getProperty("corrida");
        Activity tela;
        if (arquivo == null) {
            tela = Robolectric.buildActivity(MainTaxistaActivity.class).setup().get();
            Intent aberta = shadowOf(tela).getNextStartedActivity();
            if (aberta != null) {
                tela = Robolectric.buildActivity(Class.forName(aberta.getComponent().getClassName()).asSubclass(Activity.class), aberta).setup().get();
            }
        } else {
            String json = ler(arquivo);
            int tipo = Integer.parseInt(System.getProperty("tipo", "1"));
            tela = Robolectric.buildActivity(CorridasDetalheActivity.class, intentCorrida(ctx, json, tipo)).setup().get();
        }
        System.out.println("Tela em frente: " + tela.getClass().getSimpleName() + (tela.isFinishing() ? " (fechando)" : ""));
        imprimirTextos(tela.getWindow().getDecorView());
    }

    /** The stand-in server, a signed-in free driver with his settings, and the push registration. */
    public static void entrar(Context ctx) {
        ServidorDespacho.iniciar();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("TaxiSetupObj", "{\"taxistaID\":\"7\",\"status\":\"LIVRE\",\"modelo\":\"Spin\",\"placa\":\"ABC-1234\"}")
                .putString("ConfiguracaoTaxistaSetupObj", "{\"permitir_cancelar_corrida\":true,\"permitir_ligar_passageiro\":true,\"siglaMoeda\":\"R$\"}")
                .commit();
        ctx.sendBroadcast(new Intent(GCMBroadcastReceiver.REGISTRATION).setPackage(ctx.getPackageName())
                .putExtra("registration_id", "reg-7"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The offered-ride screen's intent for a ride of the server's lists, of the kind given. */
    public static Intent intentCorrida(Context ctx, String json, int tipo) {
        return new Intent(ctx, CorridasDetalheActivity.class)
                .putExtra(Intent.EXTRA_INTENT, (Serializable) new Gson().fromJson(json, CLASSES_CORRIDA[tipo - 1]))
                .putExtra("br.com.cybeza.drivermachine.tipo.corridas", tipo);
    }

    /** A file of the project, such as an example ride, as text. */
    public static String ler(String arquivo) throws Exception {
        return new String(Files.readAllBytes(Paths.get(arquivo)), StandardCharsets.UTF_8);
    }

    private static void imprimirTextos(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
