/*
 * Converts latitude and longitude to slippy-map tile indices, and moves a tile by a fixed offset.
 */
package de.mirorix.saveoffline;

public class TileUtils {

	public static TileInfo getMapTileFromCoordinates( final double lat, final double lon, final int zoom ) {
		// For example, lat 0, lon 0, zoom 1 gives x=1 and y=1. The returned tile has a null layer.
		int xtile = (int) Math.floor( ( lon + 180 ) / 360 * ( 1 << zoom ) );
		int ytile = (int) Math.floor( ( 1 - Math.log( Math.tan( Math.PI * lat / 180 ) + 1 / Math.cos( Math.PI * lat / 180 ) ) / Math.PI ) / 2 * ( 1 << zoom ) );
		return new TileInfo( xtile, ytile, zoom, null );
	}

	/**
	 * Applies the same shift to x and y, so the move is diagonal. For example, shift -1 from (5,7)
	 * gives (4,6). The result is not clamped.
	 */
	public static TileInfo getRelativeTileInfo( TileInfo center, int relativeTileShift ) {
		return new TileInfo( center.x + relativeTileShift, center.y + relativeTileShift, center.zoom, center.mapLayerType );
	}
}
