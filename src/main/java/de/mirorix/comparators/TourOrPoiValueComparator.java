package de.mirorix.comparators;

import de.mirorix.objects.Skiresort;
import de.mirorix.objects.TourOrPoi;

import java.util.Comparator;

/**
 * Orders tours and POIs by a number: duration, length, difficulty and price ascending, ranking
 * and snow depth descending. Objects without the number sort last; equal numbers sort by title.
 */
public class TourOrPoiValueComparator implements Comparator<TourOrPoi> {

	/**
	 * Reads the number of an object; NaN when the object has none.
	 */
	private interface ValueReader {
		double getValue(TourOrPoi object);
	}

	private final ValueReader mReader;
	private final boolean mDescending;
	private final TourOrPoiAlphabetComparator mTitleComparator = new TourOrPoiAlphabetComparator();

	private TourOrPoiValueComparator(ValueReader reader, boolean descending) {
		mReader = reader;
		mDescending = descending;
	}

	/**
	 * @return shortest first; a duration of 0 counts as unknown
	 */
	public static Comparator<TourOrPoi> createTimeComparator() {
		return new TourOrPoiValueComparator(new ValueReader() {
			@Override
			public double getValue(TourOrPoi object) {
				return object.getTime() > 0 ? object.getTime() : Double.NaN;
			}
		}, false);
	}

	/**
	 * @return shortest first; a length of 0 counts as unknown
	 */
	public static Comparator<TourOrPoi> createLengthComparator() {
		return new TourOrPoiValueComparator(new ValueReader() {
			@Override
			public double getValue(TourOrPoi object) {
				return object.getLength() > 0 ? object.getLength() : Double.NaN;
			}
		}, false);
	}

	/**
	 * @return easiest first
	 */
	public static Comparator<TourOrPoi> createDifficultyComparator() {
		return new TourOrPoiValueComparator(new ValueReader() {
			@Override
			public double getValue(TourOrPoi object) {
				// A difficulty of 0 or below counts as unknown.
				return object.getDifficulty() > 0 ? object.getDifficulty() : Double.NaN;
			}
		}, false);
	}

	/**
	 * @return best ranked first
	 */
	public static Comparator<TourOrPoi> createRankingComparator() {
		return new TourOrPoiValueComparator(new ValueReader() {
			@Override
			public double getValue(TourOrPoi object) {
				// Every ranking counts as a value, 0 included; in descending order a ranking of 0
				// comes after all higher ones.
				return object.getRanking();
			}
		}, true);
	}

	/**
	 * @return cheapest first; objects without a price (-1) last
	 */
	public static Comparator<TourOrPoi> createPriceComparator() {
		return new TourOrPoiValueComparator(new ValueReader() {
			@Override
			public double getValue(TourOrPoi object) {
				// A price of 0 is a real value and sorts first; only negative prices count as
				// missing.
				return object.getPrice() >= 0 ? object.getPrice() : Double.NaN;
			}
		}, false);
	}

	/**
	 * @return ski resorts with the deepest snow at the top first
	 */
	public static Comparator<TourOrPoi> createDepthOfSnowComparator() {
		return new TourOrPoiValueComparator(new ValueReader() {
			@Override
			public double getValue(TourOrPoi object) {
				Skiresort skiresort = object.getSkiresort();
				int depth = skiresort != null && skiresort.getSnow() != null ? skiresort.getSnow().getSnowfallTotalTop() : -1;
				// A depth of 0 counts; a missing snow record reads as -1 and sorts last.
				return depth >= 0 ? depth : Double.NaN;
			}
		}, true);
	}

	@Override
	public int compare(TourOrPoi object1, TourOrPoi object2) {
		double value1 = mReader.getValue(object1);
		double value2 = mReader.getValue(object2);
		int result;
		// NaN is handled before Double.compare, which would rank NaN above every number.
		// Descending, missing values would then come first instead of last.
		if (Double.isNaN(value1) || Double.isNaN(value2)) {
			result = Double.isNaN(value1) ? (Double.isNaN(value2) ? 0 : 1) : -1;
		} else {
			// Descending swaps the arguments: rankings 4.5 and 3.0 give -1, so 4.5 comes first.
			result = mDescending ? Double.compare(value2, value1) : Double.compare(value1, value2);
		}
		// Equal values, or two missing ones, fall back to title, then id.
		return result != 0 ? result : mTitleComparator.compare(object1, object2);
	}
}
