/*
 * Holds a settable taxista_id and a read-only array of Conversa entries, each with an id, a name
 * and a group flag.
 */
package br.com.cybeza.taxi.drivermachine.obj.json;

import br.com.cybeza.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class ListaConversasObj extends DefaultObj {
    private static final long serialVersionUID = 1L;

    private String taxista_id;
    private Conversa[] response;

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    /**
     * Null when the answer has no entries, so check it before looping.
     */
    public Conversa[] getResponse() {
        return response;
    }

    public static class Conversa implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String nome;
        private boolean grupo;

        public String getNome() {
            return nome;
        }

        public boolean isGrupo() {
            return grupo;
        }
    }
}
