package de.mirorix.objects;

/**
 * The elevation profile of a tour: an image of the image host ("elevationProfile" in the content
 * API's JSON).
 */
public class ElevationProfile {

	/**
	 * Set only from the JSON; there is no setter.
	 */
	private String id;

	/**
	 * @return the image id of the profile
	 */
	public String getId() {
		return id;
	}
}
