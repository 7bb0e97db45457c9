/*
 * Holds millisecond constants and formats metre distances as value-and-unit text through the
 * private LengthValue, which fixes its value, unit and has-value flag at construction.
 */
package de.mirorix.utils;

import android.location.Location;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;

import java.util.Locale;

public final class UnitUtils {

    public static final long ONE_SECOND_MILLIS = 1000L;
    public static final long ONE_MINUTE_SECONDS = 60L;
    public static final long ONE_MINUTE_MILLIS = ONE_SECOND_MILLIS * ONE_MINUTE_SECONDS;
    /**
     * 60 × 60,000 = 3,600,000 ms; the day constant is then 86,400,000.
     */
    public static final long ONE_HOUR_MILLIS = ONE_MINUTE_SECONDS * ONE_MINUTE_MILLIS;
    public static final long ONE_DAY_MILLIS = 24L * ONE_HOUR_MILLIS;
    public static final long ONE_WEEK_MILLIS = 7L * ONE_DAY_MILLIS;

    public static final long HALF_DAY_MILLIS = ONE_DAY_MILLIS / 2;

    /**
     * Returns null instead of text when the length has no value, for example zero or negative
     * metres.
     */
    public final static String getReadableDistance(double meters) {

        IValueWithUnit lengthValue = new LengthValue(meters);

        if (lengthValue.hasValue()) {
            return lengthValue.getValueWithUnit();
        } else {
            return null;
        }
    }

    public static final IValueWithUnit getLengthValue(double meters) {

        return new LengthValue(meters);
    }

    /**
     * Without both locations the Keine_Angabe string is returned. The has-value flag is not
     * consulted here, so a distance that rounds to 0 still gives "0 m".
     */
    public final static String getRoundedDistanceString(Location lastLocation, Location nextPoint) {

        float distanceInMeters;
        String distance;

        if (lastLocation != null && nextPoint != null) {
            distanceInMeters = lastLocation.distanceTo(nextPoint);
            IValueWithUnit lengthValue = getLengthValue(distanceInMeters);
            distance = lengthValue.getValueWithUnit();
        } else {
            distance = MyApplication.getStringValue(R.string.Keine_Angabe);
        }
        return distance;
    }

    public static interface IValueWithUnit {

        public boolean hasValue();

        public String getValue();

        public String getUnit();

        public String getValueWithUnit();
    }

    private static class LengthValue implements IValueWithUnit {

        private String value;
        private String unit;
        private boolean hasValue;

        /**
         * From 1000 m on, metres become kilometres with one decimal: 12345 m → 123.45 → Math.round
         * 123 → 12.3 km. Below that the rounded metre count is kept, and it counts as a value only
         * when above 0.
         */
        public LengthValue(double meters) {

            if (meters >= 1000) {
                value = Double.toString(Math.round((meters / 100)) / 10d);
                unit = "km";
                hasValue = true;
            } else {
                int _meters = MathUtils.round(meters);
                hasValue = (_meters > 0);
                value = Integer.toString(_meters);
                unit = "m";
            }
        }

        @Override
        public boolean hasValue() {

            return hasValue;
        }

        @Override
        public String getValue() {

            return value;
        }

        @Override
        public String getUnit() {

            return unit;
        }

        /**
         * The value already holds Double.toString text, so the kilometre decimal point stays a dot
         * in every locale.
         */
        @Override
        public String getValueWithUnit() {

            return String.format(Locale.getDefault(), "%s %s", value, unit);
        }
    }
}
