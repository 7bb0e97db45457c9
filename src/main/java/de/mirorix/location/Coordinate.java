/*
 * Converts a WGS84 latitude and longitude into a UTM zone number, band letter, easting and
 * northing once, in the constructor, and formats either form as text. The constructor's order
 * matters: the zone number must be set before calculateNorthingAndEasting, which derives the
 * central meridian from it. The decimal-degree string uses the longitude as passed, while the UTM
 * values use it normalized into [-180, 180).
 */
package de.mirorix.location;

import android.content.Context;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

import java.util.Locale;

public class Coordinate
{
	private double mLatitude;
	private double mLongitude;
	/**
	 * Derived from the normalized longitude; mLatitude and mLongitude keep the values exactly as
	 * passed.
	 */
	private int mUtmZoneNumber;
	private String mUtmZoneLetter;
	private double mEasting;
	private double mNorthing;

	/**
	 * Normalization maps a longitude of 190 to 370 - floor(370/360)*360 - 180 = -170 and leaves
	 * 179 as 179, so zone numbers stay between 1 and 60.
	 */
	public Coordinate(double latitude, double longitude)
	{
		mLatitude = latitude;
		mLongitude = longitude;

		// normalize longitude
		double normalizedLongitude = (mLongitude + 180) - (Math.floor((mLongitude + 180) / 360)) * 360 - 180;

		// calculate utm coordinate
		mUtmZoneNumber = getUtmZoneNumber(latitude, normalizedLongitude);
		mUtmZoneLetter = getUtmLetterDesignator(latitude);
		calculateNorthingAndEasting(latitude, normalizedLongitude);
	}

	public String getReadableWgs84String(Context context)
	{
		// Only the hemisphere abbreviation depends on the sign; the number keeps its sign, so a
		// southern latitude prints as a negative value followed by the south abbreviation.
		String easting = context.getString(mLongitude < 0 ?
				R.string.Himmelsrichtung_Westen_Kurzform :
				R.string.Himmelsrichtung_Osten_Kurzform);
		String northing = context.getString(mLatitude < 0 ?
				R.string.Himmelsrichtung_Sueden_Kurzform :
				R.string.Himmelsrichtung_Norden_Kurzform);

		return String.format(Locale.getDefault(), "%.4f %s, %.4f %s", mLatitude, northing, mLongitude, easting);
	}

	public String getReadableUtmString()
	{
		// Easting and northing are rounded to whole meters, and the zone number and letter are
		// joined, as in "32U".
		return String.format(Locale.getDefault(), "%d%s %.0f %.0f", mUtmZoneNumber, mUtmZoneLetter, mEasting, mNorthing);
	}

	private static int getUtmZoneNumber(double latitude, double longitude)
	{
		// Six-degree zones are counted eastward from -180: a longitude of 11.5 gives
		// floor(191.5/6)+1 = 32.
		int result = ((int) Math.floor((longitude + 180) / 6)) + 1;

		// The standard UTM exceptions: zone 32 is widened over southwestern Norway, and in the 72
		// to 84 band zones 31, 33, 35 and 37 are widened while 32, 34 and 36 go unused.
		if (latitude >= 56.0 && latitude < 64.0 && longitude >= 3.0 && longitude < 12.0)
			result = 32;

		if (latitude >= 72.0 && latitude < 84.0)
		{
			if (longitude >= 0.0 && longitude < 9.0)
				result = 31;
			else if (longitude >= 9.0 && longitude < 21.0)
				result = 33;
			else if (longitude >= 21.0 && longitude < 33.0)
				result = 35;
			else if (longitude >= 33.0 && longitude < 42.0)
				result = 37;
		}

		return result;
	}

	private static String getUtmLetterDesignator(double latitude)
	{
		char letterDesignator;

		if ((84 >= latitude) && (latitude >= 72))
			letterDesignator = 'X';
		else if ((72 > latitude) && (latitude >= 64))
			letterDesignator = 'W';
		else if ((64 > latitude) && (latitude >= 56))
			letterDesignator = 'V';
		else if ((56 > latitude) && (latitude >= 48))
			letterDesignator = 'U';
		else if ((48 > latitude) && (latitude >= 40))
			letterDesignator = 'T';
		else if ((40 > latitude) && (latitude >= 32))
			letterDesignator = 'S';
		else if ((32 > latitude) && (latitude >= 24))
			letterDesignator = 'R';
		else if ((24 > latitude) && (latitude >= 16))
			letterDesignator = 'Q';
		else if ((16 > latitude) && (latitude >= 8))
			letterDesignator = 'P';
		else if ((8 > latitude) && (latitude >= 0))
			letterDesignator = 'N';
		else if ((0 > latitude) && (latitude >= -8))
			letterDesignator = 'M';
		else if ((-8 > latitude) && (latitude >= -16))
			letterDesignator = 'L';
		else if ((-16 > latitude) && (latitude >= -24))
			letterDesignator = 'K';
		else if ((-24 > latitude) && (latitude >= -32))
			letterDesignator = 'J';
		else if ((-32 > latitude) && (latitude >= -40))
			letterDesignator = 'H';
		else if ((-40 > latitude) && (latitude >= -48))
			letterDesignator = 'G';
		else if ((-48 > latitude) && (latitude >= -56))
			letterDesignator = 'F';
		else if ((-56 > latitude) && (latitude >= -64))
			letterDesignator = 'E';
		else if ((-64 > latitude) && (latitude >= -72))
			letterDesignator = 'D';
		else if ((-72 > latitude) && (latitude >= -80))
			letterDesignator = 'C';
		else
			letterDesignator = 'Z'; // This is here as an error flag
		// to show that the latitude is outside the UTM limits

		return String.format("%c", letterDesignator);
	}

	private void calculateNorthingAndEasting(double latitude, double longitude)
	{
		final double WGS84_a = 6378137.000; // m
		// First eccentricity squared of the WGS84 ellipsoid; pSquared below comes to about
		// 0.00674.
		final double WGS84_eSquared = 0.00669438;

		// second eccentricity squared
		final double pSquared = WGS84_eSquared / (1 - WGS84_eSquared);

		// convert degrees into radians
		double latitudeRad = latitude * (Math.PI / 180);
		double longitudeRad = longitude * (Math.PI / 180);

		// find origin longitude
		int originLongitude = ((mUtmZoneNumber - 1) * 6 - 180 + 3);
		// Central meridian of the zone: zone 32 gives 31*6-180+3 = 9 degrees.
		double originLongitudeRad = originLongitude * (Math.PI / 180);

		// k0 is the scale factor on the central meridian
		final double k0 = 0.9996;

		// calculate m; e4... is short for e ^ 4
		double e4 = Math.pow(WGS84_eSquared, 2);
		double e6 = Math.pow(WGS84_eSquared, 3);

		// M is the meridian arc length from the equator to the latitude, computed as a series in
		// powers of the eccentricity.
		double M = WGS84_a * ((1
				- WGS84_eSquared / 4
				- 3 * e4 / 64
				- 5 * e6 / 256) * latitudeRad
				- (3 * WGS84_eSquared / 8
				+ 3 * e4 / 32
				+ 45 * e6 / 1024) * Math.sin(2 * latitudeRad)
				+ (15 * e4 / 256
				+ 45 * e6 / 1024) * Math.sin(4 * latitudeRad)
				- 35 * e6 / 3072 * Math.sin(6 * latitudeRad));

		// calculate n
		double a = WGS84_a / Math.sqrt(1 - WGS84_eSquared
				* Math.sin(latitudeRad)
				* Math.sin(latitudeRad));

		// calculate t
		double t = Math.tan(latitudeRad) * Math.tan(latitudeRad);

		// calculate c
		double c = (WGS84_eSquared / (1 - WGS84_eSquared))
				* Math.cos(latitudeRad) * Math.cos(latitudeRad);

		// calculate a
		double A = Math.cos(latitudeRad) * (longitudeRad - originLongitudeRad);

		// calculate x and y
		mEasting = k0 * a * (A
				+ (1 - t + c) * (A * A * A) / 6
				+ (5 - 18 * t + (t * t) + 72 * c - 58 * pSquared) * (A * A * A * A * A) / 120)
				+ 500000.0;

		// On the central meridian A is 0, so northing reduces to k0*M and easting to the 500000 m
		// false easting. Southern points then get 10000000 m added so their northing stays
		// positive.
		mNorthing = k0 * (M + Math.tan(latitudeRad) * a * ((A * A) / 2
				+ (5 - t + 9 * c + 4 * (c * c)) * (A * A * A * A) / 24
				+ (61 - 58 * t
				+ (t * t)
				+ 600 * c
				- 330 * pSquared) * (A * A * A * A * A * A)
				/ 720));

		// add false northing if in south
		if (latitude < 0)
			mNorthing += 10000000.0;
	}
}
