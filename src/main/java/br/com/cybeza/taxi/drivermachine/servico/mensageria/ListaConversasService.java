/*
 * Fetches the driver's conversation list from "mensageria/listaConversas" and reads the reply as a
 * ListaConversasObj; CoreService does the request and callback.
 */
package br.com.cybeza.taxi.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.cybeza.taxi.drivermachine.obj.json.ListaConversasObj;
import br.com.cybeza.taxi.drivermachine.servico.core.CoreService;
import br.com.cybeza.taxi.drivermachine.servico.core.ICallback;

public class ListaConversasService extends CoreService {
    public ListaConversasService(Context context, ICallback callback) {
        super(context, callback, "mensageria/listaConversas", ListaConversasObj.class);
    }
}
