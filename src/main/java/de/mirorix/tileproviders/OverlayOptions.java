/*
 * Builds tile overlay options for one provider, attaching its database as soon as the options are
 * constructed. createOverlay adds the overlay to the map and wraps it in an Overlay for later
 * removal.
 */
package de.mirorix.tileproviders;

import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import de.mirorix.maps.MapAccess;

public class OverlayOptions {

	private TileOverlayOptions mOptions;
	private MirorixTileProvider mProvider;

	public OverlayOptions(MirorixTileProvider provider) {
		mProvider = provider;
		// The database is attached before the map can request any tile from this provider.
		mProvider.refreshDatabase();
		mOptions = new TileOverlayOptions();
		mOptions.tileProvider(mProvider);
		mOptions.zIndex(mProvider.getZIndex());
	}

	public Overlay createOverlay(MapAccess map) {
		TileOverlay tileOverlay = map.addTileOverlay(mOptions);
		return new Overlay(tileOverlay, mProvider);
	}

}
