package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.ScreenDriver;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.Setting;
import de.mirorix.location.LocationManagement;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CollectorsTest {

	private LocationManager mLocations;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void setUp() throws Exception {
		// Without dropping the singleton, LocationManagement would keep an earlier test's manager,
		// and simulated fixes sent to this test's manager would never reach it.
		mLocations = ScreenDriver.freshGps();
	}

	/** a GPS fix; LocationManagement drops fixes less than 500 ms apart */
	private void fix(double latitude, double longitude, double altitude, float accuracy) throws InterruptedException {
		// Sleeping 600 ms keeps consecutive fixes more than 500 ms apart, and idling the looper
		// lets pending work run before the next fix arrives.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		location.setAccuracy(accuracy);
		// Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix
		// carries the current time.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(mLocations).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ScreenDriver open(String entry) {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Sammeln");
		assertTrue(driver.tap(entry));
		return driver;
	}

	@Test
	public void thePeakCollectorCollectsThePeaksTheUserReaches() throws Exception {
		ScreenDriver driver = open("Gipfelsammler");
		// Before any fix, both peaks remain, and their distance is shown as "k.A.".
		assertTrue(driver.texts().containsAll(Arrays.asList("Bisher gesammelt: 0 von 2", "- Noch übrig", "- Zugspitze | k.A.", "- Alpspitze | k.A.")));
		// A precise fix at the Zugspitze collects it. The list then shows distances: 13 m to the
		// collected peak and 5.9 km to the Alpspitze.
		fix(47.4212, 10.9854, 2950, 5);
		driver.settle();
		assertEquals("„Zugspitze“ gesammelt!", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.texts().containsAll(Arrays.asList("Bisher gesammelt: 1 von 2", "- Bisher gesammelt", "- Zugspitze | 13 m",
				"- Noch übrig", "- Alpspitze | 5.9 km")));
		assertTrue(driver.tap("Alpspitze"));
		assertEquals(DetailsTabActivity.class, driver.current().getClass());
		// Tapping a remaining peak opens its details, with the object id in the intent.
		assertEquals("2002", driver.current().getIntent().getStringExtra(DetailsTabActivity.EXTRA_OBJECT_ID));

		// the collected peaks are kept for the set
		assertTrue(open("Gipfelsammler").texts().contains("Bisher gesammelt: 1 von 2"));
	}

	@Test
	public void aSetOfObjectsIsCollectedAndSentOnceComplete() throws Exception {
		ScreenDriver menu = new ScreenDriver(MainActivity.class);
		// a menu entry of object ids: collect one of them
		Intent intent = new de.mirorix.navigation.ContentCollectorUri().createIntent(menu.current(), "Alpspitzsammler",
				"menu://collector/poi/2002/1");
		// The collector starts straight from the intent, so only the object it names (the
		// Alpspitze) is listed.
		ScreenDriver driver = new ScreenDriver(intent);
		assertTrue(driver.texts().containsAll(Arrays.asList("Bisher gesammelt: 0 von 1", "- Alpspitze | k.A.")));
		assertFalse(driver.texts().contains("- Zugspitze | k.A."));
		fix(47.4403, 11.0578, 2620, 5);
		driver.settle();
		assertTrue(driver.texts().contains("Bisher gesammelt: 1 von 1"));
		// The button is found by its string resource, so the tap matches whatever text the
		// resources give.
		driver.tap(driver.current().getString(R.string.Ergebnis_senden));
		// The send intent names no component, so follow keeps it as the external intent instead of
		// opening a screen.
		Intent mail = driver.external();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Gipfelsammler", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Alpspitzsammler: 1 von 1 gesammelt\n\n- Alpspitze (2002)", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theAltitudeCollectorCountsTheAscentTowardsItsGoal() throws Exception {
		// Starting at 9960 m puts the 10000 m goal 40 m away.
		Setting.collector().setRecentCollectedAltitude(9960);
		ScreenDriver driver = open("Höhenmeter sammeln");
		assertTrue(driver.texts().containsAll(Arrays.asList("Ziel: 10000 m", "Bisher gesammelt: 9960 m", "Noch übrig: 40 m")));
		fix(47.49, 11.09, 708, 5);
		fix(47.49, 11.09, 725, 5);
		// less than 10 m down, or too inaccurate: left out
		fix(47.49, 11.09, 720, 5);
		fix(47.49, 11.09, 900, 80);
		// The counted climbs are 708 to 725 (+17) and 725 to 745 (+20). The drop to 720 and the
		// fix with accuracy 80 do not count, so 9960 + 37 = 9997.
		fix(47.49, 11.09, 745, 5);
		driver.settle();
		assertTrue(driver.texts().containsAll(Arrays.asList("Höhe: 745 m", "Bisher gesammelt: 9997 m", "Noch übrig: 3 m")));
		// less than 10 m up counts once the climb goes on
		fix(47.49, 11.09, 750, 5);
		// 750 alone is only 5 m above 745, but 756 is 11 m above it, so 9997 + 11 = 10008. The
		// remaining amount stops at 0 rather than going negative.
		fix(47.49, 11.09, 756, 5);
		driver.settle();
		assertTrue(driver.texts().containsAll(Arrays.asList("Bisher gesammelt: 10008 m", "Noch übrig: 0 m")));
		driver.tap(driver.current().getString(R.string.Ergebnis_senden));
		assertEquals("Höhenmeter sammeln", driver.external().getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Höhenmeter sammeln: Bisher gesammelt 10008 m, Ziel 10000 m", driver.external().getStringExtra(Intent.EXTRA_TEXT));
	}
}
