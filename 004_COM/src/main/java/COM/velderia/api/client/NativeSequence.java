package COM.velderia.api.client;

import java.lang.reflect.Array;

/**
 * The sequence implementation which is built on top of the Java arrays.
 */
public class NativeSequence {

  // ----------------------------------------------------------------------------------
  // FIELDS
  // ----------------------------------------------------------------------------------

  private Object array;

  private short type;

  private int length;

  private String fieldName;

  // ----------------------------------------------------------------------------------
  // CONSTRUCTORS
  // ----------------------------------------------------------------------------------

  /**
   * Creates zero-length sequence of the specified type.
   * @param type the element type of this sequence
   * @param fieldName field name to use in BrokerExceptions
   */
  public NativeSequence(short type, String fieldName) {
    this(type, 0, fieldName);
  }

  /**
   * Creates a sequence with default elements.
   * @param type the type of elements in this sequence
   * @param length number of elements in a sequence
   * @param fieldName field name to use in BrokerExceptions
   */
  public NativeSequence(short type, int length, String fieldName) {
    this.type = type;
    this.length = length;
    this.fieldName = fieldName;
    if (length > 0) {
      // A zero-length sequence keeps array null. Later methods check length or array before
      // touching it, and setLength allocates on the first growth.
      array = createArray(type, length);
    }
  }

  // ----------------------------------------------------------------------------------
  // PUBLIC INTERFACE
  // ----------------------------------------------------------------------------------

  /**
   * Verifies that an element with a given offset exists in a sequence.
   *
   * @param index the element offset
   *
   * @return true if element exists, false otherwise
   *
   * @exception BrokerException
   */
  public boolean elementExists(int index) throws BrokerException {
    return (index >= 0 && index < length);
  }

  /**
   * Ensures that this sequence has at least the specified length.
   *
   * @param length the length required
   *
   * @exception BrokerException
   */
  public void ensureLength(int length) throws BrokerException {
    // Grows when the current length is at most the requested one. When they are equal, setLength
    // returns at once, so calls only ever lengthen the sequence.
    if (this.length <= length) 
      setLength(length);
  }

  /**
   * Gets an element from a sequence.
   *
   * @param index the offset of the element in the sequence
   *
   * @return element at a given offset
   *
   * @exception BrokerOutOfRangeException
   */
  public Object getElement(int index) throws BrokerOutOfRangeException {
    // Empty sequences have a null array, so this reports an out-of-range error instead of a
    // NullPointerException. The second null check below can never fire.
    if (array == null) {
      throw new BrokerOutOfRangeException(9445, BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS, fieldName);
    }

    try {
      if (array == null) {
        throw new BrokerOutOfRangeException(6247,
          BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS,
          fieldName);
      }

      // Primitive elements come back boxed in a new wrapper each call, while object elements come
      // back as the stored reference.
      switch (type) {
        case BrokerTypeDef.FIELD_TYPE_STRING:
        case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
          return ((String[])array)[index];
        case BrokerTypeDef.FIELD_TYPE_STRUCT:
          return ((NativeStruct[])array)[index];
        case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
          return ((NativeSequence[])array)[index];
        case BrokerTypeDef.FIELD_TYPE_DATE:
          return ((BrokerDate[])array)[index];
        case BrokerTypeDef.FIELD_TYPE_CHAR:
        case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
          return new Character(((char[])array)[index]);
        case BrokerTypeDef.FIELD_TYPE_INT:
          return new Integer(((int[])array)[index]);
        case BrokerTypeDef.FIELD_TYPE_SHORT:
          return new Short(((short[])array)[index]);
        case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
          return new Boolean(((boolean[])array)[index]);
        case BrokerTypeDef.FIELD_TYPE_LONG:
          return new Long(((long[])array)[index]);
        case BrokerTypeDef.FIELD_TYPE_FLOAT:
          return new Float(((float[])array)[index]);
        case BrokerTypeDef.FIELD_TYPE_DOUBLE:
          return new Double(((double[])array)[index]);
        case BrokerTypeDef.FIELD_TYPE_BYTE:
          return new Byte(((byte[])array)[index]);
        default:
          return ((Object[])array)[index];
      }
    } catch (IndexOutOfBoundsException ex) {
      throw new BrokerOutOfRangeException(6248,
        BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS,
        fieldName);
    }
  }

  /**
   * Gets elements from a sequence.
   *
   * @param offset the offset of the elements in the sequence
   * @param count the number of returned elements. If -1, all elements
   *              starting from the offset will be returned.
   *
   * @return elements starting from a given offset
   *
   * @exception BrokerOutOfRangeException
   */
  public Object getElements(int offset, int count) throws BrokerException {
    Object newArray;

    // Check offset
    if (offset < 0 || offset > length) {
      throw new BrokerOutOfRangeException(6249,
        BrokerException.MINOR_SEQUENCE_OFFSET_OUT_OF_RANGE,
        fieldName);
    }

    // Check count
    if (count < -1 || count > length) {
      throw new BrokerOutOfRangeException(6250,
        BrokerException.MINOR_NUM_ELEM_OUT_OF_RANGE_JAVA,
        fieldName);
    }

    // With count -1 this test is offset - 2 > length, which the offset check already excludes.
    // Real clamping happens in the Math.min below, e.g. length 5, offset 3, count 4 gives 2.
    if (offset + count - 1 > length) {
      throw new BrokerOutOfRangeException(6251,
        BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS,
        fieldName);
    }

    // Allocate new array
    if (count == -1) {
      count = length - offset;
    } else {
      count = Math.min(count, length - offset);
    };

    try {
      // A count of 0 returns a new empty array without touching array, which may be null.
      newArray = createArray(type, count);

      if (count > 0) {
        System.arraycopy(array, offset, newArray, 0, count);
      }

      return newArray;
    } catch (IndexOutOfBoundsException ex) {
      throw new BrokerOutOfRangeException(6252,
        BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS,
        fieldName);
    } catch (IllegalArgumentException ex) {
      throw new BrokerFieldTypeMismatchException(6253,
        BrokerException.MINOR_PARAM_MISMATCH,
        fieldName);
    }
  }

  /**
   * Gets the class that represents elements of this event.
   *
   * @return the class that represents elements of this event.
   */
  public Class getElementClass() {
    return NativeType.getClassForType(type);
  }

  /**
   * Gets the type of the elements in this sequence.
   *
   * @return the element type.
   */
  public short getElementType() {
    return type;
  }

  /**
   * Gets the number of elements in the sequence.
   *
   * @return the number of elements in the sequence.
   */
  public int getLength() {
    return length;
  }

  /**
   * Sets the element at a given offset to a sequence.
   *
   * @param index the offset of the element being added
   * @param value the element to add
   *
   * @exception BrokerOutOfRangeException
   * @exception BrokerFieldTypeMismatchException
   */
  public void setElement(int index, Object value) throws BrokerException {
    if (index < 0) {
      throw new BrokerOutOfRangeException(6254,
        BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS,
        fieldName);
    }

    if (index >= length) {
      setLength(index + 1);
    }

    try {
      switch (type) {
        case BrokerTypeDef.FIELD_TYPE_STRING:
        case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
          ((String[])array)[index] = (String)value;
          break;
        case BrokerTypeDef.FIELD_TYPE_STRUCT:
          ((NativeStruct[])array)[index] = (NativeStruct)value;
          break;
        case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
          ((NativeSequence[])array)[index] = (NativeSequence)value;
          break;
        case BrokerTypeDef.FIELD_TYPE_DATE:
          ((BrokerDate[])array)[index] = (BrokerDate)value;
          break;
        case BrokerTypeDef.FIELD_TYPE_CHAR:
        case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
          ((char[])array)[index] = ((Character)value).charValue();
          break;
        case BrokerTypeDef.FIELD_TYPE_INT:
          ((int[])array)[index] = ((Integer)value).intValue();
          break;
        case BrokerTypeDef.FIELD_TYPE_SHORT:
          ((short[])array)[index] = ((Short)value).shortValue();
          break;
        case BrokerTypeDef.FIELD_TYPE_BYTE:
          ((byte[])array)[index] = ((Byte)value).byteValue();
          break;
        case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
          ((boolean[])array)[index] = ((Boolean)value).booleanValue();
          break;
        case BrokerTypeDef.FIELD_TYPE_LONG:
          ((long[])array)[index] = ((Long)value).longValue();
          break;
        case BrokerTypeDef.FIELD_TYPE_FLOAT:
          ((float[])array)[index] = ((Float)value).floatValue();
          break;
        case BrokerTypeDef.FIELD_TYPE_DOUBLE:
          ((double[])array)[index] = ((Double)value).doubleValue();
          break;
        default:
          ((Object[])array)[index] = value;
          break;
      }
    } catch (IllegalArgumentException ex) {
      ;
    } catch (ClassCastException ex) {
      throw new BrokerFieldTypeMismatchException(6255,
        BrokerException.MINOR_PARAM_MISMATCH,
        fieldName);
    } catch (IndexOutOfBoundsException ex) {
      throw new BrokerOutOfRangeException(9453,
        BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS,
        fieldName);
    }
  }

  /**
   * Copies elements from an array into this sequence.
   *
   * @param srcOffset the index into the source array where the copying should start
   * @param destOffset the index of an element in the destination sequence where the copying should start
   *                   The special value -1 means that the whole sequence will be set to match the source array.
   * @param count the number of elements to copy. The special value
   *              –1 means to copy all elements from the source array.
   * @param src the source array from which the elements will be copied.
   *
   * @exception BrokerOutOfRangeException
   * @exception BrokerFieldTypeMismatchException
   * @exception BrokerNullParameterException
   */
  public void setElements(int srcOffset, int destOffset, int count, Object src) throws BrokerException {

    int srcLength = 0;
    int destLength = 0;

    // Check in destination data has been supplied
    if (src == null) {
      throw new BrokerNullParameterException(9454, BrokerException.MINOR_NULL_PARAM, fieldName);
    }

    // Check src
    try {
      srcLength = Array.getLength(src);
    } catch (Exception e) {
      throw new BrokerFieldTypeMismatchException(6256, BrokerException.MINOR_PARAM_MISMATCH, fieldName);
    }

    // srcOffset may equal srcLength; that only passes the later check when count is 0.
    if (srcOffset < 0 || srcOffset > srcLength) {
      throw new BrokerOutOfRangeException(6257,
        BrokerException.MINOR_SEQUENCE_OFFSET_OUT_OF_RANGE,
        fieldName);

    }

    // destOffset is an offset within this sequence
    if (destOffset < -1) {
      throw new BrokerOutOfRangeException(6258,
        BrokerException.MINOR_SEQUENCE_DEST_OFFSET_OUT_OF_RANGE,
        fieldName);
    }

    // Check count
    if (count < -1 || count > srcLength) {
      throw new BrokerOutOfRangeException(9458, BrokerException.MINOR_NUM_ELEM_OUT_OF_RANGE_JAVA, fieldName);
    }

    // Check offset/count combination
    if (count == -1) {
      // Count -1 means the whole source, so any srcOffset above 0 then fails the check below.
      count = srcLength;
    };
    if (srcOffset + count > srcLength) {
      throw new BrokerOutOfRangeException(9459,
        BrokerException.MINOR_SEQUENCE_OFFSET_OUT_OF_RANGE,
        fieldName);
    }

    // set defaults
    if (destOffset == -1) {
      // With destOffset -1 the sequence is resized to exactly count, which truncates it if it was
      // longer. Otherwise it only grows, e.g. length 3, destOffset 2, count 4 gives length 6.
      destOffset = 0;
      destLength = count;
    } else {
      destLength = Math.max(length, destOffset + count);
    }

    setLength(destLength);

    try {
      if (count > 0) {
        // arraycopy does not convert between primitive types, so src must be an array of exactly
        // the element type used by createArray. Any other array type ends in the type-mismatch
        // errors below.
        System.arraycopy(src, srcOffset, array, destOffset, count);
      }
    } catch (IllegalArgumentException ex) {
      throw new BrokerFieldTypeMismatchException(6259,
        BrokerException.MINOR_PARAM_MISMATCH,
        fieldName);
    } catch (IndexOutOfBoundsException ex) {
      throw new BrokerOutOfRangeException(6260, 
        BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS, 
        fieldName);
    } catch (java.lang.ArrayStoreException ex) {
      throw new BrokerFieldTypeMismatchException(6261,
        BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH,
        fieldName,
        type);
    }
  }

  /**
   * Sets the new length for a sequence. If the new length is shorter than the original one,
   * elements above the new length will be deleted. If the original length is fewer than the new length,
   * the new sequence will contain the original elements at the lower offset, and default values
   * for the elements above the original length (null, (byte)0, '\000', or 0.0).
   *
   * @param newLength new length for the sequence
   *
   * @exception BrokerOutOfRangeException
   */
  public void setLength(int newLength) throws BrokerException {
    Object newArray;

    // ignore this call if array is the same size
    if (newLength == length)
      return;

    if (newLength < 0) {
      throw new BrokerOutOfRangeException(6262,
        BrokerException.MINOR_NEGATIVE_SEQUENCE_SIZE,
        fieldName);
    }

    // Allocate space for new array
    newArray = createArray(type, newLength);

    // Copy elements to new array
    if (length > 0) {
      System.arraycopy(array, 0, newArray, 0, Math.min(length, newLength));
    }

    // Assign array and length field with value computed above
    array = newArray;
    length = newLength;
  }

  /**
   * The type code picks the Java array type. Codes 49/50 and 65/66 share char[] and String[], and
   * unknown codes fall back to Object[].
   */
  private Object createArray(short type, int length) {
    switch (type) {
      case BrokerTypeDef.FIELD_TYPE_BYTE:
        return new byte[length];
      case BrokerTypeDef.FIELD_TYPE_SHORT:
        return new short[length];
      case BrokerTypeDef.FIELD_TYPE_INT:
        return new int[length];
      case BrokerTypeDef.FIELD_TYPE_LONG:
        return new long[length];
      case BrokerTypeDef.FIELD_TYPE_FLOAT:
        return new float[length];
      case BrokerTypeDef.FIELD_TYPE_DOUBLE:
        return new double[length];
      case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
        return new boolean[length];
      case BrokerTypeDef.FIELD_TYPE_STRING:
      case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
        return new String[length];
      case BrokerTypeDef.FIELD_TYPE_STRUCT:
        return new NativeStruct[length];
      case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
        return new NativeSequence[length];
      case BrokerTypeDef.FIELD_TYPE_CHAR:
      case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
        return new char[length];
      case BrokerTypeDef.FIELD_TYPE_DATE:
        return new BrokerDate[length];
      default:
        return new Object[length];
    }
  }

  protected Object duplicate() throws BrokerException {
    // The new sequence already holds a default array of the right length; each branch below
    // replaces it.
    NativeSequence sequence = new NativeSequence(type, length, fieldName);

    if (length == 0)
      return sequence;
    // Primitive element arrays are copied by value. Struct and sequence elements are duplicated
    // one by one, and null elements stay null.
    if (NativeType.isPrimitive(type)) {
      sequence.array = getElements(0, -1);
    } else {
      if (type == BrokerTypeDef.FIELD_TYPE_STRUCT) {
        NativeStruct[] structs = (NativeStruct[])getElements(0, -1); // Deep copy
        for (int i = 0; i < structs.length; i++) {
          if (structs[i] != null) {
            structs[i] = (NativeStruct)structs[i].duplicate();
          }
        }
        sequence.array = structs;
      } else if (type == BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
        NativeSequence[] seqs = (NativeSequence[])getElements(0, -1); // Deep copy
        for (int i = 0; i < seqs.length; i++) {
          if (seqs[i] != null) {
            seqs[i] = (NativeSequence)seqs[i].duplicate();
          }
        }
        sequence.array = seqs;
      };
    };
    return sequence;
  }

  // ----------------------------------------------------------------------------------
  // CONSTANTS
  // ----------------------------------------------------------------------------------

  public static NativeSequence EMPTY_BOOLEAN_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_BOOLEAN, "");
  public static NativeSequence EMPTY_BYTE_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_BYTE, "");
  public static NativeSequence EMPTY_SHORT_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_SHORT, "");
  public static NativeSequence EMPTY_INT_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_INT, "");
  public static NativeSequence EMPTY_LONG_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_LONG, "");
  public static NativeSequence EMPTY_FLOAT_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_FLOAT, "");
  public static NativeSequence EMPTY_DOUBLE_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_DOUBLE, "");
  public static NativeSequence EMPTY_DATE_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_DATE, "");
  public static NativeSequence EMPTY_CHAR_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_CHAR, "");
  public static NativeSequence EMPTY_UNICODE_CHAR_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR, "");
  public static NativeSequence EMPTY_STRING_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_STRING, "");
  public static NativeSequence EMPTY_UNICODE_STRING_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_UNICODE_STRING, "");
  public static NativeSequence EMPTY_STRUCT_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_STRUCT, "");
  public static NativeSequence EMPTY_SEQUENCE_SEQUENCE = new NativeSequence(BrokerTypeDef.FIELD_TYPE_SEQUENCE, "");

  public static NativeSequence getEmptySequence(short elementType) {
    switch (elementType) {
      case BrokerTypeDef.FIELD_TYPE_SHORT:
        return EMPTY_SHORT_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_INT:
        return EMPTY_INT_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_LONG:
        return EMPTY_LONG_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_FLOAT:
        return EMPTY_FLOAT_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_DOUBLE:
        return EMPTY_DOUBLE_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
        return EMPTY_BOOLEAN_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_STRING:
        return EMPTY_STRING_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
        return EMPTY_UNICODE_STRING_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_STRUCT:
        return EMPTY_STRUCT_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
        return EMPTY_SEQUENCE_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_CHAR:
        return EMPTY_CHAR_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_BYTE:
        return EMPTY_BYTE_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
        return EMPTY_UNICODE_CHAR_SEQUENCE;
      case BrokerTypeDef.FIELD_TYPE_DATE:
        return EMPTY_DATE_SEQUENCE;
    }
    // Returns null for any type code without a shared empty sequence.
    return null;
  }

}
