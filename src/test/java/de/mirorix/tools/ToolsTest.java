/*
 * Tests the tools menu: compass, altimeter, slope meter, emergency call, trail damage report and
 * QR scanner. setUp places a last known GPS fix near Garmisch and registers orientation and
 * accelerometer sensors. sense then pushes readings to whatever listeners the opened tool
 * registered. The last test removes both sensors and turns GPS off to check the fallback texts.
 */
package de.mirorix.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.maps.MainMapLayer;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.maps.MapLayerType;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/**
	 * Sensor manager of the application context, shared by setUp, sense and the test that removes
	 * the sensors again.
	 */
	private SensorManager mSensors;

	@Before
	public void setUp() throws Exception {
		// Each test starts from the LocationManager that freshGps returns, with this fix as the
		// last known one; 708.4 m shows as 708 m and 6.2 m accuracy as ± 6 m.
		LocationManager locations = ScreenDriver.freshGps();
		Location garmisch = new Location(LocationManager.GPS_PROVIDER);
		garmisch.setLatitude(47.4917);
		garmisch.setLongitude(11.0955);
		garmisch.setAltitude(708.4);
		garmisch.setAccuracy(6.2f);
		garmisch.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, garmisch);
		mSensors = (SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		// Both sensors must be registered before a tool opens, otherwise the tools show their
		// no-sensor texts, as in the last test.
		shadowOf(mSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		shadowOf(mSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/**
	 * Opens the main screen, the tools menu and then the named tool; the assertion fails if
	 * nothing carries that text.
	 */
	private static ScreenDriver tool(String entry) {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Werkzeuge");
		assertTrue(driver.tap(entry));
		return driver;
	}

	private void sense(int type, float... values) {
		// Sends one reading of the given type to every listener registered with the manager; the
		// values follow that sensor's axes.
		shadowOf(mSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mSensors.getDefaultSensor(type), values).build());
	}

	@Test
	public void theToolsShowWhatTheyMeasure() {
		ScreenDriver compass = tool("Kompass");
		// An azimuth of 135.4° reads as 135° in direction SO, between south and east.
		sense(Sensor.TYPE_ORIENTATION, 135.4f, 0, 0);
		compass.settle();
		assertTrue(compass.texts().toString(), compass.texts().containsAll(Arrays.asList("SO", "135°")));

		ScreenDriver altimeter = tool("Höhenmesser");
		assertTrue(altimeter.texts().containsAll(Arrays.asList("708 m", "Genauigkeit: ± 6 m")));

		ScreenDriver slope = tool("Hangneigung");
		// gravity halfway between the screen's normal and its length: a slope of 45°
		sense(Sensor.TYPE_ACCELEROMETER, 0, 6.94f, 6.94f);
		slope.settle();
		assertTrue(slope.texts().contains("45°"));
	}

	@Test
	public void theToolsCallSendAndScan() throws Exception {
		ScreenDriver emergency = tool("Notruf");
		// The fix in degrees, minutes and seconds: 0.4917 × 60 = 29.502', 0.502 × 60 ≈ 30"; 0.0955
		// × 60 = 5.73', 0.73 × 60 ≈ 44"; the altitude is rounded to 708 m.
		assertTrue(emergency.texts().contains("47° 29' 30\" N, 11° 5' 44\" O (708 m)"));
		emergency.tap("Euro-Notruf 112");
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		assertEquals(Intent.ACTION_DIAL, emergency.external().getAction());
		assertEquals("tel:112", emergency.external().getDataString());

		ScreenDriver report = tool("Wegeschaden melden");
		EditText description = (EditText) report.current().findViewById(R.id.shortcomings_detective_activity_description);
		View send = report.current().findViewById(R.id.shortcomings_detective_activity_send);
		description.setText("Brücke am Partnachsteg beschädigt");
		send.performClick();
		Intent mail = shadowOf(report.current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Wegeschaden melden", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { report.current().getString(R.string.shortcomings_detective_recipient) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The mail body is the typed text, a blank line, the position as the emergency tool shows
		// it, and the decimal coordinates.
		assertEquals("Brücke am Partnachsteg beschädigt\n\nStandort: 47° 29' 30\" N, 11° 5' 44\" O (708 m)\n47.4917, 11.0955",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		ScreenDriver qr = tool("QR-Code");
		assertTrue(qr.describe().contains("[page] QR-Codes an Wegweisern"));
		qr.tap("QR-Code scannen");
		assertEquals("com.google.zxing.client.android.SCAN", qr.external().getAction());
		// the reader answers with the code's link: the map shows the summer map with the mountain bike routes alone
		shadowOf(qr.current()).receiveResult(qr.external(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://localhost:8089/web/karte/mtb"));
		ScreenDriver map = new ScreenDriver(shadowOf(qr.current()).getNextStartedActivity());
		MainMapLayer summer = MapLayerContainer.instance(map.current()).getSelectedLayer();
		assertEquals(MapLayerType.OUTDOORACTIVE_SUMMER, summer.getLayerType());
		// Every sub-layer of the summer map must be selected exactly when it is the mountain bike
		// layer.
		for (int i = 0; i < summer.getSubLayerCount(); i++) {
			assertEquals(summer.getSubLayer(i).getLayerType() == MapLayerType.OA_MTB_LAYER, summer.getSubLayer(i).isSelected());
		}
	}

	@Test
	public void withoutSensorsOrGpsTheToolsSaySo() {
		// With both sensors gone and GPS off with no last fix, each tool must show its fallback
		// text; k.A. stands in the slope value's place.
		shadowOf(mSensors).removeSensor(mSensors.getDefaultSensor(Sensor.TYPE_ORIENTATION));
		shadowOf(mSensors).removeSensor(mSensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		LocationManager locations = (LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		assertTrue(tool("Kompass").texts().contains("Dieses Gerät hat keinen Kompass."));
		assertTrue(tool("Hangneigung").texts().containsAll(Arrays.asList("k.A.", "Dieses Gerät hat keinen Lagesensor.")));
		assertTrue(tool("Höhenmesser").texts().contains("GPS ist deaktiviert."));
	}
}
