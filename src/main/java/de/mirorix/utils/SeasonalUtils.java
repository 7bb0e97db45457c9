package de.mirorix.utils;

import de.mirorix.application.AppProperties;

import java.util.Calendar;

public abstract class SeasonalUtils {

    public static boolean isSummer() {

        // Without seasonal backgrounds enabled, this always reports summer.
        boolean summer = true;

        if (AppProperties.seasonalBackgroundImage()) {
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Winter covers January to March and 15 November to December; summer covers April to
            // 14 November. Calendar.MONTH is zero-based, hence the +1.
            if ((month < 4 || month > 10) && (month != 11 || day > 14)) {
                summer = false;
            }
        }
        return summer;
    }
}
