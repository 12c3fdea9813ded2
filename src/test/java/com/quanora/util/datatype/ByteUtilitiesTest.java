/*
 * Exercises ByteUtilities' conversions between bytes and hex or ASCII text, its bit and big-endian
 * integer extraction, and its rounding helpers. The tests fix the exact output formats and how
 * each method answers bad input: an IllegalArgumentException, an empty array, Integer.MIN_VALUE,
 * an exception message, or the text rendered before a failure. DATA is a six-byte fixture that
 * several tests read and none change.
 */
package com.quanora.util.datatype;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class ByteUtilitiesTest {

    private static final byte[] DATA = { 0x03, 0x00, 0x01, 0x30, 0x40, 0x02 };

    /**
     * US-ASCII gives one byte per character, so expected byte arrays can be written as plain text.
     */
    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void hexTextOfBytes() {
        // hexToBytes accepts lowercase digits, while bytesToHex writes uppercase with no
        // separator. bytesToHexString separates bytes with spaces, and a count of 0 gives an empty
        // string.
        assertArrayEquals(new byte[] { 0x65, 0x66, (byte) 0xAB }, ByteUtilities.hexToBytes("6566ab"));
        assertEquals("6566AB", ByteUtilities.bytesToHex(new byte[] { 0x65, 0x66, (byte) 0xAB }));
        assertEquals("03 00 01 30 40 02", ByteUtilities.bytesToHexString(DATA));
        assertEquals("", ByteUtilities.bytesToHexString(DATA, 0));
    }

    @Test
    public void byteArrayToStringWrapsByAbsoluteIndex() {
        // Line breaks follow the absolute array index: a newline comes after each index i where i
        // + 1 is a multiple of the width. Starting at index 3 with width 4, the break comes right
        // after index 3, not after four rendered bytes.
        assertEquals("0x03 0x00 0x01 0x30 \n0x40 0x02 ", ByteUtilities.byteArrayToString(DATA, 6, 4));
        assertEquals("0x30 \n0x40 0x02 ", ByteUtilities.byteArrayToString(DATA, 3, 3, 4));
        // A length past the array keeps what was rendered before the failure.
        assertEquals("0x40 0x02 ", ByteUtilities.byteArrayToString(DATA, 4, 10, 10));
    }

    @Test
    public void logByteArrayAsHexWrapsFromStart() {
        // With a start offset, breaks count from the start: index 1 and 2 fill the first line of
        // width 2, index 3 the second. Output opens and ends with a newline. The trailing false
        // drops all line breaks.
        assertEquals("\n00 01 \n30 \n", ByteUtilities.logByteArrayAsHex(DATA, 1, 3, 2));
        assertEquals("00 01 30 ", ByteUtilities.logByteArrayAsHex(DATA, 1, 3, 2, false));
    }

    @Test
    public void logByteArrayCapsTheLength() {
        // The appender writes the level and the message into memory, so the test can see both the
        // ERROR entry and the DEBUG dump.
        StringWriter out = new StringWriter();
        Logger logger = Logger.getLogger("ByteUtilitiesTest.logByteArray");
        logger.setLevel(Level.DEBUG);
        logger.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));

        // Length 20 exceeds the six bytes. The ERROR is logged, and the dump is cut at the array's
        // end: indexes 1 to 5.
        ByteUtilities.logByteArray(logger, 1, 20, DATA);

        assertTrue(out.toString(), out.toString().contains("ERROR Passed in length (20) is larger than array length (6)"));
        assertTrue(out.toString(), out.toString().contains("DEBUG \n00 01 30 40 02 "));
    }

    @Test
    public void asciiWithHexEscapes() throws Exception {
        // Bytes outside printable ASCII are written as "<hh>" in lowercase hex, and asciiToBytes
        // reads uppercase escapes back. asciiBytesToRealBytes turns two ASCII hex digits into one
        // byte. The boolean of realBytesToAsciiBytes picks uppercase (true) or lowercase (false)
        // digits.
        assertEquals("A<0a><ff>", ByteUtilities.bytesToAscii(new byte[] { 'A', 0x0A, (byte) 0xFF }, 3));
        assertArrayEquals(new byte[] { 'a', (byte) 0x9E, 'b' }, ByteUtilities.asciiToBytes("a<9E>b"));
        assertArrayEquals(new byte[] { (byte) 0x9E }, ByteUtilities.asciiBytesToRealBytes(ascii("9e"), 0, 2));
        assertArrayEquals(ascii("9E"), ByteUtilities.realBytesToAsciiBytes(new byte[] { (byte) 0x9E }, true));
        assertArrayEquals(ascii("9e"), ByteUtilities.realBytesToAsciiBytes(new byte[] { (byte) 0x9E }, false));
    }

    @Test
    public void asciiToBytesLiteralsAndErrors() throws Exception {
        // A backslash before "<" yields a literal "<". A backslash anywhere else, or at the end,
        // stays as it is. A "<" not followed by two hex digits and ">" stays literal. A closed
        // escape with non-hex digits, or a non-ASCII character, throws.
        assertArrayEquals(ascii("<x"), ByteUtilities.asciiToBytes("\\<x"));
        assertArrayEquals(ascii("a\\b\\"), ByteUtilities.asciiToBytes("a\\b\\"));
        assertArrayEquals(ascii("<A1TEST"), ByteUtilities.asciiToBytes("<A1TEST"));
        assertArrayEquals(ascii("x<A"), ByteUtilities.asciiToBytes("x<A"));
        for (String bad : new String[] { "<ZZ>", "caf\u00e9" }) {
            try {
                ByteUtilities.asciiToBytes(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void asciiBytesToRealBytesGivesEmptyForBadInput() {
        // An odd digit count, a non-hex digit in either position, or a range running past the
        // array's end each give an empty array rather than an exception.
        assertEquals(0, ByteUtilities.asciiBytesToRealBytes(ascii("9E1"), 0, 3).length);
        assertEquals(0, ByteUtilities.asciiBytesToRealBytes(ascii("9G"), 0, 2).length);
        assertEquals(0, ByteUtilities.asciiBytesToRealBytes(ascii("G9"), 0, 2).length);
        assertEquals(0, ByteUtilities.asciiBytesToRealBytes(ascii("9E"), 1, 2).length);
    }

    @Test
    public void bitsAndIntegers() throws Exception {
        byte[] buf = { 0x12, 0x34, (byte) 0xA5 };
        Logger logger = Logger.getLogger(ByteUtilitiesTest.class);

        // Bytes are read big-endian: 0x12, 0x34 gives 0x1234. get1Bit counts bits from the least
        // significant, so bit 2 of 0x04 is 1.
        assertEquals(0x1234, ByteUtilities.convertToInteger(buf, 0, 2));
        assertEquals(0xA5, ByteUtilities.convertToInteger(buf, 2, 1));
        assertEquals(1, ByteUtilities.get1Bit((byte) 0x04, (byte) 2));
        assertEquals(0, ByteUtilities.get1Bit((byte) 0x04, (byte) 1));
        // Bit offsets count from the top bit of byte 0, so offset 16 is the high nibble of 0xA5,
        // giving 0xA, and offset 20 is the low nibble, giving 0x5.
        assertEquals(0x5, ByteUtilities.longGetXBitsWrap(buf, 20, 0, 3, 4, logger));
        assertEquals(0xA, ByteUtilities.longGetXBitsWrap(buf, 16, 0, 3, 4, logger));
        // Bit counts convert to whole bytes rounding down (15 bits gives 1 byte), and bytes to
        // bits multiply by 8.
        assertEquals(1, ByteUtilities.convertBitValueToByteValue(15));
        assertEquals(24, ByteUtilities.convertByteValueToBitValue(3));
        assertTrue(ByteUtilities.isHighOrderBitSet((byte) 0x80));
        assertFalse(ByteUtilities.isHighOrderBitSet((byte) 0x7F));
        // The short overload tests bit 0x0080, not the sign bit 0x8000.
        assertTrue(ByteUtilities.isHighOrderBitSet((short) 0x0080));
        assertFalse(ByteUtilities.isHighOrderBitSet((short) 0x8000));
    }

    @Test
    public void convertToIntegerGivesMinValueForABadRange() {
        // A zero length, or a range running past the array's end (start 5 plus 2 bytes over six),
        // gives Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, ByteUtilities.convertToInteger(DATA, 0, 0));
        assertEquals(Integer.MIN_VALUE, ByteUtilities.convertToInteger(DATA, 5, 2));
    }

    @Test
    public void longGetXBitsWrapContinuesAtTheWrapLocation() throws Exception {
        byte[] buf = { 0x12, 0x34, 0x56 };
        Logger logger = Logger.getLogger(ByteUtilitiesTest.class);

        // Byte 2 lies past a memory of 2 bytes, so it is read from byte 0.
        assertEquals(0x3412, ByteUtilities.longGetXBitsWrap(buf, 8, 0, 2, 16, logger));
        // Reading 16 bits from bit 8 takes 0x34 from byte 1, then wraps to byte 0 for 0x12, giving
        // 0x3412. A request for more than 64 bits throws, and the message names the limit.
        try {
            ByteUtilities.longGetXBitsWrap(buf, 0, 0, 3, 65, logger);
            fail("read 65 bits");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains(">64 bits"));
        }
    }

    @Test
    public void roundToFloatSafeAndValuePattern() {
        // The default locale is global, so it is fixed to US for these calls and restored in
        // finally, even when an assertion fails.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            // Values round to the nearest multiple of the step: 542 becomes 540 with step 10; with
            // step 1, -7.3 becomes -7, -7.6 becomes -8, and 0.6 becomes 1.
            assertEquals(540.0, ByteUtilities.roundToFloatSafe(542, 10, null), 0);
            assertEquals(-7.0, ByteUtilities.roundToFloatSafe(-7.3, 1, null), 0);
            assertEquals(-8.0, ByteUtilities.roundToFloatSafe(-7.6, 1, null), 0);
            assertEquals(1.0, ByteUtilities.roundToFloatSafe(0.6, 1, null), 0);
            assertEquals("#.##", ByteUtilities.getValuePattern(0.25));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
