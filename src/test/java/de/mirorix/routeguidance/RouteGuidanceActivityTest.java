/*
 * Tests route guidance for tour 1001, reached from the details menu after the offline-saving hint
 * is answered with "later". Simulated GPS fixes are then fed through the shadow `LocationManager`,
 * and the guidance screen's texts are read back. These are the remaining distance, the distance to
 * the next point and the distance off the route. `StandInServer` starts once per class, and
 * `ScreenDriver.freshGps` runs before each test.
 */
package de.mirorix.routeguidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.DetailsTabActivityTest;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import standin.StandInServer;

/**
 * Route guidance along a tour (job 13), started from the details' "start navigation".
 */
@RunWith(RobolectricTestRunner.class)
public class RouteGuidanceActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void freshLocations() throws Exception {
		ScreenDriver.freshGps();
	}

	private static LocationManager locationManager() {
		return (LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
	}

	private static String text(ScreenDriver driver, int id) {
		TextView view = (TextView) driver.current().findViewById(id);
		// A hidden text view reads as "", so a missing message can be tested with `equals("")`.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	/** the guidance screen for the Zugspitze tour, started from its details ("later" for saving offline) */
	private static ScreenDriver startGuidance() throws Exception {
		ScreenDriver details = DetailsTabActivityTest.open("1001", "tour");
		// Choosing "start navigation" shows a hint dialog, and its negative button lets the
		// guidance start without saving offline.
		DetailsTabActivityTest.select(details, DetailsTabActivityTest.menu(details), R.id.details_menu_navigation_starten);
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		hint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The guidance intent is taken from the details activity's recorded starts and launched in
		// its own driver.
		Intent intent = shadowOf(details.current()).getNextStartedActivity();
		assertEquals(RouteGuidanceActivity.class.getName(), intent.getComponent().getClassName());
		ScreenDriver guidance = new ScreenDriver(intent);
		// Waits while the progress view is visible, for up to 500 rounds of 20 ms (about 10 s),
		// until the route is loaded.
		for (int i = 0; i < 500 && guidance.current().findViewById(R.id.route_guidance_progress).getVisibility() == View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return guidance;
	}

	private static void walkTo(ScreenDriver guidance, double latitude, double longitude) throws InterruptedException {
		// the GPS listener takes one fix in half a second
		Thread.sleep(600);
		// and the location manager one in the shortest time asked for
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		// A fix with an accuracy of 5 m, stamped with the current wall clock and elapsed realtime.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setAccuracy(5);
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		// Hands the fix to the registered location listeners, and the idle then runs the screen
		// updates it posts on the main looper.
		shadowOf(locationManager()).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void guidanceFollowsThePositionAlongTheTour() throws Exception {
		ScreenDriver guidance = startGuidance();
		assertEquals("Zugspitze über das Reintal", guidance.current().getTitle());
		assertFalse(guidance.current().isFinishing());
		// The remaining-distance text is this label, a colon and a space, then the distance, such
		// as "16.5 km".
		String remaining = guidance.current().getString(R.string.Noch_uebrig) + ": ";
		// no position yet: the whole way
		assertEquals(guidance.describe(), remaining + "16.5 km", text(guidance, R.id.route_guidance_remaining));

		// on the route, at its fourth point
		walkTo(guidance, 47.46393, 11.10754);
		String onRoute = text(guidance, R.id.route_guidance_remaining);
		// Once a position lies on the route, the remaining text keeps its label but no longer
		// shows the whole 16.5 km.
		assertTrue(guidance.describe(), onRoute.startsWith(remaining) && !onRoute.equals(remaining + "16.5 km"));
		// On the route, the off-route text is hidden, and the next point's distance is given in
		// metres.
		assertEquals("", text(guidance, R.id.route_guidance_off_route));
		assertTrue(text(guidance, R.id.route_guidance_next_distance).endsWith(" m"));

		// half a kilometre off the route
		walkTo(guidance, 47.46393, 11.1142);
		// The new fix moves 0.00666° east, which at 47.46° N is about 0.00666 × 111.3 km × cos
		// 47.46° ≈ 500 m. The off-route text now starts with the distance-to-route label.
		assertTrue(guidance.describe(), text(guidance, R.id.route_guidance_off_route).startsWith(guidance.current().getString(R.string.Abstand_zur_Route)));
	}
}
