/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.CameraUpdateFactory, which no registry
 * serves (a renderer): builds the camera updates that set a position, target, zoom or bounds.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** Moves the camera to the whole given position. */
	public static CameraUpdate newCameraPosition(CameraPosition position) {
		// This works before any map exists; the real factory throws NullPointerException until the
		// maps are initialized.
		return CameraUpdate.position(position);
	}

	/** Centers the camera on the point, keeping zoom, tilt and bearing. */
	public static CameraUpdate newLatLng(LatLng latLng) {
		return CameraUpdate.targetAndZoom(latLng, Float.NaN);
	}

	/** Fits the bounds into the map view less the padding on each side (north up, no tilt). */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return CameraUpdate.bounds(bounds, 0, 0, padding);
	}

	/** Fits the bounds into an area of the given size less the padding on each side. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return CameraUpdate.bounds(bounds, width, height, padding);
	}

	/** Centers the camera on the point at the zoom, keeping tilt and bearing. */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return CameraUpdate.targetAndZoom(latLng, zoom);
	}

	/** Sets the zoom, keeping the target, tilt and bearing. */
	public static CameraUpdate zoomTo(float zoom) {
		return CameraUpdate.targetAndZoom(null, zoom);
	}
}
