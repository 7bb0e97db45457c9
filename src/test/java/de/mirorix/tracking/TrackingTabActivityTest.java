/*
 * Tests the recording screen end to end. setUp mounts storage and takes fresh GPS. fix() pushes a
 * 5 m fix through the location manager and lets the main looper deliver it. enterTitle answers the
 * title dialogs that both adding a waypoint and stopping open. The first test records, saves and
 * reopens a track from My tracks, then mails it. The second covers an empty stop, duplicate
 * waypoint titles, and leaving a running recording.
 */
package de.mirorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.location.LocationManagement;

/**
 * The track recorder (job 10): recording from GPS fixes, waypoints, saving as GPX into "My tracks".
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTabActivityTest {

	/**
	 * Returned by freshGps in setUp; fix() feeds simulated locations into it.
	 */
	private LocationManager mLocationManager;

	@Before
	public void setUp() throws Exception {
		// Saving writes the GPX file and its .tour folder, which need mounted storage.
		ShadowEnvironment.setExternalStorageState("mounted");
		mLocationManager = ScreenDriver.freshGps();
	}

	/** a GPS fix of 5 m accuracy; LocationManagement drops fixes less than 500 ms apart */
	private void fix(double latitude, double altitude) throws InterruptedException {
		// 600 ms of real time keeps each fix past that gap, as the fix times come from the real
		// clock.
		Thread.sleep(600);
		// Running queued and delayed main-looper tasks over two seconds of clock time lets the
		// screen finish earlier work before the new fix arrives.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(11.0);
		location.setAltitude(altitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		// Both timestamps are set so the fix is current on the wall clock and on the
		// elapsed-realtime clock.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(mLocationManager).simulateLocation(location);
		// Idling delivers the fix to the listeners that run on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** types the title into the open title dialog and saves */
	private static void enterTitle(ScreenDriver driver, String title) {
		// The title dialog is taken to be whichever dialog opened last.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.title_input_dialog_edittext)).setText(title);
		dialog.findViewById(R.id.title_input_dialog_btn_save).performClick();
		driver.settle();
	}

	@Test
	public void aRecordedTrackWithAWaypointIsSavedAsGpxAndOpensFromMyTracks() throws Exception {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		assertTrue(driver.tap("Tracker"));
		TrackingTabActivity screen = (TrackingTabActivity) driver.current();
		driver.tap("Start");
		// Three fixes 0.001° apart, about 111 m each, climbing 20 m each; the waypoint is added
		// after the second, so it sits at 47.001.
		fix(47.0, 500);
		fix(47.001, 520);
		screen.findViewById(R.id.btnAddWaypoint).performClick();
		enterTitle(driver, "Quelle");
		fix(47.002, 540);
		driver.tap("Pause");
		// Stopping asks for a title; the file is named after it with the space replaced, as
		// Mein_Weg.gpx.
		driver.tap("Stopp");
		enterTitle(driver, "Mein Weg");
		assertEquals("Der Track wurde gespeichert.", ShadowToast.getTextOfLatestToast());
		assertEquals("Mein Weg", screen.getTitle());
		// The result tells the calling screen to reload its data.
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("FORCE_REFRESH", false));

		File tracks = MyApplication.getTracksDirectory();
		String gpx = new String(Files.readAllBytes(new File(tracks, "Mein_Weg.gpx").toPath()), "UTF-8");
		// Splitting on the tag gives one more piece than there are track points, so three points
		// give four pieces.
		assertEquals(gpx, 3, gpx.split("<trkpt ").length - 1);
		assertTrue(gpx, gpx.contains("<trkpt lat=\"47.002\" lon=\"11.0\">\n<ele>540</ele>"));
		assertTrue(gpx, gpx.contains("<wpt lat=\"47.001\" lon=\"11.0\"><name><![CDATA[Quelle]]></name>"));
		// Next to the GPX file, a .tour folder holds the statistics page and the elevation profile
		// image.
		assertTrue(new File(tracks, "Mein_Weg.tour/Statistik.html").isFile());
		assertTrue(new File(tracks, "Mein_Weg.tour/Höhenprofil.png").isFile());

		driver = new ScreenDriver(MainActivity.class);
		driver.tap("Favoriten");
		assertTrue(driver.tap("Meine Tracks"));
		assertTrue(driver.describe(), driver.tap("Mein Weg"));
		screen = (TrackingTabActivity) driver.current();
		assertEquals("Mein Weg", screen.getTitle());
		// Length is 0.002° × 111195 m ≈ 222 m, and ascent is 540 − 500 = 40 m.
		assertEquals(222, screen.getCurrentObjectData().getLength(), 1);
		assertEquals(40, screen.getCurrentObjectData().getAscent());
		assertEquals("Quelle", screen.getCurrentObjectData().getGpxWaypoints().get(0).getTitle());
		// e-mailed with its statistics and elevation profile
		shadowOf(screen).clickMenuItem(R.id.details_menu_per_email_verschicken);
		driver.settle();
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		// The attachments come in this order: GPX, statistics, profile.
		assertEquals(java.util.Arrays.asList(Uri.fromFile(new File(tracks, "Mein_Weg.gpx")), Uri.fromFile(new File(tracks, "Mein_Weg.tour/Statistik.html")),
				Uri.fromFile(new File(tracks, "Mein_Weg.tour/Höhenprofil.png"))), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aStopWithoutPointsSavesNothingAndLeavingARecordingAsks() throws Exception {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Tracker");
		TrackingTabActivity screen = (TrackingTabActivity) driver.current();
		driver.tap("Start");
		driver.tap("Pause");
		// Stopping before any fix saves nothing and only shows this toast.
		driver.tap("Stopp");
		assertEquals(screen.getString(R.string.Es_wurden_noch_keine_Trackpunkte_aufgezeichnet_), ShadowToast.getTextOfLatestToast());

		driver.tap("Start");
		fix(47.0, 500);
		// waypoint titles are their ids: a second "Wegpunkt 1" is refused
		screen.findViewById(R.id.btnAddWaypoint).performClick();
		enterTitle(driver, "Wegpunkt 1");
		screen.findViewById(R.id.btnAddWaypoint).performClick();
		// The proposed title counts on from the waypoints already present.
		assertEquals("Wegpunkt 2", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.title_input_dialog_edittext)).getText().toString());
		enterTitle(driver, "Wegpunkt 1");
		assertEquals(screen.getString(R.string.Dieser_Titel_ist_bereits_vergeben), ShadowToast.getTextOfLatestToast());
		// A refused title keeps the dialog open for a change; cancelling it adds no waypoint.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.title_input_dialog_btn_cancel).performClick();
		assertEquals(1, screen.getCurrentObjectData().getGpxWaypoints().size());

		// Going back while recording asks whether to stop and save; the neutral button stops
		// without saving, as the empty tracks directory shows.
		screen.onBackPressed();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.Moechten_Sie_die_Aufzeichnung_beenden_und_den_Track_speichern_), shadowOf(question).getMessage());
		question.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(TrackRecorder.RecordingStatus.STOPPED, screen.getRecordingStatus());
		assertEquals(0, MyApplication.getTracksDirectory().list().length);
	}
}
