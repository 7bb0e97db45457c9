package de.mirorix.maps;

import de.mirorix.objects.RoutingAddress;

/**
 * A waypoint to show on the A-to-B map, with the letter that its marker carries ("A" or "B").
 */
public class MapGeocodingInput {

	private final RoutingAddress mAddress;
	private final String mLetter;

	/**
	 * Neither argument is checked: not for null, and the letter not against "A" or "B".
	 */
	public MapGeocodingInput(RoutingAddress address, String letter) {
		mAddress = address;
		mLetter = letter;
	}

	public RoutingAddress getAddress() {
		return mAddress;
	}

	public String getLetter() {
		return mLetter;
	}
}
