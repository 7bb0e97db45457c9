/*
 * Orders tours or points of interest by straight-line distance from the device location, nearest
 * first; the location is read once, when the comparator is built. An item whose latitude or
 * longitude is exactly 0 counts as having no position and sorts after every item that has one. If
 * no location was known at construction, every pair compares equal.
 */
package de.mirorix.comparators;

import android.location.Location;

import de.mirorix.location.LocationManagement;
import de.mirorix.objects.TourOrPoi;

import java.util.Comparator;

public class TourOrPoiDistanceComparator implements Comparator<TourOrPoi> {
	private Location currentLocation = null;
	/**
	 * Scratch locations and coordinates shared by all compare calls; each call overwrites the
	 * values left by the previous one.
	 */
	private Location tmp1, tmp2;
	private double latitude1, latitude2, longitude1, longitude2;

	public TourOrPoiDistanceComparator() {
		currentLocation = LocationManagement.instance().getLastKnownLocation();
		tmp1 = new Location("Temporary1");
		tmp2 = new Location("Temporary2");
	}

	@Override
	public int compare(final TourOrPoi object1, final TourOrPoi object2) {
		int result = 0;
		if (currentLocation != null) {
			latitude1 = object1.getLatitude();
			longitude1 = object1.getLongitude();
			latitude2 = object2.getLatitude();
			longitude2 = object2.getLongitude();
			if (latitude1 != 0 && longitude1 != 0 || latitude2 != 0
					&& longitude2 != 0) {

				if (latitude1 != 0 && longitude1 != 0) {
					if (latitude2 != 0 && longitude2 != 0) {
						tmp1.setLatitude(latitude1);
						tmp1.setLongitude(longitude1);
						tmp2.setLatitude(latitude2);
						tmp2.setLongitude(longitude2);
						if (currentLocation.distanceTo(tmp1) < currentLocation
								.distanceTo(tmp2)) {
							result = -1;
						} else if (currentLocation.distanceTo(tmp1) != currentLocation
								.distanceTo(tmp2)) {
							result = 1;
						}
					} else {
						result = -1;
					}
				} else {
					result = 1;
				}
			}
		}
		return result;
	}

}
