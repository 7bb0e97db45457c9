/*
 * Tests saving tour 1001 offline from its details tab and showing and deleting the saved data in
 * the offline settings. It also tests that without a memory card neither a tour nor a map area is
 * saved, and that the user sees the message. `mountStorage`, `waitFor`, `settings` and `after` are
 * public helpers, and `MediaDownloadTest` also calls `mountStorage` and `waitFor`. `StandInServer`
 * serves the data.
 */
package de.mirorix.saveoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.DetailsTabActivityTest;
import de.mirorix.activities.MainActivity;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.application.MyApplication;
import standin.StandInServer;

/**
 * Saving offline (job 9): a tour from its details with images and tiles, and the offline settings
 * that show and delete what was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSavingTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** A mounted SD card with 400 MB free. */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = MyApplication.getAppContext();
		for (java.io.File dir : new java.io.File[] { Environment.getExternalStorageDirectory(), context.getExternalCacheDir(), context.getFilesDir() }) {
			// The shadow `StatFs` counts blocks of 4096 bytes, so 100000 free and available blocks
			// give about 409.6 MB, the 400 MB of the comment. The same stats are registered for
			// all three directories the app may write to.
			ShadowStatFs.registerStats(dir, 200000, 100000, 100000);
		}
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 4000 rounds of 10 ms, about 40 s, idling the main looper each time. It then
		// asserts the condition, so a timeout fails the test instead of hanging it.
		for (int i = 0; i < 4000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Opens the offline settings from the main menu and waits for the sizes. */
	public static ScreenDriver settings() throws InterruptedException {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Favoriten");
		assertTrue(driver.tap("Offline-Einstellungen"));
		// The sizes show "…" until they are computed.
		waitFor(() -> !driver.texts().contains("…"));
		return driver;
	}

	/** @return the text that follows the label on the screen */
	public static String after(ScreenDriver driver, String label) {
		List<String> texts = driver.texts();
		// Relies on the screen's text order: the value is the text directly after its label.
		return texts.get(texts.indexOf(label) + 1);
	}

	@Test
	public void aTourSavedFromItsOfflineTabIsShownAndDeletedInTheOfflineSettings() throws Exception {
		ScreenDriver settings = settings();
		assertEquals("0 Byte", after(settings, "Offline-Karten"));
		assertEquals("0 Byte", after(settings, "Bilder und Medieninhalte"));

		ScreenDriver details = DetailsTabActivityTest.open("1001", "tour");
		DetailsTabActivity screen = (DetailsTabActivity) details.current();
		// Tab index 5 is the tab that holds "Offline speichern".
		screen.getActionBar().selectTab(screen.getActionBar().getTabAt(5));
		details.settle();
		details.tap("Offline speichern");
		waitFor(() -> screen.getCurrentObjectData().isSavedOffline());
		assertEquals("Download erfolgreich.", ShadowToast.getTextOfLatestToast());
		// Saving offline also puts the tour on the memo list.
		assertTrue(FavoritesAccess.getManager(screen).isInMemos(screen.getCurrentObjectData()));

		settings = settings();
		assertFalse(after(settings, "Bilder und Medieninhalte").equals("0 Byte"));
		settings.tap("Bilder und Medieninhalte");
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question.getContext().getString(de.mirorix.alpregio.ADACWandernTourscanner.R.string.Wollen_Sie_die_Bilder_und_Medieninhalte_wirklich_loeschen_), shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// `settings` was reassigned above and so cannot be used in a lambda; `shown` is a final
		// copy for the wait below.
		ScreenDriver shown = settings;
		waitFor(() -> "0 Byte".equals(after(shown, "Bilder und Medieninhalte")));
	}

	@Test
	public void withoutAMemoryCardATourAndAMapAreaAreNotSavedAndTheUserIsTold() throws Exception {
		// Removes the card before the tile database is opened again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// an earlier test's tile database stays open in the connection's singleton
		java.lang.reflect.Field tiles = TileDatabaseConnection.class.getDeclaredField("unique");
		tiles.setAccessible(true);
		// Clears the static field `unique`, so the next access to `TileDatabaseConnection` meets
		// the removed card.
		tiles.set(null, null);
		String noCard = MyApplication.getStringValue(de.mirorix.alpregio.ADACWandernTourscanner.R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_);
		ScreenDriver details = DetailsTabActivityTest.open("1001", "tour");
		details.current().getActionBar().selectTab(details.current().getActionBar().getTabAt(5));
		details.settle();
		details.tap("Offline speichern");
		// Waits for any toast, then checks that it is the no-card message.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(noCard, ShadowToast.getTextOfLatestToast());

		ScreenDriver map = new ScreenDriver(MainActivity.class);
		assertTrue(map.tap("Karte"));
		// Dismisses the latest alert dialog, which opening the map shows, so that it does not hide
		// the map's menu.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		android.view.Menu menu = DetailsTabActivityTest.menu(map);
		// Calls the download menu item directly through `onMenuItemSelected` instead of opening
		// the options menu.
		map.current().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(de.mirorix.alpregio.ADACWandernTourscanner.R.id.download_menu_item));
		map.settle();
		map.tap("Offline speichern");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// For a map area the no-card message comes as a dialog rather than a toast.
		assertEquals(noCard, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
