/*
 * Turns a parsed client declaration, made of an identifier token and a token whose obj is a chain
 * of Sequence nodes, into a BrokerCompleteClient during construction. The constructor copies both
 * tokens and builds the result right away, so getBox needs no further call first.
 * makeCompleteClient fills a BrokerClientInfo from each Initializer in the chain, matched by name,
 * and takes the infoset from an InfosetDeclaration node. Subscriptions go on the complete client
 * itself. toString and printTree render the node as text.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerClientInfo;
import COM.velderia.api.client.BrokerCompleteClient;
import COM.velderia.api.util.lexer.Token;

class ClientDeclaration extends Sequence {
	private Token id, struct;
	private BrokerCompleteClient box;

	/**
	 * Handed to checkInitializers together with the optional list before any field value is read.
	 */
	private final static String[] requiredClientFields = {
		"clientGroup",
		"appName",
		"canShareState"
	};
	
	private final static String[] optionalClientFields = {
		"stateShareLimit",
		"highPubSeqn",
		"subscriptions",
		"infoset",
		"userName",
		"authenticatorName",
		"accessLabel",
		"accessLabelHint",
		"sharedEventOrdering",
		"forcedReconnect",
		"ackVolatile",
		"clientStorage",
		"clientLifecycle"
	};
	
	public ClientDeclaration(ADLRock rock, Token id, Token struct) {
		super(rock);
		this.id     = new Token(id);
		this.struct = new Token(struct);
		// Built from the copied tokens, so the box is complete once the constructor returns.
		this.box    = makeCompleteClient(this.id, this.struct);
	}

	public String getName() {
		return (String) id.value;
	}
	
	public BrokerCompleteClient getBox() {
		return box;
	}
	
	private BrokerCompleteClient makeCompleteClient(Token id, Token source) {
		BrokerClientInfo       info   = new BrokerClientInfo();
		info.client_id                = (String) id.value;
		info.shared_event_ordering    = "Publisher"; // default, so the field is never null
		BrokerCompleteClient retval   = new BrokerCompleteClient(info);

		// Runs before the loop, so names are checked against both lists before any branch below
		// reads a value.
		checkInitializers(source, requiredClientFields, optionalClientFields);
		// Walks the chain in source order through next. When a name appears twice, the later
		// initializer's assignment wins. Names with no branch here, such as infoset written as an
		// initializer, are passed over.
		for(Sequence seq = (Sequence) source.obj; seq != null; seq = seq.next) {
			if(seq instanceof Initializer) {
				Initializer init = (Initializer) seq;
				String name = init.getName();
				
				if(name.equals("clientGroup")) {
					info.client_group = init.getStringData();
				} else if(name.equals("appName")) {
					info.app_name = init.getStringData();
				} else if(name.equals("canShareState")) {
					info.can_share_state = init.getBooleanData();
				} else if(name.equals("stateShareLimit")) {
					info.state_share_limit = init.getStateShareLimitData();
				} else if(name.equals("highPubSeqn")) {
					info.high_pub_seqn = init.getHighPubSeqnData();
				} else if(name.equals("userName")) {
					info.user_name = init.getStringData();
				} else if(name.equals("authenticatorName")) {
					info.authenticator_name = init.getStringData();
				} else if(name.equals("accessLabel")) {
					// The short argument selects the element type for getTypedArrayData, and the
					// result is cast to short[].
					info.access_label = (short[]) init.getTypedArrayData((short) 296);
				} else if(name.equals("subscriptions")) {
					// Subscriptions are stored on the complete client, not on info.
					retval.subscriptions = init.getSubscriptionArrayData();
				} else if(name.equals("sharedEventOrdering")) {
					info.shared_event_ordering = init.getSharedEventOrderingData();
				} else if(name.equals("forcedReconnect")) {
					info.forced_reconnect = init.getBooleanData();
				} else if(name.equals("ackVolatile")) {
					info.ack_volatile = init.getBooleanData();
				} else if(name.equals("clientStorage")) {
					init.getStorageTypeData();
					// The stored string is the initializer's own token value, read after the
					// storage-type call.
					info.client_storage = (String) init.data.value;
				} else if(name.equals("clientLifecycle")) {
					init.getLifeCycleData();
					info.client_lifecycle = (String) init.data.value;
				}
			} else if(seq instanceof InfosetDeclaration) {
				// If more than one infoset declaration appears, the last one is kept.
				retval.infoset = ((InfosetDeclaration) seq).getInfoset();
			}
		}
		
		return retval;
	}
	
	public String toString() {
		return "\n[ClientDeclaration: id     = "+id+"\n"+
			   "                    struct = "+struct+"\n"+
			   "                    box    = "+box+"\n"+
			   "                    super  = "+super.toString()+"]";
	}

	public void printTree(int indent) {
		indent(indent);
		System.out.println("ClientDeclaration: id="+id.value);
		((Sequence) struct.obj).printTree(indent+4);
		super.printTree(indent);
	}
}
