package COM.velderia.api.util.parser;

/**
 * Packed LALR tables used by Parser. An action entry for a state and token is at actx[state] +
 * token, and is valid only when valid[] at that index holds the token.
 */
public class ParserTables {
    /**
     * The number of tokens in
     * the token set.
     */
    public short num_tokens;
    /**
     * The number of non-terminals.
     */
    public short num_nt;
    /**
     * The maximum user-numbered
     * terminal value.
     */
    public short max_user_token;
    /**
     * The number of rules in the grammar.
     */
    public short num_rules;
    /**
     * The number of states in the DFA.
     */
    public short num_states;
    /**
     * The DFA state number at which parsing ends.
     */
    public short final_state;
    /**
     * A class whose instances are used as tokens.
     * Must have no-arg constructor.
     */
    public Class eltclass;
    /**
     * The flag for terminal associations that represent
     * defaulted actions.
     */
    public short defflag;
    /**
     * The maximum valid table index.
     */
    public short table_max;
    /**
     * The array of token names.  The size
     * is num_tokens + num_nt.
     */
    public String[] names;
    /**
     * The user token value to internal token value
     * translation.
     */
    public byte[] translate;
    /**
     * The left-hand sides of each of the rules.  The
     * value is the non-terminal number.
     */
    public short[] lhs;
    /**
     * The indices into the rhs vector, one per rule.
     */
    public short[] rhsx;
    /**
     * The right hand side length of each rule.
     */
    public short[] rhssz;
    /**
     * The vectors of terminal and/or non-terminal
     * numbers that correspond to the right hand sides of the rules.
     * May be null.
     */
    public short[] rhs;
    /**
     * The parse table to be used.
     */
    public short[] table;
    /**
     * The table entry validity check vector.
     */
    public short[] valid;
    /**
     * The default reduce rules.  One per state.
     */
    public short[] defred;
    /**
     * The action index per state.
     * One per state.
     */
    public short[] actx;
    /**
     * The default state to go to after a reduction.
     * One per non-terminal.
     */
    public short[] defnext;
    /**
     * The post-reduction expansion index per
     * non-terminal.  One per non-terminal.
     */
    public short[] nextx;
    /**
     * The actions class with the reduce actions code
     * in it.
     */
    public ParserReduceActions actions;

    /**
     * Make a token element.  Throws an Error if <code>eltclass</code> is null.
     */
    public ParserToken newelt() {
	// Each call makes a new instance, so every stack slot owns its own token and copyFrom never
	// aliases two slots.
	if (eltclass == null)
	    throw new Error("No elt class");
	try {
	    // eltclass needs a public no-argument constructor; any failure becomes an Error, and a
	    // checked exception thrown by the constructor itself passes through unchecked.
	    return (ParserToken) eltclass.newInstance();
	} catch (InstantiationException ex) {
	    throw new Error(ex.toString());
	} catch (IllegalAccessException ex) {
	    throw new Error(ex.toString());
	}
    }

}
