/*
 * Read-only fields shared by the available, pending and scheduled ride shapes. With no setters,
 * the values come only from deserialization and are null when absent.
 */
package br.com.cybeza.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * What an available, a pending and a scheduled ride of the server's lists have in common.
 */
public class CorridaBaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String endereco_partida;
    private String bairro_partida;
    /**
     * The coordinates are text, so they must be parsed before any distance math; either may be
     * null or fail to parse.
     */
    private String lat_partida;
    private String lng_partida;
    private String observacao;
    private String aviso_taxista;
    private String tipo_pagamento;
    private String nomeEmpresa;
    /**
     * Integer, so null when absent, unlike SolicitacaoSetupObj's own perc_desconto, which starts
     * at 0.
     */
    private Integer perc_desconto;
    private String nome_bandeira_chamada;
    /**
     * The three flags are Boolean objects, so an absent one is null and unboxing it into boolean
     * throws; Boolean.TRUE.equals(x) treats null as false.
     */
    private Boolean solicitacao_via_app;
    private Boolean pedido_via_ticket;
    private Boolean pedido_via_voucher;

    public String getId() {
        return id;
    }

    public String getEndereco_partida() {
        return endereco_partida;
    }

    public String getBairro_partida() {
        return bairro_partida;
    }

    public String getLat_partida() {
        return lat_partida;
    }

    public String getLng_partida() {
        return lng_partida;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getAviso_taxista() {
        return aviso_taxista;
    }

    public String getTipo_pagamento() {
        return tipo_pagamento;
    }

    public String getNomeEmpresa() {
        return nomeEmpresa;
    }

    public Integer getPerc_desconto() {
        return perc_desconto;
    }

    public String getNome_bandeira_chamada() {
        return nome_bandeira_chamada;
    }

    public Boolean getSolicitacao_via_app() {
        return solicitacao_via_app;
    }

    public Boolean isPedido_via_ticket() {
        return pedido_via_ticket;
    }

    public Boolean isPedido_via_voucher() {
        return pedido_via_voucher;
    }
}
