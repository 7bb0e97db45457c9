package de.mirorix.fragments;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * A tab of a details screen (DetailsTabActivity, and the tracking screen's tabs): told of the
 * object whose details it shows.
 */
public interface IDetailsFragment {

	/**
	 * Lets the tab prepare its content for the object; its view need not exist yet.
	 */
	void onNewDetailedDataAsync(DetailedTourOrPoi newDetailed);

	/**
	 * The tab shows the object.
	 */
	void onNewDetailedData(DetailedTourOrPoi newDetailed);

	/**
	 * The kinds of tabs of the details screens. A tab's fragment gets its kind as the name of the
	 * constant under BUNDLE_KEY_TABTYPE in its arguments.
	 */
	public enum DetailsTabType {
		/** the HTML page of the object, by its type */
		DETAILS,
		/** the elevation profile of a tour */
		ELEVATIONPROFILE,
		/** the lifts and slopes of a ski resort */
		LIFTS,
		/** saving the object offline */
		OFFLINE,
		/** the object on the map */
		MAP,
		/** the photos of the object */
		GALLERY,
		/** the weather forecast, one page per day */
		WEATHER,
		/** the statistics of a recorded track */
		TRACK_STATISTIC,
		/** the waypoints of a recorded track */
		WAYPOINTS,
		/** the photos of a recorded track */
		IMAGES;

		/**
		 * The value under this key is the constant's name(), so renaming a constant breaks
		 * arguments that carry the old name.
		 */
		public static final String BUNDLE_KEY_TABTYPE = "IDetailsFragment-tabtype";
	}
}
