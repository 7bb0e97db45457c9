package de.mirorix.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work off the UI thread, or later on it.
 */
public class Action {

	/**
	 * Told on the UI thread once an asynchronous action has run.
	 */
	public interface IActionListener {
		void onActionCompleted();
	}

	public static void executeAsynchronous(Runnable runnable) {
		executeAsynchronous(runnable, null);
	}

	/**
	 * The runnable runs on the thread pool. The listener runs after it on the UI thread and is not
	 * told when the task is cancelled.
	 */
	public static void executeAsynchronous(final Runnable runnable, final IActionListener listener) {
		new AsynchronousTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				runnable.run();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (listener != null) {
					listener.onActionCompleted();
				}
			}
		}.runOnThreadPool();
	}

	/**
	 * Runs the runnable on the UI thread after the delay in milliseconds.
	 */
	public static void executeDelayed(long delay, Runnable runnable) {
		// The main looper is used, so this can be called from any thread.
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
	}
}
