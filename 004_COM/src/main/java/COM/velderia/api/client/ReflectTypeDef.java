/*
 * Maps Java classes to Broker type definitions by reflection and resolves dotted and indexed field
 * paths against them. getTypeDef looks a (class, type name) pair up in a cache keyed per
 * BrokerClient. On a miss, createTypeDef builds a struct, sequence or basic definition; compareTo
 * can then check it against a BrokerTypeDef. getFieldDef walks paths such as "a[2].b" token by
 * token through structTypeDefWorker and sequenceTypeDefWorker, and caches each result per
 * definition. Both cache levels are HashMaps guarded by synchronizing on the map itself, and
 * compareBasicField can change cached field type codes in place.
 */
package COM.velderia.api.client;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class ReflectTypeDef {
	//instance variables			-----------------------------------------
	private BrokerClient		client;
	private String				typeDefName;
	/**
	 * Set for every definition: FIELD_TYPE_STRUCT, FIELD_TYPE_SEQUENCE or the basic code from
	 * ReflectField.getFieldTypeCode.
	 */
	private short				type;			//Broker field type code
	/**
	 * The reflected class for struct defs and the array class for sequence defs;
	 * sequenceTypeDefWorker takes its element class from getComponentType.
	 */
	private Class				typeClass;		//typeclass sequence or struct
	/**
	 * Struct field names in the order of the second loop of createStructTypeDef, with one leading
	 * "_" removed; "$" indicators, _env and _eventId are left out.
	 */
	private String[]			fieldNames;		//struct field names excl. env
	/**
	 * Keyed by the same stripped names as fieldNames, plus _env and _eventId under their own
	 * names; it is empty for sequence defs and null for basic ones.
	 */
	private HashMap				fieldTable;		//field name/ReflectField
	/**
	 * Keyed by the indicator name with "$" and one leading "_" removed, so "$_count" is stored as
	 * "count"; it stays null when the class has no indicators.
	 */
	private HashMap				indicatorTable;	//$field name/ReflectField
	/**
	 * Caches getFieldDef results under the path with sequence indices stripped; all access
	 * synchronizes on this map.
	 */
	private HashMap				fieldDefTable;	//field name/ReflectTypeDef
	private boolean				isScript;		//Java Script
	/**
	 * True unless a fresh script instance leaves its first sequence, date or struct field null.
	 */
	private boolean				isFieldInit;	//script fields initialized
	//class variables				-----------------------------------------
	private static boolean		isUTF8;	//VM using UTF8 for field names
	private static HashMap		defaultTypeDefTable;	//no client type defs
	/**
	 * Each value is the HashMap of TypeDefKey to ReflectTypeDef for one BrokerClient; the client's
	 * map is created on its first lookup.
	 */
	private static HashMap		typeCacheTable;	//client* - TypeDefKey/def
	//													*(BrokerClient/HashMap)
	
	
	static {
		// The property read runs in a privileged block so that it can succeed when a security
		// manager limits property access.
		AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					String versionString =
							System.getProperty ("java.vm.info");
					// Only VMs whose java.vm.info starts with this exact build prefix turn on the
					// name re-decoding.
					isUTF8 = versionString != null &&
							versionString.startsWith("build Solaris_JDK_1.2.2_05");
									
					return null;
				}
			});
		defaultTypeDefTable = new HashMap();
		typeCacheTable = new HashMap();	//Cache
	}
	
	
	private ReflectTypeDef() {}
	
	
	private ReflectTypeDef(
				BrokerClient	client,
				String			typeDefName) {
		this.client = client;
		this.typeDefName = typeDefName;
	}
	
	
	/**
	 * True only when an "_env" field exists and maps to a struct.
	 */
	boolean hasEnvelope() {
		ReflectField envFld = (ReflectField)fieldTable.get("_env");
		if (envFld != null)
			return envFld.type == BrokerTypeDef.FIELD_TYPE_STRUCT;
		else
			return false;
	}
	
	
	boolean hasEventId() {
		ReflectField eventIdFld = (ReflectField)fieldTable.get("_eventId");
		if (eventIdFld != null)
			return eventIdFld.type == BrokerTypeDef.FIELD_TYPE_LONG;
		else
			return false;
	}
	
	
	/**
	 * A null or "" path means this definition itself; any other path is resolved, and cached,
	 * through getFieldDef.
	 */
	public String[] getFieldNames(String fieldName) throws BrokerException {
		try {
			if (fieldName == null) fieldName = "";
			return getFieldDef(fieldName).getFieldNames();
		}
		catch (BrokerException ex) {
			throw ex;
		}
	}
	
	
	/**
	 * Returns a copy, so callers may change it freely; non-struct definitions yield an empty
	 * array.
	 */
	String[] getFieldNames() throws BrokerException {
		switch (type) {
			case BrokerTypeDef.FIELD_TYPE_STRUCT:
				//return copy of fieldNames array (otherwise, somebody 
				//could possibly alter our array contents)
				String[] fieldNameCopy = new String[fieldNames.length];
				System.arraycopy(fieldNames, 0, fieldNameCopy, 0,
						fieldNameCopy.length);
				return fieldNameCopy;

			default:
				return new String[0];
		}
	}
	
	
	int getFieldCount(String fieldName) throws BrokerException {
		try {
			if (fieldName == null) fieldName = "";
			return getFieldDef(fieldName).getFieldCount();
		}
		catch (BrokerException ex) {
			throw ex;
		}
	}
	
	
	int getFieldCount() throws BrokerException {
		switch (type) {
			case BrokerTypeDef.FIELD_TYPE_STRUCT:
				return fieldNames.length;

			default:
				return 0;
		}
	}
	
	
	/**
	 * Same lookup as getFieldNames(String) but returns the shared array from
	 * getFieldNamesInternal() without copying.
	 */
	String[] getFieldNamesInternal(String fieldName) throws BrokerException {
		try {
			if (fieldName == null) fieldName = "";
			return getFieldDef(fieldName).getFieldNamesInternal();
		}
		catch (BrokerException ex) {
			throw ex;
		}
	}
	
	
	String[] getFieldNamesInternal() throws BrokerException {
		switch (type) {
			case BrokerTypeDef.FIELD_TYPE_STRUCT:
				return fieldNames;	//not a copy.  Don't mangle it!

			default:
				return new String[0];
		}
	}
	
	
	/**
	 * A plain member name is answered straight from fieldTable; paths like "a.b" or "a[]" are not
	 * keys there, so they go through getFieldDef.
	 */
	public short getFieldType(String fieldName) throws BrokerException {
		try {
			if (isBasicType(type)) {
				throw new BrokerFieldTypeMismatchException(9234,
						BrokerException.MINOR_CANNOT_ACCESS_PART_OF_BASIC, fieldName);
			}
			if (fieldName == null) {
				throw new BrokerNullParameterException(9369,
						BrokerException.MINOR_NULL_PARAM, "fieldName");
			}
			
			//Check the direct field table first
			ReflectField trdField = (ReflectField)fieldTable.get(fieldName);
			if (trdField != null) return trdField.type;

			return getFieldDef(fieldName).type;
		}
		catch (BrokerException ex) {
			throw ex;
		}
	}
	
	
	/**
	 * Returns the struct's class, or null when the named member is not a struct;
	 * getReflectField(fieldName) returns null rather than throwing, which lets paths fall through
	 * to getFieldDef.
	 */
	Class getStructFieldTypeClass(String fieldName)
			throws BrokerException {		
		if (isBasicType(type)) {
			throw new BrokerFieldTypeMismatchException(9235,
					BrokerException.MINOR_CANNOT_ACCESS_PART_OF_BASIC, fieldName);
		}

		//Check the direct field table first
		ReflectField trdField = getReflectField(fieldName);
		if (trdField != null) {
			if (trdField.type == BrokerTypeDef.FIELD_TYPE_STRUCT) {
				return trdField.field.getType();
			}
			else {
				return null;
			}
		}
		else {
			ReflectTypeDef struct = getFieldDef(fieldName);
			if (struct.type == BrokerTypeDef.FIELD_TYPE_STRUCT) {
				return struct.typeClass;
			}
			else {
				return null;
			}
		}
	}


	/**
	 * Returns the definition of the member named by a path relative to this definition, and
	 * returns this for "". Stripping indices first makes "a[3]" and "a[7]" share one cache entry,
	 * "a[]".
	 */
	public ReflectTypeDef getFieldDef(
	  String fieldName
	) throws BrokerException {
		try {
			if (fieldName == null)
				throw new BrokerNullParameterException(9236,
					BrokerException.MINOR_NULL_PARAM, "fieldName");
			if (fieldName.equals(""))
				return this;
			
			//Strip indices from sequence dimensions
			fieldName = stripSeqDims(fieldName);
			
			// The lock is released between the lookup and the put, so two threads may both build
			// the same path; the later put wins, and both results describe the same type.
			ReflectTypeDef fieldDef;
			synchronized (fieldDefTable) {
				fieldDef = (ReflectTypeDef)
						fieldDefTable.get(fieldName);
			}
			if (fieldDef != null) {
				return fieldDef;
			}
				
			// The code expects the tokenizer to return names, ".", "[" and "]" as separate tokens.
			BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);

			switch (type) {
				case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
					// A sequence path must start with "[", as in "[]" or "[][]".
					readOpenBracket(ft, fieldName);
					fieldDef = sequenceTypeDefWorker(this, ft, fieldName);
					break;

				case BrokerTypeDef.FIELD_TYPE_STRUCT:
					fieldDef = structTypeDefWorker(this, ft, fieldName);
					break;
							
				default:
					throw new BrokerFieldTypeMismatchException(9237,
							BrokerException.MINOR_CANNOT_ACCESS_PART_OF_BASIC, fieldName);
			}
			// The cache is per type def and is synchronized on the table. Typedefs are shared
			// through the global caches.
			synchronized (fieldDefTable) {
				fieldDefTable.put(fieldName, fieldDef);
			}
			return fieldDef;		
		}
		catch (BrokerException ex) {
			throw ex;
		}
	}


	/**
	 * Keeps each "[" and "]" but drops what lies between them. For "a[3].b[1][2]": first "a[",
	 * then "].b[", then "][", then "]", which gives "a[].b[][]". A "[" with no later "]" keeps its
	 * tail as is, so "a[3" comes back unchanged.
	 */
	private static String stripSeqDims(String name) {
		int startPos = 0;
		int endPos   = name.indexOf('[');
		if (endPos == -1) return name;
		
		StringBuffer sb = new StringBuffer();
		sb.append(name.substring(startPos, endPos + 1));
		for(;;) {
			startPos = name.indexOf(']', endPos + 1);

			if (startPos != -1) {
				endPos = name.indexOf('[', startPos + 1);
				if (endPos != -1) {
					sb.append(name.substring(startPos, endPos + 1));
				} else {
					sb.append(name.substring(startPos));
					break;
				}
			} else {
				sb.append(name.substring(endPos + 1));
				break;
			}
		}
		
		return sb.toString();
	}


	/**
	 * Takes one member name, then decides on the next token: "." descends into a struct, "[" into
	 * a sequence, and the end of input returns the member's own definition. Anything else, or a
	 * wrong member type, throws with the full path.
	 */
	private ReflectTypeDef structTypeDefWorker(
		ReflectTypeDef				typeDef,
		BrokerPacked.FastTokenizer	ft,
		String						fieldName
	) throws BrokerException {
		String fName, nextTok;
		try {
			fName = ft.nextToken();
		}
		catch (NoSuchElementException ex) {
			throw new BrokerInvalidFieldNameException(9238,
					BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION, fieldName);
		}

		if (ft.hasMoreTokens()) {
			nextTok = ft.nextToken();
		}
		else {
			nextTok = "";
		}

		// Rejects a path that starts with a separator, such as ".a" or "]".
		if (fName.length() < 1 || fName.equals(".") ||
				fName.equals("[") || fName.equals("]")) {
			throw new BrokerInvalidFieldNameException(9239,
					BrokerException.MINOR_FIELD_NAME_LENGTH, fieldName);
		}
		
		// Throws not-found with the whole path as its name when the member is missing.
		ReflectField reflectField = typeDef.getReflectField(fName, fieldName);
		Class typeClass = reflectField.field.getType();
		// The member's definition comes from the shared cache, using the client and typeDefName of
		// the definition getFieldDef was called on.
		ReflectTypeDef reflectTypeDef = getTypeDef(typeClass, client,
							typeDefName);
		
		if (nextTok.equals(".")) {
			if (reflectField.type == BrokerTypeDef.FIELD_TYPE_STRUCT) {
				return structTypeDefWorker(reflectTypeDef, ft, fieldName);
			} 
			else {
				throw new BrokerFieldTypeMismatchException(9240,
						BrokerException.MINOR_CANNOT_ACCESS_NON_STRUCT, fieldName);
			}
		}
		else if(nextTok.equals("[")) {
			if (reflectField.type == BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
				return sequenceTypeDefWorker(reflectTypeDef, ft, fieldName);
			} 
			else {
				throw new BrokerFieldTypeMismatchException(9241,
						BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, fieldName);
			}
		}
		else if(nextTok.equals("")) {
			return reflectTypeDef;
		} 
		else {
			throw new BrokerInvalidFieldNameException(9242,
					BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION, fieldName);
		}
	}


	private ReflectTypeDef sequenceTypeDefWorker(
		ReflectTypeDef				typeDef,
		BrokerPacked.FastTokenizer	ft,
		String						fieldName
	) throws BrokerException {		
		String nextTok;
		// The "[" has already been consumed by the caller, so the first step is to find the
		// matching "]".
		readCloseBracket(ft, fieldName);
		
		if (ft.hasMoreTokens()) {
			nextTok = ft.nextToken();
		}
		else {
			nextTok = "";
		}
		
		// The element type of the array class, so int[][] yields int[] and then int.
		Class typeClass = typeDef.typeClass.getComponentType();
		ReflectTypeDef reflectTypeDef = getTypeDef(typeClass, client,
					typeDefName);
		
		if (nextTok.equals("[")) {
			if (reflectTypeDef.type == BrokerTypeDef.FIELD_TYPE_SEQUENCE)
				return sequenceTypeDefWorker(reflectTypeDef, ft, fieldName);
			else
				throw new BrokerFieldTypeMismatchException(9243,
						BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, fieldName);
		}
		else if (nextTok.equals(".")) {
			if (reflectTypeDef.type == BrokerTypeDef.FIELD_TYPE_STRUCT)
				return structTypeDefWorker(reflectTypeDef, ft, fieldName);
			else
				throw new BrokerFieldTypeMismatchException(9244,
						BrokerException.MINOR_CANNOT_ACCESS_NON_STRUCT, fieldName);
		}
		else if (nextTok.equals("")) {
			return reflectTypeDef;
		} 
		else {
			throw new BrokerInvalidFieldNameException(9245,
					BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION, fieldName);
		}
	}


	private static void readOpenBracket(BrokerPacked.FastTokenizer ft, String fieldName)
			throws BrokerException {
		String openBracket;
		try {
			openBracket = ft.nextToken();
		}
		catch (NoSuchElementException ex) {
			throw new BrokerFieldTypeMismatchException(9246,
					BrokerException.MINOR_SEQUENCE_ONLY_HAS_BRACKETS, fieldName);
		}

		if (!openBracket.equals("[")) {
			throw new BrokerFieldTypeMismatchException(9247,
					BrokerException.MINOR_SEQUENCE_ONLY_HAS_BRACKETS, fieldName);
		}
	}


	/**
	 * Consumes tokens up to "]"; only integer tokens may come before it, so "[ 3 ]" is accepted
	 * and "[ x ]" is not. Running out of tokens means the bracket was never closed.
	 */
	static void readCloseBracket(BrokerPacked.FastTokenizer ft, String fieldName)
			throws BrokerException {
		String closeBracket;
		try {
			for (;;) {
				closeBracket = ft.nextToken();

				if (closeBracket.equals("]")) {
					return;
				}
				
				//Only numeric indices may appear before "]"
				try {
					Integer.parseInt(closeBracket);
				}
				catch (NumberFormatException ex) {
					throw new BrokerInvalidFieldNameException(9249, 
							BrokerException.MINOR_EXPECTING_SEQUENCE_END, fieldName);
				}
			}
		}
		catch (NoSuchElementException ex) {
			throw new BrokerInvalidFieldNameException(9248,
					BrokerException.MINOR_EXPECTING_SEQUENCE_END, fieldName);
		}
	}

	
	/**
	 * Looks up a field by name.
	 * @param	fieldName	Name of field to look up
	 * @param	errName	Name to use in error generation, null for no exception
	 * @return	The ReflectField, or null if none by that name
	 */
	ReflectField getReflectField(
		String	fieldName,
		String	errName
	) throws BrokerException {
		return getReflectField(fieldName, (short) -1, errName);
	}


	/**
	 * Looks up a field by name.
	 * @param	fieldName	Name of field to look up
	 * @return	The ReflectField, or null if none by that name
	 */
	ReflectField getReflectField(
		String	fieldName
	) throws BrokerException {
		return getReflectField(fieldName, (short) -1, null);
	}


	ReflectField getReflectField(
		String	fieldName,
		short	fieldType
	) throws BrokerException {
		return getReflectField(fieldName, fieldType, null);
	}
	

	/**
	 * Looks up a field by name and optionally checks its type.
	 * @param	fieldName	Name of field to look up
	 * @param	fieldType	The type desired, -1 for any type
	 * @param	errName	Name to use in error generation, null for no exception
	 * @return	The ReflectField, or null if none by that name
	 */
	ReflectField getReflectField(
		String	fieldName,
		short	fieldType,
		String	errName
	) throws BrokerException {
   		if (fieldName == null) {
			throw new BrokerNullParameterException(9250,
					BrokerException.MINOR_NULL_PARAM, "fieldName");
   		}
		   		
		ReflectField field = (ReflectField)fieldTable.get(fieldName);
		if (field == null) {
			if (errName != null) {
				throw new BrokerFieldNotFoundException(9251,
					BrokerException.MINOR_FIELD_NOT_FOUND, errName);
			} else {
				return null;
			}
		}
		
		// The check goes through ReflectField.typeEquals, not ==, so codes that count as equal
		// there also match.
		if (fieldType != -1 &&
			!ReflectField.typeEquals(field.type, fieldType)) {
			throw new BrokerFieldTypeMismatchException(9252,
					BrokerException.MINOR_FIELD_TYPE_MISMATCH, errName, fieldType);
		}
		
    	return field;
  	}
    
  
  /**
   * Expects the name without "$", in the form keyed in indicatorTable; returns null when the class
   * has no indicators.
   */
  ReflectField getIndicatorField(
	  String	fieldName
  ) {
  	if (indicatorTable != null)
		return (ReflectField)indicatorTable.get(fieldName);
	else
		return null;
  }
	
  
  public String toString() {
    return super.toString();
  }
  
  
  public String toString(
    int indentLevel
  ) {
    return null;
  }
  
  
  public static ReflectTypeDef getTypeDef(Class cls) throws BrokerException {
    return getTypeDefInternal(cls, null, null, null, false);
  }
  
  
  static ReflectTypeDef getTypeDef(
		Class		cls,
		BrokerClient client,
		String		typeDefName		
	) throws BrokerException {
    return getTypeDefInternal(cls, client, typeDefName, null, false);
  }
  
  
  /**
   * Only this overload asks for a check against brokerDef, and it uses the broker type name as
   * part of the cache key.
   */
  static ReflectTypeDef getTypeDef(
		Class			cls,
		BrokerClient	client,
		BrokerTypeDef	brokerDef
	) throws BrokerException {
    return getTypeDefInternal(cls, client, 
    	(brokerDef != null) ? brokerDef.getTypeName() : null,
    	brokerDef, true);
  }
  

  private static ReflectTypeDef getTypeDefInternal(
		Class			cls,
		BrokerClient	client,
		String			typeDefName,
		BrokerTypeDef	brokerDef,		
		boolean			compareDef
	) throws BrokerException {
		try {
			if (cls == null)
				throw new BrokerNullParameterException(9253, 
					BrokerException.MINOR_NULL_PARAM, "cls");
			
			HashMap typeDefTable;
		
			// With no client, the shared default table is used, and flushCache(client) does not
			// touch it.
			if (client == null) {
				typeDefTable = defaultTypeDefTable;
			} else {
				synchronized (typeCacheTable) {
					typeDefTable =
							(HashMap)typeCacheTable.get(client);
					if (typeDefTable == null) {	//new client
						typeDefTable = new HashMap();
						typeCacheTable.put(client, typeDefTable);
					}
				}
			}

			// The per-client table stays locked while a definition is created and compared, so
			// each key is built at most once per table. Lookups that nest inside creation use
			// other keys.
			synchronized (typeDefTable) {
				Object key = new TypeDefKey(cls, typeDefName);
				ReflectTypeDef typeDef = (ReflectTypeDef)
						typeDefTable.get(key);
						
				if (typeDef == null) {
					typeDef = createTypeDef(cls, client, typeDefName);
					// The comparison runs only when the entry is created; a definition cached
					// earlier through an overload without comparison is returned unchecked. If
					// compareTo throws, nothing is cached.
					if (compareDef) typeDef.compareTo(brokerDef);
					typeDefTable.put(key, typeDef);
				}
				
				return typeDef;
			}
		}
		catch (BrokerException ex) {
			throw ex;
		}
	}


	  // This class will be the key to object ReflectTypeDef pair in HashTable
	private static class TypeDefKey {
		private Class		cls;
		private String		typeDefName;


		public TypeDefKey(
			Class			cls,
			String			typeDefName
		) {
			this.cls = cls;
			this.typeDefName = typeDefName;
		}

		
		public int hashCode() {
			if (typeDefName == null)
				return cls.hashCode(); 
			else
				return cls.hashCode() + typeDefName.hashCode();
		}
		
		
		public boolean equals(
			Object	obj
		) {
			if (!(obj instanceof TypeDefKey))
				return false;
	
			TypeDefKey o = (TypeDefKey)obj;
			
			return o.cls.equals(cls) && equals(o.typeDefName, typeDefName);
		}

		
		private boolean equals(
			String	s1,
			String	s2
		) {
			if (s1 == null && s2 == null)
				return true;
			if (s1 == null || s2 == null)
				return false;
	
			return s1.equals(s2);
		}
	}
	
	
	/**
	 * Only the cache maps are emptied; definitions already handed out, and their fieldDefTable
	 * caches, stay as they are.
	 */
	public static void flushCache() {
		synchronized (defaultTypeDefTable) {
			defaultTypeDefTable.clear();
		}

		synchronized (typeCacheTable) {
			typeCacheTable.clear();
		}
	}
	
	
	public static void flushCache(
		BrokerClient	client
	) {
		synchronized (typeCacheTable) {
			typeCacheTable.remove(client);	//if present, remove collection
		}
	}

	
	private static ReflectTypeDef createTypeDef(
		Class			cls,
		BrokerClient	client,
		String			typeDefName
	) throws BrokerException {
		ReflectTypeDef typeDef = null;
		// The type code of the class picks the builder; every code other than sequence and struct
		// gets a basic definition.
		short typeCode = ReflectField.getFieldTypeCode(cls);

		switch(typeCode) {
			case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
				typeDef = createSequenceTypeDef(cls, client, typeDefName);
				break;

			case BrokerTypeDef.FIELD_TYPE_STRUCT:
				typeDef = createStructTypeDef(cls, client, typeDefName);
				break;

			default:
				typeDef = createBasicTypeDef(typeCode);
				break;
		}
		
		return typeDef;
	}
	
		
	/**
	 * The first pass keeps non-static public fields, including inherited ones, in the order
	 * Class.getFields returns them, and counts those that will go into fieldNames. The second pass
	 * fills fieldTable, indicatorTable and fieldNames from that same list.
	 */
	private static ReflectTypeDef createStructTypeDef(
		Class			cls,
		BrokerClient	client,
		String			typeDefName
	) throws BrokerException {
		Field[] fields = cls.getFields();
		Vector v = new Vector();
		int fieldCount = 0;
		for (int i = 0; i < fields.length; ++i) {
			int mod = fields[i].getModifiers();
			if (Modifier.isStatic(mod))
				continue;	//this pass: incl. non static fields & indicators

			String name = fields[i].getName();
			if (isUTF8) {
				name = utf8ToUnicode(name);
			}
			
			// This test must match the second loop's split exactly, or index there runs past
			// fieldNames or leaves null slots at its end.
			if (name.charAt(0) != '$' &&
				!name.equals("_env") && !name.equals("_eventId"))
				++fieldCount;

			v.addElement(fields[i]);
		}

		ReflectTypeDef typeDef = new ReflectTypeDef(client, typeDefName);
		typeDef.type = BrokerTypeDef.FIELD_TYPE_STRUCT;
		typeDef.typeClass = cls;
		typeDef.fieldNames = new String[fieldCount];
		typeDef.fieldTable = new HashMap();
		typeDef.fieldDefTable = new HashMap();
		// Only classes in the script package are instantiated, so their field initializers can be
		// inspected.
		typeDef.isScript = cls.getName().startsWith("COM.velderia.script.");
		
		int size = v.size();
		int index = 0;
		typeDef.isFieldInit = true;
		Object obj = null;
		if (typeDef.isScript) {
			try {
				// If the instance cannot be made, obj stays null and isFieldInit stays true.
				obj = cls.newInstance();
			} catch (IllegalAccessException ex) {
			} catch (InstantiationException ex) {
			}
		}
		
		for (int i = 0; i < size; ++i) {
			Field field = (Field) v.elementAt(i);
			Class fieldClass = field.getType();
			String name = field.getName();
			if (isUTF8) {
				name = utf8ToUnicode(name);
			}
			char ch = name.charAt(0);		
			
			if (ch == '$') {
				// An indicator must be a boolean with at least one character after "$".
				if (!fieldClass.equals(Boolean.TYPE) || name.length() <= 1) {
					throw new BrokerFieldTypeMismatchException(9254,
							BrokerException.MINOR_INDICATOR_FIELD_MISMATCH, name, 
							ReflectField.getFieldTypeCode(fieldClass));
				}
				
				if (typeDef.indicatorTable == null) {
					typeDef.indicatorTable = new HashMap();
				}
				
				name = name.substring(1);   //remove "$"
				ch = name.charAt(0);
				// Removes one leading "_" except from _env and _eventId, matching how the target
				// field was stored; a "$_" that ends up empty is not stored.
				if (ch == '_' && !name.equals("_env") && 
					!name.equals("_eventId"))
					name = name.substring(1);   //remove leading "_"

				if (name.length() > 0)
					typeDef.indicatorTable.put(name, new ReflectField(field));
			}
			else {
				// _env and _eventId go into fieldTable under their own names but not into
				// fieldNames, so they are never listed as data fields.
				if (!name.equals("_env") && !name.equals("_eventId")) {
					if (ch == '_')
						name = name.substring(1);	//remove leading "_'

					typeDef.fieldNames[index++] = name;
				}
				
				ReflectField rf = new ReflectField(field);
				typeDef.fieldTable.put(name, rf);
				
				// Check on the first object-valued field whether the
				// script class initializes its fields
				if (obj != null && (rf.type == BrokerTypeDef.FIELD_TYPE_SEQUENCE || 
						rf.type == BrokerTypeDef.FIELD_TYPE_DATE ||
						rf.type == BrokerTypeDef.FIELD_TYPE_STRUCT)) {
					try {
						// Only the first object-valued field is sampled; its value on the new
						// instance stands for the whole class.
						typeDef.isFieldInit = (rf.field.get(obj) != null);
					} catch (IllegalAccessException ex) {}
					obj = null; // No more check is necessary
				}					
			}
		}
		
		// Check whether the indicator is set to existing field
		if (typeDef.indicatorTable != null) {
			Iterator e = typeDef.indicatorTable.keySet().iterator();
			while (e.hasNext()) {
				String name = (String)e.next();
				if (typeDef.getReflectField(name) == null) {
					name = "$" + name;
					throw new BrokerFieldNotFoundException(9268,
							BrokerException.MINOR_INVALID_INDICATOR_FIELD, name);
				}				
			}
		}
		
		return typeDef;
	}
	
	
	// Reinterpret the chars of the name as UTF-8 encoded bytes
	private static String utf8ToUnicode(String value) {
		int len = value.length(); 
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++) {
			b[i] = (byte) value.charAt(i);
		}
		
		try {
			return new String(b, "UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new Error(e.toString());
		}
	}


	//client and typeDefName are currently not used.
	private static ReflectTypeDef createSequenceTypeDef(
		Class			cls,
		BrokerClient	client,
		String			typeDefName
	) {
		// No client or typeDefName is stored, and fieldTable is left empty, so every member lookup
		// on a sequence goes through getFieldDef.
		ReflectTypeDef typeDef = new ReflectTypeDef();
		typeDef.type = BrokerTypeDef.FIELD_TYPE_SEQUENCE;
		typeDef.typeClass = cls;
		typeDef.fieldTable = new HashMap();
		typeDef.fieldDefTable = new HashMap();
		
		return typeDef;
	}
	
	
	private static ReflectTypeDef createBasicTypeDef(short fieldTypeCode) {
		// Only the type code is set; fieldTable, fieldDefTable and typeClass stay null.
		ReflectTypeDef typeDef = new ReflectTypeDef();
		typeDef.type = fieldTypeCode;
		
		return typeDef;
	}
	

	/**
	 * Events count as composite along with structs and sequences.
	 */
	private static boolean isBasicType(short type) {
		switch(type) {
			case BrokerTypeDef.FIELD_TYPE_STRUCT:
			case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
			case BrokerTypeDef.FIELD_TYPE_EVENT:
				return false;

			default:
				return true;
		}
	}
	
	
	private static Class getFieldType(short fieldTypeCode) {
		Class fieldType;
		
		switch (fieldTypeCode) {
			case BrokerTypeDef.FIELD_TYPE_BYTE:
				fieldType = Byte.TYPE;
				break;

			case BrokerTypeDef.FIELD_TYPE_SHORT:
				fieldType = Short.TYPE;
				break;

			case BrokerTypeDef.FIELD_TYPE_INT:
				fieldType = Integer.TYPE;
				break;

			case BrokerTypeDef.FIELD_TYPE_LONG:
				fieldType = Long.TYPE;
				break;

			case BrokerTypeDef.FIELD_TYPE_FLOAT:
				fieldType = Float.TYPE;
				break;

			case BrokerTypeDef.FIELD_TYPE_DOUBLE:
				fieldType = Double.TYPE;
				break;

			case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
				fieldType = Boolean.TYPE;
				break;

			case BrokerTypeDef.FIELD_TYPE_DATE:
				fieldType = BrokerDate.class;
				break;

			case BrokerTypeDef.FIELD_TYPE_CHAR:
			case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
				fieldType = Character.TYPE;
				break;

			case BrokerTypeDef.FIELD_TYPE_STRING:
			case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
				fieldType = String.class;
				break;

			default:
				fieldType = null;
				break;
		}

		return fieldType;
	}
	
	
	/**
	 * The structural check runs only when a Broker definition is given; the envelope check always
	 * runs.
	 */
	void compareTo(BrokerTypeDef typeDef) throws BrokerException {
		// Test the whole structure of the type def
		if (typeDef != null)
			compareStructField(this, typeDef, null, null);
	
		compareEnvelopeInternal();
	}
		
	
	/**
	 * A missing _env skips the check, unless the failure carries MINOR_INVALID_INDICATOR_FIELD.
	 * When _env is present, it must match the envelope definition from BrokerTypeCache, and any
	 * _eventId must be a long.
	 */
	private void compareEnvelopeInternal() throws BrokerException {
		ReflectTypeDef env;
		try {
			env = getFieldDef("_env");
		}
		catch (BrokerFieldNotFoundException ex) {
			if (ex.getMinorCode() == BrokerException.MINOR_INVALID_INDICATOR_FIELD) {
				throw ex;
			}
			else {
				return;
			}
		}
		
		if (env.type != BrokerTypeDef.FIELD_TYPE_STRUCT) {
			throw new BrokerFieldTypeMismatchException(9266,
					BrokerException.MINOR_FIELD_DIFFERS_IN_CLASS, "_env");
		}
		
		compareStructField(env, BrokerTypeCache.getEnvelopeDef(), null, null);
		
		try {
			if (getFieldType("_eventId") != BrokerTypeDef.FIELD_TYPE_LONG) {
				throw new BrokerFieldTypeMismatchException(9267,
						BrokerException.MINOR_FIELD_DIFFERS_IN_CLASS, "_eventId");
			}
		}
		catch (BrokerFieldNotFoundException ex) {
			// _eventId may not exist; so skip the check
		}
	}
	
	
	private void compareField(ReflectTypeDef reflectDef,
						BrokerTypeDef brokerDef,
						String scopeName, String fieldName)
						throws BrokerException {
  	    // The reflected type of the member picks the kind of comparison; the Broker side is looked
  	    // up only at the leaves, in compareBasicField.
  	    short type = reflectDef.getFieldType(fieldName);
  	    switch(type) {
  	    	case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
  	    		compareSequenceField(reflectDef, brokerDef, scopeName, fieldName);
  	    		break;

  	    	case BrokerTypeDef.FIELD_TYPE_STRUCT:
  	    		compareStructField(reflectDef, brokerDef, scopeName, fieldName);
  	    		break;
  	    	
  	    	default:
  	    		compareBasicField(reflectDef, brokerDef, scopeName, fieldName, type);
  	    		break;
		}
  	}
  		

  	private void compareSequenceField(ReflectTypeDef reflectDef,
							BrokerTypeDef brokerDef,
							String scopeName, String fieldName)
							throws BrokerException {
  	    // Appending "[]" names the element, so a nested int[][] field "a" is compared as "a[][]".
  	    String elementName = fieldName + "[]";
		short type = reflectDef.getFieldType(elementName);
  	    switch(type) {
  	    	case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
  	    		compareSequenceField(reflectDef, brokerDef, scopeName, elementName);
  	    		break;

  	    	case BrokerTypeDef.FIELD_TYPE_STRUCT:
  	    		compareStructField(reflectDef, brokerDef, scopeName, elementName);
  	    		break;

  	    	default:
  	    		compareBasicField(reflectDef, brokerDef, scopeName, elementName, type);
  	    		break;
  	    } 
  	}
  		

  	/**
  	 * Recurses through a struct's members and builds the dotted scope: for member "addr" with
  	 * member "city", the call with scope null and field "addr" sets the scope to "addr.", and the
  	 * leaf is looked up as "addr.city". A struct with no members is compared as a single
  	 * struct-typed field.
  	 */
  	private void compareStructField(ReflectTypeDef reflectDef,
						BrokerTypeDef brokerDef, String scopeName,
						String fieldName) throws BrokerException {
  	    String name = (fieldName != null) ? fieldName : "";
		ReflectTypeDef rfdef = reflectDef.getFieldDef(name);
		String[] fieldNames = reflectDef.getFieldNames(name);
		
		if (fieldNames.length > 0) {
			if (scopeName != null) {
				scopeName += fieldName + ".";
			} 
			else if (fieldName != null) {
				scopeName = fieldName + ".";
			}
			else {
				scopeName = null;
			}            

			for (int i = 0; i < fieldNames.length; ++i)	{
				compareField(rfdef, brokerDef, scopeName, fieldNames[i]);
			}
		}
		else {
			compareBasicField(reflectDef, brokerDef, scopeName,
								fieldName, BrokerTypeDef.FIELD_TYPE_STRUCT);
		}
  	}
	
  
  	/**
  	 * Both kinds of Broker lookup failure are reported as the class field not being in the type,
  	 * under the full dotted name.
  	 */
  	private void compareBasicField(ReflectTypeDef reflectDef,
						BrokerTypeDef brokerDef, String scopeName,
						String fieldName, short type)
						throws BrokerException {
		String name;
		if (scopeName != null) {
			name = scopeName + fieldName;
		} 
		else {
			name = fieldName;
		}
		
		short compType;
		try {
			compType = brokerDef.getFieldType(name);    			
    	}
    	catch (BrokerFieldNotFoundException ex) {
  			throw new BrokerFieldNotFoundException(9263,
  					BrokerException.MINOR_CLASS_FIELD_NOT_FOUND_IN_TYPE, name);
    	}
    	catch (BrokerFieldTypeMismatchException ex) { 
    		throw new BrokerFieldNotFoundException(9264,
    				BrokerException.MINOR_CLASS_FIELD_NOT_FOUND_IN_TYPE, name);
		}
    		
		if (!ReflectField.typeEquals(type, compType))
  			throw new BrokerFieldTypeMismatchException(9265,
  					BrokerException.MINOR_FIELD_DIFFERS_IN_CLASS, name);

		// For string and char fields whose compatible Broker type differs,
		// adopt the Broker's type code.
		if ((type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING || type == BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR) && type != compType) {
			ReflectField field = (ReflectField)
					reflectDef.fieldTable.get(fieldName);
			if (field != null) {
				field.type = compType;
			} 
			else {
				synchronized (reflectDef.fieldDefTable) {
					// Paths that are not direct members, such as "a[]", get a new basic definition
					// placed in the getFieldDef cache under that key, where later
					// getFieldDef("a[]") calls find it.
					reflectDef.fieldDefTable.put(fieldName, 
							createBasicTypeDef(compType));
				}
			}
		}
  	}	
}
