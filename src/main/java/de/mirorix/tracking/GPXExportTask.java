/*
 * Exports one tour or track as GPX in the background via GPXUtils.exportTour, then runs each
 * non-null Runnable given to the task once the export has finished; the runnables pass through
 * doInBackground unchanged as the result.
 */
package de.mirorix.tracking;

import android.app.Activity;

import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.utils.Log;

import java.io.File;

/**
 * AsyncTask for exporting a track to a given directory
 * 
 */
public class GPXExportTask extends LoadWithProgressTask<Runnable, Void, Runnable[]> {

	private boolean mShowProgress;
	private DetailedTourOrPoi mCurrentObjectData;
	private File mTracksDir;

	public GPXExportTask(boolean showProgress, Activity activity, DetailedTourOrPoi currentObjectData, File trackDir) {
		super(activity);

		this.mShowProgress = showProgress;
		this.mCurrentObjectData = currentObjectData;
		this.mTracksDir = trackDir;
	}

	@Override
	protected boolean showProgress() {
		// Progress is shown only when the base class allows it and the constructor flag was true.
		return super.showProgress() && mShowProgress;
	}

	@Override
	protected void onDialogCancelled() {
		// cancel(false) does not interrupt an export already running.
		cancel(false);
	}

	@Override
	protected Runnable[] doInBackground(Runnable... params) {
		Log.e(GPXExportTask.class, "Exporting track in asynctask");
		GPXUtils.exportTour(getActivity(), mCurrentObjectData, mTracksDir);
		return params;
	}

	@Override
	protected void onPostExecute(Runnable[] result) {
		super.onPostExecute(result);
		for (int i = 0; i < result.length; i++) {
			if (result[i] != null) {
				result[i].run();
			}
		}
	}
}
