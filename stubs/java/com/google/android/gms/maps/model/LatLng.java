/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.model.LatLng, which no registry
 * serves: a plain geographic position.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Kept as given here; Maps clamps latitude to -90..90 and wraps longitude into [-180,
		// 180).
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
