/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.model.Marker, which no registry serves
 * (a renderer): a marker on the map, made by GoogleMap.addMarker from its options. Markers compare
 * by identity, so they serve as map keys.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	/** The markers of the map that this marker is on; one of them at most shows its info window. */
	private final List<Marker> mMapMarkers;
	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;
	private BitmapDescriptor mIcon;
	private final float mAnchorU;
	private final float mAnchorV;
	private final boolean mDraggable;
	private final boolean mFlat;
	private final float mRotation;
	private boolean mInfoWindowShown;

	/**
	 * Made by GoogleMap.addMarker, which passes the list of its markers that this one joins.
	 */
	public Marker(MarkerOptions options, List<Marker> mapMarkers) {
		if (options.mPosition == null) {
			throw new IllegalArgumentException("no position in marker options");
		}
		mMapMarkers = mapMarkers;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mIcon = options.mIcon;
		mAnchorU = options.mAnchorU;
		mAnchorV = options.mAnchorV;
		mDraggable = options.mDraggable;
		mFlat = options.mFlat;
		mRotation = options.mRotation;
		mMapMarkers.add(this);
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public String getTitle() {
		return mTitle;
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
	}

	/** Takes the marker off its map; further calls do nothing. */
	public void remove() {
		mInfoWindowShown = false;
		mMapMarkers.remove(this);
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	/** Shows this marker's info window and closes any other one of the map (not if removed). */
	public void showInfoWindow() {
		if (mMapMarkers.contains(this)) {
			for (Marker marker : mMapMarkers) {
				marker.mInfoWindowShown = (marker == this);
			}
		}
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}
}
