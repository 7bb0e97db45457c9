package de.mirorix.objects;

/**
 * A named point of a recorded or imported track (a "wpt" of a GPX file): title (also its id),
 * position and height. Kept in the track's cache file with the track, read with a plain Gson.
 */
public class GPXWaypoint extends TourOrPoi {

	/** in metres, rounded (GPX export writes it as a whole number) */
	protected int altitude;

	/**
	 * Kept for creating waypoints in code and from the cache file.
	 */
	public GPXWaypoint() {
	}

	/**
	 * @return the height in metres, 0 when unknown
	 */
	public int getAltitude() {
		return altitude;
	}

	/**
	 * Metres, rounded by the caller; fractions cannot be kept here.
	 */
	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}
}
