package de.mirorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import de.mirorix.utils.AssetUtils;

/**
 * Drives the app's screens in Robolectric as a user would: reads what a screen shows, taps an
 * entry by its text and follows to the screen that opens.
 */
public class ScreenDriver {

	private static final String ASSETS = "file:///android_asset/";

	private Activity mCurrent;

	/** The last intent for another app, shown once by describe. */
	private Intent mExternal;

	public ScreenDriver(Class<? extends Activity> start) {
		// setup() takes the activity through create, start, resume and visible before settling.
		mCurrent = Robolectric.buildActivity(start).setup().get();
		settle();
	}

	/** Starts at the screen that the intent names, as another screen or app would start it. */
	@SuppressWarnings("unchecked")
	public ScreenDriver(Intent start) throws ClassNotFoundException {
		// The class comes from the intent's component, so the intent must name one explicitly.
		mCurrent = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(start.getComponent().getClassName()), start).setup().get();
		settle();
	}

	/**
	 * Drops the location singleton, which keeps the location manager of an earlier test's
	 * application, so that it takes this test's.
	 */
	public static void freshLocations() throws ReflectiveOperationException {
		// The field name must match the private static field of LocationManagement. Setting it to
		// null makes the next access build the singleton anew.
		java.lang.reflect.Field unique = de.mirorix.location.LocationManagement.class.getDeclaredField("unique");
		unique.setAccessible(true);
		unique.set(null, null);
	}

	/**
	 * Drops the location singleton (see freshLocations) and switches the GPS on.
	 *
	 * @return the location manager of this test's application
	 */
	public static LocationManager freshGps() throws ReflectiveOperationException {
		freshLocations();
		LocationManager locations = (LocationManager) de.mirorix.application.MyApplication.getAppContext()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// GPS is enabled only in the shadow; locations come only through simulateLocation.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return locations;
	}

	public Activity current() {
		return mCurrent;
	}

	/** @return the last intent that a tap sent to another app (mail, phone, browser), null for none */
	public Intent external() {
		return mExternal;
	}

	/**
	 * Runs the main looper until the background tasks are done, for at most ten seconds.
	 */
	public void settle() {
		// The main looper idles every 20 ms while a progress dialog shows, for at most 10 s. It
		// stops at once when a start is pending, so follow takes it without waiting out the
		// dialog.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (shadowOf(mCurrent).peekNextStartedActivity() != null) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end && backgroundWork());
		// A last idle runs whatever the final round posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean backgroundWork() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing ProgressDialog holds settle; other dialogs do not.
		return dialog != null && dialog.isShowing() && dialog instanceof android.app.ProgressDialog;
	}

	/**
	 * @return the visible texts of the screen, rows of lists and grids included, in view order
	 */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		collect(mCurrent.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		collect(view, texts, false);
	}

	/**
	 * @param row true for the rows of a list or grid, which are collected whether on the screen or
	 *            not
	 */
	private static void collect(View view, List<String> texts, boolean row) {
		// This check comes before the visibility check: a web view without size fails
		// getGlobalVisibleRect and would be skipped.
		if (view instanceof WebView && view.isShown()) {
			// Robolectric gives web views no size
			texts.add("[page] " + pageText((WebView) view));
		}
		// Rows come fresh from the adapter and are never attached, so isShown and the visible rect
		// are always false for them. Only their own visibility decides.
		if (row ? view.getVisibility() != View.VISIBLE : (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
			// Pages are counted from 1, e.g. current item 1 of 3 gives "[page 2 of 3]".
			texts.add("[page " + (((ViewPager) view).getCurrentItem() + 1) + " of " + ((ViewPager) view).getAdapter().getCount() + "]");
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			// Every adapter row is collected, not only those laid out. A row with texts
			// "Zugspitze" and "13 m" becomes "- Zugspitze | 13 m".
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				List<String> rowTexts = new ArrayList<String>();
				collect(list.getAdapter().getView(i, null, list), rowTexts, true);
				texts.add("- " + join(rowTexts));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts, row);
			}
		}
	}

	private static String join(List<String> texts) {
		StringBuilder joined = new StringBuilder();
		for (String text : texts) {
			joined.append(joined.length() > 0 ? " | " : "").append(text);
		}
		return joined.toString();
	}

	/**
	 * Taps the first visible view with this text (a list or grid row: clicks its item) and follows
	 * to the screen it opens.
	 *
	 * @return true when a screen opened
	 */
	public boolean tap(String text) {
		// only what this tap starts is followed
		while (shadowOf(mCurrent).getNextStartedActivity() != null) {
		}
		// Rows are searched through the adapter first because rows scrolled off are not child
		// views that find could reach.
		if (tapRow(mCurrent.getWindow().getDecorView(), text)) {
			return follow();
		}
		View view = find(mCurrent.getWindow().getDecorView(), text);
		ViewPager pager = findPager(mCurrent.getWindow().getDecorView());
		// If the text is not visible, pager pages are tried from the first. The pager stays at the
		// page where the text was found, or at the last page.
		for (int page = 0; view == null && pager != null && page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			view = find(mCurrent.getWindow().getDecorView(), text);
		}
		if (view == null) {
			throw new IllegalArgumentException("no \"" + text + "\" on the screen " + mCurrent.getClass().getSimpleName());
		}
		click(view);
		return follow();
	}

	private boolean follow() {
		settle();
		Intent next = shadowOf(mCurrent).getNextStartedActivity();
		// An intent without a component goes to another app: it is kept for external() and
		// describe, and no screen opens.
		if (next != null && next.getComponent() == null) {
			mExternal = next;
		}
		if (next == null || next.getComponent() == null) {
			return false;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			// The started activity becomes the current screen; the driver keeps no reference to
			// the previous one.
			mCurrent = Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		settle();
		return true;
	}

	private static void click(View view) {
		// The walk starts with the tapped view itself. An AdapterView parent gets an item click
		// for the child under it. Otherwise the first clickable view on the way up is clicked, and
		// the view itself is clicked when none is.
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			View parent = (View) child.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
			if (child.isClickable()) {
				child.performClick();
				return;
			}
		}
		view.performClick();
	}

	/**
	 * Clicks the first row of a list or grid on the screen that shows the text.
	 */
	private static boolean tapRow(View view, String text) {
		if (!view.isShown()) {
			return false;
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				List<String> rowTexts = new ArrayList<String>();
				View row = list.getAdapter().getView(i, null, list);
				collect(row, rowTexts, true);
				// The match is exact, against each single text of the row; the first matching row
				// in view order wins.
				if (rowTexts.contains(text)) {
					// The row is a fresh view that is not in the list. The item click only needs
					// its position and id.
					list.performItemClick(row, i, list.getItemIdAtPosition(i));
					return true;
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (tapRow(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static ViewPager findPager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ViewPager pager = findPager(group.getChildAt(i));
				if (pager != null) {
					return pager;
				}
			}
		}
		return null;
	}

	/**
	 * @return the text of the page that the web view shows, without its tags
	 */
	private static String pageText(WebView webView) {
		ShadowWebView shadow = shadowOf(webView);
		String html = null;
		if (shadow.getLastLoadDataWithBaseURL() != null) {
			html = shadow.getLastLoadDataWithBaseURL().data;
		} else if (shadow.getLastLoadedUrl() != null && shadow.getLastLoadedUrl().startsWith(ASSETS)) {
			html = AssetUtils.getContent(webView.getContext(), shadow.getLastLoadedUrl().substring(ASSETS.length()));
		}
		if (html == null) {
			// With no HTML at hand the URL is shown, or "null" when nothing was loaded.
			return String.valueOf(shadow.getLastLoadedUrl());
		}
		// Head and scripts are dropped first, then tags, and whitespace is collapsed. E.g.
		// "<p>Bayern</p>\n<ul><li>Allgäu</li></ul>" gives "Bayern Allgäu".
		return html.replaceAll("(?s)<head>.*</head>|<script.*?</script>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
	}

	private static View find(View view, String text) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return what the screen shows: its class, title, texts, and a toast or dialog message
	 */
	public String describe() {
		StringBuilder out = new StringBuilder();
		out.append("== ").append(mCurrent.getClass().getSimpleName()).append(": ").append(mCurrent.getTitle()).append('\n');
		for (String text : texts()) {
			out.append("   ").append(text).append('\n');
		}
		if (mExternal != null) {
			out.append("   [intent for another app] ").append(mExternal.toUri(0)).append('\n');
			// Shown once: after this, external() returns null until the next tap to another app.
			mExternal = null;
		}
		// The latest toast of the whole test is printed by every later describe, not only right
		// after it appeared.
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("   [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}
}
