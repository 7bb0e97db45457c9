/*
 * Fixed set of travel modes, each pairing a string resource id for its display name with a symbol
 * image filename; the private constructor limits instances to the three constants.
 */
package de.mirorix.routing;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;

public class TravelMode {

	public static final TravelMode Hiking = new TravelMode(R.string.Fussweg,
			"symbol_fussgaenger.png");
	public static final TravelMode Biking = new TravelMode(
			R.string.Radfahren, "symbol_radfahren.png");
	public static final TravelMode Skiing = new TravelMode(R.string.Mit_den_Ski,
			"symbol_skifahrer.png");

	private int mTravelModeResourceId;
	private String mSymbolFilename;

	private TravelMode(int travelModeId, String symbolFilename) {
		mTravelModeResourceId = travelModeId;
		mSymbolFilename = symbolFilename;
	}

	public String getName() {
		// The name is looked up from resources on every call rather than stored.
		return MyApplication.getStringValue(mTravelModeResourceId);
	}

	public String getSymbolFilename() {
		return mSymbolFilename;
	}
}
