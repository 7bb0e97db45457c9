package de.mirorix.saveoffline;

/**
 * Told how saving objects offline (SaveContentsTask) ended.
 */
public interface ISaveOfflineListener {

	/**
	 * The objects, their images and map tiles were saved.
	 */
	void onSavingFinished();

	/**
	 * @param reasonResId the string resource that tells why the saving failed
	 */
	void onSavingFailed(int reasonResId);

	/**
	 * The user cancelled the saving, or it could not start.
	 */
	void onSavingCanceled();
}
