/*
 * Runs certificate-management exchanges for an administrator acting for another user. It builds
 * CMP-style requests, sends them through the inherited transport and turns each reply into key
 * material in certList. sendAdminGeneralMessage must succeed first and set state 2, which key
 * update, certificate-store synchronization and complete user export each check before they build,
 * send and parse their own request. While an RA signing key is held, the general message and the
 * requests from buildCertRequestMessage, key update and sync carry a signed proof-of-RA header
 * entry. Nonces, transaction ID, signer and encCertPop are per-exchange fields that
 * buildConfirmation and buildError reuse. A separate exchange fetches and verifies an event
 * certificate and reads a 4-bit event indicator from it.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.asn1.cmpv1.CertOrEncCert;
import com.solrator.toolkit.asn1.cmpv1.CertRepMessage;
import com.solrator.toolkit.asn1.cmpv1.CertResponse;
import com.solrator.toolkit.asn1.cmpv1.CertifiedKeyPair;
import com.solrator.toolkit.asn1.cmpv1.ErrorMsgContent;
import com.solrator.toolkit.asn1.cmpv1.InfoTypeAndValue;
import com.solrator.toolkit.asn1.cmpv1.KeyRecRepContent;
import com.solrator.toolkit.asn1.cmpv1.PKIBody;
import com.solrator.toolkit.asn1.cmpv1.PKIHeader;
import com.solrator.toolkit.asn1.cmpv1.PKIMessage;
import com.solrator.toolkit.asn1.cmpv1.PKIStatusInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertDefnList;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertHash;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertTypeAndDefn;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEncCertPOP;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventCertificate;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventIdentifier;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventList;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventReason;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventVerCert;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustNewCertDefn;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustProofOfRA;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustProofOfRAInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustReqReason;
import com.solrator.toolkit.asn1.crmf.AttributeTypeAndValue;
import com.solrator.toolkit.asn1.crmf.CertId;
import com.solrator.toolkit.asn1.crmf.CertReqMsg;
import com.solrator.toolkit.asn1.crmf.CertRequest;
import com.solrator.toolkit.asn1.crmf.CertTemplate;
import com.solrator.toolkit.asn1.crmf.Controls;
import com.solrator.toolkit.asn1.crmf.EncryptedValue;
import com.solrator.toolkit.asn1.crmf.POPOSigningKey;
import com.solrator.toolkit.asn1.crmf.ProofOfPossession;
import com.solrator.toolkit.asn1.crmf.regCtrl.OldCertId;
import com.solrator.toolkit.asn1.crmf.regCtrl.PKIArchiveOptions;
import com.solrator.toolkit.asn1.crmf.regCtrl.ProtocolEncrKey;
import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.EntrustPKIXCMPException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.util.ManagerTransport;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.CertVerifier;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.policies.EntrustCertDefnSettings;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;
import iaik.x509.attr.AttributeCertificate;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.ExtendedKeyUsage;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * This class implements the PKIX-CMP client for an Administrator.
 * 
 */
@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
class RaPkixCmpClient extends CredentialData
{
    //
    // Constants
    //

    private static final EntrustCertTypeAndDefn defaultCertTypeAndDefn;
    // Builds the fallback type-and-definition once per class load: an "Unknown" identifier with
    // value zero serves as both the certificate definition and the certificate type.
    // extractKeyRecResponses uses it when the server's definition list names a returned
    // certificate but gives no type and definition for it, so that certificate is still processed
    // instead of being rejected.
    static
    {
        EntrustCertInfoId unknown = new EntrustCertInfoId("Unknown", BigInteger.ZERO);
        defaultCertTypeAndDefn = new EntrustCertTypeAndDefn(unknown);
        defaultCertTypeAndDefn.setCertTypeId(unknown);
    }

    // Digest algorithm passed to every proof of RA that addProofOfRA builds; its name appears in
    // the error raised when no provider implements it.
    private static final AlgorithmID proofOfRaHashAlg = AlgorithmID.MessageDigestAlgs.id_sha1;

    // Extended key usage purpose that verifyEventVerificationCert requires an event verification
    // certificate to list; a certificate without it is rejected before the issuer and
    // basic-constraints checks run.
    private static ObjectID eventSigningOid = new ObjectID("2.16.840.1.114027.40.3", "entrustEventSigning");

    //
    // Instance variables
    //
    
    private PrivateKey raSigningKey;

    // Paired with raSigningKey, this switches on administrator-authenticated behaviour:
    // addProofOfRA adds nothing unless both are set, and only the User constructor sets them,
    // rejecting a user who lacks either.
    private X509Certificate raVerificationCert;
    
    // Verifier taken from the RA user; sendAdminGeneralMessage installs it as the inherited
    // certVerifier, which the later exchanges pass to response validation. Nothing here checks it
    // for null.
    private CertVerifier raCertVerifier;

    // Indicator read from the event certificate by the last successful event-server status
    // exchange; reset clears it, so it stays null until requestEventServerStatus completes.
    private BigInteger eventIndicator;

    // Set only when the event server itself returns a verification certificate; if the caller
    // supplied one and the server returned none, this stays null even after a successful status
    // exchange.
    private X509Certificate eventVerificationCert;

    // Collects hashes of encrypted certificates that this client decrypted, each tagged with a
    // request ID. Every request builder clears it, addEncCertHash fills it while a response is
    // parsed, and buildConfirmation puts it in the confirmation header.
    private EntrustEncCertPOP encCertPop; // client nobackup enc cert pop


    //
    // Constructors
    //

    /**
     * Constructs a PKIX-CMP client for an Administrator in preparation to
     * communicate with a PKIX-CMP Authority.
     * 
     */
    RaPkixCmpClient()
    {
    }

    /**
     * Constructs a PKIX-CMP client for an Administrator in preparation to
     * communicate with a PKIX-CMP Authority.
     * 
     * @param transport
     *            Used to transport data between the underlying layers of this
     *            client and the authority
     */
    RaPkixCmpClient(ManagerTransport transport)
    {
        super(transport);
    }

    /**
     * Constructs a PKIX-CMP client for an Administrator in preparation to
     * communicate with a PKIX-CMP Authority.
     * 
     * @param transport
     *            Used to transport data between the underlying layers of this
     *            client and the authority
     * @param u
     *            The administrator's credentials; the administrator's
     *            certificate contains the policy used to generate all requests
     *            and parse the responses
     */
    RaPkixCmpClient(ManagerTransport transport, User u)
    {
        this(transport);

        if (u == null)
        {
            throw new IllegalArgumentException("An RA user is required (cannot be null)");
        }

        // A logged-out user is reported as IllegalArgumentException, the same type as the
        // null-user and missing-key checks, so callers handle one failure type for every unusable
        // user.
        try
        {
            raSigningKey = u.getSigningKey();
            raVerificationCert = u.getVerificationCertificate();
            raCertVerifier = (CertVerifier) u.getCertVerifier();
        }
        catch (UserNotLoggedInException e)
        {
            throw new IllegalArgumentException("The RA user must be logged in");
        }

        // Only the key and certificate are mandatory; addProofOfRA and the RA-verified proof of
        // possession depend on them, while a null verifier is accepted.
        if ((raSigningKey == null) || (raVerificationCert == null))
        {
            throw new IllegalArgumentException("The RA user does not have a signing/verification key/certificate");
        }
    }


    //
    // General Message implementation
    //

    void sendAdminGeneralMessage(Name userDN, Name caDN,
            EntrustEventIdentifier eventIdentifier) throws EntrustPKIXCMPException
    {
        // raSigningKey is null only when the no-argument or transport-only constructor was used;
        // such an instance can't run this administrator exchange.
        if (raSigningKey == null)
        {
            throw new EntrustPKIXCMPException("An administrator protected General Message "
                    + "transaction can only be done when PKIX-CMP has be initialized to "
                    + "operate in Administrator Authenticated (AA) mode");
        }
        
        if (userDN == null)
        {
            throw new IllegalArgumentException("'userDN' cannot be null");
        }
        if (caDN == null)
        {
            throw new IllegalArgumentException("'caDN' cannot be null");
        }

        // preparation for new message
        reset();
        // The RA key is not used as the message signer: clearing signingKey and signingCertificate
        // leaves later requests to be signed only with a key passed in explicitly. userDN, caDN
        // and eventIdentifier are kept for the headers of the key update, sync, export,
        // confirmation and error messages; those builders call toASN1Object on eventIdentifier, so
        // it must be set here for them.
        signingKey = null;
        signingCertificate = null;
        certVerifier = raCertVerifier;
        this.userDN = userDN;
        this.caDN = caDN;
        this.eventIdentifier = eventIdentifier;
        // no protection for RA request
        referenceNumber = null;
        // With referenceNumber and authCode both null, buildConfirmation and buildError take their
        // signed-header branch and protect the message with signingKey, or not at all if it is
        // null.
        authCode = null;
        
        PKIMessage genMsg = null;
        PKIMessage genRep = null;
        try
        {
            // The proof of RA is attached to this message's header after building and before
            // sending, so it is computed over the finished header and body.
            genMsg = buildRequest(null, null, null, null, userDN, caDN, null);
            
            addProofOfRA(genMsg.getHeader(), genMsg.getBody());
            // validateResponse, after the inherited checks, also requires the server to advertise
            // proof-of-RA support, so a server without it ends up in the fallback below even when
            // the exchange itself went through.
            sendMessage(genMsg);

            // Receive response
            genRep = receiveMessage();

            // validation does not require secrets or key material
            validateResponse(genMsg, genRep, null, certVerifier);
        }
        catch (EntrustPKIXCMPException e)
        {
            // Fallback diagnosis: the failed session is closed and a fresh client without an RA
            // key sends an ordinary general message signed with the administrator's own key,
            // naming the administrator's subject as the user. Its outcome only chooses which error
            // to throw; this path never returns normally.
            transport.endSession();

            // Built without a User, so it holds no RA key and its validateResponse skips
            // checkProofOfRASupport.
            RaPkixCmpClient raPkixCmpClient = new RaPkixCmpClient(transport);
            try // regular general message (for initialized user)
            {
                // If this ordinary general message also fails, the chained error says that both
                // attempts failed.
                raPkixCmpClient.requestGeneralMessageWithKey(raSigningKey, raVerificationCert,
                        raCertVerifier, (Name)raVerificationCert.getSubjectDN(), caDN, null);
            }
            catch (EntrustPKIXCMPException ex)
            {
                throw new EntrustPKIXCMPException(
                        "PKIX-CMP error during the Administrator protected "
                                + "General Message for an initialized user; "
                                + "attempted a regular General Message for an "
                                + "initialized user which also failed", ex);
            }
            finally
            {
                // Runs whether or not the fallback message succeeded, so this client's session
                // state is cleared before either error is thrown.
                clearSessionState();
            }
            
            // the regular general message worked, then try to
            // determine if the server does not support proof of RA
            
            // check with information collected from regular general message
            try
            {
                // Reads the fallback client's capabilities: if the server lacks signed proof-of-RA
                // support, that explanation becomes the cause of the thrown error; if it claims
                // support, control falls through and the original failure is rethrown.
                raPkixCmpClient.checkSignedProofOfRASupport();
            }
            catch (EntrustPKIXCMPException ex)
            {
                throw new EntrustPKIXCMPException(
                        "PKIX-CMP error during the Administrator protected "
                                + "General Message for an initialized user", ex);
            }
            
            // determination failed so report original error
            throw new EntrustPKIXCMPException(
                    "PKIX-CMP error during the Administrator protected "
                            + "General Message for an initialized user", e);
        }

        // clean up, preparation for possible pending key/certificate pickup
        transport.endSession();

        //
        // Update Client state (initialized)
        //
        state = 2;
    }

    // Key update for the user named in the last administrator general message; each non-null value
    // of results becomes one certificate request. When initSigningKey or initSigningCert is null,
    // the signer left by sendAdminGeneralMessage stays, and that method nulls it, so the request
    // then goes unsigned and relies on the proof of RA. The public half of the protocol-encryption
    // pair goes into the header; the private half is handed to the response parser for
    // server-generated keys.
    void requestKeyUpdate(Map results, PrivateKey initSigningKey,
            X509Certificate initSigningCert,
            PublicKey cpecKey, PrivateKey cpePrivKey)
            throws EntrustPKIXCMPException
    {
        // Within this class only sendAdminGeneralMessage sets state 2; this exchange moves it to 4
        // once the request is sent.
        if (state != 2)
        {
            throw new IllegalStateException("Before a Key Update/Certification "
                    + "transaction can be done, a General Message transaction "
                    + "for an initialized user must be successfully completed");
        }

        if (initSigningKey != null && initSigningCert != null)
        {
            signingKey = initSigningKey;
            signingCertificate = initSigningCert;
        }

        // Checked after the signer fields are replaced, so a call rejected here still leaves the
        // new signing key and certificate in place.
        if (results == null)
        {
            throw new IllegalArgumentException(
                    "The certificate request information cannot be null");
        }
        else if (results.isEmpty())
        {
            // Unlike complete user export, an empty map is refused. A map whose values are all
            // null passes this check but yields a key-update body with no requests, since the
            // key-update builder adds no placeholder.
            throw new IllegalArgumentException(
                    "The certificate request information must contain at least one request");
        }

        PKIMessage certRequest = null;
        PKIMessage certResponse = null;

        // Send the certification request
        try
        {
            certRequest = buildKeyUpdateMessage(
                     results, signingKey, signingCertificate, cpecKey);
            // A failure while building or sending only clears the session state; no error message
            // goes back to the server, unlike failures after this point.
            sendMessage(certRequest);
        }
        catch (EntrustPKIXCMPException e)
        {
            clearSessionState();
            throw new EntrustPKIXCMPException("PKIX-CMP error during Key Update/Certification", e);
        }
        // certifying
        state = 4;

        // Receive response
        try
        {
            // state already reads 4 when receiving starts, so it stays 4 if receiving or parsing
            // fails. Parse failures are reported to the server with sendError unless the exception
            // marks the error as coming from the authority itself, and in both cases the session
            // state is cleared.
            certResponse = receiveMessage();
            processCertResponseWithInfo(certRequest, certResponse, certVerifier,
                    results, cpePrivKey);
        }
        catch (EntrustPKIXCMPException e)
        {
            if (!e.causedBySecurityManagerError())
            {
                sendError(e.getMessageChain());
            }

            clearSessionState();
            throw new EntrustPKIXCMPException("PKIX-CMP error during Key Update/Certification", e);
        }
    }

    // Certificate-store synchronization sends one empty certificate request and parses every key
    // and certificate returned. Replies go through processCertResponse, which supplies an empty
    // injected map, so only server-generated pairs with a plaintext certificate and a returned
    // encrypted private key can be accepted; a new verification certificate, an encrypted
    // certificate or a certificate without a private key makes the parse fail.
    void requestCertStoreSync(PrivateKey initSigningKey,
            X509Certificate initSigningCert, PublicKey cpecKey,
            PrivateKey cpePrivKey) throws EntrustPKIXCMPException
    {

        if (state != 2)
        {
            throw new IllegalStateException("Before a Certificate Store "
                    + "Synchronization transaction can be done, a General Message transaction "
                    + "for an initialized user must be successfully completed");
        }
        else if (certTypeSettings == null) // pre 7.0 API for 7.x+ check
        {
            // createCertReqMsg and getProtocolKeyParams also read certTypeSettings without
            // checking it, so every path that builds injected requests depends on it being set.
            throw new IllegalStateException("A Certificate Store "
                    + "Synchronization transaction cannot be done with a "
                    + "pre-7.0 Entrust Security Manager");
        }

        if (initSigningKey != null && initSigningCert != null)
        {
            signingKey = initSigningKey;
            signingCertificate = initSigningCert;
        }

        PKIMessage certRequest = null;
        PKIMessage certResponse = null;

        // Send the certification request
        try
        {
            // No request map is needed: the body is always one empty certificate request, and the
            // protocol-encryption public key is mandatory.
            certRequest = buildCertStoreSyncMessage(signingKey, signingCertificate, cpecKey);
            sendMessage(certRequest);
        }
        catch (EntrustPKIXCMPException e)
        {
            clearSessionState();
            throw new EntrustPKIXCMPException(
                    "PKIX-CMP error during Certificate Store Synchronization", e);
        }
        // certifying
        state = 4;

        // Receive response
        try
        {
            certResponse = receiveMessage();
            processCertResponse(certRequest, certResponse, certVerifier, cpePrivKey);
        }
        catch (EntrustPKIXCMPException e)
        {
            if (!e.causedBySecurityManagerError())
            {
                sendError(e.getMessageChain());
            }

            clearSessionState();
            throw new EntrustPKIXCMPException(
                    "PKIX-CMP error during Certificate Store Synchronization", e);
        }
    }

    // Complete user export asks for the user's keys and certificates, optionally with injected
    // request info in results, and moves the state to 3 rather than 4 after sending. Replies are
    // parsed against results itself, so a returned verification certificate, encrypted
    // certificates and client-key certificates can be matched to injected entries. An empty map is
    // allowed: the builder then sends one empty certificate request.
    void requestCompleteUserExport(Map results, PrivateKey initSigningKey,
            X509Certificate initSigningCert, PublicKey cpecKey,
            PrivateKey cpePrivKey) throws EntrustPKIXCMPException
    {
        if (state != 2)
        {
            throw new IllegalStateException("Before a Complete User Export transaction "
                    + "can be done, a General Message transaction for an initialized "
                    + "user must be successfully completed");
        }
        else if (certTypeSettings == null) // pre 7.0 API for 7.x+ check
        {
            throw new IllegalStateException("A Complete User Export transaction "
                    + "cannot be done with a pre-7.0 Entrust Security Manager");
        }

        if (initSigningKey != null && initSigningCert != null)
        {
            signingKey = initSigningKey;
            signingCertificate = initSigningCert;
        }

        if (results == null)
        {
            throw new IllegalArgumentException(
                    "The certificate request information cannot be null");
        }

        PKIMessage certRequest = null;
        PKIMessage keyRecResponse = null;

        // Send the Complete User Export request

        try
        {
            // The export request is always signed with signingKey, and the signing certificate's
            // subject is the POP name for each injected request, so a usable signer must be in
            // place through initSigningKey/initSigningCert or an earlier assignment.
            certRequest = buildCompleteUserExportMessage(
                    results, signingKey, signingCertificate, cpecKey);
            sendMessage(certRequest);
        }
        catch (EntrustPKIXCMPException e)
        {
            clearSessionState();
            throw new EntrustPKIXCMPException(
                    "PKIX-CMP error during Complete User Export", e);
        }
        // exporting
        state = 3;

        // Receive response
        try
        {
            keyRecResponse = receiveMessage();

            processCertResponseWithMap(certRequest, keyRecResponse,
                    certVerifier, results, cpePrivKey);
        }
        catch (EntrustPKIXCMPException e)
        {
            if (!e.causedBySecurityManagerError())
            {
                sendError(e.getMessageChain());
            }

            clearSessionState();
            throw new EntrustPKIXCMPException(
                    "PKIX-CMP error during Complete User Export", e);
        }
    }

    /**
     * Get the status of the Event Server.
     * 
     * @param eventIdentifier
     *            the event identifier.
     * @param initEventVerCert
     *            the non-Entrust CA's event verification certificate used by
     *            the Event Server, which is necessary to authenticate with the
     *            Event Server.
     * @param certVerifier
     *            CertVerifier object configured with the Entrust CA certificate
     *            and non- Entrust CA certificate.
     * @param caCert
     *            the Entrust CA certificate.
     * 
     * @throws IllegalArgumentException
     *             if eventIdentifier is null or certVerifier is null or caCert
     *             is null.
     * @throws EntrustPKIXCMPException
     *             if an error occurs while getting the Event Server status.
     */

    void requestEventServerStatus(EntrustEventIdentifier eventIdentifier,
            X509Certificate initEventVerCert, ValidationInfo certVerifier,
            X509Certificate caCert) throws EntrustPKIXCMPException
    {
        // No general-message state is required and raSigningKey is not used: the status request
        // carries neither proof of RA nor protection.
        if (eventIdentifier == null)
        {
            throw new IllegalArgumentException("'eventIdentifier' cannot be null");
        }
        else if (certVerifier == null)
        {
            throw new IllegalArgumentException("'certVerifier' cannot be null");
        }
        else if (caCert == null)
        {
            throw new IllegalArgumentException("'caCert' cannot be null");
        }

        // preparation for new transaction
        reset();

        // reset cleared eventIndicator and eventVerificationCert first, so after a failed exchange
        // the getters return null rather than values from an earlier success.
        PKIMessage eventStatusRequest = null;
        PKIMessage eventStatusResponse = null;

        try
        {
            // Validation, the presence checks and both certificate verifications all happen inside
            // processEventServerStatus; any failure is rethrown with its message appended to the
            // prefix, and the session is ended either way.
            eventStatusRequest = buildEventStatusMessage(eventIdentifier, initEventVerCert);
            sendMessage(eventStatusRequest);

            // Receive response

            eventStatusResponse = receiveMessage();
            processEventServerStatus(eventStatusRequest, eventStatusResponse,
                    eventIdentifier, initEventVerCert, certVerifier, caCert);
        }
        catch (EntrustPKIXCMPException e)
        {
            throw new EntrustPKIXCMPException("PKIX-CMP error during the Event Server Status: "
                    + e.getMessage(), e);
        }
        finally
        {
            // explicitly close the session, preparation for next request
            transport.endSession();
        }

    }

    //
    // CredentialData implementation
    //

    int getTransactionType()
    {
        // Fixed transaction-type value this class reports through its CredentialData override;
        // nothing else in this class reads it.
        return 7;
    }

    //
    // Event Server fields
    //

    BigInteger getEventIndicator()
    {
        return eventIndicator;
    }

    X509Certificate getEventVerificationCertificate()
    {
        return eventVerificationCert;
    }


    //
    // Certificate Request Message Generation
    //

    PKIMessage buildInitialization(
            SecureStringBuffer referenceNumber, SecureStringBuffer enrollmentCode, Map results,
            PublicKey cpePubKey)
            throws EntrustPKIXCMPException
    {
        // Initialization variant: the protocol-encryption public key is demanded only when some
        // injected request lacks a public key.
        return buildCertRequestMessage(true, referenceNumber, enrollmentCode, results, cpePubKey);
    }

    // Same builder with initialization false: body type 9, at least one request (a placeholder
    // when results has no non-null values) and a mandatory protocol-encryption public key.
    PKIMessage buildKeyRecovery(
    		SecureStringBuffer referenceNumber, SecureStringBuffer authenticationCode, Map results,
            PublicKey cpecPubKey)
            throws EntrustPKIXCMPException
    {
        return buildCertRequestMessage(false, referenceNumber, authenticationCode, results, cpecPubKey);
    }

    /**
     * Generates the Initialization Request Message or the Certification Request
     * Message
     * 
     * @param initialization
     *            could be initialization or certification
     * @param referenceNumber
     *            the reference number.
     * @param authCode
     *            the authentication code.
     * @param results
     *            the injected certificate request information.
     * @param cpePubKey
     *            the Client Protection Encryption Certificate (CPEC) Public
     *            Key.
     * 
     * @return The Initialization Request Message.
     */
    private PKIMessage buildCertRequestMessage(boolean initialization,
    		SecureStringBuffer referenceNumber, SecureStringBuffer authCode, Map results, PublicKey cpePubKey)
            throws EntrustPKIXCMPException
    {
        PKIMessage certRequest;

        try
        {
            // Generate Sender nonce
            senderNonce = new byte[16];
            // A fresh 16-byte sender nonce per request, stored in the inherited field and
            // replacing any nonce from an earlier exchange on this client.
            random.nextBytes(senderNonce);

            // no recipient nonce until the certificate response is received
            recipientNonce = null;

            // Transaction ID; please note only all-numeric base-10 ASCII is
            // used for transactionID
            byte[] bRandomSeed = new byte[4];
            random.nextBytes(bRandomSeed);
            // The four random bytes are read as a signed int-range BigInteger whose absolute value
            // is written in decimal. Bytes FF FF FF FE read as -2 and give "2"; 80 00 00 00 gives
            // 2147483648. The ID is therefore 1 to 10 ASCII digits with value 0 to 2147483648.
            String sIdTID = new BigInteger(bRandomSeed).abs().toString();

            transactionId = Util.toASCIIBytes(sIdTID);

            // This header is keyed by referenceNumber with no certificate or names, unlike the
            // key-update, sync and export builders, which identify the sender by signing
            // certificate, user DN and CA DN.
            PKIHeader header = buildHeader(referenceNumber, (X509Certificate) null, null, null);

            // the certification phase always requires a client protocol
            // encryption key; the initialization phase only requires one if
            // there are any requests without an injected public key
            boolean isClientKeyIncluded = !initialization;

            CertReqMsg[] certReqMsgs;
            Collection certReqCollection = new LinkedList();
            // helper variable since map does not expose count of non-null
            // elements
            int index = 0;
            // initialize EncCertPop object for certification phase
            encCertPop = null;
            
            // The iteration order of results decides which request gets which ID, and null values
            // are skipped without using an ID: values [A, null, B] give requests 0 and 1.
            Iterator iter = results.values().iterator();
            
            while (iter.hasNext())
            {
                EntrustPKIXCMPInjectedCertReqInfo req = (EntrustPKIXCMPInjectedCertReqInfo) iter.next();
                if (req == null)
                    continue;
                // A single injected request without a public key, which asks the server to
                // generate the pair, is enough to demand the protocol-encryption key.
                isClientKeyIncluded |= (req.getPublicKey() == null);

                // authCode is passed as the POP password with no user name; the key-update and
                // export builders pass a user name and no password instead.
                certReqCollection.add(createCertReqMsg(index++,
                        authCode, null, req));
            }

            // unlike others, the certification phase may not contain any
            // injected key/cert requests; create an empty CertReqMsg if the
            // injected request collection is empty
            if (!initialization && index == 0)
            {
                // The placeholder has request ID 0, an empty template and no controls;
                // extractKeyRecResponses treats a single request without controls as nothing
                // requested.
                CertRequest certRequest2 = new CertRequest(BigInteger.ZERO,
                        new CertTemplate());
                certReqCollection.add(new CertReqMsg(certRequest2));
            }

            // Check whether the client key is included in the request
            // or not
            if (isClientKeyIncluded && cpePubKey == null)
            {
                throw new EntrustPKIXCMPException(
                        "A client protocol encryption key is required, "
                                + "but one was not provided");
            }

            // add cpec public key to the header
            if (cpePubKey != null)
            {
                try
                {
                    // The public key's encoding is decoded into an ASN.1 structure and stored
                    // under the protocol-encryption-key identifier; a key whose encoding can't be
                    // parsed fails the whole request.
                    ASN1Object cpecKeyASN1 = DerCoder.decode(cpePubKey
                            .getEncoded());
                    header.addGeneralInfo(new InfoTypeAndValue(ProtocolEncrKey.oid,
                            cpecKeyASN1));
                }
                catch (CodingException ce)
                {
                    throw new EntrustPKIXCMPException(
                            "Unable to add client protocol encryption " + "key to the PKI header", ce);
                }
            }

            // construct CertReqMsg array
            certReqMsgs = (CertReqMsg[]) certReqCollection
                    .toArray(new CertReqMsg[certReqCollection.size()]);

            // Build body based on whether this is Initialization (body type 0)
            // or Certification (body type 9)
            PKIBody certReqBody = null;
            if (initialization == true)
                certReqBody = new PKIBody(0, certReqMsgs);
            else
                certReqBody = new PKIBody(9, certReqMsgs);

            certRequest = new PKIMessage(header, certReqBody);

            // RA POP
            if (raSigningKey != null)
            {
                // Added after the other header entries and before encoding, so the proof of RA is
                // part of the bytes the MAC is computed over.
                addProofOfRA(header, certReqBody);
            }
            
            // Build protection
            byte[] sigData = DerCoder.encode(certRequest.toASN1Object());
            // The MAC key is the authentication code as US-ASCII bytes and the algorithm is
            // whatever buildHeader put in the header, so authCode must be non-null here even when
            // a proof of RA is present.
            byte[] rgbProtection = computeMac(sigData, authCode.toUSASCIIByteArray(),
                    header.getProtectionAlg());

            certRequest.setProtection(rgbProtection);
        }
        catch (EntrustPKIXCMPException ex)
        {
            throw new EntrustPKIXCMPException(
                    "Unable to generate the initialization request", ex);
        }

        return certRequest;
    }

    /**
     * Generates the Key Update Request Message.
     * 
     * @param results
     *            the injected certificate request information.
     * @param initSigningKey
     *            the private signing key.
     * @param initSigningCert
     *            the correponding signing certificate.
     * @param cpecPubKey
     *            the client protection encryption key.
     * 
     * @return The Key Update Request Message.
     */

    private PKIMessage buildKeyUpdateMessage(Map results, PrivateKey initSigningKey,
            X509Certificate initSigningCert, PublicKey cpecPubKey)
            throws EntrustPKIXCMPException
    {
        PKIMessage keyUpdateRequest;

        try
        {
            // Generate Sender nonce
            senderNonce = new byte[16];
            random.nextBytes(senderNonce);

            // no recipient nonce until the certificate response is received
            recipientNonce = null;

            // Transaction ID; please note only all-numeric base-10 ASCII is
            // used for transactionID
            byte[] bRandomSeed = new byte[4];
            random.nextBytes(bRandomSeed);
            String sIdTID = new BigInteger(bRandomSeed).abs().toString();

            transactionId = Util.toASCIIBytes(sIdTID);

            // Identifies the sender by the signing certificate and names the target user and CA
            // stored by sendAdminGeneralMessage; the event identifier entry added next calls
            // toASN1Object on the stored eventIdentifier, which must therefore be set.
            PKIHeader header = buildHeader(null, initSigningCert, userDN, caDN);

            // Add EntrustEventIdentifier
            header.addGeneralInfo(new InfoTypeAndValue(EntrustEventIdentifier.oid,
                    eventIdentifier.toASN1Object()));

            CertReqMsg[] certReqMsgs;
            List certReqList = new LinkedList();
            // helper variable since map does not expose count of non-null
            // elements
            int index = 0;
            // initialize EncryptedCertPop object for certification phase
            encCertPop = null;

            // Unlike buildCertRequestMessage, the flag starts false: key update demands the
            // protocol-encryption key only when some injected request lacks a public key.
            Iterator iter = results.values().iterator();

            // the certificates only need to be verified via a POP;
            // if there are any certificates with a privateKey that was not
            // injected then cpec is needed
            boolean isClientKeyIncluded = false;
            while (iter.hasNext())
            {
                EntrustPKIXCMPInjectedCertReqInfo req = (EntrustPKIXCMPInjectedCertReqInfo) iter.next();
                if (req == null)
                    continue;
                isClientKeyIncluded |= (req.getPublicKey() == null);

                // A proof of possession built from an injected private key gets userDN as its name
                // and no password, the reverse of the reference-based request.
                CertReqMsg currCrmf = createCertReqMsg(index++, null, userDN,
                        req);
                certReqList.add(currCrmf);
            }

            // Check whether the client key is included in the request
            // or not

            if (isClientKeyIncluded && cpecPubKey == null)
            {
                throw new EntrustPKIXCMPException(
                        "A client protocol encryption key is required, "
                                + "but one was not provided");
            }

            // add cpec public key to the header
            if (cpecPubKey != null)
            {
                try
                {
                    ASN1Object cpecKeyASN1 = DerCoder.decode(cpecPubKey
                            .getEncoded());
                    header.addGeneralInfo(new InfoTypeAndValue(ProtocolEncrKey.oid,
                            cpecKeyASN1));
                }
                catch (CodingException ce)
                {
                    throw new EntrustPKIXCMPException(
                            "Unable to add client protocol encryption key to "
                                    + "the PKI header", ce);
                }
            }

            // construct CertReqMsg array
            certReqMsgs = (CertReqMsg[]) certReqList.toArray(new CertReqMsg[index]);

            // Build body (key update request, body type 7)
            PKIBody keyUpdBody = null;
            keyUpdBody = new PKIBody(7, certReqMsgs);

            keyUpdateRequest = new PKIMessage(header, keyUpdBody);

            // RA POP
            if (raSigningKey != null)
            {
                // Proof of RA goes in before encoding, so a signature computed below covers it.
                addProofOfRA(header, keyUpdBody);
            }
            
            // Build signature
            if (initSigningKey != null)
            {
                // Without an initial signing key the message goes out unprotected, leaving the
                // proof of RA as the only administrator authentication.
                byte[] sigData = DerCoder.encode(keyUpdateRequest.toASN1Object());
                byte[] rgbProtection = signData(sigData, initSigningKey);

                keyUpdateRequest.setProtection(rgbProtection);
            }
        }
        catch (EntrustPKIXCMPException ex)
        {
            throw new EntrustPKIXCMPException(
                    "Unable to generate the key update request", ex);
        }

        return keyUpdateRequest;
    }

    /**
     * Generates the Certificate Store Synchronization Request Message.
     * 
     * @param initSigningKey
     *            the private signing key.
     * @param initSigningCert
     *            the correponding signing certificate.
     * @param cpecPubKey
     *            the client protection encryption key.
     * 
     * @return The Certificate Store Synchronization Request Message.
     */

    private PKIMessage buildCertStoreSyncMessage(PrivateKey initSigningKey,
            X509Certificate initSigningCert, PublicKey cpecPubKey)
            throws EntrustPKIXCMPException
    {
        PKIMessage certStoreSyncRequest;

        try
        {
            // Generate Sender nonce
            senderNonce = new byte[16];
            random.nextBytes(senderNonce);

            // no recipient nonce until the certificate response is received
            recipientNonce = null;

            // Transaction ID; please note only all-numeric base-10 ASCII is
            // used for transactionID
            byte[] bRandomSeed = new byte[4];
            random.nextBytes(bRandomSeed);
            String sIdTID = new BigInteger(bRandomSeed).abs().toString();

            transactionId = Util.toASCIIBytes(sIdTID);

            PKIHeader header = buildHeader(null, initSigningCert, userDN, caDN);

            // Add EntrustEventIdentifier
            header.addGeneralInfo(new InfoTypeAndValue(EntrustEventIdentifier.oid,
                    eventIdentifier.toASN1Object()));

            CertReqMsg[] certReqMsgs;
            // initialize EncCertPop object for certification phase
            encCertPop = null;

            // Build the CertReqMsg array with the empty certificate
            // template request
            CertRequest certRequest2 = new CertRequest(BigInteger.ZERO,
                    new CertTemplate());
            // The body is always this single empty request with ID 0 and no controls, which
            // extractKeyRecResponses counts as zero requests, so any number of returned key pairs,
            // including none, passes its count check.
            CertReqMsg sync = new CertReqMsg(certRequest2);

            // a client protocol encryption key is always required
            if (cpecPubKey == null)
            {
                throw new EntrustPKIXCMPException(
                        "A client protocol encryption key is required, "
                                + "but one was not provided");
            }

            // add cpec public key to the header
            try
            {
                ASN1Object cpecKeyASN1 = DerCoder.decode(cpecPubKey
                        .getEncoded());
                header.addGeneralInfo(new InfoTypeAndValue(ProtocolEncrKey.oid,
                        cpecKeyASN1));
            }
            catch (CodingException ce)
            {
                throw new EntrustPKIXCMPException(
                        "Unable to add client protocol encryption key to "
                                + "the PKI header", ce);
            }

            certReqMsgs = new CertReqMsg[] { sync };

            // Build body (body type 9)
            PKIBody certStoreSyncBody = null;
            certStoreSyncBody = new PKIBody(9, certReqMsgs);

            certStoreSyncRequest = new PKIMessage(header, certStoreSyncBody);

            // RA POP
            if (raSigningKey != null)
            {
                addProofOfRA(header, certStoreSyncBody);
            }
            
            // Build signature
            if (initSigningKey != null)
            {
                byte[] sigData = DerCoder.encode(certStoreSyncRequest.toASN1Object());

                byte[] rgbProtection = signData(sigData, initSigningKey);

                certStoreSyncRequest.setProtection(rgbProtection);
            }
        }
        catch (EntrustPKIXCMPException ex)
        {
            throw new EntrustPKIXCMPException(
                    "Unable to generate the certificate store "
                            + "synchronization request", ex);
        }

        return certStoreSyncRequest;
    }

    /**
     * Generates the Complete User Export Request Message.
     * 
     * @param results
     *            the injected certificate request information.
     * @param initSigningKey
     *            the private signing key.
     * @param initSigningCert
     *            the correponding signing certificate.
     * @param cpecPubKey
     *            the client protection encryption key.
     * 
     * @return The Complete User Export Request Message.
     */
    private PKIMessage buildCompleteUserExportMessage(Map results,
            PrivateKey initSigningKey, X509Certificate initSigningCert,
            PublicKey cpecPubKey) throws EntrustPKIXCMPException
    {
        PKIMessage completeUserExportRequest;

        // initialize EncCertPop object for certification phase
        encCertPop = null;

        try
        {
            // Generate Sender nonce
            senderNonce = new byte[16];
            random.nextBytes(senderNonce);

            // no recipient nonce until the certificate response is received
            recipientNonce = null;

            // Transaction ID; please note only all-numeric base-10 ASCII is
            // used for transactionID
            byte[] bRandomSeed = new byte[4];
            random.nextBytes(bRandomSeed);
            String sIdTID = new BigInteger(bRandomSeed).abs().toString();

            transactionId = Util.toASCIIBytes(sIdTID);

            PKIHeader header = buildHeader(null, initSigningCert, userDN, caDN);

            // Add EntrustEventIdentifier
            header.addGeneralInfo(new InfoTypeAndValue(EntrustEventIdentifier.oid,
                    eventIdentifier.toASN1Object()));

            CertReqMsg currCrmf;
            Collection certReqCollection = new LinkedList();
            // helper variable since map does not expose count of non-null
            // elements
            int index = 0;

            Iterator iter = results.values().iterator();

            // the certification phase may not contain any
            // injected key/cert requests (therefore there is no key or an
            // existing key)
            while (iter.hasNext())
            {
                EntrustPKIXCMPInjectedCertReqInfo req = (EntrustPKIXCMPInjectedCertReqInfo) iter.next();
                if (req == null)
                    continue;

                // The POP name comes from the signing certificate's subject, so that certificate
                // must be present whenever results holds a non-null value.
                currCrmf = createCertReqMsg(index++, null, initSigningCert
                        .getSubjectDN(), req);
                certReqCollection.add(currCrmf);
            }

            // create an empty CertReqMsg if the injected request collection is
            // empty
            if (index == 0)
            {
                CertRequest certRequest2 = new CertRequest(BigInteger.ZERO,
                        new CertTemplate());
                certReqCollection.add(new CertReqMsg(certRequest2));
            }

            // a client protocol encryption key is always required
            if (cpecPubKey == null)
            {
                throw new EntrustPKIXCMPException(
                        "A client protocol encryption key is required, "
                                + "but one was not provided");
            }

            // add cpec public key to the header
            try
            {
                ASN1Object cpecKeyASN1 = DerCoder.decode(cpecPubKey
                        .getEncoded());
                header.addGeneralInfo(new InfoTypeAndValue(ProtocolEncrKey.oid,
                        cpecKeyASN1));
            }
            catch (CodingException ce)
            {
                throw new EntrustPKIXCMPException(
                        "Unable to add client protocol encryption key to "
                                + "the PKI header", ce);
            }

            // construct CertReqMsg array
            CertReqMsg[] certReqMsgs = (CertReqMsg[])certReqCollection
                    .toArray(new CertReqMsg[certReqCollection.size()]);

            // Build body (body type 9)
            PKIBody certStoreSyncBody = null;
            certStoreSyncBody = new PKIBody(9, certReqMsgs);

            // Unlike the key-update and sync builders, no proof of RA is attached, and protection
            // is computed unconditionally with initSigningKey.
            completeUserExportRequest = new PKIMessage(header, certStoreSyncBody);

            // Always build the protection with the signing key
            byte[] sigData = DerCoder.encode(completeUserExportRequest.toASN1Object());
            byte[] rgbProtection = signData(sigData, initSigningKey);

            completeUserExportRequest.setProtection(rgbProtection);

        }
        catch (EntrustPKIXCMPException ex)
        {
            throw new EntrustPKIXCMPException(
                    "Unable to generate the 'complete user export' request", ex);
        }

        return completeUserExportRequest;
    }


    /**
     * Generates the Event Status Request Message.
     * 
     * @param eventIdentifier
     *            the event identifier.
     * @param initEventVerCert
     *            the non-Entrust CA's event verification certificate used by
     *            the Event Server, which is necessary to authenticate with the
     *            Event Server.
     * 
     * @return The Event Status Request Message.
     */
    private PKIMessage buildEventStatusMessage(
            EntrustEventIdentifier eventIdentifier, X509Certificate initEventVerCert)
    {
        // Build the header
        GeneralName dnLess = new GeneralName(GeneralName.directoryName, new Name());
        // Sender and recipient are both an empty directory name, so the message names neither
        // party; it also carries no protection.
        PKIHeader header = new PKIHeader(dnLess, dnLess);

        // Add EntrustEventStatus
        header.addGeneralInfo(APPLICATION_INFO);

        ArrayList infoTypes = new ArrayList();

        // The event certificate is always requested; the verification certificate is requested
        // only when the caller has none, and processEventServerStatus fails if neither source
        // supplies one.
        infoTypes.add(new InfoTypeAndValue(EntrustEventCertificate.oid));

        if (initEventVerCert == null)
        {
            infoTypes.add(new InfoTypeAndValue(
                    EntrustEventVerCert.oid));
        }

        infoTypes.add(new InfoTypeAndValue(EntrustEventIdentifier.oid,
                eventIdentifier.toASN1Object()));

        // Build body (general message, body type 21)
        InfoTypeAndValue[] types = (InfoTypeAndValue[])infoTypes
                .toArray(new InfoTypeAndValue[infoTypes.size()]);

        PKIBody responseBody = new PKIBody(21, types);

        return new PKIMessage(header, responseBody);
    }


    //
    // Certificate Confirmation Message Generation
    //

    /**
     * Generates the Certificate Confirmation Message for this message exchange.
     * 
     * @return The Certificate Confirmation Message
     */
    PKIMessage buildConfirmation() throws EntrustPKIXCMPException
    {
        PKIMessage certConf;
        PKIHeader header = null;

        try
        {
            // The header style follows the request: a reference number selects the reference-based
            // header; otherwise the signing certificate, user and CA names and the event
            // identifier are used, so eventIdentifier must be set on that path.
            if (referenceNumber != null)
            {
                header = buildHeader(referenceNumber, (X509Certificate) null, null, null);
            }
            else
            {

                header = buildHeader(null, signingCertificate, userDN, caDN);

                // Add EntrustEventIdentifier
                header.addGeneralInfo(new InfoTypeAndValue(EntrustEventIdentifier.oid,
                        eventIdentifier.toASN1Object()));
            }

            // add EntrustEncCertPop
            if (encCertPop != null)
            {
                // Present only when addEncCertHash ran during this exchange, that is when at least
                // one encrypted certificate was decrypted and tied to a request ID.
                header.addGeneralInfo(new InfoTypeAndValue(EntrustEncCertPOP.oid,
                        encCertPop.toASN1Object()));
            }

            // confirmation body (body type 19)
            PKIBody pkiBody = new PKIBody(19, null);
            certConf = new PKIMessage(header, pkiBody);

            byte[] sigData = DerCoder.encode(certConf.toASN1Object());

            byte[] rgbProtection = null;

            // A MAC with the auth code takes precedence over a signature; after
            // sendAdminGeneralMessage authCode is null, so the signing key, if set, protects the
            // confirmation, and with neither it goes out unprotected.
            if (authCode != null)
            {
                rgbProtection = computeMac(sigData, authCode.toUSASCIIByteArray(), header
                        .getProtectionAlg());
                certConf.setProtection(rgbProtection);
            }
            else if (signingKey != null)
            {
                rgbProtection = signData(sigData, signingKey);
                certConf.setProtection(rgbProtection);
            }
            // else authCode == null && signingKey == null => no
            // protection added
        }
        catch (EntrustPKIXCMPException ex)
        {
            throw new EntrustPKIXCMPException("Unable to generate the confirmation", ex);
        }

        return certConf;
    }

    /**
     * Generates the Error Message for this message exchange
     * 
     * @param logMessage
     *            The error message.
     * 
     * @return The Error Message.
     */
    PKIMessage buildError(String logMessage) throws EntrustPKIXCMPException
    {
        PKIMessage certConf;
        PKIHeader header = null;

        try
        {
            if (referenceNumber != null)
            {
                header = buildHeader(referenceNumber, (X509Certificate) null, null, null);
            }
            else
            {
                header = buildHeader(null, signingCertificate, userDN, caDN);

                // Add EntrustEventIdentifier
                header.addGeneralInfo(new InfoTypeAndValue(EntrustEventIdentifier.oid,
                        eventIdentifier.toASN1Object()));
            }

            // status 2 = rejection
            ErrorMsgContent errorContent = new ErrorMsgContent(
                    new PKIStatusInfo(2));
            // errorCode is the inherited field, so the message carries whatever code was last
            // stored there; the caller's text becomes the error details, with a fixed rejection
            // status.
            errorContent.setErrorCode(errorCode);
            errorContent.addErrorDetails(logMessage);

            // error body (body type 23)
            PKIBody pkiBody = new PKIBody(23, errorContent);
            certConf = new PKIMessage(header, pkiBody);

            byte[] sigData = DerCoder.encode(certConf.toASN1Object());
            byte[] rgbProtection = null;

            if (authCode != null)
            {
                rgbProtection = computeMac(sigData, authCode.toUSASCIIByteArray(), header
                        .getProtectionAlg());
                certConf.setProtection(rgbProtection);
            }
            else if (signingKey != null)
            {
                rgbProtection = signData(sigData, signingKey);
                certConf.setProtection(rgbProtection);
            }
            // else authCode == null && signingKey == null =>
            // no protection added
        }
        catch (EntrustPKIXCMPException ex)
        {
            throw new EntrustPKIXCMPException("Unable to generate the error", ex);
        }

        return certConf;
    }


    //
    // Private utility methods
    //

    private CertReqMsg createCertReqMsg(int i,
    		SecureStringBuffer refCodePassword, Principal dnUserName, EntrustPKIXCMPInjectedCertReqInfo req)
            throws EntrustPKIXCMPException
    {
        CertReqMsg currCrmf = null;

        // Turns one injected request into a certificate request message with ID i. The definition
        // is looked up in certTypeSettings by the request's definition ID, and an unknown ID is
        // refused. A control naming the type and definition is always added; processCertificates
        // reads it back, and its presence is what separates a real request from the empty
        // placeholder in extractKeyRecResponses.
        EntrustCertInfoId certType = certTypeSettings.getCerttype();
        EntrustCertInfoId certDefnId = req.getCertDefnId();
        try
        {
            EntrustCertDefnSettings certDefn = certTypeSettings.getCertdefn(req.getCertDefnId());

            if (certDefn == null)
            {
                throw new EntrustPKIXCMPException("The certificate definition '"
                        + certDefnId.toMessageString()
                        + "' does not exist in the user's certificate type '"
                        + certType.toMessageString()
                        + "'; unable to request a certificate corresponding to this "
                        + "unknown certificate definition");
            }
            else
            {
                EntrustCertInfoId certIdentifier = certDefn.getCertdefn();
                // Any definition whose key usage is not "encryption", compared case-insensitively,
                // needs a proof of possession for an injected key; an encryption definition can at
                // most get the RA-verified form.
                boolean popProvided = !certDefn.getKeyUsage().equalsIgnoreCase("encryption");
                CertRequest certReq = null;
                CertTemplate certTemplate = new CertTemplate();
                // must be version 3(indicated to the server by Integer=2)
                certTemplate.setVersion(2);
                
                PublicKey currPubKey = req.getPublicKey();

                // A null public key leaves the template without one, asking the server to generate
                // the pair; the archive option, POP choice and response parsing below all follow
                // from this.
                if (currPubKey != null)
                {
                    certTemplate.setPublicKey(currPubKey);
                }

                // For the "ent_default" certificate type only, a missing key usage is filled in
                // from the definition name: "Encryption" gets keyEncipherment, "Verification" gets
                // digitalSignature, and any other name gets none. A key usage already present is
                // left as is.
                X509Extensions extentions = req.getX509Extensions();
                
                // If Key Usage is not included in the request, then add it based 
                // on the type of certificate
                if ("ent_default".equals(certType.getName()))
                {
                    if (extentions == null)
                    {
                        // An extensions object is created only on this path; for other certificate
                        // types a null set stays null and the template carries no extensions.
                        extentions= new X509Extensions();
                    }
                    
                    if (extentions.getExtensionValue(KeyUsage.oid.getID()) == null)
                    {
                        try
                        {
                            if ("Encryption".equals(certDefn.getCertdefn().getName()))
                            {
                                // Need encipherment key usage for decryption certificate
                                extentions.addExtension(new KeyUsage(KeyUsage.keyEncipherment));
                            }
                            else if ("Verification".equals(certDefn.getCertdefn().getName()))
                            {
                                // Need signing key usage for verification certificate
                                extentions.addExtension(new KeyUsage(KeyUsage.digitalSignature));
                            }
                        }
                        catch (X509ExtensionException e)
                        {
                            // This is a logic error
                            throw new RuntimeException("Logic error:" + e.toString());
                        }
                    }
                }
                
                // An empty extensions set, such as one created above for a definition name
                // matching neither case, is left off the template.
                if (extentions != null && extentions.hasExtensions())
                {
                    // We set an extension only if some exist
                    certTemplate.setExtensions(extentions);
                }

                // the certificate request ID is the request's index
                BigInteger iCertReqId = BigInteger.valueOf(i);
                // ID i ties request to response: processCertificates first tries the response at
                // the same index, then searches for this ID.
                certReq = new CertRequest(iCertReqId, certTemplate);

                // build control extensions for this CertReqMsg
                EntrustCertTypeAndDefn typeAndDefn = new EntrustCertTypeAndDefn(
                        certIdentifier);
                typeAndDefn.setCertTypeId(certType);
                Controls controlList = new Controls(new AttributeTypeAndValue(
                        EntrustCertTypeAndDefn.oid, typeAndDefn.toASN1Object()));
                PKIArchiveOptions archOpt = null;
                // Archive option type 2 is used in both branches. For a server-generated key its
                // flag follows the definition's key-backup setting; an injected key uses the
                // caller's options or defaults to false.
                if (currPubKey == null)
                {
                    archOpt = new PKIArchiveOptions(2,
                            Boolean.valueOf(certDefn.isKeyBackup()));
                }
                else
                {
                    archOpt = req.getArchiveOptions();
                    if (archOpt == null)
                    {
                        // use default
                        archOpt = new PKIArchiveOptions(2,
                                Boolean.FALSE);
                    }
                }
                controlList.addControl(archOpt);
                X509Certificate cert = req.getCertificate();

                // An existing certificate in the request is referenced by an old-certificate-ID
                // control built from that certificate.
                if (cert != null)
                {
                    controlList.addControl(new OldCertId(cert));
                }

                EntrustEventReason eventReason = req.getReason();

                if (eventReason != null)
                {
                    controlList.addControl(new AttributeTypeAndValue(EntrustReqReason.oid,
                            new EntrustReqReason(eventReason).toASN1Object()));
                }

                certReq.setControls(controlList);

                currCrmf = new CertReqMsg(certReq);
                ProofOfPossession pop = null;
                // POP choice, made only for injected public keys. For a non-encryption definition:
                // an injected private key gives a built POP, else an injected signing POP (type
                // 1), else the RA-verified form (type 0) when an RA key exists, else an error. For
                // an encryption definition: the RA-verified form when an RA key exists, otherwise
                // no POP. Server-generated keys get no POP here.
                if (currPubKey != null)
                {
                    if (popProvided)
                    {
                        // a proof of possession must be provided
                        PrivateKey currPrivKey = req.getPrivateKey();

                        if (currPrivKey != null)
                        {
                            pop = buildProofOfPossession(currPubKey, currPrivKey,
                                    refCodePassword, dnUserName);
                        }
                        else
                        {
                            POPOSigningKey poposk = req.getPOPOSigningKey();
                            if (poposk != null)
                            {
                                // injected signature POP
                                pop = new ProofOfPossession(1, poposk);
                            }
                            else if (raSigningKey != null)
                            {
                                // raVerified POP
                                pop = new ProofOfPossession(0, null);
                            }
                            else
                            {
                                throw new EntrustPKIXCMPException(
                                        "A client generated public verification key was injected, "
                                        + "but the required proof of possession was not injected");
                            }
                        }
                    }
                    else if (raSigningKey != null)
                    {
                        // raVerified POP
                        pop = new ProofOfPossession(0, null);
                    }
                }
                if (pop != null)
                {
                    currCrmf.setPOP(pop);
                }
            }
        }
        catch (EntrustPKIXCMPException cre)
        {
            throw new EntrustPKIXCMPException(
                    "Error occured while generating a certificate request that "
                    + "corresponds to the '" + req.getCertDefnId().toMessageString() + "'"
                    + " certificate definition policy", cre);
        }
        return currCrmf;
    }


    //
    // Response message processing methods
    //

    void validateResponse(PKIMessage reqMsg, PKIMessage respMsg,
            SecureStringBuffer refCodePassword, ValidationInfo certVerifier)
            throws EntrustPKIXCMPException
    {
        // Calls the superclass check explicitly, then, in administrator mode only, requires the
        // server's advertised capabilities to include proof of RA; a server that accepts the
        // message but lacks this capability still fails here.
        super.validateResponseType(reqMsg, respMsg, refCodePassword, certVerifier);
        if(raSigningKey != null)
        {
            checkProofOfRASupport();
        }
    }

    // Parses a reply whose body is read as key-recovery content: the reply is validated with the
    // reference password and no certificate verifier, the sent requests are read from the request
    // body, and the header must hold the certificate definition list. Results are matched against
    // the caller's map and left in certList.
    void processResponse(PKIMessage certReq, PKIMessage certResp,
            SecureStringBuffer refCodePassword, Map results, PrivateKey cpecPrivKey)
            throws EntrustPKIXCMPException
    {
        // Check the validity of the response
        validateResponseType(certReq, certResp, refCodePassword, null);

        // Extract the GeneralInfo
        CertReqMsg[] certReqMsgs = (CertReqMsg[]) certReq.getBody().getValue();
        KeyRecRepContent kcc = (KeyRecRepContent) certResp.getBody().getValue();
        EntrustCertDefnList certDefns = getCertDefnList(certResp.getHeader());

        // verify and convert the response
        extractKeyRecResponses(certReqMsgs, kcc, certDefns, results, cpecPrivKey);
    }

    // Validates with the given verifier and parses against a fresh empty map; see
    // requestCertStoreSync for what an empty map admits.
    private void processCertResponse(PKIMessage certReq, PKIMessage certResp,
            ValidationInfo certVerifier, PrivateKey cpecPrivKey)
            throws EntrustPKIXCMPException
    {
        // Check the validity of the response
        validateResponseType(certReq, certResp, null, certVerifier);

        // Extract the GeneralInfo
        CertReqMsg[] certReqMsgs = (CertReqMsg[]) certReq.getBody().getValue();
        KeyRecRepContent kcc = (KeyRecRepContent) certResp.getBody().getValue();
        EntrustCertDefnList certDefns = getCertDefnList(certResp.getHeader());

        // verify and convert the response
        extractKeyRecResponses(certReqMsgs, kcc, certDefns, new HashMap(), cpecPrivKey);
    }

    // Same as processCertResponse, but returned certificates and keys are matched against the
    // caller's injected map.
    private void processCertResponseWithMap(PKIMessage certReq, PKIMessage certResp,
            ValidationInfo certVerifier, Map injectedMap, PrivateKey cpecPrivKey)
            throws EntrustPKIXCMPException
    {
        // Check the validity of the response
        validateResponseType(certReq, certResp, null, certVerifier);

        // Extract the GeneralInfo
        CertReqMsg[] certReqMsgs = (CertReqMsg[]) certReq.getBody().getValue();
        KeyRecRepContent kcc = (KeyRecRepContent) certResp.getBody().getValue();
        EntrustCertDefnList certDefns = getCertDefnList(certResp.getHeader());

        // verify and convert the response
        extractKeyRecResponses(certReqMsgs, kcc, certDefns, injectedMap, cpecPrivKey);
    }

    // Validates the general-message reply and picks the event certificate and any event
    // verification certificate out of its entries. It then checks the verification certificate
    // against the CA, the event certificate against the verification certificate, and reads the
    // event indicator. A server-supplied verification certificate replaces the caller's for all of
    // these checks.
    private void processEventServerStatus(PKIMessage certReq, PKIMessage certResp,
            EntrustEventIdentifier eventIdentifier, X509Certificate initEventVerCert,
            ValidationInfo certVerifier, X509Certificate caCert) throws EntrustPKIXCMPException
    {

        // Check the validity of the response
        validateResponseType(certReq, certResp, null, null);

        // Extract the GeneralInfo
        InfoTypeAndValue[] infoValues = (InfoTypeAndValue[]) certResp.getBody().getValue();

        AttributeCertificate eventCert = null;

        try
        {
            // checking for event certificate and possibly the event verification
            // certificate
            for (int i = 0, num = infoValues.length; i < num; i++)
            {
                ObjectID infoType = infoValues[i].getType();
                ASN1Object infoValue = infoValues[i].getValue();

                // Entries without a value are skipped, so an entry that only echoes the requested
                // type counts as not returned.
                if (infoValue != null)
                {
                    if (infoType.equals(EntrustEventCertificate.oid))
                    {
                        eventCert = new EntrustEventCertificate(infoValue).getEventCertificate();
                    }
                    else if (infoType.equals(EntrustEventVerCert.oid))
                    {
                        // Writes both the field and the local, so the server's certificate
                        // replaces initEventVerCert and becomes what
                        // getEventVerificationCertificate returns.
                        eventVerificationCert = initEventVerCert = new EntrustEventVerCert(infoValue).getEventVerCert();
                    }
                }
            }
        }
        catch (CodingException e)
        {
            throw new EntrustPKIXCMPException(
                    "Unable to extract the information from the event server status response", e);
        }

        // check whether eventVerCert or eventCert is null
        try
        {
            // The presence checks throw a plain Exception whose message is only the missing item's
            // name, which the catch below wraps into the reported error.
            if (eventCert == null)
            {
                throw new Exception("Entrust Event Certificate");
            }
            else if (initEventVerCert == null)
            {
                throw new Exception("Entrust Event Verification Certificate");
            }
        }
        catch (Exception e)
        {
            throw new EntrustPKIXCMPException("'" + e.getMessage()
                    + " 'was requested by not returned by the Event Server");
        }

        // The CA certificate's subject is the expected issuer of the verification certificate and
        // the base of the partition name the event certificate's holder must carry.
        Name issuerDN = (Name) caCert.getSubjectDN();

        verifyEventVerificationCert(initEventVerCert, issuerDN, certVerifier);

        verifyEventCertificate(eventCert, initEventVerCert, eventIdentifier,
                issuerDN);

        eventIndicator = extractEventIndicator(eventCert, eventIdentifier);
    }

    /**
     * This method takes a certificate request and return the key/pairs
     * AbstractCertificate objects given a response.
     */
    void processCertificates(CertReqMsg[] certReq, CertRepMessage certResp, 
            Map injectedMap, PrivateKey cpecPrivKey) throws EntrustPKIXCMPException
    {
        // Requires exactly one response per request, pairs them up, and builds a fresh certList
        // with one KeyMaterial per request in request order. The injected map must hold an entry
        // for every requested definition ID. A failure rejects the whole response, and certList
        // keeps whatever entries were added before it.
        try
        {
            CertResponse[] certs = certResp.getResponse();
            // We have to in some ways double check that we have the correct
            // number
            // of certificates returned in the response.

            int certScount = certReq.length;
            int certRcount = certs.length;

            // Equal counts don't guarantee a match: two responses with the same ID can leave
            // another request without one, which the search below reports.
            if (certScount != certRcount)
            {
                throw new EntrustPKIXCMPException("Wrong number of certificate responses received; "
                        + "expecting one certificate response for every certificate request sent: "
                        + "found = " + certRcount + ", " + "expected = " + certScount);
            }

            // Now build the responses.
            certList = new LinkedList();

            // Process one certificate at a time
            for (int i = 0; i < certScount; i++)
            {
                // match for this request
                CertResponse cert = null;
                // certificate request
                CertReqMsg crMsg = certReq[i];
                // request ID
                BigInteger id1 = crMsg.getCertReq().getCertReqId();

                // match up based on index first
                if (id1.compareTo(certs[i].getCertReqId()) != 0)
                {
                    // match up request ID with response
                    for (int j = 0; j < certRcount; j++)
                    {
                        // The index match is tried first. For requests 0,1 and responses with IDs
                        // 1,0, request 0 misses at index 0 and finds its response at index 1 in
                        // this scan.
                        if (id1.compareTo(certs[j].getCertReqId()) == 0)
                        {
                            cert = certs[j];
                            break;
                        }
                    }
                }
                else
                {
                    // matched based on index
                    cert = certs[i];
                }

                // Failed to find a matching response
                if (cert == null)
                {
                    throw new EntrustPKIXCMPException(
                            "A certificate response was not received for the "
                                    + "certificate request sent with ID = " + id1);
                }

                // get Cert Type/Defn from request
                EntrustCertInfoId certTypeId = null;
                EntrustCertInfoId certDefnId = null;

                try
                {
                    // Reads back the type-and-definition control that createCertReqMsg added; a
                    // request without it, such as the empty placeholder, fails here with its ID.
                    EntrustCertTypeAndDefn defn = new EntrustCertTypeAndDefn(
                            crMsg.getCertReq().getControls().getControl(
                                    EntrustCertTypeAndDefn.oid).getValue());
                    certTypeId = defn.getCertTypeId();
                    certDefnId = defn.getCertDefnId();
                }
                catch (Exception e)
                {
                    throw new EntrustPKIXCMPException(
                            "Unable to extract EntrustCertTypeAndDefn control "
                                    + "from the request '" + id1 + "'");
                }

                // The definition ID object taken from the control is the map key, so the caller's
                // map must be keyed by equal definition-ID objects.
                EntrustPKIXCMPInjectedCertReqInfo injectedCertRequest =
                    (EntrustPKIXCMPInjectedCertReqInfo) injectedMap.get(certDefnId);
                
                // if this fails, then completely bail the entire operation
                // since we don't want to continue if the Authority is sending
                // us keys/certs that we didn't ask for
                if (injectedCertRequest == null)
                {
                    throw new EntrustPKIXCMPException(
                            "Unable to locate the injected certificate request information "
                                    + "for that corresponds to response '" + id1
                                    + "' and certificate definition '"
                                    + certDefnId.toMessageString() + "'");
                }

                KeyMaterial kmat = new KeyMaterial(certTypeId, certDefnId);
                try
                {
                    checkStatus(cert.getStatus());
                    CertifiedKeyPair certKP = cert.getCertifiedKeyPair();
                    EncryptedValue encPrivKey = certKP.getPrivateKey();
                    CertOrEncCert certChoice = null;
                    try
                    {
                        // If the certified key pair is absent, the resulting NullPointerException
                        // is reported as a response without a certificate.
                        certChoice = certKP.getCertOrEncCert();
                    }
                    catch (NullPointerException npe)
                    {
                        throw new EntrustPKIXCMPException("The response does not contain a certificate", npe);
                    }
                    // Choice type 0 is a plaintext certificate; any other type is handled as an
                    // encrypted one, which is accepted only for an injected public key.
                    X509Certificate usrCert = null;

                    // if we find a certificate, then we add it into the array
                    // taking care to decrypt it if necessary
                    if (certChoice.getType() == 0)
                    {
                        // usrCert
                        usrCert = (X509Certificate) certChoice.getValue();
                        kmat.setCertificate(usrCert);
                    }
                    else
                    {
                        // an encrypted certificate is only expected for a
                        // client generated key
                        if (injectedCertRequest.getPublicKey() == null)
                        {
                            throw new EntrustPKIXCMPException("The user's certificate, which "
                                    + "corresponds to a key that was generated at the "
                                    + "server, was returned in encrypted format; this "
                                    + "is incorrect, the certificate was expected in "
                                    + "plaintext format");
                        }
                        byte[] encUsrCert;
                        kmat
                                .setEncryptedBackup((EncryptedValue) certChoice
                                        .getValue());
                        // The encrypted form is kept as a backup in every case; it is decrypted
                        // only with the injected private key, and when none was injected the
                        // certificate stays unset and no hash is recorded.
                        PrivateKey decKey = injectedCertRequest.getPrivateKey();

                        if (decKey != null)
                        {
                            try
                            {
                                encUsrCert = decryptValue(
                                        (EncryptedValue) certChoice.getValue(),
                                        decKey);
                            }
                            catch (EntrustPKIXCMPException e)
                            {
                                throw new EntrustPKIXCMPException(
                                        "Failed to decrypt the encrypted encryption " + "certificate", e);
                            }
                            try
                            {
                                usrCert = new X509Certificate(encUsrCert);
                            }
                            catch (CertificateException e)
                            {
                                throw new EntrustPKIXCMPException("Invalid certificate received", e);
                            }
                            kmat.setCertificate(usrCert);
                            // add Cert to the ENCCERTPOP
                            addEncCertHash(usrCert, id1);
                        }

                    }

                    // If the key was part of the request then we
                    // are not going to get a key from the server.
                    if (injectedCertRequest.getPublicKey() != null)
                    {
                        // we expected to not get the encrypted private key in
                        // the response
                        if (encPrivKey != null)
                        {
                            // An injected public key means the server must not return a private
                            // key; the injected private key, possibly null, is passed through
                            // instead.
                            throw new EntrustPKIXCMPException("A server generated private key was "
                                    + "returned in the response; this is incorrect "
                                    + "since the request indicated that the key pair "
                                    + "was generated by the client");
                        }
                        else
                        {
                            // Add passed in key to the data returned
                            kmat.setPrivateKey(injectedCertRequest.getPrivateKey());
                        }
                    }
                    else
                    {
                        // we expected to get the encrypted private key in the
                        // response
                        if (encPrivKey == null)
                        {
                            throw new EntrustPKIXCMPException("A server generated private key was "
                                    + "not returned in the response; this is incorrect "
                                    + "since the request indicated that the key pair "
                                    + "was to generated by the server");
                        }
                        else
                        {
                            // We have to save the encrypted private key.
                            kmat.setEncryptedKey(encPrivKey);

                            // For a server-generated pair the encrypted private key is always
                            // kept; it is decrypted and rebuilt with the certificate's key
                            // algorithm only when cpecPrivKey is supplied.
                            if (cpecPrivKey != null)
                            {
                                byte[] decryptedPrivKey;
                                try
                                {
                                    decryptedPrivKey = decryptValue(encPrivKey, cpecPrivKey);
                                }
                                catch (EntrustPKIXCMPException e)
                                {            
                                    throw new EntrustPKIXCMPException(
                                            "Failed to decrypt the encrypted private key "
                                            + "returned from the server", e);
                                }
                                // we attempt to rebuild the private key
                                PrivateKey privKey = null;
                                try
                                {
                                    privKey = buildPrivateKey(decryptedPrivKey,
                                            usrCert.getPublicKey().getAlgorithm());
                                }
                                catch (InvalidKeyException e)
                                {
                                    throw new EntrustPKIXCMPException("Invalid private key returned from the server", e);
                                }
                                kmat.setPrivateKey(privKey);
                            }
                        }
                    }

                    // Add all KeyMaterials, decrypted or not, to the response
                    certList.add(kmat);
                }
                catch (EntrustPKIXCMPException e)
                {
                    throw new EntrustPKIXCMPException("There is a problem with certificate "
                            + "response '" + id1 + "', corresponding to certificate "
                            + "definition '" + certDefnId.toMessageString() + "'", e);
                }
            }

            // Store the caCerts
            storeCaCertificates(certResp.getCaPubs());
        }
        catch (EntrustPKIXCMPException e)
        {
            throw new EntrustPKIXCMPException(
                    "Unable to extract keys and certificates from response", e);
        }
    }

    /**
     * This method takes a certificate request and returns the key/pairs
     * AbstractCertificate objets given a response.
     */
    private void extractKeyRecResponses(CertReqMsg[] certReq,
            KeyRecRepContent certResp, EntrustCertDefnList certDefns, Map injectedMap,
            PrivateKey cpecPrivKey) throws EntrustPKIXCMPException
    {
        // Compares requests against returned pairs plus the optional new verification certificate:
        // fewer returned than requested is an error, extras are allowed. Two real requests
        // answered with one history entry and a new verification certificate give 2 against 2 and
        // pass; the sync placeholder counts as 0, so any reply passes.
        int certScount = certReq.length;

        // a single request without controls is the empty request; nothing
        // was requested
        if ((certScount == 1) && (certReq[0].getCertReq().getControls() == null))
        {
            certScount = 0;
        }

        try
        {
            checkStatus(certResp.getStatus());
            CertifiedKeyPair[] keyPairHist = certResp.getKeyPairHist();
            X509Certificate validSigCert = certResp.getNewSigCert();

            int pairHistCount = 0;
            int keyPairCount = 0;
            if (keyPairHist != null)
            {
                pairHistCount = keyPairHist.length;
                keyPairCount = pairHistCount;
            }

            if (validSigCert != null)
            {
                keyPairCount++;
            }

            // we might get extra certificates that have been renewed or
            // issued, but then again we might miss certificates too due to
            // security manager errors. We must check for certificates
            // missing not extras.
            if (keyPairCount < certScount)
            {
                throw new EntrustPKIXCMPException(
                        "The response must contain at least as many keys/certificates "
                                + "as were requested: found = " + pairHistCount + ", "
                                + "expected = " + certScount);
            }

            // assign size to the number of certificates returned.
            certList = new LinkedList();

            KeyMaterial vset = null;
            // if present extract the new sig cert and key and store it
            if (validSigCert != null)
            {
                // we have to establish the type/defn for the sig cert from the
                // CertDefnList
                EntrustNewCertDefn certDefn = certDefns.getReturnedCertInfo(new CertId(
                        validSigCert));

                // The new verification certificate must be listed in the header's definition list
                // with a type and definition, must match an injected entry, and that entry must
                // carry a client public key; its private key is taken from the injected entry.
                if (certDefn == null)
                {
                    throw new EntrustPKIXCMPException("Unable to determine the certificate "
                            + "type and definition of the verification certificate '"
                            + validSigCert.getSerialNumber() + "' "
                            + "that was returned from the server");
                }

                EntrustCertTypeAndDefn typeDefn = certDefn.getTypeAndDefn();

                if (typeDefn == null)
                {
                    throw new EntrustPKIXCMPException("The verification certificate '"
                            + validSigCert.getSerialNumber() + "' was received for "
                            + "which the certificate type and definition is unknown");
                }

                EntrustCertInfoId certTypeId = typeDefn.getCertTypeId();
                EntrustCertInfoId certDefnId = typeDefn.getCertDefnId();

                EntrustPKIXCMPInjectedCertReqInfo injectedCertRequest =
                    (EntrustPKIXCMPInjectedCertReqInfo) injectedMap.get(certDefnId);
                
                if (injectedCertRequest == null)
                {
                    throw new EntrustPKIXCMPException("The verification certificate '"
                            + validSigCert.getSerialNumber() + "' was received but "
                            + "was not requested");
                }
                else if (injectedCertRequest.getPublicKey() == null)
                {
                    throw new EntrustPKIXCMPException("The verification certificate '"
                            + validSigCert.getSerialNumber() + "' was received but "
                            + "it corresponds to a server generated key "
                            + "pair; this is not possible");
                }

                // Built now but appended after all history entries, so when present the
                // verification certificate is the last item in certList.
                vset = new KeyMaterial(certTypeId, certDefnId);
                vset.setCertificate(validSigCert);
                vset.setPrivateKey(injectedCertRequest.getPrivateKey());
            }

            // now process the key pair history
            for (int i = 0; i < pairHistCount; i++)
            {
                // Some certificates could be encrypted so we need to decrypt.
                CertOrEncCert certChoice = keyPairHist[i].getCertOrEncCert();
                X509Certificate usrCert = null;

                // usrcert is forward declared and used in private key
                // building later

                // if we find a certificate, then we add it into the array
                // taking care to decrypt it if necessary
                if (certChoice.getType() != 0) // if !plaintext
                {
                    // encrypted
                    byte[] encUsrCert = null;

                    // decrypt with one of the injected client generated keys
                    EncryptedValue encCPECUserCert = (EncryptedValue) certChoice.getValue();
                    
                    // Each injected private key is tried in map order; entries without one, or
                    // whose decryption fails, are skipped and the first success wins. With no
                    // injected private key, or none that works, the certificate is rejected below.
                    Iterator itr = injectedMap.values().iterator();
                    while (itr.hasNext())
                    {
                        PrivateKey privKey = null;
                        try
                        {
                            privKey = ((EntrustPKIXCMPInjectedCertReqInfo) itr.next()).getPrivateKey();
                            // skip over keys that don't exist in the set
                            if (privKey == null)
                            {
                                continue;
                            }

                            encUsrCert = decryptValue(encCPECUserCert, privKey);
                        }
                        catch (EntrustPKIXCMPException e)
                        {

                            continue;
                        }
                        break;
                    }

                    if (encUsrCert == null)
                    {
                        throw new EntrustPKIXCMPException("Unable to decrypt one of the user's certificates "
                                +"that was returned by the server in encrypted format using "
                                +"any of the user's client generated keys");
                    }

                    try
                    {
                        usrCert = new X509Certificate(encUsrCert);
                    }
                    catch (CertificateException e)
                    {
                        throw new EntrustPKIXCMPException("Invalid certificate received", e);
                    }

                    // add Cert The ENCCERTPOP

                    // scan the request for a match based on
                    // the public key component
                    for (int j = 0; j < certScount; j++)
                    {
                        CertRequest cr = certReq[j].getCertReq();
                        PublicKey pk = cr.getCertTemplate().getPublicKey();
                        // The hash is recorded only when a sent request's template holds the same
                        // encoded public key, and it is tagged with that request's ID; with
                        // certScount 0 nothing is recorded.
                        if (pk != null && Arrays.equals(pk.getEncoded(), usrCert.getPublicKey().getEncoded()))
                        {
                            addEncCertHash(usrCert, cr.getCertReqId());
                            break;
                        }
                    }
                }
                else
                // certifcate is not encrypted
                {
                    // usrcert
                    usrCert = (X509Certificate) certChoice.getValue();
                }

                // we have to establish the type/defn for the certificate from
                // the CertDefnList
                EntrustNewCertDefn certDefn = certDefns.getReturnedCertInfo(new CertId(usrCert));

                // Every history certificate must appear in the header's definition list, looked up
                // by a CertId built from the certificate; a listed certificate without a type and
                // definition falls back to the Unknown default.
                if (certDefn == null)
                {
                    throw new EntrustPKIXCMPException(
                            "Unable to determine the certificate type and definition "
                                    + "of the certificate '" + usrCert.getSerialNumber()
                                    + "'" + " that was returned from the server");
                }

                EntrustCertTypeAndDefn typeDefn = certDefn.getTypeAndDefn();

                // fall back to the unknown type and definition
                if (typeDefn == null)
                {
                    typeDefn = defaultCertTypeAndDefn;
                }

                // get Cert Type/Defn
                EntrustCertInfoId certTypeId = typeDefn.getCertTypeId();
                EntrustCertInfoId certDefnId = typeDefn.getCertDefnId();

                KeyMaterial kmat = new KeyMaterial(certTypeId, certDefnId);

                kmat.setCertificate(usrCert);

                // A returned encrypted private key is always stored; it is decrypted and rebuilt
                // only when cpecPrivKey is given, so a caller without it receives only the
                // encrypted form.
                EncryptedValue encPrivKey = keyPairHist[i].getPrivateKey();

                // if an encrypted key exists then store it
                if (encPrivKey != null)
                {
                    // The private key is returned to the client encrypted
                    // using the CPEC public key.
                    kmat.setEncryptedKey(encPrivKey);

                    try
                    {
                        if (cpecPrivKey != null)
                        {
                            // Attempt to decrypt the private key:
                            byte[] decryptedPrivKey;
                            try
                            {
                                decryptedPrivKey = decryptValue(encPrivKey, cpecPrivKey);
                            }
                            catch (EntrustPKIXCMPException e)
                            {
                                throw new EntrustPKIXCMPException(
                                        "Failed to decrypt the encrypted private key "
                                                + "returned from the server", e);
                            }
                            // we attempt to rebuild the private key
                            PrivateKey privKey = null;
                            try
                            {
                                privKey = buildPrivateKey(decryptedPrivKey,
                                        usrCert.getPublicKey().getAlgorithm());
                            }
                            catch (InvalidKeyException e)
                            {
                                throw new EntrustPKIXCMPException("Invalid private key "
                                        + "returned from the server", e);
                            }
                            kmat.setPrivateKey(privKey);
                        }
                    }
                    catch (EntrustPKIXCMPException e)
                    {
                        throw new EntrustPKIXCMPException(
                                "A error occured while parsing the private key "
                                        + "that corresponds to certificate '"
                                        + usrCert.getSerialNumber() + "'", e);
                    }
                }
                else
                // no PrivateKey
                {
                    // if no private key is returned, then a matching public key
                    // must have been injected for this certificate definition;
                    // exception thrown if not there

                    EntrustPKIXCMPInjectedCertReqInfo injectedCertRequest =
                        (EntrustPKIXCMPInjectedCertReqInfo) injectedMap.get(certDefnId);
                    
                    // Without a returned private key, the certificate is accepted only if the
                    // injected entry for its definition holds a public key with the same encoding
                    // as the certificate's; the injected private key is then attached.
                    if ((injectedCertRequest != null) && (injectedCertRequest.getPublicKey() != null) 
                            && Arrays.equals(injectedCertRequest.getPublicKey().getEncoded(), usrCert.getPublicKey().getEncoded()))
                    {
                        // Add passed in key to the data returned
                        kmat.setPrivateKey(injectedCertRequest.getPrivateKey());
                    }
                    else
                    {
                        throw new EntrustPKIXCMPException("The certificate '"
                                + usrCert.getSerialNumber()
                                + "', which corresponds to the '"
                                + certDefnId.toMessageString()
                                + "' certificate definition, was returned in the "
                                + "response but a matching private key was not; this "
                                + "is only acceptable when a corresponding certificate "
                                + "request was made containing a matching public key, "
                                + "but one was not");
                    }

                }

                // All key material is added, decrypted or not, to the response
                certList.add(kmat);
            }

            // a verification cert set might slot in and might not
            if (vset != null)
            {
                certList.add(vset);
            }

            // now store the CACERTS
            storeCaCertificates(certResp.getCaCerts());

        }
        catch (EntrustPKIXCMPException e)
        {
            throw new EntrustPKIXCMPException(
                    "Unable to extract keys and certificates from response", e);
        }

    }

    /**
     * This method attempts to get the EntrustCertDefnList.
     * 
     * @param h
     *            the PKIHeader
     * 
     * @return The EntrustCertDefnList.
     * 
     * @throws EntrustPKIXCMPException
     */
    EntrustCertDefnList getCertDefnList(PKIHeader h) throws EntrustPKIXCMPException
    {
        // extract the EntrustCertDefnList
        InfoTypeAndValue infoTV = h.getGeneralInfo(EntrustCertDefnList.oid);

        // The definition list is required in every parsed reply header, even when no returned
        // certificate ends up needing it.
        if (infoTV == null)
        {
            throw new EntrustPKIXCMPException("The EntrustCertDefnList general information "
                    + "is missing from the PKI header");
        }

        try
        {
            // A malformed list value becomes a protocol error carrying the coding exception as its
            // cause.
            return new EntrustCertDefnList(infoTV.getValue());
        }
        catch (CodingException e)
        {
            throw new EntrustPKIXCMPException("An invalid format of the EntrustCertDefnList "
                    + "general information was found in the PKI header", e);
        }

    }

    private BigInteger extractEventIndicator(AttributeCertificate eventCert,
            EntrustEventIdentifier eventIdentifier) throws EntrustPKIXCMPException
    {
        byte theByte;

        try
        {
            Attribute eventListAttr = eventCert.getAttribute(EntrustEventList.oid);
            // The attribute must exist and hold at least one value; only its first value is parsed
            // as the event list.
            if (eventListAttr == null)
            {
                throw new EntrustPKIXCMPException("The event certificate does not contain "
                        + "an event list");
            }

            ASN1Object[] eventListVals = eventListAttr.getValue();
            if ((eventListVals == null) || (eventListVals.length == 0))
            {
                throw new EntrustPKIXCMPException("The event certificate contains an empty "
                        + "event list");
            }

            byte[] eventList = null;

            try
            {
                eventList = new EntrustEventList(eventListVals[0]).getEventList();
            }
            catch (CodingException e)
            {
                throw new EntrustPKIXCMPException("Unable to extract the event list from the "
                        + "event certificate", e);
            }

            // Positions are 1-based, and each list byte holds two 4-bit indicators, odd positions
            // in the high nibble. Position 3 gives eventPos 2 and byte index 1; eventPos is even,
            // so the high nibble is used. Position 0 gives eventPos -1, whose shift is still -1,
            // and is reported as a missing entry.
            int eventPos = eventIdentifier.getEventPosition().intValue() - 1;
            // each byte holds two 4-bit event indicators
            int halfbyteIndex = eventPos >> 1;

            try
            {
                theByte = eventList[halfbyteIndex];
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                throw new EntrustPKIXCMPException("The event certificate does not contain an "
                        + "entry that corresponds to eventPosition = " + eventPos);
            }

            if (((eventPos) & 0x0001) == 0)
            {
                // Shifting a byte sign-extends it, so the mask below removes the extra bits: 0xA5
                // shifts to 0xFA, and masking with 0x0F yields 10. The result is always 0 to 15.
                theByte = (byte) (theByte >> 4);
            }

            return BigInteger.valueOf(theByte & 0x0F);
        }
        catch (EntrustPKIXCMPException e)
        {
            throw new EntrustPKIXCMPException(
                    "Unable to extract the event indicator from the event certificate", e);
        }

    }

    private void verifyEventVerificationCert(X509Certificate eventVerCert, Name issuerDN,
            ValidationInfo certVerifier) throws EntrustPKIXCMPException
    {
        ObjectID[] purposeIDs;

        try
        {
            // Checks run in a fixed order and the first failure is reported with the certificate's
            // serial number: validity window, the event-signing key purpose, issuer equal to the
            // CA subject, the CA basic-constraints flag, then chain validation.
            checkValidityPeriod(eventVerCert.getNotBefore(), eventVerCert
                    .getNotAfter());

            ExtendedKeyUsage extKeyUsage;

            try
            {
                extKeyUsage = (ExtendedKeyUsage) eventVerCert
                        .getExtension(ExtendedKeyUsage.oid);
            }
            catch (Exception e)
            {
                throw new EntrustPKIXCMPException("Unable to extract extensions from the "
                        + "certificate", e);
            }
            if (extKeyUsage == null)
            {
                throw new EntrustPKIXCMPException(
                        "Must contain the 'entrustEventSigning' extend key usage");
            }

            purposeIDs = extKeyUsage.getKeyPurposeIDs();
            int count = purposeIDs.length;
            int j = 0;
            // Linear search; j reaching count means no purpose matched, which also covers an empty
            // purpose list.
            while ((j < count) && !purposeIDs[j].equals(eventSigningOid))
            {
                j++;
            }
            if (j == count)
            {
                throw new EntrustPKIXCMPException(
                        "Must contain the 'entrustEventSigning' extend key usage");
            }

            Principal eventVerIssuerDN = eventVerCert.getIssuerDN();

            if (!eventVerIssuerDN.equals(issuerDN))
            {
                throw new EntrustPKIXCMPException("Must be issued by the user's CA; issuer = '"
                        + eventVerIssuerDN + "', expected '" + issuerDN + "'");
            }

            Object extension;

            try
            {
                extension = eventVerCert.getExtension(BasicConstraints.oid);
            }
            catch (Exception e)
            {
                throw new EntrustPKIXCMPException("Unable to extract extensions from the "
                        + "certificate", e);
            }

            BasicConstraints bc = null;

            if (extension != null)
            {
                bc = (BasicConstraints) extension;
            }
            // A missing basic-constraints extension is treated the same as one whose CA flag is
            // false.
            if ((extension == null) || !bc.ca())
            {
                throw new EntrustPKIXCMPException("Must be a CA certificate");
            }

            try
            {
                // Chain validation is done last, through the certificate store of the certVerifier
                // passed to requestEventServerStatus.
                certVerifier.getCertificateStore().validate(eventVerCert);
            }
            catch (CertificationException e)
            {
                throw new EntrustPKIXCMPException("Verification/Validation failed", e);
            }
        }
        catch (EntrustPKIXCMPException e)
        {
            throw new EntrustPKIXCMPException("An invalid event verification certificate '"
                    + eventVerCert.getSerialNumber() + "' was received", e);
        }
    }

    private void verifyEventCertificate(AttributeCertificate eventCert,
            X509Certificate eventVerCert, EntrustEventIdentifier eventIdentifier, Name issuerDN)
            throws EntrustPKIXCMPException
    {
        try
        {
            // verify the event certificate against the event verification
            // certificate
            checkValidityPeriod(eventCert.getNotBeforeTime(), eventCert.getNotAfterTime());

            SubjectKeyIdentifier subjectKeyID = null;
            AuthorityKeyIdentifier authKeyID = null;

            try
            {
                subjectKeyID = (SubjectKeyIdentifier) eventVerCert
                        .getExtension(SubjectKeyIdentifier.oid);
                authKeyID = (AuthorityKeyIdentifier) eventCert
                        .getExtension(AuthorityKeyIdentifier.oid);
            }
            catch (Exception e)
            {
                throw new EntrustPKIXCMPException("Unable to extract extensions from the "
                        + "certificate", e);
            }

            // The event certificate's authority key identifier must equal the verification
            // certificate's subject key identifier byte for byte; a missing extension or missing
            // identifier value fails the check instead of being skipped.
            if ((subjectKeyID == null) || (authKeyID == null)
                    || (subjectKeyID.get() == null)
                    || (authKeyID.getKeyIdentifier() == null)
                    || !Arrays.equals(subjectKeyID.get(), authKeyID.getKeyIdentifier()))
            {
                throw new EntrustPKIXCMPException("Must be signed with the event verification "
                        + "certificate");
            }

            int partNb = eventIdentifier.getEventPartition().intValue();
            // Expected holder name built from the partition number and CA DN: partition 4 under
            // issuer "o=Example,c=US" gives "cn=partition4, o=Example,c=US". It is compared as a
            // parsed Name against the holder's directory-name entries only.
            Name partDN = new Name("cn=partition" + partNb + ", " + issuerDN);

            GeneralNames names = eventCert.getHolder().getEntityName();

            if (names == null)
            {
                throw new EntrustPKIXCMPException("Invalid holder (owner), must contain "
                        + "DN '" + partDN + "'");
            }

            Enumeration e = names.getNames();

            GeneralName currName = null;
            while (e.hasMoreElements())
            {
                currName = (GeneralName) e.nextElement();
                if ((currName.getType() == GeneralName.directoryName)
                        && partDN.equals(currName.getName()))
                {
                    break;
                }
                // currName is nulled after each non-matching entry, so leaving the loop without a
                // break leaves it null.
                currName = null;
            }

            if (currName == null)
            {
                throw new EntrustPKIXCMPException("Invalid holder (owner), must contain "
                        + "DN '" + partDN + "'");
            }

            try
            {

                // The signature is checked last, with the verification certificate's public key,
                // after all the structural checks have passed.
                eventCert.verify(eventVerCert.getPublicKey());
            }
            catch (GeneralSecurityException ex)
            {
                throw new EntrustPKIXCMPException("Unable to verify using the event verification "
                        + "certificate", ex);
            }
        }
        catch (EntrustPKIXCMPException e)
        {
            throw new EntrustPKIXCMPException("An invalid event certificate '"
                    + eventCert.getSerialNumber() + "' was received", e);
        }
    }

    /** Get the key parameters for the protocol key pairs. */
    LabeledFlag getProtocolKeyParams(boolean isInitializing) throws EntrustPKIXCMPException
    {
        String algm = null;
        // Starts at 1024 and only grows, ending at the largest strength among the algorithms
        // considered. When initializing, each definition contributes its own key type or, if none,
        // the client's signing or encryption key type by usage. The user encryption algorithm is
        // always considered last and alone sets the returned algorithm name. Definitions at 2048
        // and 1024 with a 1024 user algorithm give 2048.
        int size = 1024;

        if (isInitializing)
        {
            // use the largest key size of all certificate definitions
            Iterator certDefnIterator = certTypeSettings.getCertdefns();
            while (certDefnIterator.hasNext())
            {
                EntrustCertDefnSettings nextCertDefn = (EntrustCertDefnSettings) certDefnIterator
                        .next();
                algm  = nextCertDefn.getKeyType();
                if (algm == null)
                {
                    if (nextCertDefn.getKeyUsage().equalsIgnoreCase("verification"))
                    {
                        algm = clientSettings.getSigningKeyType();
                    }
                    else
                    {
                        algm = clientSettings.getEncryptionKeyType();
                    }
                }    

                int nextSize = 0;

                try
                {
                    // get the key pair size
                    nextSize = getKeyStrength(algm);
                    size = (nextSize > size) ? nextSize : size;
                }
                catch (Exception e)
                {
                    // See what the error was and log the appropriate error.
                    if (nextCertDefn.getKeyType() ==null)
                    {
                        throw new EntrustPKIXCMPException(
                                "Invalid format for 'entrustCertDefnKeyType' in the "
                                        + "certificate definition policy certificate", e);
                    }
                    else if (nextCertDefn.getKeyUsage().equalsIgnoreCase("verification"))
                    {
                        throw new EntrustPKIXCMPException(
                                "Invalid format for 'entrustSignKeyType' in the role policy certificate",
                                e);
                    }
                    else
                    {
                        throw new EntrustPKIXCMPException(
                                "Invalid format for 'entrustEncKeyType' in the main policy certificate",
                                e);
                    }
                }
            }
        }
        
        String algorithm = clientSettings.getUserEncKeyAlgm();
        try
        {
            algm = getAlgorithmName(algorithm);
            int nextSize = getKeyStrength(algorithm);
            size = (nextSize > size) ? nextSize : size;
        }
        catch (Exception e)
        {
            throw new EntrustPKIXCMPException(
                    "Invalid format for 'entrustUserEncAlgm' in the "
                            + "main policy certificate", e);
        }

        return new LabeledFlag(algm, size);
    }

    /**
     * Generate a key pair for CPE capability. Whether generating for CPEC or
     * the nobackup encryption certificate, the CPE key pair generation can be
     * done uniformly.
     */
    KeyPair generateProtocolKeyPair(boolean isInitializing) throws EntrustPKIXCMPException
    {
        // The label from getProtocolKeyParams names the algorithm and its flags carry the size
        // computed there; generateKeyPair receives no further parameters.
        LabeledFlag keyParams = getProtocolKeyParams(isInitializing);

        try
        {
            return generateKeyPair(keyParams.getLabel(), keyParams.getFlags(), null);
        }
        catch (GeneralSecurityException gse)
        {
            throw new EntrustPKIXCMPException("Unable to generate protocol encryption key pair", gse);
        }
    }

    /**
     * Create a CMS compliant EncryptedValue using symmetric key encapsulation.
     * 
     * @param content
     *            content that will be encapsulated in the EncryptedValue
     * @param algId
     *            symmetric algorithm
     * @param key
     *            the key used to encrypt
     */
    static EncryptedValue encryptValue(byte[] content, AlgorithmID algId, Key key)
            throws EntrustPKIXCMPException
    {
        EncryptedValue eValue;

        // Two layers: a fresh symmetric key from algId encrypts the content using algId's
        // parameters, then that key's encoded bytes are encrypted with the given key under the
        // given key's own algorithm name. The result holds the ciphertext, the symmetric algorithm
        // and the wrapped key.
        try
        {
            // generate secret key
            Key secretKey = null;
            KeyGenerator keyGenerator = null;

            try
            {
                keyGenerator = algId.getKeyGeneratorInstance();
            }
            catch (NoSuchAlgorithmException nsae)
            {
                throw new EntrustPKIXCMPException("Unable to generate symmetric encryption key", nsae);
            }

            secretKey = keyGenerator.generateKey();

            // create the encValue octet string
            byte[] encValue = null;
            Cipher cipher;

            try
            {
                cipher = algId.getCipherInstance();
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, algId.getAlgorithmParameterSpec());
                encValue = cipher.doFinal(content);
            }
            catch (GeneralSecurityException gse)
            {
                throw new EntrustPKIXCMPException("Unable to create 'encValue'", gse);
            }

            // build the encSymmKey - use the key algorithm as the cipher
            byte[] encSymmKey = null;

            try
            {
                try
                {
                    // A provider registered under a specific name is tried first; any failure
                    // there, including a missing provider, falls back to the default provider
                    // lookup.
                    cipher = Cipher.getInstance(key.getAlgorithm(), "Entrust");
                }
                catch (GeneralSecurityException ex)
                {
                    cipher = Cipher.getInstance(key.getAlgorithm());
                }
                cipher.init(Cipher.ENCRYPT_MODE, key);
                encSymmKey = cipher.doFinal(secretKey.getEncoded());
            }
            catch (GeneralSecurityException gse)
            {
                throw new EntrustPKIXCMPException("Unable to create 'encSymmKey'", gse);
            }
            // Build the EncValue
            eValue = new EncryptedValue(encValue);
            eValue.setSymmAlg(algId);
            eValue.setEncSymmKey(encSymmKey);
        }
        catch (EntrustPKIXCMPException e)
        {
            throw new EntrustPKIXCMPException("Unable to create EncryptedValue", e);
        }
        return eValue;
    }

    /**
     * The hash of a decrypted nobackup encryption certificate is added to the
     * EntrustEncCertPop, which is returned to the server when the message is
     * confirmed.
     * 
     * @param usrCert
     *            the nobackup encryption certificate.
     * @param id1
     *            the cert request ID.
     */
    private void addEncCertHash(X509Certificate usrCert, BigInteger id1)
            throws EntrustPKIXCMPException
    {
        // compute the hash of the certificate
        ObjectID sigAlgm;
        AlgorithmID algId;
        try
        {
            // The digest follows the certificate's own signature algorithm: SHA-1-based signatures
            // hash with SHA-1, the RSA SHA-256/384/512 signatures with the matching digest, MD5
            // and MD2 signatures likewise. Any other signature algorithm, such as ECDSA with
            // SHA-256, is refused and no hash is recorded.
            sigAlgm = usrCert.getSignatureAlgorithm().getAlgorithm();
            MessageDigest macAlgm = null;
            // use the hash algorithm of the certificate's signature algorithm
            if (sigAlgm.equals(ObjectID.Algorithms.sha1WithRSASignature)
                    || sigAlgm.equals(ObjectID.Algorithms.shaWithRSASignature)
                    || sigAlgm.equals(ObjectID.Algorithms.sha1WithRSAEncryption)
                    || sigAlgm.equals(ObjectID.Algorithms.dsaWithSHA1)
                    || sigAlgm.equals(ObjectID.Algorithms.dsaWithSHA)
                    || sigAlgm.equals(ObjectID.Algorithms.dsaCommonWithSHA)
                    || sigAlgm.equals(ObjectID.Algorithms.dsaCommonWithSHA1)
                    || sigAlgm.equals(ObjectID.Algorithms.id_dsa_with_sha1)
                    || sigAlgm.equals(ObjectID.Algorithms.ecdsaWithSHA1))
            {
                algId = AlgorithmID.MessageDigestAlgs.id_sha1;
                macAlgm = algId.getMessageDigestInstance();
            }
            else if (sigAlgm.equals(ObjectID.Algorithms.sha256WithRSAEncryption))
            {
                algId = AlgorithmID.MessageDigestAlgs.id_sha256;
                macAlgm = algId.getMessageDigestInstance();
            }
            else if (sigAlgm.equals(ObjectID.Algorithms.sha384WithRSAEncryption))
            {
                algId = AlgorithmID.MessageDigestAlgs.id_sha384;
                macAlgm = algId.getMessageDigestInstance();
            }
            else if (sigAlgm.equals(ObjectID.Algorithms.sha512WithRSAEncryption))
            {
                algId = AlgorithmID.MessageDigestAlgs.id_sha512;
                macAlgm = algId.getMessageDigestInstance();
            }
            else if (sigAlgm.equals(ObjectID.Algorithms.md5WithRSA)
                    || sigAlgm.equals(ObjectID.Algorithms.md5WithRSAEncryption)
                    || sigAlgm.equals(ObjectID.Algorithms.md5WithRSASignature))
            {
                algId = AlgorithmID.MessageDigestAlgs.md5;
                macAlgm = algId.getMessageDigestInstance();
            }
            else if (sigAlgm.equals(ObjectID.Algorithms.md2WithRSAEncryption)
                    || sigAlgm.equals(ObjectID.Algorithms.md2WithRSASignature))
            {
                algId = AlgorithmID.MessageDigestAlgs.md2;
                macAlgm = algId.getMessageDigestInstance();
            }
            else
            {
                throw new EntrustPKIXCMPException("Unsupported signing algorithm: "
                        + usrCert.getSignatureAlgorithm().toString());
            }

            // The digest covers the certificate's full DER encoding.
            byte[] hashValue = macAlgm.digest(usrCert.getEncoded());

            // build the EntrustCertHash
            if (encCertPop == null)
            {
                // The first hash creates the POP object and later ones are appended, so one
                // confirmation can carry a hash for each decrypted certificate.
                encCertPop = new EntrustEncCertPOP(new EntrustCertHash(hashValue, id1));
            }
            else
            {
                encCertPop.addEncCertPOP(new EntrustCertHash(hashValue, id1));
            }
        }
        catch (GeneralSecurityException gse)
        {
            throw new EntrustPKIXCMPException(
                    "Unable to compute hash of the client nobackup "
                            + "encryption certificate '" + usrCert.getSerialNumber() + "'", gse);
        }
        catch (EntrustPKIXCMPException e)
        {
            throw new EntrustPKIXCMPException(
                    "Unable to compute hash of the client nobackup "
                            + "encryption certificate '" + usrCert.getSerialNumber() + "'", e);
        }
    }

    void reset()
    {
        // Clears the inherited exchange state first, then this class's event results; encCertPop
        // is left alone here because each request builder clears it itself.
        super.resetState();

        // Clear whatever Event certs we might have from last session
        eventIndicator = null;
        eventVerificationCert = null;
    }
    
    //
    // Utilities
    //

    private void checkValidityPeriod(Date notBefore, Date notAfter)
            throws EntrustPKIXCMPException
    {
        try
        {
            Date current = new Date();

            // Two hours of clock skew are allowed before notBefore only; notAfter is checked
            // strictly. With notBefore at 12:00 the certificate is accepted from 10:00 on, and one
            // whose notAfter is a second in the past is rejected.
            final int CLOCK_SKEW_MS = 2 * (60 * 60 * 1000); // 2 hrs
            Date notBeforeGP = new Date(notBefore.getTime() - CLOCK_SKEW_MS);

            if (current.after(notAfter))
            {
                throw new CertificateExpiredException("Certificate expired on " + notAfter);
            }
            if (current.before(notBeforeGP))
            {
                throw new CertificateNotYetValidException(
                        "Certificate not valid until " + notBefore);
            }
        }
        catch (CertificateException e)
        {
            throw new EntrustPKIXCMPException("Currently not in validity period", e);
        }
    }

    //
    // Proof Of RA
    //

    void addProofOfRA(PKIHeader header, PKIBody body) throws EntrustPKIXCMPException
    {
        // Adds nothing without both RA values, so builders call it whenever raSigningKey is set
        // without further checks.
        if (raSigningKey == null || raVerificationCert == null)
        {
            return;
        }

        // Build EntrustProofOfRA information
        EntrustProofOfRA proofOfRA = null;

        try
        {
            // Build the information to be hashed
            EntrustProofOfRAInfo infoToHash = null;
            AlgorithmID signingAlg = null;
            try
            {
                // The proof binds the RA certificate, the SHA-1 digest and this header and body as
                // they stand at the call, so it has to come after the other header entries and
                // before any encoding for protection.
                infoToHash = new EntrustProofOfRAInfo(
                        raVerificationCert, proofOfRaHashAlg, header, body);
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new EntrustPKIXCMPException(
                        "No JCA implementation found for the proof of RA hash algroithm '"
                                + proofOfRaHashAlg + "'", e);
            }

            try
            {
                // The signature algorithm is derived from the RA key itself; its name is included
                // in the error if no provider supports it.
                signingAlg = getSignatureAlgorithm(raSigningKey);
                proofOfRA = new EntrustProofOfRA(infoToHash, raSigningKey, signingAlg);
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new EntrustPKIXCMPException(
                        "No JCA implementation found for the proof of RA signing algroithm '"
                                + signingAlg + "'", e);
            }
            catch (InvalidKeyException e)
            {
                throw new EntrustPKIXCMPException("RA signing key is not valid", e);
            }
            catch (SignatureException e)
            {
                throw new EntrustPKIXCMPException(
                        "Failed while signing proof of RA information", e);
            }
        }
        catch (EntrustPKIXCMPException e)
        {
            throw new EntrustPKIXCMPException("Generation of proof of RA failed", e);
        }

        // Reached only on success; the proof goes into the same header whose contents it was built
        // from.
        header.addGeneralInfo(new InfoTypeAndValue(EntrustProofOfRA.oid, proofOfRA.toASN1Object()));
    }

    private void checkProofOfRASupport() throws EntrustPKIXCMPException
    {
        boolean proofOfRASupported = false;
        
        // capabilityList takes precedence over capabilities; when both are null, support counts as
        // absent and the exchange fails.
        if (capabilityList != null)
        {
            proofOfRASupported = capabilityList.isEntrustProofOfRASupported();
        }
        else if (capabilities != null)
        {
            proofOfRASupported = capabilities.isEntrustProofOfRASupported();
        }
        
        if (!proofOfRASupported)
        {
            throw new EntrustPKIXCMPException("Entrust Authority Security Manager (EASM) does not "
                    +"support PKIX-CMP in Administrator Authenticated (AA) mode; "
                    +"an EASM that supports PKIX-CMP in AA mode is required (EASM 7.1 patch 96478 or later)");
        }
    }
    
    private void checkSignedProofOfRASupport() throws EntrustPKIXCMPException
    {
        boolean signedProofOfRASupported = false;
        
        // Only capabilityList can report signed support; with it null the check fails even if
        // capabilities is set.
        if (capabilityList != null)
        {
            signedProofOfRASupported = capabilityList.isEntrustProofOfRASignedSupported();
        }
        
        if (!signedProofOfRASupported)
        {
            throw new EntrustPKIXCMPException("Entrust Authority Security Manager (EASM) does not "
                    +"support PKIX-CMP in Administrator Authenticated (AA) mode for signed messages; "
                    +"an EASM that supports PKIX-CMP in AA mode for signed messages is required (EASM 7.1 SP1 or later)");
        }
    }
}
