package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.media.MediaPlayerListener;
import de.mirorix.media.MediaPlayerServiceConnection;

import java.util.Locale;

/**
 * The player bar of an audio or video guide: a play/pause button, a seek bar and the position of
 * the total ("1:05 / 12:30"). It controls the media player service through its connection and,
 * as the service's listener, follows what the player does; the service calls it from other
 * threads, so it updates itself on the UI thread.
 */
public class MediaPlayerView extends LinearLayout implements MediaPlayerListener {

	private ImageButton mPlayButton;
	private SeekBar mSeekBar;
	private TextView mTimeView;
	private MediaPlayerServiceConnection mConnection;
	/**
	 * Length in milliseconds from onInitialized; 0 before, so the total shows "0:00".
	 */
	private int mDuration;

	public MediaPlayerView(Context context) {
		super(context);
		init(context);
	}

	public MediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.media_player_view, this, true);
		mPlayButton = (ImageButton) view.findViewById(R.id.media_player_play);
		mSeekBar = (SeekBar) view.findViewById(R.id.media_player_seekbar);
		mTimeView = (TextView) view.findViewById(R.id.media_player_time);
		// Disabled until onInitialized gives the length, and again after onReleased.
		mSeekBar.setEnabled(false);
		mPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing before a connection is set.
				if (mConnection != null) {
					if (mConnection.isPlaying()) {
						mConnection.pause();
					} else {
						mConnection.play();
					}
				}
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags update the text here; the player's position arrives through
				// setProgress.
				if (fromUser) {
					showTime(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks once, when the finger lets go, not on every move.
				if (mConnection != null) {
					mConnection.seekTo(seekBar.getProgress());
				}
			}
		});
	}

	/**
	 * @param connection the connection to the service that plays the guide
	 */
	public void setMediaPlayerConnection(MediaPlayerServiceConnection connection) {
		mConnection = connection;
	}

	/**
	 * Shows the position of the player.
	 * 
	 * @param progress the position in milliseconds
	 */
	public void setProgress(final int progress) {
		// Posted because the service calls from other threads and views may only change on the UI
		// thread.
		post(new Runnable() {
			@Override
			public void run() {
				mSeekBar.setProgress(progress);
				showTime(progress);
			}
		});
	}

	private void showTime(int position) {
		mTimeView.setText(formatTime(position) + " / " + formatTime(mDuration));
	}

	/**
	 * @return the time as "m:ss", e.g. 65000 gives "1:05"
	 */
	private static String formatTime(int milliseconds) {
		// Negative positions show as 0:00; minutes are not wrapped into hours, e.g. 3725000 gives
		// "62:05".
		int seconds = Math.max(0, milliseconds) / 1000;
		// A fixed locale keeps the digits the same whatever the device's language.
		return String.format(Locale.GERMAN, "%d:%02d", seconds / 60, seconds % 60);
	}

	private void showPlaying(final boolean playing) {
		post(new Runnable() {
			@Override
			public void run() {
				mPlayButton.setImageResource(playing ? R.drawable.mediaplayer_pause : R.drawable.mediaplayer_play);
				mPlayButton.setContentDescription(getContext().getString(playing ? R.string.Pause : R.string.Abspielen));
			}
		});
	}

	@Override
	public void onInitialized(final int maxKey) {
		post(new Runnable() {
			@Override
			public void run() {
				// Set inside the posted task, so showTime on the UI thread reads the new length.
				mDuration = maxKey;
				mSeekBar.setMax(maxKey);
				mSeekBar.setEnabled(true);
				showTime(mSeekBar.getProgress());
			}
		});
	}

	@Override
	public void onPlay(int key) {
		showPlaying(true);
		setProgress(key);
	}

	@Override
	public void onPause(int key) {
		showPlaying(false);
		setProgress(key);
	}

	@Override
	public void onReleased(int key) {
		showPlaying(false);
		post(new Runnable() {
			@Override
			public void run() {
				mSeekBar.setEnabled(false);
			}
		});
	}

	@Override
	public void onNewPosition(int newKey) {
		setProgress(newKey);
	}

	@Override
	public void onCompleted() {
		showPlaying(false);
		// Rewinds only the display to 0; the player's position is not changed here.
		setProgress(0);
	}
}
