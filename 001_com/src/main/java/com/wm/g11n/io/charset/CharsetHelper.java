package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.nio.BufferUnderflowException;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

public abstract class CharsetHelper 
{
	/**
	 * Reference to the CharsetData object.
	 */
	CharsetData m_CharsetData = null;
	
    public CoderResult lastError;
    
	public CharsetHelper() {
	   // left empty
	}
	/**
	 * Call this method to init this converter with the appropriate CharsetData
	 * object.
	 */
	public final void init(CharsetData cd)
	{
		this.m_CharsetData = cd;
		// The data reference is stored first so initImpl overrides can read it through the field.
		initImpl(cd);
	}
	
	/**
	 * Returns true if the charset is stateful and special care 
	 * has to be offered during coding and decoding.
	 * @return
	 */
	public boolean isStateful()
	{
		return false;
	}

	//---------------------------------------------------------------
	protected abstract void initImpl(CharsetData data);


	
	
	    /**
	     * Returns CoderResult object of the last error 
     * @return
     */
    public CoderResult getLastError() {
        return lastError;
    }
	/**
	 * Returns the minimum number of bytes needed to encode 
	 * a char. It returns the same value defined 
	 * by CharsetData.
	 *
	 * @return
	 */
	public int getMinBytesPerChar() {
	    return this.m_CharsetData.m_MinBytePerChar;
	}	

	/**
	 * Encodes given input char into given output stream. 
	 * @return the number of bytes used to encode <code>input</code>.
	 */
	public abstract int encoderEncode(
            CharInput input, boolean xdebug, ByteOutput output) 
            throws  UnmappableCharacterException, 
                    BufferUnderflowException,
                    MalformedInputException;
	
	
	/**
	 * Tests whether the encode method can encode the given char. The test is 
	 * false if the character is not one of the unicode characters or it is not 
	 * in the character list.
	 * @param input
	 * @return
	 */
	public abstract boolean encoderCanEncode(CharInput input) throws BufferUnderflowException;
	
	
	/**
	 * Returns the number of bytes which have to be written in order to encode
	 * the given input element, or -1 if the size cannot be determined.
	 * @param input
	 * @return
	 * @throws BufferUnderflowException
	 */
	public abstract int encoderGetOutputSize(
            CharInput input, 
            boolean isWellFormed)
	         throws BufferUnderflowException;

	/**
	 * Resets the state of this encoder. Stateful charset converters
	 * should override this method.
	 */
	public void encoderReset()
	{
	}
	
	/**
	 * Writes given char via output.put into given output buffer <code>output</code>
	 * using specified size <code>size</code>. 
	 * 
	 * @return the number of bytes written, or -1 if the padding char 
	 *         doesn't fit into <code>size</code>
	 */
	public int encoderWritePadding(ByteOutput output, char padding, int size)
	{
	    DEBUG.println("CharsetHelper: encoderWritePadding");
	    
		CharBuffer padd = CharBuffer.wrap(new char[]{padding});
		CharInput input = new CharInput();
		input.setInput(padd, true);
		input.savePosition();
		int ret_preambleSize = 0;
		// Repeats the padding char until size bytes are written; position is restored each pass so
		// the same single char is encoded again.
		while(ret_preambleSize<size)
		{
			try {
			    input.restorePosition();
			    // If another copy would pass size, the remaining bytes are zero-filled, so the
			    // output is still exactly size bytes while -1 reports the overflow.
			    if (ret_preambleSize+encoderGetOutputSize(input,true)>size)
			    {
				//padding is too big, we fill with zero bytes
				for (;ret_preambleSize<size;ret_preambleSize++)
				    output.put((byte)0);
				//overflow error is set and the loop is broken.	
				lastError =  CoderResult.OVERFLOW;
				return -1;  
			    }
                ret_preambleSize += encoderEncode(input, true, output);
            } catch (MalformedInputException e) {
                
                // Encoding errors stop the loop and are kept in lastError; the bytes written so
                // far are returned.
                lastError = CoderResult.malformedForLength(e.getInputLength());
                break;
            } catch (UnmappableCharacterException e) {
                
                lastError = CoderResult.unmappableForLength(e.getInputLength());
                break;
            } catch (BufferUnderflowException e) {
                lastError = CoderResult.UNDERFLOW;
                break;
            }
            // Bytes that didn't fit in the output cause a reset of the output and -1.
            if (output.hasLeftOverBytes())
            {
                lastError =  CoderResult.OVERFLOW;
			    output.reset();
                return -1;  
            }
		}
		DEBUG.println("returning size "+ret_preambleSize);
		return ret_preambleSize;
	}

    /**
     * Writes bytes according maxByteUsage
     */
	public int encoderWriteReplacement(
            ByteOutput output, byte[] bytes, int maxByteUsage) 
    {
        //nothing is written if the replacement doesn't fit in maxByteUsage
        if (maxByteUsage!=-1 && bytes.length>maxByteUsage)
            return 0;
        
		output.put(bytes);
		return bytes.length;
	}

    /**
     * Writes substitution bytes to output
     */
	public int encoderWriteReplacement(ByteOutput output, byte[] bytes) 
    {
		//don't set any max limit. 
		return encoderWriteReplacement(output, bytes, -1);
	}

    /**
     * flush the current status.
     * @return number of bytes produced
     */
	public int encoderFlush(ByteOutput output) 
    {
		return 0;
	}

	public void encoderSaveStatus() {}
	
	public void encoderRestoreStatus() {}
	
	
	
	/**	 
	 * @param input
	 * @return 
	 * @throws CharsetStateChangeNotification 
	 */
	public abstract int decoderDecode(ByteInput input, CharOutput output, boolean xdebug)
        throws CharsetStateChangeNotification; 
	
	public void decoderSaveStatus() {}
    
	public void decoderRestoreStatus() {}
	
	public void decoderReset() {}
	
	public int decoderFlush(ByteInput input, CharOutput output) 
            throws UnmappableCharacterException, MalformedInputException {
        return 0;
    }
}
