package de.mirorix.uifilter;

/**
 * Told by a what/where filter screen (WWFilterFragmentBase) of the choices made; null values stand
 * for a choice that was reset.
 */
public interface IWWFilterFragmentListener {

	/**
	 * @param categoryIds  the chosen categories, comma separated
	 * @param categoryName their name
	 */
	public void onWhatSelected(String categoryIds, String categoryName);

	/**
	 * @param regionId        the chosen region, or one of the markers
	 *                        WWFilterFragmentBase.KEY_USE_USER_LOCATION_AS_REGION and KEY_USE_ALL_REGIONS
	 * @param regionName      its name
	 * @param geocoderResult  the place searched for when the region was found by a search, else null
	 */
	public void onWhereSelected(String regionId, String regionName, String geocoderResult);
}
