/*
 * Exposes the app's custom permission name as a compile-time string constant for code references.
 */
package de.mirorix.alpregio.ADACWandernTourscanner;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE = "de.mirorix.alpregio.ADACWandernTourscanner.permission.MAPS_RECEIVE";
    }
}
