/*
 * Read-only stored values: with nothing stored, carregar builds a new instance, so both flags are
 * false and siglaMoeda is null.
 */
package br.com.cybeza.taxi.drivermachine.obj.shared;

import android.content.Context;

/**
 * The driver's settings, stored at sign-in.
 */
public class ConfiguracaoTaxistaSetupObj extends SharedPrefsObj {
    private static final long serialVersionUID = 1L;

    /**
     * There are no setters, so values come only from the stored JSON, and a key missing there
     * leaves the false default.
     */
    private boolean permitir_cancelar_corrida;
    private boolean permitir_ligar_passageiro;
    private String siglaMoeda;

    public static ConfiguracaoTaxistaSetupObj carregar(Context ctx) {
        return carregar(ctx, ConfiguracaoTaxistaSetupObj.class);
    }

    public boolean getPermitir_cancelar_corrida() {
        return permitir_cancelar_corrida;
    }

    public boolean getPermitir_ligar_passageiro() {
        return permitir_ligar_passageiro;
    }

    public String getSiglaMoeda() {
        return siglaMoeda;
    }
}
