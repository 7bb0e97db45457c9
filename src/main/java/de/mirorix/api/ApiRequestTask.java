package de.mirorix.api;

import android.app.ProgressDialog;

import de.mirorix.framework.AsynchronousTask;
import de.mirorix.framework.ProgressTimer;

import java.util.TimerTask;

/**
 * An asynchronous task which can be used to send ApiRequests and to deliver
 * the result to a response listener.
 * 
 * @param <TResult>
 *            The class of the object that contains the response of a
 *            ApiRequest.
 */
public abstract class ApiRequestTask<TResult> extends AsynchronousTask<ApiRequest, Void, TResult> {
	/** Access to the UI thread and its context. */
	private ApiAccess mApi;
	private boolean mProgressEnabled;
	private int mMessageResId;
	/** Progress dialog shown while the task is running. */
	private ProgressDialog mProgressDialog;
	private ProgressTimer mProgressTimer;

	/** Location where the result is stored until it is delivered. */
	private TResult mResult;
	/**
	 * Current response listener (shall be called, when result is transferred)
	 */
	private IResponseListener<TResult> mResponseListener;
	/** current listener to display messages in UI thread */
	private IMessageListener mMessageListener;

	protected ApiRequestTask(ApiAccess api, IMessageListener listener) {
		attach(api, listener);
	}

	/**
	 * Enables a progress dialog while the task is running. WARNING: This dialog
	 * consists of a non cancelable progress spinner. You must ensure that the
	 * request will be handled properly.
	 */
	public void enableProgressDialog(int messageResId) {
		mProgressEnabled = true;
		mMessageResId = messageResId;
	}

	/**
	 * Attaches the API access and the listener for messages.
	 * 
	 * @param api
	 *            used to access the context and to synchronize with the UI
	 *            thread
	 * @param listener
	 *            receives the messages of this task
	 */
	public void attach(ApiAccess api, IMessageListener listener) {
		mApi = api;
		mMessageListener = listener;
	}

	/**
	 * Drops the references to the API access and the message listener.
	 */
	public void detach() {
		mApi = null;
		mMessageListener = null;
	}

	public void showProgress() {
		// Without enableProgressDialog no timer exists, so hideProgress must skip its lock in the
		// same case.
		if (!mProgressEnabled) {
			// do nothing
		} else {
			mProgressTimer = new ProgressTimer();
			mProgressTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mApi.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Locks the same timer as hideProgress, so a dialog is never shown
							// after the timer has been cancelled on the UI thread.
							synchronized (mProgressTimer) {
								if (!mProgressTimer.isCancelled()) {
									mProgressDialog = ProgressDialog.show(mApi.getContext(), "", mApi.getContext()
											.getString(mMessageResId), true, false);
								}
							}
						}
					});
				}
			}, 0);
		}
	}

	public void hideProgress() {
		if (!mProgressEnabled) {
			// do nothing
		} else {
			// Showing and dismissing are serialized on the timer; cancelling first stops a pending
			// show from opening a dialog that nobody would dismiss.
			synchronized (mProgressTimer) {
				mProgressTimer.cancel();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Will submit the result to the set response listener.
	 */
	public void applyResult() {
		// A result is delivered at most once; it is kept until a listener is set, and both are
		// cleared afterwards.
		if (mResult != null && mResponseListener != null) {
			// handle result in the callback of the current response listener
			mResponseListener.onResponseReceived(mResult);
			// the result has been delivered
			mResult = null;
			mResponseListener = null;
		}
	}

	/** Stores the callback for processing the result. */
	protected void setResponseListener(IResponseListener<TResult> listener) {
		mResponseListener = listener;
	}

	@Override
	protected void onPreExecute() {
		showProgress();
	}

	@Override
	protected void onPostExecute(TResult result) {
		// The dialog is hidden before the result is handed on, so the listener runs without the
		// spinner.
		hideProgress();
		mResult = result;
		applyResult();
	}

	protected void notifyListener(IMessage message) {
		// The message is silently dropped while the task is detached.
		if (mMessageListener != null) {
			mMessageListener.onMessageOccurred(message);
		}
	}

	protected void run(ApiRequest request) {
		runOnThreadPool(request);
	}

	protected ApiAccess getApi() {
		return mApi;
	}

	public interface IResponseListener<TResult> {
		/**
		 * Will be called when a new response has been received.
		 */
		public void onResponseReceived(TResult result);
	}

	public static interface IMessageListener {
		public void onMessageOccurred(IMessage message);
	}

	public static interface IMessage {
		public int getResourceIdentifier();

		public String getName();
	}
}
