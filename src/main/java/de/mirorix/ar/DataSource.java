package de.mirorix.ar;

import java.util.List;

/**
 * A source of the markers that the augmented view shows, e.g. the peaks around the user or the
 * objects of a list.
 */
public abstract class DataSource {

	/**
	 * @return the markers, or null while they cannot be made yet (for example without a location)
	 */
	public abstract List<ARMarker> getMarkers();
}
