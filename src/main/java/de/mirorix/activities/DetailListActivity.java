package de.mirorix.activities;

import de.mirorix.api.OAApiV1;
import de.mirorix.objects.DetailListObjectContainer;

/**
 * A screen that shows a list of tours and POIs in tabs (DetailListFragment and the other
 * IDetailListFragment tabs): it holds the objects that all tabs show and updates them on request.
 */
public interface DetailListActivity {

	/**
	 * @return the objects of the list, which the tabs listen to
	 */
	DetailListObjectContainer getObjectContainer();

	/**
	 * Brings the objects up to date (pull to refresh); the listener hears at least
	 * onUpdateFinished when that is done.
	 */
	void updateElements(OAApiV1.UpdateListener listener);
}
