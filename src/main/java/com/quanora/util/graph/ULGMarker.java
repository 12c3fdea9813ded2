/*
 * Builds locale-specific date and time pattern strings for axis labels, and works out tick
 * spacing, tick positions and padded axis ranges for numeric and time axes. generateLocalPatterns
 * must run before the Pattern_ fields are read, because they start empty. It also records the
 * locale so areLocalPatterns can tell when the patterns go stale. Time values are in milliseconds,
 * while time intervals are in seconds taken from the TINT table, which the TI constants index. The
 * SmartCalcTime methods pick an interval, GetTimeFloor snaps a time down to a calendar boundary
 * for it, and CalcTimeTicks and SmartScaleTime build ticks and ranges from those floors. All state
 * is static and shared by every caller.
 */
package com.quanora.util.graph;

import com.quanora.util.date.DateUtilities;
import com.quanora.util.math.MathUtilities;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Every member is static, so callers use the class without an instance; the nested TickStyle and
 * TI classes only hold int constants, read as ClassName.CONSTANT.
 */
public class ULGMarker {
   /**
    * Each Pattern_ field is a SimpleDateFormat pattern assembled by generateLocalPatterns from
    * two-letter components; until that runs they are empty, and GetTimeFormatString hands them out
    * as they stand.
    */
   public static String Pattern_HourAmPmOnly = "";
   public static String Pattern_HourMin = "";
   public static String Pattern_HourMinSec = "";
   public static String Pattern_HourMinSecAmPm = "";
   public static String Pattern_MinSec = "";
   public static String Pattern_Sec = "";
   public static String Pattern_SecMilliSec = "";
   public static String Pattern_MilliSec = "";
   public static String Pattern_TimeZone = "";
   public static String Pattern_MonthDay = "";
   public static String Pattern_MonthDay4Year = "";
   public static String Pattern_MonthDay2Year = "";
   public static String Pattern_Month4Year = "";
   public static String Pattern_Month2Year = "";
   public static String Pattern_4Year = "";
   public static String Pattern_2Year = "";
   public static String Pattern_DateTime4Year = "";
   public static String Pattern_DateTime4YearTZ = "";
   public static String Pattern_DateTime4YearAmPm = "";
   public static String Pattern_DateTime4YearAmPmTZ = "";
   public static String Pattern_DateTime2Year = "";
   public static String Pattern_DateTime2YearTZ = "";
   public static String Pattern_DateTime2YearAmPm = "";
   public static String Pattern_DateTime2YearAmPmTZ = "";

   /**
    * Codes numbered from zero in steps of one; LAST_DATE_FORMAT equals the number of codes before
    * it.
    */
   public static final int SHORT_DATE_FORMAT = 0;
   public static final int MEDIUM_DATE_FORMAT = 1;
   public static final int LONG_DATE_FORMAT = 2;
   public static final int FULL_DATE_FORMAT = 3;
   public static final int DATE_ONLY_FORMAT = 4;
   public static final int TIME_ONLY_FORMAT = 5;
   public static final int FULL_TIME_ONLY_FORMAT = 6;
   public static final int FULL_TIME_MS_ONLY_FORMAT = 7;
   public static final int LAST_DATE_FORMAT = 8;

   /**
    * Selects tick density: SmartCalcValueInterval turns MINOR, MAJOR and SUPER into span
    * multipliers of 0.1, 1 and 10, and SmartCalcTimeInterval maps them to a finer, the same or a
    * coarser time interval.
    */
   public class TickStyle {
      public static final int MINOR_TICKS = 0;
      public static final int MAJOR_TICKS = 1;
      public static final int SUPER_TICKS = 2;
   }

   // Data Class
   public static final int NUM_DATE_COMPONENTS = 3, NUM_TIME_COMPONENTS = 4;
   /**
    * Sized by the constants above for three date fields and four time slots. This array holds
    * local pattern-char indices 1 (year), 2 (month) and 3 (day) in the order the short date
    * pattern lists them; unfilled slots stay 0 and match no case later, so a month/day/year
    * pattern gives {2, 3, 1}.
    */
   public static int[] iOrderDateArray = new int[NUM_DATE_COMPONENTS];
   /**
    * Holds the same kind of order for the medium time pattern, using indices 5, 6, 7, 14 and 15; a
    * pattern such as h:mm:ss a gives {15, 6, 7, 14}.
    */
   public static int[] iOrderTimeArray = new int[NUM_TIME_COMPONENTS];
   /**
    * Each separator is the first unquoted character in its pattern that is not a letter, digit or
    * whitespace. generateLocalPatterns does not reset them, so if a pattern has none, the value
    * from an earlier call, or the initial space, stays.
    */
   public static char chTimeSeparator = ' ', chDateSeparator = ' ';

   /**
    * Default locale recorded after the last pattern is built; it is null until the first
    * generateLocalPatterns call, so areLocalPatterns is false until then.
    */
   protected static Locale m_localePatterns = null;

   public static final boolean AURORA_MODE = true;

   /**
    * Indices into TINT, which lists interval lengths in seconds in ascending order. Entries 0 to 6
    * are sub-millisecond powers of ten with no name here, so numbering starts at 7 and TI_01_MIL
    * lands on TINT[7] = 1e-3. TINT stores a month as 2.6784e6 s (31 days) and a year as 3.16224e7
    * s (366 days). These lengths only steer the choice of interval; calendar alignment is done by
    * GetTimeFloor.
    */
   public class TI {
      public static final int TI_01_MIL = 7;
      public static final int TI_01_SEC = 10;
      public static final int TI_02_SEC = 11;
      public static final int TI_05_SEC = 12;
      public static final int TI_10_SEC = 13;
      public static final int TI_20_SEC = 14;
      public static final int TI_01_MIN = 15;
      public static final int TI_02_MIN = 16;
      public static final int TI_05_MIN = 17;
      public static final int TI_10_MIN = 18;
      public static final int TI_20_MIN = 19;
      public static final int TI_01_HOR = 20;
      public static final int TI_02_HOR = 21;
      public static final int TI_06_HOR = 22;
      public static final int TI_12_HOR = 23;
      public static final int TI_01_DAY = 24;
      public static final int TI_02_DAY = 25;
      public static final int TI_05_DAY = 26;
      public static final int TI_10_DAY = 27;
      public static final int TI_01_MON = 28;
      public static final int TI_02_MON = 29;
      public static final int TI_06_MON = 30;
      public static final int TI_01_YER = 31;
      public static final int TI_02_YER = 32;
      public static final int TI_05_YER = 33;
      public static final int TI_10_YER = 34;
      public static final int TI_20_YER = 35;
      public static final int TI_50_YER = 36;
      public static final int TI_100_YER = 37;
      public static final int TI_1000_YER = 38;
      /**
       * Equals TINT's length of 39, one past TI_1000_YER.
       */
      public static final int TI_MAX = 39;
   }

   // Data Class
   static double[] TINT = { 1e-10, 1e-9, 1e-8, 1e-7, 1e-6, 1e-5, 1e-4, 1e-3, 1e-2, 1e-1, 1e0, 2e0, 5e0, 10e0, 20e0, 60e0,
         1.2e2, 3.0e2, 6.0e2, 1.2e3, 3.6e3, 7.2e3, 2.16e4, 4.32e4, 8.64e4, 1.728e5, 4.32e5, 8.64e5, 2.6784e6, 5.3568e6,
         1.60704e7, 3.16224e7, 6.32448e7, 1.58112e8, 3.16224e8, 6.32448e8, 1.58112e9, 3.16224e9, 3.16224e10 };

   /**
    * true if the current system locale is the one that was used to generate the patterns
    */
   public static boolean areLocalPatterns() {
      // Locale.equals returns false for a null argument, so this is false before any patterns
      // exist and after the default locale changes.
      if (Locale.getDefault().equals(m_localePatterns)) {
         return true;
      } else {
         return false;
      }
   }

   public static String removeTimeZoneChars(String inFormat) {
      // Index 17 of the default locale's local pattern chars is the time zone letter, per the list
      // in generateLocalPatterns; the date-time instance is used only to reach those symbols.
      char z = ((SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG))
            .getDateFormatSymbols().getLocalPatternChars().charAt(17);
      String strZ = String.valueOf(z);
      // Every occurrence is deleted, so MM/dd/yyyy HH:mm:ss zz becomes MM/dd/yyyy HH:mm:ss with
      // its trailing space kept. replaceAll treats the letter as a regular expression, which for a
      // single plain letter matches only that letter.
      return inFormat.replaceAll(strZ, "");
   }

   /**
    * Derives field order and separators from the default locale's SHORT date and MEDIUM time
    * patterns, then rebuilds the Pattern_ fields from two-letter components laid out in that
    * order. Callers must run it again after the default locale changes; nothing here does so
    * automatically.
    */
   public static void generateLocalPatterns() {
      SimpleDateFormat shortDate = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT);
      SimpleDateFormat medTime = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM);

      // Localized patterns use the locale's own pattern letters, which is why every comparison
      // below is made against getLocalPatternChars rather than fixed letters.
      String strDatePattern = shortDate.toLocalizedPattern();
      String strTimePattern = medTime.toLocalizedPattern();
      String strLocalPatternChars = shortDate.getDateFormatSymbols().getLocalPatternChars();

      // Clear the order left by a previous locale, which may have had more components.
      Arrays.fill(iOrderDateArray, 0);
      Arrays.fill(iOrderTimeArray, 0);

      int iOrderIndex = 0;
      char chCurr = '\0', chPrev = '\0';
      boolean bInQuotes = false, bFoundSep = false;

      // Step through each character and calc order
      // Date...
      for (int i = 0; i < strDatePattern.length(); i++) {
         // Tracking the previous character means a run such as yyyy records its field once, at its
         // first letter.
         chPrev = chCurr;
         chCurr = strDatePattern.charAt(i);

         // Treat quoted sequences within date strings as separators.
         if (chCurr == '\'') {
            // A quote flips bInQuotes before the tests below, so the opening quote and the quoted
            // text are never taken as a field or separator.
            if (bInQuotes) {
               bInQuotes = false;
            } else {
               bInQuotes = true;
            }
         }

         if (!bInQuotes) {
            if (chCurr == strLocalPatternChars.charAt(1)) {
               if (chCurr != chPrev) {
                  iOrderDateArray[iOrderIndex++] = 1;
               }
            } else if (chCurr == strLocalPatternChars.charAt(2)) {
               if (chCurr != chPrev) {
                  iOrderDateArray[iOrderIndex++] = 2;
               }
            } else if (chCurr == strLocalPatternChars.charAt(3)) {
               if (chCurr != chPrev) {
                  iOrderDateArray[iOrderIndex++] = 3;
               }
            } else {
               // Only the first qualifying character is kept: in M/d/yy that is the slash.
               if (!Character.isLetterOrDigit(chCurr) && !Character.isWhitespace(chCurr) && !bFoundSep) {
                  bFoundSep = true;
                  chDateSeparator = chCurr;
               }
            }
         }
      }

      // Time...
      iOrderIndex = 0;
      // The date pass left the index at the number of date fields it found, so the index was reset
      // just before this to fill the time array from slot 0.
      bFoundSep = false;
      for (int i = 0; i < strTimePattern.length(); i++) {
         chPrev = chCurr;
         chCurr = strTimePattern.charAt(i);

         // Treat quoted sequences within time string as separators.
         if (chCurr == '\'') {
            if (bInQuotes) {
               bInQuotes = false;
            } else {
               bInQuotes = true;
            }
         }

         if (!bInQuotes) {
            // Hour 1-12 is tested before hour 0-23, and as in the date pass each field is recorded
            // once per run of its letter.
            if (chCurr == strLocalPatternChars.charAt(15)) {
               if (chCurr != chPrev) {
                  iOrderTimeArray[iOrderIndex++] = 15;
               }
            } else if (chCurr == strLocalPatternChars.charAt(5)) {
               if (chCurr != chPrev) {
                  iOrderTimeArray[iOrderIndex++] = 5;
               }
            } else if (chCurr == strLocalPatternChars.charAt(6)) {
               if (chCurr != chPrev) {
                  iOrderTimeArray[iOrderIndex++] = 6;
               }
            } else if (chCurr == strLocalPatternChars.charAt(7)) {
               if (chCurr != chPrev) {
                  iOrderTimeArray[iOrderIndex++] = 7;
               }
            } else if (chCurr == strLocalPatternChars.charAt(14)) {
               if (chCurr != chPrev) {
                  iOrderTimeArray[iOrderIndex++] = 14;
               }
            } else if (!Character.isLetterOrDigit(chCurr) && !Character.isWhitespace(chCurr) && !bFoundSep) {
               // As with dates, only the first punctuation in the time pattern, such as the colon
               // in HH:mm:ss, becomes the time separator.
               bFoundSep = true;
               chTimeSeparator = chCurr;
            }
         }
      }

      // Add components to the correct format string.
      // Indices into the local pattern chars:
      // (1) year
      // (2) month
      // (3) day of month
      // (5) hour 0-23
      // (6) minute
      // (7) second
      // (14) am/pm marker
      // (15) hour 1-12
      // (17) time zone

      String[] strComponents = new String[strLocalPatternChars.length()];
      // strComponents is indexed by the same pattern-char positions stored in the order arrays;
      // only slots 1, 2, 3, 5, 6, 7, 14, 15 and 17 get filled and the rest stay null. charTemp is
      // reused to build each doubled letter.
      char[] charTemp = new char[2];

      // Seconds
      charTemp[0] = charTemp[1] = strLocalPatternChars.charAt(7);
      // Doubling a letter gives the two-digit form, so s becomes ss and a value of 7 prints as 07.
      strComponents[7] = new String(charTemp);
      // Minutes
      charTemp[0] = charTemp[1] = strLocalPatternChars.charAt(6);
      strComponents[6] = new String(charTemp);
      // Hour 0-23
      charTemp[0] = charTemp[1] = strLocalPatternChars.charAt(5);
      strComponents[5] = new String(charTemp);

      // Hour 1-12 and am/pm marker
      charTemp[0] = charTemp[1] = strLocalPatternChars.charAt(15);
      strComponents[15] = new String(charTemp);
      // Unlike the numeric fields, the am/pm marker is kept to a single letter.
      charTemp[0] = strLocalPatternChars.charAt(14);
      strComponents[14] = String.valueOf(charTemp[0]);

      // Timezone
      charTemp[0] = charTemp[1] = strLocalPatternChars.charAt(17);
      strComponents[17] = new String(charTemp);

      // Getting all day/month/year patterns to two or 4 digits.
      // Day of month
      charTemp[0] = charTemp[1] = strLocalPatternChars.charAt(3);
      strComponents[3] = new String(charTemp);

      // Month
      charTemp[0] = charTemp[1] = strLocalPatternChars.charAt(2);
      strComponents[2] = new String(charTemp);

      // Year
      charTemp[0] = charTemp[1] = strLocalPatternChars.charAt(1);
      strComponents[1] = new String(charTemp);

      // Reset the pattern strings.
      Pattern_HourAmPmOnly = "";
      // Fields built with += must start empty, or a second call would append to the previous
      // locale's text; Pattern_Sec and the combined DateTime patterns are assigned outright later.
      Pattern_HourMinSec = "";
      Pattern_HourMinSecAmPm = "";
      Pattern_HourMin = "";
      Pattern_MinSec = "";
      Pattern_Sec = "";
      Pattern_TimeZone = "";
      Pattern_MonthDay = "";
      Pattern_MonthDay4Year = "";
      Pattern_MonthDay2Year = "";
      Pattern_Month4Year = "";
      Pattern_Month2Year = "";
      Pattern_4Year = "";
      Pattern_2Year = "";

      // Iterate over each time component in the locale's order.
      // Just generate 2-digit formats for this pass.
      boolean bAppendAmPm = false;

      // Walks the time fields in locale order; zero entries in unused slots match no case and
      // change nothing.
      for (int i = 0; i < iOrderTimeArray.length; i++) {
         int field = iOrderTimeArray[i];
         switch (field) {
         // A 24-hour locale reaches this case, and the flag makes sure the 12-hour pattern still
         // gets a marker after the loop. Both hour cases share the code below, which writes the
         // 0-23 component into the 24-hour patterns and the 1-12 component into the am/pm ones,
         // whichever clock the locale uses.
         case 5: // hour 0-23
            // the am/pm pattern still gets a marker appended at the end
            bAppendAmPm = true;
            // falls through

         case 15: // hour 1-12
            // Append a separator between this part of the date string and the
            // next part of the pattern string.
            if (!Pattern_HourMinSec.equals("")
                  && !Character.isWhitespace(Pattern_HourMinSec.charAt(Pattern_HourMinSec.length() - 1))) {
               // A separator is added only when the pattern already has text that does not end in
               // whitespace. So nothing precedes the first field, and nothing is inserted after a
               // leading marker that ends in a space.
               Pattern_HourMinSec += chTimeSeparator;
            }
            Pattern_HourMinSec += strComponents[5]; // 2-digit

            if (!Pattern_HourMin.equals("") && !Character.isWhitespace(Pattern_HourMin.charAt(Pattern_HourMin.length() - 1))) {
               Pattern_HourMin += chTimeSeparator;
            }
            Pattern_HourMin += strComponents[5];

            if (!Pattern_HourMinSecAmPm.equals("")
                  && !Character.isWhitespace(Pattern_HourMinSecAmPm.charAt(Pattern_HourMinSecAmPm.length() - 1))) {
               Pattern_HourMinSecAmPm += chTimeSeparator;
            }
            Pattern_HourMinSecAmPm += strComponents[15]; // 2-digit
            // Pattern_HourAmPmOnly gets only the hour here; it gains a marker through case 14,
            // never from the flag after the loop.
            Pattern_HourAmPmOnly += strComponents[15]; // 2-digit
            break;

         case 6: // minutes
            // Append a separator between this part of the date string and the
            // next part of the pattern string.
            if (!Pattern_MinSec.equals("") && !Character.isWhitespace(Pattern_MinSec.charAt(Pattern_MinSec.length() - 1))) {
               Pattern_MinSec += chTimeSeparator;
            }
            Pattern_MinSec += strComponents[6]; // 2-digit

            if (!Pattern_HourMinSec.equals("")
                  && !Character.isWhitespace(Pattern_HourMinSec.charAt(Pattern_HourMinSec.length() - 1))) {
               Pattern_HourMinSec += chTimeSeparator;
            }
            Pattern_HourMinSec += strComponents[6]; // 2-digit

            if (!Pattern_HourMin.equals("") && !Character.isWhitespace(Pattern_HourMin.charAt(Pattern_HourMin.length() - 1))) {
               Pattern_HourMin += chTimeSeparator;
            }
            Pattern_HourMin += strComponents[6];

            if (!Pattern_HourMinSecAmPm.equals("")
                  && !Character.isWhitespace(Pattern_HourMinSecAmPm.charAt(Pattern_HourMinSecAmPm.length() - 1))) {
               Pattern_HourMinSecAmPm += chTimeSeparator;
            }
            Pattern_HourMinSecAmPm += strComponents[6]; // 2-digit
            break;

         case 7: // seconds
            // Assigned rather than appended, so it holds just the two-letter seconds field.
            Pattern_Sec = strComponents[7]; // this is always the same.

            // Append a separator between this part of the date string and the
            // next part of the pattern string.
            if (!Pattern_MinSec.equals("") && !Character.isWhitespace(Pattern_MinSec.charAt(Pattern_MinSec.length() - 1))) {
               Pattern_MinSec += chTimeSeparator;
            }
            Pattern_MinSec += Pattern_Sec;

            if (!Pattern_HourMinSec.equals("") && !Character.isWhitespace(Pattern_HourMinSec.charAt(Pattern_HourMinSec.length() - 1))) {
               Pattern_HourMinSec += chTimeSeparator;
            }
            Pattern_HourMinSec += Pattern_Sec;

            if (!Pattern_HourMinSecAmPm.equals("")
                  && !Character.isWhitespace(Pattern_HourMinSecAmPm.charAt(Pattern_HourMinSecAmPm.length() - 1))) {
               Pattern_HourMinSecAmPm += chTimeSeparator;
            }
            Pattern_HourMinSecAmPm += Pattern_Sec;
            break;

         // When the marker follows other fields, a space goes before it. When it comes first, a
         // space goes after it, and that trailing space is what suppresses the separator before
         // the next field. So h:mm:ss a yields hh:mm:ss a, and a locale that puts the marker first
         // yields a hh:mm:ss.
         case 14: // AM/PM
            // Append a separator between this part of the date string and the
            // next part of the pattern string if it does not already exist.
            if (!Pattern_HourMinSecAmPm.equals("")
                  && !Character.isWhitespace(Pattern_HourMinSecAmPm.charAt(Pattern_HourMinSecAmPm.length() - 1))) {
               Pattern_HourMinSecAmPm += " " + strComponents[14];
            } else {
               Pattern_HourMinSecAmPm += strComponents[14] + " ";
            }

            if (!Pattern_HourAmPmOnly.equals("")
                  && !Character.isWhitespace(Pattern_HourAmPmOnly.charAt(Pattern_HourAmPmOnly.length() - 1))) {
               Pattern_HourAmPmOnly += " " + strComponents[14];
            } else {
               Pattern_HourAmPmOnly += strComponents[14] + " ";
            }
            break;
         }
      }

      // Traced for a 24-hour HH:mm:ss locale: Pattern_HourMinSec ends as HH:mm:ss and
      // Pattern_HourMinSecAmPm as hh:mm:ss, which this step turns into hh:mm:ss a.
      if (bAppendAmPm) {
         Pattern_HourMinSecAmPm += " " + strComponents[14];
      }

      // Iterate over each date component in the locale's order.
      // Just generate 2-digit formats for this pass.
      for (int i = 0; i < iOrderDateArray.length; i++) {
         // Date fields are walked in locale order; unlike the time patterns, a separator here
         // depends only on the pattern being non-empty. For M/d/yy with order {2, 3, 1}, the
         // results are MM/dd, MM/yy, MM/yyyy, MM/dd/yy and MM/dd/yyyy.
         int field = iOrderDateArray[i];
         switch (field) {
         case 1: // year
            Pattern_2Year = strComponents[1]; // 2-digit
            // The four-digit year is the two-letter form doubled, yy becoming yyyy.
            Pattern_4Year = Pattern_2Year + Pattern_2Year; // 4-digit
            if (!Pattern_Month2Year.equals(""))
               Pattern_Month2Year += chDateSeparator;
            Pattern_Month2Year += Pattern_2Year;
            if (!Pattern_Month4Year.equals(""))
               Pattern_Month4Year += chDateSeparator;
            Pattern_Month4Year += Pattern_4Year;
            if (!Pattern_MonthDay2Year.equals(""))
               Pattern_MonthDay2Year += chDateSeparator;
            Pattern_MonthDay2Year += Pattern_2Year;
            if (!Pattern_MonthDay4Year.equals(""))
               Pattern_MonthDay4Year += chDateSeparator;
            Pattern_MonthDay4Year += Pattern_4Year;
            break;

         case 2: // month
            if (!Pattern_MonthDay.equals("")) {
               Pattern_MonthDay += chDateSeparator;
            }
            Pattern_MonthDay += strComponents[2];

            if (!Pattern_Month2Year.equals("")) {
               Pattern_Month2Year += chDateSeparator;
            }
            Pattern_Month2Year += strComponents[2];

            if (!Pattern_Month4Year.equals("")) {
               Pattern_Month4Year += chDateSeparator;
            }
            Pattern_Month4Year += strComponents[2];

            if (!Pattern_MonthDay2Year.equals("")) {
               Pattern_MonthDay2Year += chDateSeparator;
            }
            Pattern_MonthDay2Year += strComponents[2];

            if (!Pattern_MonthDay4Year.equals("")) {
               Pattern_MonthDay4Year += chDateSeparator;
            }
            Pattern_MonthDay4Year += strComponents[2];
            break;

         case 3: // day of month
            if (!Pattern_MonthDay.equals("")) {
               Pattern_MonthDay += chDateSeparator;
            }
            Pattern_MonthDay += strComponents[3];

            if (!Pattern_MonthDay2Year.equals("")) {
               Pattern_MonthDay2Year += chDateSeparator;
            }
            Pattern_MonthDay2Year += strComponents[3];

            if (!Pattern_MonthDay4Year.equals("")) {
               Pattern_MonthDay4Year += chDateSeparator;
            }
            Pattern_MonthDay4Year += strComponents[3];
            break;
         }
      }

      // includes timezone
      Pattern_TimeZone = strComponents[17];

      // Generate combined date pattern strings.
      Pattern_DateTime4Year = Pattern_MonthDay4Year + " " + Pattern_HourMinSec;
      // The zone pattern is the doubled zone letter, for example zz. Each combined pattern is the
      // date part, a space and the time part, and the TZ variants add a space and the zone, for
      // example MM/dd/yyyy HH:mm:ss zz.
      Pattern_DateTime4YearTZ = Pattern_MonthDay4Year + " " + Pattern_HourMinSec + " " + Pattern_TimeZone;
      Pattern_DateTime4YearAmPm = Pattern_MonthDay4Year + " " + Pattern_HourMinSecAmPm;
      Pattern_DateTime4YearAmPmTZ = Pattern_MonthDay4Year + " " + Pattern_HourMinSecAmPm + " " + Pattern_TimeZone;
      Pattern_DateTime2Year = Pattern_MonthDay2Year + " " + Pattern_HourMinSec;
      Pattern_DateTime2YearTZ = Pattern_MonthDay2Year + " " + Pattern_HourMinSec + " " + Pattern_TimeZone;
      Pattern_DateTime2YearAmPm = Pattern_MonthDay2Year + " " + Pattern_HourMinSecAmPm;
      Pattern_DateTime2YearAmPmTZ = Pattern_MonthDay2Year + " " + Pattern_HourMinSecAmPm + " " + Pattern_TimeZone;
      // Recorded last, so areLocalPatterns turns true only once every pattern above is in place.
      m_localePatterns = Locale.getDefault();
   }

   /**
    * Returns the largest power of ten not above span times the style multiplier; for a span of 350
    * this gives 10 for minor, 100 for major and 1000 for super ticks. A zero span makes the
    * logarithm negative infinity and the result 0. A negative span yields NaN, and an unknown
    * style keeps the multiplier at 1.
    */
   public static double SmartCalcValueInterval(double minValue, double maxValue, int inTickStyle) {
      // This function calcs ideal values for tick intervals for values
      double baseVal = 1;
      switch (inTickStyle) {
      case TickStyle.MINOR_TICKS:
         baseVal = 0.1;
         break;
      case TickStyle.MAJOR_TICKS:
         baseVal = 1.0;
         break;
      case TickStyle.SUPER_TICKS:
         baseVal = 10.0;
         break;
      }

      double span = maxValue - minValue;
      double interval = Math.pow(10.0, Math.floor(Math.log(span * baseVal) / Math.log(10.0)));
      return interval;
   }

   /**
    * Starts from the largest power of ten not above the span, so span/interval lies in [1, 10),
    * then shrinks the step by 2 or 5 so that about 5 to 10 labels fit. For span 350, an interval
    * of 100 gives 3.5 labels and halving to 50 gives 7, so 50 is returned. For span 120, 100 gives
    * 1.2 labels and 50 only 2.4, so it divides by 5 to 20, giving 6 labels.
    */
   public static double SmartCalcValueLabelInterval(double minValue, double maxValue) {
      // This function calcs ideal values for intervals for value labels
      double interval;
      double span = maxValue - minValue;

      interval = Math.pow(10.0, Math.floor(Math.log(span * 1.0) / Math.log(10.0)));
      if ((span / interval) < 5.0) {
         if ((span / (interval / 2.0)) < 5.0) {
            interval /= 5.0;
         } else {
            interval /= 2.0;
         }
         return (interval);
      } else if ((span / interval) > 10.0) {
         if ((span / (interval * 2.0)) > 10.0) {
            interval *= 5.0;
         } else {
            interval *= 2.0;
         }
         return (interval);
      }
      return (interval);
   }

   /**
    * Counts, and stores when outTicks is not null, each multiple of ticks from the first one at or
    * above minValue up to maxValue. Calling with null first gives the size the array needs for a
    * second call, since writes are not bounds-checked here. Example: min 3, max 47 and ticks 10
    * start at floor(0.3)*10 = 0, move to 10, and yield 10, 20, 30 and 40 for a count of 4.
    */
   public static short CalcValueTicks(double minValue, double maxValue, double ticks, double[] outTicks) {
      double loc;
      short count;

      // Spans needing more than 200 ticks are refused with a count of 0, which also stops a tiny
      // interval from driving a very long loop.
      if (((maxValue - minValue) / ticks) > 200) {
         return 0;
      }
      count = 0;
      loc = Math.floor(minValue / ticks) * ticks;
      // Rounding to the 1e-10 grid after every step keeps accumulated floating error, such as from
      // adding 0.1 repeatedly, from shifting the first tick or pushing the last one past maxValue.
      loc = RoundValue(loc);

      // The floor can land below minValue, and one step forward gives the first tick inside the
      // range; if rounding still leaves it below, no ticks are produced.
      if (loc < minValue) {
         loc += ticks;
      }

      if (loc < minValue) {
         return 0;
      }

      loc = RoundValue(loc);
      while (loc <= maxValue) {
         if (outTicks != null) {
            outTicks[count] = loc;
         }

         count++;
         loc += ticks;
         loc = RoundValue(loc);
      }
      return (count);
   }

   /**
    * Widens the two-element array in place to multiples of the label interval: for {3, 47}, the
    * span of 44 gets interval 5, so the result is {0, 50}.
    */
   public static void SmartScaleValue(double[] minMaxReal) {
      double ticks = SmartCalcValueLabelInterval(minMaxReal[0], minMaxReal[1]);
      minMaxReal[0] = MathUtilities.roundTo((Math.floor(minMaxReal[0] / ticks)) * ticks, 1e-10);
      minMaxReal[1] = MathUtilities.roundTo((Math.ceil(minMaxReal[1] / ticks)) * ticks, 1e-10);
   }

   /**
    * Uses the same helper as RoundTime, but on a 1e-10 grid for value axes.
    */
   public static double RoundValue(double val) {
      return MathUtilities.roundTo(val, 1e-10);
   }

   /**
    * Scans intervals from 1000 years downward and stops at the largest one that fits at least
    * three times into the millisecond span; if none fits down to TINT[8], ti_int ends at
    * TI_01_MIL. A pick of one second or less is handed to the numeric calculation and converted to
    * seconds. Example: a 600000 ms span fails at 5 minutes (2 fits) and stops at 2 minutes (5
    * fits). That gives 120 s for major, 3600 s for super and 60 s for minor ticks.
    */
   public static double SmartCalcTimeInterval(double minValue, double maxValue, int inTickStyle) {
      double intervalSecs;
      short ti_int;

      for (ti_int = (short) TI.TI_1000_YER; ti_int > TI.TI_01_MIL; ti_int--) {
         if ((maxValue - minValue) / (TINT[ti_int] * 1000) >= 3) {
            break;
         }
      }
      intervalSecs = TINT[ti_int];

      // if it's less than or equal to a second use the values based calcs
      if (ti_int <= TI.TI_01_SEC) {
         return (SmartCalcValueInterval(minValue, maxValue, inTickStyle) / 1000.0);
      }

      // if it's between 1 second and 1 year use our tables
      else if ((ti_int >= TI.TI_01_SEC) && (ti_int <= TI.TI_1000_YER)) {
         switch (inTickStyle) {
         // Major ticks like to be a single value different than their label
         // So this takes the current visible label and produces a main tick
         // that is roughly 10+ ticks greater
         case TickStyle.MAJOR_TICKS:
            return intervalSecs;

         // Super Ticks are labels, they're used in the format
         case TickStyle.SUPER_TICKS:
            // Super ticks step up one calendar unit from the chosen interval. Seconds map to a
            // minute, minutes to an hour, hours to a day, days to a month, months to a year and
            // years to a century. 100 and 1000 years fall to the default of 1000 years.
            if (ti_int <= TI.TI_1000_YER) {
               switch (ti_int) {
               case TI.TI_20_SEC:
               case TI.TI_10_SEC:
               case TI.TI_05_SEC:
               case TI.TI_02_SEC:
               case TI.TI_01_SEC:
                  intervalSecs = TINT[TI.TI_01_MIN];
                  break;
               case TI.TI_20_MIN:
               case TI.TI_10_MIN:
               case TI.TI_05_MIN:
               case TI.TI_02_MIN:
               case TI.TI_01_MIN:
                  intervalSecs = TINT[TI.TI_01_HOR];
                  break;
               case TI.TI_12_HOR:
               case TI.TI_06_HOR:
               case TI.TI_02_HOR:
               case TI.TI_01_HOR:
                  intervalSecs = TINT[TI.TI_01_DAY];
                  break;
               case TI.TI_10_DAY:
               case TI.TI_05_DAY:
               case TI.TI_02_DAY:
               case TI.TI_01_DAY:
                  intervalSecs = TINT[TI.TI_01_MON];
                  break;
               case TI.TI_06_MON:
               case TI.TI_02_MON:
               case TI.TI_01_MON:
                  intervalSecs = TINT[TI.TI_01_YER];
                  break;
               case TI.TI_50_YER:
               case TI.TI_20_YER:
               case TI.TI_10_YER:
               case TI.TI_05_YER:
               case TI.TI_02_YER:
               case TI.TI_01_YER:
                  intervalSecs = TINT[TI.TI_100_YER];
                  break;
               default:
                  intervalSecs = TINT[TI.TI_1000_YER];
               }
               return (intervalSecs);
            }

         // Minor ticks go one step finer: for example, 1 hour splits into 5 minutes and 1 day into
         // 12 hours, while 1000 years falls to the default of 100 years.
         case TickStyle.MINOR_TICKS:
            if (ti_int <= TI.TI_1000_YER) {
               switch (ti_int) {
               case TI.TI_01_MIL:
                  intervalSecs = TINT[TI.TI_01_MIL];
                  break;
               case TI.TI_20_SEC:
               case TI.TI_10_SEC:
               case TI.TI_05_SEC:
               case TI.TI_02_SEC:
               case TI.TI_01_SEC:
                  intervalSecs = TINT[TI.TI_01_SEC];
                  break;
               case TI.TI_01_MIN:
                  intervalSecs = TINT[TI.TI_05_SEC];
                  break;
               case TI.TI_20_MIN:
               case TI.TI_10_MIN:
               case TI.TI_05_MIN:
               case TI.TI_02_MIN:
                  intervalSecs = TINT[TI.TI_01_MIN];
                  break;
               case TI.TI_01_HOR:
                  intervalSecs = TINT[TI.TI_05_MIN];
                  break;
               case TI.TI_12_HOR:
               case TI.TI_06_HOR:
               case TI.TI_02_HOR:
                  intervalSecs = TINT[TI.TI_01_HOR];
                  break;
               case TI.TI_01_DAY:
                  intervalSecs = TINT[TI.TI_12_HOR];
                  break;
               case TI.TI_10_DAY:
               case TI.TI_05_DAY:
               case TI.TI_02_DAY:
                  intervalSecs = TINT[TI.TI_01_DAY];
                  break;
               case TI.TI_01_MON:
                  intervalSecs = TINT[TI.TI_05_DAY];
                  break;
               case TI.TI_01_YER:
               case TI.TI_06_MON:
               case TI.TI_02_MON:
                  intervalSecs = TINT[TI.TI_01_MON];
                  break;
               case TI.TI_10_YER:
               case TI.TI_05_YER:
               case TI.TI_02_YER:
                  intervalSecs = TINT[TI.TI_01_YER];
                  break;
               case TI.TI_50_YER:
               case TI.TI_20_YER:
                  intervalSecs = TINT[TI.TI_05_YER];
                  break;
               case TI.TI_100_YER:
                  intervalSecs = TINT[TI.TI_10_YER];
                  break;
               default:
                  intervalSecs = TINT[TI.TI_100_YER];
               }
               return (intervalSecs);
            }
         // Any other tick style yields 0.
         default:
            return 0;
         }
      }

      // we shouldn't get here
      return 0;
   }

   /**
    * Uses the same downward scan as SmartCalcTimeInterval but returns the first fitting TINT entry
    * directly, including the 0.01 s and 0.1 s entries, so the numeric fallback is reached only for
    * spans under 30 ms. Example: a 7.2e6 ms span fails at 2 hours and 1 hour, then returns 1200 s,
    * which fits six times.
    */
   public static double SmartCalcTimeLabelInterval(double minValue, double maxValue) {
      short ti_int;

      for (ti_int = (short) TI.TI_1000_YER; ti_int > TI.TI_01_MIL; ti_int--) {
         if ((maxValue - minValue) / (TINT[ti_int] * 1000) >= 3) {
            return (TINT[ti_int]);
         }
      }
      return (SmartCalcValueLabelInterval(minValue, maxValue) / 1000.0);
   }

   // Data Class
   public static short CalcTimeTicks(double minValue, double maxValue, double ticks, double[] outTicks, boolean inCustom,
         double startTime) {
      // Fills outTicks with millisecond tick positions and returns their count, with ticks given
      // in seconds. A positive startTime becomes the first tick; otherwise inCustom starts at
      // minValue and steps by the fixed interval, and any other call aligns the start to the
      // interval. As with CalcValueTicks, a null outTicks just counts.
      double locMilliSecs = 0, ticksMilliSecs, nextLocMilliSecs, prevLocMilliSecs = 0;
      short count = 0;

      // convert ticks into milliseconds
      ticksMilliSecs = ticks * 1000;

      // we limit to 200 ticks
      // this is to prevent the loops below from locking up when the
      // tick interval is tiny compared to the span of the data
      if (((maxValue - minValue) / ticksMilliSecs) > 200) {
         return 0;
      }

      // Millisecond/Seconds and Lower
      if (ticks < TINT[TI.TI_01_SEC]) {
         // Sub-second intervals use plain multiples of the interval in milliseconds, like
         // CalcValueTicks but on RoundTime's grid. A write past the end of outTicks is printed and
         // skipped while counting continues.
         if (startTime > 0)
            locMilliSecs = startTime;
         else if (inCustom == true)
            locMilliSecs = minValue;
         else
            locMilliSecs = Math.floor(minValue / ticksMilliSecs) * ticksMilliSecs;

         locMilliSecs = RoundTime(locMilliSecs);
         if (locMilliSecs < minValue)
            locMilliSecs += ticksMilliSecs;

         if (locMilliSecs < minValue)
            return 0;

         locMilliSecs = RoundTime(locMilliSecs);
         while (locMilliSecs <= maxValue) {
            prevLocMilliSecs = locMilliSecs;
            if (outTicks != null) {
               try {
                  outTicks[count] = locMilliSecs;
               } catch (ArrayIndexOutOfBoundsException e) {
                  e.printStackTrace();
               }
            }
            count++;
            locMilliSecs += ticksMilliSecs;

            // This is in case the ticksMilliSecs.. a very small value.. is so small
            // it's locked in at this same value over and over... resulting in an infinite
            // loop
            if (locMilliSecs <= prevLocMilliSecs)
               break;

            locMilliSecs = RoundTime(locMilliSecs);
         }
         return count;
      }

      // Second and Higher
      if (startTime > 0)
         locMilliSecs = startTime;
      else if (inCustom == true)
         locMilliSecs = minValue;
      else
         locMilliSecs = (GetTimeFloor(minValue, ticks)) * 1000;

      // From one second up, aligned starts come from GetTimeFloor in seconds, hence the factor of
      // 1000. Zero is its failure value, so no ticks are produced; a custom minValue of exactly 0
      // also stops here.
      if (locMilliSecs == 0)
         return count;

      locMilliSecs = RoundTime(locMilliSecs);
      // The 0.01 ms slack lets a tick that lands on maxValue after rounding still count.
      while (locMilliSecs <= (maxValue + .01)) {

         // An aligned start can lie before minValue, such as the start of the hour for a range
         // opening at 10:20; such ticks are skipped while stepping continues.
         if ((locMilliSecs >= minValue) && (locMilliSecs <= (maxValue + .01))) {
            if (outTicks != null) {
               try {
                  outTicks[count] = locMilliSecs;
               } catch (ArrayIndexOutOfBoundsException e) {
                  // this is pretty broad, but in some cases we PATHOLOGICALLY do this for no reason
                  if (locMilliSecs >= maxValue) {
                     // running past the array at the end of the range is expected
                  } else {
                     e.printStackTrace();
                  }
                  // Running out of array space ends the walk and returns the number stored so far.
                  return count;
               }
            }
            count++;
         }

         // Users in custom mode just use the ticks themselves
         if (inCustom == true) {
            // Custom mode steps by the fixed millisecond interval with no calendar alignment.
            locMilliSecs += ticksMilliSecs;
            continue;
         }

         // Stop before the next value in seconds exceeds the int range
         if (((locMilliSecs + ticksMilliSecs) / 1000) > Integer.MAX_VALUE) {
            return count;
         }

         // Each next tick is the calendar floor of the current tick plus one interval, so steps
         // follow real month lengths rather than TINT's fixed ones. With the 31-day one-month
         // interval, February 1 plus 31 days is March 4 in a non-leap year, which floors back to
         // March 1.
         nextLocMilliSecs = (GetTimeFloor(locMilliSecs + ticksMilliSecs, ticks)) * 1000;

         // GetTimeFloor returns 0 when it fails; stop to prevent an infinite loop
         if (nextLocMilliSecs == 0) {
            return count;
         }

         if (locMilliSecs > nextLocMilliSecs) {
            nextLocMilliSecs = (GetTimeFloor(locMilliSecs + ticksMilliSecs, ticks)) * 1000;
         } else if (nextLocMilliSecs == locMilliSecs) {
            // A floor equal to the current tick would make no progress, so the step is retried two
            // intervals ahead.
            nextLocMilliSecs = (GetTimeFloor(locMilliSecs + (ticksMilliSecs * 2), ticks)) * 1000;
         }

         locMilliSecs = nextLocMilliSecs;
      }
      return (count);
   }

   /**
    * Pads the two-element millisecond range in place. Sub-second label intervals round both ends
    * outward to plain multiples. Longer intervals floor the minimum to a calendar boundary and
    * take the boundary at or before the maximum plus one interval as the new maximum. With an hour
    * interval, 10:20 to 13:20 becomes 10:00 to 14:00.
    */
   public static void SmartScaleTime(double[] outReal) {
      double ticks, ticksMilliSecs;
      double outMinReal = outReal[0], outMaxReal = outReal[1];

      ticks = SmartCalcTimeLabelInterval(outMinReal, outMaxReal);
      ticksMilliSecs = ticks * 1000;

      // The following scales the time axis...but only for the lowest two
      // cases Seconds and Milliseconds...if it's more than that it doesn't
      // make much sense to calculate ticks based on smart scale
      // Scale results of mins and maxes based on current smart interval
      if (ticks < TINT[TI.TI_01_SEC]) {
         outMinReal = Math.floor(outMinReal / ticksMilliSecs) * ticksMilliSecs;
         outMinReal = MathUtilities.roundTo(outMinReal, 1e-10);
         outMaxReal = Math.ceil(outMaxReal / ticksMilliSecs) * ticksMilliSecs;
         outMaxReal = MathUtilities.roundTo(outMaxReal, 1e-10);
      } else {
         // A zero from GetTimeFloor means failure, so that end keeps its original value.
         if (GetTimeFloor(outMinReal, ticks) != 0)
            outMinReal = (GetTimeFloor(outMinReal, ticks)) * 1000;
         if (GetTimeFloor(outMaxReal + (ticks * 1000), ticks) != 0)
            outMaxReal = (GetTimeFloor(outMaxReal + (ticks * 1000), ticks)) * 1000;
      }

      outReal[0] = outMinReal;
      outReal[1] = outMaxReal;
      return;
   }

   // Data Math Time Class
   public static double GetTimeFloor(double inMinReal, double interval) {
      // Takes a time in milliseconds and an interval in seconds, and returns the start of the
      // calendar period containing that time as DateUtilities.DateTimeToDouble reports it; callers
      // multiply by 1000. Zero means failure. That happens for a sub-second interval, a time equal
      // to the calendar's minimum date, an interval beyond every branch below, or a conversion
      // result of -1.
      double dbl;

      // Fail if the interval is less than a second
      if (interval < TINT[TI.TI_01_SEC])
         return 0;

      // Get the time
      String noDstTimeZoneID = "UTC";
      Calendar tdptr = Calendar.getInstance(TimeZone.getTimeZone(noDstTimeZoneID));
      Calendar td = Calendar.getInstance();
      td.set(Calendar.MILLISECOND, 0);
      tdptr.set(Calendar.MILLISECOND, 0);
      // Only the whole-second part is converted; the fractional second is dropped, since floors
      // here are at least a second long.
      double[] out = DateTimePartSec(inMinReal);
      double outMinSecs = out[0];
      double partSecMin = out[1];
      // The working calendar comes from this conversion with the UTC zone id, replacing the
      // calendar created above.
      tdptr = DateUtilities.DoubleToDateTime(outMinSecs, noDstTimeZoneID);

      // Builds the earliest date the default Calendar allows; a converted time equal to it returns
      // 0.
      Calendar min = Calendar.getInstance();
      min.set(min.getMinimum(Calendar.YEAR), min.getMinimum(Calendar.MONTH), min.getMinimum(Calendar.DAY_OF_MONTH),
            min.getMinimum(Calendar.HOUR_OF_DAY), min.getMinimum(Calendar.MINUTE), min.getMinimum(Calendar.SECOND));
      min.set(Calendar.MILLISECOND, 0);
      if (tdptr.getTimeInMillis() == min.getTimeInMillis()) {
         return 0;
      }
      // Zero off the time period intervals fram left to right
      // until offset falls underneath the interval
      td = tdptr;
      td.set(Calendar.MILLISECOND, 0);

      // Clears, left to right, every field finer than the largest unit the interval exceeds. A
      // 2-hour (7200 s) interval exceeds a minute and an hour, so seconds and minutes become 0,
      // and the hour branch below then turns 15:47:30 into 14:00:00.
      if (interval > TINT[TI.TI_01_MIN])
         td.set(Calendar.SECOND, 0);
      if (interval > TINT[TI.TI_01_HOR])
         td.set(td.get(Calendar.YEAR), td.get(Calendar.MONTH), td.get(Calendar.DAY_OF_MONTH),
               td.get(Calendar.HOUR_OF_DAY), 0, 0);
      if (interval > TINT[TI.TI_01_DAY])
         td.set(td.get(Calendar.YEAR), td.get(Calendar.MONTH), td.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

      if (interval > TINT[TI.TI_01_MON])
         td.set(td.get(Calendar.YEAR), td.get(Calendar.MONTH), 1, 0, 0, 0);

      if (interval > TINT[TI.TI_01_YER])
         td.set(td.get(Calendar.YEAR), 0, 1, 0, 0, 0);

      // in seconds
      if ((interval >= TINT[TI.TI_01_SEC]) && (interval <= TINT[TI.TI_01_MIN])) {
         // Range branches overlap at their ends, and else-if order decides: 60 s uses this seconds
         // branch, and a 1-day interval uses the hours branch, where hour minus hour mod 24 gives
         // midnight. A 20 s interval turns second 47 into 40.
         int sec = td.get(Calendar.SECOND);
         td.set(td.get(Calendar.YEAR), td.get(Calendar.MONTH), td.get(Calendar.DAY_OF_MONTH), td.get(Calendar.HOUR_OF_DAY),
               td.get(Calendar.MINUTE), sec - sec % (int) (interval / TINT[TI.TI_01_SEC]));
      }

      // in minutes
      else if ((interval >= TINT[TI.TI_01_MIN]) && (interval <= TINT[TI.TI_01_HOR])) {
         int minute = td.get(Calendar.MINUTE);
         td.set(td.get(Calendar.YEAR), td.get(Calendar.MONTH), td.get(Calendar.DAY_OF_MONTH), td.get(Calendar.HOUR_OF_DAY),
               minute - minute % (int) (interval / TINT[TI.TI_01_MIN]), td.get(Calendar.SECOND));
      }

      // in hours
      else if ((interval >= TINT[TI.TI_01_HOR]) && (interval <= TINT[TI.TI_01_DAY])) {
         int hour = td.get(Calendar.HOUR_OF_DAY);
         td.set(td.get(Calendar.YEAR), td.get(Calendar.MONTH), td.get(Calendar.DAY_OF_MONTH),
               hour - hour % (int) (interval / TINT[TI.TI_01_HOR]), td.get(Calendar.MINUTE), td.get(Calendar.SECOND));
      }

      // in days
      else if ((interval >= TINT[TI.TI_01_DAY]) && (interval <= TINT[TI.TI_01_MON])) {
         // Only the one-month interval changes the day here: dividing by 31 sends every day from 1
         // to 31 to day 1. For 2, 5 and 10 day intervals the day is kept, and only the time of
         // day, already cleared above, is aligned.
         if (interval == TINT[TI.TI_01_MON]) {
            int day = td.get(Calendar.DAY_OF_MONTH), day_floor = 0;
            day_floor = 1 + ((day - 1) / (int) (interval / TINT[TI.TI_01_DAY])) * (int) (interval / TINT[TI.TI_01_DAY]);
            td.set(td.get(Calendar.YEAR), td.get(Calendar.MONTH), day_floor, td.get(Calendar.HOUR_OF_DAY),
                  td.get(Calendar.MINUTE), td.get(Calendar.SECOND));
         }
      }

      // in months
      else if ((interval >= TINT[TI.TI_01_MON]) && (interval <= TINT[TI.TI_01_YER])) {
         // Months are 0-based, so with a 2-month interval, August (7) becomes 7 / 2 * 2 = 6, which
         // is July. A 6-month interval gives January or July, and the day was already set to 1
         // above.
         int month = td.get(Calendar.MONTH);
         td.set(td.get(Calendar.YEAR), month / (int) (interval / TINT[TI.TI_01_MON]) * (int) (interval / TINT[TI.TI_01_MON]),
               td.get(Calendar.DAY_OF_MONTH), td.get(Calendar.HOUR_OF_DAY), td.get(Calendar.MINUTE),
               td.get(Calendar.SECOND));
      }

      // in years
      else if ((interval >= TINT[TI.TI_01_YER]) && (interval <= TINT[TI.TI_1000_YER])) {
         // The year is rounded down to a multiple of the interval in years, so a 10-year interval
         // turns 1987 into 1980; month and day were already reset to January 1 above.
         int year = td.get(Calendar.YEAR);
         td.set(year - year % (int) (interval / TINT[TI.TI_01_YER]), td.get(Calendar.MONTH), td.get(Calendar.DAY_OF_MONTH),
               td.get(Calendar.HOUR_OF_DAY), td.get(Calendar.MINUTE), td.get(Calendar.SECOND));
      } else
         return 0;

      // Calculate the time in UTC
      dbl = DateUtilities.DateTimeToDouble(td, null);

      // Fail if we didn't get back a time
      if (dbl == -1) {
         return 0;
      }

      return dbl;
   }

   // Display Class
   public static String GetTimeFormatString(double inMinTime, double inMaxTime) {
      // Chooses a label pattern from the span in milliseconds, coarser as the span grows. Above 11
      // years only the year is shown, above 11 months month and year, above 32 days the full date,
      // and above 72 hours month and day; shorter spans get time patterns. A 5-day span (4.32e8
      // ms) is above 72 hours but not 32 days, so it gets Pattern_MonthDay.
      double spanMilliSecs = inMaxTime - inMinTime;

      // get the label text
      String sTimeFormatString;
      if (spanMilliSecs > ((TINT[TI.TI_01_YER]) * (11) * 1000)) // More than 11 years
      {
         sTimeFormatString = Pattern_4Year;
      } else if (spanMilliSecs > ((TINT[TI.TI_01_MON]) * (11) * 1000)) // More than 11 months
      {
         sTimeFormatString = Pattern_Month4Year;
      } else if (spanMilliSecs > ((TINT[TI.TI_01_DAY]) * (32) * 1000)) // More than 32 days
      {
         sTimeFormatString = Pattern_MonthDay4Year;
      } else if (spanMilliSecs > ((TINT[TI.TI_01_HOR]) * (72) * 1000)) // 72 Labels = 3 days
      {
         sTimeFormatString = Pattern_MonthDay;
      } else if (spanMilliSecs > ((TINT[TI.TI_01_MIN]) * (61) * 1000)) // 60 Labels = 1 hour
      {
         sTimeFormatString = Pattern_HourMinSec;
      } else if (spanMilliSecs > ((TINT[TI.TI_01_SEC]) * (61) * 1000)) // 60 Labels = 1 minute
      {
         sTimeFormatString = Pattern_MinSec;
      } // Less than a minute
      else {
         sTimeFormatString = Pattern_Sec;
      }

      return (sTimeFormatString);
   }

   // Display Class
   public static synchronized String GetTimeFormatString(int inYrPref, int inTimePref, double inMinTime, double inMaxTime,
         boolean drawPartialTimeStrings) {
      // Uses the same thresholds from 72 hours down, but every longer span also gets
      // Pattern_MonthDay. For hour-scale spans, the twelve-hour preference selects the am/pm
      // variant, and drawPartialTimeStrings overrides either choice with the hours-and-minutes
      // pattern, dropping seconds.
      double spanMilliSecs = inMaxTime - inMinTime;

      // get the label text
      String sTimeFormatString;
      if (spanMilliSecs > ((TINT[TI.TI_01_HOR]) * (72) * 1000)) // 72 Labels = 3 days
      {
         sTimeFormatString = Pattern_MonthDay;
      } else if (spanMilliSecs > ((TINT[TI.TI_01_MIN]) * (61) * 1000)) // 60 Labels = 1 hour
      {
         if (inTimePref == GraphLinker.TWELVE_HOUR_TIME) {
            sTimeFormatString = Pattern_HourMinSecAmPm;
         } else {
            sTimeFormatString = Pattern_HourMinSec;
         }

         // this is intended to tell case when we don't want to display
         // seconds in the string
         if (drawPartialTimeStrings == true) {
            sTimeFormatString = Pattern_HourMin;
         }
      } else if (spanMilliSecs > ((TINT[TI.TI_01_SEC]) * (61) * 1000)) // 60 Labels = 1 minute
      {
         sTimeFormatString = Pattern_MinSec;
      } // Less than a minute
      else {
         sTimeFormatString = Pattern_Sec;
      }

      return (sTimeFormatString);
   }

   // Display Class
   public static String getElapsedTimeString(double inTime) {
      // Breaks a millisecond duration into whole days, hours and minutes by repeated division and
      // subtraction, leaving seconds with up to two decimals, and prints from the largest non-zero
      // unit down. 90061500 ms gives 1 day, 1 hour, 1 minute and 1.5 s, printed as 1d 01h 01m
      // 01.5s. For negative input every whole unit is zero or negative, so only the seconds part
      // is printed.
      double milliSecs = inTime, secs;
      String cStr;

      DecimalFormat df = new DecimalFormat("#00");
      DecimalFormat dfSec = new DecimalFormat("00.##");

      // The divisors are int products; the largest, 86400000, still fits in an int.
      long days = (long) (milliSecs / (24 * 60 * 60 * 1000));
      milliSecs -= days * (24 * 60 * 60 * 1000);
      long hours = (long) (milliSecs / (60 * 60 * 1000));
      milliSecs -= hours * (60 * 60 * 1000);
      long mins = (long) (milliSecs / (60 * 1000));
      milliSecs -= mins * (60 * 1000);
      secs = (milliSecs / 1000);

      /* Only show the largest non-zero unit and the units below it */
      if (days > 0) {
         cStr = new DecimalFormat("###").format(days) + "d " + df.format(hours) + "h " + df.format(mins) + "m "
               + dfSec.format(secs) + "s";
      } else if (hours > 0) {
         cStr = df.format(hours) + "h " + df.format(mins) + "m " + dfSec.format(secs) + "s";
      } else if (mins > 0) {
         cStr = df.format(mins) + "m " + dfSec.format(secs) + "s";
      } else {
         cStr = dfSec.format(secs) + "s";
      }

      return cStr;
   }

   // Time to String Class (by ID)
   public static String GetTimeString(double inTime, String inFormat, String inTzId) {
      // Get The Timezone from inID
      TimeZone tz = TimeZone.getTimeZone(inTzId);
      // An unrecognised zone id gives GMT, as TimeZone.getTimeZone does, and an invalid inFormat
      // makes the SimpleDateFormat constructor throw IllegalArgumentException.
      SimpleDateFormat sdf = new SimpleDateFormat(inFormat);
      sdf.setTimeZone(tz);
      // The raw offset is subtracted before the formatter adds the zone's offset back. Outside
      // daylight saving, the printed fields are therefore those of inTime read as UTC; during
      // daylight saving they are shifted by the zone's saving. The long cast truncates any
      // fractional millisecond.
      String time2 = sdf.format(new Date((long) (inTime - tz.getRawOffset())));
      return (time2);
   }

   // Data Class
   // This is used get the seconds portion from an absolute seconds value
   public static double[] DateTimePartSec(double inTime) {
      // Splits a millisecond time into whole seconds and the fraction of a second, so 1234567
      // gives 1234 and about 0.567. Math.floor keeps the fraction in [0, 1) for negative times
      // too, so -1500 gives -2 and 0.5.
      double outSeconds;
      double outPartSec;
      double[] out = new double[2];

      // Separate lower precision time from milliseconds time data
      outSeconds = Math.floor(inTime / 1000);
      outPartSec = ((inTime / 1000) - outSeconds);

      // A negative fraction opens a modal dialog that blocks the calling thread until dismissed;
      // the values are still returned afterwards.
      if (outPartSec < 0) {
         JOptionPane.showMessageDialog(null, "Internal Error: Splitting Partial Seconds Failed", "Graphing Error",
               JOptionPane.ERROR_MESSAGE);
      }
      out[0] = outSeconds;
      out[1] = outPartSec;
      return out;
   }

   // Display Class
   // Formats the time as MM/dd/yyyy HH:mm:ss in the given time zone,
   // like GetTimeString with a fixed format
   public static String DateTimeStr(int iYrPref, int iTimePref, boolean bTz, double inTime, String inTzId, Logger logWriter) {
      // Get The Timezone from inID
      TimeZone tz = TimeZone.getTimeZone(inTzId);

      // The fixed pattern ignores the locale patterns built by generateLocalPatterns and prints a
      // 24-hour clock and a four-digit year.
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
      sdf.setTimeZone(tz);
      String time2 = sdf.format(new Date((long) (inTime - tz.getRawOffset())));

      return (time2);
   }

   /**
    * Round time to five decimal places to ensure uniqueness
    * 
    * @param val real time
    * @return double value rounded to the nearest 1e-5
    */
   public static double RoundTime(double val) {
      // CalcTimeTicks applies this to millisecond values, so the grid there is 1e-5 ms.
      return MathUtilities.roundTo(val, 1e-05);
   }
}
