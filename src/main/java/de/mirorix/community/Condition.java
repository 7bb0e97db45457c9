package de.mirorix.community;

import de.mirorix.bundles.ImageWithTitle;

import java.util.ArrayList;

/**
 * The form of a new current condition: title, text, the place (latitude and longitude), the day
 * it was seen, and optionally the object (a tour or POI) it is reported for.
 */
public class Condition {

    private final String mRelatedObjectId;
    private final String mTitle;
    private final String mText;
    private final double mLatitude;
    private final double mLongitude;
    private final long mDate;
    /** the weather at the place, may be null */
    private String mWeatherDescription;
    /** the photos with their titles */
    private ArrayList<ImageWithTitle> mImages = new ArrayList<ImageWithTitle>();

    /**
     * @param relatedObjectId Id of the object the condition is reported for, may be null
     * @param title           Title
     * @param text            Description, may be null
     * @param latitude        Latitude of the place, NaN when none is chosen
     * @param longitude       Longitude of the place, NaN when none is chosen
     * @param date            Day of the condition, in milliseconds since 1970
     */
    public Condition(final String relatedObjectId, final String title, final String text, final double latitude,
                     final double longitude, final long date) {
        mRelatedObjectId = relatedObjectId;
        mTitle = title;
        mText = text;
        mLatitude = latitude;
        mLongitude = longitude;
        mDate = date;
    }

    public String getRelatedObjectId() {
        return mRelatedObjectId;
    }

    public boolean hasRelatedObject() {
        return Comment.isFilled(mRelatedObjectId);
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean hasTitle() {
        return Comment.isFilled(mTitle);
    }

    public String getText() {
        return mText;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * @return true when a place is chosen
     */
    public boolean hasLocation() {
        // NaN never equals itself, so isNaN is the only test that works here; a NaN in either
        // coordinate means no place, and EntityFactory then leaves both coordinates out.
        return !Double.isNaN(mLatitude) && !Double.isNaN(mLongitude);
    }

    public long getDate() {
        return mDate;
    }

    public String getWeatherDescription() {
        return mWeatherDescription;
    }

    public void setWeatherDescription(final String weatherDescription) {
        mWeatherDescription = weatherDescription;
    }

    /**
     * This is the live list, not a copy, so changes by the caller show up in the condition.
     */
    public ArrayList<ImageWithTitle> getImages() {
        return mImages;
    }

    /**
     * @param images the photos with their titles, null for none
     */
    public void setImages(final ArrayList<ImageWithTitle> images) {
        // Null becomes an empty list, so getImages never returns null. A non-null list is kept as
        // passed, not copied.
        mImages = images != null ? images : new ArrayList<ImageWithTitle>();
    }
}
