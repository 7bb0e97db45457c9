package de.mirorix.images;

/**
 * @description Allows the associated objects to get comment
 * images and image descriptions
 */
public interface IImageHolder {

	/**
	 * Returns the image references of one comment, or null when it has none; a null makes the
	 * gallery intent null.
	 */
	public String [] getCommentImagesForGalleryPager(final int commentID);

	public String [] getCommentImageDescriptionsForGalleryPager(final int commentID);
}
