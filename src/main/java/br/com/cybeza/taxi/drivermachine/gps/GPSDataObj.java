/*
 * Holds one immutable GPS fix and gives its coordinates as numbers or as plain decimal text.
 */
package br.com.cybeza.taxi.drivermachine.gps;

import java.math.BigDecimal;

public class GPSDataObj {
    private final double longitude;
    private final double latitude;

    /**
     * Longitude comes first; swapping the arguments swaps the axes with no error.
     */
    public GPSDataObj(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // Decimal simples com ponto, como as URLs de mapa pedem.
    public String getLatitudeString() {
        // For example, 1.0E-5 gives "0.000010" with no exponent.
        return BigDecimal.valueOf(latitude).toPlainString();
    }

    public String getLongitudeString() {
        return BigDecimal.valueOf(longitude).toPlainString();
    }
}
