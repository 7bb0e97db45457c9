/*
 * Holds an image location string, a title and a bitmap that is loaded lazily, and can be passed
 * through a Parcel. Only the path and the title are written to the parcel and read back from it.
 * An instance rebuilt by CREATOR therefore starts with no drawable, and getDrawable reloads the
 * bitmap from the path on its first call.
 */
package de.mirorix.bundles;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.images.ImageUtils;

public class ImageWithTitle implements Parcelable {

    public static final String BUNDLE_LIST_KEY = "imageslist";

    String mPath;
    String mTitle;
    BitmapDrawable mDrawable;

    public ImageWithTitle(String path, BitmapDrawable drawable) {
        mPath = path;
        mDrawable = drawable;
        // The title starts empty rather than null, so writeToParcel writes an empty string for it
        // until setTitle is called.
        mTitle = "";
    }

    private ImageWithTitle(Parcel in) {
        // Reads fields in the same order that writeToParcel writes them, path first and then
        // title; mDrawable stays null here.
        mPath = in.readString();
        mTitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mTitle);
    }


    public static final Creator<ImageWithTitle> CREATOR = new Creator<ImageWithTitle>() {
        @Override
        public ImageWithTitle createFromParcel(Parcel in) {
            return new ImageWithTitle(in);
        }

        @Override
        public ImageWithTitle[] newArray(int size) {
            return new ImageWithTitle[size];
        }
    };

    public void setPath(String path) {
        mPath = path;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDrawable(BitmapDrawable drawable) {
        mDrawable = drawable;
    }

    public BitmapDrawable getDrawable() {
        // Parses the path as a Uri and loads the picture once through ImageUtils.getPicture, then
        // caches it. If loading returns null, the next call tries again.
        if(mDrawable==null) {
            Uri uri = Uri.parse(mPath);
            if (uri != null) {
                mDrawable = ImageUtils.getPicture(uri);
            }
        }
        return mDrawable;
    }

    public String getBase64EncodedImage() {
        // Encodes from mPath on every call and does not use the cached drawable.
        return ImageUtils.getBase64EncodedJpegString(mPath);
    }

    public String getPath() {
        return mPath;
    }

    public String getTitle() {
        return mTitle;
    }

}
