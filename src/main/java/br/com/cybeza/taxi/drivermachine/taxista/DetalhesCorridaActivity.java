/*
 * Runs the driver's screen for one accepted ride: it loads the saved request, taxi and
 * configuration objects, fills in the ride details, and moves the ride through its steps (arrived,
 * passenger boarded, passenger left) by sending each step to the server. The registration button
 * works out the next step and either sends it through registroService or, for the drop-off step,
 * opens the fare panel, whose OK button sends the step or the fare through
 * finalizarCorridaService. Both service callbacks save the outcome and then refresh the screen or
 * call finalizarCorrida, which frees the taxi and returns to the main screen. The shared flag
 * mudandoStatus stops contextualizarAmbiente (run on resume and on status pushes) from leaving the
 * screen while a request is in flight. A separate path fetches cancellation reasons, lets the
 * driver pick one and cancels the ride.
 */
package br.com.cybeza.taxi.drivermachine.taxista;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cybeza.taxi.drivermachine.MapControllerActivity;
import br.com.cybeza.taxi.drivermachine.R;
import br.com.cybeza.taxi.drivermachine.gps.GPSDataObj;
import br.com.cybeza.taxi.drivermachine.obj.DefaultObj;
import br.com.cybeza.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.cybeza.taxi.drivermachine.obj.GCM.TaxiFinalizacaoCorridaAndroidService;
import br.com.cybeza.taxi.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.cybeza.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.cybeza.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.cybeza.taxi.drivermachine.obj.json.CancelarCorridaTaxiObj;
import br.com.cybeza.taxi.drivermachine.obj.json.FinalizarCorridaObj;
import br.com.cybeza.taxi.drivermachine.obj.json.ListaConversasObj;
import br.com.cybeza.taxi.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.cybeza.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.cybeza.taxi.drivermachine.obj.json.RegistroCorridaObj;
import br.com.cybeza.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.cybeza.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.cybeza.taxi.drivermachine.servico.CancelarCorridaTaxiService;
import br.com.cybeza.taxi.drivermachine.servico.FinalizarCorridaService;
import br.com.cybeza.taxi.drivermachine.servico.MotivoCancelamentoTaxistaService;
import br.com.cybeza.taxi.drivermachine.servico.RegistrarEventoCorridaTaxistaService;
import br.com.cybeza.taxi.drivermachine.servico.core.ICallback;
import br.com.cybeza.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.cybeza.taxi.drivermachine.servico.mensageria.ListaConversasService;
import br.com.cybeza.taxi.drivermachine.taxista.msgs.MensagensActivity;
import br.com.cybeza.taxi.drivermachine.util.EditTextMask;
import br.com.cybeza.taxi.drivermachine.util.ManagerUtil;
import br.com.cybeza.taxi.drivermachine.util.Util;
import br.com.cybeza.taxi.drivermachine.util.sms.SendSMS;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Receives ride status pushes through notificationCallback while mc holds it as a receiver: it is
 * added on every resume and removed in onDestroy.
 */
public class DetalhesCorridaActivity extends MapControllerActivity implements IStatusChangeReceiver {

	/**
	 * Set just before the call intent is started; EndCallListener turns it into ligando at the
	 * first off-hook state that follows.
	 */
	public boolean appVaiLigar;
	// One listener for every call tap, removed when the screen is destroyed.
	private final EndCallListener callListener = new EndCallListener();
	/**
	 * Becomes true once the phone goes off-hook after a call started from this screen.
	 */
	public boolean ligando;

	// Serviços
	private ListaConversasService listaConversasService;
	/**
	 * registroService and finalizarCorridaService are built in inicializarView; cancelarService,
	 * motivoCancelamentoService and listaConversasService are built lazily on first use and then
	 * reused.
	 */
	private CancelarCorridaTaxiService cancelarService;
	private RegistrarEventoCorridaTaxistaService registroService;
	private FinalizarCorridaService finalizarCorridaService;
	private MotivoCancelamentoTaxistaService motivoCancelamentoService;
	// Objeto
	private SolicitacaoSetupObj solObj;
	/**
	 * Built by the registration button for the next step and kept, because the fare panel's OK
	 * button sends this same object when neither a value nor a note is required.
	 */
	private RegistrarEventoCorridaTaxistaObj registroObj;
	private ConfiguracaoObj configObj;
	private TaxiSetupObj taxiObj;
	/**
	 * Cancellation reasons from the server; null means they have not been fetched yet, and after
	 * the first successful fetch the list is reused for later dialogs.
	 */
	private MotivoCancelamentoObj.MotivoCancelamentoJson[] listaMotivos;

	/**
	 * Driver settings read here: whether cancelling and calling are allowed, and the currency
	 * symbol used in the fare panel.
	 */
	private ConfiguracaoTaxistaSetupObj configTaxistaObj;
	// elementos

	private TextView txtSiglaMoeda;
	private EditText edtValor;
	private EditText edtObs;
	private TextView txtValorLabel, txtValorTotalLabel, txtValorTotalValue,
			txtDescontoOff, txtDescontoAplicado, txtObservacaoLabel;
	private LinearLayout layValorInput;

	private Button btnOk, btnCancelarValorCorrida, btnRegistro, btnLigar,
			btnMensagem;

	/**
	 * Stays empty when the request has no phone or reading it throws; an empty value hides the
	 * number on the call button and makes the message button go straight to the private chat.
	 */
	private String telefonePassageiro = "";

	/**
	 * Set from the route preference in onResume and only ever switched on, so once true they stay
	 * true for the life of this screen.
	 */
	private boolean mapsOk = false;
	private boolean wazeOk = false;
	/**
	 * Reset to null each time the cancellation dialog opens, so OK does nothing until a reason is
	 * tapped.
	 */
	private MotivoCancelamentoObj.MotivoCancelamentoJson motivoEscolhido;

	/**
	 * openingExternal is true while a navigation app has just been launched and is cleared on
	 * resume; it makes chamarTelaPrincipal start the main screen as a new task. mudandoStatus
	 * starts true, so the first contextualizarAmbiente refreshes instead of leaving, until a
	 * service callback or a cancellation push clears it.
	 */
	private boolean openingExternal = false, mudandoStatus = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.detalhe_corrida_taxi);
	}

	/**
	 * Loads the four saved objects, builds the registration and finish services before any
	 * listener can call them, then binds the buttons and fills every detail field from solObj.
	 */
	protected void inicializarView() {
		super.inicializarView();
		configObj = ConfiguracaoObj.carregar(DetalhesCorridaActivity.this);
		taxiObj = TaxiSetupObj.carregar(DetalhesCorridaActivity.this);
		solObj = SolicitacaoSetupObj
				.carregar(DetalhesCorridaActivity.this);
		configTaxistaObj = ConfiguracaoTaxistaSetupObj
				.carregar(DetalhesCorridaActivity.this);

		this.inicializarRegistroService();
		this.servicoFinalizar();

		// The shared footer and the header's side buttons are hidden on this screen.
		View l = findViewById(R.id.incFooter);
		l.setVisibility(View.GONE);

		TextView txtTitulo = (TextView) findViewById(R.id.txtHeader);
		txtTitulo.setText(R.string.detalhes);

		findViewById(R.id.btnHeaderDireito).setVisibility(View.GONE);
		findViewById(R.id.btnBackHeader).setVisibility(View.GONE);

		TextView txtTipoPagamento = (TextView) findViewById(R.id.txtNomeBandeiraCorrida);
		// The payment brand row is shown only when the request carries a brand name.
		if (!Util.ehVazio(solObj.getNome_bandeira_chamada())) {
			txtTipoPagamento.setText(solObj.getNome_bandeira_chamada());
			txtTipoPagamento.setVisibility(View.VISIBLE);
		} else {
			txtTipoPagamento.setVisibility(View.GONE);
		}

		TextView txtSolicitacao = (TextView) findViewById(R.id.txtSolicitacao);
		String data = solObj.getTimestampSolicitacao();
		// INVISIBLE rather than GONE keeps the row's space in the layout when there is no request
		// time.
		if (Util.ehVazio(data)) {
			txtSolicitacao.setVisibility(View.INVISIBLE);
			txtSolicitacao.setText("");
		} else {
			txtSolicitacao.setText(String.format(
					getResources().getString(R.string.dataSolicitacao), data));
			txtSolicitacao.setVisibility(View.VISIBLE);
		}

		Button btnRota = (Button) findViewById(R.id.btnRota);
		btnRota.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		// Picks a navigation app: the maps app when its preference is set and a valid last
		// position exists, otherwise Waze when its preference is set, otherwise the screen just
		// closes.
		btnRota.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GPSDataObj auxGPS = null;
				boolean mapsOkAux = false;

				if (mapsOk) {
					// The start point is the last saved position; note GPSDataObj takes longitude
					// first, then latitude.
					UltimaPosicaoSetupObj o = UltimaPosicaoSetupObj
							.carregarForceSharedPrefs(DetalhesCorridaActivity.this);
					auxGPS = new GPSDataObj(o.getLng(), o.getLat());

					if (auxGPS != null && isGeoLocValid(auxGPS)) {
						mapsOkAux = true;
					} else {
						mapsOkAux = false;
					}
				}

				// The target is the pickup address, switched to the desired destination only after
				// the passenger has boarded and only when that position is valid.
				double targetLat = solObj.getEndereco().getLat();
				double targetLng = solObj.getEndereco().getLng();

				RegistroCorridaObj reg = solObj.getRegistroCorrida();
				if (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU
						.getData().equals(reg.getRegistro())) {
					// Mudar o destino para DESTINO DESEJADO. Caso exista.
					double latDesejado = solObj.getEndereco()
							.getLatDesejado();
					double lngDesejado = solObj.getEndereco()
							.getLngDesejado();
					if (!Util.invalidPosition(latDesejado, lngDesejado)) {
						targetLat = latDesejado;
						targetLng = lngDesejado;
					}
				}
				
				if (mapsOkAux) {
					openingExternal = true;

					String latitudeString = auxGPS.getLatitudeString();
					String longitudeString = auxGPS.getLongitudeString();

					// Rounds to six decimals, e.g. -23.5505199 becomes -23550519.9, rounds to
					// -23550520 and gives -23.55052.
					String targetLatString = String.valueOf(Math.round((targetLat * 1E6)) / 1E6);
					String targetLngString = String.valueOf(Math.round((targetLng * 1E6)) / 1E6);

					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.setData(Uri
							.parse("http://maps.google.com/maps?f=d&hl=pt-br&saddr="
									+ latitudeString + ","
									+ longitudeString + "&daddr=" + targetLatString + ","
									+ targetLngString + "&dirflg=d&nav=1"));

					// The URL asks for driving directions from the current position to the target,
					// with navigation started at once.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

					// Tries the navigation activity in one maps package, then in the other; if
					// neither exists mapsOkAux goes false so the Waze branch below can still run.
					intent.setClassName("com.google.android.apps.m4ps",
							"com.google.android.maps.driveabout.app.NavigationActivity");

					try {
						startActivity(intent);

					} catch (ActivityNotFoundException ex) {
						intent.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.driveabout.app.NavigationActivity");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException ex2) {
							mapsOkAux = false;
						}
					}

				}

				// Waze is used only when the maps app was not launched, including when both maps
				// activities were missing.
				if (wazeOk && !mapsOkAux) {
					openingExternal = true;

					// Built with (lng, lat) to match the GPSDataObj argument order, so the waze:
					// URL gets latitude then longitude.
					GPSDataObj gpsData = new GPSDataObj(
							targetLng, targetLat);

					String url = "waze://?ll=" + gpsData.getLatitudeString()
							+ "," + gpsData.getLongitudeString()
							+ "&navigate=yes";
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));

					startActivity(intent);
				}

				// With no navigation app available the route button closes this screen instead.
				if (!wazeOk && !mapsOkAux) {
					openingExternal = false;
					finish();
				}

			}
		});

		Button btnCancelar = (Button) findViewById(R.id.btnCancelar);

		// Cancelling is offered only when the driver settings allow it.
		if (configTaxistaObj.getPermitir_cancelar_corrida()) {
			btnCancelar.setVisibility(Button.VISIBLE);
			btnCancelar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
			btnCancelar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					iniciarCancelamento();

				}
			});
		} else {
			btnCancelar.setVisibility(Button.GONE);
		}

		btnLigar = (Button) findViewById(R.id.btnLigar);

		if (configTaxistaObj.getPermitir_ligar_passageiro()) {
			btnLigar.setVisibility(Button.VISIBLE);
			btnLigar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);

			try {
				// If reading or trimming the phone throws, the empty default is kept.
				telefonePassageiro = solObj.getEndereco().getTelefone().trim();
			} catch (Exception e) {
			}

			// Appends " - " and the number to the button label, e.g. "Call - 11999990000"; with no
			// number the label stays as in the layout.
			btnLigar.setText(btnLigar.getText()
					+ (!Util.ehVazio(telefonePassageiro) ? (" - " + telefonePassageiro)
							: ""));

			btnLigar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Re-reads the phone and keeps only alphanumerics before validating; the
					// call-state listener is attached before the call starts so the off-hook
					// change is seen.
					String tel = solObj.getEndereco().getTelefone();
					if (Util.validarTelefone(Util.apenasAlfanumericos(tel))) {
						TelephonyManager mTM = (TelephonyManager) DetalhesCorridaActivity.this
								.getSystemService(TELEPHONY_SERVICE);
						mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
						String url = "tel:" + Util.apenasAlfanumericos(tel);
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse(url));
						appVaiLigar = true;
						startActivity(intent);
					}
				}

			});
		} else {
			btnLigar.setVisibility(Button.GONE);
		}

		btnRegistro = (Button) findViewById(R.id.btnRegistro);
		btnRegistro.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		// Advances the ride by one step. Request, config and taxi are reloaded from storage so the
		// next step is computed from the latest saved registration, not from the copy taken when
		// the screen was built.
		btnRegistro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Ciclar nos registros até = REGISTRO_SAIDA_PASSAGEIRO.
				solObj = SolicitacaoSetupObj.carregar(DetalhesCorridaActivity.this);
				configObj = ConfiguracaoObj.carregar(DetalhesCorridaActivity.this);
				taxiObj = TaxiSetupObj.carregar(DetalhesCorridaActivity.this);

				registroObj = new RegistrarEventoCorridaTaxistaObj();
				registroObj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
				registroObj.setId(solObj.getSolicitacaoID());
				registroObj.setTaxista_id(taxiObj.getTaxistaID());

				// An empty next step means there is none left, and the app is re-contextualized
				// instead of sending anything.
				String reg = RegistroCorridaEnum.getProximoRegistroTaxista(solObj);
				if (!Util.ehVazio(reg)) {
					registroObj.setRegistro(reg);
					// The drop-off step opens the fare panel when a value is required or a fare is
					// already set; otherwise it is sent straight away like the other steps.
					if (RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(reg)) {
						if (solObj.getRequerValor() || !Util.ehVazio(solObj.getValor_corrida())) {
							setValorCorrida(solObj.getSolicitacaoID());
						} else {
							// Marked before sending so a resume or push during the request
							// refreshes instead of leaving; the service callback clears it.
							mudandoStatus = true;
							registroService.enviar(registroObj);
							// The address is refreshed now from the saved step and again by the
							// callback after the server's step is saved.
							mostrarEnderecoRelevante();
						}
					} else {
						mudandoStatus = true;
						registroService.enviar(registroObj);
						mostrarEnderecoRelevante();
					}
				} else {
					recontextualizarApp();
				}
			}
		});

		// Com telefone do passageiro, oferece SMS; senão abre a conversa privativa
		btnMensagem = (Button) findViewById(R.id.btnMensagem);
		btnMensagem.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		btnMensagem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.ehVazio(telefonePassageiro)) {
					perguntarDestinatarioMsg();
				} else {
					buscarConversaPrivativa();
				}
			}
		});

		// EXIBINDO OS DADOS

		TextView txt = (TextView) findViewById(R.id.txtNome);
		// The passenger name is shown in upper case using the Brazilian locale.
		txt.setText(solObj.getEndereco().getNome()
				.toUpperCase(Util.getBrasilLocale()));

		ImageView img = (ImageView) findViewById(R.id.imgAppDetalheCorrida);
		if (solObj.getSolicitacao_via_app()) {
			img.setVisibility(ImageView.VISIBLE);
		} else {
			img.setVisibility(ImageView.GONE);
		}

		TextView txtNumOS = (TextView) findViewById(R.id.txtNumOS);
		txtNumOS.setText(solObj.getSolicitacao().getId());

		txt = (TextView) findViewById(R.id.txtEndereco);

		// Builds the pickup line, e.g. "Rua A, 10" + ", apt 2" + ", Centro"; empty parts are
		// skipped. mostrarEnderecoRelevante builds the same line.
		String aux = solObj.getEndereco().getEndereco();
		if (!Util.ehVazio(solObj.getEndereco().getComplemento())) {
			aux += ", " + solObj.getEndereco().getComplemento();
		}
		if (!Util.ehVazio(solObj.getEndereco().getBairro())) {
			aux += ", " + solObj.getEndereco().getBairro();
		}

		txt.setText(aux);

		l = findViewById(R.id.layNota);
		aux = solObj.getAviso_taxista();

		if (Util.ehVazio(aux)) {
			l.setVisibility(LinearLayout.GONE);
		} else {
			((TextView) findViewById(R.id.txtNota)).setText(aux);
			l.setVisibility(LinearLayout.VISIBLE);
		}

		l = findViewById(R.id.layPagamento);
		// The payment row is hidden when the formatted text is null or empty; otherwise its
		// visibility is left as in the layout.
		String pagamento = Util.formatTipoPagamento(solObj.getTipo_pagamento_tipo(), 
				solObj.getEmpresa(), solObj.getPerc_desconto(), this);
		if (pagamento != null && pagamento.length() > 0) {
			((TextView) findViewById(R.id.txtPagamento)).setText(pagamento);
		} else {
			l.setVisibility(LinearLayout.GONE);
		}

		l = findViewById(R.id.layObservacao);
		aux = solObj.getEndereco().getObservacao();

		if (Util.ehVazio(aux)) {
			l.setVisibility(LinearLayout.GONE);
		} else {
			((TextView) findViewById(R.id.txtObs)).setText(aux);
			l.setVisibility(LinearLayout.VISIBLE);
		}

		l = findViewById(R.id.layRefPartida);
		aux = solObj.getReferencia_partida();

		if (Util.ehVazio(aux)) {
			l.setVisibility(LinearLayout.GONE);
		} else {
			((TextView) findViewById(R.id.txtRefPartida)).setText(aux);
			l.setVisibility(LinearLayout.VISIBLE);
		}

		// The scroll area is shown only after all fields have been filled.
		findViewById(R.id.scroll).setVisibility(View.VISIBLE);

	}

	@SuppressLint("InflateParams")
	protected void perguntarDestinatarioMsg() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.escolher_sms_msg, null);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();

		final TextView txtTitulo = (TextView) layout.findViewById(R.id.txtTitle);
		final ListView listView = (ListView) layout.findViewById(R.id.list);
		listView.setVisibility(View.GONE);

		final Button btnSMS = (Button) layout.findViewById(R.id.btnSMS);
		btnSMS.setOnTouchListener(ManagerUtil.touchListenerSoundButton);

		Button btnCancelar = (Button) layout.findViewById(R.id.btnCancelar);
		btnCancelar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);

		final Button btnCentral = (Button) layout.findViewById(R.id.btnCentral);
		btnCentral.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		btnCentral.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				buscarConversaPrivativa();

			}
		});

		btnSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.startAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_up));
				btnSMS.startAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_exit_up));

				btnSMS.setVisibility(View.GONE);
				btnCentral.setVisibility(View.GONE);
				btnCentral.setAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_exit_up));

				listView.setVisibility(View.VISIBLE);
				txtTitulo.setText(R.string.escolha_msg_sms);

				escolherSMSMensagem();
			}

			// The preset list depends on the vehicle type: moto-taxi is checked first, then
			// executive car, and any other case uses the taxi texts.
			private void escolherSMSMensagem() {

				Context ctx = getBaseContext();
				int string_array_id;
				if (Util.isMotoTaxi(ctx)) {
					string_array_id = R.array.sms_msg_array_moto;
				} else if (Util.isTaxiExecutivo(ctx)) {
					string_array_id = R.array.sms_msg_array_carro;
				} else {
					string_array_id = R.array.sms_msg_array_taxi;
				}

				final String[] arraySMSMsgs = getResources().getStringArray(string_array_id);
				ListAdapter listAdapter = new ArrayAdapter<String>(
						DetalhesCorridaActivity.this, android.R.layout.simple_list_item_1,
						arraySMSMsgs);
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						alertDialog.dismiss();

						// The SMS text is the chosen preset, " - ", then the model label and
						// model, "; ", and the plate label and plate.
						String mensagemTotal = arraySMSMsgs[position]
								+ " - "
								+ getResources().getString(R.string.modelo)
								+ taxiObj.getModelo() + "; "
								+ getResources().getString(R.string.placa)
								+ taxiObj.getPlaca();

						Toast.makeText(DetalhesCorridaActivity.this, R.string.enviando_sms,
								Toast.LENGTH_SHORT).show();

						SendSMS sendSMS = SendSMS.getInstance();
						sendSMS.sendSMS(DetalhesCorridaActivity.this, telefonePassageiro, mensagemTotal);

					}
				});
			}

		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		// The dialog is shown only when Util.isRunning reports this activity as running.
		if (Util.isRunning(this))
			alertDialog.show();
	}

	/**
	 * Asks the server for the driver's conversations and opens the first one that is not a group.
	 * The service and its callback are built once; each call sends a new request with the driver's
	 * id.
	 */
	protected void buscarConversaPrivativa() {
		if (listaConversasService == null) {
			listaConversasService = new ListaConversasService(
					DetalhesCorridaActivity.this, new ICallback() {
						public void callback(String msgErro,
								Serializable resposta) {
							// The answer comes on the service's thread: the notice and the chat open on the main one.
							handler.post(new Runnable() {
							public void run() {
							boolean erro = true;
							// An error notice is shown only when no chat was opened and the
							// service sent a message; a successful reply without a private
							// conversation shows its own notice instead.
							if (resposta != null) {
								ListaConversasObj obj = (ListaConversasObj) resposta;
								if (obj.isSuccess()) {
									ListaConversasObj.Conversa[] conversas = obj.getResponse();
									ListaConversasObj.Conversa conversa = null;
									for (ListaConversasObj.Conversa c : conversas) {
										if (!c.isGrupo()) {
											conversa = c;
											break;
										}
									}
									if (conversa != null) {
										erro = false;
										// Inicia a conversa privativa
										Intent intent = new Intent(DetalhesCorridaActivity.this, MensagensActivity.class);
										intent.putExtra("br.com.cybeza.drivermachine", conversa);
										intent.putExtra("br.com.cybeza.drivermachine.message_chat_push", Boolean.FALSE);
										// NO_HISTORY keeps the chat out of the back stack once the
										// driver leaves it.
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

										startActivity(intent);
									} else {
										Util.showMessageAviso(DetalhesCorridaActivity.this, getResources().getString(R.string.conversaPrivativaNaoDisponivel));
									}
								}
							}

							if (erro && !Util.ehVazio(msgErro)) {
								Util.showMessageAviso(
										DetalhesCorridaActivity.this, msgErro);
							}
							}
							});
						}

					});
		}

		ListaConversasObj obj = new ListaConversasObj();
		obj.setTaxista_id(taxiObj.getTaxistaID());

		listaConversasService.setShowProgress(true);
		listaConversasService.enviar(obj);
	}

	/**
	 * Hides the passenger distance once any step has been registered. Before that, if the distance
	 * text is still empty, it shows a straight-line estimate from the last saved position, then
	 * asks the base class's calcularDistancia for the pickup point.
	 */
	private void mostrarDistancia() {
		RegistroCorridaObj obj = solObj.getRegistroCorrida();

		if (obj != null && !Util.ehVazio(obj.getRegistro())) {

			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.INVISIBLE);

		} else {
			if (txtDistancia == null || Util.ehVazio(txtDistancia.getText().toString())) {
				UltimaPosicaoSetupObj u = UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);
				// The helper takes both longitudes first and then both latitudes; the same value
				// is passed twice to apresentarDistancia.
				Double metros = Util.calcularDistanciaMetrosByLongLat(u.getLng(), solObj.getEndereco().getLng(), u.getLat(), solObj.getEndereco().getLat());
				apresentarDistancia(metros, metros);
			}
			calcularDistancia(solObj.getEndereco().getLat(), solObj.getEndereco().getLng());
		}
	}

	/**
	 * Opens the fare panel for the drop-off step and binds its buttons; registroObj must already
	 * hold that step, because OK may send it unchanged.
	 */
	private void setValorCorrida(final String solicitacaoId) {

		final View layout = findViewById(R.id.layValorCorrida);

		// The input and its two-decimal mask are set up only once, so reopening the panel does not
		// add another mask watcher.
		if (edtValor == null) {
			edtValor = (EditText) layout.findViewById(R.id.edtValorCorrida);
			edtValor.addTextChangedListener(EditTextMask.insert(edtValor, 2));
		}
		txtSiglaMoeda = (TextView) layout.findViewById(R.id.txtSiglaMoeda);
		String sigla_moeda = configTaxistaObj.getSiglaMoeda();
		txtSiglaMoeda.setText(sigla_moeda);

		edtObs = (EditText) layout.findViewById(R.id.edtObservacao);

		layValorInput = (LinearLayout) layout.findViewById(R.id.layValorInput);
		txtValorLabel = (TextView) layout.findViewById(R.id.txtValorLabel);
		txtValorTotalLabel = (TextView) layout.findViewById(R.id.txtValorTotalLabel);
		txtDescontoOff = (TextView) layout.findViewById(R.id.txtDescontoOff);
		txtDescontoAplicado = (TextView) layout.findViewById(R.id.txtDescontoAplicado);
		txtObservacaoLabel = (TextView) layout.findViewById(R.id.txtObservacaoLabel);
		txtValorTotalValue = (TextView) layout.findViewById(R.id.txtValorTotalValue);

		// The note field appears only when the request requires a note.
		if (solObj != null && solObj.getRequerObs()) {
			edtObs.setVisibility(View.VISIBLE);
			txtObservacaoLabel.setVisibility(View.VISIBLE);
		} else {
			edtObs.setVisibility(View.GONE);
			txtObservacaoLabel.setVisibility(View.GONE);
		}

		// A preset fare hides the input; otherwise the input is cleared and the cursor put at its
		// end.
		if (!Util.ehVazio(solObj.getValor_corrida())) {
			layValorInput.setVisibility(View.GONE);
			txtValorLabel.setVisibility(View.GONE);
		} else {
			layValorInput.setVisibility(View.VISIBLE);
			edtValor.setText("");
			edtValor.setSelection(edtValor.getText().length());
		}

		// A discount above zero shows the discount label with its percentage.
		if (solObj.getPerc_desconto().intValue() > 0) {

			txtDescontoOff.setVisibility(View.VISIBLE);
			txtDescontoAplicado.setVisibility(View.VISIBLE);

			txtDescontoOff.setText(getString(R.string.valor_off,
					solObj.getPerc_desconto()));

		} else {
			txtDescontoOff.setVisibility(View.GONE);
			txtDescontoAplicado.setVisibility(View.GONE);
		}

		// The total row appears when there is a discount or a preset fare.
		if (solObj.getPerc_desconto().intValue() > 0 || !Util.ehVazio(solObj.getValor_corrida())) {
			txtValorTotalValue.setVisibility(View.VISIBLE);
			
			if (!Util.ehVazio(solObj.getValor_corrida())) {

				// A preset fare such as "25,50" becomes 25.50 and fills both the total and the
				// hidden input.
				String valor = solObj.getValor_corrida().replace(",",".");
				txtValorTotalValue.setText(Util.formatarMoeda(Double.parseDouble(valor), sigla_moeda));
				// The hidden input carries the preset fare, so a required value or note sends it.
				edtValor.setText(Util.formatarDecimal(Double.parseDouble(valor), 2));
				txtValorTotalLabel.setVisibility(View.GONE);
			} else {
				txtValorTotalValue.setText("");
				txtValorTotalLabel.setVisibility(View.VISIBLE);

				edtValor.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Typed text such as "1.234,56" loses its dots and turns its comma into a
						// dot, giving 1234.56.
						String valorText = edtValor.getText().toString().trim().replace(".", "").replace(",", ".");
						if (!Util.ehVazio(valorText)) {
							float desconto = solObj.getPerc_desconto().floatValue() / 100F;
							double valor = Double.parseDouble(valorText);

							// Applies the discount and rounds to cents, e.g. 33.33 at 15%: 0.85 ×
							// 33.33 = 28.3305, times 100 is 2833.05, rounded 2833, giving 28.33.
							double total = Math.round((float) ((1F - desconto) * valor) * 100F) / 100F;

							txtValorTotalValue.setText(Util.formatarMoeda(total, configTaxistaObj.getSiglaMoeda()));
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

			}
		} else {
			txtValorTotalLabel.setVisibility(View.GONE);
			txtValorTotalValue.setVisibility(View.GONE);
		}

		// Mostra o teclado automaticamente
		handler.postDelayed(new Runnable() {
			public void run() {
				edtValor.requestFocus();
				ManagerUtil.showSoftKeyboard(DetalhesCorridaActivity.this, edtValor);
			}
		}, 400);

		btnOk = (Button) layout.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When neither a value nor a note is required, OK just sends the drop-off step;
				// the registration callback then finishes the ride.
				if (!solObj.getRequerValor() && !solObj.getRequerObs()) {
					mudandoStatus = true;
					registroService.enviar(registroObj);
					mostrarEnderecoRelevante();
					return;
				}

				String valor_taximetro = edtValor.getText().toString().trim();
				edtValor.setText(valor_taximetro);

				String valor_corrida = valor_taximetro;
				// With a discount shown, the fare sent is the displayed total with the currency
				// symbol removed; otherwise it equals the meter value.
				if (txtValorTotalValue.getVisibility() == View.VISIBLE && solObj.getPerc_desconto().intValue() > 0) {
					valor_corrida = txtValorTotalValue.getText().toString().trim();
					valor_corrida = valor_corrida.replace(configTaxistaObj.getSiglaMoeda(), "").trim();
				}

				String observacao = edtObs.getText().toString();

				// Nothing is sent for an invalid, empty or "0,00" amount, and no message is shown.
				if (Util.ehDinheiroValido(valor_taximetro)) {
					if (!Util.ehVazio(valor_taximetro) && !"0,00".equals(valor_taximetro)) {

						// The confirmation limit keeps only the digits of the setting and divides
						// by 100, e.g. "5,00" gives 500 and then 5.0; the default 3.2 stays when
						// the setting is empty or cannot be parsed.
						String strValorConfirmacao = Util.getValorConfirmacao(DetalhesCorridaActivity.this);
						Double valorConfirmacao = 3.2;
						if (!Util.ehVazio(strValorConfirmacao)) {
							try {
								valorConfirmacao = new Double(
										Util.extractOnlyNumbers(strValorConfirmacao)) / 100;
							} catch (Exception e) {
							}
						}

						BigDecimal money = Util
								.moneyToBigDecimal(valor_taximetro);
						// Amounts at or below the limit ask for confirmation first, unless a fare
						// was preset; e.g. with the default limit "3,00" asks and "10,00" is sent
						// at once.
						if (money.doubleValue() <= valorConfirmacao
								&& Util.ehVazio(solObj.getValor_corrida())) {
							confirmarValor(valor_taximetro, valor_corrida, observacao);
						} else {
							enviarValor(valor_taximetro, valor_corrida, solicitacaoId, observacao);
						}
					}
				}
			}

			// Shows the fare with the currency symbol in front; Yes sends it and No leaves the
			// panel open for correction.
			private void confirmarValor(final String valor_taximetro, final String valor_corrida, final String observacao) {

				String sigla_moeda = ConfiguracaoTaxistaSetupObj.carregar(DetalhesCorridaActivity.this).getSiglaMoeda();

				AlertDialog.Builder builder = new AlertDialog.Builder(
						DetalhesCorridaActivity.this);
				builder.setTitle(R.string.aviso);
				builder.setMessage(String.format(getResources().getString(
						R.string.confirmarValorBaixo),
						sigla_moeda + valor_corrida));
				builder.setPositiveButton(R.string.sim,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								enviarValor(valor_taximetro, valor_corrida, solicitacaoId, observacao);
							}
						});
				builder.setNegativeButton(R.string.nao,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		btnCancelarValorCorrida = (Button) layout.findViewById(R.id.btnCancelar);
		// Only hides the panel; registroObj is kept so the registration button can reopen it.
		btnCancelarValorCorrida.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
			}
		});

		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the ride's final values. Both amounts pass through Util.formatValue and the
	 * authorization number is left null; on success the finish callback ends the ride without a
	 * separate registration step.
	 */
	protected void enviarValor(String valor_taximetro, String valor_corrida, String solicitacaoId, String observacao) {
		FinalizarCorridaObj obj = new FinalizarCorridaObj();
		obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
		obj.getSolicitacao().setId(solicitacaoId);
		obj.getSolicitacao().setNumero_autorizacao(null);
		obj.getSolicitacao().setTaxista_id(taxiObj.getTaxistaID());
		obj.getSolicitacao().setValor_taximetro(Util.formatValue(valor_taximetro));
		obj.getSolicitacao().setValor_corrida(Util.formatValue(valor_corrida));
		obj.getSolicitacao().setObservacao_taxista(observacao);

		mudandoStatus = true;
		finalizarCorridaService.enviar(obj);
	}

	/**
	 * The finish callback clears mudandoStatus on the service's thread, then does the UI work on
	 * the main thread; on failure it only shows the server message, if any, and stays on the
	 * screen.
	 */
	private void servicoFinalizar() {
		finalizarCorridaService = new FinalizarCorridaService(this,
				new ICallback() {

					@Override
					public void callback(String msgErro, Serializable resposta) {

						mudandoStatus = false;

						handler.post(new Runnable() {
							public void run() {
								boolean erro = true;
								if (resposta != null) {
									DefaultObj obj = (DefaultObj) resposta;
									if (obj.isSuccess()) {
										erro = false;
										finalizarCorrida();
									}
								}

								if (erro && !Util.ehVazio(msgErro)) {
									Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
								}
							}
						});
					}
				});
	}

	private void inicializarRegistroService() {
		// Failed posts and failed replies lead to recontextualizarApp, after the error notice is
		// dismissed when there is a message. A successful reply saves the step and either finishes
		// the ride or refreshes the button and address.
		registroService = new RegistrarEventoCorridaTaxistaService(
				DetalhesCorridaActivity.this, new ICallbackIncompletePost() {

					@Override
					public void onIncompletePost(Throwable error) {
						recontextualizarApp();
					}

					@Override
					public void callback(final String msgErro, Serializable resposta) {
						mudandoStatus = false;

						handler.post(new Runnable() {
							public void run() {
								boolean erro = true;

								if (resposta != null) {
									RegistrarEventoCorridaTaxistaObj obj = (RegistrarEventoCorridaTaxistaObj) resposta;
									if (obj.isSuccess()) {

										// The step returned by the server is saved, not the one
										// that was sent.
										RegistroCorridaObj reg = new RegistroCorridaObj();
										reg.setRegistro(obj.getRegistro());
										solObj.setRegistroCorrida(reg);
										solObj.salvarRegistro(DetalhesCorridaActivity.this);
										erro = false;

										if (RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(obj.getRegistro())) {
											finalizarCorrida();
										} else {
											mostrarTextoBotaoRegistro();
											mostrarEnderecoRelevante();
										}
									}
								}

								if (erro) {
									if (!Util.ehVazio(msgErro)) {
										Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro, new ICallback() {
											@Override
											public void callback(String msgErro, Serializable resposta) {
												recontextualizarApp();
											}
										});
									} else {
										recontextualizarApp();
									}
								}
							}
						});
					}
				});
	}
	
	//corrida: FINALIZAR CORRIDA.
	private void finalizarCorrida() {
		boolean requerFinalizacao = solObj.getRequerFinalizacao();
		
		SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
		status.setStatus(StatusSolicitacaoEnum.FINALIZADO.getData());
		status.setNome("");
		status.setMensagem_cliente("");
		solObj.getSolicitacao().setStatus_solicitacao(status);
		solObj.salvar(DetalhesCorridaActivity.this);

		taxiObj.setStatus(StatusTaxiEnum.LIVRE);
		taxiObj.salvar(DetalhesCorridaActivity.this);

		dispararServicosFinalizacao();

		// Volta para a tela principal
		chamarTelaPrincipal(false, requerFinalizacao);
	}

	/**
	 * Starts the finishing service with driver id, request id and the last saved coordinates as
	 * strings, only when both coordinates give non-empty text.
	 */
	private void dispararServicosFinalizacao() {
		UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);
		if (!Util.ehVazio(String.valueOf(objSetup.getLat()))
				&& !Util.ehVazio(String.valueOf(objSetup.getLng()))) {
			Intent service = new Intent(this,TaxiFinalizacaoCorridaAndroidService.class);
			service.putExtra("taxista_id", taxiObj.getTaxistaID());
			service.putExtra("solicitacao_id", solObj.getSolicitacaoID());
			service.putExtra("latitude", objSetup.getLat().toString());
			service.putExtra("longitude", objSetup.getLng().toString());
			startService(service);
		}
	}

	/**
	 * Builds the cancel and reason services on first use, then opens the reason dialog, fetching
	 * the reasons first when none are cached.
	 */
	private void iniciarCancelamento() {
				
		if (cancelarService == null) {
			cancelarService = new CancelarCorridaTaxiService(this, new ICallbackIncompletePost() {
						@Override
						public void callback(String msgErro, Serializable resposta) {

							handler.post(new Runnable() {
								public void run() {
									// A non-null error message wins over the reply; on success the
									// taxi is freed, the request is saved as cancelled and its id
									// is added to the rejected list before returning to the main
									// screen.
									if (msgErro != null) {
										Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
									} else if (resposta != null) {
										DefaultObj obj = (DefaultObj) resposta;
										if (obj.isSuccess()) {
											taxiObj.setStatus(StatusTaxiEnum.LIVRE);
											taxiObj.salvar(DetalhesCorridaActivity.this);
											solObj.getSolicitacao().getStatusSolicitacao()
													.setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
											solObj.salvar(DetalhesCorridaActivity.this);

											// salvar na preferencia....
											RejeitarListSetupObj rejeitarObj = RejeitarListSetupObj.getInstance();
											rejeitarObj.addSolicitacaoID(	DetalhesCorridaActivity.this,
											solObj.getSolicitacaoID());
											chamarTelaPrincipal(false);
										}
									}
								}
							});
						}

						@Override
						public void onIncompletePost(Throwable error) {
							// A post that could not complete clears back to the main driver screen
							// and closes this one.
							Intent it = new Intent(DetalhesCorridaActivity.this, MainTaxistaActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
							finish();
						}
					});
		}

		if (motivoCancelamentoService == null) {
			motivoCancelamentoService = new MotivoCancelamentoTaxistaService(this, new ICallback() {

						@Override
						public void callback(String msgErro, Serializable resposta) {

							handler.post(new Runnable() {
								public void run() {
									if (msgErro != null) {
										Util.showMessageAviso(	DetalhesCorridaActivity.this, msgErro);
									} else if (resposta != null) {
										MotivoCancelamentoObj obj = (MotivoCancelamentoObj) resposta;
										if (obj.isSuccess()) {
											listaMotivos = obj.getResponse();
											mostrarDialogoCancelamento();
										}
									}
								}
							});
						}
					});
		}	

		if (listaMotivos == null) {
			MotivoCancelamentoObj obj = new MotivoCancelamentoObj();
			motivoCancelamentoService.enviar(obj);
		} else {
			mostrarDialogoCancelamento();
		}
	}

	/**
	 * Shows the reasons as a single-choice list; the choice is stored in motivoEscolhido and OK
	 * cancels only once a reason has been picked.
	 */
	private void mostrarDialogoCancelamento() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.cancelamento_dialog, null);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();

		ListAdapter listAdapter = new ArrayAdapter<MotivoCancelamentoObj.MotivoCancelamentoJson>(	this,android.R.layout.simple_list_item_single_choice,listaMotivos);
		ListView listView = (ListView) layout.findViewById(R.id.list);
		listView.setAdapter(listAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		motivoEscolhido = null;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ArrayAdapter reports each row's position as its id, so id indexes listaMotivos
				// directly.
				motivoEscolhido = listaMotivos[(int) id];
			}
		});

		Button btnOk = (Button) layout.findViewById(R.id.btnOK);
		Button btnCancelar = (Button) layout.findViewById(R.id.btnCancelar);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (motivoEscolhido != null) {
					cancelarCorrida();
					alertDialog.dismiss();
				}
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		if (Util.isRunning(this))
			alertDialog.show();
	}

	/**
	 * Relies on motivoEscolhido being set and cancelarService being built, which the dialog's OK
	 * check and iniciarCancelamento ensure.
	 */
	protected void cancelarCorrida() {
		// devolve a solicitacao para o server
		CancelarCorridaTaxiObj obj = new CancelarCorridaTaxiObj();
		obj.setId(solObj.getSolicitacaoID());
		obj.setUser_id(configObj.getRegistroServidor().getRegistrationID());
		obj.setTaxista_id(taxiObj.getTaxistaID());
		obj.setMotivo_cancelamento_id(motivoEscolhido.getId());
		cancelarService.enviar(obj);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Hides any progress indicator left by the services that have been created.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if (listaConversasService != null)
			listaConversasService.hideProgress();
		if (cancelarService != null)
			cancelarService.hideProgress();
		if (registroService != null)
			registroService.hideProgress();
		if (finalizarCorridaService != null)
			finalizarCorridaService.hideProgress();
	}

	/**
	 * Stops status pushes and call-state updates for this screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mc != null) {
			mc.removeClientReceiver(this);
		}
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Coming back to the screen means any launched navigation app is no longer in front.
		openingExternal = false;
		mc.addClientReceiver(this);

		// The route preference value "1" turns on Waze and "2" the maps app; a missing value turns
		// on neither.
		String currentMap = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()).getString(
						"pref_default_map_route", null);
		if (!wazeOk)
			wazeOk = "1".equals(currentMap);
		if (!mapsOk)
			mapsOk = "2".equals(currentMap);

		contextualizarAmbiente();
	}

	/**
	 * Leaves the screen when no request is in flight and the saved status is empty, finished or
	 * cancelled; a cancelled status is passed on as cancelled by the passenger. In every other
	 * case it refreshes the button, address and distance.
	 */
	private void contextualizarAmbiente() {
		SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao()
				.getStatusSolicitacao();

		Util.dlog("CONTEXTUALIZANDO AMBIENTE DETALHE - STATUS = " + (status != null ? status.getStatus() : null));
		
		boolean statusVazio = status == null || Util.ehVazio(status.getStatus());

		if (!mudandoStatus
				&& (statusVazio			
						|| StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus())
						|| StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus()))) {

			if (statusVazio) {
				chamarTelaPrincipal(false);
			} else {
				chamarTelaPrincipal(StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus()));
			}
		} else {
			mostrarTextoBotaoRegistro();
			mostrarEnderecoRelevante();
			mostrarDistancia();
		}
	}

	/**
	 * Labels the registration button from the last saved step: none means "arrived", arrived means
	 * "passenger boarded", boarded means "ride finished"; any other step depends on whether the
	 * request is in progress.
	 */
	private void mostrarTextoBotaoRegistro() {
		int texto = 0;// Não alterar o texto...

		RegistroCorridaObj obj = solObj.getRegistroCorrida();
		if (obj != null && !Util.ehVazio(obj.getRegistro())) {

			if (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(obj.getRegistro())) {
				// MOSTRAR ENTROU_NO_VEICULO
				texto = R.string.passageiroEntrouVeiculo;

			} else if (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(obj.getRegistro())) {
				// MOSTRAR SAIDA_PASSAGEIRO (CORRIDA FINALIZADA)
				texto = R.string.corridaFinalizada;
			} else {
				// se a solicitacao estiver IN_PROGRESS => logo depois da
			    // autorizacao => O protocolo do servidor não está garantindo
			    // passar por todos os estados.
				if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
					texto = R.string.corridaFinalizada;
				} else {
					texto = R.string.passageiroEntrouVeiculo;
				}
				
			}
		} else {
			// MOSTRAR CHEGOU_PASSAGEIRO (CHEGOU_AO_LOCAL)
			texto = R.string.chegouAoLocal;

		}

		if (texto != 0) {
			btnRegistro.setText(texto);
		}
	}

	/**
	 * After boarding, shows the desired destination (plus its district) in the highlight colour;
	 * if there is none, or before boarding, it shows the pickup line in white.
	 */
	private void mostrarEnderecoRelevante() {
		String texto = null;

		RegistroCorridaObj obj = solObj.getRegistroCorrida();
		TextView txt = (TextView) findViewById(R.id.txtEndereco);
		if (obj != null && RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(obj.getRegistro())) {
			// Mudar para o endereço de destino desejado. / Caso exista.
			texto = solObj.getEndereco().getEnderecoDesejado();
			if (!Util.ehVazio(texto) && !Util.ehVazio(solObj.getEndereco().getBairroDesejado())) {
				texto += ", " + solObj.getEndereco().getBairroDesejado();
			}
		}

		if (Util.ehVazio(texto)) {
			texto = solObj.getEndereco().getEndereco();
			if (!Util.ehVazio(solObj.getEndereco().getComplemento())) {
				texto += ", " + solObj.getEndereco().getComplemento();
			}
			if (!Util.ehVazio(solObj.getEndereco().getBairro())) {
				texto += ", " + solObj.getEndereco().getBairro();
			}
			txt.setTextColor(Color.WHITE);
		} else {
			txt.setTextColor(Color.parseColor("#FED61E"));
		}
		txt.setText(texto);
	}

	/**
	 * Returns to the main driver screen and always closes this one. A cancellation by the
	 * passenger is saved and announced with the sound, posted to the main thread.
	 */
	protected void chamarTelaPrincipal(boolean canceladaPeloPassageiro, boolean chamarTelaAutorizacao) {
		if (canceladaPeloPassageiro) {
			solObj.setCanceladaPeloCliente(true);
			solObj.salvar(DetalhesCorridaActivity.this);
			Util.dlog("PASSAGEIRO CANCELOU ----  BRING TO FRONT");
			handler.post(new Runnable() {
				public void run() {
					ManagerUtil.callTaxiSound(DetalhesCorridaActivity.this);
				}
			});
		}

		Intent it = new Intent(DetalhesCorridaActivity.this, MainTaxistaActivity.class);

		// Tells the main screen whether it should open the authorization screen next.
		MainTaxistaActivity.setRedirectAutorizacao(this, chamarTelaAutorizacao);

		// Normally the main screen is started with CLEAR_TOP from this activity; after a passenger
		// cancel or an external launch it is started from the application context, which needs
		// NEW_TASK.
		if (!canceladaPeloPassageiro && !openingExternal) {
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		} else {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(it);
		}

		finish();
	}

	/**
	 * Same as above, without the redirect to the authorization screen.
	 */
	protected void chamarTelaPrincipal(boolean canceladaPeloPassageiro) {
		chamarTelaPrincipal(canceladaPeloPassageiro, false);
	}

	@Override
	public void notificationCallback(final Object payload) {
		Util.dlog("NOTIFICATION CALLBACK -----------");
		if (payload != null && payload instanceof StatusCorridaTaxistaObj) {
			handler.post(new Runnable() {
				public void run() {

					StatusCorridaTaxistaObj obj = (StatusCorridaTaxistaObj) payload;

					boolean erro = !obj.isSuccess();
					if (obj.isSuccess()) {
						if (Util.ehVazio(obj.getResponse().getId())) {
							erro = true;
						} else {
							tratarNotificacao(obj.getResponse());
						}
					}

					if (erro) {
						solObj.getEndereco().apagar(DetalhesCorridaActivity.this);
						solObj.apagar(DetalhesCorridaActivity.this);

						Util.showMessageAviso(
								DetalhesCorridaActivity.this,
								R.string.solicitacaoInvalida,
								new ICallback() {

									@Override
									public void callback(String msgErro,
											Serializable resposta) {
										finish();
									}
								});
					}
				}
			});

		}
	}

	/**
	 * Acts only on pushes for this request. A cancellation clears mudandoStatus so
	 * contextualizarAmbiente can leave even while a request is in flight; other statuses only
	 * leave when nothing is in flight.
	 */
	protected void tratarNotificacao(StatusCorridaTaxistaObj.StatusCorridaJson obj) {
		if (obj
				.getId().equals(solObj.getSolicitacaoID())) {
			if (obj.getStatusSolicitacao_status().equals(
					StatusSolicitacaoEnum.CANCELADO.getData())) {
				mudandoStatus = false;
			}
			contextualizarAmbiente();
		} else {
			Util.dlog("NOTIFICACAO INVALIDA -----------");
		}
	}

	/**
	 * Marks ligando the first time the phone goes off-hook after a call started from this screen.
	 */
	private class EndCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				if (appVaiLigar) {
					ligando = true;
					appVaiLigar = false;
				}
			}
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (ligando) {
				}
			}
		}
	}

	/**
	 * The first back press is tracked and consumed; repeats and other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retorno = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			retorno = true;
		} else {
			retorno = super.onKeyDown(keyCode, event);
		}
		return retorno;
	}

	/**
	 * Consumes the release of a tracked back press, so it does not close the screen.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

}
