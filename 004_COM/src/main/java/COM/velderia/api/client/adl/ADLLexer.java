/*
 * Turns ADL source text into tokens for the parser, producing one token on each yylex call. Each
 * call skips whitespace and both comment styles and records where the token starts. It then
 * classifies what follows as punctuation, an operator of one to four characters, a string, a char,
 * a number, an identifier or a keyword, and stores the code and value in the caller's Token.
 * Errors are reported through the owning ADLParser, whose brace and paren depth counters are also
 * updated from here. The code of the previous token is kept so that a following '-' can be read as
 * a negative sign rather than as subtraction.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.FileLexer;
import COM.velderia.api.util.lexer.ParseException;
import COM.velderia.api.util.lexer.ParseNumberException;
import COM.velderia.api.util.lexer.Token;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

class ADLLexer extends FileLexer {
  /**
   * Code of the last token returned, or -1 before the first one; isNegateContext reads it.
   */
  private short prevRC = -1;

  public ADLLexer(Reader r) {
    super(r);
  }

  /**
   * lexrock must be the ADLParser and yylval a Token, and tokenTable maps keyword strings to Short
   * codes. Returns the code as translated by the parser, 0 at end of input, or 69 after an I/O
   * error.
   */
  public short yylex(Object lexrock, Object yylval, Hashtable tokenTable) {
    ADLParser adlParser = (ADLParser)lexrock;
    Token lval = (Token)yylval;

    try { // IO errors

      short rc = -1;
      Object value = null;
      char c = 0, next = 0;
      // Clears the Token so that nothing from the previous call carries over into this one.
      lval.type = 0;
      lval.value = null;
      lval.obj = null;

      c = getChar();
      next = peekChar();

      // Skip white space, comments, etc.
      boolean skip = true;
      // Loops because one skipped run can be followed by another, such as a comment after spaces.
      // Each branch sets skip and restarts with c holding the next unconsumed character.
      while (skip) {
        skip = false;
        if (c == 0) {
          break;
        }

        // Skip white space
        if (Character.isWhitespace(c)) {
          skip = true;
          while ((c != 0) && Character.isWhitespace(c)) {
            c = getChar();
          }
          next = peekChar();
          continue;
        }

        // Skip C++ style comments (// until newline)
        if (c == '/' && next == '/') {
          skip = true;
          getChar(); // skip second slash
          while ((c != 0) && (c != '\n')) {
            c = getChar();
          }
          // When the loop ends, c is the newline, so this reads past it and past a carriage return
          // that follows.
          c = getChar(); // skip newline
          if (c == '\r') {
            c = getChar();
          }
          next = peekChar();
          continue;
        }

        // Skip C style comments (until * followed by /)
        if (c == '/' && next == '*') {
          skip = true;
          // c is still '/' at this point. The loop below then stops when c is '*' with '/' waiting
          // next, or at end of input.
          getChar(); // skip star
          while (c != 0) {
            c = getChar();
            next = peekChar();
            if (c == '*' && next == '/') {
              break;
            }
          }
          // Consumes the closing slash, so c becomes the first character after the comment.
          getChar(); // skip ending /
          c = getChar();
          next = peekChar();
          continue;
        }
      }

      // Position data is captured after skipping, so errors point at the token itself and not at
      // leading whitespace or comments.
      lval.start = this.getExprIndex() - 1;
      lval.linestart = this.getLineStart();
      lval.linenum = this.getLineNumber();
      setToken(lval);

      // Check for end of file (EOF)
      if (c == 0) {
        // A zero character marks end of input, and 0 is returned as the end token.
        return 0;
      }

      // Parse the c (next char) from the stream
      switch (c) {
        // Single C tokens
      case '{':
      case '}':
      case '(':
      case ')':
      case '[':
      case ']':
      case ',':
      case '?':
      case ':':
      case ';':
      case '~':
        // Each of these characters serves as its own token code.
        rc = (short)c;
        break;

        // Operators
      case '<':
        rc = (short)c;
        if (next == '=') {
          rc = 270; // <=
          getChar();
        } else if (next == '<') {
          getChar();
          next = peekChar();
          if (next == '=') {
            rc = 282; // <<=
            getChar();
          } else {
            rc = 267; // <<
          }
        }
        break;

      case '>':
        // The longest match wins. For ">>>=" this case consumes two more '>' and then '=' to give
        // 284, while ">>x" stops at 268.
        rc = (short)c;
        if (next == '=') {
          rc = 271; // >=
          getChar();
        } else if (next == '>') {
          getChar();
          next = peekChar();
          if (next == '=') {
            rc = 283; // >>=
            getChar();
          } else if (next == '>') {
            getChar();
            next = peekChar();
            if (next == '=') {
              rc = 284; // >>>=
              getChar();
            } else {
              rc = 269; // >>>
            }
          } else {
            rc = 268; // >>
          }
        }
        break;

      case '=':
        rc = (short)c;
        if (next == '=') {
          rc = 272; // ==
          getChar();
        }
        break;

      case '!':
        rc = (short)c;
        if (next == '=') {
          rc = 273; // !=
          getChar();
        }
        break;

      case '&':
        rc = (short)c;
        if (next == '=') {
          rc = 285; // &=
          getChar();
        } else if (next == '&') {
          rc = 274; // &&
          getChar();
        }
        break;

      case '|':
        rc = (short)c;
        if (next == '=') {
          rc = 287; // |=
          getChar();
        } else if (next == '|') {
          rc = 275; // ||
          getChar();
        }
        break;

      case '^':
        rc = (short)c;
        if (next == '=') {
          rc = 286; // ^=
          getChar();
        }
        break;

      case '*':
        rc = (short)c;
        if (next == '=') {
          rc = 277; // *=
          getChar();
        }
        break;

      case '/':
        rc = (short)c;
        if (next == '=') {
          rc = 278; // /=
          getChar();
        }
        break;

      case '%':
        rc = (short)c;
        if (next == '=') {
          rc = 279; // %=
          getChar();
        }
        break;

      case '+':
        rc = (short)c;
        if (next == '+') {
          rc = 265; // ++
          getChar();
        } else if (next == '=') {
          rc = 280; // +=
          getChar();
        }
        break;

      case '-':
        rc = (short)c;
        if (next == '-') {
          rc = 266; // --
          getChar();
        } else if (next == '=') {
          rc = 281; // -=
          getChar();
        } else if (isNegateContext()) {
          // Consume any whitespace before we check for a
          // numeral or a dot.
          while (Character.isWhitespace(next)) {
            getChar();
            next = peekChar();
          }
          // Check for a digit.
          if (Character.isDigit(next) || next == '.') {
            c = getChar();
            if (c == '.' && !Character.isDigit(peekChar())) {
              break;
            }
            try {
              // The sign flag goes to parseNumber, so "( - 3" after an open paren becomes one
              // number token instead of '-' followed by 3.
              value = parseNumber(c, true);
              rc = getNumberType(value);
            } catch (ParseNumberException ex) {
              adlParser.lexerError(new ParseException(ex.getMessage()));
              rc = 69;
              value = null;
            }
          }
        }
        break;

      case '.':
        // A dot denotes a field expression followed by identifier,
        // unless the next char is a digit, in which case it's a
        // number.
        if (!Character.isDigit(next)) {
          // When a digit follows the dot, rc stays -1 and the number branch below parses from the
          // dot, so ".5" is read as a number.
          rc = (short)c;
        }
        break;

        // Strings
      case '"':
        // A string carries code 263 with its parsed text as the value. On a parse failure the
        // error is reported and the code becomes 69.
        rc = 263;
        try {
          value = parseString(c);
        } catch (ParseException ex) {
          adlParser.lexerError(ex);
          rc = 69;
        }
        break;

        // Character constants
      case '\'':
        // Char constants use code 262, with the same error handling as strings.
        rc = 262;
        try {
          value = parseChar(c);
        } catch (ParseException ex) {
          adlParser.lexerError(ex);
          rc = 69;
        }
        break;

      default:
        break;
      }

      // Input is a number
      if (rc == -1 && (Character.isDigit(c) || c == '.')) {
        try {
          value = parseNumber(c);
          rc = getNumberType(value);
        } catch (ParseNumberException ex) {
          adlParser.lexerError(new ParseException(ex.getMessage()));
          rc = 69;
          value = null;
        }
      }

      // Input is an identifier
      else if (rc == -1 && (Character.isLetter(c) || c == '_' || c == '\\')) {
        String id = null;
        try {
          id = parseIdentifier(c);
        } catch (ParseException ex) {
          adlParser.lexerError(ex);
          rc = 69;
        }
        value = id;
        if (id != null) {
          // true and false become code 261 with a Boolean value, and null becomes 264 with no
          // value. Any other word takes its code from tokenTable, or 258 when it is not listed
          // there.
          if (id.equals("true")) {
            rc = 261;
            value = Boolean.TRUE;
          } else if (id.equals("false")) {
            rc = 261;
            value = Boolean.FALSE;
          } else if (id.equals("null")) {
            rc = 264;
            value = null;
          } else {
            Short type = (Short)tokenTable.get(id);
            if (type != null) {
              rc = type.shortValue();
            } else {
              rc = 258;
            }
          }
        }
      }

      // Char was not recognized.
      if (rc == -1) {
        // Anything still unmatched, such as '@', is reported and returned as code 69.
        adlParser.lexerError(new ParseException(ParseException.UNEXPECTED_CHARACTER));
        rc = 69;
        value = null;
      }

      lval.type = rc;
      lval.value = value;
      // Brace and paren tokens update the parser's nesting counters as they are read.
      switch (rc) {
      case '{':
        adlParser.openBrace();
        break;
      case '}':
        adlParser.closeBrace();
        break;
      case '(':
        adlParser.openParen();
        break;
      case ')':
        adlParser.closeParen();
        break;
      }

      // Stored so that the next call can check the negate context.
      prevRC = rc;

      // The codes above are the lexer's own numbering, and the parser maps them to its internal
      // token numbers.
      return (rc == -1) ? 0 : (short)adlParser.getParser().translateTokenNumber(rc);
      
    } catch (IOException ex) {
      // I/O failures are wrapped, reported through the parser and returned as code 69, which also
      // becomes prevRC.
      ParseException pex = new ParseException(ParseException.IO_EXCEPTION);
      pex.setIOException(ex);
      adlParser.lexerError(pex);
      prevRC = 69;
      return 69;
    }
  }

  // --------------------------------------------------------------------------
  // We need to know if - is intended as a negative indicator, or
  // as a subtraction operator.  We base this decision on the previous
  // tokens.  If the previous token was something like +, *, %, >=,
  // etc, then we say that the '-' was intended as a negative number.
  // --------------------------------------------------------------------------
  private boolean isNegateContext() {
    // prevRC starts at -1 and falls to default, so a '-' at the very start of the input is read as
    // an operator. Numbers, identifiers, ')' and ']' are not listed, so "a - 1" and "(x) - 1" stay
    // subtraction.
    switch (prevRC) {
    case '+':
    case '*':
    case '/':
    case '%':
    case '<':
    case '>':
    case '=':
    case '(':
    case ',':
    case ';':
    case ':':
    case '?':
    case '[':
    case '!':
    case '&':
    case '|':
    case '^':
    case '{':
    case '}':
    case '~':
    case '-':
    // multi-character operator tokens
    case 267:
    case 268:
    case 269:
    case 270:
    case 271:
    case 272:
    case 273:
    case 274:
    case 275:
    case 276:
    case 277:
    case 278:
    case 279:
    case 280:
    case 281:
    case 282:
    case 283:
    case 284:
    case 285:
    case 286:
    case 287:
      return true;
    default:
      return false;
    }
  }

  /**
   * Maps a parsed numeric value to its token code: integral types give 259 and floating types give
   * 260, while any other type ends with an Error.
   */
  private short getNumberType(Object value) {
    if (value instanceof Integer || value instanceof Long) {
      return 259;
    } else if (value instanceof Float || value instanceof Double) {
      return 260;
    }
    // This should never happen since we parsed the value
    throw new Error("Unexpected type: " + value.getClass().getName());
  }

  // get the numeric type of the token
  private short type(Hashtable table, Object key) {
    return ((Short)table.get(key)).shortValue();
  }
}
