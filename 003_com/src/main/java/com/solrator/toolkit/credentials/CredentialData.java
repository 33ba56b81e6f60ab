/*
 * Runs the client side of a PKIX-CMP exchange with a CA server for one user credential, keeping
 * the data each step needs in shared fields. A general message comes first, either MAC-protected
 * with a reference number and authentication code or signed with an existing key, and its response
 * fills the client settings, the CA protocol encryption certificate and the policy data.
 * Initialization or key recovery then sends a request built by a subclass and checks the protected
 * certificate response; a confirmation or an error message ends the exchange. The state field
 * enforces this order, and the nonces, transaction ID and protection salt carry from each request
 * into the checks on its response. Messages go out DER-encoded in a length-and-opcode frame
 * through the transport, and can be copied to trace files.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.CAProtEncCert;
import com.solrator.toolkit.asn1.cmpv1.CertRepMessage;
import com.solrator.toolkit.asn1.cmpv1.ErrorMsgContent;
import com.solrator.toolkit.asn1.cmpv1.InfoTypeAndValue;
import com.solrator.toolkit.asn1.cmpv1.PKIBody;
import com.solrator.toolkit.asn1.cmpv1.PKIHeader;
import com.solrator.toolkit.asn1.cmpv1.PKIMessage;
import com.solrator.toolkit.asn1.cmpv1.PKIStatusInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustApplicationIdentifier;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCapabilities;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCapabilityList;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertPolicy;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertType;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustClientInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventIdentifier;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustRoleId;
import com.solrator.toolkit.asn1.crmf.CertReqMsg;
import com.solrator.toolkit.asn1.crmf.EncryptedValue;
import com.solrator.toolkit.asn1.crmf.PKMACValue;
import com.solrator.toolkit.asn1.crmf.POPOSigningKey;
import com.solrator.toolkit.asn1.crmf.POPOSigningKeyInput;
import com.solrator.toolkit.asn1.crmf.ProofOfPossession;
import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.EntrustPKIXCMPException;
import com.solrator.toolkit.security.provider.ConfinedKey;
import com.solrator.toolkit.security.provider.ECDSAPrivateKey;
import com.solrator.toolkit.security.provider.Entrust;
import com.solrator.toolkit.security.provider.EntrustPrivateKey;
import com.solrator.toolkit.security.spec.CAST128MacParameterSpec;
import com.solrator.toolkit.security.spec.MacParameterSpec;
import com.solrator.toolkit.security.spec.PasswordBasedMacParameterSpec;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;
import com.solrator.toolkit.util.ExtendedHasher;
import com.solrator.toolkit.util.ManagerTransport;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.policies.ClientSettings;
import com.solrator.toolkit.x509.policies.EntrustCertTypeSettings;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.security.cipher.SecretKey;
import iaik.security.dsa.DSAPrivateKey;
import iaik.security.rsa.RSAPrivateKey;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/** A class responsible for storing the data represented by the actions and data
    within the PKIX-CMP dialogue. */
abstract class CredentialData {

    //
    //	Constants
    //

    // Flags/commands sent to Security Manager
    private final static byte NO_OP_FLAG        = (byte)0x00;	// No operation
    /**
     * Sent as the opcode for confirmation (19) and error (23) messages, which stay on the session
     * already open; every other message gets NO_OP_FLAG and opens a new session.
     */
    private final static byte ACTION_FLAG       = (byte)0x05;	// Attention

	/**
	 * The largest allowed gap between the response's message time and the local clock, in either
	 * direction: 2500*3*1000 = 7,500,000 ms, which is 125 minutes.
	 */
	private final static int  MAX_TIME_SKEW_MILLIS = 2500*3*1000;

    // The possible operation modes.
    static final int MODE_NONE       = 0;
    /**
     * Narrows the general message to the client info and the CA protocol encryption certificate,
     * leaves the application info out of headers, and makes the response parser ignore every other
     * info type.
     */
    static final int MODE_V2_KEY_PAIR= 6;
    /**
     * create sets this when the general response carried a certificate policy; in this mode
     * processGeneralMessageResponse requires all five policy items.
     */
    static final int MODE_INIT_ONLY  = 7;

    /**
     * Number of one-way-function passes written into the passwordBasedMac parameters of every
     * request this class protects.
     */
    private final static int ITERATION_COUNT = 1000;

    static final BigInteger REFERENCE_SEED = BigInteger.valueOf(-1558);

	/**
	 * Byte length of the random sender nonce made for each general message request.
	 */
	static final int NONCE_LENGTH = 16;
    /**
     * GeneralName tag for a directoryName; buildHeader writes the same value as the literal 4.
     */
    static final int GENERAL_NAME_DIRECTORY_TAG	= 4;

    /**
     * Written as the free text of every header that buildHeader builds.
     */
    static final String[] FREE_TEXT = {"Entrust Version 5.0", "Entrust User 5.0"};

    /**
     * Built once in the static block below and added to the general info of each header, unless
     * the profile is MODE_V2_KEY_PAIR.
     */
    static final InfoTypeAndValue APPLICATION_INFO;
    static
    {
        EntrustApplicationIdentifier eai = new EntrustApplicationIdentifier(new byte[] {0x33});
        eai.setApplicationName("Entrust Authority(TM) Security Toolkit for the Java(R) Platform (JTK)");

		APPLICATION_INFO = new InfoTypeAndValue(EntrustApplicationIdentifier.oid, eai.toASN1Object());
    }

    /**
     * Byte length of the random salt in the passwordBasedMac parameters of a MAC-protected header.
     */
    static final int SALT_LENGTH = 10;

    private final static AlgorithmID SHA1_ALGORITHM = AlgorithmID.MessageDigestAlgs.id_sha1;
    /**
     * The inner MAC of the password-based MAC. The static block clones the shared desEDEMAC
     * identifier before setting parameters, so the parameters go on a separate object and not on
     * the shared constant.
     */
    private final static AlgorithmID PBM_MAC_ALGORITHM;

    /**
     * Default key size for each upper-case algorithm name, used by getKeyStrength when the
     * algorithm string has no '-<size>' suffix.
     */
    private static final HashMap KEY_STRENGTHS = new HashMap();
    /**
     * Maps an upper-case key algorithm to a signature algorithm for signData; each entry uses
     * SHA-1.
     */
    private static final HashMap SIGNATURE_ALGORITHMS = new HashMap();

    //
    //	Class Variables
    //
    private static int traceFileCounter = 1;

	
    /**
     * Only its basic-trace flag is read, in traceMessage, to decide whether messages are written
     * to files.
     */
    private static TraceLog TRACE_LOG = TraceLogFactory.getInstance().
	getTraceLogInstance("com.solrator.toolkit.credentials.p", "EntrustPKIXCMPv1");

    static
    {
	PBM_MAC_ALGORITHM = (AlgorithmID)AlgorithmID.MacAlgs.desEDEMAC.clone();
        PBM_MAC_ALGORITHM.setParameters((new MacParameterSpec()).toASN1Object());

        KEY_STRENGTHS.put("RSA", new Integer(2048));
        KEY_STRENGTHS.put("DSA", new Integer(1024));
        KEY_STRENGTHS.put("ECDSA", new Integer(192));

        SIGNATURE_ALGORITHMS.put("RSA", AlgorithmID.SignatureAlgs.sha1WithRSAEncryption);
        SIGNATURE_ALGORITHMS.put("DSA", AlgorithmID.SignatureAlgs.dsaWithSHA1);
        SIGNATURE_ALGORITHMS.put("ECDSA", AlgorithmID.SignatureAlgs.ecdsaWithSHA1);
    }

    //
    //	Credential States
    //
    static final int STATE_IDLE              = 0;

    /**
     * Set after a general message for an uninitialized user; initialize and recoverKeys both
     * require it.
     */
    static final int STATE_GENERAL_MESSAGE_DONE   = 1;
    /**
     * Set after a general message made with a signing key, and again after a confirmation sent
     * from STATE_CONFIRMING.
     */
    static final int STATE_INITIALIZING           = 2;
    /**
     * Set by initialize and recoverKeys once the request has been sent and before the response is
     * read, so that sendError and sendConfirmation pass their state checks.
     */
    static final int STATE_RECOVERING             = 3;
    /**
     * sendConfirmation and sendError accept it along with STATE_RECOVERING; after a confirmation
     * it leads back to STATE_INITIALIZING instead of STATE_IDLE.
     */
    static final int STATE_CONFIRMING             = 4;


    //
    //	Instance Variables
    //

    /** The transport used to send PKI messages to the Security Manager */
    ManagerTransport transport;

    /** The PRNG used for all randomly generated fields */
    SecureRandom random;

    /** The profile associated with this state machine; one of: MODE_NONE, MODE_V2_KEY_PAIR, MODE_INIT_ONLY */
    int profile;

    /** The state of this state machine */
    int state;

    /** The certificate used for CMP protection verification */
    private X509Certificate cmpVerificationCertificate;

    // These fields are set up as part of the transaction

    /** The error code an error message sends (none set: 0) */
    int errorCode;

    /** The sender's nonce */
    byte[] senderNonce;

    /** The recipient's nonce */
    byte[] recipientNonce;

    /** The transaction ID for the transaction */
    byte[] transactionId;

    /**
     * Salt made for the last MAC-protected header. verifyProtection falls back to it when the
     * response's passwordBasedMac parameters carry an empty salt, so it must survive from the
     * request to its response.
     */
    private byte[] protectionSalt;

    /** The Entrust Client Information from the AS */
    ClientSettings clientSettings;

    /**
     * Filled from the CA protocol encryption entry of the general response;
     * processGeneralMessageResponse fails if the response leaves it null.
     */
    X509Certificate caProtEncCert;
    /**
     * Built from the certificate policy entry; create uses its presence to choose which subclass
     * instance to return.
     */
    EntrustCertTypeSettings certTypeSettings;
    EntrustCertType certType;
    EntrustRoleId roleId;
    EntrustEventIdentifier eventIdentifier;
    EntrustEventInfo eventInfo;
    EntrustCapabilities capabilities;
    EntrustCapabilityList capabilityList;
    /**
     * Cleared by resetState and returned by getUserCertificates; nothing shown here fills it.
     */
    List certList;

    /** The immediate CA certificate in a validation chain for the user's profile information as returned by the Entrust Authority Security Manager */
    X509Certificate immediateCaCertificate;

    /** The second CA certificate in a validation chain for the user's profile information as returned by the Entrust Authority Security Manager */
    X509Certificate secondCaCertificate;

    /** A list of other CA certificates returned by the Entrust Authority Security Manager */
    ArrayList otherCertificates;

    /**
     * The reference number and authentication code of an uninitialized user. They are held only
     * from a general message until its confirmation or a failure, then wiped and dropped.
     */
    SecureStringBuffer referenceNumber;
    SecureStringBuffer authCode;

    /**
     *	The signing key for PKIX-CMP messages.  This key is used for signing
     *  PKIX-CMP messages when reference number/authentication code protection
     *  is not used.
     */
    PrivateKey signingKey;

    /** The certificate containing the verifying key for PKIX-CMP messages. */
    X509Certificate signingCertificate;

    /** The verifier for certificates. */
    ValidationInfo certVerifier;

    /** The DN of the user. */
    Name userDN;

    /** The DN of the CA which user's current certificate is from. */
    Name caDN;

    //
    //	Constructors
    //

    /** This constructor should be used by subclasses.  It checks that a connection
        to the Security Manager can be opened.  Any session/state data is left
	blank. */
    CredentialData(ManagerTransport managerTransport)
    {
	// The transport is checked before any field is set; a null one is rejected at once.
	if (managerTransport == null)
	    throw new IllegalArgumentException("'managerTransport' cannot be null");

	// Make sure we can connect
        try
        {
	    // A trial session proves the server can be reached. The finally block ends it whether the
	    // check passes or throws, so construction leaves no session open.
	    managerTransport.beginNewSession();

	    if (managerTransport.getOutputStream() == null)
		throw new IllegalArgumentException(
		    "The connection with the Security Manager is not open; " +
		    "IP/port may be invalid or the Security Manager may not be running");
        }
        finally
        {
	    managerTransport.endSession();
        }

	this.transport = managerTransport;
        // Every random value made later (nonces, transaction ID, salts) comes from this generator,
        // so it must be set before any build method runs.
        random = Entrust.getDefaultSecureRandomInstance();
    }

    /**
     * Leaves transport and random null; create fills them by copying from a client built with the
     * checking constructor.
     */
    CredentialData()
    {
    }

    //
    //	Main Methods
    //

    /** The main factory method for this abstract class.  It performs the General
        Message transaction and returns an instance of a subclass. */
    static final CredentialData create(ManagerTransport managerTransport, SecureStringBuffer refNum,
        SecureStringBuffer authCode) throws EntrustPKIXCMPException
    {
	// Do the general message
	CredentialData raClient = new RaPkixCmpClient(managerTransport);
	// MODE_NONE makes the general message ask for every info type, and lets the response come back
	// with no policy data at all.
	raClient.profile = MODE_NONE;
	raClient.requestGeneralMessage(refNum, authCode);

	// If a certificate policy was returned, the first client is kept
	EntrustCertTypeSettings settings = raClient.getCertTypeSettings();
	// A certificate policy in the response means the same client goes on as an initialization-only
	// client.
	if (settings != null) {
	    raClient.profile = MODE_INIT_ONLY;
	    return(raClient);
	}

	//
	// Create a profile and copy the data
	PkixKeyManager come = new PkixKeyManager();
	// The new instance gets the same transport, generator, server data and credential buffer
	// objects, not copies, so wiping them through either object affects both. Profile, nonces,
	// transaction ID and protection salt are not carried over.
	come.transport              = raClient.transport;
	come.random	            = raClient.random;
	come.clientSettings         = raClient.clientSettings;
	come.caProtEncCert          = raClient.caProtEncCert;
	come.certTypeSettings       = raClient.certTypeSettings;
	come.certType               = raClient.certType;
	come.roleId                 = raClient.roleId;
	come.eventIdentifier        = raClient.eventIdentifier;
	come.eventInfo              = raClient.eventInfo;
	come.capabilities           = raClient.capabilities;
	come.capabilityList         = raClient.capabilityList;

	come.referenceNumber = raClient.referenceNumber;
	come.authCode = raClient.authCode;
	come.signingKey = raClient.signingKey;
	come.signingCertificate = raClient.signingCertificate;
	come.certVerifier = raClient.certVerifier;
	come.userDN = raClient.userDN;
	come.caDN = raClient.caDN;
	// Copying the state, which is STATE_GENERAL_MESSAGE_DONE after a successful general message,
	// lets the new instance go straight to initialize or recoverKeys.
	come.state = raClient.state;

	return(come);
    }

    /**
     * Returns the part before the first '-': 'DSA-1024' gives 'DSA', and a name with no dash comes
     * back unchanged.
     */
    static String getAlgorithmName(String algorithm)
        throws EntrustPKIXCMPException
    {
        if (algorithm == null)
	    throw new EntrustPKIXCMPException("Invalid asymmetric algorithm format: algorithm cannot be null");

        int index = algorithm.indexOf('-');
        return (index < 0)? algorithm: algorithm.substring(0, index);
    }

    /**
     * Uses the number after the first '-' as given, or the table default when there is no dash.
     * For example, 'rsa' gives 2048 and 'RSA-1024' gives 1024, while 'RSA-' and 'RSA-x' fail to
     * parse and 'FOO' has no default.
     */
    static int getKeyStrength(String algorithm)
        throws EntrustPKIXCMPException
    {
        if (algorithm == null)
	    throw new EntrustPKIXCMPException("Invalid asymmetric algorithm format: algorithm cannot be null");

        int index = algorithm.indexOf('-');
	Integer strength;

        if (index < 0)
	{
	    // Upper-casing makes the default lookup ignore case.
	    strength = (Integer)KEY_STRENGTHS.get(algorithm.toUpperCase());

	    if (strength == null)
	    {
	        throw new EntrustPKIXCMPException(
		    "Unsupported asymmetric algorithm: found = '" + algorithm + "'");
	    }
	    else
		return(strength.intValue());
	}

        try
        {
	    // The part before the dash is not checked here, so any prefix is accepted as long as the
	    // suffix parses as a number.
	    int keySize = Integer.parseInt(algorithm.substring(index + 1));

	    return(keySize);
        }
        catch (NumberFormatException nfEx)
        {
	    throw new EntrustPKIXCMPException("Invalid asymmetric algorithm format: " +
		"found = '" + algorithm + "', expected = '<algorithm>-<strength>' or '<algorithm>'");
        }
    }

    abstract int getTransactionType();

    //
    //
    //	Property Methods
    //
    //

    ClientSettings getClientSettings()
    {
	return clientSettings;
    }

    EntrustCertTypeSettings getCertTypeSettings()
    {
        return certTypeSettings;
    }

    EntrustRoleId getRoleId()
    {
        return roleId;
    }

    EntrustEventIdentifier getEventIdentifier()
    {
        return eventIdentifier;
    }

    EntrustEventInfo getEventInfo()
    {
        return eventInfo;
    }

    EntrustCapabilities getCapabilities()
    {
        return capabilities;
    }

    EntrustCapabilityList getCapabilityList()
    {
        return capabilityList;
    }

    X509Certificate getCaProtEncCert()
    {
	return caProtEncCert;
    }

    List getUserCertificates()
    {
	return certList;
    }

    X509Certificate getImmediateCaCertificate()
    {
	return(immediateCaCertificate);
    }

    X509Certificate getSecondCaCertificate()
    {
	return secondCaCertificate;
    }

    List getOtherCertificates()
    {
	return otherCertificates;
    }

    /** The storage format of the data; CMP results are not a roaming profile (format 6). */
    int getFormatCode()
    {
	return 0;
    }

    //
    //
    //	PKI Message Methods
    //
    //

    /** Performs the General Message transaction for an uninitialized user, using
	reference number/authorization code protection. */
    final void requestGeneralMessage(SecureStringBuffer refNum, SecureStringBuffer authCode)
	throws EntrustPKIXCMPException
    {
	// Both values are required: the request is MAC-protected with the authentication code and
	// carries the reference number as its sender key ID.
	if (refNum == null)
	    throw new IllegalArgumentException("'refNum' cannot be null");

	if (authCode == null)
	    throw new IllegalArgumentException("'authCode' cannot be null");

	// Reset the state
	resetState();

	PKIMessage request, response;

	// Save the reference number and authentication code
	referenceNumber = refNum;
	// The buffers are kept by reference, so the caller's own objects are the ones wiped on failure
	// or after confirmation. Any signing material from an earlier call is dropped so that
	// buildHeader chooses MAC protection.
	this.authCode = authCode;
	signingKey = null;
	signingCertificate = null;
	certVerifier = null;
	userDN = null;
	caDN = null;
	
	// Do the General Message
	try
	{
	    // Null signing key, certificate and DNs make buildHeader use blank directory names and MAC
	    // protection.
	    request = buildRequest(refNum, authCode, null, null, null, null, null);
	    sendMessage(request);

	    response = receiveMessage();
	    // Passing the authentication code makes validateResponseType check the response's MAC as
	    // well as its header and type.
	    processGeneralMessageResponse(request, response, authCode, null);
	}
	catch (EntrustPKIXCMPException emEx)
	{
	    // Wipes the reference number and authentication code and ends the session; the state is
	    // left as it was.
	    clearSessionState();

            throw new EntrustPKIXCMPException("PKIX-CMP error during the General Message for an uninitialized User", emEx);
	}

	// After a good response the session is ended but the credentials are kept for the next
	// transaction.
	transport.endSession();

	this.state = STATE_GENERAL_MESSAGE_DONE;
    }

    /** Performs the General Message transaction for an initialized user, using
	signature protection with the given signing key and certificate. */
    final void requestGeneralMessageWithKey(
	PrivateKey signingKey,
	X509Certificate signingCertificate,
	ValidationInfo verifier,
	Name userDN,
	Name caDN,
	EntrustEventIdentifier eventIdentifier)
        throws EntrustPKIXCMPException
    {
	// All five inputs are required. The key and certificate sign the request and supply its sender
	// key ID, the verifier checks the signed response, and the DNs become the sender and recipient
	// names.
	if ((signingKey == null) || (signingCertificate == null))
	    throw new IllegalArgumentException(
	    	"The user's CMP signing key and verification certificate are required; null was found");

	if (verifier == null)
	    throw new IllegalArgumentException("'certVerifier' cannot be null");

	if (userDN == null)
	    throw new IllegalArgumentException("'userDN' cannot be null");

	if (caDN == null)
	    throw new IllegalArgumentException("'caDN' cannot be null");
	
	// Reset the state
	resetState();

	// Save the signing key, certificate, verifier and DNs
    	this.signingKey = signingKey;
    	this.signingCertificate = signingCertificate;
    	this.certVerifier = verifier;
    	this.userDN = userDN;
    	this.caDN = caDN;
	// Clearing the reference number makes buildHeader choose signature protection instead of a
	// MAC.
	referenceNumber = null;
	authCode = null;
	
	// Do the General Message
	try
	{
	    PKIMessage request = buildRequest(null, null, signingKey,
	    	signingCertificate, userDN, caDN, eventIdentifier);
	    sendMessage(request);

	    PKIMessage response = receiveMessage();
	    // With a null authentication code and a verifier, the response is checked by its signature
	    // and by certificate validation.
	    processGeneralMessageResponse(request, response, null, verifier);
	}
	catch (EntrustPKIXCMPException emEx)
	{
	    clearSessionState();

            throw new EntrustPKIXCMPException( 
		"PKIX-CMP error during the General Message for an initialized User", emEx);
	}

	transport.endSession();

	// STATE_INITIALIZING, not STATE_GENERAL_MESSAGE_DONE, so initialize and recoverKeys refuse to
	// run after this path.
	this.state = STATE_INITIALIZING;
    }

    void initialize(Map keySizeMap, PublicKey arkPublicKey, PrivateKey arkPrivateKey)
            throws EntrustPKIXCMPException
    {
        // Only valid right after an uninitialized-user general message, because the stored
        // reference number and authentication code go into the request.
        if (state != STATE_GENERAL_MESSAGE_DONE)
            throw new IllegalStateException("Before an Initialization transaction can be done, a General Message transaction " +
            	"for an uninitialized user must be successfully completed");

	PKIMessage request = null;
	
	try
	{
            // A failure while building or sending happens before the state changes, so only local
            // cleanup runs and no error message is sent.
            request = buildInitialization(referenceNumber, authCode, keySizeMap, arkPublicKey);
	    sendMessage(request);
	}
        catch (EntrustPKIXCMPException emEx)
        {
	    clearSessionState();

            throw new EntrustPKIXCMPException("PKIX-CMP error during Initialization", emEx);
        }

        // Set before reading the response so that sendError, which needs this state, can report a
        // failure to the server.
        this.state = STATE_RECOVERING;

        try
	{
	    PKIMessage response = receiveMessage();
	    // Uses the MAC-checked certificate response path with the stored authentication code.
	    processCertResponse(request, response, authCode, keySizeMap, arkPrivateKey);
	}
	catch (EntrustPKIXCMPException emEx)
	{
	     // When the failure did not come from a server error message, the client reports it;
	     // sendError also clears the session and sets STATE_IDLE.
	     if (!emEx.causedBySecurityManagerError())
	     {
	         sendError(emEx.getMessageChain());
	     }

	     clearSessionState();

             throw new EntrustPKIXCMPException("PKIX-CMP error during Initialization", emEx);
	}
    }

    /**
     * Follows the same flow as initialize, but the subclass builds a key recovery request and
     * handles the response through processResponse.
     */
    void recoverKeys(Map keySizeMap, PublicKey arkPublicKey, PrivateKey arkPrivateKey)
            throws EntrustPKIXCMPException
    {
        if (state != STATE_GENERAL_MESSAGE_DONE)
            throw new IllegalStateException("Before a Key Recovery transaction can be done, a General Message transaction " +
            	"for an uninitialized user must be successfully completed");
	
	PKIMessage request = null;
	
	try
	{
            request = buildKeyRecovery(referenceNumber, authCode, keySizeMap, arkPublicKey);
	    sendMessage(request);
	}
        catch (EntrustPKIXCMPException emEx)
        {
	    clearSessionState();

            throw new EntrustPKIXCMPException("PKIX-CMP error during Key Recovery", emEx);
        }

        this.state = STATE_RECOVERING;
	
        try
	{
	    PKIMessage response = receiveMessage();
	    processResponse(request, response, authCode, keySizeMap, arkPrivateKey);
	}
	catch (EntrustPKIXCMPException emEx)
	{
	     if (!emEx.causedBySecurityManagerError())
	     {
	         sendError(emEx.getMessageChain());
	     }

	     clearSessionState();

             throw new EntrustPKIXCMPException("PKIX-CMP error during Key Recovery", emEx);
	}
    }

    void sendConfirmation()
	throws EntrustPKIXCMPException
    {
        // Needs a key management transaction to be in progress.
        if ((state != STATE_RECOVERING) && (state != STATE_CONFIRMING))
	    throw new IllegalStateException(
	        "Before a Confirmation message can be sent, a CMP key management transaction must have been initiated");

	try
	{
	    PKIMessage confMsg = buildConfirmation();
	    int confType = confMsg.getBody().getType();

            byte[] confMsgBytes = DerCoder.encode(confMsg.toASN1Object());
		
	    traceMessage(confMsgBytes, confType);
	    // writeMessage keeps the current session for a confirmation (19) instead of beginning a
	    // new one.
	    writeMessage(confMsgBytes, confType);
        }
        catch (EntrustPKIXCMPException emEx)
        {
	    // On a build or send failure the client reports it with an error message, which also
	    // clears the session and sets STATE_IDLE.
	    sendError(emEx.getMessageChain());

	    throw new EntrustPKIXCMPException("PKIX-CMP error during Confirmation", emEx);
        }

	// Finish getting the credential
	if (referenceNumber != null)
	{
	    // The credentials are wiped only after the confirmation has been written; no reply to it
	    // is read.
	    referenceNumber.wipe();
	    referenceNumber = null;
	}
	if (authCode != null)
	{
	    authCode.wipe();
	    authCode = null;
	}

	transport.endSession();

	// STATE_CONFIRMING leads back to STATE_INITIALIZING; a finished STATE_RECOVERING transaction
	// leaves the client idle with its credentials wiped.
	if (state == STATE_CONFIRMING)
	    state = STATE_INITIALIZING;
	else
	    state = STATE_IDLE;
    }

    /**
     * Sends an error message that the subclass builds from the given text. Once the state check
     * passes, build and write failures are ignored, and the finally block always clears the
     * session and sets STATE_IDLE.
     */
    void sendError(String message)
    {
        if ((state != STATE_RECOVERING) && (state != STATE_CONFIRMING))
	    throw new IllegalStateException(
		    "Before an Error message can be sent, a CMP key management transaction must have been initiated");
	
        try
	{
	    PKIMessage errorMsg = buildError(message);
        byte[] errorMsgBytes = DerCoder.encode(errorMsg.toASN1Object());
	    int errorType = errorMsg.getBody().getType();

            traceMessage(errorMsgBytes, errorType);
		// An error (23) goes out with ACTION_FLAG on the current session instead of opening a new
		// one.
		writeMessage(errorMsgBytes, errorType);
        }
        catch (EntrustPKIXCMPException emEx)
        {
	    return;	// Ignore errors in reporting errors
        }
        finally
        {
            clearSessionState();
	    state = STATE_IDLE;
        }
    }

    /** Builds a General Message request and protects it, either with the
	authentication code or with the signing key. */
    PKIMessage buildRequest(SecureStringBuffer referenceNumber, SecureStringBuffer authCode,
	    PrivateKey signingKey, X509Certificate signingCertificate, Name userDN, Name caDN,
	    EntrustEventIdentifier ukEventId)
	throws EntrustPKIXCMPException
    {
	try
	{
	    // Create a random sender nonce and set its value
	    senderNonce = new byte[NONCE_LENGTH];
	    random.nextBytes(senderNonce);
	    // No server nonce is known at the start of a transaction, so buildHeader leaves the
	    // recipient nonce out.
	    recipientNonce = null;

	    // Create a random transaction ID and set its value
	    byte[] trBytes = new byte[4];
	    random.nextBytes(trBytes);
	    // The ID is the decimal text of the absolute value of a random signed 32-bit number. For
	    // example, bytes FF FF FF FE give -2, so the ID is the single ASCII byte '2'; IDs run from
	    // 1 to 10 digits.
	    transactionId = Util.toASCIIBytes(new BigInteger(trBytes).abs().toString());

	    // Must come after the nonce and ID are set, because buildHeader copies them from the
	    // fields.
	    PKIHeader header = buildHeader(referenceNumber, signingCertificate, userDN, caDN);

	    // Add the event identifier to the header
	    if (ukEventId != null)
	    {
	        header.addGeneralInfo(new InfoTypeAndValue(
		    EntrustEventIdentifier.oid, ukEventId.toASN1Object()));
	    }

	    // Two items are always requested, plus seven more unless the profile is MODE_V2_KEY_PAIR,
	    // for nine in all.
	    ArrayList messagesList = new ArrayList(7);

	    // Always ask for the client information
            messagesList.add(new InfoTypeAndValue(EntrustClientInfo.oid));


	    // Ask for the CA protocol encryption certificate
	    messagesList.add(new InfoTypeAndValue(CAProtEncCert.oid));

	    // for MODE_V2_KEY_PAIR only the two items above are requested
	    if (profile != MODE_V2_KEY_PAIR){
	        messagesList.add(new InfoTypeAndValue(EntrustCertPolicy.oid));

	        messagesList.add(new InfoTypeAndValue(EntrustEventInfo.oid));
	        messagesList.add(new InfoTypeAndValue(EntrustEventIdentifier.oid));

                messagesList.add(new InfoTypeAndValue(EntrustRoleId.oid));
                messagesList.add(new InfoTypeAndValue(EntrustCertType.oid));

                messagesList.add(new InfoTypeAndValue(EntrustCapabilities.oid));
                messagesList.add(new InfoTypeAndValue(EntrustCapabilityList.oid));
            }

	    InfoTypeAndValue[] messages = (InfoTypeAndValue[])messagesList.toArray(
		new InfoTypeAndValue[messagesList.size()]);

	    // 21 = general message
	    PKIBody body = new PKIBody(21, messages);

	    //
	    //		Finish the message
	    //
	    PKIMessage msg = new PKIMessage(header, body);
	    // The protection covers the DER encoding of the header and body before any protection is
	    // attached; verifyProtection rebuilds the same form to check a response.
	    byte[] protBytes = DerCoder.encode(msg.toASN1Object());

	    // Protect the message
	    if (referenceNumber != null)
	    {
		// Do PBM protection
		msg.setProtection(computeMac(protBytes, authCode.toUSASCIIByteArray(), header.getProtectionAlg()));
	    }
	    else if (signingKey != null)
	    {
	        // Signed with the key that matches the certificate whose key ID is in the header. With
	        // neither a reference number nor a key, the message goes out unprotected.
	        msg.setProtection(signData(protBytes, signingKey));
	    }

	    return msg;
	}
	catch (EntrustPKIXCMPException emEx)
	{
	    throw new EntrustPKIXCMPException("Unable to generate the general message request", emEx);
	}
    }

    /** Builds a CMP Initialization request. */
    abstract PKIMessage buildInitialization(SecureStringBuffer referenceNumber, SecureStringBuffer authCode,
            Map keySizeMap, PublicKey arkPublicKey)
        throws EntrustPKIXCMPException;

    /** Builds a CMP Key Recovery request. */
    abstract PKIMessage buildKeyRecovery(SecureStringBuffer referenceNumber, SecureStringBuffer authCode,
            Map keySizeMap, PublicKey arkPublicKey)
        throws EntrustPKIXCMPException;

    /** Builds a CMP Confirmation message */
    abstract PKIMessage buildConfirmation()
        throws EntrustPKIXCMPException;

    abstract PKIMessage buildError(String message)
        throws EntrustPKIXCMPException;

    /** Builds a PKIHeader suitable for a request to the AS. */
    PKIHeader buildHeader(SecureStringBuffer referenceNumber, X509Certificate signingCertificate,
        Name userDN, Name caDN)
	    throws EntrustPKIXCMPException
    {
	// Fills the header from the given credentials and from the nonce and transaction ID fields, so
	// callers must set those fields first.
	try {
	    // Sender and recipient must be set for all requests.
	    GeneralName sender, recipient;

	    // if we know the userDN and caDN
	    if (userDN != null && caDN != null) {
	        // With both DNs known, the user is the sender and the CA the recipient, both as
	        // directoryNames (tag 4); otherwise one empty name object serves as both.
	        sender = new GeneralName(4, userDN);
		recipient = new GeneralName(4, caDN);
	    }
	    else { // need to make blanks
		recipient = sender = new GeneralName(4, new Name());
	    }
	    PKIHeader header = new PKIHeader(sender, recipient);

	    // Set sender keyid and protection algorithm.
	    if (referenceNumber != null) {
	        // A new salt array is stored in protectionSalt and filled in place by
	        // buildPbmAlgorithm, so the salt stays available for checking the response MAC. The
	        // reference number bytes serve as the sender key ID.
	        protectionSalt = new byte[SALT_LENGTH];
		header.setProtectionAlg(buildPbmAlgorithm(protectionSalt));
		header.setSenderKID(referenceNumber.toUSASCIIByteArray());

	    }
	    else if (signingCertificate != null) {
		// The protection algorithm follows the certificate's public key algorithm, and the key ID
		// is the certificate's subject key identifier.
		header.setProtectionAlg(getSignatureAlgorithm(signingCertificate.getPublicKey()));
		header.setSenderKID(getSubjectKeyId(signingCertificate));
	    }
	    else {
		// With neither credential, the key ID is empty and no protection algorithm is set.
		header.setSenderKID(new byte[0]);
	    }

	    // Set the time
	    header.setMessageTime(new Date());

	    header.setTransactionID(transactionId);
	    header.setSenderNonce(senderNonce);

	    // The server's last sender nonce, saved by validateResponseHeader, is echoed back whenever
	    // one is known.
	    if (recipientNonce != null)
		header.setRecipNonce(recipientNonce);
		
	    header.setFreeText(FREE_TEXT);

	    if (profile != MODE_V2_KEY_PAIR)
	    	header.addGeneralInfo(APPLICATION_INFO);

	    return header;
	}
	catch (EntrustPKIXCMPException emEx)
	{
	    throw new EntrustPKIXCMPException("Unable to create the PKIHeader", emEx);
	}
    }

    /** Create an AlgorithmID object that represents the algorithm to use for
        protecting the PKIX-CMP request. */
    AlgorithmID buildPbmAlgorithm(byte[] salt)
    {
	// Fills the caller's array in place with random bytes; this is how buildHeader ends up holding
	// the salt it sent.
	random.nextBytes(salt);

	// The parameters are that salt, SHA-1 as the one-way function, ITERATION_COUNT passes, and the
	// DES-EDE MAC.
	PasswordBasedMacParameterSpec pbmParams = new PasswordBasedMacParameterSpec(
	    salt, SHA1_ALGORITHM, ITERATION_COUNT, PBM_MAC_ALGORITHM);
	AlgorithmID algId = new AlgorithmID(PASSWORD_BASED_MAC_OID);
	algId.setParameters(pbmParams.toASN1Object());

	return algId;
    }

    /**
     * computeMac rejects any algorithm whose identifier differs from this one.
     */
    private static ObjectID PASSWORD_BASED_MAC_OID;
    static
    {
        PASSWORD_BASED_MAC_OID = new ObjectID("1.2.840.113533.7.66.13", "passwordBasedMac");
    }

    /**
     * Builds a signature proof of possession: the signing key input is DER-encoded, signed with
     * the new private key, and labelled with the algorithm that getSignatureAlgorithm picks for
     * that key. For the names RSA, DSA and ECDSA, that choice matches what signData uses.
     */
    ProofOfPossession buildProofOfPossession(PublicKey publicKey, PrivateKey privateKey,
        SecureStringBuffer authCode, Principal recpPrincipal)
            throws EntrustPKIXCMPException
    {
        try
        {
	    POPOSigningKeyInput pskInput = buildSigningKeyInput(publicKey, authCode, recpPrincipal);

            byte[] pskInputBytes = DerCoder.encode(pskInput.toASN1Object());

            byte[] signature = signData(pskInputBytes, privateKey);

            AlgorithmID algId = getSignatureAlgorithm(privateKey);

            POPOSigningKey pskInstance = new POPOSigningKey(algId, signature);
            pskInstance.setPOPOSKInput(pskInput);

            // 1 = signature proof of possession
            return(new ProofOfPossession(1, pskInstance));
        }
        catch (EntrustPKIXCMPException emEx)
        {
            throw new EntrustPKIXCMPException("Unable to create proof of possession for the signing key", emEx);
        }
    }

    /**
     * With an authentication code, the input carries a MAC over the encoded public key, computed
     * with a fresh 10-byte salt. Without one, it names the recipient as a directoryName instead.
     */
    POPOSigningKeyInput buildSigningKeyInput(PublicKey publicKey, SecureStringBuffer authCode,
                                             Principal recpPrincipal) throws EntrustPKIXCMPException
    {
        /* Use MAC protection */
            if (authCode != null)
            {
            AlgorithmID algIdMac = buildPbmAlgorithm(new byte[10]);
            // computeMac wipes the byte array passed to it once it is done.
            byte[] digest = computeMac(publicKey.getEncoded(), authCode.toUSASCIIByteArray(),
			algIdMac);
            PKMACValue pkMACValue = new PKMACValue(algIdMac, digest);

        return(new POPOSigningKeyInput(pkMACValue, publicKey));
            }
            /* Use the recipient's name */
            else
            {
        GeneralName name = new GeneralName(GENERAL_NAME_DIRECTORY_TAG, recpPrincipal);
        return(new POPOSigningKeyInput(name, publicKey));
    }
    }

    /* Function to process the general message response */
    void processGeneralMessageResponse(PKIMessage request, PKIMessage response,
        SecureStringBuffer authCode, ValidationInfo verifier)
	throws EntrustPKIXCMPException
    {
	// Perform basic response type checking
	validateResponseType(request, response, authCode, verifier);

	// validateResponseType has already checked that this is a general response (22 for a request
	// of 21), so its body holds info entries.
	InfoTypeAndValue[] message = (InfoTypeAndValue[])response.getBody().getValue();

	// Extract all the information from the PKIXCMP-response
        try
        {
            // Entries without a value and entries of an unknown type are skipped; a later entry of
            // the same type replaces an earlier one.
            for (int i = 0, l = message.length; i < l; i++)
            {
	        ObjectID type = message[i].getType();
		ASN1Object content = message[i].getValue();

		if (content != null)
		{
		    if(type.equals(EntrustClientInfo.oid)) {
			EntrustClientInfo ecd = new EntrustClientInfo(content);
			clientSettings = new ClientSettings(ecd);
		    }
		    else if (type.equals(CAProtEncCert.oid)) {
			CAProtEncCert caProt = new CAProtEncCert(content);
			caProtEncCert = caProt.getCAProtEncCert();
		    }
		    else if (profile != MODE_V2_KEY_PAIR) {
		          if (type.equals(EntrustCertPolicy.oid))
		  	  {
		  	      EntrustCertPolicy ecp = new EntrustCertPolicy(content);
			      certTypeSettings = new EntrustCertTypeSettings(ecp.getCertPolicy());
		          }
		          else if (type.equals(EntrustCertType.oid)) {
			      certType = new EntrustCertType(content);
		          }
		          else if (type.equals(EntrustRoleId.oid)) {
			      roleId = new EntrustRoleId(content);
		          }
		          else if (type.equals(EntrustEventIdentifier.oid)) {
			      eventIdentifier = new EntrustEventIdentifier(content);
		          }
		          else if (type.equals(EntrustEventInfo.oid)) {
			      eventInfo = new EntrustEventInfo(content);
		          }
		          else if (type.equals(EntrustCapabilities.oid))
		          {
			      capabilities = new EntrustCapabilities(content);
		          }
		          else if (type.equals(EntrustCapabilityList.oid))
		          {
			      capabilityList = new EntrustCapabilityList(content);
		          }
			}
		    }
	        }
        }
        catch (Exception e) {
	    // Any failure while parsing, runtime ones included, is wrapped in a single exception.
	    throw new EntrustPKIXCMPException("Unable to extract the information from the general message response", e);
        }

        // Make sure some fields were filled in
        try {
	    // The two items every profile asks for must both be present; the exception message names
	    // the first one missing.
	    if (clientSettings == null) {
		throw new Exception("Entrust Client Information");
	    }
	    else if (caProtEncCert == null)
		throw(new Exception("CA Protocol Encryption Certificate"));
	}
	catch (Exception e)
	{
	    throw new EntrustPKIXCMPException("'"+e.getMessage() +"' was requested by not returned by the Security Manager");
	}

	// If we only need client settings from the AS the following test is enough
 	if (profile == MODE_V2_KEY_PAIR) return;

	// Nothing more to check if no key management information was returned
	if (profile == MODE_NONE && certTypeSettings == null && certType == null &&
	     roleId == null && eventIdentifier == null && eventInfo == null )  return;

	// In MODE_NONE, a response with none of the five policy items is accepted, which is how create
	// learns that no certificate policy was returned. Once any of them is present, or in
	// MODE_INIT_ONLY, all five are required; capabilities and the capability list stay optional.
	try {
	    if (certTypeSettings == null){
		throw new Exception("Entrust Certificate Policy");
	    }
	    else if (certType == null){
		throw new Exception("Entrust Certificate Type Identifier");
	    }
	    else if (roleId == null){
		throw new Exception("Entrust Role Identifier");
	    }
	    else if (eventIdentifier == null){
		throw new Exception("Entrust Event Identifier");
	    }
	    else if (eventInfo == null){
		throw new Exception("Entrust Event Information");
	    }
	}
	catch (Exception e){
	    throw new EntrustPKIXCMPException("Entrust Authority Security Manager (EASM) does not support V2-key-pair PKIX-CMP; " +
	        "an EASM that supports V2-key-pair PKIX-CMP is required (EASM 7.0 or later): " +
	    	"'" +e.getMessage() +"' was requested by not returned");
	}
    }

    /** Validates a certificate response protected with the authentication code
        and processes the certificates it contains. */
    void processCertResponse(PKIMessage request, PKIMessage response,
        SecureStringBuffer authCode, Map keySizeMap, PrivateKey arkPrivateKey)
	throws EntrustPKIXCMPException
    {
	// Perform basic response type checking
        validateResponseType(request, response, authCode, null);

	// Get the body and process it
	CertReqMsg[] requests = (CertReqMsg[])request.getBody().getValue();
	CertRepMessage crepMsg = (CertRepMessage)response.getBody().getValue();

	// Only reached after the MAC, header and response type checks have passed.
	processCertificates(requests, crepMsg, keySizeMap, arkPrivateKey);
    }

    abstract void processResponse(PKIMessage request, PKIMessage response,
        SecureStringBuffer authCode, Map keySizeMap, PrivateKey arkPrivateKey)
	throws EntrustPKIXCMPException;

    /** Validates a signed certificate response using the verifier and processes
        the certificates it contains. */
    void processCertResponseWithInfo(PKIMessage request, PKIMessage response,
        ValidationInfo verifier, Map keySizeMap, PrivateKey arkPrivateKey)
	throws EntrustPKIXCMPException
    {
	// Perform basic response type checking
        validateResponseType(request, response, null, verifier);

	// Get the body and process it
	CertReqMsg[] requests = (CertReqMsg[])request.getBody().getValue();
	CertRepMessage crepMsg = (CertRepMessage)response.getBody().getValue();

	// Only reached after the signature, certificate validation, header and response type checks
	// have passed.
	processCertificates(requests, crepMsg, keySizeMap, arkPrivateKey);
    }
    /**
     * Always throws; the error content is attached to the exception along with its text.
     */
    private void throwCaError(ErrorMsgContent errorContent)
        throws EntrustPKIXCMPException
    {
	throw new EntrustPKIXCMPException(
	    "The CA returned the following error message: " + errorContent.toMessageString(),
	    errorContent);
    }

    abstract void processCertificates(CertReqMsg[] requests, CertRepMessage crepMsg,
	Map keySizeMap, PrivateKey arkPrivateKey)
	throws EntrustPKIXCMPException;

    /**
     * Looks for a self-issued CA certificate and stores it as the immediate CA certificate; a null
     * array counts as empty. The loop stops at the first self-issued CA certificate it meets. The
     * method throws if immediateCaCertificate is still null afterwards, and a value left from an
     * earlier call counts.
     */
    void storeCaCertificates(X509Certificate[] caCertificates)
	throws EntrustPKIXCMPException
    {
	// Find the self-issued CA certificate
	int caCertCount = (caCertificates != null? caCertificates.length: 0);
	for (int i = 0; i < caCertCount; i++)
	{
	    X509Certificate cert = caCertificates[i];

	    if (isCaCertificate(cert))
	    {
		if (isSelfIssuedCertificate(cert))
		{
		    if (immediateCaCertificate == null)
			immediateCaCertificate = cert;
		    else// Second self-signed CA
			secondCaCertificate = cert;
			break;
		}
	    }
	}

        // Throw an exception if the self-signed CA certificate could not be found
        if (immediateCaCertificate == null)
        {
	    throw new EntrustPKIXCMPException(
		"The CA certificate of the user's immediate CA was not found in the response");
        }
    }

   // Sorts the certificates of a response into the CMP verification certificate,
   // the immediate CA certificate and other CA certificates
   private void classifyCertificates(X509Certificate[] certs, byte[] senderKid,
                                     Name caDN) throws EntrustPKIXCMPException
    {
	// All four results are reset first, so nothing from an earlier response survives, even when
	// this response has no extra certificates.
	cmpVerificationCertificate = null;
	immediateCaCertificate = null;
	secondCaCertificate = null;
	otherCertificates = new ArrayList();

	if (certs == null)
	    return;

	// A certificate whose subject key identifier equals the sender key ID becomes the verification
	// certificate, and only the first such one is kept. Otherwise, a CA certificate whose subject
	// is the sender's name becomes the immediate CA certificate, with the last match winning, and
	// other CA certificates are listed. Non-CA certificates that do not match are dropped.
	for (X509Certificate cert: certs)
	{
	    if (isCmpVerificationCertificate(cert, senderKid))
		cmpVerificationCertificate = cert;
	    else if (isCaCertificate(cert))
	    {
	        // caDN here is the response sender's name passed in by verifyProtection, not the caDN
	        // field.
	        if (caDN.equals(cert.getSubjectDN()))
	        {
		    // Immediate CA
		    immediateCaCertificate = cert;
	        }
	        else
		    otherCertificates.add(cert);
	    }
	}
    }

    /**
     * Requires the issuer to equal the subject and a subject key identifier to be present. It then
     * passes if there is no authority key identifier, no key ID in it, or a key ID equal to the
     * subject key ID. For example, SKID AB with AKID AB passes, and with AKID CD it fails.
     */
    private boolean isSelfIssuedCertificate(X509Certificate cert)
        throws EntrustPKIXCMPException
    {
	if (cert == null)
	    return false;

	if (!cert.getIssuerDN().equals(cert.getSubjectDN()))
	    return false;

	SubjectKeyIdentifier skidExt;

	try {
	    skidExt = (SubjectKeyIdentifier)cert.getExtension(SubjectKeyIdentifier.oid);
	}
	catch (Exception e) {
	    throw new EntrustPKIXCMPException(
		"Unable to extract the extensions from certificate '" + cert.getSerialNumber() + "'", e);
	}

	if (skidExt == null)
	{
	    return false;
	}

	AuthorityKeyIdentifier akidExt;

	try {
	    akidExt = (AuthorityKeyIdentifier)cert.getExtension(AuthorityKeyIdentifier.oid);
	}
	catch (Exception e) {
	    throw new EntrustPKIXCMPException(
		"Unable to extract the extensions from certificate '" + cert.getSerialNumber() + "'", e);
	}
	if (akidExt == null)
	    return true;
	byte[] akidBytes = akidExt.getKeyIdentifier();

	if (akidBytes == null)
	    return true;
	if (java.util.Arrays.equals(akidBytes, skidExt.get()))
	    return true;

	return false;
    }

    /**
     * Reads the CA flag of the basic constraints extension; a missing extension or any error while
     * reading it counts as not a CA.
     */
    private boolean isCaCertificate(X509Certificate cert)
    {
	try
	{
	    BasicConstraints constExt = (BasicConstraints)cert.getExtension(BasicConstraints.oid);

	    if (constExt == null)
		return false;
	    else
		return constExt.ca();
	}
	catch (Exception e)
	{
	    return false;
	}
    }

    /**
     * Returns false when no sender key ID was sent or a verification certificate has already been
     * found, so only the first match is kept.
     */
    private boolean isCmpVerificationCertificate(X509Certificate certificate,
        byte[] senderKid)
	    throws EntrustPKIXCMPException
    {
	if (senderKid == null)
	    return false;
	if (cmpVerificationCertificate != null)
	    return false;

	SubjectKeyIdentifier skidExt;

	try {
	    skidExt = (SubjectKeyIdentifier)certificate.getExtension(SubjectKeyIdentifier.oid);
	}
	catch (Exception e) {
	    throw new EntrustPKIXCMPException(
		"Unable to extract the extensions from certificate '" + certificate.getSerialNumber() + "'", e);
	}
	byte[] skidBytes = skidExt.get();

	if (java.util.Arrays.equals(senderKid, skidBytes))
	    return true;

	return false;
    }

    /**
     * Checks in this order: a server error message (23) becomes an exception; protection and
     * header are verified when a code or verifier is given; last, the response type must be one
     * more than the request type, such as 22 for a general message request of 21.
     */
    void validateResponseType(PKIMessage request, PKIMessage response,
        SecureStringBuffer authCode, ValidationInfo verifier)
            throws EntrustPKIXCMPException
    {
	int respType = response.getBody().getType();

	// Check for errors (23 = error message)
	if (respType == 23)
	    throwCaError((ErrorMsgContent)response.getBody().getValue());

	// With neither an authentication code nor a verifier, the protection and header checks are
	// skipped.
	if ((authCode != null) || (verifier != null))
	{
	    verifyProtection(response, authCode, verifier);

	    // Check the header
	    validateResponseHeader(response.getHeader());
	}

	int requestType = request.getBody().getType();

	// Check that we got a *rep for a *req sent
	if (respType != requestType +1)
	    throw new EntrustPKIXCMPException("Invalid response received for '" +
		PKIBody.typeName[requestType] + "' message: " +
		"expecting = '" + PKIBody.typeName[requestType+1] + "', " +
		"found = '" + PKIBody.typeName[respType] + "'");
    }

    private void validateResponseHeader(PKIHeader header)
        throws EntrustPKIXCMPException
    {
	try {

	    // Check PKIHeader pvno and time of the sender
	    int firstExpectedVersion = 1;
	    // Only protocol version 1 is accepted.
	    int version =header.getPvno();
	    if (version != firstExpectedVersion)
	    {
		throw new EntrustPKIXCMPException(
		    "Invalid PKIX message version: found = " + version + ", expected = " + firstExpectedVersion);
	    }

	    Date sendTime = header.getMessageTime();

	    // A missing message time is allowed. A present one must fall within MAX_TIME_SKEW_MILLIS
	    // of the local clock: a server 2 hours ahead (7,200,000 ms) passes, while 2 hours 10
	    // minutes ahead (7,800,000 ms) fails.
	    if (sendTime != null) {
	    	long currentTime = java.lang.System.currentTimeMillis();
	    	if ((Math.abs(sendTime.getTime() - currentTime)) > MAX_TIME_SKEW_MILLIS) {
	    		throw new EntrustPKIXCMPException("There is more than a " + MAX_TIME_SKEW_MILLIS + " millisecond time difference between the client and the server");
	    	}
	    }

	    // Compare the transaction ID if it is included
	    byte[] headerTransactionId = header.getTransactionID();

	    // An absent transaction ID is accepted; a present one must equal the ID this client sent.
	    if (headerTransactionId != null) {
		if (!Arrays.equals(headerTransactionId, transactionId))
		    throw new EntrustPKIXCMPException("The transaction ID received does not match the transaction ID sent.");
	    }
            byte[] headerSenderNonce = header.getSenderNonce();

            // The server's nonce is saved so that the next header this client builds returns it as
            // the recipient nonce.
            if (headerSenderNonce != null) {
                recipientNonce = headerSenderNonce;
            }

	    // Compare the recipient nonce if it is included
	    byte[] headerRecipNonce = header.getRecipNonce();

	    // If present, the recipient nonce must echo the request's sender nonce, which ties this
	    // response to that request.
	    if (headerRecipNonce != null) {
                if (!Arrays.equals(headerRecipNonce, senderNonce)) {
                    throw new EntrustPKIXCMPException("The recipient nonce received does not match the sender nonce sent.");
                }
	    }
	}
	catch (EntrustPKIXCMPException emEx)
	{
	    throw new EntrustPKIXCMPException("Problem with received PKIHeader", emEx);
	}
    }

    /* Verifies the protection on a PKIX-CMP message. */
    private void verifyProtection(PKIMessage message, SecureStringBuffer authCode,
            ValidationInfo certVerifier) throws EntrustPKIXCMPException
    {
	// Get the header
	PKIHeader header = message.getHeader();

	// Get the sender name; must be a DirectoryName
        Name senderName;

	try
	{
	    // The sender must be a directoryName, or the cast fails; its name is later matched against
	    // the subjects of CA certificates.
	    GeneralName sender = header.getSender();
	    senderName = (Name)sender.getName();
	}
	catch (Exception e)
	{
	    throw new EntrustPKIXCMPException("The sender of the message must be a 'directoryName'");
	}

	// Classify the certificates
        classifyCertificates(message.getExtraCerts(), header.getSenderKID(), senderName);

        // Get ProtectionAlgorithm and Protection
	try
        {
	    // Both the protection algorithm and the protection value are required, whichever kind of
	    // protection is then checked.
	    AlgorithmID algId = header.getProtectionAlg();
	    if (algId == null)
		throw new EntrustPKIXCMPException("Response does not contain a protection algorithm");

	    byte[] protection = message.getProtection();
	    if (protection == null)
		throw new EntrustPKIXCMPException("Response was not protected");

	    // Create the byte[] to verify
	    PKIMessage msg = new PKIMessage(message.getHeader(), message.getBody());
	    byte[] msgBytes = DerCoder.encode(msg.toASN1Object());

	    // Validate the protection on the message
	    if (authCode != null)
	    {
		PasswordBasedMacParameterSpec pbmParams;

		try {
		    pbmParams = new PasswordBasedMacParameterSpec(algId.getParameters());
		}
		catch (CodingException e)
		{
		    throw new EntrustPKIXCMPException(
			"Protection algorithm identifier contains an invalid PBMParameter", e);
		}

		// An empty salt in the response means the salt sent in the request applies. The parameters
		// are rebuilt with protectionSalt and the response's one-way function, iteration count and
		// MAC.
		if (pbmParams.getSalt().length == 0)	// Use the salt sent in the request
		{
		    pbmParams = new PasswordBasedMacParameterSpec(protectionSalt,
			pbmParams.getOwf(), pbmParams.getIterationCount(), pbmParams.getMac());
		    algId = new AlgorithmID(PASSWORD_BASED_MAC_OID);
		    algId.setParameters(pbmParams.toASN1Object());
		}

		byte[] calculatedMac = null;

		try {
		    calculatedMac = computeMac(msgBytes, authCode.toUSASCIIByteArray(), algId);
		}
		catch (EntrustPKIXCMPException e)
		{
		    throw new EntrustPKIXCMPException(
			"Error occured while recalculatiing the MAC on the response", e);
		}

		// Any difference between the recomputed MAC and the received one rejects the response.
		if (!Arrays.equals(calculatedMac, protection))
		    throw new EntrustPKIXCMPException("Response has been tampered");
	    }

	    // Signature checking needs the verification certificate found by classifyCertificates. Its
	    // key checks the signature with the header's algorithm, and the certificate itself must
	    // then validate through the verifier's certificate store.
	    if (certVerifier != null)
	    {
		if (cmpVerificationCertificate == null)
		    throw new EntrustPKIXCMPException("Response does not contain a CMP verification certificate");

		// Verify the signature
		verifySignature(msgBytes, algId, protection, cmpVerificationCertificate.getPublicKey());

		// Validate the certificate that created the signature
		try {
		    certVerifier.getCertificateStore().validate(cmpVerificationCertificate);
		}
		catch (CertificationException e) {
		    throw new EntrustPKIXCMPException("Could not validate the a CMP verification certificate '" +
			cmpVerificationCertificate.getSerialNumber() + "' that signed the message", e);
		}
	    }

        }
	catch (EntrustPKIXCMPException emEx)
	{
	    throw new EntrustPKIXCMPException("The protection on the response could not be verified", emEx);
	}
 	return;
    }

    /**
     * Status 0 (accepted) and 1 (granted with modifications) pass; any other status throws with
     * the status text.
     */
    void checkStatus(PKIStatusInfo status) throws EntrustPKIXCMPException
    {
	int failInfo = status.getStatus();
	// 0 = accepted, 1 = granted with modifications
	if ((failInfo != 0) && (failInfo != 1))
	{
		throw new EntrustPKIXCMPException("The certificate request was not granted, the " +
		"following status information was returned: " + status.toMessageString());
	}
    }

    /**
     * Encodes, traces and writes one message; writeMessage opens a new session for it unless it is
     * a confirmation or an error.
     */
    void sendMessage(PKIMessage request)
	throws EntrustPKIXCMPException
    {
	// Get the body
	int requestType = request.getBody().getType();
	byte[] requestBytes = DerCoder.encode(request.toASN1Object());

	traceMessage(requestBytes, requestType);

	writeMessage(requestBytes, requestType);
    }

    /**
     * Reads one response from the transport, decodes it as a PKIMessage and traces it under its
     * body type; read and decode failures are both wrapped with a message.
     */
    PKIMessage receiveMessage()
	throws EntrustPKIXCMPException
    {
	// Get the body
	byte[] replyBytes = null;
	try
	{
	    replyBytes = transport.readPKIXCMPResponse(true);
	}
	catch (Exception ex)
	{
	    throw new EntrustPKIXCMPException("Failed receiving PKIX-CMP message", ex);
	}

        PKIMessage reply;

	try
	{
	    reply = new PKIMessage(DerCoder.decode(replyBytes));
	}
	catch (CodingException ex)
	{
	    throw new EntrustPKIXCMPException(
		"Error occured while ANS1 decoding PKIX-CMP response: " + ex.getMessage(), ex);
	}

	traceMessage(replyBytes, reply.getBody().getType());

	return reply;
    }

    /**
     * Frames a message as a 4-byte big-endian length, one opcode byte and the DER bytes, where the
     * length also counts the opcode. For example, a 300-byte message gives a length of 301, prefix
     * bytes 00 00 01 2D, then the opcode, 305 bytes in all.
     */
    void writeMessage(byte[] msgBytes, int msgType)
	throws EntrustPKIXCMPException
    {
	// Every message except a confirmation (19) or an error (23) starts a new
	// session with the opcode 0x00
	byte opCode;
	// Confirmations (19) and errors (23) stay on the session already open; every other type begins
	// a new session first.
	if (msgType != 19 && msgType != 23)
	{
	    opCode = NO_OP_FLAG;
	    transport.beginNewSession();
	}
	else
	{
	    opCode = ACTION_FLAG;
	}

	int msgLength = msgBytes.length;
	byte[] cmpMsgBytes = new byte[4+msgLength+1];

	// Big-endian length (message plus opcode), then the opcode
	int transmissionLength = msgLength + 1;
	cmpMsgBytes[0] = (byte)(transmissionLength >>> 24);
	cmpMsgBytes[1] = (byte)(transmissionLength >>> 16);
	cmpMsgBytes[2] = (byte)(transmissionLength >>> 8);
	cmpMsgBytes[3] = (byte)(transmissionLength);
	cmpMsgBytes[4] = opCode;

	System.arraycopy(msgBytes, 0, cmpMsgBytes, 5, msgLength);

	OutputStream connOutput;
	try
	{
	    connOutput = transport.getOutputStream();
	    connOutput.write(cmpMsgBytes);
	    connOutput.flush();

	    return;			// Message sent OK
	}
	catch (IOException ex)
	{
		throw new EntrustPKIXCMPException("Failed sending PKIX-CMP message", ex);
	}
	catch (NullPointerException ex)
	{
	    // A null output stream from the transport ends up here and is reported as a connection
	    // that is not open.
	    throw new EntrustPKIXCMPException(
		"The connection with the Security Manager is not open; " +
		"IP/port may be invalid or the Security Manager may not be running");
	}
    }

    //
    //
    //	Utility Methods
    //
    //

    /** Creates a Message Authentication Code (MAC) over data using a key
        derived from the authentication code. */
    byte[] computeMac(byte[] msgBytes, byte[] authCodeBytes, AlgorithmID algId)
	throws EntrustPKIXCMPException
    {
	// Derives the key by hashing the authentication code bytes followed by the salt with the
	// one-way function for the iteration count, then taking as many output bytes as the MAC's key
	// needs. That key MACs the message. The authCodeBytes array passed in is wiped in the finally
	// block, so callers must not use it again.
	int authCodeLength = authCodeBytes.length;
	byte[] tempAuthCode = null;
	int passwordLength = 0;
	byte[] passwordByteArray = null;
	ExtendedHasher passwordHasher = null;

	try
	{
	    // Verify the algorithm
	    if (!algId.getAlgorithm().equals(PASSWORD_BASED_MAC_OID))
		throw new EntrustPKIXCMPException("Invalid algorithm identifier, must be a 'passwordBasedMac'");

	    // Get the parameters
	    PasswordBasedMacParameterSpec pbmParams;
	    try {
		pbmParams = new PasswordBasedMacParameterSpec(algId.getParameters());
	    }
	    catch (CodingException ce)
	    {
		throw new EntrustPKIXCMPException("Invalid passwordBasedMac algorithm parameters, must be 'pbmParameters'", ce);
	    }

	    byte[] salt = pbmParams.getSalt();
	    int saltLength = salt.length;

	    // passsword <- passwdBytes + salt
	    tempAuthCode = new byte[authCodeLength+saltLength];
	    // For example, a 10-byte code and a 10-byte salt make a 20-byte hash input, with the code
	    // first.
	    System.arraycopy(authCodeBytes, 0, tempAuthCode, 0, authCodeLength);
	    System.arraycopy(salt, 0, tempAuthCode, authCodeLength, saltLength);

	    // Instantiate OWF
	    try {
		passwordHasher = new ExtendedHasher(pbmParams.getOwf().getMessageDigestInstance());
	    }
	    catch (NoSuchAlgorithmException nsaEx)
	    {
		throw new EntrustPKIXCMPException(
		    "Unknown digest algorithm (one-way function) specified in the passwordBasedMac algorithm parameters", nsaEx);
	    }

	    // Do the hashing
	    passwordHasher.setInput(tempAuthCode);

            AlgorithmID algorithm = pbmParams.getMac();
            passwordByteArray = null;
            AlgorithmParameterSpec algParams = null;
	    
	    // Get the algorithm parameters
	    try {
		algParams = algorithm.getAlgorithmParameterSpec();
	    }
	    catch (InvalidAlgorithmParameterException iapEx)
	    {
		throw new EntrustPKIXCMPException(
		    "Unsupported mac algorithm parameters found in " +
		    "passwordBasedMac algorithm parameters", iapEx);
	    }

			// Computed the derived key inside the if statements below
			 if (algorithm.equalOIDs(AlgorithmID.MacAlgs.cast5MAC)) {
			    // The CAST-128 key length comes from its parameters in bits divided by 8, so 128
			    // bits gives 16 bytes; parameters of another type keep the default of 16.
			    int keyLength = 16;
			    try {
				keyLength = ((CAST128MacParameterSpec)algParams).getKeyLength() / 8;
			    }
			    catch (ClassCastException cce) {
			    }
			    passwordByteArray = passwordHasher.getOutput(keyLength, pbmParams.getIterationCount());
			 }
			 else if (algorithm.equalOIDs(AlgorithmID.MacAlgs.desEDEMAC)) {
			     // DES-EDE takes a 24-byte key and single DES an 8-byte key; any other MAC
			     // algorithm is rejected.
			     passwordByteArray = passwordHasher.getOutput(24, pbmParams.getIterationCount());
			 }
			 else if (algorithm.equalOIDs(AlgorithmID.MacAlgs.desMAC)) {
			     passwordByteArray = passwordHasher.getOutput(8, pbmParams.getIterationCount());
			 }
			 else
			 throw new EntrustPKIXCMPException(
			   "Unsupported mac algorithm found in the " +
			   "passwordBasedMac algorithm parameters: " + algorithm.toMessageString());

	   // Create the password secret key
	    SecretKey passwordKey = new SecretKey(passwordByteArray,
			algorithm.getJCAKeyName());

	    // Mac the message
	    Mac mac = algorithm.getMacInstance();
	    // The MAC's own parameters, taken from the passwordBasedMac parameters, are passed to init
	    // along with the derived key.
	    mac.init(passwordKey, algParams);
	    return mac.doFinal(msgBytes);
	}
	catch (EntrustPKIXCMPException emEx)
	{
	    throw new EntrustPKIXCMPException("MAC creation failed", emEx);
	}
	catch (GeneralSecurityException gsEx)
	{
	    throw new EntrustPKIXCMPException("MAC creation failed", gsEx);
	}
	finally	// Remove all sensitive information from memory
	{
            // Runs on success and failure alike, wiping the caller's code bytes, the combined
            // input and the hasher state.
            SecureUtils.wipe(authCodeBytes);
            authCodeBytes = null;
            authCodeLength = 0;

            SecureUtils.wipe(tempAuthCode);
            tempAuthCode = null;

	    passwordLength = 0;

            if (passwordHasher != null)
                passwordHasher.wipe();
	}
    }

    /** Signs some data using a specified key. */
    static byte[] signData(byte[] msgBytes, PrivateKey key)
	throws EntrustPKIXCMPException
    {
	try
	{
        // The signature algorithm comes from the upper-cased key algorithm through
        // SIGNATURE_ALGORITHMS, so an unknown algorithm fails before any signing starts.
        String keyAlgorithm = key.getAlgorithm().toUpperCase();
	AlgorithmID signAlgId = (AlgorithmID)SIGNATURE_ALGORITHMS.get(keyAlgorithm);

        if (signAlgId == null)
        {
            throw new EntrustPKIXCMPException("Unsupported signing key: '" +
                keyAlgorithm + "' is not support for signing");
        }
        Signature signature = null;
        try {
            signature = signAlgId.getSignatureInstance();
        }
        catch (NoSuchAlgorithmException e) {
            throw new EntrustPKIXCMPException("Unsupported digital signature algorithm '" +
            signAlgId.toMessageString() + "'", e);
        }
        try {
	    // Keys of the private key type tested here are wrapped in a ConfinedKey before initSign;
	    // any other key is passed unchanged.
	    if (key instanceof EntrustPrivateKey)
		signature.initSign(new ConfinedKey((EntrustPrivateKey)key));
	    else
		signature.initSign(key);
        }
        catch (GeneralSecurityException e) {
            throw new EntrustPKIXCMPException("Signing key is not valid or not appropriate for the indicated " +
            	                            "digital signature algorithm", e);
        }
	    signature.update(msgBytes);

	    return signature.sign();
	}
	catch (EntrustPKIXCMPException emEx)
	{
	    throw new EntrustPKIXCMPException("Unable to sign data", emEx);
	}
        catch (SignatureException e) {
            throw new EntrustPKIXCMPException("Unable to sign data", e);
        }
    }

    /** Verifies a signature created over some data with a specified key. */
    private void verifySignature(byte[] msgBytes, AlgorithmID algId,
        byte[] signature, PublicKey publicKey)
	    throws EntrustPKIXCMPException
    {
	try
	{
        Signature signatureInstance = null;

        try {
            signatureInstance = algId.getSignatureInstance();
        }
        catch (NoSuchAlgorithmException e) {
            throw new EntrustPKIXCMPException("Unsupported digital signature algorithm '" +
            algId.toMessageString() + "'", e);
        }
        try {
            signatureInstance.initVerify(publicKey);
        }
        catch (InvalidKeyException e) {
            throw new EntrustPKIXCMPException("Verification key is not valid or not appropriate for the indicated" +
                                            " digital signature algorithm", e);
        }
	    signatureInstance.update(msgBytes);

        // A false result becomes an exception, so returning normally means the signature matched.
        boolean isOK = signatureInstance.verify(signature);
        signatureInstance = null;

        if (!isOK)
            throw new EntrustPKIXCMPException("Signed data has been modified");
        }
        catch (SignatureException e) {
            throw new EntrustPKIXCMPException("Unable to verify signature", e);
        }
        catch (EntrustPKIXCMPException emEx)
        {
            throw new EntrustPKIXCMPException("Unable to verify signature", emEx);
        }

    }

    /** Decrypts a value using a specified private key. */
    static byte[] decryptValue(EncryptedValue encVal, PrivateKey privateKey)
            throws EntrustPKIXCMPException
    {
	// Works in two steps: the wrapped symmetric key is decrypted with the private key, then the
	// value is decrypted with that symmetric key.
	return decryptContent(encVal, decryptSymmetricKey(encVal, privateKey));
    }

    static byte[] decryptSymmetricKey(EncryptedValue encValue, PrivateKey privateKey)
            throws EntrustPKIXCMPException
    {
	try
	{
	    AlgorithmID encSymmKeyAlg = encValue.getSymmAlg();
	    byte[] encSymmKeyBytes = encValue.getEncSymmKey();

	    // Both the symmetric algorithm and the encrypted key must be present before any decryption
	    // is tried.
	    if (encSymmKeyAlg == null)
		throw new EntrustPKIXCMPException("'symmAlg' was not set, but required for decryption");
	    if (encSymmKeyBytes == null)
		throw new EntrustPKIXCMPException("'encSymmKey' was not set, but required for decryption");

	    try {
            Cipher cipher;
            // A cipher named after the private key's algorithm is requested from the named
            // provider first, and from any provider if that fails.
            try {
                // Get the Entrust Cipher instance, if that fails use any provider
                cipher = Cipher.getInstance(privateKey.getAlgorithm(), "Entrust");
            }
            catch (GeneralSecurityException gse) {
                cipher = Cipher.getInstance(privateKey.getAlgorithm());
            }
		cipher.init(Cipher.DECRYPT_MODE, privateKey);

		return cipher.doFinal(encSymmKeyBytes);
	    }
	    catch (GeneralSecurityException gsEx)
	    {
		throw new EntrustPKIXCMPException("Unable to decrypt 'encSymmKey'", gsEx);
	    }
	}
	catch (EntrustPKIXCMPException emEx)
	{
	    throw new EntrustPKIXCMPException("Unable to decrypt EncryptedValue", emEx);
	}
    }

    static byte[] decryptContent(EncryptedValue encValue, byte[] symmKeyBytes)
            throws EntrustPKIXCMPException
    {
	AlgorithmID encValueAlg = encValue.getSymmAlg();
	byte[] encValueBytes = encValue.getEncValue();

	if (encValueAlg == null)
      throw new EntrustPKIXCMPException("'symmAlg' was not set, but required for decryption");

	try {
	    // The secret key type, the cipher and its parameters all come from the symmetric algorithm
	    // identifier.
	    SecretKey symmKey = new SecretKey(symmKeyBytes, encValueAlg.getJCAKeyName());
	    Cipher cipher = encValueAlg.getCipherInstance();
	    cipher.init(Cipher.DECRYPT_MODE, symmKey, encValueAlg.getAlgorithmParameterSpec());

	    return cipher.doFinal(encValueBytes);
	}
	catch (GeneralSecurityException gsEx)
	{
	    throw new EntrustPKIXCMPException("Unable to decrypt 'encValue'", gsEx);
	}
    }

    /** Generates a key pair. */
    static KeyPair generateKeyPair(String keyAlgorithm, int keySize, AlgorithmParameterSpec params)
	    throws GeneralSecurityException
    {
       // Prefers the named provider and falls back to any provider. When a parameter spec is
       // given, it decides the key parameters and keySize is not used.
       KeyPairGenerator kpg = null;
       try {
	    // Prefer the Entrust provider
	    kpg = KeyPairGenerator.getInstance(keyAlgorithm, "Entrust");
       }
       catch (GeneralSecurityException gse) {
	    // Fall back to any provider
            kpg = KeyPairGenerator.getInstance(keyAlgorithm);
       }

	if (params == null) {
	    kpg.initialize(keySize);
        }
       else {
	    kpg.initialize(params);
        }

       return kpg.generateKeyPair();
    }

    /** Clears the sessions state variables . */
    void clearSessionState()
    {
	// Drops the current transaction's credentials and ends the session; server-supplied data, the
	// DNs, the nonces and the transaction ID stay.
	if (referenceNumber != null)
	{
	    referenceNumber.wipe();
	    referenceNumber = null;
	}

	if (authCode != null)
	{
	    authCode.wipe();
	    authCode = null;
	}

	signingKey = null;
	signingCertificate = null;
	certVerifier = null;

	transport.endSession();
    }

    /** Builds a private key from the input algorithm and private key data. */
    PrivateKey buildPrivateKey(byte[] keyData, String keyAlgorithm)
	throws InvalidKeyException
    {
	// Algorithm names match without regard to case; anything other than RSA, DSA or ECDSA is
	// rejected.
	if (keyAlgorithm.equalsIgnoreCase("RSA"))
	    return new RSAPrivateKey(keyData);
        else if (keyAlgorithm.equalsIgnoreCase("DSA"))
            return new DSAPrivateKey(keyData);
        else if (keyAlgorithm.equalsIgnoreCase("ECDSA"))
            return new ECDSAPrivateKey(keyData);
        else
	    throw new InvalidKeyException(
		"Unsupported algorithm: found = '" + keyAlgorithm + ", supported = 'RSA' 'DSA' 'ECDSA'");
    }


    /** Returns the signature algorithm for the algorithm of the given key. */
    static AlgorithmID getSignatureAlgorithm(Key key)
	throws EntrustPKIXCMPException
    {
	// Matches the key's algorithm name exactly, case included; each supported name maps to the
	// same SHA-1 signature algorithm that SIGNATURE_ALGORITHMS holds for it.
	String algorithm = key.getAlgorithm();

	// Set the algorithm identifier as a signature algorithm
	if (algorithm.equals("RSA"))
	    return AlgorithmID.SignatureAlgs.sha1WithRSAEncryption;
	else if (algorithm.equals("DSA"))
	    return AlgorithmID.SignatureAlgs.dsaWithSHA1;
	else if (algorithm.equals("ECDSA"))
	    return AlgorithmID.SignatureAlgs.ecdsaWithSHA1;
	else
	    throw new EntrustPKIXCMPException(
		"Unsupported signing algorithm: found = '" + algorithm + ", supported = 'RSA' 'DSA' 'ECDSA'");
    }


    private byte[] getSubjectKeyId(X509Certificate cert)
        throws EntrustPKIXCMPException
    {
	try {
	    // Any exception while reading the extension is reported as a failure to extract the key
	    // ID.
	    SubjectKeyIdentifier skid = (SubjectKeyIdentifier)cert.getExtension(SubjectKeyIdentifier.oid);

	    return skid.get();
	}
	catch (Exception e) {
	    throw new EntrustPKIXCMPException("Unable to extract keyID from the certificate", e);
	}
    }

    /**
     * Creates a key pair.
     */
    abstract KeyPair generateProtocolKeyPair(boolean backupKeyPair)
     	throws EntrustPKIXCMPException;

     // Clears the information received from the Security Manager
    void resetState() {
	// Clears only what the server sent in an earlier transaction; the credentials, nonces and
	// transaction ID are left for the caller to set.
	clientSettings = null;
	caProtEncCert = null;
	certTypeSettings = null;
	certType = null;
	roleId = null;
	eventIdentifier = null;
	eventInfo = null;
	capabilities = null;
	capabilityList = null;
	certList = null;
	immediateCaCertificate = null;
	secondCaCertificate = null;
	otherCertificates = null;


    }

    void traceMessage(byte[] msgBytes, int msgType)
    {
    	// Writes nothing unless basic tracing is enabled.
    	if (!(TRACE_LOG.isBasicTraceEnabled())) return;

	String traceFileName = null;

	// Files go to the current directory, named by the body type name and the counter, so a request
	// and its response share one number.
	traceFileName = PKIBody.typeName[msgType] + traceFileCounter + ".bin";

	try
	{
	    // I/O failures are ignored so that tracing does not interrupt the exchange.
	    FileOutputStream traceFile = new FileOutputStream(traceFileName);

	    traceFile.write(msgBytes);
	    traceFile.flush();

	    traceFile.close();
	}
	catch (IOException ex)
	{
	}

	// A new trace file number after a confirmation (19), general response (22) or error (23)
	if ((msgType == 19) || (msgType == 22) ||
	    (msgType == 23))
	{
	    // Advances after a confirmation (19), a general response (22) or an error (23). For
	    // example, a general message and its response are both numbered 1 and the next request
	    // gets 2; the counter is static, so all instances share it.
	    traceFileCounter++;
	}
    }
}
