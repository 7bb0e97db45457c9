/*
 * Tests the map screen in three areas. It chooses base map layers in the layer dialog, downloads
 * the visible area and checks the offline map size in the settings. It also shows the objects of
 * checked content panel categories as markers. openMap starts from the main screen and dismisses
 * the slow-network dialog that opening the map shows here. Markers are read by reflection from the
 * GoogleMap's mMarkers list, and shows polls that list, idling the looper, until its sorted titles
 * match.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Menu;
import android.widget.ExpandableListView;
import android.widget.SlidingDrawer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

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
 * The map (job 7): base maps chosen in the layer dialog, saving the visible area offline, the
 * content panel's categories shown as markers.
 */
@RunWith(RobolectricTestRunner.class)
public class GMapActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static ScreenDriver openMap() {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		// Karte is tapped in the main menu; a failing tap fails the test.
		assertTrue(driver.tap("Karte"));
		// Robolectric's network is a slow mobile one: the map says so
		AlertDialog slow = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Langsame Netzwerkverbindung", shadowOf(slow).getTitle().toString());
		// The dialog is dismissed before the driver is returned, so the tests work on the map
		// without it in front.
		slow.dismiss();
		return driver;
	}

	private static BaseMapFragment baseMap(ScreenDriver driver) {
		// The base map fragment is found by the tag basemap; the markers helper reads the map
		// fragment from its child fragment manager.
		return (BaseMapFragment) ((GMapActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("basemap");
	}

	@Test
	public void aBaseMapChosenInTheLayerDialogShowsAndTheVisibleAreaIsSavedOffline() throws Exception {
		// Storage is marked as mounted. Both the external storage directory and the external cache
		// directory get stats of 200000 blocks, with 100000 free and 100000 available, so the
		// download finds space.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
		ShadowStatFs.registerStats(driverlessCacheDir(), 200000, 100000, 100000);
		ScreenDriver driver = openMap();
		MapLayerContainer layers = MapLayerContainer.instance(driver.current());

		driver.current().findViewById(R.id.btnLayer).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ExpandableListView list = (ExpandableListView) shadowOf(dialog).getView();
		// Item position 2 of the layer list selects MIRORIX_OSM, and position 0 selects the summer
		// layer; cancel closes the dialog after the choice.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		dialog.cancel();
		driver.settle();
		assertEquals(MapLayerType.MIRORIX_OSM, layers.getSelectedLayer().getLayerType());
		// With MIRORIX_OSM selected, the map must report showsCustomLayer.
		assertTrue(baseMap(driver).getMap().showsCustomLayer());
		driver.current().findViewById(R.id.btnLayer).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		list = (ExpandableListView) shadowOf(dialog).getView();
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		dialog.cancel();
		driver.settle();
		assertEquals(MapLayerType.OUTDOORACTIVE_SUMMER, layers.getSelectedLayer().getLayerType());
		Menu menu = DetailsTabActivityTest.menu(driver);
		// The download item is sent through onMenuItemSelected with the options panel feature, as
		// a menu tap would be; it returns true when the item is handled.
		assertTrue(driver.current().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.download_menu_item)));
		driver.settle();
		// The area chooser shows its prompt until Offline speichern is tapped.
		assertTrue(driver.texts().contains("Kartenausschnitt wählen"));
		driver.tap("Offline speichern");
		// Waits for any toast, then requires the success text and the area chooser gone.
		OfflineSavingTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Download erfolgreich.", ShadowToast.getTextOfLatestToast());
		assertFalse(driver.texts().contains("Kartenausschnitt wählen"));
		ScreenDriver settings = OfflineSavingTest.settings();
		// After the download, the Offline-Karten entry of the settings screen must no longer read
		// 0 Byte.
		assertFalse(OfflineSavingTest.after(settings, "Offline-Karten").equals("0 Byte"));
	}

	@Test
	public void theContentPanelShowsTheObjectsOfTheCheckedCategoriesOnTheMap() throws Exception {
		ScreenDriver driver = openMap();
		// the summer map offers the summer categories, whatever the season of the run
		driver.current().findViewById(R.id.btnLayer).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ExpandableListView layers = (ExpandableListView) shadowOf(dialog).getView();
		layers.performItemClick(null, 0, layers.getItemIdAtPosition(0));
		dialog.cancel();
		driver.settle();
		SlidingDrawer drawer = (SlidingDrawer) driver.current().findViewById(R.id.map_content_panel_drawer);
		// Opening the panel hides the layer button; closing it at the end shows the button again.
		drawer.open();
		assertEquals(View.GONE, driver.current().findViewById(R.id.btnLayer).getVisibility());
		// Waits until the panel lists Hütten, Natur and Aktuelle Bedingungen; no category is
		// checked yet, so the map has no markers.
		OfflineSavingTest.waitFor(() -> driver.texts().containsAll(Arrays.asList("- Hütten", "- Natur", "- Aktuelle Bedingungen")));
		// The list is read once and passed to shows, which relies on the map changing this same
		// list object.
		List<Marker> markers = markers(driver);
		assertTrue(markers.isEmpty());

		// the objects of Natur (201 and 202) in the visible area around the Zugspitze
		driver.tap("Natur");
		shows(markers, "Eibsee", "Zugspitze");
		// the two huts close together: one cluster at their centre
		driver.tap("Hütten");
		shows(markers, "47.4047,11.0123", "Eibsee", "Zugspitze");
		// unchecking one category takes only its objects off the map
		driver.tap("Natur");
		shows(markers, "47.4047,11.0123");
		// Unchecking the last checked category must leave no markers, so shows is called with no
		// titles.
		driver.tap("Hütten");
		shows(markers);
		drawer.close();
		assertEquals(View.VISIBLE, driver.current().findViewById(R.id.btnLayer).getVisibility());
	}

	/** waits until the map shows markers with just these titles (a cluster: its position) */
	private static void shows(List<Marker> markers, String... titles) throws InterruptedException {
		// Polls up to 400 times with 20 ms sleeps, about eight seconds, idling the main looper
		// each time. Markers without a title are named by their position to four decimals, for
		// example 47.4047,11.0123.
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 400 && !shown.equals(Arrays.asList(titles)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			shown.clear();
			for (Marker marker : markers) {
				LatLng at = marker.getPosition();
				// Locale.ROOT keeps the decimal separator a dot, whatever the default locale is.
				shown.add(marker.getTitle() != null ? marker.getTitle() : String.format(Locale.ROOT, "%.4f,%.4f", at.latitude, at.longitude));
			}
			// The names are sorted, so callers pass the expected titles in sorted order; digits
			// sort before letters, which puts a cluster's position first.
			Collections.sort(shown);
		}
		assertEquals(Arrays.asList(titles), shown);
	}

	/** the markers that the map keeps */
	@SuppressWarnings("unchecked")
	private static List<Marker> markers(ScreenDriver driver) throws ReflectiveOperationException {
		SupportMapFragment map = (SupportMapFragment) baseMap(driver).getChildFragmentManager().findFragmentByTag("mapFragment");
		// mMarkers is read as a declared field of GoogleMap; setAccessible allows the read
		// whatever its access, and the cast to a list of markers is unchecked.
		Field markers = GoogleMap.class.getDeclaredField("mMarkers");
		markers.setAccessible(true);
		return (List<Marker>) markers.get(map.getMap());
	}

	private static java.io.File driverlessCacheDir() {
		// The external cache directory of the application context; the storage test registers
		// stats for it just as for external storage.
		return de.mirorix.application.MyApplication.getAppContext().getExternalCacheDir();
	}
}
