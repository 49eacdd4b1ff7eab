/*
 * A ride's id and its nested status object; SolicitacaoSetupObj keeps one, and
 * GCMBroadcastReceiver changes its status in place.
 */
package br.com.cybeza.taxi.drivermachine.obj.json;

import java.io.Serializable;

public class SolicitarTaxiObj implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No setter, so the id comes only from deserialization and is null on a new object.
     */
    private String id;
    /**
     * Created non-null, so getStatusSolicitacao().setStatus works on a new object;
     * setStatus_solicitacao can still replace it with null.
     */
    private StatusSolicitacaoObj status_solicitacao = new StatusSolicitacaoObj();

    public String getId() {
        return id;
    }

    public StatusSolicitacaoObj getStatusSolicitacao() {
        return status_solicitacao;
    }

    public void setStatus_solicitacao(StatusSolicitacaoObj status_solicitacao) {
        this.status_solicitacao = status_solicitacao;
    }

    public static class StatusSolicitacaoObj implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * RegistroCorridaEnum compares this against StatusSolicitacaoEnum codes such as
         * "em_andamento".
         */
        private String status;
        private String nome;
        private String mensagem_cliente;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public void setMensagem_cliente(String mensagem_cliente) {
            this.mensagem_cliente = mensagem_cliente;
        }
    }
}
