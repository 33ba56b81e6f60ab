package COM.velderia.api.client;

/**
 * An event type or struct definition as administration tools build and change it: fields, time to
 * live, storage and validation type, description. The broker exchanges it as a type code.
 */
public class BrokerAdminTypeDef
{
    // the definition being built
    BrokerTypeDef def;
    /**
     * Only the broker-side constructor sets this; definitions built with the public constructors
     * report false.
     */
    private boolean is_system_defined;

    /**
     * A new definition without fields.
     *
     * @param type_name The event type name ("scope::name").
     * @param type 32767 for an event type, 130 for a struct.
     * @throws BrokerException if the name is not a valid event type name.
     */
    public BrokerAdminTypeDef(String type_name, short type) throws BrokerException
    {
        // A null name skips validation, so unnamed definitions such as struct field types can be
        // built.
        if (type_name != null) {
            BrokerPacked.validateEventTypeName(type_name);
        }
        // Starts without fields; setFieldType and setFieldDef add them later.
        def = new BrokerTypeDef(null, type_name, 0, type);
    }

    /**
     * A new unnamed definition (a struct field type) without fields.
     */
    public BrokerAdminTypeDef(short type) throws BrokerException
    {
        // The null name skips name validation.
        this(null, type);
    }

    // A definition the broker sent as a type code.
    BrokerAdminTypeDef(String type_code, int storage_type, int validation_type, boolean is_system_defined,
                       int time_to_live, String description) throws BrokerException
    {
        // Rebuilt from the broker's type code, with an empty array of nested definitions.
        def = BrokerTypeCache.makeTypeDefEntry(type_code, null, new BrokerTypeDef[0]);
        def.setStorageTypeInternal(storage_type);
        def.setValidationTypeInternal(validation_type);
        def.setTimeToLiveInternal(time_to_live);
        def.setDescriptionInternal(description);
        // This flag is kept here, not in def, and nothing can change it after construction.
        this.is_system_defined = is_system_defined;
    }

    public String getTypeName()
    {
        return def.getTypeName();
    }

    // The type code the broker keeps the definition as.
    public String getCode()
    {
        return def.getCodeInternal();
    }

    public boolean isSystemDefined()
    {
        return is_system_defined;
    }

    public String getDescription() throws BrokerException
    {
        return def.getDescriptionInternal();
    }

    public void setDescription(String description) throws BrokerException
    {
        def.setDescriptionInternal(description);
    }

    public int getTimeToLive() throws BrokerException
    {
        return def.getTimeToLiveInternal();
    }

    public void setTimeToLive(int time_to_live) throws BrokerException
    {
        def.setTimeToLiveInternal(time_to_live);
    }

    public int getStorageType() throws BrokerException
    {
        return def.getStorageTypeInternal();
    }

    public void setStorageType(int storage_type) throws BrokerException
    {
        def.setStorageTypeInternal(storage_type);
    }

    public int getValidationType() throws BrokerException
    {
        return def.getValidationTypeInternal();
    }

    public void setValidationType(int validation_type) throws BrokerException
    {
        def.setValidationTypeInternal(validation_type);
    }

    /**
     * Sets a field of a basic type; "[]" after the name makes it a sequence. A field of type 32767
     * refers to the event type type_name.
     */
    public void setFieldType(String field_name, short field_type, String type_name) throws BrokerException
    {
        // field_name may end in "[]" to make a sequence. type_name is used when field_type is
        // 32767.
        def.setFieldInternal(field_name, field_type, type_name);
    }

    /**
     * Sets a field whose type is a struct or event definition.
     */
    public void setFieldDef(String field_name, BrokerAdminTypeDef field_def) throws BrokerException
    {
        // Passes the wrapped definition of field_def, so a null field_def throws a
        // NullPointerException.
        def.setFieldDefInternal(field_name, field_def.def);
    }

    public short getFieldType(String field_name) throws BrokerException
    {
        return def.getFieldTypeInternal(field_name);
    }

    public String[] getFieldNames(String field_name) throws BrokerException
    {
        return def.getFieldNamesInternal(field_name);
    }

    // The definition in the declaration syntax, indented.
    public String toString(int indent_level)
    {
        return def.toString(indent_level);
    }

    public String toString()
    {
        return toString(0);
    }
}
