/*
 * The per-ride request fields plus a motivo_cancelamento_id string, which callers set but the
 * class never reads back.
 */
package br.com.cybeza.taxi.drivermachine.obj.json;

public class CancelarCorridaTaxiObj extends SolicitacaoTaxistaObj {
    private static final long serialVersionUID = 1L;

    private String motivo_cancelamento_id;

    public void setMotivo_cancelamento_id(String motivo_cancelamento_id) {
        this.motivo_cancelamento_id = motivo_cancelamento_id;
    }
}
