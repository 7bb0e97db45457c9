/*
 * Persists application-level values through the UserSetting getters and setters under
 * PREFERENCES_APPLICATION_KEY. These are the first-run flag, the version code, update-check times,
 * splash rotation, per-aspect id lists and deletion-check times. Time checks compare stored epoch
 * milliseconds with System.currentTimeMillis. A never-stored time reads as 0, so the first check
 * always reports the action as due.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.framework.UserSetting;
import de.mirorix.objects.TreeType;
import de.mirorix.tracing.UsageTracing;
import de.mirorix.utils.UnitUtils;

public class UserApplicationSetting extends UserSetting {

  private static final String KEY_VERSION_CODE = "version_code";

  private static final String KEY_NEXT_SPLASH_SCREEN_INDEX = "NextSplashIndex";

  private static final String KEY_VIRGIN = "virgin";

  private static final String KEY_LAST_UPDATE_TIME = "lastUpdateTime";

  private static final String KEY_CHECK_FOR_UPDATE = "checkForUpdate";
  
  private static final String KEY_LAST_UPDATE_CHECK_TIME = "lastUpdateCheckTime";

  // ===========================================================
  // Constructor
  // ===========================================================

  public UserApplicationSetting(Context context) {
    super(context, Setting.PREFERENCES_APPLICATION_KEY);
  }

  // ===========================================================
  // Public Methods
  // ===========================================================

  public int getRandomSplashScreenIndex(int splashScreenCount) {
    // Round-robin: the stored value is the next index to hand out. With splashScreenCount 3, the
    // calls return 0, 1 and 2; then the stored 3 exceeds 2 and resets, so 0 is returned again. The
    // value written back is always one past the returned index.
    int index = getInteger(KEY_NEXT_SPLASH_SCREEN_INDEX, 0);

    if (index > (splashScreenCount - 1)) {
      index = 0;
    }

    setInteger(KEY_NEXT_SPLASH_SCREEN_INDEX, index + 1);

    return index;
  }

  public boolean isVirgin() {
    // Defaults to true when the key is absent, until setIsVirgin(false) is called.
    return getBoolean(KEY_VIRGIN, true);
  }

  public void setIsVirgin(boolean isVirgin) {
    setBoolean(KEY_VIRGIN, isVirgin);
  }

  public int getVersionCode() {
    return getInteger(KEY_VERSION_CODE, -1);
  }

  public void setVersionCode(int versionCode) {
    setInteger(KEY_VERSION_CODE, versionCode);
  }

  public long getLastUpdateTime() {
    return getLong(KEY_LAST_UPDATE_TIME, 0);
  }

  public void setLastUpdateTime(long lastUpdateTime) {
    setLong(KEY_LAST_UPDATE_TIME, lastUpdateTime);
  }

  public boolean updateCheckAllowed() {
    return getBoolean(KEY_CHECK_FOR_UPDATE, true);
  }

  public void setUpdateCheckAllowed(boolean enabled) {
    setBoolean(KEY_CHECK_FOR_UPDATE, enabled);
  }

  public boolean timeToUpdate() {
    long lastTime = getLong(KEY_LAST_UPDATE_CHECK_TIME, 0);
    long current = System.currentTimeMillis();
    
    // Due when strictly more than ONE_DAY_MILLIS has passed since the time stored by
    // setLastTimeOfUpdateCheck.
    return lastTime + UnitUtils.ONE_DAY_MILLIS < current; // 24 hours
  }
  
  public void setLastTimeOfUpdateCheck(long timeInMillis) {
    setLong(KEY_LAST_UPDATE_CHECK_TIME, timeInMillis);
  }
  
  public boolean checkForDeletedObjects(String setKey, TreeType treeType) {
    
    StringBuilder builder = new StringBuilder(setKey);
    // The key is setKey + "_" + treeType.name(), so the same setKey keeps a separate timestamp for
    // each tree type.
    builder.append("_").append(treeType.name());
    
    long time = getLong(builder.toString(), 0);
    long current = System.currentTimeMillis();
    
    return current - time > UnitUtils.HALF_DAY_MILLIS; // 12 hours
  }
  
  public void setCheckedForDeletedObjects(String setKey, TreeType treeType) {
    
    StringBuilder builder = new StringBuilder(setKey);
    // Must build the key exactly as checkForDeletedObjects does, or the stored time would never be
    // read back.
    builder.append("_").append(treeType.name());
    
    setLong(builder.toString(), System.currentTimeMillis());
  }
  
  // -----------------------------------
  // Helper
  // -----------------------------------

  public String getIdsForAspect(UsageTracing.Aspect aspect) {
    // Ids are kept as one comma-separated string under the aspect's lowercase name. An unset
    // aspect yields an empty string.
    return getString(aspect.lowercaseName(), "");
  }

  public void addIdToAspect(UsageTracing.Aspect aspect, String ids) {
    String oldIds = getIdsForAspect(aspect);
    String newIds;

    // check for old ids
    if (oldIds != null && oldIds.length() > 0) {
      // A comma is only inserted between existing and new ids: "12" plus "34" gives "12,34", while
      // an empty list gives just "34".
      StringBuilder builder = new StringBuilder(oldIds);
      newIds = builder.append(",").append(ids).toString();
    } else {
      newIds = ids;
    }

    setString(aspect.lowercaseName(), newIds);
  }

  public void removeDetailsFromAspect(UsageTracing.Aspect aspect, String ids) {
    String allIds = getIdsForAspect(aspect);

    // remove all occurrences of ids
    allIds = allIds.replace(ids, "");

    // when already written ids are removed then the string will start with a ','
    if (allIds.startsWith(",")) {
      // remove the starting ',' if there is one
      allIds = allIds.substring(1);
    }

    // Trace: removing "12" from "12,34" leaves ",34", which the check above turns into "34". Only
    // a leading comma is stripped.
    setString(aspect.lowercaseName(), allIds);
  }
}
