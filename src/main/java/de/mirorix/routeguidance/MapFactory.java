/*
 * Builds Google Maps option objects for the guidance screen. The caller still has to add them to a
 * map. The z-indexes stack the full route (2) below the highlighted leg (3) and the beeline (4).
 * Both route lines are 12 dp wide and semi-transparent at alpha 200 of 255.
 */
package de.mirorix.routeguidance;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.utils.Convert;
import de.mirorix.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class MapFactory {

    /**
     * The geometry is a list of "lon,lat" pairs separated by single spaces, with longitude first.
     * For example, "11.5,47.2 11.6,47.3" yields LatLng(47.2, 11.5) and LatLng(47.3, 11.6). A
     * doubled space makes an empty token, and then values[1] throws
     * ArrayIndexOutOfBoundsException. A non-numeric value throws NumberFormatException.
     */
    public static PolylineOptions createRoute(String geometry) {
        PolylineOptions result = new PolylineOptions();
        result.zIndex(2.0f);
        result.color(Color.argb(200, 255, 50, 50));
        result.width(DimensionUtils.dpToPx(MyApplication.getAppContext(), 12));

        String[] coordinates = geometry.split(" ");

        for (int i = 0; i < coordinates.length; i++) {
            String[] values = coordinates[i].split(",");
            double latitude = Double.valueOf(values[1]);
            double longitude = Double.valueOf(values[0]);
            result.add(new LatLng(latitude, longitude));
        }

        return result;
    }

    /**
     * Adds one flat crossing icon per waypoint, centred on its point, in list order.
     */
    public static ArrayList<MarkerOptions> createWaypoints(List<Location> waypoints) {
        ArrayList<MarkerOptions> result = new ArrayList<MarkerOptions>();

        for (Location waypoint : waypoints) {
            MarkerOptions marker = new MarkerOptions();
            marker.position(Convert.toLatLng(waypoint));
            marker.anchor(0.5f, 0.5f);
            marker.flat(true);
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.routeguidance_crossing));
            result.add(marker);
        }

        return result;
    }

    /**
     * A location with a bearing gets the moving icon, rotated to that bearing, and one without
     * gets the static icon. Flat markers rotate with the map.
     */
    public static MarkerOptions createMyLocation(Location myLocation) {
        MarkerOptions marker = new MarkerOptions();
        marker.position(Convert.toLatLng(myLocation));
        marker.flat(true);
        marker.anchor(0.5f, 0.5f);
        if (myLocation.hasBearing()) {
            marker.rotation(myLocation.getBearing());
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.routeguidance_position_moving));
        }
        else {
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.routeguidance_position));
        }
        
        return marker;
    }

    public static PolylineOptions createBeeline(Location loc1, Location loc2) {
        PolylineOptions result = null;
        if (loc1 != null && loc2 != null) {
            result = new PolylineOptions();
            result.zIndex(4.0f);
            result.color(Color.BLACK);
            // getWidth is read before any width is set, so the beeline is 0.7 times the
            // PolylineOptions default, not 0.7 times the route width.
            result.width(result.getWidth() * 0.7f);
            result.add(Convert.toLatLng(loc1));
            result.add(Convert.toLatLng(loc2));
        }
        return result;
    }

    /**
     * Same width as the route but a darker colour, and drawn above it.
     */
    public static PolylineOptions createHighlightedRoute(List<Location> locations) {
        PolylineOptions result = new PolylineOptions();
        result.zIndex(3.0f);
        result.color(Color.argb(200, 85, 0, 0));
        result.width(DimensionUtils.dpToPx(MyApplication.getAppContext(), 12));

        for (Location loc : locations) {
            result.add(Convert.toLatLng(loc));
        }

        return result;
    }

}
