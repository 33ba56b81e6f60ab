package COM.velderia.api.util.lexer;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Lexical analyzer for java compilers.
 */
public abstract class FileLexer {

    /** FileReader from which we get data. */
    private Reader reader;

    /** Buffer for our FileReader, default size is 1K. */
    private char[] buf;

    /** Current index and length of the buffer. */
    private int index, length;

    /** To differentiate between \r and \r\n. */
    private boolean crIncr = false;

    /** Where we are in the entire file. */
    private int exprIndex = 0;

    /** Lookahead token. */
    private int peekChar = -1;

    /** Holds yytext. */
    private Token token = null;

    /** Where the current line begins. */
    private int lineStart = 0;

    /** What line we are on. */
    private int lineNumber = 1;

    /** Numeric limits. */
    private static final byte BYTE_MAX = -1;
    /**
     * Only the float and double minimums below are read, by parseDouble; the other limits are not
     * used by the code shown.
     */
    private static final byte BYTE_MIN = 0;
    private static final short SHORT_MAX = 32767;
    private static final short SHORT_MIN = -32768;
    private static final int INT_MAX = 2147483647;
    private static final int INT_MIN = -2147483648;
    private static final double FLOAT_MAX = 3.4028234663852886E38;
    private static final double FLOAT_MIN = 1.1754943508222875e-38;
    private static final double DOUBLE_MAX = 1.7976931348623157E308;
    private static final double DOUBLE_MIN = 2.2250738585072014e-308;
    private static final long LONG_MAX = 9223372036854775807L;
    private static final long LONG_MIN = -9223372036854775808L;

    /**
     * Constructor: Create a new FileLexer.
     *
     * @param reader <TT>FileReader</TT>
     */
    public FileLexer(Reader reader) {
        // Calling this() runs the private no-argument constructor, which sets nothing beyond the
        // field initializers.
        this();
        this.reader = reader;
        buf = new char[1024];
        index = 0;
        length = 0;
    }

    /**
     * Constructor: Create a new FileLexer.
     *
     * @param reader <TT>FileReader</TT>
     * @param rdbuf <TT>ReadBuffer</TT>
     */
    public FileLexer(Reader reader, ReadBuffer rdbuf) {
        this();
        this.reader = reader;
        // Resumes from buffered data another lexer handed over through getReadBuffer, so
        // characters already read from the reader are not lost.
        buf = rdbuf.buf;
        index = rdbuf.start;
        length = rdbuf.end;
    }

    /**
     * Private constructor.
     */
    private FileLexer() {}

    /**
     * Return the next token in the input stream.
     * @return <TT>short</TT>
     */
    public abstract short yylex(Object yylval, Object yychar,
        Hashtable string_table);

    /**
     * Retrieves the <I>ReadBuffer</I> in case we have look ahead the
     * token is beyond the buffered data.
     *
     * @return <TT>ReadBuffer</TT>
     */
    public ReadBuffer getReadBuffer() {
        return new ReadBuffer(buf, (peekChar != -1 && length != -1) ? index - 1 : index, length);
    }

    /**
     * Sets the internal <I>Token</I> to <I>token</I>.
     */
    public void setToken(Token token) { this.token = token; }

    /**
     * Get the internal <TT>Token</TT>.
     */
    public Token getToken() { return token; }

    /** Get the line start. */
    public int getLineStart() { return lineStart; }

    /** Get the line number. */
    public int getLineNumber() { return lineNumber; }

    /** The lexer index is.. where we are in the expression. */
    public int getExprIndex() { return exprIndex; }

    /**
     * Get the next character of input.
     * @return <TT>char</TT>
     */
    public char getChar() throws IOException {
        char c;
        // A character saved by peekChar is returned before reading any further, so peeking never
        // skips input.
        if (peekChar != -1) {
            c = (char)peekChar;
            peekChar = -1;
        }
        else {
            c = readChar();
        }
        // The character value 0 stands for end of input and does not advance the position.
        if (c != 0) {
            ++exprIndex;
        }
        // A "\n\r" pair counts as one line: the line count is deferred to the '\r' by way of
        // crIncr; a '\n' at end of input does not start a new line.
        if (c == '\n') {
            char peek = peekChar();
            if (peek == '\r') {
                crIncr = true;
            }
            else if (peek != 0) {
                ++lineNumber;
                lineStart = exprIndex;
            }
        }
        if (c == '\r' && crIncr) {
            crIncr = false;
            ++lineNumber;
            lineStart = exprIndex;
        }
        return c;
    }

    /** Look at the next character without retrieving it. */
    public char peekChar() throws IOException {
        if (peekChar == -1) {
            peekChar = readChar();
        }
        return (char)peekChar;
    }

    /** Helper method to read a char from the char buffer. */
    private char readChar() throws IOException {
        // read in a new buffer
        if (index >= length) {
            // After end of input length stays -1, so every later call returns 0 again without
            // touching the reader.
            if (length == -1) {
                // since our read returned -1, we don't have anything in our
                // buffer, return eof.
                return (char)0;
            }

            // start over at the beginning of the buffer
            index = 0;
            length = 0;

            // keep reading until the reader returns data or end of input
            while (length == 0) {
                // Loops while the reader returns 0 characters, so this blocks until data or end of
                // input.
                length = reader.read(buf,0,buf.length);
            }
            // we just hit eof
            if (length == -1) {
                return (char)0;
            }
        }
        // return the next character in the buffer
        return buf[index++];
    }

    /** Parse an identifier and take us to the end. */
    public String parseIdentifier(char c) throws IOException, ParseException {
        boolean first = true;
        StringBuffer buf = new StringBuffer();
        while (c != 0 && (Character.isLetterOrDigit(c) ||
                c == '_' || c == '$' || c == '\\')) {
            // The first character was already consumed by the caller; later ones are fetched only
            // after peekChar has accepted them.
            if (!first) {
                c =  getChar();
            }
            else {
                first = false;
            }

            // a backslash must start a unicode escape
            if (c == '\\') {
                c = getChar();
                if (c == 'u') {
                    c = parseUnicodeChar();
                }
                else {
                    ParseException invalidEscape =
                        new ParseException(ParseException.INVALID_ESCAPE_CHARACTER);
                    invalidEscape.setLineNumber(getLineNumber());
                    // The offset backs up over the two characters just read, the backslash and the
                    // one after it, to point at the backslash.
                    invalidEscape.setLineOffset(getExprIndex() - 2 - getLineStart());
                    throw invalidEscape;
                }
            }
            buf.append(c);
            c = peekChar();
        }
        return buf.toString();
    }

    /** Parse a char. */
    public Character parseChar(char c) throws IOException, ParseException {
        Character v = null;
        c = getChar();
        // check for escape sequence
        if (c == '\\') {
            // change c to be the escape sequence type
            c = getChar();
            switch (c) {
            // backspace
            case 'b':
                v = new Character('\b');
                break;
            // formfeed
            case 'f':
                v = new Character('\f');
                break;
            // new line
            case 'n':
                v = new Character('\n');
                break;
            // carriage return
            case 'r':
                v = new Character('\r');
                break;
            // tab
            case 't':
                v = new Character('\t');
                break;
            // single quote
            case '\'':
                v = new Character('\'');
                break;
            // double quote
            case '\"':
                v = new Character('\"');
                break;
            // backslash
            case '\\':
                v = new Character('\\');
                break;
            // unicode escape
            case 'u':
                try {
                    v = new Character(parseUnicodeChar());
                }
                catch (ParseException ex) {
                    // Reads one character past the bad digit so skipCharQuote starts after the
                    // escape.
                    c = getChar();
                    skipCharQuote(c);
                    throw ex;
                }
                break;
            // null character escape
            case '0':
                v = new Character((char)0);
                break;
            // invalid escape
            default:
                ParseException invalidEscape =
                    new ParseException(ParseException.INVALID_ESCAPE_CHARACTER);
                invalidEscape.setLineNumber(getLineNumber());
                invalidEscape.setLineOffset(getExprIndex() - 2 - getLineStart());
                skipCharQuote(c);
                throw invalidEscape;
            }
            // After the escape, reads what should be the closing quote; a 0 means end of input and
            // is left for the check below.
            if (c != 0) {
                c = getChar();
            }
        }
        else if (c != 0) {
            v = new Character(c);
            c = getChar();
        }
        // we are expecting an end quote character
        if (c != '\'') {
            skipCharQuote(c);
            v = null;
        }
        if (v == null) {
            throw new ParseException(ParseException.INVALID_CHAR_CONSTANT);
        }
        return v;
    }

    /** Skip to the end of the char. */
    private void skipCharQuote(char c) throws IOException {
        while (c != 0 && c != '\n' && c != '\'') {
            if (c == '\\') {
                c = getChar();
            }
            c =  getChar();
        }
    }

    /** Parse a string. */
    public String parseString(char c) throws IOException, ParseException {
        StringBuffer buf = new StringBuffer();
        c = getChar();
        while (c != 0 && c != '\"') {
            // check for escape sequence
            if (c == '\\') {
                // change c to be the escape sequence type
                c = getChar();
                switch (c) {
                // backspace
                case 'b':
                    buf.append('\b');
                    break;
                // formfeed
                case 'f':
                    buf.append('\f');
                    break;
                // new line
                case 'n':
                    buf.append('\n');
                    break;
                // carriage return
                case 'r':
                    buf.append('\r');
                    break;
                // tab
                case 't' :
                    buf.append('\t');
                    break;
                // single quote
                case '\'':
                    buf.append('\'');
                    break;
                // double quote
                case '\"':
                    buf.append('\"');
                    break;
                // backslash
                case '\\':
                    buf.append('\\');
                    break;
                // unicode escape
                case 'u':
                    try {
                        buf.append(parseUnicodeChar());
                    }
                    catch (ParseException ex) {
                        c = getChar();
                        skipStringQuote(c);
                        throw ex;
                    }
                    break;
                // null character escape
                case '0':
                    buf.append((char)0);
                    break;
                // line terminator \r or \n or \r\n
                case '\r':
                    if (peekChar() != '\n') {
                        ParseException invalidEscape = new ParseException(ParseException.INVALID_ESCAPE_CHARACTER);
                        invalidEscape.setLineNumber(getLineNumber());
                        invalidEscape.setLineOffset(getExprIndex() - 2 - getLineStart());
                        skipStringQuote(getChar());
                        throw invalidEscape;
                    }
                    getChar();
                    // fall thru
                case '\n':
                    break;
                // invalid escape
                default:
                    {
                    ParseException invalidEscape =
                        new ParseException(ParseException.INVALID_ESCAPE_CHARACTER);
                    invalidEscape.setLineNumber(getLineNumber());
                    invalidEscape.setLineOffset(getExprIndex() - 2 - getLineStart());
                    skipStringQuote(c);
                    throw invalidEscape;
                    }
                }
            }
            else if (c == '\n') {
                // An unescaped newline inside a string is error 8001, raised without skipping
                // ahead.
                throw new ParseException(ParseException.MISSING_CLOSE_QUOTE);
            }
            else {
                buf.append(c);
            }
            c = getChar();
        }
        // Reaching end of input before the closing quote is the same error as an unescaped
        // newline.
        if (c == 0) {
            skipStringQuote(c);
            throw new ParseException(ParseException.MISSING_CLOSE_QUOTE);
        }
        return buf.toString();
    }

    /** Skip to the end of the string. */
    private void skipStringQuote(char c) throws IOException {
        while (c != 0 && c != '\n' && c != '\"') {
            if (c == '\\') {
                c = getChar();
                if (c == '\r') {
                    getChar();
                }
            }
            c = getChar();
        }
    }

    /**
     * Parse the four hexadecimal numbers after a backslash-u sequence.
     */
    private char parseUnicodeChar() throws IOException, ParseException {
        // Offset taken before any digit is read, so the error points at the backslash whatever
        // digit fails.
        int lineOffset = getExprIndex() - 2 - getLineStart();
        int value = 0;
        for (int i = 0; i < 4; ++i) {
            // Each digit is peeked first, so a non-hex character stays unread for the caller's
            // skip logic.
            char c = peekChar();
            if (!isHexDigit(c)) {
                ParseException invalidEscape =
                    new ParseException(ParseException.INVALID_UNICODE_ESCAPE);
                invalidEscape.setLineNumber(getLineNumber());
                invalidEscape.setLineOffset(lineOffset);
                throw invalidEscape;
            }
            c = getChar();
            // Four digits build one char; "00e9" gives 0x00e9.
            value <<= 4;
            value += getHexValue(c);
        }
        return (char)value;
    }

    /** Parse a number. */
    public Number parseNumber(char c) throws ParseNumberException, IOException {
        return parseNumber(c, false);
    }

    /** Parse a number. */
    public Number parseNumber(char c, boolean neg)
            throws ParseNumberException, IOException {
        // initialize our number
        char buf[] = new char[16];
        boolean floatingPoint = false;
        boolean isLong = false;
        boolean overflow = false;
        int base = 10;
        long n = 0, int64 = 0;

        // start our index off at 0, since this index only is updated if we
        // are doing a double, which should not make calls to setChar
        int bufindex = 0;
        int buflen = 1;
        buf[0] = c;
        char c1 = peekChar();
        // determine base for number
        if (c == '0' && c1 == 'x') {
            base = 16;
        }
        else if (c == '-' || c == '+') {
            neg = (c == '-');
            c = getChar();
            buf[0] = c;
        }
        else {
            // The scan reads ahead over the digits into buf so the later parse can decide between
            // octal, decimal, float and long before consuming them again through bufindex.
            char scanChar = c;
            boolean first = true;
            if (scanChar == '0') {
                base = 8;
            }
            // find the end of the number
            while (scanChar != 0) {
                if (scanChar == '.' || scanChar == 'E' || scanChar == 'e' ||
                        scanChar == 'F' || scanChar == 'f') {
                    floatingPoint = true;
                    base = 10;
                    break;
                }
                else if (scanChar == 'l' || scanChar == 'L') {
                    isLong = true;
                    break;
                }
                else if (Character.isDigit(scanChar)) {
                    if (!first) {
                        scanChar = getChar();
                        buf = setChar(buf,buflen,scanChar);
                        buflen++;
                    }
                    scanChar = peekChar();
                    first = false;
                }
                // bad character
                else if (Character.isLetter(scanChar)) {
                    throw new ParseNumberException(ParseNumberException.INVALID_CHARACTER);
                }
                else {
                    break;
                }
            }

            // we have an octal "0"
            if (c1 == 0 && base == 8) {
                base = 10;
            }
        }

        if (c == 0) {
            throw new ParseNumberException(ParseNumberException.MISSING_DIGITS);
        }
        else if (c == '.') {
            floatingPoint = true;
        }

        // parse decimal numbers
        if (!floatingPoint && base == 10) {
            while (c != 0 && !overflow) {
                if (c == '.' || c == 'E' || c == 'e' ||
                    c == 'F' || c == 'f') {
                    floatingPoint = true;
                    bufindex = 0;
                    break;
                }
                if (!Character.isDigit(c)) {
                    break;
                }
                n *= 10;
                n += (long)(c - '0');

                // In this path the digits go through buf: getChar with an index inside buflen
                // returns the stored character, and only past buflen reads from input.
                char digit = getChar(buf, bufindex, buflen);
                if (bufindex >= buflen) {
                    buf = setChar(buf, buflen, digit);
                    buflen++;
                }
                bufindex++;
                c = peekChar(buf, bufindex, buflen);
                // A wrapped sign marks overflow; for example 9223372036854775808 wraps to
                // Long.MIN_VALUE, which is still accepted below when the number is negative.
                if (n < 0) {
                    overflow = true;
                }
            }
        }
        //parse hex or octal
        else if (!floatingPoint && base != 10) {
            int bits = 0;

            getChar(buf, bufindex, buflen);
            bufindex++;
            c = peekChar(buf, bufindex, buflen);

            if (base == 16) {
                getChar(buf, bufindex, buflen);
                bufindex++;
                c = peekChar(buf, bufindex, buflen);
                if (c == 0) {
                    throw new ParseNumberException(ParseNumberException.MISSING_DIGITS);
                }
            }

            // skip leading zeros
            while (c != 0 && c == '0') {
                getChar(buf, bufindex, buflen);
                bufindex++;
                c = peekChar(buf, bufindex, buflen);
            }

            // accumulate the digits, counting significant bits
            while (c != 0 && bits <= 64) {
                if (Character.isDigit(c)) {
                    if (base == 8) {
                        if (c > '7') {
                            throw new ParseNumberException(ParseNumberException.INVALID_HEX_CHAR);
                        }
                        n <<= 3;
                    }
                    else {
                        n <<= 4;
                    }
                    n += (long)(c - '0');
                }
                else if (base == 16 && isHexDigit(c)) {
                    n *= (long)base;
                    n += (long)(Character.toLowerCase(c) - 'a' + 10);
                }
                //check for a long
                else if (c == 'l' || c == 'L') {
                    isLong = true;
                    break;
                }
                //invalid hex or octal
                else if (Character.isLetter(c)) {
                    throw new ParseNumberException(ParseNumberException.INVALID_HEX_CHAR);
                }
                else {
                    break;
                }

                //add up the bits
                if (base == 16) {
                    bits += 4;
                }
                else {
                    // The first significant octal digit adds 1 to 3 bits by its size, so 64 bits
                    // are allowed only if the leading digit is '1' in a 22-digit octal literal.
                    if (bits == 0) {
                        if (c == '1') {
                            bits += 1;
                        }
                        else if (c <= '3') {
                            bits += 2;
                        }
                        else {
                            bits += 3;
                        }
                    }
                    else {
                        bits += 3;
                    }
                }

                getChar(buf, bufindex, buflen);
                bufindex++;
                c = peekChar(buf, bufindex, buflen);
            }

            //error
            if (bits > 64) {
                throw new ParseNumberException(ParseNumberException.NUMERIC_OVERFLOW);
            }
        }

        // check for floating point, we do a little lookahead to see if
        // the floating point number begins with a digit or not.  We
        // pass the lookahead characters to the double parser if we later
        // determine that this was a double
        if (floatingPoint) {
            return parseDouble(buf, bufindex, buflen, neg);
        }

        // make sure this number is terminated with a long indicator
        if (c != 0 && Character.isLetter(c)) {
            if (c == 'l' || c == 'L') {
                getChar(buf, bufindex, buflen);
            }
            else {
                throw new ParseNumberException(ParseNumberException.INVALID_CHARACTER);
            }
        }

        // check for Long.MIN_VALUE
        if (overflow && n == Long.MIN_VALUE && neg) {
            int64 = n;
        }
        else {
            if (overflow) {
                throw new ParseNumberException(ParseNumberException.NUMERIC_OVERFLOW);
            }
            int64 = (neg? -n : n);
        }

        // Check for int overflow
        if (!isLong && base != 10 && (int64 & 0xFFFFFFFF00000000L) == 0
                && (int64 & 0x80000000L) != 0)
        {
            int64 |= 0xFFFFFFFF00000000L;
        }
        if (!isLong && (int64 < Integer.MIN_VALUE || int64 > Integer.MAX_VALUE)) {
            throw new ParseNumberException(ParseNumberException.NUMERIC_OVERFLOW);
        }

        if (isLong) {
            return new Long(int64);
        }
        else {
            return new Integer((int)int64);
        }
    }

    /**
     * A helper method to determine if a character is a valid
     * hexadecimal digit.
     *
     * @param c the digit in question
     *
     * @return true if c is a valid hex digit
     */
    private boolean isHexDigit(char c) {
        // digits 0-9
        if (c >= '0' && c <= '9') {
            return true;
        }
        // lower case a-f
        if (c >= 'a' && c <= 'f') {
            return true;
        }
        // upper case A-F
        if (c >= 'A' && c <= 'F') {
            return true;
        }
        return false;
    }

    /**
     * A helper method to get the numeric value of a digit.
     *
     * @param c a valid digit according to isHexDigit()
     */
    private int getHexValue(char c) {
        // digits 0-9
        if (Character.isDigit(c)) {
            return c - '0';
        }
        // letters a-f, either case
        else {
            return Character.toLowerCase(c) - 'a' + 10;
        }
    }

    /** Get an extra character. */
    private char getChar(char buf[], int bufindex, int buflen) throws IOException {
        char c;
        // read from the input once the buffer is used up
        if (bufindex >= buflen) {
            c = getChar();
        }
        // otherwise take it from the buffer
        else {
            c = buf[bufindex];
        }
        return c;
    }

    /** Peek at an extra character. */
    private char peekChar(char buf[], int bufindex, int buflen) throws IOException {
        char c;
        // peek at the input once the buffer is used up
        if (bufindex >= buflen) {
            c = peekChar();
        }
        else {
            // otherwise take it from the buffer
            c = buf[bufindex];
        }
        return c;
    }

    /** Auto expand char array. */
    public char[] setChar(char buf[], int index, char c) {
        // we have to create the char array here
        if (buf == null) {
            // allocate at least 16 characters, or index + 1 if larger
            int len = Math.max(16, index + 1);
            buf = new char[len];
        }
        // check to see if we need to expand the char buffer
        else if (buf.length <= index) {
            // expand the array by doubling its size
            int len;
            // Doubles the length until it exceeds index; from 16, index 40 gives 64.
            for (len = buf.length; len <= index; len *= 2) ;
            // create the new buf
            char newbuf[] = new char[len];
            System.arraycopy(buf, 0, newbuf, 0, buf.length);
            buf = newbuf;
        }
        // update the char
        buf[index] = c;
        return buf;
    }

    /** private double parser function. */
    private Number parseDouble(char buf[], int bufindex, int buflen, boolean neg)
            throws ParseNumberException, IOException {
        boolean isDouble = true;
        // The holder lets getDoubleString advance the shared index so parseDouble can read the
        // suffix from the right place.
        NumberIntHolder bufindexHolder = new NumberIntHolder(bufindex);
        String s = getDoubleString(buf, bufindexHolder, buflen, neg);
        double d;
        float f;
        // look for double indicator
        char c = peekChar(buf, bufindexHolder.value, buflen);
        // check for float
        if (c == 'f' || c == 'F') {
            isDouble = false;
            getChar(buf, bufindexHolder.value, buflen);
        }
        // check for double
        else if (c == 'd' || c == 'D') {
            isDouble = true;
            getChar(buf, bufindexHolder.value, buflen);
        }
        // the floating point literal is not proceeded by either an f or d
        // and the character is a letter or digit, so we have a problem
        else if (c != 0 && (Character.isLetter(c) || Character.isDigit(c))) {
            // generate the error and get outta here
            throw new ParseNumberException(ParseNumberException.INVALID_FLOAT_CHARACTER);
        }
        // must be a double since it was not a float
        if (isDouble) {
            // convert string to a double
            try {
                d = Double.valueOf(s).doubleValue();
            }
            catch (NumberFormatException ex) {
                // The literal was not a valid IEEE floating-point number
                throw new ParseNumberException(ParseNumberException.FLOAT_UNDERFLOW);
            }
            // check the value and type of the double
            // generate the proper exceptions or transformations
            if (Double.isInfinite(d)) {
                // generate the proper exception
                throw new ParseNumberException(ParseNumberException.FLOAT_OVERFLOW);
            }
            else if (Double.isNaN(d)) {
                // NaN is not allowed in Java
                throw new ParseNumberException(ParseNumberException.FLOAT_UNDERFLOW);
            }
            else if (d != 0.0d && d != -0.0d) {
                // These limit checks apply only to finite values, which never exceed MAX_VALUE, so
                // the infinity branch is reached only through the exception above.
                if (Math.abs(d) > Double.MAX_VALUE) {
                    if (d > 0) {
                        d = Double.POSITIVE_INFINITY;
                    }
                    else {
                        d = Double.NEGATIVE_INFINITY;
                    }
                }
                else if (Math.abs(d) < DOUBLE_MIN) {
                    // form a NaN
                    d = Double.NaN;
                }
            }
            // object to use
            Double o = new Double(d);
            return o;
        }
        // we need to make a float value
        else {
            // convert string to a float
            try {
                f = Float.valueOf(s).floatValue();
            }
            catch (NumberFormatException ex) {
                // The literal was not a valid IEEE floating-point format
                throw new ParseNumberException(ParseNumberException.FLOAT_UNDERFLOW);
            }
            // check the value and type of the float, and generate the proper
            // exceptions or transformations
            if (Float.isInfinite(f)) {
             // generate the proper exception
                throw new ParseNumberException(ParseNumberException.FLOAT_OVERFLOW);
            }
            else if (Float.isNaN(f)) {
                // NaN is not allowed in Java
                throw new ParseNumberException(ParseNumberException.FLOAT_UNDERFLOW);
            }
            else if (f != 0.0f && f != -0.0f) {
                if (Math.abs(f) > FLOAT_MAX) {
                    if (f > 0) {
                        f = Float.POSITIVE_INFINITY;
                    }
                    else {
                        f = Float.NEGATIVE_INFINITY;
                    }
                }
                else if (Math.abs(f) < FLOAT_MIN) {
                    // form a NaN
                    f = Float.NaN;
                }
            }
            // object to use
            Float o = new Float(f);
            return o;
        }
    }

    /**
     * Embed our fsa inside this method and walk it.  Comment is from real
     * lex translated to plain english.
     */
    private String getDoubleString(char buf[], NumberIntHolder bufindex, int buflen, boolean neg)
            throws IOException {
        // States: 1 start, 2 after sign, 3 integer digits, 4 after the point, 5 after 'e', 6
        // exponent digits; any character not fitting ends the string without consuming it.
        int state = 1;
        char str[] = new char[16];
        int index = 0;
        char c = peekChar(buf, bufindex.value, buflen);
        // place the '-' in the front of our string
        if (neg) {
            str = setChar(str, index, '-');
            index++;
        }
        while (c != 0) {
            switch (state) {
            // the start state
            case 1:
                // We have an optional sign or a digit
                if (c == '+' || c == '-') {
                    state = 2;
                }
                // we have digits
                else if (Character.isDigit(c)) {
                    state = 3;
                }
                // we have a decimal point
                else if (c == '.') {
                    state = 4;
                }
                // otherwise we have an invalid String
                else {
                    return new String(str, 0, index);
                }
                break;
            // we have a sign
            case 2:
                // we have digits before the decimal point
                if (Character.isDigit(c)) {
                    state = 3;
                }
                // we don't have any digits before the decimal point
                else if (c == '.') {
                    state = 4;
                }
                // there are no digits
                else {
                    return new String(str, 0, index);
                }
                break;
            // we have digits before the decimal point
            case 3:
                // change our state, we still have digits
                if (Character.isDigit(c))  {
                    state = 3;
                }
                // We have a "." character
                else if (c == '.') {
                    state = 4;
                }
                // We have a scientific notation character
                else if (c == 'e' || c == 'E') {
                    state = 5;
                }
                // A generic terminator
                else {
                    return new String(str, 0, index);
                }
                break;
            // we have a floating point number, we have ruled out that this
            // is just an integer
            case 4:
                // We have digits
                if (Character.isDigit(c))  {
                    state = 4;
                }
                // We have scientific notation
                else if (c == 'e' || c == 'E') {
                    state = 5;
                }
                // We have some other terminator
                else {
                    return new String(str, 0, index);
                }
                break;
            // check exponent and look for an optional sign or digit
            case 5:
                 // We have an optional sign
                 if (c == '+' || c == '-' || Character.isDigit(c)) {
                     state = 6;
                 }
                 // Otherwise we have an invalid String
                 else {
                     return new String(str, 0, index);
                 }
                 break;
            // Look for digits
            case 6:
                 // We have exponent digits
                 if (Character.isDigit(c))  {
                     state = 6;
                 }
                 // We have some other terminator
                 else {
                     return new String(str, 0, index);
                 }
                 break;
            }

            // The character is consumed only after the state accepts it, so the terminator remains
            // for the suffix check in parseDouble.
            c = getChar(buf, bufindex.value, buflen);
            ++bufindex.value;
            str = setChar(str, index, c);
            ++index;
            c = peekChar(buf, bufindex.value, buflen);
        }

        return new String(str, 0, index);
    }

}
