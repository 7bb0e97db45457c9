package de.mirorix.maps;

/**
 * A range of whole numbers, such as the zoom levels of a map layer, bounds included.
 */
public class Range {

	private final int mMinimum;
	private final int mMaximum;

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
}
