package de.mirorix.saveoffline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * A file that is created through the media store, which may write where the app itself may not,
 * such as on a secondary storage card.
 */
public class MediaFile {

	private final ContentResolver mContentResolver;
	private final File mFile;

	public MediaFile(ContentResolver contentResolver, File file) {
		mContentResolver = contentResolver;
		mFile = file;
	}

	/**
	 * Creates the directory by having the media store register it.
	 *
	 * @return true when the directory exists afterwards
	 */
	public boolean mkdir() throws IOException {
		// An existing path is only accepted as a directory. An existing file gives false, and the
		// media store is not asked.
		if (mFile.exists()) {
			return mFile.isDirectory();
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, mFile.getAbsolutePath());
		values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
		// The row is registered under the path with no media type. The media store creates the
		// directory for it.
		Uri uri = mContentResolver.insert(MediaStore.Files.getContentUri("external"), values);
		// A null uri means the media store refused. Otherwise the result is whether the directory
		// exists now, which can still be false.
		if (uri == null) {
			throw new IOException("the media store did not create " + mFile);
		}
		return mFile.exists();
	}
}
