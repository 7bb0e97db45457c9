/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.model.Polyline, which no registry
 * serves (a renderer): a line on the map, made by GoogleMap.addPolyline from its options.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	/** The polylines of the map that this one is on. */
	private final List<Polyline> mMapPolylines;
	private List<LatLng> mPoints;
	private final int mColor;
	private final float mWidth;
	private final float mZIndex;
	private boolean mVisible = true;

	/**
	 * Made by GoogleMap.addPolyline, which passes the list of its polylines that this one joins.
	 */
	public Polyline(PolylineOptions options, List<Polyline> mapPolylines) {
		mMapPolylines = mapPolylines;
		mPoints = new ArrayList<LatLng>(options.mPoints);
		mColor = options.mColor;
		mWidth = options.mWidth;
		mZIndex = options.mZIndex;
		mMapPolylines.add(this);
	}

	/** Takes the line off its map; further calls do nothing. */
	public void remove() {
		mMapPolylines.remove(this);
	}

	/** Replaces the points of the line by a copy of the given ones. */
	public void setPoints(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}
}
