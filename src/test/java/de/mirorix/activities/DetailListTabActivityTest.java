/*
 * Drives DetailListTabActivity through a ScreenDriver over the Wandern category. One test checks
 * that each sort tab reorders the same six tours and that the last tab shows the map fragment. The
 * other uses the contextual edit mode to copy two tours to the Merkzettel list, then removes
 * everything from that list again. Helpers open the list from an intent, read the edit menu from
 * the action context bar, tick row check boxes and find views by their text. The copy test clears
 * the memo list before copying, and it expects the list to be empty again at its end.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.ScreenDriver;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.FavoriteCategory;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.TourOrPoi;
import standin.StandInServer;

/** Job 3: the tabs of the object list and its edit mode. */
@RunWith(RobolectricTestRunner.class)
public class DetailListTabActivityTest {

	@BeforeClass
	public static void startServer() {
		// Started once before any test of the class; JUnit requires @BeforeClass methods to be
		// static.
		StandInServer.start();
	}

	/** The list of the category Wandern as the category chooser opens it. */
	private static ScreenDriver wandern() throws Exception {
		// The extras mirror how the category chooser opens the list: category mode, tree TOUR, the
		// single category id 100, and its name as both the title and the header.
		Intent intent = new Intent(MyApplication.getAppContext(), DetailListTabActivity.class);
		intent.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_CATEGORY);
		intent.putExtra("treeType", "TOUR");
		intent.putExtra("categoryIds", "100");
		intent.putExtra("categoryName", "Wandern");
		intent.putExtra("headerText", "Wandern");
		// ScreenDriver builds the activity from this intent; the tests then read rows and tap tabs
		// through it.
		return new ScreenDriver(intent);
	}

	private static List<String> rows(ScreenDriver driver) {
		// Reuses the row reader of CategoryChooserActivityTest, so both tests compare row texts
		// the same way.
		return CategoryChooserActivityTest.rows(driver);
	}

	@Test
	public void eachTabSortsTheObjectsItsWay() throws Exception {
		// Titles of the six tours; each assertion below lists them in the order its tab sorts
		// them.
		String zugspitze = "Zugspitze über das Reintal", watzmann = "Watzmann-Hocheck", alpspitz = "Alpspitz-Ferrata",
				partnach = "Durch die Partnachklamm zur Partnachalm", christlessee = "Wanderung zum Christlessee",
				thaneller = "Thaneller von Berwang";
		ScreenDriver driver = wandern();
		// Eight tabs in bar order; the rows are read once before any tap, so they show the order
		// of the tab selected on opening.
		assertEquals(List.of("Qualität", "Entfernung", "Dauer", "Strecke", "Schwierigkeit", "Alphabet", "Live-Ansicht", "Karte"),
				DetailsTabActivityTest.tabs(driver));
		assertEquals(List.of(zugspitze, watzmann, alpspitz, partnach, christlessee, thaneller), rows(driver));
		// Each tap goes by tab text and re-sorts the same six rows; for example, Dauer puts the
		// Christlessee walk first and the Zugspitze tour last.
		driver.tap("Dauer");
		assertEquals(List.of(christlessee, partnach, thaneller, alpspitz, watzmann, zugspitze), rows(driver));
		driver.tap("Strecke");
		assertEquals(List.of(alpspitz, thaneller, christlessee, partnach, watzmann, zugspitze), rows(driver));
		driver.tap("Schwierigkeit");
		assertEquals(List.of(partnach, christlessee, alpspitz, thaneller, watzmann, zugspitze), rows(driver));
		driver.tap("Alphabet");
		// Alphabet is plain text order: Alpspitz, Durch, Thaneller, Wanderung, Watzmann,
		// Zugspitze, where "Wan" comes before "Wat" because n sorts before t.
		assertEquals(List.of(alpspitz, partnach, thaneller, christlessee, watzmann, zugspitze), rows(driver));
		// the last tab, beyond the width of the bar
		driver.current().getActionBar().selectTab(driver.current().getActionBar().getTabAt(7));
		// settle runs before the lookup, so the tab change has taken effect when the fragment
		// manager is asked.
		driver.settle();
		// findFragmentByTag returns null when no fragment has the tag MAP, so the test would then
		// fail with a NullPointerException instead of an assertion.
		assertTrue(((DetailListTabActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("MAP").isVisible());
	}

	/** The menu of the edit mode, as its bar shows it. */
	private static Menu editMode(ScreenDriver driver) {
		// Edit mode is started through the options menu item detaillistfragment_menu_edit.
		DetailsTabActivityTest.select(driver, DetailsTabActivityTest.menu(driver), R.id.detaillistfragment_menu_edit);
		// The edit menu is not in the options menu; it sits in the platform's internal context
		// bar, whose last child is taken as the ActionMenuView holding the items.
		ViewGroup bar = (ViewGroup) driver.current().findViewById(com.android.internal.R.id.action_context_bar);
		return ((ActionMenuView) bar.getChildAt(bar.getChildCount() - 1)).getMenu();
	}

	/** Checks the box of the row that shows the text. */
	private static void check(ScreenDriver driver, String title) {
		// Each row is built fresh from the adapter and searched for the title; the first matching
		// row has its check box ticked.
		ListView list = (ListView) driver.current().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (findText(row, title) != null) {
				((CheckBox) row.findViewById(R.id.detaillist_item_checkbox)).setChecked(true);
				return;
			}
		}
		// No row shows the title, so the test fails with the title as the message.
		throw new AssertionError(title);
	}

	/** Taps the entry of the dialog that shows the text. */
	private static void tapInDialog(String text) {
		// Searches the whole view tree of the latest dialog. The matching text view is often not
		// clickable itself, so the loop climbs to the nearest clickable parent. If the text is
		// absent, findText returns null and isClickable throws.
		View view = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		// Idling the main looper runs the work the click posted before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search: the view is tested before its children, and the first match in child
	 * order wins. Returns null when no view shows exactly this text.
	 */
	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The instanceof test in the loop condition ends the loop at once for views that are not
		// groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Collects the menu item titles in menu order, so a whole menu can be compared with one
	 * assertEquals.
	 */
	private static List<String> titles(Menu menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	@Test
	public void theEditModeCopiesToAListAndRemovesFromIt() throws Exception {
		FavoritesAccess.IFavoritesManager favorites = FavoritesAccess.getManager(MyApplication.getAppContext());
		// Empties the memo list first, so the copy result and the final empty check do not depend
		// on what earlier tests left there.
		favorites.removeFromFavoritesCategory(new ArrayList<TourOrPoi>(favorites.getFavorites("default")), FavoriteCategory.MEMOS);
		ScreenDriver driver = wandern();
		Menu edit = editMode(driver);
		// a category list saves and copies; it has nothing to move, remove or delete
		assertEquals(List.of("Alle auswählen", "Auswahl aufheben", "Offline speichern", "Kopieren"), titles(edit));
		// Copy with nothing checked shows the no-selection toast, which is read back as the latest
		// toast.
		edit.performIdentifierAction(R.id.detaillisttabactivity_actionmode_copy, 0);
		assertEquals(driver.current().getString(R.string.Sie_haben_keine_Auswahl_getroffen_), ShadowToast.getTextOfLatestToast());

		// Two of the six rows are ticked; copying them opens the list chooser dialog, where
		// Merkzettel is tapped.
		check(driver, "Watzmann-Hocheck");
		check(driver, "Alpspitz-Ferrata");
		edit.performIdentifierAction(R.id.detaillisttabactivity_actionmode_copy, 0);
		tapInDialog("Merkzettel");
		List<String> memos = new ArrayList<String>();
		// Memos are read back as titles; containsAll allows other memos to be present, and the
		// list's text serves as the failure message.
		for (TourOrPoi memo : favorites.getFavorites("default")) {
			memos.add(memo.getTitle());
		}
		assertTrue(memos.toString(), memos.containsAll(List.of("Watzmann-Hocheck", "Alpspitz-Ferrata")));
		// After the copy, the activity's result intent carries FORCE_REFRESH set to true.
		assertTrue(shadowOf(driver.current()).getResultIntent().getBooleanExtra("FORCE_REFRESH", false));

		driver = new ScreenDriver(MainActivity.class);
		driver.tap("Favoriten");
		driver.tap("Merkzettel");
		// Only the result of the second Merkzettel tap is asserted; that tap must land in a
		// DetailListTabActivity.
		assertTrue(driver.tap("Merkzettel"));
		assertEquals(DetailListTabActivity.class, driver.current().getClass());
		// sections by kind
		assertEquals(List.of("Touren", "Alpspitz-Ferrata", "Watzmann-Hocheck"), rows(driver));
		edit = editMode(driver);
		// The edit menu of a favourites list adds Verschieben and Aus Liste entfernen to the four
		// items of a category list.
		assertEquals(List.of("Alle auswählen", "Auswahl aufheben", "Offline speichern", "Kopieren", "Verschieben", "Aus Liste entfernen"), titles(edit));
		edit.performIdentifierAction(R.id.detaillisttabactivity_actionmode_select_all, 0);
		// Remove with all rows selected opens a confirmation AlertDialog, whose message is checked
		// next.
		edit.performIdentifierAction(R.id.detaillisttabactivity_actionmode_remove, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(driver.current().getString(R.string.Sollen_die_Objekte_aus_der_Liste_entfernt_werden_), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The loop idles the main looper up to 200 times with 10 ms sleeps, about two seconds,
		// until a dialog other than the confirmation is the latest one; then the memo list must be
		// empty.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == confirm; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(favorites.getFavorites("default").isEmpty());
		// the empty list tells so and closes
		Dialog empty = ShadowDialog.getLatestDialog();
		assertNotNull(empty);
		((AlertDialog) empty).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(driver.current().isFinishing());
	}
}
