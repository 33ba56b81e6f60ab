package COM.velderia.api.util.parser;

/**
 * Parser reduce actions interface.
 */
public interface ParserReduceActions {
    /**
     * Execute some user reduction code.
     * @param	act		The number of the reduce action to perform.
     * @param	yyval		The value to associate with the
     *				reduced-to symbol.
     * @param	yyvsp		The index of the first value on the stack that
     *				generated this token.
     * @param	valstk		The value stack.
     * @param	valstkend	The index of the top of the value stack.
     * @param	p		This object's descriptor.
     * @return			The action for the parser to take next.
     */
    public int reduceActions(int act, ParserToken yyval, int yyvsp,
			     ParserToken[] valstk,
			     int valstkend, Parser p);
}
