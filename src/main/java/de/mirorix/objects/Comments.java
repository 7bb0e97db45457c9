package de.mirorix.objects;

import java.util.List;

/**
 * An answer of the community API with the user's comments ({"comments": [...]}), each an object
 * of the type comment.
 */
public class Comments {

	/**
	 * Named as the JSON key; stays null when the key is missing.
	 */
	private List<TourOrPoi> comments;

	/**
	 * @return the comments, or null when the answer had none
	 */
	public List<TourOrPoi> getComments() {
		return comments;
	}
}
