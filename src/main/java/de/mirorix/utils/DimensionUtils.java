/*
 * Screen-geometry helpers that convert between dp and pixels, read status-bar and action-bar
 * heights, and derive layout values from the display size. The ratio and padding methods compare
 * the usable height (screen height minus status bar, and action bar in the WithActionBar variants)
 * with a height derived from the width. That width-based height is 1.5 times the width, or the
 * width scaled by the main background's aspect ratio. DisplaySize records width, height and
 * density, and maps altitudes so that half the screen height stands for 6000 meters.
 */
package de.mirorix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MenuLayoutType;
import de.mirorix.application.MyApplication;

public class DimensionUtils
{

  public static float getNoContentSpaceRatioWithActionBar(Activity activity)
  {
    return getNoContentSpaceRatio(activity, DimensionUtils.getActionBarHeight(activity));
  }

  public static float getNoContentSpaceRatio(Activity activity)
  {
    return getNoContentSpaceRatio(activity, 0);
  }

  public static int getPaddingForCorrectScaling(Activity activity)
  {
    return getPaddingForCorrectScaling(activity, 0);
  }

  public static int getPaddingForCorrectScalingWithActionBar(Activity activity)
  {
    return getPaddingForCorrectScaling(activity, getActionBarHeight(activity));
  }

  /**
   * Only icon-grid layouts are adjusted: one grid row needs width/3 plus spacing. Example: width
   * 1080, spacing 20 and height 1920 need 19.79%. With margins 40 top and 45 bottom only 15% is
   * left, so top becomes 100 - 19.79 - 45 = 35.21.
   */
  public static float getMarginTop(MenuLayoutType type, float marginTopInPercent, float marginBottomInPercent,
      Activity activity)
  {
    if (type == MenuLayoutType.ICONGRID || type == MenuLayoutType.ICONGRIDTRANSPARENT)
    {
      int width = activity.getResources().getDisplayMetrics().widthPixels;
      int spacing = activity.getResources().getDimensionPixelSize(R.dimen.iconnavigation_item_spacing);

      float neededHeightInPixels = (width / 3f) + spacing;
      float neededHeightInPercent = neededHeightInPixels * 100 / getDisplaySize(activity).getScreenHeight();
      if (neededHeightInPercent > 100 - marginTopInPercent - marginBottomInPercent)
      {
        marginTopInPercent = 100 - neededHeightInPercent - marginBottomInPercent;
      }
    }

    return marginTopInPercent;
  }

  public static int getStatusBarHeight(Context context)
  {
    int result = 0;
    // Looks up the platform dimension by name; the result stays 0 when no such resource exists.
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0)
    {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public static int getActionBarHeight(Context context)
  {
    int result = 0;
    final TypedValue value = new TypedValue();
    // From API 11 the platform attribute is read, below it ActionBarSherlock's; the result stays 0
    // when the theme does not resolve it.
    if (Build.VERSION.SDK_INT >= 11)
    {
      if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
        result = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }
    else if (context.getTheme().resolveAttribute(com.actionbarsherlock.R.attr.actionBarSize, value, true))
      result = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    return result;
  }

  public static DisplaySize getDisplaySize(Activity activity)
  {
    return new DisplaySize(activity.getWindowManager().getDefaultDisplay(), activity.getBaseContext().getResources()
        .getDisplayMetrics());
  }

  /**
   * Percentage by which the usable height exceeds 1.5 times the width, minus the bars. Example:
   * 720x1280, status bar 50, no action bar: visible 1230, needed 1030, giving 19.4. Wider screens
   * clamp to 0.
   */
  private static float getNoContentSpaceRatio(Activity activity, int actionBarHeight)
  {
    DisplaySize displaySize = DimensionUtils.getDisplaySize(activity);

    // The action bar height is counted only through actionBarHeight, which the WithActionBar variant
    // passes.
    float nonVisibleHeight = DimensionUtils.getStatusBarHeight(activity) + actionBarHeight;
    float visibleHeight = displaySize.getScreenHeight() - nonVisibleHeight;
    float neededHeight = displaySize.getScreenWidth() * 1.5f - nonVisibleHeight;

    return Math.max(0.0f, (visibleHeight / neededHeight - 1) * 100.0f);
  }

  private static int getPaddingForCorrectScaling(Activity activity, int actionBarHeight)
  {
    // inJustDecodeBounds fills only outWidth and outHeight, without decoding the bitmap.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(MyApplication.getAppResources(), R.drawable.mainbackground, options);

    DisplaySize displaySize = DimensionUtils.getDisplaySize(activity);
    int screenHeight = displaySize.getScreenHeight();
    int screenHeightWithoutNonContentSpace = screenHeight - DimensionUtils.getStatusBarHeight(activity)
        - actionBarHeight;

    // The background scaled to screen width is width*outHeight/outWidth high, multiplied before
    // dividing in integers. Example: width 720 and a 1000x2000 image give 1440; with 1230 usable
    // the padding is 210.
    return Math.max(0, displaySize.getScreenWidth() * options.outHeight / options.outWidth
        - screenHeightWithoutNonContentSpace);
  }

  public static int dpToPx(Context ctx, int dp)
  {
    DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
    // Scales by the horizontal physical dpi over the 160 baseline rather than by density: 10 dp at
    // xdpi 320 gives 20 px.
    return Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
  }

  public static int pxToDp(Context ctx, int px)
  {
    DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
    return Math.round(px / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
  }

  public static void setImageBounds(Context ctx, Drawable image, int dp)
  {
    if (image != null)
    {
      int width = dpToPx(ctx, dp);
      // The height keeps the drawable's intrinsic aspect ratio for the given width in dp.
      float ratio = (float) image.getIntrinsicHeight() / (float) image.getIntrinsicWidth();
      int height = (int) (width * ratio);
      image.setBounds(0, 0, width, height);
    }
  }

  public static class DisplaySize
  {
    private int mWidth;
    private int mHeight;
    private float mDensityMultiplier;
    private float mHeightPerThousendMeters;

    public DisplaySize()
    {
      // Fixed fallback of 480x800 pixels at density 2.
      mWidth = 480;
      mHeight = 800;
      mDensityMultiplier = 2.0f;
      mHeightPerThousendMeters = getZeroHeight() / 6f;
    }

    public DisplaySize(Display display, DisplayMetrics metrics)
    {
      mWidth = display.getWidth();
      mHeight = display.getHeight();
      mDensityMultiplier = metrics.density;
      mHeightPerThousendMeters = getZeroHeight() / 6f;
    }

    public int getScreenWidth()
    {
      return mWidth;
    }

    public int getScreenHeight()
    {
      return mHeight;
    }

    public float getZeroHeight()
    {
      // Integer division happens before the float conversion, so height 801 gives 400.
      return mHeight / 2;
    }

    public int getScaleWidth()
    {
      return mWidth / 15;
    }

    public float getAltitudeHeight(long altitude)
    {
      // Example: height 1280 gives a zero height of 640 and about 106.67 pixels per 1000 m, so
      // 3000 m maps to 320.
      return altitude * mHeightPerThousendMeters / 1000f;
    }

    public float getScaledTextSize(int textSize)
    {
      // Multiplies by metrics.density, or 2 for the default constructor.
      return textSize * mDensityMultiplier;
    }
  }
}
