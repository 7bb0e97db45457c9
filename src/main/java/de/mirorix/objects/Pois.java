package de.mirorix.objects;

import java.util.ArrayList;

/**
 * The points of interest along a tour ("pois" in the content API's JSON).
 */
public class Pois {

	private ArrayList<String> poiIds;

	/**
	 * @return the ids of the points of interest, never null
	 */
	public ArrayList<String> getPoiIds() {
		// Created once and stored, so adding to the returned list changes this object.
		if (poiIds == null) {
			poiIds = new ArrayList<String>();
		}
		return poiIds;
	}
}
