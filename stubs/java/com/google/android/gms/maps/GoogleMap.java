/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.GoogleMap, which no registry serves
 * (a renderer): a plain class with the members that the app calls.
 */
package com.google.android.gms.maps;

public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
}
