package COM.velderia.api.client;

import COM.velderia.api.util.parser.Parser;
import COM.velderia.api.util.parser.ParserError;
import COM.velderia.api.util.parser.ParserLexer;

/*
 * This class is the client interface to the parser/compiler for API filters.
 * After construction, clients must call the method parseExpr() which runs
 * the EventFilter expression through the LALR parser.  If the expression is a
 * valid one, then the parser will run the action routines compiled into the
 * expression.  The action routines build a "compiled" version of the
 * expression in the BrokerFilter.
 *
 * Any parse errors are encoded in a BrokerFilterParseException and thrown.
 * See parseExpr() comments for details.
 */
class BrokerFilterCompiler implements ParserError, ParserLexer {
    //
    // These are the types for special values:
    // FIELD_TYPE_OP for operator tokens.
    // FIELD_TYPE_REGEXP for regular expressions.
    // FIELD_TYPE_EMPTY for an empty argument list.
    // FIELD_TYPE_ANY when the field is not in the event type and the
    //      validation level allows unknown fields.
    // FIELD_TYPE_NULL for fields without a value.
    //
    public static final short FIELD_TYPE_OP = 0x100;
    public static final short FIELD_TYPE_REGEXP = 0x101;
    public static final short FIELD_TYPE_EMPTY = 0x102;
    public static final short FIELD_TYPE_ANY = 0x103;
    public static final short FIELD_TYPE_NULL = 0x104;

    // Types used for jumps
    public static final short JMPNZ = 0x100;
    public static final short JMPZ = 0x0;

    // Types of built-in functions.
    public static final short FUNC_CHARAT = 0x1000;
    public static final short FUNC_CONTAINS = 0x1001;
    public static final short FUNC_ENDSWITH = 0x1002;
    public static final short FUNC_REGEXPMATCH = 0x1003;
    public static final short FUNC_STARTSWITH = 0x1004;
    public static final short FUNC_SUBSTRING = 0x1005;
    public static final short FUNC_TOLOWERCASE = 0x1006;
    public static final short FUNC_TOUPPERCASE = 0x1007;
    public static final short FUNC_TOSTRING = 0x1008;
    public static final short FUNC_TOINT = 0x1009;
    public static final short FUNC_TOLONG = 0x100a;
    public static final short FUNC_TODOUBLE = 0x100b;
    public static final short FUNC_PRINT = 0x100c;
    public static final short FUNC_DATE1 = 0x100d;
    public static final short FUNC_DATE2 = 0x100e;
    public static final short FUNC_TOLOCALIZEDSTRING = 0x100f;
    public static final short FUNC_ISSET = 0x1010;

    // Parameter lists for built-in functions; the last entry is the return type
    private static short[] paramStrIntChar = new short[] {
            65,
            4,
            49
    };
    private static short[] paramStrIntIntStr = new short[] {
            65,
            4,
            4,
            65
    };
    private static short[] paramStrStrBool = new short[] {
            65,
            65,
            33
    };
    private static short[] paramStrBool = new short[] {
            65,
            33
    };
    private static short[] paramStrStr = new short[] {
            65,
            65
    };
    private static short[] paramCharChar = new short[] {
            49,
            49
    };
    private static short[] paramStrInt = new short[] {
            65,
            4
    };
    private static short[] paramStrLong = new short[] {
            65,
            8
    };
    private static short[] paramStrDouble = new short[] {
            65,
            24
    };
    private static short[] param3IntDate = new short[] {
            4,
            4,
            4,
            40
    };
    private static short[] param7IntDate = new short[] {
            4,
            4,
            4,
            4,
            4,
            4,
            4,
            40
    };

    // List of built-in functions
    private static BrokerFunctionDef[] functionList = new BrokerFunctionDef[] {
            new BrokerFunctionDef("charAt",			FUNC_CHARAT,			paramStrIntChar,	false),
            new BrokerFunctionDef("contains",			FUNC_CONTAINS,			paramStrStrBool,	false),
            new BrokerFunctionDef("endsWith",			FUNC_ENDSWITH,			paramStrStrBool,	false),
            new BrokerFunctionDef("regexpMatch",		FUNC_REGEXPMATCH,		paramStrStrBool,	false),
            new BrokerFunctionDef("startsWith",		FUNC_STARTSWITH,		paramStrStrBool,	false),
            new BrokerFunctionDef("substring",			FUNC_SUBSTRING,			paramStrIntIntStr,	false),
            new BrokerFunctionDef("isSet",			FUNC_ISSET,			paramStrBool,		false),

            new BrokerFunctionDef("toLowerCase",		FUNC_TOLOWERCASE,		paramStrStr,		true),
            new BrokerFunctionDef("toLowerCase",		FUNC_TOLOWERCASE,		paramCharChar,		true),
            new BrokerFunctionDef("toUpperCase",		FUNC_TOUPPERCASE,		paramStrStr,		true),
            new BrokerFunctionDef("toUpperCase",		FUNC_TOUPPERCASE,		paramCharChar,		true),

            new BrokerFunctionDef("toString",			FUNC_TOSTRING,			paramStrStr,		false),
            new BrokerFunctionDef("toLocalizedString",	FUNC_TOLOCALIZEDSTRING,	paramStrStr,		false),
            new BrokerFunctionDef("toInt",			FUNC_TOINT,			paramStrInt,		false),
            new BrokerFunctionDef("toLong",			FUNC_TOLONG,			paramStrLong,		false),
            new BrokerFunctionDef("toDouble",			FUNC_TODOUBLE,			paramStrDouble,		false),

            new BrokerFunctionDef("date",			FUNC_DATE1,			param3IntDate,		true),
            new BrokerFunctionDef("date",			FUNC_DATE2,			param7IntDate,		true),

            new BrokerFunctionDef("print",			FUNC_PRINT,			paramStrBool,		false)
    };

    // parser object
    private Parser parser = new FilterExpr();

    // previous returned token
    private short prevRC;
    // the object which accumulates the compiled values
    private BrokerFilter filter;
    // the result of the last parseExpr() call
    private BrokerFilterParseException result;
    // the number of errors that occurred during the last parseExpr() call
    private int nerrors;
    // the given event type
    BrokerTypeDef eventTypeDef;
    //
    // stuff with which the lexer is working.
    private String expr;
    private int exprLength;
    private int exprIndex;
    private int tokenstart;
    private int linestart;
    private int linenum;
    //
    private int fieldValidation;

    /*
     * Constructor of the class.  Sets up the parser.
     */
    BrokerFilterCompiler() {
        // The compiler serves as both the parser's context object and its error handler.
        this.parser.setRock(this);
        this.parser.setErrorFunc(this);
    }

    /*
     * Run the given expression, described by a BrokerTypeDef, through
     * the LALR parser / compiler.  If the parser was able to
     * successfully compile the expression into the filter,
     * then parseExpr() will return normally.  If the expression was not
     * valid, a parse error is encoded into a BrokerFilterParseException
     * which is thrown.  If any other unexpected error occurs, it is
     * encoded into a BrokerException.
     *
     * This method has no return value so the compilation of the
     * expression is accumulated into the filter passed in.
     */
    void parseExpr(BrokerFilter filter, String expr, BrokerTypeDef eventTypeDef) throws BrokerException {
        // Every per-parse field is reset here so one compiler can be reused. prevRC of 0 makes a
        // leading '-' count as a possible negative constant.
        this.prevRC = 0;
        this.filter = filter;
        this.result = null;
        this.nerrors = 0;
        this.eventTypeDef = eventTypeDef;
        this.fieldValidation = eventTypeDef.getValidationType();
        //
        this.expr = expr;
        this.exprLength = expr.length();
        this.exprIndex = 0;
        //
        this.linestart = 0;
        this.linenum = 1;
        //
        this.parser.setMaxSeverity(0);
        this.parser.setNErrors(0);
        //
        //  Reserve length -- will get set later on.
        //  Reserve version.
        //
        int version_offset = filter.getLength();
        // The version must be appended before parsing starts so that it sits ahead of all compiled
        // code. version_offset records where that reserved area begins.
        filter.appendVersion();
        //
        this.parser.parse(this, this);
        //
        //  Set length
        //
        filter.appendLength(version_offset + 4);
        //
        if (this.result != null) {
            // Only the first error is kept (see error()), so the thrown exception describes the
            // earliest problem even if the parser went on to report more.
            throw this.result;
        }
    }

    // Get the current character, or zero
    private char getChar() {
        if (this.exprIndex < this.exprLength) {
            return this.expr.charAt(this.exprIndex);
        }
        return (char)0;
    }

    // Get a specific character, or zero
    private char getChar(int idx) {
        if (idx < this.exprLength) {
            return this.expr.charAt(idx);
        }
        return (char)0;
    }

    /*****************************************************************************
     * Lexical Analyzer for API filters
     *
     ****************************************************************************/
    /*
     * ParserLexer.yylex()
     * This is the overridden function from the ParserLexer interface.
     * It is called repeatedly by the parser to get tokens which are
     * then pushed onto a parse stack.
     */
    public short yylex(Object lexrock, Object yylval) {
        short rc;
        BrokerFilterValue lexval;
        char c = (char)0;
        char c1 = (char)0;
        //
        boolean done = false;              /* true when next non-whitespace character found */
        boolean hint = false;              /* true when processing optimization hint */
        boolean singleQuote = false;       /* true when inside single-quotes inside hint */
        boolean doubleQuote = false;       /* true when inside double-quotes inside hint */
        boolean escape = false;            /* true after a backslash inside a hint */
        //
        lexval = (BrokerFilterValue)yylval;
        lexval.type = 0;
        lexval.field = false;
        lexval.expr = this.expr;
        //
        if (this.expr == null) {
            return 0;
        }
        c = getChar();
        c1 = getChar(this.exprIndex+1);

        // skip whitespace and hints
        while (!done) {
            if (c == '\n') {			// record linenum and linestart
                this.linenum++;
                // A newline followed directly by a carriage return (13) is treated as one line
                // break, so the next line starts two characters later.
                if (c1!=(char)0 && c1==(char)13) {
                    this.linestart = this.exprIndex+2;
                } else {
                    this.linestart = this.exprIndex+1;
                }
            }

            // Inside a hint a backslash only causes the next character to be skipped. Nothing is
            // decoded.
            if (escape) {				// skip the character
                escape = false;				// after a backslash
            } else if (hint) {
                // An unterminated hint is an error. The error token is returned at once, and its
                // extent runs from the '{' to the end of input.
                if (c == 0) {			// inside hint, handle end of input;
                    // error encountered in hint
                    this.error(new BrokerFilterParseException(7669,BrokerException.MINOR_FILTER_INCOMPLETE_HINT), lexval.start, lexval.linestart, lexval.linenum);
                    rc = 69;
                    lexval.extent = this.exprIndex - lexval.start;
                    this.prevRC = rc;
                    return (short)this.parser.translateTokenNumber(rc);
                } else if (singleQuote) {
                    switch(c) {
                        case 39:				// single-quote
                            singleQuote = false;	// back to normal
                            break;
                        case 92:
                            escape = true;
                            break;
                    }
                } else if (doubleQuote) {
                    switch(c) {
                        case 34:				// double-quote
                            doubleQuote = false;	// back to normal
                            break;
                        case 92:
                            escape = true;
                            break;
                    }
                } else {					// not inside a quoted part of the hint
                    switch(c) {
                        case 34:
                            doubleQuote = true;
                            break;
                        // A '{' inside a hint (outside quotes) is an error, so hints cannot nest.
                        case 123:
                            this.error(new BrokerFilterParseException(7669,BrokerException.MINOR_FILTER_INCOMPLETE_HINT), lexval.start, lexval.linestart, lexval.linenum);
                            rc = 69;
                            lexval.extent = this.exprIndex - lexval.start;
                            this.prevRC = rc;
                            return (short)this.parser.translateTokenNumber(rc);
                        case 125:
                            hint = false;
                            break;
                        case 39:
                            singleQuote = true;
                            break;
                        case 92:
                            escape = true;
                            break;
                    }
                }
            } else if (c == '{') {			// handle start hint
                this.tokenstart = this.exprIndex;
                lexval.start = this.exprIndex;
                lexval.linestart = this.linestart;
                lexval.linenum = this.linenum;
                hint = true;
            } else if (c == 0 || !Character.isWhitespace(c)) {
                done = true;
            }

            if (!done) {
                this.exprIndex++;
                c = getChar();
                c1 = getChar(this.exprIndex+1);
            }
        }

        // save token start
        this.tokenstart = this.exprIndex;
        lexval.start = this.exprIndex;
        lexval.linestart = this.linestart;
        lexval.linenum = this.linenum;

        // Skip EOS -- handle end of input
        if (c == (char)0) {
            return 0;
        }
        c1 = getChar(this.exprIndex+1);

        // ( ) + * / , ^ % ~
        if (c == '(' || c == ')' ||
                c == '+' || c == '*' || c == '/' ||
                c == ',' ||
                c == '^' ||
                c == '%' ||
                c == '~') {
            rc = (short)c;
            this.exprIndex++;
            lexval.type = FIELD_TYPE_OP;
            lexval.op = rc;
        } else if (c == '-') {
            rc = (short)c;
            this.exprIndex++;
            lexval.type = FIELD_TYPE_OP;
            lexval.op = rc;
            // Potential negative numeric constant
            if (isNegateContext()) {
                //
                this.exprIndex--;
                //
                // Eat whitespace
                //
                while (Character.isWhitespace(c1)) {
                    this.exprIndex++;
                    c = getChar();
                    c1 = getChar(this.exprIndex+1);
                }
                // Only a digit, or a '.' followed by a digit, turns the '-' into part of a
                // negative constant. Anything else leaves it as the operator token already set up
                // above.
                if (Character.isDigit(c1) || c1 == '.') {
                    // Followed by a digit or '.'
                    this.exprIndex++;
                    c = getChar();
                    // For "-." not followed by a digit, nothing more is consumed. The token stays
                    // the '-' operator, and the next call begins at the '.'.
                    if (c != '.' || Character.isDigit(getChar(this.exprIndex+1))) {
                        BrokerLongHolder  integral = new BrokerLongHolder();
                        BrokerDoubleHolder floating = new BrokerDoubleHolder();
                        BrokerIntHolder    extent = new BrokerIntHolder();
                        //
                        // Negate this expression
                        //
                        rc = FilterExpr.CONSTANT;
                        //
                        int type = Parser.parseNumber(this.expr, this.exprIndex, integral, floating, extent, true);
                        if (type == Parser.NUM_32) {
                            lexval.v = new Integer((int)integral.value);
                            lexval.type = BrokerTypeDef.FIELD_TYPE_INT;
                        } else if (type == Parser.NUM_64) {
                            lexval.v = new Long(integral.value);
                            lexval.type = BrokerTypeDef.FIELD_TYPE_LONG;
                        } else if (type == Parser.NUM_FLOAT) {
                            lexval.v = new Double(floating.value);
                            lexval.type = BrokerTypeDef.FIELD_TYPE_DOUBLE;
                        } else {
                            lexerError(new BrokerFilterParseException(7669,BrokerException.MINOR_FILTER_INVALID_NUMBER));
                            rc = 69;
                        }
                        this.exprIndex += extent.value;
                    }
                } else {					// not followed by a digit
                    // Not a number: step onto the first non-space character after the '-', so the
                    // '-' and the skipped spaces make up the operator token.
                    this.exprIndex++;
                }
            }
        } else if (c == '<') {
            if (c1 == '=') {
                rc = FilterExpr.LE;
                this.exprIndex += 2;
            } else if (c1 == '<') {
                rc = FilterExpr.SHL;
                this.exprIndex += 2;
            } else {
                rc = (short)c;
                this.exprIndex++;
            }
            lexval.type = FIELD_TYPE_OP;
            lexval.op = rc;
        } else if (c == '>') {
            if (c1 == '=') {
                rc = FilterExpr.GE;
                this.exprIndex += 2;
            } else if (c1 == '>') {
                rc = FilterExpr.SHR;
                this.exprIndex += 2;
            } else {
                rc = (short)c;
                this.exprIndex++;
            }
            lexval.type = FIELD_TYPE_OP;
            lexval.op = rc;
        } else if (c == '=') {
            rc = FilterExpr.EQ;
            lexval.type = FIELD_TYPE_OP;
            lexval.op = rc;
            if (c1 == '=') {
                this.exprIndex += 2;
            } else {
                this.exprIndex++;
            }
        } else if (c == '&') {
            if (c1 == '&') {
                rc = FilterExpr.AND;
                this.exprIndex += 2;
            } else {
                rc = (short)c;
                this.exprIndex++;
            }
            lexval.type = FIELD_TYPE_OP;
            lexval.op = rc;
        } else if (c == '|') {
            if (c1 == '|') {
                rc = FilterExpr.OR;
                this.exprIndex += 2;
            } else {
                rc = (short)c;
                this.exprIndex++;
            }
            lexval.type = FIELD_TYPE_OP;
            lexval.op = rc;
        } else if (c == '!') {
            if (c1 == '=') {
                rc = FilterExpr.NE;
                this.exprIndex += 2;
            } else {
                rc = FilterExpr.NOT;
                this.exprIndex++;
            }
            lexval.type = FIELD_TYPE_OP;
            lexval.op = rc;
        } else if (c == '\'') {
            // character literal
            boolean isUnicode = false;
            rc = FilterExpr.CONSTANT;

            // eat the opening quote and read the character of the constant
            this.exprIndex++;
            c = getChar();
            if (c == '\\') {
                this.exprIndex++;
                c = getChar();

                switch(c) {
                    case 't':
                        lexval.v = new Character('\t');
                        break;
                    case 'b':
                        lexval.v = new Character('\b');
                        break;
                    case 'n':
                        lexval.v = new Character('\n');
                        break;
                    case 'f':
                        lexval.v = new Character('\f');
                        break;
                    case 'r':
                        lexval.v = new Character('\r');
                        break;
                    case '"':
                        // FALLTHROUGH
                    case '\'':
                        // FALLTHROUGH
                    case '\\':
                        lexval.v = new Character(c);
                        break;
                    case 'u':
                        try {
                            c = parseUnicodeChar();
                            lexval.v = new Character(c);
                            isUnicode = ((c & 0xFF00) != 0);
                        } catch (IllegalArgumentException e) {
                            lexerError(new BrokerFilterParseException(7665,BrokerException.MINOR_FILTER_INVALID_ESCAPE), this.exprIndex-1);
                            rc = 69;
                        }
                        break;
                    default:
                        // unrecognized escape char
                        lexerError(new BrokerFilterParseException(7665,BrokerException.MINOR_FILTER_INVALID_ESCAPE), this.exprIndex-1);
                        rc = 69;
                        break;
                }
                if (c != 0) {				// consume the escaped char
                    this.exprIndex++;
                    c = getChar();
                }
            } else if (c != 0) {			// plain character
                lexval.v = new Character(c);
                this.exprIndex++;
                c = getChar();
            }
            // If the closing quote is missing, an error is recorded, but the characters already
            // read stay consumed.
            if (c == '\'') {				// if char token is end of quote,
                // eat char and fetch next
                this.exprIndex++;
                c = getChar();
            } else if (c != '\'') {				// must have end of quote, else
                // trouble
                lexerError(new BrokerFilterParseException(7667,BrokerException.MINOR_FILTER_INVALID_CHAR_CONSTANT));
                rc = 69;
            }
            if (isUnicode) {
                lexval.type = BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR;
            } else {
                lexval.type = BrokerTypeDef.FIELD_TYPE_CHAR;
            }
        } else if (c == '"') {
            StringBuffer buf = new StringBuffer();

            rc = FilterExpr.STRING;

            // eat the l-quote
            this.exprIndex++;
            c = getChar();
            // The loop also stops on the first escape error (rc 69). The string token then ends
            // there and reports the error instead of scanning on.
            while (c != 0 && c != '"' && rc != 69) {
                if (c == '\\') {
                    c1 = getChar(this.exprIndex+1);
                    switch (c1) {
                        case 't':
                            buf.append('\t');
                            this.exprIndex += 2;
                            c = getChar();
                            break;
                        case 'b':
                            buf.append('\b');
                            this.exprIndex += 2;
                            c = getChar();
                            break;
                        case 'n':
                            buf.append('\n');
                            this.exprIndex += 2;
                            c = getChar();
                            break;
                        case 'f':
                            buf.append('\f');
                            this.exprIndex += 2;
                            c = getChar();
                            break;
                        case 'r':
                            buf.append('\r');
                            this.exprIndex += 2;
                            c = getChar();
                            break;
                        case '"':
                            // FALLTHROUGH
                        case '\'':
                            // FALLTHROUGH
                        case '\\':
                            buf.append(c1);
                            this.exprIndex += 2;
                            c = getChar();
                            break;
                        case 'u':
                            // Move onto the 'u' because parseUnicodeChar() expects to start there.
                            // Afterwards it sits on the last hex digit, so one more step passes
                            // it.
                            this.exprIndex++;
                            try {
                                c = parseUnicodeChar();
                                buf.append(c);
                                this.exprIndex++;
                                c = getChar();
                            } catch (IllegalArgumentException e) {
                                // When parseUnicodeChar() fails, it restores exprIndex to the 'u'.
                                // The error caret is then placed on the backslash before it.
                                lexerError(new BrokerFilterParseException(7665,BrokerException.MINOR_FILTER_INVALID_ESCAPE), this.exprIndex-1);
                                rc = 69;
                            }
                            break;
                        default:
                            lexerError(new BrokerFilterParseException(7666,BrokerException.MINOR_FILTER_INVALID_ESCAPE), this.exprIndex);
                            rc = 69;
                            break;
                    }
                } else {
                    buf.append(c);
                    this.exprIndex++;
                    c = getChar();
                }
            }
            // c is 0 only when the input ran out before a closing quote, which is reported as an
            // unterminated string.
            if (c != 0) {					// eat the r-quote
                this.exprIndex++;
            } else {						// must have end of quote, else
                lexerError(new BrokerFilterParseException(7668,BrokerException.MINOR_FILTER_MISSING_CLOSE_QUOTE));
                rc = 69;
            }
            lexval.type = BrokerTypeDef.FIELD_TYPE_STRING;
            lexval.v = buf.toString();
        } else if (Character.isDigit(c)) {
            BrokerLongHolder   integral = new BrokerLongHolder();
            BrokerDoubleHolder floating = new BrokerDoubleHolder();
            BrokerIntHolder    extent = new BrokerIntHolder();
            //
            rc = FilterExpr.CONSTANT;
            //
            int type = Parser.parseNumber(this.expr, this.exprIndex, integral, floating, extent, false);
            if (type == Parser.NUM_32) {
                lexval.v = new Integer((int)integral.value);
                lexval.type = BrokerTypeDef.FIELD_TYPE_INT;
            } else if (type == Parser.NUM_64) {
                lexval.v = new Long(integral.value);
                lexval.type = BrokerTypeDef.FIELD_TYPE_LONG;
            } else if (type == Parser.NUM_FLOAT) {
                lexval.v = new Double(floating.value);
                lexval.type = BrokerTypeDef.FIELD_TYPE_DOUBLE;
            } else {
                lexerError(new BrokerFilterParseException(7669,BrokerException.MINOR_FILTER_INVALID_NUMBER));
                rc = 69;
            }
            this.exprIndex += extent.value;
        } else if (matchWord(this.exprIndex, "true")) {
            rc = FilterExpr.CONSTANT;
            this.exprIndex += 4;
            lexval.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
            lexval.v = Boolean.TRUE;
        } else if (matchWord(this.exprIndex, "false")) {
            rc = FilterExpr.CONSTANT;
            this.exprIndex += 5;
            lexval.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
            lexval.v = Boolean.FALSE;
        } else if (matchWord(this.exprIndex, "and")) {
            rc = FilterExpr.AND;
            this.exprIndex += 3;
            lexval.type = FIELD_TYPE_OP;
            lexval.op = rc;
        } else if (matchWord(this.exprIndex, "or")) {
            rc = FilterExpr.OR;
            this.exprIndex += 2;
            lexval.type = FIELD_TYPE_OP;
            lexval.op = rc;
        } else if (matchWord(this.exprIndex, "not")) {
            rc = FilterExpr.NOT;
            this.exprIndex += 3;
            lexval.type = FIELD_TYPE_OP;
            lexval.op = rc;
        } else if (isValidFieldStarter(c)) {
            while (c != 0 && isValidFieldChar(c)) {
                this.exprIndex++;
                c = getChar();
            }
            rc = FilterExpr.FIELD;
            lexval.field = true;
        } else if (isValidFieldEnvelope()) {
            while (c != 0 && isValidFieldChar(c)) {
                this.exprIndex++;
                c = getChar();
            }
            rc = FilterExpr.FIELD;
            lexval.field = true;
        } else {
            // An unrecognised character is consumed anyway so that the lexer keeps moving forward
            // and does not return the same error forever.
            lexerError(new BrokerFilterParseException(7670,BrokerException.MINOR_FILTER_UNEXPECTED_CHARACTER));
            rc = 69;
            this.exprIndex++;
        }

        lexval.extent = this.exprIndex - lexval.start;
        this.prevRC = rc;
        // rc of -1 is mapped to end of input. Every other code goes through the parser's token
        // translation.
        return rc == -1 ? (short)0 :
            (short)this.parser.translateTokenNumber((int)rc);
    }

    /*
     * lexer inline helper -- does the expression begin with "_env."
     */
    private boolean isValidFieldEnvelope() {
        // This checks the first five characters of the whole expression, not the current position.
        if (getChar(0) != '_') return false;
        if (getChar(1) != 'e') return false;
        if (getChar(2) != 'n') return false;
        if (getChar(3) != 'v') return false;
        if (getChar(4) != '.') return false;
        return true;

    }

    /*
     * lexer inline helper -- char can be first in the name of a field
     */
    private boolean isValidFieldStarter(char c) {
        if (Character.isDigit(c)) {
            return false;
        }
        return isValidFieldChar(c);
    }

    /*
     * lexer inline helper -- char can be anywhere in the name of a field
     * if it is one of '_', '.', '[', ']', '\\', or is not in one of the ranges
     * \000 .. \057, \072 .. \100, \133 .. \136, \140, \173 .. \237
     */
    private boolean isValidFieldChar(char c) {
        if (c == '_' || c == '.' || c == '[' || c == ']' || c == '\\') {
            return true;
        } else if (					// excluded characters
                (c >= 0 && c <= 47) ||
                (c >= 58 && c <= 64) ||
                (c >= 91 && c <= 94) ||
                (c == 96) ||
                (c >= 123 && c <= 159)
                ) {
            return false;
        }
        return true;
    }

    /*
     * lexer inline helper -- can a '-' after the previous token start a negative constant
     */
    private boolean isNegateContext() {
        switch(this.prevRC) {
            case 0:
            case 33:
            case 37:
            case 38:
            case 40:
            case 42:
            case 43:
            case 44:
            case 45:
            case 47:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 91:
            case 94:
            case 123:
            case 124:
            case 125:
            case 126:
            case FilterExpr.OR:
            case FilterExpr.AND:
            case FilterExpr.EQ:
            case FilterExpr.NE:
            case FilterExpr.LE:
            case FilterExpr.GE:
            case FilterExpr.SHL:
            case FilterExpr.SHR:
            case FilterExpr.NOT:
            case 271:
                return true;
            default:
                return false;
        }
    }

    /*
     * lexer inline helper -- try to match word at 'index' and ensure the word
     *                        is not part of a longer alphanumeric string
     */
    private boolean matchWord(int index, String word) {
        int wordIndex = 0;
        int wordLength = word.length();

        while(index < this.exprLength && wordIndex < wordLength) {
            if (this.expr.charAt(index) != word.charAt(wordIndex)) {
                return false;
            }
            index++;
            wordIndex++;
        }
        // A letter, digit, '_', '.' or '[' after the matched text counts as continuing the word.
        // End of input also ends it.
        return wordIndex == wordLength &&
            (index == this.exprLength ||
              !(Character.isLetterOrDigit(this.expr.charAt(index)) ||
                this.expr.charAt(index) == '_' ||
                this.expr.charAt(index) == '.' ||
                this.expr.charAt(index) == '['));
    }

    /*
     * Parses a unicode character of the form uXXXX.  This function assumes that
     * the search index ("this.exprIndex") is currently pointed at character "u",
     * so it will increment this.exprIndex by four, leaving it on the last hex digit,
     * if successful in parsing a u16char.
     * If it fails to do so, the function throws IllegalArgumentException and
     * restores "this.exprIndex".
     *
     * @return  the char that was parsed
     */
    private char parseUnicodeChar() throws IllegalArgumentException {
        int value = 0;
        char c;
        int startIndex = this.exprIndex;
        for (int index = 0; index < 4; index++) {
            int digit;
            this.exprIndex++;
            c = getChar(this.exprIndex);
            if ((digit = Character.digit(c, 16)) == -1) {
                this.exprIndex = startIndex;
                throw new IllegalArgumentException();
            }
            // Four hex digits fit exactly in 16 bits, so the cast to char below loses nothing.
            value = (value << 4) + digit;
        }
        return (char)value;
    }

    /*****************************************************************************
     * Error and Exception Handling for API filter parsing actions
     *
     ****************************************************************************/
    /*
     * Called for errors generated while parsing the expression string.
     * If this is the first error detected, then the accompanying BrokerFilterParseException
     * is updated with character offset information and saved so that it may
     * later be properly thrown to the caller.  Errors after the first are ignored.
     */
    private void error(BrokerFilterParseException ex, int tokenstart, int linestart, int linenum) {
        // Only the first error is recorded and later ones are dropped. nerrors therefore never
        // goes above 1 through this path.
        if (this.result != null) {
            return;
        }
        // The message has three lines: "line N: " plus the source line, then padding of the same
        // width, then a caret under the offending column.
        String linestr = "line "+linenum+": ";

        String spacestr = getSpaceStr(linestr);

        // get input string
        String filterstr = getFilterLine(linestart);

        // insert caret
        String caretstr = getCaretString(tokenstart-linestart, filterstr);

        StringBuffer msgbuf = new StringBuffer();
        msgbuf.append('\n');
        msgbuf.append(linestr);
        msgbuf.append(filterstr);
        msgbuf.append('\n');
        msgbuf.append(spacestr);
        msgbuf.append(caretstr);
        msgbuf.append('\n');
        ex.setParseMsg(msgbuf.toString());

        this.result = ex;
        this.nerrors++;
    }

    // Helper method to create a proper BrokerFilterParseException from a tokenizer error.
    private void lexerError(BrokerFilterParseException ex) {
        // Uses the start of the token being lexed as the error position.
        this.error(ex, this.tokenstart, this.linestart, this.linenum);
    }

    // Helper method to create a proper BrokerFilterParseException from a tokenizer error.
    private void lexerError(BrokerFilterParseException ex, int exprIndex) {
        this.error(ex, exprIndex, this.linestart, this.linenum);
    }

    // Helper method to create a proper BrokerFilterParseException from an action routine error.
    private void actionError(BrokerFilterParseException ex, BrokerFilterValue val) {
        // Action-routine errors point at the value's own recorded start, which may lie well before
        // the current token.
        this.error(ex, val.start, val.linestart, val.linenum);
    }

    /*
     * ParserError.parserError()
     * This is the overridden function from the ParserError interface.
     * It is called by the parser to report syntax errors.
     */
    public void parserError(Parser p,
            int severity,
            String sevname,
            String msg) {
        //
        BrokerFilterParseException ex;
        /*
         * The exception is chosen by severity and recorded at the
         * position of the current token.
         */
        switch (severity) {
            case Parser.SYNTAX:
                ex = new BrokerFilterParseException(7671,BrokerException.MINOR_FILTER_SYNTAX_ERROR);
                break;
            default:
                ex = new BrokerFilterParseException(7672,BrokerException.MINOR_FILTER_PARSE_UNDERFLOW);
                break;
        }
        this.error(ex, this.tokenstart, this.linestart, this.linenum);
    }

    // Helper method to get the line of the expression starting at linestart
    private String getFilterLine(int linestart) {
        int index = linestart;
        char c = getChar(index);
        while (c != (char)0 && c != '\n') {
            index++;
            c = getChar(index);
        }
        return this.expr.substring(linestart,index);
    }

    // Helper method to create blank string the same length as s with only '\t's
    // and spaces, with '\t's in the same location as in s
    private String getSpaceStr(String s) {
        int len = s.length();
        char[] buf = new char[len];
        for (int i=0; i<len; i++) {
            if (s.charAt(i) == '\t') {
                buf[i] = '\t';
            } else {
                buf[i] = ' ';
            }
        }
        return new String(buf);
    }

    // Helper method to create a caret-string which points to the specified offset into the line
    private String getCaretString(int offset, String line) {
        char[] str = new char[offset+1];
        int index = 0;
        while (index < offset) {
            if (line.charAt(index) == '\t') {
                str[index] = '\t';
            } else {
                str[index] = ' ';
            }
            index++;
        }
        str[offset] = '^';
        return new String(str);
    }

    /*****************************************************************************
     * Utility methods for various methods below
     *
     ****************************************************************************/
    /*
     * type decoder -- is numeric?
     */
    static boolean isNumber(short type) {
        switch (type) {
            case BrokerTypeDef.FIELD_TYPE_BYTE:
                // FALLTHROUGH
            case BrokerTypeDef.FIELD_TYPE_SHORT:
                // FALLTHROUGH
            case BrokerTypeDef.FIELD_TYPE_INT:
                // FALLTHROUGH
            case BrokerTypeDef.FIELD_TYPE_LONG:
                // FALLTHROUGH
            case BrokerTypeDef.FIELD_TYPE_FLOAT:
                // FALLTHROUGH
            case BrokerTypeDef.FIELD_TYPE_DOUBLE:
                // FALLTHROUGH
            case BrokerTypeDef.FIELD_TYPE_CHAR:
                // FALLTHROUGH
            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                return true;
            default:
                return false;
        }
    }

    /*
     * operator decoder -- operation on non-decimal numbers?
     */
    private static boolean isBitwiseOp(short op) {
        switch(op) {
            case 37:
                // FALLTHROUGH
            case 38:
                // FALLTHROUGH
            case 94:
                // FALLTHROUGH
            case 124:
                // FALLTHROUGH
            case 126:
                // FALLTHROUGH
            case FilterExpr.SHL:
                // FALLTHROUGH
            case FilterExpr.SHR:
                return true;
            default:
                return false;
        }
    }

    /*
     * type decoder -- is integral number
     */
    private static boolean isIntegral(short type) {
        switch(type) {
            case BrokerTypeDef.FIELD_TYPE_BYTE:
                // FALLTHROUGH
            case BrokerTypeDef.FIELD_TYPE_SHORT:
                // FALLTHROUGH
            case BrokerTypeDef.FIELD_TYPE_INT:
                // FALLTHROUGH
            case BrokerTypeDef.FIELD_TYPE_LONG:
                // FALLTHROUGH
            case BrokerTypeDef.FIELD_TYPE_CHAR:
                // FALLTHROUGH
            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                return true;
            default:
                return false;
        }
    }

    /*
     * type decoder -- promoteType()
     * promoteType() analyzes two legal arithmetic field types
     * and returns the one with the greater range of values.
     * This is used for type conversion operations.
     */
    static short promoteType(short t1, short t2) {
        short t = (short)-1;
        if (isString(t1) && isString(t2)) {
            if (t1 == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING ||
                    t2 == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING) {
                t = BrokerTypeDef.FIELD_TYPE_UNICODE_STRING;
            } else {
                t = BrokerTypeDef.FIELD_TYPE_STRING;
            }
        } else if (t1 == FIELD_TYPE_ANY ||
                t2 == FIELD_TYPE_ANY) {
            return t1 == FIELD_TYPE_ANY ? t2 : t1;
        } else if (isNumber(t1) && isNumber(t2)) {
            switch (t1) {
                // Each case keeps t1 only when t2 is one of the narrower types listed. Otherwise
                // t2 is taken as the wider one. Type 49 always yields the other type.
                case BrokerTypeDef.FIELD_TYPE_BYTE:
                    switch (t2) {
                        case BrokerTypeDef.FIELD_TYPE_CHAR:
                            t = t1;
                            break;
                        default:
                            t = t2;
                            break;
                    }
                    break;
                case BrokerTypeDef.FIELD_TYPE_SHORT:
                    switch (t2) {
                        case BrokerTypeDef.FIELD_TYPE_BYTE:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_CHAR:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                            t = t1;
                            break;
                        default:
                            t = t2;
                            break;
                    }
                    break;
                case BrokerTypeDef.FIELD_TYPE_INT:
                    switch (t2) {
                        case BrokerTypeDef.FIELD_TYPE_BYTE:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_SHORT:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_CHAR:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                            t = t1;
                            break;
                        default:
                            t = t2;
                            break;
                    }
                    break;
                case BrokerTypeDef.FIELD_TYPE_LONG:
                    switch (t2) {
                        case BrokerTypeDef.FIELD_TYPE_BYTE:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_SHORT:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_INT:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_CHAR:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                            t = t1;
                            break;
                        default:
                            t = t2;
                            break;
                    }
                    break;
                case BrokerTypeDef.FIELD_TYPE_FLOAT:
                    switch (t2) {
                        case BrokerTypeDef.FIELD_TYPE_BYTE:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_SHORT:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_INT:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_LONG:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_CHAR:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                            t = t1;
                            break;
                        default:
                            t = t2;
                            break;
                    }
                    break;
                case BrokerTypeDef.FIELD_TYPE_DOUBLE:
                    switch (t2) {
                        case BrokerTypeDef.FIELD_TYPE_BYTE:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_SHORT:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_INT:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_LONG:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_FLOAT:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_CHAR:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                            t = t1;
                            break;
                        default:
                            t = t2;
                            break;
                    }
                    break;
                case BrokerTypeDef.FIELD_TYPE_CHAR:
                    t = t2;
                    break;
                case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                    switch (t2) {
                        case BrokerTypeDef.FIELD_TYPE_BYTE:
                            // FALLTHROUGH
                        case BrokerTypeDef.FIELD_TYPE_CHAR:
                            t = t1;
                            break;
                        default:
                            t = t2;
                            break;
                    }
                    break;
            }
        } else {
            System.err.println("ERROR: Tried to promote non-numeric types!");
            return (short)-1;
        }
        return t;
    }

    /**
     * FIELD_TYPE_ANY matches any expected type, so unknown fields pass the argument checks.
     */
    static boolean isValidType(BrokerFilterValue val, int expectedType) {
        return typesEqual(val.type,(short)expectedType) ||
            val.type == BrokerFilterCompiler.FIELD_TYPE_ANY;
    }

    /*
     * Parser support for API filters.  The constant, unary operation, and
     * binary operation routines check the values and operations passed in
     * by the parser and append them to the binary code.  The value returned
     * is a BrokerFilterValue, which may have its type field changed (e.g. as
     * a result of a binary operation).  These routines call the methods of
     * the BrokerFilter class so the code is properly written out.
     */
    public BrokerFilterValue constant(BrokerFilterValue val) {
        this.filter.appendValue(val);
        return val;
    }

    /**
     * Appends a constant true value and gives it the boolean type 33.
     */
    public BrokerFilterValue createBoolean() {
        BrokerFilterValue result = new BrokerFilterValue();
        result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
        result.v = Boolean.TRUE;
        this.filter.appendValue(result);
        return result;
    }

    /**
     * Reports its own error when it returns false, so callers only need to abort.
     */
    public boolean isBoolean(BrokerFilterValue val) {
        if (val.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN ||
            val.type == BrokerFilterCompiler.FIELD_TYPE_ANY) {
            return true;
        }
        this.actionError(new BrokerFilterParseException(6028,BrokerException.MINOR_FILTER_BOOLEAN_TYPE_EXPECTED,val.type),val);
        return false;
    }

    public BrokerFilterValue checkBoolean(BrokerFilterValue val) {
        if (!isBoolean(val)) {
            Parser.ERROR();
        }
        return val;
    }

    public BrokerFilterValue booleanOp(BrokerFilterValue left, BrokerFilterValue op, BrokerFilterValue right) {
        if (!isBoolean(left)) {
            Parser.ERROR();
        }
        if (!isBoolean(right)) {
            Parser.ERROR();
        }
        // The operator is appended after both operands have been checked, and the result is always
        // boolean.
        this.filter.appendOp(op);
        left.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
        return left;
    }

    /**
     * Strings compare with strings, two values of type 40 compare with each other, numbers compare
     * after promotion, and booleans compare only with == or !=. Types 129 and 130 are rejected on
     * either side. Any other pairing is an error unless one side is FIELD_TYPE_ANY.
     */
    public BrokerFilterValue compareOp(BrokerFilterValue left, BrokerFilterValue op, BrokerFilterValue right) {
        short type = -1;
        if (isString(left.type) && isString(right.type)) {
            type = BrokerTypeDef.FIELD_TYPE_STRING;
        } else if (left.type == BrokerTypeDef.FIELD_TYPE_DATE &&
            right.type == BrokerTypeDef.FIELD_TYPE_DATE) {
            type = BrokerTypeDef.FIELD_TYPE_DATE;
        } else if (isNumber(left.type) && isNumber(right.type)) {
            type = promoteType(left.type,right.type);
        } else if (left.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN &&
            right.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN &&
            (op.op == FilterExpr.EQ || op.op == FilterExpr.NE)) {
            type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
        } else if (left.type == BrokerTypeDef.FIELD_TYPE_SEQUENCE ||
            left.type == BrokerTypeDef.FIELD_TYPE_STRUCT) {
            this.actionError(new BrokerFilterParseException(7676,BrokerException.MINOR_FILTER_BASIC_TYPE_EXPECTED,left.type),left);
            Parser.ERROR();
        } else if (right.type == BrokerTypeDef.FIELD_TYPE_SEQUENCE ||
            right.type == BrokerTypeDef.FIELD_TYPE_STRUCT) {
            this.actionError(new BrokerFilterParseException(7677,BrokerException.MINOR_FILTER_BASIC_TYPE_EXPECTED,right.type),right);
            Parser.ERROR();
        } else if (left.type != FIELD_TYPE_ANY &&
            right.type != FIELD_TYPE_ANY) {
            this.actionError(new BrokerFilterParseException(7678,BrokerException.MINOR_FILTER_INCOMPATIBLE_COMPARISON_TYPES,left.type,right.type),op);
            Parser.ERROR();
        }
        this.filter.appendOp(op);
        // The left value is reused as the result and retyped as boolean.
        left.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
        return left;
    }

    /**
     * FIELD_TYPE_ANY is accepted for any operator. Bitwise operators (%, &, ^, |, ~, <<, >>)
     * additionally require an integral type.
     */
    public boolean isValidArithType(BrokerFilterValue val, BrokerFilterValue op) {
        if (val.type == FIELD_TYPE_ANY) {
            return true;
        }
        if (!isNumber(val.type)) {
            this.actionError(new BrokerFilterParseException(6029,BrokerException.MINOR_FILTER_NUMERIC_TYPE_EXPECTED,val.type),val);
            return false;
        }
        if (isBitwiseOp(op.op) && !isIntegral(val.type)) {
            this.actionError(new BrokerFilterParseException(6030,BrokerException.MINOR_FILTER_INTEGRAL_TYPE_EXPECTED,val.type),val);
            return false;
        }
        return true;
    }

    public BrokerFilterValue arithOp(BrokerFilterValue left, BrokerFilterValue op, BrokerFilterValue right) {
        /* special case for + on untyped fields and strings
           because + is multi-purpose in this API filter
           grammar -- either add, or string concat */
        boolean skip = false;
        //
        short type = 0;
        // '+' on strings or unknown fields is concatenation, so the numeric checks are skipped.
        // The result type comes from promoteType(). For two FIELD_TYPE_ANY operands the result is
        // FIELD_TYPE_ANY.
        if (op.op == 43 &&
            (left.type == FIELD_TYPE_ANY ||
            isString(left.type)) &&
            (right.type == FIELD_TYPE_ANY ||
            isString(right.type))) {
            type = promoteType(left.type,right.type);
            skip = true;
        }
        if (!skip) {
            if (isValidArithType(left,op) && isValidArithType(right,op)) {
                type = promoteType(left.type,right.type);
            } else {
                Parser.ERROR();
            }
        }
        this.filter.appendOp(op);
        //
        left.type = type;
        //
        return left;
    }

    public BrokerFilterValue unaryOp(BrokerFilterValue op, BrokerFilterValue right) {
        if (right.type == FIELD_TYPE_ANY) {
            // A unary minus on an unknown field is rewritten to the negate token 271, the same one
            // used for numeric negation below.
            if (op.op == 45) {
                op.op = 271;
            }
        } else if (op.op == 126) {
            if (!isIntegral(right.type)) {
                this.actionError(new BrokerFilterParseException(7683,BrokerException.MINOR_FILTER_INTEGRAL_TYPE_EXPECTED,right.type),op);
                Parser.ERROR();
            }
        } else if (op.op == FilterExpr.NOT) {
            if (right.type != BrokerTypeDef.FIELD_TYPE_BOOLEAN) {
                this.actionError(new BrokerFilterParseException(7684,BrokerException.MINOR_FILTER_BOOLEAN_TYPE_EXPECTED,right.type),op);
                Parser.ERROR();
            }
        } else {
            if (op.op != 45 &&
                op.op != 271) {
                this.actionError(new BrokerFilterParseException(7686,BrokerException.MINOR_FILTER_INTERNAL_ERROR),op);
                Parser.ERROR();
            } else {
                if (!isNumber(right.type)) {
                    this.actionError(new BrokerFilterParseException(7685,BrokerException.MINOR_FILTER_NUMERIC_TYPE_EXPECTED,right.type),op);
                    Parser.ERROR();
                }
                // Both '-' and 271 are stored as 271, so the filter code only ever sees the negate
                // token.
                op.op = 271;
            }
        }
        this.filter.appendOp(op);
        return right;
    }

    public BrokerFilterValue field(BrokerFilterValue val) {
        short fieldType = 0;
        // The field name is the raw source text of the token, including any dots or brackets.
        String fieldName = this.expr.substring(val.start,val.start+val.extent);
        try {
            fieldType = this.eventTypeDef.getFieldType(fieldName);
        } catch (BrokerException ex) {
            // At validation levels 2 and 3, a field not found in the event type is compiled as
            // FIELD_TYPE_ANY. At other levels it is an error.
            if (this.fieldValidation == 3 ||
                this.fieldValidation == 2) {
                fieldType = FIELD_TYPE_ANY;
            } else {
                this.actionError(new BrokerFilterParseException(7687,BrokerException.MINOR_FILTER_INVALID_FIELD,fieldName),val);
                Parser.ERROR();
            }
        }
        val.type = fieldType;
        this.filter.appendField(val);
        return val;
    }

    public BrokerFilterValue function(BrokerFilterValue func, BrokerFilterValue args) {
        BrokerFilterValue arg = args;
        int numArgs = 0;
        // A list marked FIELD_TYPE_EMPTY, or null, means no arguments. Otherwise the linked list
        // built by appendParam() is counted.
        if (args != null && args.type != BrokerFilterCompiler.FIELD_TYPE_EMPTY) {
            while (arg != null) {
                arg = arg.next;
                numArgs++;
            }
        }
        arg = args;
        BrokerFilterValue[] argArray = new BrokerFilterValue[numArgs];
        for(int i=0; i<numArgs; i++) {
            argArray[i] = arg;
            arg = arg.next;
        }
        String name = this.expr.substring(func.start,func.start+func.extent);
        short funcId = checkFunction(func,name,argArray,numArgs);
        this.filter.appendFunc(funcId);
        //
        return func;
    }

    /*
     * Helper method that does most of the work of setting return type and verifying
     * the types of parameters to built-in functions
     */
    private short checkFunction(BrokerFilterValue func,
            String name,
            BrokerFilterValue[] args,
            int numArgs) {
        BrokerFunctionDef def = null;
        short returnType = 0;
        short id = 0;
        boolean tooFewArgs = false;
        boolean tooManyArgs = false;
        boolean wrongNumberOfArgs = false;
        boolean foundMatch = false;
        BrokerFilterValue argTypeErr = null;
        int length = BrokerFilterCompiler.functionList.length;
        for (int i=0; i<length; i++) {
            if (name.equals(BrokerFilterCompiler.functionList[i].name)) {
                def = BrokerFilterCompiler.functionList[i];
                // The last element of argTypes is the return type, so the parameter count is
                // length - 1.
                tooFewArgs = (numArgs < def.argTypes.length-1);
                tooManyArgs = (numArgs > def.argTypes.length-1);
                id = def.id;
                if ((def.argTypes.length - 1) == numArgs) {	// means fn has correct # of args
                    // The return type is taken as soon as the count fits. Even if the types then
                    // fail, func.type still gets this value.
                    returnType = def.argTypes[numArgs];
                    // now determine if types are correct
                    argTypeErr = null;
                    for (int j=0; j<numArgs; j++) {
                        if (!BrokerFilterCompiler.isValidType(args[j], def.argTypes[j])) {
                            argTypeErr = args[j];
                            break;
                        }
                    }
                    if (argTypeErr != null) {
                        if (!def.isOverloaded) {
                            break;
                        }
                    } else {
                        foundMatch = true;
                        break;
                    }
                } else {	// wrong number of args
                    if (!def.isOverloaded) {
                        break;
                    }
                }
            }
        } // end for

        // Found the function and argument types; run last few critical tests
        if (foundMatch) {
            // Only a constant pattern is compiled here. A field as the second argument is left for
            // run time.
            if (def.id == FUNC_REGEXPMATCH && !args[1].field) { 	// regexpMatch(string, stringConstant)
                // compile the constant regular expression once here
                String expr = (String)args[1].v;
                Regexp r;
                try {
                    r = new Regexp(expr);
                } catch (RegexpException ex) {
                    this.actionError(new BrokerFilterParseException(7688,BrokerException.MINOR_FILTER_REGEXP,ex.getMessage()),args[1]);
                    Parser.ERROR();
                    return (short)0;
                }
                // erase the filter value (string) that we added to binary filter and
                // replace it with the compiled Regexp
                this.filter.unappendString(expr.length());
                this.filter.appendRegexp(r);
            } else if (def.id == FUNC_TOUPPERCASE || def.id == FUNC_TOLOWERCASE) {		// return type follows the argument
                // toUpperCase/toLowerCase return the same type as their argument, so a character
                // stays a character and a string stays a string.
                returnType = args[0].type;
            }
        } else {
            if (def != null) {
                switch(def.id) {
                    case FUNC_TOINT:
                        // FALLTHROUGH
                    case FUNC_TOLONG:
                        // FALLTHROUGH
                    case FUNC_TODOUBLE:
                        // With one argument, the conversions accept any type except 40, 129 and
                        // 130. The earlier type mismatch is cleared, so for example toInt(5)
                        // compiles.
                        argTypeErr = null;
                        if (numArgs == 1) {
                            if ((args[0].type == BrokerTypeDef.FIELD_TYPE_DATE) ||
                                (args[0].type == BrokerTypeDef.FIELD_TYPE_SEQUENCE) ||
                                (args[0].type == BrokerTypeDef.FIELD_TYPE_STRUCT)) {
                                argTypeErr = args[0];
                            }
                        }
                        break;
                    case FUNC_TOSTRING:
                        // FALLTHROUGH
                    case FUNC_TOLOCALIZEDSTRING:
                        // With one argument, toString and toLocalizedString accept any type except
                        // 129 and 130.
                        argTypeErr = null;
                        if (numArgs == 1) {
                            if ((args[0].type == BrokerTypeDef.FIELD_TYPE_SEQUENCE) ||
                                (args[0].type == BrokerTypeDef.FIELD_TYPE_STRUCT)) {
                                argTypeErr = args[0];
                            }
                        }
                        break;
                }
            } else {
                // No function has this name.
                this.actionError(new BrokerFilterParseException(7689,BrokerException.MINOR_FILTER_INVALID_FUNCTION,name),func);
                Parser.ERROR();
            }
            if (tooFewArgs) {
                this.actionError(new BrokerFilterParseException(7690,BrokerException.MINOR_FILTER_NOT_ENOUGH_PARAMETERS,name),func);
                Parser.ERROR();
            }
            if (tooManyArgs) {
                this.actionError(new BrokerFilterParseException(7691,BrokerException.MINOR_FILTER_TOO_MANY_PARAMETERS,name),func);
                Parser.ERROR();
            }
            if (wrongNumberOfArgs) {
                this.actionError(new BrokerFilterParseException(7693,BrokerException.MINOR_FILTER_WRONG_NUMBER_OF_PARAMETERS,name),func);
                Parser.ERROR();
            }
            if (argTypeErr != null) {
                this.actionError(new BrokerFilterParseException(7692,BrokerException.MINOR_FILTER_INVALID_PARAMETER_TYPE,name),argTypeErr);
                Parser.ERROR();
            }
        }
        // func.type is set to returnType on both success and failure paths.
        func.type = returnType;
        return id;
    }

    /**
     * Appends arg at the end of the list headed by f by walking the whole list, so building n
     * arguments costs O(n²).
     */
    public BrokerFilterValue appendParam(BrokerFilterValue f, BrokerFilterValue arg) {
        BrokerFilterValue last = f;
        while (last.next != null) {
            last = last.next;
        }
        last.next = arg;
        return f;
    }

    /*
     * Support for conditional evaluation for && and ||.
     * If the first argument of BOOLEAN satisfies the condition which
     * doesn't want other operand argument to be evaluated
     * then, jump over to compute to saves the computation.
     */
    public BrokerFilterValue beginBooleanOp(BrokerFilterValue op) {
        BrokerFilterValue result = new BrokerFilterValue();
        BrokerIntHolder offset = new BrokerIntHolder(0);
        this.filter.appendJmp((op.op == FilterExpr.OR) ? BrokerFilterCompiler.JMPNZ : BrokerFilterCompiler.JMPZ,
                offset);
        result.v = new Integer(offset.value);
        result.type = BrokerTypeDef.FIELD_TYPE_INT;
        return result;
    }

    public BrokerFilterValue endBooleanOp(BrokerFilterValue left, BrokerFilterValue op, BrokerFilterValue offset, BrokerFilterValue right) {
        // The operator is appended before the jump is patched, so the jump's target lies past the
        // whole right operand and the operator.
        BrokerFilterValue result = this.booleanOp(left,op,right);
        try {
            // The jump kind must match the one chosen in beginBooleanOp(). A patch failure is
            // reported at the operator.
            this.filter.patchJmp((op.op == FilterExpr.OR) ? BrokerFilterCompiler.JMPNZ : BrokerFilterCompiler.JMPZ,
                    (((Integer)offset.v).intValue()));
        } catch (BrokerFilterParseException ex) {
            this.actionError(ex,op);
            Parser.ERROR();
        }
        return result;
    }

    private static boolean isString(short type) {
        return BrokerFilter.isString(type);
    }

    private static boolean isChar(short type) {
        return BrokerFilter.isChar(type);
    }

    private static boolean typesEqual(short t1, short t2) {
        return BrokerFilter.typesEqual(t1, t2);
    }
}
