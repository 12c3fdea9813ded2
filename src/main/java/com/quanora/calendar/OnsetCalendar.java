/*
 * Builds a GregorianCalendar for the current time and, in both constructors, overrides the month,
 * then the day of month, then the year from system properties. Each override applies only when its
 * property parses as an integer. Otherwise the field keeps the current value. getDaysInMonth and
 * getDaysInYear read the resulting YEAR and MONTH fields to count days.
 */
package com.quanora.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class OnsetCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    public OnsetCalendar() {
        super();
        // The three fields are only set here and are resolved together on the next get, so with
        // the default lenient calendar spoofMonth=1 and spoofDayOfMonth=31 in a non-leap year
        // resolve to March 3.
        checkForSpoofedMonth();
        checkForSpoofedDayOfMonth();
        checkForSpoofedYear();
    }

    public OnsetCalendar(TimeZone zone, Locale aLocale) {
        super(zone, aLocale);
        checkForSpoofedMonth();
        checkForSpoofedDayOfMonth();
        checkForSpoofedYear();
    }

    /**
     * Being static, this hides Calendar.getInstance rather than overriding it, so only calls made
     * through OnsetCalendar get the overrides.
     */
    public static OnsetCalendar getInstance() {
        return new OnsetCalendar();
    }

    public static OnsetCalendar getInstance(TimeZone zone, Locale aLocale) {
        return new OnsetCalendar(zone, aLocale);
    }

    public int getDaysInMonth() {
        int days;
        int year = super.get(Calendar.YEAR);
        int month = super.get(Calendar.MONTH);
        // MONTH is zero-based, so the cases use Calendar constants; any value outside them gives
        // 0.
        switch (month) {
        case Calendar.JANUARY:
        case Calendar.MARCH:
        case Calendar.MAY:
        case Calendar.JULY:
        case Calendar.AUGUST:
        case Calendar.OCTOBER:
        case Calendar.DECEMBER:
            days = 31;
            break;
        case Calendar.FEBRUARY:
            // Gregorian leap rules apply: 2000 gives 29, 1900 gives 28.
            if (super.isLeapYear(year)) {
                days = 29;
            } else {
                days = 28;
            }
            break;
        case Calendar.APRIL:
        case Calendar.JUNE:
        case Calendar.SEPTEMBER:
        case Calendar.NOVEMBER:
            days = 30;
            break;
        default:
            days = 0;
            break;
        }

        return days;
    }

    public int getDaysInYear() {
        int days;
        int year = super.get(Calendar.YEAR);
        if (super.isLeapYear(year)) {
            days = 366;
        } else {
            days = 365;
        }
        return days;
    }

    /**
     * Overrides the day of month with the "spoofDayOfMonth" system property, if it holds an integer.
     */
    public void checkForSpoofedDayOfMonth() {
        Integer dayOfMonth = null;
        try {
            // parseInt throws when the property is absent (null) or not numeric; the empty catch
            // leaves dayOfMonth null, so nothing is set.
            dayOfMonth = Integer.parseInt(System.getProperty("spoofDayOfMonth"));
        } catch (Exception pe) {
        }
        if (dayOfMonth != null) {
            this.set(Calendar.DAY_OF_MONTH, dayOfMonth.intValue());
        }
    }

    /**
     * Overrides the month with the "spoofMonth" system property, if it holds an integer.
     */
    public void checkForSpoofedMonth() {
        Integer month = null;
        try {
            // The value is zero-based like Calendar.MONTH, so spoofMonth=0 means January.
            month = Integer.parseInt(System.getProperty("spoofMonth"));
        } catch (Exception pe) {
        }
        if (month != null) {
            this.set(Calendar.MONTH, month.intValue());
        }
    }

    /**
     * Overrides the year with the "spoofYear" system property, if it holds an integer.
     */
    public void checkForSpoofedYear() {
        Integer year = null;
        try {
            year = Integer.parseInt(System.getProperty("spoofYear"));
        } catch (Exception pe) {
        }
        if (year != null) {
            this.set(Calendar.YEAR, year.intValue());
        }
    }

}
