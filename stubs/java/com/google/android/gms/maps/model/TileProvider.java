/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.model.TileProvider, which no registry
 * serves (a renderer): the source of the tile images of a tile overlay.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

	/** The answer for a tile that does not exist: the map asks no more for it. */
	Tile NO_TILE = new Tile(-1, -1, null);

	/**
	 * The tile at x (from the 180th meridian eastwards) and y (from the north) at the zoom, or
	 * NO_TILE; null if it could not be had now. Called off the main thread.
	 */
	Tile getTile(int x, int y, int zoom);
}
