/*
 * Turns the service's result codes into calls on UpdateListener callbacks, unpacking each Bundle
 * into the callback's arguments. Listeners are kept in the order they were added, with no nulls
 * and no duplicates.
 */
package de.mirorix.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives what the CategoryUpdateService reports, on the handler's thread, and tells the update
 * listeners: first the task that started the update, then the ones added.
 */
public class CategoryUpdateResultReceiver extends ResultReceiver {

	private final List<OAApiV1.UpdateListener> mListeners = new ArrayList<OAApiV1.UpdateListener>();

	public CategoryUpdateResultReceiver(Handler handler, ElementLoaderTask task) {
		super(handler);
		mListeners.add(task);
	}

	/**
	 * Null and already present listeners are ignored, so each listener hears each result once.
	 */
	public void addUpdateListener(OAApiV1.UpdateListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle data) {
		// Every listener gets every result in turn. For RESULT_DONE, readElements decodes the JSON
		// again for each listener, so each listener gets its own set.
		for (OAApiV1.UpdateListener listener : mListeners) {
			switch (resultCode) {
			case CategoryUpdateService.RESULT_STARTED:
				listener.onUpdateStarted(data.getStringArray(CategoryUpdateService.KEY_CATEGORY_IDS));
				break;
			case CategoryUpdateService.RESULT_DONE:
				listener.onCategoryUpdateDone(data.getString(CategoryUpdateService.KEY_CATEGORY_ID),
						CategoryUpdateService.readElements(data));
				break;
			case CategoryUpdateService.RESULT_NO_UPDATE_NEEDED:
				listener.onNoCategoryUpdateNeeded(data.getString(CategoryUpdateService.KEY_CATEGORY_ID));
				break;
			case CategoryUpdateService.RESULT_FAILED:
				listener.onCategoryUpdateFailed(data.getString(CategoryUpdateService.KEY_CATEGORY_ID));
				break;
			case CategoryUpdateService.RESULT_FINISHED:
				listener.onUpdateFinished(data.getStringArray(CategoryUpdateService.KEY_CATEGORY_IDS));
				break;
			// Unknown result codes are dropped.
			default:
				break;
			}
		}
	}
}
