/*
 * Drives the A-to-B screen, opened from the main menu, under Robolectric. A Geocoder shadow
 * answers two place names, and searches typed into fields A and B fill those fields. The test then
 * polls the backend fragment until it holds a routing result and checks the geometry in the route
 * guidance intent. A second test rebuilds the screen and recreates it to see that the map fragment
 * still has a view. StandInServer.start() runs once for the class, and
 * ScreenDriver.freshLocations() runs before each test.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.mirorix.ScreenDriver;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.fragments.AToBBackendFragment;
import de.mirorix.fragments.AToBMapFragment;
import de.mirorix.routeguidance.GuidanceInput;
import de.mirorix.routeguidance.RouteGuidanceActivity;
import standin.StandInServer;

/**
 * The route from A to B (job 12): addresses looked up by the platform's geocoder, the route between
 * them, and route guidance along it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AToBActivityTest.KnownPlaces.class)
public class AToBActivityTest {

	/** Robolectric has no geocoding service: this one knows two places by name. */
	@Implements(Geocoder.class)
	public static class KnownPlaces {
		/**
		 * Replaces Geocoder.getFromLocationName for every Geocoder in these tests. maxResults is
		 * ignored, and because equals is exact, any other name or spelling gets an empty list.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			if (name.equals("Garmisch")) {
				found.add(place("Garmisch-Partenkirchen", 47.4917, 11.0955));
			} else if (name.equals("Zugspitze")) {
				found.add(place("Zugspitze", 47.4211, 10.9853));
			}
			return found;
		}
	}

	/**
	 * Builds a geocoder result whose feature name is the text expected in the field, as the check
	 * on field A against "Garmisch-Partenkirchen" shows.
	 */
	private static Address place(String name, double latitude, double longitude) {
		Address address = new Address(Locale.GERMANY);
		address.setFeatureName(name);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void noPosition() throws Exception {
		ScreenDriver.freshLocations();
	}

	/**
	 * The search is started by the IME search action, not by the text alone. The fixed 100 rounds
	 * of idling the main looper with 20 ms sleeps (about 2 s) let results from other threads be
	 * posted and run before settle().
	 */
	private static void type(ScreenDriver driver, int field, String text) throws InterruptedException {
		EditText edit = (EditText) driver.current().findViewById(field);
		edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		driver.settle();
	}

	/**
	 * Finds the backend fragment by its tag "atobbackend". The cast requires the current screen to
	 * still be an AToBActivity.
	 */
	private static AToBBackendFragment backend(ScreenDriver driver) {
		return (AToBBackendFragment) ((AToBActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("atobbackend");
	}

	@Test
	public void typedPlacesGiveARouteToBeGuidedAlong() throws Exception {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		assertTrue(driver.tap("A B Route Guide"));
		assertEquals(AToBActivity.class, driver.current().getClass());
		// The guidance menu item is hidden while no route exists.
		assertFalse(DetailsTabActivityTest.menu(driver).findItem(R.id.atob_menu_route_guidance).isVisible());

		type(driver, R.id.atob_edit_a, "Garmisch");
		assertEquals("Garmisch-Partenkirchen", ((EditText) driver.current().findViewById(R.id.atob_edit_a)).getText().toString());
		type(driver, R.id.atob_edit_b, "Zugspitze");
		// Waits up to 500 rounds of 20 ms (about 10 s) and stops early once the backend holds a
		// result. If none arrives, the loop simply ends and the assertions below fail.
		for (int i = 0; i < 500 && backend(driver).getRoutingResult() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("Zugspitze", ((EditText) driver.current().findViewById(R.id.atob_edit_b)).getText().toString());

		Intent guidance = DetailsTabActivityTest.select(driver, DetailsTabActivityTest.menu(driver), R.id.atob_menu_route_guidance);
		assertEquals(RouteGuidanceActivity.class.getName(), guidance.getComponent().getClassName());
		GuidanceInput input = new GuidanceInput(guidance.getBundleExtra(RouteGuidanceActivity.EXTRA_GUIDANCE_INPUT));
		// the stand-in engine's way runs from A to B
		assertTrue(input.getGeometry(), input.getGeometry().startsWith("11.0955,47.4917"));
		assertTrue(input.getGeometry(), input.getGeometry().contains("10.9853,47.4211"));
	}

	@Test
	public void theMapIsThereAgainWhenTheScreenTurns() throws Exception {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		assertTrue(driver.tap("A B Route Guide"));
		// recreate() destroys and rebuilds the activity as a configuration change does, so the
		// check runs on the fragment found by MARKERMAP_TAG after the rebuild.
		AToBActivity turned = Robolectric.buildActivity(AToBActivity.class, driver.current().getIntent()).setup().recreate().get();
		assertNotNull(turned.getSupportFragmentManager().findFragmentByTag(AToBMapFragment.MARKERMAP_TAG).getView());
	}
}
