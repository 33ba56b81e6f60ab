package COM.velderia.api.util.parser;

/**
 * Lexer routine interface.
 */
public interface ParserLexer {
    /**
     * Get the next token from the input stream.
     * @param	lexrock		The lexer rock.
     * @param	yylvalp		The semantic value of the token.
     */
    public short yylex(Object lexrock, Object yylvalp);
}
