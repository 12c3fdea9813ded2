/*
 * Tests ULGMarker's graph axis helpers: date patterns drawn from the locale, and time formats
 * chosen by span or by the 12/24-hour preference flags in GraphLinker. It also covers value and
 * time tick intervals and positions, flooring times to whole units, and formatting times and
 * durations. Times go in as milliseconds since the epoch, while time intervals and floors are in
 * seconds. The patterns and flags are static, so each test first regenerates patterns for the US
 * locale, and the After method restores the locale, zone, patterns and flags.
 */
package com.quanora.util.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.quanora.util.graph.ULGMarker.TickStyle;

public class ULGMarkerTest {

    /**
     * Spans in milliseconds, the unit the axis methods take for times.
     */
    private static final double HOUR = 3600 * 1000d, DAY = 24 * HOUR;
    // 2023-11-14 22:13:32.345 UTC
    private static final double T = 1700000012345d;

    private Locale savedLocale;
    private TimeZone savedZone;

    /** The instant in milliseconds. */
    private static double utc(String iso) {
        return Instant.parse(iso).toEpochMilli();
    }

    /**
     * Patterns are static fields built from the locale current at the call, so the locale is set
     * before generateLocalPatterns.
     */
    @Before
    public void usPatterns() {
        savedLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        ULGMarker.generateLocalPatterns();
        // The axes work in UTC whatever the machine's zone.
        savedZone = TimeZone.getDefault();
        // This zone's offset is +05:30, so any use of the default zone would move the expected
        // ticks off whole hours and midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    /**
     * The locale is restored before patterns are regenerated, so later tests get patterns for the
     * machine's own locale.
     */
    @After
    public void restore() {
        Locale.setDefault(savedLocale);
        TimeZone.setDefault(savedZone);
        ULGMarker.generateLocalPatterns();
        GraphLinker.TWELVE_HOUR_TIME = 0;
        GraphLinker.TWENTYFOUR_HOUR_TIME = 0;
    }

    @Test
    public void generateLocalPatternsFollowsTheLocale() {
        assertEquals("MM/dd/yyyy HH:mm:ss", ULGMarker.Pattern_DateTime4Year);
        assertEquals("MM/dd/yy hh:mm:ss a zz", ULGMarker.Pattern_DateTime2YearAmPmTZ);
        assertEquals("hh a", ULGMarker.Pattern_HourAmPmOnly);
        assertEquals("MM/yyyy", ULGMarker.Pattern_Month4Year);
        assertTrue(ULGMarker.areLocalPatterns());

        // Changing the locale leaves the static patterns stale until they are regenerated, and
        // areLocalPatterns reports the mismatch.
        Locale.setDefault(Locale.GERMANY);
        assertFalse(ULGMarker.areLocalPatterns());
        ULGMarker.generateLocalPatterns();
        assertEquals("dd.MM.yyyy HH:mm:ss", ULGMarker.Pattern_DateTime4Year);
        // A 24-hour locale still gets an am/pm pattern.
        assertEquals("hh:mm:ss a", ULGMarker.Pattern_HourMinSecAmPm);
        assertTrue(ULGMarker.areLocalPatterns());

        // removeTimeZoneChars strips the zone letters but keeps the space before them.
        assertEquals("dd.MM.yyyy HH:mm:ss ", ULGMarker.removeTimeZoneChars(ULGMarker.Pattern_DateTime4YearTZ));
    }

    @Test
    public void getTimeFormatStringBySpan() {
        // The pattern narrows as the span shrinks: over about twelve years, year only; about a
        // year, month and year; a month, full date; days, month and day; hours, full time;
        // minutes, minutes and seconds; half a minute, seconds only.
        assertEquals("yyyy", ULGMarker.GetTimeFormatString(0, 12 * 366 * DAY));
        assertEquals("MM/yyyy", ULGMarker.GetTimeFormatString(0, 12 * 31 * DAY));
        assertEquals("MM/dd/yyyy", ULGMarker.GetTimeFormatString(0, 33 * DAY));
        assertEquals("MM/dd", ULGMarker.GetTimeFormatString(0, 4 * DAY));
        assertEquals("HH:mm:ss", ULGMarker.GetTimeFormatString(0, 2 * HOUR));
        assertEquals("mm:ss", ULGMarker.GetTimeFormatString(0, 2 * 60 * 1000d));
        assertEquals("ss", ULGMarker.GetTimeFormatString(0, 30 * 1000d));
    }

    @Test
    public void getTimeFormatStringByPreference() {
        // The flags get distinct values so the second argument selects one: 1 matches the 12-hour
        // flag and gives an am/pm pattern, and 2 gives 24-hour.
        GraphLinker.TWELVE_HOUR_TIME = 1;
        GraphLinker.TWENTYFOUR_HOUR_TIME = 2;

        assertEquals("hh:mm:ss a", ULGMarker.GetTimeFormatString(0, 1, 0, 2 * HOUR, false));
        assertEquals("HH:mm:ss", ULGMarker.GetTimeFormatString(0, 2, 0, 2 * HOUR, false));
        // With the final argument true, a two-hour span gives "HH:mm" even for the 12-hour choice,
        // and a four-day span gives month and day. Minute and second spans ignore the preference.
        assertEquals("HH:mm", ULGMarker.GetTimeFormatString(0, 1, 0, 2 * HOUR, true));
        assertEquals("MM/dd", ULGMarker.GetTimeFormatString(0, 1, 0, 4 * DAY, true));
        assertEquals("mm:ss", ULGMarker.GetTimeFormatString(0, 1, 0, 2 * 60 * 1000d, false));
        assertEquals("ss", ULGMarker.GetTimeFormatString(0, 1, 0, 30 * 1000d, false));
    }

    @Test
    public void valueAxis() {
        // 3.2 to 36 widens outward to whole label intervals of 5, giving 0 to 40. Both ends count
        // as ticks: 40 / 5 + 1 = 9.
        double[] minMax = { 3.2, 36 };
        ULGMarker.SmartScaleValue(minMax);
        assertArrayEquals(new double[] { 0, 40 }, minMax, 1e-12);

        double interval = ULGMarker.SmartCalcValueLabelInterval(minMax[0], minMax[1]);
        assertEquals(5, interval, 1e-12);
        double[] ticks = new double[20];
        assertEquals(9, ULGMarker.CalcValueTicks(minMax[0], minMax[1], interval, ticks));
        assertArrayEquals(new double[] { 0, 5, 10, 15, 20, 25, 30, 35, 40 }, Arrays.copyOf(ticks, 9), 1e-12);
    }

    @Test
    public void valueAxisRules() {
        // For 0 to 37 the three styles give steps of 1, 10 and 100. Label intervals are 2 for 0 to
        // 12 and 10 for 0 to 70.
        assertEquals(1, ULGMarker.SmartCalcValueInterval(0, 37, TickStyle.MINOR_TICKS), 1e-12);
        assertEquals(10, ULGMarker.SmartCalcValueInterval(0, 37, TickStyle.MAJOR_TICKS), 1e-12);
        assertEquals(100, ULGMarker.SmartCalcValueInterval(0, 37, TickStyle.SUPER_TICKS), 1e-12);
        assertEquals(2, ULGMarker.SmartCalcValueLabelInterval(0, 12), 1e-12);
        assertEquals(10, ULGMarker.SmartCalcValueLabelInterval(0, 70), 1e-12);

        double[] ticks = new double[4];
        // Ticks start at the first multiple of the interval at or above the minimum: 3.2 gives 4,
        // then 5, 6 and 7, filling the four slots.
        assertEquals(4, ULGMarker.CalcValueTicks(3.2, 7, 1, ticks));
        assertArrayEquals(new double[] { 4, 5, 6, 7 }, ticks, 1e-12);
        // A null array still yields the count. 0.1 to 0.3 in steps of 0.1 counts 3 despite binary
        // rounding. A range needing 202 ticks returns 0.
        assertEquals(3, ULGMarker.CalcValueTicks(0.1, 0.3, 0.1, null));
        assertEquals(0, ULGMarker.CalcValueTicks(0, 201, 1, null));
        // 0.1 + 0.2 is 0.30000000000000004 in binary floating point; RoundValue brings it back to
        // exactly 0.3.
        assertEquals(0.3, ULGMarker.RoundValue(0.1 + 0.2), 0);
    }

    @Test
    public void timeAxisTicksOnWholeLabelMarks() {
        // A ten-minute span gets 120-second labels. T is 22:13:32.345 and the end is 22:23:32.345,
        // so ticks fall on the whole two-minute marks 22:14 to 22:22: five ticks.
        double interval = ULGMarker.SmartCalcTimeLabelInterval(T, T + 600000);
        assertEquals(120, interval, 0);

        double[] ticks = new double[10];
        assertEquals(5, ULGMarker.CalcTimeTicks(T, T + 600000, interval, ticks, false, 0));
        assertArrayEquals(new double[] { utc("2023-11-14T22:14:00Z"), utc("2023-11-14T22:16:00Z"), utc("2023-11-14T22:18:00Z"),
                utc("2023-11-14T22:20:00Z"), utc("2023-11-14T22:22:00Z") }, Arrays.copyOf(ticks, 5), 0);

        // SmartScaleTime widens the range to the label marks around it: down to 22:12 and up to
        // 22:24.
        double[] minMax = { T, T + 600000 };
        ULGMarker.SmartScaleTime(minMax);
        assertArrayEquals(new double[] { utc("2023-11-14T22:12:00Z"), utc("2023-11-14T22:24:00Z") }, minMax, 0);
    }

    @Test
    public void timeIntervalsByTickStyle() {
        // Over ten minutes the minor step is 60 s, major 120 s and super 3600 s. Over three days
        // the minor step is 12 hours, and the super step is 2678400 s (31 days). A twenty-day span
        // labels every 432000 s, which is 5 days.
        assertEquals(60, ULGMarker.SmartCalcTimeInterval(T, T + 600000, TickStyle.MINOR_TICKS), 0);
        assertEquals(120, ULGMarker.SmartCalcTimeInterval(T, T + 600000, TickStyle.MAJOR_TICKS), 0);
        assertEquals(3600, ULGMarker.SmartCalcTimeInterval(T, T + 600000, TickStyle.SUPER_TICKS), 0);
        assertEquals(12 * 3600, ULGMarker.SmartCalcTimeInterval(0, 3 * DAY, TickStyle.MINOR_TICKS), 0);
        assertEquals(2678400, ULGMarker.SmartCalcTimeInterval(0, 3 * DAY, TickStyle.SUPER_TICKS), 0);
        assertEquals(432000, ULGMarker.SmartCalcTimeLabelInterval(T, T + 20 * DAY), 0);
        // Below the table's smallest step the decimal interval is used, in seconds.
        assertEquals(0.002, ULGMarker.SmartCalcTimeLabelInterval(0, 20), 1e-12);
        assertEquals(0.001, ULGMarker.SmartCalcTimeInterval(0, 20, TickStyle.MINOR_TICKS), 1e-12);
    }

    @Test
    public void calcTimeTicksModes() {
        double[] ticks = new double[10];
        // Custom ticks start at the minimum and step by the interval.
        assertEquals(6, ULGMarker.CalcTimeTicks(T, T + 600000, 120, ticks, true, 0));
        // Custom ticks ignore whole marks: T, T + 2 min and so on up to T + 10 min, six ticks with
        // both ends included.
        assertEquals(T, ticks[0], 1e-4);
        assertEquals(T + 120000, ticks[1], 1e-4);
        // A start time is the first tick; the rest fall on whole marks.
        assertEquals(6, ULGMarker.CalcTimeTicks(T, T + 600000, 120, ticks, false, T + 1000));
        // The given start time comes first, followed by the five whole two-minute marks 22:14 to
        // 22:22.
        assertEquals(T + 1000, ticks[0], 1e-4);
        assertEquals(utc("2023-11-14T22:14:00Z"), ticks[1], 0);
        // Over 20 days with 5-day labels the ticks fall at midnight.
        assertEquals(4, ULGMarker.CalcTimeTicks(T, T + 20 * DAY, 432000, ticks, false, 0));
        assertEquals(utc("2023-11-19T00:00:00Z"), ticks[0], 0);
        assertEquals(utc("2023-11-24T00:00:00Z"), ticks[1], 0);
        // Sub-second ticks.
        assertEquals(10, ULGMarker.CalcTimeTicks(1001, 1021, 0.002, ticks, false, 0));
        // 0.002 s is 2 ms, so ticks fall on even milliseconds from 1002 to 1020: ten ticks. Ten
        // minutes at one-second steps would need 600 ticks, and the call returns 0.
        assertEquals(1002, ticks[0], 1e-9);
        assertEquals(0, ULGMarker.CalcTimeTicks(T, T + 600000, 1, ticks, false, 0));
    }

    @Test
    public void getTimeFloorPerUnit() {
        // Each step floors T in seconds to its own unit: 20 s gives 22:13:20, 120 s gives 22:12, 6
        // hours gives 18:00, and 5 days gives midnight. The larger steps give the first of the
        // month, July 1 and a year start. A sub-second step returns 0.
        assertEquals(utc("2023-11-14T22:13:20Z") / 1000, ULGMarker.GetTimeFloor(T, 20), 0);
        assertEquals(utc("2023-11-14T22:12:00Z") / 1000, ULGMarker.GetTimeFloor(T, 120), 0);
        assertEquals(utc("2023-11-14T18:00:00Z") / 1000, ULGMarker.GetTimeFloor(T, 6 * 3600), 0);
        assertEquals(utc("2023-11-14T00:00:00Z") / 1000, ULGMarker.GetTimeFloor(T, 432000), 0);
        assertEquals(utc("2023-11-01T00:00:00Z") / 1000, ULGMarker.GetTimeFloor(T, 2678400), 0);
        assertEquals(utc("2023-07-01T00:00:00Z") / 1000, ULGMarker.GetTimeFloor(T, 1.60704e7), 0);
        assertEquals(utc("2020-01-01T00:00:00Z") / 1000, ULGMarker.GetTimeFloor(T, 1.58112e8), 0);
        assertEquals(0, ULGMarker.GetTimeFloor(T, 0.5), 0);
    }

    @Test
    public void timeText() {
        // "UTC" prints the instant unchanged. DateTimeStr with these arguments prints T in the US
        // four-digit-year pattern.
        assertEquals("2023-11-14 22:13:32", ULGMarker.GetTimeString(T, "yyyy-MM-dd HH:mm:ss", "UTC"));
        // The time is taken as wall-clock time: the zone's raw offset is taken back out.
        assertEquals("2023-11-14 22:13:32", ULGMarker.GetTimeString(T, "yyyy-MM-dd HH:mm:ss", "America/New_York"));
        assertEquals("11/14/2023 22:13:32", ULGMarker.DateTimeStr(0, 0, false, T, "UTC", null));
        // 90061500 ms = 86400000 + 3600000 + 60000 + 1500, shown as 1 day, 1 hour, 1 minute and
        // 1.5 seconds. Leading zero units are left out, and a fraction appears only when the
        // seconds have one.
        assertEquals("1d 01h 01m 01.5s", ULGMarker.getElapsedTimeString(90061500));
        assertEquals("01h 00m 00s", ULGMarker.getElapsedTimeString(HOUR));
        assertEquals("01m 01s", ULGMarker.getElapsedTimeString(61000));
        assertEquals("05.25s", ULGMarker.getElapsedTimeString(5250));
        // 1500.25 ms splits into 1 whole second and 0.50025 s left over.
        assertArrayEquals(new double[] { 1, 0.50025 }, ULGMarker.DateTimePartSec(1500.25), 1e-12);
        // RoundTime rounds to five decimal places: 1.000004 drops to 1.0 and 1.000006 rises to
        // 1.00001.
        assertEquals(1.0, ULGMarker.RoundTime(1.000004), 1e-12);
        assertEquals(1.00001, ULGMarker.RoundTime(1.000006), 1e-12);
    }
}
