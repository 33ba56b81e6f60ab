package COM.velderia.api.client;

/**
 * The <code>NativeSequenceField</code> class is a subclass of
 * <code>NativeField</code> and represents a Native Sequence as a
 * broker data-type. 
 */
public class NativeSequenceField extends NativeField
{
    /**
     * Number of dimensions; indices passed to the accessors are checked against it, one index per
     * level of nesting.
     */
    private int rank;
    /**
     * Type of the leaf elements at the innermost dimension; the nested levels above it always hold
     * sequences of type 129.
     */
    private short elemType;

    /**
     * Creates a new 1-dimensional sequence. 
     * 
     * @param name The name of the field.
     * @param elemType The element type of the sequence.
     * @param packHints The packHints to be used when packing the sequence.
     * 
     * @throws BrokerException If a problem occurs.
     */
    public NativeSequenceField(String name, short elemType,
                               short packHints) throws BrokerException
    {
        // A one-dimensional sequence is a rank of 1, so the top-level sequence holds elemType
        // directly.
        this(name, elemType, 1, packHints);
    }

    /**
     * Creates a new sequence of the requested rank. 
     * 
     * @param name The name of the field.
     * @param elemType The element type of the sequence.
     * @param rank The number of dimensions in the sequence.
     * @param packHints The packHints to be used when packing the sequence.
     * 
     * @throws BrokerException If a problem occurs.
     */
    public NativeSequenceField(String name, short elemType, int rank,
                               short packHints) throws BrokerException
    {
        this.name = name;
        type = BrokerTypeDef.FIELD_TYPE_SEQUENCE;
        this.rank = rank;
        this.elemType = elemType;
        // for more than one dimension the top-level sequence holds
        // sequences (element type 129)
        value = 
            new NativeSequence(rank == 1 ? elemType : BrokerTypeDef.FIELD_TYPE_SEQUENCE,
                               name);
        this.packHints = packHints;
    }

    /**
     * <code>NativeSequenceField</code> constructor.
     * 
     * @param name The name to be associated with this field. 
     * @param sequence The <code>NativeSequence</code> to represent the field.
     * 
     * @throws COM.velderia.api.client.BrokerException
     *              If the sequence is invalid.
     */
    public NativeSequenceField(String name, NativeSequence sequence) 
        throws BrokerException
    {
        // Rank starts at 0 and elemType at 129 so that setElementTypeAndRank can count levels
        // upward from the supplied sequence.
        this.name = name;
        type = BrokerTypeDef.FIELD_TYPE_SEQUENCE;
        rank = 0;
        elemType = BrokerTypeDef.FIELD_TYPE_SEQUENCE;
        value = sequence;
        // Rank and elemType are derived from the first non-empty path into the sequence; if every
        // nested level is empty or null, rank stays 0 and elemType stays 129.
        setElementTypeAndRank(this, sequence);
    }

    /**
     * <code>NativeSequenceField</code> constructor used by
     * {@link #duplicate()}.
     */
    private NativeSequenceField() 
    {
        // Leaves rank, elemType and value unset; duplicate assigns them right after construction.
        super();
    }

    /**
     * Gets the value of this sequence.
     * 
     * <p><i>NOTE: A sequence has no single value; this method always
     * fails.</i>
     * 
     * @param type The type of the field.
     * 
     * @return Throws an exception always.
     * 
     * @throws BrokerInvalidTypeException Always thrown.
     */
    public Object getValue(short type) throws BrokerException 
    {
        throw new BrokerInvalidTypeException(6246, BrokerException.MINOR_CANNOT_GET_SEQUENCE);
    }

    /**
     * Sets the value for this field.
     * 
     * <p><i>NOTE: A sequence has no single value; this method always
     * fails.</i>
     * 
     * @param value The value of the field to be set.
     * @param type The type of the field.
     * 
     * @throws BrokerInvalidTypeException Always thrown.
     */
    public void setValue(Object value, short type) throws BrokerException 
    {
        throw new BrokerInvalidTypeException(6230, BrokerException.MINOR_CANNOT_GET_SEQUENCE);
    }

    /**
     * Tests for the presence of an element.
     * 
     * @param indices The indices of the element.
     * 
     * @return <code>true</code> if the element exists.
     * 
     * @throws BrokerFieldTypeMismatchException
     *              If the sequence has not been allocated.
     * @throws BrokerInvalidTypeException
     *              If the number of indices doesn't match the
     *              number of dimensions.
     */
    public boolean elementExists(int[] indices) throws BrokerException 
    {
        // Too many indices for the rank; for example rank 2 with three indices fails here before
        // any traversal.
        if (rank < indices.length) {
            throw new BrokerFieldTypeMismatchException(6231, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
        }
        // Too few indices would stop on an inner sequence rather than an element.
        if (rank > indices.length) {
            throw new BrokerInvalidTypeException(6232, BrokerException.MINOR_CANNOT_GET_SEQUENCE_SEQUENCE);
        }
        NativeSequence sequence = (NativeSequence)value;
        int lastIndex = indices.length - 1;
        // Walks every level but the last; a short or null intermediate level means the element
        // cannot exist, so false is returned rather than an exception.
        for (int i = 0; i < lastIndex; i++) {
            if (indices[i] >= sequence.getLength()) {
                return false;
            }
            Object element = sequence.getElement(indices[i]);
            if (element == null) {
                return false;
            }
            if (!(element instanceof NativeSequence)) {
                throw new BrokerFieldTypeMismatchException(6233, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
            }
            sequence = (NativeSequence)element;
        }
        // Only the length of the innermost sequence is checked, so a slot that exists but holds
        // null still counts as present.
        return indices[lastIndex] < sequence.getLength();
    }

    /**
     * Gets an array of elements.
     * 
     * @param indices The indices of the element.
     * @param offset The offset into the destination array (Java only).
     * @param count The number of elements to retrieve.
     * 
     * @return The array of elements.
     * 
     * @throws BrokerFieldTypeMismatchException
     *              If the sequence has not been allocated.
     * @throws BrokerInvalidTypeException
     *              If the number of indices doesn't match the
     *              number of dimensions.
     */
    public Object getElements(int[] indices, int offset, int count) 
        throws BrokerException 
    {
        // Indices name the innermost sequence, not an element, so exactly rank-1 are needed; for
        // rank 3, two indices select the sequence whose elements are returned.
        if (rank-1 < indices.length) {
            throw new BrokerFieldTypeMismatchException(6234, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
        }
        if (rank-1 > indices.length) {
            throw new BrokerInvalidTypeException(6235, BrokerException.MINOR_CANNOT_GET_SEQUENCE_SEQUENCE);
        }
        NativeSequence sequence = (NativeSequence)value;
        for (int i = 0; i < indices.length; i++) {
            // Unlike elementExists, no length check is made before getElement, so an out-of-range
            // index is left to NativeSequence.getElement.
            Object element = sequence.getElement(indices[i]);
            if (element == null) {
                // A missing intermediate sequence yields null rather than an empty array.
                return null;
            }
            if (!(element instanceof NativeSequence)) {
                throw new BrokerFieldTypeMismatchException(6236, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
            }
            sequence = (NativeSequence)element;
        }
        // return the array of elements
        return sequence.getElements(offset, count);
    }

    /**
     * Gets the element field.
     * 
     * @param indices The indices of the element.
     * 
     * @return The requested array element.
     * 
     * @throws BrokerFieldTypeMismatchException
     *              If the sequence has not been allocated.
     * @throws BrokerInvalidTypeException
     *              If the number of indices doesn't match the
     *              number of dimensions.
     */
    public NativeField getElementValue(int[] indices) throws BrokerException 
    {
        // Exactly rank indices are needed to reach a single element.
        if (rank < indices.length) {
            throw new BrokerFieldTypeMismatchException(6237, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
        }
        if (rank > indices.length) {
            throw new BrokerInvalidTypeException(6238, BrokerException.MINOR_CANNOT_GET_SEQUENCE_SEQUENCE);
        }
        NativeSequence sequence = (NativeSequence)value;
        int lastIndex = indices.length - 1;
        for (int i = 0; i < lastIndex; i++) {
            Object element = sequence.getElement(indices[i]);
            if (element == null) {
                return null;
            }
            if (!(element instanceof NativeSequence)) {
                throw new BrokerFieldTypeMismatchException(9473, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
            }
            sequence = (NativeSequence)element;
        }
        Object element = sequence.getElement(indices[lastIndex]);
        if (element == null) {
            return null;
        }
        // Nested fields such as structs are returned as stored, not wrapped.
        if (element instanceof NativeField) {
            return (NativeField)element;
        }
        // this is a primitive or string element that must be
        // wrapped in a NativeField
        if (sequence.getElementType() == BrokerTypeDef.FIELD_TYPE_STRUCT) {
            return null;
        }
        // Primitive and string elements are wrapped in a new unnamed NativeField each call, so
        // changes to the returned field do not write back into the sequence.
        return new NativeField(null, sequence.getElementType(), element);
    }

    /**
     * Gets the element type for the requested field.
     * 
     * @param indices The indices of the element, or <code>null</code>
     *                to get the element type of the innermost dimension.
     * 
     * @return The type of the element.
     * 
     * @throws BrokerFieldTypeMismatchException
     *              If there are more indices than dimensions.
     */
    public short getElementType(int[] indices) throws BrokerException 
    {
        // if indices==null, they don't care about rank
        if (indices == null) {
            return elemType;
        }
        // Fewer indices than rank still name a nested sequence, so only too many indices are
        // rejected.
        if (rank < indices.length) {
            throw new BrokerFieldTypeMismatchException(9474, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
        }
        // A full set of indices reaches the leaf type; any shorter prefix reaches a sequence,
        // which is type 129.
        if (rank == indices.length) {
            return elemType;
        }
        return 129;
    }

    /**
     * Gets the length of the sequence at the given indices.
     * 
     * @param indices The indices of the sequence.
     * 
     * @return The length of the sequence, or 0 if it is not set.
     * 
     * @throws BrokerFieldTypeMismatchException
     *              If the sequence has not been allocated.
     */
    public int getLength(int[] indices) throws BrokerException 
    {
        // At most rank-1 indices are allowed because the result is the length of a sequence; fewer
        // indices give the length of an outer level.
        if (rank-1 < indices.length) {
            throw new BrokerFieldTypeMismatchException(6239, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
        }
        NativeSequence sequence = (NativeSequence)value;
        for (int i = 0; i < indices.length; i++) {
            Object element = sequence.getElement(indices[i]);
            // A missing nested sequence reports length 0 rather than failing.
            if (element == null) {
                return 0;
            }
            if (!(element instanceof NativeSequence)) {
                throw new BrokerFieldTypeMismatchException(6240, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
            }
            sequence = (NativeSequence)element;
        }
        return sequence.getLength();
    }

    /**
     * Sets the element field.
     * 
     * @param indices The indices of the element.
     * @param srcOffset The offset into the source array.
     * @param destOffset The offset into the destination array.
     * @param count The number of elements.
     * @param srcArray The source array.
     * 
     * @throws BrokerFieldTypeMismatchException
     *              If the sequence has not been allocated.
     * @throws BrokerInvalidTypeException
     *              If the number of indices doesn't match the
     *              number of dimensions.
     */
    public void setElements(int[] indices,  int srcOffset,
                            int destOffset, int count, Object srcArray)
        throws BrokerException 
    {
        // Exactly rank-1 indices pick the innermost sequence that receives the copied elements.
        if (rank-1 < indices.length) {
            throw new BrokerFieldTypeMismatchException(6241, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
        }
        if (rank-1 > indices.length) {
            throw new BrokerInvalidTypeException(9478, BrokerException.MINOR_CANNOT_GET_SEQUENCE_SEQUENCE);
        }
        NativeSequence sequence = (NativeSequence)value;
        for (int i = 0; i < indices.length; i++) {
            // An index past the current length grows the parent by storing a new sequence at that
            // index, relying on NativeSequence.setElement to extend it.
            if (indices[i] >= sequence.getLength()) {
                // create intermediate sequences as needed; the final
                // sequence is created big enough for the elements
                NativeSequence temp;
                // An intermediate level is pre-sized to the next index, so that index is already
                // in range for it on the next pass.
                if (i < indices.length-1) {
                    temp = new NativeSequence(BrokerTypeDef.FIELD_TYPE_SEQUENCE,
                                              indices[i+1], name);
                }
                else {
                    // The innermost sequence is sized to count, the number of elements being
                    // copied.
                    temp = new NativeSequence(elemType, count, name);
                }
                sequence.setElement(indices[i], temp);
                sequence = temp;
            }
            else {
                Object element = sequence.getElement(indices[i]);
                // An existing but null slot is filled the same way as an out-of-range one.
                if (element == null) {
                    if (i < indices.length-1) {
                        element = new NativeSequence(BrokerTypeDef.FIELD_TYPE_SEQUENCE,
                                                     indices[i+1], name);
                    }
                    else {
                        element = new NativeSequence(elemType, count, name);
                    }
                    sequence.setElement(indices[i], element);
                }
                if (!(element instanceof NativeSequence)) {
                    throw new BrokerFieldTypeMismatchException(9479, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
                }
                sequence = (NativeSequence)element;
            }
        }
        // srcOffset and destOffset are applied here by NativeSequence; for a newly created
        // innermost sequence sized to count, a nonzero destOffset depends on setElements growing
        // it.
        sequence.setElements(srcOffset, destOffset, count, srcArray);
    }

    /**
     * Sets the element field.
     * 
     * @param indices The indices of the element.
     * @param value The new value of the requested array element.
     * 
     * @throws BrokerFieldTypeMismatchException
     *              If the sequence has not been allocated.
     * @throws BrokerInvalidTypeException
     *              If the number of indices doesn't match the
     *              number of dimensions.
     */
    public void setElementValue(int[] indices, Object value)
        throws BrokerException 
    {
        // Exactly rank indices are needed to address one element.
        if (rank < indices.length) {
            throw new BrokerFieldTypeMismatchException(6242, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
        }
        if (rank > indices.length) {
            throw new BrokerInvalidTypeException(6243, BrokerException.MINOR_CANNOT_GET_SEQUENCE_SEQUENCE);
        }
        NativeSequence sequence = (NativeSequence)this.value;
        int lastIndex = indices.length - 1;
        // Missing levels along the path are created empty, with length 0, as they are reached.
        for (int i = 0; i < lastIndex; i++) {
            if (indices[i] >= sequence.getLength()) {
                // create the extra sequences as needed
                NativeSequence temp = new NativeSequence((i == rank-2 ?
                                                          elemType : BrokerTypeDef.FIELD_TYPE_SEQUENCE), 
                                                         0, name);
                sequence.setElement(indices[i], temp);
                sequence = temp;
            }
            else {
                Object element = sequence.getElement(indices[i]);
                if (element == null) {
                    NativeSequence temp = new NativeSequence((i == rank-2 ?
                                                              elemType : BrokerTypeDef.FIELD_TYPE_SEQUENCE), 
                                                             0, name);
                    sequence.setElement(indices[i], temp);
                    sequence = temp;
                }
                else {
                    if (!(element instanceof NativeSequence)) {
                        throw new BrokerFieldTypeMismatchException(6244, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
                    }
                    sequence = (NativeSequence)element;
                }
            }
        }
        // The final index may exceed the innermost length; growth is left to
        // NativeSequence.setElement.
        sequence.setElement(indices[lastIndex], value);
    }

    /**
     * Sets the length of the sequence.
     * 
     * @param indices The indices of the sequence to resize.
     * @param length The new length of the sequence.
     * 
     * @throws BrokerFieldTypeMismatchException
     *              If the field is not of the correct type.
     */
    public void setLength(int[] indices, int length) throws BrokerException 
    {
        // At most rank-1 indices are allowed, since the target must be a sequence; fewer indices
        // resize an outer level.
        if (rank-1 < indices.length) {
            throw new BrokerFieldTypeMismatchException(6245, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
        }
        NativeSequence sequence = (NativeSequence)value;
        for (int i = 0; i < indices.length; i++) {
            // No length check is made here, so an out-of-range index is left to
            // NativeSequence.getElement.
            Object element = sequence.getElement(indices[i]);
            if (element == null) {
                NativeSequence temp = new NativeSequence((i == rank-2 ?
                                                          elemType : BrokerTypeDef.FIELD_TYPE_SEQUENCE), 
                                                         0, name);
                sequence.setElement(indices[i], temp);
                sequence = temp;
            }
            else {
                if (!(element instanceof NativeSequence)) {
                    throw new BrokerFieldTypeMismatchException(9484, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, name);
                }
                sequence = (NativeSequence)element;
            }
        }
        // Only the addressed sequence is resized; nested sequences it already holds keep their
        // lengths.
        sequence.setLength(length);
    }

    /**
     * Gets the rank of the sequence.
     * 
     * @return The rank of the sequence.
     */
    public int getRank() 
    {
        return rank;
    }

    /**
     * Sets the element type and the rank of the sequence.
     * 
     * @param field The <code>NativeSequenceField</code>.
     * @param sequence The <code>NativeSequence</code>.
     */
    private static void setElementTypeAndRank(NativeSequenceField field, 
                                              NativeSequence sequence)
        throws BrokerException 
    {
        // Recursion reaches a non-sequence element type at the deepest level and adds one rank for
        // each level on the way back up.
        short elemType = sequence.getElementType();
        if (elemType != BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
            field.elemType = elemType;
            field.rank++;
        }
        else {
            // The first non-null child that resolves to a leaf type decides the result; later
            // children are not inspected for consistency.
            for (int i = 0; i < sequence.getLength(); i++) {
                NativeSequence temp = (NativeSequence)sequence.getElement(i);
                if (temp != null) {
                    setElementTypeAndRank(field, temp);
                    if (field.elemType != BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
                        // Counts this level after the child's levels; for example a sequence of
                        // sequences of int ends with rank 2.
                        field.rank++;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Duplicates the field.
     * 
     * @return The duplicated field.
     * 
     * @throws BrokerException If a problem occurs.
     */
    protected Object duplicate() throws BrokerException 
    {
        NativeSequenceField field = new NativeSequenceField();
        field.name = name;
        field.type = BrokerTypeDef.FIELD_TYPE_SEQUENCE;
        field.rank = rank;
        field.elemType = elemType;
        // A field with no value is copied without one instead of failing.
        if (value != null) {
            // The nested sequences are duplicated, so changes to the copy do not reach the
            // original.
            field.value = ((NativeSequence)value).duplicate();
        }
        return field;
    }
}
