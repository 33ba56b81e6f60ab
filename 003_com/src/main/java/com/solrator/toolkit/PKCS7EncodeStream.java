package com.solrator.toolkit;

import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.InvalidUserException;
import com.solrator.toolkit.exceptions.PKCS7Exception;
import com.solrator.toolkit.exceptions.PropertyChangeException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.security.spec.RSAOAEPParameterSpec;
import com.solrator.toolkit.timestamp.TimeStampClient;
import com.solrator.toolkit.util.TransactionCounter;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.pkcs.pkcs7.ContentStream;
import iaik.pkcs.pkcs7.EnvelopedDataStream;
import iaik.pkcs.pkcs7.IssuerAndSerialNumber;
import iaik.pkcs.pkcs7.RecipientInfo;
import iaik.pkcs.pkcs7.SignedAndEnvelopedDataStream;
import iaik.pkcs.pkcs7.SignedDataStream;
import iaik.pkcs.pkcs7.SignerInfo;
import iaik.security.cipher.CAST128ParameterSpec;
import iaik.x509.X509Certificate;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Enumeration;

/**
 * An OutputStream that can be used to sign, encrypt, sign-and-encrypt, apply a clear signature 
 * to, or just export certificates in PKCS #7 (RFC 2315) format. This OutputStream is
 * implemented on top of JCA.
 */
public class PKCS7EncodeStream 
extends FilterOutputStream
{
        /** debug switch, disabled */
	static final boolean DEBUG_ENABLED = false;

	// value for operation
	/** Perform sign-and-encrypt operation */
	public static final int SIGN_AND_ENCRYPT = 1;

	/** Perform encrypt operation */
	public static final int ENCRYPT_ONLY = 2;

	/** Perform sign operation */
	public static final int SIGN_ONLY = 3;

	/** Perform export certificates operation */
	public static final int EXPORT_CERTIFICATES = 4;

	/** Perform a clear sign operation */
	public static final int CLEAR_SIGN = 5;

	// These values are determined by the operation
	/** default encryption scheme */
	private AlgorithmID encryptionAlgorithm = AlgorithmID.cast5_CBC;

        /** the key length used with the encryption algorithm */
	private int keyLength = -1;

	/** source of keys and certificates */
	private KeyAndCertificateSource keySource;

	/** output stream where the original data is copied to when clear signing */
	private OutputStream dataOutput = null;

	/** value for operation */
	private int operation = SIGN_AND_ENCRYPT;


	/**
	 * The stream where a clear signature is written to.
	 * <CODE>null</CODE> for all other operations.
	 */
	private OutputStream signatureOutput = null; 
	

	/** the buffer size, the size currently used to partition PKCS7 blocks */
	private int blockSize = 0;

	/** have we started? */
	private boolean started = false;

	/** the message digest used to sign the data */
	private AlgorithmID digestAlgorithm = AlgorithmID.sha1;

	/**
	 * The list of certficates of the recipients for encryption.
	 * Only for <CODE>SIGN_AND_ENCRYPT</CODE> and <CODE>ENCRYPT_ONLY</CODE>.
	 */
	private CertificateSet recipients = null;

	/**
	 * The list of additional certificates that are sent in the SignedData structure.
	 * Not used for <CODE>ENCRYPT_ONLY</CODE>.
	 */
	private CertificateSet includedCertificates = null;

	/** the stream used to move data from our consumer to the ContentStream */
	private ConsumerInputStream input = new ConsumerInputStream( this, 2048 );

	/** the thread that pumps data from our input stream (from the consumer) to the source stream */
	private Thread worker = null;

	/** Our OAEP parameters, or null for none... */
	private RSAOAEPParameterSpec oaepParams = null;
	

	/**
	 *  Once the operation has started, this holds a reference to the SignedDataStream
	 *  used in a signing operation.
	 */
	private SignedDataStream signedStream;

        /** have we been closed */
	private boolean finished;

        /** a time stamping client */
	private TimeStampClient timeStampClient;

	/**
	 * Creates a new instance of PKCS7EncodeStream.
	 * The newly created stream performs the operation specified
	 * by <TT>operation</TT>. The parameter <TT>outputStream</TT>
	 * specifies the stream where the result of the operation is written to.
	 * The signing keys and certificates are taken from the specified <TT>user</TT>.
	 * <P>
	 * Example: The newly created stream is used to sign some data and the result is
	 * written to <TT>out</TT>: 
	 * <PRE><CODE>
	 * OutputStream out = ...;
	 * PKCS7EncodeStream p7Out = new PKCS7EncodeStream(user, out, PKCS7EncodeStream.SIGN_ONLY);
	 * byte[] data = { ... };
	 * p7Out.write(data);
	 * p7Out.close();
	 * </CODE></PRE>
	 * </P>
	 * <P>
	 * Example: The newly created stream is used to export certificates and writes the results to <TT>out</TT>: 
	 * <PRE><CODE>
	 * OutputStream out = ...;
	 * PKCS7EncodeStream p7Out = new PKCS7EncodeStream(user, out, PKCS7EncodeStream.EXPORT_CERTIFICATES);
	 * p7Out.close();
	 * </CODE></PRE>
	 * </P>
	 * @param user the user whose keys are used for signing and encryption
	 * @param outputStream the stream where the result is written to
	 * @param operation the type of PKCS7 operation to be performed
	 *
	 * @exception InvalidUserException
	 *  The provided <TT>User</TT> is invalid.
	 * @exception IllegalArgumentException
	 *  An encryption operation was specified, but no encryption certificate
	 *  is present, or a signing operation was specified, but no signing
	 *  key is present.
	 * @exception NullPointerException
	 *  One of the following parameters are null:
         *  <UL> 
         *      <LI>user</LI>
         *      <LI>outputStream</LI>
         *  </UL>
	 */
	public PKCS7EncodeStream( User user, OutputStream outputStream, int operation )
	throws InvalidUserException, IllegalArgumentException, NullPointerException
	{
		super( outputStream );
		if( user == null )
		{
		    throw new NullPointerException( "user must not be null" );
		}
		if( ! user.isLoggedIn() )
		{
		    throw new InvalidUserException( "User is not logged in" );
		}
		KeyAndCertificateSource keyDataSource;
		try
		{
			keyDataSource = new KeyAndCertificateSource( user );
		} 
		catch(UserNotLoggedInException e )
		{
			throw new InvalidUserException( "User is not logged in" );
		} 
		catch(UserFatalException e )
		{
			throw new InvalidUserException( 
				"No certificate chain available", e );
		}
		initOperation( keyDataSource, outputStream, operation );
	}

	/**
	 * Creates a new instance of PKCS7EncodeStream.
	 * The newly created stream performs the operation specified
	 * by <TT>operation</TT> with the keys and certificates provided in 
	 * <TT>keyAndCertificateSource<TT>.
	 * The parameter <TT>outputStream</TT>
	 * specifies the stream where the result of the operation is written to.
	 * <P>
	 * Example: The newly created stream is used to encrypt some data and the result is
	 * written to <TT>out</TT>: 
	 * <PRE><CODE>
	 * OutputStream out = ...;
	 * KeyAndCertificateSource cp = ...;
	 * PKCS7EncodeStream p7Out = new PKCS7EncodeStream(cp, out, PKCS7EncodeStream.ENCRYPT_ONLY);
	 * byte[] data = { ... };
	 * p7Out.write(data);
	 * p7Out.close();
	 * </CODE></PRE>
	 * </P>
	 * <P>
	 * Example: The newly created stream is used to export certificates and writes the results to <TT>out</TT>: 
	 * <PRE><CODE>
	 * OutputStream out = ...;
	 * KeyAndCertificateSource cp = ...;
	 * PKCS7EncodeStream p7Out = new PKCS7EncodeStream(cp, out, PKCS7EncodeStream.EXPORT_CERTIFICATES);
	 * p7Out.close();
	 * </CODE></PRE>
	 * </P>
	 * @param keyAndCertificateSource the source from which signing and encryption keys and certificates may be retrieved
	 * @param outputStream the stream where the result is written to
	 * @param operation the type of PKCS7 operation to be performed
	 *
	 * @exception IllegalArgumentException
	 *  An encryption operation was specified, but no encryption certificate
	 *  is present, or a signing operation was specified, but no signing
	 *  key is present.
	 * @exception NullPointerException
	 *  One of the following parameters are null:
         *  <UL>
         *     <LI>keyAndCertificateSource</LI>
         *     <LI>outputStream</LI>
         *  </UL>
	 */
	public PKCS7EncodeStream( KeyAndCertificateSource keyAndCertificateSource, OutputStream outputStream, int operation )
	throws IllegalArgumentException, NullPointerException
	{
		super( outputStream );
		initOperation( keyAndCertificateSource, outputStream, operation );
	}

	/**
	 * Initialize the operation mode, checking whether the necessary key
	 * and certificate data is present.
	 * @param keyAndCertificateSource the source of keys and certificates
	 * @param outputStream the stream where the result is written to
	 * @param operation the type of PKCS7 operation to be performed
	 *
	 *
	 * @exception IllegalArgumentException
	 *  An encryption operation was specified, but no encryption certificate
	 *  is present, or a signing operation was specified, but no signing
	 *  key is present.
	 * @exception NullPointerException
	 *  One of the following parameters are null<BR>
         *  <UL>
         *     <LI>keyAndCertificateSource</LI>
         *     <LI>outputStream</LI>
         *  </UL>
	 */
	private void initOperation( KeyAndCertificateSource keyAndCertificateSource, OutputStream outputStream, int operation )
	throws IllegalArgumentException, NullPointerException
	{
		if( keyAndCertificateSource == null )
		{
			throw new NullPointerException( "keyAndCertSource must not be null" );
		}
		if( outputStream == null )
		{
			throw new NullPointerException( "data stream must not be null" );
		}
		// Only values 1 to 5 (SIGN_AND_ENCRYPT to CLEAR_SIGN) are accepted.
		if( (PKCS7EncodeStream.SIGN_AND_ENCRYPT > operation) ||
			(PKCS7EncodeStream.CLEAR_SIGN < operation) )
		{
			throw new IllegalArgumentException( "Illegal PKCS7 operation specified" );	
		}
	
		keySource = keyAndCertificateSource;

		// A missing signing key or verification certificate is only an error for SIGN_ONLY and
		// SIGN_AND_ENCRYPT.
		if(  (keySource.getSigningKey() == null) && 
			( ( operation == PKCS7EncodeStream.SIGN_ONLY) ||
				( operation == PKCS7EncodeStream.SIGN_AND_ENCRYPT ) ) )
		{
			throw new IllegalArgumentException(
				"A signing operation is being performed, but "
				+ "no signing key is available." );
		}
	
		if(  (keySource.getVerificationCertificate() == null) && 
			( ( operation == PKCS7EncodeStream.SIGN_ONLY) ||
				( operation == PKCS7EncodeStream.SIGN_AND_ENCRYPT ) ) )
		{
			throw new IllegalArgumentException(
				"A signing operation is being performed, but "
				+ "no verification certificate is available." );
		}
	
		// A missing encryption certificate is only an error for ENCRYPT_ONLY and SIGN_AND_ENCRYPT.
		if( (keySource.getEncryptionCertificate() == null)  &&
			( (operation == PKCS7EncodeStream.ENCRYPT_ONLY) ||
			(operation == PKCS7EncodeStream.SIGN_AND_ENCRYPT) ) )
		{
			throw new IllegalArgumentException( "An encryption "
				+ "operation is being performed, but "
				+ "no encryption certificate is available." );
		}

		this.operation = operation;
		signatureOutput = null;

		// A null algorithm marks a mode that does not use it: setDigestAlgorithm and the recipient
		// setters check for null and then do nothing.
		if( this.operation == PKCS7EncodeStream.EXPORT_CERTIFICATES )
		{
			digestAlgorithm = null;
			encryptionAlgorithm = null;
		}
		else
		if( this.operation == PKCS7EncodeStream.ENCRYPT_ONLY )
		{
			digestAlgorithm = null;
		}
		else // SIGN_ONLY or CLEAR_SIGN
		if( (this.operation == PKCS7EncodeStream.SIGN_ONLY) || 
			(this.operation == PKCS7EncodeStream.CLEAR_SIGN) )
		{
			encryptionAlgorithm = null;
		}
	
        	// recipients stays null unless the mode encrypts, and includedCertificates stays null
        	// only for ENCRYPT_ONLY; later setters and getters rely on this.
        	try {
            // build PKCS7 recipient set
            if( encryptionAlgorithm != null )
            {
                recipients = new CertificateSet();

	        //set default recipient
        	recipients.addElement( keySource.getEncryptionCertificate());

            }

            // build PKCS7 included certificates set

            if( operation != ENCRYPT_ONLY )
            {
                includedCertificates = new CertificateSet();

                includedCertificates.addElement (
                                  keySource.getVerificationCertificate() );

		// The encryption certificate is optional for signing modes, so it is added only if
		// present.
		if(keySource.getEncryptionCertificate() != null)
		{
                includedCertificates.addElement( 
                                  keySource.getEncryptionCertificate() );
		}
                X509Certificate []certChain = keySource.getCertificateChain();
                for(int i =0; i < certChain.length; i++)
                {
                        includedCertificates.addElement( certChain[ i ] );
                }
            }
       } catch ( ClassNotFoundException cnf ) {
            throw new NullPointerException( "class iaik.x509.X509Certificate not found" );
        }
	}

	/**
	 * Creates a new instance of PKCS7EncodeStream.
	 * The newly created stream is used to clear sign data and write
	 * the signature to <TT>signatureStream</TT>. The original data
	 * is copied to <TT>dataStream</TT>, if that is not null.
	 * <P>
	 * Allows one to request a timestamp via 
	 * {@link #requestTimeStamp( TimeStampClient )}.
	 * </P>
	 * @param user the user which provides the signing key and certificates
	 * @param dataStream the stream where the original data is written to
	 * @param signatureStream the stream where the signature is written to
	 *
	 * @exception InvalidUserException
	 *  The provided <TT>User</TT> is invalid.
	 * @exception NullPointerException
	 *  One of the following parameters is null:
         *  <UL>
         *     <LI>user</LI>
         *     <LI>signatureStream</LI>
         *  </UL>
	 * @exception IllegalArgumentException
	 *  Invoked for the same reason as <CODE>initOperation()</CODE>.
	 */
	public PKCS7EncodeStream(
		User user, OutputStream dataStream, OutputStream signatureStream)
	throws InvalidUserException, NullPointerException, IllegalArgumentException
	{
		super( signatureStream );
		if( user == null )
	    	{
	      		throw new NullPointerException( "user must not be null" );
	    	}
		if( ! user.isLoggedIn() )
		{
			throw new InvalidUserException();
		}
		KeyAndCertificateSource keyDataSource;
		try
		{
			keyDataSource = new KeyAndCertificateSource(user);
		} 
		catch(UserNotLoggedInException e )
		{
			throw new InvalidUserException( "User is not logged in");
		} 
		catch(UserFatalException e )
		{
			throw new InvalidUserException( 
				"No certificate chain available", e );
		}
		initSignatureOnly( keyDataSource, dataStream,
		     signatureStream );
	}

	/**
	 * Creates a new instance of PKCS7EncodeStream.
	 * The newly created stream is used to clear sign data and write
	 * the signature to <TT>signatureStream</TT>. The original data
	 * is copied to <TT>dataStream</TT>, if that is not null.
	 * <P>
	 * Allows one to request a timestamp via 
	 * {@link #requestTimeStamp( TimeStampClient )}.
	 * </P>
	 * @param keyAndCertificateSource the provider of signing keys and certificates
	 * @param dataStream the stream where the original data is written to
	 * @param signatureStream the stream where the signature is written to
	 * 
	 * @exception NullPointerException
	 *  One of the following parameters is null:
         *  <UL>
         *     <LI>keyAndCertificateSource</LI>
         *     <LI>signatureStream</LI>
         *  </UL>
	 * @exception IllegalArgumentException
	 *  Invoked for the same reason as <CODE>initOperation()</CODE>.
	 */
	public PKCS7EncodeStream(
		KeyAndCertificateSource keyAndCertificateSource, OutputStream dataStream,
		OutputStream signatureStream)
	throws NullPointerException, IllegalArgumentException
	{
		super( signatureStream );
		initSignatureOnly( keyAndCertificateSource, dataStream, signatureStream );
	}

	// Initializes a clear sign operation.
	private void initSignatureOnly(
		KeyAndCertificateSource keyAndCertificateSource, OutputStream dataStream,
		OutputStream signatureStream)
	throws NullPointerException, IllegalArgumentException
	{
		
		if( keyAndCertificateSource == null )
		{
			throw new NullPointerException( "keyAndCertSource must not be null" );
		}
		if( signatureStream == null )
		{
			throw new NullPointerException( "signature stream must not be null" );
		}
		keySource = keyAndCertificateSource;

		if( keySource.getSigningKey() == null )
		{
			throw new IllegalArgumentException(
				"A signing operation is being performed, but "
				+ "no signing key is available." );
		}
	
		if( keySource.getVerificationCertificate() == null )
		{
			throw new IllegalArgumentException(
				"A signing operation is being performed, but "
				+ "no verification certificate is available." );
		}
		// The mode is forced to CLEAR_SIGN here; encryptionAlgorithm keeps its default but
		// encryption setters return early for this mode.
		operation = PKCS7EncodeStream.CLEAR_SIGN;
		dataOutput = dataStream;
		signatureOutput = signatureStream;

        	try {
			// sha1 is already the default, so this call returns early; it is kept for its checks.
			setDigestAlgorithm( AlgorithmID.sha1 );
		} 
		catch(PropertyChangeException i )
		{
			throw new NullPointerException( "PropertyChangeException thrown" );
		}
		catch(NoSuchAlgorithmException na )
		{
			throw new NullPointerException( "NoSuchAlgorithmException thrown" );
		}

		try {
	
		        // build PKCS7 included certificates set
			includedCertificates = new CertificateSet();

                	includedCertificates.addElement( keySource.getVerificationCertificate() );
                	if( keySource.getEncryptionCertificate() != null)
			{
                	includedCertificates.addElement(
                                  keySource.getEncryptionCertificate());
			}


	            X509Certificate[] certChain = keySource.getCertificateChain();
	
	            for( int i = 0; i < certChain.length; i++) 
	            {
	              includedCertificates.addElement( certChain[ i ] );
	            }
		} 
		catch(ClassNotFoundException cnf )
		{
                    throw new NullPointerException( "class iaik.x509.X509Certificate not found" );
		}
	}
	
	/** returns the PKCS7 operation, such as SIGN_AND_ENCRYPT */
	public int getOperation()
	{
		return operation;
	}


	/**
	 * Sets the block size. This is the number of bytes that are
	 * piped through the cryptographic algorithm at once.
	 * @param blockSize the block size
	 *
	 * @exception PropertyChangeException
	 *  Thrown if invoked when encode operation has already begun.
	 */
	public void setBlockSize( int blockSize )
	throws PropertyChangeException
	{
		// Once started, only a change from a positive size to a size below 1 is refused; other
		// changes are stored but have no effect after the stream is built.
		if( (started) && (this.blockSize >= 1) && (blockSize < 1) )
		{
			throw new PropertyChangeException();		
		}
		this.blockSize = blockSize;
	}

	/**
	 * Sets the parameters for the RSA/OAEP key transport,
	 * only considered for ENCRYPT_ONLY or SIGN_AND_ENCRYPT.
	 * @param params the OAEP parameters
	 * @exception InvalidParameterSpecException
	 *  Invoked if the <CODE>params</CODE> are not a <CODE>RSAOAEPParameterSpec</CODE>.
	 */
	public void setOAEPParams( AlgorithmParameterSpec params )
	throws InvalidParameterSpecException
	{
		if( !(params instanceof RSAOAEPParameterSpec) )
		{
			throw new InvalidParameterSpecException( "Parameters must be RSA/OAEP parameters." );
		}

		oaepParams = (RSAOAEPParameterSpec)params;
	}

	/** Sets the digest algorithm used to sign the data. */
	public void setDigestAlgorithm( AlgorithmID digestAlgorithm )
	throws PropertyChangeException, NullPointerException, NoSuchAlgorithmException 
	{
		// A null current digest means the mode does not sign, so any request is ignored, including
		// a null one.
		if( this.digestAlgorithm == null)
		{
			return;
		}
		if( digestAlgorithm == null )
		{
			throw new NullPointerException();
		}

		// Setting the same digest again is allowed even after the stream has started.
		if( digestAlgorithm.equals( this.digestAlgorithm ) )
		{
			return;
		}
    
		if( started )
		{
		    throw new PropertyChangeException();
		}

		try 
		{
			// The key and digest pairs are checked only against the RSA, DSA and ECDSA key types;
			// a NullPointerException from a missing key is caught so the check is skipped.
			if( keySource != null )
			{
				String keyAlgorithm = keySource.getSigningKey().getAlgorithm();
				if( keyAlgorithm.equals( "DSA" ) )
				{
					if( ! digestAlgorithm.equals( AlgorithmID.sha1 ) )
					{
						throw new NoSuchAlgorithmException( 
							"DSA signing keys can only be used with SHA-1." );
					}
				}
				else if( keyAlgorithm.equals( "ECDSA" ) )
				{
					if( !digestAlgorithm.equals( AlgorithmID.sha1 ) )
					{
						throw new NoSuchAlgorithmException( 
							"ECDSA signing keys can only be used with SHA-1." );
					}
				}
				
				else if( keyAlgorithm.equals( "RSA" ) )
				{
					if( !digestAlgorithm.equals( AlgorithmID.sha )  &&  
					    !digestAlgorithm.equals( AlgorithmID.sha1)  &&  
					    !digestAlgorithm.equals( AlgorithmID.md5 )  && 
					    !digestAlgorithm.equals( AlgorithmID.sha256)  && 
					    !digestAlgorithm.equals( AlgorithmID.sha384)  &&
					    !digestAlgorithm.equals( AlgorithmID.sha512 ) ) 
					{
						throw new NoSuchAlgorithmException( 
							"RSA signing keys cannot be used with the "
							+ "specified digest algorithm." );
					}
				}
			}
		} 
		catch( NullPointerException e ) 
		{
		   // in this context we wish to be ignored
		}

		// Test that a suitable MessageDigest implementation is available
		digestAlgorithm.getMessageDigestInstance();
	
	        this.digestAlgorithm = digestAlgorithm;
	}

	/** Returns the name of the digest algorithm used to sign the data.  */
	public AlgorithmID getDigestAlgorithm()
	{
		return digestAlgorithm;
	}

	/**
	 * Sets the block encryption algorithm used to encrypt the data. 
	 * @param encryptionAlgorithm the new encryption algorithm to use
	 *
	 * @exception PropertyChangeException
	 *  Thrown if invoked when encode operation has already begun.
	 * @exception NoSuchAlgorithmException
	 *  No Provider installed which implements the specified algorithm.
	 */
	public void setEncryptionAlgorithm( AlgorithmID encryptionAlgorithm )
	throws PropertyChangeException, NoSuchAlgorithmException
	{
		setEncryptionAlgorithm( encryptionAlgorithm, -1 );
	}

	/**
	 * Sets the block encryption algorithm used to encrypt the data and an optional key length. 
	 * If the keyLength parameter is set to -1 the default key length of an algorithm is used.
	 * @param encryptionAlgorithm the encryption algorithm
	 * @param keyLength the key length to use with the specified algorithm
	 *
	 * @exception PropertyChangeException
	 *  Thrown if invoked when encode operation has already begun.
	 * @exception NoSuchAlgorithmException
	 *  No Provider installed which implements the specified algorithm.
	 *
	 */
	public void setEncryptionAlgorithm( AlgorithmID encryptionAlgorithm, int keyLength )
	throws PropertyChangeException, NoSuchAlgorithmException
	{
		// A null algorithm is ignored, not rejected.
		if( encryptionAlgorithm == null )
		{
			return;
		}

		// In modes that do not encrypt, this returns before the started check, so it never throws
		// there.
		if( operation != PKCS7EncodeStream.ENCRYPT_ONLY  &&  operation != PKCS7EncodeStream.SIGN_AND_ENCRYPT  )
		{
			return;
		}

		if( started )
		{
			throw new PropertyChangeException( "The encryption algorithm cannot be set once the encode operation has begun");
		}

		// throw NoSuchAlgorithmException if no Cipher implementation available
		try {
			encryptionAlgorithm.getCipherInstance();
		} catch ( GeneralSecurityException e ) {
			throw new NoSuchAlgorithmException("A Cipher implementation for the '"
				+ encryptionAlgorithm.getImplementationName() 
				+ "' algorithm is not provided by any of the installed JCA Security Providers" );
		}

		// throw NoSuchAlgorithmException if no KeyGenerator implementation available
		try {
			encryptionAlgorithm.getKeyGeneratorInstance();
		} catch ( GeneralSecurityException e ) {
			throw new NoSuchAlgorithmException("A KeyGenerator implementation for the '"
				+ encryptionAlgorithm.getImplementationName()
				+ "' algorithm is not provided by any of the installed JCA Security Providers" );
		}

		// if AES set correct key size
		if( encryptionAlgorithm.equals( AlgorithmID.aes_128_CBC ) || encryptionAlgorithm.equals( AlgorithmID.aes_128_ECB )) {
			keyLength = 128;
		}

		if( encryptionAlgorithm.equals( AlgorithmID.aes_192_CBC ) || encryptionAlgorithm.equals( AlgorithmID.aes_192_ECB )) {
			keyLength = 192;
		}

		if( encryptionAlgorithm.equals( AlgorithmID.aes_256_CBC ) || encryptionAlgorithm.equals( AlgorithmID.aes_256_ECB )) {
			keyLength = 256;
		}

		// for CAST5-CBC take the key length from the algorithm parameters
		if( encryptionAlgorithm.equals( AlgorithmID.cast5_CBC ) ) {
			try {
				CAST128ParameterSpec param = new CAST128ParameterSpec( encryptionAlgorithm.getParameter() );
				keyLength = param.getKeyLength();
			} catch( Exception e ) {
				// ignored, the key length stays as given
			}

		}

		// set the requested encryption algorithm
		this.encryptionAlgorithm = (AlgorithmID)encryptionAlgorithm.clone();
		// Without setEncryptionAlgorithm, keyLength stays -1 and the default CAST5 stream is built
		// with the algorithm's default key length.
		this.keyLength = keyLength;
	}

	/** Returns the encryption algorithm used to encrypt the data */
	public AlgorithmID getEncryptionAlgorithm()
	{
		return encryptionAlgorithm;
	}

	/**
	 * Sets the accepted recipients.
	 * @param recipients the set of recipients to be set (ignored unless the
	 *  operation encrypts)
	 * @return 
	 * The subset of rejected certificates, that is, those trust chains that could not be validated.
	 *
	 * @exception PropertyChangeException
	 *  Thrown if invoked after encode operation has been started.
	 */
	public CertificateSet setRecipients( CertificateSet recipients )
	throws PropertyChangeException
	{
	  CertificateSet rejectedCR = null;

	  // A null recipient set means the mode does not encrypt, so this returns null before the
	  // started check.
	  if( this.recipients == null )
	  {
		return null;
	  }

	  if( started )
	  {
		throw new PropertyChangeException();
	  }

	  // The list is cleared and the user's own certificate added back before any validation, so
	  // even when the argument is null the set has only that certificate.
	  this.recipients.removeAll();
	  this.recipients.addElement( keySource.getEncryptionCertificate() );
	    
	  if( recipients == null )
	  {
		return null;
	  }

	  try {
		rejectedCR = new CertificateSet();
	  } 
	  catch(ClassNotFoundException c )
	  {
		throw new NullPointerException( "iaik.x509.X509Certificate not found" );
	  }
	    
	  for( Enumeration elements = recipients.elements(); 
	       elements.hasMoreElements(); ) 
	  {
	    	X509Certificate currentCertificate 
			= (X509Certificate)elements.nextElement();
	      	try {
			 keySource.getCertVerifier().validate( currentCertificate );
			 try {
	        		this.recipients.addElement( currentCertificate );
			 } catch( ClassCastException cc )
			 {
				throw new NullPointerException( "ClassCastException on cert" );
			 }
		} 
		catch(CertificationException ce )
		{
			rejectedCR.addElement( currentCertificate );
		} 
		catch(NullPointerException np )
		{
			rejectedCR.addElement( currentCertificate );
		}
	  }

	  // The result is null when nothing was rejected. Otherwise the caller's set is changed in
	  // place to the accepted list, which includes the user's certificate.
	  if( rejectedCR.size() == 0 )
	  {
	     rejectedCR = null;
	  }
	  else
	  {
	     recipients.removeAll();
	     for( Enumeration e = this.recipients.elements(); e.hasMoreElements(); )
	     {
		recipients.addElement( e.nextElement() );
	     }
	  }
	  return rejectedCR;
	}

	/**
	 * Sets the trusted recipients without validating them.
	 * @param recipients the set of recipients to be set (ignored unless the
	 *  operation encrypts)
	 *
	 * @exception PropertyChangeException
	 *  Thrown if invoked after encode operation has been started.
	 */
	public void setTrustedRecipients( CertificateSet recipients )
	throws PropertyChangeException
	{
		if( this.recipients == null )
		{
			return;
		}
	
		if( started )
		{
			throw new PropertyChangeException();
		}
	
		try
		{
			if( recipients == null) 
			{
				// Unlike setRecipients, no validation is done; the user's encryption certificate
				// is always appended afterward.
				this.recipients = new CertificateSet();
			} 
			else 
			{
				this.recipients = new CertificateSet( recipients );
			} 
		} 
		catch(ClassNotFoundException c )
		{
			throw new NullPointerException( "iaik.x509.X509Certificate not found" );
		}
		this.recipients.addElement( keySource.getEncryptionCertificate() );	
	}

	/**
	 * Returns a copy of the set of recipients, or null if the operation
	 * does not encrypt. 
	 * This set always includes the encryption certificate
	 * associated with the user.
	 */
	public CertificateSet getRecipients()
	{
	  if( recipients == null )
	  {
		return null;
	  }
	  return new CertificateSet( recipients );
	}

	/**
	 * Sets the accepted included certificates.
	 * @param includedCertificates 
	 * the set of included certificates to be set (ignored if operation is
	 *  <CODE>ENCRYPT_ONLY</CODE>)
	 *
	 * @return 
	 * The subset of rejected certificates, that is, those trust chains that could not be validated.
	 *
	 * @exception PropertyChangeException
	 *  Thrown if invoked after encode operation has been started.
	 */
	public CertificateSet setIncludedCertificates(
	  CertificateSet includedCertificates )
	throws PropertyChangeException
	{
	  CertificateSet rejectedCR = null;

	  if (this.includedCertificates == null)
	  {
		return null;
	  }
	  if (started)
	  {
		throw new PropertyChangeException();
	  }
	    
	  // The included set is cleared, and unlike recipients the user's own certificates are not
	  // added back, so a null argument leaves it empty.
	  this.includedCertificates.removeAll();
	    
	  if (includedCertificates == null) 
	  {
	     return null;
	  }

	  try 
	  {
		rejectedCR = new CertificateSet();
	  } 
	  catch(ClassNotFoundException c )
	  {
		throw new NullPointerException( "iaik.x509.X509Certificate not found" );
	  }
	  for (Enumeration elements = includedCertificates.elements();
	       elements.hasMoreElements(); ) 
	  {
	    	X509Certificate currentCertificate 
			= (X509Certificate)elements.nextElement();
	      	try {
			 keySource.getCertVerifier().validate(currentCertificate);
		} 
		catch(CertificationException ce )
		{
			rejectedCR.addElement( currentCertificate );
			continue;
		}
		
		try 
		{
	      		this.includedCertificates.addElement(currentCertificate);
		} 
		catch( ClassCastException cc )
		{
			throw new NullPointerException( "ClassCastException on cert" );
		}
	    }
	    if( rejectedCR.size() == 0 )
	    {
	       rejectedCR = null;
	    }
	    else
	    {
	       // When any certificate is rejected, the caller's set is rewritten to hold only the
	       // accepted ones.
	       includedCertificates.removeAll();
	       for( Enumeration e = this.includedCertificates.elements(); e.hasMoreElements(); )
	       {
		 includedCertificates.addElement( e.nextElement() );
	       }
	    }
	    return rejectedCR;
	}

	/**
	 * Returns a copy of the set of included certificates, or null if the
	 * operation includes none.
	 */
	public CertificateSet getIncludedCertificates()
	{
	  if( includedCertificates == null )
	  {
		return null;
	  }
	  return new CertificateSet( includedCertificates );
	}

	/** 
	 * Implements the method for FilterOutputStream. Data is written into
	 * the pipe that leads to the ContentStream unless certificates are exported.
	 */
	public void write( int i )
	throws IOException
	{
		// The first write starts the worker and fixes every setting; the setters then throw
		// PropertyChangeException.
		if( ! started )
		{	
			startWorker();
		}
		// For CLEAR_SIGN each byte is copied to dataOutput before it goes to the signing pipe, so
		// dataOutput gets the plain data.
		if( operation == CLEAR_SIGN && dataOutput != null)
		{
		    dataOutput.write( i );
		}
		// For EXPORT_CERTIFICATES data is dropped, and only the certificates are written on
		// close().
		if( operation != EXPORT_CERTIFICATES )
			input.write( i );
	}

	/**
	 * Writes this stream. 
	 * Data is written into the pipe that leads to the ContentStream.
	 */
	public void write( byte[] data )
	throws IOException
	{
	  write( data, 0, data.length );
	}

	/**
	 * Writes this stream.
	 * Data is written into the pipe that leads to the ContentStream
	 * unless certificates are exported.
	 */
	public void write( byte[] data, int offset, int length )
	throws IOException
	{
	  if( ! started )
	  {	
		startWorker();
	  }
	  if( operation == CLEAR_SIGN && dataOutput != null )
	  {
	    dataOutput.write( data, offset, length );
	  }
	  if( operation != EXPORT_CERTIFICATES )
	  	input.write( data, offset, length );
	}

	/** Flush method for stream. All data is always written immediately */
	public void flush()
	throws IOException
	{
	}

	/** 
	 * Close method of stream. Will block until the signed and/or
	 * encrypted data was successfully written to the underlying output
         * stream.
	 *
	 * @exception PKCS7Exception
	 *  An internal error occured while performing the PKCS7 operation.
	 */
	public void close()
	throws IOException
	{	
		// close() without any write still runs the operation, so EXPORT_CERTIFICATES works with
		// close() alone and other modes encode empty content.
		if( ! started )
		{
			startWorker();
		}

		// input is closed before join() so the pump reads end of stream and can finish; if the
		// order is reversed, join() never returns.
		input.close();

		try {
			worker.join();
		} 
		catch(InterruptedException i )
		{
			throw new PKCS7Exception( "interrupted exception", i );
		}

		// An error the pump stored in input is thrown to the caller; out is then left open.
		IOException ioex = input.getException();
		if(ioex != null)
		{
			throw ioex;
		}
		// out is closed only after the worker has written all output to it.
		out.close();

		// getDigest() returns null until this flag is set, so the digest is only read after the
		// worker has finished.
		finished = true;
	}

    /**
     * Requests a time stamp on the signature from the given client.
     * @param tsc a valid timestamp client
     */
    public void requestTimeStamp( TimeStampClient tsc )
    {
        timeStampClient = tsc;
    }
	/**
	 * Starts a separate thread that actually performs the operation.
	 * 1. calls createXXX that determines the correct stream to call
	 * 2. it sets the stream's block size
	 * 3. starts a new thread that writes data from the consumer to the stream (pump)
	 */
	private void startWorker() 
	throws IOException
	{

	    finished = false;

	    ContentStream contentStream = null;
	    InputStream originalContentStream = null;
	    if( operation == SIGN_ONLY ) {
    		contentStream = createSignOnlyStream();
    		// The trigger argument is PKCS7_SIGNING for each sign-type operation and PKCS7_ENCRYPTION for each encrypt-type
    		// one; SIGN_AND_ENCRYPT fires both and EXPORT_CERTIFICATES fires neither.
    		PKCS7Counter.getInstance().trigger(TransactionCounter.PKCS7_SIGNING);
    	    } else if( operation == CLEAR_SIGN ) {
    		SignedDataStream signedData = createClearSignStream();
    		// For CLEAR_SIGN the signed data is mode 2, and the pump also gets the content
    		// stream's own input so it can drain the data through it.
    		originalContentStream = signedData.getInputStream();
    		contentStream = signedData;
    		PKCS7Counter.getInstance().trigger(TransactionCounter.PKCS7_SIGNING);
    	    } else if( operation == EXPORT_CERTIFICATES ) {
		contentStream = createCertificateExportStream();
    	    } else if( operation == ENCRYPT_ONLY ) {
    		contentStream = createEnvelopedStream();
    		PKCS7Counter.getInstance().trigger(TransactionCounter.PKCS7_ENCRYPTION);
    	    } else { /* SIGN_AND_ENCRYPT */
    		contentStream = createSignAndEnvelopeStream();
    		PKCS7Counter.getInstance().trigger(TransactionCounter.PKCS7_SIGNING);
    		PKCS7Counter.getInstance().trigger(TransactionCounter.PKCS7_ENCRYPTION);
    	    }

	    // if the contentStream has to adapt the content in order to perform
	    // the requested operation (e. g. new iv or something similar), its
	    // blocksize is used for determining the 'appropriate' blocks
	    contentStream.setBlockSize( blockSize );

	    // started is set only after the content stream has been built, so the setters can still be
	    // used if building it throws.
	    started = true;

	    // input is connected to ourselves - we write data into this object
	    // and the pump passes it to contentStream (the machine that performs the PKCS7)
	    worker = new Thread( new StreamPump( this, contentStream, input, out, originalContentStream ) );
	    worker.start();
	}


	// -------------
	// createXXXX functions that set the correct fields on the
	// ContentStreams which depend on the operation
	// -------------

	/** Creates a new ContentStream for signing only and sets some properties.*/
	private ContentStream createSignOnlyStream() 
	throws IOException
	{
		SignedDataStream signData =
			new SignedDataStream( input, 1 );
	
		// Every signed output carries the included certificates, which by default are the
		// verification certificate, the encryption certificate and the chain.
		signData.setCertificates( includedCertificates.getCertificates() );

		IssuerAndSerialNumber signerIdentifier 
			= new IssuerAndSerialNumber( keySource.getVerificationCertificate() );

		SignerInfo signerInfo;
		PrivateKey sk = keySource.getSigningKey();
		String algorithm = sk.getAlgorithm();
		if( algorithm.equals( "DSA" ) )
		{
			signerInfo = new SignerInfo(
			signerIdentifier, digestAlgorithm,
			AlgorithmID.dsaX957, sk );
		}
		else
		if( algorithm.equals( "RSA" ) )
		{
			signerInfo = new SignerInfo(
			signerIdentifier, digestAlgorithm,
			AlgorithmID.rsaEncryption, sk );
		}
		else 
		if( algorithm.equals( "ECDSA" ) )
		{
			signerInfo = new SignerInfo(
			signerIdentifier, digestAlgorithm,
			AlgorithmID.ecdsaWithSHA1, sk );
		}
		else
		{
			throw new PKCS7Exception( "unknown algorithm", 
				new NoSuchAlgorithmException( algorithm ) );
		}
		// contentType and signingTime are signed attributes; signingTime is taken when the worker
		// starts, not at close().
		Attribute[] authenticatedAttributesArray = {
		    new Attribute( ObjectID.contentType,
			new ASN1Object[] { ObjectID.pkcs7_data } ),
		    new Attribute( ObjectID.signingTime,
			new ASN1Object[] { 
			    new ChoiceOfTime().toASN1Object() } ) };

    	    signerInfo.setAuthenticatedAttributes( authenticatedAttributesArray );
		// if we have a time stamper, trigger an immediate stamp
		if (timeStampClient != null) signerInfo.requestTimeStamp(timeStampClient);
		try {
		    signData.addSignerInfo( signerInfo );
		} 
		catch(NoSuchAlgorithmException na )
		{
	            throw new PKCS7Exception( 
				"unknown algorithm: " + algorithm , na );
		}

		signedStream = signData;
		return signData;
	}
	/** Creates a new ContentStream for clear signing only and sets some properties.*/
	private SignedDataStream createClearSignStream() 
	throws IOException
	{
		SignedDataStream signData =
			new SignedDataStream( input, 2 );
	
		signData.setCertificates( includedCertificates.getCertificates() );

		IssuerAndSerialNumber signerIdentifier 
			= new IssuerAndSerialNumber( keySource.getVerificationCertificate() );

		SignerInfo signerInfo;
		PrivateKey sk = keySource.getSigningKey();
		String algorithm = sk.getAlgorithm();
		if( algorithm.equals( "DSA" ) )
		{
			signerInfo = new SignerInfo(
			signerIdentifier, digestAlgorithm,
			AlgorithmID.dsaX957, sk );
		}
		else
		if( algorithm.equals( "RSA" ) )
		{
			signerInfo = new SignerInfo(
			signerIdentifier, digestAlgorithm,
			AlgorithmID.rsaEncryption, sk );
		}
		else 
		if( algorithm.equals( "ECDSA" ) )
		{
			signerInfo = new SignerInfo(
			signerIdentifier, digestAlgorithm,
			AlgorithmID.ecdsaWithSHA1, sk );
		}
		else
		{
			throw new PKCS7Exception( "unknown algorithm", 
				new NoSuchAlgorithmException( algorithm ) );
		}
		Attribute[] authenticatedAttributesArray = {
		    new Attribute( ObjectID.contentType,
			new ASN1Object[] { ObjectID.pkcs7_data } ),
		    new Attribute( ObjectID.signingTime,
			new ASN1Object[] { 
			    new ChoiceOfTime().toASN1Object() } ) };

    	    signerInfo.setAuthenticatedAttributes( authenticatedAttributesArray );
		// if we have a time stamper, trigger an immediate stamp
		if (timeStampClient != null) signerInfo.requestTimeStamp(timeStampClient);
		try {
		    signData.addSignerInfo( signerInfo );
		} 
		catch(NoSuchAlgorithmException na )
		{
	            throw new PKCS7Exception( 
				"unknown algorithm: " + algorithm , na );
		}

		signedStream = signData;
		return signData;
	}

	/** Creates a new ContentStream for exporting certificates only and sets some properties.*/
	private ContentStream createCertificateExportStream()
	{
		// Mode 2 is used here as for clear signing, and no SignerInfo is added, so only the
		// certificates go into the output.
		SignedDataStream signData = new SignedDataStream(input, 2 );
		signData.setCertificates( includedCertificates.getCertificates() );

		return signData;
	}

	/** Creates a new ContentStream for enveloping data only and sets some properties.*/
	private ContentStream createEnvelopedStream()
	throws IOException
	{
		EnvelopedDataStream envelopedData;

		try {
			envelopedData = 
				new EnvelopedDataStream( input, encryptionAlgorithm, keyLength );

		} catch (Exception e) {
	        	throw new PKCS7Exception( "internal error", e );
		}

		// Every recipient gets RSA key transport, with OAEP if parameters were set.
		for ( Enumeration elements = recipients.elements();
			elements.hasMoreElements(); ) {

	    	X509Certificate recipientCert = 
				(X509Certificate)elements.nextElement();

			try {
			    AlgorithmID encAlgID = null;
			    // With OAEP parameters every recipient gets RSA-OAEP key transport with those
			    // encoded parameters; otherwise plain rsaEncryption is used.
			    if (oaepParams!=null)
				encAlgID = new AlgorithmID( AlgorithmID.rsaESOAEP.getAlgorithm(), oaepParams.getEncoded() );
			    else
				encAlgID = AlgorithmID.rsaEncryption;
			    envelopedData.addRecipientInfo( 
				new RecipientInfo( recipientCert, encAlgID ) );
			} catch (Exception e) {
			    throw new PKCS7Exception( "internal error", e );
			}
	    	}
		return envelopedData;
	}

	/** Creates a new ContentStream for signing and enveloping data and sets some properties.*/
	private ContentStream createSignAndEnvelopeStream()
	throws IOException
	{
		SignedAndEnvelopedDataStream signedAndEnvelopedData;
		try {
	            signedAndEnvelopedData = new SignedAndEnvelopedDataStream(input,
				encryptionAlgorithm, keyLength);
		} 
		catch(Exception e )
		{
	            throw new PKCS7Exception( "internal error", e );
		}
		signedAndEnvelopedData.setCertificates( includedCertificates.getCertificates() );

		IssuerAndSerialNumber signerIdentifier 
			= new IssuerAndSerialNumber(
			keySource.getVerificationCertificate() );

		SignerInfo signerInfo;
		PrivateKey sk = keySource.getSigningKey();
		String algorithm = sk.getAlgorithm();
		if( algorithm.equals( "DSA" ) )
		{
			signerInfo = new SignerInfo(
			signerIdentifier, digestAlgorithm,
			AlgorithmID.dsaX957, sk );
		}
		else
		if( algorithm.equals( "RSA" ) )
		{
			signerInfo = new SignerInfo(
			signerIdentifier, digestAlgorithm,
			AlgorithmID.rsaEncryption, sk );
		}
		else 
		if( algorithm.equals( "ECDSA" ) )
		{
			signerInfo = new SignerInfo(
			signerIdentifier, digestAlgorithm,
			AlgorithmID.ecdsaWithSHA1, sk );
		}
		else
		{
			throw new PKCS7Exception( "unknown algorithm", 
				new NoSuchAlgorithmException( algorithm ) );
		}
		Attribute[] authenticatedAttributesArray = {
		    new Attribute( ObjectID.contentType,
			new ASN1Object[] { ObjectID.pkcs7_data } ),
		    new Attribute( ObjectID.signingTime,
			new ASN1Object[] { 
			    new ChoiceOfTime().toASN1Object() } ) };

    	    signerInfo.setAuthenticatedAttributes( authenticatedAttributesArray );
		// if we have a time stamper, trigger an immediate stamp
		if (timeStampClient != null) signerInfo.requestTimeStamp(timeStampClient);

		try {
		    signedAndEnvelopedData.addSignerInfo( signerInfo );
		} 
		catch(Exception e )
		{
			throw new PKCS7Exception( "internal error", e );
	    	}

		// Every recipient gets RSA key transport, with OAEP if parameters were set.
		for (Enumeration elements = recipients.elements();
			elements.hasMoreElements(); ) {

	    		X509Certificate recipientCert = 
				(X509Certificate)elements.nextElement();

			try {
			    AlgorithmID encAlgID = null;
			    if (oaepParams!=null)
				encAlgID = new AlgorithmID( AlgorithmID.rsaESOAEP.getAlgorithm(), oaepParams.getEncoded() );
			    else
				encAlgID = AlgorithmID.rsaEncryption;
			    signedAndEnvelopedData.addRecipientInfo( 
				new RecipientInfo( recipientCert, encAlgID ) );
			} 
			catch(Exception e )
			{
				throw new PKCS7Exception( "internal error", e );
			}
		}
		signedStream = signedAndEnvelopedData;
		return signedAndEnvelopedData;
	}

    /**
     * Returns the message digest of the signed data once the stream has been closed.
     * @return the digest bytes, or null if not available
     */
    public byte[] getDigest() {
        // Returns null for modes that do not sign, before close() completes, or if the digest
        // cannot be computed.
        if (signedStream == null) { return null; }
        if (!finished) { return null; }
        try {
            return signedStream.getMessageDigest(digestAlgorithm);
        } catch (Exception ignored) {
            return null;
        }
    }

	//---------------------------------------
	// Inner class ConsumerInputStream that is used to write output
	// from this stream to the ContentStream
	//---------------------------------------

    /**
     * An InputStream that has an OutputStream side. 
     * This stream offers a certain amount of buffering so that
     * the consumer (reading side) needn't be blocked.
     */
    public static class ConsumerInputStream extends InputStream
    {
		/** The consumer buffer (a ring buffer)*/
		private byte[] buffer;

		/** The size of the buffer */
		private int capacity;

		/** next position to write; writePos == readPos, if buffer empty */
		private int writePos;

		/** next position to read */
		private int readPos;

		/** closed when no more data will be added anymore */
		private boolean closed;

		/** exception that states that something went wrong */
		private IOException exception;

		/** the PKCS7EncodeStream we belong to */
		private final PKCS7EncodeStream owner;

	
		/**
		 * Creates a new ConsumerInputStream.
		 * @param bufferSize the size of the buffer
		 *
		 * @exception IllegalArgumentException 
		 *  Thrown if <CODE>bufferSize</CODE> is too small.
		 */
		public ConsumerInputStream( PKCS7EncodeStream owner, int bufferSize ) throws IllegalArgumentException 
		{
			this.owner = owner;
			buffer = null;
			capacity = 0;
			writePos = 0;
			readPos = 0;
			closed = false;
			exception = null;
	
			// At least 2 bytes are needed because one slot is always kept empty.
			if( bufferSize < 2 )
			{
				throw new IllegalArgumentException( "buffer size too small: " + bufferSize );
		        }
	
			// always leave one byte free to distinguish between a full and
			// an empty buffer.
			capacity = bufferSize;
			buffer = new byte[ capacity ];
		}

		/**
		 * Function used as the OutputStream-side; allows to output a
		 * single byte into this stream. If no place remains to store
		 * the data, this method blocks until some data was read.
		 * @exception IOException
		 *  Thrown if <CODE>close()</CODE> was already called.
		 */
		public synchronized void write( int b ) 
		throws IOException
		{
			// block if no space in buffer
			while( ((writePos + 1) % capacity) == readPos )
			{
				if( exception != null )
					throw exception;
				try {
					wait();
				} 
				catch(InterruptedException i )
				{
				}
			}
	
			// The closed check comes after the wait, so a writer blocked on a full buffer only
			// notices close() once the reader frees space and calls notifyAll().
			if( closed )
			{
				if( exception != null )
				{
					// The stored exception is cleared before it is thrown, so only the first
					// writer to see it gets it; later writes get a plain "stream closed".
					IOException e = exception;
					exception = null;
					throw e;
				}
				throw new IOException( "stream closed" );
			}
	
			buffer[ writePos ] = (byte)(b);
			writePos = (writePos + 1) % capacity;

			// a no more empty buffer ...
			notifyAll();
		}

		/**
		 * Function used as the OutputStream-side; allows to output an
		 * array of bytes into this stream. If no place remains to store
		 * the data, this method blocks until some data was read.
		 * @param arr the array containing the data
		 * @param offset the offset, the position in <CODE>arr</CODE> where the data begins
		 * @param len the length, the number of bytes to write
		 *
		 * @exception ArrayIndexOutOfBoundsException
		 *  the array and/or the offset was not valid
		 * @exception IOException
		 *  Thrown if <CODE>close()</CODE> was already called.
		 */
		public void write( byte[] arr, int offset, int len )
		throws IOException
		{
			// An offset equal to arr.length is rejected even when len is 0, so an empty array
			// makes this throw.
			if( (offset < 0) || (offset >= arr.length) )
		    {
				throw new ArrayIndexOutOfBoundsException( "off = "
					+ offset );
		    }
	
			if( len <= 0 )
		    {
				return;
		    }

			if( (offset + len) > arr.length )
		    {
				throw new ArrayIndexOutOfBoundsException( "off + len = "
					+ (offset + len) );
		    }

			for( int nWritten = 0; len > 0; )
			{
			    // synchronized: otherwise the buffer will be changed
			    // asynchronly
			    synchronized( this ) 
			    {
				// block if no space in buffer.
				// note: leave one place free in order to distinguish
				//      between a full and an empty buffer.
				while( ((writePos + 1) % capacity) == readPos )
				{
					try {
						// A stored exception is thrown here while the buffer is still full, so a
						// writer is not left waiting on a reader that has failed.
						if( exception != null )
							throw exception;
					    wait();
					} 
					catch(InterruptedException i )
					{	
					}
				}
		
				if( closed )
				{
					if( exception != null )
					{
						IOException e = exception;
					        exception = null;
						throw e;
					}
					throw new IOException( "stream closed" );
		                }
	
				int nDataWritten = 0;
				// With readPos <= writePos the free space runs from writePos to the end of the
				// array; the wrapped part before readPos is filled on a later pass of the loop.
				if( readPos <= writePos )
				{
				    // case:  there are "free bottom" and "free top" positions 
				    //        int the buffer
    				    nDataWritten = capacity - writePos;
				    // When readPos is 0, filling to the end would wrap writePos onto readPos and
				    // make a full buffer look empty, so one byte less is copied. Example: capacity
				    // 2048, readPos 0, writePos 2000 gives 47 bytes, not 48.
				    if( readPos == 0 )
				    {
					// always leave one byte free to distinguish 
					// between a full and an empty buffer.
					--nDataWritten;
				    }
				}
				else 
				{
				    // case: there is only one "between free" section
		    		    nDataWritten = readPos - (writePos + 1);
				}
		
				if( nDataWritten > len )
				{
				    nDataWritten = len;
				}
		
      // copy a block of remaining data as fast as we can
	System.arraycopy( arr, offset , buffer, writePos, nDataWritten );
	offset += nDataWritten;
	len -= nDataWritten;
	// The modulo puts writePos back at 0 when a copy ends exactly at the end of the array.
	writePos = (writePos + nDataWritten) % capacity;

	// a no more empty buffer ...
	notifyAll( );
	
			    } // end synchronized
			} // end for
		}
		
		/**
		 * Returns the number of bytes that can be read
		 * from this consumer input stream, without 
		 * blocking on a reader or writer.
		 */
		public synchronized int available()
		{
			// Adding capacity keeps the value non-negative when the data wraps. Example: writePos
			// 10, readPos 2040, capacity 2048 gives 18.
			return ((writePos + capacity) - readPos) % capacity;
		}
	
		/**
		 * Function used as the InputStream-side; returns a single byte.
		 * If no data is availably, this method blocks.
		 */
		public synchronized int read()
		{
			while( readPos == writePos )
			{
				// stream at end ?
				if( closed )
				{
					return -1;
				}
	
				// wait until something is in the buffer
				try {
					wait();
				} 
				catch(InterruptedException i )
				{
				}
			}
	
			// convert the signed byte into the range 0..255
			int i = ((buffer[ readPos ] + 256) 
					% 256);

			readPos = (readPos + 1) % capacity;
			// if there was some space in the buffer, we must wake up
			// all producers because somebody may only wait for a larger
			// part of free buffer space
			notifyAll();
			return i;
		}
	
		/**
		 * Function used as the InputStream-side; returns at most
		 * <CODE>arr.length</CODE> bytes and writes the data into <CODE>arr</CODE>.
		 */
		public int read( byte[] arr )
		{
			return read( arr, 0, arr.length );
		}
	
		/**
		 * Function used as the InputStream-side; returns at most
		 * <CODE>len</CODE> bytes and writes the data into <CODE>arr</CODE>. This method
		 * will read as much data that is available -- then it returns.
		 */
		public int read( byte[] arr, int offset, int len )
		{
			// An offset equal to arr.length is rejected even when len is 0, unlike
			// InputStream.read.
			if( (offset < 0) || (offset >= arr.length) )
		    {
				throw new ArrayIndexOutOfBoundsException( "off = "
					+ offset );
		    }

			if( len <= 0 )
		    {
				return 0;
		    }

			if( (offset + len) > arr.length )
		    {
				throw new ArrayIndexOutOfBoundsException( "off + len = "
					+ (offset + len) );
		    }
	
			int i = 0;

			synchronized( this )
			{

				// block if no data is available
				while( readPos == writePos )
				{
				       	// stream at end ?
					if( closed )
					{
						// -1 is returned only once the buffer is empty and close() has been
						// called; data written before close() is always read first.
						return -1;
					}

					// wait until the buffer has readable
					try {
						wait();
					} 
					catch(InterruptedException e )
					{
					}
				}

				// the amount of readable data depends on the producers
				// position
				int nDataRead;
				// Only one contiguous run is copied per call: up to the end of the array when the
				// data wraps, otherwise up to writePos. The caller gets the rest on its next read.
				if( readPos > writePos )
				{
					nDataRead = (capacity - readPos);
				}
				else
				{
					nDataRead = (writePos - readPos);
				}

				if( nDataRead > len )
				{
					nDataRead = len; 
				}

				//	copy a block of data as fast as we can.
				System.arraycopy( buffer, readPos, arr, offset, nDataRead); 
					
				readPos = (readPos + nDataRead) % capacity;
				i = nDataRead;

				// if there was some space in the buffer, we must wake up
				// all producers because somebody may only wait for a larger
				// part of free buffer space
				notifyAll();

			} // end synchronized
	
			return i;
		}
	
		/**
		 * Function used as the InputStream-side; skips the specified number
		 * of bytes.
		 * @param n number of bytes to skip
		 * @return 
		 *  the amount of bytes actually skipped
		 */
		public synchronized long skip( long n )
		{
			if( n <= 0 )
		    {
				return 0;
		    }
	
			// Skips only the buffered bytes and never waits for more, so it can return less than
			// n, including 0.
			int k = writePos - readPos;
			if( k < 0 )
			k += capacity;
	
        		if( k > n )
			k = (int)n;
	
			readPos = (readPos + k) % capacity;

			// obtain a maximum of output data...
			notifyAll();
	
			return k;
		}
	
		/**
		 * Function used as the OutputStream- and InputStream-side, informs
		 * both sides that <CODE>close()</CODE> was invoked.
		 */	
		public synchronized void close()
		{
	    		closed = true;
			notifyAll();
		}
	
		/**
	 	 * This class does not support mark and reset.
		 */
		public boolean markSupported()
		{
		    return false;
		}
		
		/**
	 	 * This class does not support mark and reset.
		 */
    		public void mark( int readLimit )
		{
		}
	
		/**
	 	 * This class does not support mark and reset.
		 */
    		public void reset()
		throws IOException
		{
			throw new IOException( "reset not supported" );
		}
	
		/**
		 * Set an exception that was caused by a physical thread (I/O-error).
		 * @param ex the exception
		 */
		public void setException( IOException ex )
		{
			// Waiting writers are woken so that they can see the exception.
			synchronized( this )
			{
				exception = ex;
				notifyAll();
			}
		}
	
		/**
		 * Returns the I/O-exception that is marked to be thrown upon a 
		 * function call.
		 */
		public IOException getException()
		{
			return exception;
		}
	}


}
