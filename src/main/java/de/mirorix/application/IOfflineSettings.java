package de.mirorix.application;

/**
 * Offline behaviour settings. The storage capacity and tolerance are longs; their units and how
 * the limit is applied are set by the implementation.
 */
public interface IOfflineSettings {

	/**
	 * @return the status of the mode selection in the settings.
	 */
	boolean isInOfflineMode();

	/**
	 * @return offline saving of app data is enabled
	 */
	boolean offlineSavingEnabled();

	/**
	 * @return offline saving of swiss topo map is enabled
	 */
	boolean swissTopoSavingEnabled();
	
	/**
	 * @return app uses multiple offline data directories for map data
	 */
	boolean multipleOfflineMapDirectoriesEnabled();

	/**
	 * @return true if a limit for offline map saving is enabled
	 */
	boolean limitedMapOfflineSavingEnabled();

	/**
	 * @return maximum capacity for map offline saving
	 */
	long getMaximumMapStorageCapacity();

	/**
	 * @return maximum tolerance for map offline saving
	 */
	long getMaximumMapStorageCapacityTolerance();

	/**
	 * @return <code>true</code>, if dual download mode for SwissTopo maps is activated.
	 */
	boolean swissTopoDualDownloadMode();

}
