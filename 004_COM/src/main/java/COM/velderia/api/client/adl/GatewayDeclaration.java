package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerCompleteTerritoryGateway;
import COM.velderia.api.client.BrokerSubscription;
import COM.velderia.api.client.BrokerTerritoryGatewayInfo;
import COM.velderia.api.util.lexer.Token;

/**
 * <p> A GatewayDeclaration is an Actigram Definition Language
 * construct which defines a gateway. You can get the mirror image of
 * this definition using getBox().
 *
 * @see BrokerCompleteTerritoryGateway
 */
class GatewayDeclaration extends Sequence {
    private Token name;
    private Token decls;
    private BrokerCompleteTerritoryGateway box;
    
    /**
     * Every gateway declaration must set both of these; checkInitializers is given this list
     * before any value is read.
     */
    private final static String [] requiredGatewayFields = {"remoteHost",
							    "remoteBroker"};
    
    /**
     * Any initializer named in neither list is left to checkInitializers; the loop below reads
     * only names from these two lists.
     */
    private final static String [] optionalGatewayFields= {
	"remoteBrokerDescription", 
	"authenticationType",
    	"requiredEncryption",
	"remoteCanPublish",
	"remoteCanSubscribe",
	"accessControlList"};
    
    public GatewayDeclaration(ADLRock rock, Token name) {
	// Passes a null decls, which the three-argument constructor copies into a Token as it stands.
	this(rock, name, null);
    }
    
    public GatewayDeclaration(ADLRock rock, Token name, Token decls) {
        super(rock);
        
	this.name = new Token(name);
	// The tokens are copied before the box is built, so the box is made from these copies.
	this.decls = new Token(decls);
	
	// Let's actually make the actigram
	box = makeCompleteTerritoryGateway(this.name,this.decls);
    }
    
    /** Returns the name of this gateway. */
    public String getName() {
	return (String)name.value;
    }
    
    /** Returns a mirror image of this gateway. */
    public BrokerCompleteTerritoryGateway getBox() {
	return box;
    }
    
    private BrokerCompleteTerritoryGateway 
	makeCompleteTerritoryGateway(Token id, Token source) {
	// Create it with the name; -1 leaves authentication and encryption unspecified
	BrokerTerritoryGatewayInfo info = new BrokerTerritoryGatewayInfo();
	info.remote_territory_name = (String)id.value;
	// Stays -1 unless an authenticationType initializer sets it.
	info.auth_type = -1;
	info.encrypt_level = -1;
	BrokerCompleteTerritoryGateway retval = 
	    new BrokerCompleteTerritoryGateway(info);
	
	// Check the Initializers
	checkInitializers(source,
	         requiredGatewayFields,
		 optionalGatewayFields);
	
	// Now load in the values
	Sequence seq = (Sequence)source.obj;
	String iName;
	// Walks the initializer list in order; if a name appears twice, the later value overwrites the
	// earlier one.
	while(seq != null) {
	    // Entries that are not Initializers are skipped without error.
	    if(seq instanceof Initializer) {
		Initializer init = (Initializer)seq;
		
		iName = init.getName();
		
		if(iName.equals("remoteHost"))
		    retval.info.remote_host_name = 
			init.getStringData();
		else if(iName.equals("remoteBroker"))
		    retval.info.remote_broker_name = 
			init.getStringData();
		else if(iName.equals("remoteBrokerDescription"))
		    retval.info.remote_broker_description = 
			init.getStringData();
		else if(iName.equals("authenticationType"))
		    retval.info.auth_type = 
			init.getAuthenticationTypeData();
		else if(iName.equals("requiredEncryption"))
		    retval.info.encrypt_level = 
			init.getRequiredEncryptionData();
		else if(iName.equals("remoteCanPublish"))
		    retval.remote_can_publish = 
			init.getEventTypeNameArrayData();
		else if(iName.equals("remoteCanSubscribe")) {
		    // remoteCanSubscribe takes either plain event type names or full subscriptions; plain
		    // names become subscriptions with a null filter.
		    if (init.isEventTypeNameArrayData()) {
			String[] names = init.getEventTypeNameArrayData();
			retval.remote_can_subscribe = 
			    new BrokerSubscription[names.length];
			// For example, names {"A","B"} give two subscriptions, A and B, each with a null
			// second argument.
			for(int i = 0; i < names.length; i++) {
			    retval.remote_can_subscribe[i] = 
				new BrokerSubscription(names[i], null);
			}
		    }
		    else {
			retval.remote_can_subscribe = 
			    init.getSubscriptionArrayData();
		    }
		}
		else if(iName.equals("accessControlList"))
		    retval.acl = init.getAccessListData();
	    }
	    seq = seq.next;
	}
	
	// Return the finished box
	return retval;
    }
    
    /** Returns a unique String representation of this object. 
     * @see Object#toString()
     */
    public String toString() {
	return new String("\n[GatewayDeclaration: name  = "+name+"\n"+
			  "                     decls = "+decls+"\n"+
			  "                     super = "+super.toString()+"]");
    }
    
    /** Prints this parse tree to System.out. */
    public void printTree(int indent) {
	indent(indent);
	System.out.println("GatewayDeclaration: name="+name.value);
	// Only the decls reference is checked; its obj is cast to Sequence and printed as it stands.
	if(decls != null)
	    ((Sequence)decls.obj).printTree(indent+4);
	super.printTree(indent);
    }
}
