package de.mirorix.objects;

import de.mirorix.utils.WeatherFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather forecast for an object's place ("weather" in the content API's JSON): the place's
 * name, a forecast text, an optional image and one entry per day ("day"), today first.
 */
public class Weather {

	private String location;
	private String forecast;
	private String image;
	/**
	 * Named "day" after the JSON key, although it holds the list of all days.
	 */
	private ArrayList<Day> day;

	/**
	 * @return true when there is a forecast for at least one day
	 */
	public boolean isValid() {
		// False when the JSON has no "day" list or an empty one. The temperature getters check
		// this before reading the first day.
		return getCountOfDays() > 0;
	}

	/**
	 * @return the name of the place the forecast is for
	 */
	public String getLocation() {
		return location;
	}

	public String getForecast() {
		return forecast;
	}

	public boolean hasForecast() {
		// A forecast of blanks only counts as none; the same holds for the image below.
		return forecast != null && forecast.trim().length() > 0;
	}

	/**
	 * @return the address of the forecast's image
	 */
	public String getImageString() {
		return image;
	}

	public boolean hasImage() {
		return image != null && image.trim().length() > 0;
	}

	public int getCountOfDays() {
		return day != null ? day.size() : 0;
	}

	/**
	 * @param index 0 for today
	 */
	public Day getDay(int index) {
		// No bounds check: the index must lie in 0..getCountOfDays() - 1, and with no list at all
		// any call throws.
		return day.get(index);
	}

	/**
	 * @return today's highest temperature as "5 °C", "" without a forecast
	 */
	public String getMaxTemperature() {
		return isValid() ? WeatherFormat.getTemperature(day.get(0).maxTemperature) : "";
	}

	/**
	 * @return today's lowest temperature as "-3 °C", "" without a forecast
	 */
	public String getMinTemperature() {
		return isValid() ? WeatherFormat.getTemperature(day.get(0).minTemperature) : "";
	}

	/**
	 * The forecast of a day: temperatures in °C, precipitation in mm, new snow in cm, the snow
	 * line in metres, the wind's direction (N, NE, E, ... in English letters) and speed in m/s, and
	 * the forecast for parts of the day ("period").
	 */
	public static class Day {

		/** "yyyy-MM-dd'T'HH:mm:ss" */
		private String date;
		private int maxTemperature;
		private int minTemperature;
		private float precipitation;
		private float snowfall;
		private float snowLine;
		private String windDirection;
		private int windSpeed;
		private ArrayList<Period> period;

		/**
		 * @return the day as "yyyy-MM-dd'T'HH:mm:ss"
		 */
		public String getDate() {
			return date;
		}

		public int getMaxTemperature() {
			return maxTemperature;
		}

		public int getMinTemperature() {
			return minTemperature;
		}

		/**
		 * @return the precipitation in millimetres
		 */
		public float getPrecipitation() {
			return precipitation;
		}

		/**
		 * @return the new snow in centimetres
		 */
		public float getSnowfall() {
			return snowfall;
		}

		/**
		 * @return the snow line in metres
		 */
		public float getSnowLine() {
			return snowLine;
		}

		/**
		 * @return where the wind comes from, e.g. "NW"
		 */
		public String getWindDirection() {
			return windDirection;
		}

		/**
		 * @return the wind speed in metres per second
		 */
		public int getWindSpeed() {
			return windSpeed;
		}

		/**
		 * @return the forecasts for parts of the day, never null
		 */
		public List<Period> getPeriods() {
			// Without periods each call gets a new empty list, so adding to it changes nothing.
			// With periods, the day's own list is returned.
			return period != null ? period : new ArrayList<Period>();
		}
	}

	/**
	 * The forecast for a part of a day: its time (e.g. "06:00"), a text, an icon name, the
	 * temperature in °C, precipitation in mm and wind speed in m/s.
	 */
	public static class Period {

		private String time;
		private String forecast;
		private String icon;
		private int temperature;
		private float precipitation;
		private int windSpeed;

		public String getTime() {
			return time;
		}

		public String getForecast() {
			return forecast;
		}

		public String getIcon() {
			return icon;
		}

		public int getTemperature() {
			return temperature;
		}

		public float getPrecipitation() {
			return precipitation;
		}

		public int getWindSpeed() {
			return windSpeed;
		}
	}
}
