/*
 * Shows the Twitter OAuth authorization page in a full-size web view inside this dialog and
 * watches each page load for the callback url. The web view client passes the first callback url
 * to onComplete, or the first load error to onError, both through finish, which also closes the
 * dialog and its loading spinner. The shared mDone flag lets the listener hear only once, even
 * when the same callback url reaches both shouldOverrideUrlLoading and onPageStarted.
 */
package de.mirorix.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.Log;

/**
 * The OAuth authorization of Twitter in a web view: shows the authorization page and hands the
 * callback url (TwitterConnector.CALLBACK_URL with the verifier) to the listener's onComplete, a
 * page that cannot be loaded to its onError. Either ends the dialog.
 */
public class TwitterDialog extends Dialog {

	private final String mUrl;
	private final TwitterConnector.TwDialogListener mListener;
	private ProgressDialog mSpinner;
	/**
	 * Set by the first finish call; later calls to finish, and later attempts to show the spinner,
	 * do nothing once it is true.
	 */
	private boolean mDone;

	public TwitterDialog(Context context, String url, TwitterConnector.TwDialogListener listener) {
		super(context);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView below, because Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(getContext().getString(R.string._Wird_geladen_____));

		WebView webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new TwitterWebViewClient());
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(mUrl);
	}

	@Override
	public void dismiss() {
		if (mSpinner != null && mSpinner.isShowing()) {
			mSpinner.dismiss();
		}
		super.dismiss();
	}

	/**
	 * Ends the dialog once: with the callback url or with an error.
	 */
	private void finish(String callbackUrl, String error) {
		// Guards against a second report, e.g. an error arriving after the callback was already
		// handled.
		if (mDone) {
			return;
		}
		mDone = true;
		// Closes the spinner and the dialog before the listener runs, so the listener never sees
		// them still open.
		dismiss();
		if (callbackUrl != null) {
			mListener.onComplete(callbackUrl);
		} else {
			mListener.onError(error);
		}
	}

	private class TwitterWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TwitterDialog.class, "Redirecting to " + url);
			if (url.startsWith(TwitterConnector.CALLBACK_URL)) {
				finish(url, null);
				// Returning true stops the web view from loading the callback url itself.
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.startsWith(TwitterConnector.CALLBACK_URL)) {
				// some web views load the callback without asking shouldOverrideUrlLoading
				view.stopLoading();
				finish(url, null);
				return;
			}
			super.onPageStarted(view, url, favicon);
			// Without this check, a page that starts after finish would show the spinner over a
			// closed dialog.
			if (!mDone && isShowing()) {
				mSpinner.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mSpinner.isShowing()) {
				mSpinner.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e(TwitterDialog.class, "Page " + failingUrl + " not loaded: " + description);
			// The error description is what onError receives; the callback url is null here, so
			// finish takes the error branch.
			finish(null, description);
		}
	}
}
