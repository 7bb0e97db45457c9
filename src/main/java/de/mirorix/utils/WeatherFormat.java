/*
 * Formats weather values as unit-suffixed strings in the default locale, so decimal separators
 * follow the device language.
 */
package de.mirorix.utils;

import java.util.Locale;

public class WeatherFormat {

    public final static String getTemperature(int degree) {

        return String.format(Locale.getDefault(), "%d °C", degree);
    }

    public final static String getPrecipitation(float mm) {

        String result;

        // Zero or negative amounts become a fixed "0 mm"; others get one decimal.
        result = mm <= 0 ? "0 mm" : String.format(Locale.getDefault(), "%.1f mm", mm);
        return result;
    }

    public final static String getWindspeed(int meterPerSec) {

        // Converts m/s to km/h. Below 10 one decimal is shown, e.g. 2 m/s → "7.2 km/h"; otherwise
        // none, e.g. 3 m/s → 10.8 → "11 km/h".
        float kmPerHour = meterPerSec * 3.6f;

        String format = kmPerHour < 10 ? "%.1f km/h" : "%.0f km/h";

        return String.format(Locale.getDefault(), format, kmPerHour);
    }

    /**
     * Maps speed onto the 0–12 Beaufort scale by upper bounds. Since the input is an int, 5 m/s
     * fails < 3.4 but passes < 5.5 and gives "3 Bft".
     */
    public final static String getWindspeedBeaufort(int meterPerSec) {

        int bft;

        if (meterPerSec < 0.3) {
            bft = 0;
        } else if (meterPerSec < 1.6) {
            bft = 1;
        } else if (meterPerSec < 3.4) {
            bft = 2;
        } else if (meterPerSec < 5.5) {
            bft = 3;
        } else if (meterPerSec < 8.0) {
            bft = 4;
        } else if (meterPerSec < 10.8) {
            bft = 5;
        } else if (meterPerSec < 13.9) {
            bft = 6;
        } else if (meterPerSec < 17.2) {
            bft = 7;
        } else if (meterPerSec < 20.8) {
            bft = 8;
        } else if (meterPerSec < 24.5) {
            bft = 9;
        } else if (meterPerSec < 28.5) {
            bft = 10;
        } else if (meterPerSec < 32.7) {
            bft = 11;
        } else {
            bft = 12;
        }
        return String.format(Locale.getDefault(), "%d Bft", bft);
    }

    public final static String getSnowLine(float snowLineInMeter) {

        String result;

        // Non-positive heights collapse to "0 m"; others are rounded to whole metres.
        result = snowLineInMeter <= 0 ? "0 m" : String.format(Locale.getDefault(), "%.0f m", snowLineInMeter);
        return result;
    }

    public final static String getSnowfall(float cm) {

        String result;

        result = cm <= 0 ? "0 cm" : String.format(Locale.getDefault(), "%.0f cm", cm);
        return result;
    }
}
