package de.mirorix.fragments;

import de.mirorix.objects.GPXTrack;

/**
 * A tab of the track recorder (TrackingTabActivity): told whenever the data of the shown track
 * changed, e.g. a new waypoint or photo, the first point of a recording or a loaded track.
 */
public interface ITrackingFragment {

	/**
	 * @param newTrackData the track of the screen, the same object that
	 *            TrackingTabActivity.getCurrentObjectData() gives
	 */
	void onNewTrackData(GPXTrack newTrackData);
}
