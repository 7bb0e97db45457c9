/*
 * Serves map tiles for one layer type, first from the shared offline SQLite tile database and
 * otherwise from a URL-based provider unless the app is in offline mode. canServeTile filters each
 * request by the layer's zoom range and by optional positive and negative polygon sets, each
 * active only within its own zoom range and tested against the tile's center. refreshDatabase
 * attaches the layer's database by layer name, and close detaches it.
 */
package de.mirorix.tileproviders;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import de.mirorix.application.AppProperties;
import de.mirorix.maps.MapLayerType;
import de.mirorix.maps.Polygon;
import de.mirorix.maps.Range;
import de.mirorix.saveoffline.TileDatabaseConnection;
import de.mirorix.saveoffline.TileSQLite;
import de.mirorix.utils.Log;

import java.io.Closeable;

public final class MirorixTileProvider implements TileProvider, Closeable {
	/**
	 * Pixel width and height given to tiles built from database bytes.
	 */
	protected final static int	TILE_SIZE				= 256;

	private final MapLayerType	mLayerType;
	private TileProvider		mUrlTileProvider;

	/**
	 * When active, a tile's center must lie inside at least one of these polygons.
	 */
	private Polygon[]			mPositivePolygons;
	/**
	 * When active, a tile whose center lies inside any of these polygons is rejected.
	 */
	private Polygon[]			mNegativePolygons;
	private Range				mNegativePolygonsZoomLevelRange;
	private Range				mPositivePolygonsZoomLevelRange;

	public MirorixTileProvider(final MapLayerType layerType) {
		mLayerType = layerType;
		mUrlTileProvider = new MirorixUrlTileProvider(layerType.getBaseUrl());
	}

	public void refreshDatabase() {
		try {
			// Detaching first keeps a repeated refresh from attaching twice; any failure is only
			// logged.
			close();
			TileDatabaseConnection.instance().attach(mLayerType.name());
		} catch (final Exception ex) {
			Log.e(getClass(), "Database doesn't exist or can't be opened");
		}
	}

	@Override
	public void close() {
		TileDatabaseConnection.instance().detach(mLayerType.name());
	}

	/**
	 * The range must be non-null whenever the array is non-empty, since canServeTile calls
	 * contains on it.
	 */
	public void setNegativePolygons(final Polygon[] negativePolygons, final Range zoomRange) {
		mNegativePolygons = negativePolygons;
		mNegativePolygonsZoomLevelRange = zoomRange;
	}

	public void setPositivePolygons(final Polygon[] positivePolygons, final Range zoomRange) {
		mPositivePolygons = positivePolygons;
		mPositivePolygonsZoomLevelRange = zoomRange;
	}

	public int getZIndex() {
		return mLayerType.getZIndex();
	}

	@Override
	public Tile getTile(final int x, final int y, final int z) {
		// Rejected tiles return NO_TILE without touching the database or network.
		if (!canServeTile(x, y, z)) {
			return TileProvider.NO_TILE;
		}

		Tile tile;
		final SQLiteDatabase database = TileDatabaseConnection.instance().getDatabaseReadonly();

		// The shared database may be null or closed, and then the offline lookup is skipped.
		if (database != null && database.isOpen()) {
			final byte[] tileData = new TileSQLite(database).getTileData(x, y, z, mLayerType);
			if (tileData != null) {
				return new Tile(TILE_SIZE, TILE_SIZE, tileData);
			}
		}

		// Tiles missing offline are fetched from the URL provider, but only outside offline mode.
		if (!AppProperties.getOfflineSettings().isInOfflineMode()) {
			tile = mUrlTileProvider.getTile(x, y, z);
		} else {
			tile = TileProvider.NO_TILE;
		}
		return tile;
	}

	public boolean canServeTile(final int x, final int y, final int z) {
		boolean result = true;

		final Range zoomLevelrange = mLayerType.getZoomRange();
		if (!zoomLevelrange.contains(z)) {
			result = false;
		} else {
			// Positive polygons switch the default to reject, and a tile is accepted once any
			// polygon contains its center.
			if (mPositivePolygons != null && mPositivePolygons.length > 0 && mPositivePolygonsZoomLevelRange.contains(z)) {
				result = false;
				for (int i = 0; i < mPositivePolygons.length; i++) {
					final LatLng tile = tileToLatLng(x, y, z);
					if (mPositivePolygons[i].contains(tile)) {
						result = true;
						break;
					}
				}
			}

			// Negative polygons are checked only for tiles still accepted, so they can veto a
			// positive match.
			if (result && mNegativePolygons != null && mNegativePolygons.length > 0 && mNegativePolygonsZoomLevelRange.contains(z)) {
				for (int i = 0; i < mNegativePolygons.length; i++) {
					final LatLng tile = tileToLatLng(x, y, z);
					if (mNegativePolygons[i].contains(tile)) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	private LatLng tileToLatLng(final int x, final int y, final int z) {
		// Center of the tile, converted from Web Mercator tile indices to degrees
		final double wx = (x + 0.5) / Math.pow(2.0, z) * 360.0 - 180.0;
		// Inverse Web Mercator latitude, atan(sinh(π − 2π·y/2^z)); at z=0, x=y=0 both n and wx are
		// 0, giving center (0, 0).
		final double n = Math.PI - ((2.0 * Math.PI * (y + 0.5)) / Math.pow(2.0, z));
		final double wy = Math.toDegrees(Math.atan(Math.sinh(n)));
		// LatLng takes latitude first, so wy precedes wx.
		return new LatLng(wy, wx);
	}

}
