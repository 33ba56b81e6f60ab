package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

/**
 * This class makes available a set of encoding and conversion helpers: line end
 * conversion, code point handling, escaping and unescaping of strings, file
 * reading and writing with a given encoding, and pseudo translation.
 */
public class encodingUtils {

    /**
    * The resource for this class.
    */
    public static ResourceBundle rb = null;

    static {
        // Load the resources
        try {
            // If loading fails, the trace is printed and rb stays null, so the later lookups of
            // exception messages in writeFile would find no bundle.
            rb = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.encodingUtilsMessages");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the equivalent UNIX style file contents (containing only the line feed
     * to delimit a new line) for the given dos file contents (which contain carriage
     * return and line feed pairs to delimit a new line). A carriage return that is not
     * followed by a line feed is kept; one at the very end of the buffer is dropped.
     *
     * @param buf the dos file to be converted to UNIX format
     * @return a new array with the converted file contents, or null when buf is null
     * @exception java.io.IOException if reading or writing the contents fails
     */
    public static byte[] dos2unix(byte[] buf) throws java.io.IOException {
        if (buf == null) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ByteArrayInputStream bis = new ByteArrayInputStream(buf);
        try {
            // Set the reader and writer.
            InputStreamReader isr = new InputStreamReader(bis, "ISO8859_1");
            OutputStreamWriter osw = new OutputStreamWriter(bos, "ISO8859_1");

            // Read each byte and write out accordingly
            boolean skip=false;
            while (isr.ready()) {
                char ch = (char)isr.read();
                // A CR is not written when it is read. Only the next char decides whether it is
                // dropped (before LF) or written back (before anything else).
                if (ch=='\r') {
                    skip=true;
                } else if (ch=='\n') {
                    skip=false;
                    osw.write(ch);
                } else if (skip && (ch=='\r')) {
                    osw.write('\r');
                    skip=true;
                } else if (skip) {
                    skip=false;
                    osw.write('\r');
                    osw.write(ch);
                } else {
                    skip=false;
                    osw.write(ch);
                }
            }
            osw.flush();
            osw.close();
            isr.close();
        } catch (UnsupportedEncodingException e) {
            throw new IOException();
        } catch (IOException e) {
            throw new IOException();
        }
        return(bos.toByteArray());
    }

    /**
     * Returns the equivalent dos style file contents (containing the carriage
     * return and line feed to delimit a new line) for the given UNIX file contents
     * (containing line feeds). This routine does not look for CRLF pairs,
     * so it should not be called on UNIX files if they contains any CRLF's.
     *
     * @param buf the UNIX file to be converted to DOS format
     * @return a new array with the converted file contents, or null when buf is null
     * @exception java.io.IOException if reading or writing the contents fails
     */
    public static byte[] unix2dos(byte[] buf) throws java.io.IOException {
        if (buf == null) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ByteArrayInputStream bis = new ByteArrayInputStream(buf);
        try {
            // Set the reader and writer.
            InputStreamReader isr = new InputStreamReader(bis, "ISO8859_1");
            OutputStreamWriter osw = new OutputStreamWriter(bos, "ISO8859_1");

            // Read each byte and write out accordingly
            while (isr.ready()) {
                char ch = (char)isr.read();
                // Every LF gets a CR in front of it, so an existing CRLF would become CR CR LF.
                if (ch=='\n') {
                    osw.write('\r');
                    osw.write(ch);
                } else {
                    osw.write(ch);
                }
            }
            osw.flush();
            osw.close();
            isr.close();
        } catch (UnsupportedEncodingException e) {
            throw new IOException();
        } catch (IOException e) {
            throw new IOException();
        }
        return(bos.toByteArray());
    }

    /**
     * given a string, return the number of code points in the string. The
     * count differs from the length when UTF-16 surrogates are in the string:
     * a surrogate pair is two 16 bit chars, but is one unicode code point.
     *
     * @return the resultant number of code points, 0 for a null or empty string.
     */
    public static int getLengthInCodePoints(String utf16String) {

        if ((utf16String == null) || (utf16String.length() == 0)) return(0);

        char ch;
        int  len=0;
        boolean high_surrogate_pending = false;
        StringCharacterIterator iter = new StringCharacterIterator(utf16String);

        ch=iter.first();
        while (ch!=iter.DONE) {

            // A high surrogate alone is still counted. It only sets the flag so that a following
            // low surrogate is not counted again.
            if ((ch>=0xd800) && (ch<=0xdbff)) {
                high_surrogate_pending = true;

            } else if ((ch>=0xdc00) && (ch<=0xdfff)) {
                // low surrogate, do not increment count if proper high pending
                if (high_surrogate_pending) len -= 1;
                high_surrogate_pending = false;

            } else {
                high_surrogate_pending = false;
            }

            len+=1;
            ch = iter.next();
        }

        return(len);
    }

    /**
     * given a string, return an integer array where each entry is the
     * unicode scalar of one code point in the string. Where the string contains
     * two 16 bit units that form a surrogate pair, the scalar array will contain
     * one entry (the combined scalar value) while the string contains two chars.
     *
     * @return the resultant Unicode scalars as an array of integer, one per code point
     * @exception java.io.IOException if the scalars overrun the array
     */
    public static int[] getScalarArray(String utf16String) throws java.io.IOException {

        // The array is sized by getLengthInCodePoints, so a well formed pair takes one slot and an
        // unpaired surrogate takes its own slot.
        int len = encodingUtils.getLengthInCodePoints(utf16String);
        int[] scalarsArray = new int[len];

        char ch;
        char high_surrogate = 0x00;
        boolean high_surrogate_pending = false;
        len=0;

        StringCharacterIterator iter = new StringCharacterIterator(utf16String);

        ch=iter.first();
        while (ch!=iter.DONE) {

            if ( len > scalarsArray.length) throw new IOException();

            // A high surrogate is held back until the next char shows whether it starts a pair.
            if ( (!high_surrogate_pending) && ((ch>=0xd800) && (ch<=0xdbff)) ) {

                // store the high surrogate
                high_surrogate_pending = true;
                high_surrogate = ch;

            } else if ( (ch>=0xd800) && (ch<=0xdbff) ) {

                // second high surrogate while one is pending, could be an error,
                // store two halves and reset state
                high_surrogate_pending = false;
                scalarsArray[len++] = high_surrogate;
                scalarsArray[len++] = ch;

            } else if ( (ch>=0xdc00) && (ch<=0xdfff) ) {

                // low surrogate, form the value if hi surrogate pending
                if (high_surrogate_pending) {
                    high_surrogate_pending = false; // reset pending
                    // For example, the pair D83D DE00 gives (0x3D << 10) + 0x200 + 0x10000 =
                    // 0xF400 + 0x200 + 0x10000 = 0x1F600.
                    int high_surrogate_decoded = high_surrogate - 0xd800; // remove base D800
                    high_surrogate_decoded = high_surrogate_decoded<<10;  // New bits from high surrogate
                    int low_surrogate_decoded = ch - 0xdc00;              // remove base DC00
                    int decoded = high_surrogate_decoded + low_surrogate_decoded + 0x10000;
                    scalarsArray[len++] = decoded;

                    high_surrogate = 0x00;
                } else {
                    // could be an error, but store unmodified
                    scalarsArray[len++] = ch;
                }

            } else {

                // no pending or special issue, just store
                scalarsArray[len++] = ch;
            }
            ch = iter.next();
        } // while more glyphs in the string

        return(scalarsArray);
    }

    /**
     * Get the bytes resulting from encoding the given string by applying the
     * named encoding converter, such that the resulting bytes are adjusted in
     * length to the given number of bytes: truncated when too long, padded with
     * spaces when too short.
     *
     * @param srcStr the string to be encoded
     * @param encoding the converter name to use
     * @param bytelen how many bytes the result must be, pad or reduce as necessary
     * @return the encoded bytes
     * @exception java.io.IOException if the encoding is not supported or encoding fails
     */
    public static byte[] getBytesFixedLen(String srcStr, String encoding, int bytelen) throws java.io.IOException {
        // Chars are written one at a time and flushed, so bos.size() always holds the exact byte
        // count so far. This works even for multibyte or stateful encodings.
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            StringCharacterIterator iter = new StringCharacterIterator(srcStr);
            OutputStreamWriter osw = new OutputStreamWriter(bos, encoding);
            char ch;
            int p = iter.getBeginIndex();
            ch=iter.first();

            // The loop goes one char past the limit, so overflow shows up as bos.size() > bytelen,
            // and p is left at the last char whose bytes still fit.
            while ( (bos.size() <= bytelen) && (ch!=iter.DONE) ) {
                osw.write(ch); osw.flush();
                // p moves only while the output still fits. For example, "abc" in UTF-8 with
                // bytelen 2: 'a' gives size 1 and p=0, 'b' gives size 2 and p=1, 'c' gives size 3,
                // which stops the loop with p still 1.
                if (bos.size() <= bytelen) p = iter.getIndex();
                ch = iter.next();
            }

            // On overflow, the prefix is re-encoded from scratch as chars 0..p. Cutting the bytes
            // directly could split a multibyte char.
            if (bos.size() > bytelen) {
                bos.reset();
                osw.write(srcStr, 0, p+1); osw.flush();
            }

            // A result that is too short, including one for an empty string, is padded with single
            // space chars until it reaches bytelen.
            while (bos.size() < bytelen) {
                osw.write(' '); osw.flush();
            }

        } catch (UnsupportedEncodingException e) {
            throw new IOException();
        } catch (IOException e) {
            throw new IOException(e.getLocalizedMessage());
        }

        return(bos.toByteArray());
    }

    /**
     * returns a string which is the hex byte octets of each byte in the
     * given byte array; the bytes are delimited by spaces
     *
     * @param buf the byte array to print
     * @return the string that is the byte octets of each byte
     */
    public static String getByteVals(byte[] buf) {
        StringBuffer asStr = new StringBuffer();
        String octet;
        for (int i=0; i<buf.length; i++) {
            octet = Integer.toHexString(buf[i]);
            // A single hex digit is padded with a space rather than a zero. For example, 5 prints
            // as " 5".
            if (octet.length() < 2) octet = " " + octet;
            // Byte.toHexString sign-extends negative bytes. For example, -1 gives "ffffffff", and
            // the last two digits "ff" are kept.
            if (octet.length() > 2) octet = octet.substring(octet.length()-2); // negative bytes are sign-extended, keep the last two digits
            asStr.append(octet);
            asStr.append(' ');
        }
        return(asStr.toString());
    }

    /**
     * writes the given string to the given local file system path string, using
     * the given encoding, or UTF-8 when no encoding is given.
     *
     * @param lclPathStr the local file system path string
     * @param content the string to write
     * @param encoding the converter name to write with, UTF-8 when null
     * @exception java.io.IOException for FileNotFound, SecurityException, and NullPointer exceptions, an unsupported encoding or a failed write
     */
    public static void writeFile(String lclPathStr, String content, String encoding) throws java.io.IOException {
        // A null path writes nothing and returns without an error.
        if (lclPathStr == null) return;
        File f = null;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;

        // A null encoding falls back to UTF-8 before any stream is opened.
        if (encoding==null) encoding="UTF-8";

        try {
            f = new File(lclPathStr);
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            throw new IOException(rb.getString("fnf.exception"));
        } catch (SecurityException e) {
            throw new IOException(rb.getString("security.exception"));
        } catch (NullPointerException e) {
            throw new IOException(rb.getString("nullpointer.exception"));
        }

        try {
            osw = new OutputStreamWriter(fos, encoding);
            bw = new BufferedWriter(osw);
            // A null content string is not checked. The file has already been created or truncated
            // by the time it is written.
            bw.write(content, 0, content.length());
            bw.flush();
            bw.close();
            fos.close();

        } catch (UnsupportedEncodingException e) {
            throw new IOException();
        } catch (IOException e) {
            throw new IOException(e.getLocalizedMessage());
        }
    }

    /**
     * provides the ability to determine if the given string is composed entirely of ascii chars
     *
     * @return true such that printing will suffice, false if need chars beyond english alphabet.
     */
    public static boolean isAsciiOnly(String content) {
        try {
            byte[] b = content.getBytes("UTF-8");
            // UTF-8 uses one byte for each char below 0x80 and two or more for any other char, so
            // equal lengths mean every char is seven bit.
            if (content.length()==b.length)
                return(true);
            else
                return(false);
        } catch (java.io.UnsupportedEncodingException e) {
            char[] charrs = content.toCharArray();
            for (int i=0; i<charrs.length; i++)
                if ((charrs[i] & 0xFF80)==0) return(false);
        }
        return(true);
    }

    /**
     * provides the ability to determine if the given string is printable, in
     * that it would print faithfully to a console.
     *
     * @return true such that printing will suffice, false if need chars beyond english alphabet.
     */
    public static boolean isConsolePrintable(String content) {

        // The writer uses the platform default encoding. Chars it cannot map are replaced, so the
        // decoded text then differs from the input.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(content.length()*4);
        OutputStreamWriter osw = new OutputStreamWriter(baos);
        BufferedWriter bw = new BufferedWriter(osw);

        try {
            bw.write(content);
            bw.flush();

        } catch (IOException e) {
            // A failed write counts as printable.
            return(true);
        }

        // toString() decodes with the same default encoding, so the result is equal only when
        // every char survives the round trip.
        if (baos.toString().equals(content))
            return(true);
        else
            return(false);
    }

    /**
     * reads the given local file system path string, using given encoding
     * converter, or UTF-8 when no encoding is given. The resultant java
     * string may contain a unicode byte order mark.
     *
     * @param lclPathStr the local file system path string
     * @param encoding the converter name to use
     * @return the string of the decoded contents, or null when the file can't be read
     */
    public static String readFile(String lclPathStr, String encoding) {
        // Every failure below ends in null, so callers cannot tell a missing file from a bad
        // encoding or a read error.
        if (lclPathStr == null) return(null);

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        if (encoding==null) encoding="UTF-8";
        StringBuffer content = new StringBuffer();

        try {
            fis = new FileInputStream(lclPathStr);
            isr = new InputStreamReader(fis, encoding);
            br = new BufferedReader(isr);
        } catch (FileNotFoundException e) {
            return(null);
        } catch (UnsupportedEncodingException e) {
            System.out.println(e.getLocalizedMessage());
            return(null);
        }

        try {
            // Chars are read one at a time while the reader reports that it is ready. A byte order
            // mark at the start is kept as a char.
            while (br.ready()) {
                content.append((char)br.read());
            }
            br.close();
            fis.close();
        } catch (IOException e) {
            System.out.println(e.getLocalizedMessage());
            return(null);
        }

        return(content.toString());
    }

    /**
    * Converts the String to "\\uXXXX" (XXXX is 4 hex digits) form for each char at or above 0x80.
    */
    public static String native2ascii(String in) {
        return native2ascii(in, false);
    }

    /**
    * Converts the String to "\\uXXXX" (XXXX is 4 hex digits) form. escapeAll indicates whether all chars must be escaped.
    */
    public static String native2ascii(String in, boolean escapeAll) {
        if (in==null || in.length()==0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        char[] chars = in.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Chars below 0x80 are copied as they are unless escapeAll is set. Surrogate halves
            // are escaped one by one.
            if (!escapeAll && (int) chars[i] < 0x80) {
                sb.append(chars[i]);
            } else {
                String s = "0000" + Integer.toHexString(chars[i]);
                sb.append("\\u" + s.substring(s.length() - 4).toUpperCase());
            }
        }
        return sb.toString();
    }

    /**
     * This method parses an input string for escape sequences (a backslash or a
     * slash followed by u or U, then followed by four hex digits corresponding to
     * the "Unicode" value of the character) and replaces them by that character.
     *
     * @param content a String containing escaped unicode
     * @return the decoded String, or an empty string for null or empty content
     */
    public static String ascii2native(String content)
    {
        if (content==null || content.length()==0)
            return "";

        StringBuffer sb = new StringBuffer();
        StringCharacterIterator iter = new StringCharacterIterator(content);
        char ch=iter.first();
        while (ch != iter.DONE) {
            if ((ch!='\\') && (ch!='/')) {
                sb.append(ch);
                
            } else {
                switch (iter.next()) {
                    case 'u':
                    case 'U':
                        // read the four hex digits
                        int num = 0;
                        char hex;
                        StringBuffer hexDigits = new StringBuffer();
                        for (int h = 0 ; h < 4 ; h++) {
                            hex = iter.next(); hexDigits.append(hex);
                            // Input that ends inside the four digits is appended as it stands and
                            // returned at once.
                            if (hex==iter.DONE) { sb.append(ch); sb.append(content.charAt(iter.getIndex() - h - 1)); sb.append(hexDigits.substring(0, h)); return(sb.toString()); }
                            int val =  Character.digit(hex, 16);
                            if (val != -1) {
                                    num *= 16;
                                    num += val;
                            } else { 
                                sb.append(ch); sb.append(content.charAt(iter.getIndex() - h - 1)); sb.append(hexDigits.toString());
                                num = -1; break;
                            }
                        }
                        if (num > 0x0000FFFF) {
                            // surrogate pair, split and combine as surrogates
                            char low = (char)( 0xDC00 + (num & ~0xFC00));
                            char high = (char)( 0xD800 + (num>>10));
                            sb.append(high);
                            sb.append(low);
                        } else if (num>=0) {
                            // the noncharacters FFFE and FFFF are preceded by a replacement char
                            char ch2 = (char)num;
                            if ((ch2 == 0xFFFE) || (ch2 == 0xFFFF)) {
                                sb.append((char)0xfffd);
                            }
                            sb.append(ch2);
                        }
                        break;

                    // A trailing backslash or slash is kept as it is.
                    case StringCharacterIterator.DONE:
                        sb.append(ch);
                        break;
                        
                    // A backslash or slash followed by any other letter is kept together with that
                    // letter.
                    default:
                        sb.append(ch);
                        sb.append(iter.current());
                }
            }
            ch = iter.next();
        }

        return(sb.toString());
    }

    /**
     * encodes every char above seven bit ascii as a XML numeric character
     * reference (ampersand, pound, x, four hex digits, semi colon), so that the
     * output holds just seven bit octets.
     *
     * @param utf16String the string of the unicode
     * @return the string with all non-ascii chars numerically encoded
     */
    public static String XmlNumericEncode(String utf16String)
    {
        char ch;
        StringCharacterIterator iter = new StringCharacterIterator(utf16String);
        StringBuffer sb = new StringBuffer();

        ch=iter.first();
        while (ch!=iter.DONE)
        {

            // Each surrogate half of a pair is encoded as its own reference, since the loop works
            // on chars, not code points.
            if (ch < 128) {
                // then ascii, no need to encode
                sb.append(ch);
            } else {
                // else need to encode as numeric to prevent replacement chars on output
                // thus the & goes through unchanged
                sb.append("&#x"); sb.append(Integer.toHexString(ch+0x10000).substring(1)); sb.append(";");
            }

            ch = iter.next();
        }

        return(sb.toString());
    }

    /**
     * This method parses an input string for numeric entity sequences (begin
     * with a ampersand then a pound then the letter x followed by hex digits
     * terminated with a semi colon) corresponding to the "Unicode" value of
     * the character.
     *
     * @param xmlNumericEncoded a String containing XML numeric entity encoded unicode (a few seven-bit ascii)
     * @return the decoded String
     */
    public static String XmlNumericDecode(String xmlNumericEncoded)
    {
        StringBuffer sb = new StringBuffer();
        int j=0;
        int len = xmlNumericEncoded.length();
        int i = 0;

        // An entity needs at least "&#x" plus a terminator, so fewer than four remaining chars
        // cannot start one and are copied at the end.
        while (i<len-3)
        {
            j = xmlNumericEncoded.indexOf('&', i);
            if (j<0) { // no more encoding of the string, append remainder to buffer
                break;
            }

            int k = xmlNumericEncoded.indexOf(';', j);
            // A missing semicolon, or one closer than j+3, ends decoding. The rest of the string
            // is then copied unchanged.
            if ((k<0) || (k<j+3)) { // no terminating semi (or not enough for a char)
                break;
            }

            // Entities that are not numeric hex are copied literally, up to and including their
            // semicolon.
            if ((xmlNumericEncoded.charAt(j+1) == '#') && (xmlNumericEncoded.charAt(j+2) == 'x')) { // found a numeric 'object'
                try {

                        DEBUG.println("eU: xmldecode: subst = " + xmlNumericEncoded.substring(j+3, k));

                        int val = Integer.parseInt(xmlNumericEncoded.substring(j+3, k), 16);
                        if (val < 65535) {
                            // first, append from skipped end until encoded char begin
                            if (i<j) sb.append(xmlNumericEncoded.substring(i,j));

                            DEBUG.println("eU: xmldecode: wrote = " + ((char)val & 0xffff));
                            sb.append((char)(val & 0xffff)); // and insert char
                        } else {
                            // first, append from skipped end until encoded char begin
                            if (i<j) sb.append(xmlNumericEncoded.substring(i,j));

                            // surrogate pair, split as surrogates
                            char high = (char)( 0xD800 + ((val - 0x10000)>>10));
                            sb.append(high);
                            char low = (char)( 0xDC00 + (val & ~0xFC00));
                            sb.append(low);
                        }

                } catch (java.lang.NumberFormatException t) {
                    // just continue with literal string encoded char, first, append skipped char and unencoded string
                    sb.append(xmlNumericEncoded.substring(i,k+1));
                }

            } else {
                // just continue with literal string encoded char, first, append skipped char and unencoded string
                sb.append(xmlNumericEncoded.substring(i,k+1));
            }

            // Scanning goes on after the semicolon, whatever the outcome for this entity.
            i=k+1; // continue when not in numerically encoded xml
        }

        // append remaining part of the string
        int j2 = len; // the full amount remaining, including any semi (or amp and pound/x)
        sb.append(xmlNumericEncoded.substring(i,j2));

        return(sb.toString());
    }

    
    
    /**
     * pseudo translates the given string. With accent, letters are replaced by
     * accented variants and '$' by the euro sign; with fullwidth, the fullwidth
     * form of the string is appended. Format parameters in braces are kept as
     * they are.
     *
     * @param glyphs the string to translate
     * @param accent whether to replace letters by accented variants
     * @param fullwidth whether to append the fullwidth form
     * @return the converted String, null for null and the given string when empty
     */
    public static String pseudoTranslate(String glyphs, boolean accent, boolean fullwidth) {

        if (glyphs == null)
            return(null);

        boolean inFormat = false;
        StringBuffer newStr = new StringBuffer();

        if (glyphs.length()>0) {

            if (accent) {

                StringCharacterIterator iter = new StringCharacterIterator(glyphs);
                char ch = iter.first();
                while (ch!=iter.DONE) {
                    // Chars inside braces, such as "{0}", pass unchanged so that format parameters
                    // still match.
                    if ((inFormat) && (ch!='}')) {
                        DEBUG.print("encodingUtils: pseudoTranslate: inFormat:"+ch);
                        newStr.append(ch);
                    } else {

                        switch (ch) {

                        case 'A':
                            // The counters act, ect, ict, oct, uct and yct are static. The vowel
                            // picked therefore rotates through its table across calls, and the
                            // same input can give different output on each call. The upper and
                            // lower case forms share one counter.
                            act++; if (act>=Arep.length) act=0; newStr.append(Arep[act]);
                            break;
                        case 'a':
                            act++; if (act>=arep.length) act=0; newStr.append(arep[act]);
                            break;
                        case 'C':
                            newStr.append('\u00c7'); break;
                        case 'c':
                            newStr.append('\u00e7'); break;
                        case 'D':
                            newStr.append('\u00d0'); break;
                        case 'd':
                            newStr.append('\u00fe'); break;
                        case 'E':
                            ect++; if (ect>=Erep.length) ect=0; newStr.append(Erep[ect]);
                            break;
                        case 'e':
                            ect++; if (ect>=erep.length) ect=0; newStr.append(erep[ect]);
                            break;
                        case 'I':
                            ict++; if (ict>=Irep.length) ict=0; newStr.append(Irep[ict]);
                            break;
                        case 'i':
                            ict++; if (ict>=irep.length) ict=0; newStr.append(irep[ict]);
                            break;
                        case 'N':
                            newStr.append('\u00d1'); break;
                        case 'n':
                            newStr.append('\u00f1'); break;
                        case 'O':
                            oct++; if (oct>=Orep.length) oct=0; newStr.append(Orep[oct]);
                            break;
                        case 'o':
                            oct++; if (oct>=orep.length) oct=0; newStr.append(orep[oct]);
                            break;
                        case 'U':
                            uct++; if (uct>=Urep.length) uct=0; newStr.append(Urep[uct]);
                            break;
                        case 'u':
                            uct++; if (uct>=urep.length) uct=0; newStr.append(urep[uct]);
                            break;
                        case 'Y':
                            newStr.append('\u00dd'); break;
                        case 'y':
                            yct++; if (yct>=yrep.length) yct=0; newStr.append(yrep[yct]);
                            break;

                        case '$':
                            newStr.append('\u20ac'); break;

                        case '{':
                            newStr.append(ch); inFormat=true; break;

                        case '}':
                            newStr.append(ch); inFormat=false; break;

                        default:
                            newStr.append(ch);
                        }

                    }
                    ch = iter.next();
                } // for

                // newStr is never empty here because every input char appends one. A leading quote
                // gets a euro sign right after it.
                if (newStr.charAt(0) == '"') newStr.insert(1, '\u20ac');
            } // done with accents
            

            // With both flags set, the fullwidth form is appended after the accented text.
            if (fullwidth) {

                // do the special characters as fullwidth, skipping format params
                StringCharacterIterator iter = new StringCharacterIterator(glyphs);
                char ch = iter.first();
                boolean inFormat1 = false;
                while (ch!=iter.DONE) {
                    // This covers '0' through 'Z' and 'a' through '}', which includes some
                    // punctuation and both braces. The digit test is already inside the first
                    // range.
                    if (((ch>='0') && (ch<='Z')) || 
                        ((ch>='a') && (ch<='}')) ||
                        ((ch>='0') && (ch<='9')) ) {
                        if ((inFormat1) && (ch!='}')) {
                            DEBUG.print("*");
                            newStr.append(ch);
                        } else if ((inFormat1) && (ch=='}')) {
                            DEBUG.print("}");
                            newStr.append(ch); inFormat1=false;
                        } else if (ch=='{') {
                            DEBUG.print("{");
                            newStr.append(ch); inFormat1=true;

                        } else {
                            DEBUG.print(".");
                            // 0xFEE0 is the distance from ASCII to the fullwidth block. For
                            // example, 'A' (0x41) becomes 0xFF21.
                            newStr.append((char)(ch+0xFEE0)); // default: to fullwidth
                        }

                    } else {
                        DEBUG.print("x");
                            newStr.append(ch);
                    }

                    ch = iter.next();
                } // for chars
                DEBUG.println("[eol]");

            } // if fullwidth


        } // if glyphs has length
        else
        {
            // An empty string is returned unchanged.
            return(glyphs);
        }

        return(newStr.toString());
    }

    /**
    * Returns the names of the available charsets.
    */
    public static Object[] getAvailableCharsets() {
        Vector charsetNames = new Vector();
        // Charset.availableCharsets() returns a sorted map, so the names come back in its key
        // order.
        Set charsets = Charset.availableCharsets().keySet();
        for (Iterator iter = charsets.iterator(); iter.hasNext();) {
            String charset = (String) iter.next();
            charsetNames.add(charset);
        }
        return charsetNames.toArray();
    }

// ---------------- accented replacement tables and rotation counters used by pseudoTranslate ---------------

        static int act=0; static final char[] Arep = new char[] { '\u00C0' , '\u00C1' , '\u00C2' , '\u00C3' , '\u00C4' , '\u00C5' , '\u00C6' };
                          static final char[] arep = new char[] { '\u00E0' , '\u00E1' , '\u00E2' , '\u00E3' , '\u00E4' , '\u00E5' , '\u00E6' };

        static int ect=0; static final char[] Erep = new char[] { '\u00C8' , '\u00C9' , '\u00CA' , '\u00CB' , '\u011A' };
                          static final char[] erep = new char[] { '\u00E8' , '\u00E9' , '\u00EA' , '\u00EB' , '\u011B' };

        static int ict=0; static final char[] Irep = new char[] { '\u00CC' , '\u00CD' , '\u00CE' , '\u00CF' , '\u0132' };
                          static final char[] irep = new char[] { '\u00EC' , '\u00ED' , '\u00EE' , '\u00EF' , '\u0133' };

        static int oct=0; static final char[] Orep = new char[] { '\u00D2' , '\u00D3' , '\u00D4' , '\u00D5' , '\u00D6' , '\u00D8' , '\u0152' };
                          static final char[] orep = new char[] { '\u00F2' , '\u00F3' , '\u00F4' , '\u00F5' , '\u00F6' , '\u00F8' , '\u0153' };

        static int uct=0; static final char[] Urep = new char[] { '\u00D9' , '\u00DA' , '\u00DB' , '\u00DC' };
                          static final char[] urep = new char[] { '\u00F9' , '\u00FA' , '\u00FB' , '\u00FC' };

static int yct=0; static final char[] yrep = new char[] { '\u00FD' , '\u00FF' };

}
