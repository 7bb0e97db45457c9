package de.mirorix.framework;

import android.os.AsyncTask;

/**
 * An AsyncTask that can run its work on the shared thread pool instead of the serial executor.
 */
public abstract class AsynchronousTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Runs this task on AsyncTask's thread pool, so it does not wait for other tasks.
	 */
	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> runOnThreadPool(Params... params) {
		// Tasks started this way run side by side, in no fixed order; execute() would queue them
		// one after another.
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
}
