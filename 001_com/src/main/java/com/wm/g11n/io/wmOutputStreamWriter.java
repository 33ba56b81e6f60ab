package com.wm.g11n.io;

import com.wm.g11n.io.charset.FieldOverflowException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/*********************************************************
 * OutputStreamWriter which can write text as encoded 
 * fields of a fixed byte size.
 */
public class wmOutputStreamWriter extends OutputStreamWriter {

    CharsetEncoder m_Encoder;
    OutputStream m_Out;
    Charset m_cs;
    String m_csName;

    /**
     * Lazily resolves the charset and encoder, because each constructor supplies only one of name,
     * Charset or encoder.
     */
    protected void loadEncoder() throws UnsupportedEncodingException {
        if(m_cs==null && m_Encoder==null)
            m_cs = Charset.forName(m_csName);
        if(m_Encoder==null)    
            m_Encoder = m_cs.newEncoder();
    }
    
    public wmOutputStreamWriter (OutputStream out)
    {
        super(out);
        m_Out = out;
        // The default constructor records the platform encoding name so loadEncoder can resolve it
        // later.
        m_csName = getEncoding();
    }

    public wmOutputStreamWriter (OutputStream out, Charset cs)
    {
        super (out, cs);
        m_cs = cs;
        m_Out = out;
    }

    public wmOutputStreamWriter (OutputStream out, CharsetEncoder enc)
    {
        super (out, enc);
        m_Out = out;
        m_Encoder = enc;
    }

    public wmOutputStreamWriter (OutputStream out, String charsetName)
        throws UnsupportedEncodingException
    {
        super(out,charsetName);
        m_csName = charsetName;
        m_Out = out;
    }

    /**
     * Writes to the output stream a String, and adjust it's size.
     */
    public void writeField (String str, int outLen)
                throws IOException, java.io.UnsupportedEncodingException
    {
        writeField (str.toCharArray(), 0, str.length(), outLen);
    }

    /**
     * Writes to the output stream the characters in the specified char buffer, 
     * and adjust it's size.
     */
    public void writeField (String str, int offset, int len, int outLen)
                throws IOException, java.io.UnsupportedEncodingException
    {
        writeField (str.toCharArray(), offset, len, outLen);
    }

    /**
     * Writes to the output stream the characters in the specified char array, 
     * and adjust it's size.
     */
    public void writeField (char[] b, int outLen)
                throws IOException, java.io.UnsupportedEncodingException
    {
       writeField (b, 0, b.length, outLen);
    }
    /**
     * Writes to the output stream the characters in the specified char array
     * as a field of exactly outLen bytes. Unused bytes are left as zero; 
     * a FieldOverflowException is thrown if the encoded text doesn't fit.
     */
    public void writeField (char[] b, int offset, int input_len, int outLen)
                throws IOException, 
                        java.io.UnsupportedEncodingException            
    {
        //we won't write any bytes if outLen is zero           
        if (outLen==0)
            return;
         
        // Zero-length fields return early above; negative lengths are rejected before any
        // allocation.
        if (outLen < 0) 
            throw new IllegalArgumentException();
               
        //force to load the encoder associated with 
        //the m_csName of this stream
        loadEncoder();
        
        /* 
         *  wrap the byte buffer.
         *  a CharBuffer of fixed size to be written.
         */ 
        CharBuffer inBuffer = CharBuffer.wrap (b, offset , input_len);
        
        // The array starts zeroed, so any bytes the encoded text doesn't fill stay zero in the
        // written field.
        byte[] outValue = new byte[outLen];
        ByteBuffer outBuffer = ByteBuffer.wrap(outValue);
        /************************************************************** 
         * reset the encoder.
         */
        m_Encoder.reset();
        /* Overflow means the encoded text is larger than the field. */
        CoderResult result = m_Encoder.encode (inBuffer,outBuffer,true);
        if (result.isError())
            result.throwException();
        if (!result.isOverflow())
            result = m_Encoder.flush(outBuffer);
        
        // An overflow means the text needs more than outLen bytes; nothing is written in that
        // case, so the stream never receives a truncated field.
        if (result.isOverflow())
        {
            throw new FieldOverflowException();
        }                
        //write the whole field, including the unused zero bytes.
        flush();
        m_Out.write(outValue,0,outLen);
        //flush the data from this writerstream in the 
        //the corresponding outputstream.
        m_Out.flush();
    }
    
    
    
    public int calculateSize (String s)  
            throws IOException,java.io.UnsupportedEncodingException
    {
        return   calculateSize
                    (s,0,s.length());
    }
    
    public int calculateSize (String s, int offset, int len)  
            throws IOException,java.io.UnsupportedEncodingException
    {
        // The size is computed for the len characters starting at offset.
        return   calculateSize
                    (s.toCharArray(),offset,len);
    }
    
    
    public void write (String s) 
        throws IOException,java.io.UnsupportedEncodingException    
    {
        // The field length equals the encoded size, so write(String) emits exactly the encoded
        // bytes with no padding.
        writeField(s,calculateSize(s));
    }
    
    public int calculateSize (char[] b)  
            throws IOException,java.io.UnsupportedEncodingException
    {
        return   calculateSize
                    (b,0,b.length);
    }    
    
    public int calculateSize
    (char[] b, int offset, int len) 
    throws IOException,java.io.UnsupportedEncodingException
    {
        //force to load the encoder associated with 
        //the m_csName of this stream
        loadEncoder();        
	    // The encoded buffer's limit is the byte count, for example 3 bytes for "abc" in a
	    // single-byte charset.
	    return   m_Encoder.encode
            (CharBuffer.wrap(b,offset,len)).limit();
    }

    
}
