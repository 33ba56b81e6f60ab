package COM.velderia.api.client;

import COM.velderia.api.util.parser.Parser;

import java.text.Collator;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.MissingResourceException;

/************************************************************************
 *                                                                      *
 *                      COM.velderia.api.client                         *
 *                                                                      *
 *                          BrokerFilter                                *
 *                                                                      *
 ************************************************************************/

/** The <code>BrokerFilter</code> class represents a
 * filter for a particular event type.  A filter is typically used to
 * determine if the event matches particular criteria. It is constructed
 * using a broker event type and a filter-expression string. The
 * <code>match()</code> method of a <code>BrokerFilter</code> returns
 * <code>true</code> if an event matches the criteria specified in
 * the filter-expression string.<p>
 *
 * The filter-expression string is compiled by a
 * <code>BrokerFilterCompiler</code> into byte code which is evaluated
 * against each event passed to <code>match()</code>. A field that does
 * not exist in the event evaluates to null. A null operand makes the
 * result of an operation null (except for the logical operators), and
 * a null final result does not match.<p>
 *
 * <b>Functions</b>: the functions evaluated by the filter include:
 * <pre>
 *
 *   boolean    --print(&lt;value&gt;) // prints out the &lt;value&gt; to standard
 *                                    out and returns true
 *   boolean    --isset(field name) // returns true if passed field
 *                                     name is set in event.
 *                                     (eg. --isset("myField")
 *
 *   char       charAt(String, int) // just like Java
 *   boolean    contains(String, String)
 *   boolean    endsWith(String, String)
 *   boolean    regexpMatch(String, String)
 *   String     toLowerCase(string | char)
 *   String     toUpperCase(string | char)
 *   String     toString(&lt;value&gt;)
 *   boolean    startsWith(String, String)
 *   String     substring(String, int, int) // an end index of -1 means
 *                                            the end of the string
 *   long       --date(int year, int month, int day)
 *   long       --date(int year, int month, int day, int hour, int minute,
 *                     int second, int msec)
 * </pre>
 *
 * <b>Operators:</b> the following operators are evaluated:
 * <pre>
 *
 *   Arithmetic:  % - modulo, / - divide, * - multiply, + - add,
 *                - - subtract and unary negate
 *   Bitwise:     &amp; - and, ^ - xor, | - or, &gt;&gt; - shift right,
 *                &lt;&lt; - shift left, ~ - not
 *   Comparison:  &lt;, &lt;=, &gt;, &gt;=, == (equal to), != (not equal to)
 *   Logical:     &amp;&amp; - and, || - or, ! - not
 *
 * </pre>
 *
 * Note that a <code>*</code> may be used at the end of an event type
 * name to denote any event that starts with the specified string up to
 * the <code>*</code>. For example, <code>default.Class*</code> will be
 * matched by <code>default.ClassSub</code> and
 * <code>default.ClassB</code>.<p>
 *
 * @see COM.velderia.api.client.BrokerFilterCompiler BrokerFilterCompiler
 * @see COM.velderia.api.client.BrokerFilterCompiler#parseExpr(BrokerFilter, String, BrokerTypeDef) parseExpr()
 */

public class BrokerFilter
{


  /**
   * Returns an object of the filter class for the passed event type
   * name and filter expression string.
   *
   * @param client
   * @param event_type_name The name of a broker event type.
   * @param filter_string The filter-expression string.
   *
   * @exception BrokerException Object creation failure.
   */ 
   public BrokerFilter(BrokerClient client, 
                       String event_type_name, 
                       String filter_string) 
     throws BrokerException
   {
      this(null, client, event_type_name, filter_string);
   }

  /**
   * Returns an object of the filter class for the passed event type
   * name, filter expression string, and locale.
   * 
   * @param client
   * @param event_type_name The name of a broker event type.
   * @param filter_string The filter-expression string.
   * @param locale The locale for the filter's comparison operators.
   *
   * @exception BrokerException Object creation failure.
   */ 
   public BrokerFilter(BrokerClient client, 
                       String event_type_name, 
                       String filter_string,
                       Locale locale) 
     throws BrokerException
   {
     this(null, client, event_type_name, filter_string, locale);
   }

  /**
   * Returns an object of the filter class for the passed event type
   * name, filter expression string, and filter-compiler object.
   * <b>Only Broker developers should use this method!</b>
   * 
   * @param comp Filter compiler.
   * @param client
   * @param event_type_name The name of a broker event type.
   * @param filter_string The filter-expression string.
   *
   * @exception BrokerException Object creation failure.
   */ 
   BrokerFilter(BrokerFilterCompiler comp, BrokerClient client, 
                String event_type_name, String filter_string) 
     throws BrokerException
   {
     this(comp, client, event_type_name, filter_string, null);
   }

  /** Constructs a filter object.
   *
   * @param comp Filter compiler.
   * @param client
   * @param event_type_name The name of a broker event type.
   * @param filter_string The filter-expression string.
   * @param locale The locale for the filter's comparison operators.
   *
   * @exception BrokerException Object creation failure.
   */ 

   BrokerFilter(BrokerFilterCompiler comp, 
                BrokerClient client, 
                String event_type_name,
                String filter_string,
                Locale locale)
     throws BrokerException
   {
     try {
       if (comp == null) {
	 comp = new BrokerFilterCompiler();
       }
            
       if (client == null) {
         throw new BrokerNullParameterException(7278, BrokerException.MINOR_NULL_PARAM, "client");
       }
       if (event_type_name == null) {
         throw new BrokerNullParameterException(7279, BrokerException.MINOR_NULL_PARAM, "event_type_name");
       }
       if (filter_string == null) {
	 filter_string = "";
       }

       if (locale == null) {
	 locale = Locale.getDefault();
       }

       if (!locale.getLanguage().equals("en")) {
	 collator = Collator.getInstance(locale);
	 initRadix(locale);
       }
            
       BrokerTypeDef event_type_def;
       int name_length = event_type_name.length();
       // a trailing '*' is a wildcard: only the prefix is validated and
       // an empty type definition is used for compiling
       if (name_length > 0
           && event_type_name.charAt(name_length-1) == '*') {
         StringBuffer buf = 
           new StringBuffer(event_type_name.substring(0, name_length - 1));
         buf.append('A');
         BrokerPacked.validateEventTypeName(buf.toString());
         event_type_def = getEmptyTypeDef();
       } else {
	 event_type_def = client.getEventTypeDef(event_type_name);
       }
            
       expr = filter_string;
       event_name = event_type_name;
            
       code = null;
       length = 0;
       max = 0;

       // Append the event name to the filter
       appendString(event_type_name, 0, event_type_name.length(), VALUE_MASK);
       comp.parseExpr(this, filter_string, event_type_def);
     } catch (BrokerException ex) {
       ex.tag("BrokerFilter");
       throw ex;
     }
   }

   private void initRadix(Locale locale) {
     try {
       DecimalFormatSymbols df = 
	 new DecimalFormatSymbols(locale);
       radixChar = df.getDecimalSeparator();
     } catch (Exception ex) {
     }
   }

   private BrokerTypeDef getEmptyTypeDef()
   {
      if (emptyTypeDef == null)
      {
	 // create an empty BrokerTypeDef used for wildcard event type names.
         try {
	   BrokerTypeCache cache = BrokerTypeCache.getTypeCache(null);
           emptyTypeDef = cache.newTypeDefFromCode("E~emptyType{0}~");
         } catch(BrokerException ex) {
            throw new Error(ex.toCompleteString());
         }
      }
      return emptyTypeDef;
   }
  /**
   * Returns the event type name for this filter.
   */
   public String getEventTypeName(){
      return event_name;
   }

  /**
   * Returns the user supplied filter-expression string for this filter.
   */
   public String getFilterString(){
      return expr;
   }

  /**
   * Returns the <code>true</code> if this event is matched by this
   * filter and <code>false</code> otherwise.
   *
   * @param event The event to be matched.
   *
   * @exception BrokerException Failure to match.
   */
   public boolean match(BrokerEvent event) throws BrokerException{
      try {
	 if (event == null) {
	   throw new BrokerNullParameterException(7280, BrokerException.MINOR_NULL_PARAM, "event");
	 }
	 return execute(event);
      } catch (BrokerException ex) {
	 ex.tag("BrokerFilter.match");
	 throw ex;
      }
   }

  /**
   * Returns a string representation of this filter.
   */ 
   @Override
   public String toString()
   {
      if ((FILTER_STRING == null) && (BrokerException._rb != null))
      {
	 try
	 {
	    FILTER_STRING = BrokerException._rb.getString("FILTER_STRING");
	    FILTER_ET_STRING = BrokerException._rb.getString("FILTER_ET_STRING");
	    FILTER_FILTER_STRING = BrokerException._rb.getString("FILTER_FILTER_STRING");
	 }
	 catch (MissingResourceException ex) { }
      }

      StringBuffer buf = new StringBuffer();
      buf.append(FILTER_STRING + ": " + FILTER_ET_STRING + "='" + event_name + "', " + FILTER_FILTER_STRING + "=\"");
      BrokerPacked.appendEscaped(buf, expr);
      buf.append("\"");
      return buf.toString();
   }

   int getLength(){ return length; }

   // *******************************************************************
   //  Pack/unpack a primitives and strings to/from byte array
   // *******************************************************************

  /*
   * Put 1 byte integer into byte array at the current length
   */
   private void packByte(byte b)
   {
      code[length] = b;
   }

  /*
   * Put 2 byte character into byte array at the current length
   */
   private void packChar(char c)
   {
      packShort((short)c);
   }

  /*
   * Put 2 byte integer into byte array at the current length
   */
   private void packShort(short s)
   {
      code[length] = (byte)((s >> 8) & 0xff);
      code[length + 1] = (byte)(s & 0xff);
   }

  /*
   * Put 2 byte integer into byte array at a given offset
   */
   private void packShort(int offset, short s)
   {
      code[offset] = (byte)((s >> 8) & 0xff);
      code[offset + 1] = (byte)(s & 0xff);
   }

  /*
   * Put 4 byte integer into byte array at the current length
   */
   private void packInteger(int i)
   {
      code[length] = (byte)((i >> 24) & 0xff);
      code[length + 1] = (byte)((i >> 16) & 0xff);
      code[length + 2] = (byte)((i >> 8) & 0xff);
      code[length + 3] = (byte)(i & 0xff);
   }

  /*
   * Put 4 byte integer into byte array at a given offset
   */
   private void packInteger(int offset, int i)
   {
      code[offset] = (byte)((i >> 24) & 0xff);
      code[offset + 1] = (byte)((i >> 16) & 0xff);
      code[offset + 2] = (byte)((i >> 8) & 0xff);
      code[offset + 3] = (byte)(i & 0xff);
   }

  /*
   * Put 8 byte long into byte array at the current length
   */
   private void packLong(long l)
   {
      code[length] = (byte)((l >> 56) & 0xff);
      code[length + 1] = (byte)((l >> 48) & 0xff);
      code[length + 2] = (byte)((l >> 40) & 0xff);
      code[length + 3] = (byte)((l >> 32) & 0xff);
      code[length + 4] = (byte)((l >> 24) & 0xff);
      code[length + 5] = (byte)((l >> 16) & 0xff);
      code[length + 6] = (byte)((l >> 8) & 0xff);
      code[length + 7] = (byte)(l & 0xff);
   }

  /*
   * Put 4 byte float into byte array at the current length
   */
   private void packFloat(float f)
   {
      int i = Float.floatToIntBits(f);
      packInteger(i);
   }

  /*
   * Put 8 byte double into byte array at the current length
   */
   private void packDouble(double d)
   {
      long l = Double.doubleToLongBits(d);
      packLong(l);
   }

  /*
   * Put the string's characters as 2 byte characters in byte array
   * at the current length.
   */
   private void packString(String s, int start, int extent)
   {
      int offset = length;
      int end = start + extent;
      for (int i = start; i < end; ++i)
      {
         short v = (short)s.charAt(i);
	 code[offset] = (byte)((v >> 8) & 0xff);
	 code[offset + 1] = (byte)(v & 0xff);	     
	 offset += 2;
      }
   }

  /*
   * Get 1 byte integer from byte array at a given offset
   */
   private byte unpackByte(int index)
   {
      return(code[index]);
   }

  /*
   * Get 2 byte character from byte array at a given offset
   */
   private char unpackChar(int index)
   {
      return (char)unpackShort(index);
   }

  /*
   * Get 2 byte integer from byte array at a given offset
   */
   private short unpackShort(int index)
   {
      short s = (short) 
       ((((short)code[index] << 8) | ((short)code[index + 1] & 0xff)));
      return s;
   }

  /*
   * Get 4 byte integer from byte array at a given offset
   */
   private int unpackInteger(int index)
   {
      int i = 
       (((int)code[index] << 24) & ~0xffffff) | 
        (((int)code[index + 1] << 16) & 0xff0000) |
        (((int)code[index + 2] << 8) & 0xff00) |
        (((int)code[index + 3]) & 0xff);
      return(i);
   }

  /*
   * Get 8 byte long from byte array at a given offset
   */
   private long unpackLong(int index)
   {
      long l = 
       (((long)code[index]         << 56) & ~0xFFFFFFFFFFFFFFL) |
       (((long)code[index + 1] << 48) & 0xFF000000000000L) |
       (((long)code[index + 2] << 40) & 0xFF0000000000L) |
       (((long)code[index + 3] << 32) & 0xFF00000000L) |
       (((long)code[index + 4] << 24) & 0xFF000000L) |
       (((long)code[index + 5] << 16) & 0xFF0000L) |
       (((long)code[index + 6] << 8) & 0xFF00L) |
       (((long)code[index + 7]) & 0xFFL);

      return(l);
   }

  /*
   * Get 4 byte float from byte array at a given offset
   */
   private float unpackFloat(int index)
   {
      int i = unpackInteger(index);
      return(Float.intBitsToFloat(i));
   }

  /*
   * Get 8 byte double from byte array at a given offset
   */
   private double unpackDouble(int index)
   {
      long l = unpackLong(index);
      return(Double.longBitsToDouble(l));
   }

  /*
   * Get string of Unicode 2 byte characters byte array at a given offset
   */
   private String unpackString(int index, int strlen)
   {
      short v;
      char [] arr = new char[strlen];
      int offset = 0;
      int end = index + strlen * 2;
      for (int i = index; i < end; i += 2)
      {
	 v = (short)((short)code[i] << 8 | (short)code[i +1] & 0xff);
	 arr[offset] = (char)v;
	 offset += 1;
      }

      return new String(arr);
   }

   private void ensureCapacity(int minCapacity)
   {
      if (minCapacity <= max){
	 return;
      }
      if (max == 0)
      {
	 max = 32;
      }
      while (max < minCapacity) {
	 max *= 2;
      }

      byte [] newcode = new byte[max];
      if (length > 0) {
	 System.arraycopy(code, 0, newcode, 0, length);
      }
      code = newcode;
   }

   // *******************************************************************
   //  Operations on the filter bytecode
   // *******************************************************************

   // **************** APPEND OPERATIONS **********************

   // resize code array to add either a constant string 
   // expression or a field name. A field name is stored as a string
   // which is used at run-time to obtain the corresponding field
   // value from the current event.
   private void appendString(String expr, int start, int extent, short mask)
   {
      // pad bytes to align to 4-byte boundary
      int strbytelen = align(extent * 2, 4);
      ensureCapacity(length + strbytelen + 4);
	 
      // an header used identify the sub-string as a string
      packShort((short)(0x41 | mask));
      length += 2;
	 
      // the string length
      packShort((short)extent);
      length += 2;
	 
      // the string itself
      packString(expr, start, extent);
      length += strbytelen;
   }

   // round the integer value to the next alignval boundary
   private int align(int intVal, int alignVal)
   {
      return ( (intVal + (alignVal - 1)) / alignVal) * alignVal;
   }

   /**
    * Callback method used by the BrokerFilterCompiler to add the version ID
    * into bytecode array.  Note that this method only appends the bytecode
    * to an existing byte array.  It is similar to appendString.  It does NOT
    * replace any code in the array.
    */
   void appendVersion()
   {
      ensureCapacity(length + 8);
      packInteger(FILTER_CODE_VERSION);
      length += 8;
   }

   void appendLength(int offset) 
   { 
      packInteger(offset, length); 
   } 

   // Append a 2-byte operation/function identifier
   private void appendId(short id, short mask)
   {
      ensureCapacity(length + 4);
      packShort((short)(id | mask));
      length += 4;
   }

   void unappendString(int len)
   {
      len = align(len * 2, 4) + 4;
      length -= len;
   }

   // **************** APPEND OPERATIONS USED BY THE COMPILER *******

   void appendField(BrokerFilterValue val)
   {
      appendString(val.expr, val.start, val.extent, FIELD_MASK);
   }
   void appendFunc(short funcId)
   {
      appendId(funcId, FUNC_MASK);
   }
   void appendOp(BrokerFilterValue val)
   {
      appendId(val.op, OP_MASK);
   }

   void appendRegexp(Regexp r)
   {
      int len = r.getPackedLength();
      int padlen = align(len, 4);
      ensureCapacity(length + padlen + 4);

      // a header used identify the sub-string as a regexp
      packShort(BrokerFilterCompiler.FIELD_TYPE_REGEXP);
      length += 2;

      // the regexp length
      packShort((short)len);
      length += 2;

      // the regexp itself
      r.getPacked(code, length);
      length += padlen;
   }

   void appendValue(BrokerFilterValue val)
   {
      int incr;

      switch (val.type)
      {
      case BrokerTypeDef.FIELD_TYPE_BYTE:
      case BrokerTypeDef.FIELD_TYPE_SHORT:
      case BrokerTypeDef.FIELD_TYPE_INT:
      case BrokerTypeDef.FIELD_TYPE_FLOAT:
      case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
      case BrokerTypeDef.FIELD_TYPE_CHAR:
      case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
	 // resize if necessary
	 ensureCapacity(length + 8);
	 // an header used to identify the value type
	 packShort((short)(val.type | VALUE_MASK));
	 length += 2;
	 // a spare field
	 packShort((short)0);
	 length += 2;
	 incr = 4;
	 break;
      case BrokerTypeDef.FIELD_TYPE_LONG:
      case BrokerTypeDef.FIELD_TYPE_DOUBLE:
      case BrokerTypeDef.FIELD_TYPE_DATE:
	 // resize if necessary
	 ensureCapacity(length + 12);
	 // an header used to identify the value type
	 packShort((short)(val.type | VALUE_MASK));
	 length += 2;
	 // a spare field
	 packShort((short)0);
	 length += 2;
	 incr = 8;
	 break;
      case BrokerTypeDef.FIELD_TYPE_STRING:
      case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
	 appendString((String)val.v, 0, ((String)val.v).length(), VALUE_MASK);
	 return;
      default:
	 System.err.println("Unsupported type: " + val.type);
	 return;
      } // end-switch
      
      switch (val.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
            packByte(((Integer)val.v).byteValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
            packShort(((Integer)val.v).shortValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
            packInteger(((Integer)val.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
            packFloat(((Float)val.v).floatValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
            packByte( (((Boolean)val.v).booleanValue()) ? (byte)1 : (byte)0);
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            packChar(((Character)val.v).charValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
         case BrokerTypeDef.FIELD_TYPE_DATE:
            packLong(((Long)val.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
            packDouble(((Double)val.v).doubleValue());
            break;
      }

      length += incr;

   }  // appendValue

   // combine type (high word) & address (low bits) into a single jmp opcode (int)
   int jmpOp(int type, int address)
   {
      // apply the JMP mask
      type = (type | JMP_MASK);
      return ((type << 16) | address);
   }

   int getTypeJmpOp(int op)
   {
      return ((op & ~JMP_ADDRESS_MASK) >> 16) & ~JMP_MASK;
   }

   int getAddressJmpOp(int op)
   {
      return op & JMP_ADDRESS_MASK;
   }

   // create a jump operation whose address is patched later by patchJmp
   void appendJmp(int type, BrokerIntHolder index)
   {
      index.value = length;
      // resize if necessary, one integer
      ensureCapacity(length + JMP_LENGTH);
      // a 4-byte value holding the jmp mask & jmp type in the high word
      // and the jump address in the low 24 bits
      int jmp_instruction = jmpOp(type, 0);
      packInteger(jmp_instruction);
      length += JMP_LENGTH;
   }

   //update a previously appended OP/JPC with correct address
   void patchJmp(int type, int offset)
      throws BrokerFilterParseException
   {
      int qtype;

      qtype = getTypeJmpOp(unpackInteger(offset));
      
      if (type != qtype)
      {
         throw new BrokerFilterParseException(6020, BrokerException.MINOR_FILTER_INTERNAL_ERROR);
      }

      if (length > getAddressJmpOp(-1))
      {
         throw new BrokerFilterParseException(6021, BrokerException.MINOR_FILTER_INTERNAL_ERROR);
      }

      int jmp_instruction = jmpOp(type, length);
      packInteger(offset, jmp_instruction);
   }

   // **********************************************
   // End resize code operations
   // **********************************************
   

   // **********************************************
   // Filter execution operations
   // **********************************************

   // execute the code detecting the signature of the code and
   // invoking the relevant functions (see below)
   private boolean execute(BrokerEvent event)
      throws BrokerException
   {
      // stack index
      BrokerIntHolder stackIndex = new BrokerIntHolder(0);
      // offset of operation, field name in code
      BrokerIntHolder index = new BrokerIntHolder(0);
      int end = length;
      // create fixed 128 size stack
      BrokerStackValue stack[] = new BrokerStackValue[STACKSIZE];

      BrokerStackValue value;

      String fieldName = null;

      // Make sure the filter event type matches the one passed in.
      value = getValue(index);
      fieldName = (String)value.v;
      String eventName = event.getTypeName();
      boolean match;
      int name_length = fieldName.length();
      if (name_length > 0
           && fieldName.charAt(name_length-1) == '*')
      {
        match = eventName.startsWith(fieldName.substring(0, name_length - 1));
      }
      else 
      {
        match = fieldName.equals(eventName);
      }
            
      if (!match) 
      {
         throw new BrokerFilterRuntimeException(7281, BrokerException.MINOR_FILTER_EVENT_TYPE_MISMATCH);
      }

      // Get the version of the filter code as written by the filter compiler.
      int code_version = unpackInteger(index.value);
      if (code_version != FILTER_CODE_VERSION)
      {
         throw new BrokerFilterRuntimeException(6418, BrokerException.MINOR_FILTER_VERSION_MISMATCH);
      }
      index.value += 4;

      // Test that the length of the filter code in this object is the
      // same as the length written into the filter code by the filter compiler.
      int code_length = unpackInteger(index.value);
      if (code_length != length)
      {
         throw new BrokerFilterRuntimeException(6419, BrokerException.MINOR_FILTER_LENGTH_MISMATCH);
      }
      index.value += 4;
 
      while (index.value < end)
      {  
         // Keep only the TYPE_MASK bits so that we test for the kind of
         // code element using the proper mask.
         short mask = (short)(unpackShort(index.value) & TYPE_MASK);

         // push a field, values, enums
         if (mask == VALUE_MASK)
         {
            value = getValue(index);
	    pushValue(value, stack, stackIndex);
         }
         else 
         // execute a function
         if (mask == FUNC_MASK)
         {
            int op = getOp(index);
	    executeFunction(event, op, stack, stackIndex);
         }
         else
         // lookup an event field and push the data onto the stack
         if (mask == FIELD_MASK)
         {
            fieldName = getField(index);
	    pushField(fieldName, event, stack, stackIndex);
         }
         else
         // execute an operation (i.e. binary,unary)
         if (mask == OP_MASK)
         {
            int op = getOp(index);
	    executeOp(op, stack, stackIndex);
         }
         else
         // perform jmp based on next stack value
         if (mask == JMP_MASK)
         {
	    executeJmp(index, stack, stackIndex);
         }
	 else
         {
	   index.value += 4;
         }
      } // end-while
      
      // return the final result
      // get the last value
      value = popValue(stack, stackIndex);
      if (value.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN)
      {
      }
      else if (value.type == BrokerFilterCompiler.FIELD_TYPE_NULL)
      {
         value.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
         value.v = Boolean.FALSE;
      }
      else 
      {
         throw new BrokerFilterRuntimeException(7282, BrokerException.MINOR_FILTER_IS_NOT_BOOLEAN);
      }
      if (stackIndex.value != 0)
      {
         throw new BrokerFilterRuntimeException(7283, BrokerException.MINOR_FILTER_LEFTOVER);
      }
      return((Boolean)value.v).booleanValue();
   }

   // **********************************************
   //  Stack operations.
   // **********************************************

   // Push the value onto the stack
   private void pushValue(BrokerStackValue value, BrokerStackValue[] stack, BrokerIntHolder stackIndex)
      throws BrokerException
   {
      if (stackIndex.value >= STACKSIZE)
      {
         throw new BrokerFilterRuntimeException(7284, BrokerException.MINOR_FILTER_STACK_OVERFLOW);
      }
            
      stack[stackIndex.value] = value;
      stackIndex.value++;
   }

   private BrokerStackValue popValue(BrokerStackValue[] stack, BrokerIntHolder stackIndex)
      throws BrokerException
   {
	stackIndex.value--;
            
      if(stackIndex.value < 0){
         throw new BrokerFilterRuntimeException(7285, BrokerException.MINOR_FILTER_STACK_UNDERFLOW);
      }
      return stack[stackIndex.value];
   }

   // **********************************************
   //  Private methods for event field related operations.
/* Push the value of the field onto the stack
   *
   * if the field is found the value pushed onto the stack is not
   * null, if it is not found push null obj.
   * This is different from Java strategy; however it seems more
   * consistent with database query where field name does not exists.
 */
   private void pushField(String fieldName, BrokerEvent event, 
	                  BrokerStackValue[] stack, BrokerIntHolder stackIndex)
      throws BrokerException
   {
      BrokerStackValue value = new BrokerStackValue();
	 
      short type;

      try
      {
	 type = event.getFieldType(fieldName);
      }
      catch (BrokerFieldNotFoundException ex)
      {
	 value.type = BrokerFilterCompiler.FIELD_TYPE_NULL;
	 pushValue(value, stack, stackIndex);
	 return;
      }
    
      value.type = type;
      switch (type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    value.v = new Integer(event.getByteField(fieldName));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    value.v = new Integer(event.getShortField(fieldName));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    value.v = new Integer(event.getIntegerField(fieldName));
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
	    value.v = new Float(event.getFloatField(fieldName));
            break;
         case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
	    value.v = new Boolean(event.getBooleanField(fieldName));
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
	    value.v = new Character(event.getCharField(fieldName));
            break;
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
	    value.v = new Character(event.getUCCharField(fieldName));
            break;
	    case BrokerTypeDef.FIELD_TYPE_LONG:
	    value.v = new Long(event.getLongField(fieldName));
            break;
	    case BrokerTypeDef.FIELD_TYPE_DATE:
	    value.v = new Long(event.getDateField(fieldName).getPacked());
            break;
	    case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	    value.v = new Double(event.getDoubleField(fieldName));
            break;
	    case BrokerTypeDef.FIELD_TYPE_STRING:
	    value.v = event.getStringField(fieldName);
            break;
	    case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
	    value.v = event.getUCStringField(fieldName);
            break;
         default:
	    throw new BrokerFilterRuntimeException(7286, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }
      pushValue(value, stack, stackIndex);
   }


   /*** END private methods ***/

   // *******************************************************************
   //  Private methods for the execution of broker filter.
   // *******************************************************************

   // pop the single (unary) or two (binary operations) values off the
   // stack, apply the operation and push the result; a null operand
   // gives a null result except for the logical && and ||
   private void executeOp(int op, 
	                  BrokerStackValue[] stack, 
			  BrokerIntHolder stackIndex)
      throws BrokerException
   {
      BrokerStackValue lval;
      BrokerStackValue result;

      BrokerStackValue rval = popValue(stack, stackIndex);

      // binary operations: all but negate (271), logical not (270)
      // and bitwise not (126)
      if (op != 271 && op != FilterExpr.NOT && op != 126)
      {
	 lval = popValue(stack, stackIndex);
	 if ((lval.type == BrokerFilterCompiler.FIELD_TYPE_NULL || rval.type == BrokerFilterCompiler.FIELD_TYPE_NULL) &&
	     op != FilterExpr.AND && op != FilterExpr.OR)
	 {
	    result = new BrokerStackValue();
	    result.type = BrokerFilterCompiler.FIELD_TYPE_NULL;
	    pushValue(result, stack, stackIndex);
	    return;
	 }

	 try
	 {
	    promote(lval, rval);
	 }
	 catch (BrokerException ex)
	 {
	    // If you cannot promote the the values, but the operator is a comparison operator,
	    // then just return false.  Do not throw an exception.
	    // Example:  "1 == 'string'", return false
	    switch (op)
	    {
	    case 60:  // <
	    case 62:  // >
	    case FilterExpr.EQ: // ==
	    case FilterExpr.NE: // !=
	    case FilterExpr.LE: // <=
	    case FilterExpr.GE: // >=
	       result = new BrokerStackValue();
	       result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
	       result.v = Boolean.FALSE;
	       pushValue(result, stack, stackIndex);
	       return;
	    default:
	       throw ex;
	    }
	 }

	 switch (op)
	 {
	    case 37:  // %
	       result = mod(lval, rval);
	       break;
	    case 38:  // &
	       result = bitwiseAnd(lval, rval);
	       break;
	    case 42:  // *
	       result = multiply(lval, rval);
	       break;
	    case 43:  // +
	       result = add(lval, rval);
	       break;
	    case 45:  // -
	       result = subtract(lval, rval);
	       break;
	    case 47:  // /
	       result = divide(lval, rval);
	       break;
	    case 60:  // <
	       result = lessThan(lval, rval);
	       break;
	    case 62:  // >
	       result = greaterThan(lval, rval);
	       break;
	    case 94:  // ^
	       result = bitwiseXOr(lval, rval);
	       break;
	    case 124: // |
	       result = bitwiseOr(lval, rval);
	       break;
	    case FilterExpr.OR: // ||
	       result = logicalOr(lval, rval);
	       break;
	    case FilterExpr.AND: // &&
	       result = logicalAnd(lval, rval);
	       break;
	    case FilterExpr.EQ: // ==
	       result = equal(lval, rval);
	       break;
	    case FilterExpr.NE: // !=
	       result = notEqual(lval, rval);
	       break;
	    case FilterExpr.LE: // <=
	       result = lessThanEqual(lval, rval);
	       break;
	    case FilterExpr.GE: // >=
	       result = greaterThanEqual(lval, rval);
	       break;
	    case FilterExpr.SHL: // <<
	       result = leftShift(lval, rval);
	       break;
	    case FilterExpr.SHR: // >>
	       result = rightShift(lval, rval);
	       break;
	    default:
	       throw new BrokerFilterRuntimeException(7288, BrokerException.MINOR_FILTER_UNEXPECTED_OP);
	 }  // end-switch

	 // push result of the operation on the stack...
	 pushValue(result, stack, stackIndex);
	 return;
      }

      if (rval.type == BrokerFilterCompiler.FIELD_TYPE_NULL)
      {
	 result = new BrokerStackValue();
	 result.type = BrokerFilterCompiler.FIELD_TYPE_NULL;
	 pushValue(result, stack, stackIndex);
	 return;
      }

      switch (op)
      {
	 case 126: // ~
	    result = bitwiseNot(rval);
	    break;
	 case FilterExpr.NOT: // !
	    result = logicalNot(rval);
	    break;
	 case 271: // unary -
	    result = negate(rval);
	    break;
	 default:
	    throw new BrokerFilterRuntimeException(7287, BrokerException.MINOR_FILTER_UNEXPECTED_OP);
      }

      // push result of the operation on the stack...
      pushValue(result, stack, stackIndex);
   }


   // perform jmp based on next stack value, 
   private void executeJmp(BrokerIntHolder index,
	                   BrokerStackValue[] stack,
			   BrokerIntHolder stackIndex)
      throws BrokerException
   {
      BrokerStackValue val;
      int type;
      // jmp to the proper address based on the following condition:
      // type 256 jumps on true, type 0 jumps on false

      type = getTypeJmpOp(unpackInteger(index.value));

      if (type != BrokerFilterCompiler.JMPZ && type != BrokerFilterCompiler.JMPNZ)
      {
         throw new BrokerFilterRuntimeException(6022, BrokerException.MINOR_FILTER_INTERNAL_ERROR);
      }

      // get value of the jpc stack element
      val = popValue(stack, stackIndex);
      if (val.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN)
      {
         if ((((Boolean)val.v).booleanValue() && type == BrokerFilterCompiler.JMPNZ) ||
             (!((Boolean)val.v).booleanValue() && type == BrokerFilterCompiler.JMPZ)) {
            // get jump address from op code
            int jump_length = getAddressJmpOp(unpackInteger(index.value));
            if (jump_length > length)
            {
               throw new BrokerFilterRuntimeException(6024, BrokerException.MINOR_FILTER_INTERNAL_ERROR); 
            }
            index.value = jump_length;
         } else {
            index.value += JMP_LENGTH;
         }
      }
      else if (val.type == BrokerFilterCompiler.FIELD_TYPE_NULL)
      {
         index.value += JMP_LENGTH;
      }
      else 
      {
         throw new BrokerFilterRuntimeException(6023, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      // the tested value stays on the stack
      pushValue(val, stack, stackIndex);
   }


   /// **************** ARITHMETIC OPERATIONS *************************

   private void promote(BrokerStackValue left, BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue promote = new BrokerStackValue();
      if (left.type == BrokerFilterCompiler.FIELD_TYPE_NULL ||
          right.type == BrokerFilterCompiler.FIELD_TYPE_NULL)
      {
         return;
      }

      // Strings can be of multiple types.  These are the only types that the
      // filter needs to worry about.  Therefore, if both left.type and right.type
      // are strings, do not do any promotions/type conversions.
      if (BrokerFilter.typesEqual(left.type, right.type) )
      {
         return;
      }
  
      // otherwise try promoting to the appropriate MAX_TYPE and 
      // cast the objects to the appropriate type

      if (BrokerFilterCompiler.isNumber(left.type) && BrokerFilterCompiler.isNumber(right.type))
      {
         short resultType;
         resultType = BrokerFilterCompiler.promoteType(left.type, right.type);

         // the operand whose type differs from the result type is converted

         if (left.type != resultType)
         {
            promote.type = left.type;
            promote.v = left.v;
         } else {
            promote.type = right.type;
            promote.v = right.v;
         }

         switch (resultType) 
         {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
            promote.v = new Integer((byte)((Character)promote.v).charValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
            if (BrokerFilter.isChar(promote.type)) {
            promote.v = new Integer((short)((Character)promote.v).charValue());
            } else {
              promote.v = promote.v;
            }
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
            if (BrokerFilter.isChar(promote.type)) {
               promote.v = new Integer(((Character)promote.v).charValue());
            } else {
               promote.v = promote.v;
            }
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
            if (BrokerFilter.isChar(promote.type)) {
               promote.v = new Long(((Character)promote.v).charValue());
            } else {
               promote.v = new Long(((Number)promote.v).longValue());
            }
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
            if (BrokerFilter.isChar(promote.type)) {
               promote.v = new Float(((Character)promote.v).charValue());
            } else {
               promote.v = new Float(((Number)promote.v).floatValue());
            }
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
            if (BrokerFilter.isChar(promote.type)) {
              promote.v = new Double(((Character)promote.v).charValue());
            } else {
              promote.v = new Double(((Number)promote.v).doubleValue());
            }
            break;
         default:
            break;
	 } // end-switch

         promote.type = resultType;
         if (left.type != resultType)
         {
            left.type  = promote.type;
            left.v = promote.v;
         } else {
            right.type  = promote.type;
            right.v = promote.v;
         }
      } else {
         throw new BrokerFilterRuntimeException(7289, BrokerException.MINOR_FILTER_CANNOT_PROMOTE);
      }
   }

   /*
    * private helper.
    */
   private BrokerStackValue logicalOrHelper(BrokerStackValue val)
      throws BrokerException
   {
      BrokerStackValue result;

      result = new BrokerStackValue();
      switch (val.type)
      {
      case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
	 if (((Boolean)val.v).booleanValue())
	 {
	   result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
           result.v = Boolean.TRUE;
         } else {
           result.type = BrokerFilterCompiler.FIELD_TYPE_NULL;
         }
	 break;
      case BrokerFilterCompiler.FIELD_TYPE_NULL:
         result.type = BrokerFilterCompiler.FIELD_TYPE_NULL;
         break;
      default:
         throw new BrokerFilterRuntimeException(6025, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
     }
      return result;
   }

   /*
    * Calculate left value || right value
    */
    private BrokerStackValue logicalOr(BrokerStackValue left,
				      BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();

      if (left.type == BrokerFilterCompiler.FIELD_TYPE_NULL)
      {
	 return logicalOrHelper(right);
      }
      else
      if (right.type == BrokerFilterCompiler.FIELD_TYPE_NULL)
      {
	 return logicalOrHelper(left);
      }

      if (left.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN &&
	  right.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN)
      {
	 result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
	 result.v = new Boolean(((Boolean)left.v).booleanValue() ||
				((Boolean)right.v).booleanValue()
				);
	 return result;
      }
      else
      {
	 throw new BrokerFilterRuntimeException(7290, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }
   }

   /*
    * private helper.
    */
   private BrokerStackValue logicalAndHelper(BrokerStackValue val)
      throws BrokerException
   {
      BrokerStackValue result;

      result = new BrokerStackValue();
      switch (val.type)
      {
      case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
	 if (!((Boolean)val.v).booleanValue())
	 {
	   result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
           result.v = Boolean.FALSE;
         } else {
           result.type = BrokerFilterCompiler.FIELD_TYPE_NULL;
         }
	 break;
      case BrokerFilterCompiler.FIELD_TYPE_NULL:
         result.type = BrokerFilterCompiler.FIELD_TYPE_NULL;
         break;
      default:
         throw new BrokerFilterRuntimeException(6026, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
     }
      return result;
   }

   /*
    * Calculate left value && right value
    */
   private BrokerStackValue logicalAnd(BrokerStackValue left,
				      BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      if (left.type == BrokerFilterCompiler.FIELD_TYPE_NULL)
      {
	 return logicalAndHelper(right);
      }
      else
      if (right.type == BrokerFilterCompiler.FIELD_TYPE_NULL)
      {
	 return logicalAndHelper(left);
      }

      if (left.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN &&
	  right.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN)
      {
	 result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
	 result.v = new Boolean( ((Boolean)left.v).booleanValue() &&
	 			((Boolean)right.v).booleanValue());
	 return result;
      }
      else
      {
	// throw out bad value
         throw new BrokerFilterRuntimeException(7291, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }
   }


   /*
    * Calculate left value | right value
    */
   private BrokerStackValue bitwiseOr(BrokerStackValue left,
	                            BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = left.type;
      switch (result.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Integer(((byte)((Number)left.v).intValue() |
	                               (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Integer(((short)((Number)left.v).intValue() |
	                               (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Integer(((Number)left.v).intValue() |
					   ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Long(((Number)left.v).longValue() |
	                                   ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Character( (char) (((Character)left.v).charValue() |
                                                 ((Character)right.v).charValue()) );
            break;
         default:
            throw new BrokerFilterRuntimeException(7292, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate left value ^ right value
    */
   private BrokerStackValue bitwiseXOr(BrokerStackValue left,
			             BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = left.type;
      switch (result.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Integer(((byte)((Number)left.v).intValue() ^
	                               (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Integer(((short)((Number)left.v).intValue() ^
                                            ((short)((Number)right.v).intValue())));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Integer(((Number)left.v).intValue() ^
	       	                               ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Long(((Number)left.v).longValue() ^
                                           ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Character( (char) (((Character)left.v).charValue() ^
                                                  ((Character)right.v).charValue()) );
            break;
         default:
            throw new BrokerFilterRuntimeException(7993, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate left value &amp; right value
    */
   private BrokerStackValue bitwiseAnd(BrokerStackValue left,
			             BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = left.type;
      switch (result.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Integer(((byte)((Number)left.v).intValue() &
		           (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Integer(((short)((Number)left.v).intValue() &
                           ((short)((Number)right.v).intValue())));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Integer(((Number)left.v).intValue() &
				   ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Long(((Number)left.v).longValue() &
                                 ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Character( (char) (((Character)left.v).charValue() &
                                                  ((Character)right.v).charValue()) );
            break;
         default:
            throw new BrokerFilterRuntimeException(7294, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate left value &lt;&lt; right value
    */
   private BrokerStackValue leftShift(BrokerStackValue left,
			             BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = left.type;
      switch (result.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Integer(((byte)((Number)left.v).intValue() <<
                                        (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Integer(((short)((Number)left.v).intValue() <<
                                        (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Integer(((Number)left.v).intValue() <<
				   ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Long(((Number)left.v).longValue() <<
	       	                    (int) ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Character( (char) (((Character)left.v).charValue() <<
                                                  ((Character)right.v).charValue()) );
            break;
         default:
            throw new BrokerFilterRuntimeException(7295, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate left value &gt;&gt; right value
    */
   private BrokerStackValue rightShift(BrokerStackValue left,
			              BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = left.type;
      switch (result.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Integer(((byte)((Number)left.v).intValue() >>
                                        (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Integer(((short)((Number)left.v).intValue() >>
                                        (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Integer(((Number)left.v).intValue() >>
				   ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Long(((Number)left.v).longValue() >>
	       	                    (int) ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Character( (char) (((Character)left.v).charValue() >>
                                                  ((Character)right.v).charValue()) );
            break;
         default:
            throw new BrokerFilterRuntimeException(7296, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }


   // ************************* ARITHMETIC *************************

   /*
    * Calculate left value + right value
    */
   private BrokerStackValue add(BrokerStackValue left,
	                      BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = left.type;
      switch (result.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Integer(((byte)((Number)left.v).intValue() +
	                                (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
            result.v = new Integer(((short)((Number)left.v).intValue() +
                                        (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Integer(((Number)left.v).intValue() +
					   ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Long(((Number)left.v).longValue() +
	                                ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
	    result.v = new Float(((Number)left.v).floatValue() +
				       ((Number)right.v).floatValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	    result.v = new Double(((Number)left.v).doubleValue() +
					((Number)right.v).doubleValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Character( (char) (((Character)left.v).charValue() +
						  ((Character)right.v).charValue()) );
            break;
         case BrokerTypeDef.FIELD_TYPE_STRING:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
            result.v = (String)left.v + (String)right.v;
            break;
         default:
            throw new BrokerFilterRuntimeException(7297, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate left value - right value
    */
   private BrokerStackValue subtract(BrokerStackValue left,
	                           BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = left.type;
      switch (result.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Integer(((byte)((Number)left.v).intValue() -
				  (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Integer(((short)((Number)left.v).intValue() -
                                        (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Integer(((Number)left.v).intValue() -
					   ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Long(((Number)left.v).longValue() -
	                                ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
	    result.v = new Float(((Number)left.v).floatValue() -
	       			     ((Number)right.v).floatValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	    result.v = new Double (((Number)left.v).doubleValue() -
					 ((Number)right.v).doubleValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Character( (char) (((Character)left.v).charValue() -
						  ((Character)right.v).charValue()) );
            break;
         default:
            throw new BrokerFilterRuntimeException(7298, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate left value * right value
    */
   private BrokerStackValue multiply(BrokerStackValue left,
		                   BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = left.type;
      switch (result.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Integer(((byte)((Number)left.v).intValue() *
	                                (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Integer(((short)((Number)left.v).intValue() *
                                        (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Integer(((Number)left.v).intValue() *
					    ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Long(((Number)left.v).longValue() *
	                                ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
	    result.v = new Float (((Number)left.v).floatValue() *
				       ((Number)right.v).floatValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	    result.v = new Double(((Number)left.v).doubleValue() *
					    ((Number)right.v).doubleValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Character( (char) (((Character)left.v).charValue() *
						  ((Character)right.v).charValue()) );
            break;
         default:
            throw new BrokerFilterRuntimeException(7299, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }
      return result;
   }

   /*
    * Calculate left value / right value
    */
   private BrokerStackValue divide(BrokerStackValue left,
     	                         BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = left.type;
      try
      {
	 switch (result.type)
	 {
	  case BrokerTypeDef.FIELD_TYPE_BYTE:
             result.v = new Integer(((byte)((Number)left.v).intValue() /
	                                (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	     result.v = new Integer(((short)((Number)left.v).intValue() /
                                    (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
              result.v = new Integer(((Number)left.v).intValue() /
                                        ((Number)right.v).intValue());
              break;
           case BrokerTypeDef.FIELD_TYPE_LONG:
              result.v = new Long(((Number)left.v).longValue() /
                                      ((Number)right.v).longValue());
              break;
           case BrokerTypeDef.FIELD_TYPE_FLOAT:
              result.v = new Float(((Number)left.v).floatValue() /
                                         ((Number)right.v).floatValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	    result.v = new Double(((Number)left.v).doubleValue() /
				      ((Number)right.v).doubleValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Character( (char) (((Character)left.v).charValue() /
						 ((Character)right.v).charValue()) );
            break;
         default:
            throw new BrokerFilterRuntimeException(7300, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
         }  // end-switch
      }
      catch (ArithmeticException ex)
      {
         throw new BrokerFilterRuntimeException(7301, BrokerException.MINOR_FILTER_DIV_BY_ZERO);
      }
      return result; 
   }

   /*
    * Calculate left value % right value
    */
   private BrokerStackValue mod(BrokerStackValue left,
	                      BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = left.type;
      try
      {
      switch (result.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Integer(((byte)((Number)left.v).intValue() %
	                                (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Integer(((short)((Number)left.v).intValue() %
				    (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Integer(((Number)left.v).intValue() %
					((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Long(((Number)left.v).longValue() %
	                                ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Character( (char) (((Character)left.v).charValue() %
						  ((Character)right.v).charValue()) );
            break;
         default:
            throw new BrokerFilterRuntimeException(7302, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }  // end-switch
      }
      catch (ArithmeticException ex)
      {
         throw new BrokerFilterRuntimeException(7301, BrokerException.MINOR_FILTER_DIV_BY_ZERO);
      }

      return result; 
   }

   /*
    * Calculate -unary
    */
   private BrokerStackValue negate(BrokerStackValue unary)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = unary.type;
      switch (result.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Integer((byte)-((Number)unary.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Integer((short)-((Number)unary.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Integer(-((Number)unary.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Long(-((Number)unary.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
	    result.v = new Float(-((Number)unary.v).floatValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	    result.v = new Double(-((Number)unary.v).doubleValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Character( (char) (-((Character)unary.v).charValue()) );
            break;
         default:
            throw new BrokerFilterRuntimeException(7303, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }  // end-switch

      return result; 
   }


   /*
    * Calculate ~unary
    */
   private BrokerStackValue bitwiseNot(BrokerStackValue unary)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = unary.type;
      switch (result.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Integer((byte)~((Number)unary.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Integer((short)~((Number)unary.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Integer(~((Number)unary.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Long(~((Number)unary.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Character( (char) (~((Character)unary.v).charValue()) );
            break;
         default:
            throw new BrokerFilterRuntimeException(7304, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate !left value
    */
   private BrokerStackValue logicalNot(BrokerStackValue unary)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      if (unary.type != BrokerTypeDef.FIELD_TYPE_BOOLEAN)
      {
         // if not BOOLEAN generate an error !!!
         throw new BrokerFilterRuntimeException(7305, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      result.type = unary.type;
      result.v = new Boolean(!((Boolean)unary.v).booleanValue());

      return result;
   }


   // ******************* COMPARISONS ***********************

   /*
    * Calculate left value &lt; right value
    */
   private BrokerStackValue lessThan(BrokerStackValue left,
                                     BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      switch (left.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Boolean(((byte)((Number)left.v).intValue() <
	                                (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Boolean(((short)((Number)left.v).intValue() <
                                        (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Boolean(((Number)left.v).intValue() <
			                  ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Boolean(((Number)left.v).longValue() <
	        		       ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
	    result.v = new Boolean(((Number)left.v).floatValue() <
					 ((Number)right.v).floatValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	    result.v = new Boolean(((Number)left.v).doubleValue() <
	                                  ((Number)right.v).doubleValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Boolean(((Character)left.v).charValue() <
				  ((Character)right.v).charValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DATE:
	    BrokerDate dleft = new BrokerDate(((Long)left.v).longValue());
	    BrokerDate dright = new BrokerDate(((Long)right.v).longValue());

	    result.v = new Boolean ((dleft.compareTo(dright)) < 0);
            break;
         case BrokerTypeDef.FIELD_TYPE_STRING:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
	    result.v = new Boolean(compare((String)left.v, (String)right.v) < 0);
            break;
         default:
            throw new BrokerFilterRuntimeException(7306, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate left value &lt;= right value
    */
   private BrokerStackValue lessThanEqual(BrokerStackValue left,
                                     BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      switch (left.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Boolean(((byte)((Number)left.v).intValue() <=
	       	                         (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Boolean(((short)((Number)left.v).intValue() <=
                                         (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Boolean(((Number)left.v).intValue() <=
			                  ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Boolean(((Number)left.v).longValue() <=
	        		       ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
	    result.v = new Boolean(((Number)left.v).floatValue() <=
					 ((Number)right.v).floatValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	    result.v = new Boolean(((Number)left.v).doubleValue() <=
	                                  ((Number)right.v).doubleValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Boolean(((Character)left.v).charValue() <=
			          ((Character)right.v).charValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DATE:
	    BrokerDate dleft = new BrokerDate(((Long)left.v).longValue());
	    BrokerDate dright = new BrokerDate(((Long)right.v).longValue());

	    result.v = new Boolean (dleft.compareTo(dright) <= 0);
            break;
         case BrokerTypeDef.FIELD_TYPE_STRING:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
	    result.v = new Boolean(compare((String)left.v, (String)right.v) <= 0);
            break;
         default:
            throw new BrokerFilterRuntimeException(7307, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate left value &gt; right value
    */
   private BrokerStackValue greaterThan(BrokerStackValue left,
                                        BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      switch (left.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Boolean(((byte)((Number)left.v).intValue() >
                                         (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Boolean(((short)((Number)left.v).intValue() >
                                         (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Boolean(((Number)left.v).intValue() >
			                   ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Boolean(((Number)left.v).longValue() >
	        		       ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
	    result.v = new Boolean(((Number)left.v).floatValue() >
					 ((Number)right.v).floatValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	    result.v = new Boolean(((Number)left.v).doubleValue() >
	                                  ((Number)right.v).doubleValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Boolean(((Character)left.v).charValue() >
                                                             ((Character)right.v).charValue());
             break;
         case BrokerTypeDef.FIELD_TYPE_DATE:
            {
                BrokerDate dleft = new BrokerDate(((Long)left.v).longValue());
                BrokerDate dright = new BrokerDate(((Long)right.v).longValue());
                result.v = new Boolean (dleft.compareTo(dright) > 0);
            }
	    break;
         case BrokerTypeDef.FIELD_TYPE_STRING:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
	    result.v = new Boolean(compare((String)left.v, (String)right.v) > 0);
            break;
         default:
            throw new BrokerFilterRuntimeException(7308, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate left value &gt;= right value
    */
   private BrokerStackValue greaterThanEqual(BrokerStackValue left,
                                             BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      switch (left.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Boolean(((byte)((Number)left.v).intValue() >=
	       	                          (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Boolean(((short)((Number)left.v).intValue() >=
                                         (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Boolean(((Number)left.v).intValue() >=
			                   ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Boolean(((Number)left.v).longValue() >=
	        		       ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
	    result.v = new Boolean(((Number)left.v).floatValue() >=
					 ((Number)right.v).floatValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	    result.v = new Boolean(((Number)left.v).doubleValue() >=
	                                  ((Number)right.v).doubleValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Boolean(((Character)left.v).charValue() >=
				                       ((Character)right.v).charValue());
             break;
         case BrokerTypeDef.FIELD_TYPE_DATE:
            {
                BrokerDate dleft = new BrokerDate(((Long)left.v).longValue());
                BrokerDate dright = new BrokerDate(((Long)right.v).longValue());
                result.v = new Boolean (dleft.compareTo(dright) >= 0);
            }
	    break;
         case BrokerTypeDef.FIELD_TYPE_STRING:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
	    result.v = new Boolean(compare((String)left.v, (String)right.v) >= 0);
            break;
         default:
            throw new BrokerFilterRuntimeException(7309, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate left value == right value
    */
   private BrokerStackValue equal(BrokerStackValue left,
                                  BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      switch (left.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Boolean(((byte)((Number)left.v).intValue() ==
                                         (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Boolean(((short)((Number)left.v).intValue() ==
                                         (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Boolean(((Number)left.v).intValue() ==
			                   ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Boolean(((Number)left.v).longValue() ==
	        		       ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
	    result.v = new Boolean(((Number)left.v).floatValue() ==
					 ((Number)right.v).floatValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	    result.v = new Boolean(((Number)left.v).doubleValue() ==
	                                  ((Number)right.v).doubleValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Boolean(((Character)left.v).charValue() ==
                                                             ((Character)right.v).charValue());
             break;
         case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
            result.v = new Boolean(((Boolean)left.v).booleanValue() ==
                                                             ((Boolean)right.v).booleanValue());
             break;
         case BrokerTypeDef.FIELD_TYPE_DATE:
            {
                BrokerDate dleft = new BrokerDate(((Long)left.v).longValue());
                BrokerDate dright = new BrokerDate(((Long)right.v).longValue());
                result.v = new Boolean (dleft.equals(dright));
            }
	    break;
         case BrokerTypeDef.FIELD_TYPE_STRING:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
	    result.v = new Boolean(compare((String)left.v, (String)right.v) == 0);
            break;
         default:
            throw new BrokerFilterRuntimeException(7310, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }


   /*
    * Calculate left value != right value
    */
   private BrokerStackValue notEqual(BrokerStackValue left,
	                            BrokerStackValue right)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      switch (left.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
	    result.v = new Boolean(((byte)((Number)left.v).intValue() !=
                                         (byte)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
	    result.v = new Boolean(((short)((Number)left.v).intValue() !=
                                        (short)((Number)right.v).intValue()));
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
	    result.v = new Boolean(((Number)left.v).intValue() !=
					 ((Number)right.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
	    result.v = new Boolean(((Number)left.v).longValue() !=
			                       ((Number)right.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
	    result.v = new Boolean(((Number)left.v).floatValue() !=
					 ((Number)right.v).floatValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	    result.v = new Boolean(((Number)left.v).doubleValue() !=
	                                  ((Number)right.v).doubleValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Boolean(((Character)left.v).charValue() !=
                                                             ((Character)right.v).charValue());
             break;
         case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
            result.v = new Boolean(((Boolean)left.v).booleanValue() !=
                                                             ((Boolean)right.v).booleanValue());
             break;
         case BrokerTypeDef.FIELD_TYPE_DATE:
            {
                BrokerDate dleft = new BrokerDate(((Long)left.v).longValue());
                BrokerDate dright = new BrokerDate(((Long)right.v).longValue());
                result.v = new Boolean (! dleft.equals(dright));
            }
	    break;
         case BrokerTypeDef.FIELD_TYPE_STRING:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
		result.v = new Boolean(compare((String)left.v,
		                     (String)right.v) != 0);
		break;
	 default:
	    throw new BrokerFilterRuntimeException(7311, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }
      return result;
   }

   // ************* FUNCTIONS ********************

   private boolean hasNullValue(BrokerStackValue[] values) {
     for (int i = 0; i < values.length; i++) {
       if (values[i].type == BrokerFilterCompiler.FIELD_TYPE_NULL) {
         return true;
       }
     }
     return false;
   }
   private void executeFunction(BrokerEvent event, 
	                        int functionId, 
	                        BrokerStackValue[] stack, 
	                        BrokerIntHolder stackIndex)
      throws BrokerException
   {
      BrokerStackValue result;
      BrokerStackValue[] val;
      boolean hasNull = false;

      // pop and check the arguments
      switch (functionId)
      {
         case BrokerFilterCompiler.FUNC_CHARAT: // charAt
            val = new BrokerStackValue[2];
	    val[1] = popValue(stack, stackIndex);
	    val[0] = popValue(stack, stackIndex);
            hasNull = hasNullValue(val);
            if (hasNull) {
              break;
            }
            if (!BrokerFilter.isString(val[0].type) || val[1].type != BrokerTypeDef.FIELD_TYPE_INT) {
              throw new BrokerFilterRuntimeException(7312, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
            }
            break;
           case BrokerFilterCompiler.FUNC_CONTAINS: // contains
           case BrokerFilterCompiler.FUNC_ENDSWITH: // endsWith
           case BrokerFilterCompiler.FUNC_REGEXPMATCH: // regexpMatch
           case BrokerFilterCompiler.FUNC_STARTSWITH: // startsWith
             val = new BrokerStackValue[2];
             val[1] = popValue(stack, stackIndex);
             val[0] = popValue(stack, stackIndex);
             hasNull = hasNullValue(val);
             if (hasNull) {
               break;
             }
             if (!BrokerFilter.isString(val[1].type) &&
                 !((functionId == BrokerFilterCompiler.FUNC_REGEXPMATCH &&
                   val[1].type == BrokerFilterCompiler.FIELD_TYPE_REGEXP))) {
                 throw new BrokerFilterRuntimeException(7314, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
             }
             if (!BrokerFilter.isString(val[0].type)) {
                 throw new BrokerFilterRuntimeException(7315, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
             }
             break;
         case BrokerFilterCompiler.FUNC_SUBSTRING: // substring
            val = new BrokerStackValue[3];
	    val[2] = popValue(stack, stackIndex);
            val[1] = popValue(stack, stackIndex);
	    val[0] = popValue(stack, stackIndex);
            hasNull = hasNullValue(val);
            if (hasNull) {
              break;
            }
            if (!BrokerFilter.isString(val[0].type) || val[1].type != BrokerTypeDef.FIELD_TYPE_INT || val[2].type != BrokerTypeDef.FIELD_TYPE_INT) {
              throw new BrokerFilterRuntimeException(7313, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
            }
            break;
         case BrokerFilterCompiler.FUNC_TOLOWERCASE: // toLowerCase
         case BrokerFilterCompiler.FUNC_TOUPPERCASE: // toUpperCase
            val = new BrokerStackValue[1];
	    val[0] = popValue(stack, stackIndex);
            hasNull = hasNullValue(val);
            if (hasNull) {
              break;
            }
            if (!BrokerFilter.isString(val[0].type) && !BrokerFilter.isChar(val[0].type)) {
              throw new BrokerFilterRuntimeException(7316, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
            }
            break;
         case BrokerFilterCompiler.FUNC_TOSTRING: // toString
         case BrokerFilterCompiler.FUNC_TOINT: // toInt
         case BrokerFilterCompiler.FUNC_TOLONG: // toLong
         case BrokerFilterCompiler.FUNC_TODOUBLE: // toDouble
         case BrokerFilterCompiler.FUNC_PRINT: // print
         case BrokerFilterCompiler.FUNC_TOLOCALIZEDSTRING: // toLocalizedString
         case BrokerFilterCompiler.FUNC_ISSET: // isSet
            val = new BrokerStackValue[1];
	    val[0] = popValue(stack, stackIndex);
            hasNull = hasNullValue(val);
            break;
        case BrokerFilterCompiler.FUNC_DATE1: // date(year, month, day)
            val = new BrokerStackValue[3];
	    val[2] = popValue(stack, stackIndex);
            val[1] = popValue(stack, stackIndex);
	    val[0] = popValue(stack, stackIndex);
            hasNull = hasNullValue(val);
	    if (hasNull) {
	      break;
	    }
            for (int i = 0; i < val.length; i++) { 
              if (val[i].type != BrokerTypeDef.FIELD_TYPE_INT) { 
	        throw new BrokerFilterRuntimeException(7340, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE); 
              } 
	    } 
            break;
        case BrokerFilterCompiler.FUNC_DATE2: // date(year, month, day, hour, minute, second, msec)
            val = new BrokerStackValue[7];
	    val[6] = popValue(stack, stackIndex);
            val[5] = popValue(stack, stackIndex);
	    val[4] = popValue(stack, stackIndex);
	    val[3] = popValue(stack, stackIndex);
            val[2] = popValue(stack, stackIndex);
	    val[1] = popValue(stack, stackIndex);
	    val[0] = popValue(stack, stackIndex);
	    hasNull = hasNullValue(val);
            if (hasNull) {
              break;
            }
            for (int i = 0; i < val.length; i++) { 
              if (val[i].type != BrokerTypeDef.FIELD_TYPE_INT) { 
	        throw new BrokerFilterRuntimeException(7341, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE); 
              } 
	    } 
            break;
         default:
            throw new BrokerFilterRuntimeException(7317, BrokerException.MINOR_FILTER_UNEXPECTED_FUNC);
      }
      if (hasNull) {
        result = new BrokerStackValue();
        result.type = BrokerFilterCompiler.FIELD_TYPE_NULL;
        pushValue(result, stack, stackIndex);
        return;
      }
      switch (functionId)
       {
          case BrokerFilterCompiler.FUNC_CHARAT:
	    result = charAt(val[0], val[1]);
             break;
          case BrokerFilterCompiler.FUNC_CONTAINS:
	    result = contains(val[0], val[1]);
             break;
	  case BrokerFilterCompiler.FUNC_ENDSWITH:
	    result = endsWith(val[0], val[1]);
             break;
          case BrokerFilterCompiler.FUNC_REGEXPMATCH:
	    result = regexpMatch(val[0], val[1]);
             break;
	  case BrokerFilterCompiler.FUNC_STARTSWITH:
	    result = startsWith(val[0], val[1]);
             break;
	  case BrokerFilterCompiler.FUNC_SUBSTRING:
	    result = substring(val[0], val[1], val[2]);
             break;
          case BrokerFilterCompiler.FUNC_TOLOWERCASE:
	    result = toLowerCase(val[0]);
             break;
          case BrokerFilterCompiler.FUNC_TOUPPERCASE:
	    result = toUpperCase(val[0]);
             break;
	  case BrokerFilterCompiler.FUNC_TOSTRING:
	    result = toString(val[0]);
             break;
          case BrokerFilterCompiler.FUNC_TOINT:
	    result = toInt(val[0]);
             break;
          case BrokerFilterCompiler.FUNC_TOLONG:
	    result = toLong(val[0]);
             break;
          case BrokerFilterCompiler.FUNC_TODOUBLE:
	    result = toDouble(val[0]);
             break;
	  case BrokerFilterCompiler.FUNC_PRINT:
	    result = print(val[0]);
             break;
	  case BrokerFilterCompiler.FUNC_DATE1:
	    result = date(val[0], val[1], val[2]);
             break;
	  case BrokerFilterCompiler.FUNC_DATE2:
	    result = date(val[0], val[1], val[2], val[3],
			val[4], val[5], val[6]);
             break;
          case BrokerFilterCompiler.FUNC_TOLOCALIZEDSTRING:
	    result = toLocalizedString(val[0]);
             break;
	  case BrokerFilterCompiler.FUNC_ISSET:
             result = isSet(event, val[0]);
             break;
         default:
            throw new BrokerFilterRuntimeException(7318, BrokerException.MINOR_FILTER_UNEXPECTED_FUNC);
      }
      if (hasNull == true) {
        result.type = BrokerFilterCompiler.FIELD_TYPE_NULL;
      }
      pushValue(result, stack, stackIndex);
   }

   /*
    * Calculate String.charAt(Integer)
    */
    private BrokerStackValue charAt(BrokerStackValue lval, 
	                            BrokerStackValue rval)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      String str = (String)lval.v;
      int index = ((Integer)rval.v).intValue();
      int str_length;

      str_length = str.length();
      result.type = BrokerTypeDef.FIELD_TYPE_CHAR;

      if (str_length == 0) 
      {
        result.v = new Character('\u0000');
      } else {
        if (index >= 0 && index < str_length)
        {
          result.v = new Character(str.charAt(index));
        } else {
          throw new BrokerFilterRuntimeException(9283, BrokerException.MINOR_FILTER_INVALID_VALUE);
        }
      }
 
      return result;
   }

   // String.indexOf(String) != -1
   private BrokerStackValue contains(BrokerStackValue lval, BrokerStackValue rval)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      result.v = new Boolean(((String)lval.v).indexOf((String)rval.v) != -1);
      return result;
   }

   // String.endsWith(String) 
   private BrokerStackValue endsWith(BrokerStackValue lval, BrokerStackValue rval)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      result.v = new Boolean(((String)lval.v).endsWith((String)rval.v));
      return result;
   }

   // Regexp.exec(String) 
   private BrokerStackValue regexpMatch(BrokerStackValue lval, BrokerStackValue rval)
      throws BrokerException
   {
     Regexp r;
     try {
       if (rval.type == BrokerFilterCompiler.FIELD_TYPE_REGEXP)
       {
         int[] info = (int[])rval.v;
         int index = info[0];
         int len = info[1];
         r = new Regexp(this.code, index, len);
       } else {
         r = new Regexp((String)rval.v);
       }
     } catch (RegexpException ex) {
       throw new BrokerFilterRuntimeException(7319, BrokerException.MINOR_FILTER_REGEXP, ex.getMessage());
     }
     boolean status;
     try {
       status = r.exec((String)lval.v, 0);
     } catch (RegexpException ex) {
       throw new BrokerFilterRuntimeException(7320, BrokerException.MINOR_FILTER_REGEXP, ex.getMessage());
     }
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
     result.v = new Boolean(status);
     return result;
   }

   // String.startsWith(String) 
   private BrokerStackValue startsWith(BrokerStackValue lval, BrokerStackValue rval)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      result.v = new Boolean(((String)lval.v).startsWith((String)rval.v));
      return result;
   }

   // String.substring(int, int) 
   private BrokerStackValue substring(BrokerStackValue lval, 
	                              BrokerStackValue rval,
	                              BrokerStackValue rval2)
      throws BrokerException
   {
      String str;
      int str_length;
      BrokerStackValue result = new BrokerStackValue();
      str = (String)lval.v;
      // Get the string length.
      str_length = str.length();

      result.type = BrokerTypeDef.FIELD_TYPE_STRING;
      int i1 = ((Integer)rval.v).intValue();
      int i2 = ((Integer)rval2.v).intValue();

      if (i2 == -1) {
        i2 = str_length;
      }
      //For string, 0 <= i1 <= i2 <= length
      if (i1 >= 0 && i2 >= 0 && i1 <= str_length && i2 <= str_length && i1 <= i2) {
        result.v = str.substring(i1, i2);
      } else {
          throw new BrokerFilterRuntimeException(9282, BrokerException.MINOR_FILTER_INVALID_VALUE);
      }
      return result;
   }

   // toLowerCase
   private BrokerStackValue toLowerCase(BrokerStackValue lval)
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = lval.type;
      if (BrokerFilter.isString(lval.type)) {
        result.v = ((String)lval.v).toLowerCase();
      } else if (BrokerFilter.isChar(lval.type)) {
        char c = ((Character)lval.v).charValue(); 
        result.v = new Character(Character.toLowerCase(c));
      } 
      return result;
   }

   // toUpperCase
   private BrokerStackValue toUpperCase(BrokerStackValue lval)
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = lval.type;
      if (BrokerFilter.isString(lval.type)) {
        result.v = ((String)lval.v).toUpperCase();
      } else if (BrokerFilter.isChar(lval.type)) {
        char c = ((Character)lval.v).charValue(); 
        result.v = new Character(Character.toUpperCase(c));
      } 
      return result;
   }

   // toString
   private BrokerStackValue toString(BrokerStackValue val)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_STRING;
      switch (val.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
            result.v = Integer.toString((int)(byte)((Integer)val.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
            result.v = Integer.toString((int)(short)((Integer)val.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
            result.v = ((Integer)val.v).toString();
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
            result.v = ((Long)val.v).toString();
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
            result.v = toLocaleRadix (((Float)val.v).toString());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
            result.v = toLocaleRadix (((Double)val.v).toString());
            break;
         case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
            result.v = ((Boolean)val.v).toString();
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = ((Character)val.v).toString();
            break;
         case BrokerTypeDef.FIELD_TYPE_STRING:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
            result.v = val.v;
            break;
         case BrokerTypeDef.FIELD_TYPE_DATE:
            {
               BrokerDate date = new BrokerDate(((Long)val.v).longValue());
               result.v = date.toString();
            }
            break;
         default:
            throw new BrokerFilterRuntimeException(7321, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }
      return result;
   }

   // toLoacalizedString
   private BrokerStackValue toLocalizedString(BrokerStackValue val)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_STRING;
      switch (val.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
            result.v = Integer.toString((int)(byte)((Integer)val.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_SHORT:
            result.v = Integer.toString((int)(short)((Integer)val.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_INT:
            result.v = ((Integer)val.v).toString();
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
            result.v = ((Long)val.v).toString();
            break;
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
            result.v = toLocaleRadix (((Float)val.v).toString());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
            result.v = toLocaleRadix (((Double)val.v).toString());
            break;
         case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
            result.v = ((Boolean)val.v).toString();
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = ((Character)val.v).toString();
            break;
         case BrokerTypeDef.FIELD_TYPE_STRING:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
            result.v = val.v;
            break;
         case BrokerTypeDef.FIELD_TYPE_DATE:
            {
               BrokerDate date = new BrokerDate(((Long)val.v).longValue());
               result.v = date.toString();
            }
            break;
         default:
            throw new BrokerFilterRuntimeException(6173, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }
      return result;
   }

   /*
    * Calculate (int) left value
    */
   private BrokerStackValue toInt(BrokerStackValue val)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_INT;
      switch (val.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
         case BrokerTypeDef.FIELD_TYPE_SHORT:
         case BrokerTypeDef.FIELD_TYPE_INT:
            // already held as an Integer object, reuse it
            result.v = val.v;
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
            result.v = new Integer(((Number)val.v).intValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
            result.v = new Integer(((Boolean)val.v).booleanValue() ? 1 : 0);
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Integer(((Character)val.v).charValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_STRING:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
         {
            BrokerLongHolder integral = new BrokerLongHolder();
            BrokerDoubleHolder floating = new BrokerDoubleHolder();
            BrokerIntHolder extent = new BrokerIntHolder();
            int type;
            type = Parser.parseNumber((String)val.v, 0, integral, floating, 
		   extent, false);
	    if (extent.value != ((String)val.v).length()) 
            {
               throw new BrokerFilterRuntimeException(7322, BrokerException.MINOR_FILTER_INVALID_VALUE, "toInt");
            }
            if (type == Parser.NUM_32) {
               result.v = new Integer((int)integral.value);
            } else if (type == Parser.NUM_64) {
               result.v = new Integer((int)integral.value);
            } else if (type == Parser.NUM_FLOAT) {
               result.v = new Integer((int)floating.value);
            } else {
               throw new BrokerFilterRuntimeException(7323, BrokerException.MINOR_FILTER_INVALID_VALUE, "toInt");
            }
            break;
         }
         default:
            throw new BrokerFilterRuntimeException(7324, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate (Long) left value
    */
   private BrokerStackValue toLong(BrokerStackValue val)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_LONG;
      switch (val.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
         case BrokerTypeDef.FIELD_TYPE_SHORT:
         case BrokerTypeDef.FIELD_TYPE_INT:
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
            result.v = new Long(((Number)val.v).longValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_LONG:
            // already a Long object, reuse it
            result.v = val.v;
            break;
         case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
            result.v = new Long(((Boolean)val.v).booleanValue() ? 1L : 0L);
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Long(((Character)val.v).charValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_STRING:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
         {
            BrokerLongHolder integral = new BrokerLongHolder();
            BrokerDoubleHolder floating = new BrokerDoubleHolder();
            BrokerIntHolder extent = new BrokerIntHolder();
            int type;
            type = Parser.parseNumber((String)val.v, 0, integral, floating, 
		   extent, false);
	    if (extent.value != ((String)val.v).length()) 
            {
               throw new BrokerFilterRuntimeException(7325, BrokerException.MINOR_FILTER_INVALID_VALUE, "toLong");
            }
            if (type == Parser.NUM_32) {
               result.v = new Long(integral.value);
            } else if (type == Parser.NUM_64) {
               result.v = new Long(integral.value);
            } else if (type == Parser.NUM_FLOAT) {
               result.v = new Long((long)floating.value);
            } else {
               throw new BrokerFilterRuntimeException(7326, BrokerException.MINOR_FILTER_INVALID_VALUE, "toLong");
            }
            break;
         }
         default:
            throw new BrokerFilterRuntimeException(7327, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate (double) left value
    */
   private BrokerStackValue toDouble(BrokerStackValue val)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_DOUBLE;
      switch (val.type)
      {
         case BrokerTypeDef.FIELD_TYPE_BYTE:
         case BrokerTypeDef.FIELD_TYPE_SHORT:
         case BrokerTypeDef.FIELD_TYPE_INT:
         case BrokerTypeDef.FIELD_TYPE_LONG:
         case BrokerTypeDef.FIELD_TYPE_FLOAT:
            result.v = new Double(((Number)val.v).doubleValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_DOUBLE:
            // already a Double object, reuse it
            result.v = val.v;
            break;
         case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
            result.v = new Double(((Boolean)val.v).booleanValue() ? 1.0 : 0.0);
            break;
         case BrokerTypeDef.FIELD_TYPE_CHAR:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            result.v = new Double(((Character)val.v).charValue());
            break;
         case BrokerTypeDef.FIELD_TYPE_STRING:
         case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
         {
            BrokerLongHolder integral = new BrokerLongHolder();
            BrokerDoubleHolder floating = new BrokerDoubleHolder();
            BrokerIntHolder extent = new BrokerIntHolder();
            int type;
            String s = fromLocaleRadix((String)val.v);
            type = Parser.parseNumber(s, 0, integral, floating, extent, false);
	    if (extent.value != ((String)val.v).length()) 
            {
               throw new BrokerFilterRuntimeException(7328, BrokerException.MINOR_FILTER_INVALID_VALUE, "toDouble");
            }
            if (type == Parser.NUM_32) {
               result.v = new Double(integral.value);
            } else if (type == Parser.NUM_64) {
               result.v = new Double(integral.value);
            } else if (type == Parser.NUM_FLOAT) {
               result.v = new Double(floating.value);
            } else {
               throw new BrokerFilterRuntimeException(7329, BrokerException.MINOR_FILTER_INVALID_VALUE, "toDouble");
            }
            break;
         }
         default:
            throw new BrokerFilterRuntimeException(7330, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }

      return result;
   }

   /*
    * Calculate Date(year, month, day)
    */
   private BrokerStackValue date(BrokerStackValue year, 
	                         BrokerStackValue month,
	                         BrokerStackValue day)
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_DATE;
      BrokerDate date = new BrokerDate( 
	    ((Integer)year.v).intValue(),
            ((Integer)month.v).intValue(),
            ((Integer)day.v).intValue());
      result.v = new Long(date.getPacked());

      return result;
   }

   /*
    * Calculate Date(yr, mo, day, h, mi, s, ms)
    */
   private BrokerStackValue date(BrokerStackValue year, 
	                         BrokerStackValue month, 
	                         BrokerStackValue day, 
	                         BrokerStackValue hour, 
	                         BrokerStackValue minute, 
	                         BrokerStackValue second, 
	                         BrokerStackValue millisecond)
   {
      BrokerStackValue result = new BrokerStackValue();
      result.type = BrokerTypeDef.FIELD_TYPE_DATE;
      BrokerDate date = new BrokerDate( 
	    ((Integer)year.v).intValue(),
            ((Integer)month.v).intValue(),
            ((Integer)day.v).intValue(),
            ((Integer)hour.v).intValue(),
            ((Integer)minute.v).intValue(),
            ((Integer)second.v).intValue(),
            ((Integer)millisecond.v).intValue()
         );
      result.v = new Long(date.getPacked());
      return result;
   }

   /*
    * Calculate print
    */
   private BrokerStackValue print(BrokerStackValue val)
      throws BrokerException
   {
      // print out message parameter
      BrokerStackValue result = toString(val);
      System.out.println(result.v);
      result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      result.v = Boolean.TRUE;
      return result;
   }

   /*
    * Calculate isSet
    */
   private BrokerStackValue isSet(BrokerEvent event, 
                                  BrokerStackValue val)
      throws BrokerException
   {
      BrokerStackValue result = new BrokerStackValue();
      if (val.type != BrokerTypeDef.FIELD_TYPE_STRING) 
      {
         throw new BrokerFilterRuntimeException(6027, BrokerException.MINOR_FILTER_UNEXPECTED_TYPE);
      }
      result.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      try
      {
         if (event.isFieldSet((String)val.v))
         {
           result.v = Boolean.TRUE;
         } else {
           result.v = Boolean.FALSE;
         }
      }
      catch (BrokerException ex)
      {
         if (ex instanceof BrokerFieldNotFoundException || 
             ex instanceof BrokerInvalidFieldNameException)
         {
            result.v = Boolean.FALSE;
         } else {
            throw ex;
         }
      }
      return result;
   }


  /*** END functions ***/

   // *******************************************************************
   //  Private methods for code extraction and execution
   // *******************************************************************

   // get a field name from the bytecode and move the pointer past it
  private String getField(BrokerIntHolder indexHolder)
  {
    int index = indexHolder.value;

    // get the type of the value
    short type = (short)(unpackShort(index) & ~TYPE_MASK);
    if (!isString(type))
    {
       System.err.println("Unexpected type in printField: " + type);
       indexHolder.value = index + 8;
       return "";
    }
    index += 2;

    // get the length the string 
    int len = unpackShort(index);
    index += 2;

    // translate in a Broker string
    String fieldName = unpackString(index, len);
    // pad bytes...
    index += align(len * 2, 4);
    indexHolder.value = index;
    return fieldName;
  }

  // get ID of operator from bytecode based on length and increase
  // pointer by a fixed amount (i.e. 4 bytes)
  private int getOp(BrokerIntHolder indexHolder)
  {
    int index = indexHolder.value;
    // increase pointer and get the operator ID
    short type = (short)(unpackShort(index) & ~TYPE_MASK);
    index += 4;
    indexHolder.value = index;
    return (int)type;
  }

   // get the value from the byte code
   private BrokerStackValue getValue(BrokerIntHolder indexHolder)
   {
      BrokerStackValue val = new BrokerStackValue();
      int index = indexHolder.value;


      // the value type is in the low bits of the header
      val.type = (short)(unpackShort(index) & ~TYPE_MASK);
      // increase pointer to go past the header
      index += 4;

      switch (val.type)
      {
          case BrokerTypeDef.FIELD_TYPE_BYTE:
	     val.v = new Integer(unpackByte(index));
             // only 1 byte used, but 4 bytes reserved
             index += 4;
             break;

          case BrokerTypeDef.FIELD_TYPE_SHORT:
	     val.v = new Integer(unpackShort(index));
             // only 2 bytes used, but 4 bytes reserved
             index += 4;
             break;

          case BrokerTypeDef.FIELD_TYPE_INT:
	     val.v = new Integer(unpackInteger(index));
             index += 4;
             break;

          case BrokerTypeDef.FIELD_TYPE_LONG:
	     val.v = new Long(unpackLong(index));
             index += 8;
             break;

          case BrokerTypeDef.FIELD_TYPE_FLOAT:
	      val.v = new Float(unpackFloat(index));
             index += 4;
             break;

          case BrokerTypeDef.FIELD_TYPE_DOUBLE:
	      val.v = new Double(unpackDouble(index));
             index += 8;
             break;

          case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
	      val.v = (unpackByte(index) != 0) ? Boolean.TRUE : Boolean.FALSE;
             // only 1 byte used, but 4 bytes reserved
             index += 4;
            break;

        case BrokerTypeDef.FIELD_TYPE_DATE:
	     val.v = new Long(unpackLong(index));
             index += 8;
            break;

        case BrokerTypeDef.FIELD_TYPE_CHAR:
        case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
	      val.v = new Character(unpackChar(index));
             // only 2 bytes used, but 4 bytes reserved
             index += 4;
            break;

          case BrokerTypeDef.FIELD_TYPE_STRING:
          case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
            {
               // get string len and unpack 
               int len = unpackShort(index - 2);
	       val.v = unpackString(index, len);
               index += align(len * 2, 4);
               break;
            }

        case BrokerFilterCompiler.FIELD_TYPE_REGEXP:
            {
              // get regexp len
              int rlen = unpackShort(index - 2);
              // the "value" in this case will be the index in the array
              int [] info = new int[2];
              info[0] = index;
              info[1] = rlen;
              val.v = info;
              index += align(rlen, 4);
              break;
            }

          default:
         {
             System.err.println("Unsupported type: " + val.type);
             indexHolder.value = index;
             return val;
         }
     }  // end-switch

      indexHolder.value = index;
      return val;
   }

    static boolean isString(short type)
    {
       return type == BrokerTypeDef.FIELD_TYPE_STRING || type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING;
    }

    static boolean isChar(short type)
    {
       return type == BrokerTypeDef.FIELD_TYPE_CHAR || type == BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR;
    }

    static boolean typesEqual(short t1, short t2)
    {
       if (t1 == t2) {
          return true;
       }   
       if (isString(t1)) {
          return isString(t2);
       }   
       if (isChar(t1)) {
          return isChar(t2);
       }   
       return false;                                          
    }

    /*
     * Compare strings using locale specific comparison, when available.
     */
    private int compare(String s1, String s2)
    {
       if (collator != null) {
	 return collator.compare(s1, s2);
       } else {
         return s1.compareTo(s2);
       }
    }

    /** Convert radix to locale specified character.
     */
    private String toLocaleRadix(String s)
    {
       if (radixChar == '.') {
	 return s;
       } else {
	 return replace(s, '.', radixChar);
       }
    }

    /** Convert radix to decimal point.
     */
    private String fromLocaleRadix(String s)
    {
       if (radixChar == '.') {
	 return s;
       } else {
	 return replace(s, radixChar, '.');
       }
    }

    // return a new string with newch substituted for any occurrance of oldch.
    private String replace(String s, char oldch, char newch) {
      if (s.indexOf(oldch) == -1) {
	return s;
      }

      int len = s.length();
      char [] arr = new char[len];
      for (int i = 0; i < len; i++) {
	char c = s.charAt(i);
	if (c == oldch) {
	  c = newch;
	}
	arr [i] = c;
      }      

      return new String(arr);
    }

   // *******************************************************************
   //  Private fields for filter code and execution
   // *******************************************************************

  private byte[] code;
  private int length;
  private int max;

  private String expr;
  private String event_name; 
   private Collator collator;
   private char radixChar = '.';

  private static String FILTER_STRING = null;
  private static String FILTER_ET_STRING = null;
  private static String FILTER_FILTER_STRING = null;


  // mask used to determine if code[i] is referring to a VALUE (i.e.
  // constant value associated with event)
  private static final short VALUE_MASK = 0x0;
  // mask used to determine if code[i] is referring to a JMP
  private static final short JMP_MASK = (short)(0x1 << 13);
  // mask used to determine if code[i] is referring to a FUNCTION
  private static final short FUNC_MASK = (short)(0x2 << 13);
  // mask used to determine if code[i] is referring to a FIELD BrokerValue
  private static final short FIELD_MASK = (short)(0x4 << 13);
  // mask used to determine if code[i] is referring to a OP
  private static final short OP_MASK = (short)(0x6 << 13);
  // all the mask bits of a code element header
  private static final short TYPE_MASK = (short)(0x7 << 13);

  // length in bytes of a jmp opcode in the byte-code
  private static int JMP_LENGTH = 4;
  // bits of a jmp opcode holding the jump address
  private static int JMP_ADDRESS_MASK = 0xffffff;

  // fixed size of the stack
  private static final int  STACKSIZE = 128;

  private static final String unexpectedType =
    "Unexpected type for operation.";

  private static final int FILTER_CODE_VERSION = 17;

  private static BrokerTypeDef emptyTypeDef = null;
}
