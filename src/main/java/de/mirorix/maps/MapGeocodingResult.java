package de.mirorix.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.objects.RoutingAddress;

/**
 * A waypoint of the A-to-B map after geocoding: its (updated) address and the marker that shows it.
 */
public class MapGeocodingResult {

	private final RoutingAddress mAddress;
	private final MarkerOptions mMarkerOptions;

	/**
	 * Holds marker options, not a marker. The marker exists only once these options are added to a
	 * map.
	 */
	public MapGeocodingResult(RoutingAddress address, MarkerOptions markerOptions) {
		mAddress = address;
		mMarkerOptions = markerOptions;
	}

	/**
	 * @return the address of the waypoint
	 */
	public RoutingAddress getAddress() {
		return mAddress;
	}

	/**
	 * @return the marker that shows the waypoint
	 */
	public MarkerOptions getMarkerOptions() {
		return mMarkerOptions;
	}
}
