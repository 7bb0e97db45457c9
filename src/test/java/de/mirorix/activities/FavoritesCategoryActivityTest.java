/*
 * Tests the favourites lists through the favourites manager and through the screens. It marks a
 * tour to do and then done from the details menu, and checks that the recent list keeps the ten
 * ids added last. It also copies a hut into an own list, moves it on, and deletes the list with a
 * long tap on the favourites screen. The list helper opens any list from the main screen and waits
 * until its texts contain an expected title. Each test removes the done or memo entries it added
 * at its end, so those entries do not stay for later tests.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.mirorix.ScreenDriver;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.community.Property;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.saveoffline.OfflineSavingTest;
import standin.StandInServer;

/**
 * The favourites (job 8): to do and done from the details, the lists of the favourites screen,
 * own lists with copying, moving and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesCategoryActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** Opens a list of the favourites screen and waits for its rows. */
	private static List<String> list(String name, String expected) throws Exception {
		// Each call starts fresh from the main screen; only the second Favoriten tap and the list
		// tap are asserted.
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Favoriten");
		assertTrue(driver.tap("Favoriten"));
		assertTrue(driver.tap(name));
		// waitFor repeats the check until the joined screen texts contain the expected title, and
		// only then are the texts returned.
		OfflineSavingTest.waitFor(() -> driver.texts().toString().contains(expected));
		return driver.texts();
	}

	@Test
	public void toDoAndDoneFromTheDetailsShowInTheirLists() throws Exception {
		// Opens the details of tour 1002; its data and title are the entries expected in the lists
		// below.
		ScreenDriver details = DetailsTabActivityTest.open("1002", "tour");
		TourOrPoi tour = ((DetailsTabActivity) details.current()).getCurrentObjectData();
		String title = details.current().getTitle().toString();
		FavoritesAccess.IFavoritesManager favorites = FavoritesAccess.getManager(details.current());
		// Selecting the to-do item puts the tour into the to-do list and checks that menu item.
		DetailsTabActivityTest.select(details, DetailsTabActivityTest.menu(details), R.id.details_menu_moechte_ich_noch_machen);
		assertTrue(favorites.isInTodo(tour));
		Menu menu = DetailsTabActivityTest.menu(details);
		assertTrue(menu.findItem(R.id.details_menu_moechte_ich_noch_machen).isChecked());
		// a tour to do or done is no memo
		assertFalse(menu.findItem(R.id.details_menu_zum_merkzettel_hinzufuegen).isEnabled());
		// The tour must show both in the to-do list and in Zuletzt angesehen, since its details
		// were just viewed.
		list("Möchte ich noch machen", title);
		list("Zuletzt angesehen", title);

		// The to-do item is selected a second time and then done is selected; afterwards the tour
		// is in done and not in to-do.
		DetailsTabActivityTest.select(details, menu, R.id.details_menu_moechte_ich_noch_machen);
		DetailsTabActivityTest.select(details, DetailsTabActivityTest.menu(details), R.id.details_menu_habe_ich_schon_gemacht);
		assertFalse(favorites.isInTodo(tour));
		assertTrue(favorites.isInDone(tour));
		list("Habe ich schon gemacht", title);
		// Removes the done mark so the tour does not stay in done for later tests.
		favorites.removeFromDone(tour);
	}

	@Test
	public void theRecentListKeepsTheTenViewedLast() {
		FavoritesAccess.IFavoritesManager favorites = FavoritesAccess.getManager(de.mirorix.application.MyApplication.getAppContext());
		List<String> viewed = new ArrayList<String>();
		// Adds eleven ids, 1001, 1038, and so on up to 1001 + 10 * 37 = 1371; the recent list must
		// keep exactly the last ten, subList(1, 11), which drops 1001.
		for (int i = 0; i < 11; i++) {
			TourOrPoi seen = new TourOrPoi();
			seen.setId(Integer.toString(1001 + i * 37));
			favorites.addToRecent(seen);
			viewed.add(seen.getId());
		}
		List<String> kept = new ArrayList<String>();
		for (TourOrPoi seen : favorites.getFavorites("recent")) {
			kept.add(seen.getId());
		}
		// Comparing sets checks membership only; the order of the recent list is not checked.
		assertEquals(new java.util.HashSet<String>(viewed.subList(1, 11)), new java.util.HashSet<String>(kept));
	}

	@Test
	public void ownListsTakeCopiedAndMovedObjectsAndAreDeletedByALongTap() throws Exception {
		ScreenDriver details = DetailsTabActivityTest.open("3001", "hut");
		List<TourOrPoi> hut = new ArrayList<TourOrPoi>();
		hut.add(((DetailsTabActivity) details.current()).getCurrentObjectData());
		FavoritesAccess.IFavoritesManager favorites = FavoritesAccess.getManager(details.current());
		// addNewCustomCategory returns true for the new list Sommer, and the hut is then copied
		// into it.
		assertTrue(favorites.addNewCustomCategory("Sommer"));
		FavoritesAccess.copyElements(details.current(), hut, "Sommer");
		List<String> targets = new ArrayList<String>();
		// The copy targets offered from Sommer are the three other lists plus Neue Liste ..., with
		// Sommer itself left out.
		for (Property target : FavoritesAccess.getCategoriesToSelect(details.current(), "Sommer").getChildren()) {
			targets.add(target.getText());
		}
		assertEquals(List.of("Merkzettel", "Habe ich schon gemacht", "Möchte ich noch machen", "Neue Liste ..."), targets);
		list("Sommer", "Knorrhütte");

		// Moving from Sommer to Merkzettel returns true, puts the hut in the memos and leaves
		// Sommer empty.
		assertTrue(FavoritesAccess.moveElements(details.current(), hut, "Sommer", "Merkzettel"));
		assertTrue(favorites.isInMemos(hut.get(0)));
		assertTrue(favorites.getFavorites("Sommer").isEmpty());

		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Favoriten");
		driver.tap("Favoriten");
		ListView rows = (ListView) driver.current().findViewById(R.id.favorites_category_listview);
		// The long-click position is counted from the Merkzettel row as the difference of the two
		// texts' indexes; for example, indexes 5 and 3 give position 2.
		int position = driver.texts().indexOf("- Sommer") - driver.texts().indexOf("- Merkzettel");
		// The listener is called directly with a null view, and the position doubles as the item
		// id.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, position);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wollen Sie diese Liste wirklich löschen?", shadowOf(question).getMessage().toString());
		// Confirming deletes the list; idling runs the posted work before the screen and the
		// manager are checked.
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(driver.texts().contains("- Sommer"));
		assertFalse(favorites.hasCategory("Sommer"));
		// Removes the moved hut from the memos.
		favorites.removeFromMemo(hut.get(0));
	}
}
