/*
 * Describes a Broker data type as a tree: each node holds a primitive type code, and struct, event
 * and sequence nodes hold parallel field_names and field_types arrays whose children are further
 * definitions, shared between parents and counted with reference and dereference. Dotted and
 * bracketed field paths such as "a.b[2].c" are parsed character by character, by getFieldDefWorker
 * to look a field up and by setFieldType to add, replace, move or delete one, creating
 * intermediate struct and sequence nodes as needed. Lookups go through a per-path map,
 * field_def_cache, which every change to the fields empties through flushDefCache, and each change
 * also sets dirty. Event-only settings (storage, validation, time to live, description) are
 * checked before they are stored. The tree can be rendered as a compact code string or as indented
 * declaration text, or copied into a detached clone.
 */
package COM.velderia.api.client;

import java.util.HashMap;
import java.util.Vector;

public class BrokerTypeDef {

    
    //
    // Constructors
    //
    
    BrokerTypeDef(BrokerTypeCache new_cache, String new_type_name, 
		  int new_version, short new_type) {
	// A new definition starts with one reference, held by its creator, so makeOrGetTypeDef hands
	// out freshly built nodes without calling reference. It starts filled and with no fields, and
	// the event-only settings get their defaults: empty description, time to live 0, persistent
	// storage, full validation.
	this.cache = new_cache;
	this.type_name = new_type_name;
	this.et_version = new_version;

	ref_count = 1;
	is_filled = true;
	type = new_type;

	field_names = new String[0];
	field_types = new BrokerTypeDef[0];

	dirty = false;
	this.is_basic = false;

	// Set defaults for special fields.
	description = "";
	time_to_live = 0;
	storage_type = STORAGE_PERSISTENT;
	validation_type = VALIDATION_FULL;
    }

    /**
     * Same as the four-argument constructor, except that is_basic can be set; a basic definition
     * stays in its cache when its count reaches zero.
     */
    BrokerTypeDef(BrokerTypeCache new_cache, String new_type_name, 
		  int new_version, short new_type, boolean basic_type) {
	this(new_cache, new_type_name, new_version, new_type);

	this.is_basic = basic_type;

	// Set defaults for special fields.
	description = "";
	time_to_live = 0;
	storage_type = STORAGE_PERSISTENT;
	validation_type = VALIDATION_FULL;
    }


    //////////////////////////////////////////////////////////////////////
    //
    // data
    //
    //////////////////////////////////////////////////////////////////////

    // Basic types are never removed from the cache.
    private boolean is_basic;

    // Set when the definition has been changed.
    boolean dirty;

    // Reference count of this type.
    private int ref_count;
    
    // Owning cache; can be null.
    private BrokerTypeCache cache;

    // Name of type.
    String type_name;

    // Version.
    private int et_version;

    // Whether the fields of this type are known.
    private boolean is_filled;

    // Primitive type definition.
    private short type;

    // Special fields for event types only.
    private String description;
    /**
     * Non-negative; setTimeToLiveInternal rejects values below 0.
     */
    private int time_to_live;
    /**
     * Kept within STORAGE_MIN..STORAGE_MAX by setStorageTypeInternal.
     */
    private int storage_type;
    /**
     * Kept within VALIDATION_MIN..VALIDATION_MAX by setValidationTypeInternal.
     */
    private int validation_type;


    // Fields for struct types.
    private String[] field_names;
    /**
     * Parallel to field_names: field_types[i] is the definition of field_names[i]. A sequence
     * keeps its element type in slot 0 and leaves its name slot null; each entry holds one
     * reference, which is released when the entry is replaced or removed.
     */
    private BrokerTypeDef[] field_types;
    
    // Misc.
    private HashMap field_def_cache;

    ////////////////////////////////////////////////////////////////////

    //
    // Basic Broker Type Definition.
    //
    public final static short FIELD_TYPE_BYTE = (short)1;
    public final static short FIELD_TYPE_SHORT = (short)2;
    public final static short FIELD_TYPE_INT = (short)4; 
    public final static short FIELD_TYPE_LONG = (short)8;
    public final static short FIELD_TYPE_FLOAT = (short)20;
    public final static short FIELD_TYPE_DOUBLE = (short)24;
    public final static short FIELD_TYPE_BOOLEAN = (short)33;
    public final static short FIELD_TYPE_DATE = (short)40;
    public final static short FIELD_TYPE_CHAR = (short)49;
    public final static short FIELD_TYPE_UNICODE_CHAR = (short)50;
    public final static short FIELD_TYPE_STRING = (short)65;
    public final static short FIELD_TYPE_UNICODE_STRING = (short)66;
    public final static short FIELD_TYPE_SEQUENCE = (short)129;
    public final static short FIELD_TYPE_STRUCT = (short)130;
    public final static short FIELD_TYPE_EVENT = (short)32767;
    /**
     * Also the field_type that setFieldDefInternal and insertFieldDefInternal pass, where the
     * supplied definition takes precedence over it.
     */
    public final static short FIELD_TYPE_UNKNOWN = (short)0;

    // Special types that can be used to set a field.  These should
    // not be used directly.
    final static short FIELD_TYPE_SPECIAL_CLEAR = (short)32766;
    final static short FIELD_TYPE_SPECIAL_SEQ_SIZE = (short)32765;
    final static short FIELD_TYPE_SPECIAL_UNKNOWN = (short)32764;
    final static short FIELD_TYPE_SPECIAL_FIELD_NOT_FOUND = (short)32763;

    //
    // Types of storage for the types.  Special fields.
    //
    public final static int STORAGE_VOLATILE = 1;
    public final static int STORAGE_PERSISTENT = 2;
    public final static int STORAGE_GUARANTEED = 3;
    // Internal usage only, for validation.
    final static int STORAGE_MIN = 1;
    /**
     * Bounds used by setStorageTypeInternal, matching STORAGE_VOLATILE and STORAGE_GUARANTEED.
     */
    final static int STORAGE_MAX = 3;

    //
    // Types of validation checking.  Special fields.
    //

    @Deprecated
    public final static int VALIDATION_FULL = 1;
    @Deprecated
    public final static int VALIDATION_OPEN = 2;

    public final static int VALIDATION_NONE = 3;
    // Internal usage only, for validation.
    final static int VALIDATION_MIN = 1;
    /**
     * Bounds used by setValidationTypeInternal; VALIDATION_NONE (3) is the upper one.
     */
    final static int VALIDATION_MAX = 3;


    //////////////////////////////////////////////////////////////////////
    //
    // Methods.
    //
    //////////////////////////////////////////////////////////////////////


    void reference() {
	// Each parent slot that points at this definition holds one count; makeOrGetTypeDef and
	// setFieldType call this when a slot takes a definition.
	ref_count++;
    }

    /**
     * Drops one count; at zero a non-basic definition that belongs to a cache asks the cache to
     * forget it. Definitions without a cache, and basic ones, are not removed here.
     */
    void dereference() {
	ref_count--;
	if ((ref_count == 0) && (cache != null) && (!is_basic)) {
	    cache.removeTypeDef(this);
	}
    }

    /**
     * The four broker accessors delegate to the owning cache; a detached definition, such as one
     * made by deepCopy, answers null, or -1 for the port.
     */
    @Deprecated
    public String getBrokerHost() {
	if (cache == null) return null;
	return cache.getBrokerHost();
    }

    @Deprecated
    public int getBrokerPort() {
	if (cache == null) return -1;
	return cache.getBrokerPort();
    }

    @Deprecated
    public String getTerritoryName() {
	if (cache == null) return null;
	return cache.getTerritoryName();
    }

    @Deprecated
    public String getBrokerName() {
	if (cache == null) return null;
	return cache.getBrokerName();
    }
    

    /**
     * Only struct and event definitions may be renamed. The null check comes first, then the kind
     * check, then the name check, and an exception from any of them leaves the old name in place.
     */
    void setTypeNameInternal(String type_name) throws BrokerException {
	if (type_name == null) 
	    throw new BrokerNullParameterException(7841, BrokerException.MINOR_NULL_PARAM,
			"type_name");
	
	if ((type != FIELD_TYPE_EVENT) && (type != FIELD_TYPE_STRUCT)) {
	    throw new BrokerInvalidTypeException(7845, BrokerException.MINOR_STRUCT_AND_EVENT_ONLY);
	}

	BrokerPacked.validateEventTypeName(type_name);

	this.type_name = type_name;
    }

    @Deprecated
    public String getTypeName() {
	return this.type_name;
    }

    /**
     * Returns the text after the last ':'; for "a::b" lastIndexOf gives 2 and the result is "b". A
     * name without ':' comes back whole, and a trailing ':' gives an empty string.
     */
    @Deprecated
    public String getBaseTypeName() {
	if (type_name == null) return null;

	int index = type_name.lastIndexOf(':');
	if (index < 0) return type_name;
	try {
	    return type_name.substring(index + 1);
	} catch (StringIndexOutOfBoundsException ex) {
	    return "";
	}
    }

    /**
     * Returns the text before the last ':' minus one more character, so "a::b" (index 2) yields
     * substring(0, 1) = "a". A name without ':' has an empty scope, and when the colon is at index
     * 0 the negative end index throws and "" is returned.
     */
    @Deprecated
    public String getScopeTypeName() {
	if (type_name == null) return null;
	int index = type_name.lastIndexOf(':');
	if (index < 0) return "";
	try {
	    return type_name.substring(0, index - 1);
	} catch (StringIndexOutOfBoundsException ex) {
	    return "";
	}
    }

    /**
     * Public getters of this form tag any BrokerException with their own name before rethrowing,
     * so the caller sees where it was raised; the Internal variants throw untagged.
     */
    @Deprecated
    public int getTimeToLive() throws BrokerException {
	try {
	    if (type != FIELD_TYPE_EVENT) {
		throw new BrokerInvalidTypeException(7846, BrokerException.MINOR_EVENT_ONLY);
	    }
	    return this.time_to_live;
	} catch (BrokerException ex) {
	    ex.tag("BrokerTypeDef.getTimeToLive");
	    throw ex;
	}
    }

    @Deprecated
    int getTimeToLiveInternal() throws BrokerException {
	if (type != FIELD_TYPE_EVENT) {
	    throw new BrokerInvalidTypeException(7847, BrokerException.MINOR_EVENT_ONLY);
	}
	return this.time_to_live;
    }

    /**
     * The kind check runs before the range check, so a negative value on a non-event type reports
     * the kind error.
     */
    @Deprecated
    void setTimeToLiveInternal(int time_to_live) throws BrokerException {
	if (type != FIELD_TYPE_EVENT) {
	    throw new BrokerInvalidTypeException(7848, BrokerException.MINOR_EVENT_ONLY);
	}

	if (time_to_live < 0) {
	    throw new BrokerOutOfRangeException(7849, BrokerException.MINOR_TIME_TO_LIVE_NEGATIVE);
	}
	this.time_to_live = time_to_live;
    }

    @Deprecated
    public int getStorageType() throws BrokerException {
	try {
	    if (type != FIELD_TYPE_EVENT) {
		throw new BrokerInvalidTypeException(7850, BrokerException.MINOR_EVENT_ONLY);
	    }

	    return this.storage_type;
	} catch (BrokerException ex) {
	    ex.tag("BrokerTypeDef.getStorageType");
	    throw ex;
	}
    }

    @Deprecated
    int getStorageTypeInternal() throws BrokerException {
	if (type != FIELD_TYPE_EVENT) {
	    throw new BrokerInvalidTypeException(7851, BrokerException.MINOR_EVENT_ONLY);
	}

	return this.storage_type;
    }

    /**
     * Accepts 1 to 3 inclusive (volatile, persistent or guaranteed); 0 or 4 throws
     * BrokerOutOfRangeException and keeps the old value.
     */
    @Deprecated
    void setStorageTypeInternal(int storage_type) throws BrokerException {
	if (type != FIELD_TYPE_EVENT) {
	    throw new BrokerInvalidTypeException(7852, BrokerException.MINOR_EVENT_ONLY);
	}

	if ((storage_type < STORAGE_MIN) || (storage_type > STORAGE_MAX)) {
	    throw new BrokerOutOfRangeException(7853, BrokerException.MINOR_STORAGE_TYPE_RANGE);
	}
	this.storage_type = storage_type;
    }

    @Deprecated
    public int getValidationType() throws BrokerException {
	try {
	    if (type != FIELD_TYPE_EVENT) {
		throw new BrokerInvalidTypeException(9657, BrokerException.MINOR_EVENT_ONLY);
	    }
	    return this.validation_type;
	} catch (BrokerException ex) {
	    ex.tag("BrokerTypeDef.getValidationType");
	    throw ex;
	}
    }

    int getValidationTypeInternal() throws BrokerException {
	if (type != FIELD_TYPE_EVENT) {
	    throw new BrokerInvalidTypeException(9658, BrokerException.MINOR_EVENT_ONLY);
	}
	return this.validation_type;
    }

    /**
     * Accepts 1 to 3 inclusive (full, open or none); anything else throws and keeps the old value.
     */
    void setValidationTypeInternal(int validation_type) 
						throws BrokerException {
	if (type != FIELD_TYPE_EVENT) {
	    throw new BrokerInvalidTypeException(9659, BrokerException.MINOR_EVENT_ONLY);
	}

	if ((validation_type < VALIDATION_MIN ) ||
	    (validation_type > VALIDATION_MAX )) {
	    throw new BrokerOutOfRangeException(9660, BrokerException.MINOR_VALIDATION_TYPE_RANGE);
	}

	this.validation_type = validation_type;
    }


    @Deprecated
    public String getDescription() throws BrokerException {
	try {
	    if (type != FIELD_TYPE_EVENT) {
		throw new BrokerInvalidTypeException(7854, BrokerException.MINOR_EVENT_ONLY);
	    }
	    return this.description;
	} catch (BrokerException ex) {
	    ex.tag ("BrokerTypeDef.getDescription");
	    throw ex;
	}
    }

    String getDescriptionInternal() throws BrokerException {
	if (type != FIELD_TYPE_EVENT) {
	    throw new BrokerInvalidTypeException(7855, BrokerException.MINOR_EVENT_ONLY);
	}

	return this.description;
    }

    /**
     * Unlike the other setters, null is rejected before the type kind is checked. An empty string
     * is allowed and renders as "" in getTypeString.
     */
    void setDescriptionInternal(String description) throws BrokerException {
	if (description == null) {
	    throw new BrokerNullParameterException(7842, BrokerException.MINOR_NULL_PARAM,
				"description");
	}

	if (type != FIELD_TYPE_EVENT) {
	    throw new BrokerInvalidTypeException(7856, BrokerException.MINOR_EVENT_ONLY);
	}

	this.description = description;
    }

    /**
     * Event version, printed inside braces after the name by getTypeCode and carried over by
     * deepCopy.
     */
    int getVersion() {
	return et_version;
    }

    void setVersion(int new_version) {
	et_version = new_version;
    }


    /**
     * An unfilled definition is a named placeholder whose fields are not known yet;
     * getFieldDefWorker swaps it for the full definition through the cache before descending, and
     * getTypeCode does not expand it below the top.
     */
    boolean getFilled() {
	return is_filled;
    }

    void setFilled(boolean new_filled) {
	is_filled = new_filled;
    }

    @Deprecated
    public String[] getFieldNames(String field_name) throws BrokerException {
	try {
	    return getFieldNamesInternal(field_name);
	} catch (BrokerException ex) {
	    ex.tag("BrokerTypeDef.getFieldNames");
	    throw ex;
	}
    }

    // returns names in preferred order.
    String[] getFieldNamesInternal(String field_name) 
						throws BrokerException {
	// The path is resolved first, so an empty name lists this definition's own fields. A sequence
	// reports no names, a basic type gives an empty array, and the result is a copy, so callers
	// can reorder it without touching field_names.
	BrokerTypeDef def = getFieldDefInternal(field_name, field_name);
	if (def.type == FIELD_TYPE_SEQUENCE) return new String[0];

	try {
	    String[] temp_names = new String[def.field_names.length];
	    System.arraycopy(def.field_names, 0, 
			     temp_names, 0, def.field_names.length);
	    return temp_names;
	} catch (Exception ex) {
	    return null;
	}
    }

    @Deprecated
    public short getFieldType(String field_name) throws BrokerException {
	try {
	    return getFieldTypeInternal(field_name);
	} catch (BrokerException ex) {
	    ex.tag("BrokerTypeDef.getFieldType");
	    throw ex;
	}
    }

    /**
     * Returns the type code of the node the path resolves to; an empty path gives this
     * definition's own code.
     */
    short getFieldTypeInternal(String field_name) throws BrokerException {
	BrokerTypeDef def = getFieldDefInternal(field_name, field_name);
	return def.type;
    }


    @Deprecated
    public BrokerTypeDef getFieldDef(String field_name) throws BrokerException {
	try {
	    return getFieldDefInternal(field_name, field_name);
	} catch (BrokerException ex) {
	    ex.tag("BrokerTypeDef.getFieldDef");
	    throw ex;
	}
    }

    /**
     * Null or empty paths resolve to this definition itself. For structs and events,
     * field_def_cache, keyed by the full path, is consulted before the tree is walked; it is sized
     * for about twice the field count at load factor 0.5 and guarded by synchronizing on the map.
     * A path ending in ']' skips the lookup, and resolution errors are tagged with
     * "BrokerTypeDef.getFieldDef" before they propagate.
     */
    public BrokerTypeDef getFieldDefInternal(String full_field_name,
					     String field_name) 
						throws BrokerException {
	if ((field_name == null) || (field_name.length() == 0)) return this;

	boolean is_sequence = field_name.endsWith("]");
	BrokerTypeDef def = null;
	if ((type == FIELD_TYPE_EVENT) || (type == FIELD_TYPE_STRUCT)) {
	    if ((field_def_cache != null) && !is_sequence) {
		synchronized (field_def_cache) {
		    def = (BrokerTypeDef)field_def_cache.get(full_field_name);
		}
	    } else {
		field_def_cache = new HashMap(field_names.length * 2 + 1, 
					  (float)0.5);
	    }
	}

	// Not found in the cache, resolve it through the field tree.
	if (def == null) {
	    try {
		def = getFieldDefWorker(full_field_name, field_name);
	    } catch (BrokerException ex) {
		ex.tag("BrokerTypeDef.getFieldDef");
		throw ex;
	    }

	    if (((type == FIELD_TYPE_EVENT) || (type == FIELD_TYPE_STRUCT)) &&
		(def != null) && is_sequence) {
		// Save it in cache.
		synchronized (field_def_cache) {
		    field_def_cache.put(full_field_name, def);
		}
	    }
	}
	return def;
    }

    /**
     * Consumes one path segment per call and recurses into the child with the rest, so the empty
     * remainder at the end returns the leaf node. For "a.b[2]" on an event, this level takes "a"
     * and passes ".b[2]" to a's definition, which takes "b" and passes "[2]" to the sequence,
     * which passes "" to its element.
     */
    BrokerTypeDef getFieldDefWorker(String full_field_name,
				    String field_name)
						throws BrokerException {
	if ((field_name == null) || (field_name.length() == 0)) return this;

	char[] field = field_name.toCharArray();
	switch (type) {
    case FIELD_TYPE_SEQUENCE :
	// Only digits are checked between the brackets, and an empty "[]" also passes; every index
	// leads to the single element definition in slot 0, so "[0]" and "[99]" resolve to the same
	// node.
	if (field[0] != '[') {
	    throw new BrokerFieldTypeMismatchException(7470, BrokerException.MINOR_SEQUENCE_ONLY_HAS_BRACKETS,
				full_field_name);
	}

	// Check that next chars up to ']' are all digits.
	int pos = 1;
	while ((pos < field.length) && Character.isDigit(field[pos])) pos++;

	if ((pos >= field.length) || (field[pos] != ']')) {
            throw new BrokerInvalidFieldNameException(7471, BrokerException.MINOR_EXPECTING_SEQUENCE_END,
                                full_field_name);
	}

	// Found the rest of the field name.
	String temp_st;
	try {
	    temp_st = field_name.substring(pos + 1);
	} catch (Exception ex) {
	    temp_st = "";
	}
	return field_types[0].getFieldDefWorker(full_field_name, temp_st);
	    
    case FIELD_TYPE_STRUCT :
    case FIELD_TYPE_EVENT :
	pos = 0;
	// A leading '.' is the separator left over from the parent's segment; stored_pos marks where
	// the identifier begins.
	if (field[0] == '.') pos++;
	int stored_pos = pos;

	if (field[pos] == '[') {
            throw new BrokerFieldTypeMismatchException(9279, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE,
				full_field_name);
	}

	// On events, a segment "_env", alone or followed by '.', switches to the shared envelope
	// definition from BrokerTypeCache, so "_env.x" is looked up there rather than among this
	// event's own fields.
	if ((type == FIELD_TYPE_EVENT) && (field.length > 3) &&
	    (field[pos] == '_') &&
	    (field[pos + 1] == 'e') &&
	    (field[pos + 2] == 'n') &&
	    (field[pos + 3] == 'v') &&
	    ((field.length == 4) || (field[pos + 4] == '.'))) {

	    pos += 4; // skip "_env"
	    if ((field.length > 4) && (field[pos] == '.')) pos++;

	    try {
		temp_st = field_name.substring(pos);
	    } catch (Exception ex) {
		throw new BrokerInvalidFieldNameException(8496, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION,
				      full_field_name);
	    }
	    BrokerTypeDef env_def =BrokerTypeCache.getEnvelopeDef();
	    return env_def.getFieldDefWorker(full_field_name, temp_st);
	}

	// Check that the first char is legal.
	if ((pos >= field.length) || 
	    (!Character.isJavaIdentifierStart(field[pos]))) {
            throw new BrokerInvalidFieldNameException(7472, BrokerException.MINOR_FIELD_NAME_FIRST_CHAR_RESTRICTION,
				full_field_name);
	}
	
	// Go until next legal field character.
	while ((pos < field.length) && (field[pos] != ']') && 
	       (field[pos] != '.') && (field[pos] != '[')) {
	    if (Character.isJavaIdentifierPart(field[pos])) {
		pos++;
	    } else {
		throw new BrokerInvalidFieldNameException(7473, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION,
				full_field_name);
	    }
	}

	// A ']' right after an identifier has no matching '[' and is rejected.
	if ((pos < field.length) && (field[pos] == ']')) {
            throw new BrokerInvalidFieldNameException(7474, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION,
				full_field_name);
	}

	// Found the base field name.
	try {
	    temp_st = field_name.substring(stored_pos, pos);
	} catch (Exception ex) {
	    throw new BrokerInvalidFieldNameException(7475, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION,
				full_field_name);
	}


	// Linear search by exact name; the first match wins.
	for (int i = 0; i < field_names.length; i++) {
	    if (field_names[i].equals(temp_st)) {
		// Only struct and event children may be followed by '.'; a basic or sequence child
		// followed by '.' fails here, while a following '[' is left for the child to reject.
		if ((field_types[i].type != FIELD_TYPE_STRUCT) &&
		    (field_types[i].type != FIELD_TYPE_EVENT)) {
		    // This must be the last field in the name.
		    if ((pos < field.length) && (field[pos] == '.')) {
			throw new BrokerFieldTypeMismatchException(7476, BrokerException.MINOR_CANNOT_ACCESS_PART_OF_BASIC,
				full_field_name);
		    }
		}

		try {
		    temp_st = field_name.substring(pos);
		} catch (Exception ex) {
		    throw new BrokerInvalidFieldNameException(7477, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION,
				full_field_name);
		}

		BrokerTypeDef field_def = field_types[i];
		// A child that is only a named placeholder is swapped for the full definition fetched
		// through the cache's client. The placeholder leaves the cache first and is put back if
		// the fetch fails, in which case field_def is still the unfilled placeholder and error
		// 9708 is thrown; without a cache no fetch is attempted.
		if (!field_def.is_filled) {
		    if (cache == null) {
			throw new BrokerInvalidTypeDefException(9708, BrokerException.MINOR_EVENT_HAS_NO_TYPEDEF,
				field_def.type_name);
		    }
		    cache.removeTypeDef(field_types[i]);
		    try {
			field_def = cache.getClient().
						getEventTypeDefInternal(
						    field_def.type_name);
		    } catch (BrokerException ex) {
			cache.addTypeDef(field_types[i]);
		    }
		    if (!field_def.is_filled) {
			throw new BrokerInvalidTypeDefException(9708, BrokerException.MINOR_EVENT_HAS_NO_TYPEDEF,
				field_def.type_name);
		    }
		}
		return field_def.getFieldDefWorker(full_field_name, temp_st);
	    }
	}

	// Did not find the base field name.
	throw new BrokerFieldNotFoundException(7478, BrokerException.MINOR_FIELD_NOT_FOUND,
				full_field_name);

    // Basic types have no parts, so any remaining path is a mismatch; a path that ends at a basic
    // type returns before reaching the switch.
    default :
        throw new BrokerFieldTypeMismatchException(7479, BrokerException.MINOR_CANNOT_ACCESS_PART_OF_BASIC,
				full_field_name);
	}
    }

    /**
     * Index -1 keeps an existing field in place or appends a new one; the definition comes from
     * makeOrGetTypeDef using field_type and type_name.
     */
    void setFieldInternal(String field_name, short field_type, 
			  String type_name) throws BrokerException {
	setFieldType(field_name, field_name, null, field_type,
		     type_name, -1);
	dirty = true;
    }

    /**
     * The given definition is stored as is and gains one reference; the zero field type is ignored
     * because type_def is non-null.
     */
    void setFieldDefInternal(String field_name, BrokerTypeDef type_def) 
						throws BrokerException {
	setFieldType(field_name, field_name, type_def, (short)0, null, -1);
	dirty = true;
    }

    // Insert a field into a particular position in the struct.
    void insertFieldDefInternal(int index, String field_name, 
			         BrokerTypeDef type_def) throws BrokerException {
	// Only the lower bound is checked here; setFieldType rejects an index beyond the field count,
	// counting a field it has just appended.
	if (index < 0) {
            throw new BrokerOutOfRangeException(7859, BrokerException.MINOR_OUT_OF_RANGE_FOR_INSERT_IN_TYPE_NEW);
	}

	setFieldType(field_name, field_name, type_def, (short)0, null, index);
	dirty = true;
    }

    /**
     * Field type -1 with no definition is the delete request in setFieldType; a path naming a
     * missing field throws BrokerFieldNotFoundException instead of adding it.
     */
    void clearFieldInternal(String field_name) throws BrokerException {
	if ((type != FIELD_TYPE_STRUCT) && (type != FIELD_TYPE_EVENT)) {
	    throw new BrokerInvalidTypeException(7858, BrokerException.MINOR_STRUCT_AND_EVENT_ONLY);
	}

	// A negative field type removes the field.
	setFieldType(field_name, field_name, null, (short)-1,
		     null, -1);
	dirty = true;
    }

    /**
     * Releases the reference each field holds before dropping the arrays, so shared children keep
     * correct counts and unshared named ones can leave the cache.
     */
    void clearFieldsInternal() throws BrokerException {
	if ((type != FIELD_TYPE_EVENT) && (type != FIELD_TYPE_STRUCT)) {
	    throw new BrokerInvalidTypeException(7857, BrokerException.MINOR_STRUCT_AND_EVENT_ONLY);
	}

	for (int i = 0; i < field_types.length; i++) {
	    if (field_types[i] != null) field_types[i].dereference();
	}

	field_names = new String[0];
	field_types = new BrokerTypeDef[0];

	flushDefCache();
	dirty = true;
    }

    /**
     * The new name must not resolve yet: only BrokerFieldNotFoundException lets the method
     * continue, while any other lookup error propagates. The old field must resolve, or its lookup
     * error propagates.
     */
    void renameFieldInternal(String old_field_name, String new_field_name) 
						throws BrokerException {
	try {
	    getFieldDefInternal(new_field_name, new_field_name);
	    throw new BrokerInvalidFieldNameException(9277, BrokerException.MINOR_FIELD_EXISTS_ON_RENAME,
					new_field_name);
	} catch (BrokerFieldNotFoundException ex) {}
	
	// Get a copy of the old field def.
	BrokerTypeDef old_def = getFieldDefInternal(old_field_name,
						    old_field_name);

	// OK, copy it to the new name.
	String old_base_name;
	String old_scope_name;
	String new_base_name;
	String new_scope_name;

	old_base_name = old_field_name;
	old_scope_name = "";
	new_base_name = new_field_name;
	new_scope_name = "";

	// Splits at the last '.': "a[0].b" gives scope "a[0]" and base "b". When the last ']' comes
	// after the last '.', as in "a.b[0]", the name ends in a sequence element and cannot be
	// renamed or used as a new name.
	int pos1 = old_field_name.lastIndexOf('.');
	int pos2 = old_field_name.lastIndexOf(']');


	if (pos2 > pos1) {
	    // Using a sequence size field, this is illegal.
	    throw new BrokerInvalidTypeException(9276, BrokerException.MINOR_CANNOT_RENAME_SEQUENCE);
	}

	try {
	    if (pos1 >= 0) {
		old_base_name = old_field_name.substring(pos1 + 1);
		old_scope_name = old_field_name.substring(0, pos1);
	    }
	} catch (IndexOutOfBoundsException ex) {
	    throw new IllegalStateException();
	}

	pos1 = new_field_name.lastIndexOf('.');
	pos2 = new_field_name.lastIndexOf(']');

	if (pos2 > pos1) {
	    // Using a sequence size field, this is illegal.
	    throw new BrokerInvalidTypeException(9278, BrokerException.MINOR_CANNOT_RENAME_TO_SEQUENCE);
	}

	try {
	    if (pos1 >= 0) {
		new_base_name = new_field_name.substring(pos1 + 1);
		new_scope_name = new_field_name.substring(0, pos1);
	    }
	} catch (IndexOutOfBoundsException ex) {
	    throw new IllegalStateException();
	}


	// If same lowest scope, we can just rename and be done with it.
	if (new_scope_name.equals(old_scope_name)) {
	    // Within the same parent only the name entry changes, so the field keeps its position,
	    // definition and reference count; an empty scope resolves to this definition.
	    BrokerTypeDef parent_def = getFieldDefInternal(old_scope_name,
							   old_scope_name);
	    for (int i = 0; i < parent_def.field_names.length; i++) {
		if (parent_def.field_names[i].equals(old_base_name)) {
		    parent_def.field_names[i] = new_base_name;
		    break;
		}
	    }
	} else {
	    // Across parents the definition is attached under the new path, gaining a reference,
	    // before the old path is deleted and drops its own, so the count cannot reach zero in
	    // between.
	    setFieldDefInternal(new_field_name, old_def);
	    clearFieldInternal(old_field_name);
	}
	// Renamed paths invalidate cached lookups anywhere below this node's map.
	flushDefCache();
	dirty = true;
    }

    /**
     * Builds the new order in fresh arrays and swaps them in only at the end, so an unknown name
     * throws with the old order intact. Listed names come first in the given order and the rest
     * keep their relative order: fields [a, b, c] ordered by [c] become [c, a, b]. Names are
     * matched against this definition's own fields, not as paths.
     */
    void orderFieldsInternal(String[] new_field_names) throws BrokerException {
	if (new_field_names == null) {
            throw new BrokerNullParameterException(7480, BrokerException.MINOR_NULL_PARAM,
				"new_field_names");
	}

	for (int i = 0; i < new_field_names.length; i++) {
	    if (new_field_names[i] == null) {
		throw new BrokerNullParameterException(7843, BrokerException.MINOR_NULL_PARAM,
			"new_field_names[?]");
	    }
	}

	if ((type != FIELD_TYPE_STRUCT) && (type != FIELD_TYPE_EVENT)) {
	    throw new BrokerInvalidTypeException(6191, BrokerException.MINOR_STRUCT_AND_EVENT_ONLY);
	}
    
	// Update field order.
	String[] new_names = new String[field_names.length];
	BrokerTypeDef[] new_types = new BrokerTypeDef[field_names.length];

	for (int i = 0; i < new_field_names.length; i++) {
	    int j;
	    for (j = 0; j < field_names.length; j++) {
		if (field_names[j].equals(new_field_names[i])) {
		    new_names[i] = field_names[j];
		    new_types[i] = field_types[j];
		    break;
		}
	    }
	    if (j == field_names.length) {
		throw new BrokerFieldNotFoundException(7481, BrokerException.MINOR_FIELD_NOT_FOUND_IN_TYPE,
				new_field_names[i]);
	    }
	}

	// If a subset of fields was given, add the rest of the old fields.
	if (new_field_names.length < field_names.length) {
	    int count = new_field_names.length;
	    for (int j = 0; j < field_names.length; j++) {
		int i;
	        for (i = 0; i < new_field_names.length; i++) {
		    if (field_names[j].equals(new_field_names[i])) break;
		}
		if (i == new_field_names.length) {
		    new_names[count] = field_names[j];
		    new_types[count] = field_types[j];
		    count++;
		}
	    }
	}
	field_names = new_names;
	field_types = new_types;
	dirty = true;
    }

    // Returns a code string for the type definition tree, in preorder.
    // Returns null on errors.
    String getCodeInternal() {
	// Bodies of named nested types collect in trailer_st and are appended after the top-level
	// code; loop_detect stops repeated expansion. Any BrokerException, such as a sequence without
	// exactly one element slot, gives null.
	Vector loop_detect = new Vector();
	StringBuffer st = new StringBuffer();
	StringBuffer trailer_st = new StringBuffer();
	try {
	    getTypeCode(st, trailer_st, true, loop_detect);
	} catch (BrokerException ex) {
	    return null;
	}
	st.append(trailer_st.toString());
	return st.toString();
    }


    /**
     * Same as toString(0).
     */
    @Override
    @Deprecated
    public String toString() {
	return toString(0);
    }

    /**
     * Named nested structs and events are printed by name only, because getTypeString receives no
     * trailer buffer; the result is null if rendering throws.
     */
    @Deprecated
    public String toString(int indent_level) {
	Vector loop_detect = new Vector();
	StringBuffer st = new StringBuffer();
        BrokerPacked.preIndentString(st, indent_level);
	try {
	    getTypeString(st, null, indent_level, 
			  true, null, loop_detect);
	} catch (BrokerException ex) {
	    return null;
	}
	return st.toString();
    }

    // Like toString(), but named sub types are appended after the type.
    String toExtendedString() {
	// Passing a trailer makes getTypeString write each named nested type's full body after the
	// main declaration, separated by ';' and newlines.
	Vector loop_detect = new Vector();
	StringBuffer st = new StringBuffer();
	StringBuffer trailer_st = new StringBuffer();
	try {
	    getTypeString(st, trailer_st, 0, true,
			  null, loop_detect);
	} catch (BrokerException ex) {
	    return null;
	}

	st.append(";" + BrokerPacked.newline);
	st.append(trailer_st.toString());
	return st.toString();
    }

    
    /**
     * Writes one node in a compact grammar: a letter or two per basic type, "S{...}" around a
     * sequence element, and for structs and events "R~" or "E~", the name, "{version}" for events,
     * then "~" and "name{code}" pairs joined by ','. A named nested type leaves only its header in
     * place and writes its body to trailer_st after a ';'. For event Foo version 1 with int a and
     * field x of struct Bar holding int y, the result is "E~Foo{1}~a{i},x{R~Bar};R~Bar~y{i}".
     */
    private void getTypeCode(StringBuffer st,
			     StringBuffer trailer_st,
			     boolean is_top,
			     Vector loop_detect) throws BrokerException {
	switch (type) {
    case FIELD_TYPE_BYTE :
	st.append("o");
	break;
    
    case FIELD_TYPE_SHORT :
	st.append("h");
	break;
    
    case FIELD_TYPE_INT :
	st.append("i");
	break;
    
    case FIELD_TYPE_LONG :
	st.append("l");
	break;
    
    case FIELD_TYPE_FLOAT :
	st.append("f");
	break;
    
    case FIELD_TYPE_DOUBLE :
	st.append("d");
	break;
    
    case FIELD_TYPE_CHAR :
	st.append("c");
	break;
    
    case FIELD_TYPE_UNICODE_CHAR :
	st.append("uc");
	break;
    
    case FIELD_TYPE_BOOLEAN :
	st.append("b");
	break;
    
    case FIELD_TYPE_DATE :
	st.append("t");
	break;
    
    case FIELD_TYPE_STRING :
	st.append("s");
	break;
    
    case FIELD_TYPE_UNICODE_STRING :
	st.append("us");
	break;
    
    case FIELD_TYPE_SEQUENCE :
	st.append("S{");
	// A sequence must have exactly one element slot, else the tree is reported corrupt.
	if (field_names.length != 1) {
	    throw new BrokerCorruptDataException(7482, BrokerException.MINOR_CORRUPT_TYPEDEF);
	}

	field_types[0].getTypeCode(st, trailer_st, false, loop_detect);
	st.append("}");
	break;
    
    case FIELD_TYPE_STRUCT :
    case FIELD_TYPE_EVENT :
	StringBuffer use_st;

	// The top node writes no header at this point, since the named branch below writes it.
	if (is_top) {
	    use_st = st;
	} else {
	    if (type == FIELD_TYPE_STRUCT) {
		st.append("R~");
	    } else {
		st.append("E~");
	    }

	    if (type_name != null) {
		st.append(type_name);
		use_st = trailer_st;
	    } else {
		use_st = st;
	    }

	    if (type == FIELD_TYPE_EVENT) {
		st.append("{");
		st.append(et_version);
		st.append("}");
	    }
	}

	// Recursive loop check code.
	if (loop_detect.contains(this)) {
	    return;
	}
	loop_detect.addElement(this);

	StringBuffer sub_string;
	if (type_name != null) {
	    // A named placeholder below the top contributes only the header written above.
	    if (!is_top && !is_filled) break;

	    if (!is_top) use_st.append(";");

	    if (type == FIELD_TYPE_STRUCT) {
		use_st.append("R~");
	    } else {
		use_st.append("E~");
	    }
	    use_st.append(type_name);

	    if (type == FIELD_TYPE_EVENT) {
		use_st.append("{");
		use_st.append(et_version);
		use_st.append("}");
	    }

	    sub_string = new StringBuffer();
	} else {
	    // An unnamed nested struct writes its body in place, and its named children pass their
	    // bodies straight to the caller's trailer.
	    sub_string = trailer_st;
	}

	if (is_filled) {
	    use_st.append("~");

	    for (int i = 0; i < field_names.length; i++) {
		use_st.append(field_names[i]);

		use_st.append("{");

		field_types[i].getTypeCode(use_st, sub_string, 
						false, loop_detect);

		use_st.append("}");

		if (i != field_names.length - 1) {
		    use_st.append(",");
		}
	    }
	}

	// A named type appends the bodies gathered from its children after its own, so trailer bodies
	// follow their parents in preorder.
	if (type_name != null) {
	    trailer_st.append(sub_string.toString());
	}
	break;
    
    default :
	throw new BrokerInvalidTypeException(7483, BrokerException.MINOR_TYPEDEF_INVALID_TYPE);
	}
    }

    /**
     * Renders declaration text with indentation; field_name, when given, follows the type, and a
     * sequence prints its element type and the name before "[]". With trailer_st null a named
     * nested struct or event appears as keyword, name and field name only; with a trailer its body
     * is written there at indent 0, collecting its own nested bodies in a separate sub_string.
     */
    void getTypeString(StringBuffer st, 
		       StringBuffer trailer_st,
		       int indent,
		       boolean is_top,
		       String field_name,
		       Vector loop_detect) throws BrokerException {
	switch (type) {
    case FIELD_TYPE_SEQUENCE :
	if (field_names.length != 1) {
	    throw new BrokerCorruptDataException(7484, BrokerException.MINOR_CORRUPT_TYPEDEF);
	}

	field_types[0].getTypeString(st, trailer_st, indent, false,
					 field_name, loop_detect);

	st.append("[]");
	break;
    
    case FIELD_TYPE_STRUCT :
    case FIELD_TYPE_EVENT :
	if (type == FIELD_TYPE_STRUCT) {
	    st.append(BrokerTypeCache.STRUCT_STRING);
	    st.append(" ");
	} else {
	    st.append(BrokerTypeCache.EVENT_TYPE_STRING);
	    st.append(" ");
	}

	if (type_name != null) {
	    st.append(type_name);

	    if ((trailer_st == null) && !is_top) {
		if (field_name != null) { 
		    st.append(" ");
		    st.append(field_name);
		}
		return;
	    }
	}

	// Recursive loop check code.
	if (loop_detect.contains(this)) {
	    // There was a recursive loop.  Ignore it and do not
	    // put the fields in the output string.
	    if (field_name != null) st.append(field_name);
	    return;
	}
	loop_detect.addElement(this);

	StringBuffer use_st;
	StringBuffer sub_string;

	if (!is_top && (type_name != null)) {
	    use_st = trailer_st;
	    sub_string = new StringBuffer();
	    sub_string.append(BrokerPacked.newline);

	    if (type == FIELD_TYPE_STRUCT) {
		use_st.append(BrokerTypeCache.STRUCT_STRING);
		use_st.append(" ");
	    } else {
		use_st.append(BrokerTypeCache.EVENT_TYPE_STRING);
		use_st.append(" ");
	    }

	    if (type_name != null) {
		use_st.append(type_name);
	    }
	} else {
	    use_st = st;
	    sub_string = trailer_st;
	}

	// A named body in the trailer starts at column 0 however deep the field was.
	if (!is_top && (type_name != null)) indent = 0;

	if (type_name != null) use_st.append(" ");
	use_st.append("{");
	indent++;

	// Special fields for event types.
	if (type == FIELD_TYPE_EVENT) {
	    // Events print storage, validation, time to live and description first, one per line, with
	    // the description escaped by BrokerPacked.appendEscaped.
	    indentString(use_st, indent);

	    use_st.append(BrokerTypeCache.STORAGE_TYPE_STRING + 
			  " = " + 
			  BrokerTypeCache.storageTypeToString(
						    this.storage_type) + 
			  ";");

	    indentString(use_st, indent);
	    use_st.append(BrokerTypeCache.VALIDATION_TYPE_STRING + 
			  " = " +
			  BrokerTypeCache.validationTypeToString(
						this.validation_type) +
			  ";");

	    indentString(use_st, indent);

	    use_st.append(BrokerTypeCache.TIME_TO_LIVE_STRING +
			  " = " + 
			  this.time_to_live + 
			  ";");

	    indentString(use_st, indent);

	    use_st.append(BrokerTypeCache.DESCRIPTION_STRING +
			  " = \"");
	    if ((description != null) && (description.length() > 0)) {
	        BrokerPacked.appendEscaped(use_st, description);
	    }
	    use_st.append("\";");
	    if (field_names.length > 0) use_st.append(BrokerPacked.newline);
	}

	if (field_names.length > 0) indentString(use_st, indent);

	// Children of a named nested type indent from 0 because their text lives in the trailer, not
	// inside the parent's indentation.
	for (int i = 0; i < field_names.length; i++) {
	    field_types[i].getTypeString(use_st, sub_string, 
					 (!is_top && (type_name != null)) ? 
					                    0 : indent,
					 false, field_names[i],
					 loop_detect);
	    use_st.append(";");
	    if (i != field_names.length - 1) indentString(use_st, indent);
	}

	indent--;
	indentString(use_st, indent);
	use_st.append("}");
	if (field_name != null) {
	    st.append(" ");
	    st.append(field_name);
	}

	// Closes the trailer entry with ';' and then adds the bodies of types nested inside this one,
	// each of which starts with a newline.
	if (!is_top && (type_name != null)) {
	    trailer_st.append(";");
	    trailer_st.append(sub_string.toString());
	}
	break;

	default :
	// Basic types print their type name, or BrokerTypeCache.UNNAMED_STRING when they have none.
	if (type_name != null) {
	    st.append(type_name);
	} else {
	    st.append(BrokerTypeCache.UNNAMED_STRING);
	}
	if (field_name != null) { 
	    st.append(" ");
	    st.append(field_name);
	}
    }
    }

    // Adds a field definition into the definition tree.
    private void setFieldType(String full_field_name,
			      String field_name,
			      BrokerTypeDef type_def,
			      short field_type,
			      String type_name,
			      int index) throws BrokerException {
	// Walks the path one segment per call like getFieldDefWorker and acts at the last segment. A
	// non-null type_def is stored as given; otherwise field_type below 0 deletes the field and 0
	// or above stores the definition makeOrGetTypeDef returns. An index of 0 or more also moves
	// the field there. Sequences cannot be requested directly; they appear when a path continues
	// with '['.
	if (field_name == null) {
	    throw new BrokerNullParameterException(7485, BrokerException.MINOR_NULL_PARAM,
				"field_name");
	}

	if (field_name.length() == 0) {
	    throw new BrokerInvalidFieldNameException(7486, BrokerException.MINOR_FIELD_NAME_EMPTY);
	}

	if (field_type == FIELD_TYPE_SEQUENCE) {
	    throw new BrokerInvalidTypeException(7487, BrokerException.MINOR_CANNOT_SET_SEQUENCE_TYPE);
	}

	char[] field = field_name.toCharArray();

	BrokerTypeDef def;
	switch (type) {
    case FIELD_TYPE_SEQUENCE :
	// At a sequence node, "[digits]" selects the element slot; the digits themselves do not
	// matter.
	if ((field.length == 0) || (field[0] != '[')) {
	    throw new BrokerInvalidFieldNameException(7488, BrokerException.MINOR_SEQUENCE_ONLY_HAS_BRACKETS,
					full_field_name);
	}

	// Check that next chars up to ']' are all digits.
	int pos = 1;
	while ((pos < field.length) && Character.isDigit(field[pos])) pos++;

	if ((pos >= field.length) || (field[pos] != ']')) {
            throw new BrokerInvalidFieldNameException(7489, BrokerException.MINOR_EXPECTING_SEQUENCE_END,
				full_field_name);
	}

	// Found the rest of the field name.
	pos++;

	String temp_st;
	try {
	    temp_st = field_name.substring(pos);
	} catch (Exception ex) {
	    temp_st = "";
	}

	// A sequence with no slot yet gets an empty one, so the element can be stored below.
	if (field_names.length == 0) {
	    field_names = new String[1];
	    field_types = new BrokerTypeDef[1];
	}


	if (temp_st.length() == 0) {
	    if (type_def == null) {
		// A path ending at the element cannot delete it, since a sequence always needs an element
		// type.
		if (field_type < 0) {
		    throw new BrokerFieldNotFoundException(7490, BrokerException.MINOR_FIELD_NOT_FOUND_IN_TYPE,
				full_field_name);
		}
	    }

	    if (type_def == null) {
		def = makeOrGetTypeDef(cache, field_type, type_name);
	    } else {
		def = type_def;
		type_def.reference();
	    }

	    // The new definition is referenced before the old one is released, so storing the same
	    // definition again never drops its count to zero.
	    if (field_types[0] != null) field_types[0].dereference();
	    field_types[0] = def;

	    flushDefCache();
	    return;
	}

	// After the element the path must continue with '[' or '.'.
	if ((field[pos] != '[') && (field[pos] != '.')) {
            throw new BrokerInvalidFieldNameException(7491, BrokerException.MINOR_INVALID_CHAR_IN_SEQUENCE_INDEX,
				full_field_name);
	}

	// Continuing past the element turns it into a fresh sequence ('[') or struct ('.') unless it
	// already is one, releasing the old element.
	if ((field[pos] == '[') &&
	    (field_types[0].type != FIELD_TYPE_SEQUENCE)) {

	    def = makeOrGetTypeDef(cache, FIELD_TYPE_SEQUENCE, null);
	    if (field_types[0] != null) field_types[0].dereference();
	    field_types[0] = def;
	}

	if ((field[pos] == '.') &&
	    (field_types[0].type != FIELD_TYPE_STRUCT)) {

	    def = makeOrGetTypeDef(cache, FIELD_TYPE_STRUCT, null);
	    if (field_types[0] != null) field_types[0].dereference();
	    field_types[0] = def;
	}

	field_types[0].setFieldType(full_field_name, temp_st,
				    type_def, field_type, type_name, index);
	flushDefCache();
	return;
    
    case FIELD_TYPE_STRUCT :
    case FIELD_TYPE_EVENT :
	pos = 0;
	if (field[0] == '.') pos++;
	int stored_pos = pos;

	if ((pos < field.length) && (field[pos] == '[')) {
            throw new BrokerFieldTypeMismatchException(6192, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE,
				full_field_name);
	}

	// Check that the first char is legal.
	if ((pos >= field.length) || 
	    !Character.isJavaIdentifierStart(field[pos])) {
            throw new BrokerInvalidFieldNameException(7492, BrokerException.MINOR_FIELD_NAME_FIRST_CHAR_RESTRICTION,
				full_field_name);
	}
	
	// Go until next legal field character.
	while ((pos < field.length) && (field[pos] != ']') && 
	       (field[pos] != '.') && (field[pos] != '[')) {
	    if (Character.isJavaIdentifierPart(field[pos])) {
		pos++;
	    } else {
		throw new BrokerInvalidFieldNameException(7493, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION,
				full_field_name);
	    }
	}
	if ((pos < field.length) && (field[pos] == ']')) {
	    throw new BrokerInvalidFieldNameException(7494, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION,
				full_field_name);
	}

	// Found the base field name.
	try {
	    temp_st = field_name.substring(stored_pos, pos);
	} catch (Exception ex) {
	    throw new BrokerInvalidFieldNameException(7495, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION,
				full_field_name);
	}

	int i;
	for (i = 0; i < field_names.length; i++) {
	    if (field_names[i].equals(temp_st)) {
		break;
	    }
	}

	// A missing name is appended with a placeholder, the first entry of
	// BrokerTypeCache.basic_types, which gains a reference and is replaced below. A delete or an
	// index past the end throws before anything is added: with three fields index 3 is accepted
	// and 4 is not. The name must also pass BrokerPacked.validateFieldName and not be a reserved
	// word.
	if (i == field_names.length) {
	    // Did not find the field name, so add it.
	    if (type_def == null) {
		if (field_type < 0) {
		    throw new BrokerFieldNotFoundException(7496, BrokerException.MINOR_FIELD_NOT_FOUND_IN_TYPE,
				full_field_name);
		}
	    }

	    if (index > field_names.length) {
		throw new BrokerOutOfRangeException(7497, BrokerException.MINOR_OUT_OF_RANGE_FOR_INSERT_IN_TYPE_NEW);
	    }

	    // Validate the base field name.
	    BrokerPacked.validateFieldName(temp_st);

	    // Reserved words are not allowed as field names.
	    if (BrokerPacked.isReservedWord(temp_st)) {
		throw new BrokerInvalidFieldNameException(8497, BrokerException.MINOR_FIELD_NAME_RESERVED,
				temp_st);
	    }

	    String[] new_names = new String[field_names.length + 1];
	    BrokerTypeDef[] new_types = new BrokerTypeDef[field_types.length +1];

	    System.arraycopy(field_names, 0, new_names, 0, field_names.length);
	    System.arraycopy(field_types, 0, new_types, 0, field_types.length);

	    new_names[field_names.length] = temp_st;

	    new_types[field_names.length] = 
		BrokerTypeCache.basic_types[0];
	    BrokerTypeCache.basic_types[0].reference();

	    field_names = new_names;
	    field_types = new_types;
	}

	if (pos >= field.length) {
	    // Moves entry i to index by shifting the entries in between one place. With [a, b, c, d],
	    // i = 3 and index = 1, b and c shift right to give [a, b, b, c], then slot 1 takes d: [a,
	    // d, b, c]. With i = 0 and index = 2, b and c shift left and the result is [b, c, a, d].
	    if ((index >= 0) && (index != i)) {
		// Have to move the field here.
		if (index >= field_names.length) {
		    throw new BrokerOutOfRangeException(7498, BrokerException.MINOR_OUT_OF_RANGE_FOR_INSERT_IN_TYPE);
		}

		String saved_name = field_names[i];
		BrokerTypeDef saved_type = field_types[i];

		if (i < index) {
		    System.arraycopy(field_names, i + 1,
				     field_names, i, index - i);
		    System.arraycopy(field_types, i + 1,
				     field_types, i, index - i);
		} else {
		    System.arraycopy(field_names, index,
				     field_names, index + 1, i - index);
		    System.arraycopy(field_types, index,
				     field_types, index + 1, i - index);
		}

		field_names[index] = saved_name;
		field_types[index] = saved_type;
		i = index;
	    }

	    // We are setting or deleting the top level field itself!
	    if (type_def == null) {
		// Deletion releases the field's reference and rebuilds both arrays one shorter without
		// entry i.
		if (field_type < 0) {
		    // Deleting the field.
		    field_types[i].dereference();

		    String[] new_names = new String[field_names.length - 1];
		    BrokerTypeDef[] new_types = new BrokerTypeDef[field_types.length - 1];

		    if (i > 0) {
			System.arraycopy(field_names, 0, new_names, 0, i);
			System.arraycopy(field_types, 0, new_types, 0, i);
		    }

		    if (i < (field_names.length - 1)) {
			System.arraycopy(field_names, (i+1), new_names,
					 i, (field_names.length-i-1));
			System.arraycopy(field_types, (i+1), new_types,
					 i, (field_types.length-i-1));
		    }

		    field_names = new_names;
		    field_types = new_types;

		    flushDefCache();
		    return;
		} else {
		    def = makeOrGetTypeDef(cache, field_type, type_name);
		}
	    } else {
		def = type_def;
		def.reference();
	    }
	    // As in the sequence case, the new definition was referenced before the old one is
	    // released.
	    field_types[i].dereference();
	    field_types[i] = def;
	    flushDefCache();
	    return;
	}

	// This is not a TypeDef for the top level field, so set
	// the field type to be descended into.
	if (field_type >= 0) {
	    // Only when setting, a field whose type cannot take the rest of the path is replaced by a
	    // fresh sequence or struct, dropping its old definition; a delete leaves the tree alone
	    // and lets the child reject the path.
	    if ((field[pos] == '[') && (field_types[i].type != FIELD_TYPE_SEQUENCE)) {
		def = makeOrGetTypeDef(cache, FIELD_TYPE_SEQUENCE, null);
		field_types[i].dereference();
		field_types[i] = def;
	    }

	    if ((field[pos] == '.') && (field_types[i].type != FIELD_TYPE_STRUCT)) {
		def = makeOrGetTypeDef(cache, FIELD_TYPE_STRUCT, null);
		field_types[i].dereference();
		field_types[i] = def;
	    }
	}

	try {
	    temp_st = field_name.substring(pos);
	} catch (Exception ex) {
	    temp_st = "";
	}

	// Recurses with a remainder that still starts with '.' or '['; each level then flushes its own
	// lookup map, so every node along the changed path loses its cached lookups.
	field_types[i].setFieldType(full_field_name, temp_st, type_def, 
					    field_type, type_name, index);

	flushDefCache();
	return;

    // Basic types have no fields to set.
    default :
	throw new BrokerFieldTypeMismatchException(7499, BrokerException.MINOR_CANNOT_ACCESS_PART_OF_BASIC);
	}
    }


    // Common routine for making and getting type defs and incrementing
    // the use count.  Works for both struct types and primitive types.
    static BrokerTypeDef makeOrGetTypeDef(BrokerTypeCache cache,
					  short field_type,
					  String type_name)
	    throws BrokerException {
	// See if it is specified by real typedef and can be found in the
	// cache.
	if ((type_name != null) && (cache != null)) {
	    // Every returned definition carries one reference for the caller: found ones through
	    // reference, new ones through the constructor's initial count. A named definition in the
	    // cache is preferred, then the shared basic definition whose code matches, then a new
	    // node.
	    BrokerTypeDef def;
	    def = cache.internalGetTypeDef(type_name);
	    if (def != null) { 
		def.reference();
		return def;
	    }
	}

	// Try to find it in the static basic type list.
	for (int i = 0; i < BrokerTypeCache.basic_types.length; i++) {
	    if (BrokerTypeCache.basic_types[i].type == field_type) {
		BrokerTypeDef def = BrokerTypeCache.basic_types[i];
		def.reference();
		return def;
	    }
	}

	// Must be a new struct or sequence type definition; an event
	// type is only made here when there is no cache.
	if ((field_type != FIELD_TYPE_SEQUENCE) &&
	    (field_type != FIELD_TYPE_STRUCT)) {
	    // An event can be built here only without a cache; with one, an event name missing from
	    // the cache is an error.
	    if ((cache == null) && (field_type == FIELD_TYPE_EVENT)) {
		return new BrokerTypeDef(cache, type_name, 0, FIELD_TYPE_EVENT);
	    }
	    throw new BrokerInvalidTypeException(6193, BrokerException.MINOR_INVALID_TYPE,
				field_type);
	}

	BrokerTypeDef def;
	def = new BrokerTypeDef(cache, type_name, 0, field_type);
	// A new sequence gets a byte element through the "[]" path, so it always has the one element
	// slot that getTypeCode and getTypeString require.
	if (field_type == FIELD_TYPE_STRUCT) {
	    // A named struct is added to the cache; without a cache
	    // it is marked as not filled.
	    if (type_name != null) {
		if (cache != null) {
		    cache.addTypeDef(def);
		} else {
		    def.is_filled = false;
		}
	    }
	} else {
	    // Must be a sequence type.
	    def.setFieldInternal("[]", BrokerTypeDef.FIELD_TYPE_BYTE,
				 null);
	}
	return def;
    }

    /**
     * Starts a new line and indents it four spaces per level; level 2 gives eight spaces.
     */
    private void indentString(StringBuffer st, int indent) {
	st.append(BrokerPacked.newline);
	for (int i = 0; i < indent; i++) st.append("    ");
    }

    /**
     * Produces a detached copy with no cache; the map from original to copy makes shared and
     * cyclic children map to a single copy.
     */
    BrokerTypeDef deepCopy() {
	HashMap hash = new HashMap();

	return deepCopyInternal(hash);
    }

    /**
     * Copies carry type, name, version, filled flag and event settings but start with one
     * reference, dirty false and is_basic false. Every child is copied too, basic types included,
     * so the copy shares no node with the original.
     */
    private BrokerTypeDef deepCopyInternal(HashMap hash) {
	BrokerTypeDef new_def = (BrokerTypeDef)hash.get(this);
	if (new_def != null) {
	    return new_def;
	}

	new_def = new BrokerTypeDef(null, this.type_name, this.et_version, 
				    this.type);

	new_def.is_filled = this.is_filled;

	new_def.description = this.description;
	new_def.time_to_live = this.time_to_live;
	new_def.storage_type = this.storage_type;
	new_def.validation_type = this.validation_type;

	// Put it in the table now without filling sub-fields in
	// case there are recursive loops.  Note also the field names
        // and types will be size zero and then filled in below.
	hash.put(this, new_def);

        new_def.field_names = new String[this.field_names.length];
        new_def.field_types = new BrokerTypeDef[this.field_types.length];

        for (int i = 0; i < this.field_names.length; i++) {
            new_def.field_names[i] = this.field_names[i];
            new_def.field_types[i] = this.field_types[i].deepCopyInternal(hash);
        }

	return new_def;
    }

    /**
     * Only this node's map is cleared; map entries for deeper paths held by other nodes are
     * cleared by the calls those nodes make themselves.
     */
    private void flushDefCache() {
	// Clear the cache after this type has been changed.
	if (field_def_cache != null) {
	    synchronized (field_def_cache) {
		field_def_cache.clear();
	    }
	}

	return;
    }
}
