/*
 * Builds the MarkerOptions and PolylineOptions that callers place on a Google map, and keeps a
 * running latitude/longitude bounding box. Callers hand the resulting Marker and Polyline objects
 * back through addMarker and addPolyline. clear can then remove them, and a tapped marker can be
 * mapped back to its TourOrPoi. Bounds grow as geometry points and POI markers are created. Marker
 * snippets show the distance from the location given to setCurrentLocation, so that location
 * should be set before markers are built.
 */
package de.mirorix.maps;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.images.MarkerIconFactory;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Convert;
import de.mirorix.utils.GeometryCalculator;
import de.mirorix.utils.UnitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class MapObjectContainer {

	/**
	 * Because each minimum starts above its maximum, hasBounds stays false until the first point
	 * arrives, and the first updateBounds call replaces all four values.
	 */
	private double minLatitude = 81;
	private double maxLatitude = -81;
	private double minLongitude = 181;
	private double maxLongitude = -181;

	// DISPLAYED OBJECTS
	private List<Polyline> mPolylines = new ArrayList<>();
	private HashMap<Marker, TourOrPoi> mMarkers = new HashMap<>();
	private Location mCurrentLocation;

	// region Public methods

	public boolean hasMarker() {
		return mMarkers.size() > 0;
	}

	public TourOrPoi getObject(Marker marker) {
		return mMarkers.get(marker);
	}

	/**
	 * Removes the objects from the map and forgets them; the bounds and the current location are
	 * kept.
	 */
	public void clear() {
		for (Marker marker : mMarkers.keySet()) {
			marker.remove();
		}
		mMarkers.clear();

		for (Polyline polyline : mPolylines) {
			polyline.remove();
		}
		mPolylines.clear();
	}

	public void setCurrentLocation(Location currentLocation) {
		mCurrentLocation = currentLocation;
	}

	public void addMarker(Marker marker, TourOrPoi mapping) {
		mMarkers.put(marker, mapping);
	}

	public void addPolyline(Polyline offlineLocationTrace) {
		mPolylines.add(offlineLocationTrace);
	}

	public void addTrackPoints(Vector<Location> trackPoints) {
		List<LatLng> traceLocations = new ArrayList<>();
		for (Location l : trackPoints) {
			traceLocations.add(Convert.toLatLng(l));
		}

		// Only the first stored polyline receives the trace; if no polyline was added, the points
		// are discarded.
		if (mPolylines.size() > 0) {
			mPolylines.get(0).setPoints(traceLocations);
			mPolylines.get(0).setVisible(true);
		}
	}

	// endregion

	// region Marker creation

	public MarkerOptions createStartMarker(TourOrPoi poiOrTour) {
		MarkerOptions marker = createMarker(poiOrTour.getLatitude(), poiOrTour.getLongitude(), false);
		marker.title(" " + MyApplication.getStringValue(R.string.Startpunkt_der_Tour) + " ");
		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.tour_start));
		return marker;
	}

	public MarkerOptions createPoiMarker(TourOrPoi poiOrTour) {
		// POI markers pass resetBounds=true, while start and GPX markers leave the bounds
		// untouched.
		MarkerOptions marker = createMarker(poiOrTour.getLatitude(), poiOrTour.getLongitude(), true);
		marker.title(poiOrTour.getTitle());
		marker.icon(MarkerIconFactory.newCategoryMarkerIcon(poiOrTour.getIconName()));
		return marker;
	}

	public MarkerOptions createGpxMarker(GPXWaypoint waypoint) {
		MarkerOptions marker = createMarker(waypoint.getLatitude(), waypoint.getLongitude(), false);
		marker.title(waypoint.getTitle());
		marker.icon(MarkerIconFactory.newCategoryMarkerIcon(null));
		return marker;
	}

	// endregion

	// region Geometry creation

	public PolylineOptions createGeometry(String routeGeometry, int color) {
		return createGeometry(routeGeometry, 2f, color, true);
	}

	public PolylineOptions createGeometryTemplate(String routeGeometry, boolean updateBounds) {
		// Z-index 1.5 draws templates beneath regular geometry at 2, and an alpha of 200 out of
		// 255 makes them slightly transparent blue.
		return createGeometry(routeGeometry, 1.5f, Color.argb(200, 50, 50, 255), updateBounds);
	}

	// endregion

	// region Utility methods

	public boolean hasBounds() {
		return (minLatitude < maxLatitude);
	}

	public LatLngBounds getBounds() {
		return new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude));
	}

	/**
	 * Example: after points (47.5, 11.0) and (47.8, 10.7), the box spans latitude 47.5–47.8 and
	 * longitude 10.7–11.0.
	 */
	public void updateBounds(double latitude, double longitude) {
		minLatitude = Math.min(minLatitude, latitude);
		maxLatitude = Math.max(maxLatitude, latitude);
		minLongitude = Math.min(minLongitude, longitude);
		maxLongitude = Math.max(maxLongitude, longitude);
	}

	public LatLng getFirstMarkerPosition() {
		LatLng position = null;

		if (mPolylines.size() == 0 && hasMarker()) {
			// HashMap iteration order is unspecified, so any marker may come first; the method
			// returns null whenever a polyline is stored.
			Marker first = mMarkers.keySet().iterator().next();
			position = new LatLng(first.getPosition().latitude, first.getPosition().longitude);
		}
		return position;
	}

	// endregion

	// region Private methods

	private MarkerOptions createMarker(double latitude, double longitude, boolean resetBounds) {
		// The minimums restart at this point while the maximums can only grow; for example, a POI
		// at latitude 47 sets minLatitude to 47 and leaves a larger maxLatitude in place.
		if (resetBounds) {
			minLatitude = latitude;
			minLongitude = longitude;
			maxLatitude = Math.max(maxLatitude, latitude);
			maxLongitude = Math.max(maxLongitude, longitude);
		}

		MarkerOptions marker = new MarkerOptions();
		marker.position(new LatLng(latitude, longitude));

		Location currentLoc = new Location("TourOrPoi");
		currentLoc.setLatitude(latitude);
		currentLoc.setLongitude(longitude);

		// The distance is measured by UnitUtils from mCurrentLocation to this marker's position.
		marker.snippet(MyApplication.getStringValue(R.string.Entfernung__).concat(" ")
				.concat(UnitUtils.getRoundedDistanceString(mCurrentLocation, currentLoc)));
		return marker;
	}

	private PolylineOptions createGeometry(String routeGeometry, float zIndex, int color,
			boolean updateBounds) {
		PolylineOptions options = new PolylineOptions();
		options.zIndex(zIndex);
		options.color(color);

		for (Location l : GeometryCalculator.getLocations(routeGeometry)) {
			if (updateBounds) {
				updateBounds(l.getLatitude(), l.getLongitude());
			}
			options.add(Convert.toLatLng(l));
		}

		return options;
	}

	// endregion
}
