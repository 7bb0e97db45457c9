package de.mirorix.routeguidance;

import android.os.Bundle;

import de.mirorix.maps.MapRoutingResult;
import de.mirorix.objects.DetailedTourOrPoi;

import java.util.ArrayList;

/**
 * What route guidance follows: the geometry of the route ("lon,lat[,alt]" points separated by
 * blanks) and, once known, the crossings along it. It travels to RouteGuidanceActivity as a bundle
 * (createBundle); a tour brings no crossings, so they are loaded for its geometry when guidance
 * starts, while an A-to-B route brings those of its routing answer.
 */
public class GuidanceInput {

    private static final String KEY_GEOMETRY = "geometry";
    private static final String KEY_CROSSINGS = "crossings";

    private String mGeometry;
    private ArrayList<Crossing> mCrossings;

    /**
     * @param bundle
     *            a bundle made by createBundle
     */
    public GuidanceInput(Bundle bundle) {
        // The class loader must be set before reading. Otherwise the Crossing list cannot be
        // unparcelled from a bundle that came through a parcel.
        bundle.setClassLoader(Crossing.class.getClassLoader());
        mGeometry = bundle.getString(KEY_GEOMETRY);
        // Null when the bundle has no crossings, which hasCrossings reports as not known.
        mCrossings = bundle.getParcelableArrayList(KEY_CROSSINGS);
    }

    /**
     * @return the bundle for guidance along the tour's geometry
     */
    public static Bundle createBundle(DetailedTourOrPoi tour) {
        // A tour's crossings are not known yet; they are loaded when guidance starts.
        return createBundle(tour.getGeometry(), null);
    }

    /**
     * @return the bundle for guidance along the route with its crossings
     */
    public static Bundle createBundle(MapRoutingResult route) {
        return createBundle(route.getGeometry(), route.getCrossings());
    }

    private static Bundle createBundle(String geometry, ArrayList<Crossing> crossings) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GEOMETRY, geometry);
        // Null crossings leave the key out, so the reader sees "not known". An empty list is
        // stored and means "known, none".
        if (crossings != null) {
            bundle.putParcelableArrayList(KEY_CROSSINGS, crossings);
        }
        return bundle;
    }

    public String getGeometry() {
        return mGeometry;
    }

    /**
     * @return true when the geometry has at least one point
     */
    public boolean hasGeometry() {
        return mGeometry != null && mGeometry.trim().length() > 0;
    }

    /**
     * @return true when the crossings are known (the list may be empty)
     */
    public boolean hasCrossings() {
        return mCrossings != null;
    }

    /**
     * @return the crossings along the geometry, or null when they are not known
     */
    public ArrayList<Crossing> getCrossings() {
        return mCrossings;
    }

    /**
     * Null makes the crossings unknown again.
     */
    public void setCrossings(ArrayList<Crossing> crossings) {
        mCrossings = crossings;
    }
}
