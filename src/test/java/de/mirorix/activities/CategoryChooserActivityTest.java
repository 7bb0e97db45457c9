package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import de.mirorix.ScreenDriver;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.Region;
import standin.StandInServer;

/** Job 2: from a menu entry through the category tree and the region to the object list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryChooserActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** The rows of the lists on the screen, each its first text. */
	static List<String> rows(ScreenDriver driver) {
		List<String> rows = new ArrayList<String>();
		for (String text : driver.texts()) {
			if (text.startsWith("- ")) {
				// Only the row's first text is kept, e.g. "- Zugspitze | k.A." gives "Zugspitze".
				rows.add(text.substring(2).split(" \\| ")[0]);
			}
		}
		return rows;
	}

	/** @return the region list's row of the region */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Region) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		// A missing region fails the test with its name.
		throw new AssertionError(name);
	}

	/** @return whether the row of the region list can be tapped */
	private static boolean enabled(ScreenDriver driver, String name) {
		ListView list = (ListView) driver.current().findViewById(android.R.id.list);
		return list.getAdapter().isEnabled(row(list, name));
	}

	@Test
	public void toursLeadThroughCategoryAndRegionToItsObjects() {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		assertTrue(driver.tap("Touren"));
		assertEquals(CategoryChooserActivity.class, driver.current().getClass());
		assertEquals(List.of("Alle Kategorien", "Wandern", "Radfahren", "Winter"), rows(driver));
		// A category with subcategories lists them on the same screen, so tap returns false.
		assertFalse(driver.tap("Wandern"));
		assertEquals(List.of("Wandern (alle)", "Bergtour", "Wanderung", "Klettersteig"), rows(driver));
		assertTrue(driver.tap("Bergtour"));
		assertEquals(RegionChooserActivity.class, driver.current().getClass());
		// containsAll is used because the chooser may list more regions than these.
		assertTrue(rows(driver).containsAll(List.of("Bayern", "Zugspitzland", "Tirol")));
		assertTrue(driver.tap("Zugspitzland"));
		assertEquals(DetailListTabActivity.class, driver.current().getClass());
		// The list is titled with the category chosen, not the region.
		assertEquals("Bergtour", driver.current().getTitle());
		assertEquals(List.of("Zugspitze über das Reintal"), rows(driver));
	}

	@Test
	public void allOfACategoryBackAndRegionsWithoutObjects() {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Touren");
		driver.tap("Radfahren");
		assertEquals(List.of("Radfahren (alle)", "Mountainbike", "Radtour"), rows(driver));
		// back leaves the level, and the level above chooses again
		driver.current().onBackPressed();
		driver.settle();
		assertEquals(List.of("Alle Kategorien", "Wandern", "Radfahren", "Winter"), rows(driver));
		driver.tap("Wandern");
		assertTrue(driver.tap("Wandern (alle)"));
		assertTrue(driver.tap("Alle Regionen"));
		assertEquals("Wandern", driver.current().getTitle());
		// All regions together hold six objects of Wandern.
		assertEquals(6, rows(driver).size());

		// a shortcut opens the region chooser of its category at once
		driver = new ScreenDriver(MainActivity.class);
		driver.tap("Entdecken");
		assertTrue(driver.tap("Bergtouren"));
		assertEquals(RegionChooserActivity.class, driver.current().getClass());
		// no Bergtour lies in the Allgäu: the region cannot be chosen, the Zugspitzland can
		assertFalse(enabled(driver, "Allgäu"));
		assertTrue(enabled(driver, "Zugspitzland"));
		assertTrue(driver.tap("Alle Regionen"));
		assertEquals(List.of("Zugspitze über das Reintal", "Watzmann-Hocheck", "Thaneller von Berwang"), rows(driver));
	}

	@Test
	public void theInfoButtonOfARegionShowsItsPage() throws Exception {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Touren");
		driver.tap("Wandern");
		driver.tap("Bergtour");
		ListView list = (ListView) driver.current().findViewById(android.R.id.list);
		// The info button of a fresh row is clicked directly, because driver.tap would click the
		// row itself.
		list.getAdapter().getView(row(list, "Bayern"), null, list).findViewById(R.id.ImageButtonItem).performClick();
		// The page screen is started from the intent the button sent.
		ScreenDriver page = new ScreenDriver(shadowOf(driver.current()).getNextStartedActivity());
		// The first text of the page screen is the web view's text.
		assertEquals("[page] Bayern Bundesland Allgäu Zugspitzland Berchtesgadener Land", page.texts().get(0));
	}
}
