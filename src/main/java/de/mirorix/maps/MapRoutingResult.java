/*
 * Reduces a routing response to what the map needs: a geometry string, crossings, total distance
 * and total time in minutes. It also builds a bounding box that spans the given addresses rather
 * than the route points. Without a result only the bounds are set; crossings stay null and both
 * totals stay 0.
 */
package de.mirorix.maps;

import com.google.android.gms.maps.model.LatLngBounds;

import de.mirorix.objects.RoutingAddress;
import de.mirorix.routeguidance.Crossing;
import de.mirorix.routing.RoutingResult;
import de.mirorix.routing.RoutingUtils;
import de.mirorix.utils.Convert;

import java.util.ArrayList;

public class MapRoutingResult {

	private LatLngBounds mBounds;
	private String mGeometry;
	private ArrayList<Crossing> mCrossings;
	private double mOverallDistance;
	private double mOverallTime;

	public MapRoutingResult(RoutingAddress[] addresses, RoutingResult result) {
		// CREATE ROUTE, CREATE BOUNDINGBOX AND CALCULATE ESTIMATED TIME
		mGeometry = null;
		if (result != null)
			mGeometry = RoutingUtils.getTourGeometryString(result);

		// INIT BOUNDINGBOX
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (int i = 0; i < addresses.length; i++) {
			if (addresses[i] != null) {
				builder.include(Convert.toLatLng(addresses[i]));
			}
		}
		// LatLngBounds.Builder.build throws IllegalStateException when no non-null address was
		// included.
		mBounds = builder.build();

		if (result != null && result.getRoutes() != null) {
			mCrossings = new ArrayList<>();
			mOverallDistance = 0;
			mOverallTime = 0;

			for (RoutingResult.Route route : result.getRoutes()) {
				// COLLECT CROSSINGS
				if (route.getCrossings() != null) {
					mCrossings.addAll(route.getCrossings());
				}
				// CALCULATE DISTANCE AND TIME
				for (RoutingResult.Leg leg : route.getLegs()) {
					// Raw leg values are summed across all legs of all routes; the duration total
					// is then divided by 60, so 5400 becomes 90.
					mOverallDistance += leg.getDistance().getValue();
					mOverallTime += leg.getDuration().getValue();
				}
			}
			// CONVERT TIME TO MINUTES
			mOverallTime /= 60d;
		}
	}

	public String getGeometry() {
		return mGeometry;
	}

	public ArrayList<Crossing> getCrossings() {
		return mCrossings;
	}

	public LatLngBounds getBounds() {
		return mBounds;
	}

	public double getOverallDistance() {
		return mOverallDistance;
	}

	public double getOverallTime() {
		return mOverallTime;
	}
}
