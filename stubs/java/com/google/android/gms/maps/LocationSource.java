/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.LocationSource, which no registry
 * serves (a renderer): the interface through which a map receives the positions it shows.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

	/**
	 * Receives the new positions of a location source.
	 */
	public interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	/**
	 * Starts sending positions to the listener.
	 */
	void activate(OnLocationChangedListener listener);

	/**
	 * Stops sending positions.
	 */
	void deactivate();
}
