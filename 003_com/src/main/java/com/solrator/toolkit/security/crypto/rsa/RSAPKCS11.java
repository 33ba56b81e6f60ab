/*
 * Runs the RSA private-key step of the cipher on a PKCS#11 token. initCipher stores the token key
 * and the direction, and processBlock sends each block to the token through a temporary session,
 * so initCipher must run first. Encipher mode becomes a token sign call and decipher mode a token
 * decrypt call, so the key material is never read into Java.
 */
package com.solrator.toolkit.security.crypto.rsa;

import com.solrator.toolkit.credentials.TokenRSAPrivateKey;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.pkcs11.JNIPKCS11;
import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;
import com.solrator.toolkit.util.SecureUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * It encrypts or decrypts using an RSA private key that exists in a PKCS#11 
 * based token.
 * <p>
 * Only instances of PKCS#11 tokenprivate key
 * objects will operate correctly.
 *
 * @see com.solrator.toolkit.credentials.TokenRSAPrivateKey
 */
public final class RSAPKCS11 extends RsaCipherBase
{
  private TokenRSAPrivateKey tokenKey;
  /**
   * Copied from the encipher argument of initCipher.
   */
  private boolean signing; // if true - sign with this key, else decrypt with this key
  

  RSAPKCS11()
  {
  }

  void initCipher(boolean encipher, Key key, AlgorithmParameterSpec param, SecureRandom random,String padding)
    throws InvalidKeyException, InvalidAlgorithmParameterException 
  {
    // Only token-held keys are accepted. Any other key is rejected before any field changes, so a
    // failed call leaves the earlier key and mode in place. The param, random and padding
    // arguments are never read.
    if (key instanceof TokenRSAPrivateKey) {
      this.tokenKey = (TokenRSAPrivateKey) key;
      this.signing = encipher;
    } else {
      throw new InvalidKeyException(
        "This RSA asymmetric cipher implementation only operates with certain RSA keys that exist on a smart card (token)" +
        "; unsupported key found (" + key.getClass().getName() + ")");
    }
  }
  
  byte[] processBlock(byte[] in, int inOfs, int inLen) throws BadPaddingException, IllegalBlockSizeException
  {
  	PKCS11LibraryConnection pkcs11LibraryConnection =
      tokenKey.getPKCS11LibraryConnection();
    byte [] answer = null;
    JNIPKCS11 jniPKCS11 = null;
    try {
    	// A failure to get the native interface is rethrown unchecked, and only its message is
    	// kept.
    	jniPKCS11 = pkcs11LibraryConnection.getJNIPKCS11();
    } catch (Exception e) {
    	throw new RuntimeException(e.getMessage());
    }
    long slotID = tokenKey.getSlotID();     
    long session = 0;
    long objectHandle = tokenKey.getObjectHandle();
    
    // Copies exactly inLen bytes from inOfs, so the token sees only that slice and the copy can be
    // wiped afterward.
    byte content[] = new byte[inLen];
    
    System.arraycopy(in, inOfs, content, 0, inLen);
    if (signing) {
    	try {
    		session = jniPKCS11.getTemporarySession(slotID);
    		// mechanism CKM_RSA_PKCS
    		jniPKCS11.signInit(session, 1L, objectHandle);
    		return jniPKCS11.sign(session, content);    		
    	} catch(UserFatalException e) {
    		throw new RuntimeException("Signing failed: " + e.getMessage());
    	} finally { 
    		// Runs whether signing succeeds or throws, so the copy is always wiped and the session
    		// is always released.
    		SecureUtils.wipe(content);
    		jniPKCS11.releaseTemporarySession(slotID, session);    		
    	}  
    } else {
    	try {
    		session = jniPKCS11.getTemporarySession(slotID);
    		// mechanism CKM_RSA_PKCS
    		jniPKCS11.decryptInit(session, 1L, objectHandle);
    		return jniPKCS11.decrypt(session, content);    		
    	} catch(UserFatalException e) {
    		throw new RuntimeException("Decryption failed: " + e.getMessage());
    	} finally { 
    		SecureUtils.wipe(content);
    		jniPKCS11.releaseTemporarySession(slotID, session);    		
    	}    	
    }
  }
}
