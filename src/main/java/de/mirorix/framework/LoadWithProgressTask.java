package de.mirorix.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * An asynchronous task that shows a cancelable progress dialog on its activity while it runs.
 */
public abstract class LoadWithProgressTask<Params, Progress, Result> extends AsynchronousTask<Params, Progress, Result> {

	private final Activity mActivity;
	private final int mMessageId;
	private ProgressDialog mProgressDialog;

	public LoadWithProgressTask(Activity activity) {
		this(activity, R.string._Wird_geladen_____);
	}

	public LoadWithProgressTask(Activity activity, int messageId) {
		mActivity = activity;
		mMessageId = messageId;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * @return true when the progress dialog may be shown, i.e. the activity is still open
	 */
	protected boolean showProgress() {
		// Without an activity, or with a finishing one, no dialog is shown.
		return mActivity != null && !mActivity.isFinishing();
	}

	/**
	 * Called when the user cancels the progress dialog.
	 */
	protected abstract void onDialogCancelled();

	@Override
	protected void onPreExecute() {
		if (showProgress()) {
			// Indeterminate and cancelable. Cancelling only calls onDialogCancelled(); it does not
			// cancel the task.
			mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getString(mMessageId), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							onDialogCancelled();
						}
					});
		}
	}

	/**
	 * Subclasses overriding this must call super, or the dialog stays open.
	 */
	@Override
	protected void onPostExecute(Result result) {
		hideProgress();
	}

	@Override
	protected void onCancelled() {
		hideProgress();
	}

	public void hideProgress() {
		if (mProgressDialog != null) {
			// A finishing activity's dialog is not dismissed. The reference is dropped either way,
			// so a second call does nothing.
			if (mProgressDialog.isShowing() && !mActivity.isFinishing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}
}
