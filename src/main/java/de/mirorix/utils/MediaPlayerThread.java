/*
 * Polls a MediaPlayer about once a second in the background and pushes its current position to a
 * MediaPlayerView. Pausing, resuming and stopping are driven from other threads through flags,
 * with wait and notifyAll on this thread object.
 */
package de.mirorix.utils;

import android.media.MediaPlayer;

import de.mirorix.views.MediaPlayerView;

@Deprecated
public class MediaPlayerThread extends Thread {
	
	private MediaPlayer mMediaPlayer;
	private MediaPlayerView mMediaPlayerView;
	private boolean mPaused = false;
	private boolean mRunning = false;
	
	public MediaPlayerThread(MediaPlayer mediaPlayer, MediaPlayerView mediaPlayerView) {
		mMediaPlayer = mediaPlayer;
		mMediaPlayerView = mediaPlayerView;
	}
	
	@Override
	public void start() {
		// Set before the thread starts so run does not leave its loop immediately.
		mRunning = true;
		super.start();
	}
	
	public synchronized void stopMe() {
		mRunning = false;
		mPaused = false;
		notifyAll();
	}
	
	public void pauseMe() {
		mPaused = true;
	}
	
	public synchronized void resumeMe() {
		mPaused = false;
		notifyAll();
	}

	@Override
	public void run() {
		int current = 0;
		while(mRunning) {
			try {
				synchronized (this) {
					// In while, um unbeabsichtigtes Aufwachen abzufangen
					while(mPaused) {
						wait();
					}
					// Wird auf false gesetzt um Thread kontrolliert zu beenden
					if(!mRunning) {
						return;
					}
				}
				if(mMediaPlayer != null) {
					// The view is updated only while the player is playing.
					if (current <= mMediaPlayer.getDuration() && mMediaPlayer.isPlaying()) {
						current = mMediaPlayer.getCurrentPosition();
						mMediaPlayerView.setProgress(current);
						sleep(1000);
					}
				}
			} catch (InterruptedException e) {
				// An interrupt or any exception ends the thread.
				break;
			} catch (Exception e) {
				break;
			}
		}
	}
}
