/*
 * Holder for the pending-ride shape, which adds the request time, kept as unparsed text, to the
 * shared ride fields.
 */
package br.com.cybeza.taxi.drivermachine.obj.json;

public class CorridasPendentesObj {

    public static class CorridaPendenteJson extends CorridaBaseJson {
        private static final long serialVersionUID = 1L;

        private String data_hora_solicitacao;

        public String getData_hora_solicitacao() {
            return data_hora_solicitacao;
        }
    }
}
