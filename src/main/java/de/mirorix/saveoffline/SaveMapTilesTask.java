/*
 * Downloads map tiles for a rectangle in an AsyncTask, with a cancelable progress dialog. The
 * background thread refuses while the app is in offline mode and needs a MapSaver database. It
 * then adds the area for the layers configured for map saving, checks free space and the offline
 * quota, and blocks in saveTiles. During that call this task acts as the tile listener for
 * progress and cancellation. Success and the generic failure are shown as a Toast; any other
 * result appears in an alert that must be acknowledged.
 */
package de.mirorix.saveoffline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Setting;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.utils.DownloadProgressDialog;
import de.mirorix.utils.Log;
import de.mirorix.utils.NetworkUtils;

import java.util.List;

public class SaveMapTilesTask extends AsyncTask<Object, Integer, Integer> implements BlockingTileLoader.BlockingTileLoaderListener {

	private Context mContext;
	private DownloadProgressDialog progressDialog;
	private MapSaver mMapSaver;

	private static final int PROGRESS_RESET = 0;
	private static final int PROGRESS_LOADING = 1;

	public SaveMapTilesTask(final Context context) {
		mContext = context;
	}

	/**
	 * The params must be four Doubles in the order north, west, east, south; doInBackground casts
	 * them by position.
	 */
	public void run(final Object... params) {
		execute(params);
	}

	@Override
	protected void onPreExecute() {
		// The dialog is built on the UI thread before doInBackground. Cancel calls cancel(false),
		// which is only noticed through isCancelled() polling.
		progressDialog = new DownloadProgressDialog(mContext, MyApplication.getStringValue(R.string.Karte_wird_heruntergeladen___), false);
		progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, MyApplication.getStringValue(R.string.Abbrechen),
				new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						SaveMapTilesTask.this.cancel(false);
					}
				});
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(final Object... params) {

		// check if online available
		if (AppProperties.getOfflineSettings().isInOfflineMode()) {
			Log.i(getClass(), "No network available");
			// While in offline mode there are two messages: if a network exists and offline mode
			// is switched on in the settings, map downloads are reported as disabled; otherwise
			// the user is asked to check the connection.
			if (Setting.map().offlineModeEnabled() && NetworkUtils.isNetworkAvailable()) {
				return R.string.Der_Download_von_Karten_ist_deaktiviert_;
			} else {
				return R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
			}
		}

		mMapSaver = new MapSaver(mContext);
		if (!mMapSaver.hasDatabase()) {
			return R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_;
		}

		double north = (Double) params[0];
		double west = (Double) params[1];
		double east = (Double) params[2];
		double south = (Double) params[3];

		// get layers and add area
		List<MapLayer> mapLayers = MapLayerContainer.instance(mContext).getLayersForMapSaving();
		// The rectangle is registered for every layer meant for map saving before any size or
		// space check, because those checks use the totals MapSaver has gathered.
		mMapSaver.addArea(mapLayers, north, west, east, south);

		if (!mMapSaver.canSaveTiles()) {
			return R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_;
		}

		// get total size
		OfflineManager offlineManager = new OfflineManager(mContext);
		long bytesToLoad = mMapSaver.getBytesToLoad();
		// Refuses when the estimated tile bytes would exceed the offline storage quota kept by
		// OfflineManager.
		if (!offlineManager.allowMapSaving(bytesToLoad)) {
			return R.string.Maximale_Offline_Speichermenge_erreicht_;
		}

		progressDialog.setBytesToLoad(bytesToLoad);
		publishProgress(PROGRESS_RESET);
		// Blocks until MapSaver finishes or shouldCancel returns true.
		mMapSaver.saveTiles(this);

		if (isCancelled()) {
			return R.string.Download_fehlgeschlagen_;
		} else {
			return R.string.Download_erfolgreich_;
		}

	}

	@Override
	protected void onProgressUpdate(final Integer... values) {
		switch (values[0]) {
		case PROGRESS_RESET:
			progressDialog.resetProgressOne();
			break;
		case PROGRESS_LOADING:
			int received = values[1];
			// Each tile counts as a fixed 18000 bytes, so 10 tiles done shows as 180000.
			progressDialog.setLoadedBytes(18000L * received, 1);
			break;
		}
	}

	@Override
	protected void onPostExecute(final Integer result) {

		stopProgress();

		// Only these two ids get a short Toast; every other id is treated as an error message that
		// needs an OK.
		if (result == R.string.Download_erfolgreich_ || result == R.string.Download_fehlgeschlagen_) {
			Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
		} else {
			// there is an error
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
			alertDialog
					.setTitle(R.string.Hinweis)
					.setMessage(result)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, final int id) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = alertDialog.create();
			alert.show();
		}
	}

	@Override
	protected void onCancelled() {
		// Cancellation still closes the database connection and dismisses the dialog.
		stopProgress();
	}

	public void onTileLoaded(final TileInfo info, final int done, final int remaining) {
		Log.e(getClass(), "onTileLoaded() Done=" + done + " Remaining=" + remaining);
		// Both tile callbacks publish the running done count; remaining is only logged.
		publishProgress(PROGRESS_LOADING, done);
	}

	public void onTileAlreadyPresent(final TileInfo info, final int done, final int remaining) {
		Log.e(getClass(), "onTileAlreadyPresent() Done=" + done + " Remaining=" + remaining);
		publishProgress(PROGRESS_LOADING, done);
	}

	public boolean shouldCancel() {
		Log.e(getClass(), "shouldCancel() " + isCancelled());
		// Polled by MapSaver during saveTiles to stop after the cancel button is pressed.
		return isCancelled();
	}

	private void stopProgress() {
		if (mMapSaver != null) {
			mMapSaver.closeDatabaseConnection();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
