/*
 * Opens the details screen for each object type by its id and type extras, waits for the page, and
 * checks the title, action bar tabs, page text, options menu and load-failure dialog. The static
 * helpers open, tabs, menu and select are also used by the other screen tests. menu builds the
 * options menu the way the panel would, and select clicks an item and returns the activity it
 * started. Each open waits until describe() contains "[page]" or a dialog has appeared, so a
 * failed load ends the wait as well.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import de.mirorix.ScreenDriver;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.DetailedTourOrPoi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsTabActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** Opens the details as a list does and waits until the page of the object shows. */
	public static ScreenDriver open(String id, String type) throws Exception {
		// The id and type travel as string extras. The failure test uses the same path with id
		// "9999".
		Intent intent = new Intent(MyApplication.getAppContext(), DetailsTabActivity.class);
		intent.putExtra(DetailsTabActivity.EXTRA_OBJECT_ID, id);
		intent.putExtra(DetailsTabActivity.EXTRA_OBJECT_TYPE, type);
		ScreenDriver driver = new ScreenDriver(intent);
		// Stops after 500 rounds of 10 ms (about 5 s), when the page marker shows, or once any
		// dialog is the latest shown.
		for (int i = 0; i < 500 && !driver.describe().contains("[page]") && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return driver;
	}

	static List<String> tabs(ScreenDriver driver) {
		// Reads the platform action bar, not a support one. Tab texts come back in display order,
		// and the list is empty when the bar has no tabs.
		ActionBar bar = driver.current().getActionBar();
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < bar.getTabCount(); i++) {
			tabs.add(bar.getTabAt(i).getText().toString());
		}
		return tabs;
	}

	@Test
	public void eachTypeShowsItsPageAndTheTabsItHas() throws Exception {
		ScreenDriver tour = open("1001", "tour");
		assertEquals("Zugspitze über das Reintal", tour.current().getTitle());
		// The lists are compared in order, so a reordered tab fails just as a missing one does.
		assertEquals(List.of("Details", "Höhenprofil", "Wetter", "Bilder", "Karte", "Offline"), tabs(tour));
		String page = tour.describe();
		assertTrue(page, page.contains("Strecke 16.5 km Dauer 9 Stunden 30 Minuten Aufstieg 2222 m"));
		assertTrue(page, page.contains("Aktuelle Bedingungen (2)"));

		ScreenDriver hut = open("3001", "hut");
		assertEquals(List.of("Details", "Bilder", "Karte", "Offline"), tabs(hut));
		assertTrue(hut.describe().contains("Schlafplätze Betten 18 Matratzenlager 90"));
		assertTrue(hut.describe().contains("Winterraum Winterraum vorhanden"));

		assertTrue(open("4001", "offer").describe().contains("Preis ab 289 € pro Person"));
		ScreenDriver condition = open("5001", "condition");
		assertEquals(List.of("Details", "Karte", "Offline"), tabs(condition));
		assertTrue(condition.describe().contains("Datum: 10.12.2026"));

		ScreenDriver skiresort = open("6001", "skiresort");
		assertEquals(List.of("Details", "Lifte", "Bilder", "Karte", "Offline"), tabs(skiresort));
		assertTrue(skiresort.describe().contains("Lifte (offen/ges.) 12/18"));
		// Selecting tab index 1, "Lifte" in the list above, and settling makes that tab's page
		// part of describe().
		skiresort.current().getActionBar().selectTab(skiresort.current().getActionBar().getTabAt(1));
		skiresort.settle();
		assertTrue(skiresort.describe().contains("Das Skigebiet ist geöffnet. Stand: 14.12.2026 Lifte (offen/ges.) 12/18 Pisten (offen) 70 % / 40 km"));
	}

	/** The options menu of the screen as the action bar shows it. */
	public static Menu menu(ScreenDriver driver) {
		// Filling a RoboMenu through onCreatePanelMenu and then onPreparePanel runs both steps the
		// platform runs. Without the prepare call, visibility set during preparation would not be
		// applied.
		Menu menu = new RoboMenu(driver.current());
		driver.current().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		driver.current().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/**
	 * Fails first if the item is hidden or the activity does not report it handled. Returns null
	 * when the selection started no activity, as for the memo toggle.
	 */
	public static Intent select(ScreenDriver driver, Menu menu, int id) {
		assertTrue(menu.findItem(id).isVisible());
		assertTrue(driver.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id)));
		driver.settle();
		return shadowOf(driver.current()).getNextStartedActivity();
	}

	@Test
	public void theOptionsMenuOffersAndDoesWhatTheObjectHas() throws Exception {
		ScreenDriver tour = open("1001", "tour");
		Menu menu = menu(tour);
		assertTrue(menu.findItem(R.id.details_menu_export).isVisible());
		assertFalse(menu.findItem(R.id.details_menu_anrufen).isVisible());
		DetailedTourOrPoi zugspitze = ((DetailsTabActivity) tour.current()).getCurrentObjectData();
		// The same item toggles the object into and out of the memo list, so the second select
		// checks removal.
		select(tour, menu, R.id.details_menu_zum_merkzettel_hinzufuegen);
		assertTrue(FavoritesAccess.getManager(tour.current()).isInMemos(zugspitze));
		// After the change, the activity sets a result whose FORCE_REFRESH extra is true.
		assertTrue(shadowOf(tour.current()).getResultIntent().getBooleanExtra("FORCE_REFRESH", false));
		select(tour, menu, R.id.details_menu_zum_merkzettel_hinzufuegen);
		assertFalse(FavoritesAccess.getManager(tour.current()).isInMemos(zugspitze));

		ScreenDriver hut = open("3001", "hut");
		// The menu is built afresh for the hut because item visibility differs per object.
		menu = menu(hut);
		assertFalse(menu.findItem(R.id.details_menu_export).isVisible());
		assertEquals("tel: 004988212905", select(hut, menu, R.id.details_menu_anrufen).getData().toString());

		ScreenDriver skiresort = open("6001", "skiresort");
		Intent contact = select(skiresort, menu(skiresort), R.id.details_menu_zum_adressbuch_hinzufuegen);
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("Garmisch-Classic", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("00498821797979", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("797900", contact.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
		assertEquals("Olympiastraße 27 82467 Garmisch-Partenkirchen", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
		assertEquals("info@garmisch-classic.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
	}

	@Test
	public void anObjectThatCannotBeLoadedEndsInAMessage() throws Exception {
		// This object does not load, so open() returns once the alert dialog appears rather than
		// the page.
		ScreenDriver driver = open("9999", "tour");
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(MyApplication.getAppContext().getString(R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_),
				shadowOf(dialog).getMessage().toString());
		// Confirming the dialog and draining the looper finishes the activity.
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(driver.current().isFinishing());
	}
}
