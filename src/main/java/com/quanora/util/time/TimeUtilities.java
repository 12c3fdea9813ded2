/*
 * Static helpers that turn millisecond or second counts into readable text: a worded distance
 * between two timestamps, an elapsed-time phrase, and zero-padded hour/minute/second forms. The
 * class holds no state, and its private constructor stops instantiation. Each method splits the
 * count into whole units with integer division and remainders, then picks a wording. The String
 * overloads of formatElapsedTime parse their argument and delegate to the long, boolean version.
 */
package com.quanora.util.time;

import java.text.DecimalFormat;

public class TimeUtilities {

    private TimeUtilities() { }


    /**
     * Shows the relative time between two timestamps in words,
     * e.g. to tell how long ago something was posted.
     */
    public static String distanceOfTimeInWords(long fromTime, long toTime, boolean includeSeconds)  {

         // Both timestamps are cut to whole seconds before they are compared, and Math.abs makes
         // the argument order irrelevant.
         fromTime /= 1000;
         toTime /= 1000;
         // The division is done on longs before rounding, so minutes are truncated: a gap of 119
         // seconds gives 1 minute.
         int distanceInMinutes = (int) Math.round((Math.abs(toTime - fromTime)/60));
         int distanceInSeconds = (int) Math.round(Math.abs(toTime	- fromTime));
         // This branch covers gaps of up to 119 seconds, so with includeSeconds every gap from 60
         // to 119 seconds reads "1 minute".
         if (distanceInMinutes <= 1)	     {
             if(!includeSeconds) 		     {
                 return distanceInMinutes == 0 ? "less than a minute" : "1 minute";
                         }
                 else 		     {
                     if (distanceInSeconds <= 4){
                         return "less than 5 seconds";				}
                     else if (distanceInSeconds <= 9){
                         return "less than 10 seconds";				}
                     else if (distanceInSeconds <= 19){
                         return "less than 20 seconds";				}
                     else if (distanceInSeconds <= 39){
                         return "half a minute";				}
                     else if (distanceInSeconds <= 59){
                         return "less than a minute";				}
                     else {
                         return "1 minute";				}
             }
         }

         else if (distanceInMinutes <= 44) {
              return distanceInMinutes + " minutes";     }

         else if (distanceInMinutes <= 89) {
              return  "about 1 hour";     }

         else if (distanceInMinutes <= 1439) {
                 // Hours are rounded half up, so 150 minutes gives 2.5, which reads "about 3
                 // hours".
                 return "about " + 	Math.round((float) distanceInMinutes / 60.0) + " hours";     }
         else if (distanceInMinutes <= 2879) {
                 return  "1 day";     }
         else if (distanceInMinutes <= 43199) {
                 // 2880 minutes is two days and 43199 is just under thirty days; for example, 4000
                 // minutes gives 2.78, which reads "about 3 days".
                 return "about " + Math.round((float) distanceInMinutes / 1440.0) + " days";     }
         else if (distanceInMinutes <= 86399) {
                 return  "about 1 month";     }
         else if (distanceInMinutes <= 525959) {
                 // A month is counted as 30 days (43200 minutes) and a year as 365.25 days (525960
                 // minutes).
                 return "about " + Math.round((float) distanceInMinutes / 43200.0) + " months";     }
         else if (distanceInMinutes <= 1051919) {
                 return  "about 1 year";     }
         else {     	return  "over " + Math.round((float) distanceInMinutes / 525960.0) + " years";     }
         }

    /**
     * Long.valueOf throws NumberFormatException on null or non-numeric text.
     */
    public static String formatElapsedTime(String millis) {
        return formatElapsedTime(Long.valueOf(millis).longValue(), true);
    }


    public static String formatElapsedTime(long millis) {
        return formatElapsedTime(millis, true);
    }

    public static String formatElapsedTime(String millis, boolean showSeconds) {
        return formatElapsedTime(Long.valueOf(millis).longValue(), showSeconds);
    }

    public static String formatElapsedTime(long millis, boolean showSeconds) {
        StringBuffer result = new StringBuffer();

        // Any fraction of a second is dropped, and zero or negative input fails every check below,
        // so it yields an empty string.
        long seconds = millis /1000;

        long minutes = seconds / 60;
        long rSeconds = seconds % 60;

        long hours = minutes / 60;
        long rMinutes = minutes % 60;

        long days = hours / 24;
        long rHours = hours % 24;

        // For example, 90061000 ms splits into 1 day, 1 hour, 1 minute and 1 second, giving "1 day
        // 1 hour 1 minute 1 second".
        if(days > 0) {
            result.append(String.valueOf(days));
            if(days == 1)
                result.append(" day ");
            else
                result.append(" days ");
        }

        if(rHours > 0) {
            result.append(String.valueOf(rHours));
            if(rHours == 1)
               result.append(" hour ");
            else
               result.append(" hours ");
        }

        if(rMinutes > 0) {
            result.append(String.valueOf(rMinutes));
            if(rMinutes == 1)
               result.append(" minute ");
            else
               result.append(" minutes ");
        }

        if(showSeconds && rSeconds > 0) {
            result.append(String.valueOf(rSeconds));
            if(rSeconds == 1)
               result.append(" second ");
            else
               result.append(" seconds ");
        }

        // Each unit appends a trailing space, and trim removes the last one.
        return result.toString().trim();
    }

    /**
     * Formats a number of seconds, leaving out zero components to reduce noise.
     *
     *  Less than 1 min displays as seconds only, less than 1 hour
     *  displays as minutes (and seconds if not zero).
     *
     *  e.g.
     *  will display:
     *  04h 03m 24s
     *  04 hr
     *  04h 25m
     *  25 min
     *  13 sec
     *
     * @param totalSecs number of seconds to format
     * @return the formatted time
     */
    public static String formatHMSNoDecimal(long totalSecs) {

        long secsPerHour = 3600;
        long secsPerMin = 60;

        // For example, 14604 seconds gives 4 hours, a remainder of 204, then 3 minutes and 24
        // seconds, which reads "04h 03m 24s".
        long hours 	= totalSecs / secsPerHour;
        long remainder = totalSecs - hours * secsPerHour;
        long mins 	= remainder / secsPerMin;
        remainder -= mins * secsPerMin;
        long secs 	= remainder;

        DecimalFormat df = new DecimalFormat("00");

        if (hours != 0) {
            if (mins != 0 && secs == 0) {
                // The result ends with a space after "m", unlike the other branches.
                return df.format(hours) + "h " + df.format(mins) + "m ";
            } else if (mins == 0 && secs != 0 || mins != 0 && secs != 0) {
                return 	df.format(hours) 	+ "h " +
                        df.format(mins) 	+ "m " +
                        df.format(secs) 	+ "s";
            } else {
                return df.format(hours) + " hr";
            }
        }
        if (mins != 0) {
            if (secs != 0) {
                return df.format(mins) + "m " + df.format(secs) + "s";
            } else {
                return df.format(mins) + " min";
            }
        }
        // Zero seconds reads "00 sec"; the "00" pattern sets only a minimum width, so hours above
        // 99 print in full.
        return df.format(secs) + " sec";
    }

    /**
     * Unlike formatHMSNoDecimal, this always prints every component and does not wrap hours at 24;
     * for example, 3723456 ms reads "01h 02m 03.456s".
     */
    public static String formatHMS(long millisIntoDay) {

        long millisPerHour 	= 1000 * 60 * 60;
        long millisPerMin 	= 1000 * 60;
        long millisPerSec	= 1000;

        long hours 	= millisIntoDay / millisPerHour;
        long remainder = millisIntoDay - hours * millisPerHour;
        long mins 	= remainder / millisPerMin;
        remainder -= mins * millisPerMin;
        long secs 	= remainder / millisPerSec;
        long millis	= remainder - secs * millisPerSec;

        DecimalFormat df = new DecimalFormat("00");
        DecimalFormat df2 = new DecimalFormat("000");


            return 	df.format(hours) 	+ "h " +
                    df.format(mins) 	+ "m " +
                    df.format(secs) 	+ "." +
                    df2.format(millis)  + "s"
                    ;

    }

}
