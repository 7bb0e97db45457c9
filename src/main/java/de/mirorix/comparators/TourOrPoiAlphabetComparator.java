package de.mirorix.comparators;

import de.mirorix.objects.TourOrPoi;

import java.util.Comparator;

/**
 * Orders tours and POIs alphabetically by title (see StringAlphabetComparator), then by id.
 */
public class TourOrPoiAlphabetComparator implements Comparator<TourOrPoi> {

	private final StringAlphabetComparator mTextComparator = new StringAlphabetComparator();

	@Override
	public int compare(TourOrPoi object1, TourOrPoi object2) {
		int result = mTextComparator.compare(object1.getTitle(), object2.getTitle());
		if (result == 0) {
			// Objects with the same title still get a fixed order by id; the result is 0 only when
			// title and id are equal.
			result = mTextComparator.compare(object1.getId(), object2.getId());
		}
		return result;
	}
}
