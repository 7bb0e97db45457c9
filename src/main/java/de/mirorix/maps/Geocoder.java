package de.mirorix.maps;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns positions into addresses and place names into positions through the geocoding service of
 * the platform (android.location.Geocoder, in the language of the device). It blocks, so it is
 * called from background tasks. A missing or failing service is reported by an IOException, which
 * the callers tell apart from an empty list (no match).
 */
public class Geocoder {

	private final android.location.Geocoder mGeocoder;

	public Geocoder(Context context) {
		// The locale is fixed here; after the device language changes, a new instance is needed.
		mGeocoder = new android.location.Geocoder(context, Locale.getDefault());
	}

	/**
	 * @return the addresses at or near the position, best first, at most maxResults
	 */
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		// Throws IllegalArgumentException for a latitude outside -90..90 or a longitude outside
		// -180..180.
		return mGeocoder.getFromLocation(latitude, longitude, maxResults);
	}

	/**
	 * @return the places whose name or address matches the text, best first, at most maxResults
	 */
	public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		// Throws IllegalArgumentException for a null name.
		return mGeocoder.getFromLocationName(locationName, maxResults);
	}
}
