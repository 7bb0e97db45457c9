package de.mirorix.objects;

/**
 * Ascent, descent and lowest and highest point of a tour ("elevation" in the content API's JSON);
 * heights in metres.
 */
public class Elevation {

	/**
	 * Ascent and descent are whole metres; the lowest and highest point may have fractions.
	 */
	private int ascent;
	private int descent;
	private double minAltitude;
	private double maxAltitude;

	public int getAscent() {
		return ascent;
	}

	public int getDescent() {
		return descent;
	}

	public double getMinAltitude() {
		return minAltitude;
	}

	public double getMaxAltitude() {
		return maxAltitude;
	}
}
