/*
 * Keeps per-dialog visibility flags for map screens in their own "MAP_PREFERENCES" file. Each key
 * stores a hide flag, so the getters and setters invert the value. An absent key therefore means
 * the manual or message is displayed.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.framework.UserSetting;

public class UserMapDialogSetting extends UserSetting {
    private static final String MAP_PREFERENCES = "MAP_PREFERENCES";
    private static final String KEY_HIDE_TOURPLANNER_MANUAL = "PREFERENCE_HIDE_MANUAL";
    private static final String KEY_HIDE_LOCATION_MANUAL = "PREFERENCE_HIDE_LOCATION_MANUAL";
    private static final String KEY_HIDE_BAD_NETWORK_MESSAGE = "PREFERENCE_HIDE_BAD_NETWORK_MESSAGE";

    public UserMapDialogSetting(Context context) {
        super(context, MAP_PREFERENCES);
    }

    public boolean displayTourPlannerManual() {
        return !getBoolean(KEY_HIDE_TOURPLANNER_MANUAL, false);
    }

    public boolean displayLocationManual() {
        return !getBoolean(KEY_HIDE_LOCATION_MANUAL, false);
    }

    public boolean displayBadNetworkMessage() {
        return !getBoolean(KEY_HIDE_BAD_NETWORK_MESSAGE, false);
    }

    /**
     * Passing true removes nothing; it stores false under the hide key, which reads back as
     * displayed.
     */
    public void setDisplayTourPlannerManual(boolean display) {
        setBoolean(KEY_HIDE_TOURPLANNER_MANUAL, !display);
    }

    public void setDisplayLocationManual(boolean display) {
        setBoolean(KEY_HIDE_LOCATION_MANUAL, !display);
    }

    public void setDisplayBadNetworkMessage(boolean display) {
        setBoolean(KEY_HIDE_BAD_NETWORK_MESSAGE, !display);
    }
}
