/*
 * Shared helpers: blank checks, payment text, date and number formatting in the pt-BR locale,
 * distance between coordinates, input checks and a warning dialog. Numbers use the Brazilian form,
 * with a dot for thousands and a comma for decimals, and formatarDecimal, ehDinheiroValido and
 * moneyToBigDecimal all expect that form.
 */
package br.com.cybeza.taxi.drivermachine.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.Log;
import br.com.cybeza.taxi.drivermachine.R;
import br.com.cybeza.taxi.drivermachine.servico.core.ICallback;

public final class Util {

	private static final String TAG = "drivermachine";
	private static final double RAIO_TERRA_METROS = 6371000;

	public static boolean ehVazio(String s) {
		// Text that is only spaces counts as empty, so "  " is treated the same as null.
		return s == null || s.trim().length() == 0;
	}

	public static String formatTipoPagamento(String tipo, String empresa, Integer percDesconto, Context ctx) {
		if (ehVazio(tipo)) {
			return "";
		}
		// The text builds on the payment type: the company is added first, then the discount, each
		// through a format resource that takes the text so far as its first argument; a discount
		// of null or 0 adds nothing.
		String texto = tipo;
		if (!ehVazio(empresa)) {
			texto = ctx.getString(R.string.pagamentoEmpresa, texto, empresa);
		}
		if (percDesconto != null && percDesconto.intValue() > 0) {
			texto = ctx.getString(R.string.pagamentoDesconto, texto, percDesconto);
		}
		return texto;
	}

	// "yyyy-MM-dd HH:mm:ss" -> "HH:mm"
	public static String getHoraFormatada(String dataHora) {
		return reformatarData(dataHora, "yyyy-MM-dd HH:mm:ss", "HH:mm");
	}

	// "yyyy-MM-dd" -> "dd/MM/yyyy"
	public static String getDataFormatada(String data) {
		return reformatarData(data, "yyyy-MM-dd", "dd/MM/yyyy");
	}

	// A date read in one pattern and written in another; null when it doesn't read.
	private static String reformatarData(String valor, String padraoEntrada, String padraoSaida) {
		try {
			// New formatters are made on each call because SimpleDateFormat isn't thread-safe; a
			// null or unreadable input lands in the catch and gives null.
			SimpleDateFormat entrada = new SimpleDateFormat(padraoEntrada, getBrasilLocale());
			return new SimpleDateFormat(padraoSaida, getBrasilLocale()).format(entrada.parse(valor));
		} catch (Exception e) {
			return null;
		}
	}

	// Haversine
	public static Double calcularDistanciaMetrosByLongLat(double lng1, double lng2, double lat1, double lat2) {
		// Takes both longitudes first, then both latitudes, which differs from the usual lat/lng
		// order.
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Uses an Earth radius of 6,371,000 m. For example, -23.56 to -23.565 at the same
		// longitude is 0.005°, which is 8.73e-5 rad, or about 556 m.
		return RAIO_TERRA_METROS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static boolean invalidPosition(double lat, double lng) {
		// Exactly 0,0 means no position yet, since it is UltimaPosicaoSetupObj's default.
		return lat == 0 && lng == 0;
	}

	public static boolean validarTelefone(String tel) {
		// Accepts only 8 to 13 digits, so "(11) 98765-4321" fails until extractOnlyNumbers strips
		// it.
		return tel != null && tel.matches("\\d{8,13}");
	}

	public static String apenasAlfanumericos(String s) {
		return s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "");
	}

	public static String extractOnlyNumbers(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	public static Locale getBrasilLocale() {
		return new Locale("pt", "BR");
	}

	public static boolean isMotoTaxi(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.moto_taxi);
	}

	public static boolean isTaxiExecutivo(Context ctx) {
		return ctx.getResources().getBoolean(R.bool.taxi_executivo);
	}

	public static void dlog(String msg) {
		Log.d(TAG, msg);
	}

	public static void showMessageAviso(Activity act, String msg) {
		showMessageAviso(act, msg, null);
	}

	public static void showMessageAviso(Activity act, int msgId, ICallback cb) {
		showMessageAviso(act, act.getString(msgId), cb);
	}

	/**
	 * The dialog ignores back and outside touches, so only OK closes it, and then cb gets
	 * callback(null, null).
	 */
	public static void showMessageAviso(Activity act, String msg, final ICallback cb) {
		if (!isRunning(act)) {
			return;
		}
		new AlertDialog.Builder(act)
				.setTitle(R.string.aviso)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (cb != null) {
							cb.callback(null, null);
						}
					}
				})
				.show();
	}

	public static boolean isRunning(Activity act) {
		// Only isFinishing is checked, and the dialog above is skipped when it returns true.
		return !act.isFinishing();
	}

	// 1234.5, 2 -> "1.234,50"
	public static String formatarDecimal(double valor, int decimais) {
		// The pattern is "#,##0", plus a dot and one 0 per decimal; with pt-BR symbols, 1234.6 at
		// 0 decimals gives "1.235".
		StringBuilder padrao = new StringBuilder("#,##0");
		if (decimais > 0) {
			padrao.append('.');
			for (int i = 0; i < decimais; i++) {
				padrao.append('0');
			}
		}
		return new DecimalFormat(padrao.toString(), new DecimalFormatSymbols(getBrasilLocale())).format(valor);
	}

	public static String formatarMoeda(double valor, String sigla) {
		return sigla + " " + formatarDecimal(valor, 2);
	}

	public static boolean ehDinheiroValido(String valor) {
		// Accepts only the two-decimal shape that formatarDecimal produces: "1.234,50" and "5,00"
		// pass, while "1234,50" with no group dot and "5,0" fail.
		return valor != null && valor.matches("^\\d{1,3}(\\.\\d{3})*,\\d{2}$");
	}

	// "1.234,50" -> 1234.50
	public static BigDecimal moneyToBigDecimal(String valor) {
		// Removes the group dots, then makes the comma the decimal point, keeping the text's
		// scale, so "5,00" gives 5.00; any other shape makes BigDecimal throw
		// NumberFormatException.
		return new BigDecimal(valor.replace(".", "").replace(",", "."));
	}

	public static String formatValue(String valor) {
		if (valor == null || valor.length() == 0) {
			return null;
		}
		// A null or empty value gives null; otherwise "1.234,50", for example, becomes "1234.50"
		// with no exponent.
		return moneyToBigDecimal(valor).toPlainString();
	}

	public static String getValorConfirmacao(Context ctx) {
		// Reads pref_valor_confirmacao from the default preferences, and returns null if it was
		// never set.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString("pref_valor_confirmacao", null);
	}
}
