/*
 * Checks how durations, distances and dates become display text, and how ISO dates are parsed
 * back.
 */
package de.mirorix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

	@Test
	public void durationsInTheThreeFormats() {
		// Durations are in minutes: 65 gives 1 h and 05 min, and whole hours drop the minutes.
		// Zero gives an empty string in this format but 0 min and 0 Minuten in the others; the
		// trailing space after 2 Stunden is expected.
		assertEquals("1:05 h", TimeFormat.format(TimeFormat.Format.HH_MM_h, 65));
		assertEquals("2 h", TimeFormat.format(TimeFormat.Format.HH_MM_h, 120));
		assertEquals("", TimeFormat.format(TimeFormat.Format.HH_MM_h, 0));
		assertEquals("1 h 30 min", TimeFormat.format(TimeFormat.Format.HH_h_MM_min, 90));
		assertEquals("45 min", TimeFormat.format(TimeFormat.Format.HH_h_MM_min, 45));
		assertEquals("0 min", TimeFormat.format(TimeFormat.Format.HH_h_MM_min, 0));
		assertEquals("1 Stunde 1 Minute", TimeFormat.format(TimeFormat.Format.HH_HOURS_MM_MINUTES, 61));
		assertEquals("2 Stunden ", TimeFormat.format(TimeFormat.Format.HH_HOURS_MM_MINUTES, 120));
		assertEquals("0 Minuten", TimeFormat.format(TimeFormat.Format.HH_HOURS_MM_MINUTES, 0));
	}

	@Test
	public void distancesInMetresAndKilometres() {
		// The US locale makes the decimal separator a point: 1234 m rounds to 1.2 km, distances
		// below 1000 m are whole metres, and 0.4 m gives null.
		Locale.setDefault(Locale.US);
		assertEquals("1.2 km", UnitUtils.getReadableDistance(1234));
		assertEquals("999 m", UnitUtils.getReadableDistance(999.4));
		assertNull(UnitUtils.getReadableDistance(0.4));
		assertEquals("Keine Angabe", UnitUtils.getRoundedDistanceString(null, null));
	}

	@Test
	public void datesFromTheApiAndIso() throws Exception {
		assertEquals("01.05.2013", DateParser.getReadableDateString("2013-05-01T10:20:30"));
		// A date not in the ISO form gives null here, and an unparsable one gives 0 from
		// getDateFromString.
		assertNull(DateParser.getReadableDateString("1.5.2013"));
		assertEquals(0L, DateParser.getDateFromString("yesterday"));
		Calendar calendar = Calendar.getInstance();
		calendar.set(2014, Calendar.MARCH, 2, 8, 9, 10);
		calendar.set(Calendar.MILLISECOND, 0);
		String iso = DateParser.fromCalendar(calendar);
		assertEquals("2014-03-02T08:09:10Z", iso);
		assertEquals(calendar.getTimeInMillis(), DateParser.toCalendar(iso).getTimeInMillis());
	}
}
