/*
 * Builds a BrokerCompleteClientGroup from a client group declaration as soon as the node is
 * constructed. makeCompleteClientGroup reads each initializer in the struct's chain by name.
 * Scalar settings go into a BrokerClientGroupInfo, while the event-type name lists and the access
 * list go onto the complete group. It then checks that life cycle and storage type agree, and
 * reports a mismatch through actionError at the lifeCycle initializer's data token. getBox returns
 * the built object, and toString and printTree render the node as text.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAdminClient;
import COM.velderia.api.client.BrokerClientGroupInfo;
import COM.velderia.api.client.BrokerCompleteClientGroup;
import COM.velderia.api.client.BrokerTypeDef;
import COM.velderia.api.util.lexer.Token;

class ClientGroupDeclaration extends Sequence {
	private Token id, struct;
	private BrokerCompleteClientGroup box;
	
	/**
	 * Handed to checkInitializers as required. The combination check after the loop compares
	 * exactly these two settings.
	 */
	private final static String[] requiredClientGroupFields = {
		"lifeCycle",
		"storageType"
	};
	
	private final static String[] optionalClientGroupFields = {
		"description",
		"requiredEncryption",
		"accessLabelRequired",
		"canPublish",
		"canSubscribe",
		"accessControlList",
		"logPublish",
		"logAcknowledge"
	};
	
	public ClientGroupDeclaration(ADLRock rock, Token id, Token struct) {
		super(rock);
		this.id     = new Token(id);
		this.struct = new Token(struct);
		this.box    = makeCompleteClientGroup(this.id, this.struct);
	}

	public String getName() {
		return (String) id.value;
	}
	
	public BrokerCompleteClientGroup getBox() {
		return box;
	}
	
	private BrokerCompleteClientGroup makeCompleteClientGroup(Token id, Token source) {
		BrokerClientGroupInfo  info   = new BrokerClientGroupInfo();
		info.name                     = (String) id.value;
		info.required_encryption      = -1; // -1 marks the encryption as not set
		BrokerCompleteClientGroup retval = new BrokerCompleteClientGroup(info);

		checkInitializers(source, requiredClientGroupFields, optionalClientGroupFields);
		// Kept so the combination check can point its error at the lifeCycle value rather than at
		// the whole declaration.
		Initializer lifeCycleSetter = null;
		// Every node in the chain is read as an Initializer. A repeated name overwrites the
		// earlier value.
		for(Initializer init = (Initializer) source.obj; init != null; init = (Initializer) init.next) {
			String name = init.getName();
			
			if(name.equals("lifeCycle")) {
				info.life_cycle = init.getLifeCycleData();
				lifeCycleSetter = init;
			} else if(name.equals("storageType")) {
				info.storage_type = init.getStorageTypeData();
			} else if(name.equals("description")) {
				info.description = init.getStringData();
			} else if(name.equals("requiredEncryption")) {
				info.required_encryption = init.getRequiredEncryptionData();
			} else if(name.equals("accessLabelRequired")) {
				 info.access_label_required = init.getBooleanData();
			} else if(name.equals("canPublish")) {
				// canPublish, canSubscribe, logPublish and logAcknowledge all use the same
				// event-type name array reader and are stored on retval, not on info.
				retval.can_publish = init.getEventTypeNameArrayData();
			} else if(name.equals("canSubscribe")) {
				retval.can_subscribe = init.getEventTypeNameArrayData();
			} else if(name.equals("accessControlList")) {
				retval.acl = init.getAccessListData();
			} else if(name.equals("logPublish")) {
				retval.log_publish = init.getEventTypeNameArrayData();
			} else if(name.equals("logAcknowledge")) {
				retval.log_acknowledge = init.getEventTypeNameArrayData();
			}
		}
		// Destroy-on-disconnect must go with volatile storage, and every other life cycle with
		// non-volatile storage. For example, destroy-on-disconnect with STORAGE_VOLATILE passes.
		// Destroy-on-disconnect with any other storage type fails, and so does another life cycle
		// with STORAGE_VOLATILE.
		if((info.life_cycle == BrokerAdminClient.LIFECYCLE_DESTROY_ON_DISCONNECT && 
					info.storage_type != BrokerTypeDef.STORAGE_VOLATILE)   ||
		   (info.life_cycle != BrokerAdminClient.LIFECYCLE_DESTROY_ON_DISCONNECT && 
		   		info.storage_type == BrokerTypeDef.STORAGE_VOLATILE)) {
			// The message is looked up by key through ADLRock.msg and anchored to the data token
			// of the initializer that set lifeCycle.
			actionError(ADLRock.msg("ClientGroupDeclaration.badCombination"), lifeCycleSetter.data);
		}
		return retval;
	}
	
	public String toString() {
		return "\n[ClientGroupDeclaration: id     = "+id+"\n"+
			   "                         struct = "+struct+"\n"+
			   "                         box    = "+box+"\n"+
			   "                         super  = "+super.toString()+"]";
	}

	public void printTree(int indent) {
		indent(indent);
		System.out.println("ClientGroupDeclaration: id="+id.value);
		((Sequence) struct.obj).printTree(indent+4);
		super.printTree(indent);
	}
}
