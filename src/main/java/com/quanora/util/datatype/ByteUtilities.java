package com.quanora.util.datatype;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

import org.apache.log4j.Logger;

/**
 * Utility methods for data types.
 */
public class ByteUtilities {

	/**
	 * Unmarshalls a string of hex characters into a byte array. Each hex
	 * value is two characters. Two hex characters make a byte. For example:<br>
	 * 
	 * <pre>
	 * input: 6566;
	 * output: byte array [65,66]
	 * </pre>
	 * 
	 * Hex values a - f are case insensitive.
	 * 
	 * @param hexString the hex value, must be twice as long as the byte array.
	 *   An empty or null input will result in an empty or null output array,
	 *   respectively.
	 * @return the byte array
	 */
	public static byte[] hexToBytes(String hexString) {
		HexBinaryAdapter adapter = new HexBinaryAdapter();
		byte[] bytes = adapter.unmarshal(hexString);
		return bytes;
	}
	
	/**
	 * Marshalls an array of bytes into a string of hex characters. Each byte
	 * becomes two hex characters. For example:<br>
	 * 
	 * <pre>
	 * input: byte array [65,66]
	 * output: "6566"
	 * </pre>
	 * 
	 * The resulting string uses upper case to represent hex character values 
	 * a-f.
	 * 
	 * @param byteArray an array of bytes
	 * @return the hex string
	 */
	public static String bytesToHex(byte[] byteArray) {
		HexBinaryAdapter adapter = new HexBinaryAdapter();
		return adapter.marshal(byteArray);
	}

	
    /** Renders the contents of the supplied data-array as a hexadecimal string.
     * @param byData the byte-array whose contents are to be exposed
     * @return the hexadecimal string rendering of the data
     */
    public static String bytesToHexString(byte[] byData) {
    	// The whole array is rendered, so a null array throws here.
    	return bytesToHexString(byData, byData.length);
    }
    
    /**
     * Renders the contents of the supplied data-array for a specific length as
     * a hexadecimal string.
     * 
     * For example; 
     * <pre>
     * [03-00-01-30-40-02] ==> "03 00 01 30 40 02"
     * </pre>
     * 
     * @param byData the array of data to convert
     * @param len the length of the data to convert, from index 0
     * @return the hexadecimal string rendering of the data
     */
    public static String bytesToHexString(byte[] byData, int len) {
		// A len of 0 gives an empty string, because the trim below is clamped to 0.
		StringBuilder sb = new StringBuilder(len * 2);
		for ( int i=0; i<len; i++ ) {
			// strip the byte's sign extension to a single byte value
			String value = Integer.toHexString(byData[i] & 0xFF);
			if ( value.length() < 2 )
				value = "0" + value;
			
			sb.append(value.toUpperCase());
			sb.append(' ');
		}
		
		// remove the last space
		return sb.substring(0, Math.max(sb.length() - 1, 0));
    }
    
    /**
     * Renders the data as "0x.." hex values separated by spaces.
     * @param byData the array of data to convert, from index 0
     * @param len the length of the data to convert
     * @param wrap the number of elements per line to print (used to "wrap" data)
     * @return the hexadecimal string rendering of the data
     */
    public static String byteArrayToString(byte[] byData, int len, int wrap) {
    	String retStr = "";
		// Any exception, such as an index past the array or a zero wrap, is swallowed and the text
		// built so far is returned.
		try
		{
			for ( int i=0; i<len; i++ ) {
				// The wrap test uses the absolute index, so every wrap bytes start a new line,
				// with no newline before the first.
				if ( (i != 0) && ((i % wrap) == 0) )
					retStr += "\n";

				String temp = Integer.toHexString(0xFF & byData[i]).toUpperCase();
				if ( temp.length() > 1 )
					retStr += ("0x" + temp + " ");
				else 
					retStr += ("0x0" + temp + " ");
			}
		}
		catch (Exception eErr)
		{
		}
		return retStr;
	}

    /**
     * Renders part of the data as "0x.." hex values separated by spaces.
     * @param byData the array of data to convert
  	 * @param iStart position in the array where the data starts
     * @param iLen length to convert
     * @param iWrap the number of elements per line to print (used to "wrap" data)
     * @return the hexadecimal string rendering of the data
     */
    public static String byteArrayToString(byte[] byData, int iStart, int iLen, int iWrap) {
    	String retStr = "";
    	try
    	{
        	int iEnd = iStart + iLen;
    		for ( int i = iStart; i < iEnd; i++ ) {
    			// Wrapping follows the absolute array index, not the offset from iStart. A start
    			// of 3 with wrap 4 breaks after one value.
    			if ( (i != 0) && ((i % iWrap) == 0) )
    				retStr += "\n";
    			
    			String temp = Integer.toHexString(0xFF & byData[i]).toUpperCase();
    			if ( temp.length() > 1 )
    				retStr += ("0x" + temp + " ");
    			else 
    				retStr += ("0x0" + temp + " ");
    		}
    	}
    	catch (Exception eErr)
    	{
    	}
    	return retStr;
    }
    
	public static String bytesToAscii(byte[] input, int len) {
		StringBuilder builder = new StringBuilder(len);
		for ( int i=0; i<len; i++ ) {
			// Only printable ASCII from 0x20 to 0x7E is copied. Negative bytes fail the range
			// test, so 0xFF is written as "<ff>" in lowercase.
			if ( input[i] >= 0x20 && input[i] <= 0x7e ) {
				builder.append((char) input[i]);
			} else {
				builder.append('<');
				String hexString = Integer.toHexString(0xFF & input[i]);
				if ( hexString.length() == 1 )
					builder.append('0');
				builder.append(hexString);
				builder.append('>');
			}
		}
		return builder.toString();
	}
	
	public static byte[] asciiToBytes(String ascii) throws IOException {
		// Converts ASCII data from a string into a new byte array and returns it.
        //
		// Any two hex characters occurring inside <> are replaced by the byte they denote,
		// e.g. <9E><20><A1> will be converted to the raw bytes 9E, 20, A1.
		// To escape an ASCII "<" character, precede it with a backslash (\); the converted byte
		// will lose the backslash.  Note that if a < is not closed by a > after two characters,
		// then it, and any subsequent 1 or 2 characters will be dumped in their literal form,
		// e.g. <A1TEST will be converted to 3C, 41, 31, 54, 45, 53, 54.
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		BufferedOutputStream bufStream = new BufferedOutputStream(outStream);
		StringReader reader = new StringReader(ascii);
		
		byte[] rawChars = new byte[2];
		// iRaw is -1 outside an escape. Otherwise it counts the hex characters collected after a
		// '<', from 0 to 2.
		int iRaw = -1;
		int lastVal;
		byte nextChar;
		byte lastChar = 0;
		for ( int i=0; i<ascii.length(); i++ ) {
			lastVal = reader.read();
			// Characters above 127 cannot be held in a single byte here, so they are rejected.
			if ( lastVal > 127 )
				throw new IllegalArgumentException("Invalid input character of value " + lastVal + " at offset " + i);
			nextChar = (byte) lastVal;
			
			if ( iRaw == -1 ) {
				if ( nextChar == '<' ) {
					if ( lastChar == '\\' )
						bufStream.write(nextChar);
					else
						iRaw = 0;
				} else {
					// A backslash is held back for one character. It is dropped only when it
					// precedes '<', and otherwise written before the current character.
					if ( lastChar == '\\' )
						bufStream.write(lastChar);
					if ( nextChar != '\\' )
						bufStream.write(nextChar);
				}
			} else if ( iRaw == 2 ) {
				// we're expecting the current byte to be a '>' if it's a hex-char escape
				
				if ( nextChar == '>' ) {
					// found the ending angle bracket - so this is indeed a raw-byte, not ascii
					byte real[] = asciiBytesToRealBytes(rawChars, 0, rawChars.length);
					// A non-hex pair inside the brackets, such as "<ZZ>", leads to an empty
					// conversion and an IllegalArgumentException.
					if ( real.length != 0 )
						bufStream.write(real[0]);
					else
						throw new IllegalArgumentException("Unable to read input; can't convert ASCII ending at pos " + i + 
								"; rawChars = " + new String(rawChars));
				} else {
					// not an ending angle bracket
					// so just write out the raw ascii of all 4 chars
					bufStream.write('<');
					bufStream.write(rawChars[0]);
					bufStream.write(rawChars[1]);
					bufStream.write(nextChar);
				}
				iRaw = -1;
			} else if ( iRaw > -1 ) {
				rawChars[iRaw++] = nextChar;
			} else {
				throw new IllegalStateException("Unable to read input; invalid iRaw value " + i);
			}
			// lastChar is updated even after an escape completes. So a backslash right after
			// "<hh>" still affects the next character.
			lastChar = nextChar;
		}
		
		// Input ending in a lone backslash, or inside an unfinished "<", keeps those characters
		// literally. For example, "<A" yields 3C 41.
		if ( iRaw == -1 && lastChar == '\\' )
			bufStream.write(lastChar);
		else if ( iRaw >= 0 ) {
			// we have a stray trailing < that hasn't been included in a conversion, so add it manually
			bufStream.write('<');
			if ( iRaw >= 1 ) {
				bufStream.write(rawChars[0]);
				if ( iRaw == 2 ) {
					bufStream.write(rawChars[1]);
				}
			}
		}
		
		bufStream.flush();
		return outStream.toByteArray();
	}
	
	public static byte[] asciiBytesToRealBytes(byte[] input, int index, int len) {
		// An odd length, a range past the array end, or any non-hex character gives an empty array
		// rather than an exception.
		if ( (len % 2) != 0 || (input.length < (index + len)) )
			return new byte[0];
		
		byte realBytes[] = new byte[len/2];
		int iReal = 0;
		for ( int i = index; i < index + len; i++ ) {
			int iInput = input[i] & 0xFF;
			
			int realByte;
			if ( iInput >= '0' && iInput <= '9' ) {
				realByte = (iInput - '0') << 4;
			} else if ( iInput >= 'A' && iInput <= 'F' ) {
				realByte = ((iInput - 'A') + 10) << 4;
			} else if ( iInput >= 'a' && iInput <= 'f' ) {
				realByte = ((iInput - 'a') + 10) << 4;
			} else {
				return new byte[0];
			}
			
			// The loop index is advanced here too, so each pass consumes two characters: "9E"
			// gives 0x9E.
			iInput = input[++i] & 0xFF;
			
			if ( iInput >= '0' && iInput <= '9' ) {
				realByte += (iInput - '0');
			} else if ( iInput >= 'A' && iInput <= 'F' ) {
				realByte += ((iInput - 'A') + 10);
			} else if ( iInput >= 'a' && iInput <= 'f' ) {
				realByte += ((iInput - 'a') + 10);
			} else {
				return new byte[0];
			}
			
			realBytes[iReal++] = (byte) realByte;
		}
		
		return realBytes;
	}
	
	public static byte[] realBytesToAsciiBytes(byte[] input, boolean isUpperCase) {
		byte output[] = new byte[input.length*2];
		
		int iOut = 0;
		for ( int i = 0; i < input.length; i++ ) {
			for ( int j = 0; j < 2; j++ ) { // loop over the 2 nybbles (high/low) of the current byte
				int iInput = input[i] & 0xff;
				// The high nibble comes first, so 0x9E gives '9','E'. It gives 'e' when
				// isUpperCase is false.
				int nybble = (j == 0) ? (iInput & 0xf0) >> 4 : iInput & 0x0f;
				if ( nybble <= 9 ) {
					output[iOut++] = (byte)(nybble + '0');
				} else {
					output[iOut++] = isUpperCase ? (byte)((nybble - 10) + 'A') : (byte)((nybble - 10) + 'a');
				}
			}
		}
		
		return output;
	}
	 
	/**
	 * Convert a bit address to a byte address
	 * @param bitAddress
	 * @return byteAddress
	 */
	public static int convertBitValueToByteValue(int bitAddress)
	{
		// Integer division truncates toward zero, so bit 15 is in byte 1 and bit -1 maps to byte
		// 0.
		int byteAddress = bitAddress / 8;
		return byteAddress;
	}


	/**
	 * Convert a byte address to a bit address
	 * @param byteAddress
	 * @return bitAddress
	 */
	public static int convertByteValueToBitValue(int byteAddress)
	{
		int bitAddress = 0;
		bitAddress = byteAddress * 8;
		return bitAddress;
	}


	/**
	 * Converts a run of bytes (big-endian) to an integer.
	 * @param bySource the byte array
	 * @param iOffset the position of the first byte
	 * @param iBytes the number of bytes to convert
	 * @return the integer value (or Integer.MIN_VALUE on failure)
	 */
	public static int convertToInteger(byte[] bySource, int iOffset, int iBytes) {
		int iAccum = 0;
		
		// A count below 1 or a run past the array end returns Integer.MIN_VALUE, so that value
		// cannot be told apart from a real result.
		if ( iBytes < 1 || bySource.length < iOffset + iBytes || iBytes > bySource.length - iOffset )
			return Integer.MIN_VALUE;
		
		for (int iLoop = 0; iLoop < iBytes; iLoop++) {
			// The byte-to-char cast sign-extends to 16 bits. Shifting left then unsigned right by
			// 8 keeps only the low 8 bits, so 0xFF becomes 0xFFFF, then 0xFF00, then 0x00FF (255).
			char cValue = (char)bySource[iOffset+iLoop];
			cValue <<= 8;
			cValue >>>= 8;
			
			// shift previous value up and add this one
			iAccum = (iAccum << 8) + cValue;
		}
		
		return iAccum;
	}

	public static byte get1Bit(byte byData, byte byBitNum) { 
		// Both the shift and the result fit in a byte for bit numbers 0 to 7. The result is 0 or
		// 1.
		return (byte) ((byData & (1<<byBitNum)) >>> byBitNum); 
	}
	
	public static long longGetXBitsWrap (byte[] inStream, int inBitLoc, int wrapToByteLocation, int memorySize, int inBits, Logger writer) throws Exception {
		long result = 0;
		int iLoop=0;
		int loc = 0;
		int maxLoc = inStream.length;
		
		if (inBits > 64)
			throw new Exception("Internal Error: >64 bits requested from longGetXBitsWrap"); 
		
		try {
			for (iLoop = 0; iLoop < inBits; iLoop++) {
				// Bits are numbered most significant first across the buffer, so bit 0 is the top
				// bit of byte 0. The loop walks from the last requested bit back to the first,
				// putting that last bit into result bit 0. For example, inBitLoc 4 and inBits 4
				// read the low nibble of byte 0.
				loc = (inBitLoc+(inBits-1)-iLoop) / 8;
				if (loc > (memorySize-1)) {
					// A byte index past the end of memory continues at wrapToByteLocation. For
					// example, with memorySize 100 and wrapToByteLocation 10, index 101 becomes
					// 11.
					loc = wrapToByteLocation + (loc - memorySize);
				}
				// An index equal to maxLoc passes this test; reading it throws, and the catch
				// below logs, wraps and rethrows.
				if (loc > maxLoc) {
					writer.error("!!!!!! loc will exceed maxLoc");
					return result;
				}
				// get1Bit yields only 0 or 1. The shift 7 - (bit % 8) turns the
				// most-significant-first bit number into a mask position within the byte.
				result |= (long)get1Bit(inStream[loc], (byte)(7-((inBitLoc+(inBits-1)-iLoop)%8))) << iLoop;
			}
			return result;
		}
		catch (Exception e) {
			writer.error("Exception in longGetXBitsWrap, loc is : " + loc + " , inBits is : " + inBits + ", memorySize is : " + memorySize + " , inBitLoc is ; " + inBitLoc + " , iLoop is : " +iLoop , e);
			e.printStackTrace();
			throw new Exception("Error in longGetXBitsWrap: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Log a byte array as hex.
	 * @param logWriter The writer to use
	 * @param start The index of the first byte to log
	 * @param length The index up to which bytes are logged (capped at the array length)
	 * @param b Byte array to log as hex
	 */
	public static void logByteArray(Logger logWriter, int start, int length, byte[] b) {	
		String result = "";
		// Only the upper bound is capped; a negative start still throws and is logged below.
		if (length > b.length) {
			logWriter.error("Passed in length (" + length + ") is larger than array length (" + b.length + ") , so changing it to array length.");
			length = b.length;
		}
		try {
			for ( int i=start; i<length; i++ ) {
				String temp = Integer.toHexString(0xFF & b[i]).toUpperCase();
				if ( temp.length() > 1 )
					result += (temp + " ");
				else 
					result += ("0" + temp + " ");
				// Lines break after absolute indexes 15, 31 and so on, not relative to start.
				if ( (i % 16) == 15 )
					result += "\n";
			}
		} catch ( Exception e) {
			logWriter.error( "Error converting logger header to hex", e);
			return;
		}
		logWriter.debug("\n" + result);
	}
	
	   /**
	   * Rounds a number to the nearest multiple of a given step.
	   * @param value value to be changed
	   * @param nearest the step to round to
	   * @param decFormat DecimalFormat which formats the rounded value; if null, one is
	   * built from the pattern of {@code nearest}
	   * @return the rounded value
	   */
	   public static double roundToFloatSafe(double value, double nearest, DecimalFormat decFormat) {
	      // The Java % remainder takes the sign of value. So -7.3 with step 1 gives -0.3, is below
	      // half a step, and is subtracted to give -7.0. -7.6 gives -0.6 and rounds down to -8.0.
	      double remainder = value % nearest;
	      
	      if (Math.abs(remainder) < nearest / 2.0) {
	         value -= remainder;
	      }
	      else {
	         value += Math.copySign(nearest, remainder) - remainder;
	      }
	      
	      DecimalFormat df = decFormat;
	      if (df == null) {
	         String strValPatt = getValuePattern(nearest);
	         if (strValPatt != null) {
	            df = new DecimalFormat(strValPatt);
	         }
	      }
	      
	      try {
	         //Format the value to the step's precision to counter floating point
	         //representation error
	         value = df.parse(df.format(value)).doubleValue();
	      }
	      catch (ParseException pe) {
	         //Do nothing, the value is returned without reformatting
	      }
	      catch (NullPointerException ne) {
	         //Do nothing, no format is available so the value is returned without reformatting
	      }
	      
	      return value;
	   }
	   
	   public static String getValuePattern(double dblValue) {
	      // Construct a DecimalFormat format string based on the given double value
	      DecimalFormat formatter = new DecimalFormat( "#,###,###.##########" );
	      String strValue = formatter.format(dblValue);
	      
	      String strValPatt = "";
	      
	      //Scan the text-converted form of the value character by character and build up a 
	      //new string to become a pattern used as a DecimalFormat, obviously replacing digits
	      //with # and not counting minus signs, and also handling the case where numbers are represented 
	      //as exponents.
	      for (int i = 0; i < strValue.length(); i++) {
	         char c = strValue.charAt(i);
	         // Character 160 is the non-breaking space that some locales use as a grouping
	         // separator. It is skipped like a minus sign.
	         if (!(c == '-' || c == ((char)160))) {
	            if (c == '.' || c == ',') {
	               strValPatt += c;
	            }
	            else if (c == 'E') {
	               //If the number is in exponential format, return that too
	               strValPatt += c + "0";
	            }
	            else if (Character.isDigit(c)) {
	               // Each digit becomes '#', so 0.25 gives "#.##" under a '.' decimal locale.
	               strValPatt += '#';
	            }
	            else {
	               //Unexpected character; no usable pattern can be built
	               return null;
	            }
	         }
	      }
	      
	      //This checks whether or not the current locale in use uses ',' as a decimal divider instead
	      //of '.'.  If it does, the string is altered so the pattern can be used in the DecimalFormat constructor
	      if ( formatter.getDecimalFormatSymbols().getDecimalSeparator() == ',' ) {
	         // DecimalFormat patterns always use '.' for decimals and ',' for grouping. A
	         // locale-formatted "0,25" therefore becomes "#.##", and original '.' grouping marks
	         // are set back to ','.
	         String newValPatt = strValPatt.replaceAll(",", ".");
	         char[] newVal = newValPatt.toCharArray();
	         if ( formatter.getDecimalFormatSymbols().getGroupingSeparator() == '.' ) {
	            for (int i = 0; i < strValPatt.length(); i++) {
	               if (strValPatt.charAt(i) == formatter.getDecimalFormatSymbols().getGroupingSeparator()) {
	                  newVal[i] = ',';
	               }
	            }
	            newValPatt = new String(newVal);
	         }
	         strValPatt = newValPatt;
	      }
	      
	      return strValPatt;
	   }
	   
	   
	   /**
	    * Renders a byte array as hex for logging, with newlines.
	    * @param byData The byte array to render
	    * @param iStart The start position
	    * @param iLen The amount of data to render
	    * @param iWrap Wrap lines after this many bytes
	    * @return the hex string
	    */
	   public static String logByteArrayAsHex(byte[] byData, int iStart, int iLen, int iWrap) {
		   return logByteArrayAsHex(byData, iStart, iLen, iWrap, true);
	   }
	   
	    /**
	    * Renders a byte array as hex for logging.
	    * @param byData The byte array to render
	    * @param iStart The start position
	    * @param iLen The amount of data to render
	    * @param iWrap Wrap lines after this many bytes
	    * @param addNewLines Denotes whether to add newlines (for wrapping and at the end of the string) or not
	    * @return the hex string
	    */
	    public static String logByteArrayAsHex(byte[] byData, int iStart, int iLen, int iWrap, boolean addNewLines) {
	    	String retStr = "";
	    	try
	    	{
	    		int iEnd = iStart + iLen;
	    		// Unlike byteArrayToString, wrapping counts from iStart, and a newline is also
	    		// emitted before the first value.
	    		for ( int iRel = 0; iRel + iStart < iEnd; iRel++) {
	    			if ( ((iRel % iWrap) == 0) && addNewLines)
	    				retStr += "\n";
	   
	    			String temp = Integer.toHexString(0xFF & byData[iRel + iStart]).toUpperCase();
	    			if ( temp.length() > 1 )
	    				retStr += (temp + " ");
	    			else 
	    				retStr += ("0" + temp + " ");
	    		}
	    	}
	    	catch (Exception eErr)
	    	{
	    	}
	    	if (addNewLines) {
				retStr += "\n";
			}
	    	return retStr;
	    }
	    
	    /**
	     * Check if the highest-order bit in byte {@code b} is set.
	     * @param b the byte to check
	     * @return true if the high order bit is 1, false otherwise
	     */
	    public static boolean isHighOrderBitSet(byte b) {
	    	// The mask promotes the byte to int, so bit 7 alone decides the result.
	    	return (b & 0x80) > 0;
	    }
	    
	    /**
	     * Check if bit 7 (0x80) in {@code s} is set.
	     * @param s the value to check
	     * @return true if bit 7 is 1, false otherwise
	     */
	    public static boolean isHighOrderBitSet(short s) {
	    	// Only bit 7 of the short is tested: 0x0080 is true and 0x8000 is false.
	    	return (s & 0x80) > 0;
	    }
	    

}
