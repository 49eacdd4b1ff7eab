package br.com.cybeza.taxi.drivermachine.obj.enumerator;

import br.com.cybeza.taxi.drivermachine.obj.json.RegistroCorridaObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cybeza.taxi.drivermachine.util.Util;

/**
 * Steps the driver registers during a ride; getData() is the code the server uses.
 */
public enum RegistroCorridaEnum {
    CHEGADA_AO_LOCAL("chegada"), TAXI_MARCA_PASSAGEIRO_ENTROU("entrou"), SAIDA_PASSAGEIRO("saida");

    private final String data;

    RegistroCorridaEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * The next step's code, or "" when none is left; the same rule as the ride screen's button.
     */
    public static String getProximoRegistroTaxista(SolicitacaoSetupObj solObj) {
        RegistroCorridaObj obj = solObj.getRegistroCorrida();
        // With no step stored, arrival comes first.
        if (obj == null || Util.ehVazio(obj.getRegistro())) {
            return CHEGADA_AO_LOCAL.getData();
        } else if (CHEGADA_AO_LOCAL.getData().equals(obj.getRegistro())) {
            return TAXI_MARCA_PASSAGEIRO_ENTROU.getData();
        } else if (TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(obj.getRegistro())) {
            return SAIDA_PASSAGEIRO.getData();
        } else if (SAIDA_PASSAGEIRO.getData().equals(obj.getRegistro())) {
            // Once the passenger has left, no step is left.
            return "";
        } else if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            return SAIDA_PASSAGEIRO.getData();
        }
        return TAXI_MARCA_PASSAGEIRO_ENTROU.getData();
    }
}
