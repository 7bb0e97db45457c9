/*
 * Stores the selected category and region for the filter, with separate preference files per tree
 * type, and keeps an ordered list of recently used regions as one delimited string.
 * setAsLastUsedRegion rewrites that string with the newest region first, and getLastUsedRegions
 * turns it back into Region objects by matching ids against a caller-supplied list.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.framework.UserSetting;
import de.mirorix.objects.GeocoderRegion;
import de.mirorix.objects.Region;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * User filter settings, stored separately for each tree type.
 *
 * The last used regions are also stored and restored by this class.
 */
public class UserWWFilterSetting extends UserSetting {

    public final static String KEY_SELECTED_CATEGORY_NAME = "selected_category_name";
    public final static String KEY_SELECTED_CATEGORY_IDS = "selected_category_ids";
    public final static String KEY_SELECTED_REGION_NAME = "selected_region_name";
    public final static String KEY_SELECTED_REGION_ID = "selected_region_id";

    private final static String PREFERENCES_WW_FILTER = "preferences_ww_filter";

    private static final String KEY_LAST_USED_REGIONS = "last_searched";

    /**
     * The tree type name is appended to the file name, so each TreeType reads and writes its own
     * independent set of keys.
     */
    public UserWWFilterSetting(Context context, TreeType treeType) {
        super(context, PREFERENCES_WW_FILTER + "_" + treeType.name());
    }

    public String getSelectedCategoryIds() {
        return getString(KEY_SELECTED_CATEGORY_IDS, null);
    }

    public String getSelectedCategoryName() {
        return getString(KEY_SELECTED_CATEGORY_NAME, null);
    }

    public String getSelectedRegionId() {
        return getString(KEY_SELECTED_REGION_ID, null);
    }

    public String getSelectedRegionName() {
        return getString(KEY_SELECTED_REGION_NAME, null);
    }

    /**
     * Ids and display name are committed together so the pair cannot get out of step. setRegion
     * does the same for the region pair.
     */
    public void setCategory(String selectedCategoryIds, String selectedCategoryName) {
        getPreferences().edit().putString(KEY_SELECTED_CATEGORY_IDS, selectedCategoryIds)
                .putString(KEY_SELECTED_CATEGORY_NAME, selectedCategoryName).commit();
    }

    public void setRegion(String regionId, String regionName) {
        getPreferences().edit().putString(KEY_SELECTED_REGION_ID, regionId)
                .putString(KEY_SELECTED_REGION_NAME, regionName).commit();
    }

    /**
     * The string has the form "id_geocoder&id_geocoder", where the geocoder part is optional. The
     * new id goes first, and only the first 19 stored entries are scanned, so at most 20 are kept.
     * Example: stored "7_80331&3" and a call with id "3" and "10115" give "3_10115&7_80331",
     * because the old "3" entry is skipped as a duplicate.
     */
    public void setAsLastUsedRegion(String id, String geocoderResult) {
        Set<String> addedRegionIds = new HashSet<String>();
        String[] lastUsedRegions = getPreferences().getString(KEY_LAST_USED_REGIONS, "").split("&");
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(id);
        addedRegionIds.add(id);
        if (geocoderResult != null && geocoderResult.length() > 0) {
            sBuilder.append("_");
            sBuilder.append(geocoderResult);
        }
        // Older entries are split on "_", and only the part after the first underscore is kept.
        // Any further underscore-separated text in a stored geocoder value is dropped on rewrite.
        for (int i = 0; i < lastUsedRegions.length && i < 19; i++) {
            String[] itemData = lastUsedRegions[i].split("_");
            // An empty stored string splits to a single empty entry, and this check skips it.
            if (itemData.length > 0 && itemData[0].length() > 0) {
                String regionId = itemData[0];
                if (!addedRegionIds.contains(regionId)) {
                    sBuilder.append("&");
                    sBuilder.append(regionId);
                    addedRegionIds.add(regionId);
                    if (itemData.length > 1) {
                        sBuilder.append("_");
                        sBuilder.append(itemData[1]);
                    }
                }
            }
        }
        getPreferences().edit().putString(KEY_LAST_USED_REGIONS, sBuilder.toString()).commit();
        Log.e(getClass(), "Stored: " + sBuilder.toString());
    }

    /**
     * Keeps the stored order. Ids that no longer appear in allRegions are dropped, and each match
     * is wrapped in a GeocoderRegion carrying the stored postcode, or null when the entry had
     * none.
     */
    public List<Region> getLastUsedRegions(List<Region> allRegions) {
        List<Region> result = new ArrayList<Region>();
        String[] lastSearchItems = getString(KEY_LAST_USED_REGIONS, "").split("&");
        Log.e(getClass(), "lastSearchItems: " + Arrays.toString(lastSearchItems));
        for (int i = 0; i < lastSearchItems.length; i++) {
            String[] data = lastSearchItems[i].split("_");
            if (data.length > 0 && data[0].length() > 0) {
                String postcode = null;
                if (data.length > 1) {
                    postcode = data[1];
                }
                // Linear search per entry. Only the first region with an equal id is used.
                for (Region nextRegion : allRegions) {
                    if (nextRegion.getId().equals(data[0])) {
                        result.add(new GeocoderRegion(nextRegion, postcode));
                        break;
                    }
                }
            }
        }
        return result;
    }

}
