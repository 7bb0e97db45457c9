package de.mirorix.community;

import de.mirorix.objects.TourOrPoi;

/**
 * The form of a new comment: the object it is about (a tour or POI), that object's category, an
 * optional title and the text. A comment of the community's list of own comments (TourOrPoi's
 * "comment", read with a plain Gson) brings the object it is about as "relatedObject".
 */
public class Comment {

    private final String mRelatedObjectId;
    private final String mCategoryId;
    private final String mTitle;
    private final String mText;
    /** the object the comment is about, as the list of own comments gives it */
    private TourOrPoi relatedObject;

    /**
     * @param relatedObjectId Id of the commented object
     * @param categoryId      Category of the commented object, may be null
     * @param title           Title, may be null
     * @param text            Text of the comment
     */
    public Comment(final String relatedObjectId, final String categoryId, final String title, final String text) {
        mRelatedObjectId = relatedObjectId;
        mCategoryId = categoryId;
        mTitle = title;
        mText = text;
    }

    /** for Gson */
    private Comment() {
        // The fields stay null until Gson fills them from the answer.
        this(null, null, null, null);
    }

    /**
     * @return the object the comment is about (its id, type and title), null for a new comment
     */
    public TourOrPoi getRelatedObject() {
        return relatedObject;
    }

    public String getRelatedObjectId() {
        return mRelatedObjectId;
    }

    public boolean hasRelatedObject() {
        return isFilled(mRelatedObjectId);
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public boolean hasCategory() {
        return isFilled(mCategoryId);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    /**
     * @return true when the comment has a text to send
     */
    public boolean hasContent() {
        return isFilled(mText);
    }

    /**
     * A whitespace-only value counts as empty, so "  " is neither a text to send nor an id.
     */
    static boolean isFilled(final String value) {
        return value != null && value.trim().length() > 0;
    }
}
