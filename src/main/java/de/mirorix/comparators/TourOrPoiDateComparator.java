package de.mirorix.comparators;

import de.mirorix.objects.Skiresort;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.DateParser;

import java.util.Comparator;

/**
 * Orders tours and POIs by a date ("yyyy-MM-dd'T'HH:mm:ss"), newest first. Objects without a date
 * sort last; equal dates sort by title.
 */
public class TourOrPoiDateComparator implements Comparator<TourOrPoi> {

	/**
	 * Reads the date of an object; null when the object has none.
	 */
	private interface DateReader {
		String getDate(TourOrPoi object);
	}

	private final DateReader mReader;
	private final TourOrPoiAlphabetComparator mTitleComparator = new TourOrPoiAlphabetComparator();

	private TourOrPoiDateComparator(DateReader reader) {
		mReader = reader;
	}

	/**
	 * @return conditions inspected last first
	 */
	public static Comparator<TourOrPoi> createDayOfInspectionComparator() {
		return new TourOrPoiDateComparator(new DateReader() {
			@Override
			public String getDate(TourOrPoi object) {
				return object.getDayOfInspection();
			}
		});
	}

	/**
	 * @return ski resorts with the latest snowfall first
	 */
	public static Comparator<TourOrPoi> createLastSnowFallComparator() {
		return new TourOrPoiDateComparator(new DateReader() {
			@Override
			public String getDate(TourOrPoi object) {
				Skiresort skiresort = object.getSkiresort();
				// A ski resort without snow data counts as having no date.
				return skiresort != null && skiresort.getSnow() != null ? skiresort.getSnow().getLastSnowfall() : null;
			}
		});
	}

	@Override
	public int compare(TourOrPoi object1, TourOrPoi object2) {
		long date1 = getTime(object1);
		long date2 = getTime(object2);
		int result;
		// A time of 0 means no date, so a date exactly at the epoch also sorts last.
		if (date1 == 0 || date2 == 0) {
			result = date1 == 0 ? (date2 == 0 ? 0 : 1) : -1;
		} else {
			// Compared rather than subtracted: a difference of two millisecond values cast to int
			// could overflow and flip the sign.
			result = date1 > date2 ? -1 : (date1 < date2 ? 1 : 0);
		}
		// Equal dates, or two missing ones, fall back to title, then id.
		return result != 0 ? result : mTitleComparator.compare(object1, object2);
	}

	/**
	 * @return the date in milliseconds, 0 when there is none
	 */
	private long getTime(TourOrPoi object) {
		String date = mReader.getDate(object);
		// Here 0L stands for a missing date, the value compare() checks for.
		return date != null ? DateParser.getDateFromString(date) : 0L;
	}
}
