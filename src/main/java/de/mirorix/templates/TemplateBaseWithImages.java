/*
 * Extends the template base with a list of images to load into the page. While a template is
 * filled, the add methods queue one entry per image with its size, crop setting and HTML element
 * id, and return that id for the template to use. When the web view reports that the page has
 * finished, the queued list is handed to a JavaScript image loader that fills those elements.
 */
package de.mirorix.templates;

import android.content.Context;
import android.webkit.WebView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.images.ImageLoaderManager;
import de.mirorix.images.JSTemplateImageLoader;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.List;

abstract public class TemplateBaseWithImages<T> extends TemplateBase<T> {


	private int mThumbnailSize;

	private int mFaviconSize;
	/**
	 * Shared by every add method and read in onPageFinished; entries pile up in the order they are
	 * added.
	 */
	private List<ImageLoaderManager.TemplateImage> mTemplateImages = new ArrayList<ImageLoaderManager.TemplateImage>();

	private int mElevationProfileSize;
	protected TemplateBaseWithImages(Context context) {
		super(context);
		mThumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mFaviconSize = context.getResources().getDimensionPixelSize(R.dimen.favicon_size);
		mElevationProfileSize = context.getResources().getDimensionPixelSize(R.dimen.profile_template_default_width);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// With no queued images, no loader is created.
		if (mTemplateImages != null && mTemplateImages.size() > 0) {
			JSTemplateImageLoader imageLoader = new JSTemplateImageLoader(getContext(), view,
					mTemplateImages);
			imageLoader.load();
		}
	}

	protected String addOriginSizeThumbImage(String imageId) {
		// The three helpers with the "image" prefix produce the same element id for the same image
		// id, for example "image42" for "42".
		String htmlId = "image".concat(imageId);
		return addAutoHeightImage(imageId, mThumbnailSize, htmlId);
	}

	protected String addThumbImage(String imageId) {
		String htmlId = "image".concat(imageId);
		return addImage(imageId, mThumbnailSize, true, htmlId);
	}

	protected String addElevationProfileImage(String imageId) {
		String htmlId = "image".concat(imageId);
		return addImage(imageId, mElevationProfileSize, false, htmlId);
	}

	protected String addSourceIcon(String imageId) {
		String htmlId = "imageSource".concat(imageId);
		// Uses a fixed width of 500 instead of a dimension resource, with the same zero second
		// dimension and no cropping as the original-size thumbnail.
		return addAutoHeightImage(imageId, 500, htmlId);
	}

	protected String addFavicon(TourOrPoi tourOrPoi) {
		// The element id comes from the tour's id, while the image actually loaded is its favicon.
		String htmlId = "imageFavicon".concat(tourOrPoi.getId());
		return addImage(tourOrPoi.getFavicon(), mFaviconSize, false, htmlId);
	}

	protected String addCategoryIcon(TourOrPoi tourOrPoi) {
		String htmlId = "imageCategory".concat(tourOrPoi.getId());
		mTemplateImages.add(new ImageLoaderManager.TemplateImage(tourOrPoi.getIconName(), htmlId));
		return htmlId;
	}

	private String addImage(String imageId, int size, boolean canCrop, String htmlId) {
		mTemplateImages.add(new ImageLoaderManager.TemplateImage(imageId, size, canCrop, htmlId));
		return htmlId;
	}

	private String addAutoHeightImage(String imageId, int width, String htmlId) {
		mTemplateImages.add(new ImageLoaderManager.TemplateImage(imageId, width, 0, false, htmlId));
		return htmlId;
	}

}
