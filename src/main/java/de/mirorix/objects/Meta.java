package de.mirorix.objects;

/**
 * Author and source of an object ({"author", "authorFull": {"id", "profileImageId"},
 * "source"} in the content API's JSON).
 */
public class Meta {

	private String author;
	/**
	 * Null when the answer names no author as a community user.
	 */
	private Author authorFull;
	private Source source;

	/**
	 * @return the author's name as shown, or null
	 */
	public String getAuthor() {
		return author;
	}

	public Author getAuthorFull() {
		return authorFull;
	}

	public Source getSource() {
		return source;
	}

	/**
	 * The author as a user of the community.
	 */
	public static class Author {

		/**
		 * 0 when the JSON has no id for the author.
		 */
		private int id;
		private String profileImageId;

		/**
		 * @return the author's user id in the community
		 */
		public int getId() {
			return id;
		}

		/**
		 * @return the image id of the author's photo, or null
		 */
		public String getProfileImageId() {
			// Null when the author has no photo.
			return profileImageId;
		}
	}
}
