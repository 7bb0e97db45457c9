package de.mirorix.framework;

import java.util.Timer;

/**
 * A timer that remembers whether it was cancelled.
 */
public class ProgressTimer extends Timer {

	private volatile boolean mCancelled = false;

	@Override
	public void cancel() {
		// Set before the timer is cancelled, and volatile, so every thread sees it once cancel has
		// begun.
		mCancelled = true;
		super.cancel();
	}

	public boolean isCancelled() {
		return mCancelled;
	}
}
