package de.mirorix.objects;

import java.util.ArrayList;

/**
 * The hut part of a hut ("mountainHut" in the content API's JSON): classification, sleeping places,
 * opening months, landlord, equipment and the tours to and past it.
 */
public class MountainHut {

	/**
	 * The booleans are false and the bed counts 0 when the JSON leaves them out.
	 */
	private boolean officialAvMountainHut;
	private String classificationLabel;
	/**
	 * Beds in rooms, communal bunks and the winter room are counted apart; a total must add all
	 * three.
	 */
	private int bedCountRooms;
	private int bedCountCommunalBunks;
	private int bedCountWinterroom;
	private String landlordName;
	/** twelve entries, January first: "O" when the hut is open in that month */
	private ArrayList<String> openMonths;
	private boolean seminarSuitable;
	private boolean hasWinterRoom;
	private boolean winterRoomNeedsKey;
	private boolean winterRoomHeated;
	private boolean hutNeedsKey;
	private Properties properties;
	/**
	 * Both lists are null, not empty, when the JSON has no tours.
	 */
	private ArrayList<TourOrPoi> accessTours;
	private ArrayList<TourOrPoi> transitTours;

	/**
	 * @return true for a hut of an alpine club
	 */
	public boolean isOfficialAvMountainHut() {
		return officialAvMountainHut;
	}

	/**
	 * @return the alpine club's category, e.g. "Kategorie I", or null
	 */
	public String getClassificationLabel() {
		return classificationLabel;
	}

	public int getBedCountRooms() {
		return bedCountRooms;
	}

	public int getBedCountCommunalBunks() {
		return bedCountCommunalBunks;
	}

	public int getBedCountWinterroom() {
		return bedCountWinterroom;
	}

	public String getLandlordName() {
		return landlordName;
	}

	/**
	 * @return for each month, January first, "O" when the hut is open then
	 */
	public ArrayList<String> getOpenMonths() {
		// The list itself, or null; check hasOpenMonths first.
		return openMonths;
	}

	public boolean hasOpenMonths() {
		// An empty list counts as no opening months, the same as null.
		return openMonths != null && !openMonths.isEmpty();
	}

	public boolean isSeminarSuitable() {
		return seminarSuitable;
	}

	public boolean hasWinterRoom() {
		return hasWinterRoom;
	}

	public boolean winterRoomNeedsKey() {
		return winterRoomNeedsKey;
	}

	public boolean isWinterRoomHeated() {
		return winterRoomHeated;
	}

	public boolean hutNeedsKey() {
		return hutNeedsKey;
	}

	/**
	 * @return the hut's tagged properties, or null
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * @return the tours leading to the hut, or null
	 */
	public ArrayList<TourOrPoi> getAccessTours() {
		return accessTours;
	}

	/**
	 * @return the tours passing the hut, or null
	 */
	public ArrayList<TourOrPoi> getTransitTours() {
		return transitTours;
	}

	/**
	 * The tagged properties of a hut ({"property": [{"tag", "text"}, ...]}).
	 */
	public static class Properties {

		/**
		 * Null when the hut has no tagged properties.
		 */
		private ArrayList<Property> property;

		public ArrayList<Property> getProperty() {
			return property;
		}
	}
}
