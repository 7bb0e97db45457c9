/*
 * Bridges a client to a bound media player service. When the binder arrives, it keeps the service,
 * sets up the player with the stored file URI if the service has none yet, leaves foreground mode
 * and registers the listeners gathered at construction. Each playback method forwards to the
 * service and does nothing while no service is bound, so calls before onServiceConnected or after
 * onServiceDisconnected are dropped. Listeners are removed again on disconnect.
 */
package de.mirorix.media;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerServiceConnection implements ServiceConnection {
	
	private MediaPlayerService mBoundService;
	private Uri mFileUri;
	private List<MediaPlayerListener> mMediaPlayerListeners;
	
	public MediaPlayerServiceConnection(MediaPlayerListener... listeners) {
		this(null, listeners);
	}
	
	public MediaPlayerServiceConnection(Uri fileUri, MediaPlayerListener... listeners) {
		mFileUri = fileUri;
		mMediaPlayerListeners = new ArrayList<MediaPlayerListener>();
		
		// A null or empty varargs array leaves the list empty; null entries are kept here and
		// skipped when registering or removing.
		if(listeners != null && listeners.length > 0) {
			for(int i = 0; i < listeners.length; i++) {
				mMediaPlayerListeners.add(listeners[i]);
			}
		}
	}
	
	public boolean isPlayerInitialized() {
		return mBoundService != null && mBoundService.isMediaPlayerInitialized();
	}
	
	/**
	 * The URI is stored for a later connection; if a service is already bound,
	 * initializeMediaPlayer is called at once whether or not the player was set up before.
	 */
	public void setFileUri(Uri fileUri) {
		mFileUri = fileUri;
		if(mBoundService != null) {
			mBoundService.initializeMediaPlayer(mFileUri);
		}
	}
	
	public boolean isPlaying() {
		return mBoundService != null && mBoundService.isPlaying();
	}
	
	public void play() {
		if(mBoundService != null) {
			mBoundService.play();
		}
	}
	
	public void pause() {
		if(mBoundService != null) {
			mBoundService.pause();
		}
	}
	
	public void seekTo(int seekPos) {
		if(mBoundService != null) {
			mBoundService.seekTo(seekPos);
		}
	}
	
	public void seek(int additionalMsec) {
		if(mBoundService != null) {
			mBoundService.seek(additionalMsec);
		}
	}
	
	public void startForegroundIfPlaying(String notificationTitle, Intent backIntent) {
		if(mBoundService != null) {
			if(mBoundService.isPlaying()) {
				mBoundService.startForeground(notificationTitle, backIntent);
			}
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		mBoundService = ((MediaPlayerService.ServiceBinder)service).getService();
		
		// Skipping setup when the service already holds a player means a rebind does not replace
		// it.
		if(!mBoundService.isMediaPlayerInitialized() && mFileUri != null) {
			mBoundService.initializeMediaPlayer(mFileUri);
		}
		
		// Binding a client always leaves foreground mode; startForegroundIfPlaying is the way back
		// into it.
		mBoundService.stopForeground();
		
		for(MediaPlayerListener listener : mMediaPlayerListeners) {
			if(listener != null) {
				mBoundService.addMediaPlayerListener(listener);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		for(MediaPlayerListener listener : mMediaPlayerListeners) {
			if(listener != null) {
				// The reference is cleared only after this loop, because removing the listeners
				// needs it.
				mBoundService.removeMediaPlayerListener(listener);
			}
		}
		mBoundService = null;
	}

}
