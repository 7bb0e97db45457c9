package de.mirorix.images;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.GalleryPager;
import de.mirorix.tools.CameraActivity;

/**
 * @description Creates intents to start activities for pictures.
 * You can either access the device camera, its gallery or the
 * gallery pager for comment images
 */
public class ImageIntentFactory {

	/**
	 * @param context The Context
	 * @return Returns a camera intent to start
	 * the activity
	 */
	public static Intent createCameraIntent(final Context context) {
		return new Intent(context, CameraActivity.class);
	}

	/**
	 * @return Returns an intent to pick a picture
	 * from the gallery
	 */
	public static Intent createGalleryChooserIntent() {
		// Lets the user pick any image type from any app that offers content.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The chooser is given an empty title.
		return Intent.createChooser(intent, "");
	}

	/**
	 * @param context      The Context
	 * @param imageHolder  The image holder gets the comment
	 *                     images
	 * @param commentIndex The index of the comment
	 * @param imageIndex   The index of the image in the comment
	 * @return Returns an intent to open the gallery pager given
	 * all the information about the current comment, or null if
	 * the comment has no images
	 */
	public static Intent createGalleryIntent(final Context context, final IImageHolder imageHolder,
											 final int commentIndex, final int imageIndex) {
		// Both arrays are fetched by the same index, so their entries line up by position.
		final String[] items = imageHolder.getCommentImagesForGalleryPager(commentIndex);
		final String[] descriptions = imageHolder.getCommentImageDescriptionsForGalleryPager(commentIndex);
		Intent intent = null;
		// Without items there is nothing to page through, so the caller gets null and must check
		// for it.
		if (items != null) {
			intent = new Intent(context, GalleryPager.class);
			intent.putExtra("extra_items", items);
			if (descriptions != null) {
				// Descriptions are optional; the pager gets no "extra_descs" when they are null.
				intent.putExtra("extra_descs", descriptions);
			}
			// The image index is passed as is and is not checked against the length of items.
			intent.putExtra("extra_index", imageIndex);
		}
		return intent;
	}
}
