package de.mirorix.comparators;

import de.mirorix.objects.Region;

import java.util.Comparator;

/**
 * Orders regions of one tree from the top level down: a region with more levels of sub regions
 * below it comes first, so a region always comes before its sub regions; regions with as many
 * levels below them sort by name.
 */
public class RegionLevelComparator implements Comparator<Region> {

	private final StringAlphabetComparator mNameComparator = new StringAlphabetComparator();

	@Override
	public int compare(Region region1, Region region2) {
		// region2 minus region1, so the region with more levels below it comes first: levels 2 and
		// 0 give -2, region1 first. Level counts are small, so the subtraction cannot overflow.
		int result = getLevelsBelow(region2) - getLevelsBelow(region1);
		return result != 0 ? result : mNameComparator.compare(region1.getName(), region2.getName());
	}

	/**
	 * @return 0 for a region without sub regions, else one more than its deepest sub region
	 */
	private static int getLevelsBelow(Region region) {
		int levels = 0;
		// Walks the whole subtree on every comparison; null children are skipped.
		for (Region child : region.getRegion()) {
			if (child != null) {
				levels = Math.max(levels, getLevelsBelow(child) + 1);
			}
		}
		return levels;
	}
}
