/*
 * Starts route guidance for a tour by opening RouteGuidanceActivity. A tour already saved offline
 * starts at once. Otherwise a dialog offers to save it first. Guidance starts on every path: when
 * saving finishes, fails or is cancelled, or right away on "later".
 */
package de.mirorix.routeguidance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.saveoffline.IOfflineSaver;
import de.mirorix.saveoffline.ISaveOfflineListener;

public class RouteGuidance {
    
    public static void start(final Activity activity, final DetailedTourOrPoi tour) {
        if (tour.isSavedOffline()) {
            startGuidance(activity, tour);
        }
        else {
            showOfflineSavingHint(activity, tour);
        }
    }
    
    private static void startGuidance(Activity activity, DetailedTourOrPoi tour) {
        // The activity reads the bundle under "guidanceinput" and the title under "headerText", so
        // these keys must match what it expects.
        Intent mapIntent = new Intent(activity, RouteGuidanceActivity.class);
        mapIntent.putExtra("guidanceinput", GuidanceInput.createBundle(tour));
        mapIntent.putExtra("headerText", tour.getTitle());
        activity.startActivity(mapIntent);
    }
    
    private static void showOfflineSavingHint(Activity activity, DetailedTourOrPoi tour) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Hinweis)
               .setMessage(R.string.Save_Offline_Hint)
               .setCancelable(false)
               .setPositiveButton(R.string.Offline_speichern, new AlertDialog.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id){
                       saveOffline(activity, tour);
                   }
               })
               .setNegativeButton(activity.getString(R.string.Spaeter), new AlertDialog.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        startGuidance(activity, tour);
                    }
               });
        
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    private static void saveOffline(Activity activity, DetailedTourOrPoi tour) {
        // The activity must implement IOfflineSaver, or this cast throws ClassCastException.
        IOfflineSaver savingActivity = (IOfflineSaver)activity;
        savingActivity.startOfflineSaving(new ISaveOfflineListener() {
            
            @Override
            public void onSavingFinished() {
                startGuidance(activity, tour);
            }
            
            @Override
            public void onSavingFailed(int reasonResId) {
                // The failure reason is ignored, and guidance starts anyway.
                startGuidance(activity, tour);
            }
            
            @Override
            public void onSavingCanceled() {
                startGuidance(activity, tour);
            }
        });
    }

}
