/*
 * Shows one conversation, with the conversation's name in the header, taken from the Serializable
 * extra in the intent that started it.
 */
package br.com.cybeza.taxi.drivermachine.taxista.msgs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import br.com.cybeza.taxi.drivermachine.R;
import br.com.cybeza.taxi.drivermachine.obj.json.ListaConversasObj;

/**
 * One conversation with the central, opened with the conversation in the intent.
 */
public class MensagensActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensagens);
        // The caller must put a ListaConversasObj.Conversa under this key, because the cast and
        // the getNome call below have no fallback.
        ListaConversasObj.Conversa conversa = (ListaConversasObj.Conversa) getIntent().getSerializableExtra("br.com.cybeza.drivermachine");
        ((TextView) findViewById(R.id.txtHeader)).setText(conversa.getNome());
    }
}
