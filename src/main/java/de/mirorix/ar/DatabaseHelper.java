package de.mirorix.ar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The mountain database that ships with the app: the peaks with name, position and altitude,
 * grouped by region (rid). It is built from the SQL script in the assets the first time it is
 * needed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mountains.sqlite";
	/** Raise with every change of the script, so that the database is built again. */
	private static final int DATABASE_VERSION = 1;
	private static final String SCRIPT_ASSET = "mountains.sql";

	private final Context mContext;
	private List<String> mScript;
	private SQLiteDatabase mDataBase;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Builds the database from the script unless it exists in this version.
	 *
	 * @throws IOException when the script cannot be read
	 */
	public void createDatabase() throws IOException {
		// The script must be read before getWritableDatabase, because onCreate builds from it.
		// Opening the database without this throws in onCreate.
		mScript = readScript();
		// builds or upgrades the database through onCreate and onUpgrade
		getWritableDatabase();
	}

	/**
	 * Opens the database for the queries.
	 */
	public void openDataBase() {
		// Call this before the queries; until then, and after close, mDataBase is null.
		mDataBase = getReadableDatabase();
	}

	@Override
	public synchronized void close() {
		mDataBase = null;
		super.close();
	}

	/**
	 * @return one row per peak: its region (rid), longitude and latitude
	 */
	public Cursor queryMountainsRid() {
		return mDataBase.rawQuery("SELECT rid, longitude, latitude FROM mountains", null);
	}

	/**
	 * @return the peaks of the region: name, latitude, longitude, altitude
	 */
	public Cursor queryMountain(String rid) {
		return mDataBase.rawQuery("SELECT name, latitude, longitude, altitude FROM mountains WHERE rid = ?",
				new String[] { rid });
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (mScript == null) {
			throw new IllegalStateException("createDatabase must build the database");
		}
		// Without setTransactionSuccessful, a statement that throws makes endTransaction roll back
		// all statements of the script.
		db.beginTransaction();
		try {
			for (String statement : mScript) {
				db.execSQL(statement);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the mountains table is dropped; then the whole script runs again.
		db.execSQL("DROP TABLE IF EXISTS mountains");
		onCreate(db);
	}

	/**
	 * @return the statements of the script, without its comment lines
	 */
	private List<String> readScript() throws IOException {
		List<String> statements = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(SCRIPT_ASSET),
				"UTF-8"));
		try {
			StringBuilder statement = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Only whole lines starting with "--" are skipped; a comment at the end of a line
				// stays in the statement.
				if (line.length() == 0 || line.startsWith("--")) {
					continue;
				}
				statement.append(line).append(' ');
				// A statement ends only at a line ending in ';'. A ';' inside a line does not
				// split, and text after the last ';' is dropped.
				if (line.endsWith(";")) {
					statements.add(statement.toString().trim());
					statement.setLength(0);
				}
			}
		} finally {
			reader.close();
		}
		return statements;
	}
}
