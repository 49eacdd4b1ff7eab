/*
 * Holder for the scheduled-ride shape: the shared fields plus the date and the hour as separate
 * strings, and an Integer antecedencia that is null when absent.
 */
package br.com.cybeza.taxi.drivermachine.obj.json;

public class CorridasProgramadasObj {

    public static class CorridaProgramadaJson extends CorridaBaseJson {
        private static final long serialVersionUID = 1L;

        private String data;
        private String hora;
        private Integer antecedencia;

        public String getData() {
            return data;
        }

        public String getHora() {
            return hora;
        }

        public Integer getAntecedencia() {
            return antecedencia;
        }
    }
}
