package de.mirorix.utils;

import android.graphics.Color;

public class MathUtils {
	
	/**
	 * Hilfsmethode fuer Berechnung von Stunden in double, 
	 * welche die Anzahl der kompletten Stunden darstellen, 
	 * also ohne Kommawerte.
	 * 
	 * @param timeInMinutes
	 * @return komplette Stunden
	 */
	public static int getHours(double timeInMinutes) {
		return trunc(timeInMinutes / 60.0);
	}

	/**
	 * Hilfsmethode fuer Berechnung von Minuten in double, 
	 * welche die Anzahl der restlichen Minuten darstellt - 
	 * also ohne komplette Stunden.
	 * 
	 * @param timeInMinutes
	 * @return restliche Minuten
	 */
	public static int getMinutes(double timeInMinutes) {
		// Example: 135 minutes gives 15. Because the result is rounded, 59.6 gives 60 rather than
		// carrying into the hours.
		return round(timeInMinutes % 60.0);
	}

	/**
	 * Liefert die Anzahl der Sekunden seit uebergebener Millisekundenzahl.
	 * @param milliSeconds
	 * @return vergangene Sekunden
	 */
	public static int getSecondsSince(long milliSeconds) {
		return (int) ((System.currentTimeMillis() - milliSeconds) / 1000);
	}
	
	/**
	 * Methode liefert eine Color-Int-Darstellung des uebergebenen RGB-Wertes (Anteile von 0.0 bis 1.0).
	 */
	public static int getRgbColor(double r, double g, double b){
		// Each component is expected to be in the range 0.0 to 1.0. The cast truncates, so 0.5
		// gives 127.
		return Color.rgb((int) (255 * r), (int) (255 * g), (int) (255 * b));
	}

	/**
	 * Rundet auf die naechste Ganzzahl (wie Math.round).
	 * 
	 * @param value
	 * @return gerundeter Wert
	 */
	public static int round(double value){
		// Values outside the int range are clipped by the long-to-int cast.
		return (int) Math.round(value);
	}
	
	/**
	 * Liefert den Integer-Wert des uebergebenen doubles, ohne 
	 * Beachtung der Nachkommastellen.
	 * 
	 * @param value
	 * @return abgeschnittener Wert
	 */
	private static int trunc(double value) {
		return (int) value;
	}

	/**
	 * Konvertiert einen Gradwert in einen Integer-Wert im Mikrograd-Format,
	 * also Grad wird mit 1.000.000 multipliziert. Danach wird alles nach dem Komma verworfen.
	 * 
	 * @param value Koordinatenangabe als double
	 * @return int-Basierte Koordinatenangabe
	 */
	public static int toIntE6(double value) {
		// Example: 47.123456 gives 47123456. Values above about 2147 degrees overflow int, but
		// valid coordinates never reach that.
		return (int) (value * 1E6);
	}
	
}
