/*
 * Turns a duration in minutes into one of three text styles selected by the Format enum. Hours and
 * minutes are split by MathUtils, and the detailed style draws its unit words from string
 * resources.
 */
package de.mirorix.utils;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;

import java.util.Locale;

public class TimeFormat {

    public enum Format {
        HH_MM_h, HH_h_MM_min, HH_HOURS_MM_MINUTES
    }

    /**
     * Dispatches on the enum; a null format throws NullPointerException at the switch.
     */
    public static String format(Format format, double timeInMinutes) {

        String formatedTimeString = "";

        switch (format) {
        case HH_MM_h:
            formatedTimeString = getAbbreviatedString(timeInMinutes);
            break;
        case HH_h_MM_min:
            formatedTimeString = getShortString(timeInMinutes);
            break;
        case HH_HOURS_MM_MINUTES:
            formatedTimeString = getDetailedString(timeInMinutes);
            break;
        }
        return formatedTimeString;
    }

    /**
     * Builds text like "2 h 5 min" when hours and minutes come back as 2 and 5. Hours of 0 leave
     * just the minutes, minutes of 0 drop the minute part, and an input of exactly zero gives "0
     * min".
     */
    private static final String getShortString(double timeInMinutes) {

        String time;

        if (timeInMinutes == 0) {
            time = "0 min";
        } else {

            final int hours = MathUtils.getHours(timeInMinutes);
            final int minutes = MathUtils.getMinutes(timeInMinutes);

            if (hours == 0) {
                time = Integer.toString(minutes) + " min";
            } else {
                time = Integer.toString(hours).concat(" h");
                if (minutes != 0) {
                    time = time.concat(" " + Integer.toString(minutes)).concat(" min");
                }
            }
        }
        return time;
    }

    /**
     * Uses the same split as the short style but writes "2:05 h", with minutes zero-padded to two
     * digits and left out when 0 ("2 h"). An input of exactly zero gives an empty string.
     */
    private static final String getAbbreviatedString(double timeInMinutes) {

        String time;

        if (timeInMinutes == 0) {
            time = "";
        } else {

            final int hours = MathUtils.getHours(timeInMinutes);
            final int minutes = MathUtils.getMinutes(timeInMinutes);

            if (hours == 0) {
                time = Integer.toString(minutes) + " min";
            } else {
                time = Integer.toString(hours);
                if (minutes != 0) {
                    time = time.concat(String.format(Locale.GERMANY, ":%02d", minutes));
                }
                time = time.concat(" h");
            }
        }
        return time;
    }

    /**
     * Joins the hour and minute counts with singular or plural resource words. The hour part is
     * left out when hours are 0, and the minute part when minutes are 0 but hours are not. An
     * empty result is returned as null.
     */
    private static final String getDetailedString(double timeInMinutes) {

        final int hours = MathUtils.getHours(timeInMinutes);
        final int minutes = MathUtils.getMinutes(timeInMinutes);

        String time;

        if (hours == 0) {
            time = "";
        } else if (hours == 1) {
            time = Integer.toString(hours) + MyApplication.getStringValue(R.string._Stunde_);
        } else {
            time = Integer.toString(hours) + MyApplication.getStringValue(R.string._Stunden_);
        }

        if (minutes == 0 && hours > 0) {
            time += "";
        } else if (minutes == 1) {
            time += Integer.toString(minutes) + MyApplication.getStringValue(R.string._Minute);
        } else {
            time += Integer.toString(minutes) + MyApplication.getStringValue(R.string._Minuten);
        }

        if (time.equals("")) {
            time = null;
        }
        return time;
    }
}
