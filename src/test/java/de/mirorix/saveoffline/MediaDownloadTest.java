/*
 * Tests the download of the two audio guides into the cache, started from the question at app
 * start or from the info menu. The tests also pause the download in its progress dialog and resume
 * it from the notification that the pause leaves. Each pause is timed by holding the download at a
 * chosen point. A default `CookieHandler` blocks the second file's request, or a task occupies
 * `AsyncTask.SERIAL_EXECUTOR`. The shared latch `paused` releases either hold, and `@After` counts
 * it down too, so that a failing test leaves no thread blocked. The saved file position decides
 * where a resumed download begins.
 */
package de.mirorix.saveoffline;

import static de.mirorix.saveoffline.OfflineSavingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.MainActivity;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Setting;
import standin.StandInServer;

/** Downloading the additional media (job 9) from the info menu, with pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void mountStorage() {
		new OfflineSavingTest().mountStorage();
		// Turns the start question back on before each test, because the first test answers it
		// with the decline button.
		Setting.dialogs().setShowDownloadAdditionalMediaDialog(true);
	}

	/** lets the held request or task go on, also when the test failed before */
	private final CountDownLatch paused = new CountDownLatch(1);

	@After
	public void noCookieHandler() {
		// The default `CookieHandler` is process-wide, so the blocking handler would otherwise
		// hold the requests of later tests.
		CookieHandler.setDefault(null);
		paused.countDown();
	}

	/** The cache file of the n-th audio guide. */
	private static File media(int n) {
		// The cache file name is the percent-encoded URL, with `:` as `%3A` and `/` as `%2F`.
		return new File(MyApplication.getCacheDirectory(), "http%3A%2F%2Flocalhost%3A8089%2Fmedia%2Faudioguide-" + n + ".mp3");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Checks the question for the audio guides and answers it with the button. */
	private static void answer(int button) {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Möchten Sie die zusätzlichen Audioinhalte jetzt herunterladen? Eine WLAN-Verbindung wird empfohlen.",
				shadowOf(question).getMessage().toString());
		// Idles after the click so that the dialog's result reaches the app before the caller
		// reads the next dialog.
		question.getButton(button).performClick();
		idle();
	}

	/** Starts the app, answers its question with "Ja" and returns the progress dialog. */
	private static AlertDialog startDownload() {
		new ScreenDriver(MainActivity.class);
		answer(AlertDialog.BUTTON_POSITIVE);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The notification that the paused download left. */
	private static Notification notification() {
		NotificationManager manager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first posted notification, which in these tests is the one the paused download
		// left.
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void bothAudioGuidesAreStoredInTheCache() throws Exception {
		media(1).delete();
		media(2).delete();
		new ScreenDriver(MainActivity.class);
		// The neutral button declines the download, and the reset below clears the recorded
		// dialogs, so a null latest dialog shows that the next start asked nothing.
		answer(AlertDialog.BUTTON_NEUTRAL);
		// declined: the next start asks no more, the info menu still offers the download
		ShadowDialog.reset();
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(driver.tap("Info"));
		driver.tap("Audioguide herunterladen");
		answer(AlertDialog.BUTTON_POSITIVE);
		// Polls until the toast reports both files, since the download runs off the main thread.
		waitFor(() -> "2 von 2 Dateien erfolgreich heruntergeladen.".equals(ShadowToast.getTextOfLatestToast()));
		for (int n = 1; n <= 2; n++) {
			// Each cache file holds exactly what `StandInServer` serves for that guide.
			assertEquals("Stand-in media file audioguide-" + n + ".mp3\n", new String(Files.readAllBytes(media(n).toPath()), StandardCharsets.UTF_8));
		}
		assertFalse(Setting.dialogs().downloadPaused());
	}

	@Test
	public void aPausedDownloadKeepsTheFinishedFileAndResumesAtTheStartOfTheApp() throws Exception {
		media(1).delete();
		media(2).delete();
		CountDownLatch reached = new CountDownLatch(1);
		// `HttpURLConnection` asks the default `CookieHandler` for cookies before it sends a
		// request. Blocking in `get` therefore holds the download thread after the first file is
		// stored, and `reached` signals when that happens.
		CookieHandler.setDefault(new CookieHandler() { // holds the request of the second file
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws java.io.IOException {
				if (uri.getPath().endsWith("audioguide-2.mp3")) {
					reached.countDown();
					try { paused.await(); } catch (InterruptedException e) { throw new java.io.IOException(e); }
				}
				return Collections.emptyMap();
			}
			public void put(URI uri, Map<String, List<String>> headers) {}
		});
		AlertDialog progress = startDownload();
		waitFor(() -> reached.getCount() == 0);
		idle();
		// While the second request is held, the dialog shows file 2 of 2, and its positive button
		// reads "Pause".
		assertEquals("Datei 2 von 2 wird heruntergeladen …", ((de.mirorix.utils.DownloadProgressDialog) progress).getDialogMessage().getText().toString());
		assertEquals("Pause", progress.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		progress.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Pause is clicked while the request is held, and only then is the request released, so
		// the pause is seen before the second file is written.
		paused.countDown();
		waitFor(() -> "Download pausiert.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(media(1).exists());
		assertFalse(media(2).exists());
		// The saved position 2 means that a resumed download starts with the second file.
		assertEquals(2, Setting.dialogs().getDownloadFilePosition());

		Notification notification = notification();
		assertEquals("Zusätzliche Medieninhalte", shadowOf(notification).getContentTitle().toString());
		assertEquals("Download unterbrochen – jetzt fortsetzen?", shadowOf(notification).getContentText().toString());
		Intent resume = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's intent carries the position as the `DownloadPaused` extra.
		assertEquals(2, resume.getIntExtra("DownloadPaused", 0));

		// the notification starts the app, which loads the second file only
		media(1).delete();
		// The first file was deleted before resuming, so its absence afterwards shows that only
		// the second file was loaded.
		new ScreenDriver(resume);
		waitFor(() -> "2 von 2 Dateien erfolgreich heruntergeladen.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(media(1).exists());
		assertTrue(media(2).exists());
		assertFalse(Setting.dialogs().downloadPaused());
	}

	@Test
	public void aDownloadPausedBeforeItBeganResumesWithTheFirstFile() throws Exception {
		media(1).delete();
		media(2).delete();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { // another task still runs, the download waits for it
			try { paused.await(); } catch (InterruptedException e) { }
		});
		// The serial executor runs one task at a time, so the download waits behind the blocking
		// task, and the pause lands before any file has started.
		startDownload().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		paused.countDown();
		waitFor(() -> "Download pausiert.".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was loaded, so the resume begins at the first file.
		assertEquals(1, Setting.dialogs().getDownloadFilePosition());
		new ScreenDriver(shadowOf(notification().contentIntent).getSavedIntent());
		waitFor(() -> "2 von 2 Dateien erfolgreich heruntergeladen.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(media(1).exists() && media(2).exists());
		assertFalse(Setting.dialogs().downloadPaused());
	}
}
