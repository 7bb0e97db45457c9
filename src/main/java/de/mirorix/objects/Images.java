package de.mirorix.objects;

import java.util.ArrayList;

/**
 * The photos of an object ({"image": [{"id", "title"}, ...]} in the content API's JSON).
 */
public class Images {

	/**
	 * Null when the answer has no "image" array; callers must check before iterating.
	 */
	private ArrayList<Image> image;

	/**
	 * @return the photos, or null
	 */
	public ArrayList<Image> getImage() {
		return image;
	}

	/**
	 * A photo: an image of the image host.
	 */
	public static class Image {

		private String id;
		private String title;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}
}
