/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.model.VisibleRegion, which no registry
 * serves (a renderer): the part of the earth that the map view shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

	/** The position at the bottom left corner of the view. */
	public final LatLng nearLeft;
	/** The position at the bottom right corner of the view. */
	public final LatLng nearRight;
	/** The smallest bounds that hold all four corners of the view. */
	public final LatLngBounds latLngBounds;

	/**
	 * Maps also has farLeft and farRight, and its constructor takes all five values.
	 */
	public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLngBounds latLngBounds) {
		this.nearLeft = nearLeft;
		this.nearRight = nearRight;
		this.latLngBounds = latLngBounds;
	}
}
