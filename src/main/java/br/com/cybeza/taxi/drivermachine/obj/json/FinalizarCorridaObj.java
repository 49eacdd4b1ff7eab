/*
 * Write-only body with a user_id and a nested SolicitacaoFinalizada that callers fill through
 * setters; as a DefaultObj it also carries success and erro.
 */
package br.com.cybeza.taxi.drivermachine.obj.json;

import br.com.cybeza.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class FinalizarCorridaObj extends DefaultObj {
    private static final long serialVersionUID = 1L;

    private String user_id;
    /**
     * Final and built with the outer object, so getSolicitacao() returns the same non-null
     * instance each time and callers fill it in place.
     */
    private final SolicitacaoFinalizada solicitacao = new SolicitacaoFinalizada();

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public SolicitacaoFinalizada getSolicitacao() {
        return solicitacao;
    }

    public static class SolicitacaoFinalizada implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String numero_autorizacao;
        private String taxista_id;
        /**
         * Amounts are strings, so any number formatting, such as the decimal separator, is up to
         * the caller.
         */
        private String valor_taximetro;
        private String valor_corrida;
        private String observacao_taxista;

        public void setId(String id) {
            this.id = id;
        }

        public void setNumero_autorizacao(String numero_autorizacao) {
            this.numero_autorizacao = numero_autorizacao;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public void setValor_taximetro(String valor_taximetro) {
            this.valor_taximetro = valor_taximetro;
        }

        public void setValor_corrida(String valor_corrida) {
            this.valor_corrida = valor_corrida;
        }

        public void setObservacao_taxista(String observacao_taxista) {
            this.observacao_taxista = observacao_taxista;
        }
    }
}
