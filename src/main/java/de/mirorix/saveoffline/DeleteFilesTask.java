package de.mirorix.saveoffline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.framework.AsynchronousTask;

/**
 * Deletes the files of file descriptions in the background (each with its after deletion
 * action), showing a progress dialog when started from a screen, and tells the listener when
 * done.
 */
public class DeleteFilesTask extends AsynchronousTask<FileDescription, Void, Void> {

	/**
	 * Told on the UI thread once the files are deleted.
	 */
	public interface FilesDeletedListener {
		void onFilesDeleted();
	}

	private final Context mContext;
	private final FilesDeletedListener mListener;
	private ProgressDialog mProgressDialog;

	/**
	 * @param listener null, or the listener told when the files are deleted
	 */
	public DeleteFilesTask(Context context, FilesDeletedListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		// A dialog needs an activity's window. For any other context, or a finishing activity, the
		// task runs without one.
		if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
			mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string._Wird_geloescht___), true, false);
		}
	}

	@Override
	protected Void doInBackground(FileDescription... fileDescriptions) {
		if (fileDescriptions != null) {
			for (FileDescription fileDescription : fileDescriptions) {
				// Null entries are skipped. A null or empty array deletes nothing, but the
				// listener is still told.
				if (fileDescription != null) {
					fileDescription.deleteFiles();
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		dismissProgress();
		if (mListener != null) {
			mListener.onFilesDeleted();
		}
	}

	@Override
	protected void onCancelled() {
		// On cancel, only the dialog goes away; the listener is not told.
		dismissProgress();
	}

	private void dismissProgress() {
		if (mProgressDialog != null) {
			// The cast holds because a dialog is only ever created for an Activity. The field is
			// cleared even when the dialog cannot be dismissed.
			if (mProgressDialog.isShowing() && !((Activity) mContext).isFinishing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}
}
