/*
 * Base for ride-offer screens: it builds the accept service before the base onCreate runs and
 * routes that service's answer (error text and response) to onPostAceitarCorrida. Subclasses
 * supply the accept action and the ride id.
 */
package br.com.cybeza.taxi.drivermachine;

import android.os.Bundle;

import br.com.cybeza.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.cybeza.taxi.drivermachine.servico.AceitarCorridaService;
import br.com.cybeza.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

/**
 * Base of the screens that offer a ride: the accept service and its answer.
 */
public abstract class ServicesMapControllerActivity extends MapControllerActivity {
    protected TaxiSetupObj taxiObj;
    protected AceitarCorridaService aceitarService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, because the base onCreate calls setContentView and
        // inicializarView, which may already use aceitarService.
        aceitarService = new AceitarCorridaService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                onPostAceitarCorrida(msgErro, resposta);
            }
        });
        super.onCreate(savedInstanceState);
    }

    protected abstract void aceitarCorrida();

    protected abstract String getCorridaID();

    protected abstract void onPostAceitarCorrida(String msgErro, Serializable resposta);
}
