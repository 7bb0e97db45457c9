package de.mirorix.media;

/**
 * Callbacks from the media player service; the int passed to onInitialized and onNewPosition is a
 * playback position or duration.
 */
public interface MediaPlayerListener {
	/**
	 * The media player has been initialized.
	 * @param maxKey The duration of the audio file.
	 */
	void onInitialized(int maxKey);
	/**
	 * A MediaPlayer has started playing.
	 */
	void onPlay(int key);
	/**
	 * A MediaPlayer has been paused.
	 */
	void onPause(int key);
	/**
	 * A MediaPlayer has been released.
	 */
	void onReleased(int key);
	/**
	 * The current position of the audio file has changed.
	 * @param newKey The new position.
	 */
	void onNewPosition(int newKey);
	/**
	 * A MediaPlayer has completed.
	 */
	void onCompleted();
}
