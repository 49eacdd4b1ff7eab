package br.com.cybeza.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A stored object: Gson JSON in the default preferences, under the class's simple name, with one
 * in-memory instance per class, so every screen and the push receiver share the same one.
 */
public abstract class SharedPrefsObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Gson gson = new Gson();
    private static final Map<Class<?>, SharedPrefsObj> instancias = new HashMap<Class<?>, SharedPrefsObj>();
    // The instances belong to the preferences they were read from.
    private static SharedPreferences prefsInstancias;

    protected static synchronized <T extends SharedPrefsObj> T carregar(Context ctx, Class<T> classe) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A different preferences object drops every cached instance, so none outlives the store
        // it was read from.
        if (prefs != prefsInstancias) {
            instancias.clear();
            prefsInstancias = prefs;
        }
        // Each class is read from the store once; later calls return the same object, so an
        // unsaved change is visible to every caller.
        T obj = classe.cast(instancias.get(classe));
        if (obj == null) {
            obj = ler(ctx, classe);
            instancias.put(classe, obj);
        }
        return obj;
    }

    protected static <T extends SharedPrefsObj> T ler(Context ctx, Class<T> classe) {
        String json = PreferenceManager.getDefaultSharedPreferences(ctx).getString(classe.getSimpleName(), null);
        try {
            // With no stored JSON, the no-argument constructor gives an instance with its field
            // initializers applied.
            return json != null ? gson.fromJson(json, classe) : classe.newInstance();
        } catch (ReflectiveOperationException e) {
            // A class without an accessible no-argument constructor fails here.
            throw new IllegalStateException(e);
        }
    }

    public void salvar(Context ctx) {
        // commit writes synchronously, so the value is stored by the time salvar returns.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(getClass().getSimpleName(), gson.toJson(this)).commit();
    }

    public void apagar(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove(getClass().getSimpleName()).commit();
        synchronized (SharedPrefsObj.class) {
            // Dropping the cached instance makes the next carregar read the store again, and with
            // the key removed that gives a fresh instance.
            instancias.remove(getClass());
        }
    }
}
