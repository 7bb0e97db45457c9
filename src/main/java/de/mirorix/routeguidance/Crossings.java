package de.mirorix.routeguidance;

import java.util.ArrayList;

/**
 * The answer of the routing engine's crossings request for a geometry (format "js"), read with a
 * plain Gson: {"status":"OK","crossings":[{"lat":47.42,"lng":10.98}, ...]}, the crossings in the
 * order of the geometry.
 */
public class Crossings {

    private static final String STATUS_OK = "OK";

    /**
     * The field names are the JSON keys.
     */
    private String status;
    private ArrayList<Crossing> crossings;

    public String getStatus() {
        return status;
    }

    /**
     * @return the crossings along the geometry, or null
     */
    public ArrayList<Crossing> getCrossings() {
        return crossings;
    }

    /**
     * @return true when the status is "OK"
     */
    public boolean isValid() {
        // Case is ignored; a missing status counts as not valid.
        return STATUS_OK.equalsIgnoreCase(status);
    }
}
