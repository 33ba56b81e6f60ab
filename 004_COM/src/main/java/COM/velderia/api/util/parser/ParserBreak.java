package COM.velderia.api.util.parser;

/**
 * Exception thrown to control reduce actions in the parser.
 */
public class ParserBreak extends RuntimeException {
    /**
     * The reduce action to perform.
     */
    private int retval;

    /**
     * retval is one of Parser's reduce action codes, OK through CLINERR.
     */
    public ParserBreak(int retval) {
	this.retval = retval;
    }

    public int getRetval() {
	return retval;
    }
}
