package COM.velderia.api.util.parser;

/**
 * Interface for disposing of values discarded by the parser.
 */
public interface ParserKill {
    /**
     * p1 is a value the parser popped and will not use again.
     */
    public void killValue(Parser p, Object p1);
}
