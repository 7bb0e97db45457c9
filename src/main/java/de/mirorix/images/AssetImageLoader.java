package de.mirorix.images;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * @description AssetImageLoader grants access to static images in the asset
 *              directory of the app. It keeps the asset image in memory and
 *              does not create a local file in the cache dir.
 */
public class AssetImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

	/**
	 * Published through the double-checked lock in getInstance, so reads outside the lock see a
	 * fully initialised loader.
	 */
	private static volatile AssetImageLoader instance;

	public static AssetImageLoader getInstance(final Context context) {
		if (instance == null) {
			// The configuration is built before taking the lock, so it may be built and thrown
			// away when two callers race on first use.
			final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.defaultDisplayImageOptions(
							new DisplayImageOptions.Builder()
									.cacheInMemory(true).cacheOnDisc(false)
									.build()).build();
			// The lock is the library ImageLoader class, which is shared with any other code
			// locking on it.
			synchronized (com.nostra13.universalimageloader.core.ImageLoader.class) {
				if (instance == null) {
					instance = new AssetImageLoader();
					// Assets are cached in memory only and never written to disc.
					instance.init(config);
				}
			}
		}
		return instance;
	}

	/**
	 * @param imageView The ImageView
	 * @param fileName  The name of the file located in assets
	 */
	public void setImage(ImageView imageView, final String fileName) {
		displayImage("assets://".concat(fileName), imageView);
	}
}
