/*
 * Builds map marker bitmaps in layers: a filled circle in the customer color, then optional
 * content (a category icon, a routing label or a cluster count), then a pin or cluster base image
 * drawn last on top. Category and cluster results are wrapped as BitmapDescriptors and kept in one
 * static map, keyed by icon name or count string, so each key is drawn once until
 * clearCachedBitmaps empties the map. The two base images are decoded lazily into static fields
 * and decoded again whenever they are null or recycled. Category icons come from the image loader
 * cache directory, then bundled assets, then the web, and an asset or web result is written back
 * to the cache directory. Each finished bitmap is shrunk to half size on low-density screens and
 * to three quarters on medium-density screens.
 */
package de.mirorix.images;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class MarkerIconFactory
{

	/**
	 * The %1$s slot is filled twice with the icon name; getCategoryIcon also hashes the formatted
	 * string to name the cache file.
	 */
	public final static String CATEGORY_ICON_BASE_URL = "http://res.oastatic.com/icons/mirorix/%1$s/%1$s.geocontent.png";

	/**
	 * Radius in pixels of the colored disc, in the unscaled coordinate space of the base image,
	 * before any density shrink.
	 */
	private static final float CIRCLE_RADIUS = 30.0F;

	/**
	 * The disc center for pin and routing icons is fixed, whereas cluster icons center the disc on
	 * the cluster base image.
	 */
	private static final float CIRCLE_CENTER_X = 42.0F;
	private static final float CIRCLE_CENTER_Y = 42.0F;
	private static final int TEXT_SIZE = 42;
	/**
	 * Shared by newCategoryMarkerIcon and newRoutingMarkerIcon; clearCachedBitmaps recycles it and
	 * sets it back to null.
	 */
	private static Bitmap categoryMarkerBaseCached;
	private static Bitmap clusterMarkerBaseCached;

	/**
	 * Filled with the icon name and prefixed with "ApiCache/" to form the asset path that
	 * getCategoryIcon tries second.
	 */
	private static final String ICON_NAME = "icon-hires-%s";

	private static final float CATEGORY_ICON_SCALE_RATIO = 0.5f;

	/**
	 * Holds both category and cluster descriptors in one map; only clearCachedBitmaps removes
	 * entries.
	 */
	private static HashMap<String, BitmapDescriptor> cachedBitmapDescriptors = new HashMap<String, BitmapDescriptor>();

	/**
	 * Returns the cached descriptor for iconName if there is one; otherwise it renders, scales and
	 * caches a new one. A null name or "default" skips the category icon, leaving just the disc
	 * and pin, and that result is still cached under the same key.
	 */
	public static BitmapDescriptor newCategoryMarkerIcon(String iconName)
	{
		BitmapDescriptor bDescriptor;
		if (cachedBitmapDescriptors.containsKey(iconName))
		{
			bDescriptor = cachedBitmapDescriptors.get(iconName);

		} else
		{
			Bitmap catBmp = null;
			// load category icon
			if ((iconName != null) && !iconName.equals("default"))
			{
				// Can be null when the cache file, the asset and the download all fail; the marker
				// is then drawn without an icon.
				catBmp = getCategoryIcon(iconName);
			}

			// Decoded again here because clearCachedBitmaps recycles and nulls this field.
			if ((MarkerIconFactory.categoryMarkerBaseCached == null) || MarkerIconFactory.categoryMarkerBaseCached.isRecycled())
			{
				MarkerIconFactory.categoryMarkerBaseCached = BitmapFactory.decodeResource(MyApplication.getAppResources(),
						R.drawable.img_icon_pin);
			}

			// ARGB_8888 keeps the transparent areas around the pin.
			Bitmap resultBmp = Bitmap.createBitmap(MarkerIconFactory.categoryMarkerBaseCached.getWidth(),
					MarkerIconFactory.categoryMarkerBaseCached.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint.setColor(MyApplication.getAppResources().getColor(R.color.customer_color));
			Canvas canvas = new Canvas(resultBmp);
			canvas.drawCircle(MarkerIconFactory.CIRCLE_CENTER_X, MarkerIconFactory.CIRCLE_CENTER_Y, MarkerIconFactory.CIRCLE_RADIUS,
					paint);

			// draw category icon on the circle
			if (catBmp != null)
			{
				Matrix catScaleMatrix = new Matrix();
				// The translation centers the icon horizontally on the base (integer division),
				// then postScale halves it around (width/2, height/2.5). Example with an 84x100
				// base and a 60-wide icon: the shift is 42-30=12, then x maps to 42+(x+12-42)*0.5,
				// so the icon spans 27 to 57, centered at 42 and 30 wide; its top edge lands at
				// 40+(0-40)*0.5=20.
				catScaleMatrix.postTranslate(((MarkerIconFactory.categoryMarkerBaseCached.getWidth() / 2) - (catBmp.getWidth() / 2)),
						0);
				catScaleMatrix.postScale(MarkerIconFactory.CATEGORY_ICON_SCALE_RATIO,
						MarkerIconFactory.CATEGORY_ICON_SCALE_RATIO,
						MarkerIconFactory.categoryMarkerBaseCached.getWidth() / 2,
						MarkerIconFactory.categoryMarkerBaseCached.getHeight() / 2.5f);
				canvas.drawBitmap(catBmp, catScaleMatrix, paint);
			}

			// The pin is drawn last, over the disc and icon, so only what its transparent areas
			// leave open stays visible.
			canvas.drawBitmap(MarkerIconFactory.categoryMarkerBaseCached, 0, 0, paint);

			// Check density
			int deviceDensity = MyApplication.getAppResources().getDisplayMetrics().densityDpi;
			if (deviceDensity == DisplayMetrics.DENSITY_LOW)
			{
				// The cast truncates: a width of 85 becomes 42 here and 63 with the 0.75 factor.
				// The full-size bitmap is recycled once the scaled copy exists.
				Bitmap scaled = Bitmap.createScaledBitmap(resultBmp, (int) (resultBmp.getWidth() * 0.5f),
						(int) (resultBmp.getHeight() * 0.5f), true);
				resultBmp.recycle();
				bDescriptor = BitmapDescriptorFactory.fromBitmap(scaled);
			} else if (deviceDensity == DisplayMetrics.DENSITY_MEDIUM)
			{
				Bitmap scaled = Bitmap.createScaledBitmap(resultBmp, (int) (resultBmp.getWidth() * 0.75f),
						(int) (resultBmp.getHeight() * 0.75f), true);
				resultBmp.recycle();
				bDescriptor = BitmapDescriptorFactory.fromBitmap(scaled);
			} else
			{
				// Any other density, including high and above, keeps the full-size bitmap.
				bDescriptor = BitmapDescriptorFactory.fromBitmap(resultBmp);
			}

			// Stored even when no category icon could be loaded, so a failed lookup is not retried
			// until the cache is cleared.
			cachedBitmapDescriptors.put(iconName, bDescriptor);
		}

		return bDescriptor;
	}

	/**
	 * Decodes only the bounds and applies the same density factors as newClusterMarkerIcon, so the
	 * width matches the cluster icon without allocating pixels. Example: an outWidth of 90 gives
	 * 45 on low density and 67 on medium.
	 */
	public static int getClusterMarkerWidth()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(MyApplication.getAppResources(), R.drawable.img_cluster_marker, options);
		int deviceDensity = MyApplication.getAppResources().getDisplayMetrics().densityDpi;
		if (deviceDensity == DisplayMetrics.DENSITY_LOW)
		{
			return (int) (options.outWidth * 0.5f);
		} else
		{
			if (deviceDensity == DisplayMetrics.DENSITY_MEDIUM)
			{
				return (int) (options.outWidth * 0.75f);
			} else
			{
				return options.outWidth;
			}
		}
	}

	/**
	 * Draws text in white at size 42, left-aligned from baseline point (28, 54), so longer text
	 * runs further right. Unlike the other builders it returns a raw Bitmap and caches nothing, so
	 * each call allocates a new bitmap.
	 */
	public static Bitmap newRoutingMarkerIcon(String text)
	{
		Bitmap resultBmp;

		if ((MarkerIconFactory.categoryMarkerBaseCached == null) || MarkerIconFactory.categoryMarkerBaseCached.isRecycled())
		{
			MarkerIconFactory.categoryMarkerBaseCached = BitmapFactory.decodeResource(MyApplication.getAppResources(),
					R.drawable.img_icon_pin);
		}

		resultBmp = Bitmap.createBitmap(MarkerIconFactory.categoryMarkerBaseCached.getWidth(),
				MarkerIconFactory.categoryMarkerBaseCached.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(resultBmp);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColor(MyApplication.getAppResources().getColor(R.color.customer_color));
		canvas.drawCircle(MarkerIconFactory.CIRCLE_CENTER_X, MarkerIconFactory.CIRCLE_CENTER_Y, MarkerIconFactory.CIRCLE_RADIUS, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(MarkerIconFactory.TEXT_SIZE);
		// The color changes only after the disc is drawn, so just the text is white.
		paint.setColor(Color.WHITE);
		canvas.drawText(text, 28, 54, paint);
		canvas.drawBitmap(MarkerIconFactory.categoryMarkerBaseCached, 0, 0, paint);

		int deviceDensity = MyApplication.getAppResources().getDisplayMetrics().densityDpi;
		if (deviceDensity == DisplayMetrics.DENSITY_LOW)
		{
			Bitmap scaled = Bitmap.createScaledBitmap(resultBmp, (int) (resultBmp.getWidth() * 0.5f), (int) (resultBmp.getHeight() * 0.5f),
					true);
			resultBmp.recycle();
			resultBmp = scaled;
		} else
		{
			if (deviceDensity == DisplayMetrics.DENSITY_MEDIUM)
			{
				Bitmap scaled = Bitmap.createScaledBitmap(resultBmp, (int) (resultBmp.getWidth() * 0.75f),
						(int) (resultBmp.getHeight() * 0.75f), true);
				resultBmp.recycle();
				resultBmp = scaled;
			}
		}

		return resultBmp;
	}

	/**
	 * count must be non-null because its length is read. It is keyed in the same map as the
	 * category icons.
	 */
	public static BitmapDescriptor newClusterMarkerIcon(String count)
	{
		BitmapDescriptor bDescriptor;
		if (cachedBitmapDescriptors.containsKey(count))
		{
			bDescriptor = cachedBitmapDescriptors.get(count);

		} else
		{
			if ((MarkerIconFactory.clusterMarkerBaseCached == null) || MarkerIconFactory.clusterMarkerBaseCached.isRecycled())
			{
				MarkerIconFactory.clusterMarkerBaseCached = BitmapFactory.decodeResource(MyApplication.getAppResources(),
						R.drawable.img_cluster_marker);
			}

			Bitmap resultBmp = Bitmap.createBitmap(MarkerIconFactory.clusterMarkerBaseCached.getWidth(),
					MarkerIconFactory.clusterMarkerBaseCached.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint.setColor(MyApplication.getAppResources().getColor(R.color.customer_color));
			Canvas canvas = new Canvas(resultBmp);
			// Unlike the pin, the disc is centered on the cluster base, using integer halves of
			// its size.
			canvas.drawCircle(MarkerIconFactory.clusterMarkerBaseCached.getWidth() / 2,
					MarkerIconFactory.clusterMarkerBaseCached.getHeight() / 2, MarkerIconFactory.CIRCLE_RADIUS, paint);

			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL);

			// Longer counts get smaller text so they fit in the disc: five or more characters use
			// 17, four use 19, and up to three use 20.
			if (count.length() > 4)
			{
				paint.setTextSize(17.0f);
			} else if (count.length() > 3)
			{
				paint.setTextSize(19.0f);
			} else
			{
				paint.setTextSize(20.0f);
			}

			paint.setColor(Color.WHITE);
			Rect bounds = new Rect();
			// The measured glyph height centers the text vertically, with the baseline half that
			// height below the middle. With bounds top -14 and bottom 0, the baseline sits 7 px
			// below height/2; Align.CENTER handles horizontal centering.
			paint.getTextBounds(count, 0, count.length(), bounds);
			canvas.drawText(count, MarkerIconFactory.clusterMarkerBaseCached.getWidth() / 2,
					MarkerIconFactory.clusterMarkerBaseCached.getHeight() / 2 + ((bounds.bottom - bounds.top) / 2), paint);

			// Drawn last, over the disc and the count, as with the category pin.
			canvas.drawBitmap(MarkerIconFactory.clusterMarkerBaseCached, 0, 0, paint);

			// Check density
			int deviceDensity = MyApplication.getAppResources().getDisplayMetrics().densityDpi;
			if (deviceDensity == DisplayMetrics.DENSITY_LOW)
			{
				Bitmap scaled = Bitmap.createScaledBitmap(resultBmp, (int) (resultBmp.getWidth() * 0.5f),
						(int) (resultBmp.getHeight() * 0.5f), true);
				resultBmp.recycle();
				bDescriptor = BitmapDescriptorFactory.fromBitmap(scaled);
			} else if (deviceDensity == DisplayMetrics.DENSITY_MEDIUM)
			{
				Bitmap scaled = Bitmap.createScaledBitmap(resultBmp, (int) (resultBmp.getWidth() * 0.75f),
						(int) (resultBmp.getHeight() * 0.75f), true);
				resultBmp.recycle();
				bDescriptor = BitmapDescriptorFactory.fromBitmap(scaled);
			} else
			{
				bDescriptor = BitmapDescriptorFactory.fromBitmap(resultBmp);
			}

			cachedBitmapDescriptors.put(count, bDescriptor);
		}

		return bDescriptor;
	}

	/**
	 * Throws IOException when the asset is missing, which makes getCategoryIcon fall through to
	 * the web.
	 */
	private static Bitmap getBitmapFromAssets(String strName) throws IOException
	{
		AssetManager assetManager = MyApplication.getAppContext().getAssets();

		InputStream inputStream = assetManager.open(strName);
		return BitmapFactory.decodeStream(inputStream);
	}

	/**
	 * Throws IOException when the cache directory is unavailable or the file is missing, which
	 * sends getCategoryIcon to its next source. A file that exists but does not decode returns
	 * null without trying the other sources.
	 */
	private static Bitmap getBitmapFromCacheDir(String filename) throws IOException
	{
		File cacheDir = ImageLoaderManager.getImageLoaderCacheDir(MyApplication.getAppContext());
		if (cacheDir == null)
			throw new IOException("ImageLoader cacheDir is null");
		File in = new File(cacheDir, filename);
		FileInputStream fis = new FileInputStream(in);
		return BitmapFactory.decodeStream(fis);
	}

	/**
	 * Tries three sources, each only after the previous one throws: the cache file, then the
	 * asset, then the download.
	 */
	public static Bitmap getCategoryIcon(String iconName)
	{
		Bitmap catBmp;

		String requestUri = String.format(CATEGORY_ICON_BASE_URL, iconName);
		// The hash of the full URL, as a decimal string that may be negative, names the cache
		// file; the same name is used for both reading and writing.
		String filename = String.valueOf(requestUri.hashCode());
		try
		{
			catBmp = getBitmapFromCacheDir(filename);
		} catch (IOException ex)
		{
			ex.printStackTrace();
			try
			{
				catBmp = getBitmapFromAssets(String.format("ApiCache/" + ICON_NAME, iconName));
				// Copies the asset into the cache directory so later lookups succeed at the first
				// source.
				cacheCategoryIcon(catBmp, filename);
			} catch (IOException exp)
			{
				exp.printStackTrace();
				// Null on any download or decode failure; cacheCategoryIcon skips null, so nothing
				// is written.
				catBmp = getBitmapFromWeb(requestUri);
				cacheCategoryIcon(catBmp, filename);
			}
		}
		return catBmp;
	}

	/**
	 * Runs synchronously on the calling thread. Any exception, including a failed cast when the
	 * content is not a stream, is printed and turned into null.
	 */
	public static Bitmap getBitmapFromWeb(String requestUrl)
	{
		Bitmap bitmap;
		try
		{
			URL url = new URL(requestUrl);
			InputStream istream = (InputStream) url.getContent();
			bitmap = BitmapFactory.decodeStream(istream);
		} catch (Exception e)
		{
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;

	}

	/**
	 * Writes the bitmap as PNG into the image loader cache directory under filename. A null bitmap
	 * is ignored, and IO errors are only printed.
	 */
	private static void cacheCategoryIcon(Bitmap bitmap, String filename)
	{
		if (bitmap != null)
		{
			try
			{
				File cacheDir = ImageLoaderManager.getImageLoaderCacheDir(MyApplication.getAppContext());
				File out = new File(cacheDir, filename);
				FileOutputStream fos = new FileOutputStream(out);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				byte[] bytes = baos.toByteArray();
				fos.write(bytes);
				fos.close();

			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Recycle cached marker drawables
	 */
	public static void clearCachedBitmaps()
	{
		if (MarkerIconFactory.clusterMarkerBaseCached != null)
		{
			MarkerIconFactory.clusterMarkerBaseCached.recycle();
			MarkerIconFactory.clusterMarkerBaseCached = null;
		}

		if (MarkerIconFactory.categoryMarkerBaseCached != null)
		{
			MarkerIconFactory.categoryMarkerBaseCached.recycle();
			MarkerIconFactory.categoryMarkerBaseCached = null;
		}

		// Because the descriptor map is cleared too, the next request for any key redraws from
		// freshly decoded base images.
		cachedBitmapDescriptors.clear();
	}
}
