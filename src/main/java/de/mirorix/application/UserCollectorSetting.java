/*
 * Stores a recent altitude and, for each set definition, the collected object ids as one
 * comma-separated string under PREFERENCES_APPLICATION_KEY. loadCollectedIdList and
 * saveCollectedIdList are inverses over the key built by getCollectedObjectsIdListKey.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.bundles.SetDefinition;
import de.mirorix.framework.UserSetting;

import java.util.HashSet;
import java.util.Set;

public class UserCollectorSetting extends UserSetting {
  // ===========================================================
  // Constants
  // ===========================================================

  private static final String KEY_COLLECTED_OBJECTS = "collectedObjectsIdList";

  private static final String KEY_COLLECTED_ALTITUDE = "collectedAltitude";

  // ===========================================================
  // Constructor
  // ===========================================================

  public UserCollectorSetting(Context context) {
    super(context, Setting.PREFERENCES_APPLICATION_KEY);
  }

  // ===========================================================
  // Public Methods
  // ===========================================================

  // =======================
  // Tracking
  // =======================

  public int getRecentCollectedAltitude() {
    return getInteger(KEY_COLLECTED_ALTITUDE, 0);
  }

  public void setRecentCollectedAltitude(int recentCollectedAltitude) {
    setInteger(KEY_COLLECTED_ALTITUDE, recentCollectedAltitude);
  }

  // =======================
  // Collecting
  // =======================

  public Set<String> loadCollectedIdList(SetDefinition def) {

    // A stored "a,b," splits into "a" and "b". An unset key gives "", which splits into one empty
    // entry that the loop skips.
    String[] collectedSet = getString(getCollectedObjectsIdListKey(def), "").split(",");

    Set<String> ret = new HashSet<String>();

    for (String id : collectedSet) {

      // Blank entries are skipped, but kept ids are added untrimmed.
      if ((id == null) || id.trim().equals("")) {
        continue;

      } else {
        ret.add(id);
      }
    }

    return ret;
  }

  public void saveCollectedIdList(SetDefinition def, Set<String> ids) {

    String temp = "";

    // Each id is followed by a comma, so {a, b} becomes "a,b," in the set's iteration order. An
    // empty set stores "", which loads back as an empty set.
    for (String id : ids) {
      StringBuilder sb = new StringBuilder(temp);
      sb.append(id).append(",");
      temp = sb.toString();
    }

    setString(getCollectedObjectsIdListKey(def), temp);
  }

  // ===========================================================
  // Private Methods
  // ===========================================================

  private String getCollectedObjectsIdListKey(SetDefinition def) {

    StringBuilder builder = new StringBuilder(KEY_COLLECTED_OBJECTS);
    builder.append("_");
    builder.append(def.getTreeType().name());
    builder.append("_");
    // Only the first category id is used, so the definition must have at least one. Definitions
    // that share a tree type and a first category share one list.
    String catId = def.getCategoryIds().get(0);
    builder.append(catId);
    
    return builder.toString();
  }
}
