/*
 * Builds the layout descriptions for the splash, main, sub and category screens from drawable,
 * boolean, string and color resources, and works out the info button flags. Each getter creates
 * its object on the first call and keeps it in a field. The season check through
 * SeasonalUtils.isSummer therefore runs once per layout per instance, and a later season change
 * does not swap the background.
 */
package de.mirorix.application;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.SeasonalUtils;

public class MenuLayoutSettings extends PropertyLoader {

  private NavigationLayout mMainMenuLayout;

  private NavigationLayout mSubMenuLayout;

  private NavigationLayout mCategoryMenuLayout;

  private ScreenLayout mSplashScreenLayout;

  private Boolean useBlackInfoButton = null;

  private Boolean showInfoButton = null;

  public MenuLayoutSettings() {

  }

  public ScreenLayout getSplashScreenLayout() {

    if (mSplashScreenLayout == null) {
      mSplashScreenLayout = new ScreenLayout(SeasonalUtils.isSummer() ? R.drawable.splash
          : R.drawable.splash_winter,
          getBoolean(R.bool.splash_align_background_image_on_top),
          getBoolean(R.bool.splash_show_outdooractive_footer));
    }

    return mSplashScreenLayout;
  }

  public NavigationLayout getMainScreenLayout() {

    if (mMainMenuLayout == null) {
      // The margins are read as strings and parsed with Float.parseFloat, so these resources must
      // exist and hold float text. parseFloat throws on null or malformed input, and nothing here
      // catches it.
      mMainMenuLayout = new NavigationLayout(SeasonalUtils.isSummer() ? R.drawable.mainbackground
          : R.drawable.mainbackground_winter,
          getBoolean(R.bool.align_background_image_on_top),
          getBoolean(R.bool.show_outdooractive_footer), MenuLayoutType.getMenuLayoutType(),
          Float.parseFloat(getString(R.string.mainlist_margin_top_percent)),
          Float.parseFloat(getString(R.string.mainlist_margin_bottom_percent)),
          R.color.table_divider_color);
    }

    return mMainMenuLayout;
  }

  public NavigationLayout getSubScreenLayout() {

    if (mSubMenuLayout == null) {
      // The footer is fixed to false for submenus. The layout type comes from
      // MenuLayoutType.getSubmenuLayoutType, which turns ICONGRIDADAC into ICONLISTADAC.
      mSubMenuLayout = new NavigationLayout(
          SeasonalUtils.isSummer() ? R.drawable.tablebackground : R.drawable.tablebackground_winter,
          getBoolean(R.bool.submenu_align_background_image_on_top), false,
          MenuLayoutType.getSubmenuLayoutType(),
          Float.parseFloat(getString(R.string.submenulist_margin_top_percent)),
          Float.parseFloat(getString(R.string.submenulist_margin_bottom_percent)),
          R.color.table_divider_color_submenu);
    }

    return mSubMenuLayout;
  }

  public NavigationLayout getCategoryScreenLayout() {

    if (mCategoryMenuLayout == null) {
      // Uses the same resources as the sub layout, except that the layout type is always LIST
      // whatever is configured.
      mCategoryMenuLayout = new NavigationLayout(
          SeasonalUtils.isSummer() ? R.drawable.tablebackground : R.drawable.tablebackground_winter,
          getBoolean(R.bool.submenu_align_background_image_on_top), false, MenuLayoutType.LIST,
          Float.parseFloat(getString(R.string.submenulist_margin_top_percent)),
          Float.parseFloat(getString(R.string.submenulist_margin_bottom_percent)),
          R.color.table_divider_color_submenu);
    }

    return mCategoryMenuLayout;
  }

  public boolean useBlackInfoButton() {
    if (useBlackInfoButton == null) {
      useBlackInfoButton = getBoolean(R.bool.use_black_info_button);
    }

    // The black variant is only reported when the info button is shown at all. When an info menu
    // exists, this returns false even if use_black_info_button is true.
    return showInfoButton() && useBlackInfoButton;
  }

  public boolean showInfoButton() {
    if (showInfoButton == null) {
      // Stored inverse of AppProperties.hasInfoMenu().
      showInfoButton = !AppProperties.hasInfoMenu();
    }

    return showInfoButton;
  }
}
