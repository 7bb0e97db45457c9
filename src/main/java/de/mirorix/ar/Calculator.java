package de.mirorix.ar;

import android.graphics.PointF;

/**
 * Small geometric helpers of the augmented view.
 */
public final class Calculator {

	/** Mean radius of the earth in metres. */
	private static final double EARTH_RADIUS = 6371000.0;

	/** Share of the curvature drop that the bending of light in the air makes up again. */
	private static final double REFRACTION = 0.13;

	/**
	 * Only static helpers, never instantiated.
	 */
	private Calculator() {
	}

	/**
	 * The angle under which a target appears above (positive) or below (negative) the horizon.
	 * Far targets sink behind the curvature of the earth by d²/2R, less the refraction.
	 *
	 * @param distance the distance to the target in metres
	 * @param deviceAltitude the altitude of the device in metres
	 * @param targetAltitude the altitude of the target in metres
	 * @return the angle in degrees, -90 to 90
	 */
	public static float calculateAltitudeBasedAngle(float distance, double deviceAltitude, double targetAltitude) {
		// At 10000 m the drop is 0.87 * 10000² / 12742000, about 6.8 m. The target is compared as
		// if it stood that much lower.
		double drop = (1.0 - REFRACTION) * distance * distance / (2.0 * EARTH_RADIUS);
		return (float) Math.toDegrees(Math.atan2(targetAltitude - drop - deviceAltitude, distance));
	}

	/**
	 * @return the dot product of the two vectors
	 */
	public static double dot(PointF a, PointF b) {
		// Casting to double before multiplying keeps the float products from losing precision.
		return (double) a.x * b.x + (double) a.y * b.y;
	}
}
