package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Linked list of declarations. On the head, next is the first element and tail the last. tail is
 * meaningful only after the first append.
 */
class Sequence {
    private ADLRock rock;   // to call error routines
    public Sequence next;
    public Sequence tail;
    private static final String REQUIRED = "REQUIRED";
    private static final String OPTIONAL = "OPTIONAL";
    private static final String FILLED = "FILLED";

    // make new one, create head.
    public Sequence(ADLRock r) {
	rock = r;
    }

    public void append(Sequence s) {
	// A null append prints a stack trace and leaves the list unchanged.
	if (s == null) {
	    Error e = new Error("tried to append null to a sequence");
	    e.printStackTrace();
	} else {
	    if (next == null) {
		next = s;
	    } else {
		tail.next = s;
	    }
	    tail = s;
	}
    }

    protected void actionError(String s, Token t) {
 	rock.actionError(s, t);
    }

    // One of the token types in the sequence that was passed in.
    // Used to provide more accurate error reporting.
    protected void checkInitializers(Token element,
				     String[] requiredFields,
				     String[] optionalFields) {
	Hashtable fields = new Hashtable();
	// Load the two sets into our Hashtable
	if (requiredFields != null) {
	    for(int i = 0; i < requiredFields.length; ++i) {
		fields.put(requiredFields[i], REQUIRED);
	    }
	}
	// Optional names are loaded after required ones, so a name in both lists ends up OPTIONAL.
	if (optionalFields != null) {
	    for(int i = 0; i < optionalFields.length; ++i) {
		fields.put(optionalFields[i], OPTIONAL);
	    }
	}
	// Walk through our element list, check for unexpected fields
	// and for duplicates.
	for(Sequence seq = (Sequence)element.obj; seq != null; seq = seq.next) {
	    if (seq instanceof Initializer) {
		Initializer init = (Initializer)seq;
		String name = init.getName();
		String status = (String)fields.get(name);
		if (status == null) {
		    actionError(ADLRock.msg("Sequence.unexpectedField", name, commaList(requiredFields, optionalFields)), init.id);
		} else if (status.equals(FILLED)) {
		    actionError(ADLRock.msg("Sequence.duplicateField", name), init.id);
		} else {
		    fields.put(name, FILLED);
		}
	    }
	}
	// Walk through our hashtable, looking for any remaining REQUIREDs.
	Enumeration e = fields.keys();
	while(e.hasMoreElements()) {
	    String name = (String)e.nextElement();
	    String status = (String)fields.get(name);
	    if (status.equals(REQUIRED)) {
		actionError(ADLRock.msg("Sequence.missingField", name), element);
	    }
	}
	return;
    }

    // pretty-print a list of fields separated by commas.
    private String commaList(String[] s1, String[] s2) {
	// Required names come before optional ones in the list.
	int i, count = 0;
	StringBuffer list = new StringBuffer();
	if (s1 != null) {
	    for(i = 0; i < s1.length; ++i) {
		if (count != 0) {
		    list.append(ADLRock.msg("Sequence.commaListSeparator"));
		}
		list.append(s1[i]);
		++count;
	    }
	}
	if (s2 != null) {
	    for(i = 0; i < s2.length; ++i) {
		if (count != 0) {
		    list.append(ADLRock.msg("Sequence.commaListSeparator"));
		}
		list.append(s2[i]);
		++count;
	    }
	}
	return list.toString();
    }

    public String toString() {
	return "[next=" + (next == null ? "null" : "!null") + " tail=" + (tail == null ? "null" : "!null") + "]";
    }
    
    public void printTree(int indent) {
	if (next != null)
	    next.printTree(indent);
    }
    
    protected void indent(int amount) {
	for(int i = 0; i < amount; i++) 
	    System.out.print(" ");
    }
}
