package de.mirorix.objects;

import java.util.ArrayList;

/**
 * A track recorded with the track recorder or imported from a GPX file: an object of the type
 * gpxtrack with its geometry (points "lon,lat[,alt[,time]]"), its waypoints and photos and the
 * statistics of the recording. Cached as JSON in the "tour" file of its ".tour" folder (see
 * OAApiV1.cacheGPXTrackToFile), read and written with a plain Gson: the field names are the JSON
 * names, and none repeats a field of DetailedTourOrPoi or TourOrPoi.
 */
public class GPXTrack extends DetailedTourOrPoi {

	/**
	 * Started empty so a new track can take waypoints and photos at once.
	 */
	protected ArrayList<GPXWaypoint> gpxWaypoints = new ArrayList<GPXWaypoint>();
	protected ArrayList<GPXImage> gpxImages = new ArrayList<GPXImage>();
	/** the geometry of the tour the track follows as a template, or null */
	protected String geometryTemplate;
	/** in seconds, pauses left out */
	protected int recordingTime;
	/** in seconds, only the time in motion */
	protected int movementTime;
	/** in km/h */
	protected double maxSpeed;
	/** in km/h, over the time in motion */
	protected double averageSpeed;
	/** in km/h, over the whole recording time */
	protected double totalAverageSpeed;
	/** the time of the last GPS fix, in seconds since 1970; 0 when unknown */
	protected long gpsTimestamp;

	public GPXTrack() {
		// The type names the enum constant, so a cached track is read back as a gpxtrack.
		type = DetailedTourOrPoiType.gpxtrack.name();
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public boolean hasTitle() {
		// A title of blanks only counts as none.
		return title != null && title.trim().length() > 0;
	}

	/**
	 * @return the waypoints of the track (not its photos); the list itself, never null for a
	 *         new track
	 */
	public ArrayList<GPXWaypoint> getGpxWaypoints() {
		return gpxWaypoints;
	}

	/**
	 * The list is kept as given, null included; getGpxItems copes with null.
	 */
	public void setGpxWaypoints(ArrayList<GPXWaypoint> gpxWaypoints) {
		this.gpxWaypoints = gpxWaypoints;
	}

	/**
	 * @return the photos of the track; the list itself, never null for a new track
	 */
	public ArrayList<GPXImage> getGpxImages() {
		return gpxImages;
	}

	/**
	 * @return the waypoints followed by the photos, as a new list (the markers of the map)
	 */
	public ArrayList<GPXWaypoint> getGpxItems() {
		ArrayList<GPXWaypoint> items = new ArrayList<GPXWaypoint>();
		// A null list (from the setter or from the cache file) adds nothing, so the result is
		// never null.
		if (gpxWaypoints != null) {
			items.addAll(gpxWaypoints);
		}
		if (gpxImages != null) {
			items.addAll(gpxImages);
		}
		return items;
	}

	/**
	 * @return the geometry of the tour used as template, or null
	 */
	public String getGeometryTemplate() {
		return geometryTemplate;
	}

	/**
	 * @return the recording time in seconds, pauses left out
	 */
	public int getRecordingTime() {
		return recordingTime;
	}

	/**
	 * @return the time in motion in seconds
	 */
	public int getMovementTime() {
		return movementTime;
	}

	/**
	 * @return the highest speed in km/h
	 */
	public double getMaxSpeed() {
		return maxSpeed;
	}

	/**
	 * @return the average speed in motion in km/h
	 */
	public double getAverageSpeed() {
		return averageSpeed;
	}

	/**
	 * @return the average speed over the whole recording time in km/h
	 */
	public double getTotalAverageSpeed() {
		return totalAverageSpeed;
	}

	/**
	 * @return the time of the last GPS fix in seconds since 1970, 0 when unknown
	 */
	public long getGpsTimestamp() {
		return gpsTimestamp;
	}

	/**
	 * Null means the track follows no template.
	 */
	public void setGeometryTemplate(String geometryTemplate) {
		this.geometryTemplate = geometryTemplate;
	}

	public void setRecordingTime(int recordingTime) {
		this.recordingTime = recordingTime;
	}

	public void setMovementTime(int movementTime) {
		this.movementTime = movementTime;
	}

	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}

	public void setTotalAverageSpeed(double totalAverageSpeed) {
		this.totalAverageSpeed = totalAverageSpeed;
	}

	public void setGpsTimestamp(long gpsTimestamp) {
		// Keep 0 for a track whose fixes carried no time.
		this.gpsTimestamp = gpsTimestamp;
	}
}
