/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.model.TileOverlayOptions, which no
 * registry serves (a renderer): the provider and drawing order of a tile overlay.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

	TileProvider mTileProvider;
	float mZIndex;

	public TileOverlayOptions() {
	}

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		mTileProvider = tileProvider;
		return this;
	}

	public TileOverlayOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}
}
