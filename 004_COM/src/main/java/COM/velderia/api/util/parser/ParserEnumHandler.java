package COM.velderia.api.util.parser;

/**
 * Parser enumeration handler interface.
 */
public interface ParserEnumHandler {
    /**
     * index is the token's position in the parser's name table.
     */
    public void parserEnumHandler(Object rock, String name, int index);
}
