package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.mirorix.ScreenDriver;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.navigation.UriContainer;
import standin.StandInServer;

/** Job 6: lists of object ids, top tips, dynamic menus, the snow report and the ski resort list. */
@RunWith(RobolectricTestRunner.class)
public class SubMenuListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static List<String> rows(ScreenDriver driver) {
		return CategoryChooserActivityTest.rows(driver);
	}

	/**
	 * The text of the selected action bar tab, which tells the sort a list opened with.
	 */
	private static String selectedTab(ScreenDriver driver) {
		return driver.current().getActionBar().getSelectedTab().getText().toString();
	}

	@Test
	public void idListsOpenOnTheirSortAndDynamicMenusOnTheirCategories() {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Entdecken");
		// The result of tap is asserted, so an entry missing from the menu fails here and not at a
		// later check.
		assertTrue(driver.tap("Empfehlungen"));
		assertEquals(DetailListTabActivity.class, driver.current().getClass());
		assertEquals("Empfehlungen", driver.current().getTitle());
		assertEquals("Qualität", selectedTab(driver));
		assertEquals(List.of("Zugspitze über das Reintal", "Alpspitz-Ferrata", "Wanderung zum Christlessee"), rows(driver));

		driver = new ScreenDriver(MainActivity.class);
		driver.tap("Entdecken");
		assertTrue(driver.tap("Rund um die Zugspitze"));
		assertEquals(SubMenuListActivity.class, driver.current().getClass());
		assertEquals(List.of("Gipfel", "Seen"), rows(driver));
		assertTrue(driver.tap("Seen"));
		assertEquals("Seen", driver.current().getTitle());
		assertEquals(List.of("Christlessee", "Eibsee", "Königssee"), rows(driver));

		driver = new ScreenDriver(MainActivity.class);
		driver.tap("Entdecken");
		assertTrue(driver.tap("Top-Tipps"));
		assertEquals("Top-Tipps", driver.current().getTitle());
		assertEquals(List.of("Alphabet", "Qualität", "Entfernung", "Live-Ansicht", "Karte"), DetailsTabActivityTest.tabs(driver));
		// The top tips screen gets its content through the categoryIds extra, here the single id
		// 700.
		assertEquals("700", driver.current().getIntent().getStringExtra("categoryIds"));
		// describe is also the failure message, so a missing row shows the whole screen text.
		assertTrue(driver.describe(), driver.describe().contains("- Watzmann-Hocheck |"));
	}

	@Test
	public void theSnowReportShowsSnowAndLeadsToTheCountriesTheResortListDoesNot() {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Winter");
		assertTrue(driver.tap("Schneebericht"));
		assertEquals("Schneebericht", driver.current().getTitle());
		assertEquals(List.of("Schneehöhe", "Letzter Schneefall", "Entfernung", "Live-Ansicht", "Karte"), DetailsTabActivityTest.tabs(driver));
		// A snow row shows the mountain depth, the valley depth and the date of the last snowfall,
		// each after a bar.
		assertTrue(driver.describe(), driver.describe().contains("- Garmisch-Classic | Berg: 120 cm | Tal: 35 cm | Letzter Schneefall 12.12.2026 | "));
		Menu menu = DetailsTabActivityTest.menu(driver);
		assertFalse(menu.findItem(R.id.detaillistfragment_menu_edit).isVisible());
		// Choosing the country item must give an intent to SkiresortActivity flagged as a snow
		// report, and must finish the current list.
		Intent countries = DetailsTabActivityTest.select(driver, menu, R.id.detaillistfragment_menu_country);
		assertEquals(SkiresortActivity.class.getName(), countries.getComponent().getClassName());
		assertTrue(countries.getBooleanExtra("snowreport", false));
		assertTrue(driver.current().isFinishing());

		driver = new ScreenDriver(MainActivity.class);
		driver.tap("Winter");
		assertTrue(driver.tap("Alle Skigebiete"));
		assertEquals(List.of("Alphabet", "Entfernung", "Live-Ansicht", "Karte"), DetailsTabActivityTest.tabs(driver));
		assertTrue(driver.describe(), driver.describe().contains("- Garmisch-Classic | 720 - 2050 m | "));
		menu = DetailsTabActivityTest.menu(driver);
		// The two lists swap menu items: countries only for the snow report, editing only for the
		// resort list.
		assertFalse(menu.findItem(R.id.detaillistfragment_menu_country).isVisible());
		assertTrue(menu.findItem(R.id.detaillistfragment_menu_edit).isVisible());
	}

	/**
	 * Builds and resumes a MainActivity only as the context UriContainer needs to turn a menu URI
	 * into an intent titled Menü.
	 */
	private static ScreenDriver open(String uri) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return new ScreenDriver(new UriContainer().getIntent(main, "Menü", uri));
	}

	@Test
	public void aDynamicMenuKeepsToItsSourcesAndItsTree() throws Exception {
		// Three ids but only two rows, so id 999 gives no entry; tapping Bergtour then lists its
		// one object.
		ScreenDriver driver = open("menu://dynamicMenu/tour/101,102,999?source=src1");
		assertEquals(List.of("Bergtour", "Wanderung"), rows(driver));
		driver.tap("Bergtour");
		assertEquals(List.of("Zugspitze über das Reintal"), rows(driver));

		// without ids: the top categories of the tree
		assertEquals(List.of("Wandern", "Radfahren", "Winter"), rows(open("menu://dynamicMenu/tour")));
		// no category of the tree: a message that closes the menu
		driver = open("menu://dynamicMenu/poi/101");
		// The empty result is announced in the latest dialog, an AlertDialog titled with the
		// Kein_Ergebnis string.
		AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(driver.current().getString(R.string.Kein_Ergebnis), shadowOf(message).getTitle().toString());
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driver.settle();
		assertTrue(driver.current().isFinishing());
	}

	@Test
	public void aMenuTurnedWhileItsTreeLoadsShowsItsCategories() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent menu = new UriContainer().getIntent(main, "Menü", "menu://dynamicMenu/tour/101,102");
		List<Runnable> loads = new ArrayList<Runnable>();
		// Every AsyncTask started from here on is queued in loads instead of run, so the tree is
		// still loading when the screen is recreated.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<SubMenuListActivity> screen = Robolectric.buildActivity(SubMenuListActivity.class, menu).setup();
		// Recreated while its loads are still queued, as on a screen turn.
		screen.recreate();
		// The executor goes back to the default before the loads run, so tasks they start are not
		// queued and left unrun.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Run on the test thread; their results reach the screen through the main looper, which
		// the idle below drains.
		for (Runnable load : loads) {
			load.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		Fragment list = screen.get().getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		// The loaded category names must arrive in the arguments of the recreated screen's
		// fragment.
		assertEquals(List.of("Bergtour", "Wanderung"), list.getArguments().getStringArrayList("categoryNames"));
	}
}
