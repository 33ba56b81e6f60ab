package COM.velderia.api.client;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The <code>NativeStruct</code> class is a subclass of
 * <code>NativeField</code> and represents a Native Structure as a
 * broker data-type. The <code>NativeStruct</code> object contains a 
 * <code>LinkedList</code> of fields, allowing ordering, and a
 * <code>HashMap</code>, allowing random access.
 */
public class NativeStruct extends NativeField
{
    //    
    // constants
    //

    /**
     * The initial capacity of the <code>NativeStruct</code>.
     */
    private static final int DEFAULT_CAPACITY = 5;

    //
    // fields
    //

    /**
     * The ordered list of <code>NativeField</code>s contained in the
     * <code>NativeStruct</code>.
     */
    protected LinkedList fieldList;
    
    /**
     * The mapping of field names to fields.
     */
    protected HashMap fieldMap;

    /**
     * <code>NativeStruct</code> default constructor. The
     * <code>NativeStruct</code> is constructed with an initial capacity of 5
     * fields.
     */
    public NativeStruct()
    {
        // Defaults to an empty name, 5 slots and no pack hints.
        this("", DEFAULT_CAPACITY, (short)0);
    }

    /**
     * <code>NativeStruct</code> constructor.
     *
     * @param capacity The initial capacity of the <code>NativeStruct</code>.
     */
    public NativeStruct(int capacity)
    {
        this("", capacity, (short)0);
    }

    /**
     * <code>NativeStruct</code> constructor. The
     * <code>NativeStruct</code> is constructed with an initial capacity of 5
     * fields.
     *
     * @param name The name of the <code>NativeStruct</code>.
     */
    public NativeStruct(String name)
    {
        this(name, DEFAULT_CAPACITY, (short)0);
    }

    /**
     * <code>NativeStruct</code> constructor. The
     * <code>NativeStruct</code> is constructed with an initial capacity of 5
     * fields.
     *
     * @param name The name of the <code>NativeStruct</code>.
     * @param packHints The packing hints for the <code>NativeStruct</code>.
     */
    public NativeStruct(String name, short packHints)
    {
        this(name, DEFAULT_CAPACITY, packHints);
    }

    /**
     * <code>NativeStruct</code> constructor.
     *
     * @param name The name of the <code>NativeStruct</code>.
     * @param capacity The initial capacity of the <code>NativeStruct</code>.
     * @param packHints The packing hints for the <code>NativeStruct</code>.
     */
    public NativeStruct(String name, int capacity, short packHints)
    {
        this.name = name;
        type = BrokerTypeDef.FIELD_TYPE_STRUCT;
        fieldList = new LinkedList();
        // The map is sized at 1.25 times the capacity, so that many fields fit without early
        // rehashing; for example a capacity of 5 gives an initial size of 6.
        fieldMap = new HashMap((int)(capacity * 1.25));
        // A struct is its own value, so getValue and setField's value copy see the struct itself.
        value = this;
        this.packHints = packHints;
    }

    /**
     * Removes the member of the given name from the structure.
     *
     * @param fieldName The name of the field to be cleared.
     *
     * @return <code>true</code> if a field was removed.
     *
     * @throws COM.velderia.api.client.BrokerException
     *             If a problem occurs.
     */
    public boolean clearField(String fieldName) 
        throws BrokerException
    {
        // The map and the list must stay in step; removing from only one would leave a stale entry
        // in the iteration order or in lookups.
        Object field = fieldMap.remove(fieldName);
        if (field != null)
            fieldList.remove(field);
        return (field != null); 
    }

    /**
     * Gets the member of the specified name.
     *
     * @param fieldName The name of the field.
     *
     * @return The requested member, or <code>null</code> if it is not set.
     *
     * @throws COM.velderia.api.client.BrokerException
     *             If a problem occurs.
     */
    public NativeField getField(String fieldName)
        throws BrokerException
    {
        // A name that is not present returns null; no exception is thrown.
        return (NativeField)fieldMap.get(fieldName);
    }

    /**
     * Gets the current number of fields.
     *
     * @return The current number of fields.
     *
     * @throws COM.velderia.api.client.BrokerException
     *             If a problem occurs.
     */
    public int getFieldCount() 
        throws BrokerException
    {
        return fieldList.size();
    }

    /**
     * Gets the names of the current members.
     *
     * @return The names of the current members.
     *
     * @throws COM.velderia.api.client.BrokerException
     *             If a problem occurs.
     */
    public String[] getFieldNames()
        throws BrokerException
    {
        String[] fieldNames = new String[fieldList.size()];
        // The loop also bounds i by the array size, so it cannot overrun if the iterator yields
        // more entries than the list size counted earlier.
        NativeFieldIterator it = getIterator();
        for (int i = 0; it.hasNext() && i < fieldNames.length; i++)
            fieldNames[i] = it.next().name;
        return fieldNames;
    }

    /**
     * Gets the value of this NativeStruct.
     * 
     * @param type The type of the structure.
     * 
     * @return This object.
     *
     * @throws COM.velderia.api.client.BrokerException
     *             If the type does not match the type of this structure.
     */
    public Object getValue(short type) throws BrokerException 
    {
        // Only the struct type code 130 is accepted.
        if (this.type != type) {
            throw new BrokerFieldTypeMismatchException(9485, BrokerException.MINOR_FIELD_TYPE_MISMATCH, name, type);
        }
        return this;
    }

    /**
     * Tests for the presence of a member.
     *
     * @param fieldName The name of the field.
     *
     * @return <code>true</code> if the member is present.
     *
     * @throws COM.velderia.api.client.BrokerException
     *              If a problem occurs.
     */
    public boolean isFieldSet(String fieldName)
        throws BrokerException
    {
        return (fieldMap.get(fieldName) != null);
    }

    /**
     * Sets a member, replacing the value of an existing member of the same
     * name, or adding the field if no such member exists.
     *
     * @param field The new <code>NativeField</code>.
     *
     * @throws COM.velderia.api.client.BrokerException
     *             If the field's type conflicts with what is already set
     *             in the structure.
     */
    public void setField(NativeField field)
        throws BrokerException
    {
        NativeField existing = getField(field.name);
        if (existing != null) {
            // A field may only be replaced by one of the same type code.
            if (existing.type != field.type) {
                throw new BrokerFieldTypeMismatchException(6263, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field.name, existing.type);
            }
            // A struct member is replaced by the new object itself and moved to the end of the
            // order, since a struct's value is the struct itself.
            if(field.type == BrokerTypeDef.FIELD_TYPE_STRUCT) {
            	Object fieldrem = fieldMap.remove(existing.name);
            	if(fieldrem != null) fieldList.remove(fieldrem);
            	
            	fieldList.add(field);
            	fieldMap.put(field.name, field);
            }
            // For non-struct fields the existing field keeps its position and only takes the new
            // value, so the passed field object is not stored.
            existing.value = field.value;
        } else {
            fieldList.add(field);
            fieldMap.put(field.name, field);
        }
    }

    /**
     * Renames a field in the struct. This simply changes the field name.
     *
     * @param oldName The current name of the field to change.
     * @param newName The new name of the field.
     *
     * @throws COM.velderia.api.client.BrokerException
     *             If <code>oldName</code> doesn't exist.
     */
    public void renameField(String oldName, String newName)
        throws BrokerException
    {
        NativeField existing = getField(oldName);
        if (existing == null) {
            throw new BrokerFieldNotFoundException(6264, BrokerException.MINOR_FIELD_NOT_FOUND, oldName);
        }
        // The list holds the same object, so the new name shows in iteration without touching the
        // list; the position is kept.
        existing.name = newName;
        fieldMap.remove(oldName);
        // If newName already maps to another field, that entry is replaced in the map while that
        // field stays in the list.
        fieldMap.put(newName, existing);
    }

    /**
     * Gets an iterator through the struct.
     * 
     * @return The iterator.
     */
    public NativeFieldIterator getIterator()
    {
        return new NativeFieldIterator(this);
    }
    
    /**
     * Clears all the fields of this NativeStruct.
     */
    public void clear()
    {
        fieldList.clear();
        fieldMap.clear();
    }
    
    /**
     * Duplicates the structure. 
     * 
     * <p>NOTE: The duplicated struct is created with a capacity equal to
     * the field count of the original, and every field is duplicated.
     * 
     * @return The duplicated struct.
     * 
     * @throws COM.velderia.api.client.BrokerException If a problem occurs.
     */
    protected Object duplicate() throws BrokerException 
    {
        // The copy is sized to the current field count.
        NativeStruct struct = new NativeStruct(name, getFieldCount(), packHints);
        NativeFieldIterator src = getIterator();
        NativeFieldIterator dest = struct.getIterator();
        while (src.hasNext()) {
            // Each field is duplicated in source order, so the copy keeps the ordering and shares
            // no fields with the original.
            dest.add((NativeField)src.next().duplicate());
        }
        return struct;
    }

    /**
     * Validates the field names.
     * 
     * @param def
     *            The <code>BrokerTypeDef</code> against which to validate
     *            the field names.
     * 
     * @throws COM.velderia.api.client.BrokerException
     *             If validation fails.
     */
    public void validate(BrokerTypeDef def) throws BrokerException
    {
        validate(def, this, null);
    }
    
    /**
     * Validates the field names.
     * 
     * @param def The typedef against which to validate the field names.
     * @param struct The struct representing the type.
     * @param baseName The name used to lookup the typedef.
     * 
     * @throws COM.velderia.api.client.BrokerException If validation fails.
     */
    private static void validate(BrokerTypeDef def, NativeStruct struct,
                                 String baseName) 
        throws BrokerException 
    {
        NativeFieldIterator it = struct.getIterator();
        while (it.hasNext()) {
            NativeField field = it.next();
            // Nested structs are checked under dotted names, for example "outer.inner.x".
            if (field.isStructOrEvent()) {
                if (baseName == null) {
                    validate(def, (NativeStruct)field, field.name);
                }
                else {
                    validate(def, (NativeStruct)field,
                             baseName+'.'+field.name);
                }
            }
            else if (field.isSequence()) {
                // sequences are not validated
            }
            else {
                // look up this field in the typedef
                if (baseName == null) {
                    // Only the lookup matters; getFieldDef is relied on to throw for an unknown
                    // name, and its result is ignored.
                    def.getFieldDef(field.name);
                }
                else {
                    def.getFieldDef(baseName+'.'+field.name);
                }
            }
        }
    }

}
