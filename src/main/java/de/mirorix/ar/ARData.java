package de.mirorix.ar;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The state that the augmented reality screen shares between its parts: the user's location, the
 * direction the camera looks in, the visibility range chosen with the zoom bar and the markers to
 * show. The activity writes it, the augmented view reads it when it draws.
 */
public final class ARData {

	/** Horizontal view angle of the camera in degrees when the camera does not tell its own. */
	public static final float DEFAULT_VIEW_ANGLE = 60.0f;

	/**
	 * Each field is volatile on its own; a reader that takes azimuth, pitch and roll one after
	 * another can get values from two different setOrientation calls.
	 */
	private static volatile Location sCurrentLocation;
	/** Visibility range in kilometres. */
	private static volatile float sRadius = 150.0f;
	private static volatile String sZoomLevel;
	private static volatile int sZoomProgress;
	private static volatile float sAzimuth;
	private static volatile float sPitch;
	private static volatile float sRoll;
	private static volatile float sViewAngle = DEFAULT_VIEW_ANGLE;
	/**
	 * Starts empty so that getMarkers never returns null.
	 */
	private static volatile List<ARMarker> sMarkers = Collections.emptyList();

	private ARData() {
	}

	/**
	 * @return the user's location, or null while it is not known
	 */
	public static Location getCurrentLocation() {
		return sCurrentLocation;
	}

	public static void setCurrentLocation(Location location) {
		sCurrentLocation = location;
	}

	/**
	 * @return the visibility range in kilometres; markers farther away are not shown
	 */
	public static float getRadius() {
		return sRadius;
	}

	/**
	 * @param radius the visibility range in kilometres
	 */
	public static void setRadius(float radius) {
		sRadius = radius;
	}

	/**
	 * @param zoomLevel the visibility range as the zoom bar shows it, e.g. "150"
	 */
	public static void setZoomLevel(String zoomLevel) {
		sZoomLevel = zoomLevel;
	}

	/**
	 * @param zoomProgress the position of the zoom bar
	 */
	public static void setZoomProgress(int zoomProgress) {
		sZoomProgress = zoomProgress;
	}

	/**
	 * @param azimuth the compass direction the camera looks in, degrees from true north, 0 to 360
	 * @param pitch how far the camera looks up (positive) or down, in degrees
	 * @param roll how far the screen is turned clockwise around the line of sight, in degrees
	 */
	public static void setOrientation(float azimuth, float pitch, float roll) {
		sAzimuth = azimuth;
		sPitch = pitch;
		sRoll = roll;
	}

	public static float getAzimuth() {
		return sAzimuth;
	}

	public static float getPitch() {
		return sPitch;
	}

	public static float getRoll() {
		return sRoll;
	}

	/**
	 * @return the horizontal view angle of the camera picture in degrees
	 */
	public static float getViewAngle() {
		return sViewAngle;
	}

	public static void setViewAngle(float viewAngle) {
		// place divides the view width by this angle, so zero or negative values fall back to the
		// default.
		sViewAngle = viewAngle > 0 ? viewAngle : DEFAULT_VIEW_ANGLE;
	}

	/**
	 * @return the markers to show, never null
	 */
	public static List<ARMarker> getMarkers() {
		return sMarkers;
	}

	/**
	 * @param markers the markers to show; null shows none
	 */
	public static void setMarkers(List<ARMarker> markers) {
		// The copy keeps later changes to the caller's list out; the swap is one volatile write,
		// so a drawing thread sees either the whole old list or the whole new one.
		sMarkers = markers != null ? Collections.unmodifiableList(new ArrayList<ARMarker>(markers))
				: Collections.<ARMarker> emptyList();
	}
}
