package COM.velderia.api.util.lexer;

import COM.velderia.api.util.parser.Parser;

/**
 * What a lexer reports to while it reads: errors, brace and parenthesis nesting, and the parser
 * whose token numbers it uses (null if none).
 */
public interface LexerHandler
{
    void lexerError(ParseException ex);

    Parser lexerGetParser();

    /**
     * Called once for each opening and each closing character the lexer meets, so the handler can
     * track how deep the nesting is.
     */
    void lexerOpenBrace();

    void lexerCloseBrace();

    void lexerOpenParen();

    void lexerCloseParen();
}
