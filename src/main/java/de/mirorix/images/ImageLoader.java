package de.mirorix.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import de.mirorix.application.MyApplication;
import de.mirorix.utils.DimensionUtils;

/**
 * @description Loads static images from the resources into the app. This is for
 * the small purpose of loading backgrounds and headline pictures
 * into the app that are static. For Oa images use AssetImageLoader
 * or UIL.
 */
public class ImageLoader {

    /**
     * Load an image from the res directory
     *
     * @param imageView The image view to set the image in
     * @param drawable  The drawable resource id
     */
    public static void setImage(final ImageView imageView, final int drawable) {
        final Bitmap bitmap = getImage(drawable);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Sets the background image of an ImageView. Scales the image to fit the device size.
     *
     * @param activity  the activity the imageview is displayed in
     * @param imageView the imageview in which the image will be set
     * @param drawable  the drawable id of the image from the resources
     */
    public static void setFullscreenImage(final Activity activity, final ImageView imageView, final int drawable) {
        // Calculate for 720p ratio
        DimensionUtils.DisplaySize displaySize = DimensionUtils.getDisplaySize(activity);
        // The height follows the width at a 720:1280 portrait ratio, whatever the real screen
        // height is; for example a width of 1080 gives 1920.
        setScaledImage(imageView, drawable, displaySize.getScreenWidth(), displaySize.getScreenWidth() * 1280.0F / 720.0F);
    }

    public static void setScaledImage(final ImageView imageView, final int drawable, final float outWidth, final float outHeight) {
        final Bitmap backgroundImage = getScaledImage(drawable, outWidth, outHeight);
        imageView.setImageBitmap(backgroundImage);
    }

    /**
     * Scales a drawable to a given width and height. It recycles the old image that is getting scaled.
     *
     * @param drawable  The resource id
     * @param outWidth  The desired width
     * @param outHeight The desired height
     * @return The new bitmap
     */
    public static Bitmap getScaledImage(final int drawable, final float outWidth, final float outHeight) {
        final Bitmap bmp = BitmapFactory.decodeResource(MyApplication.getAppResources(), drawable);
        // The target size is rounded to whole pixels, and filtering is on for smoother scaling.
        final Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, Math.round(outWidth), Math.round(outHeight), true);

        // createScaledBitmap may return the source itself when the size already matches, and
        // recycling it then would break the result.
        if (bmp != scaledBmp) {
            bmp.recycle();
        }
        return scaledBmp;
    }

    /**
     * @param resId The resource id
     * @return The corresponding image
     */
    public static Bitmap getImage(final int resId) {
        return BitmapFactory.decodeResource(MyApplication.getAppResources(), resId);
    }
}
