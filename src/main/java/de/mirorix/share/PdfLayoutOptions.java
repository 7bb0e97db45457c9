package de.mirorix.share;

/**
 * The options of a PDF of a tour.
 */
public class PdfLayoutOptions {

	/**
	 * The scales of the map in the PDF.
	 */
	public enum MapScale {
		SCALE_1_10000,
		SCALE_1_25000,
		SCALE_1_50000,
		SCALE_1_100000
	}
}
