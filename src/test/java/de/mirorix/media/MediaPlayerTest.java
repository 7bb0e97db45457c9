/*
 * Drives the audio guide player under Robolectric, with `StandInServer` serving the tour data.
 * Before each test, `setUp` creates a `MediaPlayerService`, makes every bind for it return that
 * instance's binder, and tells the shadow media player that the guide lasts 125000 ms. The first
 * test plays, pauses, seeks and plays to the end on the details screen of tour 1001. The second
 * test closes the details while the guide plays. It checks that the service stays in the
 * foreground with a notification leading back to the details, and that reopening the details ends
 * the foreground state but not the playback.
 */
package de.mirorix.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.app.Notification;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.DetailsTabActivityTest;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

	/**
	 * The data source given to the player must equal this URL, because the shadow player only
	 * knows the length of sources registered in `setUp`.
	 */
	private static final String GUIDE = "http://localhost:8089/media/audioguide-1.mp3";

	private MediaPlayerService mService;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** the host binds the details to the service; the player knows the guide as 2:05 long */
	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// `create()` runs `onCreate`, and the binding below hands this same instance to the
		// activity, so `mService` is the service the screen talks to.
		mService = Robolectric.buildService(MediaPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaPlayerService.class),
				new ComponentName(app, MediaPlayerService.class), mService.onBind(null));
		// 125000 ms is 2:05. The second argument is the shadow's preparation delay, here none.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(GUIDE)), new ShadowMediaPlayer.MediaInfo(125000, 0));
	}

	private static void idleFor(int seconds) {
		// Advances the main looper's fake clock, which moves a playing shadow player on by the
		// same time: 65 s of idling shows as 1:05.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String time(ScreenDriver details) {
		// Settles the screen first so that pending updates reach the time view before it is read.
		details.settle();
		return ((TextView) details.current().findViewById(R.id.media_player_time)).getText().toString();
	}

	@Test
	public void theAudioGuideOfATourPlaysInTheDetails() throws Exception {
		ScreenDriver details = DetailsTabActivityTest.open("1001", "tour");
		// Nothing has played yet: position 0 of 125000 ms.
		assertEquals("0:00 / 2:05", time(details));
		View play = details.current().findViewById(R.id.media_player_play);
		play.performClick();
		details.settle();
		assertEquals("Pause", play.getContentDescription());
		idleFor(65);
		play.performClick();
		assertEquals("1:05 / 2:05", time(details));
		assertEquals("Abspielen", play.getContentDescription());

		SeekBar seekBar = (SeekBar) details.current().findViewById(R.id.media_player_seekbar);
		// Seek bar progress is counted in milliseconds: 100000 shows as 1:40. The listener is
		// called by hand because the seek happens when tracking stops, not on `setProgress` alone.
		seekBar.setProgress(100000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertEquals("1:40 / 2:05", time(details));
		play.performClick();
		// From 1:40 only 25 s remain, so 30 s of playing runs past the end and the completion
		// resets the position.
		idleFor(30);
		// played to the end: back to the start
		assertEquals("0:00 / 2:05", time(details));
		assertEquals("Abspielen", play.getContentDescription());
	}

	@Test
	public void aGuideThatPlaysOnAfterTheDetailsCloseLeadsBackToThem() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsTabActivity.class);
		intent.putExtra(DetailsTabActivity.EXTRA_OBJECT_ID, "1001");
		intent.putExtra(DetailsTabActivity.EXTRA_OBJECT_TYPE, "tour");
		ActivityController<DetailsTabActivity> controller = Robolectric.buildActivity(DetailsTabActivity.class, intent).setup();
		// Waits up to 500 rounds of 10 ms, about 5 s, until the bound service's player is
		// initialized, because the play button needs a prepared player.
		for (int i = 0; i < 500 && !mService.isMediaPlayerInitialized(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		controller.get().findViewById(R.id.media_player_play).performClick();
		// Closes the details while the guide plays, so the service alone keeps the playback going.
		controller.pause().stop().destroy();
		// The foreground notification carries the tour title and a content intent that reopens the
		// details of object 1001.
		Notification notification = shadowOf(mService).getLastForegroundNotification();
		assertEquals("Zugspitze über das Reintal", shadowOf(notification).getContentTitle());
		Intent back = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DetailsTabActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("1001", back.getStringExtra(DetailsTabActivity.EXTRA_OBJECT_ID));
		assertTrue(mService.isPlaying());
		assertFalse(shadowOf(mService).isForegroundStopped());

		// opened again, the details take the guide over
		DetailsTabActivityTest.open("1001", "tour");
		// Reopening the details ends the service's foreground state while the playback goes on.
		assertTrue(shadowOf(mService).isForegroundStopped());
		assertTrue(mService.isPlaying());
	}
}
