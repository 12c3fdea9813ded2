/*
 * Checks that NetUtilities converts dotted IPv4 text to four int octets and back, and that it
 * rejects malformed text.
 */
package com.quanora.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NetUtilitiesTest {

    @Test
    public void convertsBetweenDottedTextAndOctets() {
        int[] octets = NetUtilities.asIpv4Array("192.168.1.20");

        assertArrayEquals(new int[] { 192, 168, 1, 20 }, octets);
        assertEquals("192.168.1.20", NetUtilities.asIpv4String(octets));
        // A null octet array formats as an empty string rather than failing.
        assertEquals("", NetUtilities.asIpv4String(null));
    }

    @Test
    public void rejectsBadDottedText() {
        // The bad inputs cover too few octets, too many, a value above 255, a negative value and a
        // non-digit. fail throws an AssertionError, which this catch does not swallow.
        for (String bad : new String[] { "1.2.3", "1.2.3.4.5", "1.2.3.256", "1.-2.3.4", "1.2.x.4" }) {
            try {
                NetUtilities.asIpv4Array(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
