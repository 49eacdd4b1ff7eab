/*
 * Stored settings object that holds the push registration, read through the shared cache.
 */
package br.com.cybeza.taxi.drivermachine.obj.shared;

import android.content.Context;

import java.io.Serializable;

public class ConfiguracaoObj extends SharedPrefsObj {
    private static final long serialVersionUID = 1L;

    /**
     * Created with the object, so even a first carregar, with nothing stored, gives a
     * RegistroServidor to fill.
     */
    private RegistroServidor registroServidor = new RegistroServidor();

    /**
     * Returns the shared cached instance, so every reader sees a change before salvar writes it.
     */
    public static ConfiguracaoObj carregar(Context ctx) {
        return carregar(ctx, ConfiguracaoObj.class);
    }

    public RegistroServidor getRegistroServidor() {
        return registroServidor;
    }

    /**
     * The push service's registration, sent as user_id with every request.
     */
    public static class RegistroServidor implements Serializable {
        private static final long serialVersionUID = 1L;

        private String registrationID;

        public String getRegistrationID() {
            return registrationID;
        }

        public void setRegistrationID(String registrationID) {
            this.registrationID = registrationID;
        }
    }
}
