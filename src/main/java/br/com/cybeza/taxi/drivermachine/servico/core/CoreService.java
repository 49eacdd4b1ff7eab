/*
 * Subclasses set only the path and the reply class, and enviar does the rest. It may open a wait
 * dialog, turns the object into JSON on the caller's thread, then runs post on a new thread. The
 * dialog is closed through the main-thread handler, but the callback runs directly on that
 * background thread, so callbacks that touch views must move to the UI thread themselves. A null
 * reply goes to onIncompletePost when the callback implements it, and otherwise to the erroConexao
 * message.
 */
package br.com.cybeza.taxi.drivermachine.servico.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import br.com.cybeza.taxi.drivermachine.R;
import br.com.cybeza.taxi.drivermachine.obj.DefaultObj;

/**
 * Every service: posts its object as JSON to the server address plus the service's path, on a
 * background thread, and hands the server's answer to the callback.
 */
public class CoreService {
    /**
     * One Gson instance is shared by every service, for both the request body and the reply.
     */
    private static final Gson gson = new Gson();

    private final Context context;
    private final ICallback callback;
    private final String caminho;
    private final Class<? extends DefaultObj> classeResposta;
    /**
     * Bound to the main looper, so work posted from the request thread runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Defaults to true; set it to false before enviar for calls that should not show the wait
     * dialog.
     */
    private boolean showProgress = true;
    private ProgressDialog progress;

    public CoreService(Context context, ICallback callback, String caminho, Class<? extends DefaultObj> classeResposta) {
        this.context = context;
        this.callback = callback;
        this.caminho = caminho;
        this.classeResposta = classeResposta;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void enviar(Object obj) {
        if (showProgress) {
            // Closes any dialog an earlier enviar left on this instance, so the field tracks only
            // one dialog.
            hideProgress();
            progress = ProgressDialog.show(context, null, context.getString(R.string.aguarde));
        }
        // The base address comes from the url_servidor resource and caminho is appended unchanged,
        // so the slash between them must already be in one of them.
        final String url = context.getString(R.string.url_servidor) + caminho;
        // The object is turned into JSON before the thread starts, so changes to obj after enviar
        // do not reach the request body.
        final String json = gson.toJson(obj);
        new Thread(new Runnable() {
            public void run() {
                DefaultObj resposta = null;
                Exception erro = null;
                try {
                    resposta = post(url, json);
                } catch (Exception e) {
                    erro = e;
                }
                // Posted because dialogs must be touched on the UI thread; it can run after the
                // callback below has started.
                handler.post(new Runnable() {
                    public void run() {
                        hideProgress();
                    }
                });
                // A null resposta with a null erro means post returned without throwing but
                // produced no object.
                if (resposta == null && callback instanceof ICallbackIncompletePost) {
                    ((ICallbackIncompletePost) callback).onIncompletePost(erro);
                } else if (resposta == null) {
                    callback.callback(context.getString(R.string.erroConexao), null);
                } else {
                    // A reply with isSuccess false passes its getErro text as the message, and
                    // success passes null, so callers test msgErro against null to tell the two
                    // apart.
                    callback.callback(resposta.isSuccess() ? null : resposta.getErro(), resposta);
                }
            }
        }).start();
    }

    private DefaultObj post(String url, String json) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = con.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            // For codes of 400 and above the error stream is read instead, so the server's JSON
            // error body still parses into the reply class rather than getInputStream throwing.
            Reader in = new InputStreamReader(con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream(), StandardCharsets.UTF_8);
            return gson.fromJson(in, classeResposta);
        } finally {
            // Runs even when writing or parsing throws; fromJson has already read the whole reply
            // by this point.
            con.disconnect();
        }
    }

    /**
     * Does nothing when no dialog is open, and clearing the field makes a second call do nothing
     * too.
     */
    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
}
