/*
 * Hands GPX files to TrackingTabActivity as another app would, through a VIEW intent on a file
 * URI, and checks the import. A file with several tracks first offers a choice: merge all of them,
 * or take one track by name. A file without a track ends with a toast and closes the screen.
 * settle polls the screen until the import waits for a choice or has produced a track.
 */
package de.mirorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.GPXTrack;

/**
 * GPX import into "My tracks" (job 10): a GPX file that another app opens with the track recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class GpxImportTest {

	/**
	 * One waypoint and two tracks, Nord and Süd, of two points each; the waypoint lies between the
	 * two points of Nord.
	 */
	private static final String TWO_TRACKS = "<gpx><wpt lat=\"47.1005\" lon=\"11.1001\"><name>Hütte</name><ele>900</ele></wpt>"
			+ "<trk><name>Nord</name><trkseg><trkpt lat=\"47.1\" lon=\"11.1\"><ele>800</ele></trkpt>"
			+ "<trkpt lat=\"47.101\" lon=\"11.1\"><ele>850</ele></trkpt></trkseg></trk>"
			+ "<trk><name>Süd</name><trkseg><trkpt lat=\"47.0\" lon=\"11.1\"><ele>700</ele></trkpt>"
			+ "<trkpt lat=\"47.001\" lon=\"11.1\"><ele>750</ele></trkpt></trkseg></trk></gpx>";

	/** opens the file as another app would hand it over, until the import asks or ends */
	private static TrackingTabActivity open(String name, String content) throws Exception {
		File file = new File(MyApplication.getCacheDirectory(), name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		// An explicit intent, so Robolectric builds TrackingTabActivity with it as another app's
		// view request.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), MyApplication.getAppContext(), TrackingTabActivity.class);
		TrackingTabActivity screen = Robolectric.buildActivity(TrackingTabActivity.class, intent).setup().get();
		settle(screen);
		return screen;
	}

	private static void settle(TrackingTabActivity screen) throws InterruptedException {
		for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Done once no progress dialog is showing and either a track is loaded or an alert,
			// such as the track choice, is up; it gives up after 500 rounds of 20 ms, or stops
			// when the screen finishes.
			if (!(dialog instanceof ProgressDialog && dialog.isShowing())
					&& (screen.getCurrentObjectData() != null || dialog instanceof AlertDialog && dialog.isShowing())) {
				return;
			}
			Thread.sleep(20);
		}
	}

	@Test
	public void aGpxFileIsImportedWholeOrOneTrackOfIt() throws Exception {
		ShadowEnvironment.setExternalStorageState("mounted");
		TrackingTabActivity screen = open("Runde.gpx", TWO_TRACKS);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Entry 0 merges all tracks; entries 1 and 2 are the tracks in file order.
		assertEquals("alle Tracks zusammenführen", choice.getListView().getAdapter().getItem(0));
		assertEquals("Süd", choice.getListView().getAdapter().getItem(2));
		shadowOf(choice).clickOnItem(0);
		settle(screen);
		GPXTrack track = screen.getCurrentObjectData();
		// The title is the file name without its .gpx ending.
		assertEquals("Runde", screen.getTitle());
		// the waypoint 8 m beside the first track lies on it, at a new point of it with the height between
		assertEquals("11.1,47.1,800 11.1,47.1005,825 11.1,47.101,850 11.1,47.0,700 11.1,47.001,750", track.getGeometry());
		assertEquals(47.1005, track.getGpxWaypoints().get(0).getLatitude(), 1e-9);
		assertEquals(11.1, track.getGpxWaypoints().get(0).getLongitude(), 1e-9);
		// The long text names the merged tracks, joined by a comma and a space.
		assertEquals("Nord, Süd", track.getLongText());
		// The imported file is also kept in the tracks directory under its own name.
		assertTrue(new File(MyApplication.getTracksDirectory(), "Runde.gpx").isFile());

		// the third entry is the second track; a title that is taken gets a number
		for (String title : new String[] { "Süd", "Süd (2)" }) {
			// Each round opens a new screen; the second import of Süd finds the title taken.
			screen = open("Runde.gpx", TWO_TRACKS);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			settle(screen);
			assertEquals(title, screen.getTitle());
			assertEquals("11.1,47.0,700 11.1,47.001,750", screen.getCurrentObjectData().getGeometry());
		}

		// a track without a name gets one, so the entries still match the tracks
		screen = open("Ohne.gpx", TWO_TRACKS.replace("<name>Nord</name>", ""));
		// The first track, now unnamed, is listed as track1, so entry 2 is still Süd.
		assertEquals("track1", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		settle(screen);
		assertEquals("11.1,47.0,700 11.1,47.001,750", screen.getCurrentObjectData().getGeometry());

		// a file without a track
		screen = open("leer.gpx", "<gpx><wpt lat=\"47.0\" lon=\"11.0\"/></gpx>");
		assertEquals("Der Track konnte nicht importiert werden.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
