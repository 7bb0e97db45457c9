/*
 * Answers whether the app should behave as offline right now, and which offline saving features
 * the app resources enable. The feature flags are loaded once into nullable fields, while the
 * offline-mode check is recomputed on every call from network state.
 */
package de.mirorix.application;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.NetworkUtils;

public class OfflineSettings extends PropertyLoader implements IOfflineSettings {

  private Boolean mIncludeOfflineFunctionality = null;

  private Boolean mLimitedOfflineFunctionality = null;

  private Boolean mAllowMultipleOfflineMapDirectories = null;

  private Boolean mEnableSwissTopoOfflineSaving = null;

  private Boolean mSwissTopoOfflineDualDownloadMode = null;

  @Override
  public boolean isInOfflineMode() {
    // When offline mode is enabled in the user map setting, the result depends only on
    // isWifiAvailable; otherwise it depends on isNetworkAvailable.
    if (Setting.map().offlineModeEnabled()) {
      return !NetworkUtils.isWifiAvailable();
    } else {
      return !NetworkUtils.isNetworkAvailable();
    }
  }

  @Override
  public boolean offlineSavingEnabled() {
    if (mIncludeOfflineFunctionality == null)
      mIncludeOfflineFunctionality = getBoolean(R.bool.include_offline_functionality);

    // Limited offline saving counts as offline saving. Because || short-circuits, the limited flag
    // is only loaded when the full flag is false.
    return mIncludeOfflineFunctionality || limitedMapOfflineSavingEnabled();
  }

  @Override
  public boolean limitedMapOfflineSavingEnabled() {
    if (mLimitedOfflineFunctionality == null)
      mLimitedOfflineFunctionality = getBoolean(R.bool.limited_offline_functionality);

    return mLimitedOfflineFunctionality;
  }

  @Override
  public long getMaximumMapStorageCapacity() {
    // Computed in int arithmetic and then widened: 500*1024*1024 = 524,288,000, which is below
    // Integer.MAX_VALUE. A first factor above 2047 would overflow before widening.
    return 500 * 1024 * 1024;
  }

  @Override
  public long getMaximumMapStorageCapacityTolerance() {
    return 100 * 1024 * 1024;
  }

  @Override
  public boolean multipleOfflineMapDirectoriesEnabled() {
    if (mAllowMultipleOfflineMapDirectories == null)
      mAllowMultipleOfflineMapDirectories = getBoolean(R.bool.allow_multiple_offline_map_directories);

    return mAllowMultipleOfflineMapDirectories;
  }

  @Override
  public boolean swissTopoSavingEnabled() {
    if (mEnableSwissTopoOfflineSaving == null)
      mEnableSwissTopoOfflineSaving = getBoolean(R.bool.EnableSwissTopoOfflineSaving);

    return mEnableSwissTopoOfflineSaving;
  }

  @Override
  public boolean swissTopoDualDownloadMode() {
    if (mSwissTopoOfflineDualDownloadMode == null)
      mSwissTopoOfflineDualDownloadMode = getBoolean(R.bool.SwissTopoOfflineDualDownloadMode);

    return mSwissTopoOfflineDualDownloadMode;
  }
}
