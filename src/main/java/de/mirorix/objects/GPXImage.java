package de.mirorix.objects;

/**
 * A photo taken while recording a track, placed at the position where it was taken. Its id names
 * the image: the name of the png in the track's ".tour" folder, or (once the track is listed) the
 * "file://" address of that png.
 */
public class GPXImage extends GPXWaypoint {

	/**
	 * An image carries no data of its own beyond a waypoint's.
	 */
	public GPXImage() {
	}
}
