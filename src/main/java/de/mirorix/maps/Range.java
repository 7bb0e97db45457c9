package de.mirorix.maps;

/**
 * A range of whole numbers, such as the zoom levels of a map layer, bounds included.
 */
public class Range {

	private final int mMinimum;
	private final int mMaximum;

	/**
	 * The bounds are not checked. intersect can give a minimum above the maximum, which is an
	 * empty range.
	 */
	public Range(int minimum, int maximum) {
		mMinimum = minimum;
		mMaximum = maximum;
	}

	public int getMinimum() {
		return mMinimum;
	}

	public int getMaximum() {
		return mMaximum;
	}

	/**
	 * The smallest range that holds both this range and the other, e.g. 10..17 and 3..17 give
	 * 3..17.
	 */
	public Range add(Range other) {
		return new Range(Math.min(mMinimum, other.mMinimum), Math.max(mMaximum, other.mMaximum));
	}

	/**
	 * The values in both ranges, e.g. 10..17 and 10..16 give 10..16. Ranges without common
	 * values give a range whose minimum exceeds its maximum, which contains nothing.
	 */
	public Range intersect(Range other) {
		return new Range(Math.max(mMinimum, other.mMinimum), Math.min(mMaximum, other.mMaximum));
	}

	public boolean contains(int value) {
		return mMinimum <= value && value <= mMaximum;
	}

	/**
	 * Whether a fractional value, such as a zoom of 12.5, lies between the bounds.
	 */
	public boolean contains(float value) {
		// The int bounds widen to float, so 17.0 is contained in 10..17 and 17.01 is not.
		return mMinimum <= value && value <= mMaximum;
	}

	/**
	 * The whole number in this range nearest to the value: the value rounded if it lies in the
	 * range, else the nearer bound (e.g. 9.3 gives 10 and 18.7 gives 17 for 10..17).
	 */
	public int match(float value) {
		// The minimum is tested first, so an empty range returns its minimum.
		if (value <= mMinimum) {
			return mMinimum;
		}
		if (value >= mMaximum) {
			return mMaximum;
		}
		// Halves round up: 12.5 gives 13. NaN passes both tests and ends here, giving 0.
		return Math.round(value);
	}
}
