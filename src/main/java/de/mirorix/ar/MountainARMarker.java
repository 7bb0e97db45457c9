package de.mirorix.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

/**
 * A peak of the mountain database. Its bearing, angle above the horizon and distance are worked
 * out once by the data source, for the location that it loaded the peaks at, and stay as they are
 * until the data source loads again.
 */
public class MountainARMarker extends IconARMarker {

	/**
	 * The values passed in here stay fixed, because AugmentedView's per-frame call to
	 * calculateRelativePosition is overridden to do nothing.
	 */
	public MountainARMarker(Context context, String name, double latitude, double longitude, double altitude, int type,
			Bitmap icon, float bearing, float altitudeAngle, float distance) {
		super(context, name, latitude, longitude, altitude, type, icon);
		// These fields would otherwise be worked out from the current location on every drawing.
		mBearing = bearing;
		mAltitudeAngle = altitudeAngle;
		mDistance = distance;
	}

	/**
	 * Keeps the values of the data source.
	 */
	@Override
	public void calculateRelativePosition(Location location) {
	}
}
