/*
 * Static helpers that turn an Android Location into an Address, test whether an address lies near
 * a location, and join route step geometries into one space-separated string.
 */
package de.mirorix.routing;

import android.location.Address;
import android.location.Location;

import de.mirorix.routing.RoutingResult.Step;
import de.mirorix.utils.Convert;

import java.util.ArrayList;
import java.util.Locale;

public class RoutingUtils {

	/**
	 * Returns false for a null address. Otherwise it returns true when the converted point is at
	 * most 50 metres away, since Location.distanceTo measures in metres.
	 */
	public static boolean addressNearbyLocation(Address address, Location location) {
		boolean nearby = false;

		if (address != null) {
			Location resultLocation = Convert.toLocation(address);
			if (resultLocation.distanceTo(location) <= 50) {
				nearby = true;
			} else {
				nearby = false;
			}
		}
		return nearby;
	}

	public static Address createAddressFromLocation(Location inputLocation) {
		Address result = new Address(Locale.getDefault());
		result.setLatitude(inputLocation.getLatitude());
		result.setLongitude(inputLocation.getLongitude());
		// The feature name becomes the "lat,lng" text of the point, e.g. 48.1 and 11.5 give
		// "48.1,11.5".
		result.setFeatureName(addressToLatLng(result));

		return result;
	}

	public static String addressToLatLng(Address address) {
		return Double.toString(address.getLatitude()).concat(",").concat(Double.toString(address.getLongitude()));
	}

	public static String getTourGeometryString(RoutingResult... routingResults) {
		String tourGeometryString = new String();

		for (RoutingResult routingResult : routingResults) {
			ArrayList<Step> steps = routingResult.getRoutes().get(0).getLegs().get(0).getSteps();
			for (Step step : steps) {
				// A separator is added only once the string is non-empty, so there is no leading
				// space. No results or steps give an empty string.
				if (tourGeometryString.length() > 0) {
					tourGeometryString = tourGeometryString.concat(" ");
				}
				tourGeometryString = tourGeometryString.concat(step.getGeometry());
			}
		}

		return tourGeometryString;
	}

}
