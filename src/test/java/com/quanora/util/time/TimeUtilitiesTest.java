/*
 * Checks the TimeUtilities text formatters. One turns the gap between two millisecond times into
 * rough words such as "about 3 hours". Another spells out elapsed days, hours, minutes and
 * seconds, and two more build compact hour-minute-second strings from seconds or milliseconds. The
 * threshold cases sit at the edges of each wording band.
 */
package com.quanora.util.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilitiesTest {

    /**
     * One minute in milliseconds; the products in the tests stay in int range until they are
     * multiplied by this long.
     */
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void distanceOfTimeInWords() {
        // The third argument changes only the wording below a minute: 30 seconds is "half a
        // minute" with true and "less than a minute" with false.
        assertEquals("half a minute", TimeUtilities.distanceOfTimeInWords(0, 30 * 1000L, true));
        assertEquals("less than a minute", TimeUtilities.distanceOfTimeInWords(0, 30 * 1000L, false));
        // The start is later than the end, so the order of the two times does not matter. 150
        // minutes is 2.5 hours, which becomes "about 3" hours.
        assertEquals("about 3 hours", TimeUtilities.distanceOfTimeInWords(150 * MINUTE, 0, false));
    }

    @Test
    public void distanceOfTimeInWordsThresholds() {
        // 4 seconds falls under the 5-second band. 119 seconds is still "1 minute" in both modes.
        assertEquals("less than 5 seconds", TimeUtilities.distanceOfTimeInWords(0, 4 * 1000L, true));
        assertEquals("1 minute", TimeUtilities.distanceOfTimeInWords(0, 119 * 1000L, true));
        assertEquals("1 minute", TimeUtilities.distanceOfTimeInWords(0, 119 * 1000L, false));
        assertEquals("44 minutes", TimeUtilities.distanceOfTimeInWords(0, 44 * MINUTE, false));
        // 89 minutes already counts as about an hour, and 1440 minutes (24 hours) is worded as "1
        // day".
        assertEquals("about 1 hour", TimeUtilities.distanceOfTimeInWords(0, 89 * MINUTE, false));
        assertEquals("1 day", TimeUtilities.distanceOfTimeInWords(0, 1440 * MINUTE, false));
        assertEquals("about 2 days", TimeUtilities.distanceOfTimeInWords(0, 2880 * MINUTE, false));
        // A month is 43200 minutes, that is 30 days. A year is 525960 minutes, that is 365.25
        // days. Twice that reads "over 2 years".
        assertEquals("about 1 month", TimeUtilities.distanceOfTimeInWords(0, 43200 * MINUTE, false));
        assertEquals("about 3 months", TimeUtilities.distanceOfTimeInWords(0, 3 * 43200 * MINUTE, false));
        assertEquals("about 1 year", TimeUtilities.distanceOfTimeInWords(0, 525960 * MINUTE, false));
        assertEquals("over 2 years", TimeUtilities.distanceOfTimeInWords(0, 2 * 525960 * MINUTE, false));
    }

    @Test
    public void formatElapsedTime() {
        // 90061000 ms = 86400000 + 3600000 + 60000 + 1000, giving one of each unit.
        assertEquals("1 day 1 hour 1 minute 1 second", TimeUtilities.formatElapsedTime(90061000L));
        assertEquals("2 days 2 hours 2 minutes 2 seconds", TimeUtilities.formatElapsedTime("180122000"));
        // 86461000 ms is one day plus 61 seconds. The zero hour is left out, and false drops the
        // leftover second.
        assertEquals("1 day 1 minute", TimeUtilities.formatElapsedTime("86461000", false));
        // Below one minute, with seconds off, nothing is left to show, so the result is empty.
        assertEquals("", TimeUtilities.formatElapsedTime(59999L, false));
    }

    @Test
    public void formatHMSNoDecimalLeavesOutZeroParts() {
        // The input is in seconds. A zero minute between hours and seconds still shows as "00m",
        // while zero seconds leave a trailing space after the minutes.
        assertEquals("04h 03m 24s", TimeUtilities.formatHMSNoDecimal(4 * 3600 + 3 * 60 + 24));
        assertEquals("04h 00m 05s", TimeUtilities.formatHMSNoDecimal(4 * 3600 + 5));
        assertEquals("04h 25m ", TimeUtilities.formatHMSNoDecimal(4 * 3600 + 25 * 60));
        // When only one unit is non-zero, it is written with a word suffix such as "hr", "min" or
        // "sec" instead of a letter.
        assertEquals("04 hr", TimeUtilities.formatHMSNoDecimal(4 * 3600));
        assertEquals("01m 05s", TimeUtilities.formatHMSNoDecimal(65));
        assertEquals("25 min", TimeUtilities.formatHMSNoDecimal(25 * 60));
        assertEquals("13 sec", TimeUtilities.formatHMSNoDecimal(13));
    }

    @Test
    public void formatHMSDoesNotWrapAtADay() {
        // The input is in milliseconds. 3723456 is 1 hour, 2 minutes and 3.456 seconds, and 25
        // hours stays 25 rather than wrapping to 1.
        assertEquals("01h 02m 03.456s", TimeUtilities.formatHMS(3723456L));
        assertEquals("25h 00m 00.000s", TimeUtilities.formatHMS(25 * 3600 * 1000L));
    }
}
