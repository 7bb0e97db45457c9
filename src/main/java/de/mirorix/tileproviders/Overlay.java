/*
 * Pairs a map tile overlay with its tile provider, so removing it also detaches the provider's
 * database and clears cached tiles.
 */
package de.mirorix.tileproviders;

import com.google.android.gms.maps.model.TileOverlay;

public class Overlay {

	private MirorixTileProvider mProvider;
	private TileOverlay mOverlay;

	public Overlay(TileOverlay overlay, MirorixTileProvider provider) {
		mOverlay = overlay;
		mProvider = provider;
	}

	public void remove() {
		mProvider.close();
		mOverlay.remove();
		mOverlay.clearTileCache();
	}

}
