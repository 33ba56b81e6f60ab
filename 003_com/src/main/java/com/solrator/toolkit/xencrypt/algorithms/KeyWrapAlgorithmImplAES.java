/*
 * Wraps and unwraps key bytes with AES key wrap through a JCE Cipher from a named provider,
 * configured by a key-wrap algorithm URI. Callers set the URI and the key encryption key, then
 * call initEncrypt or initDecrypt to fix the cipher's mode, then call encrypt or decrypt. Both of
 * those run doFinal on the one shared cipher. setURI maps the URI to a key size of 128, 192 or 256
 * bits and stores a fixed spelling of it.
 */
package com.solrator.toolkit.xencrypt.algorithms;

import com.solrator.toolkit.xencrypt.exceptions.EncryptionAlgorithmException;
import com.solrator.toolkit.xencrypt.exceptions.XMLEIllegalArgumentException;
import com.solrator.toolkit.xencrypt.exceptions.XMLERuntimeException;

import iaik.ixsil.util.URI;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public final class KeyWrapAlgorithmImplAES implements KeyWrapAlgorithm {
    private String algorithmUri; // algorithm uri
    /**
     * Default until setURI picks a size; the first setURI call overwrites it.
     */
    private int keySize = 256; // key size
    private SecretKey secretKey; // the key encryption key
    /**
     * Both directions share this cipher, so whether encrypt or decrypt wraps or unwraps depends
     * only on which init method ran last.
     */
    private Cipher cipher = null; // wrapper
    
    KeyWrapAlgorithmImplAES() throws EncryptionAlgorithmException {	
            try{
                // If the algorithm or provider cannot be found, the constructor fails with
                // KeyWrapAlgorithm.08, carrying the cause.
                cipher = Cipher.getInstance( "AesKeyWrap", "Entrust" );
            }catch(Exception e){
                throw new EncryptionAlgorithmException( "KeyWrapAlgorithm.08", e );
            }
    } 
    
    public URI getURI()
    {
        try
        {
            return new URI( algorithmUri );
        }
        catch(Exception e)
        {
            throw new XMLERuntimeException( "XMLERuntime.03" );
        }
    }
    
    /**
     * Only the first URI counts; later calls return at once. The match ignores case, and any URI
     * other than the 128- or 192-bit form becomes the 256-bit one. For example, a mixed-case
     * 192-bit URI is stored as the lowercase 192-bit constant with keySize 192.
     */
    public void setURI(URI uri)
    {
        //Allow the user to specify... the first one!
        if(algorithmUri!=null)
            return;
        
        algorithmUri = uri.toString();
        if(algorithmUri.equalsIgnoreCase( "http://www.w3.org/2001/04/xmlenc#kw-aes128" ) )
        {
            keySize = 128;
            algorithmUri = "http://www.w3.org/2001/04/xmlenc#kw-aes128";
        }
        else if(algorithmUri.equalsIgnoreCase( "http://www.w3.org/2001/04/xmlenc#kw-aes192" ) )
        {
            keySize = 192;
            algorithmUri = "http://www.w3.org/2001/04/xmlenc#kw-aes192";
        }
        else
        {
            keySize = 256;
            algorithmUri = "http://www.w3.org/2001/04/xmlenc#kw-aes256";
        }
    }
    
    /** Gets the algorithm parameters.
     * AES Key Wrap has no parameters.
     */
	public String getIVparameters() { return null; }
	/** Gets the encoded key.*/
    public byte[] getEncoded() { return secretKey.getEncoded();}

    /** Inits the encryption.
     */
        public void initEncrypt() throws EncryptionAlgorithmException
        { 
            try{
                if(secretKey==null)
                {
                    throw new EncryptionAlgorithmException( "KeyWrapAlgorithm.15" );
                }
                // The null check above throws inside this try, so a missing key reaches the caller
                // as KeyWrapAlgorithm.03 with the .15 exception as its cause.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            }catch(Exception e){
                throw new EncryptionAlgorithmException( "KeyWrapAlgorithm.03", e );
            }
        }
    /** Inits the decryption.
     * @param randomBytes not used
     * @param encryptedKey not used
     */
        public void initDecrypt(byte[] randomBytes, byte[] encryptedKey) throws EncryptionAlgorithmException
        { 
            try{
                if(secretKey==null)
                {
                    throw new EncryptionAlgorithmException( "KeyWrapAlgorithm.15" );
                }
                // Works the same way as initEncrypt; neither byte-array argument reaches the
                // cipher.
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
            }catch(Exception e){
                throw new EncryptionAlgorithmException( "KeyWrapAlgorithm.03", e );
            }
        }
    /** Wraps a byte stream. 
     * @param bytesToBeWrapped
     * @return Byte stream of encrypted content 
     */
        public byte[] encrypt(byte[] bytesToBeWrapped)
        throws EncryptionAlgorithmException
        {
            if(bytesToBeWrapped==null)
            {
                throw new XMLEIllegalArgumentException( "XMLEIllegalArgument.01", new String[] { "bytesToBeWrapped" } );
            }
            try
            {
                
                // After doFinal a JCE cipher returns to its last initialised state, so several
                // wraps can follow one initEncrypt call.
                return cipher.doFinal(bytesToBeWrapped);
            }
            catch(Exception e)
            {
                throw new EncryptionAlgorithmException( "KeyWrapAlgorithm.10", e );
            }
        }
    /** Unwraps a byte stream. 
     * @param bytesToBeUnwrapped
     * @return Byte stream of decrypted content 
     */
        public byte[] decrypt(byte[] bytesToBeUnwrapped)
        throws EncryptionAlgorithmException
        {
            if(bytesToBeUnwrapped==null)
            {
                throw new XMLEIllegalArgumentException( "XMLEIllegalArgument.01", new String[] { "bytesToBeUnwrapped" } );
            }
            try
            {
                // Needs a prior initDecrypt; if initEncrypt ran last, this call wraps instead of
                // unwrapping.
                return cipher.doFinal(bytesToBeUnwrapped);
            }
            catch(Exception e)
            {
                throw new EncryptionAlgorithmException( "KeyWrapAlgorithm.11", e );
            }
        }
    /** Sets the key encryption key.
     */
	public void setSecretKey(SecretKey key) throws EncryptionAlgorithmException
        {
            // The key is not checked here; a null key is only caught at the next init call.
            this.secretKey = key;
        }
	public void setPrivateKey(PrivateKey key) throws EncryptionAlgorithmException
        {
            
        }
	public void setPublicKey(PublicKey key) throws EncryptionAlgorithmException
        {
            
        }
}
