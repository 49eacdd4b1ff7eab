/*
 * Push answer read by Gson: response gives a ride id and a status code, and is null when the JSON
 * has no response key.
 */
package br.com.cybeza.taxi.drivermachine.obj.json;

import br.com.cybeza.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * A ride's status, as the push service delivers it.
 */
public class StatusCorridaTaxistaObj extends DefaultObj {
    private static final long serialVersionUID = 1L;

    private StatusCorridaJson response;

    public StatusCorridaJson getResponse() {
        return response;
    }

    public static class StatusCorridaJson implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        /**
         * Gson maps by field name, so the JSON key must be exactly statusSolicitacao_status.
         */
        private String statusSolicitacao_status;

        public String getId() {
            return id;
        }

        public String getStatusSolicitacao_status() {
            return statusSolicitacao_status;
        }
    }
}
