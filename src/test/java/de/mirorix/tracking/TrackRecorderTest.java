package de.mirorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.ScreenDriver;
import de.mirorix.objects.GPXTrack;

/**
 * The track recorder's rules (job 10): which fixes become track points, and the statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackRecorderTest {

	/**
	 * 111195 m is one degree of latitude on a sphere of 6371 km, so metresNorth moves the point
	 * that far north. For example, 303 m is 0.002725°.
	 */
	private static Location point(double metresNorth, double altitude, float accuracy, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(47.0 + metresNorth / 111195.0);
		location.setLongitude(11.0);
		location.setAltitude(altitude);
		location.setAccuracy(accuracy);
		location.setTime(time);
		return location;
	}

	@Test
	public void theRecorderTakesAccurateFixesThatMovedWhileStartedOnly() throws Exception {
		ScreenDriver.freshGps();
		TrackRecorder recorder = new TrackRecorder();
		long now = System.currentTimeMillis();
		// Fixes before start make no track point.
		recorder.onNewGPSLocation(point(0, 500, 5, now));
		assertNull(recorder.getLastTrackPoint());

		assertTrue(recorder.startOrResumeTracking());
		// a first fix older than a minute, one without accuracy and one of 150 m are left out
		recorder.onNewGPSLocation(point(0, 500, 5, now - 61000));
		Location vague = point(0, 500, 5, now);
		vague.removeAccuracy();
		recorder.onNewGPSLocation(vague);
		Location inaccurate = point(0, 500, 150, now);
		recorder.onNewGPSLocation(inaccurate);
		assertNull(recorder.getLastTrackPoint());
		// A fix left out as a track point still becomes the last position.
		assertSame(inaccurate, recorder.getLastPosition());

		Location start = point(0, 500, 5, now);
		// 2 m/s is the only speed given, so it becomes the maximum: 2 × 3.6 = 7.2 km/h.
		start.setSpeed(2);
		recorder.onNewGPSLocation(start);
		// 0.5 m on at 5 m accuracy: no move; 3 m: a move for fixes of 10 m or better
		recorder.onNewGPSLocation(point(0.5, 500, 5, now));
		recorder.onNewGPSLocation(point(3, 505, 5, now));
		// 30 m on at 50 m accuracy: no move; 100 m: a move
		recorder.onNewGPSLocation(point(33, 500, 50, now));
		recorder.onNewGPSLocation(point(103, 495, 50, now));
		recorder.pauseTracking();
		assertEquals(TrackRecorder.RecordingStatus.PAUSED, recorder.getRecordingStatus());
		recorder.onNewGPSLocation(point(203, 510, 5, now));
		assertTrue(recorder.startOrResumeTracking());
		recorder.onNewGPSLocation(point(303, 520, 5, now));
		recorder.stopTracking();

		// The length runs from 0 to 303 m north. The 0.5 m and 33 m fixes add nothing, since
		// neither counts as a move.
		assertEquals(303, recorder.getLengthInMeters(), 0.5);
		assertEquals(495, recorder.getMinAltitude(), 0);
		assertEquals(520, recorder.getMaxAltitude(), 0);
		assertEquals(7.2, recorder.getMaxSpeedInKmh(), 0.01);
		assertEquals(TrackRecorder.RecordingStatus.STOPPED, recorder.getRecordingStatus());

		// a saved track goes on from its points; times are in milliseconds, else in seconds
		GPXTrack saved = new GPXTrack();
		saved.setGeometry("11.0,47.0,500,1500000000000 11.0,47.001,,1.5E9");
		saved.setMaxSpeed(36);
		recorder.initTrackingData(saved);
		// The two saved points lie 0.001° apart, which is 111.2 m. The empty altitude field leaves
		// the second point without one, and 1.5E9 seconds becomes 1500000000000 ms.
		assertEquals(111.2, recorder.getLengthInMeters(), 0.5);
		assertEquals(1500000000000L, recorder.getLastTrackPoint().getTime());
		assertFalse(recorder.getLastTrackPoint().hasAltitude());
		// The maximum speed stored in the track is kept.
		assertEquals(36, recorder.getMaxSpeedInKmh(), 0.01);
	}
}
