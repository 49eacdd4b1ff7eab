/*
 * The per-ride request fields plus a registro string that can be set and read back.
 */
package br.com.cybeza.taxi.drivermachine.obj.json;

public class RegistrarEventoCorridaTaxistaObj extends SolicitacaoTaxistaObj {
    private static final long serialVersionUID = 1L;

    private String registro;

    public String getRegistro() {
        return registro;
    }

    public void setRegistro(String registro) {
        this.registro = registro;
    }
}
