package de.mirorix.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.support.v4.util.LruCache;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.images.MarkerIconFactory;
import de.mirorix.objects.TourOrPoiParcelable;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source creating AR markers from a list of tours or POIs.
 */
public class TourOrPoiDataSource extends CacheDataSource
{
    private static final String CACHE_KEY_DEFAULT_ICON = "cache_key_default_icon";
    private List<TourOrPoiParcelable> mElements = null;
    private Context mContext = null;
    /**
     * Memory cache used to store POI and default icons
     */
    private LruCache<String, Bitmap> mMemoryCache;

    public TourOrPoiDataSource(final Context context, final List<TourOrPoiParcelable> aroundElements)
    {
        mElements = aroundElements;
        mContext = context;

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor. Use 1/8th of the available memory for this
        // memory cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // One eighth of the heap, in kilobytes. For example, a 64 MB heap gives 65536 KB, so about
        // 8192 KB of icons fit.
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(final String key, final Bitmap bitmap)
            {
                // Each entry is measured in kilobytes, the same unit as cacheSize. Integer
                // division means a bitmap under 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };

        Log.e(getClass(), "created TourOrPoiDataSource with " + mElements.size() + " elements");
    }

    /**
     * Adds a POI icon to the memory cache
     */
    public void addIconToMemCache(final String key, final Bitmap bitmap)
    {
        // An existing entry is never replaced, so the first bitmap stored under a key stays until
        // the cache evicts it.
        if (bitmap != null && getIconFromMemCache(key) == null)
        {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Fetches a POI icon from the memory cache
     */
    public Bitmap getIconFromMemCache(final String key)
    {
        return mMemoryCache.get(key);
    }

    @Override
    protected List<ARMarker> loadMarkers()
    {
        final List<ARMarker> markers = new ArrayList<ARMarker>();

        // Elements farther than 150 km from the last location get no marker.
        float valueScope = 150000.0f;
        for (final TourOrPoiParcelable d : mElements)
        {
            // Only the distance is needed, so a one-element array is enough. Pre-filling it with
            // the maximum float means an element is skipped if no result is written.
            float[] results =
            { Float.MAX_VALUE };

            Location.distanceBetween(mLastUsedLocation.getLatitude(), mLastUsedLocation.getLongitude(),
                    d.getLatitude(), d.getLongitude(), results);
            if (results[0] <= valueScope)
            {
                Bitmap bmp = null;
                if (d.getIconName() != null)
                {
                    // try to load icon from memory cache
                    bmp = getIconFromMemCache(d.getIconName());

                    if (bmp == null)
                    {
                        // get bitmap from MarkerIconFactory and add bitmap to
                        // memory cache
                        bmp = MarkerIconFactory.getCategoryIcon(d.getIconName());
                        // If the factory returns null, a null is passed to the cache. The default
                        // icon below is still used for the marker.
                        addIconToMemCache(d.getIconName(), bmp);
                    }
                }

                // use default icon
                if (bmp == null)
                {
                    // try to load default icon from memory cache
                    bmp = getIconFromMemCache(CACHE_KEY_DEFAULT_ICON);

                    // decode default icon if not in memory cache and store it
                    // to the cache
                    if (bmp == null)
                    {
                        bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ar_eye_black);
                        // The default icon sits under its own fixed key, so it is decoded once and
                        // kept among the category icons until the cache evicts it.
                        addIconToMemCache(CACHE_KEY_DEFAULT_ICON, bmp);
                    }
                }

                markers.add(new IdIconARMarker(mContext, d.getTitle(), d.getLatitude(), d.getLongitude(), d.getAltitude(), -1, bmp, d.getId()));
            }
        }

        return markers;
    }

    @Override
    protected int getMaxDistanceUntilRefresh()
    {
        // Once the device has moved 500 m, the markers are built again against the 150 km range.
        return 500;
    }
}
