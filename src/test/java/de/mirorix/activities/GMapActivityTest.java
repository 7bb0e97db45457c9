package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.Menu;
import android.widget.ExpandableListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.ScreenDriver;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.maps.MapLayerType;
import de.mirorix.saveoffline.OfflineSavingTest;
import standin.StandInServer;

/**
 * The map (job 7): base maps chosen in the layer dialog, saving the visible area offline.
 */
@RunWith(RobolectricTestRunner.class)
public class GMapActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static ScreenDriver openMap() {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		assertTrue(driver.tap("Karte"));
		// Robolectric's network is a slow mobile one: the map says so
		AlertDialog slow = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Langsame Netzwerkverbindung", shadowOf(slow).getTitle().toString());
		slow.dismiss();
		return driver;
	}

	private static BaseMapFragment baseMap(ScreenDriver driver) {
		return (BaseMapFragment) ((GMapActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("basemap");
	}

	@Test
	public void aBaseMapChosenInTheLayerDialogShowsAndTheVisibleAreaIsSavedOffline() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
		ShadowStatFs.registerStats(driverlessCacheDir(), 200000, 100000, 100000);
		ScreenDriver driver = openMap();
		MapLayerContainer layers = MapLayerContainer.instance(driver.current());

		driver.current().findViewById(R.id.btnLayer).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ExpandableListView list = (ExpandableListView) shadowOf(dialog).getView();
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		dialog.cancel();
		driver.settle();
		assertEquals(MapLayerType.MIRORIX_OSM, layers.getSelectedLayer().getLayerType());
		assertTrue(baseMap(driver).getMap().showsCustomLayer());
		driver.current().findViewById(R.id.btnLayer).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		list = (ExpandableListView) shadowOf(dialog).getView();
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		dialog.cancel();
		driver.settle();
		assertEquals(MapLayerType.OUTDOORACTIVE_SUMMER, layers.getSelectedLayer().getLayerType());
		Menu menu = DetailsTabActivityTest.menu(driver);
		assertTrue(driver.current().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.download_menu_item)));
		driver.settle();
		assertTrue(driver.texts().contains("Kartenausschnitt wählen"));
		driver.tap("Offline speichern");
		OfflineSavingTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Download erfolgreich.", ShadowToast.getTextOfLatestToast());
		assertFalse(driver.texts().contains("Kartenausschnitt wählen"));
		ScreenDriver settings = OfflineSavingTest.settings();
		assertFalse(OfflineSavingTest.after(settings, "Offline-Karten").equals("0 Byte"));
	}

	private static java.io.File driverlessCacheDir() {
		return de.mirorix.application.MyApplication.getAppContext().getExternalCacheDir();
	}
}
