package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.Weather;
import de.mirorix.utils.DateParser;
import de.mirorix.utils.WeatherFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The forecast of one day as a weather page (WeatherDayFragment) shows it, handed to the page as
 * the argument "weatherDay": the day's label ("Heute", "Morgen" or the day of the week), date and
 * place, the temperatures, wind, precipitation, new snow, snow line and the parts of the day.
 */
public class WeatherDay implements Parcelable {

	private final String mLabel;
	private final String mDate;
	private final String mLocation;
	private final String mMaxTemperature;
	private final String mMinTemperature;
	private final String mPrecipitation;
	private final String mSnowfall;
	private final String mSnowLine;
	/** where the wind comes from, in the content API's letters (N, NE, E, ...) */
	private final String mWindDirection;
	private final String mWindSpeed;
	private final ArrayList<WeatherPeriod> mPeriods;

	/**
	 * @param location the name of the place the forecast is for
	 */
	public WeatherDay(String location, Weather.Day day) {
		// A missing date gives 0, and 0 means "no date" below: the label and the date then stay
		// empty.
		long timestamp = day.getDate() != null ? DateParser.getDateFromString(day.getDate()) : 0;
		mLabel = timestamp != 0 ? getDayLabel(timestamp) : "";
		mDate = timestamp != 0 ? DateParser.getReadableDateString(timestamp) : "";
		mLocation = location != null ? location : "";
		mMaxTemperature = WeatherFormat.getTemperature(day.getMaxTemperature());
		mMinTemperature = WeatherFormat.getTemperature(day.getMinTemperature());
		mPrecipitation = WeatherFormat.getPrecipitation(day.getPrecipitation());
		mSnowfall = WeatherFormat.getSnowfall(day.getSnowfall());
		mSnowLine = WeatherFormat.getSnowLine(day.getSnowLine());
		// Upper-cased with Locale.US so that the letters compare the same whatever the device's
		// language is. Both wind getters below compare against upper-case letters.
		mWindDirection = day.getWindDirection() != null ? day.getWindDirection().trim().toUpperCase(Locale.US) : "";
		mWindSpeed = WeatherFormat.getWindspeed(day.getWindSpeed());
		mPeriods = new ArrayList<WeatherPeriod>();
		// day.getPeriods() is walked directly, so it must not be null.
		for (Weather.Period period : day.getPeriods()) {
			mPeriods.add(new WeatherPeriod(period));
		}
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so any change must be made in both places.
	 */
	private WeatherDay(Parcel in) {
		mLabel = in.readString();
		mDate = in.readString();
		mLocation = in.readString();
		mMaxTemperature = in.readString();
		mMinTemperature = in.readString();
		mPrecipitation = in.readString();
		mSnowfall = in.readString();
		mSnowLine = in.readString();
		mWindDirection = in.readString();
		mWindSpeed = in.readString();
		mPeriods = new ArrayList<WeatherPeriod>();
		in.readTypedList(mPeriods, WeatherPeriod.CREATOR);
	}

	/**
	 * @return "Heute", "Morgen" or the day of the week
	 */
	private static String getDayLabel(long timestamp) {
		// Calendar.getInstance uses the device's time zone, so "today" is the device's day.
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(timestamp);
		Calendar today = Calendar.getInstance();
		if (isSameDay(day, today)) {
			return MyApplication.getStringValue(R.string.Heute);
		}
		// Adding a day rolls over into the next year, so 31 December plus one is 1 January. This
		// is why isSameDay compares the year as well.
		today.add(Calendar.DAY_OF_YEAR, 1);
		if (isSameDay(day, today)) {
			return MyApplication.getStringValue(R.string.Morgen);
		}
		return DateParser.getReadableDayOfWeekString(timestamp);
	}

	/**
	 * Compares the calendar day and ignores the time, so 23:59 and 00:01 of the next day are
	 * different days.
	 */
	private static boolean isSameDay(Calendar one, Calendar other) {
		return one.get(Calendar.YEAR) == other.get(Calendar.YEAR)
				&& one.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
	}

	public String getLabel() {
		return mLabel;
	}

	/**
	 * @return the day as "14.12.2026"
	 */
	public String getDate() {
		return mDate;
	}

	public String getLocation() {
		return mLocation;
	}

	/**
	 * @return the highest temperature, e.g. "2 °C"
	 */
	public String getMaxTemperature() {
		return mMaxTemperature;
	}

	/**
	 * @return the lowest temperature, e.g. "-7 °C"
	 */
	public String getMinTemperature() {
		return mMinTemperature;
	}

	/**
	 * @return e.g. "6.5 mm"
	 */
	public String getPrecipitation() {
		return mPrecipitation;
	}

	/**
	 * @return the new snow, e.g. "12 cm"
	 */
	public String getSnowfall() {
		return mSnowfall;
	}

	/**
	 * @return e.g. "1400 m"
	 */
	public String getSnowLine() {
		return mSnowLine;
	}

	/**
	 * @return where the wind comes from in German letters, e.g. "SW" or "NO"
	 */
	public String getWindDirection() {
		// Translates letter by letter, so "NE" becomes the north short form followed by the east
		// short form. Letters other than N, E, S and W are dropped, and "" gives "".
		StringBuilder direction = new StringBuilder();
		for (char letter : mWindDirection.toCharArray()) {
			switch (letter) {
			case 'N':
				direction.append(MyApplication.getStringValue(R.string.Himmelsrichtung_Norden_Kurzform));
				break;
			case 'E':
				direction.append(MyApplication.getStringValue(R.string.Himmelsrichtung_Osten_Kurzform));
				break;
			case 'S':
				direction.append(MyApplication.getStringValue(R.string.Himmelsrichtung_Sueden_Kurzform));
				break;
			case 'W':
				direction.append(MyApplication.getStringValue(R.string.Himmelsrichtung_Westen_Kurzform));
				break;
			default:
				break;
			}
		}
		return direction.toString();
	}

	/**
	 * @return the arrow for the wind's direction, 0 when the direction is unknown
	 */
	public int getWindDirectionImageId() {
		// Only the eight exact values match, so "NNE" or "" give 0. Callers must check for 0
		// before using the result as a drawable.
		if (mWindDirection.equals("N")) {
			return R.drawable.wind_n;
		} else if (mWindDirection.equals("NE")) {
			return R.drawable.wind_no;
		} else if (mWindDirection.equals("E")) {
			return R.drawable.wind_o;
		} else if (mWindDirection.equals("SE")) {
			return R.drawable.wind_so;
		} else if (mWindDirection.equals("S")) {
			return R.drawable.wind_s;
		} else if (mWindDirection.equals("SW")) {
			return R.drawable.wind_sw;
		} else if (mWindDirection.equals("W")) {
			return R.drawable.wind_w;
		} else if (mWindDirection.equals("NW")) {
			return R.drawable.wind_nw;
		}
		return 0;
	}

	/**
	 * @return e.g. "7.2 km/h"
	 */
	public String getWindSpeed() {
		return mWindSpeed;
	}

	/**
	 * @return the parts of the day, never null
	 */
	public List<WeatherPeriod> getPeriods() {
		return mPeriods;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLabel);
		dest.writeString(mDate);
		dest.writeString(mLocation);
		dest.writeString(mMaxTemperature);
		dest.writeString(mMinTemperature);
		dest.writeString(mPrecipitation);
		dest.writeString(mSnowfall);
		dest.writeString(mSnowLine);
		dest.writeString(mWindDirection);
		dest.writeString(mWindSpeed);
		dest.writeTypedList(mPeriods);
	}

	public static final Parcelable.Creator<WeatherDay> CREATOR = new Parcelable.Creator<WeatherDay>() {
		@Override
		public WeatherDay createFromParcel(Parcel in) {
			return new WeatherDay(in);
		}

		@Override
		public WeatherDay[] newArray(int size) {
			return new WeatherDay[size];
		}
	};
}
