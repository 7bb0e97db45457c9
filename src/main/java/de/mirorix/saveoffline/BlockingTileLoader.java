package de.mirorix.saveoffline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import de.mirorix.maps.MapLayerType;
import de.mirorix.tileproviders.MirorixUrlTileProvider;
import de.mirorix.utils.Log;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * Downloads map tiles from the tile servers of their layers into the offline tile database, one
 * after the other, in the calling thread. Tiles already in the database are skipped; a tile whose
 * download fails is tried again after the others, up to three times.
 */
public class BlockingTileLoader {

	/**
	 * Told of the progress of the loading and asked between two tiles whether to stop.
	 */
	public interface BlockingTileLoaderListener {
		/**
		 * A tile was downloaded and stored (or its server has none).
		 *
		 * @param done tiles handled so far
		 * @param remaining tiles still to handle
		 */
		void onTileLoaded(TileInfo info, int done, int remaining);

		/** A tile was in the database already. */
		void onTileAlreadyPresent(TileInfo info, int done, int remaining);

		/** @return true to stop loading before the next tile */
		boolean shouldCancel();
	}

	/**
	 * A failed tile is queued again while its failure count is below this, so each tile is
	 * downloaded at most three times before it is given up.
	 */
	private static final int MAX_DOWNLOAD_ATTEMPTS = 3;

	private final SQLiteDatabase mDatabase;
	private final HashSet<TileInfo> mTiles;
	private final BlockingTileLoaderListener mListener;

	public BlockingTileLoader(Context context, SQLiteDatabase database, HashSet<TileInfo> tiles,
			BlockingTileLoaderListener listener) {
		mDatabase = database;
		mTiles = tiles;
		mListener = listener;
	}

	/**
	 * Loads all tiles; returns when they are handled or the listener asks to stop.
	 */
	public void startLoading() {
		TileSQLite store = new TileSQLite(mDatabase);
		Map<MapLayerType, TileProvider> providers = new EnumMap<MapLayerType, TileProvider>(MapLayerType.class);
		// The queue copies the set, so the caller's set is never changed. A tile that fails goes
		// to the back, so the other tiles are tried before it is retried.
		LinkedList<TileInfo> queue = new LinkedList<TileInfo>(mTiles);
		int done = 0;

		while (!queue.isEmpty()) {
			// Checked before every tile, retries included, so a stop takes effect after at most
			// one download.
			if (mListener.shouldCancel()) {
				Log.i(getClass(), "Loading cancelled, " + queue.size() + " tiles left");
				return;
			}
			TileInfo info = queue.removeFirst();

			// A tile already stored counts as done without a download.
			if (store.hasTile(info)) {
				done++;
				mListener.onTileAlreadyPresent(info, done, queue.size());
				continue;
			}

			// One provider per layer, made for the first tile of that layer and reused for the
			// rest of this run.
			TileProvider provider = providers.get(info.mapLayerType);
			if (provider == null) {
				provider = new MirorixUrlTileProvider(info.mapLayerType.getBaseUrl());
				providers.put(info.mapLayerType, provider);
			}
			Tile tile = provider.getTile(info.x, info.y, info.zoom);

			// The server has no tile here. This counts as done and nothing is stored.
			if (tile == TileProvider.NO_TILE) {
				done++;
				mListener.onTileLoaded(info, done, queue.size());
			} else if (tile != null && tile.data != null
					&& store.storeTile(info.x, info.y, info.zoom, info.mapLayerType, tile.data) != -1) {
				done++;
				mListener.onTileLoaded(info, done, queue.size());
			} else {
				info.downloadFailed();
				// This counts the failure just recorded: the third failure lands in the else
				// branch.
				if (info.getFailedDownloadCount() < MAX_DOWNLOAD_ATTEMPTS) {
					queue.addLast(info);
				} else {
					// A given-up tile counts as done, but the listener is not told of it. The next
					// call's done can therefore grow by more than one.
					done++;
					Log.e(getClass(), "Giving up tile " + info);
				}
			}
		}
	}
}
