/*
 * Keeps a process-wide list of type-definition caches, one per client object matched by identity,
 * each holding an array of definitions seeded with the shared basic scalar types. Definitions
 * enter a cache by name through newTypeDef, or by parsing a typecode string with the recursive
 * makeTypeDefEntry, which also resolves forward references through unfilled placeholder entries.
 * Lookups, creation and parsing synchronize on the cache itself. The list of caches and a
 * reentrant global lock (lockCache/unlockCache) share the static caches_lock monitor, and flush
 * takes both. A static initializer replaces the type names with strings from BrokerException's
 * resource bundle when one is present.
 */
package COM.velderia.api.client;

import java.util.MissingResourceException;
import java.util.Vector;

/*********************** Start Class Definition *************************/

@Deprecated
public class BrokerTypeCache
{

/********************** Start Private Definitions ***********************/
	private BrokerClient the_client;
	/**
	 * Set false by delete; every checked entry point then throws, or returns null, before it
	 * touches defs, which delete has set to null.
	 */
	private boolean is_valid;
	/**
	 * Host, port and name are captured once in the constructor and survive delete; with a null
	 * client they stay null/0, and cacheToString then prints the local label.
	 */
	private String broker_host;
	private int broker_port;
	private String broker_name;
	/**
	 * Slots may be null (freed by removeTypeDef or spare capacity after growth); the first
	 * basic_types.length slots start out as the shared basic definitions, and growth adds five
	 * slots at a time.
	 */
	private BrokerTypeDef[] defs;

	/**
	 * A distinct String instance serves as the monitor for the caches list, the lock counters and
	 * the lazy envelope definition.
	 */
	static String caches_lock = new String();
	/**
	 * Reentrant lock state for lockCache/unlockCache: the count of nested holds by lock_thread,
	 * and the owner, which is null when the count is zero.
	 */
	static int lock_count = 0;
	static Thread lock_thread = null;
	/**
	 * Null holes left by delete are reused by the constructor before the array grows by one.
	 */
	static BrokerTypeCache[] caches = new BrokerTypeCache[0];
	static BrokerTypeDef envelope_def = null;

	/**
	 * Written in the grammar makeTypeDefEntry parses: "R~" and a record name, "~", then
	 * comma-separated name{typecode} fields, with S{...} for sequences and "R~~" for an unnamed
	 * nested record.
	 */
	static final String ENVELOPE_TYPECODE =	
		"R~_env~pubId{us}," +
		"destId{us}," +
		"pubSeqn{l}," +
		"recvTime{t}," +
		"enqueueTime{t}," +
		"pubDistinguishedName{us}," +
		"connectionIntegrity{us}," +
		"age{i}," +
		"trackId{us}," +
		"tag{i}," +
		"route{S{R~~broker{us},recvTime{t},enqueueTime{t}}}," +
		"maxResults{i}," +
		"startResult{i}," +
		"replyTo{us}," +
		"errorsTo{us}," +
		"errorRequestsTo{us}," +
		"appUsername{us}," +
		"appPassword{us}," +
		"transactionId{us}," +
		"appSeqn{i}," +
		"appLastSeqn{i}," +
		"transformState{us}," +
		"signature{S{o}}," +
		"signatureType{us}," +
		"pubLabel{S{h}}," +
		"controlLabel{S{h}}," +
		"activation{us}," +
		"businessContext{us}," +
		"pubNetAddr{S{o}}," +
		"flags{i}," +
		"logHost{us}," +
		"logBroker{us}," +
		"is_WireTags{S{o}}," +
		"is_WireFormatVersion{i}," +
		"locale{us}," +
		"runLevel{i}," +
		"uuid{us}," +
		"storageType{i}," +
		"ttl{i}," +
		"priority{i}," +
		"jms_messageID{us}," +
		"jms_transportType{i}," +
		"jms_correlationID{us}," +
		"jms_destination{us}," +
		"jms_type{us}," +
		"jms_replyToDestination{us}," +
		"jms_timestamp{l}";

	/**
	 * Shared by every cache and by the parser; the static block and the single-letter cases of
	 * makeTypeDefEntry address entries by position, so the order must not change.
	 */
	static BrokerTypeDef[] basic_types = {
		new BrokerTypeDef(null, "byte", 0, (short)1, true),
		new BrokerTypeDef(null, "short", 0, (short)2, true),
		new BrokerTypeDef(null, "int", 0, (short)4, true),
		new BrokerTypeDef(null, "long", 0, (short)8, true),
		new BrokerTypeDef(null, "float", 0, (short)20, true),
		new BrokerTypeDef(null, "double", 0, (short)24, true),
		new BrokerTypeDef(null, "boolean", 0, (short)33, true),
		new BrokerTypeDef(null, "date", 0, (short)40, true),
		new BrokerTypeDef(null, "char", 0, (short)49, true),
		new BrokerTypeDef(null, "unicode_char", 0, (short)50, true),
		new BrokerTypeDef(null, "string", 0, (short)65, true),
		new BrokerTypeDef(null, "unicode_string", 0, (short)66, true),
		new BrokerTypeDef(null, "unknown", 0, (short)0, true)
	};

	/**
	 * English defaults, overwritten by the static block when the resource bundle supplies the key.
	 */
	static String BYTE_STRING = "byte";
	static String SHORT_STRING = "short";
	static String INT_STRING = "int";
	static String LONG_STRING = "long";
	static String FLOAT_STRING = "float";
	static String DOUBLE_STRING = "double";
	static String BOOLEAN_STRING = "boolean";
	static String DATE_STRING = "date";
	static String CHAR_STRING = "char";
	static String UNICODE_CHAR_STRING = "unicode_char";
	static String STRING_STRING = "string";
	static String UNICODE_STRING_STRING = "unicode_string";
	static String STRUCT_STRING = "struct";
	static String SEQUENCE_STRING = "sequence";
	static String EVENT_STRING = "event";
	static String EVENT_TYPE_STRING = "eventtype";
	static String UNKNOWN_STRING = "unknown";
	static String UNNAMED_STRING = "unnamed";
	static String STORAGE_TYPE_STRING = "storageType";
	static String VALIDATION_TYPE_STRING = "validationType";
	static String TIME_TO_LIVE_STRING = "timeToLive";
	static String DESCRIPTION_STRING = "description";
	/**
	 * The storage and validation value labels are not looked up in the bundle, so they keep these
	 * values.
	 */
	static String STORAGE_GUARANTEED = "Guaranteed";
	static String STORAGE_PERSISTENT = "Persistent";
	static String STORAGE_VOLATILE = "Volatile";
	static String VALIDATION_FULL = "Full";
	static String VALIDATION_OPEN = "Open";
	static String VALIDATION_NONE = "None";

	static {
		// A single missing key aborts the remaining lookups, so names before it are localized and
		// names after it keep their defaults.
		if (BrokerException._rb != null) {
			try {
				BYTE_STRING = BrokerException._rb.getString("TYPE_BYTE");
				SHORT_STRING = BrokerException._rb.getString("TYPE_SHORT");
				INT_STRING = BrokerException._rb.getString("TYPE_INT");
				LONG_STRING = BrokerException._rb.getString("TYPE_LONG");
				FLOAT_STRING = BrokerException._rb.getString("TYPE_FLOAT");
				DOUBLE_STRING = BrokerException._rb.getString("TYPE_DOUBLE");
				BOOLEAN_STRING = BrokerException._rb.getString("TYPE_BOOLEAN");
				DATE_STRING = BrokerException._rb.getString("TYPE_DATE");
				CHAR_STRING = BrokerException._rb.getString("TYPE_CHAR");
				UNICODE_CHAR_STRING = BrokerException._rb.getString("TYPE_UNICODE_CHAR");
				STRING_STRING = BrokerException._rb.getString("TYPE_STRING");
				UNICODE_STRING_STRING = BrokerException._rb.getString("TYPE_UNICODE_STRING");
				STRUCT_STRING = BrokerException._rb.getString("TYPE_STRUCT");
				SEQUENCE_STRING = BrokerException._rb.getString("TYPE_SEQUENCE");
				EVENT_STRING = BrokerException._rb.getString("TYPE_EVENT");
				EVENT_TYPE_STRING = BrokerException._rb.getString("TYPE_EVENT_TYPE");
				UNKNOWN_STRING = BrokerException._rb.getString("TYPE_UNKNOWN");
				UNNAMED_STRING = BrokerException._rb.getString("TYPE_UNNAMED");
				STORAGE_TYPE_STRING = BrokerException._rb.getString("STORAGE_TYPE_STRING");
				VALIDATION_TYPE_STRING = BrokerException._rb.getString("VALIDATION_TYPE_STRING");
				TIME_TO_LIVE_STRING = BrokerException._rb.getString("TIME_TO_LIVE_STRING");
				DESCRIPTION_STRING = BrokerException._rb.getString("DESCRIPTION_STRING");
			} catch (MissingResourceException ex) {}
		}
		// Runs whether or not the bundle loaded; the "unknown" entry at index 12 keeps its literal
		// name.
		basic_types[0].type_name = BYTE_STRING;
		basic_types[1].type_name = SHORT_STRING;
		basic_types[2].type_name = INT_STRING;
		basic_types[3].type_name = LONG_STRING;
		basic_types[4].type_name = FLOAT_STRING;
		basic_types[5].type_name = DOUBLE_STRING;
		basic_types[6].type_name = BOOLEAN_STRING;
		basic_types[7].type_name = DATE_STRING;
		basic_types[8].type_name = CHAR_STRING;
		basic_types[9].type_name = UNICODE_CHAR_STRING;
		basic_types[10].type_name = STRING_STRING;
		basic_types[11].type_name = UNICODE_STRING_STRING;
	}

	/**
	 * Reached only from getTypeCache while caches_lock is held, so adding to the static list is
	 * serialized.
	 */
	private BrokerTypeCache(BrokerClient client) throws BrokerException
	{
		the_client = client;
		if (client != null) {
			broker_host = client.getBrokerHost();
			broker_port = client.getBrokerPort();
			broker_name = client.getBrokerName();
		}

		// Copies references, not definitions, so every cache shares the same basic entries.
		defs = new BrokerTypeDef[basic_types.length];
		int i;
		for (i = 0; i < basic_types.length; i++) {
			defs[i] = basic_types[i];
		}
		is_valid = true;

		for (i = 0; i < caches.length; i++) {
			if (caches[i] == null) {
				caches[i] = this;
				return;
			}
		}

		/* create a new array of caches and add this to the list */
		BrokerTypeCache[] new_array = new BrokerTypeCache[caches.length + 1];
		System.arraycopy(caches, 0, new_array, 0, caches.length);
		new_array[caches.length] = this;
		caches = new_array;
	}


/******************** Start Package methods ****************************/

	static BrokerTypeCache getTypeCache(BrokerClient client)
	    throws BrokerException
	{
		// Identity comparison: a cache is found only for the same client object, and a null client
		// matches a cache created with null.
		synchronized (caches_lock) {
			int i;
			for (i = 0; i < caches.length; i++) {
				if (caches[i] != null) {
					if (caches[i].the_client == client) {
						return caches[i];
					}
				}
			}
			return (new BrokerTypeCache( client ));
		}
	}

	/**
	 * Same search as getTypeCache but never creates a cache; returns null when the client has
	 * none.
	 */
	static BrokerTypeCache getTypeCacheInternal(BrokerClient client)
	{
		synchronized (caches_lock) {
			int i;
			for (i = 0; i < caches.length; i++) {
				if (caches[i] != null) {
					if (caches[i].the_client == client) {
						return caches[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Takes caches_lock before this cache's monitor, the same order flush follows through
	 * lockCache, and releases a reference on every entry, including the shared basic ones.
	 */
	void delete()
	{
		synchronized (caches_lock) {
			int i;
			synchronized (this) {
				is_valid = false;
				for (i = 0; i < defs.length; i++) {
					if (defs[i] != null) {
						defs[i].dereference();
					}
				}

				defs = null;
				the_client = null;
			}

			// Clears this cache's slot so getTypeCache will build a fresh cache for the client
			// later.
			for (i = 0; i < caches.length; i++) {
				if (caches[i] == this) {
					caches[i] = null;
					return;
				}
			}
		}
	}

	String getBrokerHost()
	{
		return (broker_host);
	}

	int getBrokerPort()
	{
		return (broker_port);
	}

	/**
	 * Asks the live client on each call, so it returns null after delete has cleared the_client or
	 * when the client throws.
	 */
	String getTerritoryName()
	{
		if (the_client == null) {
			return (null);
		} else {
			try {
				return (the_client.getTerritoryName());
			} catch (BrokerException ex) {
				return (null);
			}
		}
	}

	String getBrokerName()
	{
		return (broker_name);
	}

	/**
	 * Accepts only the two type values makeTypeDefEntry assigns to 'E' and 'R' entries. A name
	 * already in the cache reuses that entry after clearing its fields, so every holder of that
	 * entry sees the reset; otherwise a new version-0 entry is appended.
	 */
	synchronized BrokerTypeDef newTypeDef(String type_name, short type)
	    throws BrokerException
	{

		if (!is_valid) {
			throw (new BrokerInvalidTypeCacheException(7441,BrokerException.MINOR_INVALID_TYPECACHE));
		} else if (type_name == null) {
			throw (new BrokerNullParameterException(7442, BrokerException.MINOR_NULL_PARAM, "type_name"));
		} else if ((type != (short)0x7fff) && (type != (short)0x0082)) {
			throw (new BrokerInvalidTypeException(7443,BrokerException.MINOR_STRUCT_AND_EVENT_ONLY));
		} else {
			for (int i = 0; i < defs.length; i++) {
				if (defs[i] != null) {
					if (defs[i].getTypeName().equals(type_name)) {
						BrokerTypeDef new_def = defs[i];
						new_def.clearFieldsInternal();
						return (new_def);
					}
				}
			}
			BrokerTypeDef new_def =
				new BrokerTypeDef(this, type_name, 0, type);
			addTypeDef(new_def);
			return (new_def);
		}
	}

	/**
	 * Parses the typecode into this cache through makeTypeDefEntry. The top entry must be named;
	 * an unnamed result is released before the exception is thrown.
	 */
	synchronized BrokerTypeDef
	newTypeDefFromCode(String typecode) throws BrokerException
	{
		if (!is_valid) {
			throw (new BrokerInvalidTypeCacheException(7444,BrokerException.MINOR_INVALID_TYPECACHE));
		} else if (typecode == null) {
			throw (new BrokerNullParameterException(7445, BrokerException.MINOR_NULL_PARAM, "typecode"));
		} else {
			BrokerTypeDef def =
				makeTypeDefEntry(
					typecode,
					this,
					defs );
			if (def.getTypeName() == null) {
				def.dereference();
				throw (new BrokerInvalidTypeDefException(7446,BrokerException.MINOR_MUST_NAME_TOP_ENTRY));
			}
			return (def);
		}
	}

	/**
	 * Same parse as the one-argument form, then applies storage, validation, time-to-live and
	 * description to the returned entry, which may be an existing filled entry that the parser
	 * returned by reference.
	 */
	synchronized BrokerTypeDef
	newTypeDefFromCode(String typecode, int storage_type,
	    int validation_type, int ttl, String description)
	    throws BrokerException
	{
		if (!is_valid) {
			throw (new BrokerInvalidTypeCacheException(6187,BrokerException.MINOR_INVALID_TYPECACHE));
		} else if (typecode == null) {
			throw (new BrokerNullParameterException(6188, BrokerException.MINOR_NULL_PARAM, "typecode"));
		} else {
			BrokerTypeDef def =
				makeTypeDefEntry(
					typecode,
					this,
					defs );
			if (def.getTypeName() == null) {
				def.dereference();
				throw (new BrokerInvalidTypeDefException(6189,BrokerException.MINOR_MUST_NAME_TOP_ENTRY));
			}
			def.setStorageTypeInternal( storage_type );
			def.setValidationTypeInternal( validation_type );
			def.setTimeToLiveInternal( ttl );
			def.setDescriptionInternal( description );
			return (def);
		}
	}

	/**
	 * Unlike internalGetTypeDef, rejects an empty name and reports a missing type by throwing
	 * rather than returning null.
	 */
	synchronized BrokerTypeDef getTypeDef(String type_name)
	    throws BrokerException
	{
		if (!is_valid) {
			throw (new BrokerInvalidTypeCacheException(7447, BrokerException.MINOR_INVALID_TYPECACHE));
		} else if (type_name == null) {
			throw (new BrokerNullParameterException(7448, BrokerException.MINOR_NULL_PARAM, "type_name"));
		} else if (type_name.length() == 0) {
			throw (new BrokerInvalidTypeDefException(7449, BrokerException.MINOR_TYPE_NAME_EMPTY));
		}
		for (int i = 0; i < defs.length; i++) {
			if (defs[i] != null) {
				if (defs[i].getTypeName().equals(type_name)) {
					return (defs[i]);
				}
			}
		}

		throw (new BrokerInvalidTypeDefException(7450, BrokerException.MINOR_TYPE_NOT_FOUND_IN_CACHE, type_name));
	}

	/**
	 * Looks up without creating, so a client that never had a cache gets an invalid-client error;
	 * this cache is flushed before ReflectTypeDef's.
	 */
	public static void flushCache(BrokerClient client)
	    throws BrokerException
	{
		BrokerTypeCache cache = getTypeCacheInternal(client);
		if (cache == null) {
			throw (new BrokerInvalidClientException(7707,BrokerException.MINOR_INVALID_CLIENT));
		}

		cache.flush();
			/* synchronized on this within method */
		ReflectTypeDef.flushCache(client);
	}

	/**
	 * Holds the global lock and then this cache's monitor while every entry is dereferenced and
	 * defs is reset to just the basic types. Any grown capacity is dropped.
	 */
	void flush() throws BrokerException
	{
		BrokerTypeCache.lockCache();
		try {
			synchronized (this) {
				if (!is_valid) {
					throw (new BrokerInvalidTypeCacheException(7451,BrokerException.MINOR_INVALID_TYPECACHE));
				}

				for (int i = 0; i < defs.length; i++) {
					if (defs[i] != null) {
						defs[i].dereference();
					}
				}
				defs = new BrokerTypeDef[basic_types.length];
				for (int i = 0; i < basic_types.length; i++) {
					defs[i] = basic_types[i];
				}
			}
		} finally {
			// In finally so a flush that throws on an invalid cache still releases its lock count.
			BrokerTypeCache.unlockCache();
		}
	}

	/**
	 * Reentrant: the owning thread only increments the count, while other threads wait until it
	 * returns to zero. Each call needs a matching unlockCache on the same thread. Example: A locks
	 * twice (count 2); B waits; A unlocks twice, the count hits 0, notifyAll wakes B, and B takes
	 * the count to 1.
	 */
	public static void lockCache()
	{
		synchronized (caches_lock) {
			while ((lock_count > 0) &&
		    	       (lock_thread != Thread.currentThread())) {
				try {
					// wait releases caches_lock, which lets the owner enter unlockCache and
					// notify.
					caches_lock.wait();
				} catch (Exception ex) {
					// only error response from wait
					//  is something bad
				}
			}
			lock_count++;
			lock_thread = Thread.currentThread();
		}
	}

	public static void unlockCache()
	{
		synchronized (caches_lock) {
			// A call from a thread that does not own the lock is ignored, so the count cannot be
			// decremented by a non-owner.
			if (lock_thread != Thread.currentThread()) {
				return;
			}
			lock_count--;
			if (lock_count == 0) {
				lock_thread = null;
				caches_lock.notifyAll();
			}
		}
	}

		/* like getTypeDef, but returns null instead of throwing */
	BrokerTypeDef internalGetTypeDef(String type_name)
	{
		if (!is_valid) {
			return (null);
		} else if (type_name == null) {
			return (null);
		}
		for (int i = 0; i < defs.length; i++) {
			if (defs[i] != null) {
				if (defs[i].getTypeName().equals(type_name)) {
					return (defs[i]);
				}
			}
		}

		return (null);
	}

	/**
	 * Builds "Cache for name@host:port {" (or the local label when there is no host), then one
	 * entry per line indented four spaces per level and ended by ";", then "};". Any entry that
	 * fails to render makes the whole result null.
	 */
	synchronized String cacheToString()
	{
		int indent = 0;
		// Shared across all entries' getTypeString calls, so it persists across the whole dump
		// rather than being reset per entry.
		Vector loop_detect = new Vector();
		String cache_for = "Cache for ";
		String local = "LOCAL";
		if (BrokerException._rb != null) {
			try {
				cache_for = BrokerException._rb.getString("CACHE_STRING");
			} catch (MissingResourceException ex) {}
		}
		StringBuffer st = new StringBuffer();
		st.append(cache_for);
		if (broker_host != null) {
			if (broker_name != null) {
				st.append(broker_name);
				st.append("@");
			}
			st.append(broker_host);
			st.append(":");
			st.append(broker_port);
		} else {
			if (BrokerException._rb != null) {
				try {
					local =BrokerException._rb.getString("LOCAL");
				} catch (MissingResourceException ex) {}
			}
			st.append(local);
		}
		st.append(" {");
		indent++;
		for (int i = 0; i < defs.length; i++) {
			if (defs[i] != null) {
				indentString(st, indent);
				try {
					defs[i].getTypeString(st, null, indent, true, null,
					    loop_detect);
				} catch (BrokerException ex) {
					return (null);
				}
				st.append(";");
			}
		}

		indent--;
		indentString(st, indent);
		st.append("};");
		return (st.toString());
	}

	/**
	 * Recursive typecode parser; the first character selects the kind. 'R' (record) and 'E'
	 * (event) read a name, an event version in braces, then name{typecode} fields, and text after
	 * a top-level ';' is parsed as further definitions. "S{...}" builds a sequence, and single
	 * letters return shared basic types. With a null cache, the given array is used for name
	 * lookup.
	 */
	static BrokerTypeDef
	makeTypeDefEntry(String typecode, BrokerTypeCache cache,
	    BrokerTypeDef[] defs) throws BrokerException
	{
		char[] tc = typecode.toCharArray();
		int pos;
		switch (tc[0]) {
			case 'R':
			case 'E':
			{
				boolean has_def = true;
				boolean has_more = false;
				boolean filled_in = false;
				String name;
				int et_version = 0;
				// A record or event must start with the kind letter followed by '~'.
				if ((typecode.length() < 2) || (tc[1] != '~')) {
					throw (new BrokerFormatException(
					    7452, BrokerException.MINOR_TYPECODE_FORMAT));
				}

				pos = 2;
				int stored_pos = pos;
				// The name runs up to the next '~' or '{'. An event name must end at '{', which
				// opens its version; a record name must end at '~'.
				while ((pos < typecode.length()) &&
				    (tc[pos] != '~') &&
				    (tc[pos] != '{')) {
					pos++;
				}
				if ((pos < tc.length) &&
				    ((tc[0] == 'E' && tc[pos] != '{' &&
				    tc[pos] != ';') ||
				    (tc[0] == 'R' && tc[pos] != '~' &&
				    tc[pos] != ';'))) {
					throw (new BrokerFormatException(
					    7453, BrokerException.MINOR_TYPECODE_FORMAT));
				}
				// Reaching the end means a bare name reference, such as "R~Foo", which becomes an
				// unfilled placeholder with no fields.
				if (pos >= typecode.length()) {
					has_def = false;
				} else if (tc[pos] == ';') {
					has_more = true;
					has_def = false;
				}

				try {
					if (stored_pos < pos) {
						name = typecode.substring(
						    stored_pos, pos);
					} else {
						name = null;
					}
				} catch (StringIndexOutOfBoundsException ex) {
					throw (new BrokerFormatException(
					    7454, BrokerException.MINOR_TYPECODE_FORMAT));
				}
				// Events must be named; records may be anonymous. In "R~~broker{us}" the name scan
				// stops at once, so the name is null.
				if (((name == null) ||
				    (name.length() == 0)) &&
				    (tc[0] == 'E')) {
					throw (new BrokerFormatException(
					    7455, BrokerException.MINOR_TYPECODE_FORMAT));
				}

				// Only get version for event typedef.
				if (has_def) {
					pos++;
					stored_pos = pos;
				}
				if ((tc[0] == 'E') && has_def) {
					// The version must be all digits up to '}'. Example "E~Ev{3}~a{i}": "3" parses
					// to version 3, pos lands on '~' and is advanced to the field list.
					while (pos < typecode.length() &&
					    tc[pos] != '}' &&
					    tc[pos] != ';') {
						if (tc[pos] < '0' ||
					    	tc[pos] > '9') {
							throw new BrokerFormatException(7456, BrokerException.MINOR_TYPECODE_FORMAT);
						}
						pos++;
					}
					if (pos >= typecode.length() ||
					    tc[pos] == ';')
					    	throw new BrokerFormatException(7457, BrokerException.MINOR_TYPECODE_FORMAT);

					try {
						String temp_st =
					typecode.substring(stored_pos, pos);
					et_version = Integer.parseInt(temp_st);
					} catch (Exception ex) {
					throw new BrokerFormatException(7458, BrokerException.MINOR_TYPECODE_FORMAT);
					}

					pos++;
					if (pos >= typecode.length()) {
						has_def = false;
					} else if (tc[pos] == ';') {
						has_def = false;
						has_more = true;
					} else if (tc[pos] != '~') {
						throw (new BrokerFormatException(
					    7459, BrokerException.MINOR_TYPECODE_FORMAT));
					} else {
						pos++;
					}
				}

					/* validate the type format */
				if (has_def) {
					stored_pos = pos;
					int level = 0;
					int field_count = 0;
					while ((pos < typecode.length()) &&
				    	    (tc[pos] != ';')) {
						if (tc[pos] == '{') {
							level++;
						} else if (tc[pos] == '}') {
							level--;
							if (level == 0) {
								field_count++;
								if (pos + 1 <
								typecode.length()) {
			if ((tc[pos + 1] != ',') && (tc[pos + 1] != ';')) {
						throw (new BrokerFormatException(
						    7460, BrokerException.MINOR_TYPECODE_FORMAT));
									}
								}
							}
						}
						pos++;
					}
					pos = stored_pos;
				}

				BrokerTypeDef new_def;
				// The type values here are the same two that newTypeDef accepts.
				if (tc[0] == 'E') {
					new_def = new BrokerTypeDef(
					    cache, name,
					    et_version,
					    (short)0x7fff);
				} else {
					new_def = new BrokerTypeDef(
					    cache, name,
					    et_version,
					    (short)0x0082);
				}

				if (!has_def) {
					new_def.setFilled(false);
				}

				// An existing entry with the same name wins. A filled one is referenced and
				// returned at once, without its fields or any text after ';' being parsed. A
				// placeholder takes the new version and filled state and becomes the object filled
				// in below, so earlier holders see the fields. filled_in keeps error paths from
				// releasing such a shared entry.
				if ((name != null) && (cache != null)) {
					int i = 0;
					while (i < cache.defs.length) {
					if ((cache.defs[i] != null) &&
					    (name.equals(cache.defs[i].getTypeName()))) {
					if (cache.defs[i].getFilled()) {
					cache.defs[i].reference();
					return cache.defs[i];
					}
					cache.defs[i].setVersion(new_def.getVersion());
					cache.defs[i].setFilled(has_def);
					new_def = cache.defs[i];
					filled_in = has_def;
					break;
					}
					i++;
					}
					// The loop ran to the end without a match, so the new entry is registered in
					// the cache.
					if (i >= cache.defs.length) {
						cache.addTypeDef(new_def);
					}
				} else if (name != null) {
					int i = 0;
					while (i < defs.length) {
						if ((defs[i] != null) &&
					    	    (name.equals(defs[i].getTypeName()))) {
							if (defs[i].getFilled()) {
								defs[i].reference();
								return defs[i];
							}
							defs[i].setVersion(new_def.getVersion());
							defs[i].setFilled(has_def);
							new_def = defs[i];
							filled_in = has_def;
							break;
						}
						i++;
					}
					if (i >= defs.length) {
						for (i = 0; i < defs.length; i++) {
							if (defs[i] == null) {
								defs[i] = new_def;
								break;
							}
						}
						if (i == defs.length) { // Nothing found, grow it
							BrokerTypeDef[] new_array =
					new BrokerTypeDef[defs.length + 5];
							System.arraycopy(defs, 0, new_array,
							    0, defs.length);
							new_array[defs.length] = new_def;
							defs = new_array;
						}
					}
				}

				// Field parse. At the depth-1 '{', the text since stored_pos is the field name; at
				// the matching '}', the enclosed text is parsed recursively as the field's type.
				// Example "age{i},tag{i}": name "age", inner "i" gives the int basic type, then
				// the ',' is skipped and the next name starts after it.
				stored_pos = pos;
				int level = 0;

				while (pos < typecode.length() && tc[pos] != ';') {
					if (tc[pos] == '{') {
						level++;
						if (level == 1) {
							try {
								name = typecode.
							    substring(stored_pos,
							    pos);
								stored_pos = pos + 1;
							} catch (Exception ex) {
							throw (new BrokerFormatException(
							    7462, BrokerException.MINOR_TYPECODE_FORMAT));
							}
						}
					} else if (tc[pos] == '}') {
						level--;
						if (level == 0) {
							String temp_st;
							try {
								temp_st =
								typecode.substring(stored_pos,
									pos);
							} catch (Exception ex) {
							throw (new BrokerFormatException(
							7463, BrokerException.MINOR_TYPECODE_FORMAT));
							}
					// Registers the field name first, then attaches the parsed definition to it.
					new_def.setFieldInternal(name,
					    BrokerTypeDef.FIELD_TYPE_INT, null);
					try {
				new_def.setFieldDefInternal(name,
				makeTypeDefEntry(temp_st, cache, defs));
							} catch (BrokerInvalidTypeException ex) {
		new_def.setFieldInternal(name, (short)0, null);
							} catch (BrokerException ex) {
							// Other errors release the entry unless it is an existing cache entry
							// being filled.
							if (!filled_in) new_def.dereference();
							throw ex;
							}
							if ((pos + 1 <
							typecode.length()) &&
							(tc[pos + 1] == ',')) {
							pos++;
							stored_pos = pos + 1;
							}
				}
			}
			pos++;
				}

// a new type of definition starts after this ';'
				if (has_more || (pos < typecode.length()) &&
				(tc[pos] == ';')) {
				String temp_st;
				try {
					temp_st = typecode.substring(pos + 1);
				} catch (Exception ex) {
					throw (new BrokerFormatException(
				    7464, BrokerException.MINOR_TYPECODE_FORMAT));
				}
				try {
					makeTypeDefEntry(temp_st, cache, defs);
				} catch (BrokerException ex) {
					if (!filled_in) new_def.dereference();
						throw ex;
				}
			}
			return (new_def);
		}

		// Sequence: finds the brace matching the one after 'S' and parses the enclosed element
		// type. Example "S{o}": depth reaches 0 at index 3, pos becomes 4, and substring(2, 3) is
		// "o", the byte type.
		case 'S':
		{
			if ((typecode.length() >= 2) &&
		    	    (tc[1] == '{')) {
				pos = 2;
				int level = 1;

				while ((pos < typecode.length()) &&
				    (level > 0)) {
					if (tc[pos] == '{') {
						level++;
					} else if (tc[pos] == '}') {
						level--;
					}
					pos++;
				}
				if (pos > typecode.length()) {
					throw (new BrokerFormatException(
				    7466, BrokerException.MINOR_TYPECODE_FORMAT));
				}

				String temp_st;
				try {
					temp_st =
				    typecode.substring(2, pos - 1);
				} catch (Exception ex) {
					throw (new BrokerFormatException(
				    7467, BrokerException.MINOR_TYPECODE_FORMAT));
				}
				// A sequence is unnamed and is not added to the cache; its element type is stored
				// under the field "[]".
				BrokerTypeDef new_def =
				new BrokerTypeDef(cache,
				null, 0, (short)0x0081);
		try {
			new_def.setFieldDefInternal("[]",
			    makeTypeDefEntry(temp_st, cache, defs));
			    	    } catch (BrokerInvalidTypeException ex) {
				new_def.setFieldInternal("[]", (short)0, null);
				} catch (BrokerException ex) {
				new_def.dereference();
					throw ex;
						}
				return (new_def);
				}
				// Any 'S' not followed by '{' is a format error.
				throw (new BrokerFormatException(
					    7465, BrokerException.MINOR_TYPECODE_FORMAT));
			}

			/* NOTE: an unrecognized type code is an invalid type */
		default:
			throw (new BrokerInvalidTypeException(7468,BrokerException.MINOR_TYPECODE_INVALID_TYPE));
		// Each basic code takes a reference on the shared entry: o byte, h short, i int, l long, f
		// float, d double, b boolean, t date, c char, s string.
		case 'o':
			basic_types[0].reference();
			return (basic_types[0]);
        		case 'h':
			basic_types[1].reference();
			return (basic_types[1]);
		case 'i':
			basic_types[2].reference();
			return (basic_types[2]);
		case 'l':
			basic_types[3].reference();
			return (basic_types[3]);
		case 'f':
			basic_types[4].reference();
			return (basic_types[4]);
		case 'd':
			basic_types[5].reference();
			return (basic_types[5]);
		case 'b':
			basic_types[6].reference();
			return (basic_types[6]);
		case 't':
			basic_types[7].reference();
			return (basic_types[7]);
		case 'c':
			basic_types[8].reference();
			return (basic_types[8]);
		// 'u' is read together with the next character: "uc" is unicode char and "us" is unicode
		// string; any other second character is an invalid type.
		case 'u':
			switch (tc[1]) {
				case 'c':
					basic_types[9].reference();
					return (basic_types[9]);
				case 's':
					basic_types[11].reference();
					return (basic_types[11]);
				default:
					throw (new
					    BrokerInvalidTypeException(
					    6190,
					    BrokerException.MINOR_TYPECODE_INVALID_TYPE));
			}
		case 's':
			basic_types[10].reference();
			return (basic_types[10]);
		}
	}

	/**
	 * Built once under caches_lock and shared by all clients. It is parsed with no cache and an
	 * empty array, so nothing is registered in any client's cache.
	 */
	static BrokerTypeDef getEnvelopeDef() throws BrokerException
	{
		synchronized (caches_lock) {
			if (envelope_def == null) {
				envelope_def =
					makeTypeDefEntry(
						ENVELOPE_TYPECODE,
						null,
						new BrokerTypeDef[0]);
			}
			return (envelope_def);
		}
	}

	/**
	 * Fills the first null slot, else grows the array by five. The shown callers run under this
	 * cache's monitor.
	 */
	void addTypeDef(BrokerTypeDef type_def)
	{
		for (int i = 0; i < defs.length; i++) {
			if (defs[i] == null) {
				defs[i] = type_def;
				return;
			}
		}

		/* create a new array of defs and add this entry */
		BrokerTypeDef[] new_array = new BrokerTypeDef[defs.length + 5];
		System.arraycopy(defs, 0, new_array, 0, defs.length);
		new_array[defs.length] = type_def;
		defs = new_array;
	}

	/**
	 * Clears the slot by identity without shrinking the array; addTypeDef reuses the hole later.
	 * An entry that is not present leaves the array unchanged.
	 */
	void removeTypeDef(BrokerTypeDef type_def)
	{
		for (int i = 0; i < defs.length; i++) {
			if (defs[i] == type_def) {
				defs[i] = null;
				return;
			}
		}
	}

	/**
	 * Starts a new line, then adds four spaces per indent level.
	 */
	private void indentString(StringBuffer st, int indent)
	{
		st.append(BrokerPacked.newline);
		for (int i = 0; i < indent; i++) {
			st.append("    ");
		}
	}

	/**
	 * Any value other than guaranteed or persistent, including an unexpected one, is reported as
	 * Volatile.
	 */
	static String storageTypeToString(int storage_type)
	{
		if (storage_type == BrokerTypeDef.STORAGE_GUARANTEED) {
			return (STORAGE_GUARANTEED);
		} else if (storage_type == BrokerTypeDef.STORAGE_PERSISTENT) {
			return (STORAGE_PERSISTENT);
		} else {
			return (STORAGE_VOLATILE);
		}
	}

	/**
	 * 3 maps to None and 2 to Open; every other value, including 1 or out-of-range input, maps to
	 * Full.
	 */
	static String validationTypeToString(int validation_type)
	{
		if (validation_type == 3) {
			return (VALIDATION_NONE);
		} else if (validation_type == 2) {
			return (VALIDATION_OPEN);
		} else {
			return (VALIDATION_FULL);
		}
	}

	/**
	 * Returns null once delete has run.
	 */
	BrokerClient getClient()
	{
		return (the_client);
	}

};
