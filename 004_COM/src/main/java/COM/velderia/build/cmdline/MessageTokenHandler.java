package COM.velderia.build.cmdline;

import COM.velderia.api.util.lexer.JavaLexer;
import COM.velderia.api.util.lexer.Token;

/**
  * A <code>TokenHandler</code> implementation that looks for string literals
  * that are arguments of <blockquote><pre>
  * msg(...)</pre></blockquote>
  * The message keys are searched for in a <code>Hashtable</code>.  The keys
  * that are found are appended to the owning <code>MsgMatch</code> instance's
  * Vector of used messages.
  *
  * @see        TokenHandler
  * @see        MsgMatch#usedMessages
  */
class MessageTokenHandler implements TokenHandler {

    private MsgMatch match;

    // State used to parse keys:
    private int state = 0;  // idle: looking for "msg", "getString", etc.
    /**
     * Once set, later missing keys in the same file skip the file-name header, so silent output
     * names each file only once.
     */
    private boolean gotError;


    /**
      * Construct a message token handler instance.
      *
      * @param    match  The owning <code>MsgMatch</code> instance.
      */
    public MessageTokenHandler(MsgMatch match) {
	this.match = match;
    }


    /**
      * Handle a token.
      *
      * @param    id  The token's type.
      * @param    token  The token.
      */
    public boolean handleToken(int id, Token token) {

	switch (state) {
	case 0:  // idle
	    // The handler is a small state machine: key method name, then '(', then a string literal
	    // as the first argument.
	    if (isKeyIdentifier(id, token.value))
		state = 1;
	    break;

	case 1:  // got "msg" or "getString", looking for LPAREN
	    if (id == 40)  // '('
		state = 2;

	    else if (!isKeyIdentifier(id, token.value))
		state = 0;
	    break;

	// Only a literal first argument counts; a variable or expression there is ignored without
	// error.
	case 2:  // got ?msg(, looking for STRING
	    if (id == JavaLexer.STRING) {  // string literal
		String key = (String)token.value;
		if (match.getMessages().containsKey(key)) {
		    // A key can be appended many times; duplicates are harmless because removal is by key.
		    match.getUsedMessages().addElement(key);
		    
		} else {
		    if (match.isSilent() && !gotError)
			match.printerr(match.getFileName());
		    match.printerr("  line " + token.linenum + ": \"" 
		      + MsgMatch.escape(key) + "\" (missing)");
		    gotError = true;
		    match.incrErrors();
		}
	    }
	    state = 0;
	    break;
	}

	// Always true, so a missing key never stops the parse of the file.
	return true;
    }


    /**
      * Return whether the specified token is a method to indicate a message
      * key (e.g. "getString" or "msg").
      */
    private boolean isKeyIdentifier(int id, Object value) {
	if (id == JavaLexer.IDENTIFIER) {  // identifier
	    String str = (String)value;
	    if (str.equals("msg") || str.equals("getString")
	      || str.equals("lookup") || str.equals("localizedMessage"))
		return true;
	}
	return false;
    }
}
