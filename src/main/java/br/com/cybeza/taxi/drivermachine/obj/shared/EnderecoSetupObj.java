/*
 * Read-only stored address data with no setters, so every value comes from the stored JSON;
 * SolicitacaoSetupObj.carregar attaches it to the ride on each call.
 */
package br.com.cybeza.taxi.drivermachine.obj.shared;

import android.content.Context;

/**
 * The address of the ride being done: the pickup, the desired destination and the passenger.
 */
public class EnderecoSetupObj extends SharedPrefsObj {
    private static final long serialVersionUID = 1L;

    private String nome;
    private String endereco;
    private String complemento;
    private String bairro;
    /**
     * Primitive doubles are 0.0 when absent, so a missing coordinate looks like a real point at
     * 0,0; check the address text or a nonzero value before using them.
     */
    private double lat;
    private double lng;
    /**
     * The same 0.0 default applies to the desired destination's coordinates.
     */
    private double latDesejado;
    private double lngDesejado;
    private String enderecoDesejado;
    private String bairroDesejado;
    private String telefone;
    private String observacao;

    public static EnderecoSetupObj carregar(Context ctx) {
        return carregar(ctx, EnderecoSetupObj.class);
    }

    public String getNome() {
        return nome;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getLatDesejado() {
        return latDesejado;
    }

    public double getLngDesejado() {
        return lngDesejado;
    }

    public String getEnderecoDesejado() {
        return enderecoDesejado;
    }

    public String getBairroDesejado() {
        return bairroDesejado;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getObservacao() {
        return observacao;
    }
}
