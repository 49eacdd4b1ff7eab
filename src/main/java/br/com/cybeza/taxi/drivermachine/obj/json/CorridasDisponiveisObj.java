/*
 * Holder for the available-ride shape: a ride has events, and each event has a time and per-driver
 * entries that hold a distance.
 */
package br.com.cybeza.taxi.drivermachine.obj.json;

import java.io.Serializable;

public class CorridasDisponiveisObj {

    public static class CorridaJson extends CorridaBaseJson {
        private static final long serialVersionUID = 1L;

        /**
         * May be null, and each event's driver entries may be null too, so both levels need checks
         * when walked.
         */
        private EventoSolicitacao[] eventoSolicitacaos;

        public EventoSolicitacao[] getEventoSolicitacaos() {
            return eventoSolicitacaos;
        }
    }

    public static class EventoSolicitacao implements Serializable {
        private static final long serialVersionUID = 1L;

        private String data_hora;
        private TaxistaEventoSolicitacao[] taxistaEventoSolicitacaos;

        public String getData_hora() {
            return data_hora;
        }

        public TaxistaEventoSolicitacao[] getTaxistaEventoSolicitacaos() {
            return taxistaEventoSolicitacaos;
        }
    }

    public static class TaxistaEventoSolicitacao implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Kept as text, so "10" sorts before "9" unless it is parsed first.
         */
        private String distancia_km;

        public String getDistancia_km() {
            return distancia_km;
        }
    }
}
