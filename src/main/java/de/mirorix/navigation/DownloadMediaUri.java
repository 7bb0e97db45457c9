/*
 * Offers the configured additional media files for download. It decodes their URL-encoded links,
 * puts the target folder name first and shows a yes, no or later dialog on the UI thread. No
 * intent is returned, so the caller gets null and all further work runs through the dialog. Yes
 * starts a DownloadFileTask with the whole array, and each button records whether the offer should
 * appear again.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.Setting;
import de.mirorix.saveoffline.DownloadFileTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadMediaUri extends NavigationUri {

	public DownloadMediaUri() {
		super("menu://downloadAdditionalMedia");
	}

	@Override
	public Intent createIntent(final Activity parent, String headerText, String uri) {
		// The stored download position is cleared before each new offer.
		Setting.dialogs().clearDownloadPosition();
		String[] mediaFiles = AppProperties.getMediaFiles();
		// There is one slot more than there are files because index 0 holds the folder; two files
		// give an array of three, with the files at 1 and 2.
		final String[] downloadLinks = new String[mediaFiles.length + 1];
		// the first entry names the target folder
		downloadLinks[0] = "audio";
		
		
			// Decoding stops at the first failure, and the remaining slots stay null.
			try {
				for(int i = 1; i < downloadLinks.length; i++){
					downloadLinks[i] = URLDecoder.decode(mediaFiles[i-1], "UTF-8");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
		// Posting to the UI thread lets this method run from a thread other than the UI thread.
		parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDownloadFilesDialog(parent, downloadLinks);
			}
		});
		
		return null;
	}
	
	
	/**
	 * The dialog is not cancelable, so one of the three buttons must be chosen. Only No turns the
	 * repeat offer off; Yes and Later keep it on.
	 */
	private void showDownloadFilesDialog(final Activity parent, final String[] downloadLinks){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setMessage(R.string.download_audio_start_msg)
				.setCancelable(false)
				.setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int id) {
						 DownloadFileTask task = new DownloadFileTask(parent, true);
						 task.execute(downloadLinks);
						 dialog.dismiss();
						 Setting.dialogs().setShowDownloadAdditionalMediaDialog(true);
					}
				})
				.setNeutralButton(R.string.Nein, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int id) {
						dialog.dismiss();
						Setting.dialogs().setShowDownloadAdditionalMediaDialog(false);
					}
				})
				.setNegativeButton(R.string.Spaeter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Setting.dialogs().setShowDownloadAdditionalMediaDialog(true);
					}
				});
			
		AlertDialog downloadFilesDialog = builder.create();
		downloadFilesDialog.show();
	}

}
