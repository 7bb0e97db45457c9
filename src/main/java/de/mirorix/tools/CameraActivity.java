package de.mirorix.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.utils.Log;

import java.io.File;

/**
 * Takes a photo: has the system's camera app (MediaStore.ACTION_IMAGE_CAPTURE) write it to a new
 * jpg file and returns RESULT_OK with the file's path as the extra "uri" (a plain path, not a uri),
 * else RESULT_CANCELED. Shows nothing itself. Started through ImageIntentFactory.createCameraIntent.
 */
public class CameraActivity extends Activity {

	public static final String EXTRA_PICTURE_PATH = "uri";

	private static final String STATE_PICTURE_PATH = "picturePath";
	private static final int REQUEST_IMAGE_CAPTURE = 1;

	private String mPicturePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		if (savedInstanceState != null) {
			// the camera app is still open
			mPicturePath = savedInstanceState.getString(STATE_PICTURE_PATH);
			return;
		}

		File picture = createPictureFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
		if (intent.resolveActivity(getPackageManager()) == null) {
			onNoCamera();
			return;
		}
		mPicturePath = picture.getAbsolutePath();
		try {
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		} catch (ActivityNotFoundException e) {
			onNoCamera();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_PICTURE_PATH, mPicturePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			File picture = mPicturePath != null ? new File(mPicturePath) : null;
			if (resultCode == RESULT_OK && picture != null && picture.length() > 0) {
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_PICTURE_PATH, mPicturePath));
			} else {
				if (picture != null) {
					picture.delete();
				}
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	/**
	 * @return a new file for the photo in the pictures folder of the app on the external storage
	 *         (the camera app must be able to write it), else in the cache directory
	 */
	private File createPictureFile() {
		File folder;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					AppProperties.DEFAULT_DATA_FOLDER_NAME);
		} else {
			folder = MyApplication.getCacheDirectory();
		}
		folder.mkdirs();
		return new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	private void onNoCamera() {
		Log.e(CameraActivity.class, "no camera app");
		Toast.makeText(this, R.string.Es_wurde_keine_Kamera_App_gefunden_, Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
