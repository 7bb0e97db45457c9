/*
 * Holds one list object's data as read from JSON, plus three transient flags that the app sets
 * itself. Derives the display strings from these values: readable length, readable difficulty, map
 * marker snippet and file name. Every type check goes through DetailedTourOrPoiType on the raw
 * type string. isInTime filters only conditions, by their inspection date. Because equality and
 * hashing use only the id, lists and sets treat copies of the same object as one.
 */
package de.mirorix.objects;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.community.Comment;
import de.mirorix.utils.DateParser;
import de.mirorix.utils.FileUtils;
import de.mirorix.utils.TimeFormat;
import de.mirorix.utils.UnitUtils;
import de.mirorix.views.ConditionFilterView;

import java.util.ArrayList;

/**
 * A tour, point of interest, hut, offer, condition, ski resort, comment or track as the lists
 * show it. The field names are the names of the content API's JSON (see TourOrPoiGsonAdapter);
 * two objects are equal when their ids are.
 */
public class TourOrPoi {

	/** "published" as workflow state; objects without a state count as published */
	private static final String WORKFLOW_STATE_PUBLISHED = "published";

	/**
	 * Indexed by difficulty - 1, so the array's length sets the highest difficulty that gets a
	 * word.
	 */
	private static final String[] READABLE_DIFFICULTIES = { "leicht", "mittel", "schwer" };

	protected String id;
	protected String title;
	protected String type;
	protected String subtype;
	protected String categoryid;
	protected String imageid;
	protected String iconName;
	protected String favicon;
	protected String sourceId;
	protected String dayOfInspection;
	protected String riskDescription;
	protected String weatherDescription;
	protected String longText;
	protected String priceText;
	/** -1 when the object has no price */
	protected double price = -1.0;
	protected double latitude;
	protected double longitude;
	/** in metres */
	protected double length;
	protected double ranking;
	protected double communityRating;
	protected int communityRatingCount;
	/** in minutes */
	protected int time;
	/** 1 (easy) to 3 (difficult), -1 when unknown */
	protected int difficulty = -1;
	protected int ascent;
	protected int descent;
	protected double maxAltitude;
	protected double minAltitude;
	protected boolean top;
	protected String workflowState;
	protected ArrayList<String> regions;
	protected Skiresort skiresort;
	protected MountainHut mountainHut;
	/** the comment of an object of the type comment (the community's list of own comments) */
	protected Comment comment;

	/** set from the offline store after loading, never read from JSON */
	protected transient boolean savedOffline;
	/** checked state of the object's row in the list's edit mode */
	protected transient boolean checkedInListView;
	/** set when the content collector has collected the object */
	protected transient boolean collected;

	/**
	 * The field initializers also run here, so an object built without price or difficulty values
	 * keeps -1 for both.
	 */
	public TourOrPoi() {
	}

	public String getId() {
		return id;
	}

	/**
	 * The id is the object's whole identity for equals and hashCode; changing it while the object
	 * is a key in a HashMap or an element of a HashSet leaves it in the wrong bucket.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getImageid() {
		return imageid;
	}

	public void setImageid(String imageid) {
		this.imageid = imageid;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getFavicon() {
		return favicon;
	}

	public void setFavicon(String favicon) {
		this.favicon = favicon;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * @return the date of a condition as "yyyy-MM-dd'T'HH:mm:ss", or null
	 */
	public String getDayOfInspection() {
		return dayOfInspection;
	}

	public void setDayOfInspection(String dayOfInspection) {
		this.dayOfInspection = dayOfInspection;
	}

	public String getRiskDescription() {
		return riskDescription;
	}

	public void setRiskDescription(String riskDescription) {
		this.riskDescription = riskDescription;
	}

	public String getWeatherDescription() {
		return weatherDescription;
	}

	public void setWeatherDescription(String weatherDescription) {
		this.weatherDescription = weatherDescription;
	}

	public String getLongText() {
		return longText;
	}

	public void setLongText(String longText) {
		this.longText = longText;
	}

	public String getPriceText() {
		return priceText;
	}

	public void setPriceText(String priceText) {
		this.priceText = priceText;
	}

	/**
	 * @return the price, -1 when there is none
	 */
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the length in metres
	 */
	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getRanking() {
		return ranking;
	}

	public void setRanking(double ranking) {
		this.ranking = ranking;
	}

	public double getCommunityRating() {
		return communityRating;
	}

	public void setCommunityRating(double communityRating) {
		this.communityRating = communityRating;
	}

	public int getCommunityRatingCount() {
		return communityRatingCount;
	}

	public void setCommunityRatingCount(int communityRatingCount) {
		this.communityRatingCount = communityRatingCount;
	}

	/**
	 * @return the duration in minutes
	 */
	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * @return 1 (easy) to 3 (difficult), -1 when unknown
	 */
	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public int getAscent() {
		return ascent;
	}

	public void setAscent(int ascent) {
		this.ascent = ascent;
	}

	public int getDescent() {
		return descent;
	}

	public void setDescent(int descent) {
		this.descent = descent;
	}

	public double getMaxAltitude() {
		return maxAltitude;
	}

	public void setMaxAltitude(double maxAltitude) {
		this.maxAltitude = maxAltitude;
	}

	public double getMinAltitude() {
		return minAltitude;
	}

	public void setMinAltitude(double minAltitude) {
		this.minAltitude = minAltitude;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public String getWorkflowState() {
		return workflowState;
	}

	public void setWorkflowState(String workflowState) {
		this.workflowState = workflowState;
	}

	/**
	 * @return the ids of the regions the object lies in, or null
	 */
	public ArrayList<String> getRegions() {
		return regions;
	}

	public void setRegions(ArrayList<String> regions) {
		this.regions = regions;
	}

	public Skiresort getSkiresort() {
		return skiresort;
	}

	public void setSkiresort(Skiresort skiresort) {
		this.skiresort = skiresort;
	}

	public MountainHut getMountainHut() {
		return mountainHut;
	}

	public void setMountainHut(MountainHut mountainHut) {
		this.mountainHut = mountainHut;
	}

	/**
	 * @return the comment of an object of the type comment, with the object it is about; else
	 *         null
	 */
	public Comment getComment() {
		return comment;
	}

	public boolean isSavedOffline() {
		return savedOffline;
	}

	public void setSavedOffline(boolean savedOffline) {
		this.savedOffline = savedOffline;
	}

	public boolean isCheckedInListView() {
		return checkedInListView;
	}

	public void setCheckedInListView(boolean checked) {
		this.checkedInListView = checked;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public boolean isOfType(DetailedTourOrPoiType objectType) {
		// A null objectType never matches. The type string itself may be null and is passed to
		// matches as it is.
		return objectType != null && objectType.matches(type);
	}

	/**
	 * @return true for tours, planned tours and recorded tracks
	 */
	public boolean isTour() {
		return DetailedTourOrPoiType.isTour(type);
	}

	/**
	 * @return true when the object has no workflow state or the state "published"
	 */
	public boolean isPublished() {
		// The comparison ignores case, so "Published" also counts; any other non-null state means
		// unpublished.
		return workflowState == null || WORKFLOW_STATE_PUBLISHED.equalsIgnoreCase(workflowState);
	}

	/**
	 * @return true for the user's own content kept on the device: planned tours and recorded
	 *         tracks
	 */
	public boolean isOwnContent() {
		// Decided by type alone; no other field is consulted.
		return isOfType(DetailedTourOrPoiType.routingTour) || isOfType(DetailedTourOrPoiType.gpxtrack);
	}

	/**
	 * Only conditions are dated; any other object, and any object without a filter, is in time.
	 * 
	 * @return true when the condition was inspected within the filter's range (counted back from
	 *         now)
	 */
	public boolean isInTime(ConditionFilterView.TimeFilterValue filter) {
		// A null filter means no time filter is set, so every object passes.
		if (filter == null || !isOfType(DetailedTourOrPoiType.condition)) {
			return true;
		}
		// A missing date becomes 0, and the inspected > 0 test then rejects it, so an undated
		// condition is never in time, whatever the filter.
		long inspected = dayOfInspection != null ? DateParser.getDateFromString(dayOfInspection) : 0L;
		return inspected > 0 && inspected >= filter.getDate();
	}

	/**
	 * @return the position as a map coordinate
	 */
	public LatLng asLatLng() {
		// Builds a new LatLng on each call, so later changes to latitude or longitude do not reach
		// a value already returned.
		return new LatLng(latitude, longitude);
	}

	/**
	 * @return the length as "12.3 km" or "850 m", "" when unknown
	 */
	public String getReadableLength() {
		// Falls back to "" so that callers such as getSnippetString can test the length without a
		// null check.
		String readable = UnitUtils.getReadableDistance(length);
		return readable != null ? readable : "";
	}

	/**
	 * @return "leicht", "mittel" or "schwer", "" when unknown
	 */
	public String getReadableDifficulty() {
		// For example, 2 gives index 1, which is "mittel"; 0, -1 and 4 lie outside 1 to 3 and give
		// "". Going through the getter lets a subclass that overrides getDifficulty change the
		// result.
		int value = getDifficulty();
		return value >= 1 && value <= READABLE_DIFFICULTIES.length ? READABLE_DIFFICULTIES[value - 1] : "";
	}

	/**
	 * @return the text under the title of the object's map marker: length and duration of a tour,
	 *         the date of a condition, else null
	 */
	public String getSnippetString() {
		String snippet = null;
		if (isTour()) {
			String readableLength = getReadableLength();
			String readableTime = TimeFormat.format(TimeFormat.Format.HH_MM_h, time);
			// With both parts present they are joined by " | ". With one part, concatenating both
			// returns just that one, because the other is "". With neither, the snippet stays
			// null.
			if (readableLength.length() > 0 && readableTime.length() > 0) {
				snippet = readableLength + " | " + readableTime;
			} else if (readableLength.length() > 0 || readableTime.length() > 0) {
				snippet = readableLength + readableTime;
			}
		} else if (isOfType(DetailedTourOrPoiType.condition) && dayOfInspection != null) {
			snippet = DateParser.getReadableDateString(dayOfInspection);
		}
		return snippet;
	}

	/**
	 * @return the name of the object's files (e.g. "name.gpx"): its title, else its id, with
	 *         blanks and special characters replaced by underscores
	 */
	public String generateFilename() {
		// A title of only blanks counts as missing and falls back to the id; an object with
		// neither title nor id passes "" to FileUtils.
		String name = title != null && title.trim().length() > 0 ? title : id;
		return FileUtils.generateFilename(name != null ? name : "");
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// instanceof also accepts subclasses, so a subclass instance equals a plain TourOrPoi that
		// has the same id.
		if (!(other instanceof TourOrPoi)) {
			return false;
		}
		String otherId = ((TourOrPoi) other).id;
		// Two objects whose ids are both null are equal, and hashCode gives 0 for each, so the two
		// methods stay consistent.
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
