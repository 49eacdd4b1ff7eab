package br.com.cybeza.taxi.drivermachine.obj.enumerator;

/**
 * Status of a ride request; getData() is the code the server uses.
 */
public enum StatusSolicitacaoEnum {
    /**
     * These codes are compared with the status stored from the server's pushes.
     */
    EM_ANDAMENTO("em_andamento"), FINALIZADO("finalizado"), CANCELADO("cancelado");

    private final String data;

    StatusSolicitacaoEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
