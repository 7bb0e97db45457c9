package de.mirorix.images;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;

import de.mirorix.application.MyApplication;

import java.io.File;
import java.util.Locale;

/**
 * The {@link de.mirorix.images.ImageLoaderManager} is a wrapper for the
 * android-universal-image-loader. Use the
 * {@link ImageLoaderManager#getImageLoaderInstance(android.content.Context)}
 * method to provide you with an image loader for your needs.
 */
public class ImageLoaderManager {

    /**
     * Four slots filled in order with width, height, fit and image id; empty values leave empty
     * path segments.
     */
    public static final String OA_IMAGE_BASE_URL = MyApplication.getImageUrl() + "%s/%s/%s/%s/t";

    /**
     * Not synchronized, so two first calls at the same time could both run the setup.
     */
    private static boolean inited = false;
    private static File mCacheDir;

    /**
     * Loads the image loader. If there is no global configuration of an
     * ImageLoader instance it will create one. If there is an instance it wont
     * be changed.
     *
     * @param context The context
     * @return The {@link com.nostra13.universalimageloader.core.ImageLoader} instance
     */
    public static com.nostra13.universalimageloader.core.ImageLoader getImageLoaderInstance(final Context context) {
        // Runs the setup once per process; later calls return the already configured global
        // instance unchanged.
        if (!inited) {
            mCacheDir = MyApplication.getCacheDirectory(context);
            // we use the defaults but to make sure to have only one single thread,
            // this is different to the default options
            final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .imageDownloader(new HttpClientImageDownloader(MyApplication.getAppContext(), MyApplication.getHttpClient()))
                    .threadPoolSize(1).discCache(new UnlimitedDiscCache(mCacheDir))
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build())
                    .build();
            // This configures the library's global singleton, so every user of
            // ImageLoader.getInstance() gets this setup.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
            inited = true;
        }
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    /**
     * @param context The context
     * @return Returns the cache dir used by the image loader for the local
     * storage of images.
     */
    public static File getImageLoaderCacheDir(final Context context) {
        // Makes sure mCacheDir is set before it is returned.
        if (!inited) {
            getImageLoaderInstance(context);
        }
        return mCacheDir;
    }

    public static class ImageToLoad {

        private String mId;
        private ImageType mType;

        private String mWidth;
        private String mHeight;
        private String mFit;

        /**
         * @param imageId The image's id
         * @param size    The width and height of the final image
         */
        public ImageToLoad(final String imageId, final int size) {
            this(imageId, size, false);
        }

        /**
         * @param imageId The image's id
         * @param size    The width and height of the final image
         * @param fit     Fit the image into a square when the image's width and height
         *                are unknown.
         */
        public ImageToLoad(final String imageId, final int size, final boolean fit) {
            this(imageId, size, size, fit);
        }

        /**
         * @param imageId The oa image id
         * @param width   The resulting width of the final image
         * @param height  The resulting height of the final image
         * @param fit     Fit the image into a square when the image's width and height
         *                are unknown.
         */
        public ImageToLoad(final String imageId, final int width, final int height, final boolean fit) {
            mId = imageId;
            // Zero or negative sizes become empty strings, which leave that URL segment empty.
            mWidth = width > 0 ? Integer.toString(width) : "";
            mHeight = height > 0 ? Integer.toString(height) : "";
            mFit = fit ? "fit" : "";
            mType = ImageType.OA_IMAGE;
        }

        /**
         * Category icons use only the name; the size and fit fields stay null.
         */
        public ImageToLoad(final String iconName) {
            mId = iconName;
            mType = ImageType.CATEGORY_ICON;
        }

        public String getUrl() {
            String url = null;

            // Gives null when there is no id.
            if (mId != null) {
                switch (mType) {
                    case OA_IMAGE:
                        // The arguments follow the slot order of OA_IMAGE_BASE_URL, with the id
                        // last.
                        url = String.format(Locale.getDefault(), OA_IMAGE_BASE_URL, mWidth, mHeight, mFit, mId);
                        break;
                    case CATEGORY_ICON:
                        // The "%1$s" placeholder inserts the icon name twice, once as the folder
                        // and once as the file name.
                        url = String.format(Locale.getDefault(), "http://res.iconhost.example/icons/vendor/%1$s/%1$s.geocontent.png", mId);
                        break;
                }
            }
            return url;
        }

        public String getId() {
            return mId;
        }

        public String getFilename() {
            // The name is the URL's hash code, so equal URLs give equal names, and different URLs
            // can collide; this throws when getUrl() gives null.
            return String.valueOf(getUrl().hashCode());
        }

        public enum ImageType {
            OA_IMAGE, CATEGORY_ICON
        }
    }

    public static class TemplateImage extends ImageToLoad {
        /**
         * The id of the img element whose src is replaced once the image has loaded.
         */
        private String mHtmlTagId;

        /**
         * @param imageId   The image's id
         * @param size      The width and the height of the final image
         * @param htmlTagId The HTML tag id
         */
        public TemplateImage(final String imageId, final int size, final String htmlTagId) {
            this(imageId, size, false, htmlTagId);
        }

        /**
         * @param imageId   The image's id
         * @param size      The width and height of the final image
         * @param fit       Fit the image into a square when the image's width and height
         *                  are unknown.
         * @param htmlTagId The HTML tag id
         */
        public TemplateImage(final String imageId, final int size, final boolean fit, final String htmlTagId) {
            this(imageId, size, size, fit, htmlTagId);
        }

        /**
         * @param imageId   The oa image id
         * @param width     The resulting width of the final image
         * @param height    The resulting height of the final image
         * @param fit       Fit the image into a square when the image's width and height
         *                  are unknown.
         * @param htmlTagId The HTML tag id
         */
        public TemplateImage(final String imageId, final int width, final int height, final boolean fit, final String htmlTagId) {
            super(imageId, width, height, fit);
            mHtmlTagId = htmlTagId;
        }

        public TemplateImage(final String iconName, final String htmlTagId) {
            super(iconName);
            mHtmlTagId = htmlTagId;
        }

        public String getHtmlTagId() {
            return mHtmlTagId;
        }
    }
}
