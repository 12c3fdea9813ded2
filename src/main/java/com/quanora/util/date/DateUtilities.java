package com.quanora.util.date;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Static helpers that move between Calendars and times held as seconds since
 * 1970-01-01 00:00:00 UTC.
 */
public class DateUtilities {

    /**
     * Returns a Calendar in the time zone inTzId that holds the instant inSecs seconds after the
     * epoch. An unknown zone id gives UTC, as TimeZone.getTimeZone does.
     */
    public static Calendar DoubleToDateTime(double inSecs, String inTzId) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(inTzId));
        // Multiplying and casting drops any fraction of a millisecond: 1.0019 s becomes 1001 ms.
        cal.setTimeInMillis((long) (inSecs * 1000));
        return cal;
    }

    /**
     * Returns the instant of inCal in seconds since the epoch, or -1 when inCal is null. The
     * failure is reported to logWriter when one is given.
     */
    public static double DateTimeToDouble(Calendar inCal, Logger logWriter) {
        if (inCal == null) {
            if (logWriter != null) {
                logWriter.error("DateTimeToDouble: no calendar given");
            }
            return -1;
        }
        // Dividing by 1000.0 rather than 1000 keeps the milliseconds as a fraction: 1500 ms gives
        // 1.5.
        return inCal.getTimeInMillis() / 1000.0;
    }
}
