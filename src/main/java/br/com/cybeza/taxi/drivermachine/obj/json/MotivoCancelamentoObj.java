/*
 * Holds a read-only array of MotivoCancelamentoJson entries, each an id and a description text.
 */
package br.com.cybeza.taxi.drivermachine.obj.json;

import br.com.cybeza.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class MotivoCancelamentoObj extends DefaultObj {
    private static final long serialVersionUID = 1L;

    private MotivoCancelamentoJson[] response;

    public MotivoCancelamentoJson[] getResponse() {
        return response;
    }

    public static class MotivoCancelamentoJson implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String descricao;

        public String getId() {
            return id;
        }

        // Shown by the cancel dialog's list.
        @Override
        public String toString() {
            // Returns null when descricao is absent.
            return descricao;
        }
    }
}
