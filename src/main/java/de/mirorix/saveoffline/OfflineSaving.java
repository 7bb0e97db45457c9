package de.mirorix.saveoffline;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.utils.Log;

/**
 * Starts saving the object of a details screen offline (from its options menu): tells the user
 * what is saved and, on confirmation, lets the screen (an IOfflineSaver) save it.
 */
public class OfflineSaving {

	/**
	 * @param activity the details screen; it must be an IOfflineSaver, else nothing happens
	 * @param type the type of the shown object (DetailedTourOrPoiType name), it chooses the wording
	 */
	public static void start(final SherlockFragmentActivity activity, String type) {
		// Checked before the dialog, so the cast in onClick cannot fail.
		if (!(activity instanceof IOfflineSaver)) {
			Log.e(OfflineSaving.class, activity.getClass().getSimpleName() + " cannot save objects offline");
			return;
		}
		// the same hint as on the offline tab: "Touren werden mit dem entsprechenden
		// Kartenausschnitt gespeichert ..."
		String objects = activity.getString(DetailedTourOrPoiType.isTour(type) ? R.string.Touren : R.string.Interessante_Punkte);
		String message = objects + activity.getString(
				R.string._werden_mit_dem_entsprechenden_Kartenausschnitt_gespeichert_und_zum_Merkzettel_hinzugefuegt__Die_Karte_benoetigt_unter_Umstaenden_sehr_viel_Speicherplatz_);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.Offline_speichern)
				.setMessage(message)
				.setPositiveButton(R.string.Offline_speichern, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This uses the overload without a listener, so this class learns nothing
						// of how the saving ends.
						dialog.dismiss();
						((IOfflineSaver) activity).startOfflineSaving();
					}
				})
				.setNegativeButton(R.string.Abbrechen, null)
				.show();
	}
}
