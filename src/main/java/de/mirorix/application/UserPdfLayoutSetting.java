/*
 * Persists the two PDF export choices, picture inclusion and map scale, in a separate
 * "PDF_LAYOUT_PREFERENCES" file.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.framework.UserSetting;
import de.mirorix.share.PdfLayoutOptions;

public class UserPdfLayoutSetting extends UserSetting {
    private static final String PDF_LAYOUT_PREFERENCES = "PDF_LAYOUT_PREFERENCES";
    private static final String MAP_SCALE_KEY = "mapscale";
    private static final String PICTURES_KEY = "pictures";

    public UserPdfLayoutSetting(Context context) {
        super(context, PDF_LAYOUT_PREFERENCES);
    }

    public boolean includePictures() {
        return getBoolean(PICTURES_KEY, false);
    }

    /**
     * Without a stored value the scale is SCALE_1_25000. A stored name that matches no MapScale
     * constant makes valueOf throw IllegalArgumentException to the caller.
     */
    public PdfLayoutOptions.MapScale mapScale() {
        String value = getString(MAP_SCALE_KEY, PdfLayoutOptions.MapScale.SCALE_1_25000.name());
        return PdfLayoutOptions.MapScale.valueOf(value);
    }

    /**
     * Both options are put into one editor and committed together.
     */
    public void apply(boolean includePictures, PdfLayoutOptions.MapScale mapScale) {
        getPreferences().edit().
                putBoolean(PICTURES_KEY, includePictures).
                putString(MAP_SCALE_KEY, mapScale.name()).
                commit();
    }

}
