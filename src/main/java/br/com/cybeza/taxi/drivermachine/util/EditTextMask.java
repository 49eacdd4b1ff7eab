/*
 * Provides a TextWatcher that rewrites an EditText as a number with a fixed count of decimals each
 * time its text changes.
 */
package br.com.cybeza.taxi.drivermachine.util;

import java.math.BigDecimal;
import java.math.BigInteger;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class EditTextMask {

	// Money mask: "12345" -> "123,45" (decimais = 2); no digits -> "".
	public static TextWatcher insert(final EditText editText, final int decimais) {
		return new TextWatcher() {
			// Set while the watcher writes the field itself, so the setText below doesn't re-enter
			// onTextChanged and loop.
			private boolean atualizando;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (atualizando) {
					return;
				}
				String digitos = Util.extractOnlyNumbers(s.toString());
				String formatado = "";
				if (digitos.length() > 0) {
					// The digits are read as an unscaled integer. "005" with 2 decimais is 5 at
					// scale 2, which is 0.05 and shows as "0,05"; "123456" becomes "1.234,56".
					BigDecimal valor = new BigDecimal(new BigInteger(digitos), decimais);
					formatado = Util.formatarDecimal(valor.doubleValue(), decimais);
				}
				atualizando = true;
				editText.setText(formatado);
				// Puts the cursor at the end, since each new digit is added on the right.
				editText.setSelection(formatado.length());
				atualizando = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}
}
