/*
 * Builds a BrokerCompleteServer from a server declaration as soon as the object is constructed.
 * The declaration's child list is first checked against the allowed field names, all of them
 * optional, then walked once. Recognised initializers fill in the server's fields through
 * Initializer getters, nested broker declarations add their finished brokers to the server's
 * broker array, and nested ACL declarations are reported as errors.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerCompleteBroker;
import COM.velderia.api.client.BrokerCompleteServer;
import COM.velderia.api.util.lexer.Token;

import java.util.Vector;

class ServerDeclaration extends Sequence {
    private Token decls;
    private BrokerCompleteServer box;


    private static final String[] optionalServerFields = {
	"name",
	"description",
	"port",
	"logConfig",
	"sslConfig",
	"brokerList",
	"accessControlList"
    };

    public ServerDeclaration(ADLRock rock) {
	this(rock, null);
    }

    public ServerDeclaration(ADLRock rock, Token decls) {
	super(rock);
	this.decls = new Token(decls);
	// The server is built eagerly, so every field error is reported while the constructor runs,
	// and getBox only returns the stored result.
	box = makeCompleteServer(this.decls);
    }

    public BrokerCompleteServer getBox() {
	return box;
    }

    // One of the token types in the sequence that was passed in.
    // Used to provide more accurate error reporting.
    private BrokerCompleteServer makeCompleteServer(Token source) {
	BrokerCompleteServer retval = new BrokerCompleteServer();
	// A null required list makes every field optional; unexpected names and duplicates are
	// reported before any value is read.
	checkInitializers(source, null, optionalServerFields);
	Vector brokers = new Vector();
	for(Sequence seq = (Sequence)source.obj; seq != null; seq = seq.next) {
	    if (seq instanceof Initializer) {
		Initializer init = (Initializer)seq;
		String iName = init.getName();
		// If a duplicate error returns, a repeated field is read again and the later value
		// overwrites the earlier one.
		if (iName.equals("name")) {
		    retval.host_name = init.getStringData();
		} else if (iName.equals("description")) {
		    retval.description = init.getStringData();
		} else if (iName.equals("port")) {
		    retval.port = init.getPortData();
		} else if (iName.equals("brokerList")) {
		    actionError("brokerList not yet supported", init.id);
		} else if (iName.equals("logConfig")) {
		    retval.log_config = init.getLogConfigData();
		} else if (iName.equals("sslConfig")) {
		    retval.ssl_config = init.getSSLConfigData();
		} else if (iName.equals("accessControlList")) {
		    retval.acl = init.getAccessListData();
		}
	    } else if (seq instanceof BrokerDeclaration) {
		BrokerDeclaration bd = (BrokerDeclaration)seq;
		// Each nested broker declaration has already built its own broker, so only its result is
		// collected here, in declaration order.
		brokers.addElement(bd.getBox());
	    } else if (seq instanceof AclDeclaration) {
		AclDeclaration acl = (AclDeclaration)seq;
		actionError("acl declaration in server not yet supported",
			    acl.getIdToken());
	    }
	}
	// With no nested brokers the brokers field is left as the new BrokerCompleteServer set it.
	if (brokers.size() > 0) {
	    retval.brokers = new BrokerCompleteBroker[brokers.size()];
	    brokers.copyInto(retval.brokers);
	}
	return retval;
    }

    public String toString() {
	return "\n[ServerDeclaration:  decls = " + decls + "\n" +
	       "                     super = " + super.toString() + "]";
    }
    
    public void printTree(int indent) {
	indent(indent);
	System.out.println("ServerDeclaration");
	if (decls != null)
	    ((Sequence)decls.obj).printTree(indent + 4);
	super.printTree(indent);
    }
}
