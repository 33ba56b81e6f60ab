package com.wm.g11n.io.charset;

import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;

public class wmCharsetDecoder extends CharsetDecoder{

    protected Charset m_Charset = null;
    protected CodingErrorAction m_MalformedAction = CodingErrorAction.REPLACE;
    protected CodingErrorAction m_UnmappableAction = CodingErrorAction.REPLACE;

    protected CharsetHelper m_Helper = null;
    protected CharacterPipeline pipeline;

    protected CharOutput m_Out = new CharOutput();
    protected int m_Count = 0;
    protected ByteInput m_Input = new ByteInput();
    protected boolean m_bEndTest = false;
    protected CoderResult lastError;

    public wmCharsetDecoder(Charset cs,
                            CharsetHelper helper,
                          float defReplace, float defError)
    {
        super(cs, defReplace, defError);

        if (cs == null)
            throw new IllegalArgumentException();
        m_Charset = cs;
        m_Helper = helper;

        pipeline = new CharacterPipeline();
    }

    protected void implOnMalformedInput(CodingErrorAction newAction) {
        m_MalformedAction = newAction;
    }

    protected void implOnUnmappableCharacter(CodingErrorAction newAction) {
        m_UnmappableAction = newAction;
    }

    /**
     * Skipped while isEndOfInput is probing, so the probe's decode call leaves the helper and the
     * input and output wrappers untouched.
     */
    protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
        if (m_bEndTest)
            return CoderResult.UNDERFLOW;

        // The end-of-input flag is worked out by probing the superclass state rather than passed
        // in by the caller.
        boolean endOfInput = isEndOfInput();
        m_Input.setInput(in, endOfInput);
        m_Out.setOutput(out);
        while(true) {
            if(!(m_Input.remaining() > 0))
               break;

            try {
                // A full output buffer is reported as OVERFLOW before the helper is called, so the
                // caller can drain it and call again.
                if (m_Out.hasRemaining()){
                    // Output has space left, so decode
                    int charsOut = m_Helper.decoderDecode(m_Input, m_Out, false);
                    if (charsOut >= 0){
                        m_Count += charsOut;
                    } else {
                        // Process last error
                        CoderResult result = m_Helper.getLastError();
                        // Any result that is not underflow, malformed or unmappable is treated as
                        // lack of output space.
                        if (result.isUnderflow()){
                            // Wait for more input
                            return CoderResult.UNDERFLOW;
                        }
                        else if (result.isMalformed()){
                            throw new MalformedInputException(result.length());
                        }
                        else if (result.isUnmappable()){
                            throw new UnmappableCharacterException(result.length());
                        }
                        else {
                            // Only return when no space
                            return CoderResult.OVERFLOW;
                        }
                    }
                } 
                else
                    return CoderResult.OVERFLOW;
            }catch(UnmappableCharacterException ex ){
                // Unmappable character
                if(m_UnmappableAction == CodingErrorAction.IGNORE){
                    // IGNORE drops the bad bytes but still counts them as consumed, so getCount
                    // keeps tracking input bytes.
                    m_Input.skipBytes(ex.getInputLength());
                    m_Count += ex.getInputLength();
                }
                if(m_UnmappableAction == CodingErrorAction.REPLACE){
                    // REPLACE consumes the bad bytes and writes the decoder's replacement string
                    // in their place.
                    m_Input.skipBytes(ex.getInputLength());
                    m_Out.put(replacement());
                    m_Count += ex.getInputLength();
                }
                // REPORT leaves the bytes unconsumed and hands the error length back to the
                // caller.
                if(m_UnmappableAction == CodingErrorAction.REPORT)
                    return CoderResult.unmappableForLength(ex.getInputLength());
            }catch(MalformedInputException ex1){
            // Malformed input
                if(m_MalformedAction == CodingErrorAction.IGNORE){
                    m_Input.skipBytes(ex1.getInputLength());
                    m_Count += ex1.getInputLength();
                }
                if(m_MalformedAction == CodingErrorAction.REPLACE){
                    m_Input.skipBytes(ex1.getInputLength());
                    m_Out.put(replacement());
                    m_Count += ex1.getInputLength();
                }
                if(m_MalformedAction == CodingErrorAction.REPORT)
                    return CoderResult.malformedForLength(ex1.getInputLength());
            } catch(BufferUnderflowException ex4){
                return CoderResult.UNDERFLOW;
            } catch (BufferOverflowException ex3){
                return CoderResult.OVERFLOW;
            } catch (CharsetStateChangeNotification ex5){
                // A state change consumes bytes without producing chars. Its bytes are counted and
                // the loop goes on.
                m_Count += ex5.getCount();
            }
        }
        // otherwise must need input ?
        return CoderResult.UNDERFLOW;

    }
/**
 * Returns number of chars (bytes) read since last time
 */
    public int getCount() {
        // Reading the count also clears it, so each call returns only the bytes consumed since the
        // previous call.
        int n = m_Count;
        m_Count = 0;
        return n;
    }

    protected void implReset() {
        // During the end-of-input probe, the reset triggered by reset() must not clear the helper
        // or the buffers.
        if (m_bEndTest )
            return;

        m_Helper.decoderReset();
        m_Count = 0;
        m_Out.reset();
        m_Input.reset();
    }

    protected CoderResult implFlush(CharBuffer out) {
        try {
             if (m_bEndTest)
                return CoderResult.UNDERFLOW;
             m_Out.setOutput(out);

             // Flushing repeats until the helper reports 0, so all pending output it holds is
             // written out.
             int rc = 1;
             while (rc !=0) {
                try {
                    rc = m_Helper.decoderFlush(m_Input, m_Out);
                    if (rc == 0)
                        break;
                    m_Count += rc;
                } catch(UnmappableCharacterException ex ){
                    // Unmappable character
                    if(m_UnmappableAction == CodingErrorAction.IGNORE)
                        m_Input.skipBytes(ex.getInputLength());
                    if(m_UnmappableAction == CodingErrorAction.REPLACE){
                        m_Input.skipBytes(ex.getInputLength());
                        m_Out.put(replacement());
                    }
                    if(m_UnmappableAction == CodingErrorAction.REPORT)
                        return CoderResult.unmappableForLength(ex.getInputLength());
                }catch(MalformedInputException ex1){
                // Malformed input
                    if(m_MalformedAction == CodingErrorAction.IGNORE)
                        m_Input.skipBytes(ex1.getInputLength());
                    if(m_MalformedAction == CodingErrorAction.REPLACE){
                        m_Input.skipBytes(ex1.getInputLength());
                        m_Out.put(replacement());
                    }
                    if(m_MalformedAction == CodingErrorAction.REPORT)
                        return CoderResult.malformedForLength(ex1.getInputLength());
                }
            }
            // Chars the output wrapper could not fit stay pending, and OVERFLOW asks the caller to
            // flush again with more room.
            m_Out.flush();
            if (m_Out.hasLeftOverChars())
                return CoderResult.OVERFLOW;

            return CoderResult.UNDERFLOW;
        } catch(BufferOverflowException ex){
            return CoderResult.OVERFLOW;
        }
    }

    public CharBuffer readField(ByteBuffer in, int off, int len)
                    throws CharacterCodingException
    {
        
        // An offset past capacity is refused. An offset equal to capacity gives an empty field.
        if (off > in.capacity()){
            throw new IllegalArgumentException();
        }

        // This moves the caller's buffer position, so the remaining length below is measured from
        // the offset.
        in.position(off);

        if (len > in.remaining()){
            // The length is clipped to the bytes that remain. For example, capacity 20, off 15,
            // len 10 gives len 5.
            len = in.remaining();
        }

        // This needs an array-backed buffer, and it wraps that same array without copying.
        byte[] bytes = in.array();
        ByteBuffer subbytes = ByteBuffer.wrap(bytes, in.arrayOffset() + off, len);

        // This sizes the output for the worst case. For example, maxCharsPerByte 1.0 and len 10
        // give 10 chars. A value below 0.5 rounds to 0, and the guard below then keeps the
        // allocation at least 1.
        int maxChars = Math.round(this.maxCharsPerByte()) * len;
        if ( maxChars <= 0){
            // Just in case
            maxChars = 1;
        }

        CharBuffer cbuf = CharBuffer.allocate(maxChars);

        // Reset decoder
        implReset();
        m_Input.reset();
        m_Out.reset();
        pipeline.clear();

        m_Input.setInput(subbytes,isEndOfInput());
        m_Out.setOutput(cbuf);

        int total = 0;
        resetCount();
        // The loop ends once the consumed bytes, not the produced chars, reach the field length
        // and no decoded chars are left waiting in the pipeline.
        while(total < len || pipeline.pipelineNotEmpty()){

            try{
                char ch = genericReadChar(false);
                if(ch == '\uffff'){
                    CoderResult result = getLastError();
                    // Underflow or overflow ends the field early with what has been decoded so
                    // far.
                    if(result.isUnderflow() || result.isOverflow())
                        break;
                    if(result.isMalformed()){
                        CodingErrorAction action = this.malformedInputAction();
                        if(action == CodingErrorAction.IGNORE)
                            continue;
                        else if(action != CodingErrorAction.REPLACE)
                            throw new MalformedInputException(result.length());
                        // Here the replacement is always U+FFFD, not the decoder's configured
                        // replacement.
                        cbuf.put('\ufffd');
                    }
                    if(result.isUnmappable()){
                        CodingErrorAction action = this.unmappableCharacterAction();
                        if(action == CodingErrorAction.IGNORE)
                            continue;
                        else if(action != CodingErrorAction.REPLACE)
                            throw new MalformedInputException(result.length());
                        cbuf.put('\ufffd');
                    }
                } else {
                    cbuf.put(ch);
                }
            } catch(CharsetStateChangeNotification ex ){}
            // This counts bytes consumed by this char, including bytes skipped or used by state
            // changes, so the loop always makes progress on bytes.
            total += getCount();
        }
        cbuf.flip();
        return cbuf;
    }

    public void resetCount() {
        m_Count = 0;
    }

    public char readChar(ByteBuffer in, boolean throwNotification)
             throws CharacterCodingException, CharsetStateChangeNotification
    {
        // Each call rebinds the input, while chars already buffered in the pipeline are returned
        // first.
        m_Input.setInput(in, isEndOfInput());
        return genericReadChar(throwNotification);
    }

    public char readChar(InputStream in)
                throws CharacterCodingException
    {
        try{
            return readChar(in, false);
        } catch(CharsetStateChangeNotification ex){
                // Without notifications, a state change is reported to this caller as a malformed
                // sequence of that many bytes.
                lastError = CoderResult.malformedForLength(ex.getCount());
                return '\uffff';
        }
    }

    public char readChar(InputStream in, boolean throwNotification)
              throws CharacterCodingException, CharsetStateChangeNotification
    {
            m_Input.setInput(in, isEndOfInput());
            return genericReadChar(throwNotification);
    }

    private char genericReadChar (boolean throwNotification)
             throws CharacterCodingException, CharsetStateChangeNotification
    {

        // return stored char
        if (pipeline.pipelineNotEmpty()){
            return (pipeline.popPipeline());
        }

        // This scratch buffer holds at most 256 chars per helper call. Whatever it holds is moved
        // into the pipeline.
        CharBuffer temp = CharBuffer.allocate(256);
        m_Out.setOutput(temp);

        int count = 0;
        try {

            while(true) {

                if (!(m_Input.remaining() > 0))
                    break;

                if(m_Out.hasRemaining()){
                    try {
                        count = m_Helper.decoderDecode(m_Input, m_Out, throwNotification);
                    } catch (CharsetStateChangeNotification ex){
                        m_Count += ex.getCount();
                        // The state-change bytes are counted before the exception is rethrown, so
                        // getCount stays accurate either way.
                        if (throwNotification){
                            throw ex;
                        }
                        continue;
                    }
                  
                    if(count < 0){
                        CoderResult result = m_Helper.getLastError();

                        // A helper with no recorded error gives the sentinel and leaves lastError
                        // as it was.
                        if (result == null ){
                            return '\uffff';
                        }
                        else if (result.isUnderflow()){
                            // Wait for more input
                            lastError = CoderResult.UNDERFLOW;
                            return '\uffff';
                        }
                        else if (result.isMalformed()){
                            if(m_MalformedAction == CodingErrorAction.IGNORE){
                                m_Input.skipBytes(result.length());
                                m_Count += result.length();
                                // The bad bytes are skipped and the read retries, recursing once
                                // for each bad sequence that follows.
                                return genericReadChar(throwNotification);
                            }
                            if(m_MalformedAction == CodingErrorAction.REPLACE){
                                m_Input.skipBytes(result.length());
                                // Going through the pipeline lets a multi-char replacement come
                                // out one char per call.
                                this.pipeline.addToPipeline(replacement());
                                m_Count += result.length();
                                return pipeline.popPipeline();
                            }
                            if(m_MalformedAction == CodingErrorAction.REPORT){
                                lastError = result;
                                return '\uffff';
                            }
                        }
                        else if (result.isUnmappable()){
                            // Unmappable character
                            if(m_UnmappableAction == CodingErrorAction.IGNORE){
                                m_Input.skipBytes(result.length());
                                m_Count += result.length();
                                return this.genericReadChar(throwNotification);
                            }
                            if(m_UnmappableAction == CodingErrorAction.REPLACE){
                                m_Input.skipBytes(result.length());
                                pipeline.addToPipeline(replacement());
                                m_Count += result.length();
                                return pipeline.popPipeline();
                            }
                            if(m_UnmappableAction == CodingErrorAction.REPORT){
                                lastError = result;
                                return '\uffff';
                            }
                        }
                        else {
                            // Don't enter loop until more space
                            lastError = CoderResult.OVERFLOW;
                            return '\uffff';
                        }
                    }
                    this.m_Count += count;
                    // The buffer is flipped so that the decoded chars are read from the start.
                    temp.flip();
                    while (temp.position() < temp.limit())
                            pipeline.addToPipeline(temp.get());
                    return pipeline.popPipeline();
                }
                else {
                    lastError = CoderResult.OVERFLOW;
                    return '\uffff';
                }
            } // while
            
            // Input ran out with nothing decoded, and lastError keeps its previous value.
            return '\uffff';
        } catch(BufferUnderflowException ex ){
            lastError = CoderResult.UNDERFLOW;
            return '\uffff';
        } catch(BufferOverflowException ex1 ){
            lastError = CoderResult.OVERFLOW;
            return '\uffff';
        }
    }

    public CoderResult getLastError() {
        return lastError;
    }

    protected boolean isEndOfInput(){

        // The guard turns implFlush, implReset and decodeLoop into no-ops while probing.
        // CharsetDecoder.flush throws IllegalStateException unless the decoder has already seen
        // end of input, which is what the catch detects.
        m_bEndTest = true;
        try {
             flush(null);
          } catch(Exception ex) {
             m_bEndTest = false;
             return false;
          }

         // Once flushed, the decoder must be reset and driven through an empty final decode so it
         // is left in the end-of-input state again for the caller.
         reset();
         decode(ByteBuffer.allocate(0), null, true);
         m_bEndTest = false;
         return true;
    }
}
