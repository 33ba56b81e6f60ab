/*
 * Turns a parsed ADL file into one BrokerCompleteCollection. The constructor copies the
 * declarations token and, in a single pass over its linked Sequence chain, sorts the object each
 * declaration built in its own constructor into a Vector per kind. Each non-empty Vector is then
 * copied into the matching array field. Declarations of any other kind, such as gateway, import or
 * infoset declarations, are skipped. getCompleteCollection only returns the result built at
 * construction.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAccessControlList;
import COM.velderia.api.client.BrokerCompleteBroker;
import COM.velderia.api.client.BrokerCompleteClient;
import COM.velderia.api.client.BrokerCompleteClientGroup;
import COM.velderia.api.client.BrokerCompleteCollection;
import COM.velderia.api.client.BrokerCompleteEventType;
import COM.velderia.api.client.BrokerCompleteServer;
import COM.velderia.api.util.lexer.Token;

import java.util.Vector;

/**
 * Class <Code>Goal</Code> represents a top-level ADL definition.  A
 * goal is a collection of declarations.
 */
public class Goal extends Sequence {
    /**
     * Copy of the token whose obj is the head of the declaration chain; the constructor always
     * sets it, so it is never null.
     */
    private Token decls;
    private BrokerCompleteCollection completeCollection;

    public Goal(ADLRock rock, Token decls) {
	super(rock);

	this.decls = new Token(decls);
	// The collection is built from the copied token, so changes made later to the caller's token
	// do not reach it.
	completeCollection = makeCompleteCollection(this.decls);
    }

    /**
     * Return a <Code>BrokerCollection</Code> with all the fields
     * filled in.
     */
    public BrokerCompleteCollection getCompleteCollection() {
	return completeCollection;
    }

    private BrokerCompleteCollection makeCompleteCollection(Token source) {
	BrokerCompleteCollection retval = new BrokerCompleteCollection();

	Vector servers = new Vector();
	Vector brokers = new Vector();
	Vector clientGroups = new Vector();
	Vector eventTypes = new Vector();
	Vector clients = new Vector();
	Vector acls = new Vector();

	// A null obj leaves the loop with nothing to do, and no array field is assigned.
	Sequence seq = (Sequence)source.obj;
	while(seq != null) {
	    if(seq instanceof ServerDeclaration) {
		servers.addElement(((ServerDeclaration)seq).getBox());
	    } else if(seq instanceof BrokerDeclaration) {
		brokers.addElement(((BrokerDeclaration)seq).getBox());
	    } else if(seq instanceof ClientGroupDeclaration) {
		clientGroups.addElement(((ClientGroupDeclaration)seq).getBox());
	    } else if(seq instanceof EventTypeDeclaration) {
		eventTypes.addElement(((EventTypeDeclaration)seq).getBox());
	    } else if(seq instanceof ClientDeclaration) {
		clients.addElement(((ClientDeclaration)seq).getBox());
	    } else if(seq instanceof AclDeclaration) {
		// ACL declarations contribute through getAcl, whereas every other kind contributes through
		// getBox.
		acls.addElement(((AclDeclaration)seq).getAcl());
	    }
	    seq = seq.next;
	}

	// An array is assigned only when at least one declaration of that kind was found. For example,
	// two servers and no brokers give a servers array of length 2 and leave the brokers field as
	// constructed, not as an empty array.
	if(servers.size() > 0) {
	    retval.servers = new BrokerCompleteServer[servers.size()];
	    servers.copyInto(retval.servers);
	}
	if(brokers.size() > 0) {
	    retval.brokers = new BrokerCompleteBroker[brokers.size()];
	    brokers.copyInto(retval.brokers);
	}
	if(clientGroups.size() > 0) {
	    retval.client_groups = 
		new BrokerCompleteClientGroup[clientGroups.size()];
	    clientGroups.copyInto(retval.client_groups);
	}
	if(eventTypes.size() > 0) {
	    retval.event_types = new BrokerCompleteEventType[eventTypes.size()];
	    eventTypes.copyInto(retval.event_types);
	}
	if(clients.size() > 0) {
	    retval.clients = new BrokerCompleteClient[clients.size()];
	    clients.copyInto(retval.clients);
	}
	if(acls.size() > 0) {
	    retval.acls = new BrokerAccessControlList[acls.size()];
	    acls.copyInto(retval.acls);
	}
	return retval;
    }

    /**
     * Return a unique <Code>String</Code> representation for this
     * object.  
     * @see Object#toString()
     */
    public String toString() {
	return new String("\n[Goal: decls = "+decls+"\n"+
			  "       super = "+super.toString()+"]");
    }
    
    /**
     * Print a parse tree starting at this object to
     * <Code>System.out</Code>.
     * 
     * @param indent the number of spaces to indent
     */
    public void printTree(int indent) {
	indent(indent);
	System.out.println("Goal");
	// decls itself cannot be null here, so only its obj, the head of the chain, is tested.
	if(decls.obj != null)
	    ((Sequence)decls.obj).printTree(indent+4);
	super.printTree(indent);
    }
}
