package de.mirorix.location;

import android.location.Location;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.MathUtils;

/** Contains utility methods for location purpose */
public abstract class LocationUtils {

	/** Creates location from GPXWaypoint */
	public static Location createLocation(final GPXWaypoint waypoint) {
		final Location location = new Location("Waypoint");
		location.setLatitude(waypoint.getLatitude());
		location.setLongitude(waypoint.getLongitude());
		return location;
	}

	/** Returns distance between current position and given object */
	public static float getDistanceFromCurrentLocation(final TourOrPoi object) {
		// Float.MAX_VALUE means unknown, used when there is no current location or the object sits
		// at 0/0.
		float distance = Float.MAX_VALUE;
		final Location currentLocation = LocationManagement.instance().getLastKnownLocation();
		if (currentLocation != null) {
			// Coordinates of 0/0 are taken to mean the object has no position.
			if (object.getLongitude() != 0f || object.getLatitude() != 0f) {
				final Location tmp = new Location("tmp");
				tmp.setLongitude(object.getLongitude());
				tmp.setLatitude(object.getLatitude());
				distance = currentLocation.distanceTo(tmp);
			}
		}
		return distance;
	}

	/** Returns distance between current position and given object as string */
	public static String getReadableDistanceFromCurrentLocation(final TourOrPoi object) {
		float distance = getDistanceFromCurrentLocation(object);
		// MAX_VALUE is the sentinel from getDistanceFromCurrentLocation and is shown as a
		// placeholder text.
		return distance == Float.MAX_VALUE ? MyApplication.getStringValue(R.string.k_A_) : asReadableDistance(distance);
	}

	/** Return distance as string */
	public static String getReadableDistanceBetweenLocations(final Location l1, final Location l2) {
		final String result;
		if (l1 != null && l2 != null) {
			final float distance = l1.distanceTo(l2);
			result = asReadableDistance(distance);
		} else {
			result = MyApplication.getStringValue(R.string.Keine_Angabe);
		}
		return result;
	}

	/**
	 * Converts the distance to a human readable display format.
	 * 
	 * @return A string of the the distance in km or m.
	 */
	public static String asReadableDistance(final double lengthDouble) {
		String result = "";
		// check if meter or km needs to be printed
		if (lengthDouble >= 1000.0) {
			// Rounds to one decimal place. Example: 12345 m / 100 = 123.45, which rounds to 123,
			// then 123 / 10.0 = 12.3, giving "12.3 km".
			result = (Double.toString(Math.round(lengthDouble / 100) / 10.0) + " km");
		} else {
			// only meter, do not use decimal values
			final int lengthInt = MathUtils.round(lengthDouble);
			result = (Integer.toString(lengthInt) + " m");
		}
		return result;
	}
}
