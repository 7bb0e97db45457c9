/*
 * Finds where the offline tile database should live and how much free space is there. It runs the
 * "mount" command and, on API 19 and above, also lists /storage to collect internal and external
 * mount paths. The singleton keeps these two lists. refresh() rebuilds them; it is called by the
 * constructor and again before each check of the additional-card setting, so the lists follow
 * cards being removed. getMapDataPath picks a folder for the database file from the user settings,
 * and getAvailableBytesForMapSaving uses the same card choice to report free space.
 */
package de.mirorix.saveoffline;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Setting;
import de.mirorix.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SdcardHelper {

	/**
	 * Created on the first call to instance() and kept after that.
	 */
	private static SdcardHelper unique = null;

	/**
	 * Filled only from mount lines whose file system contains "fuse", and only for paths that
	 * exist under /mnt or /storage.
	 */
	private List< String > mInternalMounts = new ArrayList< String >();
	/**
	 * Filled from "fat" mount lines below API 19, or from the /storage directory scan on API 19
	 * and above.
	 */
	private List< String > mExternalMounts = new ArrayList< String >();

	/**
	 * Returns the singleton instance of this class
	 */
	public static SdcardHelper instance() {
		if ( unique == null ) {
			unique = new SdcardHelper();
		}

		return unique;
	}

	private SdcardHelper() {
		refresh();
	}

	/**
	 * Clears both lists and builds them again from scratch. An exception while running or reading
	 * "mount" is printed, and the /storage scan below still runs.
	 */
	public void refresh() {
		mInternalMounts.clear();
		mExternalMounts.clear();

		final Runtime runtime = Runtime.getRuntime();

		try {
			final Process proc = runtime.exec( "mount" );
			final InputStream is = proc.getInputStream();
			final InputStreamReader isr = new InputStreamReader( is );
			final BufferedReader br = new BufferedReader( isr );

			for ( String line = br.readLine(); line != null; line = br.readLine() ) {
				// A line that mentions "secure" or "asec" is skipped, whatever its file system is.
				if ( !line.contains( "secure" ) && !line.contains( "asec" ) ) {
					if ( line.contains( "fat" ) ) {
						// On API 19 and above, fat lines are ignored because the /storage scan
						// further down supplies the external mounts.
						if ( Build.VERSION.SDK_INT < 19 ) {
							// The second space-separated column is taken as the mount point. For
							// example, the line "dev /mnt/ext vfat rw" gives /mnt/ext.
							final String[] columns = line.split( " " );

							if ( columns != null && columns.length > 1 ) {
								final File test = new File( columns[ 1 ] );

								Log.i( getClass(), "Found external mount: " + test.getPath() + " " + test.exists() );
								if ( test.exists() && ( test.getPath().startsWith( "/mnt" ) || test.getPath().startsWith( "/storage" ) ) ) {
									mExternalMounts.add( columns[ 1 ] );
								}
							}
						}
					} else if ( line.contains( "fuse" ) ) {
						final String[] columns = line.split( " " );

						if ( columns != null && columns.length > 1 ) {
							final File test = new File( columns[ 1 ] );

							Log.i( getClass(), "Found internal mount: " + test.getPath() + " " + test.exists() );
							if ( test.exists() && ( test.getPath().startsWith( "/mnt" ) || test.getPath().startsWith( "/storage" ) ) ) {
								mInternalMounts.add( columns[ 1 ] );
							}
						}
					}
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		// On API 19 and above, each directory directly under /storage is added as an external
		// mount. Directories named sdcard0 or emulated are left out, and so is any name that
		// starts with usb.
		if ( Build.VERSION.SDK_INT >= 19 ) {
			final File storageDir = new File( "/storage/" );

			if ( storageDir.isDirectory() ) {
				final String[] dirList = storageDir.list();

				if ( dirList != null && dirList.length > 0 ) {
					Log.i( getClass(), "found " + dirList.length + " storage directories" );

					for ( int i = 0; i < dirList.length; i++ ) {
						if ( dirList[ i ] == null ) {
							Log.i( getClass(), ( i + 1 ) + ". directory is null" );
						} else {
							Log.i( getClass(), ( i + 1 ) + ". directory: " + dirList[ i ] );

							final File f = new File( storageDir, dirList[ i ] );

							if ( f.exists() && f.isDirectory() ) {
								// The name is lowercased before comparing, so "USB1" or "Emulated"
								// are filtered out too.
								final String fName = f.getName().toLowerCase( Locale.GERMAN );

								if ( !fName.equals( "sdcard0" ) && !fName.equals( "emulated" ) && !fName.startsWith( "usb" ) ) {
									Log.i( getClass(), "directory is ready for use" );
									mExternalMounts.add( f.getPath() );
								}
							}
						}
					}
				}
			}
		}

		Log.e( getClass(), "ExtStorageDir: " + Environment.getExternalStorageDirectory().getPath() );
	}

	/**
	 * Checks only the primary external storage, not the additional card.
	 */
	public boolean isSdcardMounted() {
		return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );
	}

	public File getSdDataFolder() {
		return MyApplication.getCacheDirectory();
	}

	/**
	 * When limited offline saving is on, returns the app-specific external files folder and
	 * creates it if needed. It returns null if primary storage is not mounted. When limited saving
	 * is off, it returns the cache directory.
	 */
	public File getInternalMapDataFolder() {
		File retValue = null;

		if ( AppProperties.getOfflineSettings().limitedMapOfflineSavingEnabled() ) {
			if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {
				retValue = MyApplication.getAppContext().getExternalFilesDir( null );
			}

			if ( retValue != null ) {
				if ( !retValue.exists() ) {
					retValue.mkdirs();
				}
			}
		} else {
			retValue = getSdDataFolder();
		}

		return retValue;
	}

	/**
	 * Checks the options in order: a usable manual directory, then the additional card, then the
	 * primary storage. It returns null when the chosen branch yields no folder. If the additional
	 * card is selected but its folder cannot be created, it does not fall back to the primary
	 * storage.
	 */
	public String getMapDataPath() {
		File mapDataFolder = null;

		if ( usingManualPathForTileDatabase() ) {
			mapDataFolder = new File( Setting.offline().getManualDirectory() );
		} else if ( usingTileDatabaseOnExtSd() ) {
			final String fullAdditionalSdcardPath = getFullAdditionalSdcardPath();
			if ( fullAdditionalSdcardPath != null ) {
				mapDataFolder = new File( fullAdditionalSdcardPath );
			}
		} else if ( isSdcardMounted() ) {
			mapDataFolder = getInternalMapDataFolder();
		}

		if ( mapDataFolder != null ) {
			if ( !mapDataFolder.exists() ) {
				mapDataFolder.mkdirs();
			}
		}

		// For example, the folder /storage/card1/Android/data/pkg/files gives
		// /storage/card1/Android/data/pkg/files/offline_tiles.sqlite.
		return mapDataFolder != null ? ( mapDataFolder.getAbsolutePath() + File.separator + "offline_tiles.sqlite" ) : null;
	}

	public float getAvailableBytesForMapSaving() {
		return this.usingTileDatabaseOnExtSd() ? bytesAvailableOnExtSdCard() : bytesAvailableOnSdCard();
	}

	/**
	 * Below API 19, a fat mount that equals the primary external storage path means there is no
	 * additional card, even if other mounts were found. On API 19 and above, any entry kept from
	 * /storage counts as an additional card.
	 */
	public boolean hasAdditionalSdcard() {
		if ( Build.VERSION.SDK_INT < 19 ) {
			final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

			for ( String s : mExternalMounts ) {
				if ( s.equals( externalStoragePath ) ) {
					return false;
				}
			}
		}

		return mExternalMounts.size() > 0;
	}

	/**
	 * Returns the path to additional sdcard
	 */
	public String getFullAdditionalSdcardPath() {
		// Uses the directory from the setting if one is set, otherwise the first external mount.
		// It appends the app subfolder and tries to create it, using MediaFile on API 19 and above
		// if mkdirs failed. It returns null if the folder still does not exist.
		String fullAdditionalSdcardPath = null;

		if ( hasAdditionalSdcard() ) {
			final String additionalSdPath = Setting.offline().getAdditionalSdDirectory();

			String readablePath;
			if ( additionalSdPath != null ) {
				readablePath = additionalSdPath;
			} else {
				readablePath = mExternalMounts.get( 0 );
			}

			fullAdditionalSdcardPath = getFullAdditionalSdcardPath( readablePath );

			final File rv = new File( fullAdditionalSdcardPath );

			if ( !rv.exists() ) {
				rv.mkdirs();
			}

			if ( Build.VERSION.SDK_INT >= 19 ) {
				if ( !rv.exists() ) {
					final MediaFile folder = new MediaFile( MyApplication.getAppContext().getContentResolver(), rv );

					try {
						Log.writeMessageToFile( "creating " + fullAdditionalSdcardPath + " via MediaFile: " );
						folder.mkdir();
					} catch ( IOException e ) {
						e.printStackTrace();
					}
				}
			}

			if ( !rv.exists() ) {
				fullAdditionalSdcardPath = null;
			}
		}

		return fullAdditionalSdcardPath;
	}

	public List< String > getReadableAdditionalSdcardPaths() {
		return mExternalMounts;
	}

	/**
	 * For example, on API 19 and above "/storage/card1" becomes
	 * "/storage/card1/Android/data/<package>/files". Below API 19 it becomes
	 * "/storage/card1/AlpRegio".
	 */
	public static String getFullAdditionalSdcardPath( String readablePath ) {
		String fullPath = readablePath;

		if ( Build.VERSION.SDK_INT < 19 ) {
			fullPath = fullPath.concat( "/" ).concat( "AlpRegio" );
		} else {
			fullPath = fullPath.concat( "/Android/data/" );
			fullPath = fullPath.concat( MyApplication.getAppContext().getPackageName() ).concat( "/files" );
		}

		return fullPath;
	}

	/**
	 * Returns 0 when the primary storage is not mounted. The long byte count is widened to float.
	 */
	public float bytesAvailableOnSdCard() {
		return isSdcardMounted() ? getFreeBytes( Environment.getExternalStorageDirectory().getPath() ) : 0f;
	}

	public float bytesAvailableOnExtSdCard() {
		return hasAdditionalSdcard() ? getFreeBytes( getFullAdditionalSdcardPath() ) : 0f;
	}

	/**
	 * Returns true only if the setting is on, a path is set, and the folder exists, is a
	 * directory, and is readable and writable. It creates the folder as a side effect.
	 */
	private static boolean usingManualPathForTileDatabase() {
		boolean returnValue = false;

		if ( Setting.offline().useManualDirectory() ) {
			final String manualPath = Setting.offline().getManualDirectory();
			if ( manualPath != null ) {
				final File manualFolder = new File( manualPath );
				if ( !manualFolder.exists() ) {
					manualFolder.mkdirs();
				}

				if ( manualFolder.exists() && manualFolder.isDirectory() ) {
					if ( manualFolder.canRead() && manualFolder.canWrite() ) {
						returnValue = true;
					}
				}
			}
		}

		return returnValue;
	}

	private boolean usingTileDatabaseOnExtSd() {
		// refresh to be able to detect that additional sd got unmounted
		refresh();

		// Both the user setting and a card detected right now are required.
		return Setting.offline().useAdditionalSdCard() && hasAdditionalSdcard();
	}

	@SuppressWarnings( "deprecation" )
	private static long getFreeBytes( String path ) {
		long result = 0;

		if ( path != null ) {
			final StatFs stat = new StatFs( path );

			if ( Build.VERSION.SDK_INT < 18 ) {
				result = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
			} else {
				result = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
			}
		}

		return result;
	}

}
