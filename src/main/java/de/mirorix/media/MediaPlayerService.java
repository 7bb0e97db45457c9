package de.mirorix.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.Log;

import java.util.Vector;

/**
 * Plays the audio or video guide of a details screen, which binds to it (through
 * MediaPlayerServiceConnection). While it plays, a screen that closes can keep it running in the
 * foreground with a notification that leads back; the next screen that binds ends that. Its
 * listeners hear of every change of the player, and of its position once a second while it plays
 * (MediaPlayerTickerThread).
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * A fixed id, so a second startForeground replaces the notification rather than adding one.
	 */
	private static final int NOTIFICATION_ID = 4711;

	/**
	 * The binder that hands the service to the screens in this process.
	 */
	public class ServiceBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	private final IBinder mBinder = new ServiceBinder();
	/**
	 * A synchronized list, because the ticker thread reports positions to the same listeners.
	 */
	private final Vector<MediaPlayerListener> mListeners = new Vector<MediaPlayerListener>();
	private MediaPlayer mMediaPlayer;
	/**
	 * True from onPrepared until release. Before that, getDuration and getCurrentPosition give no
	 * valid values.
	 */
	private boolean mPrepared;
	private MediaPlayerTickerThread mTicker;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * The last screen went: a player that does not play is not needed any more.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// A player that is playing stays, and so does the service.
		if (!isPlaying()) {
			releaseMediaPlayer();
			stopSelf();
		}
		// Returning false means onRebind is never called.
		return false;
	}

	@Override
	public void onDestroy() {
		releaseMediaPlayer();
		super.onDestroy();
	}

	/**
	 * Adds the listener (once) and tells it what the player does already.
	 */
	public void addMediaPlayerListener(MediaPlayerListener listener) {
		// Null listeners and listeners already added are ignored, so a listener added twice hears
		// each event only once.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
			// A late listener hears at once the calls that describe the current state.
			if (isMediaPlayerInitialized()) {
				listener.onInitialized(mMediaPlayer.getDuration());
				if (mMediaPlayer.isPlaying()) {
					listener.onPlay(mMediaPlayer.getCurrentPosition());
				} else {
					listener.onNewPosition(mMediaPlayer.getCurrentPosition());
				}
			}
		}
	}

	public void removeMediaPlayerListener(MediaPlayerListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Prepares a new player for the file (a local file or an address on the web); the listeners
	 * hear onInitialized once it is ready. A file that cannot be played leaves no player.
	 */
	public void initializeMediaPlayer(Uri fileUri) {
		// Any earlier player is released first, and the listeners hear onReleased.
		releaseMediaPlayer();
		if (fileUri == null) {
			return;
		}
		try {
			mMediaPlayer = new MediaPlayer();
			// Must be set before the player is prepared.
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setDataSource(this, fileUri);
			// Asynchronous, so a web address does not block. Either onPrepared or onError follows.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(getClass(), "cannot play " + fileUri + ": " + e.getMessage());
			// The half-built player goes, so isMediaPlayerInitialized stays false.
			releaseMediaPlayer();
		}
	}

	/**
	 * @return true when a player is ready to play
	 */
	public boolean isMediaPlayerInitialized() {
		return mMediaPlayer != null && mPrepared;
	}

	public boolean isPlaying() {
		return isMediaPlayerInitialized() && mMediaPlayer.isPlaying();
	}

	public void play() {
		// Does nothing before onPrepared: a play requested too early is dropped.
		if (isMediaPlayerInitialized() && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
			// Each play starts a fresh ticker. Pause, completion and release stop it.
			startTicker();
			for (MediaPlayerListener listener : mListeners) {
				listener.onPlay(mMediaPlayer.getCurrentPosition());
			}
		}
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
			stopTicker();
			for (MediaPlayerListener listener : mListeners) {
				listener.onPause(mMediaPlayer.getCurrentPosition());
			}
		}
	}

	/**
	 * @param position the position in milliseconds, limited to the file's length
	 */
	public void seekTo(int position) {
		if (isMediaPlayerInitialized()) {
			// Clamped, e.g. -5000 becomes 0, and 400000 becomes 300000 for a 300000 ms file.
			// Listeners hear the target at once, before the seek has finished.
			int target = Math.max(0, Math.min(position, mMediaPlayer.getDuration()));
			mMediaPlayer.seekTo(target);
			for (MediaPlayerListener listener : mListeners) {
				listener.onNewPosition(target);
			}
		}
	}

	/**
	 * @param additionalMsec milliseconds to go forward (negative: back)
	 */
	public void seek(int additionalMsec) {
		if (isMediaPlayerInitialized()) {
			// Relative to the current position. seekTo keeps the result inside the file.
			seekTo(mMediaPlayer.getCurrentPosition() + additionalMsec);
		}
	}

	/**
	 * Keeps the service playing after its screens went, with a notification that opens the
	 * intent.
	 */
	public void startForeground(String notificationTitle, Intent backIntent) {
		// started, the service outlives the screens that were bound to it
		startService(new Intent(this, MediaPlayerService.class));
		// With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused each time,
		// and the extras of the new intent replace the old ones.
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(notificationTitle)
				.setContentText(getString(R.string.Wird_abgespielt___))
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		startForeground(NOTIFICATION_ID, notification);
	}

	/**
	 * A screen is bound again: the notification goes, and the service ends with its last screen.
	 */
	public void stopForeground() {
		stopForeground(true);
		// Ends only the started state; the service stays as long as screens are bound to it.
		stopSelf();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Only from here on can the player play. Listeners added earlier hear onInitialized now.
		mPrepared = true;
		for (MediaPlayerListener listener : mListeners) {
			listener.onInitialized(mediaPlayer.getDuration());
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// The player stays prepared, so play starts it again from the beginning.
		stopTicker();
		for (MediaPlayerListener listener : mListeners) {
			listener.onCompleted();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.e(getClass(), "player error " + what + "/" + extra);
		// Returning true keeps MediaPlayer from also calling onCompletion.
		releaseMediaPlayer();
		return true;
	}

	private void startTicker() {
		// At most one ticker runs at a time.
		stopTicker();
		mTicker = new MediaPlayerTickerThread(mMediaPlayer, mListeners);
		mTicker.start();
	}

	private void stopTicker() {
		if (mTicker != null) {
			mTicker.shutdown();
			mTicker = null;
		}
	}

	private void releaseMediaPlayer() {
		stopTicker();
		if (mMediaPlayer != null) {
			// The position is read before release. An unprepared player reports 0.
			int position = mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
			mMediaPlayer.release();
			mMediaPlayer = null;
			// Reset with the player, so a new player counts as ready only after its own
			// onPrepared.
			mPrepared = false;
			for (MediaPlayerListener listener : mListeners) {
				listener.onReleased(position);
			}
		}
	}
}
