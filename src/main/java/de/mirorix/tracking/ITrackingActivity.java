package de.mirorix.tracking;

import de.mirorix.objects.GPXTrack;

/**
 * Implemented by the screen that hosts a TrackingMapFragment: the map's buttons start, pause,
 * resume and stop the recording and add waypoints and photos at the last point of the track.
 */
public interface ITrackingActivity {

	/**
	 * Starts a recording (the first point comes with the next GPS fix).
	 */
	void startTracking();

	void pauseTracking();

	void resumeTracking();

	/**
	 * Stops the recording and saves the track.
	 */
	void stopTracking();

	/**
	 * @return the state of the recording, STOPPED before the first start
	 */
	TrackRecorder.RecordingStatus getRecordingStatus();

	/**
	 * @return true when the track has a point, the place of new waypoints and photos
	 */
	boolean hasLastTrackPoint();

	/**
	 * Asks for the name of a new waypoint at the last point of the track and adds it.
	 */
	void createGPXWaypoint();

	/**
	 * Takes a photo with the camera, asks for its title and adds it at the last point of the track.
	 */
	void createGPXImage();

	/**
	 * @return the track shown, null while it is loaded
	 */
	GPXTrack getCurrentObjectData();
}
