package de.mirorix.saveoffline;

import android.content.Context;

import de.mirorix.maps.MapLayer;

import java.util.HashSet;
import java.util.List;

/**
 * Converts coordinates and bounds to map tile infos
 * and forwards those tile infos to the <code>BlockingTileLoader</code>.
 *
 */
public class MapSaver {

    /** Minimum zoom level for tiles to be cached **/
    private static final int ZOOM_MIN = 10;
    /** Maximum zoom level for tiles to be cached **/
    private static final int ZOOM_MAX = 16;

    /** Application context */
    private Context mContext;
    /** Set of tiles to load */
    private HashSet<TileInfo> mTilesToLoad;

    /**
     * Constructor for empty <code>MapSaver</code>.
     *
     * @param context
     */
    public MapSaver(Context context) {
        mContext = context;
        // Registers this class with the shared database connection; closeDatabaseConnection must
        // be called to detach it again.
        TileDatabaseConnection.instance().attach(getClass().getName());
        mTilesToLoad = new HashSet<TileInfo>();
    }

    /**
     * Returns whether saving can be offered.
     *
     * @return true iff database is available
     */
    public boolean hasDatabase() {
        return TileDatabaseConnection.instance().getDatabase() != null;
    }

    /**
     * Adds the 3x3 tile neighborhood of the coordinate for every zoom level.
     *
     * @param mapLayers map layers to add tiles for
     * @param latitude latitude to add tiles for
     * @param longitude longitude to add tiles for
     */
    public void addCoordinate(List<MapLayer> mapLayers, double latitude, double longitude) {
        for (int zoom = ZOOM_MIN; zoom <= ZOOM_MAX; zoom++) {
            // add an area of 3x3 tiles surrounding <coordinate>
            TileInfo center = TileUtils.getMapTileFromCoordinates(latitude, longitude, zoom);
            // Offsets of -1 and +1 around the center tile give a 3x3 block for each of the 7 zoom
            // levels from 10 to 16.
            addTiles(mapLayers, TileUtils.getRelativeTileInfo(center, -1), TileUtils.getRelativeTileInfo(center, 1), zoom);
        }
    }

    /**
     * Adds the area between the given bounds for caching which is to be saved at tile retrieval.
     *
     * @param mapLayers map layers to add tiles for
     * @param north latitude of upper left corner
     * @param west longitude of upper left corner
     * @param east longitude of lower right corner
     * @param south latitude of lower right corner
     */
    public void addArea(List<MapLayer> mapLayers, double north, double west, double east, double south) {
        for (int zoom = ZOOM_MIN; zoom <= ZOOM_MAX; zoom++) {
            TileInfo upperLeftTile = TileUtils.getMapTileFromCoordinates(north, west, zoom);
            TileInfo lowerRightTile = TileUtils.getMapTileFromCoordinates(south, east, zoom);
            // Assumes the north-west tile has the smaller x and y; if it does not, the loops in
            // addTiles add nothing for that zoom.
            addTiles(mapLayers, upperLeftTile, lowerRightTile, zoom);
        }
    }

    /**
     * Computes the amount of bytes that will be loaded.
     * <br/>
     * Because a single tile mostly uses a similar amount of bytes,
     * this amount is used for every tile.
     *
     * @return approximate number of bytes that will be saved
     */
    public long getBytesToLoad() {
        // Uses a flat estimate of 18000 bytes per tile, so 100 tiles are estimated at 1,800,000
        // bytes.
        return mTilesToLoad != null ? 18000L * mTilesToLoad.size() : 0;
    }

    /**
     * Returns whether tiles can be saved in respect to available storage.
     *
     * @return true iff estimated save data can be considered as available
     */
    public boolean canSaveTiles() {
        float availableBytes = SdcardHelper.instance().getAvailableBytesForMapSaving();
        return availableBytes >= getBytesToLoad();
    }

    /**
     * Saves tiles.
     *
     * @param blockingTileLoaderListener listener for feedback
     */
    public void saveTiles(BlockingTileLoader.BlockingTileLoaderListener blockingTileLoaderListener) {
        BlockingTileLoader blockingTileLoader = new BlockingTileLoader(mContext, TileDatabaseConnection.instance().getDatabase(), mTilesToLoad, blockingTileLoaderListener);
        blockingTileLoader.startLoading();
    }

    /**
     * Closes the added database connection
     */
    public void closeDatabaseConnection() {
        TileDatabaseConnection.instance().detach(getClass().getName());
    }

    /**
     * Adds tiles between given upper left and lower right coordinates for all map layers
     * to set of tiles to load.
     *
     * @param mapLayers map layers to add tiles for
     * @param upperLeft upper left tile to add
     * @param lowerRight lower right tile to add from
     * @param zoom zoom to add tiles for
     */
    private void addTiles(List<MapLayer> mapLayers, TileInfo upperLeft, TileInfo lowerRight, int zoom) {
        for (int x = upperLeft.x; x <= lowerRight.x; x++) {
            for (int y = upperLeft.y; y <= lowerRight.y; y++) {
                for (MapLayer mapLayer : mapLayers) {
                    // Tiles are added per layer, and only for layers that can serve that tile.
                    if (!mapLayer.canServeTile(x, y, zoom)) {
                        continue;
                    }
                    // The HashSet drops duplicates, so overlapping coordinates and areas do not
                    // inflate the tile count as long as TileInfo defines equality.
                    mTilesToLoad.add(new TileInfo(x, y, zoom, mapLayer.getLayerType()));
                }
            }
        }
    }
}
