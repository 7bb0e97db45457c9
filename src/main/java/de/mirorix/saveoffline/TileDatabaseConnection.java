/*
 * Shares one SQLiteDatabase on the tile file chosen by SdcardHelper among named callers. Callers
 * attach with a name, fetch the database through getDatabase or getDatabaseReadonly, and then
 * detach. The database is opened lazily on the first fetch and closed as soon as the caller list
 * is empty. On open, a file whose user version is not 2 gets both the legacy "tiles" table and the
 * ZCACHE table. A file that fails to open is deleted together with its journal.
 */
package de.mirorix.saveoffline;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.mirorix.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TileDatabaseConnection {

	private static final int DATABASE_VERSION_V2 = 2;

	public static final String TILES_TABLE_NAME = "tiles";
	public static final String TILES_TABLE_NAME_V2 = "ZCACHE";

	private static TileDatabaseConnection unique = null;

	private SQLiteDatabase mDatabase;

	/**
	 * Names of the current users. A name is stored once, however often it attaches.
	 */
	private List< String > mCallers = new ArrayList< String >();

	/**
	 * Returns the singleton instance of TileDatabaseConnection
	 */
	public static TileDatabaseConnection instance() {
		if ( unique == null ) {
			unique = new TileDatabaseConnection();
		}

		return unique;
	}

	private TileDatabaseConnection() {}

	public void attach( String caller ) {
		if ( !mCallers.contains( caller ) ) {
			mCallers.add( caller );

			Log.i( getClass(), "added caller " + caller + ", current callers: " + mCallers.size() );
		}
	}

	/**
	 * Closes the database whenever the list is empty, even if this caller had never attached.
	 */
	public void detach( String caller ) {
		if ( mCallers.contains( caller ) ) {
			mCallers.remove( caller );

			Log.i( getClass(), "removed caller " + caller + ", current callers: " + mCallers.size() );
		}

		if ( mCallers.size() == 0 ) {
			Log.i( getClass(), "no caller remaining -> closing database" );

			closeDatabase();
		}
	}

	/**
	 * Attaches under its own class name so its detach cannot close a database that other callers
	 * still hold. Returns false when no database file exists.
	 */
	public boolean hasDatabaseV1() {
		attach( getClass().getName() );

		boolean hasDatabaseV1 = false;
		final SQLiteDatabase db = getDatabaseReadonly();
		if ( db != null ) {
			if ( db.getVersion() < DATABASE_VERSION_V2 ) {
				hasDatabaseV1 = true;
			}
		}

		detach( getClass().getName() );

		return hasDatabaseV1;
	}

	public SQLiteDatabase getDatabase() {
		return getDatabase( false );
	}

	public SQLiteDatabase getDatabaseReadonly() {
		return getDatabase( true );
	}

	/**
	 * Opens only when no instance is held, so the readonly choice applies only to the first fetch
	 * after a close. Returns null if opening failed or the database was closed.
	 */
	private synchronized SQLiteDatabase getDatabase( boolean readonly ) {
		if ( mDatabase == null ) {
			openTilesDatabase( readonly );
		}

		return mDatabase != null && mDatabase.isOpen() ? mDatabase : null;
	}

	private void openTilesDatabase( boolean readonly ) {
		final String path = SdcardHelper.instance().getMapDataPath();
		if ( path != null ) {
			Log.i( TileDatabaseConnection.class, "Using Tiledatabase on path: " + path );

			File file = new File( path );
			if ( readonly && !file.exists() ) {
				Log.i( TileDatabaseConnection.class, "Database does'nt exist" );
			} else {
				// Flags 0 is SQLiteDatabase.OPEN_READWRITE. The readonly path differs only in not
				// creating a missing file.
				int flags = 0;

				if ( !readonly ) {
					flags = flags | SQLiteDatabase.CREATE_IF_NECESSARY;
				}

				try {
					mDatabase = SQLiteDatabase.openDatabase( path, null, flags );

					setUpDatabase();
				} catch ( SQLiteException e ) {
					e.printStackTrace();
					// The broken file and its journal are deleted, so the next fetch starts with
					// an empty database.
					closeDatabase();

					clearCorruptedFiles( path );

					Log.e( TileDatabaseConnection.class, "Database couldn't be opened" );
				}
			}
		}
	}

	private void setUpDatabase() {
		if ( mDatabase != null ) {
			Log.d( TileDatabaseConnection.class, "Database has version " + mDatabase.getVersion() );

			// Setup runs only when the user version is not 2, for example 0 for a new file or 1
			// for a legacy file. If any step throws, the version is left unchanged, so setup is
			// tried again on the next open.
			if ( mDatabase.getVersion() != DATABASE_VERSION_V2 ) {
				Log.d( TileDatabaseConnection.class, "Updating database to version " + DATABASE_VERSION_V2 );
				try {
					mDatabase.rawQuery( "PRAGMA synchronous=OFF", null ).close();
					mDatabase.rawQuery( "PRAGMA journal_mode=OFF", null ).close();
					mDatabase.rawQuery( "PRAGMA cache_size=100", null ).close();
					mDatabase.rawQuery( "PRAGMA count_changes=OFF", null ).close();

					// The legacy table stays so that TileSQLite can still read v1 tiles.
					mDatabase.execSQL( "CREATE TABLE IF NOT EXISTS tiles (id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, provider TEXT, tile BLOB)" );

					// Table for v2 of the db
					mDatabase.execSQL( "CREATE TABLE IF NOT EXISTS ZCACHE (tile_hash INTEGER NOT NULL, cache_key VARCHAR(25) NOT NULL, last_used DOUBLE NOT NULL, data BLOB NOT NULL)" );

					// Allows one row per tile key and layer. TileSQLite's inserts with
					// CONFLICT_IGNORE depend on this index.
					mDatabase.execSQL( "CREATE UNIQUE INDEX IF NOT EXISTS main_index ON ZCACHE(tile_hash, cache_key)" );

					mDatabase.execSQL( "CREATE INDEX IF NOT EXISTS last_used_index ON ZCACHE(last_used)" );

					mDatabase.setVersion( DATABASE_VERSION_V2 );
					Log.d( TileDatabaseConnection.class, "Database updated to " + mDatabase.getVersion() );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		}
	}

	private void closeDatabase() {
		if ( mDatabase != null ) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	private void clearCorruptedFiles( String path ) {
		final File dbFile = new File( path );
		if ( dbFile.exists() ) {
			dbFile.delete();
		}

		// The journal path is derived by replacing the file name, which getMapDataPath always puts
		// at the end of the path.
		String journalPath = path.replace( "offline_tiles.sqlite", "offline_tiles.sqlite-journal" );
		File journalFile = new File( journalPath );
		if ( journalFile.exists() ) {
			journalFile.delete();
		}
	}

}
