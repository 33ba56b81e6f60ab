/*
 * Builds, protects and reads certificate-management protocol messages for one user's credentials:
 * password-MAC-protected initialization and key-recovery requests, signed key-update requests, and
 * confirmation and error messages whose protection depends on the session. Each request builder
 * first refreshes the sender nonce and transaction id and clears protectionKey. Decrypting an
 * encrypted certificate in a response sets protectionKey again, and the later confirmation or
 * error is then MAC-protected with it. Responses are matched against the CertReqMsg array that was
 * sent and turned into KeyMaterial entries in certList, after which the CA certificates are
 * stored. keyUpdate needs state 2 and sets state 4 once its request is sent.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.CertOrEncCert;
import com.solrator.toolkit.asn1.cmpv1.CertRepMessage;
import com.solrator.toolkit.asn1.cmpv1.CertResponse;
import com.solrator.toolkit.asn1.cmpv1.CertifiedKeyPair;
import com.solrator.toolkit.asn1.cmpv1.ErrorMsgContent;
import com.solrator.toolkit.asn1.cmpv1.KeyRecRepContent;
import com.solrator.toolkit.asn1.cmpv1.PKIBody;
import com.solrator.toolkit.asn1.cmpv1.PKIHeader;
import com.solrator.toolkit.asn1.cmpv1.PKIMessage;
import com.solrator.toolkit.asn1.cmpv1.PKIStatusInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.asn1.crmf.CertReqMsg;
import com.solrator.toolkit.asn1.crmf.CertRequest;
import com.solrator.toolkit.asn1.crmf.CertTemplate;
import com.solrator.toolkit.asn1.crmf.Controls;
import com.solrator.toolkit.asn1.crmf.EncryptedValue;
import com.solrator.toolkit.asn1.crmf.regCtrl.OldCertId;
import com.solrator.toolkit.asn1.crmf.regCtrl.PKIArchiveOptions;
import com.solrator.toolkit.asn1.crmf.regCtrl.PKIPublicationInfo;
import com.solrator.toolkit.asn1.crmf.regCtrl.ProtocolEncrKey;
import com.solrator.toolkit.exceptions.EntrustPKIXCMPException;
import com.solrator.toolkit.util.ManagerTransport;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.DerCoder;
import iaik.asn1.structures.Name;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.extensions.KeyUsage;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Session fields such as state, referenceNumber, signingKey, certList, clientSettings and random
 * come from CredentialData; this class adds one instance field, protectionKey, and the two static
 * definition ids.
 */
final class PkixKeyManager extends CredentialData {
  
    /**
     * Passes the transport on to the CredentialData constructor.
     */
    PkixKeyManager(ManagerTransport tpt) {
        super(tpt);
    }

    /**
     * Creates an instance without handing the superclass a transport.
     */
    PkixKeyManager() {
    }
    
    /**
     * Forwards all five arguments to requestGeneralMessageWithKey with a null last argument;
     * keyUpdate's state check demands that a general message transaction has completed before it
     * runs.
     */
    void initialize(
        PrivateKey sigKey,
        X509Certificate sigCert,
        ValidationInfo valInfo,
        Name sender,
        Name recipient)
        throws EntrustPKIXCMPException {
        
        requestGeneralMessageWithKey(sigKey, sigCert, valInfo, sender, recipient, null);
        
    }
    
    /**
     * Runs a whole key-update exchange for the one definition named by verKeyMgmtInfo: it
     * optionally swaps the signing pair, sends a signed request, then receives and processes the
     * reply, using decKey for any server-generated private key. Every failure clears the session
     * state before the wrapped exception is thrown.
     */
    void keyUpdate(
        EntrustPKIXCMPInjectedCertReqInfo verKeyMgmtInfo,
        PrivateKey sigKey,
        X509Certificate sigCert,
        PublicKey protocol,
        PrivateKey decKey)
        throws EntrustPKIXCMPException {
        
        // A null info is rejected before the state check, and with IllegalArgumentException rather
        // than the protocol exception.
        if (verKeyMgmtInfo == null) {
          throw new IllegalArgumentException(
              "Certificate request information is required but was not provided");
        }
        

        // Sanity check
        
        if (state != 2) {
            // Unchecked, so a caller that catches only EntrustPKIXCMPException does not see this
            // failure.
            throw new IllegalStateException(
                "Before a Key-Update transaction can be done, a General Message "
              + "transaction for an initialized user must be successfully "
              + "completed"
              );
        }
        
      
        // Swap keys    
        
        if (sigKey != null && sigCert != null) {
        
            // The stored pair is replaced only when both the key and the certificate are given; a
            // key alone or a certificate alone is ignored, and the previously stored pair is used
            // for this request and for any later signed confirmation.
            signingKey  = sigKey;
            signingCertificate = sigCert;
            
        }
        
        
        // Key Update
        
        PKIMessage request = null;

        try {
        
            // The fields are read after the swap, so the new pair, when one was given, builds the
            // header and signs the request.
            request = buildKeyUpdateRequest(verKeyMgmtInfo, signingKey, signingCertificate, protocol);
         
            sendMessage(request);
            
        } catch (EntrustPKIXCMPException pe) {
            
            // Sending failed, so nothing is sent back to the peer; the session is only cleared.
            clearSessionState();
            
            throw new EntrustPKIXCMPException("PKIX-CMP error during Key Update", pe);
            
        }
        
        // State 4 is set only after the request has gone out; from here on, most failures are
        // reported to the peer through sendError.
        state = 4;

        PKIMessage response = null;

        try {
        
            response = receiveMessage();
                
            // A one-entry map keyed by the definition id, which is the same id
            // buildKeyUpdateRequest used to pick the builder, so response processing finds this
            // request's keys.
            Map requests = new HashMap();
            
            requests.put(verKeyMgmtInfo.getCertDefnId(), verKeyMgmtInfo);
            
            // referenceNumber is passed as the authentication code; when it is null and a
            // certificate verifier is set, processResponse checks the signed reply with the
            // verifier.
            processResponse(request, response, referenceNumber, requests, decKey);
            
        } catch (EntrustPKIXCMPException pe) {
            
            // Errors caused by the security manager are not echoed to the peer; any other failure
            // is sent as an error message, and the session is cleared afterwards.
            if (!pe.causedBySecurityManagerError()) {
            
                sendError(pe.getMessageChain());
            
            }
            
            clearSessionState();
            
            throw new EntrustPKIXCMPException("PKIX-CMP error during Key Update", pe);
            
        }
        
    }
    
    /**
     * A fixed code for this class; no state is read.
     */
    int getTransactionType() {
        return 6;
    }
    
    /**
     * Builds the two-request initialization message, signing request first with id 0 and
     * encryption request second with id 1, and protects it with a MAC keyed by macPwd.
     * injectedRequests must hold entries under both static definition ids. A missing entry, or an
     * encryption entry that has neither its own public key nor a protocol key, ends the build with
     * an exception.
     */
    PKIMessage buildInitialization(
        SecureStringBuffer referenceNumber,
        SecureStringBuffer macPwd, 
        Map injectedRequests,
        PublicKey protocol)
        throws EntrustPKIXCMPException {
        
        try {
            
            // A fresh 16-byte random sender nonce, with no recipient nonce yet, opens the new
            // transaction; buildKeyRecovery and buildKeyUpdateRequest begin with the same reset.
            senderNonce   = new byte[16];
            
            random.nextBytes(senderNonce);
            
            recipientNonce    = null;
            
            byte[] bytes = new byte[4];
            
            random.nextBytes(bytes);
            
            // Four random bytes are read as a signed big-endian integer, made non-negative and
            // written as decimal ASCII digits. Bytes FF FF FF FE give -2, then 2, then the single
            // byte '2'; bytes 80 00 00 00 give 2147483648, ten digits. The id is therefore between
            // one and ten bytes long.
            transactionId = Util.toASCIIBytes(new BigInteger(bytes).abs().toString());
            
            
            // The header is built from the reference number alone, with no certificate and no
            // names.
            PKIHeader header = buildHeader(
                referenceNumber, 
                (X509Certificate)null, 
                (iaik.asn1.structures.Name)null, 
                (iaik.asn1.structures.Name)null
                );
            
            // Cleared so that a key from an earlier transaction cannot protect this transaction's
            // confirmation or error; it is set again only when a response's encrypted certificate
            // is decrypted.
            protectionKey = null;
            

            // The array positions equal the request ids 0 and 1, so processCertificates finds each
            // response at the same index without searching, as long as the server keeps the order.
            CertReqMsg [] certReqMsgs = new CertReqMsg[2];
            
            
            // Signing / Verification certificate request
            
            EntrustPKIXCMPInjectedCertReqInfo sigInfo = (EntrustPKIXCMPInjectedCertReqInfo)injectedRequests.get(verificationCertDefnId);
            
            if (sigInfo == null) {
            
                throw new EntrustPKIXCMPException(
                  "Certificate request information for the signing/verification "
                + "key/certificate was not provided but is required"
                );
            
            }
            
            // No principal is passed for the proof of possession here, unlike a signing key
            // update, which passes the certificate subject.
            certReqMsgs[0] = buildSigningCertRequest(0, macPwd, null, sigInfo, protocol);
            
           
            // Encryption / Decryption certificate request
            
            EntrustPKIXCMPInjectedCertReqInfo clientGenInfo = (EntrustPKIXCMPInjectedCertReqInfo)injectedRequests.get(encryptionCertDefnId);

            
            if (clientGenInfo == null) {
            
                throw new EntrustPKIXCMPException(
                  "Certificate request information for the decryption/encryption "
                + "key/certificate was not provided but is required"
                );
            
            }
            else if (clientGenInfo.getPublicKey() == null && protocol == null) {
            
                // Without its own public key the encryption template carries none, and without a
                // protocol key no ProtocolEncrKey control is added; at least one of the two must
                // be present.
                throw new EntrustPKIXCMPException(
                    "A client protocol encryption key was not provided but is required"
                    );
                
            }
            
            // When key backup is off, buildEncryptionCertRequest also demands both keys in
            // clientGenInfo.
            certReqMsgs[1] = buildEncryptionCertRequest(1, clientGenInfo, protocol);
            
            
            // Body tag 0 carries the request array; buildKeyRecovery uses 9 and
            // buildKeyUpdateRequest 7 with the same array form.
            PKIBody body = new PKIBody(0, certReqMsgs);
            
            PKIMessage message = new PKIMessage(header, body);
            
            // The MAC input is the DER encoding taken before setProtection, so the protection
            // value itself is not covered by it.
            byte[] input = DerCoder.encode(message.toASN1Object());
            
            // The password becomes US-ASCII bytes, and the MAC algorithm is the one that
            // buildHeader put into the header.
            message.setProtection(computeMac(input, macPwd.toUSASCIIByteArray(), header.getProtectionAlg()));

            return message;

        } catch (EntrustPKIXCMPException pe) {
        
            // Every protocol failure in the build surfaces under this one message, with the cause
            // kept in the chain.
            throw new EntrustPKIXCMPException(
                "Unable to generate the initialization request", pe);
            
        }
        
    }
    
    /**
     * Builds the key-recovery request, MAC-protected with macPwd like buildInitialization. Unlike
     * initialization, a protocol key is always required, and the number of requests depends on the
     * key backup setting.
     */
    PKIMessage buildKeyRecovery(
        SecureStringBuffer referenceNumber, 
        SecureStringBuffer macPwd,
        Map injectedRequests,
        PublicKey protocol)
        throws EntrustPKIXCMPException {
        
        try {
            
            senderNonce   = new byte[16];
            
            random.nextBytes(senderNonce);
            
            recipientNonce    = null;
            
            byte[] bytes = new byte[4];
            
            random.nextBytes(bytes);
            
            transactionId = Util.toASCIIBytes(new BigInteger(bytes).abs().toString());
            
            
            PKIHeader header = buildHeader(
                referenceNumber, 
                (X509Certificate)null, 
                (iaik.asn1.structures.Name)null, 
                (iaik.asn1.structures.Name)null
                );
            
            protectionKey = null;
            

            CertReqMsg [] certReqMsgs = null;
            
            
            // Checked before any request is built, so a missing protocol key fails even when
            // injectedRequests is complete.
            if (protocol == null) {
            
                throw new EntrustPKIXCMPException(
                    "A client protocol encryption key was not provided but is required"
                    );
                
            }
            
            
            // Signing / Verification certificate request
            
            EntrustPKIXCMPInjectedCertReqInfo sigInfo = (EntrustPKIXCMPInjectedCertReqInfo)injectedRequests.get(verificationCertDefnId);
            
            if (sigInfo == null) {
            
                throw new EntrustPKIXCMPException(
                  "Certificate request information for the signing/verification "
                + "key/certificate was not provided but is required"
                );
            
            }
            
            
            // With backup allowed, only the signing pair is requested again; the encryption keys
            // are expected among the history pairs that extractRecoveredKeys reads, so the array
            // has one element.
            if (clientSettings.getKeyBackupAllowed()) {
            
                
                certReqMsgs = new CertReqMsg[1];
                
                certReqMsgs[0] = buildSigningCertRequest(0, macPwd, null, sigInfo, protocol);
                
            }
            else {
            
                // Without backup a fresh client-generated encryption pair is requested as well,
                // and that builder demands both of its keys.
                certReqMsgs = new CertReqMsg[2];
                
                certReqMsgs[0] = buildSigningCertRequest(0, macPwd, null, sigInfo, protocol);

                
                // Encryption / Decryption certificate request
                
                EntrustPKIXCMPInjectedCertReqInfo clientGenInfo = (EntrustPKIXCMPInjectedCertReqInfo)injectedRequests.get(encryptionCertDefnId);
                
                
                if (clientGenInfo == null) {
                
                    throw new EntrustPKIXCMPException(
                      "Certificate request information for the decryption/encryption "
                    + "key/certificate was not provided but is required"
                    );
                
                }
                
                certReqMsgs[1] = buildEncryptionCertRequest(1, clientGenInfo, protocol);
                
            }
            
            
            // The same MAC protection as initialization follows; only the body tag and the request
            // count differ.
            PKIBody body = new PKIBody(9, certReqMsgs);
            
            PKIMessage message = new PKIMessage(header, body);
            
            byte[] input = DerCoder.encode(message.toASN1Object());
            
            message.setProtection(computeMac(input, macPwd.toUSASCIIByteArray(), header.getProtectionAlg()));

            return message;

        } catch (EntrustPKIXCMPException pe) {
            
            throw new EntrustPKIXCMPException(
                "Unable to generate the key-recovery request", pe);
            
        }
        
    }

    /**
     * Builds a one-request update for the definition that verKeyMgmtInfo names, signed with
     * sigKey. sigCert supplies the header and, for a signing update, the subject passed for the
     * proof of possession.
     */
    PKIMessage buildKeyUpdateRequest(
        EntrustPKIXCMPInjectedCertReqInfo verKeyMgmtInfo,
        PrivateKey sigKey,
        X509Certificate sigCert,
        PublicKey protocol)
        throws EntrustPKIXCMPException {
    
        try {
            
            senderNonce   = new byte[16];
            
            random.nextBytes(senderNonce);
            
            recipientNonce    = null;
            
            byte[] bytes = new byte[4];
            
            random.nextBytes(bytes);
            
            transactionId = Util.toASCIIBytes(new BigInteger(bytes).abs().toString());
            
            // Unlike initialization, the header is built from the signing certificate and the
            // stored user and CA names instead of a reference number.
            PKIHeader header = buildHeader(
                null, 
                sigCert, 
                userDN, 
                caDN
                );
            
            
            protectionKey = null;
    
            // A single request with id 0, whichever definition is being updated.
            CertReqMsg [] msgs = new CertReqMsg[1];
    
            EntrustCertInfoId certDefnId = verKeyMgmtInfo.getCertDefnId();
            

            // Definition ids are compared with equals against the two static ids; the match
            // decides the builder and so whether the request carries a proof of possession.
            if (verificationCertDefnId.equals(certDefnId)) {
                
                msgs[0] = buildSigningCertRequest(0, null, sigCert.getSubjectDN(), verKeyMgmtInfo, protocol);
                
            }
            else if (encryptionCertDefnId.equals(certDefnId)) {
               
                msgs[0] = buildEncryptionCertRequest(0, verKeyMgmtInfo, protocol);

                if (verKeyMgmtInfo.getPublicKey() == null && protocol == null) {
                    
                    throw new EntrustPKIXCMPException(
                        "A client protocol encryption key was not provided but is required"
                        );
                    
                }
                
            }
            else {
               
                // An id that matches neither definition ends the build, and its message form is
                // quoted in the error text.
                throw new EntrustPKIXCMPException(
                    "Key management request information was provided with an unknown "
                  + "certificate definition identifier '"
                  + certDefnId.toMessageString()
                  + "'"
                    );
                
            }
    
            PKIBody body = new PKIBody(7, msgs);
    
            PKIMessage message = new PKIMessage(header, body);
            
            // Signed over the DER encoding with sigKey rather than protected by a MAC;
            // protectionKey stays null until a response sets it.
            message.setProtection(signData(DerCoder.encode(message.toASN1Object()), sigKey));
    
            return message;
    
        } catch (EntrustPKIXCMPException pe) {
            
            throw new EntrustPKIXCMPException(
                "Unable to generate the key-update request", pe);
            
        }
    
    }
    
    /**
     * Builds the confirmation, body tag 19 with no content. The header and the protection depend
     * on session state rather than on any argument.
     */
    PKIMessage buildConfirmation() 
        throws EntrustPKIXCMPException {
        
        try {
        
            PKIHeader header = null;
            
            
            // Build the header
            
            if (referenceNumber != null) {
            
                // A session that has a reference number keeps the reference-number header;
                // otherwise the header is built from the signing certificate and the user and CA
                // names.
                header = buildHeader(referenceNumber, (X509Certificate)null, (Name)null, (Name)null);
                
            }
            else {
            
                header = buildHeader(null, signingCertificate, userDN, caDN);
                
                if (protectionKey != null) {
                
                    // When a decrypted protectionKey exists, the MAC below is keyed with it, so
                    // the header's algorithm is replaced by the one from buildPbmAlgorithm. In the
                    // reference-number branch the header keeps whatever algorithm buildHeader
                    // chose.
                    header.setProtectionAlg(buildPbmAlgorithm(new byte[10]));
                    
                }
                
            }
            
            
            PKIBody body = new PKIBody(19, null);
            
            
            PKIMessage message = new PKIMessage(header, body);
            
            byte[] input = DerCoder.encode(message.toASN1Object());
            
            
            // The first available protection wins: protectionKey, then authCode, then a signature
            // with signingKey. For example, after a non-backup encryption certificate was
            // decrypted, the MAC uses protectionKey even if authCode is also set.
            if (protectionKey != null) {
        
                message.setProtection(computeMac(input, protectionKey, header.getProtectionAlg()));
                
            }
            else if (authCode != null) {
                
                message.setProtection(computeMac(input, authCode.toUSASCIIByteArray(), header.getProtectionAlg()));
                
            }
            else {
            
                message.setProtection(signData(input, signingKey));
                
            }
           

            return message;
        
        } catch (EntrustPKIXCMPException pe) {
        
            throw new EntrustPKIXCMPException(
                "Unable to generate the confirmation", pe);
            
        } 
        
    }
    
    /**
     * Uses the same header and protection rules as buildConfirmation, with an error body in place
     * of the empty one.
     */
    PKIMessage buildError(String msg)
        throws EntrustPKIXCMPException {
        
        try {
        
            PKIHeader header = null;
            
            if (referenceNumber != null) {
            
                header = buildHeader(referenceNumber, (X509Certificate)null, (Name)null, (Name)null);
                
            }
            else {
            
                header = buildHeader(null, signingCertificate, userDN, caDN);

                if (protectionKey != null) {
                
                    header.setProtectionAlg(buildPbmAlgorithm(new byte[10]));
                    
                }
                
            }
            
            // The status value is fixed for every error message; errorCode comes from the session,
            // and msg becomes the only added detail.
            ErrorMsgContent content = new ErrorMsgContent(new PKIStatusInfo(2));
            
            content.setErrorCode(errorCode);
            
            content.addErrorDetails(msg);
            
            PKIBody body = new PKIBody(23, content);
            
            PKIMessage message = new PKIMessage(header, body);
            
            byte[] input = DerCoder.encode(message.toASN1Object());
            
            
            if (protectionKey != null) {
        
                message.setProtection(computeMac(input, protectionKey, header.getProtectionAlg()));
                
            }
            else if (authCode != null) {
                
                message.setProtection(computeMac(input, authCode.toUSASCIIByteArray(), header.getProtectionAlg()));
                
            }
            else {
            
                message.setProtection(signData(input, signingKey));
                
            }
           

            return message;
        
        } catch (EntrustPKIXCMPException pe) {
        
            throw new EntrustPKIXCMPException(
                "Unable to generate the error", pe);
            
        } 
        
    }
    
    /**
     * Builds one request for a client-generated signing pair. Both keys must be present in info;
     * the template gets the public key and the key usage below, and the proof of possession is
     * made from the pair. reqId becomes the request id that processCertificates later matches
     * responses against.
     */
    private CertReqMsg buildSigningCertRequest(
        int reqId, 
        SecureStringBuffer macPwd, 
        Principal proofOfPossession,
        EntrustPKIXCMPInjectedCertReqInfo info,
        PublicKey protocol)
        throws EntrustPKIXCMPException {
        
        try {
        
            CertTemplate template = new CertTemplate();
            
            template.setVersion(2);
            
            PublicKey pubKey = info.getPublicKey();
            
            if (pubKey == null) {
            
                throw new EntrustPKIXCMPException(
                  "The verification public key was not provided by is required"
                  );
                
            }
            
            PrivateKey privKey = info.getPrivateKey();
            
            if (privKey == null) {
            
                throw new EntrustPKIXCMPException(
                  "The signing private was not provided by is required"
                  );
                
            }
            
            template.setPublicKey(pubKey);
            
            try {
            
                // Only digitalSignature is set for the signing certificate; the encryption
                // certificate uses keyEncipherment.
                template.addExtension(new KeyUsage(KeyUsage.digitalSignature));
                
            } catch (X509ExtensionException e) {
            
                // The extension failure becomes an unchecked RuntimeException, which the catch
                // below does not wrap.
                throw new RuntimeException("Logic error:" + e.toString());
                
            }
            

            CertRequest request = new CertRequest(BigInteger.valueOf(reqId), template);
            

            // The signing certificate is requested without publication; the encryption request
            // passes true.
            boolean publish = false;
            
            
            Controls controls = new Controls(new PKIPublicationInfo(publish));
            
            // Signing keys are never archived, whatever the backup clientSettings.
            controls.addControl(new PKIArchiveOptions(2, Boolean.FALSE));
            
            if (protocol != null) {
            
                // The protocol key is added as a control only when one is given.
                controls.addControl(new ProtocolEncrKey(protocol));
                
            }
            
            X509Certificate cert = info.getCertificate();
                         
            if (cert != null) {
                        
                // When info carries a certificate, an OldCertId control built from it is added;
                // the encryption builder does the same.
                controls.addControl(new OldCertId(cert));
                    
            }
                  
            
            request.setControls(controls);
            
            
            CertReqMsg msg = new CertReqMsg(request);
            
            // Only this builder sets a POP, and processCertificates relies on that to tell signing
            // responses from encryption ones; a POP on an encryption request would make it be read
            // as the verification definition.
            msg.setPOP(buildProofOfPossession(pubKey, privKey, macPwd, proofOfPossession));
            
           
            return msg;
        
        } catch (EntrustPKIXCMPException pe) {
        
            throw new EntrustPKIXCMPException(
              "Error occured while generating a certificate request that corresponds "
            + "to the signing key-pair", pe);
            
        } 
        
    }
    
    /**
     * Builds the encryption request without a proof of possession. Exceptions from here are not
     * wrapped, so they reach the caller's own wrapper unchanged.
     */
    private CertReqMsg buildEncryptionCertRequest(
        int reqId,
        EntrustPKIXCMPInjectedCertReqInfo info,
        PublicKey protocol)
        throws EntrustPKIXCMPException {
        
        CertTemplate template = new CertTemplate();
        
        template.setVersion(2);
        
        PublicKey pubKey = info.getPublicKey();
        
        PrivateKey privKey = info.getPrivateKey();
        
        boolean keyBackup = clientSettings.getKeyBackupAllowed();

        // With backup off the client must hold both keys. With backup on either key may be
        // missing, and a missing public key leaves the template without one.
        if (!keyBackup) {
        
            if (pubKey == null) {
            
                throw new EntrustPKIXCMPException(
                  "The encryption public key was not provided by is required"
                  );
                
            }
            
            if (privKey == null) {
            
                throw new EntrustPKIXCMPException(
                  "The decryption private was not provided by is required"
                  );
                
            }
            
        }
        
        if (pubKey != null) {
        
            template.setPublicKey(pubKey);
            
        }
        
        try {
        
            // As in the signing builder, a failure to add the extension becomes an unchecked
            // RuntimeException.
            template.addExtension(new KeyUsage(KeyUsage.keyEncipherment));
            
        } catch (X509ExtensionException e) {
        
            throw new RuntimeException("Logic error:" + e.toString());
            
        }
        

        CertRequest request = new CertRequest(BigInteger.valueOf(reqId), template);
        

        boolean publish = true;
        
        
        Controls controls = new Controls(new PKIPublicationInfo(publish));
        
        // The archive option carries keyBackup as its flag, whereas the signing request always
        // passes false.
        controls.addControl(new PKIArchiveOptions(2, Boolean.valueOf(keyBackup)));
        
        if (protocol != null) {

            controls.addControl(new ProtocolEncrKey(protocol));
            
        }
        
        X509Certificate cert = info.getCertificate();
                     
        if (cert != null) {
                    
            controls.addControl(new OldCertId(cert));
                
        }
        
        
        request.setControls(controls);
        

        // No POP is set here; processCertificates treats a missing POP as the encryption
        // definition.
        CertReqMsg msg = new CertReqMsg(request);
        
        
        return msg;
        
    }

    /**
     * A key recovery response gives back the recovered keys; any other is a certificate response,
     * checked with the authentication code or, for a signed key update, with the verifier.
     */
    void processResponse(PKIMessage request, PKIMessage response, SecureStringBuffer authCode,
        Map requests, PrivateKey decKey) throws EntrustPKIXCMPException {
        // Only the response's body type is read to make the choice; when authCode is null and no
        // verifier is set, processCertResponse is given the null code.
        if (response.getBody().getType() == 10)
            handleKeyRecoveryResponse(request, response, authCode, requests, decKey);
        else if (authCode == null && certVerifier != null)
            processCertResponseWithInfo(request, response, certVerifier, requests, decKey);
        else
            processCertResponse(request, response, authCode, requests, decKey);
    }

    /**
     * validateResponseType runs with macPwd and a null last argument before anything is extracted.
     * The request body is cast to a CertReqMsg array, so request must be the message
     * buildKeyRecovery produced.
     */
    void handleKeyRecoveryResponse(
        PKIMessage request, 
        PKIMessage response, 
        SecureStringBuffer macPwd,
        Map requests,
        PrivateKey decKey)
        throws EntrustPKIXCMPException {
        
        validateResponseType(request, response, macPwd, null);
        
        // The response body must hold KeyRecRepContent; any other content fails the cast with a
        // ClassCastException, not the protocol exception.
        extractRecoveredKeys((CertReqMsg [])request.getBody().getValue(), 
                              (KeyRecRepContent)response.getBody().getValue(), 
                              requests,
                              decKey);
        
    }
    
    /**
     * Turns a certificate response into a new certList with one KeyMaterial per request, in
     * request order, and then stores the response's CA certificates. decKey is used only for the
     * server-generated private keys that arrive when key backup is allowed.
     */
    void processCertificates(
        CertReqMsg [] requests,
        CertRepMessage certRepMsg,
        Map injectedResults,
        PrivateKey decKey)
        throws EntrustPKIXCMPException {
        
        try {
            
            CertResponse [] responses = certRepMsg.getResponse();
            
            int numReqs  = requests.length;
            
            int numResps = responses.length;
            
            // One response per request is required; equal counts are still not enough, because
            // every request id must also be found below.
            if (numReqs != numResps) {
                
                throw new EntrustPKIXCMPException(
                    "Wrong number of certificate responses received; expecting one "
                  + "certificate response for every certificate request sent: "
                  + "found = " + numResps + ", expected = " + numReqs
                    );
                    
            }
            
            // A new list replaces any earlier contents, so entries from an earlier partial run do
            // not remain.
            certList = new LinkedList();
            
            
            for (int i = 0; i < numReqs; i++) {
                
                CertResponse crtResp = null;
                
                CertReqMsg crtReqMsg = requests[i];
                
                BigInteger reqId = crtReqMsg.getCertReq().getCertReqId();
                
                // The same index is tried first, then a full scan. Example: requests with ids 0
                // and 1 and responses in the order 1, 0; for i = 0 the id 0 misses responses[0],
                // and the scan finds it at j = 1. With duplicate ids the first match wins.
                if (reqId.compareTo(responses[i].getCertReqId()) == 0) {
                
                    crtResp = responses[i];
                    
                }
                else {
                    
                    for (int j = 0; j < numResps; j++) {
                    
                        if (reqId.compareTo(responses[j].getCertReqId()) == 0) {
                    
                            crtResp = responses[j];
                            
                            break;
                        }
                        
                    }
                    
                    if (crtResp == null) {
                        
                        // With equal counts, a missing id means another response id took its
                        // place, so the whole response is rejected.
                        throw new EntrustPKIXCMPException(
                            "A certificate response was not received for the "
                          + "certificate request sent with ID = " + reqId
                            );
             
                    }
                    
                }
                
                
                // The presence of a POP indicates a signing/verification certificate
                
                EntrustCertInfoId certDefnId = null;
                
                // A POP is set only by buildSigningCertRequest, so its presence selects the
                // verification definition.
                boolean signing = (crtReqMsg.getPOP() != null);
                
                if (signing) {
                
                    certDefnId = verificationCertDefnId;
                    
                }
                else {
                    
                    certDefnId = encryptionCertDefnId;
                    
                }
                
                // injectedResults must be keyed by the same definition ids that were used when
                // building; keyUpdate passes a one-entry map.
                EntrustPKIXCMPInjectedCertReqInfo info = (EntrustPKIXCMPInjectedCertReqInfo)injectedResults.get(certDefnId);

                if (info == null) {
            
                    throw new EntrustPKIXCMPException(
                        "Unable to locate injected certificate request information that "
                      + "corresponds to response '" 
                      + reqId 
                      + "' (the " 
                      + certDefnId.getName().toLowerCase() 
                      + " certificate"
                        );
                    
                }
                
                // Certificate and key are filled in only after all checks pass, and only then is
                // the entry added to certList.
                KeyMaterial keyResult = new KeyMaterial(null, certDefnId);
                
                try {
                
                    checkStatus(crtResp.getStatus());
                    
                    CertifiedKeyPair pair = crtResp.getCertifiedKeyPair();
                    
                    
                    // Handle certificate
                    
                    CertOrEncCert certOrEncCert = null;
                    
                    try {
                        
                        // A response without a CertifiedKeyPair shows up as a NullPointerException
                        // here and is turned into the no-certificate error.
                        certOrEncCert = pair.getCertOrEncCert();
                        
                    } catch (NullPointerException e) {
                    
                        throw new EntrustPKIXCMPException(
                            "The response does not contain a certificate", e
                            );
                        
                    }
                    
                    X509Certificate cert = null;
                    
                    PrivateKey key = null;
                    
                    if (signing) {
                    
                        // Signing keys stay with the client: the private key comes from info, a
                        // server private key is refused, and the certificate must be type 0, which
                        // is cast straight to X509Certificate.
                        key = info.getPrivateKey();
                        
                        if (key == null) {
                            
                            throw new EntrustPKIXCMPException(
                                "Unable to find the client generated signing private key"
                                );
                            
                        }
                        
                        if (pair.getPrivateKey() != null) {
                        
                            throw new EntrustPKIXCMPException(
                                "A server generated signing private key was recieved; "
                              + "this is incorrect, signing/verification keys must "
                              + "always be client generated"
                                );
                        
                        }
                        
                        if (certOrEncCert.getType() != 0) {
                        
                            throw new EntrustPKIXCMPException(
                              "The verification certificate was received in encrypted "
                            + "format, expected plaintext format"
                            );
                            
                        }
                        
                        
                        cert = (X509Certificate)certOrEncCert.getValue();
                        
                    }
                    else if (!clientSettings.getKeyBackupAllowed()) {
                        
                        // Backup off: the client made the decryption key, so the certificate must
                        // arrive as type 1, an EncryptedValue, and is opened with that same client
                        // key.
                        key = info.getPrivateKey();
                        
                        if (key == null) {
                            
                            throw new EntrustPKIXCMPException(
                                "Unable to find the client generated decryption private key"
                                );
                            
                        }
                        
                        if (pair.getPrivateKey() != null) {
                        
                            throw new EntrustPKIXCMPException(
                                "A server generated decryption private key was recieved; "
                              + "this is incorrect, encryption/decryption keys must "
                              + "be client generated when key backup is disabled"
                                );
                        
                        }
                        
                        if (certOrEncCert.getType() != 1) {
                            
                            throw new EntrustPKIXCMPException(
                                "The encryption certificate was received in plain-text "
                              + "format, expecting encrypted format"
                                );
                            
                        }
                    
                        EncryptedValue encCert = (EncryptedValue)certOrEncCert.getValue();
                        
                        byte[] decCert = null;
                        
                        try {
                        
                            // The symmetric key unwrapped with the client decryption key is kept
                            // in protectionKey, so buildConfirmation and buildError then MAC with
                            // it; the certificate bytes are decrypted with it next.
                            protectionKey = decryptSymmetricKey(encCert, key);
                        
                            decCert = decryptContent(encCert, protectionKey);
                        
                        } catch (EntrustPKIXCMPException e) {
                        
                            throw new EntrustPKIXCMPException(
                                "Failed to decrypt the encrypted encryption certificate", e);
                            
                        }
                        
                        try {
                            
                            // The decrypted bytes are parsed as an X.509 certificate, and a parse
                            // failure becomes the invalid-certificate error.
                            cert = new X509Certificate(decCert);
                            
                        } catch (CertificateException e) {
                            
                            throw new EntrustPKIXCMPException(
                                "Invalid encryption certificate received", e
                                );
                        }
                        
                    }
                    else {
                        
                        // Backup on: the server made the decryption key, so the certificate must
                        // be plain text and the encrypted private key must be present.
                        if (certOrEncCert.getType() != 0) {
                            
                            throw new EntrustPKIXCMPException(
                                "The encryption certificate was received in encrypted "
                              + "format, expecting plain-text format"
                                );
                            
                        }
                    
                        cert = (X509Certificate)certOrEncCert.getValue();
                        
                        
                        // Handle decryption private key
                        
                        EncryptedValue encKey = pair.getPrivateKey();
                        
                        if (encKey == null) {
                            
                            throw new EntrustPKIXCMPException(
                                "The private decryption key was not contianed in the "
                              + "response, however, it was expected"
                                );
                           
                        }
                        
                        byte[] decKeyBytes = null;
                        
                        try {
                        
                            // The server key is decrypted with the decKey argument rather than
                            // with info's key, which may be absent when backup is on.
                            decKeyBytes = decryptValue(encKey, decKey);
                            
                        } catch (EntrustPKIXCMPException e) {
                        
                            throw new EntrustPKIXCMPException(
                                "Failed to decrypt the encrypted server-generated private key", e
                                );
                            
                        }

                        try {
                        
                            // The bytes are rebuilt as a private key for the algorithm of the
                            // certificate's public key; for example, an RSA certificate yields an
                            // RSA private key.
                            key = buildPrivateKey(decKeyBytes, cert.getPublicKey().getAlgorithm());
                            
                        } catch (InvalidKeyException e) {
                            
                            throw new EntrustPKIXCMPException(
                                "Invalid server-generated private key received", e
                                );
                            
                        }
                        
                    }
                    
                    
                    keyResult.setCertificate(cert);
                    
                    keyResult.setPrivateKey(key);
                    
                    // Entries are appended in request order, so certList mirrors the requests
                    // array.
                    certList.add(keyResult);
                
                } catch (EntrustPKIXCMPException pe) {
                
                    // The per-response wrapper adds the request id and the definition name; the
                    // outer catch wraps the error once more.
                    throw new EntrustPKIXCMPException(
                        "There is a problem with certificate response '"
                      + reqId 
                      + "', corresponding to the '" 
                      + certDefnId.getName().toLowerCase() 
                      + "' certificate'", pe
                        );
                    
                }
                
            }
            
            
            // Store the CA certificates from the response
            
            storeCaCertificates(certRepMsg.getCaPubs());
            
            
        } catch (EntrustPKIXCMPException pe) {
            
            throw new EntrustPKIXCMPException(
                "Unable to extract keys and certificates from response", pe
                );
            
        }
        
    }

    /**
     * Turns a key-recovery reply into a new certList: one entry per history pair in response
     * order, then the new verification certificate with the client signing key as the last entry,
     * and then the CA certificates are stored. At least one history pair and a new signing
     * certificate are required.
     */
    private void extractRecoveredKeys(
        CertReqMsg [] requests,
        KeyRecRepContent keyRecRepContent,
        Map injectedResults,
        PrivateKey decKey)
        throws EntrustPKIXCMPException {
        
        try {

            checkStatus(keyRecRepContent.getStatus());
            
            CertifiedKeyPair [] histKeys = keyRecRepContent.getKeyPairHist();

            X509Certificate sigCert = keyRecRepContent.getNewSigCert();
  
            // A missing history array counts as zero pairs.
            int numHistKeys = (histKeys != null) ? histKeys.length : 0;
            
            int numKeys = numHistKeys;
            
            // numKeys counts the history pairs plus the new signing certificate; for example,
            // three pairs and a certificate give 4.
            if (sigCert != null) {
            
               numKeys++;
               
            }
            
            int numRequests = requests.length;
  
            // Example: two requests, one history pair and a certificate give numKeys 2, which
            // passes here, while zero pairs and a certificate give 1 and fail.
            if (numKeys < numRequests) {
            
                throw new EntrustPKIXCMPException(
                    "The response must contain at least as many keys/certificates "
                  + "as were requested: found = " 
                  + numHistKeys 
                  + ", expected = " 
                  + numRequests
                    );
                 
            }
            
            
            // At least the encryption key/certificate should have been recovered
            
            if (numHistKeys < 1) {
                
                throw new EntrustPKIXCMPException(
                    "The response must contain at least on encryption key/certificate"
                    );
                
            }

            
            // A new certList replaces any earlier one before entries are added.
            certList = new LinkedList();
            
            
            // Verification certificate
            
            if (sigCert == null) {
                
                throw new EntrustPKIXCMPException(
                    "The verification certificate was not received"
                    );
                
            }
            
            
            // Client generated signing private key
            
            EntrustCertInfoId certDefnId = verificationCertDefnId;
            
            // Recovery never returns the signing private key, so it must come from the injected
            // signing info.
            EntrustPKIXCMPInjectedCertReqInfo info = (EntrustPKIXCMPInjectedCertReqInfo)injectedResults.get(certDefnId);

            if (info == null) {
            
                throw new EntrustPKIXCMPException(
                    "Unable to find the signing certificate request information"
                  );
                    
            }
               
            PrivateKey sigKey = info.getPrivateKey();
            
            if (sigKey == null) {
               
               throw new EntrustPKIXCMPException(
                  "Unable to find the client-generated signing private key"
                  );
                    
           }
  
            // The signing entry is built now but appended after the loop, so it is always the last
            // entry in certList.
            KeyMaterial sigKeys = new KeyMaterial(null, certDefnId);
            
            sigKeys.setCertificate(sigCert);
            
            sigKeys.setPrivateKey(sigKey);
        
            
            // Encryption / Decryption key material
            
            certDefnId = encryptionCertDefnId;

            // Holds the signing key unless key backup is disabled, then the
            // client-generated decryption key; recovered keys do not replace it
            PrivateKey decryptKey = sigKey;
            
            // With backup on, the encryption info is never read, which matches buildKeyRecovery
            // sending only the signing request in that case.
            boolean keyBackup = clientSettings.getKeyBackupAllowed();
            
            if (!keyBackup) {
            
                info = (EntrustPKIXCMPInjectedCertReqInfo)injectedResults.get(certDefnId);
            
                if (info == null) {
                    
                    throw new EntrustPKIXCMPException(
                        "Unable to find the encryption certificate request information"
                      );
                        
                }
                
                decryptKey = info.getPrivateKey();
                
                if (decryptKey == null) {
                   
                   throw new EntrustPKIXCMPException(
                      "Unable to find the client-generated decryption private key"
                      );
                        
               }
                
            }
            
            // numRecovered is how many leading history entries are old keys from backup; the
            // remaining entries answer the new requests. Example: 3 pairs, certificate present, 2
            // requests give numKeys 4 and numRecovered 2, so entries 0 and 1 are recovered and
            // entry 2 is the new encryption pair.
            int numRecovered = numKeys-numRequests;
            
            // numKeys-1 equals the history count, because sigCert was required to be non-null
            // above, so each history pair is visited exactly once.
            for (int i = 0; i < numKeys-1; i++) {
                
                KeyMaterial keys = new KeyMaterial(null, certDefnId);
                
                // Recovered entries must carry a plain-text certificate and an encrypted private
                // key whatever the key backup clientSettings.
                boolean recovered = (i < numRecovered);
                
                X509Certificate cert = null;
            
                CertOrEncCert certOrEncCert = histKeys[i].getCertOrEncCert();
   
                // Type 0 is a plain certificate; any other type is taken as an EncryptedValue and
                // opened with decryptKey.
                if (certOrEncCert.getType() == 0) {
                
                    cert = (X509Certificate)certOrEncCert.getValue();
                    
                }
                else {
                
                    if (recovered) {
               
                        throw new EntrustPKIXCMPException(
                          "An encryption certificate being recovered from backup "
                        + "was received in encrypted format, expected plain-text "
                        + "format"
                        );
                        
                    }
                    
                 
                    if (decryptKey == null) {
                    
                        throw new EntrustPKIXCMPException(
                          "The encryption certificate for a key-backup user was "
                        + "received in encrypted format, expected plain-text "
                        + "format"
                        );
                        
                    }
                    
                    EncryptedValue encCert = (EncryptedValue)certOrEncCert.getValue();
  
                    byte[] decCert = null;
                    
                    try {
                    
                        // As in processCertificates, the unwrapped symmetric key is kept in
                        // protectionKey, so later confirmation and error messages use the key from
                        // the last encrypted certificate in the loop.
                        protectionKey = decryptSymmetricKey(encCert, decryptKey);
                            
                        decCert = decryptContent(encCert, protectionKey);
                            
                    } catch (EntrustPKIXCMPException e) {
                    
                        throw new EntrustPKIXCMPException(
                            "Failed to decrypt the encryption certificate", e);
                        
                    }
                    
                    try {
                        
                        cert = new X509Certificate(decCert);
                        
                    } catch (CertificateException e) {
                        
                        throw new EntrustPKIXCMPException(
                            "Invalid certificate received", e
                            );
                        
                    }
                   
                }
                
                keys.setCertificate(cert);
                
                
                // May be null; the checks below decide, from recovered and keyBackup, whether a
                // missing or present key is allowed.
                EncryptedValue encKey = histKeys[i].getPrivateKey();
                
                try {
                    
                    PrivateKey entryKey = decryptKey;
                   
                    if (encKey != null) {
                    
                        // A key is refused only for a new entry when backup is off, since
                        // buildEncryptionCertRequest then required the client to supply it.
                        if (!recovered && !keyBackup) {
                    
                            throw new EntrustPKIXCMPException(
                                "A private key was found in the response, but not expected"
                                );
                               
                        }

                        byte[] decKeyBytes = null;

                        try {

                            // Encrypted private keys are opened with the decKey argument, not with
                            // decryptKey.
                            decKeyBytes = decryptValue(encKey, decKey);

                        } catch (EntrustPKIXCMPException e) {
                        
                            throw new EntrustPKIXCMPException(
                                "Failed to decrypt the encrypted private key", e);
                            
                        }  

                        try {

                            // Each decrypted private key belongs to its own entry only; encrypted
                            // certificates are still opened with decryptKey.
                            entryKey = buildPrivateKey(decKeyBytes, cert.getPublicKey().getAlgorithm());
                            
                        } catch (InvalidKeyException e) {
                            
                            throw new EntrustPKIXCMPException(
                                "Invalid private key received", e
                                );
                            
                        }
                        
                    }
                    else {
                    
                        // Recovered entries, and every entry when backup is on, must bring a
                        // private key from the server.
                        if (recovered || keyBackup) {
                        
                            throw new EntrustPKIXCMPException(
                                "A private key was not found in the response, but required"
                                );
                            
                        }
                    }
                    
                    // When no private key came in for this entry, the entry keeps the
                    // client-generated decryption key held in decryptKey.
                    keys.setPrivateKey(entryKey);
                    
                } catch (EntrustPKIXCMPException pe) {
                    
                   // The certificate's serial number identifies which history entry failed.
                   throw new EntrustPKIXCMPException(
                       "A error occured while parsing the private key that corresponds "
                     + "to certificate '"
                     + cert.getSerialNumber()
                     + "'",
                       pe
                       );
                        
                }

                certList.add(keys);
                
            }
            
            
            // Store the sig key/cert in key results
            
            certList.add(sigKeys);
            
            
            // Store the CA certificates from the response

            storeCaCertificates(keyRecRepContent.getCaCerts());
            
            
        } catch (EntrustPKIXCMPException pe) {
            
            throw new EntrustPKIXCMPException(
                "Unable to extract keys and certificates from response", pe
                );
            
        }
        
    }
 
    /**
     * Generates a key pair whose algorithm and strength are both derived from the user encryption
     * algorithm code in clientSettings.
     */
    KeyPair generateProtocolKeyPair(boolean sigKeyMgmt)
        throws EntrustPKIXCMPException {
       
        String protAlgorithmCode = clientSettings.getUserEncKeyAlgm();
            
        String algorithm = null;
        
        int keySize = 0;

        try {
            // Any failure while parsing the code, checked or unchecked, becomes the policy-format
            // error.
            algorithm = getAlgorithmName(protAlgorithmCode);
            
            keySize = getKeyStrength(protAlgorithmCode);
    
        } catch (Exception e) {
            
            throw new EntrustPKIXCMPException(
                "Invalid format for 'entrustUserEncAlgm' in the main policy certificate", e
                );
            
        }

        KeyPair keyPair = null;
        
        try {
          
            // Called with a null third argument; a GeneralSecurityException from generation is
            // wrapped as the protocol exception.
            keyPair = generateKeyPair(algorithm, keySize, null);
            
        } catch (GeneralSecurityException e) {
            
            throw new EntrustPKIXCMPException(
                "Unable to generate protocol encryption key-pair", e
                );
            
        }
        
        return keyPair;
        
    }

    /**
     * Shared keys for the injected request maps and labels for KeyMaterial; map lookups and the
     * equals tests in buildKeyUpdateRequest rely on callers using ids equal to these.
     */
    private static final EntrustCertInfoId
        encryptionCertDefnId   = new EntrustCertInfoId("Encryption"),
        verificationCertDefnId = new EntrustCertInfoId("Verification");
    
    /**
     * Symmetric key unwrapped from the most recent encrypted certificate in a response. Each
     * request builder sets it to null, and buildConfirmation and buildError MAC with it whenever
     * it is non-null.
     */
    private byte[] protectionKey;
    
}
