/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.UiSettings, which no registry serves
 * (a renderer): the map's controls and gestures, kept as flags since nothing is drawn.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean mScrollGesturesEnabled = true;
	private boolean mZoomGesturesEnabled = true;
	private boolean mTiltGesturesEnabled = true;
	private boolean mRotateGesturesEnabled = true;
	private boolean mCompassEnabled = true;
	private boolean mMyLocationButtonEnabled = true;
	private boolean mZoomControlsEnabled = true;

	UiSettings() {
	}

	public void setAllGesturesEnabled(boolean enabled) {
		mScrollGesturesEnabled = enabled;
		mZoomGesturesEnabled = enabled;
		mTiltGesturesEnabled = enabled;
		mRotateGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}
}
