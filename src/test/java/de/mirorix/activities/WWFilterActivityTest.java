/*
 * Exercises the what/where filter screen. choose() clicks a chooser button, takes the started
 * request and feeds back a RESULT_OK answer, and find() follows the find button into the list
 * screen. The choices are read back from the Setting store on the next opening and cleared from
 * the menu. Because Setting.wwFilter(TreeType.TOUR) is shared across screens and tests, each test
 * clears what it depends on before opening the filter. The second test recreates the screen while
 * a position is awaited and checks that no list is started afterwards.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.mirorix.ScreenDriver;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.Setting;
import de.mirorix.objects.TreeType;
import standin.StandInServer;

/**
 * The what/where filter (job 5): category and region taken from their choosers, the object list it
 * opens, the choices kept for the next visit and reset from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WWFilterActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static ScreenDriver openFilter() {
		// Opens through "Entdecken" and then "Was & Wo"; only the second tap is asserted.
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Entdecken");
		assertTrue(driver.tap("Was & Wo"));
		return driver;
	}

	/** Taps the button of the filter and hands back what its chooser returns for the choice. */
	private static Intent choose(Activity filter, int button, String idKey, String id, String nameKey, String name) {
		filter.findViewById(button).performClick();
		// The request is read as a for-result start. Its extras, such as the category id sent to
		// the region chooser, are what callers check.
		Intent request = shadowOf(filter).getNextStartedActivityForResult().intent;
		// taken from the list of all starts too, which the next screens are read from
		assertEquals(request, shadowOf(filter).getNextStartedActivity());
		// Answers with the given id and name under the keys passed in, e.g. "categoryIds" → "101"
		// and "categoryName" → "Bergtour".
		shadowOf(filter).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(idKey, id).putExtra(nameKey, name));
		return request;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the find button and opens the object list it starts. */
	private static ScreenDriver find(Activity filter) throws Exception {
		filter.findViewById(R.id.ww_filter_btn_find).performClick();
		// getNextStartedActivity removes the start it returns, so the new ScreenDriver wraps the
		// intent of the list screen itself.
		return new ScreenDriver(shadowOf(filter).getNextStartedActivity());
	}

	@Test
	public void aCategoryAndRegionChosenFindTheirToursAndAreKeptUntilReset() throws Exception {
		// Both selections are cleared first because they persist between tests and screens.
		Setting.wwFilter(TreeType.TOUR).setCategory(null, null);
		Setting.wwFilter(TreeType.TOUR).setRegion(null, null);
		WWFilterActivity filter = (WWFilterActivity) openFilter().current();
		// Find stays disabled until a category is chosen, and the category alone is enough to
		// enable it, as the check after the first choice shows.
		assertFalse(filter.findViewById(R.id.ww_filter_btn_find).isEnabled());

		Intent what = choose(filter, R.id.ww_filter_btn_what, "categoryIds", "101", "categoryName", "Bergtour");
		assertEquals(CategoryChooserActivity.class.getName(), what.getComponent().getClassName());
		assertEquals("Bergtour", text(filter, R.id.ww_filter_btn_what));
		assertTrue(filter.findViewById(R.id.ww_filter_btn_find).isEnabled());
		Intent where = choose(filter, R.id.ww_filter_btn_where, "regionId", "r5", "regionName", "Berchtesgadener Land");
		// the region chooser offers the regions of the chosen category
		assertEquals("101", where.getStringExtra("categoryIds"));
		assertEquals("Berchtesgadener Land", text(filter, R.id.ww_filter_btn_where));
		ScreenDriver list = find(filter);
		assertEquals(DetailListTabActivity.class, list.current().getClass());
		assertEquals("101", list.current().getIntent().getStringExtra("categoryIds"));
		// The single chosen region id reaches the list as the first element of a string array.
		assertEquals("r5", list.current().getIntent().getStringArrayExtra("regions")[0]);

		ScreenDriver again = openFilter();
		filter = (WWFilterActivity) again.current();
		assertEquals("Bergtour", text(filter, R.id.ww_filter_btn_what));
		assertEquals("Berchtesgadener Land", text(filter, R.id.ww_filter_btn_where));
		// The reset item restores both button labels, disables find, and empties the stored
		// category ids.
		DetailsTabActivityTest.select(again, DetailsTabActivityTest.menu(again), R.id.ww_filter_menu_reset);
		assertEquals("Aktivität wählen", text(filter, R.id.ww_filter_btn_what));
		assertEquals("Region wählen", text(filter, R.id.ww_filter_btn_where));
		assertFalse(filter.findViewById(R.id.ww_filter_btn_find).isEnabled());
		assertEquals(null, Setting.wwFilter(TreeType.TOUR).getSelectedCategoryIds());
	}

	@Test
	public void aScreenTurnedWhileItWaitsForThePositionOpensNoListFromTheOldScreen() throws Exception {
		Setting.wwFilter(TreeType.TOUR).setRegion(null, null);
		ScreenDriver.freshGps();
		// Rebuilt from the menu's intent with a controller so the screen can be recreated later in
		// the test.
		ActivityController<WWFilterActivity> screen = Robolectric.buildActivity(WWFilterActivity.class, openFilter().current().getIntent()).setup();
		LocationManager gps = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
		choose(screen.get(), R.id.ww_filter_btn_what, "categoryIds", "101", "categoryName", "Bergtour");
		screen.get().findViewById(R.id.ww_filter_btn_use_position).performClick();
		screen.get().findViewById(R.id.ww_filter_btn_find).performClick();
		// Recreated after find was pressed but before any location arrives. The fix is then
		// delivered through the LocationManager obtained from the first instance.
		screen.recreate();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(47.42);
		here.setLongitude(10.98);
		shadowOf(gps).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the starts of the recreated instance. choose() has already taken the chooser
		// start, so null means nothing was started once the fix arrived.
		assertNull(shadowOf(screen.get()).getNextStartedActivity());
	}
}
