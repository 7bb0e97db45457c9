package de.mirorix.saveoffline;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Setting;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.utils.DownloadProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Callable mechanism for downloading additional Files, visualized by a dialog window.
 *
 */
public class DownloadFileTask extends AsynchronousTask<String, Object, String> {

	/** Progressdialog for Handling and User Feedback */
	private DownloadProgressDialog progressDialog;
	/** Acitivty to run this task */
	private Activity activity;
	/** Type of additional resource that is downloaded(audio, media, ...) */
	public static final String TYPE_ADDITIONAL_MEDIA_DOWNLOAD = "audio";
	/** Constant for reset Progressbar behavior */
	private static final int RESET_PROGRESSBAR = 0;
	/** Constant for Updateing Progressbar */
	private static final int PUBLISH_TO_USER = 1;
	/** Distinguishing between additionalMediaDownload or standard filedownload */
	private boolean additionalMediaDownload;
	/** Position of currently loaded file (only relevant for additional Media File Download) */
	private int currentFilePosition;
	/** File object for last download (used when canceled) */
	private File destinationFile;
	/** type of downloaded resource (first parameter of the task) */
	private String thisType;
	/** Flag indicating if file download was paused */
	private boolean paused = false;
	/** Set when every file was downloaded */
	private boolean succeeded;

	/**
	 * Creates a new DownloadFileTask.
	 * @param activity 
	 * @param additionalMediaDownload whether additional media files are downloaded
	 */
	public DownloadFileTask(Activity activity, boolean additionalMediaDownload) {
		// Index 0 of the task parameters is the resource type; download URLs start at index 1.
		this.activity = activity;
		this.additionalMediaDownload = additionalMediaDownload;
		// Wenn zusätzliche Inhalte geladen werden sollen, letzte bekannte Position einstellen, sonst bei 1 beginnen
		// Taken here, so that a pause before the download has begun stores this position.
		currentFilePosition = additionalMediaDownload ? Setting.dialogs().getDownloadFilePosition() : 1;
	}

	/**
	 * Pausing is a cancel with the paused flag set first, so onCancelled can tell a pause apart
	 * from an abort and store the resume position.
	 */
	public void pause() {
		paused = true;
		cancel(false);
	}

    @Override
    protected void onPreExecute() {

        progressDialog = new DownloadProgressDialog(activity, MyApplication.getStringValue(R.string.Datei_wird_heruntergeladen___), false);

        if (additionalMediaDownload) {
            // Only additional media downloads get a Pause button, because only they resume from a
            // stored position.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, MyApplication.getStringValue(R.string.Pause), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    paused = true;
                    cancel(false);
                }
            });
        }

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, MyApplication.getStringValue(R.string.Abbrechen), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancels without interrupting; the copy loop notices isCancelled() after its
                // current 1024-byte chunk.
                cancel(false);
            }
        });

        progressDialog.show();
    }


    @Override
    protected String doInBackground(String... params) {


        // Externer Speicher verfügbar?
        File cacheDirectory = MyApplication.getCacheDirectory();
        // Without a cache directory nothing can be written, so the whole batch fails before any
        // connection is opened.
        if (cacheDirectory == null) {
            return MyApplication.getStringValue(R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_);
        }

        // Anzahl fehlgeschlagener Downloads
        int failFileCount = 0;

        // Parameter holen
        thisType = params[0];

        // Dateien laden
        while (currentFilePosition < params.length && !isCancelled()) {
            // Sends the 1-based file number and params.length; onProgressUpdate subtracts one, so
            // with params of length 4 the dialog shows "file 2 of 3".
            publishProgress(RESET_PROGRESSBAR, currentFilePosition, params.length);
            String downloadURL = params[currentFilePosition];
            HttpURLConnection connection = null;

            try {
                // Destination File anlegen
                String filename = URLEncoder.encode(downloadURL, "utf-8");
                // The whole URL, URL-encoded, becomes the file name, so each URL maps to its own
                // cache file; "+" is turned back into "%20" so spaces are encoded the same way as
                // in the request URL.
                destinationFile = new File(cacheDirectory, filename.replace("+", "%20"));

                // Creates an empty file even if the download later fails; onPostExecute and
                // onCancelled delete only the last destinationFile.
                destinationFile.createNewFile();

                // Netzwerkverbindung öffnen
                connection = (HttpURLConnection) new URL(downloadURL.replace(" ", "%20")).openConnection();

                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.connect();

                // getContentLength() returns -1 when the server sends no length, and then the
                // space check below always passes.
                long bytesToLoad = connection.getContentLength();
                progressDialog.setBytesToLoad(connection.getContentLength());

                // Überprüfe, ob genügend Speicherplatz vorhanden ist
                if (SdcardHelper.instance().bytesAvailableOnSdCard() < bytesToLoad) {
                    // Returns from inside the loop, so the remaining files are skipped and the
                    // connection is not disconnected.
                    return MyApplication.getStringValue(R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_);
                }

                // Input-Stream
                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

                // Output-Stream
                FileOutputStream fos = new FileOutputStream(destinationFile);
                BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);


                // Datei herunterladen
                long fullRead = 0;
                byte[] data = new byte[1024];
                int read;

                // A read of 0 bytes keeps the loop going; only end of stream (-1) or a cancel ends
                // it.
                while ((read = in.read(data, 0, 1024)) >= 0 && !isCancelled()) {
                    bout.write(data, 0, read);

                    // fullRead is boxed as Long, which onProgressUpdate casts back to Long for
                    // PUBLISH_TO_USER.
                    publishProgress(PUBLISH_TO_USER, fullRead += read);
                }

                // Output und Input stream schließen und Downloadverbindung trennen
                bout.close();
                in.close();
                connection.disconnect();

            } catch (Exception e) {
                // Any failure counts the file as failed and moves on to the next one, so one bad
                // URL does not stop the batch.
                if (connection != null) {
                    connection.disconnect();
                }
                e.printStackTrace();
                failFileCount++;
                currentFilePosition++;
                continue;
            }

            // Checked after the file has been closed so a cancel during the copy keeps
            // currentFilePosition on the unfinished file, which is the position stored on pause.
            if (isCancelled()) {
                break;
            }

            destinationFile = null;
            currentFilePosition++;
        }

        // Download abgeschlossen, jetzt Erfolg testen
        succeeded = failFileCount == 0;
        if (params.length == 2) {
            // A single file gives only success or failure; several files give a count.
            return failFileCount > 0 ? MyApplication.getStringValue(R.string.Download_fehlgeschlagen_) : MyApplication.getStringValue(R.string.Download_erfolgreich_);
        } else {
            // Files skipped by a cancel are not counted as failed, but a cancelled task never
            // reaches onPostExecute.
            int successFileCount = (params.length - 1) - failFileCount;
            return String.format(MyApplication.getStringValue(R.string._d_von__d_Dateien_erfolgreich_heruntergeladen_), successFileCount, params.length - 1);
        }
    }


    @Override
    protected void onProgressUpdate(Object... values) {

        // Erstes Objekt holen
        Integer updateType = (Integer) values[0];

        // Operation ausführen
        switch (updateType) {
            case RESET_PROGRESSBAR:
                progressDialog.resetProgressOne();

                // Parameter holen
                Integer currentFile = (Integer) values[1];
                // values[2] is params.length, which includes the type at index 0, so one is
                // subtracted to get the number of files.
                Integer fileCount = (Integer) values[2] - 1;

                // Anzeige, wenn mehr als eine Datei heruntergeladen wird
                if (fileCount > 1) {
                    progressDialog.getDialogMessage().setText(MyApplication.getStringValue(R.string.Datei_) + currentFile.toString() + MyApplication.getStringValue(R.string._von_) + fileCount.toString() + MyApplication.getStringValue(R.string._wird_heruntergeladen___));
                }
                break;

            case PUBLISH_TO_USER:
                // setLoadedBytes receives the running total for the current file, not a per-chunk
                // amount.
                progressDialog.setLoadedBytes((Long) values[1], 1);
                break;

        }
    }


    @Override
    protected void onPostExecute(String result) {
        // Dialog entfernen
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Erfolg überprüfen
        if (succeeded) {
            // bei Download zusätzlicher Medien den Download als abgeschlossen markieren
            if (additionalMediaDownload) {
                // Marks the stored resume position as finished only after a fully successful
                // additional media download.
                Setting.dialogs().setDownloadFinished();
            }

            // The media player is started only for the audio type on a details screen; a failure
            // there is logged and does not change the toast.
            if (thisType.equals(TYPE_ADDITIONAL_MEDIA_DOWNLOAD) && activity instanceof DetailsTabActivity) {
                try {
                    ((DetailsTabActivity) activity).initializeMediaPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // bei Misserfolg die zuletzt geladene Datei löschen
        else if (destinationFile != null) {
            // On a failed result only the last file, if it did not complete, is removed; earlier
            // files, whether complete or not, stay in the cache.
            destinationFile.delete();
        }

        Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onCancelled() {
        // Dismissing a dialog whose activity is finishing could throw, so that case is skipped.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }

        // unvollständige Datei löschen
        if (destinationFile != null) {
            // The file being written at cancel time is incomplete, so it is always removed, also
            // on pause; resuming reloads it from the same position.
            destinationFile.delete();
        }

        final int result;

        if (additionalMediaDownload && paused) {
            result = R.string.Download_pausiert_;
            // Stores the index of the interrupted file so the next run starts again at that file.
            Setting.dialogs().setDownloadPosition(currentFilePosition);

            // Add a notification
			final NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

            // Create Intent for resume the current download
            Intent notificationIntent = new Intent(activity, MainActivity.class);
            // MainActivity receives the resume position as the "DownloadPaused" extra.
            notificationIntent.putExtra("DownloadPaused", currentFilePosition);

            // Titel je nach enthaltenen Medien wählen
            final String notificationTitle;
            if (AppProperties.includeAudioGuide() && AppProperties.includeVideoGuide()) {
                notificationTitle = MyApplication.getStringValue(R.string.Zusaetzliche_Medieninhalte);
            } else {
                notificationTitle = AppProperties.includeAudioGuide() ? MyApplication.getStringValue(R.string.Zusaetzliche_Audioinhalte) : MyApplication.getStringValue(R.string.Zusaetzliche_Videoinhalte);
            }

            Notification notification = new NotificationCompat.Builder(activity.getApplicationContext())
				.setSmallIcon(R.drawable.icon)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setContentTitle(notificationTitle)
				.setContentText(MyApplication.getStringValue(R.string.Download_unterbrochen___Jetzt_fortsetzen___))
				.setContentIntent(PendingIntent.getActivity(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		
            // use the hashCode of the current file position as ID
            int notificationID = Integer.valueOf(currentFilePosition).hashCode();

            notificationManager.notify(notificationID, notification);

        } else {
            result = R.string.Download_abgebrochen_;
        }

        Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
    }
}
