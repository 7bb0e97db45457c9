/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.model.TileOverlay, which no registry
 * serves (a renderer): a layer of tiles on the map, made by GoogleMap.addTileOverlay. Nothing is
 * drawn, so no tiles are fetched or cached.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {

	/** The tile overlays of the map that this one is on. */
	private final List<TileOverlay> mMapOverlays;
	private final TileProvider mTileProvider;
	private final float mZIndex;

	/**
	 * Made by GoogleMap.addTileOverlay, which passes the list of its overlays that this one joins.
	 */
	public TileOverlay(TileOverlayOptions options, List<TileOverlay> mapOverlays) {
		if (options.mTileProvider == null) {
			throw new IllegalArgumentException("no tile provider in tile overlay options");
		}
		mMapOverlays = mapOverlays;
		mTileProvider = options.mTileProvider;
		mZIndex = options.mZIndex;
		mMapOverlays.add(this);
	}

	/** Takes the overlay off its map; further calls do nothing. */
	public void remove() {
		mMapOverlays.remove(this);
	}

	/** Drops the tiles fetched so far, so they are asked for again; none are kept here. */
	public void clearTileCache() {
	}
}
