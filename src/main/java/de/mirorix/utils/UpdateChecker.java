/*
 * Checks for a newer app version and offers an update. execute proceeds only when checks are
 * allowed, timeToUpdate agrees and wifi is available. It then stores the check time, reads the
 * installed version code and hands it to CheckVersionTask. That task fetches VersionInfo through
 * OAApiV1, keeps the installed code in a field for its post-execute step and shows a dialog when
 * the fetched code is higher. The dialog's buttons open the store, stop all further checks or just
 * close it.
 */
package de.mirorix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.widget.TextView;

import de.mirorix.activities.WebViewActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.Setting;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.objects.ProjectConfiguration.VersionInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UpdateChecker {

    private final Activity mActivity;

    public UpdateChecker(Activity callingActivity) {

        mActivity = callingActivity;
    }

    public void execute() {

        // wurde das überhaupt schon erlaubt?
        // pruefen ob Zeit fuer naechsten Versioncheck
        // pruefen ob Wlan vorhanden ist
        if (Setting.app().updateCheckAllowed() && Setting.app().timeToUpdate() && NetworkUtils.isWifiAvailable()) {
            // The timestamp is saved before the task starts, so it is set even when the fetch
            // later fails or finds no update.
            Setting.app().setLastTimeOfUpdateCheck(System.currentTimeMillis()); // zuletzt
            // ausgefuehrten
            // Update
            // aktualisieren
            int code = getVersionCode();
            new CheckVersionTask().runOnThreadPool(code);
        }
    }

    /**
     * doInBackground stores the code passed to runOnThreadPool in mVersionCode so onPostExecute
     * can compare it with the fetched one.
     */
    private class CheckVersionTask extends AsynchronousTask<Integer, Void, VersionInfo> {

        private int mVersionCode;

        @Override
        protected VersionInfo doInBackground(Integer... params) {

            mVersionCode = params[0];
            OAApiV1 api = OAApiV1.instance(mActivity);
            return api.getVersionInfoFromWeb();
        }

        @Override
        protected void onPostExecute(VersionInfo versionInfo) {

            // A failed fetch is only logged. The dialog appears only when the fetched code is
            // strictly greater, so an equal code shows nothing.
            if (versionInfo == null) {
                Log.d(getClass(), "Getting version info failed.");
            } else {
                int newestVersionCode = versionInfo.getVersionCode();
                if (mVersionCode < newestVersionCode) {
                    showUpdateAvailableDialog(versionInfo);
                }

            }
        }
    };

    /**
     * @return the packageName
     */
    private String getPackageName() {

        return mActivity.getPackageName();
    }

    /**
     * Returns 0 if the package lookup throws NameNotFoundException, in which case any positive
     * fetched code counts as newer.
     */
    private int getVersionCode() {

        int code = 0;
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(getPackageName(), 0);
            code = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(getClass(), "current version code: " + code);
        return code;
    }

    /**
     * The changelog is appended inside the HTML string, so Html.fromHtml renders its markup along
     * with the rest.
     */
    private void showUpdateAvailableDialog(VersionInfo versionInfo) {

        String html = mActivity.getString(R.string.Neue_Version_verfuegbar);
        if (versionInfo.hasChangeLog()) {
            html += "<br/><br/><b>" + mActivity.getString(R.string.Neue_Funktionen) + "</b><br/>" + versionInfo.getChangeLog();
        }

        TextView message = new TextView(mActivity);
        message.setText(Html.fromHtml(html));
        // setPadding takes raw pixels, so the 32 is not scaled by screen density.
        message.setPadding(32, 32, 32, 32);
        message.setTextSize(18f);
        message.setTextColor(Color.BLACK);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // setCancelable(false) keeps the back key from dismissing the dialog, so the user has to
        // pick one of the three buttons.
        builder.setTitle(R.string.Update_verfügbar).setView(message).setCancelable(false)
                .setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            Log.i(getClass(), "trying to start market activity");
                            mActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no market art, start webview
                            Intent intent = new Intent(mActivity, WebViewActivity.class);
                            try {
                                intent.putExtra("url", URLDecoder.decode("https://play.google.com/store/apps/details?id=" + getPackageName(), "UTF-8"));
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                Log.i(getClass(), "trying to start web view activity");
                                mActivity.startActivity(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        }
                    }
                }).setNegativeButton(R.string.Dialog_nie_mehr_zeigen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        // Turning the setting off makes the first condition in execute false, so
                        // no later checks run.
                        Setting.app().setUpdateCheckAllowed(false);
                    }

                }).setNeutralButton(R.string.Spaeter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Only closes the dialog; the next check happens whenever execute's
                        // conditions hold again.
                        dialog.dismiss();
                    }
                });
        AlertDialog updateDialog = builder.create();
        updateDialog.show();
    }
}
