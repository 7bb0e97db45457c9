package de.mirorix.location;

import android.location.Location;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.GPXWaypoint;

/**
 * format location data to a readable formatted string
 * 
 */
public class LocationFormat
{
	/**
	 * Formats one value as degrees, minutes and seconds. The sign stays only on the degrees. Each
	 * part is rounded on its own, so 59.6 seconds prints as 60" rather than carrying over into the
	 * minutes.
	 */
	public static String getCoordinateDegreesString(double coordinate)
	{
		int prefixNegative = (coordinate < 0) ? -1 : 1;

		// get degrees of angle
		double degree = prefixNegative * Math.floor(Math.abs(coordinate));

		// store formatted degree string
		String formatString = Long.toString(Math.round(degree)).concat("° ");

		// The floor on the next step drops any whole-degree part, leaving only the fraction. For
		// example, 47.5 gives 0.5, which becomes 30'.
		double temp = Math.abs(coordinate - degree);

		// get minutes of angle
		temp -= Math.floor(temp);

		degree = Math.floor(temp * 60);
		temp = temp * 60 - degree;

		formatString = formatString.concat(Long.toString(Math.round(degree)).concat("' "));

		// get seconds of angle
		degree = temp * 60;
		formatString = formatString.concat(Long.toString(Math.round(degree)).concat("\""));

		return formatString;
	}

	public static String getCoordinateDegreesString(GPXWaypoint location)
	{
		return getCoordinateDegreesString(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Return the coordinates and altitude of a Location in a readably formatted text.
	 *
	 * @param location The location with latitude and longitude.
	 * @return The nicely formatted text with the location and altitude if available.
	 */
	public static String getCoordinateDegreesWithAltitudeString(Location location) {
		String locationString = getCoordinateDegreesString(location.getLatitude(), location.getLongitude());

		if (location.hasAltitude()) {
			long altitude = Math.round(location.getAltitude());
			locationString += " (" + Long.toString(altitude) + " m)";
		}

		return locationString;
	}

	/**
	 * Always labels the values N and E whatever their sign, so a negative value prints as "-33° …"
	 * followed by N.
	 */
	private static String getCoordinateDegreesString(double latitude, double longitude)
	{
		return getCoordinateDegreesString(latitude) + " "
				+ MyApplication.getStringValue(R.string.Himmelsrichtung_Norden_Kurzform) + ", "
				+ getCoordinateDegreesString(longitude) + " "
				+ MyApplication.getStringValue(R.string.Himmelsrichtung_Osten_Kurzform);
	}
}
