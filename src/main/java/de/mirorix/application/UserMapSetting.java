/*
 * Persists map display choices in "preferences_offline_settings", the same file UserOfflineSetting
 * uses: offline mode, extra map content, the chosen base layer and per-layer sub-layer toggles.
 * Enum values are stored by their name() and read back with valueOf.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.framework.UserSetting;
import de.mirorix.maps.MapLayerType;

public class UserMapSetting extends UserSetting {
    private static final String KEY_SELECTED_MAP_LAYER = "selected_map_layer";
    private static final String KEY_OFFLINE_MODE_ENABLED = "offline_mode_enabled";
    private static final String KEY_SHOW_ADDITIONAL_MAP_CONTENT = "show_additional_map_content";

    public UserMapSetting(Context context) {
        super(context, "preferences_offline_settings");
    }

    public boolean offlineModeEnabled() {
        return getBoolean(KEY_OFFLINE_MODE_ENABLED, false);
    }

    public void setOfflineModeEnabled(boolean offline_mode) {
        setBoolean(KEY_OFFLINE_MODE_ENABLED, offline_mode);
    }

    /**
     * Additional content defaults to shown when the key is missing, while offline mode defaults to
     * off.
     */
    public boolean showAdditionalMapContent() {
        return getBoolean(KEY_SHOW_ADDITIONAL_MAP_CONTENT, true);
    }

    public void setShowAdditionalMapContent(boolean additional) {
        setBoolean(KEY_SHOW_ADDITIONAL_MAP_CONTENT, additional);
    }

    public void setSelectedMapLayer(MapLayerType layerType) {
        setString(KEY_SELECTED_MAP_LAYER, layerType.name());
    }

    /**
     * Returns null both when no layer was ever chosen and when the stored name no longer matches a
     * MapLayerType constant. The latter case prints the exception instead of throwing it.
     */
    public MapLayerType getSelectedMapLayer() {
        String layerType = getString(KEY_SELECTED_MAP_LAYER, null);
        if (layerType != null) {
            try {
                return MapLayerType.valueOf(layerType);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each main/sub-layer pair gets its own boolean key, formed by joining the two enum names with
     * an underscore. The same pair with the roles swapped gives a different key.
     */
    public void setSubLayerState(MapLayerType mainLayerType, MapLayerType subLayerType, boolean enabled) {
        setBoolean(mainLayerType.name() + "_" + subLayerType.name(), enabled);
    }

    public boolean getSubLayerState(MapLayerType mainLayerType, MapLayerType subLayerType, boolean defaultValue) {
        return getBoolean(mainLayerType.name() + "_" + subLayerType.name(), defaultValue);
    }

}
