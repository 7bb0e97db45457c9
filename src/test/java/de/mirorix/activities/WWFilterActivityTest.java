package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	/**
	 * The choosers and the object list read from the server, which is started once for the whole
	 * class.
	 */
	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/**
	 * Opens the filter through the main menu. The assert stops the test at once if the "Was & Wo"
	 * entry is missing, rather than later on the wrong screen.
	 */
	private static ScreenDriver openFilter() {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Entdecken");
		assertTrue(driver.tap("Was & Wo"));
		return driver;
	}

	/** Taps the button of the filter and hands back what its chooser returns for the choice. */
	private static Intent choose(Activity filter, int button, String idKey, String id, String nameKey, String name) {
		filter.findViewById(button).performClick();
		// Only the next started activity is taken, so each call must follow exactly one click that
		// starts a chooser.
		Intent request = shadowOf(filter).getNextStartedActivityForResult().intent;
		// taken from the list of all starts too, which the next screens are read from
		assertEquals(request, shadowOf(filter).getNextStartedActivity());
		// Hands back the chooser's answer as RESULT_OK, with the id and the name under the keys
		// the filter reads.
		shadowOf(filter).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(idKey, id).putExtra(nameKey, name));
		return request;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the find button and opens the object list it starts. */
	private static ScreenDriver find(Activity filter) throws Exception {
		filter.findViewById(R.id.ww_filter_btn_find).performClick();
		// The list is built from the started intent, so it gets exactly the extras the filter
		// sent.
		return new ScreenDriver(shadowOf(filter).getNextStartedActivity());
	}

	@Test
	public void aCategoryAndRegionChosenFindTheirToursAndAreKeptUntilReset() throws Exception {
		// The filter's choices are kept in the setting across visits and tests, so both are
		// cleared first.
		Setting.wwFilter(TreeType.TOUR).setCategory(null, null);
		Setting.wwFilter(TreeType.TOUR).setRegion(null, null);
		WWFilterActivity filter = (WWFilterActivity) openFilter().current();
		// With no category chosen, the find button stays disabled.
		assertFalse(filter.findViewById(R.id.ww_filter_btn_find).isEnabled());

		Intent what = choose(filter, R.id.ww_filter_btn_what, "categoryIds", "101", "categoryName", "Bergtour");
		assertEquals(CategoryChooserActivity.class.getName(), what.getComponent().getClassName());
		assertEquals("Bergtour", text(filter, R.id.ww_filter_btn_what));
		// A category alone enables find; the region is not needed for it.
		assertTrue(filter.findViewById(R.id.ww_filter_btn_find).isEnabled());
		Intent where = choose(filter, R.id.ww_filter_btn_where, "regionId", "r5", "regionName", "Berchtesgadener Land");
		// the region chooser offers the regions of the chosen category
		assertEquals("101", where.getStringExtra("categoryIds"));
		assertEquals("Berchtesgadener Land", text(filter, R.id.ww_filter_btn_where));
		ScreenDriver list = find(filter);
		assertEquals(DetailListTabActivity.class, list.current().getClass());
		assertEquals("101", list.current().getIntent().getStringExtra("categoryIds"));
		// The category reaches the list as a comma string, the region as an array.
		assertEquals("r5", list.current().getIntent().getStringArrayExtra("regions")[0]);

		// A new visit reads the kept choices back from the setting.
		ScreenDriver again = openFilter();
		filter = (WWFilterActivity) again.current();
		assertEquals("Bergtour", text(filter, R.id.ww_filter_btn_what));
		assertEquals("Berchtesgadener Land", text(filter, R.id.ww_filter_btn_where));
		DetailsTabActivityTest.select(again, DetailsTabActivityTest.menu(again), R.id.ww_filter_menu_reset);
		assertEquals("Aktivität wählen", text(filter, R.id.ww_filter_btn_what));
		assertEquals("Region wählen", text(filter, R.id.ww_filter_btn_where));
		assertFalse(filter.findViewById(R.id.ww_filter_btn_find).isEnabled());
		// The reset clears the stored setting too, not only the button captions.
		assertEquals(null, Setting.wwFilter(TreeType.TOUR).getSelectedCategoryIds());
	}
}
