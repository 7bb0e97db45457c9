/*
 * UI tests of the peak finder and of a list's live view, run on a fixed GPS position and a
 * simulated rotation sensor. setUp places the device at the garmisch location and registers a
 * rotation vector sensor. look() sends one orientation reading, shown() finds which markers the
 * AugmentedView currently displays and a point on each, and touch() taps such a point. The tests
 * combine these to check which peaks appear in a given direction, how the zoom bar limits the
 * range, and what a tapped marker opens.
 */
package de.mirorix.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.DetailsTabActivity;
import standin.StandInServer;
import de.mirorix.activities.MainActivity;
import de.mirorix.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityTest {

	private SensorManager mSensors;

	@Before
	public void setUp() throws Exception {
		// The LocationManager returned by ScreenDriver.freshGps() is the one whose last known fix
		// is set below.
		LocationManager locations = ScreenDriver.freshGps();
		Location garmisch = new Location(LocationManager.GPS_PROVIDER);
		garmisch.setLatitude(47.4917);
		garmisch.setLongitude(11.0955);
		// The altitude of 708 is what the peak finder later shows as "708 m".
		garmisch.setAltitude(708);
		// The last known location is set so the view has a position as soon as it opens, without
		// waiting for a fix.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, garmisch);
		mSensors = (SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		// Registering the sensor lets getDefaultSensor in look() find it and lets the view
		// subscribe to it.
		shadowOf(mSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
	}

	/** the device held upright, its camera looking level towards the azimuth */
	private void look(float azimuth) {
		// s is both sin 45° and cos 45°, half of the 90° tilt about the x axis that holds the
		// device upright.
		double s = Math.sqrt(0.5);
		// Quaternions use half angles, so a is half the azimuth.
		double a = Math.toRadians(azimuth) / 2;
		// The values are x, y, z and then the scalar, in the rotation vector order: a 90° tilt
		// about x combined with a turn of minus the azimuth about z. For example, azimuth 0 gives
		// (s, 0, 0, s), and azimuth 180 gives a = π/2, so the values are (0, -s, -s, 0).
		float[] values = { (float) (s * Math.cos(a)), (float) (-s * Math.sin(a)), (float) (-s * Math.sin(a)), (float) (s * Math.cos(a)) };
		SensorEvent event = SensorEventBuilder.newBuilder(mSensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), values).build();
		// Delivers the reading to every registered listener, as a real sensor update would.
		shadowOf(mSensors).sendSensorEventToListeners(event);
	}

	/**
	 * Opens the peak finder through the main menu's tools entry and then waits for its markers.
	 */
	private static ScreenDriver openPeakFinder() throws InterruptedException {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Werkzeuge");
		driver.tap("Gipfelfinder");
		return waitForMarkers(driver);
	}

	private static ScreenDriver waitForMarkers(ScreenDriver driver) throws InterruptedException {
		// Waits at most 500 rounds of 10 ms, about five seconds, without asserting anything;
		// callers fail later if no markers arrived.
		for (int i = 0; i < 500 && ARData.getMarkers().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return driver;
	}

	private static AugmentedView view(ScreenDriver driver) {
		// The fragment is found by the tag "augmentedReality", and the current activity must be an
		// AugmentedReality for the cast to hold.
		return ((AugmentedRealityFragment) ((AugmentedReality) driver.current()).getSupportFragmentManager()
				.findFragmentByTag("augmentedReality")).getAugmentedView();
	}

	/** the markers that the view shows, by name, with a point on each, found by touching it all over */
	private static Map<String, float[]> shown(AugmentedView view) {
		// Draws once onto an off-screen bitmap of the view's size, so a drawing pass runs with the
		// latest orientation before the hit tests.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		Map<String, float[]> shown = new LinkedHashMap<String, float[]>();
		// Hit-tests a grid with a 4-pixel step, and the LinkedHashMap keeps only the first point
		// found for each name. A marker smaller than the step can be missed.
		for (int x = 0; x < view.getWidth(); x += 4) {
			for (int y = 0; y < view.getHeight(); y += 4) {
				ARMarker marker = view.getMarkerAt(x, y);
				if (marker != null && !shown.containsKey(marker.getName())) {
					shown.put(marker.getName(), new float[] { x, y });
				}
			}
		}
		return shown;
	}

	private static void touch(ScreenDriver driver, float[] point) {
		AugmentedView view = view(driver);
		// Sends a down event at 0 ms and an up event at 10 ms at the same point, a short tap on
		// the marker.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, point[0], point[1], 0));
		driver.settle();
	}

	@Test
	public void thePeakFinderShowsThePeaksInTheDirectionTheCameraLooks() throws Exception {
		ScreenDriver driver = openPeakFinder();
		assertEquals("Gipfelfinder", driver.current().getTitle());
		// The default range of 150 km and the current altitude are shown as text.
		assertTrue(driver.texts().containsAll(Arrays.asList("150 km", "708 m")));

		// Facing south (180), Alpspitze and Hochwanner are in view and Wank is not; facing 60°,
		// the reverse holds. The key set is passed as the assertion message, so a failure lists
		// what was actually shown.
		look(180);
		Map<String, float[]> south = shown(view(driver));
		assertTrue(south.keySet().toString(), south.keySet().containsAll(Arrays.asList("Alpspitze (2628 m)", "Hochwanner (2744 m)")));
		assertFalse(south.containsKey("Wank (1780 m)"));
		look(60);
		Set<String> east = shown(view(driver)).keySet();
		assertTrue(east.toString(), east.contains("Wank (1780 m)"));
		assertFalse(east.contains("Alpspitze (2628 m)"));

		// a tapped peak shows on the map with its altitude and distance
		look(180);
		touch(driver, shown(view(driver)).get("Alpspitze (2628 m)"));
		assertEquals("Alpspitze", ((AugmentedReality) driver.current()).getSupportActionBar().getTitle().toString().trim());
		// The tapped peak's screen shows its altitude, its distance of 8.3 km from the set
		// position, and the "Kamera" entry.
		assertTrue(driver.texts().containsAll(Arrays.asList("2628 m", "8.3 km", "Kamera")));
	}

	@Test
	public void theZoomBarNarrowsTheVisibilityRange() throws Exception {
		ScreenDriver driver = openPeakFinder();
		look(180);
		// the zoom bar below the camera picture
		ViewGroup zoomPanel = (ViewGroup) ((ViewGroup) view(driver).getParent()).getChildAt(2);
		((SeekBar) zoomPanel.getChildAt(1)).setProgress(5);
		// Progress 5 is expected to set the range to 10 km.
		assertTrue(driver.texts().contains("10 km"));
		// Alpspitze 8.3 km, Hochwanner 10.6 km away
		Set<String> near = shown(view(driver)).keySet();
		assertTrue(near.toString(), near.contains("Alpspitze (2628 m)"));
		assertFalse(near.contains("Hochwanner (2744 m)"));
	}

	@Test
	public void theLiveViewOfAListShowsItsObjectsAndOpensTheTappedOne() throws Exception {
		// This test loads a recommendations list, so it needs the server, unlike the peak finder
		// tests.
		StandInServer.start();
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Entdecken");
		driver.tap("Empfehlungen");
		Activity list = driver.current();
		assertTrue(driver.tap("Live-Ansicht"));
		waitForMarkers(driver);
		assertEquals("Live-Ansicht", driver.current().getTitle());
		// Facing 240°, exactly one object of the list is in view.
		look(240);
		Map<String, float[]> shown = shown(view(driver));
		assertEquals(Arrays.asList("Wanderung zum Christlessee"), new ArrayList<String>(shown.keySet()));
		touch(driver, shown.get("Wanderung zum Christlessee"));
		Activity ar = driver.current();
		// Tapping a list object's marker finishes the live view instead of opening a map.
		assertTrue(ar.isFinishing());

		// back in the list, the tab opens the details of the tapped tour
		shadowOf(list).receiveResult(ar.getIntent(), shadowOf(ar).getResultCode(), shadowOf(ar).getResultIntent());
		new Instrumentation().callActivityOnPause(list);
		new Instrumentation().callActivityOnResume(list);
		shadowOf(Looper.getMainLooper()).idle();
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailsTabActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1002", details.getStringExtra(DetailsTabActivity.EXTRA_OBJECT_ID));
	}
}
