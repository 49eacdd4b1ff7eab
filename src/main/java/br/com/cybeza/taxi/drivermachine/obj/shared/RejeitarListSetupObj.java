package br.com.cybeza.taxi.drivermachine.obj.shared;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ids of the rides the driver rejected or cancelled, so later lists leave them out.
 */
public class RejeitarListSetupObj extends SharedPrefsObj {
    private static final long serialVersionUID = 1L;
    private static final RejeitarListSetupObj instance = new RejeitarListSetupObj();

    /**
     * Insertion order is kept, and a repeated id is stored once.
     */
    private Set<String> solicitacaoIDs = new LinkedHashSet<String>();

    public static RejeitarListSetupObj getInstance() {
        return instance;
    }

    public void addSolicitacaoID(Context ctx, String id) {
        // The id goes into the loaded shared instance, which is written out at once.
        RejeitarListSetupObj obj = carregar(ctx, RejeitarListSetupObj.class);
        obj.solicitacaoIDs.add(id);
        obj.salvar(ctx);
    }
}
