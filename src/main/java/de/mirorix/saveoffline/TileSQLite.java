/*
 * Reads and writes tile images in a database passed in by the caller, which may hold two table
 * layouts. Writes go only to the ZCACHE table, with data encrypted using the CRC variant. Lookups
 * try ZCACHE first and fall back to the legacy tiles table. Both layouts find a tile by getTileKey
 * together with the layer's enum name.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.mirorix.maps.MapLayerType;
import de.mirorix.utils.CryptoUtils;
import de.mirorix.utils.Log;

public class TileSQLite {

	private SQLiteDatabase mDatabase;

	private CryptoUtils mCryptoUtils;

	/**
	 * The caller opens and closes the database; this class does neither. If CryptoUtils cannot be
	 * obtained, storing and ZCACHE reads are skipped.
	 */
	public TileSQLite( SQLiteDatabase tileDatabase ) {
		mDatabase = tileDatabase;

		try {
			mCryptoUtils = CryptoUtils.getInstance();
		} catch ( Exception e ) {
			e.printStackTrace();
			Log.e( getClass(), "There is a problem initializing the CryptoUtils." );

			mCryptoUtils = null;
		}
	}

	public boolean hasTile( TileInfo tile ) {
		final long key = getTileKey( tile.x, tile.y, tile.zoom );

		return hasTileV2( key, tile ) || hasTileV1( key, tile );
	}

	/**
	 * Returns the new row id. It returns -1 when crypto is unavailable, or when a row with the
	 * same key and layer already exists; that existing row is kept. last_used is stored in
	 * seconds.
	 */
	public long storeTile( int x, int y, int z, MapLayerType mapLayerType, byte[] data ) {
		long result = -1;
		if ( mCryptoUtils != null ) {
			final ContentValues dataToInsert = new ContentValues( 4 );
			dataToInsert.put( "tile_hash", getTileKey( x, y, z ) );
			dataToInsert.put( "cache_key", mapLayerType.name() );
			dataToInsert.put( "last_used", System.currentTimeMillis() / 1000 );
			dataToInsert.put( "data", mCryptoUtils.encryptDataCRC( data ) );

			result = mDatabase.insertWithOnConflict( TileDatabaseConnection.TILES_TABLE_NAME_V2, null, dataToInsert, SQLiteDatabase.CONFLICT_IGNORE );
		}

		return result;
	}

	public byte[] getTileData( int x, int y, int z, MapLayerType mapLayerType ) {
		final long key = getTileKey( x, y, z );

		return getTileData( key, mapLayerType );
	}

	public static long getTileKey( int x, int y, int z ) {
		// For example, z=2, x=1, y=3: 2<<2 is 8, plus 1 is 9, shifted left by 2 is 36, plus 3 is
		// 39.
		return (((((long) z << z) + (long) x) << z) + (long) y);
	}

	private byte[] getTileData( long key, MapLayerType mapLayerType ) {
		// A null result from ZCACHE (no row, crypto unavailable, or an error) leads to the legacy
		// lookup.
		byte[] result = getTileDataV2( key, mapLayerType );
		if ( result == null ) {
			result = getTileDataV1( key, mapLayerType );
		}

		return result;
	}

	private boolean hasTileV1( long key, TileInfo tile ) {
		int count = 0;

		try {
			// The limit of "1" makes the count 0 or 1. An SQLite error, such as a missing table,
			// counts as no tile.
			final Cursor cTile = mDatabase.query( TileDatabaseConnection.TILES_TABLE_NAME, new String[] { "key" }, "key = " + key + " AND provider = '"
					+ tile.mapLayerType.name() + "'", null, null, null, null, "1" );

			try {
				count = cTile.getCount();
			} finally {
				cTile.close();
			}
		} catch ( SQLiteException e ) {
			Log.e( getClass(), "hasTileV1()" + e.getMessage() );
		}

		return count > 0;
	}

	private boolean hasTileV2( long key, TileInfo tile ) {
		int count = 0;

		try {
			final Cursor cTile = mDatabase.query( TileDatabaseConnection.TILES_TABLE_NAME_V2, new String[] { "tile_hash" }, "tile_hash = " + key
					+ " AND cache_key = '" + tile.mapLayerType.name() + "'", null, null, null, null, "1" );

			try {
				count = cTile.getCount();
			} finally {
				cTile.close();
			}
		} catch ( SQLiteException e ) {
			Log.e( getClass(), "hasTileV2()" + e.getMessage() );
		}

		return count > 0;
	}

	private byte[] getTileDataV1( long key, MapLayerType mapLayerType ) {
		byte[] result = null;

		Cursor cTile = null;
		try {
			cTile = mDatabase.query( TileDatabaseConnection.TILES_TABLE_NAME, new String[] { "tile" }, "key = " + key + " AND provider = '" + mapLayerType.name()
					+ "'", null, null, null, null, "1" );

			if ( cTile.moveToFirst() ) {
				result = cTile.getBlob( 0 );

				// Legacy blobs are decrypted only for layers that use encrypted tiles; other blobs
				// are returned as stored. Without crypto, encrypted layers give null.
				if ( mapLayerType.usesEncryptedTiles() ) {
					if ( mCryptoUtils != null ) {
						result = mCryptoUtils.decryptData( result );
					} else {
						result = null;
					}
				}
			}
		} catch ( SQLiteException e ) {
			Log.e( getClass(), "getTileDataV1()" + e.getMessage() );
			result = null;
		} finally {
			if ( cTile != null ) {
				cTile.close();
			}
		}

		return result;
	}

	private byte[] getTileDataV2( long key, MapLayerType mapLayerType ) {
		byte[] result = null;
		if ( mCryptoUtils != null ) {
			Cursor cTile = null;
			try {
				cTile = mDatabase.query( TileDatabaseConnection.TILES_TABLE_NAME_V2, new String[] { "data" }, "tile_hash = " + key + " AND cache_key = '"
						+ mapLayerType.name() + "'", null, null, null, null, "1" );

				if ( cTile.moveToFirst() ) {
					result = cTile.getBlob( 0 );
					// ZCACHE blobs are always decrypted with the CRC variant, which matches
					// storeTile.
					result = mCryptoUtils.decryptDataCRC( result );
				}
			} catch ( SQLiteException e ) {
				Log.e( getClass(), "getTileDataV2()" + e.getMessage() );
				result = null;
			} finally {
				if ( cTile != null ) {
					cTile.close();
				}
			}
		}

		return result;
	}

}
