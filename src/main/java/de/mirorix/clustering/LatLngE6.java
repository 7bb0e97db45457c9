package de.mirorix.clustering;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.utils.MathUtils;

/**
 * A position in whole microdegrees (degrees times 1,000,000), so the quad tree can split and
 * compare it without rounding errors.
 */
public class LatLngE6 {

	/**
	 * Even a longitude of 180 degrees is only 180,000,000 microdegrees, which fits in an int.
	 */
	public final int latitude;
	public final int longitude;

	public LatLngE6(int latitudeE6, int longitudeE6) {
		latitude = latitudeE6;
		longitude = longitudeE6;
	}

	public LatLngE6(LatLng latLng) {
		this(MathUtils.toIntE6(latLng.latitude), MathUtils.toIntE6(latLng.longitude));
	}
}
