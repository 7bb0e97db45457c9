package de.mirorix.images;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import de.mirorix.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @description Provides functional operations to and from the device's gallery
 */
public class ImageUtils {
	/**
	 * Get a drawable and downscale the bitmap to reduce memory size.
	 * 
	 * @param picturePath The image path.
	 * @return Returns a BitmapDrawable or null if an error occurred.
	 */
	public static BitmapDrawable getPicture(final String picturePath) {

		final File imageFile = new File(picturePath);
		final Uri imageUri = Uri.fromFile(imageFile);
		// Uri.fromFile always gives a non-null Uri here, so the file is always decoded through the
		// content resolver.
		return imageUri != null ? ImageUtils.getPicture(imageUri) : null;
	}

	/**
	 * Get a drawable and downscale the bitmap to reduce memory size.
	 * 
	 * @param imageUri The image uri.
	 * @return Returns a BitmapDrawable or null if an error occurred.
	 */
	public static BitmapDrawable getPicture(final Uri imageUri) {

		BitmapDrawable drawable = null;

		final Context context = MyApplication.getAppContext();

		Bitmap bm = null;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only every seventh pixel in each direction, so a 4200x2800 picture becomes about
		// 600x400.
		options.inSampleSize = 7;

		AssetFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = context.getContentResolver().openAssetFileDescriptor(imageUri, "r");
			if (fileDescriptor != null) {
				bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
				// The descriptor is closed only on the success path; an exception from decode
				// skips the close.
				fileDescriptor.close();
			}
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException ioe) {
			ioe.printStackTrace();
		}

		if (bm != null) {
			drawable = ImageUtils.createDrawable(context, bm);
		}

		return drawable;
	}

	/**
	 * Gets the image path from a gallery uri.
	 * 
	 * @param imageUri The image uri.
	 * @return The image path.
	 */
	public static String getPicturePathFromGalleryUri(final Uri imageUri) {

		final String[] filePathColumn = {MediaStore.Images.Media.DATA};
		final ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
		final Cursor cursor = resolver.query(imageUri, filePathColumn, null, null, null);
		// Returns null when the query gives no cursor or no row.
		if (cursor == null) {
			return null;
		}
		String picturePath = null;
		if (cursor.moveToFirst()) {
			final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
		}
		cursor.close();

		return picturePath;
	}

	/**
	 * Get the correct orientation for a picture.
	 * 
	 * @param photoUri The photo uri.
	 * @param picturePath The image path.
	 * @return Returns a BitmapDrawable or null if an error occurred.
	 */
	public static BitmapDrawable getOrientatedPicture(final Uri photoUri, final String picturePath) {

		// Decodes at full size, so large photos use far more memory here than in getPicture.
		Bitmap image = BitmapFactory.decodeFile(picturePath);
		final Context context = MyApplication.getAppContext();
		final int rotationAngle = getOrientation(context, photoUri);
		// Orientation is in degrees; both 0 and the -1 failure value give an unrotated image.
		if (rotationAngle > 0) {
			final Matrix matrix = new Matrix();
			matrix.postRotate(rotationAngle);

			// The rotated bitmap replaces image, and the unrotated one is not recycled.
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
		}
		return createDrawable(context, image);
	}

	/**
	 * Encodes a picture in base64.
	 * 
	 * @param imagePath The image path.
	 * @return The encoded picture.
	 */
	public static String getBase64EncodedPngString(final String imagePath) {

		String result = "";
		final Uri fileUri = Uri.parse(imagePath);
		if (fileUri != null) {
			final Context context = MyApplication.getAppContext();
			final Bitmap bm = readBitmap(context, fileUri);
			// A failed read gives a null bitmap, which encodes to an empty string.
			result = getBase64EncodedPngString(bm);
		}
		return result;
	}

	/**
	 * Encodes a picture as JPEG in base64.
	 * 
	 * @param imagePath The image path.
	 * @return The encoded picture.
	 */
	public static String getBase64EncodedJpegString(final String imagePath) {

		String result = "";
		final Uri fileUri = Uri.parse(imagePath);
		if (fileUri != null) {
			final Context context = MyApplication.getAppContext();
			final Bitmap bm = readBitmap(context, fileUri);
			result = getBase64EncodedJpegString(bm);
		}
		return result;
	}

	/**
	 * Encodes a picture as PNG in base64.
	 * 
	 * @param bitmap The bitmap.
	 * @return Returns the encoded string of the bitmap.
	 */
	public static String getBase64EncodedPngString(final Bitmap bitmap) {
		return getBase64EncodedString(bitmap, Bitmap.CompressFormat.PNG);
	}

	/**
	 * Encodes a picture as JPEG in base64.
	 * 
	 * @param bitmap The bitmap.
	 * @return Returns the encoded string of the bitmap.
	 */
	public static String getBase64EncodedJpegString(final Bitmap bitmap) {
		return getBase64EncodedString(bitmap, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * Creates a BitmapDrawable from a Bitmap.
	 * 
	 * @param context A Context.
	 * @param bitmap A Bitmap.
	 * @return Returns a BitmapDrawable.
	 */
	private static BitmapDrawable createDrawable(final Context context, final Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Gets the orientation of the image from the meta data.
	 * 
	 * @param context the Context
	 * @param photoUri the uri of the photo
	 * @return the orientation of the image
	 */
	private static int getOrientation(final Context context, final Uri photoUri) {

		final Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

		// -1 when there is no cursor or not exactly one row.
		if (cursor == null) {
			return -1;
		}
		try {
			return (cursor.getCount() != 1) ? -1 : cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Gets the encoded image as a string with the given {@link Bitmap.CompressFormat}
	 * 
	 * @param bitmap the bitmap to encode
	 * @param format the format in which the bitmap gets encoded
	 * @return The base 64 encoded image
	 */
	private static String getBase64EncodedString(final Bitmap bitmap, final Bitmap.CompressFormat format) {

		String encodedString = "";
		if (bitmap != null) {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The quality 100 matters only for JPEG; PNG ignores it.
			bitmap.compress(format, 100, baos);

			final byte[] b = baos.toByteArray();
			// Base64.DEFAULT puts line breaks into the output.
			encodedString = Base64.encodeToString(b, Base64.DEFAULT);
		}
		return encodedString;
	}

	/**
	 * Decodes a picture into a Bitmap.
	 * 
	 * @param context A Context.
	 * @param selectedImage A uri to the picture.
	 * @return The decoded picture or null.
	 */
	private static Bitmap readBitmap(final Context context, final Uri selectedImage) {

		Bitmap bm = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Same 1/7 downsampling as getPicture, so encoded uploads are reduced in size as well.
		options.inSampleSize = 7;

		AssetFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = context.getContentResolver().openAssetFileDescriptor(selectedImage, "r");
			if (fileDescriptor != null) {
				bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
				fileDescriptor.close();
			}
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException ioe) {
			ioe.printStackTrace();
		}
		return bm;
	}

	/**
	 * Writes a bitmap to a file.
	 * 
	 * @param bitmap the bitmap
	 * @param destinationFile the destination file
	 * @return Returns True if the bitmap could be written to file. False
	 *         otherwise.
	 */
	public static boolean writeBitmapToFile(final Bitmap bitmap, final File destinationFile) {

		boolean success = false;
		if (bitmap != null) {
			try {
				// The stream is left open when compress or flush throws.
				final FileOutputStream out = new FileOutputStream(destinationFile);
				// Always written as PNG, whatever the file name says.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				success = true;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}
}
