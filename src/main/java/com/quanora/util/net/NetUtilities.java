package com.quanora.util.net;

/**
 * This class contains static methods for dealing with common
 * Internet-related tasks.
 */
public class NetUtilities
{

    /**
     * Given a string in dotted notation, return it as an int array of
     * four elements.
     * @param ipstr the string in dotted notation
     * @return an int array of four elements.
     * @throws IllegalArgumentException for a variety of things, including
     * not being in four dotted decimals.
     */
    public static int[] asIpv4Array(String ipstr)
    {
        String[] octets = ipstr.split("\\.");
        // Extra or missing parts fail here; trailing empty parts are dropped by split, so
        // "1.2.3.4." still passes.
        if (octets.length != 4)
            throw new IllegalArgumentException("Not in format of four dotted values");
        int[] octetInts = new int[4];
        try
        {
            for (int i = 0; i < 4; ++i)
            {
                octetInts[i] = Integer.parseInt(octets[i]);
                // Each octet must be in 0 to 255; parseInt accepts a sign, so "+1" passes and "-0"
                // gives 0.
                if (octetInts[i] < 0 || octetInts[i] > 255)
                    throw new IllegalArgumentException("Octet " + i + " out of range");
            }
            return octetInts;
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Non-integer value: " + e);
        }
    }

    /**
     * Return a dotted decimal string given a 4-element array.
     * @param octetInts the four octets, or null for an empty string
     * @return String representation of the four ordered octets
     */
    public static String asIpv4String(int[] octetInts)
    {
        if (octetInts == null)
            return "";

        // The length is checked only when assertions are enabled; otherwise a short array throws
        // an index exception and extra elements are ignored.
        assert octetInts.length == 4;

        StringBuilder sb = new StringBuilder(15);
        for (int i = 0; i < 4; ++i)
        {
            sb.append(octetInts[i]);
            if (i < 3)
                sb.append('.');
        }
        return sb.toString();
    }
}
