/*
 * Checks that OnsetCalendar's getInstance overloads and constructors read the spoofMonth,
 * spoofDayOfMonth and spoofYear system properties and overwrite those calendar fields. The month
 * is zero-based, as in Calendar. A value that is not a number, or is absent, leaves its field as
 * the clock set it.
 */
package com.quanora.calendar;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class OnsetCalendarTest {

    /**
     * System properties are shared by the whole JVM, so all three are cleared after each test to
     * keep a spoofed date out of later tests.
     */
    @After
    public void clearSpoofs() {
        System.clearProperty("spoofMonth");
        System.clearProperty("spoofDayOfMonth");
        System.clearProperty("spoofYear");
    }

    @Test
    public void getInstanceAppliesTheSpoofedDate() {
        // Month "1" is February because Calendar counts months from zero. 2000 is divisible by
        // 400, so it is a leap year: 29 days in the month and 366 in the year.
        System.setProperty("spoofMonth", "1");
        System.setProperty("spoofDayOfMonth", "29");
        System.setProperty("spoofYear", "2000");

        OnsetCalendar cal = OnsetCalendar.getInstance();

        assertEquals(2000, cal.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, cal.get(Calendar.MONTH));
        assertEquals(29, cal.get(Calendar.DAY_OF_MONTH));
        assertEquals(29, cal.getDaysInMonth());
        assertEquals(366, cal.getDaysInYear());
    }

    @Test
    public void constructorsApplySpoofsAndKeepFieldsForBadValues() {
        // 1900 is divisible by 100 but not by 400, so it is not a leap year: February has 28 days
        // and the year has 365.
        System.setProperty("spoofMonth", "1");
        System.setProperty("spoofDayOfMonth", "1");
        System.setProperty("spoofYear", "1900");
        OnsetCalendar cal = new OnsetCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
        assertEquals(1900, cal.get(Calendar.YEAR));
        assertEquals(28, cal.getDaysInMonth());
        assertEquals(365, cal.getDaysInYear());

        // Month 3 is April, which has 30 days; this shows that getInstance(zone, locale) applies
        // the spoofs as well.
        System.setProperty("spoofMonth", "3");
        assertEquals(30, OnsetCalendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getDaysInMonth());

        // A non-numeric or missing property leaves its field as it was.
        System.setProperty("spoofYear", "next year");
        System.clearProperty("spoofMonth");
        OnsetCalendar unspoofed = new OnsetCalendar();
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR), unspoofed.get(Calendar.YEAR));
        assertEquals(now.get(Calendar.MONTH), unspoofed.get(Calendar.MONTH));
        // spoofDayOfMonth is still "1" from earlier in this test, so the day is 1, while year and
        // month follow the clock.
        assertEquals(1, unspoofed.get(Calendar.DAY_OF_MONTH));
    }
}
