/*
 * Static phone helpers for the driver screens: a click sound, waking the screen over the lock, the
 * app version, an alert tone and opening the keyboard.
 */
package br.com.cybeza.taxi.drivermachine.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class ManagerUtil {

	// Plays the click sound on touch, letting the click itself proceed.
	public static final View.OnTouchListener touchListenerSoundButton = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the press plays the sound, not moves or the release, so one tap gives one
			// click.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
			}
			return false;
		}
	};

	public static void unlockPhone(Window w) {
		// Lets the window show over the lock screen, switches the display on and dismisses the
		// keyguard.
		w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	public static String getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't look itself up, the result is an empty string rather than an
			// exception.
			return "";
		}
	}

	// A tone on the notification stream, to call the driver's attention.
	public static void callTaxiSound(Context ctx) {
		// Plays the second proprietary beep at full notification volume for 1000 ms, with a new
		// ToneGenerator made on every call.
		new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP2, 1000);
	}

	public static void showSoftKeyboard(Context ctx, View v) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as one the user did not ask for directly, so the system
		// may decline to show the keyboard.
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}
}
