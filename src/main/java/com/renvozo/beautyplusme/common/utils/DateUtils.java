/*
 * Formats epoch-millisecond times as date, date-time, file-name timestamp and
 * seconds-plus-fraction strings, and turns a yyyy-MM-dd string into a weekday name. Each method
 * builds its own SimpleDateFormat per call, so no formatter state is shared between calls or
 * threads.
 */
package com.renvozo.beautyplusme.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Uses the device's default time zone and locale, so the same instant can yield a different
     * day on devices set to other zones.
     */
    public static String formatDate(long time) {
        return (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(time));
    }

    public static String getWeekDay(String date) {
        String result = null;
        // The input must match yyyy-MM-dd. On a parse failure the stack trace is printed and null
        // is returned, so callers must handle a null weekday.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Pattern "E" gives the short day name in the default locale.
        SimpleDateFormat weekFormat = new SimpleDateFormat("E");

        try {
            result = weekFormat.format(dateFormat.parse(date));
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return result;
    }

    public static String formatFileTimestamp(long time) {
        // Digits only and ordered from year to second, so these strings sort in time order;
        // StoragePaths uses this for image file names.
        return (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date(time));
    }

    public static String formatDateTime(long time) {
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(time));
    }

    public static String formatSecondsMillis(long duration) {
        final String MILLISECONDS_FORMAT = "ss.SSS";
        final String DEFAULT_SECONDS_MILLIS = "00.00";

        // Only the seconds-within-minute and milliseconds fields are formatted, so whole minutes
        // are dropped: 61234 ms gives "01.234".
        String millis = new SimpleDateFormat(MILLISECONDS_FORMAT, Locale.ENGLISH).format(new Date(duration));
        if (TextUtils.isEmpty(millis)) {
            millis = DEFAULT_SECONDS_MILLIS;
        } else if (millis.length() > DEFAULT_SECONDS_MILLIS.length()) {
            // "ss.SSS" yields six characters and the default has five, so the last millisecond
            // digit is cut, leaving hundredths: "01.234" becomes "01.23".
            millis = millis.substring(0, DEFAULT_SECONDS_MILLIS.length());
        }
        return millis;
    }
}
