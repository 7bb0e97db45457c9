package de.mirorix.objects;

/**
 * A region that was found for a place the user searched for, together with that place.
 */
public class GeocoderRegion extends Region {

	private final String mGeocoderResult;

	public GeocoderRegion(Region region, String geocoderResult) {
		// Copies the region's fields; the list of sub regions is the same list, not a copy.
		id = region.id;
		name = region.name;
		categoryTitle = region.categoryTitle;
		hasContent = region.hasContent;
		bbox = region.bbox;
		this.region = region.region;
		// The place the user searched for, kept beside the region that was found.
		mGeocoderResult = geocoderResult;
	}

	public String getGeocoderResult() {
		return mGeocoderResult;
	}
}
