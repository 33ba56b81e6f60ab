package COM.velderia.api.util.parser;

import COM.velderia.api.client.BrokerDoubleHolder;
import COM.velderia.api.client.BrokerIntHolder;
import COM.velderia.api.client.BrokerLongHolder;
import COM.velderia.api.client.MessageLoader;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A generic parser class.  Includes the parser kernel.
 */
public class Parser {
    /**
     * Message file package name.
     */
    private static final String parsemsg_pkg_name =
	"COM.velderia.api.util.lexer.ParseMessages";
    /**
     * Message file JAR name.
     */
    private static final String apiutil_jar = "apiutil65";

    /**
     * Message file resource bundle.
     */
    private static ResourceBundle _rb = null;
    /*
     * Static initialiser
     */
    static {
	try {
	    // If the bundle is missing, _rb stays null and the first syntax error report throws
	    // NullPointerException.
	    _rb = MessageLoader.getResourceBundle(parsemsg_pkg_name,
						  apiutil_jar,
						  Locale.getDefault(),
						  null);
	} catch (MissingResourceException ex) {
	    System.out.println("Missing the message file.\n" + ex);
	}
    }

    /**
     * OK return.
     */
    public static final int OK = 0;
    /**
     * Warning.
     */
    public static final int WARNING = 21;
    /**
     * Error.
     */
    public static final int SERIOUS = 22;
    /**
     * Syntax error.
     */
    public static final int SYNTAX = 23;
    /**
     * Fatal error.
     */
    public static final int FATAL   = 24;

    /**
     * Debug indication.  False implies no debug messages for parsing.
     */
    private static boolean DebugFlag = false;
    /**
     * The error token number.
     */
    private static final int ERRORTOK = 1;

    /**
     * Illegal step indication.
     */
    private static final short NOTOK = -1;

    /**
     * Encoded parser data.  See ParserTables for structure.
     */
    private ParserTables tables;

    /**
     * The rock for this object.
     */
    private Object rock;

    /*
     * Constructor.
     */
    public Parser() {
	tables = null;
	rock = null;
	errorfunc = null;
	killval = null;
	errorstate = 0;
	nerrors = 0;
	maxSeverity = 0;
    }

    /**
     * Set/unset debug output.
     * @param	value			The new value for DebugFlag.
     * @return				The old value of DebugFlag.
     */
    public static boolean setDebug(boolean value) {
	boolean oldval = DebugFlag;
	DebugFlag = value;
	return oldval;
    }

    /**
     * Do a return called from within a reduce action.  Constant.
     */
    private static final int ACCEPT = 1;
    /**
     * Do an abort called from within a reduce action.  Constant.
     */
    private static final int ABORT = 2;
    /**
     * Do an error called from within a reduce action.  Constant.
     */
    private static final int ERROR = 3;
    /**
     * Clear in token.  Constant.
     */
    private static final int CLEARIN = 4;
    /**
     * Clear the error state.  Constant.
     */
    private static final int ERROROK = 5;
    /**
     * Clear in token and clear the error state.  Constant.
     */
    private static final int CLINEROK = 6;
    /**
     * Clear in token and signal an error.  Constant.
     */
    private static final int CLINERR = 7;

    /**
     * Print an error message.  If there is an error function set for this
     * parser, use it.  Otherwise, just print the error message to stderr.
     * @param	severity	The severity of the error.
     * @param	msg		The error message itself.
     */
    public void error(int severity, String msg) {
	int tsev = severity;
	// maxSeverity holds the highest severity number reported so far, so the unknown-name path can
	// still raise it.
	if (tsev > maxSeverity) maxSeverity = tsev;
	++nerrors;
	String name;
	switch (severity) {
	case OK:
	    name = "";
	    break;
	case WARNING:
	    name = "*** Warning:";
	    break;
	case SERIOUS:
	    name = "*** Error:";
	    break;
	case SYNTAX:
	    name = "*** Syntax error:";
	    break;
	case FATAL:
	    name = "*** Fatal error:";
	    break;
	default:
	    name = "*** unknown error:";
	    break;
	}
	errorGuts(severity, name, msg);
    }

    /**
     * Do the classes communication with the error function.
     * @param	severity	The severity of the error.
     * @param	severityname	The severity name (string).
     * @param	msg		The error message itself.
     */
    private void errorGuts(int severity, String severityname, String msg) {
	if (errorfunc != null)
	    errorfunc.parserError(this, severity, severityname, msg);
	else
	    System.err.println(severityname + "  " + msg);
    }

    /**
     * Enumerate the reserved words associated with this parser.
     * @param	handler			The parser enumeration handler.
     * @param	rock			The rock to pass to the parser enumeration
     *					handler.
     */
    public void enumerateReservedWords(ParserEnumHandler handler, Object rock){
	int nnames = tables.num_tokens;
	String[] names = tables.names;
	for (int i = 0; i < nnames; i++) {
	    String name = names[i];
	    int nameOffset = 0;
	    // Skips internal names: setXxxx, error, quoted literals and $end. A tok prefix is removed
	    // before case inversion.
	    switch (name.charAt(0)) {
	    case 's':
		if (name.startsWith("set"))	/* setXxxx */
		    continue;
		break;
	    case 'e':
		if (name.equals("error"))	/* error */
		    continue;
		break;
	    case 't':
		if (name.startsWith("tok"))	/* tokXxxx */
		    nameOffset = 3;
		break;
	    case '\'':			/* 'c' */
	    case '\"':			/* "string" */
	    case '$':			/* $end */
		continue;
	    }
	    int len = name.length();
	    char[] buf = new char[len - nameOffset];
	    name.getChars(nameOffset, len, buf, 0);
	    // Swaps upper and lower case letters and leaves other characters alone, so "tokAnd"
	    // reaches the handler as "aND".
	    for (int j = 0; j < buf.length; j++) {
		if (Character.isUpperCase(buf[j]))
		    buf[j] = Character.toLowerCase(buf[j]);
		else if (Character.isLowerCase(buf[j]))
		    buf[j] = Character.toUpperCase(buf[j]);
	    }
	    // The index passed is the token's own number in names, not a count of the words reported.
	    handler.parserEnumHandler(rock, String.copyValueOf(buf), i);
	}
    }

    /**
     * Translate a token name into a token number.
     * @param	name			The token name.
     * @return				The token number.
     */
    public int tokenNumberFromName(String name) {
	int nmlen = name.length();
	int nnames = tables.num_tokens;
	String[] names = tables.names;
	for (int i = 0; i < nnames; i++) {
	    String tnm = names[i];
	    // A quoted literal also matches its unquoted text, so "+" finds the entry '+'.
	    if (name.equals(tnm)) {
		return i;
	    } else if ((tnm.charAt(0) == '\'' || tnm.charAt(0) == '\"') &&
		nmlen == tnm.length() - 2 &&
		name.regionMatches(0, tnm, 1, nmlen)) {
		return i;
	    }
	}
	// Unknown names give 0, the end-of-input token, so callers cannot tell them apart from $end.
	return 0;  /* map to $end */
    }

    /**
     * Output debugging information about the current state of the machine.
     * @param	desc	The parser tables.
     * @param	state	The current DFA state.
     * @param	pendtok	The next token to process.
     * @param	errorstate The error state.
     */
    private void debugstate(ParserTables desc, int state,
			    int pendtok, int errorstate) {
	if (pendtok == -1)
	    System.out.print("(" + state + ",--)");
	else if (pendtok < 0 || pendtok >= desc.num_tokens+desc.num_nt)
	    System.out.print("(" + state + ",#" + pendtok + ")");
	else
	    System.out.print("(" + state + "," + desc.names[pendtok] + ")");
	if (errorstate != 0)
	    System.out.print("  {err:" + errorstate + "}");
	System.out.flush();
    }

    /**
     * Output debugging information about a shift operation.
     * @param	desc			The parser tables.
     * @param	tact			The next DFA state
     */
    private void debugshift(ParserTables desc, int tact) {
	System.out.println(":   shift to state " + tact);
	System.out.flush();
    }

    /**
     * Output debugging information about a reduction.
     * @param	desc			The parser tables.
     * @param	rule			The rule to reduce by.
     * @param	revealedstate		The state on top of the stack after
     *					popping the rule's right hand side.
     * @param	newstate		The new DFA state.
     */
    private void debugreduce(ParserTables desc, int rule,
			     int revealedstate, int newstate) {
	System.out.println(":   reduce   " + revealedstate + "->" + newstate);
	if (desc.rhs == null)
	    System.out.print("\t\trule " + rule +
			     " produces non-terminal:  " +
			     desc.names[desc.lhs[rule]]);
	else {
	    System.out.print("\t\tuse rule " + rule + ",  " +
			     desc.names[desc.lhs[rule]] + "  :");
	    for (int i = 0; i < desc.rhssz[rule]; i++)
		System.out.print("  " +
				 desc.names[desc.rhs[desc.rhsx[rule] + i]]);
	}
	System.out.println("");
	System.out.flush();
    }

    /**
     * Output debugging information about a parse stack pop.
     * @param	desc			The parser tables.
     * @param	state			The state being popped.
     */
    private void debugflush(ParserTables desc, int state) {
	System.out.println("\t\tpop state " + state);
	System.out.flush();
    }

    /**
     * Output a newline.
     */
    private void debugnewline() {
	System.out.println("");
	System.out.flush();
    }

    /**
     * Parse the input stream.
     * @param	lexer			The lexer that will provide the symbols.
     * @param	lexrock			The rock for the lexer.
     * @return				The maximum error severity.
     */
    public int parse(ParserLexer lexer, Object lexrock) {
	ParserTables desc = tables;
	int nstelts = 100;
	int StateStack[] = new int[nstelts];
	int ssindex = -1;
	int ssend = nstelts - 1;
	ParserToken ValueStack[] = new ParserToken[nstelts];
	for (int i = 0; i < nstelts; i++)
	    ValueStack[i] = desc.newelt();
	int vsindex = -1;

	ParserToken pendval = desc.newelt();
	ParserToken tval = desc.newelt();
	short pendtok = NOTOK;

	int tact, x, tstate;
	int rlen;

	// Each pass pushes the current state and the value that led to it; a shift sets tstate and
	// tval and loops back here to push them.
	for (tstate = 0; tstate != desc.final_state; ) {
	    boolean ooops = false;

	    ++ssindex; ++vsindex;
	    // The stacks grow by doubling before the push reaches the last slot, so index ssend is
	    // never written; 100 becomes 200, then 400.
	    if (ssindex >= ssend) {
		int oldval = nstelts;
		nstelts *= 2;
		ssend = nstelts - 1;
		StateStack = realloc(StateStack, nstelts);
		ValueStack = realloc(ValueStack, nstelts);
		// Only the new upper half gets fresh tokens, because realloc copies the old references and
		// leaves the added slots null.
		for (int i = oldval; i < nstelts; i++)
		    ValueStack[i] = desc.newelt();
	    }
	    StateStack[ssindex] = tstate;
	    ValueStack[vsindex].copyFrom(tval);
	    x = desc.actx[tstate];
	    // A state flagged defflag has one action whatever the lookahead, so no token is read from
	    // the lexer here.
	    if (x == desc.defflag) {
		tact = desc.defred[tstate];
		if (DebugFlag)
		    debugstate(desc, tstate, pendtok, errorstate);
	    } else {
		if (pendtok == NOTOK)
		    pendtok = lexer.yylex(lexrock, pendval);
		if (DebugFlag)
		    debugstate(desc, tstate, pendtok, errorstate);
		x += pendtok;
		// The table is packed and shared, so an entry at actx[state] + token belongs to this state
		// only if valid[] holds the same token; otherwise the state's default reduction applies.
		if (x < 0 || x > desc.table_max || desc.valid[x] != pendtok)
		    tact = desc.defred[tstate];
		else {
		    tact = desc.table[x];
		    // A positive entry is a shift and a negative one is a reduction by -entry. Zero or
		    // defflag means default reduction or error.
		    if (tact > 0) {
			// Every token shifted counts down errorstate, so after three shifts with no new error
			// the parser leaves recovery mode.
			if (errorstate > 0)
			    --errorstate;
			tstate = tact;
			tval.copyFrom(pendval);
			if (DebugFlag)
			    debugshift(desc, tact);
			pendtok = NOTOK;
			continue;
		    } else if (tact == 0)
			tact = desc.defred[tstate];
		    else if (tact != desc.defflag)
			tact = -tact;
		}
	    }
	    if (tact > 0) {
		rlen = desc.rhssz[tact];
		// The default value of the reduced symbol is the first value of the right hand side. With
		// rlen 3 and vsindex 10 it is ValueStack[8].
		tval.copyFrom(ValueStack[vsindex - (rlen - 1)]);
		// The action code reports what it wants through its return value; any value outside the
		// listed cases, OK included, falls through to a normal reduction.
		x = desc.actions.reduceActions(tact, tval,
					       vsindex - (rlen - 1),
					       ValueStack, vsindex,
					       this);
		switch (x) {
		case ACCEPT:
		    pop(ValueStack, vsindex);
		    return maxSeverity;
		case ABORT:
		    pop(ValueStack, vsindex);
		    return maxSeverity;
		case ERROR:
		    ooops = true;
		    break;
		case CLEARIN:
		    pendtok = NOTOK;
		    break;
		case ERROROK:
		    errorstate = 0;
		    break;
		case CLINEROK:
		    pendtok = NOTOK;
		    errorstate = 0;
		    break;
		case CLINERR:
		    pendtok = NOTOK;
		    ooops = true;
		    break;
		}
		if (!ooops) {
		    // Pops the right hand side. The goto is then taken from the state that is revealed,
		    // keyed the same way as the action table but checked against that state.
		    vsindex -= rlen;  ssindex -= rlen;
		    if (ssindex < 0) {
			error(FATAL, "Stack underflow");
			maxSeverity = FATAL;
			return maxSeverity;
		    }
		    // Non-terminals are numbered after the terminals, so subtracting num_tokens gives the
		    // index into nextx and defnext.
		    x = desc.lhs[tact] - desc.num_tokens;
		    tstate = desc.nextx[x];
		    if (tstate == desc.defflag)
			tstate = desc.defnext[x];
		    else {
			tstate += StateStack[ssindex];
			if (tstate < 0 ||
			    tstate > desc.table_max ||
			    desc.valid[tstate] != StateStack[ssindex])
			    tstate = desc.defnext[x];
			else
			    tstate = desc.table[tstate];
		    }
		    if (DebugFlag)
			debugreduce(desc, tact, StateStack[ssindex], tstate);
		    continue;
		}
	    }
	    /* error */
	    if (!ooops) {
		// Still in recovery (errorstate 3 equals ERROR) and no action fits: drop the lookahead and
		// try again, but give up at end of input so the loop cannot spin.
		if (errorstate == ERROR) {
		    if (pendtok == 0) { /* restarted with $end */
			pop(ValueStack, vsindex);
			return maxSeverity;	/* out of token */
		    }
		    pendtok = NOTOK;
		    /* back up in for more reductions */
		    tstate = StateStack[ssindex];
		    --ssindex;
		    tval.copyFrom(ValueStack[vsindex]);
		    --vsindex;
		    if (DebugFlag)
			debugnewline();
		    continue;
		} 			/* attempt recovery */
		else if (errorstate == 0)
		    error(SYNTAX, _rb.getString("ParseException.syntaxError"));
	    }
	    if (maxSeverity < SERIOUS)
		maxSeverity = SERIOUS;
	    // Pops states until one can shift the 'error' token. Each discarded value is handed to
	    // killval so its owner can release it.
	    while (ssindex > 0) {
		x = desc.actx[StateStack[ssindex]];
		if (x != desc.defflag) { /* find `error' */
		    x += ERRORTOK;
		    if (x >= 0 && x <= desc.table_max &&
			desc.valid[x] == ERRORTOK)
			break;
		}
		if (DebugFlag)
		    debugflush(desc, StateStack[ssindex]);
		--ssindex;
		if (killval != null)
		    killval.killValue(this, ValueStack[vsindex]);
		--vsindex;
	    }
	    // Stops when the stack is down to the start state. State 0 is never checked for an error
	    // action.
	    if (ssindex <= 0) {	/* parser fell off the stack */
		pop(ValueStack, vsindex);
		return maxSeverity;
	    }
	    // x still holds the index of that state's 'error' entry. Shifting it and setting
	    // errorstate to 3 needs three good shifts before errors are reported again.
	    tstate = desc.table[x];
	    errorstate = 3;
	}
	return maxSeverity;
    }

    /**
     * Hand every value left on the value stack to the kill function.
     */
    private void pop(Object ValueStack[], int vsindex) {
	if (killval != null) {
	    for (; vsindex >= 0; --vsindex)
		killval.killValue(this, ValueStack[vsindex]);
	}
    }

    private int[] realloc(int[] arr, int len) {
	if (len <= 0)
	    return arr;
	if (arr == null)
	    return new int[len];
	if (arr.length >= len)
	    return arr;
	else {
	    int[] newarr = new int[len];
	    System.arraycopy(arr, 0, newarr, 0, arr.length);
	    return newarr;
	}
    }

    private ParserToken[] realloc(ParserToken[] arr, int len) {
	if (len <= 0)
	    return arr;
	if (arr == null)
	    return new ParserToken[len];
	if (arr.length >= len)
	    return arr;
	else {
	    ParserToken[] newarr = new ParserToken[len];
	    System.arraycopy(arr, 0, newarr, 0, arr.length);
	    return newarr;
	}
    }

    public void setRock(Object r) { rock = r; };
    public Object getRock() { return rock; };

    /**
     * The error function to use for reporting errors.
     */
    private ParserError errorfunc;
    public void setErrorFunc(ParserError err) {errorfunc = err; };
    public int getErrorState() { return errorstate; };

    /**
     * The error state.
     */
    private int errorstate = 0;

    private ParserKill killval = null;
    public void setKillVal(ParserKill kv) { killval = kv; };
    public ParserKill getKillVal() { return killval; };

    /**
     * The maximum error message severity level so far this pass.
     */
    private int maxSeverity = 0;
    public void setMaxSeverity(int s) { maxSeverity = s; };
    public int getMaxSeverity() { return maxSeverity; };

    /**
     * Number of errors so far this pass.
     */
    private int nerrors = 0;
    public void setNErrors(int n) { nerrors = n; };
    public int getNErrors() { return nerrors; };

    public String[] getTokenNames() { return tables.names; };
    public int getNTokens() { return tables.num_tokens; };

    public void setTables(ParserTables t) {tables = t; };
    public int translateTokenNumber(int x) {
	// A lexer result of -1 means end of input (0). Out-of-range numbers map to num_tokens +
	// num_nt, one past every real symbol.
	if (x == -1)
	    return 0;
	else if (x < 0 || x > tables.max_user_token)
	    return tables.num_tokens + tables.num_nt;
	else
	    return tables.translate[x];
    }

    /**
     * An OK from a reduce action.
     */
    public static void OK() {throw new ParserBreak(OK);};
    /**
     * An ACCEPT from a reduce action.
     */
    public static void ACCEPT() {throw new ParserBreak(ACCEPT);};
    /**
     * An ABORT from a reduce action.
     */
    public static void ABORT() {throw new ParserBreak(ABORT);};
    /**
     * An ERROR from a reduce action.
     */
    public static void ERROR() {throw new ParserBreak(ERROR);};
    /**
     * A CLEARIN from a reduce action.
     */
    public static void CLEARIN() {throw new ParserBreak(CLEARIN);};
    /**
     * An ERROROK from a reduce action.
     */
    public static void ERROROK() {throw new ParserBreak(ERROROK);};
    /**
     * A CLINEROK from a reduce action.
     */
    public static void CLINEROK() {throw new ParserBreak(CLINEROK);};
    /**
     * A CLINERR from a reduce action.
     */
    public static void CLINERR() {throw new ParserBreak(CLINERR);};

    protected Class makeClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException ex) {
	    throw new Error(ex.toString());
	}
    }

    /*
     * Types and ranges of integers.
     */
    public static final int NUM_32 = 1;
    public static final int NUM_64 = 2;
    public static final int NUM_FLOAT = 3;
    
    /**
     * As a signed Java byte, (byte)-1 has the value -1; code that wants an unsigned maximum must
     * mask it with 0xFF.
     */
    public static final byte BYTE_MAX = (byte)-1;
    public static final byte BYTE_MIN = (byte)0;

    public static final short SHORT_MAX = Short.MAX_VALUE;
    public static final short SHORT_MIN = Short.MIN_VALUE;

    public static final int INT_MAX = Integer.MAX_VALUE;
    public static final int INT_MIN = Integer.MIN_VALUE;
    
    public static final double FLOAT_MAX = (float) 3.4028234663852886e+38;
    public static final double FLOAT_MIN = (float) 1.1754943508222875e-38;

    public static final long LONGLONG_MAX = Long.MAX_VALUE;
    public static final long LONGLONG_MIN = Long.MIN_VALUE;

    /**
     * Reads a number at index in s: decimal or hexadecimal (0x) digits, or a floating point number
     * (with '.' or an exponent). An 'L' suffix makes an integer 64 bit, an 'F' or 'D' suffix makes
     * it floating point.
     * @param	s		The text.
     * @param	index		Where the number starts.
     * @param	integral	Receives an integer value.
     * @param	floating	Receives a floating point value.
     * @param	extent		Receives the number of characters read.
     * @param	negate		True if the number is negated (it followed a '-').
     * @return			NUM_32, NUM_64 or NUM_FLOAT, or 0 if there is no valid number.
     */
    public static int parseNumber(String s, int index, BrokerLongHolder integral,
				  BrokerDoubleHolder floating, BrokerIntHolder extent,
				  boolean negate) {
	int i = index, n = s.length();
	boolean hex = false, isFloat = false, isLong = false;
	if (i + 1 < n && s.charAt(i) == '0' && (s.charAt(i + 1) == 'x' || s.charAt(i + 1) == 'X')) {
	    hex = true;
	    i += 2;
	    while (i < n && Character.digit(s.charAt(i), 16) >= 0)
		i++;
	} else {
	    while (i < n && Character.isDigit(s.charAt(i)))
		i++;
	    if (i < n && s.charAt(i) == '.') {
		isFloat = true;
		i++;
		while (i < n && Character.isDigit(s.charAt(i)))
		    i++;
	    }
	    if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
		int j = i + 1;
		if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-'))
		    j++;
		if (j < n && Character.isDigit(s.charAt(j))) {
		    isFloat = true;
		    i = j;
		    while (i < n && Character.isDigit(s.charAt(i)))
			i++;
		}
	    }
	}
	String digits = s.substring(index + (hex ? 2 : 0), i);
	if (digits.length() == 0 || digits.equals("."))
	    return 0;
	if (i < n && (s.charAt(i) == 'l' || s.charAt(i) == 'L') && !isFloat) {
	    isLong = true;
	    i++;
	} else if (i < n && !hex && "fFdD".indexOf(s.charAt(i)) >= 0) {
	    isFloat = true;
	    i++;
	}
	// a letter or digit right after the number makes it invalid
	if (i < n && Character.isLetterOrDigit(s.charAt(i)))
	    return 0;
	extent.value = i - index;
	if (isFloat) {
	    floating.value = Double.parseDouble(digits);
	    if (negate)
		floating.value = -floating.value;
	    return NUM_FLOAT;
	}
	java.math.BigInteger v = new java.math.BigInteger(digits, hex ? 16 : 10);
	if (negate)
	    v = v.negate();
	if (v.bitLength() > 63)
	    return 0;
	integral.value = v.longValue();
	if (!isLong && integral.value >= INT_MIN && integral.value <= INT_MAX)
	    return NUM_32;
	return NUM_64;
    }

}
