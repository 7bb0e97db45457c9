/*
 * Identifies one map tile by x, y, zoom and layer, and counts how often its download failed. The
 * failure count takes no part in equals or hashCode.
 */
package de.mirorix.saveoffline;

import de.mirorix.maps.MapLayerType;

public class TileInfo {

	public final int x;
	public final int y;

	public final int zoom;

	public final MapLayerType mapLayerType;

	private int mFailedDownloadCount;

	public TileInfo( int x, int y, int zoom, MapLayerType mapLayerType ) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
		this.mapLayerType = mapLayerType;

		mFailedDownloadCount = 0;
	}

	@Override
	public int hashCode() {
		// x fills the top 13 bits and y fills bits 6 to 18, while zoom is ORed into the low bits
		// without a mask. The layer is not used. For example, x=1, y=1, zoom=2 gives 524288 | 64 |
		// 2 = 524354.
		int hash = (x << 19) & 0xFFF80000;
		hash |= (y << 6) & 0x0007FFC0;
		hash |= zoom;

		return hash;
	}

	public void downloadFailed() {
		mFailedDownloadCount++;
	}

	public int getFailedDownloadCount() {
		return mFailedDownloadCount;
	}

	@Override
	public boolean equals( Object o ) {
		// If o is the same object, the result is true and the field comparison is skipped.
		boolean retValue = super.equals( o );

		if ( retValue == false ) {
			if ( o != null && o instanceof TileInfo ) {
				final TileInfo other = (TileInfo) o;

				retValue = other.x == x && other.y == y && other.zoom == zoom && other.mapLayerType == mapLayerType;
			}
		}

		return retValue;
	}

	@Override
	public String toString() {
		return "z=" + zoom + " x=" + x + " y=" + y + " layer=" + mapLayerType.name();
	}

}
