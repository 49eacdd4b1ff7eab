package br.com.cybeza.taxi.drivermachine.obj.json;

import br.com.cybeza.taxi.drivermachine.obj.DefaultObj;

/**
 * What every request about one ride sends: the ride, the push registration and the driver.
 */
public class SolicitacaoTaxistaObj extends DefaultObj {
    private static final long serialVersionUID = 1L;

    /**
     * Fields left unset stay null, and Gson leaves null fields out of the JSON.
     */
    private String id;
    private String user_id;
    private String taxista_id;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }
}
