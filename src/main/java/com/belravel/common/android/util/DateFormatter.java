/*
 * Parses ISO 8601 timestamps by trying formats from most to least specific, and formats a time as
 * hours and minutes in either clock style.
 */
package com.belravel.common.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    private static final String[] ISO_8601_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /**
     * Parses an ISO 8601 date, with or without milliseconds and zone offset ("Z" or "+hh:mm").
     */
    public static Date parseIso8601(String timestamp) throws ParseException {
        // A null timestamp skips the loop and goes straight to the exception below.
        if (timestamp != null) {
            for (String pattern : ISO_8601_PATTERNS) {
                try {
                    // SimpleDateFormat.parse reads only a leading part of the text, so the most
                    // specific pattern must come first; a shorter one tried earlier would accept a
                    // longer timestamp and drop its time or offset. A new formatter per call
                    // avoids sharing SimpleDateFormat, which is not thread-safe.
                    return new SimpleDateFormat(pattern, Locale.US).parse(timestamp);
                } catch (ParseException ignored) {
                }
            }
        }
        throw new ParseException("Not an ISO 8601 date: " + timestamp, 0);
    }

    /**
     * "13:05" with the 24-hour clock, else "1:05 PM".
     */
    public static String formatTime(Date date, boolean use24HourClock) {
        return new SimpleDateFormat(use24HourClock ? "HH:mm" : "h:mm a", Locale.getDefault()).format(date);
    }
}
