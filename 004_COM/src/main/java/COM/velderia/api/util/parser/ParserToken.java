package COM.velderia.api.util.parser;

/**
 * Parser token interface.
 */
public interface ParserToken {
    /**
     * Copy from another <code>ParserToken</code> into this one.
     * @param			t2		The other parser token.
     */
    public void copyFrom(ParserToken t2);
}
