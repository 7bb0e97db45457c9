package de.mirorix.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.AppProperties;
import de.mirorix.community.CommentActivity;
import de.mirorix.community.CommunityAccess;
import de.mirorix.community.ConditionActivity;
import de.mirorix.fragments.IDetailsFragment;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationItemsHelper;
import de.mirorix.navigation.ResolveUriTask;
import de.mirorix.objects.Region;
import de.mirorix.share.SharingController;
import de.mirorix.templates.RegionTemplate;
import de.mirorix.tools.ShortcomingsDetectiveActivity;
import de.mirorix.utils.Log;
import de.mirorix.utils.MirorixWebViewClient;

/**
 * Shows a web page or an asset page (extra "url"), or for "template-region://ID" the page of that
 * region, with back and forward buttons unless the extra "hideNavigationBar" is set. Its links, and
 * those of the detail pages, are handled by handleUrlLoading.
 */
public class WebViewActivity extends ActionBarActivity {

	public static final String EXTRA_URL = "url";
	public static final String EXTRA_HIDE_NAVIGATION_BAR = "hideNavigationBar";
	/** the page of a region of the region tree (RegionListAdapter), followed by its id */
	private static final String REGION_PAGE = "template-region://";

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		mWebView = (WebView) findViewById(R.id.webview_activity_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		ProgressBar progress = (ProgressBar) findViewById(R.id.webview_activity_progress);
		final MirorixWebViewClient client;
		if (getIntent().getBooleanExtra(EXTRA_HIDE_NAVIGATION_BAR, false)) {
			findViewById(R.id.webview_activity_navigation).setVisibility(View.GONE);
			client = new MirorixWebViewClient(this, progress, null, null);
		} else {
			ImageButton back = (ImageButton) findViewById(R.id.webview_activity_back);
			ImageButton forward = (ImageButton) findViewById(R.id.webview_activity_forward);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					}
				}
			});
			forward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWebView.canGoForward()) {
						mWebView.goForward();
					}
				}
			});
			client = new MirorixWebViewClient(this, progress, back, forward);
		}
		mWebView.setWebViewClient(client);
		String url = getIntent().getStringExtra(EXTRA_URL);
		Region region = url.startsWith(REGION_PAGE) ? OAApiV1.instance(this).getCachedRegion(url.substring(REGION_PAGE.length())) : null;
		if (region != null) {
			new RegionTemplate(this).populateWebView(region, mWebView);
		} else if (savedInstanceState == null) {
			mWebView.loadUrl(url);
		} else {
			mWebView.restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Decides what a link in a web view opens: mail, phone and market links go to the system, the
	 * app's own uris to their screens, web pages to the browser when only external loading is
	 * enabled, to a new WebViewActivity when that is enabled (unless the link arrives while a page
	 * is loading, i.e. a redirect), and otherwise into the same web view.
	 */
	public static void handleUrlLoading(SherlockFragmentActivity activity, WebView view, MirorixWebViewClient client,
			String url, boolean onlyLoadExtern, boolean loadInNewActivityInstance, boolean contextUrlSet) {
		Log.d(WebViewActivity.class, "link " + url);
		boolean webUrl = url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://");
		if (handleObjectLink(activity, url)) {
			return;
		}
		if (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("market://")) {
			startView(activity, new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url)));
		} else if (!webUrl && NavigationItemsHelper.canHandleUri(url)) {
			CharSequence title = activity.getSupportActionBar().getTitle();
			new ResolveUriTask(activity).runOnThreadPool(new NavigationItem(title != null ? title.toString() : null, url));
		} else if (onlyLoadExtern && webUrl && !url.startsWith("file://")) {
			startView(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else if (loadInNewActivityInstance && !contextUrlSet) {
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra(EXTRA_URL, url);
			activity.startActivity(intent);
		} else {
			view.loadUrl(url);
		}
	}

	/**
	 * Handles the links of the detail pages: "SCHEME://" followed by what the page names.
	 *
	 * @return true when the link was one of them
	 */
	private static boolean handleObjectLink(SherlockFragmentActivity activity, String url) {
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return false;
		}
		String scheme = url.substring(0, schemeEnd);
		String rest = url.substring(schemeEnd + 3);
		if (scheme.equals("showobject")) {
			// showobject://TYPE/ID
			Intent intent = new Intent(activity, DetailsTabActivity.class);
			intent.putExtra(DetailsTabActivity.EXTRA_OBJECT_TYPE, rest.substring(0, rest.indexOf('/')));
			intent.putExtra(DetailsTabActivity.EXTRA_OBJECT_ID, rest.substring(rest.indexOf('/') + 1));
			activity.startActivity(intent);
		} else if (scheme.equals("addcomment")) {
			activity.startActivityForResult(new Intent(activity, CommentActivity.class).setData(Uri.parse(url)),
					AppProperties.NEW_COMMENT_REQUEST);
		} else if (scheme.equals("addcondition")) {
			Intent intent = new Intent(activity, ConditionActivity.class);
			intent.putExtra(ConditionActivity.EXTRA_RELATED_OBJECT, rest);
			activity.startActivityForResult(intent, AppProperties.NEW_CONDITION_REQUEST);
		} else if (scheme.equals("showsharingoptions")) {
			// showsharingoptions://TYPE/ID
			new SharingController(activity).share(rest);
		} else if (scheme.equals("sendfeedback")) {
			Intent intent = new Intent(activity, ShortcomingsDetectiveActivity.class);
			intent.putExtra(ShortcomingsDetectiveActivity.EXTRA_OBJECT_ID, rest);
			activity.startActivity(intent);
		} else if (scheme.equals("deleteobject")) {
			CommunityAccess.deleteConditionWithDialog(rest, activity);
		} else if (scheme.equals("openbookingurl")) {
			startView(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
		} else if (scheme.equals("showweather")) {
			if (activity instanceof ActionBarActivity) {
				((ActionBarActivity) activity).getActionBarManager().selectNavigationItem(activity.getSupportActionBar(),
						IDetailsFragment.DetailsTabType.WEATHER.name());
			}
		} else {
			return false;
		}
		return true;
	}

	private static void startView(SherlockFragmentActivity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(WebViewActivity.class, "nothing opens " + intent.getData());
		}
	}
}
