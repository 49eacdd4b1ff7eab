/*
 * The per-ride request fields plus a versao string, which can be set but has no getter.
 */
package br.com.cybeza.taxi.drivermachine.obj.json;

public class AceitarCorridaObj extends SolicitacaoTaxistaObj {
    private static final long serialVersionUID = 1L;

    private String versao;

    public void setVersao(String versao) {
        this.versao = versao;
    }
}
