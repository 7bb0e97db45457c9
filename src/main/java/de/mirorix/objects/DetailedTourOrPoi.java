package de.mirorix.objects;

import de.mirorix.location.LocationUtils;
import de.mirorix.views.ConditionFilterView;

import java.util.ArrayList;
import java.util.List;

/**
 * All data of a tour, POI, hut, offer, condition or ski resort as its detail pages show it, read
 * with a plain Gson from the content API's JSON: the field names are the JSON names. The list
 * fields of TourOrPoi come first; ascent, descent, lowest and highest point and difficulty may
 * instead come in "elevation" and "rating".
 */
public class DetailedTourOrPoi extends TourOrPoi {

	/** the colour of a tour's line on the map */
	private static final int POLYLINE_COLOR = 0xCCE2001A;

	/**
	 * Field names are the JSON keys Gson reads; renaming one silently leaves its value unset.
	 */
	protected String shortText;
	/** points "lon,lat[,alt[,time]]" separated by blanks, see GeometryCalculator */
	protected String geometry;
	/** in metres */
	protected int altitude;
	protected Address address;
	protected String phone;
	protected String cellPhone;
	protected String fax;
	protected String email;
	protected String homepage;
	protected String businessHours;
	protected String fees;
	protected String publicTransit;
	protected String gettingThere;
	protected String parking;
	protected Images images;
	protected Meta meta;
	protected Elevation elevation;
	protected Rating rating;
	protected ElevationProfile elevationProfile;
	protected Pois pois;
	protected Offer offer;
	protected Weather weather;
	/** address of the audio guide */
	protected String audio;
	/** address of the video guide */
	protected String video;
	protected String[] mapOverlays;
	protected boolean winterActivity;
	protected String routingNetwork;
	/** the route points, options and routing results of a planned tour */
	protected RoutingContainer routingContainer;
	protected ArrayList<TourOrPoi> relatedObjects;
	protected ArrayList<TourOrPoi> tourRecommendations;
	protected ArrayList<String> conditionIds;
	/** the current conditions at the object, each an object of the type condition */
	protected ArrayList<TourOrPoi> conditions;
	protected ArrayList<TourOrPoi> comments;

	public DetailedTourOrPoi() {
	}

	public String getShortText() {
		return shortText;
	}

	/**
	 * @return the track as points "lon,lat[,alt[,time]]" separated by blanks, or null
	 */
	public String getGeometry() {
		return geometry;
	}

	public void setGeometry(String geometry) {
		this.geometry = geometry;
	}

	public boolean hasGeometry() {
		// A blank geometry string counts as no track.
		return geometry != null && geometry.trim().length() > 0;
	}

	/**
	 * @return the height of the place in metres, 0 when unknown
	 */
	public int getAltitude() {
		return altitude;
	}

	/**
	 * @return true when the object has a position (a coordinate of 0/0 counts as none)
	 */
	public boolean hasGeolocation() {
		// Both must be zero to count as missing, so a point on the equator or the prime meridian
		// still has a position.
		return latitude != 0 || longitude != 0;
	}

	/**
	 * @return the position as "latitude,longitude" for navigation apps
	 */
	public String getLocationForNavigation() {
		// Double.toString always writes a dot whatever the locale, e.g. "47.5,11.1".
		return Double.toString(latitude) + "," + Double.toString(longitude);
	}

	/**
	 * @return the distance from the last known location, e.g. "1.2 km"
	 */
	public String getDistanceString() {
		return LocationUtils.getReadableDistanceFromCurrentLocation(this);
	}

	/**
	 * ARGB: the top byte 0xCC is the alpha, 204 of 255, so the line is slightly see-through.
	 */
	public int getPolylineColor() {
		return POLYLINE_COLOR;
	}

	@Override
	public int getAscent() {
		// A flat value of 0 counts as missing and falls back to elevation. So a real 0 is replaced
		// by elevation's value whenever elevation exists; descent, lowest and highest point work
		// the same.
		return ascent != 0 || elevation == null ? ascent : elevation.getAscent();
	}

	@Override
	public int getDescent() {
		return descent != 0 || elevation == null ? descent : elevation.getDescent();
	}

	@Override
	public double getMinAltitude() {
		return minAltitude != 0 || elevation == null ? minAltitude : elevation.getMinAltitude();
	}

	@Override
	public double getMaxAltitude() {
		return maxAltitude != 0 || elevation == null ? maxAltitude : elevation.getMaxAltitude();
	}

	@Override
	public int getDifficulty() {
		// Unlike the elevation values, 0 is a valid difficulty; only a negative one falls back to
		// rating.
		return difficulty >= 0 || rating == null ? difficulty : rating.getDifficulty();
	}

	public Address getAddress() {
		return address;
	}

	/**
	 * @return street, house number, zip code and town, "" for each part that is missing
	 */
	public String[] getAddressStringArray() {
		if (address == null) {
			// Always four entries in this order, so callers can index them.
			return new String[] { "", "", "", "" };
		}
		return new String[] { orEmpty(address.getStreet()), orEmpty(address.getHousenumber()),
				orEmpty(address.getZipcode()), orEmpty(address.getTown()) };
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * @return the phone number as "tel:" link, or null
	 */
	public String getPhoneHref() {
		return toHref(phone);
	}

	public String getCellPhone() {
		return cellPhone;
	}

	/**
	 * @return the mobile number as "tel:" link, or null
	 */
	public String getCellPhoneHref() {
		return toHref(cellPhone);
	}

	public String getFax() {
		return fax;
	}

	/**
	 * @return phone number, its "tel:" link and fax number, "" for each that is missing
	 */
	public String[] getPhoneStringArray() {
		// Three entries; the link is "" when there is no phone number.
		return new String[] { orEmpty(phone), orEmpty(getPhoneHref()), orEmpty(fax) };
	}

	public String getEmail() {
		return email;
	}

	/**
	 * @return the address of the homepage, "" when there is none
	 */
	public String getHomepageString() {
		return orEmpty(homepage);
	}

	public String getBusinessHours() {
		return businessHours;
	}

	public String getFees() {
		return fees;
	}

	public String getPublicTransit() {
		return publicTransit;
	}

	public String getGettingThere() {
		return gettingThere;
	}

	public String getParking() {
		return parking;
	}

	public Images getImages() {
		return images;
	}

	public Meta getMeta() {
		return meta;
	}

	/**
	 * @return true when there is an author or a source to show
	 */
	public boolean hasAuthorData() {
		return meta != null && (meta.getAuthor() != null || meta.getAuthorFull() != null || meta.getSource() != null);
	}

	/**
	 * @return the community id of the author, or null
	 */
	/**
	 * @return the community user id of the author, 0 when unknown
	 */
	public int getAuthorId() {
		return meta != null && meta.getAuthorFull() != null ? meta.getAuthorFull().getId() : 0;
	}

	public ElevationProfile getElevationProfile() {
		return elevationProfile;
	}

	public Pois getPois() {
		return pois;
	}

	public Offer getOffer() {
		return offer;
	}

	public Weather getWeather() {
		return weather;
	}

	public String getAudio() {
		return audio;
	}

	public String getVideo() {
		return video;
	}

	/**
	 * @return the identifiers of the map overlays that suit the object (see
	 *         MapLayerType.fromMapOverlays), or null
	 */
	public String[] getMapOverlays() {
		return mapOverlays;
	}

	/**
	 * @return true for a winter sports tour, shown on the winter map
	 */
	public boolean isWinterActivity() {
		return winterActivity;
	}

	/**
	 * @return the routing network a planned tour was computed in, or null
	 */
	public String getRoutingNetwork() {
		return routingNetwork;
	}

	public void setRoutingNetwork(String routingNetwork) {
		this.routingNetwork = routingNetwork;
	}

	/**
	 * @return the route of a planned tour (points, options, results), or null
	 */
	public RoutingContainer getRoutingContainer() {
		return routingContainer;
	}

	public void setRoutingContainer(RoutingContainer routingContainer) {
		this.routingContainer = routingContainer;
	}

	/**
	 * @return the objects near a condition or offer, or null
	 */
	public ArrayList<TourOrPoi> getRelatedObjects() {
		return relatedObjects;
	}

	/**
	 * @return the tours recommended at a POI, or null
	 */
	public ArrayList<TourOrPoi> getTourRecommendations() {
		return tourRecommendations;
	}

	/**
	 * @return the ids of the current conditions at the object, or null
	 */
	public List<String> getConditionIds() {
		return conditionIds;
	}

	public boolean hasConditionIds() {
		return conditionIds != null && !conditionIds.isEmpty();
	}

	/**
	 * @return the conditions at the object inspected within the last year, in their given order
	 */
	public ArrayList<TourOrPoi> getValidConditions() {
		// A new list on each call; null entries and objects of other types are skipped.
		ArrayList<TourOrPoi> valid = new ArrayList<TourOrPoi>();
		if (conditions != null) {
			for (TourOrPoi condition : conditions) {
				if (condition != null && condition.isOfType(DetailedTourOrPoiType.condition)
						&& condition.isInTime(ConditionFilterView.TimeFilterValue.ONE_YEAR)) {
					valid.add(condition);
				}
			}
		}
		return valid;
	}

	public boolean hasValidConditions() {
		// Rebuilds the whole list on each call.
		return !getValidConditions().isEmpty();
	}

	/**
	 * @return the comments on the object, or null
	 */
	public List<TourOrPoi> getComments() {
		return comments;
	}

	public boolean hasComments() {
		return comments != null && !comments.isEmpty();
	}

	/**
	 * @return true for the types the community can comment on: tours, POIs and huts
	 */
	public boolean supportsComments() {
		// An object without an id never supports comments, whatever its type.
		return id != null && (isOfType(DetailedTourOrPoiType.tour) || isOfType(DetailedTourOrPoiType.poi)
				|| isOfType(DetailedTourOrPoiType.hut));
	}

	/**
	 * @return true for the types a condition can be reported for: tours, POIs, huts and ski
	 *         resorts
	 */
	public boolean supportsConditions() {
		return id != null && (isOfType(DetailedTourOrPoiType.tour) || isOfType(DetailedTourOrPoiType.poi)
				|| isOfType(DetailedTourOrPoiType.hut) || isOfType(DetailedTourOrPoiType.skiresort));
	}

	/**
	 * @return the title and the short text (else the long text without markup) as plain text, for
	 *         e-mails; ends with a line break
	 */
	public String getShareableDescription() {
		StringBuilder description = new StringBuilder();
		if (title != null) {
			description.append(title).append("\n\n");
		}
		// A blank short text falls back to the long text.
		String text = shortText != null && shortText.trim().length() > 0 ? shortText : longText;
		if (text != null) {
			// <br>, <br/>, <br /> and </p>, in any case, become line breaks, then every other tag
			// is dropped: "<p>A<br/>B</p>" gives "A\nB".
			text = text.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "").trim();
			if (text.length() > 0) {
				description.append(text).append("\n");
			}
		}
		return description.toString();
	}

	private static String toHref(String number) {
		// Keeps only digits and '+': "+49 (0)30 123" gives "tel:+49030123"; null or blank gives
		// null.
		return number != null && number.trim().length() > 0 ? "tel:" + number.replaceAll("[^0-9+]", "") : null;
	}

	private static String orEmpty(String text) {
		return text != null ? text : "";
	}
}
