/*
 * Converts between timestamps, Calendars and date strings: server-style date-time text to a
 * day.month.year display, timestamps to readable date, hour and weekday text, and Calendars or
 * millis to and from a pattern ending in a literal Z. Parse failures print a stack trace and yield
 * null or 0 instead of throwing, except in toCalendar, which passes the exception on.
 */
package de.mirorix.utils;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateParser {
	private static SimpleDateFormat mDateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN);
	private static SimpleDateFormat mDateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

	public static String getReadableDateString(String dateString) {
		if (dateString != null) {
			try {
				// Parsing reads the pattern from the start of the string, so trailing text such as
				// a zone suffix is ignored; a failure falls through to the null return.
				return DateParser.mDateFormatter.format(DateParser.mDateParser.parse(dateString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static String getReadableDateString(long timestamp) {
		return DateParser.mDateFormatter.format(new Date(timestamp));
	}

	public static String getReadableHourOfDayString(long timestamp) {
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.setTimeInMillis(timestamp);
		// The hour is 0 to 23 in the device time zone, followed by a space and a localized suffix;
		// for example, a 15:20 timestamp gives "15 " plus that string.
		return calendar.get(Calendar.HOUR_OF_DAY) + " " + MyApplication.getStringValue(R.string.Uhr);
	}

	public static String getReadableDayOfWeekString(long timestamp) {
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.setTimeInMillis(timestamp);
		return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
	}

	public static long getDateFromString(String millis) {
		// 0 is returned when parsing fails, the same value that the epoch itself would give.
		long result = 0l;
		try {
			result = DateParser.mDateParser.parse(millis).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}


    public static String fromCalendar(Calendar calendar) {
        return fromDate(calendar.getTime());
    }

    public static String fromMillis(long millis) {
        return fromDate(new Date(millis));
    }

    private static String fromDate(Date date) {
        // The Z is quoted, so it is printed as a plain letter rather than as a zone offset.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        return formatter.format(date);
    }

    /**
     * Unlike the other parsers here, this one lets ParseException reach the caller; the input must
     * end with the literal Z.
     */
    public static Calendar toCalendar(String iso8601string) throws ParseException {
        Calendar calendar = GregorianCalendar.getInstance();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        Date date = formatter.parse(iso8601string);
        calendar.setTime(date);
        return calendar;
    }

}
