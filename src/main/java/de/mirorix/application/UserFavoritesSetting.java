/*
 * Holds favorites state in "ApplicationPreferences": a flag saying favorites were already
 * converted to the newer format, and the set of user-made category names.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.framework.UserSetting;

import java.util.HashSet;
import java.util.Set;

public class UserFavoritesSetting extends UserSetting {
    private static final String KEY_LOADED_COMPATIBILITY = "favorites_loaded_compatibility";
    private static final String KEY_CUSTOM_CATEGORIES = "favorite_custom_categories";

    public UserFavoritesSetting(Context context) {
        super(context, "ApplicationPreferences");
    }

    public boolean convertedToNewFavorites() {
        return getBoolean(KEY_LOADED_COMPATIBILITY, false);
    }

    public void setConvertedToNewFavorites(boolean compatibility) {
        setBoolean(KEY_LOADED_COMPATIBILITY, compatibility);
    }

    /**
     * When no set has been stored, a fresh empty HashSet is returned, so callers never receive
     * null from the default path.
     */
    public Set<String> getCategories() {
        return getStringSet(KEY_CUSTOM_CATEGORIES, new HashSet<String>());
    }

    public void setCategories(Set<String> categories) {
        setStringSet(KEY_CUSTOM_CATEGORIES, categories);
    }
}
