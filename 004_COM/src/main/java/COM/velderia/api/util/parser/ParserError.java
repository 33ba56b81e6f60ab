package COM.velderia.api.util.parser;

/**
 * Parser error reporting function interface.
 */
public interface ParserError {
     /**
     * Print an error message.
     * @param	parser		The parser descriptor.
     * @param	severity	The severity of the error.
     * @param	severityname	The severity of the error in string form.
     * @param	msg		The error message.
     */
    public void parserError(Parser parser, int severity, String severityname,
			    String msg);
}
