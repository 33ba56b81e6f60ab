/*
 * Adds transaction handling to a broker client: it begins transactions and ends, prepares,
 * forgets, suspends and resumes them, by numeric broker id or by an external id string. Each
 * instance keeps a current transaction in broker_tx_id and broker_external_id, plus a per-instance
 * map from external id to broker id. A static map shared by all instances holds a state code per
 * broker id. The end, prepare, commit, abort and forget paths call an inherited primitive first
 * and purge map entries and clear the current fields only after it returns. The static *All
 * methods gather ids from several clients and pass them in one call through the first client.
 * Publish, deliver, get-event and acknowledge overrides pass this client, or its current
 * transaction id, to base-class overloads, and callback and dispatch methods throw a
 * not-implemented exception.
 */
package COM.velderia.api.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * BrokerTransactionalClient public interface
 *
 */
public class BrokerTransactionalClient extends BrokerClient {

    public static final int BEGIN_NEW_TRANSACTION = 1;

    public static final int JOIN_EXISTING_TRANSACTION = 2;

    /**
     * End-state codes that the commit methods pass as TRANSACTION_END_COMMIT and the abort methods
     * pass as TRANSACTION_END_ABORT to endTx and endExt.
     */
    public static final int TRANSACTION_END_COMMIT = 1;
    public static final int TRANSACTION_END_ABORT = 2;

    /** Transaction states */
    protected static final int TX_STATE_OPEN  = 3;
    protected static final int TX_STATE_END = 4;
    protected static final int TX_STATE_COMMITTED = 6;
    protected static final int TX_STATE_ABORTED = 7;
    /**
     * In this class, only the suspend methods (TX_STATE_SUSPENDED) and the resume methods
     * (TX_STATE_OPEN) write one of these codes, and they write it into txIdStateMap.
     */
    protected static final int TX_STATE_SUSPENDED = 8;


    /**
     * Maps an external id String to a broker transaction id stored as a Long. The synchronized
     * wrapper makes each single get, put or remove atomic, but iterating it still requires locking
     * the map itself, as purge_external_id does. It is protected so that the static *All methods
     * can read other instances' maps. An empty map makes endTransaction(String) and endAll skip
     * the id lookup.
     */
    protected Map txIdMap = Collections.synchronizedMap(new HashMap());

    /**
     * Static, so one map serves every instance in the JVM. It is keyed by broker transaction id
     * and holds an Integer state code, so two clients holding the same broker id share one entry.
     * Only the suspend and resume methods write it, and purge_external_id does not touch it.
     */
    private static Map txIdStateMap =
	  Collections.synchronizedMap(new HashMap());

    /**
     * Current transaction id. The end, prepare, commit and abort paths reset it to 0 when they
     * finish that transaction, and several long-id methods reject 0 as a missing id.
     */
    private long broker_tx_id;
    /**
     * External id of the current transaction. It is null when there is none, or when the
     * transaction was begun with a null external id.
     */
    private String broker_external_id;
    /**
     * Created on first use by getXAResource, or replaced through setXAResource.
     */
    private BrokerXAResource xaResource;

    /**
     * Creates a new client with group and application name. All arguments go unchanged to the
     * BrokerClient constructor.
     */
    public BrokerTransactionalClient(String broker_host, 
			  String broker_name, 
			  String client_id, 
			  String client_group, 
			  String app_name,
			  BrokerConnectionDescriptor desc)
	throws BrokerException
    {
        super(broker_host, broker_name, client_id, 
			client_group, app_name, desc);
    }

    /**
     * Shorter form without group and application name. reconnect uses it, and newOrReconnect falls
     * back to it when the client id is already taken.
     */
    protected BrokerTransactionalClient(String broker_host, 
		       String broker_name, 
		       String client_id, 
                       BrokerConnectionDescriptor desc)
	throws BrokerException
    {
        super(broker_host, broker_name, client_id, desc);
    }


    public static BrokerTransactionalClient reconnectTransactionalClient(
					String broker_host, 
					String broker_name, 
					String client_id, 
					BrokerConnectionDescriptor desc)
        throws BrokerException
    {
        // The cast cannot fail, because the reconnect method below always returns a newly built
        // BrokerTransactionalClient.
        return (BrokerTransactionalClient)(reconnect(broker_host, broker_name, client_id, desc));
    }


    /**
     * Static, so it hides rather than overrides any same-named method in a superclass; which one
     * runs depends on the class named in the call.
     */
    public static BrokerClient reconnect(String broker_host, 
					String broker_name, 
					String client_id, 
					BrokerConnectionDescriptor desc)
        throws BrokerException
    {

        try {
            return new BrokerTransactionalClient(broker_host, broker_name, 
				   client_id, desc);
        }
        catch (BrokerException ex) {
            // The exception is labelled with this method's name before it leaves, so its trace of
            // tags shows this path.
            ex.tag("BrokerTransactionalClient.reconnect");
            throw ex;
        }
    }


    public static BrokerTransactionalClient newOrReconnectTransactionalClient(
					String broker_host, 
					String broker_name, 
					String client_id, 
					String client_group, 
					String app_name, 
					BrokerConnectionDescriptor desc)
        throws BrokerException
    {
        return (BrokerTransactionalClient)(newOrReconnect(broker_host, broker_name, client_id, client_group, app_name, desc));
    }


    public static BrokerClient newOrReconnect(String broker_host, 
					String broker_name, 
					String client_id, 
					String client_group, 
					String app_name, 
					BrokerConnectionDescriptor desc)
        throws BrokerException
    {

        // The outer try tags any BrokerException from either attempt, including one thrown by the
        // fallback constructor.
        try {
            try {
                // The first attempt uses the full constructor. If that client id is already in
                // use, the catch below reconnects to the existing client instead of failing.
                return new BrokerTransactionalClient(broker_host, broker_name, 
				       client_id, client_group, app_name, desc);
            }
            catch (BrokerClientExistsException ex) {
		// There is a client using our client id. Try to see if we
		// can reconnect instead
                return new BrokerTransactionalClient(broker_host, broker_name, 
				       client_id, desc);
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.newOrReconnect");
            throw ex;
        }
    }


    /**
     * Opens a transaction with flag, timeout and last argument all 0, and makes it the current
     * one, overwriting any earlier current values without ending them. For example,
     * beginTransaction("A") returning 42 leaves getId()==42, getExternalId()=="A" and
     * getId("A")==42. A null external id records no map entry, so that transaction can then be
     * reached only by its numeric id.
     */
    public long beginTransaction(String external_id)
	throws BrokerException
    { 
	try {
            // The fields are assigned only after newTx returns, so a failing newTx leaves the
            // previous current transaction and the map unchanged.
            broker_tx_id = newTx (external_id, 0, 0, 0);
	    broker_external_id = external_id;
	    //Put information in association map
	    if (external_id != null)
		txIdMap.put(external_id, new Long(broker_tx_id));
	}
	catch(BrokerException ex) {
	    throw ex;
	}
	return broker_tx_id;
    }

    /**
     * Same as the one-argument form, but it forwards the caller's flag and timeout to newTx and
     * rejects a null external id before any call is made.
     */
    public long beginTransaction(String external_id, int flag, int timeout)
	throws BrokerException
    { 
        if (external_id == null) { 
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6385,
		    BrokerException.MINOR_NULL_PARAM,
		    "external_id");
	    throw ex;
	}

	try {
            broker_tx_id = newTx (external_id, flag, timeout, 0);
	    broker_external_id = external_id;
	    //Put information in association map
	    if (external_id != null)
		txIdMap.put(external_id, new Long(broker_tx_id));
        }
        catch(BrokerException ex) {
	    throw ex;
	}
	return broker_tx_id;
    }

    /**
     * Ends the transaction named by external_id with the given end state. When txIdMap holds any
     * entries, the id must be mapped in this client, or BrokerInvalidTxException is thrown before
     * endTr runs. For example, with map {"A"->42}, endTransaction("B", s) throws, and
     * endTransaction("A", s) passes {42}.
     */
    public void endTransaction(String external_id, int end_state)
      	throws BrokerException
    {
        if (external_id == null) {
			BrokerNullParameterException ex = new BrokerNullParameterException(
			6386,
			BrokerException.MINOR_NULL_PARAM,
			"external_id");
	    throw ex;
        }

        // A new array starts at 0, so when txIdMap is empty the lookup below is skipped and endTr
        // receives {0}.
        long[] ids = new long[1];

	//Verify the id if we are in the middle of XA
	if (txIdMap.size() != 0) {
	   Long local_id = (Long)txIdMap.get(external_id);
	    if (local_id == null) {
		throw new BrokerInvalidTxException(
			6387,
			BrokerException.MINOR_TRANSACTION_ID_NOT_VALID);
	    } else {
	        ids[0] = local_id.longValue();
	    }
	}

	try {
	    endTr(ids, end_state);

	    //Get rid of it from XA association table
	    purge_external_id(0, external_id);

	    // The current fields are cleared only when the ended transaction was the current one, so
	    // ending some other mapped transaction keeps the current transaction in place.
	    if (external_id.equals(broker_external_id)) {
	       broker_tx_id = 0;
	       broker_external_id = null;
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }
  
    /**
     * Ends by numeric id. 0 is rejected as a missing id. After endTr succeeds, the map entry whose
     * value equals tx_id is purged, and the current fields are cleared if tx_id was the current
     * one.
     */
    public void endTransaction(long tx_id, int end_state)
      	throws BrokerException
    {
        if (tx_id == 0) { 
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6388,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_id");
	    throw ex;
	}

        long[] ids = new long[1];
	ids[0] = tx_id;

	try {
	    endTr(ids, end_state);
	    purge_external_id(tx_id, null);
	    if (tx_id == broker_tx_id) {
	       broker_tx_id = 0;
	       broker_external_id = null;
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Ends one shared external id across several clients in a single endTr call made through
     * tx_clients[0]. ids[i] holds client i's broker id for externalId, or 0 when that client's map
     * is empty. Every lookup finishes before endTr, so one unmapped client throws with nothing
     * ended and no map changed. Example: client maps {"X"->5} and {"X"->9} give endTr({5, 9}).
     */
    public static void endAll(BrokerTransactionalClient[] tx_clients, 
				String externalId,
				int end_state)
      	throws BrokerException
    {
	int i;

	if (tx_clients == null) { 
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6389,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_clients");
	    throw ex;
	}

	// An empty array returns quietly, which also avoids reading tx_clients[0] below.
	if (tx_clients.length == 0) {
	    return;
	}

	long[] ids = new long[tx_clients.length];

	for (i=0; i<tx_clients.length; i++) {
	    if (tx_clients[i].txIdMap.size() != 0) {
	      	Long local_id = (Long)tx_clients[i].txIdMap.get(externalId);
	      	if (local_id == null) {
		    throw new BrokerInvalidTxException(
			6387,
			BrokerException.MINOR_TRANSACTION_ID_NOT_VALID);
	      	} else {
	          ids[i] = local_id.longValue();
	      	}
	    }
	}

	try {
	    tx_clients[0].endTr(ids, end_state);

	    // Each client purges its own map and clears its own current fields, because endTr ran on
	    // the first client only.
	    for (i=0; i<tx_clients.length; i++) {
		tx_clients[i].purge_external_id(0, externalId);
		if (externalId.equals(tx_clients[i].broker_external_id)) {
		   tx_clients[i].broker_tx_id = 0;
	    	   tx_clients[i].broker_external_id = null;
		}
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }
  
    /**
     * Like the external-id form of endAll, but each client contributes its current transaction id
     * from getId(), which may be 0 if a client has none.
     */
    public static void endAll(BrokerTransactionalClient[] tx_clients, int end_state)
      	throws BrokerException
    {
	int i;

	if (tx_clients == null) { 
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6389,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_clients");
	    throw ex;
	}

	if (tx_clients.length == 0) {
	    return;
	}

	long[] ids = new long[tx_clients.length];

	for (i=0; i<tx_clients.length; i++) {
	    ids[i] = tx_clients[i].getId();
	}

	try {
	    tx_clients[0].endTr(ids, end_state);

	    for (i=0; i<tx_clients.length; i++) {
		// Purges by numeric id, removing whichever external id in that client mapped to ids[i].
		tx_clients[i].purge_external_id(ids[i], null);
		if (ids[i] == tx_clients[i].broker_tx_id) {
		   tx_clients[i].broker_tx_id = 0;
		   tx_clients[i].broker_external_id = null;
		}
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }

    /***
     * XA like methods **
     ***/
    public int prepare(String external_id)
      	throws BrokerException
    {

        if (external_id == null) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6390,
		    BrokerException.MINOR_NULL_PARAM,
		    "xid");
	    throw ex;
        }

	String[] extIds = new String[1];
	extIds[0] = external_id;
	try {
	    prepareExt(extIds);
	    purge_external_id(0, external_id);
	    if (external_id.equals(broker_external_id)) {
	       	broker_tx_id = 0;
	       	broker_external_id = null;
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
	return 0;
    }

    /**
     * Numeric-id form of prepare through prepareTx. It rejects 0, and on success it purges the
     * mapping whose value is tx_id and clears the current fields when they match.
     */
    public int prepare(long tx_id)
      	throws BrokerException
    {
        if (tx_id == 0) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6392,
		    BrokerException.MINOR_NULL_PARAM,
		    "xid");
	    throw ex;
        }

        try {
	    long[] txIds = new long[1];
	    txIds[0] = tx_id;
	    prepareTx(txIds);
	    purge_external_id(tx_id, null);
	    if (tx_id == broker_tx_id) {
	       	broker_tx_id = 0;
	       	broker_external_id = null;
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
	return 0;
    }

    /**
     * Sends one prepareExt call through the first client, then purges external_id from every
     * client's map and clears each client's current fields where they match. It has no try block,
     * so exceptions pass up untagged and, if prepareExt throws, no client is changed.
     */
    public static void prepareAll(BrokerTransactionalClient[] tx_clients, String external_id)
      	throws BrokerException
    {
        if (tx_clients == null) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6393,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_clients");
	    throw ex;
        }

	if (tx_clients.length == 0) return;

	String[] extIds = new String[1];
	extIds[0] = external_id;

	tx_clients[0].prepareExt(extIds);
	for (int i=0; i<tx_clients.length; i++) {
	    tx_clients[i].purge_external_id(0, external_id);
	    if (external_id.equals(tx_clients[i].broker_external_id)) {
	        tx_clients[i].broker_tx_id = 0;
	        tx_clients[i].broker_external_id = null;
	    }
	}
    }

    /**
     * Prepares many external ids on one client in a single prepareExt call. An empty array returns
     * before any call, and after success each id is purged and may clear the current transaction.
     */
    public static void prepareAll(BrokerTransactionalClient tx_client, String[] external_ids)
      	throws BrokerException
    {
        if (tx_client == null) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6394,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_client");
	    throw ex;
        }

        if (external_ids == null) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6395,
		    BrokerException.MINOR_NULL_PARAM,
		    "external_ids");
	    throw ex;
        }

	if (external_ids.length == 0) return;

	try {
	    tx_client.prepareExt(external_ids);
	    for (int i=0; i<external_ids.length; i++) {
	        tx_client.purge_external_id(0, external_ids[i]);
	        if (external_ids[i].equals(tx_client.broker_external_id)) {
	            tx_client.broker_tx_id = 0;
	            tx_client.broker_external_id = null;
	        }
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Removes map entries in two ways that can both apply in one call: by key when ext_id is
     * non-null, then by value when txid is non-zero. With map {"A"->42, "B"->7},
     * purge_external_id(7, null) removes "B", and purge_external_id(0, null) changes nothing. Only
     * the first entry found with a matching value is removed.
     */
    private void purge_external_id(long txid, String ext_id) {
        if (ext_id != null)
            txIdMap.remove((Object)ext_id);
        if (txid != 0) {
            Long ltxid = new Long(txid);
            Set keyset = txIdMap.keySet();
            // Iterating a Collections.synchronizedMap view must be done while holding the map's
            // own lock, or another thread could change it mid-scan.
            synchronized (txIdMap) {
                Iterator it = keyset.iterator();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (((txIdMap.get(key).equals(ltxid))) == true) {
                        txIdMap.remove(key);
                        // Removing through the map while an iterator is live makes a HashMap
                        // iterator fail on its next step, so the scan must stop right after the
                        // one removal.
                        break;
                    }
                 }
             }
         }
    }


    /**
     * Commits the current transaction. endTx receives broker_tx_id, which is 0 if nothing is
     * current. On success, both the numeric and the external mapping are purged and the current
     * fields are cleared unconditionally.
     */
    public void commit()
      	throws BrokerException
    {
        long[] ids = new long[1];
	ids[0] = broker_tx_id;

	try {
	    endTx(ids, TRANSACTION_END_COMMIT);

	    purge_external_id(broker_tx_id, broker_external_id);
	    broker_tx_id = 0;
	    broker_external_id = null;
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }
 
    /**
     * Commits by numeric id. Unlike endTransaction(long), it does not check tx_id against 0 here.
     * It clears the current fields only when tx_id is the current one.
     */
    public void commit(long tx_id)
      	throws BrokerException
    {
        long[] ids = new long[1];
	ids[0] = tx_id;

	try {
	    endTx(ids, TRANSACTION_END_COMMIT);
	    purge_external_id(tx_id, null);
	    if (tx_id == broker_tx_id) {
	       broker_tx_id = 0;
	       broker_external_id = null;
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Commits by external id through endExt, which works from the string itself rather than from a
     * txIdMap lookup, so an id not mapped in this client is still sent.
     */
    public void commit(String external_id)
      	throws BrokerException
    {
        if (external_id == null) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6396,
		    BrokerException.MINOR_NULL_PARAM,
		    "external_id");
	    throw ex;
        }


	String[] extIds = new String[1];
	extIds[0] = external_id;
	
	try {
	    endExt(extIds, TRANSACTION_END_COMMIT);

	    purge_external_id(0, external_id);
	    if (external_id.equals(broker_external_id)) {
	       broker_tx_id = 0;
	       broker_external_id = null;
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }
 
    /**
     * Commits several external ids in one endExt call. Unlike prepareAll, an empty array is still
     * passed to endExt. Each id is then purged, and whichever one matches the current external id
     * clears the current fields.
     */
    public void commit(String[] external_ids)
      	throws BrokerException
    {
        if (external_ids == null) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6397,
		    BrokerException.MINOR_NULL_PARAM,
		    "external_ids");
	    throw ex;
        }

	try {
	    endExt(external_ids, TRANSACTION_END_COMMIT);

	    for (int i=0; i<external_ids.length; i++) {
	        purge_external_id(0, external_ids[i]);
	        if (external_ids[i].equals(broker_external_id)) {
	            broker_tx_id = 0;
	            broker_external_id = null;
	        }
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }


    /**
     * Commits the current transaction of every client in one endTx call through the first client.
     * ids[i] is read from client i's broker_tx_id before the call, and afterwards each client
     * purges that id and clears its current fields if they still hold it.
     */
    public static void commitAll(BrokerTransactionalClient[] tx_clients)
      	throws BrokerException
    {
	int i;

	if (tx_clients == null) { 
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    9622,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_clients");
	    throw ex;
	}

	if (tx_clients.length == 0) {
	    return;
	}

	long[] ids = new long[tx_clients.length];

	for (i=0; i<tx_clients.length; i++) {
	    ids[i] = tx_clients[i].getId();
	}

	try {
	    tx_clients[0].endTx(ids, TRANSACTION_END_COMMIT);
	    for (i=0; i<tx_clients.length; i++) {
	        tx_clients[i].purge_external_id(ids[i], null);
	        if (ids[i] == tx_clients[i].broker_tx_id) {
	            tx_clients[i].broker_tx_id = 0;
	            tx_clients[i].broker_external_id = null;
	        }
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Commits one external id for a group of clients through a single endExt on the first client,
     * then purges that id from every client's map. Null checks come before the empty-array return,
     * so a null external_id throws even for an empty array.
     */
    public static void commitAll(BrokerTransactionalClient[] tx_clients, String external_id)
      	throws BrokerException
    {
	if (tx_clients == null) { 
	    // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6398,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_clients");
	    throw ex;
	}

	if (external_id == null) {
	    BrokerNullParameterException ex = new BrokerNullParameterException(
				       6399,
				       BrokerException.MINOR_NULL_PARAM,
				       "external_id");
	    throw ex;
	}
	
	if (tx_clients.length == 0) {
	    return;
	}

	String[] extIds = new String[1];
	extIds[0] = external_id;

	tx_clients[0].endExt(extIds, TRANSACTION_END_COMMIT);

	for (int i=0; i<tx_clients.length; i++) {
	   tx_clients[i].purge_external_id(0, external_id);
	    if (external_id.equals(tx_clients[i].broker_external_id)) {
	        tx_clients[i].broker_tx_id = 0;
	        tx_clients[i].broker_external_id = null;
	    }
	}
    }

 
    /**
     * Aborts the current transaction. It follows commit(): endTx receives broker_tx_id, which may
     * be 0, and on success both the numeric and the external mapping are purged and the current
     * fields are cleared without any comparison.
     */
    public void abort()
      	throws BrokerException
    {
	try {
	    long[] ids = new long[1];
	    ids[0] = broker_tx_id;
	    endTx(ids, TRANSACTION_END_ABORT);
	    purge_external_id(broker_tx_id, broker_external_id);
	    broker_tx_id = 0;
	    broker_external_id = null;
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Aborts by numeric id without a 0 check. The current fields are cleared only when tx_id is
     * the current transaction.
     */
    public void abort(long tx_id)
      	throws BrokerException
    {
	try {
	    long[] ids = new long[1];
	    ids[0] = tx_id;
	    endTx(ids, TRANSACTION_END_ABORT);
	    purge_external_id(tx_id, null);
	    if (tx_id == broker_tx_id) {
	       broker_tx_id = 0;
	       broker_external_id = null;
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Aborts by external id through endExt, purges that key, and clears the current transaction
     * when its external id matches.
     */
    public void abort(String external_id)
      	throws BrokerException
    {
        if (external_id == null) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6400,
		    BrokerException.MINOR_NULL_PARAM,
		    "external_id");
	    throw ex;
        }

	try {
	    String[] extIds = new String[1];
	    extIds[0] = external_id;
	    endExt(extIds, TRANSACTION_END_ABORT);

	    purge_external_id(0, external_id);
	    if (external_id.equals(broker_external_id)) {
	       broker_tx_id = 0;
	       broker_external_id = null;
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }
 
    /**
     * Aborts several external ids in one endExt call. An empty array is still sent, and each id is
     * purged afterwards.
     */
    public void abort(String[] external_ids)
      	throws BrokerException
    {
        if (external_ids == null) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6401,
		    BrokerException.MINOR_NULL_PARAM,
		    "external_ids");
	    throw ex;
        }

	try {
	    endExt(external_ids, TRANSACTION_END_ABORT);
	    for (int i=0; i<external_ids.length; i++) {
	        purge_external_id(0, external_ids[i]);
	        if (external_ids[i].equals(broker_external_id)) {
	            broker_tx_id = 0;
	            broker_external_id = null;
	        }
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Aborts each client's current transaction in one endTx call through the first client.
     * Afterwards every client's current fields are cleared without comparing them to ids[i],
     * unlike commitAll.
     */
    public static void abortAll(BrokerTransactionalClient[] tx_clients)
      	throws BrokerException
    {
	int i;

	if (tx_clients == null) { 
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    9623,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_clients");
	    throw ex;
	}

	if (tx_clients.length == 0) {
	    return;
	}

	long[] ids = new long[tx_clients.length];

	for (i=0; i<tx_clients.length; i++) {
	    ids[i] = tx_clients[i].getId();
	}

	tx_clients[0].endTx(ids, TRANSACTION_END_ABORT);

	for (i=0; i<tx_clients.length; i++) {
	    tx_clients[i].purge_external_id(ids[i], null);
	    tx_clients[i].broker_tx_id = 0;
	    tx_clients[i].broker_external_id = null;
	}
    }

    /**
     * A single null check covers both arguments, so the exception names them together as
     * "tx_clients/external_id".
     */
    public static void abortAll(BrokerTransactionalClient[] tx_clients, String external_id)
      	throws BrokerException
    {
	if (tx_clients == null || external_id == null) { 
	    // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6402,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_clients/external_id");
	    throw ex;
	}

	if (tx_clients.length == 0) {
	    return;
	}

	String[] extIds = new String[1];
	extIds[0] = external_id;

	tx_clients[0].endExt(extIds, TRANSACTION_END_ABORT);

	for (int i=0; i<tx_clients.length; i++) {
	    tx_clients[i].purge_external_id(0, external_id);
	    if (external_id.equals(tx_clients[i].broker_external_id)) {
	        	tx_clients[i].broker_tx_id = 0;
	        	tx_clients[i].broker_external_id = null;
	    }
	}
    }

 
    /**
     * Forgets one transaction by external id through forgetExt and purges its mapping. Unlike
     * prepare, commit and abort, it leaves broker_tx_id and broker_external_id unchanged even if
     * they named this transaction.
     */
    public void forget(String external_id)
      	throws BrokerException
    {
        if (external_id == null) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6403,
		    BrokerException.MINOR_NULL_PARAM,
		    "xid");
	    throw ex;
        }

	String[] extIds = new String[1];
	extIds[0] = external_id;
	try {
	    forgetExt(extIds);
	    purge_external_id(0, external_id);
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Numeric-id form of forget. It rejects 0, then purges the mapping whose value is tx_id, and
     * it also leaves the current fields untouched.
     */
    public void forget(long tx_id)
      	throws BrokerException
    {
        if (tx_id == 0) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6405,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_id");
	    throw ex;
        }

        try {
	    long[] txIds = new long[1];
	    txIds[0] = tx_id;
	    forgetTx(txIds);
	    purge_external_id(tx_id, null);
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Resolves external_id in each client with getId(String), which yields 0 instead of throwing
     * for an unmapped id, unlike endAll. Example: maps {"X"->5} and {} give forgetTx({5, 0}). The
     * purge for the 0 entry then does nothing, because purge_external_id skips txid 0 and a null
     * key.
     */
    public static void forgetAll(BrokerTransactionalClient[] tx_clients, String external_id)
      	throws BrokerException
    {
	if (tx_clients == null || external_id == null) { 
	    // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6406,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_clients/external_id");
	    throw ex;
	}

	if (tx_clients.length == 0) return;

	long[] ids = new long[tx_clients.length];

	for (int i=0; i<tx_clients.length; i++) {
	    ids[i] = tx_clients[i].getId(external_id);
	}

	tx_clients[0].forgetTx(ids);

	for (int i=0; i<tx_clients.length; i++) {
	    tx_clients[i].purge_external_id(ids[i], null);
	}
    }
 

    /**
     * Forgets several external ids on one client in one forgetExt call. An empty array returns
     * before the call, and on success each id's mapping is removed.
     */
    public static void forgetAll(BrokerTransactionalClient tx_client, String[] external_ids)
      	throws BrokerException
    {
        if (tx_client == null) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6407,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_client");
	    throw ex;
        }

        if (external_ids == null) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6408,
		    BrokerException.MINOR_NULL_PARAM,
		    "external_ids");
	    throw ex;
        }

	if (external_ids.length == 0) return;

	try {
	    tx_client.forgetExt(external_ids);
	    for (int i=0; i<external_ids.length; i++) {
	        tx_client.purge_external_id(0, external_ids[i]);
	    }
	}
	catch(BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Binds an external id to a broker transaction id, both through setTxId and in txIdMap. If
     * setTxId throws, the map is not touched. A later call with the same external id replaces the
     * earlier mapping. The current fields are not changed.
     */
    public void setTransactionId(long tx_id, String external_id)
      	throws BrokerException
    {
        if (external_id == null) {
            // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6409,
		    BrokerException.MINOR_NULL_PARAM,
		    "external_id");
	    throw ex;
        }
	  // Set it up internally
	setTxId (tx_id, external_id);
	txIdMap.put(external_id, new Long(tx_id)); 
    }

    public void setTransactionId(String external_id)
      	throws BrokerException
    {
	// Use current transaction id
	this.setTransactionId(broker_tx_id, external_id);
    }

    /**
     * The flag argument is not used, and the result comes straight from recoverTx.
     */
    public String[] recover(int flag)
      	throws BrokerException
    {
	return recoverTx();
    }


    /**
     * Marks the broker id mapped to external_id as suspended in the shared state map. It makes no
     * broker call and does not touch the current fields. An unmapped external id throws
     * BrokerInvalidTxException.
     */
    public void suspend(String external_id)
	throws BrokerException
    {
	Long tId = (Long)txIdMap.get(external_id);
	if (tId != null) {
	    txIdStateMap.remove(tId);
	    txIdStateMap.put(tId, new Integer(TX_STATE_SUSPENDED));
	} else {
	    throw new BrokerInvalidTxException(
        		6410,
        		BrokerException.MINOR_UNKNOWN_TRANSACTION);
	}
    }
	
    /**
     * Only checks that tx_id is this client's current transaction and throws otherwise. It records
     * no state change.
     */
    public void suspend(long tx_id)
	throws BrokerException
    {
	if (broker_tx_id != tx_id) {
	    throw new BrokerInvalidTxException(
			    6411,
			    BrokerException.MINOR_UNKNOWN_TRANSACTION);
	}
    }
	
    /**
     * Marks external_id suspended for each client in array order. The checks and writes are
     * interleaved, so if a later client lacks the mapping, the exception comes after the earlier
     * clients' entries were already set to suspended.
     */
    public static void suspendAll(BrokerTransactionalClient[] tx_clients, String external_id)
	throws BrokerException
    {
	if (tx_clients == null || external_id == null) { 
	    // Raise exception
	    BrokerNullParameterException ex = new BrokerNullParameterException(
		    6412,
		    BrokerException.MINOR_NULL_PARAM,
		    "tx_clients/external_id");
	    throw ex;
	}

	if (tx_clients.length == 0) return;

	for (int i=0; i<tx_clients.length; i++) {
	    Long tId = (Long)tx_clients[i].txIdMap.get(external_id);
	    if (tId == null) {
		throw new BrokerInvalidTxException(
			    6413,
			    BrokerException.MINOR_UNKNOWN_TRANSACTION);
	    }
	    txIdStateMap.remove(tId);
	    txIdStateMap.put(tId, new Integer(TX_STATE_SUSPENDED));
	}
    }

	
    /**
     * Marks the broker id mapped to external_id as open in the shared state map, and throws when
     * the id is not mapped here. The current fields are left as they are.
     */
    public void resume(String external_id)
	throws BrokerException
    {
	Long tId = (Long)txIdMap.get(external_id);
	if (tId != null) {
	    txIdStateMap.remove(tId);
	    txIdStateMap.put(tId, new Integer(TX_STATE_OPEN));
	} else {
	    throw new BrokerInvalidTxException(
        		6414,
        		BrokerException.MINOR_UNKNOWN_TRANSACTION);
	}
    }

    /**
     * Like suspend(long), it only verifies that tx_id is the current transaction.
     */
    public void resume(long tx_id)
	throws BrokerException
    {
	if (broker_tx_id != tx_id) {
	    throw new BrokerInvalidTxException(
			    	6415,
			    	BrokerException.MINOR_UNKNOWN_TRANSACTION);
	}
    }

	    
    /**
     * For each client, looks up external_id, marks its broker id open, and makes that transaction
     * the client's current one by setting both current fields. As in suspendAll, a missing mapping
     * in a later client throws after earlier clients were already updated.
     */
    public static void resumeAll(BrokerTransactionalClient[] tx_clients, 
				String external_id)
	throws BrokerException
    {
		if (tx_clients == null || external_id == null) { 
	    	// Raise exception
	    	BrokerNullParameterException ex = new BrokerNullParameterException(
		   		6416,
		   		BrokerException.MINOR_NULL_PARAM,
		   		"tx_clients/external_id");
	    	throw ex;
		}

		if (tx_clients.length == 0) return;

		long[] ids = new long[tx_clients.length];

		for (int i=0; i<tx_clients.length; i++) {
	    	Long tId = (Long)tx_clients[i].txIdMap.get(external_id);
	    	if (tId == null) {
			throw new BrokerInvalidTxException(
		    		6417,
		    		BrokerException.MINOR_UNKNOWN_TRANSACTION);
		}
	    	ids[i] = tId.longValue();
			txIdStateMap.remove(tId);
			txIdStateMap.put(tId, new Integer(TX_STATE_OPEN));
	    	tx_clients[i].broker_external_id = external_id;
	    	tx_clients[i].broker_tx_id = ids[i];
		}
    }
        
    /**
     * Returns the broker id mapped to external_id, or 0 when no mapping exists. A null key also
     * gives 0, because the backing HashMap accepts null lookups.
     */
    public long getId(String external_id)
    {
        Long txid = (Long)txIdMap.get(external_id);
	long ret;
	if (txid != null)
	    ret = txid.longValue();
	else
	    ret = 0;
	return ret;
    }

    public long getId()
    {
	return broker_tx_id;
    }

    /**
     * Replaces only the numeric id and leaves broker_external_id as it was.
     */
    protected void setId(long tx_id)
    {
	broker_tx_id = tx_id;
    }

    public String getExternalId()
    {
	return broker_external_id;
    }

    /**
     * Both timeout accessors act on the current transaction id, so they depend on which
     * transaction beginTransaction or resumeAll last made current.
     */
    public int getTransactionTimeout()
        throws BrokerException
    {
	return (getTxTimeout(broker_tx_id));
    }

    public void setTransactionTimeout(int seconds) 
      	throws BrokerException
    {
	setTxTimeout(seconds, broker_tx_id);
    }

    /**
     * Creates the XA resource on first call with this client as its owner. Later calls return the
     * same object until setXAResource replaces it.
     */
    public BrokerXAResource getXAResource()
    {
	if (xaResource == null) {
	    xaResource = new BrokerXAResource(this);
	}
	return xaResource;
    }

    protected void setXAResource(BrokerXAResource bXAResource)
    {
	xaResource = bXAResource;
    }

    /**
     * Publish the specified event to the broker. 
     */
    @Override
    public void publish(BrokerEvent event)
        throws BrokerException
    {
        try {
            // The overload that also takes this client is what ties the publish to this
            // transactional client.
            publish(event, this);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.publish");
            throw ex;
        }
    }

    /**
     * Same routing as the BrokerEvent form, applied to a JMS event.
     */
    public void publish(BrokerJMSEvent event)
        throws BrokerException
    {
        try {
            publish(event, this);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.publish");
            throw ex;
        }
    }

    @Override
    public void jmsClientPublish(BrokerJMSEvent[] events, boolean async)
        throws BrokerException
    {
        try {
            // The async argument is not forwarded, and false is always passed in its place.
            jmsClientPublish(events, false, this);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.publish-events");
            throw ex;
        }
    }

    /**
     * Publish events with an acknowledgement request. 
     */
    @Override
    public void publishWithAck(BrokerEvent[] events, int ack_type, long[] ack_seqn)
        throws BrokerException
    {
        try {
            // The caller's ack_seqn array is passed through unchanged together with this client.
            publishWithAck(events, ack_type, ack_seqn, this);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.publish-events-with-ack");
            throw ex;
        }
    }

    /**
     * Deliver the specified event to the specified destination.
     */
    @Override
    public void deliver(String dest_id, BrokerEvent event)
        throws BrokerException
    {
        try {
            deliver(dest_id, event, this);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.deliver");
            throw ex;
        }
    }

    /**
     * Deliver the specified events to the specified destination.
     */
    @Override
    public void deliver(String dest_id, BrokerEvent[] events)
        throws BrokerException
    {
        try {
            deliver(dest_id, events, this);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.deliver-events");
            throw ex;
        }
    }

    /**
     * Deliver the specified events to the specified destination
     * with an acknowledgement request.
     */
    @Override
    public void deliverWithAck(
	String dest_id, 
	BrokerEvent[] events, 
	int ack_type, 
	long[] ack_seqn)
        throws BrokerException
    {
        try {
            deliverWithAck(dest_id, events, ack_type, ack_seqn, this);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.deliver-events-with-ack");
            throw ex;
        }
    }

    /**
     * Deliver an acknowledged reply event for the specified request
     */
    @Override
    public void deliverAckReplyEvent(BrokerEvent request_event, long publish_seqn)
        throws BrokerException
    {
        try {
            deliverAckReplyEvent(request_event, publish_seqn, this);
        }
        catch (BrokerException ex) {
            // The tags on the reply-event methods below carry only the method name, without the
            // class prefix used elsewhere.
            ex.tag("deliverAckReplyEvent");
            throw ex;
        }
    }

    /**
     * Deliver a null reply event for the specified request event
     */
    @Override
    public void deliverNullReplyEvent(BrokerEvent request_event, String reply_event_type_name, long publish_seqn)
        throws BrokerException
    {
        try {
            deliverNullReplyEvent(request_event, reply_event_type_name, publish_seqn, this);
        }
        catch (BrokerException ex) {
            ex.tag("deliverNullReplyEvent");
            throw ex;
        }
    }

    /**
     * Deliver an error reply event for the specified request event.
     */
    @Override
    public void deliverErrorReplyEvent(BrokerEvent request_event, BrokerEvent error_event)
        throws BrokerException
    {
        try {
            deliverErrorReplyEvent(request_event, error_event, this);
        }
        catch (BrokerException ex) {
            ex.tag("deliverErrorReplyEvent");
            throw ex;
        }
    }

    /**
     * Deliver a reply event for the specified request event
     */
    @Override
    public void deliverReplyEvent(BrokerEvent request_event, BrokerEvent event)
        throws BrokerException
    {
        try {
            deliverReplyEvent(request_event, event, this);
        }
        catch (BrokerException ex) {
            ex.tag("deliverReplyEvent");
            throw ex;
        }
    }

    /**
     * Deliver the specified reply events for the specified request event
     */
    @Override
    public void deliverReplyEvents(BrokerEvent request_event, BrokerEvent[] events)
        throws BrokerException
    {
        try {
            deliverReplyEvents(request_event, events, this);
        }
        catch (BrokerException ex) {
            ex.tag("deliverReplyEvents");
            throw ex;
        }
    }

    /**
     * Deliver part of the reply events for the specified request event
     */
    @Override
    public int deliverPartialReplyEvents(BrokerEvent request_event, BrokerEvent[] events,
                                     int flag, int token)
        throws BrokerException
    {
	int res;

        try {
             // The count or token returned by the base overload is passed back unchanged to the
             // caller.
             res = deliverPartialReplyEvents(request_event, events, flag, token, this);
        }
        catch (BrokerException ex) {
            ex.tag("deliverPartialReplyEvents");
            throw ex;
        }
	return res;
    }

    @Override
    public void cancelGetEvents()
        throws BrokerException
    {
        try {
	    // Delegates to the inherited version and adds only this class's tag to any failure.
	    super.cancelGetEvents();
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.cancelGetEvents");
            throw ex;
        }
    }

    /**
     * Block, retrieving an event or waiting until one appears or until the
     * specified number of milliseconds have elapsed.
     */
    @Override
    public BrokerEvent getEvent(int msecs)
        throws BrokerException
    {
        try {
            // Retrieval also goes through the base overload that takes this client, as the publish
            // and deliver methods do.
            return getEvent(msecs, this);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.getEvent");
            throw ex;
        }
    }


    /**
     * Block, retrieving events or waiting until they appear or the specified
     * number of milliseconds have elapsed.
     * Will retrieve up to max_events 
     */
    @Override
    public BrokerEvent[] getEvents(int max_events, int msecs)
        throws BrokerException
    {
        try {
            return getEvents(max_events, msecs, this);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.getEvents");
            throw ex;
        }
    }

    /**
     * Block, retrieving events or waiting until they appear or the specified
     * number of milliseconds have elapsed.
     * Will retrieve up to max_events 
     */
    @Override
    public BrokerEvent[] getEvents(int max_events, long seqn, int msecs)
        throws BrokerException
    {
        try {
            return getEvents(max_events, seqn, msecs, this);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.getEvents");
            throw ex;
        }
    }

    /**
     * Block, retrieving JMS events or waiting until they appear or the specified
     * number of milliseconds have elapsed.
     * Will retrieve up to max_events JMS events
     */
    @Override
    public BrokerJMSEvent[] getJMSEvents(int max_events, long seqn, int msecs)
        throws BrokerException
    {
        try {
            return getJMSEvents(max_events, seqn, msecs, this);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.getEvents");
            throw ex;
        }
    }

    @Override
    public void interruptGetEvents()
        throws BrokerException
    {
        try {
	    super.interruptGetEvents();
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.interruptGetEvents");
            throw ex;
        }
    }

    /**
     * Not supported by transactional clients.
     */
    @Override
    public BrokerEvent[] publishRequestAndWait(BrokerEvent event, int msecs)
        throws BrokerException
    {
        // Throwing here means code that holds this object as a BrokerClient gets an exception
        // instead of a blocking request-reply wait.
        throw new BrokerIncompatibleVersionException(
            9638,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    /**
     * Not supported by transactional clients.
     */
    @Override
    public BrokerEvent[] deliverRequestAndWait(String dest_id, BrokerEvent event, int msecs)
        throws BrokerException
    {
        throw new BrokerIncompatibleVersionException(
            9639,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    /**
     * Not supported by transactional clients.
     */
    @Override
    public void registerCallback(BrokerCallback obj, Object client_data)
        throws BrokerException
    {
        throw new BrokerIncompatibleVersionException(
            9641,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    /**
     * Not supported by transactional clients.
     */
    @Override
    public void registerCallbackForSubId(int sub_id, BrokerCallback obj, Object client_data)
        throws BrokerException
    {
        throw new BrokerIncompatibleVersionException(
            9642,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    /**
     * Not supported by transactional clients.
     */
    @Override
    public void registerCallbackForTag(int tag, boolean cancel_when_done, BrokerCallback obj, Object client_data)
        throws BrokerException
    {
        throw new BrokerIncompatibleVersionException(
            9643,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    /**
     * Not supported by transactional clients.
     */
    @Override
    public void cancelCallbacks()
        throws BrokerException
    {
        throw new BrokerIncompatibleVersionException(
            9644,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    /**
     * Not supported by transactional clients.
     */
    @Override
    public void cancelCallbackForSubId(int sub_id)
        throws BrokerException
    {
        throw new BrokerIncompatibleVersionException(
            9645,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    /**
     * Not supported by transactional clients.
     */
    @Override
    public void cancelCallbackForTag(int tag)
        throws BrokerException
    {
        throw new BrokerIncompatibleVersionException(
            9646,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    /**
     * Not supported by transactional clients.
     */
    public static void dispatch(int msecs)
        throws BrokerException
    {
        // Being static, this is chosen by the class named at the call site, so it applies only
        // when called as BrokerTransactionalClient.dispatch.
        throw new BrokerIncompatibleVersionException(
            9647,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    /**
     * Not supported by transactional clients.
     */
    public static void interruptDispatch()
        throws BrokerException
    {
        throw new BrokerIncompatibleVersionException(
            9648,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }


    /**
     * Not supported by transactional clients.
     */
    public static void mainLoop()
        throws BrokerException
    {
        throw new BrokerIncompatibleVersionException(
            9649,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    /**
     * Not supported by transactional clients.
     */
    public static void stopMainLoop()
        throws BrokerException
    {
        throw new BrokerIncompatibleVersionException(
            9650,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    /**
     * Acknowledge the specified sequence number event within the
     * current transaction.
     */
    @Override
    public void acknowledge(long seqn)
        throws BrokerException
    {
        try {
            // The acknowledgement is tied to broker_tx_id, which is 0 if no transaction is
            // current.
            acknowledge(seqn, broker_tx_id);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.acknowledge");
            throw ex;
        }
    }

    /**
     * Acknowledge the specified sequence number events within the
     * current transaction.
     */
    @Override
    public void acknowledge(long[] seqns)
        throws BrokerException
    {
        try {
            acknowledge(seqns, broker_tx_id);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.acknowledge");
            throw ex;
        }
    }

    /**
     * Acknowledge all events up to the specified sequence number
     * within the current transaction.
     */
    @Override
    public void acknowledgeThrough(long seqn)
        throws BrokerException
    {
        try {
            // Uses the internal acknowledge-through form so that the current transaction id can be
            // passed along.
            acknowledgeThroughInternal(seqn, broker_tx_id);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.acknowledgeThrough");
            throw ex;
        }
    }

    /**
     * Negatively acknowledge the specified sequence number event within the
     * current transaction.
     */
    @Override
    public void negativeAcknowledge(long seqn)
        throws BrokerException
    {
        try {
            // The internal negative acknowledgement takes an array, so the single sequence number
            // is wrapped in a one-element array.
            long[] s = new long[1];
            s[0] = seqn;
            negativeAcknowledgeInternal(s, broker_tx_id);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.negativeAcknowledge");
            throw ex;
        }
    }

    /**
     * Negatively acknowledge the specified sequence number events within the
     * current transaction.
     */
    @Override
    public void negativeAcknowledge(long[] seqns)
        throws BrokerException
    {
        try {
            negativeAcknowledgeInternal(seqns, broker_tx_id);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.negativeAcknowledge");
            throw ex;
        }
    }

    /**
     * Static and not supported for transactional clients: it always throws the not-implemented
     * exception, whatever value enabled has.
     */
    public static void threadedCallbacks(boolean enabled)
        throws BrokerException
    {
        throw new BrokerIncompatibleVersionException(
            9651,
            BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    /**
     * Prime the client with the specified number of events.
     */
    @Override
    public void prime(int num)
        throws BrokerException
    {
        try {
            prime(num, this);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerTransactionalClient.prime");
            throw ex;
        }
    }

    /**
     * Prime the client with the specified number of events, with acknowledgement.
     */
    @Override
    public void primeWithAck(int num)
        throws BrokerException
    {
        try {
            primeWithAck(num, this);
        }
        catch (BrokerException ex) {
            // primeWithAck reuses the same ".prime" tag as prime, so the tag alone does not tell
            // the two apart.
            ex.tag("BrokerTransactionalClient.prime");
            throw ex;
        }
    }
}
