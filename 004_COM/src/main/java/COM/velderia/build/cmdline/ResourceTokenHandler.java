package COM.velderia.build.cmdline;

import COM.velderia.api.util.lexer.JavaLexer;
import COM.velderia.api.util.lexer.Token;

import java.util.Hashtable;

/**
  * A <code>TokenHandler</code> implementation that looks for keys and
  * values in a <code>ListResourceBundle</code>.  The keys are placed in
  * the owning <code>MsgMatch</code> instances's
  * <code>Hashtable</code> of messages.
  * If a duplicate is detected, the previous value
  * (a String) is replaced by a <code>DuplicateMarker</code>, and both duplicate
  * messages are inserted into a <code>Vector</code> in the
  * <code>MsgMatch</code> instance.
  *
  * @see        TokenHandler
  * @see        MessageHolder
  * @see        DuplicateMarker
  * @see        MsgMatch#messages
  * @see        MsgMatch#duplicateMessages
  */
class ResourceTokenHandler implements TokenHandler {

    private MsgMatch match;
    /**
     * Until the identifier ListResourceBundle is seen, the first string literal rejects the whole
     * file.
     */
    private boolean isListResourceBundle;

    // State used to parse Java source code
    private int state = 0;  // looking for the first LBRACE
    private String key;

    //
    // Set between a comment containing "{{ msgmatch ignore" and a later
    // comment containing "}}"; messages in between are not recorded.
    //
    private boolean ignoreMessages;


    /**
      * Construct a resource token handler instance.
      *
      * @param    match  The owning <code>MsgMatch</code> instance.
      */
    public ResourceTokenHandler(MsgMatch match) {
	this.match = match;
    }


    /**
      * Handle a token.
      *
      * @param    id  The token's type.
      * @param    token  The token.
      */
    public boolean handleToken(int id, Token token) {

	if (!isListResourceBundle) {
	    if (id == JavaLexer.IDENTIFIER) {  // identifier
		if (((String)token.value).equals("ListResourceBundle"))
		    isListResourceBundle = true;

	    } else if (id == JavaLexer.STRING) {  // string literal
		if (match.isSilent()) {
		    match.printerr("The file \"" + match.getResourceFileName()
		      + "\" is not a list resource bundle.");
		} else 
		    match.printerr("  Not a list resource bundle");
		// Returning false makes parseFile count an error and stop reading this file.
		return false;
	    }
	}

	// Comments still fall through to the state machine, where their ids match no brace or literal
	// and change no state.
	if (id == JavaLexer.NLS_COMMENT) {
	    // Ignore NLS comments
	    return true;

	} else if (id == JavaLexer.COMMENT) {
	    // Don't record messages between "{{ msgmatch ignore" and "}}" comments
	    
	    String comment = (String)token.value;
	    // Ignore regions do not nest; the first comment containing "}}" ends the region.
	    if (!ignoreMessages 
	        && comment.indexOf("{{ msgmatch ignore") != -1) {
		ignoreMessages = true;
	    } else if (ignoreMessages 
	        && comment.indexOf("}}") != -1) {
		ignoreMessages = false;
	    }
	    
	}

	// States follow the nesting: class brace, method or array brace, the contents array, then one
	// { key, value } entry.
	switch (state) {
	case 0:  // looking for LBRACE
	    if (id == 123)  // '{'
		state = 1;
	    break;

	case 1:  // got LBRACE: looking for LBRACE or RBRACE
	    if (id == 123)
		state = 2;

	    else if (id == 125)  // '}'
		state = 0;
	    break;

	case 2:  // got LBRACE LBRACE: looking for the LBRACE of an entry
	    if (id == 123) {
		// Inside the "contents" array, so we can add a message...
		state = 3;

	    } else if (id == 125) {
		// Out of the "contents" array
		state = 1;
	    }
	    break;

	case 3:  // inside an entry, looking for k in ... { k , v }
	    // An entry whose key is not a string literal is skipped entirely, up to its closing brace.
	    if (id == JavaLexer.STRING) {
		key = (String)token.value;
		state = 4;

	    } else
		state = 6;
	    break;

	case 4:  // got k, looking for COMMA
	    if (id == 44)  // ','
		state = 5;
	    else
		state = 6;
	    break;

	case 5:  // got k , looking for STRING value
	    // An ignored or non-literal value is skipped, but the key is neither recorded nor
	    // reported.
	    if (id == JavaLexer.STRING && !ignoreMessages) {
		String value = (String)token.value;
		Hashtable messages = match.getMessages();
		if (messages.containsKey(key)) {
		    // Capture 1st and 2nd duplicate messages:
		    if (messages.get(key) instanceof String) {
			match.getDuplicateMessages().addElement(
			  new MessageHolder(key, (String)messages.get(key)));
			messages.put(key, new DuplicateMarker());
		    }
		    match.getDuplicateMessages().addElement(
		      new MessageHolder(key, value)); 

		} else
		    messages.put(key, value);
	    }
	    state = 6;  // skip the rest of the entry
	    break;

	case 6:  // skipping k ... , ... RBRACE
	    // A nested brace inside an entry value would end the entry early, since braces are not
	    // counted here.
	    if (id == 125)
		state = 2;
	    break;

	case 7:  // never entered
	    if (id == 125)
		state = 1;
	    break;
	}

	return true;
    }
}
