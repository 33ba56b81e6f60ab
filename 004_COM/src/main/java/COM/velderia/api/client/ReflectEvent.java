package COM.velderia.api.client;

import java.lang.reflect.Array;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class is used to access the fields of an object through Java reflection,
 * as an alternative to {@link BrokerEvent}.
 * You can either instantiate a 
 * <code>ReflectEvent</code> and fill it from a <code>BrokerEvent</code>,
 * use <code>ReflectEvent</code> to get or set field values,
 * and then copy the values back into the <code>BrokerEvent</code>,
 * or create a <code>ReflectEvent</code>, 
 * set its fields to the appropriate values,
 * and then convert it to a <code>BrokerEvent</code> before it is passed on.
 */

public class ReflectEvent {
    
    /**
     * This is a constant that can be passed as the element count to the sequence getters
     * to indicate that the entire sequence should be returned.
     */
    public static final int ENTIRE_SEQUENCE = -1;
    
    public static final int AUTO_SIZE = -1;
    
    private BrokerClient client;
    private Object event;
    private ReflectTypeDef typeDef;
    private String typeDefName;
    private long pubSeqn; 
    private long recvSeqn;
    private long eventId;
    
    private static final int OP_GET = 1;
    private static final int OP_SET = 2;
    private static final int OP_CLEAR = 3;
    private static final int OP_IS_SET = 4;
    
    static final int ALLOW_MISSING_FIELDS = 0x0001;
    static final int ALLOW_NULL_FIELDS = 0x0002;
    static final int PRESERVE_NULL_FIELDS = 0x0004;
    
    /**
     * Constructs a <code>ReflectEvent</code> object around an object class.
     * 
     * @param cls the object class to wrap around
     * @throws BrokerException cls is null, or it cannot be instantiated
     */
    
    public ReflectEvent(Class cls) throws BrokerException {
        this(null, (String) null, cls);
    }
    
    public ReflectEvent(BrokerClient client, BrokerTypeDef brokerDef, Class cls) throws BrokerException {
        init(cls);
        this.client = client;
        typeDef = ReflectTypeDef.getTypeDef(cls, client, brokerDef);
        if (brokerDef != null) {
            typeDefName = brokerDef.getTypeName();
        }
        // Clearing right after construction replaces null strings, dates and structs with defaults
        // and turns all indicators off.
        clearAllInternal(event, typeDef);
    }
    
    ReflectEvent(BrokerClient client, String typeDefName, Class cls) throws BrokerException {
        init(cls);
        this.client = client;
        typeDef = ReflectTypeDef.getTypeDef(cls, client, typeDefName);
        this.typeDefName = typeDefName;
        clearAllInternal(event, typeDef);
    }
    
    /**
     * Constructs a {@code ReflectEvent} object around an object.
     * @param obj the object to wrap around
     * @throws BrokerException obj is null, or its object class is not supported
     */
    
    public ReflectEvent(Object obj) throws BrokerException {
        this(null, (String) null, obj);
    }
    
    /**
     * Wrapping an existing object keeps its current values; unlike the class constructors, nothing
     * is cleared.
     */
    ReflectEvent(BrokerClient client, BrokerTypeDef brokerDef, Object obj) throws BrokerException {
        if (obj == null) {
            throw new BrokerNullParameterException(9137, BrokerException.MINOR_NULL_PARAM, "obj");
        }
        event = obj;
        this.client = client;
        typeDef = ReflectTypeDef.getTypeDef(event.getClass(), client, brokerDef);
        if (brokerDef != null) {
            typeDefName = brokerDef.getTypeName();
        }
    }
    
    ReflectEvent(BrokerClient client, String typeDefName, Object obj) throws BrokerException {
        if (obj == null) {
            throw new BrokerNullParameterException(6265, BrokerException.MINOR_NULL_PARAM, "obj");
        }
        event = obj;
        this.client = client;
        typeDef = ReflectTypeDef.getTypeDef(event.getClass(), client, typeDefName);
        this.typeDefName = typeDefName;
    }
    
    /**
     * Constructs a {@code ReflectEvent} object by cloning an existing object.
     * @param event the existing object that should be cloned
     * @throws BrokerException the object class can't be instantiated
     */
    
    public ReflectEvent(ReflectEvent event) throws BrokerException {
        // The clone instantiates a fresh object of the source's class and copies data through a
        // client-less BrokerEvent, so nested objects are not shared with the source.
        Class cls = event.getStorageObject().getClass();
        init(cls);
        client = event.client;
        typeDef = ReflectTypeDef.getTypeDef(cls, event.client, event.typeDefName);
        typeDefName = event.typeDefName;
        // Round-tripping through a BrokerEvent means only set fields are transferred; the new
        // object starts cleared from init's defaults.
        fromBrokerEvent(new BrokerEvent(null, "clone", event.getStorageObject()));
    }
    
    /**
     * Requires a public no-argument constructor; the new instance becomes the storage object.
     */
    private void init(Class cls) throws BrokerException {
        if (cls == null) {
            throw new BrokerNullParameterException(9134, BrokerException.MINOR_NULL_PARAM, "class");
        }
        try {
            event = cls.newInstance();
        }
        catch (IllegalAccessException ex) {
            throw new BrokerNoPermissionException(9135, BrokerException.MINOR_CLASS_NOT_ACCESSIBLE, cls.getName());
        }
        catch (InstantiationException ex) {
            throw new BrokerNoPermissionException(9136, BrokerException.MINOR_ABSTRACT_CLASS, cls.getName());
        }
    }
    
    /**
     * Returns the underlying storage object that holds the event fields.
     * The storage object is either the object passed into the constructor,
     * or an object of the class passed into the constructor.
     * Keep in mind that you must cast this object to the appropriate type before you do anything with it.
     * @return  the storage object that holds the event fields
     */
    
    public Object getStorageObject() {
        return event;
    }
    
    public long getEventId() {
        // Without an "_eventId" field, or when reading it fails, the id is reported as 0.
        if (typeDef.hasEventId()) {
            try {
                return getLongField("_eventId");
            }
            catch (BrokerException ex) {
                return 0;
            }
        }
        else {
            return 0;
        }
    }
    
    boolean hasEnvelope() {
        return typeDef.hasEnvelope();
    }
    
    boolean hasEventId() {
        return typeDef.hasEventId();
    }
    
    /**
     * Places all the values from the {@link BrokerEvent}
     * into this <code>ReflectEvent</code> object, overwriting existing values.
     * @param brokerEvent   the <code>BrokerEvent</code> to take values from
     * @throws BrokerException  This <code>ReflectEvent</code> object doesn't match the <code>BrokerEvent</code> type.
     */
    
    public void fromBrokerEvent(BrokerEvent brokerEvent) throws BrokerException {
        fromBrokerEventInternal(brokerEvent, 0);
    }
    
    void fromBrokerEventStruct(BrokerEvent brokerEvent) throws BrokerException {
        fromBrokerEventInternal(brokerEvent, ALLOW_MISSING_FIELDS);
    }
    
    private void fromBrokerEventInternal(BrokerEvent brokerEvent, int flags) throws BrokerException {
        try {
            if (brokerEvent == null) {
                throw new BrokerNullParameterException(9138, BrokerException.MINOR_NULL_PARAM, "broker_event");
            }
            // The body is copied first with the caller's flags; the "_env" envelope is then copied
            // with missing fields always allowed, so an event without envelope data does not fail.
            fromStructField(this, brokerEvent, null, null, flags);
            if (typeDef.hasEnvelope()) {
                setIndicator("_env", fromStructField(this, brokerEvent, null, "_env", flags | ALLOW_MISSING_FIELDS));
            }
            if (typeDef.hasEventId()) {
                try {
                    // An event id of 0 is never copied, so a zero id from the broker leaves any
                    // existing local id in place; lookup failures are ignored.
                    long id = brokerEvent.getEventId();
                    if (id != 0) {
                        setLongField("_eventId", id);
                    }
                }
                catch (BrokerException ex) {
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * This method takes a field value from a <code>BrokerEvent</code> object
     * and places it into a <code>ReflectEvent</code> object. If ALLOW_MISSING_FIELDS
     * is set in flags, a field that is missing in the <code>BrokerEvent</code>
     * keeps its original value and is marked as unset.
     */
    
    private static boolean fromField(ReflectEvent reflectEvent, BrokerEvent brokerEvent, String scopeName, String fieldName, int flags) throws BrokerException {
        boolean isSet;
        short type = reflectEvent.getFieldType(fieldName);
        
        switch (type) {

        case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
            // Type 129 is a sequence and 130 a struct; the element type of a sequence is looked up
            // through the "name[]" path.
            isSet = fromSequenceField(reflectEvent, brokerEvent, scopeName, fieldName, reflectEvent.getFieldType(fieldName + "[]"), flags);
            break;
        case BrokerTypeDef.FIELD_TYPE_STRUCT:
            isSet = fromStructField(reflectEvent, brokerEvent, scopeName, fieldName, flags);
            break;
        default:
            try {
                isSet = fromBasicField(reflectEvent, brokerEvent, scopeName, fieldName, type);
            }
            catch (BrokerFieldNotFoundException ex) {
                // With ALLOW_MISSING_FIELDS a basic field absent from the broker event keeps its
                // current value and is only marked unset.
                if ((flags & ALLOW_MISSING_FIELDS) != 0) { // if allowMissingFields
                    isSet = false;
                }
                else {
                    throw ex;
                }
            }
        }
        
        // The indicator, when the type definition has one, always mirrors whether any data was
        // copied; for structs and sequences this is the OR of all children.
        reflectEvent.setIndicator(fieldName, isSet);
        return isSet;
    }
    
    private static boolean fromSequenceField(ReflectEvent reflectEvent, BrokerEvent brokerEvent, String scopeName, String fieldName, short seqType, int flags) throws BrokerException {
        String fullName;
        if (scopeName != null) {
            fullName = scopeName + fieldName;
        }
        else {
            fullName = fieldName;
        }
        int size;
        boolean isSet;
        
        switch (seqType) {
        case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
            try {
                // Nested sequences are rebuilt element by element: the outer size is applied first
                // so that each "name[i]" path exists before the recursive call writes into it.
                size = brokerEvent.getSequenceFieldSizeInternal(fullName);
            }
            catch (BrokerFieldNotFoundException ex) {
                if ((flags & ALLOW_MISSING_FIELDS) != 0) { // if allowMissingFields
                    return false;
                }
                else {
                    throw ex;
                }
            }
            
            short type = reflectEvent.getFieldType(fieldName + "[][]");
            // A nested sequence counts as set when it has any elements, or when any inner element
            // reports set.
            isSet = size > 0;
            
            reflectEvent.setSequenceFieldSize(fieldName, size);
            
            for (int i = 0; i < size; i++) {
                // The element path is built from the local field name, while scopeName is passed
                // unchanged, so the broker-side full name becomes scope + "name[i]".
                boolean temp = fromSequenceField(reflectEvent, brokerEvent, scopeName, fieldName + "[" + i + "]", type, flags);
                isSet = isSet || temp;
            }
            break;
        case BrokerTypeDef.FIELD_TYPE_STRUCT:
            boolean z;
            try {
                size = brokerEvent.getSequenceFieldSizeInternal(fullName);
                z = size > 0;
            }
            catch (BrokerFieldNotFoundException ex) {
                if ((flags & ALLOW_MISSING_FIELDS) != 0) { // if allowMissingFields
                    return false;
                }
                else {
                    throw ex;
                }
            }
            
            isSet = z;
            
            reflectEvent.setSequenceFieldSize(fieldName, size);
            
            for (int i = 0; i < size; i++) {
                boolean temp = fromStructField(reflectEvent, brokerEvent, scopeName, fieldName + "[" + i + "]", flags);
                isSet = isSet || temp;
            }
            break;
        default:
            try {
                BrokerField field = brokerEvent.getSequenceFieldInternal(fullName, 0, -1);
                // An empty array alone does not mean unset: the broker's own set flag decides, so
                // an explicitly set empty sequence is still copied and reported as set.
                if (Array.getLength(field.value) == 0) {
                    isSet = brokerEvent.isFieldSetInternal(fullName);
                }
                else {
                    isSet = true;
                }
                if (isSet) {
                    reflectEvent.setSequenceField(fieldName, seqType, 0, 0, -1, field.value);
                }
                else {
                    // When the broker sequence is empty and unset, the local sequence is truncated
                    // to zero length instead of keeping stale elements.
                    reflectEvent.setSequenceFieldSize(fieldName, 0);
                }
            }
            catch (BrokerFieldNotFoundException ex) {
                if ((flags & ALLOW_MISSING_FIELDS) != 0) { // if allowMissingFields
                    isSet = false;
                }
                else {
                    throw ex;
                }
            }
        }
        
        return isSet;
    }
    
    /**
     * This method does a field-by-field copy from a BrokerEvent
     * to a ReflectEvent object.
     */
    
    private static boolean fromStructField(ReflectEvent reflectEvent, BrokerEvent brokerEvent, String scopeName, String fieldName, int flags) throws BrokerException {
        // The scope accumulates as a dotted prefix: with scope "a." and field "b", children are
        // looked up as "a.b.x".
        boolean isSet = false;
        if (scopeName != null) {
            scopeName += fieldName + '.';
        }
        
        else if (fieldName != null) {
            scopeName = fieldName + '.';
        }
        else {
            scopeName = null;
        }
        // Children are written through a ReflectEvent wrapping the nested struct object, but field
        // names are taken from this event's type definition using the full path.
        ReflectEvent struct = reflectEvent.getStructFieldAsEvent(fieldName);
        String[] fieldNames = reflectEvent.getFieldNamesInternal(fieldName);
        for (int i = 0; i < fieldNames.length; i++) {
            boolean temp = fromField(struct, brokerEvent, scopeName, fieldNames[i], flags);
            isSet = isSet || temp;
        }
        return isSet;
    }
    
    private static boolean fromBasicField(ReflectEvent reflectEvent, BrokerEvent brokerEvent, String scopeName, String fieldName, short fieldType) throws BrokerException {
        String fullName;
        if (scopeName != null) {
            fullName = scopeName + fieldName;
        }
        else {
            fullName = fieldName;
        }
        
        // The second argument 2 is passed through to the broker lookup as-is; a null result is
        // treated the same as the 32763 type and leaves the field untouched.
        BrokerField field = brokerEvent.getFieldInternal(fullName, 2);
        boolean status = false;
        if (field != null) {
            // A broker field whose type is 32763 is copied as unset: the reflected field keeps its
            // current value and the method returns false.
            if (field.type != BrokerTypeDef.FIELD_TYPE_SPECIAL_FIELD_NOT_FOUND) {
                status = true;
                switch(fieldType) {
                    
                case BrokerTypeDef.FIELD_TYPE_BYTE:
                    reflectEvent.setByteField(fieldName, ((Byte) field.value).byteValue());
                    break;
                case BrokerTypeDef.FIELD_TYPE_SHORT:
                    reflectEvent.setShortField(fieldName, ((Short) field.value).shortValue());
                    break;
                case BrokerTypeDef.FIELD_TYPE_INT:
                    reflectEvent.setIntegerField(fieldName, ((Integer) field.value).intValue());
                    break;
                case BrokerTypeDef.FIELD_TYPE_LONG:
                    reflectEvent.setLongField(fieldName, ((Long) field.value).longValue());
                    break;
                case BrokerTypeDef.FIELD_TYPE_FLOAT:
                    reflectEvent.setFloatField(fieldName, ((Float) field.value).floatValue());
                    break;
                // Boxed values from the broker event are unboxed by exact wrapper class, so a
                // broker value whose boxed type differs from the reflected field's type code fails
                // here with a ClassCastException rather than a BrokerException.
                case BrokerTypeDef.FIELD_TYPE_DOUBLE:
                    reflectEvent.setDoubleField(fieldName, ((Double) field.value).doubleValue());
                    break;
                case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
                    reflectEvent.setBooleanField(fieldName, ((Boolean) field.value).booleanValue());
                    break;
                case BrokerTypeDef.FIELD_TYPE_DATE:
                    reflectEvent.setDateField(fieldName, (BrokerDate) field.value);
                    break;
                case BrokerTypeDef.FIELD_TYPE_CHAR:
                case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                    reflectEvent.setUCCharField(fieldName, ((Character) field.value).charValue());
                    break;
                case BrokerTypeDef.FIELD_TYPE_STRING:
                case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
                    reflectEvent.setStringField(fieldName, (String) field.value);
                    break;
                default:
                    throw new Error("Unexpected type: " + fieldType);
                }
            }
        }          
        
        return status;
    }

    /**
     * Places all the values from this <code>ReflectEvent</code> object
     * into a {@link BrokerEvent},
     * overwriting existing values.
     * @param  brokerEvent  a {@link BrokerEvent} to put the values in
     * @throws BrokerException  This <code>ReflectEvent</code> object doesn't match the <code>BrokerEvent</code> type.
     */
    
    public void toBrokerEvent(BrokerEvent brokerEvent) throws BrokerException {
        toBrokerEvent(brokerEvent, 0);
    }
    
    void toBrokerEvent(BrokerEvent brokerEvent, int flags) throws BrokerException {
        try {
            if (brokerEvent == null) {
                throw new BrokerNullParameterException(9139, BrokerException.MINOR_NULL_PARAM, "broker_event");
            }
            // An event built only from a class (no type name) may only be written into a
            // BrokerEvent that has no client.
            if (typeDefName == null && brokerEvent.getClient() != null) {
                throw new BrokerInvalidTypeDefException(9367, BrokerException.MINOR_REFLECT_TYPE_UNCHECKED, brokerEvent.getTypeName());
            }
            // With a client, the target's type name and client must both match the ones this event
            // was built with; the client is compared by identity.
            if (typeDefName != null && brokerEvent.getClient() != null &&
            (!brokerEvent.getTypeName().equals(typeDefName) || brokerEvent.getClient() != client)) {
                throw new BrokerInvalidTypeDefException(9368, BrokerException.MINOR_REFLECT_TYPE_MISMATCH, typeDefName);
            }
            // The target is cleared first, so fields not set here end up absent in the broker
            // event rather than keeping old values.
            brokerEvent.clear();
            toStructField(this, brokerEvent, null, null, flags);
            if (typeDef.hasEnvelope()) {
                toStructField(this, brokerEvent, null, "_env", flags);
            }
            if (typeDef.hasEventId()) {
                try {
                    if (isFieldSetInternal("_eventId")) {
                        brokerEvent.setEventId(getLongField("_eventId"));
                    }
                }
                catch (BrokerException ex) {
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * This method copies a field from a <code>ReflectEvent</code> object to a <code>BrokerEvent</code> object,
     * skipping fields that are not set.
     */
    private static void toField(ReflectEvent reflectEvent, BrokerEvent brokerEvent, String scopeName,
    String fieldName, int flags) throws BrokerException {
        // Unset fields are skipped entirely, which is how a field indicator controls what reaches
        // the broker event.
        if (!reflectEvent.isFieldSetInternal(fieldName)) {
            return;
        }
        short type = reflectEvent.getFieldType(fieldName);
        
        switch (type) {
        case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
            toSequenceField(reflectEvent, brokerEvent, scopeName, fieldName, reflectEvent.getFieldType(fieldName + "[]"), flags);
            break;
        case BrokerTypeDef.FIELD_TYPE_STRUCT:
            toStructField(reflectEvent, brokerEvent, scopeName, fieldName, flags);
            break;
        default:
            try {
                toBasicField(reflectEvent, brokerEvent, scopeName, fieldName, type, flags);
            }
            catch (BrokerNoPermissionException ex) {
            }
        }
    }
    
    private static void toSequenceField(ReflectEvent reflectEvent, BrokerEvent brokerEvent, String scopeName, String fieldName, short seqType, int flags) throws BrokerException {
        int size;
        switch (seqType) {
            case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
                size = reflectEvent.getSequenceFieldSize(fieldName);
                short type = reflectEvent.getFieldType(fieldName + "[][]");
                for (int i = 0; i < size; i++) {
                    toSequenceField(reflectEvent, brokerEvent, scopeName, fieldName + "[" + i + "]", type, flags);
                }
                break;
            case BrokerTypeDef.FIELD_TYPE_STRUCT:
                size = reflectEvent.getSequenceFieldSize(fieldName);
                for (int i = 0; i < size; i++) {
                    toStructField(reflectEvent, brokerEvent, scopeName, fieldName + "[" + i + "]", flags);
                }
                break;
            default:
                String fullName;
                if (scopeName != null) {
                    fullName = scopeName + fieldName;
                }
                else {
                    fullName = fieldName;
                }
                // The whole local sequence is read and written in one call; offsets 0 and count -1
                // mean the entire sequence.
                Object value = reflectEvent.getSequenceField(fieldName, 0, -1).value;
                brokerEvent.setSequenceFieldInternalWithDef(fullName, seqType, 0, 0, -1, value, null);                        
                break;
        }          
    }
    
    private static void toStructField(ReflectEvent reflectEvent, BrokerEvent brokerEvent, String scopeName, String fieldName, int flags) throws BrokerException {
        if (scopeName != null) {
            scopeName += fieldName + '.';
        }
        else if (fieldName != null) {
            scopeName = fieldName + '.';
        }
        else {
            scopeName = null;
        }
        
        ReflectEvent struct = reflectEvent.getStructFieldAsEvent(fieldName);
        String[] fieldNames = reflectEvent.getFieldNamesInternal(fieldName);
        for (int i = 0; i < fieldNames.length; i++) {
            toField(struct, brokerEvent, scopeName, fieldNames[i], flags);
        }
    }
    
    private static void toBasicField(ReflectEvent reflectEvent, BrokerEvent brokerEvent, String scopeName, String fieldName, short fieldType, int flags) throws BrokerException {
        String fullName;
        if (scopeName != null) {
            fullName = scopeName + fieldName;
        }
        else {
            fullName = fieldName;
        }
        // This BrokerDate is created and discarded; no value from it is used.
        new BrokerDate();
        
        switch(fieldType) {
            
        case BrokerTypeDef.FIELD_TYPE_BYTE:
            brokerEvent.setFieldInternalWithDef(fullName, fieldType, new Byte(reflectEvent.getByteField(fieldName)), null);
            break;
        case BrokerTypeDef.FIELD_TYPE_SHORT:
            brokerEvent.setFieldInternalWithDef(fullName, fieldType, new Short(reflectEvent.getShortField(fieldName)), null);
            break;
        case BrokerTypeDef.FIELD_TYPE_INT:
            brokerEvent.setFieldInternalWithDef(fullName, fieldType, new Integer(reflectEvent.getIntegerField(fieldName)), null);
            break;
        case BrokerTypeDef.FIELD_TYPE_LONG:
            brokerEvent.setFieldInternalWithDef(fullName, fieldType, new Long(reflectEvent.getLongField(fieldName)), null);
            break;
        case BrokerTypeDef.FIELD_TYPE_FLOAT:
            brokerEvent.setFieldInternalWithDef(fullName, fieldType, new Float(reflectEvent.getFloatField(fieldName)), null);
            break;
        case BrokerTypeDef.FIELD_TYPE_DOUBLE:
            brokerEvent.setFieldInternalWithDef(fullName, fieldType, new Double(reflectEvent.getDoubleField(fieldName)), null);
            break;
        case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
            brokerEvent.setFieldInternalWithDef(fullName, fieldType, new Boolean(reflectEvent.getBooleanField(fieldName)), null);
            break;
        case BrokerTypeDef.FIELD_TYPE_DATE:
            brokerEvent.setFieldInternalWithDef(fullName, fieldType, reflectEvent.getDateField(fieldName), null);
            break;
        case BrokerTypeDef.FIELD_TYPE_CHAR:
        case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            brokerEvent.setFieldInternalWithDef(fullName, fieldType, new Character(reflectEvent.getUCCharField(fieldName)), null);
            break;
        case BrokerTypeDef.FIELD_TYPE_STRING:
        case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
            // Type 65 and 66 strings are both read through the unicode getter, which returns ""
            // for an unset or null string.
            brokerEvent.setFieldInternalWithDef(fullName, fieldType, reflectEvent.getUCStringField(fieldName), null);
            break;
        default:
            throw new Error("Unexpected type: " + fieldType);
        }
    }
    
    /**
     * Places all the object's values into a {@link BrokerEvent} object,
     * overwriting existing values.
     * @param objectEvent    the object containing the values you want to assign to an attribute of <code>BrokerEvent</code>.
     * @param brokerEvent    the <code>BrokerEvent</code> object to which the <code>objectEvent</code> object values are assigned.
     * @throws BrokerException The object is not supported by the event broker.
     */
    
    public static void objectToEvent(Object objectEvent, BrokerEvent brokerEvent) throws BrokerException {
        try {
            // The wrapper shares the given object, so no copy is made; the broker event's own
            // client and type definition select the reflected type.
            ReflectEvent re = new ReflectEvent(brokerEvent.getClient(), brokerEvent.getTypeDefInternal(), objectEvent);
            re.toBrokerEvent(brokerEvent);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Places all the values from a {@link BrokerEvent} object into an object,
     * overwriting existing values.
     * @param brokerEvent    the <code>BrokerEvent</code> object that contains the values you want to assign to the <code>ObjectEvent</code> object.
     * @param objectEvent    the object to which <code>BrokerEvent</code> attribute values are assigned.
     * @throws  BrokerException The object is not supported by the event broker.
     */
    
    public static void eventToObject(BrokerEvent brokerEvent, Object objectEvent) throws BrokerException {
        try {
            // Values are written straight into objectEvent through the wrapping ReflectEvent.
            ReflectEvent re = new ReflectEvent(brokerEvent.getClient(), brokerEvent.getTypeDefInternal(), objectEvent);
            re.fromBrokerEvent(brokerEvent);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Returns a {@link ReflectTypeDef} object,
     * which contains
     * type definition information.
     * @return  a {@code ReflectTypeDef} containing the type definition information
     */
    
    public ReflectTypeDef getTypeDef() {
        return typeDef;
    }
    
    /**
     * Without a type name, the name is derived from the Java class name, for example "a.b.C$D"
     * becomes "a::b::C::D".
     */
    String getTypeName() {
        if (typeDefName != null) {
            return typeDefName;
        }
        return getEventName(event.getClass());
    }
    
    /**
     * Returns the publish sequence number for this event.
     * @return   the publish sequence number for this event
     */
    
    public long getPublishSequenceNumber() {
        return pubSeqn;
    }
    
    /**
     * Sets the publish sequence number for this event.
     * @param seqn the sequence number
     */
    
    public void setPublishSequenceNumber(long seqn) {
        pubSeqn = seqn;
    }
    
    /**
     * Returns the receipt sequence number for this event.
     * @return      the receipt sequence number for this event
     */
    
    public long getReceiptSequenceNumber() {
        return recvSeqn;
    }
    
    /**
     * Returns the data type of a top-level or nested field variable.
     *
     * @param fieldName the name of the field you want to know the type for
     * @return the broker type code of the field
     * @throws BrokerException  The field name is invalid.
     */
    
    public short getFieldType(String fieldName) throws BrokerException {
        try {
            return typeDef.getFieldType(fieldName);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    Class getStructFieldTypeClass(String fieldName) throws BrokerException {
        return typeDef.getStructFieldTypeClass(fieldName);
    }
    
    /**
     * Sets a field to a <code>byte</code> value.
     *
     * If the field is a byte field of the storage object, it is set directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to set the {@code byte} value for
     * @param value     the {@code byte} value to set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void setByteField(String fieldName, byte value) throws BrokerException {
        try {
            // A non-null ReflectField means the name is a direct field of the storage object with
            // a matching type; otherwise the name is parsed as a dotted or indexed path.
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_BYTE);
            if (rf != null) {
                try {
                    rf.field.setByte(event, value);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9140, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
                setIndicator(fieldName);
            }
            else {
                setFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_BYTE, new Byte(value));
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a field to a <code>short</code> value.
     *
     * If the field is a short field of the storage object, it is set directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to set the {@code short} value for
     * @param value     the {@code short} value to set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void setShortField(String fieldName, short value) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_SHORT);
            if (rf != null) {
                try {
                    rf.field.setShort(event, value);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9141, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
                setIndicator(fieldName);
            }
            else {
                setFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_SHORT, new Short(value));
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a field to an <code>int</code> value.
     *
     * If the field is an int field of the storage object, it is set directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to set the {@code int} value for
     * @param value     the {@code int} value to set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void setIntegerField(String fieldName, int value) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_INT);
            if (rf != null) {
                try {
                    rf.field.setInt(event, value);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9142, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
                setIndicator(fieldName);
            }
            else {
                setFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_INT, new Integer(value));
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a field to a <code>long</code> value.
     *
     * If the field is a long field of the storage object, it is set directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to set the {@code long} value for
     * @param value     the {@code long} value to set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void setLongField(String fieldName, long value) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_LONG);
            if (rf != null) {
                try {
                    rf.field.setLong(event, value);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9143, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
                setIndicator(fieldName);
            }
            else {
                setFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_LONG, new Long(value));
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a field to a <code>float</code> value.
     * If the field is a float field of the storage object, it is set directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to set the {@code float} value for
     * @param value     the {@code float} value to set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void setFloatField(String fieldName, float value) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_FLOAT);
            if (rf != null) {
                try {
                    rf.field.setFloat(event, value);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9144, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
                setIndicator(fieldName);
            }
            else {
                setFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_FLOAT, new Float(value));
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a field to a <code>double</code> value.
     *
     * If the field is a double field of the storage object, it is set directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to set the {@code double} value for
     * @param value     the {@code double} value to set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void setDoubleField(String fieldName, double value) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_DOUBLE);
            if (rf != null) {
                try {
                    rf.field.setDouble(event, value);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9145, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
                setIndicator(fieldName);
            }
            else {
                setFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_DOUBLE, new Double(value));
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a field to a <code>boolean</code> value.
     *
     * If the field is a boolean field of the storage object, it is set directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to set the {@code boolean} value for
     * @param value     the {@code boolean} value to set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void setBooleanField(String fieldName, boolean value) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_BOOLEAN);
            if (rf != null) {
                try {
                    rf.field.setBoolean(event, value);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9146, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
                setIndicator(fieldName);
            }
            else {
                setFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_BOOLEAN, new Boolean(value));
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /** 
     * Sets a field to a {@link BrokerDate} value.
     *
     * If the field is a date field of the storage object, it is set directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to set the {@code BrokerDate} value for
     * @param value the {@code BrokerDate} to set; must not be {@code null}
     * @throws BrokerException  value is null, field type mismatch, or field not found
     */
    public void setDateField(String fieldName, BrokerDate value) throws BrokerException {
        try {
            if (value == null) {
                throw new BrokerNullParameterException(9261, BrokerException.MINOR_NULL_PARAM, "value");
            }
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_DATE);
            if (rf != null) {
                try {
                    rf.field.set(event, value);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9147, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
                setIndicator(fieldName);
            }
            else {
                setFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_DATE, value);
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a field to a <code>char</code> value.
     *
     * If the field is a char field of the storage object, it is set directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to set the {@code char} value for
     * @param value     the {@code char} value to set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void setCharField(String fieldName, char value) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_CHAR);
            if (rf != null) {
                try {
                    rf.field.setChar(event, value);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9148, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
                setIndicator(fieldName);
            }
            else {
                setFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_CHAR, new Character(value));
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a unicode character field. This is the same as {@link #setCharField setCharField}.
     * @param fieldName name of the field to set the character value for
     * @param value     the character value to set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void setUCCharField(String fieldName, char value) throws BrokerException {
        try {
            setCharField(fieldName, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a field to a <code>String</code> value.
     *
     * If the field is a string field of the storage object, it is set directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to set the <code>String</code> value for
     * @param value     the <code>String</code> to set; must not be {@code null}
     * @throws BrokerException  value is null, field type mismatch, or field not found
     */
    
    public void setStringField(String fieldName, String value) throws BrokerException {
        try {
            if (value == null) {
                throw new BrokerNullParameterException(9149, BrokerException.MINOR_NULL_PARAM, "value");
            }
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_STRING);
            if (rf != null) {
                try {
                    rf.field.set(event, value);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9150, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
                setIndicator(fieldName);
            }
            else {
                setFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_STRING, value);
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a unicode string field. This is the same as {@link #setStringField setStringField}.
     * @param fieldName name of the field to set the string value for
     * @param value     the string to set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void setUCStringField(String fieldName, String value) throws BrokerException {
        try {
            setStringField(fieldName, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a field to a substring value.
     * @param fieldName field name of the string
     * @param offset    the offset from the beginning of the string to start the substring
     * @param nc        the number of characters to copy from <code>value</code> starting at
     *                  offset
     * @param value     the string value to set part of <code>fieldName</code> to
     * @throws BrokerException  offset or nc is out of range, field type mismatch, or field not found
     */
    
    public void setStringFieldToSubstring(String fieldName, int offset, int nc, String value) throws BrokerException {
        try {
            
            if (fieldName == null) {
                throw new BrokerNullParameterException(9151, BrokerException.MINOR_NULL_PARAM, "field_name");
            }
            if (value == null) {
                throw new BrokerNullParameterException(9152, BrokerException.MINOR_NULL_PARAM, "value");
            }
            // The offset may equal the length, which together with nc 0 gives an empty substring;
            // for example offset 3, nc 2 on "hello" gives "lo".
            if (offset < 0 || offset > value.length()) {
                throw new BrokerOutOfRangeException(9153, BrokerException.MINOR_STRING_OFFSET_OUT_OF_RANGE);
            }
            if (nc < 0 || offset + nc > value.length()) {
                throw new BrokerOutOfRangeException(9154, BrokerException.MINOR_NUM_CHAR_OUT_OF_RANGE);
            }
            
            String st = null;
            try {
                st = value.substring(offset, offset + nc);
            }
            catch (StringIndexOutOfBoundsException ex) {
                throw new BrokerOutOfRangeException(9155, BrokerException.MINOR_STRING_OFFSET_OUT_OF_RANGE);
            }
            setStringField(fieldName, st);

        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a unicode string field to a substring value.
     * This is the same as {@link #setStringFieldToSubstring setStringFieldToSubstring}.
     * @param fieldName field name of the string
     * @param offset    the offset from the beginning of the string to start the substring
     * @param nc        the number of characters to copy from <code>value</code> starting at
     *                  offset
     * @param value     the string value to set part of <code>fieldName</code> to
     * @throws BrokerException  offset or nc is out of range, field type mismatch, or field not found
     */
    
    public void setUCStringFieldToSubstring(String fieldName, int offset, int nc, String value) throws BrokerException {
        try {
            setStringFieldToSubstring(fieldName, offset, nc, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a byte sequence field.
     *
     * The <code>i</code>-th element of a sequence field is addressed as
     * <code>fieldName[i]</code>; struct members are addressed as
     * <code>structName.fieldName</code>.
     * @param fieldName name of the field to set the sequence for
     * @param srcOffset offset from the beginning of the source array
     * @param destOffset  offset from the beginning of the destination array
     * @param n           the number of array elements to copy
     * @param value       array of values to copy into the {@code ReflectEvent}
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setByteSeqField(String fieldName, int srcOffset, int destOffset, int n, byte[] value) throws BrokerException {
        try {
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_BYTE, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a short sequence field.
     * For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param fieldName name of the field to set the sequence for
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value     array of {@code short} elements containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setShortSeqField(String fieldName, int srcOffset, int destOffset, int n, short[] value) throws BrokerException {
        try {
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_SHORT, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets an integer sequence field.
     * For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param fieldName name of the field to set the sequence for
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value       array of integers containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setIntegerSeqField(String fieldName, int srcOffset, int destOffset, int n, int[] value) throws BrokerException {
        try {
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_INT, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a long sequence field.
     * For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param fieldName name of the field to set the sequence for
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value     array of {@code long} elements containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setLongSeqField(String fieldName, int srcOffset, int destOffset, int n, long[] value) throws BrokerException {
        try {
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_LONG, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a float sequence field.
     * For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param fieldName name of the field to set the sequence for
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value     array of {@code float} elements containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setFloatSeqField(String fieldName, int srcOffset, int destOffset, int n, float[] value) throws BrokerException {
        try {
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_FLOAT, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a double sequence field.
     * For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param fieldName name of the field to set the sequence for
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value     array of {@code double} elements containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setDoubleSeqField(String fieldName, int srcOffset, int destOffset, int n, double[] value) throws BrokerException {
        try {
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_DOUBLE, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a boolean sequence field.
     * For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param fieldName name of the field to set the sequence for
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value     array of {@code boolean} elements containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setBooleanSeqField(String fieldName, int srcOffset, int destOffset, int n, boolean[] value) throws BrokerException {
        try {
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_BOOLEAN, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a {@link BrokerDate} sequence field.
     * For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param fieldName name of the field to set the sequence for
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value     array of {@code BrokerDate} objects containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setDateSeqField(String fieldName, int srcOffset, int destOffset, int n, BrokerDate[] value) throws BrokerException {
        try {
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_DATE, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a character sequence field.
     * For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param fieldName name of the field to set the sequence for
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value     array of {@code char} elements containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setCharSeqField(String fieldName, int srcOffset, int destOffset, int n, char[] value) throws BrokerException {
        try {
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_CHAR, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a UCCHAR sequence field.
     * For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param fieldName name of the field to set the sequence for
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value     array of {@code char} elements containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setUCCharSeqField(String fieldName, int srcOffset, int destOffset, int n, char[] value) throws BrokerException {
        try {
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a string sequence field.
     * For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param fieldName name of the field to set the sequence for
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value     array of {@code String} elements containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setStringSeqField(String fieldName, int srcOffset, int destOffset, int n, String[] value) throws BrokerException {
        try {
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_STRING, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a UCSTRING sequence field.
     * For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param fieldName name of the field to set the sequence for
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value     array of {@code String} elements containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setUCStringSeqField(String fieldName, int srcOffset, int destOffset, int n, String[] value) throws BrokerException {
        try {
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_UNICODE_STRING, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a sequence field of any type.
     * <p>For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.</p>
     * @param fieldName name of the field to set the sequence for
     * @param fieldType the broker type code of the field's sequence elements
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value       an array containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setSequenceField(String fieldName, short fieldType, int srcOffset, int destOffset, int n, Object value) throws BrokerException {
        try {
            if (fieldName == null) {
                throw new BrokerNullParameterException(9156, BrokerException.MINOR_NULL_PARAM, "field_name");
            }
            if (value == null) {
                throw new BrokerNullParameterException(9157, BrokerException.MINOR_NULL_PARAM, "value");
            }
            
            setSequenceFieldInternal(fieldName, fieldType, srcOffset, destOffset, n, value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    void setSequenceFieldInternal(String fieldName, short fieldType, int srcOffset, int destOffset, int n, Object value) throws BrokerException {
        
        // Offsets 0, 0 and count -1 replace the whole array by reference; any other combination
        // copies into the existing sequence, growing it as needed.
        if (srcOffset == 0 && destOffset == 0 && n == -1) {
            setField(fieldName, BrokerTypeDef.FIELD_TYPE_SEQUENCE, value);
        }
        else {
            BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);
            structFieldWorker(event, typeDef, ft, OP_SET, 0, fieldName, BrokerTypeDef.FIELD_TYPE_SEQUENCE, value, new BrokerSeqInfo(fieldType, srcOffset, destOffset, n, value));
        }
    }
    
    /**
     * Sets the size of a sequence field.
     * If the size is smaller than the current size, the existing sequence is cropped.
     * If the size is larger than the current size, the sequence is extended,
     * and default values are placed in any new sequence elements.
     * @param fieldName name of the sequence field to set the size for
     * @param size      the new size of the sequence field
     * @throws BrokerException  size is negative, field type mismatch, or field not found
     */
    public void setSequenceFieldSize(String fieldName, int size) throws BrokerException {
        try {
            if (size < 0) {
                throw new BrokerOutOfRangeException(9158, BrokerException.MINOR_NEGATIVE_SEQUENCE_SIZE);
            }
            BrokerField field = getField(fieldName);
            if (field.type != BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
                throw new BrokerFieldTypeMismatchException(9159, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, fieldName);
            }
            // Resizing allocates a new array: the first min(old, new) elements are kept, new slots
            // get defaults, for example size 2 to 4 keeps two and adds two defaults.
            int curSize = Array.getLength(field.value);
            if (curSize != size) {
                Class seqComp = field.value.getClass().getComponentType();
                short seqType = ReflectField.getFieldTypeCode(seqComp);
                Object newValue = Array.newInstance(seqComp, size);
                int copyN = Math.min(curSize, size);
                if (copyN > 0) {
                    System.arraycopy(field.value, 0, newValue, 0, copyN);
                }
                for (int i = curSize; i < size; i++) {
                    // Struct and date defaults are new objects per slot, so extended elements
                    // never share one instance.
                    Array.set(newValue, i, getDefaultValue(seqType, seqComp, 0));
                }
                field.value = newValue;
                setField(fieldName, field);
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a struct field within the event,
     * using the storage object of a {@link ReflectEvent}.
     * <p>To replace the whole storage object, set <code>fieldName</code> to <code>null</code>:</p>
     * <pre>
     *      re2.setStructFieldFromEvent(null, re1);
     * </pre>
     * <p>To set a struct field, set <code>fieldName</code> to the field's name:</p>
     * <pre>
     *       re2.setStructFieldFromEvent("struct_field", re1);
     * </pre>
     * @param fieldName  name of the field to set the struct for
     * @param value    a {@code ReflectEvent} containing struct data
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void setStructFieldFromEvent(String fieldName, ReflectEvent value) throws BrokerException {
        try {
            if (fieldName == null) {
                fieldName = "";
            }
            setField(fieldName, BrokerTypeDef.FIELD_TYPE_STRUCT, value.event);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a sequence of structs from the storage objects of the given events.
     * For an explanation of field names, see {@link #setStructFieldFromEvent setStructFieldFromEvent}.
     * For an explanation of
     * how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param fieldName name of the field to set the struct sequence for
     * @param srcOffset source array offset from which to copy
     * @param destOffset  destination array offset to which to copy
     * @param n           number of array elements to copy
     * @param value     a {@code ReflectEvent} array containing source data
     * @throws BrokerException  invalid src_offset, dest_offset, or n, field type mismatch, or field not found
     */
    
    public void setStructSeqFieldFromEvents(String fieldName, int srcOffset, int destOffset, int n, ReflectEvent[] value) throws BrokerException {
        try {
            if (fieldName == null) {
                throw new BrokerNullParameterException(9160, BrokerException.MINOR_NULL_PARAM, "field_name");
            }
            if (value == null) {
                throw new BrokerNullParameterException(9161, BrokerException.MINOR_NULL_PARAM, "value");
            }
            Class compType;
            // With no source events the component class comes from the current field, so an empty
            // array still has the correct element type.
            if (value.length == 0) {
                compType = getField(fieldName).value.getClass();
                if (!compType.isArray()) {
                    throw new BrokerFieldTypeMismatchException(9162, BrokerException.MINOR_FIELD_TYPE_MISMATCH, fieldName, BrokerTypeDef.FIELD_TYPE_SEQUENCE);
                }
                compType = compType.getComponentType();
            }
            else {
                // The element class is taken from the first event; later events of a different
                // class make the array store fail.
                compType = value[0].event.getClass();
            }
            Object[] arr = (Object[]) Array.newInstance(compType, value.length);
            for (int i = 0; i < value.length; i++) {
                if (value[i] == null) {
                    throw new BrokerNullParameterException(9163, BrokerException.MINOR_NULL_PARAM, "value[" + i + "]");
                }
                arr[i] = value[i].event;
            }
            setSequenceField(fieldName, BrokerTypeDef.FIELD_TYPE_STRUCT, srcOffset, destOffset, n, arr);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets a field of any type.
     * The fieldType parameter should match the type declared in the
     * embedded class for this field.
     * @param fieldName the name of the field in the embedded class
     * @param fieldType  the broker type code of the field
     * @param value       the value for the field
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void setField(String fieldName, short fieldType, Object value) throws BrokerException {
        try {
            if (fieldName == null) {
                throw new BrokerNullParameterException(9164, BrokerException.MINOR_NULL_PARAM, "field_name");
            }
            if (value == null) {
                throw new BrokerNullParameterException(9165, BrokerException.MINOR_NULL_PARAM, "value");
            }
            ReflectField rf = typeDef.getReflectField(fieldName, fieldType);
            if (rf != null) {
                try {
                    rf.field.set(event, value);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9166, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
                catch (IllegalArgumentException ex) {
                    throw new BrokerFieldTypeMismatchException(9167, BrokerException.MINOR_PARAM_MISMATCH);
                }
                setIndicator(fieldName);
            }
            else {
                setFieldInternal(fieldName, fieldType, value);
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    void setFieldInternal(String fieldName, short fieldType, Object value) throws BrokerException {
        if (fieldName == null) {
            throw new BrokerNullParameterException(9168, BrokerException.MINOR_NULL_PARAM, "field_name");
        }
        // An empty name addresses the storage object itself; only a struct of exactly the same
        // class may replace it.
        if (fieldName.equals("")) {
            if (fieldType != BrokerTypeDef.FIELD_TYPE_STRUCT) {
                throw new BrokerFieldTypeMismatchException(9169, BrokerException.MINOR_FIELD_TYPE_MISMATCH, fieldName, fieldType);
            }
            if (!(event.getClass().equals(value.getClass()))) {
                throw new BrokerFieldTypeMismatchException(9170, BrokerException.MINOR_PARAM_MISMATCH);
            }
            event = value;
        }
        else {
            BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);
            structFieldWorker(event, typeDef, ft, OP_SET, 0, fieldName, fieldType, value, null);
        }
    }
    
    /**
     * Sets the specified field with the specified field value.
     * @param fieldName  name of the field to set the data for
     * @param fieldValue BrokerField object containing the field type and value data
     * @throws BrokerException Field does not exist in the <code>ReflectEvent</code> object.
     */
    
    public void setField(String fieldName, BrokerField fieldValue)
    throws BrokerException {
        try {
            setField(fieldName, fieldValue.type, fieldValue.value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    private void setIndicator(String fieldName) throws BrokerException {
        setIndicator(fieldName, true);
    }
    
    void setIndicator(String fieldName, boolean value) throws BrokerException {
        // Fields without an indicator have no set state to record, so this quietly does nothing
        // for them.
        ReflectField indicator = typeDef.getIndicatorField(fieldName);
        if (indicator != null) {
            try {
                indicator.field.setBoolean(event, value);
            }
            catch (IllegalAccessException ex) {
                throw new BrokerFieldNotFoundException(9171, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, "$" + fieldName);
            }
        }
    }
    
    /**
     * Gets a <code>byte</code> field.
     *
     * If the field is a byte field of the storage object, it is read directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to get the <code>byte</code> for
     * @return          the <code>byte</code> value of the field, or 0 if not set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public byte getByteField(String fieldName) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_BYTE);
            if (rf == null) {
                BrokerField field = getFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_BYTE);
                return ((Byte) field.value).byteValue();
            }
            else {
                // A direct field whose indicator is off reads as the type's zero value even if the
                // Java field holds something else.
                if (!isFieldSetInternal(fieldName)) {
                    return 0;
                }
                try {
                    return rf.field.getByte(event);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9172, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a <code>short</code> field.
     *
     * If the field is a short field of the storage object, it is read directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to get the <code>short</code> for
     * @return          the <code>short</code> value of the field, or 0 if not set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public short getShortField(String fieldName) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_SHORT);
            if (rf == null) {
                BrokerField field = getFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_SHORT);
                return ((Short) field.value).shortValue();
            }
            else {
                if (!isFieldSetInternal(fieldName)) {
                    return 0;
                }
                try {
                    return rf.field.getShort(event);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9173, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets an <code>int</code> field.
     *
     * If the field is an int field of the storage object, it is read directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to get the <code>int</code> for
     * @return          the <code>int</code> value of the field, or 0 if not set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public int getIntegerField(String fieldName) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_INT);
            if (rf == null) {
                BrokerField field = getFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_INT);
                return ((Integer) field.value).intValue();
            }
            else {
                if (!isFieldSetInternal(fieldName)) {
                    return 0;
                }
                try {
                    return rf.field.getInt(event);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9174, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a <code>long</code> field.
     *
     * If the field is a long field of the storage object, it is read directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to get the <code>long</code> for
     * @return          the <code>long</code> value of the field, or 0 if not set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public long getLongField(String fieldName) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_LONG);
            if (rf == null) {
                BrokerField field = getFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_LONG);
                return ((Long) field.value).longValue();
            }
            else {
                if (!isFieldSetInternal(fieldName)) {
                    return 0;
                }
                try {
                    return rf.field.getLong(event);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9175, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a <code>float</code> field.
     *
     * If the field is a float field of the storage object, it is read directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to get the <code>float</code> for
     * @return          the <code>float</code> value of the field, or 0 if not set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public float getFloatField(String fieldName) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_FLOAT);
            if (rf == null) {
                BrokerField field = getFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_FLOAT);
                return ((Float) field.value).floatValue();
            }
            else {
                if (!isFieldSetInternal(fieldName)) {
                    return 0;
                }
                try {
                    return rf.field.getFloat(event);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9176, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a <code>double</code> field.
     *
     * If the field is a double field of the storage object, it is read directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to get the <code>double</code> for
     * @return          the <code>double</code> value of the field, or 0 if not set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public double getDoubleField(String fieldName) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_DOUBLE);
            if (rf == null) {
                BrokerField field = getFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_DOUBLE);
                return ((Double) field.value).doubleValue();
            }
            else {
                if (!isFieldSetInternal(fieldName)) {
                    return 0;
                }
                try {
                    return rf.field.getDouble(event);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9177, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a <code>boolean</code> field.
     *
     * If the field is a boolean field of the storage object, it is read directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to get the <code>boolean</code> for
     * @return          the <code>boolean</code> value of the field, or false if not set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public boolean getBooleanField(String fieldName) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_BOOLEAN);
            if (rf == null) {
                BrokerField field = getFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_BOOLEAN);
                return ((Boolean) field.value).booleanValue();
            }
            else {
                if (!isFieldSetInternal(fieldName)) {
                    return false;
                }
                try {
                    return rf.field.getBoolean(event);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9178, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a {@link BrokerDate} field.
     *
     * If the field is a date field of the storage object, it is read directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to get the <code>BrokerDate</code> for
     * @return the <code>BrokerDate</code> value of the field, or an empty <code>BrokerDate</code> value if not set
     * @throws BrokerException field type mismatch, or field not found
     */
    
    public BrokerDate getDateField(String fieldName) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_DATE);
            if (rf == null) {
                BrokerField field = getFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_DATE);
                return (BrokerDate) field.value;
            }
            else {
                if (!isFieldSetInternal(fieldName)) {
                    // Unset or null dates are returned as a new empty BrokerDate, never null.
                    return new BrokerDate();
                }
                try {
                    BrokerDate date = (BrokerDate) rf.field.get(event);
                    if (date == null) {
                        date = new BrokerDate();
                    }
                    return date;
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9179, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a character field.
     *
     * If the field is a char field of the storage object, it is read directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to get the character for
     * @return          the character value of the field, or 0x0000 if not set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public char getCharField(String fieldName) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_CHAR);
            if (rf == null) {
                BrokerField field = getFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_CHAR);
                return ((Character) field.value).charValue();
            }
            else {
                if (!isFieldSetInternal(fieldName)) {
                    return 0;
                }
                try {
                    return rf.field.getChar(event);
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9180, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a UCCHAR field. This is the same as {@link #getCharField getCharField}.
     * @param fieldName name of the field to get the UCCHAR for
     * @return          the UCCHAR value of the field, or 0x0000 if not set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public char getUCCharField(String fieldName) throws BrokerException {
        try {
            return getCharField(fieldName);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a <code>String</code> field.
     *
     * If the field is a string field of the storage object, it is read directly
     * through reflection; otherwise the nested field name is resolved.
     * @param fieldName name of the field to get the <code>String</code> for
     * @return          the <code>String</code> value of the field, or "" if not set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public String getStringField(String fieldName) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName, BrokerTypeDef.FIELD_TYPE_STRING);
            if (rf == null) {
                BrokerField field = getFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_STRING);
                return (String) field.value;
            }
            else {
                if (!isFieldSetInternal(fieldName)) {
                    return "";
                }
                try {
                    String s = (String) rf.field.get(event);
                    if (s == null) {
                        s = "";
                    }
                    return s;
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9181, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a UCSTRING field. This is the same as {@link #getStringField getStringField}.
     * @param fieldName the name of the field to get the string for
     * @return          the string value of the field, or "" if not set
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public String getUCStringField(String fieldName) throws BrokerException {
        try {
            return getStringField(fieldName);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a byte sequence field.
     *
     * This method returns an array sized to the length requested or,
     * if {@link #ENTIRE_SEQUENCE} was specified, sized to the
     * length of the data.
     * For an explanation of how to access nested fields that use sequences, see the
     * documentation for {@link #setByteSeqField setByteSeqField}.
     * @param  fieldName    name of the field to get the byte sequence for
     * @param  offset       offset from the beginning of the sequence data from where to copy
     * @param  maxN         the maximum number of bytes to copy
     * @return              an array containing the fields sequence data
     * @throws BrokerException  invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public byte[] getByteSeqField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_BYTE, offset, maxN);
            return (byte[]) field.value;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a short sequence field.
     *
     * For instructions on retrieving nested sequences, see the
     * documentation for {@link #getByteSeqField getByteSeqField}.
     * @param fieldName name of the field to get the short sequence for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of shorts to copy
     * @return          an array containing the fields sequence data
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public short[] getShortSeqField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_SHORT, offset, maxN);
            return (short[]) field.value;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets an integer sequence field.
     *
     * For instructions on retrieving nested sequences, see the
     * documentation for {@link #getByteSeqField getByteSeqField}.
     * @param fieldName name of the field to get the integer sequence for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of integers to copy
     * @return          an array containing the fields sequence data
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public int[] getIntegerSeqField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_INT, offset, maxN);
            return (int[]) field.value;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a long sequence field.
     *
     * For instructions on retrieving nested sequences, see the
     * documentation for {@link #getByteSeqField getByteSeqField}.
     * @param fieldName name of the field to get the long sequence for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of longs to copy
     * @return          an array containing the fields sequence data
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public long[] getLongSeqField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_LONG, offset, maxN);
            return (long[]) field.value;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a float sequence field.
     *
     * For instructions on retrieving nested sequences, see the
     * documentation for {@link #getByteSeqField getByteSeqField}.
     * @param fieldName name of the field to get the float sequence for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of floats to copy
     * @return          an array containing the fields sequence data
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public float[] getFloatSeqField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_FLOAT, offset, maxN);
            return (float[]) field.value;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a double sequence field.
     *
     * For instructions on retrieving nested sequences, see the
     * documentation for {@link #getByteSeqField getByteSeqField}.
     * @param fieldName name of the field to get the double sequence for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of doubles to copy
     * @return          an array containing the fields sequence data
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public double[] getDoubleSeqField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_DOUBLE, offset, maxN);
            return (double[]) field.value;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a boolean sequence field.
     *
     * For instructions on retrieving nested sequences, see the
     * documentation for {@link #getByteSeqField getByteSeqField}.
     *
     * @param fieldName name of the field to get the boolean sequence for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of booleans to copy
     * @return          an array containing the fields sequence data
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public boolean[] getBooleanSeqField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_BOOLEAN, offset, maxN);
            return (boolean[]) field.value;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a {@link BrokerDate} sequence field.
     *
     * For instructions on retrieving nested sequences, see the
     * documentation for {@link #getByteSeqField getByteSeqField}.
     * @param fieldName name of the field to get the <code>BrokerDate</code> sequence for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of dates to copy
     * @return          an array containing the fields sequence data
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public BrokerDate[] getDateSeqField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_DATE, offset, maxN);
            return (BrokerDate[]) field.value;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a character sequence field.
     *
     * For instructions on retrieving nested sequences, see the
     * documentation for {@link #getByteSeqField getByteSeqField}.
     * @param fieldName name of the field to get the char sequence for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of characters to copy
     * @return          an array containing the fields sequence data
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public char[] getCharSeqField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_CHAR, offset, maxN);
            return (char[]) field.value;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a UCCHAR sequence field.
     *
     * For instructions on retrieving nested sequences, see the
     * documentation for {@link #getByteSeqField getByteSeqField}.
     * @param fieldName name of the field to get the char sequence for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of characters to copy
     * @return          an array containing the fields sequence data
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public char[] getUCCharSeqField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR, offset, maxN);
            return (char[]) field.value;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a string sequence field.
     *
     * For instructions on retrieving nested sequences, see the
     * documentation for {@link #getByteSeqField getByteSeqField}.
     * @param fieldName name of the field to get the string sequence for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of strings to copy
     * @return          an array containing the fields sequence data
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public String[] getStringSeqField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_STRING, offset, maxN);
            return (String[]) field.value;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a UCSTRING sequence field.
     *
     * For instructions on retrieving nested sequences, see the
     * documentation for {@link #getByteSeqField getByteSeqField}.
     * @param fieldName name of the field to get the <code>String</code> sequence for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of strings to copy
     * @return          an array containing the fields sequence data
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public String[] getUCStringSeqField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceFieldInternal(fieldName, BrokerTypeDef.FIELD_TYPE_UNICODE_STRING, offset, maxN);
            return (String[]) field.value;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets the size of a sequence field.
     * @param fieldName name of the field to get the sequence size for
     * @return          the size of the sequence
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public int getSequenceFieldSize(String fieldName) throws BrokerException {
        try {
            BrokerField field = getField(fieldName);
            if (field.type != BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
                throw new BrokerFieldTypeMismatchException(9182, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, fieldName);
            }
            return Array.getLength(field.value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a sequence field without knowing its type in advance.
     * The returned {@code BrokerField} holds the element type code and the array.
     * @param fieldName name of the field to get the sequence for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of elements to copy
     * @return          the <code>BrokerField</code> containing a sequence of the appropriate type
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public BrokerField getSequenceField(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field;
            // Only a whole-sequence request reports the element type code; partial requests go
            // through the path walker, which also checks the type.
            if (offset == 0 && maxN == -1) {
                field = getField(fieldName);
                if (field.type != BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
                    throw new BrokerFieldTypeMismatchException(9183, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, fieldName);
                }
                // The returned field's type is replaced by the element type code, so callers see
                // for example 65 for a String[] rather than 129.
                Class compType = field.value.getClass().getComponentType();
                field.type = ReflectField.getFieldTypeCode(compType);
            }
            else {
                field = getSequenceFieldInternal(fieldName, (short) -1, offset, maxN);
            }
            return field;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets a struct field as a <code>ReflectEvent</code> that wraps the struct object.
     * A <code>null</code> or empty field name returns this event.
     * @param fieldName name of the field to get the structure for
     * @return          the <code>ReflectEvent</code> wrapping the struct
     * @throws BrokerException  Field type mismatch, or field not found.
     */
    
    public ReflectEvent getStructFieldAsEvent(String fieldName) throws BrokerException {
        try {
            if (fieldName == null || fieldName.equals("")) {
                return this;
            }
            BrokerField field = getField(fieldName);
            if (field.type != BrokerTypeDef.FIELD_TYPE_STRUCT) {
                throw new BrokerFieldTypeMismatchException(9184, BrokerException.MINOR_CANNOT_ACCESS_NON_STRUCT, fieldName);
            }
            return createStruct(field.value);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    ReflectEvent createStruct(Object value) throws BrokerException {
        return new ReflectEvent(client, typeDefName, value);
    }
    
    /**
     * Gets the elements of a struct sequence field as <code>ReflectEvent</code> objects.
     * Missing elements are created and stored in the sequence.
     * @param fieldName name of the field to get the structures for
     * @param offset    offset from the beginning of the sequence data from where to copy
     * @param maxN      maximum number of elements to copy
     * @return          an array of the <code>ReflectEvent</code> objects containing structures of the appropriate type
     * @throws BrokerException  Invalid <code>offset</code> or <code>maxN</code>, field type mismatch, or field not found
     */
    
    public ReflectEvent[] getStructSeqFieldAsEvents(String fieldName, int offset, int maxN) throws BrokerException {
        try {
            BrokerField field = getSequenceField(fieldName, 0, -1);
            if (field.type != BrokerTypeDef.FIELD_TYPE_STRUCT) {
                throw new BrokerFieldTypeMismatchException(9185, BrokerException.MINOR_CANNOT_ACCESS_NON_STRUCT, fieldName);
            }
            Object[] src = (Object[]) field.value;
            // The offset may equal the length, giving an empty result; maxN greater than the
            // remaining elements is reduced, for example offset 3, maxN 5 on 4 elements gives 1.
            if (offset < 0 || offset > src.length) {
                throw new BrokerOutOfRangeException(9206, BrokerException.MINOR_SEQUENCE_OFFSET_OUT_OF_RANGE);
            }
            if (maxN < -1) {
                throw new BrokerOutOfRangeException(9207, BrokerException.MINOR_MAX_OUT_OF_RANGE);
            }
            if (maxN == -1) {
                maxN = src.length;
            }
            if (offset + maxN > src.length) {
                maxN = src.length - offset;
            }
            ReflectEvent[] dest = new ReflectEvent[maxN];
            for (int i = offset; i < offset + maxN; i++) {
                if (src[i] == null) {
                    // Null elements are filled in place with a new instance, so the sequence held
                    // in the storage object changes as a side effect of this getter.
                    dest[i - offset] = new ReflectEvent(client, typeDefName, src.getClass().getComponentType());
                    src[i] = dest[i - offset].getStorageObject();
                }
                else {
                    dest[i - offset] = new ReflectEvent(client, typeDefName, src[i]);
                }
            }
            return dest;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Gets a field of any type.
     * <p>This field may be a member of a struct and have a name of form <code>structName.fieldName</code>,
     * or a member of a deeply nested struct and have a name of form
     * <code>structName0.structName1....fieldName</code>.
     * For elements of sequences,
     * use the syntax <code>fieldName[n]</code>, where <code>n</code>
     * is the position in the array of the element to retrieve.</p>
     * @param fieldName  name of the field to get the data for
     * @return A <code>BrokerField</code> object containing the field data for the specified field name
     * @throws BrokerException Field does not exist in the <code>ReflectEvent</code> object.
     */
    
    public BrokerField getField(String fieldName) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName);
            if (rf != null) {
                ReflectField indicator = typeDef.getIndicatorField(fieldName);
                // Reading through getFieldValue may replace a null object field with its default
                // and store it back.
                Object value = getFieldValue(OP_GET, 0, event, rf, indicator, fieldName, (short) -1, 0, null);
                return new BrokerField(rf.type, value);
            }
            else {
                return getFieldInternal(fieldName, (short) -1);
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    BrokerField getFieldInternal(String fieldName, short fieldType) throws BrokerException {
        return getFieldInternal(fieldName, fieldType, 0);
    }
    
    BrokerField getFieldInternal(String fieldName, short fieldType, int flags) throws BrokerException {
        if (fieldName == null) {
            throw new BrokerNullParameterException(9186, BrokerException.MINOR_NULL_PARAM, "field_name");
        }
        BrokerField bf;
        if (fieldName.equals("")) {
            if (!ReflectField.typeEquals(fieldType, BrokerTypeDef.FIELD_TYPE_STRUCT)) {
                throw new BrokerFieldTypeMismatchException(9187, BrokerException.MINOR_CANNOT_ACCESS_NON_STRUCT, fieldName);
            }
            bf = new BrokerField(BrokerTypeDef.FIELD_TYPE_STRUCT, event);
        }
        else {
            BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);
            bf = structFieldWorker(event, typeDef, ft, OP_GET, flags, fieldName, fieldType, null, null);
        }
        return bf;
    }
    
    private BrokerField getSequenceFieldInternal(String fieldName, short fieldType, int offset, int maxN) throws BrokerException {
        if (fieldName == null) {
            throw new BrokerNullParameterException(9188, BrokerException.MINOR_NULL_PARAM, "field_name");
        }
        
        BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);
        BrokerField field = structFieldWorker(event, typeDef, ft, OP_GET, 0, fieldName, BrokerTypeDef.FIELD_TYPE_SEQUENCE, null, new BrokerSeqInfo((short) -1, offset, 0, maxN, null));
        Class compType = field.value.getClass().getComponentType();
        field.type = ReflectField.getFieldTypeCode(compType);
        
        if (!ReflectField.typeEquals(field.type, fieldType)) {
            throw new BrokerFieldTypeMismatchException(9189, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, fieldName, fieldType);
        }
        return field;
    }
    
    /**
     * Walks a path such as "a.b[2].c" one token at a time, descending into struct values and
     * sequence elements; each level gets its own type definition from the value's runtime class.
     */
    private BrokerField structFieldWorker(Object event, ReflectTypeDef typeDef, BrokerPacked.FastTokenizer ft, int opType, int flags, String fieldName,
    short fieldType, Object fieldValue, BrokerSeqInfo seqInfo) throws BrokerException {
        String token;
        try {
            token = ft.nextToken();
        }
        catch (NoSuchElementException ex) {
            throw new BrokerInvalidFieldNameException(9190, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION, fieldName);
        }
        
        String terminator;
        if (ft.hasMoreTokens()) {
            terminator = ft.nextToken();
        }
        else {
            terminator = "";
        }
        
        int len = token.length();
        // An empty token or a lone separator where a name is expected is rejected as bad syntax.
        if (len < 1 || (len == 1 && (token.equals(".") || token.equals("[") || token.equals("]")))) {
            throw new BrokerInvalidFieldNameException(9191, BrokerException.MINOR_FIELD_NAME_LENGTH, fieldName);
        }
        
        ReflectField rf = typeDef.getReflectField(token, fieldName);
        ReflectField indicator = typeDef.getIndicatorField(token);
        
        BrokerField bf;
        
        if (terminator.equals(".")) {
            if (rf.type != BrokerTypeDef.FIELD_TYPE_STRUCT) {
                throw new BrokerFieldTypeMismatchException(9192, BrokerException.MINOR_CANNOT_ACCESS_NON_STRUCT, fieldName);
            }
            Object value = getFieldValue(opType, flags, event, rf, indicator, fieldName, (short) -1, 0, null);
            // Checking set state stops at the first unset struct on the path, reporting false
            // without descending.
            if (opType == OP_IS_SET && !getIndicatorValue(event, indicator, fieldName)) {
                return new BrokerField(BrokerTypeDef.FIELD_TYPE_BOOLEAN, Boolean.FALSE);
            }
            // The nested type definition comes from the value's actual class, which may be a
            // subclass of the declared field type.
            ReflectTypeDef structDef = ReflectTypeDef.getTypeDef(value.getClass(), client, typeDefName);
            bf = structFieldWorker(value, structDef, ft, opType, flags, fieldName, fieldType, fieldValue, seqInfo);
        }
        else if (terminator.equals("[")) {
            if (rf.type != BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
                throw new BrokerFieldTypeMismatchException(9193, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, fieldName);
            }
            int subIndex = readIndex(ft, fieldName);
            // For a set operation the sequence is grown to at least index+1 elements so the
            // indexed write does not go out of range.
            Object value = getFieldValue(opType, flags, event, rf, indicator, fieldName, (short) -1, subIndex + 1, null);
            if (opType == OP_IS_SET && !getIndicatorValue(event, indicator, fieldName)) {
                return new BrokerField(BrokerTypeDef.FIELD_TYPE_BOOLEAN, Boolean.FALSE);
            }
            bf = sequenceFieldWorker(value, subIndex, ft, opType, flags, fieldName, fieldType, fieldValue, seqInfo);
        }
        else if (terminator.equals("")) {
            // OP_GET can return NOT_FOUND only when ALLOW_NULL_FIELDS leaves a null value in
            // place.
            if (opType == OP_GET) {
                Object value = getFieldValue(opType, flags, event, rf, indicator, fieldName, fieldType, 0, seqInfo);
                if (value == null) {
                    bf = BrokerField.NOT_FOUND;
                }
                else {
                    bf = new BrokerField(rf.type, value);
                }
            }
            else if (opType == OP_IS_SET) {
                Object value = getIndicatorValue(event, indicator, fieldName);
                bf = new BrokerField(BrokerTypeDef.FIELD_TYPE_BOOLEAN, value);
            }
            else {
                setFieldValue(opType, event, rf, indicator, fieldName, fieldType, fieldValue, seqInfo);
                bf = null;
            }
        }
        else {
            throw new BrokerInvalidFieldNameException(9194, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION, fieldName);
        }
        return bf;
    }
    
    private BrokerField sequenceFieldWorker(Object seq, int index, BrokerPacked.FastTokenizer ft, int opType, int flags, String fieldName, short fieldType, Object fieldValue, BrokerSeqInfo seqInfo) throws BrokerException {
        ReflectTypeDef.readCloseBracket(ft, fieldName);
        
        String terminator;
        if (ft.hasMoreTokens()) {
            terminator = ft.nextToken();
        }
        else {
            terminator = "";
        }
        BrokerField bf;
        if (terminator.equals("[")) {
            int subIndex = readIndex(ft, fieldName);
            // Indexing an element that is itself a sequence grows that inner sequence to index+1
            // for set operations.
            Object value = getArrayValue(opType, flags, seq, index, fieldName, subIndex + 1, null);
            bf = sequenceFieldWorker(value, subIndex, ft, opType, flags, fieldName, fieldType, fieldValue, seqInfo);
        }
        else if (terminator.equals(".")) {
            Object value = getArrayValue(opType, flags, seq, index, fieldName, 0, null);
            ReflectTypeDef structDef = ReflectTypeDef.getTypeDef(value.getClass(), client, typeDefName);
            bf = structFieldWorker(value, structDef, ft, opType, flags, fieldName, fieldType, fieldValue, seqInfo);
        }
        else if (terminator.equals("")) {
            // A null fieldValue marks a read, set check or clear; the element's type must match
            // the requested type first.
            if (fieldValue == null) {
                short valueType = ReflectField.getFieldTypeCode(seq.getClass().getComponentType());
                if (!ReflectField.typeEquals(valueType, fieldType)) {
                    throw new BrokerFieldTypeMismatchException(9195, BrokerException.MINOR_FIELD_TYPE_MISMATCH, fieldName, fieldType);
                }
                if (opType == OP_CLEAR) {
                    setArrayValueNoCheck(opType, seq, index, fieldName, null);
                    return null;
                }
                Object value = getArrayValue(opType, flags, seq, index, fieldName, 0, seqInfo);
                if (opType == OP_IS_SET) {
                    // Reaching an existing element counts as set, because sequence elements carry
                    // no indicators.
                    bf = new BrokerField(BrokerTypeDef.FIELD_TYPE_BOOLEAN, Boolean.TRUE);
                }
                else if (value != null) {
                    bf = new BrokerField(valueType, value);
                }
                else {
                    bf = BrokerField.NOT_FOUND;
                }
            }
            else {
                setArrayValue(opType, seq, index, fieldName, fieldType, fieldValue, seqInfo);
                bf = null;
            }
        }
        else {
            throw new BrokerInvalidFieldNameException(9196, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION, fieldName);
        }
        return bf;
    }
    
    private static int readIndex(BrokerPacked.FastTokenizer ft, String fieldName) throws BrokerException {
        String token;
        try {
            token = ft.nextToken();
        }
        catch (NoSuchElementException ex) {
            throw new BrokerInvalidFieldNameException(9197, BrokerException.MINOR_EXPECTING_SEQUENCE_END, fieldName);
        }
        if (token.equals("]")) {
            // An empty index such as "name[]" is reported as out of range, not as a syntax error.
            throw new BrokerOutOfRangeException(9198, BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS, fieldName);
        }
        try {
            // Negative indices parse without error; they fail later when used for array access.
            return new Integer(token).intValue();
        }
        catch (NumberFormatException ex) {
            throw new BrokerInvalidFieldNameException(9199, BrokerException.MINOR_INVALID_CHAR_IN_SEQUENCE_INDEX, fieldName);
        }
    }
    
    private Object getFieldValue(int opType, int flags, Object event, ReflectField rf, ReflectField indicator, String fieldName,
    short fieldType, int minSeqLength, BrokerSeqInfo seqInfo) throws BrokerException {
        if (!ReflectField.typeEquals(rf.type, fieldType)) {
            throw new BrokerFieldTypeMismatchException(9200, BrokerException.MINOR_FIELD_TYPE_MISMATCH, fieldName, fieldType);
        }
        
        Object value = getFieldValueNoCheck(event, rf, indicator, fieldName);
        // A null value, which may come from an unset indicator, is replaced by a default unless
        // ALLOW_NULL_FIELDS; the default is stored back only for object types and only without
        // PRESERVE_NULL_FIELDS.
        if (value == null) {
            if ((flags & ALLOW_NULL_FIELDS) == 0) {
                // Only set operations pre-size a new sequence to the requested minimum length;
                // reads get an empty sequence.
                value = getDefaultValue(rf.type, rf.field.getType(), opType == OP_SET ? minSeqLength : 0);
                if (isObjectType(rf.type) && (flags & PRESERVE_NULL_FIELDS) == 0) {
                    // Storing back a default on a set operation also turns on the field's
                    // indicator.
                    setFieldValueNoCheck(opType, event, rf, indicator, fieldName, value);
                }
            }
        }
        else if (rf.type == BrokerTypeDef.FIELD_TYPE_SEQUENCE && opType == OP_SET && minSeqLength > 0) {
            int length = Array.getLength(value);
            if (length < minSeqLength) {
                // Growing keeps existing elements; new slots stay null or zero here, since no
                // defaults are filled.
                Object newValue = Array.newInstance(value.getClass().getComponentType(), minSeqLength);
                System.arraycopy(value, 0, newValue, 0, length);
                setFieldValueNoCheck(opType, event, rf, indicator, fieldName, newValue);
                value = newValue;
            }
        }
        if (seqInfo != null) {
            value = getSequenceValue(value, seqInfo);
        }
        return value;
    }
    
    private static Object getFieldValueNoCheck(Object event, ReflectField rf, ReflectField indicator, String fieldName) throws BrokerException {
        Object value = null;
        try {
            // A field with an indicator that is off reads as null no matter what the Java field
            // holds.
            if (indicator == null || indicator.field.getBoolean(event)) {
                value = rf.field.get(event);
            }
        }
        catch (IllegalAccessException ex) {
            throw new BrokerFieldNotFoundException(9201, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
        }
        return value;
    }
    
    private static Boolean getIndicatorValue(Object event, ReflectField indicator, String fieldName) throws BrokerException {
        boolean value = true;
        try {
            if (indicator != null) {
                value = indicator.field.getBoolean(event);
            }
        }
        catch (IllegalAccessException ex) {
            throw new BrokerFieldNotFoundException(9202, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
        }
        return new Boolean(value);
    }
    
    private Object getArrayValue(int opType, int flags, Object seq, int index, String fieldName, int minSeqLength, BrokerSeqInfo seqInfo) throws BrokerException {
        Object value = getArrayValueNoCheck(seq, index, fieldName);
        if (value == null) {
            if ((flags & ALLOW_NULL_FIELDS) == 0) {
                Class typeClass = seq.getClass().getComponentType();
                short typeCode = ReflectField.getFieldTypeCode(typeClass);
                value = getDefaultValue(typeCode, typeClass, opType == OP_SET ? minSeqLength : 0);
                if (isObjectType(typeCode) && (flags & PRESERVE_NULL_FIELDS) == 0) {
                    setArrayValueNoCheck(opType, seq, index, fieldName, value);
                }
            }
        }
        else if (opType == OP_SET && minSeqLength > 0) {
            Class typeClass = seq.getClass().getComponentType();
            if (typeClass.isArray()) {
                int length = Array.getLength(value);
                if (length < minSeqLength) {
                    Object newValue = Array.newInstance(typeClass.getComponentType(), minSeqLength);
                    System.arraycopy(value, 0, newValue, 0, length);
                    setArrayValueNoCheck(opType, seq, index, fieldName, newValue);
                    value = newValue;
                }
            }
        }
        if (seqInfo != null) {
            value = getSequenceValue(value, seqInfo);
        }
        return value;
    }
    
    private static Object getArrayValueNoCheck(Object seq, int index, String fieldName) throws BrokerException {
        try {
            return Array.get(seq, index);
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            throw new BrokerOutOfRangeException(9203, BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS, fieldName);
        }
        catch (IllegalArgumentException ex) {
            throw new BrokerFieldTypeMismatchException(9204, BrokerException.MINOR_CANNOT_ACCESS_PART_OF_BASIC, fieldName);
        }
    }
    
    private static Object getSequenceValue(Object value, BrokerSeqInfo seqInfo) throws BrokerException {
        int offset = seqInfo.src_offset;
        int maxN = seqInfo.n;
        if (value == null) {
            if (offset != 0) {
                throw new BrokerOutOfRangeException(9205, BrokerException.MINOR_SEQUENCE_OFFSET_OUT_OF_RANGE);
            }
            return null;
        }
        int seqSize = Array.getLength(value);
        
        // Requests that cover the whole sequence return the array itself, not a copy, so callers
        // can change the stored data.
        if (offset == 0 && (maxN == -1 || maxN >= seqSize)) {
            return value;
        }
        else if (offset < 0 || offset > seqSize) {
            throw new BrokerOutOfRangeException(6266, BrokerException.MINOR_SEQUENCE_OFFSET_OUT_OF_RANGE);
        }
        // maxN -1 means everything from offset; maxN greater than what remains is reduced, for
        // example offset 2, maxN 10 on 5 elements copies 3.
        if (maxN < -1) {
            throw new BrokerOutOfRangeException(6267, BrokerException.MINOR_MAX_OUT_OF_RANGE);
        }
        if (maxN == -1) {
            maxN = seqSize;
        }
        if (offset + maxN > seqSize) {
            maxN = seqSize - offset;
        }
        Object newValue = Array.newInstance(value.getClass().getComponentType(), maxN);
        System.arraycopy(value, offset, newValue, 0, maxN);
        return newValue;
    }
    
    private void setFieldValue(int opType, Object event, ReflectField rf, ReflectField indicator, String fieldName,
    short fieldType, Object fieldValue, BrokerSeqInfo seqInfo) throws BrokerException {
        if (!ReflectField.typeEquals(rf.type, fieldType)) {
            throw new BrokerFieldTypeMismatchException(9208, BrokerException.MINOR_FIELD_TYPE_MISMATCH, fieldName, fieldType);
        }
        if (seqInfo == null) {
            setFieldValueNoCheck(opType, event, rf, indicator, fieldName, fieldValue);
        }
        else {
            setSequenceValue(opType, event, -1, rf, indicator, fieldName, seqInfo);
        }
    }
    
    private void setFieldValueNoCheck(int opType, Object event, ReflectField rf, ReflectField indicator, String fieldName, Object fieldValue) throws BrokerException {
        try {
            switch (opType) {
                
            case OP_GET:
            case OP_IS_SET:
                // Get and set-check use this only to store back default values; the indicator is
                // left unchanged.
                rf.field.set(event, fieldValue);
                break;
            case OP_SET:
                rf.field.set(event, fieldValue);
                if (indicator != null) {
                    indicator.field.setBoolean(event, true);
                }
                break;
            case OP_CLEAR:
                // the default value is built from the field's declared class
                Object clearValue = getDefaultValue(rf.type, rf.field.getType(), 0);
                rf.field.set(event, clearValue);
                if (indicator != null) {
                    indicator.field.setBoolean(event, false);
                }
                if (rf.type == BrokerTypeDef.FIELD_TYPE_STRUCT) {
                    // A cleared struct is a fresh instance that is then cleared recursively, so
                    // its strings, dates and nested structs are defaults rather than null.
                    clearAllInternal(clearValue, ReflectTypeDef.getTypeDef(clearValue.getClass(), client, typeDefName));
                }
                break;
            default:
                throw new BrokerException(); // internal error
                
            }
        }
        catch (IllegalAccessException ex) {
            throw new BrokerFieldNotFoundException(9209, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
        }
    }
    
    private void setArrayValue(int opType, Object seq, int index, String fieldName,
    short fieldType, Object fieldValue, BrokerSeqInfo seqInfo) throws BrokerException {
        short valueType = ReflectField.getFieldTypeCode(seq.getClass().getComponentType());
        if (!ReflectField.typeEquals(valueType, fieldType)) {
            throw new BrokerFieldTypeMismatchException(9210, BrokerException.MINOR_FIELD_TYPE_MISMATCH, fieldName, fieldType);
        }
        
        if (seqInfo == null) {
            setArrayValueNoCheck(opType, seq, index, fieldName, fieldValue);
        }
        else {
            setSequenceValue(opType, seq, index, null, null, fieldName, seqInfo);
        }
    }
    
    private void setArrayValueNoCheck(int opType, Object seq, int index, String fieldName, Object value) throws BrokerException {
        try {
            switch (opType) {
                
            case OP_GET:
            case OP_SET:
            case OP_IS_SET:
                Array.set(seq, index, value);
                break;
            case OP_CLEAR:
                Class seqComp = seq.getClass().getComponentType();
                short seqType = ReflectField.getFieldTypeCode(seqComp);
                Object clearValue = getDefaultValue(seqType, seqComp, 0);
                Array.set(seq, index, clearValue);
                if (seqType == BrokerTypeDef.FIELD_TYPE_STRUCT) {
                    clearAllInternal(clearValue, ReflectTypeDef.getTypeDef(clearValue.getClass(), client, typeDefName));
                }
                break;
            default:
                throw new BrokerException(); // internal error
                
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            throw new BrokerOutOfRangeException(9211, BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS, fieldName);
        }
        catch (IllegalArgumentException ex) {
            throw new BrokerFieldTypeMismatchException(9212, BrokerException.MINOR_PARAM_MISMATCH);
        }
    }
    
    private void setSequenceValue(int opType, Object target, int index, ReflectField rf, ReflectField indicator,
    String fieldName, BrokerSeqInfo info) throws BrokerException {
        if (opType != OP_SET) {
            throw new BrokerException(); // internal error
        }
        
        // The source range is limited to the source array: src_offset may equal its length, and n
        // -1 means all remaining elements.
        int arraySize = Array.getLength(info.value);
        if (info.src_offset < 0 || info.src_offset > arraySize) {
            throw new BrokerOutOfRangeException(9213, BrokerException.MINOR_SEQUENCE_OFFSET_OUT_OF_RANGE);
        }
        if (info.dest_offset < -1) {
            throw new BrokerOutOfRangeException(9214, BrokerException.MINOR_SEQUENCE_DEST_OFFSET_OUT_OF_RANGE);
        }
        if (info.n < -1) {
            throw new BrokerOutOfRangeException(9215, BrokerException.MINOR_NUM_ELEM_OUT_OF_RANGE_JAVA);
        }
        boolean clipSize = false;
        int numToCopy = info.n;
        if (numToCopy < 0) {
            numToCopy = arraySize - info.src_offset;
        }
        if (numToCopy > arraySize - info.src_offset) {
            numToCopy = arraySize - info.src_offset;
        }
        // dest_offset -1 means write from 0 and make the sequence exactly the copied length,
        // shrinking if needed; other offsets only grow the sequence.
        if (info.dest_offset == -1) {
            info.dest_offset = 0;
            clipSize = true;
        }
        Class arrayComp = info.value.getClass().getComponentType();
        short arrayType = ReflectField.getFieldTypeCode(arrayComp);
        
        if (!ReflectField.typeEquals(arrayType, info.type)) {
            throw new BrokerFieldTypeMismatchException(9216, BrokerException.MINOR_PARAM_MISMATCH);
        }
        
        Object value;
        Class seqComp;
        
        // current sequence value and its element class
        if (rf != null) {
            value = getFieldValueNoCheck(target, rf, indicator, fieldName);
            seqComp = rf.field.getType().getComponentType();
        }
        else {
            value = getArrayValueNoCheck(target, index, fieldName);
            seqComp = target.getClass().getComponentType();
            if (!seqComp.isArray()) {
                throw new BrokerFieldTypeMismatchException(9217, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, fieldName, arrayType);
            }
            seqComp = seqComp.getComponentType();
        }
        
        short seqType = ReflectField.getFieldTypeCode(seqComp);
        // The element classes must match exactly; matching type codes with different classes are
        // still rejected, but with a different error code.
        if (!seqComp.equals(arrayComp)) {
            if (!ReflectField.typeEquals(seqType, arrayType)) {
                throw new BrokerFieldTypeMismatchException(9218, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, fieldName, arrayType);
            }
            throw new BrokerFieldTypeMismatchException(9219, BrokerException.MINOR_PARAM_MISMATCH);
        }
        int seqSize = 0;
        if (value != null) {
            seqSize = Array.getLength(value);
        }
        int newLength = info.dest_offset + numToCopy;
        // Example: a 3-element sequence written with dest 5 and n 2 becomes 7 long, slots 3 and 4
        // get defaults, and 5 and 6 get the data.
        if (newLength > seqSize || (clipSize && newLength != seqSize)) {
            Object newValue = Array.newInstance(seqComp, newLength);
            
            int copyN = Math.min(seqSize, newLength);
            if (copyN > 0) {
                System.arraycopy(value, 0, newValue, 0, copyN);
            }
            // fill with defaults
            for (int i = seqSize; i < info.dest_offset; i++) {
                Array.set(newValue, i, getDefaultValue(seqType, seqComp, 0));
            }
            if (rf != null) {
                // Installing the new array goes through OP_SET, which also turns on the field's
                // indicator.
                setFieldValueNoCheck(opType, target, rf, indicator, fieldName, newValue);
            }
            else {
                setArrayValueNoCheck(opType, target, index, fieldName, newValue);
            }
            value = newValue;
        }
        if (numToCopy > 0) {
            System.arraycopy(info.value, info.src_offset, value, info.dest_offset, numToCopy);
        }
    }
    
    /**
     * Gets the names of the fields in the struct named by <code>fieldName</code>.
     * @param fieldName the field name to get the names for
     * @return          an array of field names
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public String[] getFieldNames(String fieldName) throws BrokerException {
        try {
            return typeDef.getFieldNames(fieldName);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    int getFieldCount(String fieldName) throws BrokerException {
        try {
            return typeDef.getFieldCount(fieldName);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    private String[] getFieldNamesInternal(String fieldName) throws BrokerException {
        try {
            return typeDef.getFieldNamesInternal(fieldName);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Checks whether a field is set.
     * A field with an indicator is set if its indicator is set; a string or date field
     * without an indicator is set if it is not <code>null</code>; other fields are always set.
     * Fields that cannot be found are reported as not set.
     * @param fieldName name of the field to check for value
     * @return          value indicating whether the field is set
     * @throws BrokerException  Invalid field name syntax
     */
    
    public boolean isFieldSet(String fieldName) throws BrokerException {
        try {
            ReflectField rf = typeDef.getReflectField(fieldName);
            if (rf != null) {
                return isFieldSetInternal(fieldName);
            }
            else {
                BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);
                try {
                    BrokerField bf = structFieldWorker(event, typeDef, ft, OP_IS_SET, 0, fieldName, (short) -1, null, null);
                    return ((Boolean) bf.value).booleanValue();
                }
                catch (BrokerFieldNotFoundException ex) {
                    return false;
                }
                catch (BrokerOutOfRangeException ex) {
                    return false;
                }
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    private boolean isFieldSetInternal(String fieldName) throws BrokerException {
        ReflectField rf = typeDef.getIndicatorField(fieldName);
        if (rf != null) {
            try {
                return rf.field.getBoolean(event);
            }
            catch (IllegalAccessException ex) {
                throw new BrokerFieldNotFoundException(9220, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
            }
        }
        else {
            rf = typeDef.getReflectField(fieldName);
            // Without an indicator, only strings and dates can be unset, meaning null; primitive
            // fields, sequences and structs always count as set.
            if (rf.type == BrokerTypeDef.FIELD_TYPE_STRING || rf.type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING || rf.type == BrokerTypeDef.FIELD_TYPE_DATE) {
                return getFieldValueNoCheck(event, rf, null, fieldName) != null;
            }
            else {
                return true;
            }
        }
    }
    
    /**
     * Clears the entire event.
     * All fields are set to their default values,
     * which are as follows:
     * <ul><li>all numerics: 0</li>
     * <li>boolean: false</li>
     * <li>dates: empty date</li>
     * <li>sequences: empty sequence</li>
     * <li>all strings: ""</li>
     * <li>structs: cleared struct</li></ul>
     * <p>The publish and receipt sequence numbers for this event are
     * set to 0.</p>
     * @throws BrokerException broker failure
     */
    
    public void clear() throws BrokerException {
        try {
            clearAllInternal(event, typeDef);
            pubSeqn = 0;
            recvSeqn = 0;
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Clears an individual field.
     * The field is set to its default value, as follows:
     * <UL>
     * <LI> all numerics: 0</LI>
     * <LI> boolean: false</LI>
     * <LI> dates: empty date</LI>
     * <LI> sequences: empty sequence</LI>
     * <LI> all strings: ""</LI>
     * <LI> structs: new struct</LI>
     * </UL>
     * @param fieldName the field name to clear
     * @throws BrokerException  field type mismatch, or field not found
     */
    
    public void clearField(String fieldName) throws BrokerException {
        try {
            if (fieldName == null) {
                throw new BrokerNullParameterException(9221, BrokerException.MINOR_NULL_PARAM, "field_name");
            }
            ReflectField rf = typeDef.getReflectField(fieldName);
            if (rf != null) {
                try {
                    // A direct field is reset to a default; struct fields get a new, uncleared
                    // instance here, unlike the nested path, which clears recursively.
                    rf.field.set(event, getDefaultValue(rf.type, rf.field.getType(), 0));
                }
                catch (IllegalAccessException ex) {
                    throw new BrokerFieldNotFoundException(9222, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
                }
                catch (IllegalArgumentException ex) {
                    throw new BrokerFieldTypeMismatchException(9223, BrokerException.MINOR_PARAM_MISMATCH);
                }
                setIndicator(fieldName, false);
            }
            else {
                clearFieldInternal(fieldName);
            }
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Gets the event's tag.
     * This is the equivalent of calling <code>getIntegerField("_env.tag")</code>.
     * @return           the event's tag
     * @throws BrokerException  field not found
     */
    
    public int getTag() throws BrokerException {
        try {
            return getIntegerField("_env.tag");
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Sets the event's tag.
     * This is the equivalent of calling <code>setIntegerField("_env.tag", tag)</code>.
     * @param tag   the value to set as the event's tag
     * @throws BrokerException  field not found
     */
    
    public void setTag(int tag) throws BrokerException {
        try {
            setIntegerField("_env.tag", tag);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    @Override
    public String toString() {
        return getBrokerEvent().toString();
    }
    
    public String toString(Locale locale) {
        
        return getBrokerEvent().toString(locale);
    }
    
    public String toString(int indentLevel) {
        return getBrokerEvent().toString(indentLevel);
    }
    
    public String toString(int indentLevel, Locale locale) {
        
        return getBrokerEvent().toString(indentLevel, locale);
    }
    
    /**
     * Formats the event according to <code>formatString</code>.
     * @param formatString the string to format the event from
     * @return the formatted event
     * @exception BrokerException Invalid field name syntax or references to undefined fields.
     */
    
    public String toFormattedString(String formatString) throws BrokerException {
        try {
            // Formatting wraps the storage object in a client-less BrokerEvent under the name
            // "fmt"; the field values come from the storage object.
            return BrokerFormat.assemble(new BrokerEvent(null, "fmt", event), BrokerFormat.preparse(formatString));
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Formats the event according to <code>formatString</code>.
     * @param formatString the string to format the event from
     * @param locale the given locale
     * @return the formatted event
     * @exception BrokerException Invalid field name syntax or references to undefined fields.
     */
    
    public String toFormattedString(String formatString, Locale locale) throws BrokerException {
        try {
            return BrokerFormat.assemble(new BrokerEvent(null, "fmt", event), BrokerFormat.preparse(formatString), locale);
        }
        catch (BrokerException ex) {
            throw ex;
        }
    }
    
    /**
     * Converts the event to binary data.
     * @return           the binary data
     */
    
    public byte[] toBinData() {
        return getBrokerEvent().toBinData();
    }
    
    String toBinString() throws BrokerException {
        return getBrokerEvent().toBinString();
    }
    
    /**
     * Converts binary data to an event.
     * @param client the broker client
     * @param data the binary data
     * @param cls the class to use as a basis
     * @return      a new <code>ReflectEvent</code> object
     * containing the data from <code>data</code>
     */
     
    public static ReflectEvent fromBinData(BrokerClient client, byte[] data, Class cls) throws BrokerException {
        // The binary data is decoded without a client, and its type name becomes this event's type
        // name for the later type check.
        BrokerEvent evt = BrokerEvent.fromBinData(null, data);
        ReflectEvent re = new ReflectEvent(client, evt.getTypeName(), cls);
        re.fromBrokerEvent(evt);
        return re;
    }
    
    /**
     * Sequence numbers and the client are not carried into this BrokerEvent; it serves formatting
     * and binary encoding only.
     */
    private BrokerEvent getBrokerEvent() {
        String eventTypeName = typeDefName;
        if (eventTypeName == null) {
                eventTypeName = getEventName(event.getClass());
        }
        try {
            BrokerEvent evt = new BrokerEvent(null, eventTypeName);
            toBrokerEvent(evt);
            return evt;
        }
        catch (BrokerException ex) {
            ex.printStackTrace();
            // Conversion failures are turned into an Error, since toString and toBinData cannot
            // throw checked exceptions.
            throw new Error(ex.toCompleteString());
        }
    }
    
    private static String getEventName(Class cls) {
        String name = cls.getName();
        StringBuffer buf = new StringBuffer();
        // Both package dots and the "$" of nested classes become "::" separators.
        StringTokenizer st = new StringTokenizer(name, ".$");
        while (st.hasMoreTokens()) {
            buf.append(st.nextToken());
            if (st.hasMoreTokens()) {
                buf.append("::");
            }
        }
        return buf.toString();
    }
    
    private void clearAllInternal(Object event, ReflectTypeDef typeDef) throws BrokerException {
        String[] fieldNames = typeDef.getFieldNamesInternal();
        for (int i = 0; i < fieldNames.length; i++) {
            clearAllFieldInternal(event, typeDef, fieldNames[i]);
        }
    }
    
    private void clearAllFieldInternal(Object event, ReflectTypeDef typeDef, String fieldName) throws BrokerException {
        ReflectField rf = typeDef.getReflectField(fieldName);
        switch (rf.type) {
            
        case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
            Class typeClass = rf.field.getType().getComponentType();
            try {
                // Sequences are cleared to a new zero-length array of the declared element type.
                rf.field.set(event, Array.newInstance(typeClass, 0));
            }
            catch (IllegalAccessException ex) {
                throw new BrokerFieldNotFoundException(9224, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
            }
            break;
        case BrokerTypeDef.FIELD_TYPE_STRUCT:
            clearAllStructInternal(event, typeDef, rf, fieldName);
            break;
        default:
            try {
                rf.field.set(event, getBasicDefaultValue(rf.type));
            }
            catch (IllegalAccessException ex) {
                throw new BrokerFieldNotFoundException(9225, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
            }
            break;
        }
        ReflectField indicator = typeDef.getIndicatorField(fieldName);
        if (indicator != null) {
            try {
                indicator.field.setBoolean(event, false);
            }
            catch (IllegalAccessException ex) {
                throw new BrokerFieldNotFoundException(9226, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, "$" + fieldName);
            }
        }
    }
    
    private void clearAllStructInternal(Object event, ReflectTypeDef typeDef, ReflectField rf, String fieldName) throws BrokerException {
        Object struct;
        try {
            struct = rf.field.get(event);
        }
        catch (IllegalAccessException ex) {
            throw new BrokerFieldNotFoundException(9227, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
        }
        // Existing struct objects are reused and cleared in place; only a null struct gets a new
        // instance.
        if (struct == null) {
            try {
                struct = rf.field.getType().newInstance();
            }
            catch (IllegalAccessException ex) {
                throw new BrokerNoPermissionException(9228, BrokerException.MINOR_CLASS_NOT_ACCESSIBLE, rf.field.getType().getName());
            }
            catch (InstantiationException ex) {
                throw new BrokerNoPermissionException(9229, BrokerException.MINOR_ABSTRACT_CLASS, rf.field.getType().getName());
            }
            try {
                rf.field.set(event, struct);
            }
            catch (IllegalAccessException ex) {
                throw new BrokerFieldNotFoundException(9230, BrokerException.MINOR_FIELD_NOT_ACCESSIBLE, fieldName);
            }
        }
        // The nested type definition comes from the declared field type, not the runtime class of
        // the object.
        ReflectTypeDef structTypeDef = ReflectTypeDef.getTypeDef(rf.field.getType(), client, typeDefName);
        clearAllInternal(struct, structTypeDef);
    }
    
    private void clearFieldInternal(String fieldName) throws BrokerException {
        if (fieldName == null) {
            throw new BrokerNullParameterException(9231, BrokerException.MINOR_NULL_PARAM, "field_name");
        }
        if (fieldName.equals("")) {
            // An empty name clears the whole event, including the sequence numbers.
            clear();
        }
        else {
            BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);
            structFieldWorker(event, typeDef, ft, OP_CLEAR, 0, fieldName, (short) -1, null, null);
        }
    }
    
    /**
     * seqLength applies only to sequences, giving a new array of that length; structs need a
     * no-argument constructor.
     */
    private static Object getDefaultValue(short typeCode, Class typeClass, int seqLength) throws BrokerException {
        Object value;
        switch (typeCode) {
            
        case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
            value = Array.newInstance(typeClass.getComponentType(), seqLength);
            break;
        case BrokerTypeDef.FIELD_TYPE_STRUCT:
            try {
                value = typeClass.newInstance();
            }
            catch (IllegalAccessException ex) {
                throw new BrokerNoPermissionException(9232, BrokerException.MINOR_CLASS_NOT_ACCESSIBLE, typeClass.getName());
            }
            catch (InstantiationException ex) {
                throw new BrokerNoPermissionException(9233, BrokerException.MINOR_ABSTRACT_CLASS, typeClass.getName());
            }
            break;
        default:
            value = getBasicDefaultValue(typeCode);
            break;
        }
        return value;
    }
    
    /**
     * Immutable shared defaults; dates are mutable, so each call builds a new BrokerDate.
     */
    private static Byte defaultByte     = new Byte((byte)0);
    private static Short defaultShort    = new Short((short)0);
    private static Integer defaultInt   = new Integer(0);
    private static Long defaultLong     = new Long((long)0);
    private static Float defaultFloat   = new Float((float)0);
    private static Double defaultDouble = new Double((double)0);
    private static Boolean defaultBoolean = Boolean.FALSE;
    private static Character defaultChar = new Character((char)0);
    private static String defaultString = "";
    
    private static Object getBasicDefaultValue(short type) throws BrokerException {
        switch (type) {
            
        case BrokerTypeDef.FIELD_TYPE_BYTE:
            return defaultByte;
        case BrokerTypeDef.FIELD_TYPE_SHORT:
            return defaultShort;
        case BrokerTypeDef.FIELD_TYPE_INT:
            return defaultInt;
        case BrokerTypeDef.FIELD_TYPE_LONG:
            return defaultLong;
        case BrokerTypeDef.FIELD_TYPE_FLOAT:
            return defaultFloat;
        case BrokerTypeDef.FIELD_TYPE_DOUBLE:
            return defaultDouble;
        case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
            return defaultBoolean;
        case BrokerTypeDef.FIELD_TYPE_DATE:
            return new BrokerDate();
        case BrokerTypeDef.FIELD_TYPE_CHAR:
        case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            return defaultChar;
        case BrokerTypeDef.FIELD_TYPE_STRING:
        case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
            return defaultString;
        default:
            throw new BrokerException(); // internal error
            
        }
    }
    /**
     * Object types are those whose default is a new object each time (dates, strings, sequences
     * and structs), so defaults are stored back only for these.
     */
    private static boolean isObjectType(short type) {
        switch (type) {
            
        case BrokerTypeDef.FIELD_TYPE_BYTE:
        case BrokerTypeDef.FIELD_TYPE_SHORT:
        case BrokerTypeDef.FIELD_TYPE_INT:
        case BrokerTypeDef.FIELD_TYPE_LONG:
        case BrokerTypeDef.FIELD_TYPE_FLOAT:
        case BrokerTypeDef.FIELD_TYPE_DOUBLE:
        case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
        case BrokerTypeDef.FIELD_TYPE_CHAR:
        case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            return false;
        default:
            return true;
            
        }
    }
}
