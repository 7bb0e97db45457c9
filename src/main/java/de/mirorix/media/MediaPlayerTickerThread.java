/*
 * Polls a MediaPlayer about once per second on its own thread and passes each changed position to
 * the shared listener vector. start() sets the running flag before the thread begins, and
 * shutdown() clears it, so the loop ends after its current sleep; a null player also ends the
 * loop.
 */
package de.mirorix.media;

import android.media.MediaPlayer;

import java.util.Vector;

public class MediaPlayerTickerThread extends Thread {
	
	private MediaPlayer mMediaPlayer;
	private Vector<MediaPlayerListener> mMediaPlayerListeners;
	private boolean mRunning = false;
	private int mCurrentPosition;
	
	public MediaPlayerTickerThread(MediaPlayer mediaPlayer, Vector<MediaPlayerListener> mediaPlayerListeners) {
		mMediaPlayer = mediaPlayer;
		mMediaPlayerListeners = mediaPlayerListeners;
	}
	
	@Override
	public void start() {
		mRunning = true;
		super.start();
	}
	
	public boolean isRunning() {
		return mRunning;
	}
	public void shutdown() {
		mRunning = false;
	}
	
	@Override
	public void run() {
		try {
			while (mRunning) {
				if(mMediaPlayer != null){
					// Only changes are reported; mCurrentPosition starts at 0, so a player resting
					// at 0 reports nothing until it moves.
					if(mMediaPlayer.getCurrentPosition() != mCurrentPosition){
						mCurrentPosition = mMediaPlayer.getCurrentPosition();
						for(MediaPlayerListener listener : mMediaPlayerListeners) {
							if(listener != null) {
								listener.onNewPosition(mCurrentPosition);
							}
						}
					}
					Thread.sleep(1000);
				}else{
					mRunning = false;
				}
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
