/*
 * Central access point to the user setting objects. Each accessor builds its object on the first
 * call with the application context and returns that same instance afterwards, so all callers
 * share one object per kind. wwFilter is the exception: it constructs a new UserWWFilterSetting on
 * every call, keyed by the tree type.
 */
package de.mirorix.application;

import de.mirorix.objects.TreeType;

public class Setting {

  // ===========================================================
  // Constants
  // ===========================================================

  public static final String PREFERENCES_APPLICATION_KEY = "ApplicationPreferences";

  public static final String PREFERENCES_SETTING_KEY = "preferences_offline_settings";

  // ===========================================================
  // Fields
  // ===========================================================

  private static UserApplicationSetting applicationSetting;

  /**
   * These static fields hold the lazily created instances. Null means the matching accessor has
   * not yet been called in this process.
   */
  private static UserDialogSetting dialogSetting;

  private static UserMapSetting mapSetting;

  private static UserOfflineSetting offlineSetting;

  private static UserFavoritesSetting favoritesSetting;
  
  private static UserCommunitySetting communitySetting;

  private static UserCollectorSetting collectorSetting;

  private static UserPdfLayoutSetting pdfLayoutSetting;
  
  private static UserMapDialogSetting mapDialogSetting;

  // ===========================================================
  // Public Methods
  // ===========================================================

  public static UserApplicationSetting app() {
    if (applicationSetting == null) {
      // The context captured here is whatever getAppContext returns at first use, and it is kept
      // for the life of the stored object.
      applicationSetting = new UserApplicationSetting(MyApplication.getAppContext());
    }

    return applicationSetting;
  }

  public static UserDialogSetting dialogs() {
    if (dialogSetting == null) {
      dialogSetting = new UserDialogSetting(MyApplication.getAppContext());
    }

    return dialogSetting;
  }

  public static UserMapSetting map() {
    if (mapSetting == null) {
      // OfflineSettings.isInOfflineMode reads offlineModeEnabled from this object on every call.
      mapSetting = new UserMapSetting(MyApplication.getAppContext());
    }

    return mapSetting;
  }

  public static UserOfflineSetting offline() {
    if (offlineSetting == null) {
      offlineSetting = new UserOfflineSetting(MyApplication.getAppContext());
    }

    return offlineSetting;
  }

  public static UserCollectorSetting collector() {
    if (collectorSetting == null) {
      // UserCollectorSetting and UserApplicationSetting are both constructed with
      // PREFERENCES_APPLICATION_KEY, so their keys live in one shared store.
      collectorSetting = new UserCollectorSetting(MyApplication.getAppContext());
    }

    return collectorSetting;
  }

  public static UserFavoritesSetting favorites() {
    if (favoritesSetting == null) {
      favoritesSetting = new UserFavoritesSetting(MyApplication.getAppContext());
    }

    return favoritesSetting;
  }
  
  public static UserCommunitySetting community() {
    if (communitySetting == null) {
      communitySetting = new UserCommunitySetting(MyApplication.getAppContext());
    }

    return communitySetting;
  }

  public static UserPdfLayoutSetting pdfLayout() {
    if (pdfLayoutSetting == null) {
      pdfLayoutSetting = new UserPdfLayoutSetting(MyApplication.getAppContext());
    }

    return pdfLayoutSetting;
  }

  public static UserMapDialogSetting mapDialogs() {
    if (mapDialogSetting == null) {
      mapDialogSetting = new UserMapDialogSetting(MyApplication.getAppContext());
    }

    return mapDialogSetting;
  }

  
  public static UserWWFilterSetting wwFilter(TreeType treeType) {
    // Not stored: each call constructs a fresh object for the given tree type.
    return new UserWWFilterSetting(MyApplication.getAppContext(), treeType);
  }
}
