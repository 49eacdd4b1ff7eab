package br.com.cybeza.taxi.drivermachine.obj.shared;

import android.content.Context;

/**
 * The last GPS fix; 0,0 until one is saved.
 */
public class UltimaPosicaoSetupObj extends SharedPrefsObj {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed but starting at 0.0, so unboxing before any fix is stored gives 0,0, which
     * Util.invalidPosition treats as no fix.
     */
    private Double lat = 0.0;
    private Double lng = 0.0;

    public static UltimaPosicaoSetupObj carregar(Context ctx) {
        return carregar(ctx, UltimaPosicaoSetupObj.class);
    }

    // Reads the stored position afresh, past the in-memory instance.
    public static UltimaPosicaoSetupObj carregarForceSharedPrefs(Context ctx) {
        return ler(ctx, UltimaPosicaoSetupObj.class);
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
