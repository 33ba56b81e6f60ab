/*
 * Holds one territory gateway's settings: its info record, access control list, and the event
 * types the remote territory may publish or subscribe to. retrieve builds a record carrying only
 * the territory name and calls refresh, which loads every field from the broker through an admin
 * client. store pushes the fields back in a fixed order: create the gateway, then the ACL,
 * security and shared event types. write and toString render the same fields as indented text, and
 * each public step tags any BrokerException with its own name before rethrowing it.
 */
package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BrokerCompleteTerritoryGateway {

    public BrokerCompleteTerritoryGateway() { }

    public BrokerCompleteTerritoryGateway(BrokerTerritoryGatewayInfo info) {
	this.info = info;
    }

    /**
     * Only the territory name is set before refresh, so a name with no local gateway surfaces here
     * as BrokerUnknownTerritoryException.
     */
    public static BrokerCompleteTerritoryGateway retrieve(BrokerAdminClient 
						client, String territory_name)
	throws BrokerException
    {
	try {
	    if (client == null) {
		throw new BrokerNullParameterException(9110, BrokerException.MINOR_NULL_PARAM, "client");
	    }
	    BrokerTerritoryGatewayInfo ginfo = new BrokerTerritoryGatewayInfo();
	    ginfo.remote_territory_name = territory_name;
	    BrokerCompleteTerritoryGateway retval = new 
					BrokerCompleteTerritoryGateway(ginfo);
	    retval.refresh(client);
	    return retval;
	} catch (BrokerException ex) {
	    ex.tag("BrokerCompleteTerritoryGateway.retrieve");
	    throw ex;
	}
    }

    /**
     * Needs info and its remote_territory_name set, then replaces info, acl and both arrays with
     * the broker's values, so unsaved local edits to those fields are lost.
     */
    public void refresh(BrokerAdminClient client)
	throws BrokerException
    {
	try {
	    if (client == null) {
		throw new BrokerNullParameterException(9111, BrokerException.MINOR_NULL_PARAM, "client");
	    }
	    if (info == null) {
		throw new BrokerNullParameterException(9112, BrokerException.MINOR_NULL_PARAM, "info");
	    }
	    if (info.remote_territory_name == null) {
		throw new BrokerNullParameterException(9113, BrokerException.MINOR_NULL_PARAM, 
					"info.remote_territory_name");
	    }
	    BrokerTerritoryGatewayInfo[] gates = 
					client.getLocalTerritoryGateways();
	    BrokerTerritoryGatewayInfo found = null;
	    // Linear search where the first gateway with an equal remote territory name wins.
	    for (int i = 0; i < gates.length; i++) {
		if (info.remote_territory_name.equals
					(gates[i].remote_territory_name)) {
		    found = gates[i];
		    break;
		}
	    }
	    if (found == null) {
		throw new BrokerUnknownTerritoryException(9114, BrokerException.MINOR_UNKNOWN_GATEWAY, 
				       info.remote_territory_name);
	    }
	    // From here info is the broker's own record, so host, broker name and security come from
	    // the broker.
	    info = found;
	    acl = client.getTerritoryGatewayACL(info.remote_territory_name);
	    Vector rem_can_pub = new Vector();
	    Vector rem_can_sub = new Vector();
	    BrokerSharedEventTypeInfo[] shared = client.
				getTerritoryGatewaySharedEventTypes
					    (info.remote_territory_name);
	    // Each shared type is split by its flags, and a type with both flags lands in both arrays;
	    // e.g. "A" with publish, subscribe and filter "x>1" gives remote_can_publish {"A"} and one
	    // subscription for "A" with "x>1".
	    for (int i = 0; i < shared.length; i++) {
		if (shared[i].accept_publish)
		    rem_can_pub.addElement(shared[i].event_type_name);
		if (shared[i].accept_subscribe) {
		    BrokerSubscription sub = new BrokerSubscription(
						shared[i].event_type_name,
						shared[i].subscribe_filter);
		    rem_can_sub.addElement(sub);
		}
	    }
	    // After a successful refresh both arrays are non-null, though they may be empty.
	    remote_can_publish = new String[rem_can_pub.size()];
	    rem_can_pub.copyInto(remote_can_publish);
	    remote_can_subscribe = new BrokerSubscription[rem_can_sub.size()];
	    rem_can_sub.copyInto(remote_can_subscribe);
	} catch (BrokerException ex) {
	    ex.tag("BrokerCompleteTerritoryGateway.refresh");
	    throw ex;
	}
    }

    /**
     * Reverses the split done in refresh by merging both arrays on event type name; e.g. publish
     * {"A"} and subscribe {A, B} give A (publish, subscribe) and B (subscribe only). It returns
     * null when both inputs are null so store can skip the update, and result order follows
     * Hashtable enumeration, not input order.
     */
    private static BrokerSharedEventTypeInfo[] makeSharedEventTypeInfos
			(String[] remote_can_pub,
			 BrokerSubscription[] remote_can_sub) {
	if (remote_can_pub == null && remote_can_sub == null)
	    return null;		
	Hashtable et = new Hashtable();
	if (remote_can_pub != null) {
	    for (int i = 0; i < remote_can_pub.length; i++) {
		BrokerSharedEventTypeInfo etinfo = 
			    (BrokerSharedEventTypeInfo)et.get
				(remote_can_pub[i]);
		if (etinfo != null) {
		    etinfo.accept_publish = true;
		} else {
		    etinfo = new BrokerSharedEventTypeInfo(
			remote_can_pub[i], true, false);
		}
		et.put(remote_can_pub[i], etinfo);
	    }
	}
	if (remote_can_sub != null) {
	    for (int i = 0; i < remote_can_sub.length; i++) {
		BrokerSharedEventTypeInfo etinfo = 
			    (BrokerSharedEventTypeInfo)et.get
				(remote_can_sub[i].event_type_name);
		if (etinfo != null) {
		    etinfo.accept_subscribe = true;
		} else {
		    etinfo = new BrokerSharedEventTypeInfo(
			remote_can_sub[i].event_type_name, false, true);
		}
		// A null or empty filter leaves any filter already stored for that name, and for repeated
		// names the last non-empty filter wins.
		if (remote_can_sub[i].filter != null && 
		    		remote_can_sub[i].filter.length() > 0) {
		    etinfo.subscribe_filter = remote_can_sub[i].filter;
		}
		et.put(remote_can_sub[i].event_type_name, etinfo);
	    }
	}
	BrokerSharedEventTypeInfo[] retval = new BrokerSharedEventTypeInfo
								[et.size()];
	Enumeration e = et.elements();
	int i = 0;
	while (e.hasMoreElements()) {
	    retval[i] = (BrokerSharedEventTypeInfo)e.nextElement();
	    i++;
	}
	return retval;
    }

    /**
     * Same search as refresh but with a different minor code, and territory_name must be non-null
     * because equals is called on it.
     */
    private static BrokerTerritoryGatewayInfo getTerritoryGatewayInfo
		(BrokerAdminClient client, String territory_name) 
	throws BrokerException
    {
	BrokerTerritoryGatewayInfo retval = null;
	BrokerTerritoryGatewayInfo[] gi = client.getLocalTerritoryGateways();
	for (int i = 0; i < gi.length; i++) {
	    if (territory_name.equals(gi[i].remote_territory_name)) {
		retval = gi[i];
		break;
	    }
	}
	if (retval == null) {
	    throw new BrokerUnknownTerritoryException(9115, BrokerException.MINOR_UNKNOWN_TERRITORY_ON_GATEWAY);
	}
	return retval;
    }

    /**
     * The gateway is created first so the later set calls address an existing gateway.
     */
    public void store  (BrokerAdminClient client)
	throws BrokerException
    {
	try {
	    if (client == null) {
		throw new BrokerNullParameterException(9116, BrokerException.MINOR_NULL_PARAM, "client");
	    }
	    if (info == null) {
		throw new BrokerNullParameterException(9117, BrokerException.MINOR_NULL_MEMBER, "info");
	    }
	    if (info.remote_territory_name == null) {
		throw new BrokerNullParameterException(9118, BrokerException.MINOR_NULL_MEMBER, 
						"info.territory_name");
	    }
					// ignore error if trying 
					// to create same gateway
	    try {
		client.createTerritoryGateway(info.remote_territory_name,
					  info.remote_host_name,
					  info.remote_broker_name);
	    } catch (BrokerOutOfRangeException ex) {
	        // A duplicate gateway is accepted only when the existing one names the same remote
	        // broker. Otherwise, or if it cannot be found, the original exception is rethrown.
	        if (ex.getMinorCode() != BrokerException.MINOR_DUPLICATE_GATEWAY) {
	   	    throw ex;
	        } else {
	   	    try {
		        BrokerTerritoryGatewayInfo ti = getTerritoryGatewayInfo
					    (client, 
					     info.remote_territory_name);
		        if (info.remote_broker_name.equals
					(ti.remote_broker_name) == false) {
		  	    throw ex;
		        }	
	   	    } catch (BrokerUnknownTerritoryException ex2) {
		        throw ex;
	            }
	        }
	    }
	    // A null acl leaves the broker's ACL as it is.
	    if (acl != null) {
	        client.setTerritoryGatewayACL
				(info.remote_territory_name, acl);
	    }
	    // -1 marks an unset value, and when both are -1 security is not touched. When only one is
	    // -1 the current value is read back from the broker, e.g. auth_type 2, encrypt_level -1,
	    // broker level 1 sends (2, 1).
	    if (info.auth_type != -1 || info.encrypt_level != -1) {
		int new_auth_type = info.auth_type;
		int new_encrypt_level = info.encrypt_level;
		if (info.auth_type == -1 || info.encrypt_level == -1) {
	   	    BrokerTerritoryGatewayInfo gi = getTerritoryGatewayInfo
					(client, info.remote_territory_name);
	 	    if (info.auth_type == -1)
			new_auth_type = gi.auth_type;
		    if (info.encrypt_level == -1)
			new_encrypt_level = gi.encrypt_level;
		}
		client.setTerritoryGatewaySecurity(info.remote_territory_name,
				new_auth_type, new_encrypt_level);
	    }
	    BrokerSharedEventTypeInfo[] sharedETs = 
			makeSharedEventTypeInfos(remote_can_publish,
						 remote_can_subscribe);
	    // Shared event types are sent only when at least one of the two arrays is non-null.
	    if (sharedETs != null) {
	        client.setTerritoryGatewaySharedEventTypes
			(info.remote_territory_name, sharedETs);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerCompleteTerritoryGateway.store");
	    throw ex;
	}
    }


    /**
     * The public form always escapes Unicode.
     */
    public void write(Writer writer, int indent_level) 
	throws BrokerException, IOException
    {
	write(writer, indent_level, true);
    }

    /**
     * The flag lets package callers write raw characters instead of wrapping the writer.
     */
    void write(Writer writer, int indent_level, boolean escape_unicode) 
	throws BrokerException, IOException
    {
	try {
	    if (writer == null) {
		throw new BrokerNullParameterException(9119, BrokerException.MINOR_NULL_PARAM, "writer");
	    }
	    if (indent_level < 0) {
		throw new BrokerOutOfRangeException(9120, BrokerException.MINOR_INDENT_LESS_THAN_ZERO, 
							"indent_level");
	    }
	    // Nothing at all is written in this case, not even braces.
	    if (info == null || info.remote_territory_name == null) {
		return;	// just skip if the territory name is not set
	    }
	    // Wrapping is skipped when the writer already escapes, so characters are not escaped
	    // twice.
	    if (escape_unicode && 
		(writer instanceof UnicodeEscapeWriter == false)) {
	        writer = new UnicodeEscapeWriter(writer, false);
	    }
	    // The info text is cut at cutIndex so the sections below go before the closing brace this
	    // method writes itself.
	    String infoString = info.toString(indent_level, true, true);
	    int index = BrokerCompleteCollection.cutIndex(infoString);
	    writer.write(infoString.substring(0, index));
	    // Sections nest one level deeper, and the closing brace uses indent_level - 1 to return to
	    // the caller's level.
	    indent_level++;
	    // A null array omits the section, while an empty one still writes the opening and closing
	    // lines with nothing between.
	    if (remote_can_publish != null) {
	        BrokerCompleteCollection.writeln(writer, indent_level, 
						"remoteCanPublish = {");
	        if (remote_can_publish.length > 0) {
		    BrokerCompleteCollection.writeln(writer, 0, 
			BrokerCompleteCollection.commaList(remote_can_publish, 
			indent_level + 1, false));
	        }
	        BrokerCompleteCollection.writeln(writer, indent_level, "};");
	    }
	    if (remote_can_subscribe != null) {
	        BrokerCompleteCollection.writeln(writer, indent_level, 
						"remoteCanSubscribe = {");
	        if (remote_can_subscribe.length > 0) {
		    writer.write(BrokerCompleteCollection.commaList
					 (remote_can_subscribe, 
					 indent_level + 1, false));
	        }
	        BrokerCompleteCollection.writeln(writer, indent_level, "};");
	    }
	    if (acl != null) {
	        writer.write(acl.toString(indent_level, null));
	    }
	    BrokerCompleteCollection.writeln(writer, indent_level - 1, "}");
	} catch (BrokerException ex) {
	    ex.tag("BrokerCompleteTerritoryGateway.write");
	    throw ex;
	}
    }

    /**
     * An IOException from writing is printed to stderr and whatever was buffered is returned; a
     * BrokerException propagates.
     */
    public String toString(int indent_level)
	throws BrokerException
    {
	try {
	    if (indent_level < 0) {
		throw new BrokerOutOfRangeException(9121, BrokerException.MINOR_INDENT_LESS_THAN_ZERO, 
							"indent_level");
	    }
	    StringWriter stringWriter = new StringWriter();
	    try {
	        write(stringWriter, indent_level);
   	        stringWriter.close();
	    } catch (IOException ex) {
		System.err.println(ex);
	    }
	    return stringWriter.getBuffer().toString();
	} catch (BrokerException ex) {
	    ex.tag("BrokerCompleteTerritoryGateway.toString");
	    throw ex;
	}
    }

    /**
     * Any BrokerException, such as from a negative indent, yields an empty string.
     */
    public String toString() {
	try {
	    return toString(0);
	} catch (BrokerException ex) {
	    return "";
	}
    }

    /**
     * When null or without a territory name, write outputs nothing and refresh and store throw.
     */
    public BrokerTerritoryGatewayInfo 	  info;

    /**
     * When null, store sends no ACL and write omits it.
     */
    public BrokerAccessControlList	  acl;

    /**
     * Event type names the remote territory may publish.
     */
    public String[]		 	  remote_can_publish;

    /**
     * Event types and filters the remote territory may subscribe to.
     */
    public BrokerSubscription[]		  remote_can_subscribe;

}
