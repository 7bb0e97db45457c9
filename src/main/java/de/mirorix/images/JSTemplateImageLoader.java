package de.mirorix.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import de.mirorix.utils.Log;
import de.mirorix.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads images into a web view template. You must provide a list of Objects holding all image
 * ids and the corresponding HTML tag ids of all images.
 * The template must have an id in its img tag that remains empty on default. This empty img tag
 * will be filled by an object if it fits it.
 */
public class JSTemplateImageLoader implements ImageLoadingListener {

	/**
	 * The template images grouped by their url.
	 */
	private Map<String, List<ImageLoaderManager.TemplateImage>> mImages;
	/**
	 * The webview the images will be inserted into.
	 */
	private WebView mWebView;
	/**
	 * The image loader used to load the images.
	 */
	private com.nostra13.universalimageloader.core.ImageLoader mImageLoader;

	/**
	 * Per URL, whether the image was already cached in memory or on disc when loading started.
	 */
	private Map<String, Boolean> mFoundImageInCache;

	/**
	 * @param context        The context of the app.
	 * @param webView        The webview to set the images to.
	 * @param imagesToLoad A list of all the {@link de.mirorix.images.ImageLoaderManager.TemplateImage}s.
	 */
	public JSTemplateImageLoader(final Context context, final WebView webView, final List<ImageLoaderManager.TemplateImage> imagesToLoad) {
		mWebView = webView;
		// Uses the shared configured loader, so its disc cache decides where loaded files end up.
		mImageLoader = ImageLoaderManager.getImageLoaderInstance(context);
		mImages = new HashMap<>();
		mFoundImageInCache = new HashMap<>();

		Log.e(getClass(), "Creating jsloader for " + imagesToLoad.size() + "images");

		// group the images by url so that each url is loaded only once
		for (final ImageLoaderManager.TemplateImage imageToLoad : imagesToLoad) {
			Log.e(getClass(), "added " + imageToLoad.getHtmlTagId() + " to map");
			final String imageUrl = imageToLoad.getUrl();
			// if this url is already in the map, add the image to its list
			if (mImages.containsKey(imageUrl)) {
				mImages.get(imageUrl).add(imageToLoad);
				continue;
			}
			// create a new List and add the image to load to it
			final List<ImageLoaderManager.TemplateImage> imgs = new ArrayList<>();
			imgs.add(imageToLoad);
			mImages.put(imageUrl, imgs);
		}
	}

	/**
	 * Loads all images into the template.
	 */
	public void load() {
		for (final String imageUrl : mImages.keySet()) {
			// Each distinct URL is requested once, with this object as the listener for every
			// load.
			mImageLoader.loadImage(imageUrl, this);
		}
	}

	@Override
	public void onLoadingStarted(final String imageUri, final View view) {
		List<String> foundInMemCache = MemoryCacheUtil.findCacheKeysForImageUri(imageUri, mImageLoader.getMemoryCache());
		// Memory cache first; the disc is checked only on a memory miss.
		mFoundImageInCache.put(imageUri, !foundInMemCache.isEmpty());
		if (!mFoundImageInCache.get(imageUri)) {
			File file = DiscCacheUtil.findInCache(imageUri, mImageLoader.getDiscCache());
			if (file != null) {
				mFoundImageInCache.put(imageUri, file.exists());
			}
		}
	}

	@Override
	public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
		Log.v(getClass(), "LoadingComplete for " + imageUri);
		// The list is read on the callback thread but used inside the posted runnable.
		final List<ImageLoaderManager.TemplateImage> loaded = mImages.get(imageUri);

		// WebView calls must run on its UI thread, so the work is posted to it.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// Views that are not shown are skipped and keep their empty img tags.
				if (mWebView.isShown()) {
					try {
						Log.e(getClass(), "EXECUTING JS");
						for (ImageLoaderManager.TemplateImage img : loaded) {
							// evaluateJavascript exists from KITKAT on; older versions run the
							// script through a javascript: URL.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								// src is set to the hash-based file name, so the page must resolve
								// it relative to the cache directory.
								mWebView.evaluateJavascript("document.getElementById('" + img.getHtmlTagId() + "').src='"
												+ img.getFilename() + "';",
										null);
							} else {
								mWebView.loadUrl("javascript:document.getElementById('" + img.getHtmlTagId() + "').src='"
										+ img.getFilename() + "';");
							}

							// check whether the image was already cached when loading started
							if (mFoundImageInCache.get(imageUri)) {
								// after a short delay, drop the cached copy
								mWebView.postDelayed(new Runnable() {
									@Override
									public void run() {
										// The refresh is skipped without wifi, and the cached copy
										// then stays as it is.
										if (NetworkUtils.isWifiAvailable()) {
											MemoryCacheUtil.removeFromCache(imageUri, mImageLoader.getMemoryCache());
											DiscCacheUtil.removeFromCache(imageUri, mImageLoader.getDiscCache());

											// load the image again while wifi is available
											mImageLoader.loadImage(imageUri, null);
										}
									}
								}, 1000L);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(getClass(), "Error executing js");
					}
				}
			}
		});
	}

	@Override
	public void onLoadingCancelled(final String imageUri, final View view) {
		Log.e(getClass(), "Loading cancelled");
	}

	@Override
	public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
		Log.v(getClass(), "Loading failed");
	}
}
