package com.wm.g11n.io.charset;

import java.nio.BufferUnderflowException;
import java.nio.charset.CoderResult;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

/**
 * Specialized CharsetHelper supporting ebdcid stateful charsets
 */
public class CharsetHelperEbcdicStateful extends CharsetHelperSimple
{		
	protected static final int SINGLEBYTE_STATE = 0;
	protected static final int DOUBLEBYTE_STATE = 1;

	/**
	 * SI and SO bytes here switch to double-byte and back to single-byte mode respectively.
	 */
	protected static final byte SI = 0x0E;
	protected static final byte SO = 0x0F;
	
	/**
	 * Represents the current state of the encoder
	 * The following encoded output bytes are affected by
	 * this State:
	 * <UL>
	 * <LI>SO</>
	 * <LI>SI</>
	 * </UL>	
	 */
	int m_EncoderState = SINGLEBYTE_STATE;

	int m_EncoderStateSaved = SINGLEBYTE_STATE;
	/**
	 * contains current decoder state
	 */
	int m_DecoderState = SINGLEBYTE_STATE;
	
	//---------------------------------------------------------------------------
	protected void initImpl(CharsetData data)
	{
		super.initImpl(data);
		m_EncoderState = SINGLEBYTE_STATE;
		m_DecoderState = SINGLEBYTE_STATE;				
	}	
	//------------------------------------------------------------------
	public boolean isStateful()
	{
		return true;
	}
	
	public int encoderEncode(CharInput input, boolean xdebug, ByteOutput output)
    		    	              throws  UnmappableCharacterException,
    								  MalformedInputException, 
                                      BufferUnderflowException 
    {
    	int stateAdjustment = 0;
    	
		// The size is taken without shift bytes so only the char's own width decides whether a
		// state switch is needed.
		int resop = encoderGetOutputSize(input, false);
		
        // we are in double byte state and the new char requires
        // 1 byte to write...
        if(resop==1)
        {
            if(m_EncoderState==DOUBLEBYTE_STATE)
            {
                output.put(SO);
                stateAdjustment++;
                m_EncoderState = SINGLEBYTE_STATE;
            }
        } else if(resop==2)
        {
            // we are in single byte state and the new char requires
            // 2 bytes to write...
            if(m_EncoderState==SINGLEBYTE_STATE)
            {
                output.put(SI);
                stateAdjustment++;
                m_EncoderState = DOUBLEBYTE_STATE;
            }            
        }
                
		// The returned count includes any shift byte written, e.g. 1 SI plus 2 char bytes gives 3.
		return stateAdjustment+super.encoderEncode(input, false, output);
	}
	
	

	public int encoderGetOutputSize(CharInput input, boolean xdebug) {		
		int os = super.encoderGetOutputSize(input, false);
		if(xdebug)
		{
			// With xdebug set, shift bytes are included: one extra to leave double-byte mode, or
			// two for SI and a closing SO around a new double-byte char.
			if(m_EncoderState==DOUBLEBYTE_STATE)
				// charset has to get re-init'ed in single byte mode
				os++;
			else if(os==2 && m_EncoderState==SINGLEBYTE_STATE)
				// charset has to get re-init'ed in double byte mode
				os = os+2;
		}
		return os;		
	}
	
	/**
	 * resets the encoder status to SINGLE_BYTE state
	 */
	public void encoderReset()
	{
		super.encoderReset();
		m_EncoderState = SINGLEBYTE_STATE;
	}
	
	public int encoderFlush(ByteOutput output)
	{
		int wc = super.encoderFlush(output);
		// Output must end in single-byte mode, so a pending double-byte run is closed with SO.
		if(m_EncoderState==DOUBLEBYTE_STATE)
		{
			// writes an SO byte to eventually reset the double byte mode state
			output.put(SO);
			m_EncoderState = SINGLEBYTE_STATE;			
			wc++;
		}
		return wc;
	}
	/**
	 * Saves the current m_EncoderState, i.e. before filling the buffer, 
	 * store the current encoder state.
	 */
	public void encoderSaveStatus()
	{
		m_EncoderStateSaved = m_EncoderState;
	}
	
	/**
	 * Restore the encoder state from the savedstate field.
	 */
	public void encoderRestoreStatus()
	{
		m_EncoderState = m_EncoderStateSaved;
	}
	/**
	 * precondition is that maxByteUsage is initialized correctly
	 */
	public int encoderWriteReplacement(ByteOutput output, byte[] bytes, int maxByteUsage)
	{
		int wc=0;
		// With no limit given, room is assumed for the bytes, a shift byte and spare.
		if(maxByteUsage==-1)
			maxByteUsage = bytes.length*2+1;
		// writes an SO byte to leave the double byte mode state
		// because it is a single byte replacement
		if(m_EncoderState==DOUBLEBYTE_STATE && bytes.length==1)
		{			
			// The shift byte counts against maxByteUsage; if the replacement no longer fits after
			// it, only the shift byte is written.
			if(maxByteUsage>0)
			{
				// the encoder is in DOUBLE_BYTE state,
				// so we have to write out an SO byte
				output.put(SO);
				m_EncoderState = SINGLEBYTE_STATE;
				wc++;
				maxByteUsage--;
			}
		}else if(m_EncoderState==SINGLEBYTE_STATE && bytes.length==2)
		{
			if(maxByteUsage>0)
			{
				// check: the encoder is in SINGLE_BYTE state start new double
				// byte mode sequence by writing an SI byte
				output.put(SI);
				m_EncoderState = DOUBLEBYTE_STATE;			
				wc++;					
				maxByteUsage--;
			}			
		}
		if(maxByteUsage>=bytes.length)
		{
			wc += bytes.length;
			output.put(bytes);
		}
		return wc;
	}
	
	public int decoderDecode(ByteInput input, CharOutput output, boolean xdebug) throws CharsetStateChangeNotification
	{		
		try {
            return m_DecodeStateTable.readChar(input,output, xdebug);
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
		// The decoder's actual shift state lives in the decode table, so resetting that table
		// matters as well as this field.
		m_DecoderState=SINGLEBYTE_STATE;
		m_DecodeStateTable.reset();
	}
	
	public void decoderSaveStatus() {
		m_DecodeStateTable.saveState();
	}
	public void decoderRestoreStatus() {
		m_DecodeStateTable.restoreState();
	}
}
