/*
 * Tests the update check that runs when the main screen starts. Each test sets the wifi state,
 * starts MainActivity and runs the main looper until a dialog shows or about two seconds pass. The
 * shared settings are reset before each test so that a check is due. The first test drives the
 * update dialog's three buttons in turn; the second starts the app without wifi.
 */
package de.mirorix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.MainActivity;
import de.mirorix.application.Setting;
import standin.StandInServer;

/** The update check at the start of the app. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

	@BeforeClass
	public static void startServer() {
		// Started once, before any test starts the app.
		StandInServer.start();
	}

	@Before
	public void aDayAfterTheLastCheck() {
		// Checks allowed and the last check at time 0 make a check due on the next start.
		Setting.app().setUpdateCheckAllowed(true);
		Setting.app().setLastTimeOfUpdateCheck(0);
		// the audio guides are downloaded: the start asks for them no more
		Setting.dialogs().setDownloadFinished();
	}

	private static void wifi(NetworkInfo.State state) {
		// The app's connectivity manager reports wifi in the given state.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/** Starts the app and returns the update dialog, null when none shows. */
	private static AlertDialog start(ScreenDriver[] started) throws InterruptedException {
		// Without this reset, getLatestDialog could return the dialog of an earlier start.
		ShadowDialog.reset();
		started[0] = new ScreenDriver(MainActivity.class);
		// Polls at most 200 times, 10 ms apart, about 2 s, so the check's result can reach the
		// main thread. The loop stops at the first dialog.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that was already dismissed counts as none.
		return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs what the click posted, such as starting the store activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewerVersionIsOfferedWithItsChangesAndOpensTheStore() throws Exception {
		wifi(NetworkInfo.State.CONNECTED);
		ScreenDriver[] app = new ScreenDriver[1];
		AlertDialog dialog = start(app);
		assertEquals("Update verfügbar", shadowOf(dialog).getTitle().toString());
		String message = ((TextView) shadowOf(dialog).getView()).getText().toString();
		assertTrue(message, message.startsWith("Eine neue Version ist verfügbar.") && message.contains("Neue Funktionen")
				&& message.contains("Schneebericht der Skigebiete"));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// The positive button started the store intent from the activity that showed the dialog.
		Intent store = shadowOf(app[0].current()).getNextStartedActivity();
		assertEquals("market://details?id=de.mirorix.alpregio.ADACWandernTourscanner", store.getData().toString());

		// the same day: no check
		assertNull(start(app));
		// a day later: "Später" asks again next time, "Nicht mehr anzeigen" never again
		Setting.app().setLastTimeOfUpdateCheck(0);
		press(start(app), DialogInterface.BUTTON_NEUTRAL);
		Setting.app().setLastTimeOfUpdateCheck(0);
		press(start(app), DialogInterface.BUTTON_NEGATIVE);
		Setting.app().setLastTimeOfUpdateCheck(0);
		// Even with the check due again, the negative button's choice suppresses the dialog.
		assertNull(start(app));
		assertFalse(Setting.app().updateCheckAllowed());
	}

	@Test
	public void withoutWlanTheAppStartsWithoutACheck() throws Exception {
		ScreenDriver[] app = new ScreenDriver[1];
		wifi(NetworkInfo.State.DISCONNECTED);
		assertNull(start(app));
		assertTrue(app[0].texts().contains("- Touren"));
		// No check ran, so one is still due when wifi returns.
		assertTrue(Setting.app().timeToUpdate());
	}
}
