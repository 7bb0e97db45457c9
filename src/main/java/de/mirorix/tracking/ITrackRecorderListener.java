package de.mirorix.tracking;

import android.location.Location;

import java.util.Vector;

/**
 * Told by the TrackRecorder about its recording.
 */
public interface ITrackRecorderListener {

	/**
	 * The recording was started, resumed, paused or stopped.
	 */
	void onRecordingStatusChanged(TrackRecorder.RecordingStatus status);

	/**
	 * A point was added to the track.
	 * 
	 * @param trackPoints all points of the track (the recorder's list itself)
	 * @param newPoint the point just added, the last of trackPoints
	 */
	void onNewTrackPoint(Vector<Location> trackPoints, Location newPoint);

	/**
	 * A new position of the user, whether it becomes a point of the track or not (every GPS and
	 * network fix).
	 */
	void onNewEstimatedLocation(Location location);

	/**
	 * Once a second while recording.
	 * 
	 * @param recordingTimeInSeconds the recording time so far, pauses left out
	 */
	void onTick(int recordingTimeInSeconds);
}
