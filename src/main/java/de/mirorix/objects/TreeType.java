package de.mirorix.objects;

/**
 * The kinds of content, each with its own category tree in the content API.
 */
public enum TreeType {
	TOUR,
	POI,
	HUT,
	OFFER,
	CONDITION,
	SKIRESORT,
	TOPTIP;

	/**
	 * @return the type whose name matches, ignoring case, or null
	 */
	public static TreeType getByName(String name) {
		for (TreeType type : values()) {
			// Blanks around the name are ignored; a null name throws a NullPointerException.
			if (type.name().equalsIgnoreCase(name.trim())) {
				return type;
			}
		}
		return null;
	}

}
