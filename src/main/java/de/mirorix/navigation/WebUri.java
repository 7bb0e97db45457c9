package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.WebViewActivity;

/**
 * Opens a web page or a page of the app's assets in the WebViewActivity. "file://page.html"
 * names an asset; a scheme with the suffix "-nonavigation" hides the navigation bar, and "feed" is
 * read as http.
 */
public final class WebUri extends NavigationUri {

	private static final String NO_NAVIGATION_SUFFIX = "-nonavigation";
	private static final String ASSET_URL = "file:///android_asset/";

	public WebUri(String scheme) {
		super(scheme + "://");
	}

	@Override
	public Intent createIntent(Activity parent, String headerText, String uri) {
		boolean hideNavigationBar = mScheme.contains(NO_NAVIGATION_SUFFIX);
		String path = uri.substring(mScheme.length());
		String url;
		if (mScheme.startsWith("file")) {
			url = path.startsWith("/") ? "file://" + path : ASSET_URL + path;
		} else if (mScheme.startsWith("feed")) {
			url = "http://" + path;
		} else {
			url = mScheme.replace(NO_NAVIGATION_SUFFIX, "") + path;
		}
		Intent intent = new Intent(parent, WebViewActivity.class);
		intent.putExtra(WebViewActivity.EXTRA_URL, url);
		intent.putExtra(WebViewActivity.EXTRA_HIDE_NAVIGATION_BAR, hideNavigationBar);
		intent.putExtra("headerText", headerText);
		return intent;
	}
}
