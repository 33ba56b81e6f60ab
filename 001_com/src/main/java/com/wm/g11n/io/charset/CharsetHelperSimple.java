package com.wm.g11n.io.charset;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.CoderResult;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

public class CharsetHelperSimple extends CharsetHelper
{
	protected EncodeMap m_UnicodeMap;
	protected NtoMMap m_NtoMMap;
	protected DecodeStateTable m_DecodeStateTable;
	
	protected void initImpl(CharsetData data)
	{
		m_UnicodeMap = data.getEncodeMap();
		m_DecodeStateTable = data.getDecodeStateTable();
		m_NtoMMap = data.getNtoMMap();
	}
	/**
     * Encodes the next input element and returns the number of bytes written.
     * If the character cannot be mapped, the input position is restored and
     * the UnmappableCharacterException is rethrown.
     * @param input
     * @param xdebug
     * @param output
     * @return
     */
	public int encoderEncode(
        CharInput input, 
        boolean xdebug, 
        ByteOutput output) 
        throws  UnmappableCharacterException, 
                MalformedInputException, 
                BufferUnderflowException
    {
		ByteBuffer buffer;
		input.savePosition();
		// Multi-char mappings are tried before single chars so a longer sequence takes precedence.
		if(m_NtoMMap!=null)
		{		
		    buffer = m_NtoMMap.getBytes(input);
		    if(buffer.capacity()!=0)
		    {
				output.put(buffer);
				// An empty buffer means no N-to-M match; the position is restored and the next
				// code point is encoded singly.
				return buffer.capacity();
			}
			input.restorePosition();			
		}
		int u = input.getNextChar32();
		try {
            return m_UnicodeMap.getBytes(u, output);
        } catch (UnmappableCharacterException e) {
            // The input is rewound on failure so the caller can substitute or retry the same char.
            input.restorePosition();
            throw e;
        }
	}


	public boolean encoderCanEncode(CharInput input)
            throws BufferUnderflowException
    {
		if(m_NtoMMap!=null)
		{
		    ByteBuffer tmpByteBuffer;
		    try {
		        input.savePosition();
                tmpByteBuffer = m_NtoMMap.getBytes(input);
                if (tmpByteBuffer.capacity()!=0)
                {
                    input.restorePosition();
                    return true;
                }
                input.restorePosition();
            } catch (BufferUnderflowException e) 
            {
		      //we throws an underflow error, only if we haven't reached EOF.
		      if (!input.isEndOfInput())
		      {
		          input.restorePosition();
                  throw e;
              }
		      input.restorePosition();
            }	
		}
		int lookUpNextChar = input.lookUpNextChar ();
		// 0xFFFF marks the end of input
		if (lookUpNextChar==CharInput.END)
		{
		    return false;
		}
		return m_UnicodeMap.canEncode(lookUpNextChar);
	}
	public int encoderGetOutputSize(CharInput input, boolean xdebug) throws BufferUnderflowException
    {
	    ByteBuffer tmpByteBuffer = null;	     
		if(m_NtoMMap!=null)
		{
			try {
			    input.savePosition();
			    tmpByteBuffer = m_NtoMMap.getBytes(input);
    
			    if (tmpByteBuffer.capacity()!=0)
			    {
				
					input.restorePosition();
					return tmpByteBuffer.capacity();
				}
				input.restorePosition();
		 	} catch (BufferUnderflowException e) {
		 	    //we throws an underflow error, only if we haven't reached EOF.
		 	    if (!input.isEndOfInput())
		 	    {
		 	        input.restorePosition();
		 	        throw e;
		 	    }
    		    input.restorePosition();
    	    }
		}
		//NtoM bytes not available for this char. 
		//we consult the normal transcoding table.
	    int nextChar = input.lookUpNextChar ();
	    // 0xFFFF marks the end of input
	    if (nextChar==CharInput.END)
	        return -1;
		//we return the size of the encoded char	
		return m_UnicodeMap.getLength(nextChar);
	}

	public int decoderDecode(ByteInput input, CharOutput output, boolean xdebug)
        throws CharsetStateChangeNotification 
    {
		try {
            // The xdebug flag is never passed on; decoding always runs with it off.
            return m_DecodeStateTable.readChar(input,output,false);
        } catch (MalformedInputException e) {
            lastError = CoderResult.malformedForLength(e.getInputLength());
            return -1;
        } catch (UnmappableCharacterException e) {
            lastError = CoderResult.unmappableForLength(e.getInputLength());
            return -1;
        }
	}
	
	public void decoderReset()
	{
		m_DecodeStateTable.reset();
	}
}
