package de.mirorix.objects;

/**
 * The provider of an object's content ({"name", "url", "logo": {"id", "isLogo"}} in the content
 * API's JSON).
 */
public class Source {

	private String name;
	private String url;
	/**
	 * Null when the JSON has no "logo" object, so check it before asking for the id.
	 */
	private Logo logo;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public Logo getLogo() {
		return logo;
	}

	/**
	 * The provider's image on the image host; only an image marked as logo is shown as such.
	 */
	public static class Logo {

		private String id;
		private boolean isLogo;

		public String getId() {
			return id;
		}

		public boolean isLogo() {
			return isLogo;
		}
	}
}
