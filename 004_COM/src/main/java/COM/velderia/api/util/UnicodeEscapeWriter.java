package COM.velderia.api.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * UnicodeEscapeWriter is a FilterWriter that transforms its output by escaping it as
 * discussed in JLS 3.3.  Escapes backslash characters, as wells as other unusual
 * characters, outputting them as escape sequences.
 */
public class UnicodeEscapeWriter extends FilterWriter {
    /**
     * The Writer wrapped by this Writer.
     */
    protected Writer out;

    /**
     * Whether to escape slashes as well as other unicode characters.
     */
    protected boolean escapeSlashes = true;

    /**
     * Create a new UnicodeEscapeWriter wrapping the given Writer.
     *
     * @param uout The Writer to wrap
     */
    public UnicodeEscapeWriter(Writer uout) {
        // The field keeps its own reference to the wrapped writer so the escaping methods can
        // write past this class's own write overrides.
        super(uout);
        out = uout;
    }

    /**
     * Create a new UnicodeEscapeWriter wrapping the given Writer,
     * and optionally escaping backslashes.
     *
     * @param uout The Writer to wrap
     * @param escSlash true iff backslash characters in the input should
     *   be escaped in the output.
     */
    public UnicodeEscapeWriter(Writer uout, boolean escSlash) {
        super(uout);
        out = uout;
        escapeSlashes = escSlash;
    }

    /**
     * Write a range of characters from a character array to the underlying
     * writer, translating characters as needed.
     *
     * @param cbuff the array of characters to output
     * @param off the starting offset within the character array to be
     *   read
     * @param len the number of characters to be output
     *
     * @throws IOException if an error occurs when reading or writing
     */
    public void write(char[] cbuff, int off, int len) throws IOException {
        // find the segments in the input buffer that aren't influenced
        // by escape sequences and write them directly to the output
        int begin = off;
        // The scan runs in segments: each pass writes the plain run before the next special
        // character, then emits that character's escape, until begin reaches end.
        int end = off + len;
        while (begin < end) {
            boolean doEscape = false;
            boolean doUnicodeEscape = false;
            int i;

            // search for characters that are escape sequences
            int stretch = 0;
            // On a backslash, i is advanced past it and the backslash is counted in stretch, so
            // the backslash itself goes out with the plain run and the second backslash comes from
            // writeEscape; "a\b" becomes "a\\b".
            for (i = begin; i < end; ++i) {
                if (escapeSlashes && cbuff[i] == '\\') {
                    doEscape = true;
                    ++stretch;
                    ++i;
                    break;
                }
                // characters outside the low byte are written as unicode escapes
                else if ((cbuff[i] & 0xFF00) != 0) {
                    doUnicodeEscape = true;
                    break;
                }
                ++stretch;
            }

            // write the characters we found before the escape sequence
            if (stretch != 0) {
                // begin moves only when something was copied; for a leading wide character stretch
                // is 0 and begin is advanced by the escape call below instead.
                out.write(cbuff, begin, stretch);
                begin = i;
            }

            // process the sequence we found, if any
            if (doEscape) {
                writeEscape();
            }
            else if (doUnicodeEscape) {
                // The wide character sits at begin, because the loop broke before counting it, so
                // it is consumed here.
                writeUnicodeEscape(cbuff[begin++]);
            }
        }
    }

    /**
     * Write a portion of a string to the underlying writer, translating characters
     * as needed.
     *
     * @param str the String to be output
     * @param off the starting offset within the string to be read
     * @param len the number of characters to be output
     *
     * @throws IOException if an error occurs when reading or writing
     */
    public void write(String str, int off, int len) throws IOException {
        // The substring is copied into a fresh array so the char[] overload applies the same
        // escaping rules.
        char[] cbuf = new char[len];
        str.getChars(off, off + len, cbuf, 0);
        write(cbuf, 0, len);
    }

    /**
     * Write a single character to the stream, translating it as needed.
     *
     * @param c the character to be written
     */
    public void write(int c) throws IOException {
        if (escapeSlashes && c == '\\') {
            // Writes the backslash and then a second one, matching the doubled output of the array
            // overload.
            out.write(c);
            writeEscape();
        }
        else if ((c & 0xFF00) != 0) {
            writeUnicodeEscape((char) c);
        }
        else {
            out.write(c);
        }
    }

    /**
     * Set whether backslash characters in the input will be translated
     * into escape sequences in the output.
     *
     * @param escSlash true if backslash characters should be escaped
     */
    public void setEscapeSlashes(boolean escSlash) {
        escapeSlashes = escSlash;
    }

    /**
     * Return whether this implementation escapes backslashes.
     *
     * @return true iff backslash characters are escaped
     */
    public boolean getEscapeSlashes() {
        return escapeSlashes;
    }

    /**
     * Write the beginning of an escape sequence to the stream.
     *
     * @throws IOException if an error occurs when writing
     */
    private void writeEscape() throws IOException {
        out.write('\\');
    }

    /**
     * Constant character array for outputting escape sequences
     */
    private static char[] uniChar = { '\\', 'u', '0', '0', '0', '0' };

    /**
     * A lookup table for character replacements for converting a character
     * value to hexadecimal.
     */
    private static char[] decToHex = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    };

    /**
     * Process an escape sequence.  Write the representation of the special
     * character value as a unicode escape sequence to the stream.
     *
     * @param ch the character value to escape
     *
     * @throws IOException if an error occurs when writing
     */
    private void writeUnicodeEscape(char ch) throws IOException {
        //we'll use the decToHex lookup table, based on bitwise and.
        uniChar[5] = decToHex[ch & 0x0F];
        ch = (char)(ch >>> 4);
        uniChar[4] = decToHex[ch & 0x0F];
        ch = (char)(ch >>> 4);
        uniChar[3] = decToHex[ch & 0x0F];
        ch = (char)(ch >>> 4);
        uniChar[2] = decToHex[ch & 0x0F];
        ch = (char)(ch >>> 4);
        // The fourth shift leaves ch unused; after four nibbles all 16 bits have been written.
        out.write(uniChar, 0, 6);
    }
}
