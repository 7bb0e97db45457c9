/*
 * Maps a fixed set of German menu labels to localized resource strings and turns compass degrees
 * or direction letter codes into localized short direction names. Each instance builds its own
 * lookup table and resolves strings through the context given to it, while the static direction
 * methods read strings through MyApplication.getStringValue and need no instance.
 */
package de.mirorix.utils;

import android.content.Context;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class LanguageUtils {
	private Hashtable<String, Integer> mStandardStrings;
	private Context mContext;

	/**
	 * Keys are matched case-sensitively and exactly, so "hütten" or "Hütten " stays untranslated.
	 */
	public LanguageUtils(Context context) {
		mContext = context;
		mStandardStrings = new Hashtable<String, Integer>();
		mStandardStrings.put("Touren", R.string.Touren);
		mStandardStrings.put("Kategorien", R.string.Kategorien);
		mStandardStrings.put("Skigebiete", R.string.Skigebiete);
		mStandardStrings.put("Favoriten", R.string.Favoriten);
		mStandardStrings.put("Angebote", R.string.Angebote);
		mStandardStrings.put("Hütten", R.string.Huetten);
		mStandardStrings.put("Karte", R.string.Karte);
		mStandardStrings.put("Tourenplaner", R.string.Tourenplaner);
		mStandardStrings.put("Einstellungen", R.string.Einstellungen);
	}

	/**
	 * 
	 * Sollte der uebergebene String in der Tabelle der Standard-Strings enthalten sein, wird dieser anhand der
	 * Sprach-Resourcen uebersetzt.
	 * 
	 * @param value
	 * @return uebersetzter oder unveraenderter String
	 */
	public String translate(String value) {
		// Scans every entry linearly; a null value never matches and is returned as is, and
		// "Hütten" returns the text of R.string.Huetten.
		Iterator<Map.Entry<String, Integer>> iter = mStandardStrings.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Integer> entry = iter.next();
			if (entry.getKey().equals(value)) {
				value = mContext.getString(entry.getValue());
				break;
			}
		}
		return value;
	}

	/**
	 * Example: 100 degrees becomes the code "E" and then the localized short form for east.
	 */
	public static final String getGeographicDirection(int degree) {
		return getGeographicDirection(degreeToDirectionCode(degree));
	}

	public static final String getGeographicDirection(String direction) {
		String result = "";
		// Null or blank input yields an empty string.
		if (direction != null && !direction.trim().equals("")) {
			for (int i = 0; i < direction.length(); i++) {
				char c = direction.charAt(i);
				int id = 0;
				switch (c) {
				case 'N':
					id = R.string.Himmelsrichtung_Norden_Kurzform;
					break;
				case 'S':
					id = R.string.Himmelsrichtung_Sueden_Kurzform;
					break;
				case 'E':
					id = R.string.Himmelsrichtung_Osten_Kurzform;
					break;
				case 'W':
					id = R.string.Himmelsrichtung_Westen_Kurzform;
					break;
				// Characters other than N, S, E and W add nothing, so "NX" yields only the north
				// short form.
				default:
					break;
				}
				if (id != 0)
					result += MyApplication.getStringValue(id);
			}
		}
		return result;
	}
	
	/**
	 * Splits the circle into eight sectors; 45 gives "NE", 337 and above give "N", and negative
	 * degrees also fall into "N" through the first check.
	 */
	private static String degreeToDirectionCode(int degree) {
		String result;
		if (degree < 23) {
			result = "N";
		} else if (degree < 68) {
			result = "NE";
		} else if (degree < 112) {
			result = "E";
		} else if (degree < 157) {
			result = "SE";
		} else if (degree < 202) {
			result = "S";
		} else if (degree < 247) {
			result = "SW";
		} else if (degree < 292) {
			result = "W";
		} else if (degree < 337) {
			result = "NW";
		} else {
			result = "N";
		}
		return result;
	}
	
}
