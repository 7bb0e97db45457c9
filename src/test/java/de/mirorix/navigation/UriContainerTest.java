/*
 * Checks how `NavigationItemsHelper.getIntentFromUri` turns URIs into intents for activities, with
 * their extras, and how `canHandleUri` answers for some schemes. It also checks `ResolveUriTask`,
 * which resolves an item on the thread pool. The task then either starts an activity for a result,
 * starts nothing, or shows a toast when no activity can open the intent. Every intent is built
 * against a started `MainActivity`.
 */
package de.mirorix.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.activities.SkiresortActivity;
import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.activities.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class UriContainerTest {

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own fresh
	 * `MainActivity`.
	 */
	private final Activity mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();

	private Intent intent(String uri) {
		// "Kopf" is the header text passed in; some URIs replace it with their own.
		return NavigationItemsHelper.getIntentFromUri(mActivity, uri, "Kopf");
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void moreSpecificUrisWinByOrder() {
		// The path part after `tours/` becomes `externObjectIds`, the `sort` query value becomes
		// `startTabKey`, and the list runs in mode 14.
		Intent list = intent("menu://tours/12,34?sort=ranking");
		assertEquals(DetailListTabActivity.class.getName(), target(list));
		assertEquals("12,34", list.getStringExtra("externObjectIds"));
		assertEquals("ranking", list.getStringExtra("startTabKey"));
		assertEquals(14, list.getIntExtra("ACTIVITY_MODE", 0));

		Intent object = intent("menu://tour/2841");
		assertEquals(DetailsTabActivity.class.getName(), target(object));
		assertEquals("2841", object.getStringExtra("objectId"));

		assertEquals(SkiresortActivity.class.getName(), target(intent("menu://skiresorts")));
		assertEquals("Skigebiete", intent("menu://skiresorts").getStringExtra("headerText"));
		assertEquals(DetailListTabActivity.class.getName(), target(intent("menu://skiresortsList")));

		Intent info = intent("menu://impressum");
		assertEquals(SubmenuNavigationActivity.class.getName(), target(info));
		// The info URI passes a whole menu as a parcelable extra, and its first item is
		// "Impressum".
		NavigationItem infoMenu = info.getParcelableExtra("navigationMenu");
		assertEquals("Impressum", infoMenu.getNavigationItem(0).getTitle());
	}

	@Test
	public void webAndFileUris() {
		Intent page = intent("file://impressum.html");
		assertEquals(WebViewActivity.class.getName(), target(page));
		assertEquals("file:///android_asset/impressum.html", page.getStringExtra("url"));
		// The `http-nonavigation` scheme is rewritten to plain `http`, and the intent asks to hide
		// the navigation bar. An ordinary `https` URI sets the extra to false.
		Intent bare = intent("http-nonavigation://example.com/a");
		assertEquals("http://example.com/a", bare.getStringExtra("url"));
		assertTrue(bare.getBooleanExtra("hideNavigationBar", false));
		assertFalse(intent("https://example.com").getBooleanExtra("hideNavigationBar", true));
		// A scheme that nothing handles gives no intent at all.
		assertNull(intent("unknown://x"));
		assertTrue(NavigationItemsHelper.canHandleUri("submenu://3"));
		assertFalse(NavigationItemsHelper.canHandleUri("menu://nothing"));
	}

	@Test
	public void resolvingStartsForResultOrTellsWhenNothingOpensTheUri() {
		resolve("Merkzettel", "menu://memos/memo");
		ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(DetailListTabActivity.class.getName(), target(started.intent));
		assertEquals(433, started.requestCode);
		// Starting for a result also records a plain start, so this call takes it off that list
		// and the null check below sees only later starts.
		shadowOf(mActivity).getNextStartedActivity();

		resolve("Nichts", "unknown://x");
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		// An unhandled URI neither starts an activity nor shows a toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		// From here on, Robolectric throws `ActivityNotFoundException` for intents that no
		// activity resolves, so the `market` URI ends in the "no activity found" toast.
		shadowOf(mActivity.getApplication()).checkActivities(true);
		resolve("App", "market://myapp");
		assertEquals(mActivity.getString(de.mirorix.alpregio.ADACWandernTourscanner.R.string.no_activity_found_msg),
				ShadowToast.getTextOfLatestToast());
	}

	private void resolve(String title, String uri) {
		ResolveUriTask task = new ResolveUriTask(mActivity);
		task.runOnThreadPool(new NavigationItem(title, uri));
		// Polls up to 2000 rounds of 5 ms, about 10 s, idling the main looper so that the task's
		// main-thread steps run until it is finished. An interrupt ends the wait early.
		for (int i = 0; i < 2000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
