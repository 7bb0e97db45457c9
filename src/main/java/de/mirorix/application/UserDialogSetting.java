/*
 * Wraps the shared "ApplicationPreferences" file with flags that decide whether intro,
 * additional-media and map-tile reload dialogs appear, plus the state of a paused download. Every
 * accessor is a single read or write through the UserSetting helpers.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.framework.UserSetting;

public class UserDialogSetting extends UserSetting {
    private static final String KEY_SHOW_APP_INTRO_DIALOG = "showIntro";
    private static final String KEY_HIDE_ADDITIONAL_MEDIA_DIALOG = "DontAskAgain";
    private static final String KEY_DOWNLOAD_LATER = "downloadLater";
    private static final String KEY_DOWNLOAD_FILE_POSITION = "DownloadPaused";
    private static final String KEY_SHOW_RELOAD_MAP_TILES_RECOMMENDATION = "showReloadMapRecommendation";

    public UserDialogSetting(Context context) {
        super(context, "ApplicationPreferences");
    }

    /**
     * The stored key records hiding, not showing, so the value is inverted both here and in the
     * setter. When the key is absent, the dialog is shown.
     */
    public boolean showDownloadAdditionalMediaDialog() {
        return !getBoolean(KEY_HIDE_ADDITIONAL_MEDIA_DIALOG, false);
    }

    public void setShowDownloadAdditionalMediaDialog(boolean showDialog) {
        setBoolean(KEY_HIDE_ADDITIONAL_MEDIA_DIALOG, !showDialog);
    }

    public boolean showAppIntroDialog() {
        return getBoolean(KEY_SHOW_APP_INTRO_DIALOG, true);
    }

    public void setShowAppIntroDialog(boolean showDialog) {
        setBoolean(KEY_SHOW_APP_INTRO_DIALOG, showDialog);
    }

    public void setDownloadLater(boolean later) {
        setBoolean(KEY_DOWNLOAD_LATER, later);
    }

    /**
     * The default of 1 applies only when nothing was stored, which is also the case in which
     * downloadPaused reports false.
     */
    public int getDownloadFilePosition() {
        return getInteger(KEY_DOWNLOAD_FILE_POSITION, 1);
    }

    /**
     * A download counts as paused purely by the presence of a stored position, whatever its value,
     * so clearing the key is what ends the paused state.
     */
    public boolean downloadPaused() {
        return hasKey(KEY_DOWNLOAD_FILE_POSITION);
    }

    public void setDownloadPosition(int downloadPosition) {
        setInteger(KEY_DOWNLOAD_FILE_POSITION, downloadPosition);
    }

    /**
     * Finishing drops the resume position and suppresses the additional-media dialog from then on.
     */
    public void setDownloadFinished() {
        clearDownloadPosition();
        setShowDownloadAdditionalMediaDialog(false);
    }

    public void clearDownloadPosition() {
        deleteKey(KEY_DOWNLOAD_FILE_POSITION);
    }

    public boolean showReloadMapTilesRecommendation() {
        return getBoolean(KEY_SHOW_RELOAD_MAP_TILES_RECOMMENDATION, true);
    }

    public void setShowReloadMapTilesRecommendation(boolean show) {
        setBoolean(KEY_SHOW_RELOAD_MAP_TILES_RECOMMENDATION, show);
    }
}
