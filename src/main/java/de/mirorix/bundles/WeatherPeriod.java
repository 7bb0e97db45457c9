package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.Weather;
import de.mirorix.utils.WeatherFormat;

import java.util.Locale;

/**
 * The forecast for a part of a day as a weather page shows it: the time, the forecast text, its
 * icon and the values (temperature, precipitation, wind speed) in one line.
 */
public class WeatherPeriod implements Parcelable {

	private final String mTime;
	private final String mForecast;
	private final String mIcon;
	private final String mWeatherValues;

	public WeatherPeriod(Weather.Period period) {
		mTime = period.getTime();
		mForecast = period.getForecast();
		mIcon = period.getIcon();
		// Formatted once here, so a parcelled period carries the finished line and not the raw
		// values.
		mWeatherValues = WeatherFormat.getTemperature(period.getTemperature()) + " | "
				+ WeatherFormat.getPrecipitation(period.getPrecipitation()) + " | "
				+ WeatherFormat.getWindspeed(period.getWindSpeed());
	}

	/**
	 * Reads in the order writeToParcel writes.
	 */
	private WeatherPeriod(Parcel in) {
		mTime = in.readString();
		mForecast = in.readString();
		mIcon = in.readString();
		mWeatherValues = in.readString();
	}

	/**
	 * @return the time of the period, e.g. "06:00"
	 */
	public String getTime() {
		return mTime;
	}

	public String getForecast() {
		return mForecast;
	}

	/**
	 * @return the drawable of the forecast's icon, 0 for an icon the app does not know
	 */
	public int getForecastImageId() {
		return getForecastImageId(mIcon);
	}

	/**
	 * @return temperature, precipitation and wind speed, e.g. "-6 °C | 0 mm | 7.2 km/h"
	 */
	public String getWeatherValues() {
		return mWeatherValues;
	}

	/**
	 * @param icon the name of a forecast icon of the content API ("sonnig", "schnee", ...)
	 * @return its drawable, 0 for a name the app does not know
	 */
	static int getForecastImageId(String icon) {
		// A missing icon gives 0, the same as an unknown name.
		if (icon == null) {
			return 0;
		}
		// Trimmed and lower-cased with the German locale, so " Sonnig " matches "sonnig". All
		// names compared below are lower case.
		String name = icon.trim().toLowerCase(Locale.GERMAN);
		if (name.equals("klar")) {
			return R.drawable.weather_klar;
		} else if (name.equals("sonnig")) {
			return R.drawable.weather_sonnig;
		} else if (name.equals("wolkig")) {
			return R.drawable.weather_wolkig;
		} else if (name.equals("bedeckt")) {
			return R.drawable.weather_bedeckt;
		} else if (name.equals("regen")) {
			return R.drawable.weather_regen;
		} else if (name.equals("schnee")) {
			return R.drawable.weather_schnee;
		} else if (name.equals("gewitter")) {
			return R.drawable.weather_gewitter;
		} else if (name.equals("nebel")) {
			return R.drawable.weather_nebel;
		}
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor.
		dest.writeString(mTime);
		dest.writeString(mForecast);
		dest.writeString(mIcon);
		dest.writeString(mWeatherValues);
	}

	public static final Parcelable.Creator<WeatherPeriod> CREATOR = new Parcelable.Creator<WeatherPeriod>() {
		@Override
		public WeatherPeriod createFromParcel(Parcel in) {
			return new WeatherPeriod(in);
		}

		@Override
		public WeatherPeriod[] newArray(int size) {
			return new WeatherPeriod[size];
		}
	};
}
