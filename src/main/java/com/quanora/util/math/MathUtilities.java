package com.quanora.util.math;

import com.quanora.constants.Constants;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.apache.log4j.Logger;

/**
 * This class contains static methods that perform common math tasks.  The
 * methods in this class are not any more accurate in floating point 
 * math than any others.
 */
public class MathUtilities 
{

    /**
     * Method to round a number to the nearest specified value.  For example,
     * 542 rounded to nearest 10 is 540.  4.5999 rounded to the nearest 2 is 4.
     * @param value the value you wish to round.
     * @param nearest the nearest value that you want the value rounded to.
     * @return the roundedValue.
     */
    public static double roundTo(double value, double nearest)
    {
        
        /*
         * This math method just looks at the remainder from the nearest value,
         * and sees if it is below 1/2 nearest, then it rounds to the nearest,
         * else, rounds up.
         */
        double remainder = value % nearest;
        
        // Negative values are rounded on their magnitude and the sign restored, so halves move
        // away from zero: -15 to nearest 10 gives -20.
        if(value >= 0)
        {
            if(remainder < nearest/2.0)
            {
                value -= remainder;
            }
            else
            {
                value += nearest - remainder;
            }
        }
        else
        {
            remainder = Math.abs(remainder);
            if(remainder < nearest/2.0)
            {
                value += remainder;
            }
            else
            {
                value -= nearest - remainder;
            }
        }
        
        return value;
    }


    /**
     * Method to round a number to the nearest specified value.  For example,
     * 542 rounded to nearest 10 is 540.  4.5999 rounded to the nearest 2 is 4.
     * This version of the method will make sure the function works correctly
     * with floats.
     * @param value the value you wish to round.
     * @param nearest the nearest value that you want the value rounded to.
     * @param decFormat the format used to trim the result, or null to derive
     * one from <code>nearest</code>.
     * @return the roundedValue.
     */
    public static double roundToFloatSafe(double value, double nearest, DecimalFormat decFormat)
    {
        
        /*
         * This math method just looks at the remainder from the nearest value,
         * and sees if it is below 1/2 nearest, then it rounds to the nearest,
         * else, rounds up.
         */
        double remainder = value % nearest;
        
        // The remainder takes the sign of value, so negative values round on their magnitude
        // like roundTo: -14 to nearest 10 gives -10 and -16 gives -20.
        if(Math.abs(remainder) < nearest/2.0)
            value -= remainder;
        else
            value += Math.copySign(nearest, remainder) - remainder;

        DecimalFormat df = decFormat;
        if (df == null)
        {
            String strValPatt = getValuePattern(nearest);
            if(strValPatt != null)
                df = new DecimalFormat(strValPatt);
        }

        // Formatting to the precision of nearest removes floating point errors.
        try
        {
            // If no format could be built, df is null and the caught exception leaves the
            // unformatted value as the result.
            value = (df.parse(df.format(value))).doubleValue();
        }
        catch(ParseException pe)
        {
            ;
        }
        catch(NullPointerException ne)
        {
            ;
        }
        return value;
    }
    
    

    /**
     * Method to detect the value pattern for the based on the
     * double given.
     * @param dblValue the value to detect the pattern of.
     * @return the pattern detected.
     */
    public static String getValuePattern(double dblValue)
    {
        // Up to ten fraction digits are kept, so the pattern reaches at most ten places: 0.25
        // gives "#.##".
        DecimalFormat formatter = new DecimalFormat("#,###,###.##########");

        String strValue = formatter.format(dblValue);

        String strValPatt = "";
        
        for(int i=0; i<strValue.length(); i++)
        {
            char c = strValue.charAt(i);
            // Char 160 is the non-breaking space some locales use as the grouping separator; it
            // and the minus sign are dropped from the pattern.
            if(c != '-' && c != (char)160)
            {
                if(c == '.' || c == ',')
                    strValPatt = strValPatt + c;
                else if(c == 'E')
                    strValPatt = strValPatt + c + '0';
                else if(Character.isDigit(c))
                    strValPatt = strValPatt + '#';
                else
                    return null;
            }
        }

        /*
         * The DecimalFormat objects assume periods for decimals and commas for
         * tiplets.  If this is not the case, we have to parse the string
         * that we thing is the pattern.
         */
        if(formatter.getDecimalFormatSymbols().getDecimalSeparator() == ',')
        {
            // switch the , to .s
            String newValPatt = strValPatt.replaceAll(",", ".");
            // switch tiplets to ,
            char[] newVal = newValPatt.toCharArray();
            // Commas were already turned into periods, so the grouping periods are located in the
            // original pattern and changed back to commas by position.
            if(formatter.getDecimalFormatSymbols().getGroupingSeparator() == '.')
            {
                for(int i=0; i<strValPatt.length(); i++)
                {
                    if(strValPatt.charAt(i) == formatter.getDecimalFormatSymbols().getGroupingSeparator())
                        newVal[i] = ',';
                }
                newValPatt = new String(newVal);
            }

            strValPatt = newValPatt;
        }

        return strValPatt;
    }


    /**
     * Given two pairs of numbers, (raw1, real1) and (raw2, real2), find
     * the slope and offset of the line describing the real value given
     * the raw value.
     * @param raw1 the first raw value.
     * @param raw2 the second raw value (must be different than raw1!).
     * @param real1 the first real value.
     * @param real2 the second real value (can't be equal to real1!).
     * @return an array containing the slope and the intercept or null if
     * real1 == real2.
     */
    public static double[] computeSlopeAndIntercept(double raw1, double raw2, double real1, double real2)
    {
        double[] ret = new double[2];
        
        if(real1 == real2)
            return null;
        
        ret[0] = (real2 - real1) / (raw2 - raw1);
        ret[1] = real1 - ret[0]*raw1;

        return ret;
    }
    
    /**
     * Method gets the min val, max val, avg, and stdDev from an array of values
     * from startIndex up to, but not including, endIndex.  Values equal to
     * -888.88 are skipped.
     * @param data the array of data you want the statistics for.
     * @param startIndex the index of the data point to start on.
     * @param endIndex the point to one beyond the last index in the array
     * that should be included.
     * @param logWriter the Logger that you would possibly want logs to 
     * go to.
     * @param sumOnly if sumOnly is true, just the sum is returned (in index spot 4), and the others 
     * are set to 0.
     * @return an array of doubles that represent the 
     * min, max, avg, stdDev, and sum for the set of data.
     */
    public static double[] getStatistics(double[] data, int startIndex, int endIndex, 
            Logger logWriter, boolean sumOnly)
    {
        if(data == null || data.length == 0)
        {
            logWriter.error("Error, data has nothing in it.");
            return null;
        }

        // Only -1 is corrected; any other out-of-range index throws ArrayIndexOutOfBoundsException
        // in the loops.
        if (startIndex == -1)
        {
            logWriter.error("Error.  startIndex = -1 in getStatistics... setting to 0);");
            startIndex = 0;
        }

        try 
        {
            logWriter.debug("getStatistics - Start, End Index: " + startIndex + ", " + endIndex);
            logWriter.debug("data length: " + data.length);
        }
        catch (Exception ex) 
        {
            logWriter.error(ex);
        }
        
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        double sum = 0.0;
        // Skipped points are subtracted from this count, so the mean and deviation use only valid
        // points.
        int numValidPoints = endIndex-startIndex;
        boolean goodValuesFound = false;
        for(int i=startIndex; i<endIndex; i++)
        {
            // Exact comparison against the sentinel; a value that only rounds to -888.88 is
            // counted as data.
            if(data[i] == Constants.MISSING_DATA_POINT)
            {
                // don't use this value.
                numValidPoints--;
            }
            else
            {
                goodValuesFound = true;
                if(data[i] < min)
                    min = data[i];

                if(data[i] > max)
                    max = data[i];

                sum += data[i];
            }
        }
        // With no valid points the sentinel fills min, max and average, and deviation and sum are
        // 0.
        if (!goodValuesFound)
            return new double[]{Constants.MISSING_DATA_POINT,Constants.MISSING_DATA_POINT,
                    Constants.MISSING_DATA_POINT,0.0,0.0};
        else if (sumOnly)
            return new double[]{0.0,0.0,0.0,0.0,sum};
        
        double avg;
        if(numValidPoints == 0)
            avg = 0.0;
        else
            avg = sum/numValidPoints;

        double total = sum;
        sum = 0.0;
        for(int i=startIndex; i<endIndex; i++)
        {
            if(data[i] != Constants.MISSING_DATA_POINT)
            {
                sum += Math.pow(data[i]-avg, 2.0);
            }
        }
        
        double stdDev;
        // Sample standard deviation divides by n-1: values 2, 4 and 6 give a mean of 4 and
        // sqrt(8/2) = 2.
        if(numValidPoints < 2)
            stdDev = 0.0;
        else
            stdDev = Math.sqrt(sum/(numValidPoints-1));

        // Reached only when a valid point is itself infinite, since at least one finite point
        // would replace the starting extremes.
        if(min == Double.POSITIVE_INFINITY || min == Double.NEGATIVE_INFINITY ||
                max == Double.POSITIVE_INFINITY || max == Double.NEGATIVE_INFINITY)
        {
            logWriter.error("Error, min = " + min + ", max = " + max + ", setting both to 0.");
            min = 0;
            max = 0;
            avg = 0.0;
            stdDev = 0.0;
        }


        return new double[]{min, max, avg, stdDev, total};
    }

}
