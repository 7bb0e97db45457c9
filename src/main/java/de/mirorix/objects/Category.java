package de.mirorix.objects;

import java.util.List;

/**
 * A category of a category tree as the object lists read it ({"id", "name", "winter",
 * "mapOverlays", "category": [sub categories]} of the content API's JSON).
 */
public class Category {

	private String id;
	private String name;
	/**
	 * Stays false when the JSON lacks the key.
	 */
	private boolean winter;
	/** the map overlays that suit the category, e.g. "hiking" */
	private String[] mapOverlays;
	/**
	 * Uses the same key as CatTree's roots, so every level reads alike; null when the JSON has
	 * none.
	 */
	private List<Category> category;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return true for a winter sports category
	 */
	public boolean isWinter() {
		return winter;
	}

	/**
	 * @return the identifiers of the map overlays that suit the category (see
	 *         MapLayerType.fromMapOverlays), or null
	 */
	public String[] getMapOverlays() {
		return mapOverlays;
	}

	/**
	 * @return the sub categories, or null
	 */
	public List<Category> getCategory() {
		return category;
	}
}
