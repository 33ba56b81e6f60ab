package COM.velderia.api.util.lexer;

import COM.velderia.api.util.parser.Parser;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Lexer for Java source text, as the build tools read it. Token codes: 258 identifier (or the
 * code the keyword table gives it), 259 integer, 260 floating point, 261 boolean literal, 262
 * character literal, 263 string literal, 264 null, single characters for separators and
 * operators, 265 and up for the longer operators; with comments asked for, 800 for a comment and
 * 801 for a comment holding an NLS marker. Errors go to the LexerHandler and give code 69.
 */
public class JavaLexer extends FileLexer
{
    public static final short IDENTIFIER = 258;
    public static final short INTEGER = 259;
    public static final short FLOAT = 260;
    public static final short BOOLEAN = 261;
    public static final short CHARACTER = 262;
    public static final short STRING = 263;
    public static final short NULL = 264;
    public static final short COMMENT = 800;
    public static final short NLS_COMMENT = 801;
    public static final short ERROR = 69;

    // the longer operators, and their codes
    private static final String[] OPERATORS = {
        ">>>=", "<<=", ">>=", ">>>", "++", "--", "<<", ">>", "<=", ">=", "==", "!=", "&&", "||",
        "+=", "-=", "*=", "/=", "%=", "&=", "^=", "|=",
    };
    /**
     * Runs parallel to OPERATORS: entry i is the code for OPERATORS[i], so both arrays must keep
     * the same length and order.
     */
    private static final short[] OPERATOR_CODES = {
        284, 282, 283, 269, 265, 266, 267, 268, 270, 271, 272, 273, 274, 275,
        280, 281, 277, 278, 279, 285, 286, 287,
    };

    public JavaLexer(Reader reader)
    {
        super(reader);
    }

    public JavaLexer(Reader reader, ReadBuffer rdbuf)
    {
        super(reader, rdbuf);
    }

    public short yylex(Object lexrock, Object yylval, Hashtable keywords)
    {
        return yylex((LexerHandler) lexrock, (Token) yylval, keywords, false);
    }

    /**
     * Reads the next token into lval and returns its code (0 at the end of the input).
     *
     * @param handler Gets the errors and the brace and parenthesis nesting.
     * @param lval Receives the token's position, code and value.
     * @param keywords Maps keywords to their codes, or null.
     * @param comments True to return comments as tokens.
     */
    public short yylex(LexerHandler handler, Token lval, Hashtable keywords, boolean comments)
    {
        try {
            // -1 means nothing was recognized; it is turned into ERROR below.
            short rc = -1;
            Object value = null;
            // Cleared first so no value from the previous token survives an error or the end of
            // input.
            lval.type = 0;
            lval.value = null;
            lval.obj = null;

            char c = getChar();
            // A 0 from getChar is taken as the end of input, so a NUL character in the text ends
            // it too.
            while (c != 0 && Character.isWhitespace(c)) {
                c = getChar();
            }
            // getChar has already moved past c, hence the minus one.
            lval.start = getExprIndex() - 1;
            lval.linestart = getLineStart();
            lval.linenum = getLineNumber();
            setToken(lval);
            if (c == 0) {
                return 0;
            }
            char next = peekChar();

            if (c == '/' && (next == '/' || next == '*')) {
                String comment = readComment(next == '*');
                if (!comments) {
                    // Each skipped comment adds one level of recursion before the next token is
                    // read.
                    return yylex(handler, lval, keywords, comments);
                }
                // Any comment whose text holds "NLS" anywhere gets NLS_COMMENT.
                rc = comment.indexOf("NLS") >= 0 ? NLS_COMMENT : COMMENT;
                value = comment;
            }
            else if (c == '"') {
                rc = STRING;
                try {
                    value = parseString(c);
                }
                catch (ParseException ex) {
                    handler.lexerError(ex);
                    rc = ERROR;
                }
            }
            else if (c == '\'') {
                rc = CHARACTER;
                try {
                    value = parseChar(c);
                }
                catch (ParseException ex) {
                    handler.lexerError(ex);
                    rc = ERROR;
                }
            }
            else if (Character.isDigit(c) || (c == '.' && Character.isDigit(next))) {
                try {
                    value = parseNumber(c);
                    // Only Float and Double values count as FLOAT; every other number is INTEGER.
                    rc = (value instanceof Float || value instanceof Double) ? FLOAT : INTEGER;
                }
                catch (ParseNumberException ex) {
                    handler.lexerError(new ParseException(ex.getMessage()));
                    rc = ERROR;
                }
            }
            else if (Character.isJavaIdentifierStart(c) || c == '\\') {
                try {
                    String id = parseIdentifier(c);
                    value = id;
                    // These words are checked before the keyword table, so table entries for them
                    // are never used.
                    if (id.equals("true") || id.equals("false")) {
                        rc = BOOLEAN;
                        value = Boolean.valueOf(id);
                    }
                    else if (id.equals("null")) {
                        rc = NULL;
                        value = null;
                    }
                    else {
                        Short code = keywords == null ? null : (Short) keywords.get(id);
                        rc = code != null ? code.shortValue() : IDENTIFIER;
                    }
                }
                catch (ParseException ex) {
                    handler.lexerError(ex);
                    rc = ERROR;
                }
            }
            else {
                rc = operator(c);
            }

            if (rc == -1) {
                handler.lexerError(new ParseException(ParseException.UNEXPECTED_CHARACTER));
                rc = ERROR;
            }
            lval.type = rc;
            lval.value = value;
            // Nesting is reported only for these four characters, and never when the token is an
            // error.
            switch (rc) {
                case '{':
                    handler.lexerOpenBrace();
                    break;
                case '}':
                    handler.lexerCloseBrace();
                    break;
                case '(':
                    handler.lexerOpenParen();
                    break;
                case ')':
                    handler.lexerCloseParen();
                    break;
            }
            Parser parser = handler.lexerGetParser();
            // With a parser the code is mapped to the parser's numbering; without one the lexer's
            // own code is returned.
            return parser == null ? rc : (short) parser.translateTokenNumber(rc);
        }
        catch (IOException ex) {
            // An I/O failure returns ERROR rather than 0, so it cannot be taken for the end of
            // input.
            ParseException pex = new ParseException(ParseException.IO_EXCEPTION);
            pex.setIOException(ex);
            handler.lexerError(pex);
            return ERROR;
        }
    }

    // The text of a comment whose "/" was read; the comment characters are not part of it.
    private String readComment(boolean block) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        // Skips the "/" or "*" that follows the first "/".
        getChar(); // the second character
        while (true) {
            char c = getChar();
            // A comment with no end stops at the end of input without an error.
            if (c == 0) {
                break;
            }
            // The newline ends a line comment and is consumed, but it is not part of the text.
            if (!block && c == '\n') {
                break;
            }
            if (block && c == '*' && peekChar() == '/') {
                getChar();
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // A separator or operator starting with c, or -1.
    private short operator(char c) throws IOException
    {
        StringBuilder sb = new StringBuilder().append(c);
        // take the longest operator
        while (true) {
            char next = peekChar();
            boolean longer = false;
            for (int i = 0; i < OPERATORS.length; i++) {
                if (OPERATORS[i].startsWith(sb.toString() + next)) {
                    longer = true;
                    break;
                }
            }
            if (!longer) {
                break;
            }
            sb.append(getChar());
        }
        String op = sb.toString();
        for (int i = 0; i < OPERATORS.length; i++) {
            if (OPERATORS[i].equals(op)) {
                return OPERATOR_CODES[i];
            }
        }
        // A single separator or operator character is its own code, as ';' is 59; any other
        // character gives -1.
        if (op.length() == 1 && "{}()[];,.=<>!~?:+-*/&|^%@".indexOf(c) >= 0) {
            return (short) c;
        }
        return -1;
    }
}
