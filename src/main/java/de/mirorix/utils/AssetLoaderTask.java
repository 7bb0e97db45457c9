/*
 * Reads an asset's text through runOnThreadPool and shows it as HTML in a WebView; load() stores
 * the target view before it starts the read.
 */
package de.mirorix.utils;

import android.app.Activity;
import android.webkit.WebView;

import de.mirorix.framework.AsynchronousTask;

/**
 * Load asset to WebView
 */
public class AssetLoaderTask extends AsynchronousTask<String, Void, String> {
	private WebView mWebView;
	private Activity mActivity;

	public AssetLoaderTask(Activity activity) {
		mActivity = activity;
	}

	public void load(String url, WebView webView) {
		mWebView = webView;
		runOnThreadPool(url);
	}

	@Override
	protected String doInBackground(String... urls) {
		return AssetUtils.getContent(mActivity, urls[0]);
	}

	@Override
	protected void onPostExecute(String content) {
		// Null content or a finishing activity leaves the view untouched; the assets base URL
		// makes relative links in the page resolve inside the app's assets.
		if (content != null && !mActivity.isFinishing())
			mWebView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);
	}
}
