package de.mirorix.objects;

import java.util.ArrayList;

/**
 * A region of the content API's region tree ({"id", "name", "categoryTitle", "hasContent", "bbox":
 * {"north", "south", "east", "west"}, "region": [sub regions]}).
 */
public class Region {

	protected String id;
	protected String name;
	/** the kind of region, e.g. "Bundesland" */
	protected String categoryTitle;
	protected boolean hasContent;
	protected BoundingBox bbox;
	protected ArrayList<Region> region;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public boolean hasCategoryTitle() {
		return categoryTitle != null && categoryTitle.trim().length() > 0;
	}

	/**
	 * @return true when the region has objects
	 */
	public boolean hasContent() {
		return hasContent;
	}

	/**
	 * @param hasContent true when the region has objects (of the category the user chose)
	 */
	public void setHasContent(boolean hasContent) {
		this.hasContent = hasContent;
	}

	/**
	 * @return the sub regions, never null
	 */
	public ArrayList<Region> getRegion() {
		// Created once and stored, so sub regions added to the returned list stay.
		if (region == null) {
			region = new ArrayList<Region>();
		}
		return region;
	}

	/**
	 * @return true when the region's bounding box contains the point; false without a box
	 */
	public boolean isInBbox(double latitude, double longitude) {
		// The edges count as inside the box.
		return bbox != null && bbox.contains(latitude, longitude);
	}

	/**
	 * @return this region when it is the region with the id or lies above it, else null
	 */
	public Region getParentRegion(String regionId) {
		if (regionId == null) {
			return null;
		}
		// A region counts as its own parent for its own id.
		if (regionId.equals(id)) {
			return this;
		}
		// Searches the whole subtree depth first. It returns this region, not the child: in A > B
		// > C, A.getParentRegion(C's id) gives A.
		for (Region child : getRegion()) {
			if (child != null && child.getParentRegion(regionId) != null) {
				return this;
			}
		}
		return null;
	}

	/**
	 * The bounding box of a region, in degrees.
	 */
	public static class BoundingBox {

		private double north;
		private double south;
		private double east;
		private double west;

		/**
		 * A box whose west edge lies east of its east edge crosses the 180th meridian.
		 */
		boolean contains(double latitude, double longitude) {
			// Example: west 170, east -170 crosses the 180th meridian; 175 and -175 are inside, 0
			// is outside.
			boolean inLongitude = west <= east ? longitude >= west && longitude <= east
					: longitude >= west || longitude <= east;
			return inLongitude && latitude >= south && latitude <= north;
		}
	}
}
