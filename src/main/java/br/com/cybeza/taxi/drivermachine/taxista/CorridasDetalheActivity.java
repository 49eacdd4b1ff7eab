/*
 * Shows the details of one ride passed in the launching Intent and lets the driver accept or
 * reject it with two sliders. setContentView reads the ride type from an int extra and stores the
 * serialized ride in one of three fields. Every getter then branches on tipoCorrida to read from
 * that field, so inicializarView depends on setContentView having run first. inicializarView fills
 * the texts, hides sections whose values are empty, and shows or hides the sliders from the ride
 * type and the taxi's saved status. Accepting hands an AceitarCorridaObj to aceitarService and
 * closes in onPostAceitarCorrida; rejecting records the ride id in RejeitarListSetupObj and closes
 * at once.
 */
package br.com.cybeza.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.cybeza.taxi.drivermachine.R;
import br.com.cybeza.taxi.drivermachine.ServicesMapControllerActivity;
import br.com.cybeza.taxi.drivermachine.obj.GCM.IChatReceiver;
import br.com.cybeza.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.cybeza.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.cybeza.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.cybeza.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.cybeza.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.cybeza.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.cybeza.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.cybeza.taxi.drivermachine.util.ManagerUtil;
import br.com.cybeza.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class CorridasDetalheActivity extends ServicesMapControllerActivity implements IStatusChangeReceiver, IChatReceiver {
    /**
     * At most one of these three ride fields is set, chosen by tipoCorrida in setContentView; the
     * other two stay null. Getters treat any type other than DISPONIVEIS or PENDENTES as the
     * programada ride.
     */
    private CorridasDisponiveisObj.CorridaJson corridaEscolhidaDisponivel = null;
    private CorridasPendentesObj.CorridaPendenteJson corridaEscolhidaPendente = null;
    private CorridasProgramadasObj.CorridaProgramadaJson corridaEscolhidaProgramada = null;
    private TextView txtCountdown, txtEndereco, txtObs, txtOS, txtDataHora, txtBandeira, txtPagamento, txtNota, txtDataHoraSolicitacao, txtMinutosAntecedencia;

    private TipoCorridaEnum tipoCorrida;
    private View laySlideAceitar, laySlideRejeitar;
    private SeekBar seekAceitar, seekRejeitar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.corrida_taxista_detalhe);

        // The ride type must be decoded before the payload, because it decides which class the
        // serialized extra is cast to.
        tipoCorrida = TipoCorridaEnum.getEnumFromID(getIntent().getIntExtra("br.com.cybeza.drivermachine.tipo.corridas", 0));

        // The payload's class must match tipoCorrida, or the cast below throws ClassCastException.
        if (getIntent().getSerializableExtra(Intent.EXTRA_INTENT) != null) {
            if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
                corridaEscolhidaDisponivel = (CorridasDisponiveisObj.CorridaJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
            } else if (tipoCorrida == TipoCorridaEnum.PENDENTES) {
                corridaEscolhidaPendente = (CorridasPendentesObj.CorridaPendenteJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
            } else {
                corridaEscolhidaProgramada = (CorridasProgramadasObj.CorridaProgramadaJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
            }
        } else {
            // Without a ride payload the screen has nothing to show, so it closes.
            finish();
        }
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();
        //############################################################################SWIPE
        txtCountdown = (TextView) findViewById(R.id.txtCountdown);
        txtCountdown.setVisibility(View.INVISIBLE);
        laySlideRejeitar = findViewById(R.id.laySlideRejeitar);
        laySlideAceitar = findViewById(R.id.laySlideAceitar);
        seekAceitar = (SeekBar) findViewById(R.id.seekAceitar);
        seekRejeitar = (SeekBar) findViewById(R.id.seekRejeitar);

        // Only devices below Ice Cream Sandwich get the fixed thumb offset; newer ones keep the
        // SeekBar default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            seekAceitar.setThumbOffset(8);
            seekRejeitar.setThumbOffset(8);
        }

        // Both sliders start at zero so neither action can fire before the user drags.
        resetSlide(seekAceitar);
        resetSlide(seekRejeitar);
        seekAceitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release at 85 or below snaps the slider back; above 85 the thumb is left where
                // it is.
                if (seekAceitar.getProgress() <= 85) {
                    resetSlide(seekAceitar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the accept slider resets the reject slider, so only one of the two ever
                // shows progress.
                resetSlide(seekRejeitar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Crossing 50% fires the accept action once, immediately, while the finger is
                // still down, and disables the slider; the 85% check in onStopTrackingTouch only
                // decides whether an unfinished drag snaps back.
                if (progress > 50 && seekAceitar.isEnabled()) {
                    // Disabling before calling aceitarCorrida makes the isEnabled check above fail
                    // on later progress events, so one drag sends one request. Nothing in this
                    // class re-enables the slider.
                    seekAceitar.setEnabled(false);
                    aceitarCorrida();
                    // The delayed reset returns the thumb to zero after one second. Because the
                    // slider stays disabled, that reset cannot trigger the action again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetSlide(seekAceitar);
                        }
                    }, 1000);
                }
            }
        });

        // Mirrors the accept slider: crossing 50 rejects once and disables the slider, touching it
        // resets the accept slider, and a release at 85 or below snaps it back.
        seekRejeitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekRejeitar.getProgress() <= 85) {
                    resetSlide(seekRejeitar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetSlide(seekAceitar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 50 && seekRejeitar.isEnabled()) {
                    seekRejeitar.setEnabled(false);
                    // rejeitarCorrida finishes the activity, so the delayed reset below may run on
                    // a screen that is already closing.
                    rejeitarCorrida();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetSlide(seekRejeitar);
                        }
                    }, 1000);
                }
            }
        });

        //############################################################################HEADER
        Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.detalhesCorrida);

        txtEndereco = (TextView) findViewById(R.id.corridaEndereco);
        txtNota = (TextView) findViewById(R.id.txtNota);
        txtObs = (TextView) findViewById(R.id.observacao);
        txtOS = (TextView) findViewById(R.id.os);
        txtDataHora = (TextView) findViewById(R.id.txtDataHora);
        txtMinutosAntecedencia = (TextView) findViewById(R.id.txtMinutosAntecedencia);
        txtBandeira = (TextView) findViewById(R.id.txtBandeira);
        txtPagamento = (TextView) findViewById(R.id.txtPagamento);

        String bairro = getBairro(), endr = getEndereco();

        // Shows the street first and then the district, joined by a comma.
        txtEndereco.setText(endr + ", " + bairro);

        final String nota = getNota();
        View layout = findViewById(R.id.layNota);
        // Each optional section below is hidden as a whole layout when Util.ehVazio reports its
        // value empty, so no blank label rows remain.
        layout.setVisibility(Util.ehVazio(nota) ? View.GONE : View.VISIBLE);
        txtNota.setText(nota);

        final String pagamento = getPagamentoString();
        layout = findViewById(R.id.layPagamento);
        layout.setVisibility(Util.ehVazio(pagamento) ? View.GONE : View.VISIBLE);
        txtPagamento.setText(pagamento);

        final String obs = getObservacao();
        layout = findViewById(R.id.layObservacao);
        layout.setVisibility(Util.ehVazio(obs) ? View.GONE : View.VISIBLE);
        txtObs.setText(obs);

        // The OS row shows the same id that is sent when accepting and stored when rejecting.
        final String id = getCorridaID();
        layout = findViewById(R.id.layOS);
        layout.setVisibility(Util.ehVazio(id) ? View.GONE : View.VISIBLE);
        txtOS.setText(id);

        String bandeira = getBandeira();
        // The bandeira is checked directly for null or zero length. getBandeira always returns
        // null for PROGRAMADAS, so that type never shows it.
        if (bandeira != null && bandeira.length() > 0) {
            txtBandeira.setVisibility(View.VISIBLE);
            txtBandeira.setText(bandeira);
        } else {
            txtBandeira.setVisibility(View.GONE);
        }

        // Scheduled rides swap the distance/OS block for the scheduling block, which shows the
        // formatted date and the advance notice in minutes.
        if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS) {
            findViewById(R.id.layDistOS).setVisibility(View.GONE);
            findViewById(R.id.layAgendamento).setVisibility(View.VISIBLE);
            txtDataHora.setText(getDataHoraFormatada());
            txtMinutosAntecedencia.setText(corridaEscolhidaProgramada.getAntecedencia() + " " + getResources().getString(R.string.minutos));
        }

        String dataHoraSolicitacao = getDataHoraSolicitacao();
        // The request time is stored even when it is null, so a PROGRAMADAS ride clears any value
        // stored earlier.
        SolicitacaoSetupObj.setHoraSolicitacao(dataHoraSolicitacao);
        String infoPedido = "";
        if (!Util.ehVazio(dataHoraSolicitacao)) {
            infoPedido += String.format(getResources().getString(R.string.dataSolicitacao), dataHoraSolicitacao);
        }

        ImageView imgApp = (ImageView) findViewById(R.id.imgAppAceitarCorrida);
        txtDataHoraSolicitacao = (TextView) findViewById(R.id.txtSolicitacao);
        // Builds one line from the request time and the via-app text. When no time exists, the
        // via-app text alone is used with its first letter upper-cased; otherwise it is appended
        // after a space.
        if (getSolicitacao_via_app()) {
            boolean upperCaseFirst = false;
            if (infoPedido.length() == 0)
                upperCaseFirst = true;

            String viaApp = getResources().getString(R.string.pedidoViaApp);
            if (upperCaseFirst)
                infoPedido = Character.toString(viaApp.charAt(0)).toUpperCase() + viaApp.substring(1);
            else
                infoPedido += " " + viaApp;

            imgApp.setVisibility(View.VISIBLE);
        } else {
            imgApp.setVisibility(View.GONE);
        }

        if (infoPedido.length() > 0) {
            txtDataHoraSolicitacao.setText(infoPedido);
            txtDataHoraSolicitacao.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the line's space in the layout when there is
            // nothing to show.
            txtDataHoraSolicitacao.setVisibility(View.INVISIBLE);
            txtDataHoraSolicitacao.setText("");
        }

        taxiObj = TaxiSetupObj.carregar(this);

        // With status LIVRE, DISPONIVEIS shows both sliders, PENDENTES shows only accept, and
        // PROGRAMADAS shows neither. Any other status hides both sliders for every type.
        if (taxiObj.getStatus() == StatusTaxiEnum.LIVRE) {
            if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS) {
                laySlideAceitar.setVisibility(View.GONE);
                laySlideRejeitar.setVisibility(View.GONE);
            } else if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
                //Nada
            } else {
                laySlideRejeitar.setVisibility(View.GONE);
            }
        } else {
            laySlideAceitar.setVisibility(View.GONE);
            laySlideRejeitar.setVisibility(View.GONE);
        }

        visualizarDistancia();
        View v = findViewById(R.id.layAceitarCorrida);
        v.setVisibility(View.VISIBLE);
    }

    private void resetSlide(SeekBar seekBar) {
        seekBar.setProgress(0);
    }

    private String getDataHoraSolicitacao() {
        // For DISPONIVEIS the time comes from the first solicitation event and is null when the
        // array is empty; PENDENTES uses its own request timestamp.
        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS)
            return corridaEscolhidaDisponivel.getEventoSolicitacaos().length == 0 ? null : Util.getHoraFormatada(corridaEscolhidaDisponivel.getEventoSolicitacaos()[0].getData_hora());
        else if (tipoCorrida == TipoCorridaEnum.PENDENTES)
            return Util.getHoraFormatada(corridaEscolhidaPendente.getData_hora_solicitacao());

        // PROGRAMADAS rides have no request time here, which leaves the request line empty unless
        // the ride came via the app.
        return null;
    }

    private String getDataHoraFormatada() {
        // Expects hora to hold hours at positions 0–1 and minutes at 3–4. For example, "08:45:00"
        // becomes "08h45" after the formatted date and " - ".
        return Util.getDataFormatada(corridaEscolhidaProgramada.getData()) + " - " + corridaEscolhidaProgramada.getHora().substring(0, 2) + "h" + corridaEscolhidaProgramada.getHora().substring(3, 5);
    }

    private String getObservacao() {
        return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getObservacao() :
                tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getObservacao() : corridaEscolhidaProgramada.getObservacao();
    }

    private String getNota() {
        return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getAviso_taxista() :
                tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getAviso_taxista() : corridaEscolhidaProgramada.getAviso_taxista();
    }

    private String getPagamentoString() {
        // All three types pass payment type, company name and discount percentage to the same
        // formatter; only the source object differs.
        return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? Util.formatTipoPagamento(corridaEscolhidaDisponivel.getTipo_pagamento(), corridaEscolhidaDisponivel.getNomeEmpresa(), corridaEscolhidaDisponivel.getPerc_desconto(), this) :
                tipoCorrida == TipoCorridaEnum.PENDENTES ? Util.formatTipoPagamento(corridaEscolhidaPendente.getTipo_pagamento(), corridaEscolhidaPendente.getNomeEmpresa(), corridaEscolhidaPendente.getPerc_desconto(), this) : Util.formatTipoPagamento(corridaEscolhidaProgramada.getTipo_pagamento(), corridaEscolhidaProgramada.getNomeEmpresa(), corridaEscolhidaProgramada.getPerc_desconto(), this);
    }

    private String getEndereco() {
        return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getEndereco_partida() :
                tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getEndereco_partida() : corridaEscolhidaProgramada.getEndereco_partida();
    }

    private String getBairro() {
        return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getBairro_partida() :
                tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getBairro_partida() : corridaEscolhidaProgramada.getBairro_partida();
    }

    private String getBandeira() {
        // Scheduled rides have no bandeira field here, so null is returned for them.
        return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getNome_bandeira_chamada() :
                tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getNome_bandeira_chamada() : null;
    }

    /**
     * Returns a boxed Boolean, and inicializarView unboxes it directly in its if.
     */
    private Boolean getSolicitacao_via_app() {
        return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getSolicitacao_via_app() :
                tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getSolicitacao_via_app() : corridaEscolhidaProgramada.getSolicitacao_via_app();
    }

    private void visualizarDistancia() {
        // Scheduled rides hide the distance section and skip both distance calls.
        if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS) {
            findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
        } else {
            Double distanciaMetros = 0.0;
            Double lat = 0.0;
            Double lng = 0.0;

            if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS) {
                CorridasDisponiveisObj.EventoSolicitacao[] eventos = corridaEscolhidaDisponivel.getEventoSolicitacaos();
                // DISPONIVEIS uses the server-provided distance of the first driver entry of the
                // first event. For example, "2.5" km becomes 2500.0 m. Without events or driver
                // entries, distance, lat and lng stay 0.0.
                if (eventos.length > 0 && eventos[0].getTaxistaEventoSolicitacaos().length > 0) {
                    try {
                        // A pickup coordinate that fails to parse stays 0.0 and does not stop the
                        // other one from being read.
                        lat = Double.valueOf(corridaEscolhidaDisponivel.getLat_partida());
                    } catch (Exception ex) {
                    }
                    try {
                        lng = Double.valueOf(corridaEscolhidaDisponivel.getLng_partida());
                    } catch (Exception ex) {
                    }
                    distanciaMetros = Double.valueOf(eventos[0].getTaxistaEventoSolicitacaos()[0].getDistancia_km()) * 1000.0;
                }
            } else {
                // PENDENTES computes the distance from the last saved position to the pickup
                // point. Note that the argument order is both longitudes first, then both
                // latitudes.
                UltimaPosicaoSetupObj u = UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);

                try {
                    lat = Double.valueOf(corridaEscolhidaPendente.getLat_partida());
                    lng = Double.valueOf(corridaEscolhidaPendente.getLng_partida());

                    distanciaMetros = Util.calcularDistanciaMetrosByLongLat(u.getLng(), lng, u.getLat(), lat);
                } catch (Exception e) {
                    // On a parse failure the section is hidden, but the calls below still run with
                    // distance 0.0. lat keeps its parsed value if only lng failed.
                    findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
                }
            }

            // The same metre value is passed for both arguments.
            apresentarDistancia(distanciaMetros, distanciaMetros);
            calcularDistancia(lat, lng);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so the screen only receives
        // status and chat events while in the foreground.
        mc.removeClientReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the session has logged out, the screen closes instead of registering.
        if (loggedOut) {
            finish();
        } else {
            ManagerUtil.unlockPhone(getWindow());
            mc.addClientReceiver(this);
        }
    }

    @Override
    public void notificationCallback(Object payload) {

    }

    private void rejeitarCorrida() {
        RejeitarListSetupObj rejeitarObj = RejeitarListSetupObj.getInstance();
        // Stores this ride's id in the shared reject list, then closes without contacting the
        // server.
        rejeitarObj.addSolicitacaoID(this, getCorridaID());

        finish();
    }

    @Override
    protected void aceitarCorrida() {
        ConfiguracaoObj configObj = ConfiguracaoObj.carregar(this);
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);

        AceitarCorridaObj obj = new AceitarCorridaObj();
        // The accepted ride is identified by the same id shown in the OS row.
        String solicitacaoAceita = getCorridaID();

        obj.setId(solicitacaoAceita);
        obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setVersao(ManagerUtil.getAppVersion(this));

        // Reads ticket and voucher flags from the DISPONIVEIS ride when one is set and otherwise
        // from the PENDENTES ride. Either flag marks the ride as corporate.
        Boolean ticket = (corridaEscolhidaDisponivel != null ? corridaEscolhidaDisponivel.isPedido_via_ticket() : corridaEscolhidaPendente.isPedido_via_ticket());
        Boolean voucher = (corridaEscolhidaDisponivel != null ? corridaEscolhidaDisponivel.isPedido_via_voucher() : corridaEscolhidaPendente.isPedido_via_voucher());

        solObj.setCorridaCoorporativa(ticket || voucher);
        // The corporate flag is saved before the accept request is sent.
        solObj.salvar(this);

        // Método a ser executado para confirmar a aceitação da corrida.
        aceitarService.enviar(obj);
    }

    @Override
    protected void onPostAceitarCorrida(String msgErro, Serializable resposta) {
        // The screen closes whatever the result: msgErro and resposta are not read here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected String getCorridaID() {
        // Dispatches on tipoCorrida like the other getters. Its result feeds the OS row, the
        // accept request and the reject list.
        return tipoCorrida == TipoCorridaEnum.DISPONIVEIS ? corridaEscolhidaDisponivel.getId() :
                tipoCorrida == TipoCorridaEnum.PENDENTES ? corridaEscolhidaPendente.getId() : corridaEscolhidaProgramada.getId();
    }
}
