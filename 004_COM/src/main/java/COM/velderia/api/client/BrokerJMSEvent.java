package COM.velderia.api.client;

import java.io.Serializable;
import java.util.Locale;

public class BrokerJMSEvent extends BrokerEvent  implements Serializable
{

	int age = 0;

	public BrokerJMSEvent(BrokerClient client,String type) 
	throws BrokerException
	{		
		super(client,type);			
	}

	public BrokerJMSEvent(BrokerClient client,String type,Class the_class)
	throws BrokerException
	{		
		super(client,type,the_class);		
		
	}

	public BrokerJMSEvent(BrokerClient client,String type,Object source)
	throws BrokerException
	{		
		super(client,type,source);		
	}

	// Used internally only
	BrokerJMSEvent(BrokerClient client,String type,boolean unused)
	throws BrokerException
	{		
		super(client,type,unused);		
	}

	public BrokerJMSEvent(BrokerJMSEvent be)
	throws BrokerException
	{		
		super(be);		
	}


	/// Gets the event id, or 0 if the wire data cannot be unpacked.
	@Override
	public long getEventId()
	{
		// Lazy unpacking, the pattern used throughout this class: while wire_event is non-null it
		// is the only copy of the event. The first access unpacks it into native_event and then
		// sets wire_event to null, so later calls read native_event only. native_event is assigned
		// before wire_event is cleared, so if the unpack throws, the packed bytes stay in place.
		if(wire_event!=null)
		{
			try{
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
				return native_event.getEventId();
			}
			catch(BrokerException ex) {
				// An unpack failure is reported as id 0 instead of an exception. wire_event is
				// left set, so the next call tries the unpack again.
				return 0L;
			}
		}
		// Assumes native_event was set when the event was built or unpacked earlier.
		return native_event.getEventId();
	}

	/// Sets the event id.
	@Override
	void setEventId(long event_id)
	throws BrokerException
	{
		if(wire_event!=null)
		{
			try {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
			catch(BrokerException ex) {
				throw ex;
			}
		}
		native_event.setEventId(event_id);
	}
	
	// JMS comform event field APIs	
	

	/** Gets the type of a field in the event.
      * Use "_env.field_name" to get the type of a field in the envelope.
      * @param field_name The name of the field to look for.
      * @return The type of the field as reported by the native event.
      * @exception BrokerException If the event cannot be unpacked or the native event rejects the field.
      */
      @Override
      public short getFieldType(String field_name)
      throws BrokerException
      {
			if(wire_event!=null)
			{
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}		
			return native_event.getFieldType(field_name);
		}


	// ==================================================================
     

	/** Sets the field to a Byte value.
	  * @param field_name The name of the field.
	  * @param value The Byte value to set the field to.
	  * @exception BrokerException If the native event rejects the field or value.
	  */
	@Override
	public void setByteField(String field_name,byte value)
	throws BrokerException
	{
		try
		{
			setFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_BYTE, new Byte(value));
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setByteField");
			throw ex;
		}
	}
	/**
	  * Sets the field to a short value. 
	  * @param field_name The name of the field.
	  * @param value The short value to set the field to.
	  * @exception BrokerException If the native event rejects the field or value.
	  */
	@Override
	public void setShortField(String field_name,short value)
	throws BrokerException
	{
		String temp_field_name = field_name;
		try
		{
			setFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_SHORT, new Short(value));
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setShortField");
			throw ex;
		}
	}
	/** Sets the field to an int value.
      * @param field_name The name of the field.
      * @param value  The int value to set the field to.
      * @exception BrokerException If the native event rejects the field or value.
      */
	@Override
	public void setIntegerField(String field_name,int value)
	throws BrokerException
	{
		String temp_field_name = field_name;
		try
		{
			Object val = new Integer(value);			
			setFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_INT,val);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setIntegerField");
			throw ex;
		}
	}
	/** Sets the field to a long value.
      * @param field_name The name of the field.
      * @param value The long value to set the field to.
      * @exception BrokerException If the native event rejects the field or value.
      */
	@Override
	public void setLongField(String field_name,long value)
	throws BrokerException
	{
		String temp_field_name = field_name;
		Object val = new Long(value);
		try
		{
			setFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_LONG, val);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setLongField");
			throw ex;
		}
	}
	/** Sets the field to a float value.
      * @param field_name The name of the field.
      * @param value The float value to set the field to.
      * @exception BrokerException If the native event rejects the field or value.
      */	
	@Override
	public void setFloatField(String field_name,float value)
	throws BrokerException
	{
		String temp_field_name = field_name;
		try
		{
			setFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_FLOAT, new Float(value));
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setFloatField");
			throw ex;
		}
	}
	
	/** Sets the field to a double value.
      * @param field_name The name of the field.
      * @param value The double value to set the field to
      * @exception BrokerException If the native event rejects the field or value.
      */	
	@Override
	public void setDoubleField(String field_name,double value)
	throws BrokerException
	{
		String temp_field_name = field_name;
		try
		{
			setFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_DOUBLE, new Double(value));
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setDoubleField");
			throw ex;
		}
	}
	
	
	
	
	
	/**
	  * Sets the field to a boolean value.
	  * @param field_name The name of the field.
	  * @param value  The boolean value to set the field to.
	  * @exception BrokerException If the native event rejects the field or value.
	  */			
	@Override
	public void setBooleanField(String field_name,boolean value)
	throws BrokerException
	{
		try
		{
			setFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_BOOLEAN, new Boolean(value));
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setBooleanField");
			throw ex;
		}		
	}
	
	
	
	/** Sets the field to the supplied date/time value.
	 * @param field_name The name of the field to set.
	 * @param value The time value to set the field to.
	 * @exception BrokerException If the native event rejects the field or value.
	 */
	@Override
	public void setDateField(String field_name,BrokerDate value)
	throws BrokerException
	{
		String temp_field_name = field_name;
		try
		{
			setFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_DATE,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setDateField");
			throw ex;
		}	
	}
	
	
	/**
	  * Sets the field to a character value. 
	  * @param field_name The name of the field.
	  * @param value The char value to set the field to.
	  * @exception BrokerException If the native event rejects the field or value.
	  */	
	@Override
	public void setCharField(String field_name,char value)
	throws BrokerException
	{
		try
		{
			setFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_CHAR, new Character(value));
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setCharField");
			throw ex;
		}
	}
		
	/**
	  * Sets the field to an unvalidated Unicode character value.
	  * @param field_name The name of the field.
	  * @param value The character value to set the field to.
	  * @exception BrokerException If the native event rejects the field or value.
	  */	
	@Override
	public void setUCCharField(String field_name,char value)
	throws BrokerException
	{
		try
		{
			setFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR, new Character(value));
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setUCCharField");
			throw ex;
		}
	}
	
	/**
	  * Sets the field to a String.
	  * @param field_name The name of the field.
	  * @param value The string value to set the field to.
	  * @exception BrokerException If the native event rejects the field or value.
	  */	
	@Override
	public void setStringField(String field_name,String value)
	throws BrokerException
	{
		try
		{
			setFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_STRING, value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setStringField");
			throw ex;
		}
	}
	
	/**	
	  * Sets the field to an unvalidated Unicode String value.
	  * If the value is null, the field is cleared instead.
	  * @param field_name The name of the field.
	  * @param value The string value to set the field to.
	  * @exception BrokerException If the native event rejects the field or value.
	  */	
	@Override
	public void setUCStringField(String field_name,String value)
	throws BrokerException
	{
		try
		{
			// A null value clears the field through setNullProperty instead of storing a null
			// value.
			if(value!=null)
				setFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_UNICODE_STRING, value);
			else
				setNullProperty(field_name,null);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setUCStringField");
			throw ex;
		}
	}
	
	/**
	  * Sets the field to a string consisting of a substring of characters from the specified string. The substring begins at the specified <code>offset</code> and has length <code>nc</code>. 
	  * @param field_name The name of the field to set.
	  * @param offset The beginning indexing offset.
	  * @param nc The number of characters to copy.
	  * @param value The String to copy the substring from.
	  * @exception BrokerException if the <code>offset</code> or <code>nc</code> is out of range.
	  */	
	@Override
	public void setStringFieldToSubstring(String field_name,int offset,int nc,String value)
	throws BrokerException
	{
		// Range rule: 0 <= offset <= length and 0 <= nc with offset + nc <= length. For example,
		// with "hello", offset 1 and nc 3 give "ell", and offset 3 with nc 3 is rejected. A null
		// value throws NullPointerException, not a BrokerException.
		try
		{
			if (offset < 0 || offset > value.length())
					throw new BrokerOutOfRangeException(7216,BrokerException.MINOR_STRING_OFFSET_OUT_OF_RANGE);
				if (nc < 0 || (offset+nc) > value.length())
					throw new BrokerOutOfRangeException(7217,BrokerException.MINOR_NUM_CHAR_OUT_OF_RANGE);
			String st = null;
			try
			{
				st = value.substring(offset,offset+nc);
			}
			catch(StringIndexOutOfBoundsException ex)
			{
				// Kept as a last guard. Overflowing offset + nc can pass the checks above and
				// still be rejected by substring.
				throw new BrokerOutOfRangeException(7218,BrokerException.MINOR_STRING_OFFSET_OUT_OF_RANGE);
			}
			// Goes through the public setter, so a failure is tagged by both methods.
			setStringField(field_name,st);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setStringFieldToSubstring");
			throw ex;
		}
	}
	
	/**
	 * Stores an Integer 0 under type code 0. The public setField rejects type code 0, so callers
	 * outside the class cannot do this.
	 */
	@Override
	void setUnknownField(String field_name)
	throws BrokerException
	{
		try
		{
			Integer value = new Integer(0);
			setFieldInternal(field_name,(short)0, value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setUnknownField");
			throw ex;
		}
	}

	/** Sets the unvalidated Unicode event field to a substring of characters from the specified unvalidated Unicode string. The substring begins 
	 * at the specified <code>offset</code> and has length <code>nc</code>.
      * @param field_name the name of the field to set.
      * @param offset The beginning indexing offset.
      * @param nc The number of characters to copy.
      * @param value The Unicode String to copy the substring from.
      * @exception BrokerException If <code>offset</code> or <code>nc</code> is out of range
      */	
	@Override
	public void setUCStringFieldToSubstring(String field_name,int offset,int nc,String value)
		throws BrokerException
	{
		// Same range rule as setStringFieldToSubstring, with its own error codes.
		try
		{
			if (offset < 0 || offset > value.length())
					throw new BrokerOutOfRangeException(7807,BrokerException.MINOR_STRING_OFFSET_OUT_OF_RANGE);
			if (nc < 0 || (offset+nc) > value.length())
					throw new BrokerOutOfRangeException(7808,BrokerException.MINOR_NUM_CHAR_OUT_OF_RANGE);
			String st = null;
			try
			{
				st = value.substring(offset,offset+nc);
			}
			catch(StringIndexOutOfBoundsException ex)
			{
				throw new BrokerOutOfRangeException(7809,BrokerException.MINOR_STRING_OFFSET_OUT_OF_RANGE);
			}
			// A substring is never null, so this call always sets the field and never clears it.
			setUCStringField(field_name,st);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setUCStringFieldToSubstring");
			throw ex;
		}
	}

	
	/**
	  * Sets a sequence field from Java <code>byte</code> values.
	  * @param field_name The field to set.
	  * @param src_offset The index of the first item in <code>value</code> to copy.
	  * @param dest_offset The index in the sequence to copy to.
	  * @param n The number of items to copy.
	  * @param value The values to set the field to.
	  * @exception BrokerException If the native event rejects the field or values.
	  */	
	@Override
	public void setByteSeqField(String field_name,int src_offset,int dest_offset,int n,byte[] value)
	throws BrokerException
	{
		try
		{
			setSequenceFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_BYTE,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setByteSeqField");
			throw ex;
		}
		
	}
	
	/**
	  * Sets a sequence field from Java <code>short</code> values.
	  * @param field_name The field to set.
	  * @param src_offset The index of the first item in <code>value</code> to copy.
	  * @param dest_offset The index in the sequence to copy to.
	  * @param n The number of items to copy.
	  * @param value The values to set the field to.
	  * @exception BrokerException If the native event rejects the field or values.
	  */	
	@Override
	public void setShortSeqField(String field_name,int src_offset,int dest_offset,int n,short[] value)
	throws BrokerException
	{
		try
		{
			setSequenceFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_SHORT,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setShortSeqField");
			throw ex;
		}
	}
	
	/**
	  * Sets a sequence field from Java <code>int</code> values.
	  * @param field_name The field to set.
	  * @param src_offset The index of the first item in <code>value</code> to copy.
	  * @param dest_offset The index in the sequence to copy to.
	  * @param n The number of items to copy.
	  * @param value The values to set the field to.
	  * @exception BrokerException If the native event rejects the field or values.
	  */	
	@Override
	public void setIntegerSeqField(String field_name,int src_offset,int dest_offset,int n,int[] value)
	throws BrokerException
	{
		try
		{		
			setSequenceFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_INT,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setIntegerSeqField");
			throw ex;
		}
		
	}
	
	/**
	  * Sets a sequence field from Java <code>long</code> values.
	  * @param field_name The field to set.
	  * @param src_offset The index of the first item in <code>value</code> to copy.
	  * @param dest_offset The index in the sequence to copy to.
	  * @param n The number of items to copy.
	  * @param value The values to set the field to.
	  * @exception BrokerException If the native event rejects the field or values.
	  */	
	@Override
	public void setLongSeqField(String field_name,int src_offset,int dest_offset,int n,long[] value)
	throws BrokerException 	
	{
		try
		{
			setSequenceFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_LONG,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setLongSeqField");
			throw ex;
		}
	}
	
	/**
	  * Sets a sequence field from Java <code>float</code> values.
	  * @param field_name The field to set.
	  * @param src_offset The index of the first item in <code>value</code> to copy.
	  * @param dest_offset The index in the sequence to copy to.
	  * @param n The number of items to copy.
	  * @param value The values to set the field to.
	  * @exception BrokerException If the native event rejects the field or values.
	  */		
	@Override
	public void setFloatSeqField(String field_name,int src_offset,int dest_offset,int n,float[] value)
	throws BrokerException 	
	{
		try
		{
			setSequenceFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_FLOAT,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setFloatSeqField");
			throw ex;
		}
	}
	
	/**
	  * Sets a sequence field from Java <code>double</code> values.
	  * @param field_name The field to set.
	  * @param src_offset The index of the first item in <code>value</code> to copy.
	  * @param dest_offset The index in the sequence to copy to.
	  * @param n The number of items to copy.
	  * @param value The values to set the field to.
	  * @exception BrokerException If the native event rejects the field or values.
	  */		
	@Override
	public void setDoubleSeqField(String field_name,int src_offset,int dest_offset,int n,double[] value)
	throws BrokerException
	{
		try
		{
			setSequenceFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_DOUBLE,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setDoubleSeqField");
			throw ex;
		}
	}
	
	
	@Override
	public void setBooleanSeqField(String field_name,int src_offset,int dest_offset,int n,boolean[] value)
	throws BrokerException
	{
		try
		{
			setSequenceFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_BOOLEAN,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setBooleanSeqField");
			throw ex;
		}
	}

	
	@Override
	public void setDateSeqField(String field_name,int src_offset,int dest_offset,int n,BrokerDate[] value)
	throws BrokerException
	{
		try
		{
			setSequenceFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_DATE,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setDateSeqField");
			throw ex;
		}
	}
	
	/**
	 * Sets a sequence field of char type.
	 * 
	 * @param field_name
	 * @param src_offset
	 * @param dest_offset
	 * @param n
	 * @param value
	 * @throws BrokerException
	 */
	@Override
	public void setCharSeqField(String field_name,int src_offset,int dest_offset,int n,char[] value)
	throws BrokerException
	{
		try
		{
			setSequenceFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_CHAR,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setCharSeqField");
			throw ex;
		}
	}

	/**
	 * Sets a sequence field of Unicode char type.
	 * 
	 * @param field_name
	 * @param src_offset
	 * @param dest_offset
	 * @param n
	 * @param value
	 * @throws BrokerException
	 */
	@Override
	public void setUCCharSeqField(String field_name,int src_offset,int dest_offset,int n,char[] value)
	throws BrokerException
	{
		try
		{
			setSequenceFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setUCCharSeqField");
			throw ex;
		}
	}

	@Override
	public void setStringSeqField(String field_name,int src_offset,int dest_offset,int n,String[] value)
	throws BrokerException
	{
		try
		{
			setSequenceFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_STRING,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setStringSeqField");
			throw ex;
		}
	}
	/** Sets the unvalidated Unicode event field to a sequence of Java <code>String</code> values.
      * @param field_name The field to set.
      * @param src_offset The index of the first item in <code>value</code> to copy.
      * @param dest_offset The index in the sequence to copy to.
      * @param n The number of items to copy.
      * @param value The values to set the field to.
      * @exception BrokerException If the native event rejects the field or values.
      */	
	@Override
	public void setUCStringSeqField(String field_name,int src_offset,int dest_offset,int n,String[] value)
	throws BrokerException
	{
		try
		{
			setSequenceFieldInternal(field_name,BrokerTypeDef.FIELD_TYPE_UNICODE_STRING,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setUCStringSeqField");
			throw ex;
		}
	}

	/**
	 * An empty int array with zero offsets and count creates the field with no elements.
	 */
	@Override
	void setUnknownSeqField(String field_name)
	throws BrokerException
	{
		// Creates an empty sequence field of unknown type.
		try
		{
			int[] value = new int[0];
			setSequenceFieldInternal(field_name,(short)0,0,0,0,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setUnknownSeqField");
			throw ex;
		}
	}

	@Override
	public void setSequenceField(String field_name,short field_type,int src_offset,int dest_offset,int n,Object value)
	throws BrokerException
	{
		try
		{
			// Type code 0 is reserved for the internal unknown-field setters and is rejected here.
			if (field_type == 0)
				throw new BrokerInvalidTypeException(8960,BrokerException.MINOR_INVALID_TYPE);
		
			setSequenceFieldInternal(field_name,field_type,src_offset,dest_offset,n,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setSequenceField");
			throw ex;
		}

	}

	/**
	 * Every typed sequence setter goes through here with the event's current type definition.
	 */
	@Override
	void setSequenceFieldInternal(String field_name,short field_type,
											int src_offset,int dest_offset,
											int n,Object value)
	throws BrokerException
	{   
		BrokerTypeDef def = getTypeDefInternal();
		setSequenceFieldInternalWithDef(field_name,field_type,src_offset,dest_offset,n,value,def);
	}
	
	@Override
	void setSequenceFieldInternalWithDef(String field_name,short field_type,
											int src_offset,int dest_offset,
											int n,Object value, BrokerTypeDef def)
	throws BrokerException
	{   
		String temp_field_name = null;

		// For envelope fields the "_env." prefix, 5 chars long, is stripped before the check, but
		// native_event still receives the full prefixed name.
		if (field_name.startsWith("_env."))
		{
			try
			{
				temp_field_name = field_name.substring(5);
				checkSetEnvField(temp_field_name,field_name);
			}
			catch(BrokerException be)
			{
				throw be;//Env field update failed; throw exception.
			}
		}

		if (wire_event != null)
		{
			native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
		}

		// Marked dirty before the native call, so the flag is set even if the native event rejects
		// the value.
		dirty = true;

		native_event.setSequenceField(field_name,field_type,src_offset,dest_offset,n,value,true);
	
		return;
	}

	/**
	 * Sets the length of a sequence field. Names starting with "_env." are checked as envelope
	 * fields first. The type code passed on is 32764 when a type definition is found, and -1
	 * otherwise.
	 */
	@Override
	public void setSequenceFieldSize(String field_name,int length)
	throws BrokerException
	{
		try
		{
			short type = BrokerTypeDef.FIELD_TYPE_SPECIAL_UNKNOWN;
		
			if (field_name == null)
				throw new BrokerNullParameterException(7223,BrokerException.MINOR_NULL_PARAM,"field_name");
			
			String temp_field_name = null;
	
			if (field_name.startsWith("_env."))
			{	
					temp_field_name = field_name.substring(5); //strip "_env." from field_name
					checkSetEnvField(temp_field_name,field_name);
			}
		
			// The event is unpacked here for body fields and envelope fields alike.
			if (wire_event != null)
			{
				native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
			}

			BrokerTypeDef def = getTypeDefInternal();
			temp_field_name = field_name; //Use this temporary var to handle not finding the def 
		
			// With no event type definition, envelope names fall back to the envelope definition.
			// Only the non-null test on def reaches the native call.
			if(def == null)
			{
				if (field_name.equals("_env"))
				{
					temp_field_name = "";
					def = BrokerTypeCache.getEnvelopeDef();
				}
				else if (field_name.startsWith("_env."))
				{
					temp_field_name = field_name.substring(5);
					def = BrokerTypeCache.getEnvelopeDef();
				}
			}		

			dirty = true;
			native_event.setSequenceFieldLength(field_name,length,(def!=null)?type:(short)-1);

		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setSequenceFieldSize");
			throw ex;
		}
	}

	


	/**
	  * Sets the field to the body of the given event as a struct.
	  * @param field_name The field to set the struct to.
	  * @param value The BrokerJMSEvent whose body is used.
	  * @exception BrokerException If the native event rejects the field.
	  */	
	public void setStructFieldFromEvent(String field_name,BrokerJMSEvent value)
	throws BrokerException
	{
		try
		{
			setStructFieldFromEventInternal(field_name,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setStructFieldFromEvent");
			throw ex;
		}
	}
	
	/**
	 * Stores the body of the other event as a struct field. The body is passed as returned by
	 * getBody, with no copy made here.
	 */
	void setStructFieldFromEventInternal(String field_name,BrokerJMSEvent value)
	throws BrokerException
	{
		if (wire_event != null)
		{
			native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
		}		
		// The struct is stored before the dirty flag is set, so a rejected value leaves the flag
		// unchanged.
		native_event.setField(field_name,BrokerTypeDef.FIELD_TYPE_STRUCT,value.native_event.getBody(),true);

		dirty = true;
	}
	
	/**
	 * Only the elements in the range selected by src_offset and n are converted to native structs;
	 * the others stay null. The slice selected by src_offset, dest_offset and n is applied by the
	 * native event. A null value, or a null element in the range, fails before anything is stored.
	 */
	public void setStructSeqFieldFromEvents(String field_name,int src_offset,int dest_offset,int n,BrokerJMSEvent[] value)
	throws BrokerException
	{
		try
		{
			if (wire_event != null)
			{
				native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
			}

			int count = (n == -1)?(value.length-src_offset):n;
		
			NativeStruct[] native_array = new NativeStruct[value.length];
		
			for (int i=src_offset;i<src_offset+count;i++)
			{
					native_array[i] = value[i].native_event.getBody();
			}
			dirty = true;
			native_event.setSequenceField(field_name,BrokerTypeDef.FIELD_TYPE_STRUCT,src_offset,dest_offset,n,native_array,true);


		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setStructSeqFieldFromEvents");
			throw ex;
		}
	}
	
	
	//========================================================


	/** Sets the field to a value of the given type.
      * @param field_name The name of the field.
      * @param field_type The type of the value.
      * @param value The value to set the field to.
      * @exception BrokerException If the type is unknown or the native event rejects the field.
      */
	@Override
	public void setField(String field_name,short field_type,Object value)
	throws BrokerException
	{
		String temp_field_name = null;
		
		try
		{
			// Same rule for scalar fields: type code 0 is refused for callers.
			if(field_type == 0)
				throw new BrokerInvalidTypeException(8959,BrokerException.MINOR_INVALID_TYPE);
						
			setFieldInternal(field_name,field_type,value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setField");
			throw ex;
		}
	}

	@Override
	void setFieldInternal(String field_name,short field_type,Object value)
	throws BrokerException
	{   

		setFieldInternalWithDef(field_name,field_type,value,getTypeDefInternal());
	}
	
	/**
	 * The modification flag is set even when there is no native event. In that case the call
	 * returns without storing the value and without an error.
	 */
	@Override
	void setFieldInternalWithDef(String field_name,short field_type,Object value,BrokerTypeDef def)
	throws BrokerException
	{
		dirty = true;
		if (wire_event != null)
		{
			native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
		}
		if (native_event==null)
			return;
		native_event.setField(field_name,field_type,value,true);
	}

     
	@Override
	public void setField(String field_name, BrokerField field)
	throws BrokerException
    {
		String temp_field_name = null;
		try
		{   
			if (field_name == null)
				throw new BrokerNullParameterException(7235,BrokerException.MINOR_NULL_PARAM,"field_name");
			// A null field object throws NullPointerException here. Only a null name is checked.
			setFieldInternal(field_name,field.type,field.value);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setField");
			throw ex;
		}
	}
	
	
	/** Gets the value of the field specified as a Byte value.
      * @param field_name The name of the field to get. The field name can be qualify by the field name
      * of the struct that contains it.
      * @return the value of the field as a byte value, or 0 if the field cannot be found or has no value.
      * @exception BrokerException If the native event rejects the field.
      */	
	@Override
	public byte getByteField(String field_name)
	throws BrokerException
	{
		try
		{
			BrokerField field = getFieldInternal(field_name);
			// Missing fields, null values and the NOT_FOUND marker all read as the type's zero
			// value instead of throwing. A field of another type still fails with
			// ClassCastException.
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_BYTE,new Byte((byte)0));
			return (Byte) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getByteField");
			throw ex;
		}
	}
	
	/** Gets the value of the field specified as a short value.
	  * @param field_name The name of the field to get. The field name can be qualify by the field name
	  * of the struct that contains it.
	  * @return the value of the field as a short, or 0 if the field cannot be found or has no value.
	  * @exception BrokerException If the native event rejects the field.
	  */
	@Override
	public short getShortField(String field_name)
	throws BrokerException
	{
		try
		{
			BrokerField field = getFieldInternal(field_name);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_SHORT,new Short((short)0));
			return (Short) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getShortField");
			throw ex;
		}
	}

	/** Gets the value of the field specified as a integer value.
	  * @param field_name The name of the field to get. The field name can be qualify by the field name
	  * of the struct that contains it.
	  * @return the value of the field as an int, or 0 if the field cannot be found or has no value.
	  * @exception BrokerException If the native event rejects the field.
	  */
	@Override
	public int getIntegerField(String field_name)
	throws BrokerException
	{
		try
		{
			return getIntegerFieldInternal(field_name);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getIntegerField");
			throw ex;
		}
	}
	
	@Override
	int getIntegerFieldInternal(String field_name)
		throws BrokerException
	{
		BrokerField field = getFieldInternal(field_name);
		if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
			field = new BrokerField(BrokerTypeDef.FIELD_TYPE_INT,new Integer(0));
		return (Integer) field.value;

	}
	
	/** Gets the value of the field specified as a long value.
	  * @param field_name The name of the field to get. The field name can be qualify by the field name
	  * of the struct that contains it.
	  * @return the value of the field as a long value, or 0 if the field cannot be found or has no value.
	  * @exception BrokerException If the native event rejects the field.
	  */
	@Override
	public long getLongField(String field_name)
	throws BrokerException
	{
		try
		{
			return getLongFieldInternal(field_name);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getLongField");
			throw ex;
		}
	}

	@Override
	long getLongFieldInternal(String field_name)
	throws BrokerException
	{
		BrokerField field = getFieldInternal(field_name);
		if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
			field = new BrokerField(BrokerTypeDef.FIELD_TYPE_LONG,new Long(0));
		return (Long) field.value;
	}

	/** Gets the value of the field specified as a float value.
	  * @param field_name The name of the field to get. The field name can be qualify by the field name
	  * of the struct that contains it.
	  * @return the value of the field as a float, or 0 if the field cannot be found or has no value.
	  * @exception BrokerException If the native event rejects the field.
	  */
	@Override
	public float getFloatField(String field_name)
	throws BrokerException
	{
		try
		{
			BrokerField field = getFieldInternal(field_name);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_FLOAT,new Float(0.0));
			return (Float) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getFloatField");
			throw ex;
		}
	}
	
	/** Gets the value of the field specified as a double value.
	  * @param field_name The name of the field to get. The field name can be qualify by the field name
	  * of the struct that contains it.
	  * @return the value of the field as a double, or 0 if the field cannot be found or has no value.
	  * @exception BrokerException If the native event rejects the field.
	  */
	@Override
	public double getDoubleField(String field_name)
	throws BrokerException
	{
		
		try
		{
			BrokerField field = getFieldInternal(field_name);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_DOUBLE,new Double(0.0));
			return (Double) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getDoubleField");
			throw ex;
		}
	}
	/** Gets the value of the field specified as a boolean.
	 * @param field_name The name of the field to get.
	 * @return the value of the field as a boolean, or false if the field cannot be found or has no value.
	 * @exception BrokerException If the native event rejects the field.
	 */
	@Override
	public boolean getBooleanField(String field_name)
	throws BrokerException
	{
		try
		{
			return getBooleanFieldInternal(field_name);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getBooleanField");
			throw ex;
		}
	}
	@Override
	boolean getBooleanFieldInternal(String field_name)
		throws BrokerException
	{
		BrokerField field = getFieldInternal(field_name);
		if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
			field = new BrokerField(BrokerTypeDef.FIELD_TYPE_BOOLEAN, new Boolean(false));
		return ((Boolean) field.value).booleanValue();
	}
		
	/** Gets the value of the field specified as a date/time value.
  	  * @param field_name The field to get the date value from.
  	  * @return the value of the field as a BrokerDate, or a new BrokerDate if the field cannot be found
  	  * or has no value.
  	  * @exception BrokerException If the native event rejects the field.
	  */
	@Override
	public BrokerDate getDateField(String field_name)
		throws BrokerException
	{
		try
		{
			return getDateFieldInternal(field_name);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getDateField");
			throw ex;
		}
	}
	
	@Override
	BrokerDate getDateFieldInternal(String field_name)
	throws BrokerException
	{
		BrokerField field = getFieldInternal(field_name);
		if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
			field = new BrokerField(BrokerTypeDef.FIELD_TYPE_DATE,new BrokerDate());
		return (BrokerDate) field.value;
	}
	
	/** Gets the value of the field specified as a character value.
      * @param field_name The name of the field to get. The field name can be qualify by the field name
      * of the struct that contains it.
      * @return the value of the field as a char, or '\0' if the field cannot be found or has no value.
      * @exception BrokerException If the native event rejects the field.
      */
	@Override
	public char getCharField(String field_name)
	throws BrokerException
	{
		
		try
		{
			BrokerField field = getFieldInternal(field_name);
			// The default carries type code 50. Only the value is returned, so the code makes no
			// difference to the caller.
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR,new Character((char)0));
			return (Character) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getCharField");
			throw ex;
		}
	}
	/** Gets the value of the unvalidated Unicode field specified as a 
	 * character value.
	 * @param field_name The name of the field to get. The field name can be 
	 * qualified by the field name of the struct that contains it.
	 * @return The value of the field as a char, or '\0' if the field cannot be 
	 * found or has no value.
	 * @exception BrokerException If the native event rejects the field.
	 */

	@Override
	public char getUCCharField(String field_name)
	throws BrokerException
	{
		
		try
		{
			BrokerField field = getFieldInternal(field_name);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR,new Character((char)0));
			return (Character) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getUCCharField");
			throw ex;
		}
	}
	
	/** Gets the value of the field specified as a String value.
	  * @param field_name The name of the field to get. The field name can be qualified by
	  * the field name of the struct that contains it.
	  * @return the value of the field as a String value, or an empty string if the field
	  * cannot be found or has no value.
	  * @exception BrokerException If the native event rejects the field.
	  */
	@Override
	public String getStringField(String field_name)
	throws BrokerException
	{
		try
		{
			return getStringFieldInternal(field_name);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getStringField");
			throw ex;
		}
	}

	
	@Override
	String getStringFieldInternal(String field_name)
		throws BrokerException
	{
		BrokerField field = getFieldInternal(field_name);
		// Missing string fields read as "", never null.
		if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
			field = new BrokerField(BrokerTypeDef.FIELD_TYPE_UNICODE_STRING,new String(""));
		return (String) field.value;
	}
	
	/** Gets the value of the unvalidated Unicode field specified as a string 
	 * value.
	 * @param field_name the name of the field to get. The field name can be 
	 * qualified by the field name of the struct that contains it.
	 * @return the value of the field as a String, or an empty string if the
	 * field has no value.
	 * @exception BrokerException If the native event rejects the field.
	 */

	@Override
	public String getUCStringField(String field_name)
	throws BrokerException
	{
		try
		{
			BrokerField field = getFieldInternal(field_name);
			// Falls back to "" only for null results.
			if (field == null || field.value == null)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_UNICODE_STRING,new String(""));
			return (String) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getUCStringField");
			throw ex;
		}
	}
	
	
	
	
	/** Gets a subsequence of a sequence field, starting at the specified
	  * offset (0 is the first element of the array).
	  * The element type is always <code>byte</code>.
	  * @param field_name The name of the field to get the values from.
	  * @param offset The beginning indexing offset.
	  * @param max_n The number of items to return.
	  * @return The sequence field as a sequence of <code>byte</code> values.
	  * @exception BrokerException If the native event rejects the field.
	  */	
	@Override
	public byte[] getByteSeqField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			BrokerField field = getSequenceFieldInternal(field_name,offset,max_n);
			// The fallback BrokerField holds an empty boxed array, which the cast below to the
			// primitive array type does not accept.
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_BYTE,new byte[0]);
			return (byte[]) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getByteSeqField");
			throw ex;
		}
	}
	
	/** Gets a subsequence of a sequence field, starting at the specified
	  * offset (0 is the first element of the array).
	  * The element type is always <code>short</code>.
	  * @param field_name The name of the field to get the values from.
	  * @param offset The beginning indexing offset.
	  * @param max_n The number of items to return.
	  * @return The sequence field as a sequence of <code>short</code> values.
	  * @exception BrokerException If the native event rejects the field.
	  */	
	@Override
	public short[] getShortSeqField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			return getShortSeqFieldInternal(field_name,offset,max_n);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getShortSeqField");
			throw ex;
		}
	}
	
	@Override
	public short[] getShortSeqFieldInternal(String field_name,int offset,int max_n)
	throws BrokerException
	{
		BrokerField field = getSequenceFieldInternal(field_name,offset,max_n);
		if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
			field = new BrokerField(BrokerTypeDef.FIELD_TYPE_SHORT,new short[0]);
		return (short[]) field.value;
	}
	
	/** Gets a subsequence of a sequence field, starting at the specified
	  * offset (0 is the first element of the array).
	  * The element type is always <code>int</code>.
	  * @param field_name The name of the field to get the values from.
	  * @param offset The beginning indexing offset.
	  * @param max_n The number of items to return.
	  * @return The sequence field as a sequence of <code>int</code> values.
	  * @exception BrokerException If the native event rejects the field.
	  */	
	@Override
	public int[] getIntegerSeqField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			BrokerField field = getSequenceFieldInternal(field_name,offset,max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_INT,new int[0]);
			return (int[]) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getIntegerSeqField");
			throw ex;
		}
	}
	
	/** Gets a subsequence of a sequence field, starting at the specified
	  * offset (0 is the first element of the array).
	  * The element type is always <code>long</code>.
	  * @param field_name The name of the field to get the values from.
	  * @param offset The beginning indexing offset.
	  * @param max_n The number of items to return.
	  * @return The sequence field as a sequence of <code>long</code> values.
	  * @exception BrokerException If the native event rejects the field.
	  */	
	@Override
	public long[] getLongSeqField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			BrokerField field = getSequenceFieldInternal(field_name,offset,max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_LONG,new long[0]);
			return (long[]) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getLongSeqField");
			throw ex;
		}
	}
	
	/** Gets a subsequence of a sequence field, starting at the specified
	  * offset (0 is the first element of the array).
	  * The element type is always <code>float</code>.
	  * @param field_name The name of the field to get the values from.
	  * @param offset The beginning indexing offset.
	  * @param max_n The number of items to return.
	  * @return The sequence field as a sequence of <code>float</code> values.
	  * @exception BrokerException If the native event rejects the field.
	  */	
	@Override
	public float[] getFloatSeqField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			BrokerField field = getSequenceFieldInternal(field_name,offset,max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_FLOAT,new float[0]);
			return (float[]) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getFloatSeqField");
			throw ex;
		}
	}
	
	/** Gets a subsequence of a sequence field, starting at the specified
	  * offset (0 is the first element of the array).
	  * The element type is always <code>double</code>.
	  * @param field_name The name of the field to get the values from.
	  * @param offset The beginning indexing offset.
	  * @param max_n The number of items to return.
	  * @return The sequence field as a sequence of <code>double</code> values.
	  * @exception BrokerException If the native event rejects the field.
	  */	
	@Override
	public double[] getDoubleSeqField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			BrokerField field = getSequenceFieldInternal(field_name,offset,max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_DOUBLE,new double[0]);
			return (double[]) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getDoubleSeqField");
			throw ex;
		}
	}
	
	@Override
	public boolean[] getBooleanSeqField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			BrokerField field = getSequenceFieldInternal(field_name,offset,max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_BOOLEAN,new boolean[0]);
			return (boolean[]) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getBooleanSeqField");
			throw ex;
		}
	}


	@Override
	public BrokerDate[] getDateSeqField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			BrokerField field = getSequenceFieldInternal(field_name,offset,max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_DATE,new BrokerDate[0]);
			return (BrokerDate[]) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getDateSeqField");
			throw ex;
		}
	}


	
	/** Gets a subsequence of a sequence field, starting at the specified
	  * offset (0 is the first element of the array).
	  * The element type is always <code>char</code>.
	  * @param field_name The name of the field to get the values from.
	  * @param offset The beginning indexing offset.
	  * @param max_n The number of items to return.
	  * @return The sequence field as a sequence of <code>char</code> values.
	  * @exception BrokerException If the native event rejects the field.
	  */	

	@Override
	public char[] getCharSeqField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			BrokerField field = getSequenceFieldInternal(field_name,offset,max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR,new char[0]);
			return (char[]) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getCharSeqField");
			throw ex;
		}
	}
	
	/** Gets a subsequence of an unvalidated Unicode sequence field, 
	 * starting at the specified offset (0 is the first element of the array). 
	 * The element type is always <code>char</code>.
	 * @param field_name The name of the field to get the values from.
	 * @param offset The beginning indexing offset.
	 * @param max_n The number of items to return.
	 * @return The sequence field as a sequence of <code>char</code> values.
	 * @exception BrokerException If the native event rejects the field.
	 */

	@Override
	public char[] getUCCharSeqField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			BrokerField field = getSequenceFieldInternal(field_name,offset,max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR,new char[0]);
			return (char[]) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getUCCharSeqField");
			throw ex;
		}
	}

	@Override
	public String[] getStringSeqField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			BrokerField field = getSequenceFieldInternal(field_name,offset,max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_UNICODE_STRING,new String[0]);
			return (String[]) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getStringSeqField");
			throw ex;
		}
	}
	
	/** Gets a subsequence of an unvalidated Unicode sequence field, 
	 * starting at the specified offset (0 is the first element of the array). 
	 * @param field_name The name of the field to get the values from.
	 * @param offset The beginning indexing offset.
	 * @param max_n The number of items to return.
	 * @return The sequence field as a sequence of <code>String</code> values.
	 * @exception BrokerException If the native event rejects the field.
	 */

	@Override
	public String[] getUCStringSeqField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			BrokerField field = getSequenceFieldInternal(field_name,offset,max_n);
			if (field == BrokerField.NOT_FOUND || field == null || field.value == null)
				field = new BrokerField(BrokerTypeDef.FIELD_TYPE_UNICODE_STRING,new String[0]);
			return (String[]) field.value;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getUCStringSeqField");
			throw ex;
		}
	}


	
	/** Gets the size of the sequence field, i.e., the number of elements
	  * it contains.
	  * @param field_name The name of the sequence field to get the size of.
	  * @return The size of the sequence, or 0 if the native event cannot report it.
	  * @exception BrokerException If field_name is null or the event cannot be unpacked.
	  */	
	@Override
	public int getSequenceFieldSize(String field_name)
	throws BrokerException
	{
		try
		{
			return getSequenceFieldSizeInternal(field_name);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerEvent.getSequenceFieldSize");
			throw ex;
		}
	}

	
	/**
	 * A null name throws. A failure to read the length reports 0. Unpack failures still propagate.
	 */
	@Override
	int getSequenceFieldSizeInternal(String field_name)
	throws BrokerException
	{
		if (field_name == null)
			throw new BrokerNullParameterException(7257,BrokerException.MINOR_NULL_PARAM,"field_name");

		if (wire_event != null)
		{
			native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
		}

		try
		{
			// Any BrokerException from the native length lookup, including a missing field, is
			// reported as size 0.
			return native_event.getSequenceFieldLength(field_name);
		}
		catch(BrokerException ex)
		{
			return 0;
		}

	}
	
	@Override
	public BrokerField getSequenceField(String field_name,int offset,int max_n)
	throws BrokerException
	{
		try
		{
			return getSequenceFieldInternal(field_name,offset,max_n);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getSequenceField");
			throw ex;
		}
	}
	
	@Override
	BrokerField getSequenceFieldInternal(String field_name,int offset,int max_n)
	throws BrokerException
	{
		int validation_type = 0;

		if (wire_event != null)
		{
			native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
		}

		return native_event.getSequenceField(field_name,offset,max_n,true);
	}
	
	/** Gets the field from a struct and returns it as
      * a BrokerJMSEvent object with the type name "struct_value".
      * @param field_name The name of the field to get the struct field value from.
      * @return The struct field as a BrokerJMSEvent object.
      * @exception BrokerException If the field doesn't exist or has no value.
      */
      public BrokerJMSEvent getStructFieldAsJMSEvent(String field_name) 
      throws BrokerException
      {
			BrokerJMSEvent e;
			BrokerField field;
			try{
					int validation_type = 0;
					if (wire_event != null)
					{
						native_event = NativePacker.unpackEvent(wire_event);
							wire_event = null;
					}

					try {
						field = native_event.getField(field_name,true);
					} catch(BrokerFieldNotFoundException ex){field = null;}

					if  ( field==null || field.value==null) {
						throw new BrokerFieldNotFoundException(9402,BrokerException.MINOR_FIELD_NOT_FOUND,field_name);
				}
				e = new BrokerJMSEvent(null,"struct_value");
				e.native_event.setBody((NativeStruct)field.value);							
				return e;
					
			}
			catch(BrokerException ex){ 
				ex.tag("BrokerJMSEvent.getStructFieldAsEvent");
				throw ex; 
			}
	}

/**	
  * Gets a sequence of structs in the specified field and returns them 
  * as an array of BrokerJMSEvents with the type name "struct_value".
  * @param field_name The name of the sequence field that contains the structs.
  * @param offset The beginning indexing offset.
  * @param max_n The number of items to return.
  * @return The sequence as an array of BrokerJMSEvents.
  * @exception BrokerException If field_name is null or the native event rejects the field.
  */	
	public BrokerJMSEvent[] getStructSeqFieldAsJMSEvents(String field_name,int offset,int max_n) 
	throws BrokerException
	{
		try
		{
			if (field_name == null)
				throw new BrokerNullParameterException(7266,BrokerException.MINOR_NULL_PARAM,"field_name");

			BrokerTypeDef def = null;
			BrokerField field;

			if (wire_event != null)
			{
				native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
			}
		
			try
			{	
				field = native_event.getSequenceField(field_name,offset,max_n,true);
			}	
			catch(BrokerFieldNotFoundException ex)
			{	
				throw ex;
			}

			// The returned value is cast straight to a struct array, so a non-struct sequence
			// fails with ClassCastException.
			NativeStruct[] structs = (NativeStruct[]) field.value;
			BrokerJMSEvent[] events = new BrokerJMSEvent[structs.length];

			for (int i=0;i<structs.length;i++)
			{
				events[i] = new BrokerJMSEvent(null,"struct_value");
				events[i].native_event.setBody(structs[i]);
			}

			return events;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getStructSeqFieldAsEvents");
			throw ex;
		}
	}
	
	@Override
	public BrokerField getField(String field_name)
	throws BrokerException
	{
		try
		{
			return getFieldInternal(field_name);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getField");
			throw ex;
		}
	}

	@Override
	BrokerField getFieldInternal(String field_name)
	throws BrokerException
	{
		return getFieldInternal(field_name,0);
	}
	
	/**
	 * Reads a field through the native event. Struct values are replaced in the returned
	 * BrokerField by a BrokerJMSEvent of type "struct_value" that wraps the struct, so callers
	 * receive an event instead of the raw native struct.
	 */
	@Override
	BrokerField getFieldInternal(String field_name,int flags)
		throws BrokerException
	{
		BrokerField field = null;
		
		if (wire_event != null)
		{
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		
		field = native_event.getField(field_name,true);

		// Struct values are wrapped in an event.
		if ((field != BrokerField.NOT_FOUND) && (field.type == BrokerTypeDef.FIELD_TYPE_STRUCT))
		{
			BrokerJMSEvent e = new BrokerJMSEvent(null,"struct_value");
			e.native_event.setBody((NativeStruct)field.value);
			field.value = e;
		}		

		return field;
	}

	@Override
	public String[] getFieldNames(String field_name)
	throws BrokerException
	{
		try
		{
			if (wire_event != null)
			{
				native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
			}
			return native_event.getFieldNames(field_name);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getFieldNames");
			throw ex;
		}
	}
	

	
	@Override
	public boolean isFieldSet(String field_name)
	throws BrokerException
	{
		try
		{
			return isFieldSetInternal(field_name);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.isFieldSet");
			throw ex;
		}
	}
	
	/**
	 * Reports false when neither a wire event nor a native event exists. After an unpack it asks
	 * the native event directly.
	 */
	@Override
	public boolean isFieldSetInternal(String field_name)
	throws BrokerException
	{
		if (wire_event != null)
		{
			native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			return native_event.isFieldSet(field_name);
		}
		
		if (native_event != null)
			return native_event.isFieldSet(field_name);
		else
			return false;
	}
	

	/**
	 * Resets the subscription ids and sequence numbers. The redelivery count is reset to -1, not
	 * 0. Errors while unpacking or clearing are swallowed, so clear never throws.
	 */
	@Override
	public void clear()
	{
		sub_ids = null;
		pub_seqn = 0L;
		recv_seqn = 0L;
		redelivery_count = -1;
		dirty = true;

		try
		{
			if (wire_event != null)
			{
				native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
				native_event.clear();
			}
			else
				native_event.clear();
		}
		catch(BrokerException ex)
		{
		}
	}

	@Override
	public void clearField(String field_name)
	throws BrokerException
	{
		try
		{
			clearFieldInternal(field_name,false);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.clearField");
			throw ex;
		}

	}
	
	/**
	* 
	* @param field_name
	* @param ignoreEx If an event does not contain a field_name, then the ignoreEx parameter will specify whether
	* to throw an exception.
	* @throws BrokerException
	* 
	*/
	@Override
	public void clearField(String field_name, boolean ignoreEx)
			throws BrokerException {
		clearFieldInternal(field_name, ignoreEx);
	}

	/**
	 * When the native clear fails, ignoreEx true makes this return quietly. Otherwise the
	 * exception is tagged and rethrown. The dirty flag is set in both cases.
	 */
	@Override
	public void clearFieldInternal(String field_name, boolean ignoreEx)
	throws BrokerException
	{
		BrokerTypeDef def = null;
		
		if (wire_event != null)
		{
			native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
		}

		dirty = true;
		
		try{
			native_event.clearField(field_name,true);
		}
		catch(BrokerException ex) { 
			if(def!=null || ignoreEx)
				return;
			else {
				ex.tag("BrokerJMSEvent.clearField");
				throw ex;
			}
		}	
	}



	
	/**
	 * Intentionally empty. getAge keeps returning the field's initial value of 0.
	 */
	protected void setAge(int age)
	{
		// Does nothing; the age is not stored.
	}

	public int getAge()
	{
		return this.age;
	}



	@Override
	public void validate(BrokerClient client)
	throws BrokerException
	{
		try
		{
			validateInternal(client);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.validate");
			throw ex;
		}


	}

	/**
	 * A null client falls back to the event's own client, and the call fails only if both are
	 * null. Validation runs against the packed bytes from toBinData.
	 */
	@Override
	void validateInternal(BrokerClient client)
	throws BrokerException
	{
		if (client == null)
			client = the_client;

		if (client == null)
			throw new BrokerInvalidClientException(7276,BrokerException.MINOR_INVALID_CLIENT);

		String event_type_name = getTypeName();

		BrokerTypeDef def = client.getEventTypeDefInternal(event_type_name);
		BrokerPacked packed = new BrokerPacked(toBinData());
		packed.validate(def);
	}
	
	/** 
	 * Retrieves the value of the "_env.tag" envelope field.
     * @return The current value of the tag field, or <code>0</code> if tag is not set. 
     * @exception BrokerException
     * @see  #setTag(int)
	*/	
		
	@Override
	public int getTag()
	throws BrokerException
	{
		try
		{
			return getIntegerFieldInternal("_env.tag");
		}
		catch(BrokerException ex)
		{
			ex.tag("getTag");
			throw ex;
		}
		
	}
	/** Sets the value of the "_env.tag" envelope field.
	 * @param tag The new value to set the field to.
	 * @exception BrokerException
	 * @see  #getTag()
	 */	
	@Override
	public void setTag(int tag)
	throws BrokerException
	{
		try
		{
			setFieldInternal("_env.tag",BrokerTypeDef.FIELD_TYPE_INT,new Integer(tag));
		}
		catch(BrokerException ex)
		{
			ex.tag("setTag");
			throw ex;
		}
	}
	
	
	/** Returns <code>true</code> if the event is an error reply or its
	 * appSeqn equals its appLastSeqn. Returns <code>true</code> if those
	 * fields cannot be read.
	 * @return A boolean value specifying if the event is the last reply.
	 */	
	@Override
	public boolean isLastReply()
	{
		// Error replies always count as the last reply. Otherwise the event is the last reply when
		// appSeqn equals appLastSeqn. Unreadable fields also count as the last reply. Missing
		// fields read as 0 and 0, so they compare equal.
		try
		{
			if (isErrorReply())
				return true;
	
			int app_seqn = getIntegerFieldInternal("_env.appSeqn");
			int last_seqn = getIntegerFieldInternal("_env.appLastSeqn");
	
			if (app_seqn != last_seqn)
				return false;
	
			return true;
		}
		catch(BrokerException ex)
		{
			return true;
		}

	}

	@Override
	public boolean isErrorReply()
	{
		if(getTypeName().equals("Adapter::error"))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the event type is "Adapter::ack".
	 * 
	 * @return true for an acknowledgement reply
	 */
	@Override
	public boolean isAckReply()
	{
		if(getTypeName().equals("Adapter::ack"))
			return true;
		else
			return false;
	}

	/**
	 * A null reply has both appSeqn and appLastSeqn equal to -1. A read failure means it is not a
	 * null reply. Missing fields read as 0, so an event without them is never a null reply.
	 */
	@Override
	public boolean isNullReply()
	{
		try
		{
			int app_seqn = getIntegerFieldInternal("_env.appSeqn");
			int last_seqn = getIntegerFieldInternal("_env.appLastSeqn");
	
			if(app_seqn != -1 || last_seqn != -1)
				return false;
			
			return true; 
		}
		catch(BrokerException ex)
		{
			return false;
		}
	}
	
	
	@Override
	public boolean hasBeenModified()
	{
		return dirty;
	}
	
	@Override
	public void clearModificationFlag()
	{
		dirty = false;
	}
	@Override
	public void setModificationFlag()
	{
		dirty = true;
	}
	
	/** Converts the event to a string using Locale.US.
	 * @return The string representation of the event, or null if the event cannot be packed.
	 */	
	@Override
	public String toString()
	{
		return toString(0,Locale.US);
	}
	
		
	/** Converts the event to a string.
	 * @param loc The Locale used to format the event.
	 * @return The string representation of the event, or null if the event cannot be packed.
	 */	
	@Override
	public String toString(java.util.Locale loc)
	{
		return toString(0,loc);
	}
	
	/** Converts the event to a string using Locale.US.
	 * @param indent_level indent level
	 * @return The string representation of the event, or null if the event cannot be packed.
	 */	
	@Override
	public String toString(int indent_level)
	{
		return toString(indent_level,Locale.US);
	}
	
	/** Converts the event to a string.
	 * @param indent_level indent level
	 * @param loc The Locale used to format the event.
	 * @return The string representation of the event, or null if the event cannot be unpacked or packed.
	 */	
	@Override
	public String toString(int indent_level, java.util.Locale loc)
	{
		// Returns null instead of throwing when the event can be neither unpacked nor packed.
		if (wire_event != null)
		{
			try
			{
				native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
			}
			catch(BrokerException ex){
				return null;
			}
		}
		try {
			BrokerPacked packed = new BrokerPacked(toBinData());
			StringBuffer buf = new StringBuffer();
			packed.eventToString(null,indent_level,loc,buf);
			return buf.toString();
		}
		catch(BrokerException ex){
			return null;
		}
	}
	/** Returns a string representation of this object using the default locale.
	 * @return A string representation of the event.
	 */	
	@Override
	public String toLocalizedString()
	{
		return toString(0,java.util.Locale.getDefault());
	}
	
	/** Returns the event formatted with the specified format string, using Locale.US.
	 * @param fmt The format string.
	 * @return A formatted string.
	 * @exception BrokerException If the format string is invalid.
	 * @see BrokerFormat
	 */	
	@Override
	public String toFormattedString(String fmt)
	throws BrokerException
	{
		return toFormattedString(fmt,Locale.US);
	}
	
	/** Returns the event formatted with the specified format string and locale.
	 * @param fmt The format string.
	 * @param loc The locale used for formatting.
	 * @return A formatted string.
	 * @exception BrokerException If the format string is invalid.
	 * @see BrokerFormat
	 */	
	@Override
	public String toFormattedString(String fmt, java.util.Locale loc)
	throws BrokerException
	{
		try
		{
			return BrokerFormat.assemble(this,BrokerFormat.preparse(fmt),loc);
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.toFormattedString");
			throw ex;
		}
	}
	
	
	/** Returns the event formatted with the specified format string, using the default locale.
	 * @param fmt The format string.
	 * @return A formatted string.
	 * @exception BrokerException If the format string is invalid.
	 * @see BrokerFormat
	 */	
	@Override
	public String toLocalizedFormattedString(String fmt)
	throws BrokerException
	{
		return toFormattedString(fmt,java.util.Locale.getDefault());
	}
	
	/**
	 * Private overload that always returns null.
	 */
	private String toFormattedString(String fmt, String control_string)
	{
		return null;
	}
	
	private static final char[] hex_char_array =
	{
		'0','1','2','3','4','5','6','7',
		'8','9','a','b','c','d','e','f'
	};
	/**
	 * Encode the given string in ANSI escape sequence format
	 * 
	 * @param st	The string to be encoded
	 * @return the ANSI escape sequence
	 */
	 public static String stringToANSI(String st) {
	
		// The buffer is created only at the first char that needs escaping. Up to that point the
		// prefix is copied in one piece, and an input that needs no escaping is returned as the
		// same String object.
		StringBuffer buf = null;
		int length = st.length();
	
		for(int i=0;i<length;i++)
		{
			char c = st.charAt(i);
			// The cast to short keeps all 16 bits, so the mask below tests the upper byte.
			short v = (short) c;
	
			if((v&0xff00) != 0) //need an escape sequence
			{
				if(buf==null)
					buf = new StringBuffer(st.substring(0,i));
				buf.append('\\');
				buf.append('u');
				// Writes the four nibbles from most to least significant. For 0x263A that is 2, 6,
				// 3, a.
				buf.append(hex_char_array[(v>>12)&0xf]);
				buf.append(hex_char_array[(v>>8)&0xf]);
				buf.append(hex_char_array[(v>>4)&0xf]);
				buf.append(hex_char_array[v&0xf]);
			} 
			else if(c=='\\' && (i+1<length) && st.charAt(i+1)=='u')
			{
				// escape a literal "\\u"
				if(buf==null)
					buf = new StringBuffer(st.substring(0,i));
				buf.append("\\\\u");
				i+=1;
			}
			else if(buf!=null)
				buf.append(c);
		}
	
		if(buf==null)
			return st;
		else
			return buf.toString();
	}
	/**
	 * Decode a string that is in ANSI escape sequence format
	 * @param st	The ANSI encoded string
	 * @return a Unicode UTF16 string (with 16 bit vales)
	 */
	 public static String stringFromANSI(String st) {
		StringBuffer buf = null;
		int length = st.length();
		for(int i=0;i<length;i++)
		{
			char c = st.charAt(i);
			if(c=='\\')
			{
				// detect an escaped "\\u"
				if(i+1<length && st.charAt(i+1)=='\\' && i+2<length && st.charAt(i+2)=='u')
				{
					if(buf==null)
						buf = new StringBuffer(st.substring(0,i));
					i+=1;
				}
				else if(i+1<length && st.charAt(i+1)=='u')
				{
					if(buf==null)
						buf = new StringBuffer(st.substring(0,i));
					i+=1;
					// s stays 0 if no hex digit follows, which is where the char 0 result comes
					// from.
					short s = 0;
	
					// read up to four hex digits
					int x = (i+1<length) ? "0123456789ABCDEF0123456789abcdef".indexOf(st.charAt(i+1)) : -1;
					// The lookup string lists the uppercase digits and then the lowercase ones, so
					// indexOf returns 0 to 31. Masking with 0xf maps both cases to the same value,
					// for example 'a' is at index 26, and 26 & 0xf = 10.
					if(i+1<length && x>=0)
					{
						s = (short)(x&0xf);
						i+=1;
						x = (i+1<length) ? "0123456789ABCDEF0123456789abcdef".indexOf(st.charAt(i+1)) : -1;
						if(i+1<length && x>=0)
						{
							// Shifts in one more digit. After "263A", s is 0x263A. Reading stops
							// after four digits or at the first non-hex char.
							s = (short)((s<<4)+(x&0xf));
							i+=1;
							x = (i+1<length) ? "0123456789ABCDEF0123456789abcdef".indexOf(st.charAt(i+1)) : -1;
							if(i+1<length && x>=0)
							{
								s = (short)((s<<4)+(x&0xf));
								i+=1;
								x = (i+1<length) ? "0123456789ABCDEF0123456789abcdef".indexOf(st.charAt(i+1)) : -1;
								if(i+1<length && x>=0)
								{
									s = (short)((s<<4)+(x&0xf));
									i+=1;
								}
							}
						}
					}
					c = (char) s;
				}
			}
			if(buf!=null)
				buf.append(c);
		}
		if(buf==null)
			return st;
		else
			return buf.toString();
	}
	
	/**
	 * Always returns a repacked form. Unlike toBinData, it never returns the wire bytes directly.
	 */
	@Override
	String toBinString()
	throws BrokerException
	{
		if(wire_event!=null)
		{
			try {
				native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
				return NativePacker.packEventAsString(native_event);
			}
			catch(BrokerException ex){
				throw ex;
			}
		}
		return NativePacker.packEventAsString(native_event);
	}
	
	/**
	 * Copies the ids, so later changes to the caller's array do not affect this event. A null
	 * array is caught, leaving sub_ids unchanged, and the event is still marked dirty.
	 */
	@Override
	void setSubscriptionIds(int[] ids)
	{
		try
		{
			sub_ids = new int[ids.length];
			System.arraycopy(ids,0,sub_ids,0,ids.length);
		}
		catch(Exception ex)
		{
			System.out.println("Clone not supported");
		}		
		dirty = true;
	}
	
	
	
	/**
	 * Returns the wire bytes unchanged when the event was never unpacked. No repacking is done, so
	 * those bytes are exactly what was received.
	 */
	@Override
	public byte[] toBinData()
	{
		if (wire_event == null)
		{
			try
			{
				// Two-pass pack. A null buffer only measures the packed length. The second call
				// fills a buffer of exactly that size.
				int length = NativePacker.packEvent(null,native_event);
				byte[] data = new byte[length];
				NativePacker.packEvent(data,native_event);
				return data;
			}
			catch(BrokerException ex)
			{
				// Converted to an unchecked exception, because this method declares no checked
				// exceptions.
				throw new NativePackerException(ex);
			}
		}
		
		return wire_event;
	}
	
	/**
	 * Unpacks the event if needed, then measures the packed size with the null-buffer form of
	 * packEvent.
	 */
	@Override
	int binDataSize()
	throws BrokerException
	{
		if (wire_event != null)
		{
			try
			{
				native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
				// This is the size after unpacking and repacking, which may differ from the length
				// of the original wire bytes.
				return NativePacker.packEvent(null,native_event);
	
			}
			catch(BrokerException ex){
				throw ex;
			}
		}
		else
			return NativePacker.packEvent(null,native_event);
	}
	
	/**
	 * Builds an event from packed bytes. With no type name the bytes are unpacked at once, because
	 * the type name has to be read from them. With a type name the bytes are kept packed as the
	 * wire event and unpacked only on first field access, so malformed data fails later rather
	 * than here.
	 */
	public static BrokerJMSEvent fromJMSBinData(BrokerClient client,byte[] data, String event_type_name)
	throws BrokerException
	{
		try
		{
			BrokerJMSEvent e = null;
			
			if (data == null)
				throw new BrokerNullParameterException(8495,BrokerException.MINOR_NULL_PARAM,"data");
	
			if (event_type_name == null)
			{
				// Unpacking here means the new event starts with a native event and no wire event.
				NativeEvent ne = NativePacker.unpackEvent(data);
				e = new BrokerJMSEvent(client,ne.getEventTypeName(),false);
				e.native_event = ne;
			}
			else
			{
				e = new BrokerJMSEvent(client,event_type_name,false);
				// The packed bytes are held as they are. Any accessor that later unpacks them
				// replaces the wire event with a native event.
				e.setWireEvent(data);
			}
			return e;
		}
		catch(BrokerException ex){
			ex.tag("BrokerJMSEvent.fromBinData");
			throw ex;
		}
	}
	
	public static BrokerJMSEvent fromJMSBinData(BrokerClient client,byte[] data)
	throws BrokerException
	{
		return fromJMSBinData(client,data,null);
	}
	/**
	 * Recursively gives every field in the definition its zero value, building dotted names such
	 * as "a.b" for nested struct members. Sequences are set to length 0. Any other type code
	 * throws.
	 */
	private void fillEvent(BrokerTypeDef def,String field_name)
	throws BrokerException
	{
		short type = def.getFieldType(null);
	
		switch(type) {
			case BrokerTypeDef.FIELD_TYPE_BYTE:
				setField(field_name,type, new Byte((byte)0));
				break;
			case BrokerTypeDef.FIELD_TYPE_SHORT:
				setField(field_name,type, new Short((short)0));
				break;
			case BrokerTypeDef.FIELD_TYPE_INT:
				setField(field_name,type, new Integer(0));
				break;
			case BrokerTypeDef.FIELD_TYPE_LONG:
				setField(field_name,type, new Long(0));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_FLOAT:
				setField(field_name,type, new Float(0.0f));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_DOUBLE:
				setField(field_name,type, new Double(0.0));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
				setField(field_name,type, new Boolean(false));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_DATE:
				setField(field_name,type, new BrokerDate());
				break;
	
			case BrokerTypeDef.FIELD_TYPE_CHAR:
			case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
				setField(field_name,type, new Character((char)0));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_STRING:
			case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
				setField(field_name,type, new String(""));
				break;
			      
			case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
				native_event.setSequenceFieldLength(field_name,0,def.getFieldType("[]"));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_STRUCT:
			case BrokerTypeDef.FIELD_TYPE_EVENT:
				String[] names = def.getFieldNamesInternal(null);
					
				for (int i=0;i<names.length;i++)
				{
					if (field_name.length() > 0)
						fillEvent(def.getFieldDefInternal(names[i],names[i]),field_name+"."+names[i]);
					else
						fillEvent(def.getFieldDefInternal(names[i],names[i]),names[i]);
				}
				break;
	
			default:
					throw new BrokerInvalidTypeException(7277,BrokerException.MINOR_INVALID_TYPE);
		}
	
	
	}
	
	/**
	 * Like fillEvent, but it only writes fields that are not already set. For sequences it walks
	 * each existing element as "name[i]". A missing sequence, or one of size 0, is given length 0.
	 */
	private void setUnsetFields(BrokerTypeDef def, String field_name)
		throws BrokerException
	{
		short type = def.getFieldType(null);
	
		switch(type) {
			case BrokerTypeDef.FIELD_TYPE_BYTE:
				if(!isFieldSet(field_name))
					setField(field_name,type, new Byte((byte)0));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_SHORT:
				if(!isFieldSet(field_name))
					setField(field_name,type, new Short((short)0));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_INT:
				if(!isFieldSet(field_name))
					setField(field_name,type, new Integer(0));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_LONG:
				if(!isFieldSet(field_name))
					setField(field_name,type, new Long(0));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_FLOAT:
				if(!isFieldSet(field_name))
					setField(field_name,type, new Float(0.0f));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_DOUBLE:
				if(!isFieldSet(field_name))
					setField(field_name,type, new Double(0.0));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
				if(!isFieldSet(field_name))
					setField(field_name,type, new Boolean(false));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_DATE:
				if(!isFieldSet(field_name))
					setField(field_name,type, new BrokerDate());
				break;
	
			case BrokerTypeDef.FIELD_TYPE_CHAR:
			case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
				if(!isFieldSet(field_name))
					setField(field_name,type, new Character((char)0));
				break;
	
			case BrokerTypeDef.FIELD_TYPE_STRING:
			case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
				if(!isFieldSet(field_name))
					setField(field_name,type, new String(""));
				break;
			      
			case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
				{
					int seq_size;
					try{
						// The public getter turns native read errors into size 0, so this catch is
						// needed only for a not-found exception raised during the unpack.
						seq_size = getSequenceFieldSize(field_name);
					}
					catch ( BrokerFieldNotFoundException ex) { 
						seq_size = 0;
					}
					if(seq_size==0) {
						native_event.setSequenceFieldLength(field_name,0,def.getFieldType("[]"));
						break;
					}
					for(int i=0; i< seq_size; i++)
						setUnsetFields(def.getFieldDef("[]"), field_name+"["+i+"]");
				}
				break;
	
			case BrokerTypeDef.FIELD_TYPE_STRUCT:
			case BrokerTypeDef.FIELD_TYPE_EVENT:
				String[] names = def.getFieldNamesInternal(null);
	
				for (int i=0;i<names.length;i++)
				{
					if (field_name.length() > 0)
						setUnsetFields(def.getFieldDefInternal(names[i],names[i]),field_name+"."+names[i]);
					else
						setUnsetFields(def.getFieldDefInternal(names[i],names[i]),names[i]);
				}
				break;
	
			default:
					throw new BrokerInvalidTypeException(9364,BrokerException.MINOR_INVALID_TYPE);
		}
	
	
	}
	
	/**Gets an event field of a BrokerEvent. 
	 * @param field_name The name of the event field.
	 * @return The BrokerEvent.
	 * @exception BrokerException If the field is not found or is not an event field.
	 */
	@Override
	public BrokerEvent getEventField(String field_name)
	throws BrokerException
	{
		try {
			if (field_name == null)
				field_name = "";
		
			BrokerTypeDef def = null;
			BrokerField temp_field;
	
			// The native event is read directly with no unpack step, so native_event must already
			// exist. A missing field is reported as not found, and any value that is not a native
			// struct under type 32767 is reported as a type mismatch.
			try {
				temp_field = native_event.getField(field_name,true);
			} catch(BrokerFieldNotFoundException ex){temp_field = null;}
	
			if  ( temp_field==null || temp_field.value==null) {
				throw new BrokerFieldNotFoundException(9682,BrokerException.MINOR_FIELD_NOT_FOUND, field_name);
			}
			else if (temp_field.type != BrokerTypeDef.FIELD_TYPE_EVENT || !(temp_field.value instanceof NativeStruct)) {
				throw new BrokerFieldTypeMismatchException(9683,BrokerException.MINOR_FIELD_NOT_EVENT,field_name);
			}
			
			def = getTypeDefInternal();
			if (def != null)
				def = def.getFieldDefInternal(field_name,field_name);
			BrokerJMSEvent e = new BrokerJMSEvent(def!=null?getClient():null,def!=null?def.getTypeName():"struct_value");
			e.native_event.setBody((NativeStruct) temp_field.value);									
			return e;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.getEventField");
			throw ex;
		}
	}
	/**
	 * Names starting with "_env" are refused as not found. The event type needs a definition, the
	 * target field must have type 32767, and the value's body is validated against the field
	 * definition before it is stored.
	 */
	public void setEventField(String field_name,BrokerJMSEvent value)
	throws BrokerException
	{
		try
		{
			if(field_name.startsWith("_env"))
				throw new BrokerFieldNotFoundException(9688,BrokerException.MINOR_FIELD_NOT_FOUND,field_name);

			BrokerTypeDef def = getTypeDefInternal();
			if(def==null) 
				throw new BrokerNotImplementedException(9689,BrokerException.MINOR_NOT_IMPLEMENTED);

			BrokerTypeDef field_def = def.getFieldDefInternal(field_name,field_name);
			if(field_def.getFieldType(null)!=BrokerTypeDef.FIELD_TYPE_EVENT)
				throw new BrokerFieldTypeMismatchException(9690,BrokerException.MINOR_FIELD_NOT_EVENT,field_name);

			value.native_event.getBody().validate(field_def);
			native_event.setField(field_name,BrokerTypeDef.FIELD_TYPE_EVENT,value.native_event.getBody(),true);
			dirty = true;
		}
		catch(BrokerException ex)
		{
			ex.tag("BrokerJMSEvent.setEventField");
			throw ex;
		}
	}

/** Sets the specified String property to the supplied value.
      * @param property_name The name of the property.
      * @param value The value to set the property to. If the value is null,
      * the property is cleared.
      * @exception BrokerException If the property name is null, the event type
      * does not allow properties, or the name is already in use as an event field.
      */
      @Override
      public void setStringProperty(String property_name,String value)
      throws BrokerException
      {
	      setPropertyInternal(property_name,BrokerTypeDef.FIELD_TYPE_UNICODE_STRING,value);
      }
      
      
			/** Sets the specified long property to the supplied value.
      * @param property_name The name of the property.
      * @param value The value to set the property to.
      * @exception BrokerException If the property name is null, the event type
      * does not allow properties, or the name is already in use as an event field.
      */
      @Override
      public void setLongProperty(String property_name,long value)
      throws BrokerException
      {
	      setPropertyInternal(property_name,BrokerTypeDef.FIELD_TYPE_LONG,new Long(value));
      }
      
			/** Sets the specified short property to the supplied value.
      * @param property_name The name of the property.
      * @param value The value to set the property to.
      * @exception BrokerException If the property name is null, the event type
      * does not allow properties, or the name is already in use as an event field.
      */
      @Override
      public void setShortProperty(String property_name,short value)
      throws BrokerException
      {
	      setPropertyInternal(property_name,BrokerTypeDef.FIELD_TYPE_SHORT, new Short(value));
      }
      
			/** Sets the specified float property to the supplied value.
      * @param property_name The name of the property.
      * @param value The value to set the property to.
      * @exception BrokerException If the property name is null, the event type
      * does not allow properties, or the name is already in use as an event field.
      */
      @Override
      public void setFloatProperty(String property_name,float value)
      throws BrokerException
      {
	      setPropertyInternal(property_name,BrokerTypeDef.FIELD_TYPE_FLOAT, new Float(value));
      }
      
			/** Sets the specified int property to the supplied value.
      * @param property_name The name of the property.
      * @param value The value to set the property to.
      * @exception BrokerException If the property name is null, the event type
      * does not allow properties, or the name is already in use as an event field.
      */
      @Override
      public void setIntProperty(String property_name,int value)
      throws BrokerException
      {
	      setPropertyInternal(property_name,BrokerTypeDef.FIELD_TYPE_INT,new Integer(value));
      }
      
			/** Sets the specified double property to the supplied value.
      * @param property_name The name of the property.
      * @param value The value to set the property to.
      * @exception BrokerException If the property name is null, the event type
      * does not allow properties, or the name is already in use as an event field.
      */
      @Override
      public void setDoubleProperty(String property_name,double value)
      throws BrokerException
      {
	      setPropertyInternal(property_name,BrokerTypeDef.FIELD_TYPE_DOUBLE,new Double(value));
      }
      /** Sets the specified boolean property to the supplied value.
      * @param property_name The name of the property.
      * @param value The value to set the property to.
      * @exception BrokerException If the property name is null, the event type
      * does not allow properties, or the name is already in use as an event field.
      */
      @Override
      public void setBooleanProperty(String property_name,boolean value)
      throws BrokerException
      {
	      setPropertyInternal(property_name,BrokerTypeDef.FIELD_TYPE_BOOLEAN,new Boolean(value));
      }
      
			/** Sets the specified Byte property to the supplied value.
      * @param property_name The name of the property.
      * @param value The value to set the property to.
      * @exception BrokerException If the property name is null, the event type
      * does not allow properties, or the name is already in use as an event field.
      */
      @Override
      public void setByteProperty(String property_name,byte value)
      throws BrokerException
      {
	      setPropertyInternal(property_name,BrokerTypeDef.FIELD_TYPE_BYTE, new Byte(value));
      }
      
			/** Clears the specified property.
			* @param property_name The name of the property.
			* @param value Not used.
			* @exception BrokerException If the native event cannot clear the property.
			*/
			@Override
			public void setNullProperty(String property_name,String value) 
				throws BrokerException{
				// Unpacks only when there is no native event yet. A failure to clear the field
				// propagates to the caller.
				if(wire_event!=null && native_event==null) {
					native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
				}
	
				dirty = true;
				native_event.clearField(property_name,true);
			}
      

	/**
	 * Properties are allowed only when the type definition's validation type is 2 or 3, or when
	 * there is no definition at all. A name that is already a field of the definition is refused.
	 * A not-found result from that lookup means the name is free.
	 */
	@Override
	void setPropertyInternal(String property_name,short property_type,Object value)
	throws BrokerException
	{
		String temp_field_name = null;
		BrokerTypeDef def = null;
	
		def = getTypeDefInternal();
		
		if (property_name == null)
			throw new BrokerNullParameterException(6381,BrokerException.MINOR_NULL_PARAM,
																					"property_name");
	
		//Check for a restricted (i.e., strict or unval) type definition.
		def  = getTypeDefInternal();
		if (def != null)
		{
				int validation_type = def.getValidationType();
				if (validation_type != 3 &&
					  validation_type != 2)
				{
					throw new BrokerInvalidTypeException(6382,
																								BrokerException.MINOR_EVENT_INVALID_TYPE);
				}
		
				try
				{
					if (def.getFieldDef(property_name) != null)
						throw new BrokerInvalidFieldNameException(6383,
																										BrokerException.MINOR_FIELD_EXISTS,
																										property_name);
				}
				catch(BrokerFieldNotFoundException ex) {}
		}
		
		// Now we can set.
	
		if (wire_event != null && native_event == null)
		{
				native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
		}
		
		dirty = true;
			
		// The old value is cleared first, and a failed clear is ignored, so a null value just
		// removes the property. A non-null value replaces any earlier value of another type.
		try{native_event.clearField(property_name,true);}
			catch(BrokerException ex) {}
			if(value!=null) {
				native_event.setField(property_name,property_type,value,true);
		}
	}

	/**
      * Checks and retrieves the value of the property.
      * @param property_name The property name.
      * @return Returns the value of the property.
      * @exception BrokerException If the specified property name does not conform
      * to the syntax, or the type of the value doesn't match the value specified.
      */
      @Override
      public String getStringProperty(String property_name)
      throws BrokerException
      {
	    BrokerField field = getPropertyInternal(property_name);
			return (String)field.value;			
      }
      
      
			@Override
			public int getIntProperty(String property_name)
      throws BrokerException
      {
	    BrokerField field = getPropertyInternal(property_name);
      	// Unboxing fails with ClassCastException if the stored property has another type.
      	return ((Integer)field.value).intValue();			
      }
      
			@Override
			public double getDoubleProperty(String property_name)
      throws BrokerException
      {
	    BrokerField field = getPropertyInternal(property_name);
      	return ((Double) field.value).doubleValue(); 
      }
      
			@Override
			public short getShortProperty(String property_name)
      throws BrokerException
      {
	    BrokerField field = getPropertyInternal(property_name);
      	return ((Short)field.value).shortValue();			
      }
      
			@Override
			public byte getByteProperty(String property_name)
      throws BrokerException
      {
	    BrokerField field = getPropertyInternal(property_name);
        	return((Byte)field.value).byteValue();
      }
      
			@Override
			public float getFloatProperty(String property_name)
      throws BrokerException
      {
	    BrokerField field = getPropertyInternal(property_name);
        	return ((Float)field.value).floatValue();
      }
      
			@Override
			public boolean getBooleanProperty(String property_name)
      throws BrokerException
      {
	    BrokerField field = getPropertyInternal(property_name);
        	return ((Boolean)field.value).booleanValue();
      }
      
			@Override
			public long getLongProperty(String property_name)
      throws BrokerException
      {
	    BrokerField field = getPropertyInternal(property_name);
        	return ((Long)field.value).longValue();
      }
      
			@Override
			public Object getProperty(String property_name)
      throws BrokerException
      {
      	BrokerField prop = getPropertyInternal(property_name);
           return prop.value;
      }
      
			/**
			 * Refused only when the definition's validation type is 1. Otherwise the field is
			 * returned as the native event reports it, with no default applied.
			 */
			@Override
			BrokerField getPropertyInternal(String property_name)
		throws BrokerException
	{
		short expected_type = 0;
		BrokerField field = null;
		BrokerTypeDef def = null;
		int validation_type = 0;
		
		//Check for a restricted (i.e., strict or unval) type definition.
		def  = getTypeDefInternal();
		if (def != null)
		{
				validation_type = def.getValidationType();
				if (validation_type == 1)
					throw new BrokerInvalidTypeException(6384,BrokerException.MINOR_EVENT_INVALID_TYPE);
		}
	
		
		if (wire_event != null && native_event == null)
		{
				native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
		}
	
		field = native_event.getField(property_name,true);
		return field;
	}
      

/** Gets the property names contained in the BrokerEvent. Only the names and not the values are returned.
* If the supplied field_name is null, it is treated as "".
* @param field_name The property name.
* @return The names returned by the native event for field_name.
* @exception BrokerException If the event cannot be unpacked or the native event rejects the name.
*/
@Override
public String[] getPropertyNames(String field_name)
throws BrokerException
{
	try
	{
		// A null name is treated as "".
		if (field_name == null)
			field_name = "";

		if (wire_event != null && native_event == null)
		{
			native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
		}
		return native_event.getFieldNames(field_name);
	}
	catch(BrokerException ex)
	{
		ex.tag("BrokerEvent.getFieldNames");
		throw ex;
	}
}


} // class BrokerJMSEvent
