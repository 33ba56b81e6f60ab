/*
 * Exposes a PKCS#11 token to Java through static native methods, each called from an instance
 * wrapper that asserts SecurityEngine.assertCryptoOperationsAllowed and then turns its arguments
 * into the string-or-array plus length pairs the native side expects. Most wrappers also write a
 * trace entry through the shared traceLog, which the static initializer creates after running the
 * one-time JniInitializer pkcs11 setup. Callers typically open a session on a slot, log in, then
 * create, find or use objects by handle, and run encrypt, decrypt, sign and verify as a PKCS#11
 * init-then-data sequence on one session. Fixed labels link methods: "Signing Key" and "Private
 * Keys" are written by the key creators and read back by the handle finders. Private keys reach
 * the token either as plaintext components, which is refused in FIPS mode, or 3DES-wrapped in
 * software and unwrapped on the token, while get3DESKeySecure exports a token 3DES key under a
 * throwaway RSA key pair.
 */
package com.solrator.toolkit.pkcs11;

import com.solrator.toolkit.JniInitializer;
import com.solrator.toolkit.exceptions.UserAlreadyLoggedInException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.security.spec.IvParameterSpec;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;
import com.solrator.toolkit.util.CryptoUtils;

import iaik.asn1.structures.Name;
import iaik.security.cipher.SecretKey;
import iaik.security.rsa.RSAPrivateKey;
import iaik.security.rsa.RSAPublicKey;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/**
 * Final, and its constructor is package-private, so only classes in this package can create
 * instances. Every native entry point is static, so instances hold no state of their own, and all
 * of them share the single static traceLog.
 */
public final class JNIPKCS11
{

    static { if (!JniInitializer.isPkcs11Initialized()) JniInitializer.initializePkcs11(); 
		// The static initializer runs before any constructor or static method of this class, so
		// the pkcs11 setup in JniInitializer has happened before any native method can be reached.
		// Assigning traceLog here, above its declaration at the end of the class, is legal Java
		// because the field is only written here and not read.
		traceLog = TraceLogFactory.getInstance().getTraceLogInstance( "com.solrator.toolkit.pkcs11.JNIPKCS11", "JNIPKCS11" ); 
	  }

	  /**
	   * These are the PKCS#11 key-type values for RSA and DSA. unwrapRSAPrivateKey and
	   * unwrapDSAPrivateKey pass them as the keyType argument of native3DESUnwrapPrivateKey, and
	   * unwrapDecryptionKey always passes CKK_RSA.
	   */
	  public static final int CKK_RSA = 0x00000000;             
	  public static final int CKK_DSA = 0x00000001;             

	  /**
	   * These are the PKCS#11 user types for the security officer and the normal user, meant for
	   * the userType argument of login.
	   */
	  public static final int CKU_SO = 0x00000000;          
	  public static final int CKU_USER = 0x00000001;				

	/**
	 * The assertion runs at construction as well as in each wrapper, so an object cannot even be
	 * created when crypto operations are refused.
	 */
	JNIPKCS11() 				
	{
	  SecurityEngine.assertCryptoOperationsAllowed();									
	}

	                                                                                          
	/**
	 * Package-private, so only code in this package can load a native module by file name and
	 * initialize it. The assertion runs before the native call, so a refused state never reaches
	 * the loader.
	 */
	void loadAndInitLibrary(String filename) throws UserFatalException			
	{        
		traceLog.trace("loadAndInitLibrary");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		nativeLoadAndInitLibrary(filename);
	}  

	/**
	 * Also package-private, and guarded by the same assertion as loading.
	 */
	void unloadLibrary() throws UserFatalException			
	{        
		traceLog.trace("unloadLibrary");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		nativeUnloadLibrary();
	}  


	/**
	 * getInfo shows the holder pattern used by all of the info getters. An empty object is
	 * created, handed to a void native method and then returned, so the caller gets whatever field
	 * values that native call stored on it.
	 */
	public Info getInfo() throws UserFatalException	                                 
	{
		traceLog.trace("getInfo");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  Info info = new Info();
		nativeGetInfo(info);
		return info;
	}

	/**
	 * tokenPresent is passed through unchanged to the native slot query. The returned SlotList is
	 * the same object the native call received.
	 */
	public SlotList getSlotList(boolean tokenPresent) throws UserFatalException			
	{
		traceLog.trace("getSlotList");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  SlotList slotList = new SlotList();
		nativeGetSlotList(tokenPresent, slotList);
		return slotList;
	}  

	/**
	 * Same holder pattern as getInfo, keyed by the slot handle. Slot handles come from the list
	 * that getSlotList returns.
	 */
	public SlotInfo getSlotInfo(long slot) throws UserFatalException	
	{
		traceLog.trace("getSlotInfo");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  SlotInfo slotInfo = new SlotInfo();
		nativeGetSlotInfo(slot, slotInfo);
		return slotInfo;
	}

	/**
	 * Same holder pattern as getSlotInfo, but the native call fills a TokenInfo for the token in
	 * that slot.
	 */
	public TokenInfo getTokenInfo(long slot) throws UserFatalException	
	{
		traceLog.trace("getTokenInfo");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  TokenInfo tokenInfo = new TokenInfo();
		nativeGetTokenInfo(slot, tokenInfo);
		return tokenInfo;
	}

	/**
	 * Fills and returns a MechanismList for the slot. Its entries are the type values that
	 * getMechanismInfo accepts and that the crypto init methods take as mechanismType.
	 */
	public MechanismList getMechanismList(long slot) throws UserFatalException	
	{
		traceLog.trace("getMechanismList");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  MechanismList mechList = new MechanismList();
		nativeGetMechanismList(slot, mechList);
		return mechList;
	}

	/**
	 * Both slot and mechanism type go to the native call, which fills the returned MechanismInfo.
	 */
	public MechanismInfo getMechanismInfo(long slot, long type) throws UserFatalException	
	{
		traceLog.trace("getMechanismInfo");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  MechanismInfo mechanismInfo = new MechanismInfo();
		nativeGetMechanismInfo(slot, type, mechanismInfo);
		return mechanismInfo;
	}

	/**
	 * A null pin is sent as null with length 0, so the native side receives no PIN at all. A pin
	 * of "1234" is sent with length 4. The label has no null check, so a null label throws
	 * NullPointerException before the native call.
	 */
	public void initToken(long slot, String pin, String label) throws UserFatalException	
	{
		traceLog.trace("initToken");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  int pinLen = 0;
	  if (pin != null) pinLen = pin.length();
		nativeInitToken(slot, pin, pinLen, label, label.length());
	}

	/**
	 * Same null-to-zero-length rule for the PIN as initToken. It works on a session handle rather
	 * than a slot.
	 */
	public void initPin(long session, String pin) throws UserFatalException	
	{
		traceLog.trace("initPin");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  int pinLen = 0;
	  if (pin != null) pinLen = pin.length();
		nativeInitPin(session, pin, pinLen);
	}

	/**
	 * Each PIN gets its own length, computed independently. For example, oldPin null and newPin
	 * "abcd" are sent as lengths 0 and 4.
	 */
	public void setPin(long session, String oldPin, String newPin) throws UserFatalException	
	{
		traceLog.trace("setPin");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  int oldPinLen = 0;
	  if (oldPin != null) oldPinLen = oldPin.length();
	  int newPinLen = 0;
	  if (newPin != null) newPinLen = newPin.length();
		nativeSetPin(session, oldPin, oldPinLen, newPin, newPinLen);
	}

	/**
	 * The returned long is the session handle that nearly every later wrapper takes as its first
	 * argument. forWrite is passed straight through to the native open.
	 */
	public long openSession(long slot, boolean forWrite) throws UserFatalException
	{
		traceLog.trace("openSession");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeOpenSession(slot, forWrite);
	}


	/**
	 * Closes only the one session named by the handle. Use closeAllSessions to close every session
	 * on a slot.
	 */
	public void closeSession(long handle) throws UserFatalException
	{
		traceLog.trace("closeSession");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		nativeCloseSession(handle);
	}


	/**
	 * Takes a slot handle, not a session handle, so every session on that slot is closed by one
	 * native call.
	 */
	public void closeAllSessions(long slot) throws UserFatalException
	{
		traceLog.trace("closeAllSessions");		
  SecurityEngine.assertCryptoOperationsAllowed();				
		nativeCloseAllSessions(slot);
	}

	/**
	 * Same holder pattern as getInfo, filling a SessionInfo for the given session handle.
	 */
	public SessionInfo getSessionInfo(long handle) throws UserFatalException
	{
		traceLog.trace("getSessionInfo");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  SessionInfo sessionInfo = new SessionInfo();
		nativeGetSessionInfo(handle, sessionInfo);
		return sessionInfo;
	}

	/**
	 * userType is meant to be CKU_SO or CKU_USER. The PIN follows the same null-to-zero-length
	 * rule as initToken. UserAlreadyLoggedInException is declared on its own, so callers can tell
	 * an existing login apart from a fatal failure.
	 */
	public void login(long session, int userType, String pin) throws UserFatalException, UserAlreadyLoggedInException
	{
		traceLog.trace("login");		
  SecurityEngine.assertCryptoOperationsAllowed();				
	  int pinLen = 0;
	  if (pin != null) pinLen = pin.length();
		nativeLogin(session, userType, pin, pinLen);
	}

	/**
	 * Logs out the session passed in, through a single native call.
	 */
	public void logout(long session) throws UserFatalException
	{
		traceLog.trace("logout");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		nativeLogout(session);
	}


	/**
	 * No id is stored: the id is sent as null with length 0. The String value selects the String
	 * overload of nativeCreateDataObject. Both label and value are dereferenced for their lengths,
	 * so neither may be null. The returned long is the new object's handle.
	 */
	public long setStringObject(long session, boolean isToken, String label, String value) throws UserFatalException	
	{
		traceLog.trace("setStringObject");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeCreateDataObject(session, isToken,label, label.length(), 
				null, 0, value, value.length());
	}

	/**
	 * Same as the overload above, but a non-null id is sent with its character count. A null id
	 * still becomes null with length 0.
	 */
	public long setStringObject(long session, boolean isToken, String label, String id, String value) throws UserFatalException	
	{
		traceLog.trace("setStringObject");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  int idLen = 0;
	  if (id != null) idLen = id.length();
		return nativeCreateDataObject(session, isToken,label, label.length(), 
				id, idLen, value, value.length());
	}

	/**
	 * The int value selects the three-value overload of nativeCreateDataObject, which takes no id
	 * and no length for the value.
	 */
	public long setIntObject(long session, boolean isToken, String label, int value) throws UserFatalException	
	{
		traceLog.trace("setIntObject");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeCreateDataObject(session, isToken,label, label.length(), value);
	}

	/**
	 * The byte[] value selects the byte-array overload of nativeCreateDataObject, and value.length
	 * is its length. Both label and value must be non-null.
	 */
	public long setByteArrayObject(long session, boolean isToken, String label, byte[] value) throws UserFatalException	
	{
		traceLog.trace("setByteArrayObject");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeCreateDataObject(session, isToken,label, label.length(), 
				null, 0, value, value.length);
	}

	/**
	 * Same as the overload above but with an optional String id, using the same
	 * null-to-zero-length rule as the String variant.
	 */
	public long setByteArrayObject(long session, boolean isToken, String label, String id, byte[] value) throws UserFatalException	
	{
		traceLog.trace("setByteArrayObject");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  int idLen = 0;
	  if (id != null) idLen = id.length();
		return nativeCreateDataObject(session, isToken,label, label.length(), 
				id, idLen, value, value.length);
	}

	/**
	 * Stores a certificate whose subject and DER encoding both come from the certificate object
	 * itself. The object is always stored as trusted, and the stored id, issuer and serial are
	 * left empty.
	 */
	public long setCertificate(long session, boolean isToken, String label, X509Certificate certificate) throws UserFatalException
	{
		traceLog.trace("setCertificate");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  // The subject DN must be an IAIK Name for this cast to succeed. This line sits outside the
	  // try below, so a failure here is not wrapped in UserFatalException.
	  byte[] encodedSubject = ((Name)certificate.getSubjectDN()).getEncoded();
	  byte[] encodedCertificate = null;
	  // Only DER encoding of the whole certificate is wrapped, turning any failure into
	  // UserFatalException with the original exception as its cause.
	  try 
	  {
	    encodedCertificate = null;
	    encodedCertificate = certificate.getEncoded();
	  }
	  catch (Exception e) 
	    { throw new UserFatalException("Unable to DER encode the certificate", e); }
		// The first boolean is the native trusted flag, fixed at true here. The following null and
		// 0 pairs leave id, issuer and serial empty.
		return nativeCreateCertificateObject(session, true, isToken, label, 
				label.length(), encodedSubject, encodedSubject.length, null, 0, null, 0, null, 0, 
				encodedCertificate, encodedCertificate.length);
	}

	/**
	 * Like the overload above, but it also stores a binary id.
	 */
	public long setCertificate(long session, boolean isToken, String label, byte[] id, X509Certificate certificate) throws UserFatalException
	{
		traceLog.trace("setCertificate");		
  SecurityEngine.assertCryptoOperationsAllowed();				
	  byte[] encodedSubject = ((Name)certificate.getSubjectDN()).getEncoded();
	  int idLen = 0;
	  // A null id is sent as null with length 0, matching the other optional-id handling in this
	  // class.
	  if (id != null) idLen = id.length;
	  byte[] encodedCertificate = null;
	  try 
	  {
	    encodedCertificate = null;
	    encodedCertificate = certificate.getEncoded();
	  }
	  catch (Exception e) 
	    { throw new UserFatalException("Unable to DER encode the certificate", e); }
		return nativeCreateCertificateObject(session, true, isToken, label, 
				label.length(), encodedSubject, encodedSubject.length, id, idLen, null, 0, null, 0, 
				encodedCertificate, encodedCertificate.length);
	}

	/**
	 * Takes the subject and certificate as ready-made byte arrays, with no encoding done here.
	 * Both are dereferenced for their lengths, and trusted is again fixed at true.
	 */
	public long setCertificate(long session, boolean isToken, String label, byte[] subject, byte[] certificate) throws UserFatalException
	{
		traceLog.trace("setCertificate");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeCreateCertificateObject(session, true, isToken, label, 
				label.length(), subject, subject.length, null, 0, null, 0, null, 0, 
				certificate, certificate.length);
	}

	/**
	 * Every array argument must be non-null, because each length is read. isCACert is accepted but
	 * never passed to the native call. isTrusted goes into the native "trusted" slot and isToken
	 * into "forToken", as in the other setCertificate overloads.
	 */
	public long setCertificate(long session, boolean isToken, boolean isTrusted, boolean isCACert, 
			String label, byte[] subject, byte[]id, byte[] issuer, byte[] serial, byte[] certificate) throws UserFatalException
	{
		traceLog.trace("setCertificate");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeCreateCertificateObject(session, isTrusted, isToken, label, 
				label.length(), subject, subject.length, id, id.length, issuer, issuer.length, serial, serial.length, 
				certificate, certificate.length);
	}

	/**
	 * Imports a plaintext RSA private key from its modulus, exponents, primes and CRT values, with
	 * no id. It is stored under the label "Signing Key" with decryption false and signing true,
	 * which is the label getSigningKeyHandle searches for. All eight arrays must be non-null.
	 */
	public long setRSASigningKey(long session, byte[] modulus, byte[] publicExponent, 
			byte[] privateExponent, byte[] prime1, byte[] prime2, 
			byte[] exponent1, byte[] exponent2, byte[] coefficient) throws UserFatalException
	{
		traceLog.trace("setRSASigningKey");		
	  SecurityEngine.assertCryptoOperationsAllowed();	

		// When FIPS mode is on, this throws the unchecked SecurityException before any native
		// call, so nothing is written to the token. The exception is not declared in the throws
		// clause, so callers need to expect it separately. The secure variants further down
		// perform no such check.
		if (SecurityEngine.isInFIPSMode())
			throw new SecurityException("When in OPERATIONAL_FIPS mode, private keys cannot be transferred to a Cryptoki device in plaintext format");
			
	  String label = "Signing Key";		
		return nativeCreateRSAPrivateKeyObject(session, label, label.length(), 
				null, 0, false, true, modulus, modulus.length, publicExponent, publicExponent.length,
				privateExponent, privateExponent.length, prime1, prime1.length, prime2, prime2.length,
				exponent1, exponent1.length, exponent2, exponent2.length, coefficient, coefficient.length);
	}

	/**
	 * The DSA counterpart of setRSASigningKey. It uses the same "Signing Key" label, no id and
	 * signing-only flags, and applies the same FIPS refusal. p, q, g and x must all be non-null.
	 */
	public long setDSASigningKey(long session, byte[] p, byte[] q, byte[] g, byte[] x) throws UserFatalException
	{
		traceLog.trace("setDSASigningKey");		
	 SecurityEngine.assertCryptoOperationsAllowed();	

	 if (SecurityEngine.isInFIPSMode())
		throw new SecurityException("When in OPERATIONAL_FIPS mode, private keys cannot be transferred to a Cryptoki device in plaintext format");
			
	 String label = "Signing Key";		
		return nativeCreateDSAPrivateKeyObject(session, label, label.length(), 
				null, 0, false, true, p, p.length, q, q.length,
				g, g.length, x, x.length);
	}


	/**
	 * Imports a plaintext RSA decryption key under the label "Private Keys" with decryption true
	 * and signing false. The id is required, because its length is read. getDecryptionKeyHandle
	 * later finds the key by that same label and id.
	 */
	public long addDecryptionKey(long session, byte[] id, byte[] modulus, byte[] publicExponent, 
			byte[] privateExponent, byte[] prime1, byte[] prime2, 
			byte[] exponent1, byte[] exponent2, byte[] coefficient) throws UserFatalException
	{
		traceLog.trace("addDecryptionKey");		
 SecurityEngine.assertCryptoOperationsAllowed();	

		if (SecurityEngine.isInFIPSMode())
			throw new SecurityException("When in OPERATIONAL_FIPS mode, private keys cannot be transferred to a Cryptoki device in plaintext format");
			
	  String label = "Private Keys";		
		return nativeCreateRSAPrivateKeyObject(session, label, label.length(),
				id, id.length, true, false, modulus, modulus.length, publicExponent, publicExponent.length,
				privateExponent, privateExponent.length, prime1, prime1.length, prime2, prime2.length,
				exponent1, exponent1.length, exponent2, exponent2.length, coefficient, coefficient.length);
	}

	/**
	 * The general plaintext RSA import. The caller chooses the label, id and both usage flags,
	 * while the FIPS refusal and non-null requirements stay as in setRSASigningKey.
	 */
	public long setRSAPrivateKey(long session, String label, byte[] id, boolean decryption, boolean signing,
			byte[] modulus, byte[] publicExponent, 
			byte[] privateExponent, byte[] prime1, byte[] prime2, 
			byte[] exponent1, byte[] exponent2, byte[] coefficient) throws UserFatalException
	{
		traceLog.trace("setRSAPrivateKey");		
  SecurityEngine.assertCryptoOperationsAllowed();	

		if (SecurityEngine.isInFIPSMode())
			throw new SecurityException("When in OPERATIONAL_FIPS mode, private keys cannot be transferred to a Cryptoki device in plaintext format");
			
		return nativeCreateRSAPrivateKeyObject(session, label, label.length(),
				id, id.length, decryption, signing, modulus, modulus.length, publicExponent, publicExponent.length,
				privateExponent, privateExponent.length, prime1, prime1.length, prime2, prime2.length,
				exponent1, exponent1.length, exponent2, exponent2.length, coefficient, coefficient.length);
	}

	/**
	 * The general plaintext DSA import. The decryption and signing flags are passed through
	 * unchanged, exactly as the caller gives them.
	 */
	public long setDSAPrivateKey(long session, String label, byte[] id, boolean decryption, boolean signing,
			byte[] p, byte[] q, byte[] g, byte[] x) throws UserFatalException
	{
		traceLog.trace("setDSAPrivateKey");		
SecurityEngine.assertCryptoOperationsAllowed();	

		if (SecurityEngine.isInFIPSMode())
			throw new SecurityException("When in OPERATIONAL_FIPS mode, private keys cannot be transferred to a Cryptoki device in plaintext format");
			
		return nativeCreateDSAPrivateKeyObject(session, label, label.length(),
				id, id.length, decryption, signing, p, p.length, q, q.length,
				g, g.length, x, x.length);
	}

	/**
	 * Wraps encodedKey in software with wrappingKey, then has the token unwrap it using the key at
	 * wrappingKeyHandle. That token key must hold the same 3DES key material as wrappingKey for
	 * the result to be the original encoding. There is no FIPS check, because the key never
	 * crosses to the token in plaintext.
	 */
	public long addDecryptionKeySecure(long session, SecretKey wrappingKey, long wrappingKeyHandle, 
			byte[] id, byte[] encodedKey) throws UserFatalException
	{
		traceLog.trace("addDecryptionKeySecure");		
	  SecurityEngine.assertCryptoOperationsAllowed();	

	  byte[] wrappedKey = null;
	  try 
	  {
	  	wrappedKey = null;
	  	// PKCS5 padding always adds 1 to 8 bytes, so the wrapped length is the next multiple of 8
	  	// above the input length. A 600-byte key gives 608 bytes, and a 608-byte key gives 616
	  	// bytes.
	  	Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "Entrust");
		  // The IV comes from the toolkit's IvParameterSpec no-argument constructor, and no IV is
		  // sent to the native unwrap. So the token side must use the same IV by convention for
		  // CBC decryption to succeed.
		  cipher.init(Cipher.ENCRYPT_MODE, wrappingKey, new IvParameterSpec());
	  	wrappedKey = cipher.doFinal(encodedKey);
	  }
	  catch (Exception e) 
	    { throw new UserFatalException("Unable to wrap the decryption key", e); }
	
		// The native unwrap stores the result as an RSA decryption key labelled "Private Keys"
		// with the given id. That makes it findable in the same way as one imported by
		// addDecryptionKey.
		return unwrapDecryptionKey(session, wrappingKeyHandle, wrappedKey, id);
	}

	/**
	 * Same wrap-then-unwrap path as addDecryptionKeySecure, but the caller chooses the label, id
	 * and usage flags, and the key type is RSA.
	 */
	public long setRSAPrivateKeySecure(long session, long wrappingKeyHandle, 
			SecretKey wrappingKey, String label, byte[] id, boolean decryption, boolean signing,
			byte[] encodedKey) throws UserFatalException
	{
		traceLog.trace("setRSAPrivateKeySecure");		
	  SecurityEngine.assertCryptoOperationsAllowed();	

	  byte[] wrappedKey = null;
	  try 
	  {
	  	wrappedKey = null;
	  	// Uses the same transformation, provider and IV as the other secure variants. Changing any
	  	// one of them here without changing the token-side unwrap would make the unwrap fail.
	  	Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "Entrust");
		  cipher.init(Cipher.ENCRYPT_MODE, wrappingKey, new IvParameterSpec());
	  	wrappedKey = cipher.doFinal(encodedKey);
	  }
	  catch (Exception e) 
	    { throw new UserFatalException("Unable to wrap the RSA private key", e); }

		return unwrapRSAPrivateKey(session, wrappingKeyHandle, 
				label, id, decryption, signing, wrappedKey);
	}

	/**
	 * The DSA counterpart of setRSAPrivateKeySecure. After wrapping, the native unwrap is told the
	 * key type is CKK_DSA.
	 */
	public long setDSAPrivateKeySecure(long session, long wrappingKeyHandle, 
			SecretKey wrappingKey, String label, byte[] id, boolean decryption, boolean signing,
			byte[] encodedKey) throws UserFatalException
	{
		traceLog.trace("setDSAPrivateKeySecure");		
	  SecurityEngine.assertCryptoOperationsAllowed();	

	  byte[] wrappedKey = null;
	  try 
	  {
	  	wrappedKey = null;
	  	Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "Entrust");
		  cipher.init(Cipher.ENCRYPT_MODE, wrappingKey, new IvParameterSpec());
	  	wrappedKey = cipher.doFinal(encodedKey);
	  }
	  catch (Exception e) 
	    { throw new UserFatalException("Unable to wrap the DSA private key", e); }

		return unwrapDSAPrivateKey(session, wrappingKeyHandle, 
				label, id, decryption, signing, wrappedKey);
	}


	/**
	 * Destroys the object named by the handle, within the given session.
	 */
	public void destroyObject(long session, long objectHandle) throws UserFatalException
	{
		traceLog.trace("destroyObject");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		nativeDestroyObject(session, objectHandle);
	}

	/**
	 * Reads the object's value attribute as a Java String. Use getByteArrayObject to get the raw
	 * bytes of the same attribute instead.
	 */
	public String getStringObject(long session, long objectHandle) throws UserFatalException
	{
		traceLog.trace("getStringObject");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetValueAttributeAsString(session, objectHandle);
	}

	/**
	 * Reads the value attribute as raw bytes. getCertificate and getDSAPublicKeyY make this same
	 * native read.
	 */
	public byte[] getByteArrayObject(long session, long objectHandle) throws UserFatalException
	{
		traceLog.trace("getByteArrayObject");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetValueAttribute(session, objectHandle);
	}

	/**
	 * For a certificate object created by setCertificate, the value attribute read here is the DER
	 * encoding that was stored.
	 */
	public byte[] getCertificate(long session, long objectHandle) throws UserFatalException
	{
		traceLog.trace("getCertificate");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetValueAttribute(session, objectHandle);
	}

	/**
	 * Reads the object's label attribute as a String.
	 */
	public String getLabel(long session, long objectHandle) throws UserFatalException
	{
		traceLog.trace("getLabel");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetLabelAttribute(session, objectHandle);

	}	

	/**
	 * The id attribute comes back as bytes and is turned into a String with IAIK
	 * Util.toASCIIString.
	 */
	public String getKeyID(long session, long objectHandle) throws UserFatalException
	{
		traceLog.trace("getKeyID");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return Util.toASCIIString(nativeGetIdAttribute(session, objectHandle));
	}

	/**
	 * Reads the key's key-type attribute as an int.
	 */
	public int getKeyType(long session, long objectHandle) throws UserFatalException
	{
		traceLog.trace("getKeyType");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetKeyTypeAttribute(session, objectHandle);
	}

	/**
	 * Makes the same native key-type read as getKeyType, so both methods return the same value for
	 * the same handle.
	 */
	public int getSigningKeyType(long session, long objectHandle) throws UserFatalException
	{
		traceLog.trace("getSigningKeyType");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetKeyTypeAttribute(session, objectHandle);
	}

	/**
	 * Returns the modulus attribute as raw bytes.
	 */
	public byte[] getRSAPublicKeyModulus(long session, long objectHandle) throws UserFatalException
	{
		traceLog.trace("getRSAPublicKeyModulus");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetModulusAttribute(session, objectHandle);
	}

	/**
	 * Returns the public-exponent attribute as raw bytes.
	 */
	public byte[] getRSAPublicKeyPublicExp(long session, long objectHandle) throws UserFatalException
	{
		traceLog.trace("getRSAPublicKeyPublicExp");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetPublicExponentAttribute(session, objectHandle);
	}

	/**
	 * A DSA public key keeps Y in its value attribute, so this is the same native read as
	 * getByteArrayObject.
	 */
	public byte[] getDSAPublicKeyY(long session, long objectHandle) throws UserFatalException
	{
		traceLog.trace("getDSAPublicKeyY");		
  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetValueAttribute(session, objectHandle);
	}

	/**
	 * newLabel must be non-null for its length to be read. The native setter declares no checked
	 * exception, but this wrapper still declares UserFatalException.
	 */
	public void setNewLabel(long session, long objectHandle, String newLabel) throws UserFatalException
	{
		traceLog.trace("setNewLabel");		
  SecurityEngine.assertCryptoOperationsAllowed();				
		nativeSetLabelAttribute(session, objectHandle, newLabel, newLabel.length());
	}

	/**
	 * The new id is stored as the bytes of getBytes, which uses the platform default charset.
	 */
	public void setKeyID(long session, long objectHandle, String newID) throws UserFatalException
	{
		traceLog.trace("setKeyID");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		byte[] id = newID.getBytes();
		nativeSetIdAttribute(session, objectHandle, id, id.length);
	}

	/**
	 * Returns the handles of the objects the native search finds in this session.
	 */
	public long[] getAllObjectHandles(long session) throws UserFatalException
	{
		traceLog.trace("getAllObjectHandles");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetAllObjectHandles(session);
	}

	/**
	 * getStringHandle, getByteArrayHandle and getDataObjectHandle all make the same native lookup.
	 * The value type of the data object plays no part in the search, and label must be non-null.
	 */
	public long getStringHandle(long session, boolean isToken, String label) throws UserFatalException
	{
		traceLog.trace("getStringHandle");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetDataObjectHandle(session, isToken, label, label.length());
	}

	public long getByteArrayHandle(long session, boolean isToken, String label) throws UserFatalException
	{
		traceLog.trace("getByteArrayHandle");		
  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetDataObjectHandle(session, isToken, label, label.length());
	}

	public long getDataObjectHandle(long session, boolean isToken, String label) throws UserFatalException
	{
		traceLog.trace("getDataObjectHandle");		
SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetDataObjectHandle(session, isToken, label, label.length());
	}

	/**
	 * Returns every matching handle rather than a single one. This is the isToken-filtered
	 * variant, and label must be non-null.
	 */
	public long[] getDataObjectHandles(long session, boolean isToken, String label) throws UserFatalException
	{
		traceLog.trace("getDataObjectHandles");		
SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetDataObjectHandles(session, isToken, label, label.length());
	}

	/**
	 * This overload has no isToken argument. A null label is sent with length 0 instead of
	 * throwing.
	 */
	public long[] getDataObjectHandles(long session, String label) throws UserFatalException
	{
		traceLog.trace("getDataObjectHandles");		
 SecurityEngine.assertCryptoOperationsAllowed();				
	 int labelLen = 0;
	 if (label != null) labelLen = label.length();
		return nativeGetDataObjectHandles(session, label, labelLen);
	}

	/**
	 * Looks up a certificate by label only, sending the id as null with length 0.
	 */
	public long getCertificateHandle(long session, boolean isToken, String label) throws UserFatalException
	{
		traceLog.trace("getCertificateHandle");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetCertificateObjectHandle(session, isToken, label, label.length(), null, 0);
	}

	/**
	 * Here label may be null and is then sent with length 0, but id must be non-null because its
	 * length is read.
	 */
	public long getCertificateHandle(long session, boolean isToken, String label, byte[] id) throws UserFatalException
	{
		traceLog.trace("getCertificateHandle");		
 SecurityEngine.assertCryptoOperationsAllowed();				
	 int labelLen = 0;
	 if (label != null) labelLen = label.length();
		return nativeGetCertificateObjectHandle(session, isToken, label, labelLen, id, id.length);
	}

	/**
	 * Returns all certificate handles that match isToken and the optional label. A null label is
	 * sent with length 0.
	 */
	public long[] getCertificateHandles(long session, boolean isToken, String label) throws UserFatalException
	{
		traceLog.trace("getCertificateHandles");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		int labelLen = 0;
	 if (label != null) labelLen = label.length();
		return nativeGetCertificateObjectHandles(session, isToken, label, labelLen);
	}

	/**
	 * Looks for the fixed label "Signing Key" with no id. That is the label setRSASigningKey,
	 * setDSASigningKey and the createXSigningKeys methods write.
	 */
	public long getSigningKeyHandle(long session) throws UserFatalException
	{
		traceLog.trace("getSigningKeyHandle");		
 SecurityEngine.assertCryptoOperationsAllowed();				
	  String label = "Signing Key";		
		return nativeGetPrivateKeyObjectHandle(session, label, label.length(),
				null, 0);
	}

	/**
	 * Uses the label "DELETE THIS" with no id. Nothing in this class stores a key under that
	 * label, so only keys relabelled elsewhere, for example with setNewLabel, can match.
	 */
	public long getOldSigningKeyHandle(long session) throws UserFatalException
	{
		traceLog.trace("getOldSigningKeyHandle");		
SecurityEngine.assertCryptoOperationsAllowed();				
	  String label = "DELETE THIS";		
		return nativeGetPrivateKeyObjectHandle(session, label, label.length(),
				null, 0);
	}

	/**
	 * Matches the label "Private Keys" together with the id, which is the pair written by
	 * addDecryptionKey, unwrapDecryptionKey and createRSADecryptionKeys. id must be non-null.
	 */
	public long getDecryptionKeyHandle(long session, byte[] id) throws UserFatalException
	{
		traceLog.trace("getDecryptionKeyHandle");		
 SecurityEngine.assertCryptoOperationsAllowed();				
	  String label = "Private Keys";		
		return nativeGetPrivateKeyObjectHandle(session, label, label.length(),
				id, id.length);
	}

	/**
	 * Returns every private-key handle labelled "Private Keys", whatever its id.
	 */
	public long[] getAllDecryptionKeyHandles(long session) throws UserFatalException
	{
		traceLog.trace("getAllDecryptionKeyHandles");		
  SecurityEngine.assertCryptoOperationsAllowed();				
	  String label = "Private Keys";		
		return nativeGetPrivateKeyObjectHandles(session, label, label.length());
	}

	/**
	 * Looks up a private key by a caller-chosen label only. A null label throws
	 * NullPointerException here, unlike the plural variant below.
	 */
	public long getPrivateKeyHandle(long session, String label) throws UserFatalException
	{
		traceLog.trace("getPrivateKeyHandle");		
SecurityEngine.assertCryptoOperationsAllowed();				

		return nativeGetPrivateKeyObjectHandle(session, label, label.length(),
				null, 0);
	}

	/**
	 * Looks up a private key by id only, sending the label as null with length 0.
	 */
	public long getPrivateKeyHandle(long session, byte[] id) throws UserFatalException
	{
		traceLog.trace("getPrivateKeyHandle");		
SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetPrivateKeyObjectHandle(session, null, 0, id, id.length);
	}

	/**
	 * A null label is sent with length 0, and the native call returns every match it finds.
	 */
	public long[] getPrivateKeyHandles(long session, String label) throws UserFatalException
	{
		traceLog.trace("getPrivateKeyHandles");		
 SecurityEngine.assertCryptoOperationsAllowed();				
	  int labelLen = 0;
	  if (label != null) labelLen = label.length();
		return nativeGetPrivateKeyObjectHandles(session, label, labelLen);
	}


	/**
	 * Starts an encryption operation on the session with the given mechanism and key. It must come
	 * before encrypt, or before a series of encryptUpdate calls ending in encryptFinal, on the
	 * same session.
	 */
	public void encryptInit(long session, long mechanismType, long keyHandle) throws UserFatalException
	{
		traceLog.trace("encryptInit");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		nativeEncryptInit(session, mechanismType, keyHandle);
	}

	/**
	 * The single-part form: it encrypts all of data in one call after encryptInit. data must be
	 * non-null.
	 */
	public byte[] encrypt(long session, byte[] data) throws UserFatalException
	{
		traceLog.trace("encrypt");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeEncrypt(session, data, data.length);
	}

	/**
	 * Each call returns whatever ciphertext the native update produces for that part. The caller
	 * must join these outputs, plus the one from encryptFinal, in order.
	 */
	public byte[] encryptUpdate(long session, byte[] part) throws UserFatalException
	{
		traceLog.trace("encryptUpdate");		
SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeEncryptUpdate(session, part, part.length);
	}

	/**
	 * Ends a multi-part encryption and returns the last ciphertext bytes.
	 */
	public byte[] encryptFinal(long session) throws UserFatalException
	{
		traceLog.trace("encryptFinal");		
  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeEncryptFinal(session);
	}


	/**
	 * Starts a decryption operation, following the same init-then-data order as encryptInit.
	 */
	public void decryptInit(long session, long mechanismType, long keyHandle) throws UserFatalException
	{
		traceLog.trace("decryptInit");		
  SecurityEngine.assertCryptoOperationsAllowed();				
		nativeDecryptInit(session, mechanismType, keyHandle);
	}

	/**
	 * The single-part form of decryption. data must be non-null.
	 */
	public byte[] decrypt(long session, byte[] data) throws UserFatalException
	{
		traceLog.trace("decrypt");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeDecrypt(session, data, data.length);
	}

	/**
	 * Returns the plaintext the native update produces for this part. As with encryption, the
	 * caller joins the pieces in order.
	 */
	public byte[] decryptUpdate(long session, byte[] part) throws UserFatalException
	{
		traceLog.trace("decryptUpdate");		
SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeDecryptUpdate(session, part, part.length);
	}

	/**
	 * Ends a multi-part decryption and returns the remaining plaintext.
	 */
	public byte[] decryptFinal(long session) throws UserFatalException
	{
		traceLog.trace("decryptFinal");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeDecryptFinal(session);
	}


	/**
	 * Starts a signature operation. It must come before sign, or before signUpdate calls ending in
	 * signFinal, on the same session.
	 */
	public void signInit(long session, long mechanismType, long keyHandle) throws UserFatalException
	{
		traceLog.trace("signInit");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		nativeSignInit(session, mechanismType, keyHandle);
	}

	/**
	 * The single-part form: it signs all of data and returns the signature.
	 */
	public byte[] sign(long session, byte[] data) throws UserFatalException
	{
		traceLog.trace("sign");		
  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeSign(session, data, data.length);
	}

	/**
	 * Unlike encryptUpdate, this returns nothing. The signature only appears from signFinal.
	 */
	public void signUpdate(long session, byte[] part) throws UserFatalException
	{
		traceLog.trace("signUpdate");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		nativeSignUpdate(session, part, part.length);
	}

	/**
	 * Ends a multi-part signature and returns it.
	 */
	public byte[] signFinal(long session) throws UserFatalException
	{
		traceLog.trace("signFinal");		
SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeSignFinal(session);
	}


	/**
	 * Starts a verification operation, following the same init-then-data order as signInit.
	 */
	public void verifyInit(long session, long mechanismType, long keyHandle) throws UserFatalException
	{
		traceLog.trace("verifyInit");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		nativeVerifyInit(session, mechanismType, keyHandle);
	}

	/**
	 * The single-part form of verification: it checks signature against data and returns the
	 * native boolean. Both arrays must be non-null.
	 */
	public boolean verify(long session, byte[] data, byte[] signature) throws UserFatalException
	{
		traceLog.trace("verify");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeVerify(session, data, data.length, signature, signature.length);
	}

	/**
	 * Feeds one part of the data. The result only appears from verifyFinal.
	 */
	public void verifyUpdate(long session, byte[] part) throws UserFatalException
	{
		traceLog.trace("verifyUpdate");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		nativeVerifyUpdate(session, part, part.length);
	}

	/**
	 * Checks the signature against all the parts fed so far.
	 */
	public boolean verifyFinal(long session, byte[] signature) throws UserFatalException
	{
		traceLog.trace("verifyFinal");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeVerifyFinal(session, signature, signature.length);
	}


	/**
	 * Generates an RSA key pair on the token under the label "Signing Key", with signing true and
	 * decryption false. The returned array carries the native call's key handles.
	 */
	public long[] createRSASigningKeys(long session, int modulusBits) throws UserFatalException
	{
		traceLog.trace("createRSASigningKeys");		
		SecurityEngine.assertCryptoOperationsAllowed();
		// The three bytes 01 00 01 are the big-endian encoding of 65537, which is used as the
		// public exponent.
		final byte[] publicExponent = {0x01, 0x00, 0x01};
	  String label = "Signing Key";		
		return nativeGenerateRSAKeyPair(session, label, label.length(),
				false, true, publicExponent, publicExponent.length, modulusBits);
	}

	/**
	 * The same as the overload above, except that the caller supplies the public exponent bytes,
	 * which must be non-null.
	 */
	public long[] createRSASigningKeys(long session, 
			int modulusBits, byte[] publicExponent) throws UserFatalException
	{
		traceLog.trace("createRSASigningKeys");		
		SecurityEngine.assertCryptoOperationsAllowed();
	  String label = "Signing Key";		
		return nativeGenerateRSAKeyPair(session, label, label.length(),
				false, true, publicExponent, publicExponent.length, modulusBits);
	}

	/**
	 * Derives the domain parameters from primeSize with DSAParams. It then passes that object's P,
	 * Q and G, with their lengths, to the native generation under "Signing Key".
	 */
	public long[] createDSASigningKeys(long session, int primeSize) throws UserFatalException
	{
		traceLog.trace("createDSASigningKeys");		
		SecurityEngine.assertCryptoOperationsAllowed();
	  String label = "Signing Key";
		DSAParams dsaParams = new DSAParams(primeSize);		
		return nativeGenerateDSAKeyPair(session, label, label.length(),
				false, true, dsaParams.getP(), dsaParams.getP().length, 
				dsaParams.getQ(), dsaParams.getQ().length, 
				dsaParams.getG(), dsaParams.getG().length);
	}

	/**
	 * Uses caller-supplied p, q and g instead of deriving them. The label and flags are the same
	 * as the overload above.
	 */
	public long[] createDSASigningKeys(long session, byte[] p, byte[] q, byte[] g) throws UserFatalException
	{
		traceLog.trace("createDSASigningKeys");		
		SecurityEngine.assertCryptoOperationsAllowed();
	  String label = "Signing Key";		
		return nativeGenerateDSAKeyPair(session, label, label.length(),
				false, true, p, p.length, q, q.length, g, g.length);
	}


	/**
	 * The decryption-key counterpart of createRSASigningKeys. It uses the label "Private Keys",
	 * decryption true and signing false, with exponent 65537. No id is passed, so
	 * getDecryptionKeyHandle can only find the result if the native generation sets one.
	 */
	public long[] createRSADecryptionKeys(long session, int modulusBits) throws UserFatalException
	{
		traceLog.trace("createRSADecryptionKeys");		
		SecurityEngine.assertCryptoOperationsAllowed();
		final byte[] publicExponent = {0x01, 0x00, 0x01};
	  String label = "Private Keys";		
		return nativeGenerateRSAKeyPair(session, label, label.length(),
				true, false, publicExponent, publicExponent.length, modulusBits);
	}

	/**
	 * The same as the overload above, with a caller-supplied public exponent.
	 */
	public long[] createRSADecryptionKeys(long session, 
			int modulusBits, byte[] publicExponent) throws UserFatalException
	{
		traceLog.trace("createRSADecryptionKeys");		
		SecurityEngine.assertCryptoOperationsAllowed();
	  String label = "Private Keys";		
		return nativeGenerateRSAKeyPair(session, label, label.length(),
				true, false, publicExponent, publicExponent.length, modulusBits);
	}

	/**
	 * The general RSA generation. Note that the native argument order puts publicExponent before
	 * modulusBits, the reverse of this method's parameters.
	 */
	public long[] generateRSAKeyPair(long session, String label, 
			boolean decryption, boolean signing, int modulusBits, byte[] publicExponent) 
			throws UserFatalException
	{
		traceLog.trace("generateRSAKeyPair");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGenerateRSAKeyPair(session, label, label.length(),
				decryption, signing, publicExponent, publicExponent.length, modulusBits);
	}

	/**
	 * The general DSA generation, with a caller-chosen label and flags and caller-supplied domain
	 * parameters.
	 */
	public long[] generateDSAKeyPair(long session, String label, 
			boolean decryption, boolean signing, byte[] p, byte[] q, byte[] g) 
			throws UserFatalException
	{
		traceLog.trace("generateDSAKeyPair");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGenerateDSAKeyPair(session, label, label.length(),
				decryption, signing, p, p.length, q, q.length, g, g.length);
	}

	/**
	 * The first native attempt asks for a wrapping key. The second, tried only if the first fails,
	 * asks for a non-wrapping one.
	 */
	public long create3DESKey(long session) throws UserFatalException
	{
		traceLog.trace("create3DESKey");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
	  // Try a wrapping key first, then fall back to a plain one
	  try 
	  {
			return nativeGenerate3DESKey(session, true);
	  }
	  catch (UserFatalException ex)
	  {	  	
	    try
	    {
	  	  return nativeGenerate3DESKey(session, false);
	    }
	    catch (UserFatalException sec)
	    {
	    	// If both attempts fail, the two messages are joined with "; ". For example, "A" and
	    	// "B" become "A; B". Neither original exception is attached as a cause.
	    	throw new UserFatalException(ex.getMessage() + "; " + sec.getMessage());
	    }
	  }
	}

	/**
	 * Exports the token 3DES key at handle without it ever leaving the token in plaintext. The
	 * token wraps it under a fresh software RSA public key, and the matching private key then
	 * decrypts it here.
	 */
	public SecretKey get3DESKeySecure(long session, long handle) throws UserFatalException
	{
		traceLog.trace("get3DESKeySecure");		
	  SecurityEngine.assertCryptoOperationsAllowed();				

		RSAPublicKey wrappingPublicKey = null;
		RSAPrivateKey wrappingPrivateKey = null;
		
		// A temporary RSA pair lets the token export the 3DES key wrapped
		try 
		{
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "Entrust");
	    // The temporary pair is 1024 bits and exists only for this call. It is never stored on the
	    // token.
	    keyPairGenerator.initialize(1024);
	    KeyPair wrappingKeyPair = keyPairGenerator.generateKeyPair();
			wrappingPublicKey = (RSAPublicKey)wrappingKeyPair.getPublic();
			wrappingPrivateKey = (RSAPrivateKey)wrappingKeyPair.getPrivate();
		} 
	  catch (Exception e) 
	    { throw new UserFatalException("Unable to generate RSA key pair", e); }
			
		// The modulus and exponent are passed as the byte forms from CryptoUtils.getMagnitude, so
		// the native wrap receives the public key as two byte arrays.
		byte[] wrappedKey = wrapKeyRSA(session, handle, CryptoUtils.getMagnitude(wrappingPublicKey.getModulus()), 
					CryptoUtils.getMagnitude(wrappingPublicKey.getPublicExponent()));

	  try 
	  {
			// The cipher is "RSA" with the provider's default mode and padding. That has to match
			// the padding the token uses in nativeRSAWrapKey, or doFinal fails and the error is
			// reported as an unwrap failure.
			Cipher cipher = Cipher.getInstance("RSA", "Entrust");
			cipher.init(Cipher.DECRYPT_MODE, wrappingPrivateKey);
			byte[] encodedKey = cipher.doFinal(wrappedKey);
			// The decrypted bytes become the key material of a SecretKey tagged "DESede".
			return new SecretKey(encodedKey, "DESede");
	  }
	  catch (Exception e) 
	    { throw new UserFatalException("Unable to unwrap the DESede key", e); }
	}

	/**
	 * Asks the token to wrap the key at keyHandle under the RSA public key given by modulus and
	 * exponent, and returns the wrapped bytes. Both arrays must be non-null.
	 */
	public byte[] wrapKeyRSA(long session, long keyHandle, byte[] modulus, byte[] publicExponent) throws UserFatalException
	{
		traceLog.trace("wrapKeyRSA");		
	  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeRSAWrapKey(session, keyHandle, 
				modulus, modulus.length, publicExponent, publicExponent.length);
	}

	/**
	 * Always unwraps into an RSA decryption key labelled "Private Keys" with decryption true and
	 * signing false, matching what getDecryptionKeyHandle looks for. id and wrapped must be
	 * non-null.
	 */
	public long unwrapDecryptionKey(long session, long keyHandle, byte[] wrapped, byte[] id) throws UserFatalException
	{
		traceLog.trace("unwrapDecryptionKey");		
  SecurityEngine.assertCryptoOperationsAllowed();				
	  String label = "Private Keys";		
		return native3DESUnwrapPrivateKey(session, keyHandle, label, label.length(), 
				CKK_RSA, id, id.length, true, false, wrapped, wrapped.length);
	}

	/**
	 * Unwraps into an RSA key with a caller-chosen label, id and flags. keyHandle is the token
	 * 3DES key that undoes the software wrap.
	 */
	public long unwrapRSAPrivateKey(long session, long keyHandle, 
			String label, byte[] id, boolean decryption, boolean signing, byte[] wrapped) throws UserFatalException
	{
		traceLog.trace("unwrapRSAPrivateKey");		
  SecurityEngine.assertCryptoOperationsAllowed();				
		return native3DESUnwrapPrivateKey(session, keyHandle, label, label.length(), 
				CKK_RSA, id, id.length, decryption, signing, wrapped, wrapped.length);
	}

	/**
	 * The same as unwrapRSAPrivateKey except that the key type sent is CKK_DSA.
	 */
	public long unwrapDSAPrivateKey(long session, long keyHandle, 
			String label, byte[] id, boolean decryption, boolean signing, byte[] wrapped) 
		throws UserFatalException
	{
		traceLog.trace("unwrapRSAPrivateKey");		
 SecurityEngine.assertCryptoOperationsAllowed();				
		return native3DESUnwrapPrivateKey(session, keyHandle, label, label.length(), 
				CKK_DSA, id, id.length, decryption, signing, wrapped, wrapped.length);
	}

	/**
	 * Unlike most wrappers here, this one writes no trace entry. It takes a token handle and
	 * returns a session handle.
	 */
	public long getTemporarySession(long tokenHandle) throws UserFatalException
	{
  SecurityEngine.assertCryptoOperationsAllowed();				
		return nativeGetTempSession(tokenHandle);	
	}

	/**
	 * Declares no checked exception, because the native release declares none.
	 */
	public void releaseTemporarySession(long tokenHandle, long sessionHandle)
	{
  SecurityEngine.assertCryptoOperationsAllowed();				
  nativeReleaseTempSession(tokenHandle, sessionHandle);
	}

	/**
	 * Closes the temporary sessions kept for the given token handle.
	 */
	public void closeTemporarySessions(long tokenHandle) throws UserFatalException
	{
  SecurityEngine.assertCryptoOperationsAllowed();				
		nativeCloseTempSessions(tokenHandle);
	}


	
	/**
	 * These native declarations are private and static. Only the wrappers above call them, so each
	 * wrapper's checks are the only gate in front of them.
	 */
	private native static void nativeLoadAndInitLibrary(String filename
	                                         ) throws UserFatalException;

	private native static void nativeUnloadLibrary() throws UserFatalException;


	private native static void nativeGetInfo(Info info) throws UserFatalException;

	private native static void nativeGetSlotList(boolean tokenPresent, SlotList slotList
	                                            ) throws UserFatalException;           

	private native static void nativeGetSlotInfo(long handle, SlotInfo slotInfo
	                                            ) throws UserFatalException;           

	private native static void nativeGetTokenInfo(long handle, TokenInfo tokenInfo
	                                             ) throws UserFatalException;           

	private native static void nativeGetMechanismList(long slotHandle,
	                                                 MechanismList mechList
	                                                 ) throws UserFatalException;

	private native static void nativeGetMechanismInfo(long slotHandle, long type, 
	                                                 MechanismInfo mechInfo
	                                                 ) throws UserFatalException;

	private native static void nativeInitToken(long slotHandle, String pin, long pinLength,
	                                           String label, long labelLength
	                                           ) throws UserFatalException;

	private native static void nativeInitPin(long sessionHandle, String pin, long pinLength
	                                        ) throws UserFatalException;

	private native static void nativeSetPin(long sessionHandle, 
																				 String oldPin, long oldPinLength,
																				 String newPin, long newPinLength
	                                      ) throws UserFatalException;

	private native static long nativeOpenSession(long slotHandle, boolean forWrite
	                                             ) throws UserFatalException;

	private native static void nativeCloseSession(long handle
	                                             ) throws UserFatalException;
	                                          
	private native static void nativeCloseAllSessions(long slotHandle
	                                                 ) throws UserFatalException;
	                                          
	private native static void nativeGetSessionInfo(long handle, SessionInfo info
	                                                ) throws UserFatalException;
	                                          
	/**
	 * The only native method that declares UserAlreadyLoggedInException, which login passes on
	 * unchanged.
	 */
	private native static void nativeLogin(long sessionHandle, int userType, String pin, long pinLength
	                                               ) throws UserFatalException, UserAlreadyLoggedInException;
	                                          
	private native static void nativeLogout(long sessionHandle
	                                                ) throws UserFatalException;
	                                          
	/**
	 * The three nativeCreateDataObject overloads differ only in value type: byte[], String, or an
	 * int with no id. Java picks among them by the argument types at each call site.
	 */
	private native static long nativeCreateDataObject(long sessionHandle, boolean forToken,
	                                                  String label, int labelLength,
	                                                  String id, int idLength, 
	                                                  byte[] value, int valueLength
	                                                  ) throws UserFatalException;

	private native static long nativeCreateDataObject(long sessionHandle, boolean forToken,
	                                                  String label, int labelLength,
	                                                  String id, int idLength, 
	                                                  String value, int valueLength
	                                                  ) throws UserFatalException;

	private native static long nativeCreateDataObject(long sessionHandle, boolean forToken,
	                                                  String label, int labelLength,
	                                                  int value 
	                                                  ) throws UserFatalException;

	/**
	 * trusted comes before forToken here, while the setCertificate wrappers take isToken first.
	 * Keep that order when adding callers.
	 */
	private native static long nativeCreateCertificateObject(long sessionHandle, 
	                                               boolean trusted, boolean forToken,  
	                                               String label, int labelLength,
	                                               byte[] subject, int subjectLength,
	                                               byte[] id, int idLength,
	                                               byte[] issuer, int issuerLength,
	                                               byte[] serial, int serialLength,
	                                               byte[] certificate, int certificateLength
	                                               ) throws UserFatalException;

	/**
	 * Takes the RSA private key as its modulus, public and private exponents, the two primes, the
	 * two CRT exponents and the coefficient, each as an array plus its length.
	 */
	private native static long nativeCreateRSAPrivateKeyObject(long sessionHandle,
	                                                           String label, int labelLength,
	                                                           byte[] keyID, int keyIDLength,
	                                                           boolean isDecryption, boolean isSigning,
	                                                           byte[] modulus, int modulusLength,
	                                                           byte[] publicExponent, int publicExponentLength,
	                                                           byte[] privateExponent, int privateExponentLength, 
	                                                           byte[] prime1, int prime1Length,
	                                                           byte[] prime2, int prime2Length,
	                                                           byte[] exponent1, int exponent1Length,
	                                                           byte[] exponent2, int exponent2Length,
	                                                           byte[] coefficient, int coefficientLength
	                                                 ) throws UserFatalException;

	private native static long nativeCreateDSAPrivateKeyObject(long sessionHandle,
	                                                           String label, int labelLength,
	                                                           byte[] keyID, int keyIDLength,
	                                                           boolean isDecryption, boolean isSigning,
	                                                           byte[] p, int pLength,
	                                                           byte[] q, int qLength,
	                                                           byte[] g, int gLength,
	                                                           byte[] x, int xLength
	                                                 ) throws UserFatalException;

	private native static void nativeDestroyObject(long sessionHandle, long objectHandle
	                                              ) throws UserFatalException;

	private native static byte[] nativeGetValueAttribute(long sessionHandle, long objectHandle
	                                                    ) throws UserFatalException;

	private native static String nativeGetValueAttributeAsString(long sessionHandle, long objectHandle
	                                                            ) throws UserFatalException;

	private native static String nativeGetLabelAttribute(long sessionHandle, long objectHandle
	                                                    ) throws UserFatalException;

	private native static byte[] nativeGetIdAttribute(long sessionHandle, long objectHandle
	                                                ) throws UserFatalException;

	private native static int nativeGetKeyTypeAttribute(long sessionHandle, long objectHandle
	                                                  ) throws UserFatalException;

	private native static byte[] nativeGetModulusAttribute(long sessionHandle, long objectHandle
	                                                      ) throws UserFatalException;

	private native static byte[] nativeGetPublicExponentAttribute(long sessionHandle, long objectHandle
	                                                            ) throws UserFatalException;

	/**
	 * This is the only attribute setter here that declares no checked exception.
	 */
	private native static void nativeSetLabelAttribute(long sessionHandle,
	                                                   long objectHandle, String label, int labelLength
	                                                   );

	private native static void nativeSetIdAttribute(long sessionHandle,
	                                                long objectHandle, byte[] id, int idLength
	                                                ) throws UserFatalException;

	private native static long[] nativeGetAllObjectHandles(long sessionHandle
	                                                      ) throws UserFatalException;
	                                          
	private native static long nativeGetDataObjectHandle(long sessionHandle, boolean forToken,
	                                                     String label, int labelLength
	                                                     ) throws UserFatalException;

	private native static long[] nativeGetDataObjectHandles(long sessionHandle, boolean forToken,
	                                                        String label, int labelLength
	                                                        ) throws UserFatalException;

	private native static long[] nativeGetDataObjectHandles(long sessionHandle, 
			String label, int labelLength
	                                                       ) throws UserFatalException;

	private native static long nativeGetCertificateObjectHandle(
																												long sessionHandle, boolean forToken,
			                                                    String label, int labelLength, 
	                                                        byte[] id, int idLength
	                                                        ) throws UserFatalException;

	/**
	 * The label length parameter here is a long, while most other lookups take an int. The int
	 * length from the wrapper widens to long automatically.
	 */
	private native static long[] nativeGetCertificateObjectHandles(long sessionHandle, boolean forToken,
	                                                               String label, long labelLength
	                                                        ) throws UserFatalException;

	private native static long nativeGetPrivateKeyObjectHandle(long sessionHandle, 
	                                                           String label, int labelLength, 
	                                                           byte[] id, int idLength
	                                                           ) throws UserFatalException;

	private native static long[] nativeGetPrivateKeyObjectHandles(long sessionHandle,
											 String label, long labelLength) 
	  throws UserFatalException;

	private native static void nativeEncryptInit(long sessionHandle, 
	                                             long encryptionMechanism, long keyHandle
	                                             ) throws UserFatalException;

	private native static byte[] nativeEncrypt(long sessionHandle, byte[] data, long dataLength
	                                          ) throws UserFatalException;

	private native static byte[] nativeEncryptUpdate(long sessionHandle, byte[] part, long partLength
	                                                ) throws UserFatalException;

	private native static byte[] nativeEncryptFinal(long handle
	                                               ) throws UserFatalException;
	                                          
	private native static void nativeDecryptInit(long sessionHandle, 
	                                             long encryptionMechanism, long keyHandle
	                                             ) throws UserFatalException;

	private native static byte[] nativeDecrypt(long sessionHandle, byte[] encData, long encDataLength
	                                          ) throws UserFatalException;

	private native static byte[] nativeDecryptUpdate(long sessionHandle, byte[] part, long partLength
	                                                ) throws UserFatalException;

	private native static byte[] nativeDecryptFinal(long sessionHandle
	                                      ) throws UserFatalException;
	                                          
	private native static void nativeSignInit(long sessionHandle,
	                                          long signingMechanism, long keyHandle
	                                          ) throws UserFatalException;

	private native static byte[] nativeSign(long sessionHandle, byte[] data, long dataLength
	                                       ) throws UserFatalException;

	private native static void nativeSignUpdate(long sessionHandle, byte[] part, long partLength
	                                           ) throws UserFatalException;

	private native static byte[] nativeSignFinal(long sessionHandle
	                                               ) throws UserFatalException;
	                                          
	private native static void nativeVerifyInit(long sessionHandle,
	                                        long signingMechanism, long keyHandle
	                                        ) throws UserFatalException;
	                                          
	private native static boolean nativeVerify(long sessionHandle, byte[] data, long dataLength,
	                                          byte[] signature, long signatureLength
	                                            ) throws UserFatalException;
	                                          
	private native static void nativeVerifyUpdate(long sessionHandle, byte[] part, long partLength
	                                           ) throws UserFatalException;
	                                          
	private native static boolean nativeVerifyFinal(long sessionHandle,
                                                  byte[] signature, long signatureLength
                                                  ) throws UserFatalException;

	/**
	 * Note that modulusLength comes last, after the exponent pair. The wrappers pass modulusBits
	 * in that position.
	 */
	private native static long[] nativeGenerateRSAKeyPair(long sessionHandle,
																												 String label, int labelLength,
																												 boolean isDecryption, boolean isSigning, 
                                                         byte[] publicExponent, int publicExponentLength, 
	                                                       int modulusLength
	                                                       ) throws UserFatalException;

	private native static long[] nativeGenerateDSAKeyPair(long sessionHandle,
																												 String label, int labelLength,
																												 boolean isDecryption, boolean isSigning, 
                                                         byte[] p, int pLength, byte[] q, int qLength,
                                                         byte[] g, int gLength
	                                                       ) throws UserFatalException;

	/**
	 * isWrappingKey is the flag that create3DESKey sets to true and then to false.
	 */
	private native static long nativeGenerate3DESKey(long handle, boolean isWrappingKey
	                                                ) throws UserFatalException;                                          

	private native static byte[] nativeRSAWrapKey(long sessionHandle,
	                                              long wrappingKeyHandle,
	                                              byte[] modulus, int modulusLength,
	                                              byte[] publicExponent, int publicExponentLength
	                                              ) throws UserFatalException;
	                                                       
	/**
	 * keyType takes CKK_RSA or CKK_DSA. wrappedKey is the 3DES-CBC ciphertext produced by the
	 * secure setters.
	 */
	private native static long native3DESUnwrapPrivateKey(long sessionHandle,
	                                                      long wrappingKeyHandle,
	                                                      String label, int labelLength,
	                                                      int keyType, byte[] id, int idLength,
	                                                      boolean decryption, boolean signing,
	                                                      byte[] wrappedKey, int keyLength
		                                             ) throws UserFatalException;	                                          

	private native static long nativeGetTempSession(long handle) throws UserFatalException;                                          
	/**
	 * Declares no checked exception, so releaseTemporarySession cannot report a failure through
	 * UserFatalException.
	 */
	private native static void nativeReleaseTempSession(long tokenHandle, long sessionHandle);                                          
	private native static void nativeCloseTempSessions(long handle) throws UserFatalException;                                          


	/**
	 * Shared by all instances, and set once in the static initializer at the top of the class.
	 */
	private static TraceLog traceLog;
	
}
