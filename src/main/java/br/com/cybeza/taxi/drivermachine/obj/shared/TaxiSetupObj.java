/*
 * Holds the signed-in driver's id, status, car model and plate as a stored object that
 * SharedPrefsObj loads. Only the status has a setter in this class, so code here can change
 * nothing else.
 */
package br.com.cybeza.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.cybeza.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;

/**
 * The signed-in driver and the car; an empty taxistaID means nobody is signed in.
 */
public class TaxiSetupObj extends SharedPrefsObj {
    private static final long serialVersionUID = 1L;

    private String taxistaID;
    private StatusTaxiEnum status;
    private String modelo;
    private String placa;

    /**
     * Passes this class to the generic SharedPrefsObj loader, which decides the type it reads
     * back.
     */
    public static TaxiSetupObj carregar(Context ctx) {
        return carregar(ctx, TaxiSetupObj.class);
    }

    public String getTaxistaID() {
        return taxistaID;
    }

    public StatusTaxiEnum getStatus() {
        return status;
    }

    public void setStatus(StatusTaxiEnum status) {
        this.status = status;
    }

    public String getModelo() {
        return modelo;
    }

    public String getPlaca() {
        return placa;
    }
}
