/*
 * Drives the parsing of an ADL file. It owns an ADLExpr parser, and during each parseADLFile call
 * it also owns an ADLLexer that feeds tokens through yylex. Syntax problems arrive through
 * parserError and lexer problems through lexerError. Both keep only the first error, which is
 * thrown once parsing ends. State built up during the parse lives in an ADLRock, from which
 * getGoal reads the result.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.ParseException;
import COM.velderia.api.util.lexer.Token;
import COM.velderia.api.util.parser.Parser;
import COM.velderia.api.util.parser.ParserError;
import COM.velderia.api.util.parser.ParserLexer;

import java.io.Reader;

public class ADLParser implements ParserError, ParserLexer {
  private Parser parser;
  private ADLLexer lexer;
  /**
   * Holds the first error seen in the current parse, or null when the parse succeeded.
   */
  private ParseException result; // this is the final parsing result
  private int nerrors;
  private int braceLevel;
  private int parenLevel;
  private int linesRead;
  private ADLRock rock = new ADLRock(this);  // maintain the state of the parsing

  public static final int DONT_SET_REQUIRED_ENCRYPTION_FIELD = -1;
  public static final int DONT_SET_AUTH_TYPE_FIELD = -1;

  public ADLParser() {
    parser = new ADLExpr();
    parser.setRock(rock);
    parser.setErrorFunc(this);
  }

  /**
   * The lexer exists only during this call, and the error callbacks read the current token from
   * it. The method is synchronized because the lexer and the error fields are per-call state on a
   * shared instance.
   */
  public synchronized void parseADLFile(Reader r) throws ParseException {
    lexer = new ADLLexer(r);
    parseADLFileInternal();
    linesRead = lexer.getLineNumber();
    lexer = null;
  }

  public Goal getGoal() {
    return rock.getGoal();
  }

  private void parseADLFileInternal() throws ParseException
  {
    // Resets the per-parse state so that one instance can parse several files in turn.
    result = null;
    nerrors = 0;
    braceLevel = 0;
    parenLevel = 0;
    parser.setMaxSeverity(0);
    parser.setNErrors(0);
    parser.parse(this, this);

    // Parsing is complete.  If we got an error, throw it.
    if (result != null) {
      throw result;
    }
  }


  // -------------------------------------------------------------------------
  // BEGIN implements COM.velderia.api.util.parser.ParserLexer
  // -------------------------------------------------------------------------
  public short yylex(Object rock, Object yyval) {
    return lexer.yylex(rock, yyval, ADLTokenTable.getTokenTable());
  }
  // -------------------------------------------------------------------------
  // END implements COM.velderia.api.util.parser.ParserLexer
  // -------------------------------------------------------------------------


  // -------------------------------------------------------------------------
  // BEGIN implements COM.velderia.api.util.parser.ParserError
  // -------------------------------------------------------------------------
  public void parserError(Parser parser, int which, String s1, String s2) {
    ParseException ex = null;

    switch (which) {
    // Syntax errors map to SYNTAX_ERROR, and every other kind is reported as PARSE_UNDERFLOW.
    case Parser.SYNTAX: {
      ex = new ParseException(ParseException.SYNTAX_ERROR);
      break;
    }
    default: {
      ex = new ParseException(ParseException.PARSE_UNDERFLOW);
      break;
    }
    }

    error(ex, lexer.getToken());
  }

  void lexerError(ParseException ex) {
    error(ex, lexer.getToken());
  }

  void error(ParseException ex, Token token) {
    if (result != null) {
      return; // only remember the first error
    }

    if (ex.getLineNumber() == -1 || ex.getLineOffset() == -1) {
      if (token != null) {
        ex.setLineNumber(token.linenum);
        ex.setLineOffset(token.start - token.linestart);
      } else {
        ex.setLineNumber(1);
        ex.setLineOffset(0);
      }
    }

    result = ex;
    // Because later errors return early, nerrors rises from 0 to at most 1 per parse.
    nerrors++;
  }
  // -------------------------------------------------------------------------
  // END implements COM.velderia.api.util.parser.ParserError
  // -------------------------------------------------------------------------


  // Needed by the lexer
  Parser getParser() {
    return parser;
  }

  // Called from lexer
  void openBrace() {
    ++braceLevel;
  }

  // Called from lexer
  void closeBrace() {
    --braceLevel;
  }

  // Called from lexer
  void openParen() {
    ++parenLevel;
  }

  // Called from lexer
  void closeParen() {
    --parenLevel;
  }
}
