package de.mirorix.navigation;

import android.net.Uri;

/**
 * Reads parameters from the menu uris.
 */
public class UriParser {

	/**
	 * The query parameter with the comma separated ids of the data sources to show.
	 */
	public static final String SOURCE_IDS_PARAMETER = "source";

	/**
	 * @return the source ids given as "?source=12,34" in the uri, or null when there are none
	 */
	public static String[] parseSourceIds(String uri) {
		String sourceIds = Uri.parse(uri).getQueryParameter(SOURCE_IDS_PARAMETER);
		if (sourceIds == null || sourceIds.trim().length() == 0) {
			return null;
		}
		// Parts are not trimmed: "12, 34" gives "12" and " 34"; a trailing comma adds no empty id.
		return sourceIds.split(",");
	}
}
