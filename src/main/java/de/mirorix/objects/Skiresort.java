package de.mirorix.objects;

/**
 * The ski resort part of a ski resort ("skiresort" in the content API's JSON): whether it is open,
 * when the report was sent, lifts and slopes ("general"), snow and texts ("misc").
 */
public class Skiresort {

	private boolean opened;
	/** "yyyy-MM-dd'T'HH:mm:ss" */
	private String transmissionTime;
	/**
	 * Null when the JSON has no "general" object; the altitude and percentage getters then return
	 * 0.
	 */
	private General general;
	private Snow snow;
	private Misc misc;

	public boolean isOpened() {
		return opened;
	}

	/**
	 * @return the time of the report as "yyyy-MM-dd'T'HH:mm:ss", or null
	 */
	public String getTransmissionTime() {
		return transmissionTime;
	}

	public General getGeneral() {
		return general;
	}

	public Snow getSnow() {
		return snow;
	}

	public Misc getMisc() {
		return misc;
	}

	/**
	 * @return the height of the valley station in metres, 0 when unknown
	 */
	public int getAltitudeBase() {
		return general != null ? general.altitudeBase : 0;
	}

	/**
	 * @return the height of the top station in metres, 0 when unknown
	 */
	public int getAltitudeTop() {
		return general != null ? general.altitudeTop : 0;
	}

	/**
	 * @return the open lifts in percent of all lifts, 0 when the number is unknown
	 */
	public int getOpenedLiftsPercentage() {
		return general != null ? percentage(general.liftsOpen, general.liftsTotal) : 0;
	}

	/**
	 * @return the open slopes in percent of the slopes' total length, 0 when it is unknown
	 */
	public int getOpenedSlopesPercentage() {
		return general != null ? percentage(general.lengthOpen, general.lengthTotal) : 0;
	}

	private static int percentage(int part, int total) {
		// The part is clamped into 0..total first, so a count above the total gives 100 and a
		// negative one gives 0. A total of 0 or less gives 0 instead of dividing by zero. Example:
		// 7 of 9 lifts open is 700 / 9 = 77.8, rounded to 78.
		return total > 0 ? Math.round(Math.max(0, Math.min(part, total)) * 100f / total) : 0;
	}

	/**
	 * Lifts and slopes: numbers of lifts, lengths of slopes in kilometres, heights in metres.
	 */
	public static class General {

		private int liftsTotal;
		private int liftsOpen;
		private int lengthTotal;
		private int lengthOpen;
		private int altitudeBase;
		private int altitudeTop;

		public int getLiftsTotal() {
			return liftsTotal;
		}

		public int getLiftsOpen() {
			return liftsOpen;
		}

		/**
		 * @return the length of all slopes in kilometres
		 */
		public int getLengthTotal() {
			return lengthTotal;
		}
	}

	/**
	 * The snow report: depths and new snow in centimetres in the valley ("Base") and at the top,
	 * -1 when unknown.
	 */
	public static class Snow {

		/**
		 * Initialised to -1 so that a depth the JSON leaves out stays "unknown" rather than
		 * reading as 0 cm, as long as the object is made through its constructor.
		 */
		private int snowfallTotalBase = -1;
		private int snowfallTotalTop = -1;
		private int snowfallBase = -1;
		private int snowfallTop = -1;
		private String snowQualityTop;
		/** "yyyy-MM-dd'T'HH:mm:ss" */
		private String lastSnowfall;

		/**
		 * @return the snow depth in the valley in centimetres, -1 when unknown
		 */
		public int getSnowfallTotalBase() {
			return snowfallTotalBase;
		}

		/**
		 * @return the snow depth at the top in centimetres, -1 when unknown
		 */
		public int getSnowfallTotalTop() {
			return snowfallTotalTop;
		}

		/**
		 * @return the new snow in the valley in centimetres, -1 when unknown
		 */
		public int getSnowfallBase() {
			return snowfallBase;
		}

		/**
		 * @return the new snow at the top in centimetres, -1 when unknown
		 */
		public int getSnowfallTop() {
			return snowfallTop;
		}

		public String getSnowQualityTop() {
			return snowQualityTop;
		}

		/**
		 * @return the day of the last snowfall as "yyyy-MM-dd'T'HH:mm:ss", or null
		 */
		public String getLastSnowfall() {
			return lastSnowfall;
		}
	}
}
