/*
 * Base activity that, while resumed, listens to the GPS provider and stores each fix as the last
 * known position. Once calcularDistancia has set a target, it shows the distance from each fix to
 * that target in txtDistancia. onCreate first gets the shared MessageController, then lets the
 * subclass build its content, and wires the views only if the screen is still alive. Subclasses
 * can change the view lookup through inicializarView and the text through apresentarDistancia.
 */
package br.com.cybeza.taxi.drivermachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import br.com.cybeza.taxi.drivermachine.gps.GPSDataObj;
import br.com.cybeza.taxi.drivermachine.obj.GCM.MessageController;
import br.com.cybeza.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.cybeza.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.cybeza.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.cybeza.taxi.drivermachine.util.Util;

/**
 * Base of the ride screens: the content, the push dispatcher, and the distance to a target kept
 * up to date from the GPS while the screen is resumed.
 */
public abstract class MapControllerActivity extends Activity {
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread, whatever thread
     * posts it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected MessageController mc;
    protected TextView txtDistancia;
    protected boolean loggedOut;

    /**
     * Both stay null until calcularDistancia is called; while either is null, fixes are still
     * saved but no distance is shown.
     */
    private Double latAlvo, lngAlvo;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            UltimaPosicaoSetupObj u = UltimaPosicaoSetupObj.carregar(MapControllerActivity.this);
            u.setLat(location.getLatitude());
            u.setLng(location.getLongitude());
            u.salvar(MapControllerActivity.this);
            if (latAlvo != null && lngAlvo != null) {
                // Longitudes go first, then latitudes, in the order the helper's name gives;
                // apresentarDistancia reads the result as meters.
                Double metros = Util.calcularDistanciaMetrosByLongLat(u.getLng(), lngAlvo, u.getLat(), latAlvo);
                apresentarDistancia(metros, metros);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setContentView, so a subclass's setContentView can already use mc.
        mc = MessageController.getInstance();
        setContentView();
        // A screen that has nothing to show finishes in setContentView.
        if (!isFinishing()) {
            inicializarView();
        }
    }

    protected abstract void setContentView();

    protected void inicializarView() {
        txtDistancia = (TextView) findViewById(R.id.txtDistancia);
    }

    @Override
    protected void onResume() {
        // Updates come at most every 5000 ms and every 10 m of movement, on the main thread,
        // because they are requested from here.
        super.onResume();
        // Recomputed on every resume, so a sign-out made on another screen is noticed when the
        // user comes back here.
        loggedOut = Util.ehVazio(TaxiSetupObj.carregar(this).getTaxistaID());
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                .requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, gpsListener);
    }

    @Override
    protected void onPause() {
        // Pairs with the request in onResume; without it the location service would keep the
        // listener, and through it this activity, after the screen leaves.
        super.onPause();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
    }

    // Sets the text only: the screens decide whether the distance is visible.
    protected void apresentarDistancia(Double metros, Double metrosRota) {
        // metros must not be null, because the comparison unboxes it. The test uses the unrounded
        // value: 999.6 gives "1000 m", while 1530 goes to the km branch as formatarDecimal(1.53,
        // 1).
        if (txtDistancia != null) {
            txtDistancia.setText(metros < 1000 ? Math.round(metros) + " m" : Util.formatarDecimal(metros / 1000, 1) + " km");
        }
    }

    protected void calcularDistancia(Double lat, Double lng) {
        // Only stores the target, so the distance first appears with the next GPS fix; a null
        // coordinate stops the display from updating.
        latAlvo = lat;
        lngAlvo = lng;
    }

    protected boolean isGeoLocValid(GPSDataObj gps) {
        // gps must not be null.
        return !Util.invalidPosition(gps.getLatitude(), gps.getLongitude());
    }

    protected void recontextualizarApp() {
        Intent it = new Intent(this, MainTaxistaActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainTaxistaActivity in the task, and
        // finish() then closes this one too.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }
}
