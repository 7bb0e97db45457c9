package de.mirorix.saveoffline;

/**
 * A screen that can save the object it shows offline (its offline tab's button and the route
 * guidance's hint ask it to).
 */
public interface IOfflineSaver {

	/**
	 * Saves the shown object offline.
	 */
	void startOfflineSaving();

	/**
	 * Saves the shown object offline and tells the listener how it ended.
	 */
	void startOfflineSaving(ISaveOfflineListener listener);
}
