package de.mirorix.fragments;

import de.mirorix.objects.Region;

import java.util.List;

/**
 * A part of the region chooser (list, search, spinners): told by RegionChooserActivity when the
 * regions are loaded and when it has checked which of them have objects of the chosen category.
 */
public interface IRegionChooserFragment {

	/**
	 * @param allRegions the regions of every level, sorted by name
	 * @param regionTree the top regions, with their sub regions
	 * @param hideEmptyRegions true to leave out the regions without objects
	 */
	void onElementsLoaded(List<Region> allRegions, List<Region> regionTree, boolean hideEmptyRegions);

	/**
	 * The regions' hasContent now tells whether they have objects of the chosen category.
	 */
	void onRegionContentChecked();
}
