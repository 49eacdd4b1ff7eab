/*
 * Stored record of the current ride, read through the shared cache so the screens and the push
 * receiver all change one object. Each carregar call also attaches the current EnderecoSetupObj,
 * which is transient here and stored under its own key. The request time is a static field kept
 * outside the stored JSON. Changes reach storage only when salvar or salvarRegistro runs.
 */
package br.com.cybeza.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.cybeza.taxi.drivermachine.obj.json.RegistroCorridaObj;
import br.com.cybeza.taxi.drivermachine.obj.json.SolicitarTaxiObj;

/**
 * The ride the driver is doing; its address is stored apart, as EnderecoSetupObj.
 */
public class SolicitacaoSetupObj extends SharedPrefsObj {
    private static final long serialVersionUID = 1L;

    // The request time set by the offer screen and shown by the ride screen.
    private static String horaSolicitacao;

    /**
     * Both start non-null, so getSolicitacaoID and getRegistroCorrida().getRegistro() work on a
     * new object.
     */
    private SolicitarTaxiObj solicitacao = new SolicitarTaxiObj();
    private RegistroCorridaObj registroCorrida = new RegistroCorridaObj();
    private String nome_bandeira_chamada;
    private boolean solicitacao_via_app;
    private String aviso_taxista;
    private String tipo_pagamento_tipo;
    private String empresa;
    /**
     * 0 on a new object rather than null; a value in the stored JSON replaces it.
     */
    private Integer perc_desconto = 0;
    private String referencia_partida;
    private boolean requerValor;
    private boolean requerObs;
    private String valor_corrida;
    private boolean requerFinalizacao;
    private boolean canceladaPeloCliente;
    private boolean corridaCoorporativa;
    /**
     * Transient, so Gson skips it; carregar sets it on every call, and any instance obtained
     * another way has it null.
     */
    private transient EnderecoSetupObj endereco;

    public static SolicitacaoSetupObj carregar(Context ctx) {
        SolicitacaoSetupObj obj = carregar(ctx, SolicitacaoSetupObj.class);
        // Set on every call, so the reference follows the cache even after EnderecoSetupObj has
        // been deleted and read again.
        obj.endereco = EnderecoSetupObj.carregar(ctx);
        return obj;
    }

    /**
     * Static, so Gson and Java serialization skip it: all instances share it, salvar does not
     * write it, and it is null again after the process restarts.
     */
    public static void setHoraSolicitacao(String hora) {
        horaSolicitacao = hora;
    }

    public String getTimestampSolicitacao() {
        return horaSolicitacao;
    }

    /**
     * Saves the whole object, not just registroCorrida.
     */
    public void salvarRegistro(Context ctx) {
        salvar(ctx);
    }

    /**
     * Null until a stored ride id exists; GCMBroadcastReceiver compares push ids against it.
     */
    public String getSolicitacaoID() {
        return solicitacao.getId();
    }

    public SolicitarTaxiObj getSolicitacao() {
        return solicitacao;
    }

    public EnderecoSetupObj getEndereco() {
        return endereco;
    }

    public RegistroCorridaObj getRegistroCorrida() {
        return registroCorrida;
    }

    /**
     * Accepts null, in which case getProximoRegistroTaxista treats the ride as having no step yet.
     */
    public void setRegistroCorrida(RegistroCorridaObj registroCorrida) {
        this.registroCorrida = registroCorrida;
    }

    public String getNome_bandeira_chamada() {
        return nome_bandeira_chamada;
    }

    public boolean getSolicitacao_via_app() {
        return solicitacao_via_app;
    }

    public String getAviso_taxista() {
        return aviso_taxista;
    }

    public String getTipo_pagamento_tipo() {
        return tipo_pagamento_tipo;
    }

    public String getEmpresa() {
        return empresa;
    }

    public Integer getPerc_desconto() {
        return perc_desconto;
    }

    public String getReferencia_partida() {
        return referencia_partida;
    }

    public boolean getRequerValor() {
        return requerValor;
    }

    public boolean getRequerObs() {
        return requerObs;
    }

    public String getValor_corrida() {
        return valor_corrida;
    }

    public boolean getRequerFinalizacao() {
        return requerFinalizacao;
    }

    /**
     * Like the other setters, this changes only the cached object until salvar runs.
     */
    public void setCanceladaPeloCliente(boolean canceladaPeloCliente) {
        this.canceladaPeloCliente = canceladaPeloCliente;
    }

    public void setCorridaCoorporativa(boolean corridaCoorporativa) {
        this.corridaCoorporativa = corridaCoorporativa;
    }
}
