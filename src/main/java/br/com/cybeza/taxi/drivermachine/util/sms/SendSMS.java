/*
 * Sends a plain text SMS through the default SmsManager from one shared instance, with no sent or
 * delivery intents.
 */
package br.com.cybeza.taxi.drivermachine.util.sms;

import android.content.Context;
import android.telephony.SmsManager;

public class SendSMS {

	private static final SendSMS instance = new SendSMS();

	public static SendSMS getInstance() {
		return instance;
	}

	@SuppressWarnings("deprecation")
	public void sendSMS(Context ctx, String telefone, String texto) {
		SmsManager.getDefault().sendTextMessage(telefone, null, texto, null, null);
	}
}
