/*
 * Tracks where offline map data lives, in "preferences_offline_settings": whether an additional SD
 * card or a manual directory is used, their paths, and a set of recently chosen manual
 * directories. Choosing a manual directory records it in the recent set and switches manual mode
 * on in one commit. Reading the recent set yields only directories that still hold the offline
 * tile database.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.framework.UserSetting;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class UserOfflineSetting extends UserSetting {
    private static final String KEY_ADDITIONAL_SD_DIRECTORY = "additional_sd_directory";
    private static final String KEY_USE_MANUAL_DIRECTORY = "use_manual_directory";
    private static final String KEY_MANUAL_DIRECTORY = "manual_directory";
    private static final String KEY_RECENT_MANUAL_DIRECTORIES = "recent_manual_directories";
    private static final String KEY_USE_ADDITIONAL_SD = "use_additional_sd";

    public UserOfflineSetting(Context context) {
        super(context, "preferences_offline_settings");
    }

    public boolean useAdditionalSdCard() {
        return getBoolean(KEY_USE_ADDITIONAL_SD, false);
    }

    /**
     * Returns null when no path was stored.
     */
    public String getAdditionalSdDirectory() {
        return getPreferences().getString(KEY_ADDITIONAL_SD_DIRECTORY, null);
    }

    public boolean useManualDirectory() {
        return getBoolean(KEY_USE_MANUAL_DIRECTORY, false);
    }

    public String getManualDirectory() {
        return getPreferences().getString(KEY_MANUAL_DIRECTORY, null);
    }

    public void setUseAdditionalSdCard(boolean enabled) {
        setBoolean(KEY_USE_ADDITIONAL_SD, enabled);
    }

    public void setAdditionalSdDirectory(String directory) {
        getPreferences().edit().putString(KEY_ADDITIONAL_SD_DIRECTORY, directory).commit();
    }

    public void setUseManualDirectory(boolean enabled) {
        setBoolean(KEY_USE_MANUAL_DIRECTORY, enabled);
    }

    /**
     * The recent set comes back already filtered, so writing it back together with the new entry
     * also prunes stored paths that no longer hold tile data. The three keys go into one editor
     * and are committed together.
     */
    public void setManualDirectory(String directory) {
        Set<String> recentItems = getRecentManualDirectories();
        recentItems.add(directory);
        getPreferences().edit().putString(KEY_MANUAL_DIRECTORY, directory)
                .putStringSet(KEY_RECENT_MANUAL_DIRECTORIES, recentItems)
                .putBoolean(KEY_USE_MANUAL_DIRECTORY, true).commit();
    }

    /**
     * A path survives only if it is an existing directory containing "offline_tiles.sqlite" or its
     * "-journal" file. The filtered result is a new set and is not written back here.
     */
    public Set<String> getRecentManualDirectories() {
        Set<String> recentDirectories = getPreferences().getStringSet(
                KEY_RECENT_MANUAL_DIRECTORIES, new HashSet<String>());
        Set<String> filteredDirectories = new HashSet<String>();
        for (String nextDirectory : recentDirectories) {
            File file = new File(nextDirectory);
            if (file != null && file.exists() && file.isDirectory()) {
                File mapFile = new File(file, "offline_tiles.sqlite");
                File mapJounral = new File(file, "offline_tiles.sqlite-journal");
                if (mapFile.exists() || mapJounral.exists()) {
                    filteredDirectories.add(nextDirectory);
                }
            }
        }
        return filteredDirectories;
    }
}
