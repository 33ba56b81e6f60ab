package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.asn1.cardms.CardMSDigitalIDMgmtInfo;
import com.solrator.toolkit.asn1.cardms.CardMSKeyMgmtInfo;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustEventReason;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustState;
import com.solrator.toolkit.asn1.crmf.EncryptedValue;
import com.solrator.toolkit.asn1.crmf.POPOSigningKeyInput;
import com.solrator.toolkit.exceptions.EntrustPKIXCMPException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.util.AuthorizationCode;
import com.solrator.toolkit.util.ManagerTransport;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.policies.ClientSettings;
import com.solrator.toolkit.x509.policies.EntrustCertDefnSettings;
import com.solrator.toolkit.x509.policies.EntrustCertTypeSettings;

import iaik.asn1.DerCoder;
import iaik.asn1.structures.Name;
import iaik.security.cipher.SecretKey;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.PublicKey;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Mac;

/**
* This class implements Administration Manager PKIX-CMP client operations on behalf of the
* CardMS API.
*/
public final class CMPForCardMS
{
  private static final String initializationOp = "Initialization";
  private static final String keyRecoveryOp = "Key Recovery";
  private static final String certStoreSynchOp = "Certificate Store Synchronization";
  private static final String keyUpdateOp = "Key Update/Certification";

  private static final String defaultProfileVersion = "4";

  private RaPkixCmpClient cmpTransaction;
  private Name caSubjectName;

  private String profileVersion;

  private String sessionId;

  private boolean includeUserCertHistory;

  private CardMSDigitalIDMgmtInfo mgmtInfo;

  private Map certSetsByStream;

  /**
  * Construct a CMPForCardMS object instance to perform administrator protected general message operations
  *
  * @param transport this manager transport information
  */
  public CMPForCardMS(ManagerTransport transport)
  {
    this.cmpTransaction = new RaPkixCmpClient(transport);
    this.profileVersion = defaultProfileVersion;
  }

  /**
  * Construct a CMPForCardMS object instance to perform user protected operations
  *
  * @param transport this manager transport information
  * @param raUser this RA informaion
  *
  * @exception IllegalArgumentException if the RA user is not logged in
  */
  public CMPForCardMS(ManagerTransport transport, User raUser)
  {
    this.cmpTransaction = new RaPkixCmpClient(transport, raUser);

    try
    {
      // The CA subject name is set only here. Its presence marks AA mode, which the other
      // constructors never enable.
      this.caSubjectName = (Name)raUser.getCaCertificate().getSubjectDN();
    }
    catch (UserNotLoggedInException e)
    {
      throw new IllegalArgumentException("The RA user must be logged in");
    }

    this.profileVersion = defaultProfileVersion;
  }

  /**
  * Construct a CMPForCardMS object instance to perform administrator protected operations through the EASM
  *
  * @param easmIpAddress the IP address of the EASM
  * @param easmApplExtPort the EASM Application Extensions port number
  *
  * @exception IllegalArgumentException if the EASM IP address is not specified
  */
  public CMPForCardMS(String easmIpAddress, int easmApplExtPort)
  {
    if (easmIpAddress == null)
    {
      throw new IllegalArgumentException("The EASM IP address is requried");
    }

    this.cmpTransaction = new RaPkixCmpClient(new ManagerTransport(easmIpAddress, easmApplExtPort));
    this.profileVersion = defaultProfileVersion;
  }

  /**
  * Set the flag indicating whether the certificate history for each certificate stream should be added
  * to the digital identity representation
  *
  * @param includeCertHistory true if certificate history should be included as part of the
  * digital identity representation, false otherwise
  */
  public void setIncludeUserCertHistory(boolean includeCertHistory)
  {
    includeUserCertHistory = includeCertHistory;
  }

  /**
  * Retrieve the flag indicating whether the certificate history for each certificate stream should be added
  * to the digital identity representation
  *
  * @return true if certificate history should be included as part of the digital identity representation,
  * false otherwise
  */
  public boolean getIncludeUserCertHistory()
  {
    return includeUserCertHistory;
  }

  /**
  * Perform a PKIX-CMP General Message transaction with the CA Administration Manager using the user's
  * reference number and authorization code
  *
  * @param userReferenceNumber the user reference number
  * @param authorizationCode the authorization code
  *
  * @exception IllegalArgumentException if the user reference number and/or authorization code are not specified
  */
  public void generalMessage(SecureStringBuffer userReferenceNumber, AuthorizationCode authorizationCode)
    throws EntrustPKIXCMPException
  {
    if (userReferenceNumber == null)
    {
      throw new IllegalArgumentException("The user's reference number is required");
    }

    if (authorizationCode == null)
    {
      throw new IllegalArgumentException("The user's authroization code is required");
    }

    cmpTransaction.requestGeneralMessage(userReferenceNumber, authorizationCode.getValidatedAuthorizationCode());

    // A new random session id starts each user-authenticated session. It becomes the last field of
    // every key identifier built later.
    this.sessionId = generateSessionId();
    this.mgmtInfo = null;
    this.certSetsByStream = new HashMap();
  }

  /**
  * Perform an administrator protected PKIX-CMP General Message transaction with the CA Administration Manager
  * for a previously initialized user
  *
  * @param userDN the user's DN
  *
  * @exception IllegalArgumentException if the user's DN is not specified
  * @exception IllegalStateException if the CardMS API was not configured to operate in AA mode
  */
  public void generalMessage(Name userDN) throws EntrustPKIXCMPException
  {
    if (userDN == null)
    {
      throw new IllegalArgumentException("The user's DN is required");
    }

    if (this.caSubjectName == null)
    {
      throw new IllegalStateException("An administrator protected general message transaction for an initialized "
        + "user can only be done when the CardMS API has be configured to operate in AA mode");
    }

    cmpTransaction.sendAdminGeneralMessage(userDN, this.caSubjectName, null);

    // A new random session id starts each session for the user. mgmtInfo and the grouping are
    // reset for the new user.
    this.sessionId = generateSessionId();
    this.mgmtInfo = null;
    this.certSetsByStream = new HashMap();
  }

  /**
  * Perform a user initialization operation for all of the certificate definitions in the user's certificate type
  *
  * @param certReqInfo an array of certificate request information objects for the certificate definitions in the
  * user's certificate type
  * @param encryptionCertificate optional RA encryption (key exchange) certificate whose public key is passed
  * to the transaction
  *
  * @exception EntrustPKIXCMPException if the transaction fails
  */
  public void initializeAll(CardMSCertReqInfo[] certReqInfo, X509Certificate encryptionCertificate)
    throws EntrustPKIXCMPException
  {
    Map certReqMap = buildCertReqMap(certReqInfo, initializationOp, null);

    PublicKey publicKeyExchange = null;
    if (encryptionCertificate != null)
    {
      publicKeyExchange = encryptionCertificate.getPublicKey();
    }

    cmpTransaction.initialize(certReqMap, publicKeyExchange, null);

    groupCertsByStream();
  }

  /**
  * Perform a user initialization operation for the subset of the user's certificate type certificate definitions
  * specified by the certificate request information
  *
  * @param certReqInfo an array of certificate request information for the certificate definitions that are to be
  * generated during initialization
  * @param encryptionCertificate optional RA encryption (key exchange) certificate whose public key is passed
  * to the transaction
  *
  * @exception EntrustPKIXCMPException if the transaction fails
  */
  public void initializeSelected(CardMSCertReqInfo[] certReqInfo, X509Certificate encryptionCertificate)
    throws EntrustPKIXCMPException
  {
    Map certReqMap = buildCertReqMap(certReqInfo, initializationOp, new HashSet());

    PublicKey publicKeyExchange = null;
    if (encryptionCertificate != null)
    {
      publicKeyExchange = encryptionCertificate.getPublicKey();
    }

    cmpTransaction.initialize(certReqMap, publicKeyExchange, null);

    groupCertsByStream();
  }

  /**
  * Perform a key recovery operation for all of a user's certificates
  *
  * @param certReqInfo an array of certificate request information objects for the certificate definitions in the
  * user's certificate type
  * @param encryptionCertificate optional RA encryption (key exchange) certificate whose public key is passed
  * to the transaction
  *
  * @exception EntrustPKIXCMPException if the transaction fails
  */
  public void recoverAll(CardMSCertReqInfo[] certReqInfo, X509Certificate encryptionCertificate)
    throws EntrustPKIXCMPException
  {
    Map certReqMap = buildCertReqMap(certReqInfo, keyRecoveryOp, null);

    PublicKey publicKeyExchange = null;
    if (encryptionCertificate != null)
    {
      publicKeyExchange = encryptionCertificate.getPublicKey();
    }

    cmpTransaction.recoverKeys(certReqMap, publicKeyExchange, null);

    groupCertsByStream();
  }

  /**
  * Perform a key recovery operation for the subset of the user's certificate type certificate definitions
  * specified by the certificate request information
  *
  * @param certReqInfo an array of certificate request information for the certificate definitions that are to be
  * recovered
  * @param encryptionCertificate optional RA encryption (key exchange) certificate whose public key is passed
  * to the transaction
  *
  * @exception EntrustPKIXCMPException if the transaction fails
  */
  public void recoverSelected(CardMSCertReqInfo[] certReqInfo, X509Certificate encryptionCertificate)
    throws EntrustPKIXCMPException
  {
    Set selectiveRecoveryCertDefnSet = new HashSet();

    Map certReqMap = buildCertReqMap(certReqInfo, keyRecoveryOp, selectiveRecoveryCertDefnSet);

    PublicKey publicKeyExchange = null;
    if (encryptionCertificate != null)
    {
      publicKeyExchange = encryptionCertificate.getPublicKey();
    }

    cmpTransaction.recoverKeys(certReqMap, publicKeyExchange, null);

    // Remove all returned key materials whose certificate definition was not selected for recovery
    for (Iterator iter = this.cmpTransaction.certList.iterator(); iter.hasNext();)
    {
      KeyMaterial km = (KeyMaterial)iter.next();

      EntrustCertInfoId generatedCertInfoId = km.getSecondaryInfoId();

      if (generatedCertInfoId == null || !selectiveRecoveryCertDefnSet.contains(generatedCertInfoId))
      {
        iter.remove();
      }
    }

    groupCertsByStream();
  }

  /**
  * Perform a key update/certification operation for the user
  *
  * @param certReqInfo an array of certificate request information for the certificate definitions that are to be
  * generated during update/certification
  * @param encryptionCertificate optional RA encryption (key exchange) certificate whose public key is passed
  * to the transaction
  * @param digitalIdMgmtInfo the digital identity management information as retrieved from the user's credentials
  *
  * @exception EntrustPKIXCMPException if the transaction fails or the user is not in the activated state
  * @exception IllegalArgumentException if the digital identity management information is missing or invalid
  */
  public void keyUpdateAndCertification(CardMSCertReqInfo[] certReqInfo, X509Certificate encryptionCertificate,
    CardMSDigitalIDMgmtInfo digitalIdMgmtInfo)
    throws EntrustPKIXCMPException
  {
    Map certReqMap = buildCertReqMap(certReqInfo, keyUpdateOp, null);

    PublicKey publicKeyExchange = null;
    if (encryptionCertificate != null)
    {
      publicKeyExchange = encryptionCertificate.getPublicKey();
    }

    // Validate the digital identity management information against the user's certificate type and
    // assign the latest certificate and management reason of each stream to the associated certificate
    // request information
    validateMgmtInfo(keyUpdateOp, digitalIdMgmtInfo, certReqMap);

    cmpTransaction.requestKeyUpdate(certReqMap, null, null, publicKeyExchange, null);

    groupCertsByStream();

    this.mgmtInfo = digitalIdMgmtInfo;

    // Clear the management request reason for each certificate stream that was serviced
    for (Iterator iter = digitalIdMgmtInfo.getKeyMgmtInfo(); iter.hasNext();)
    {
      CardMSKeyMgmtInfo keyInfo = (CardMSKeyMgmtInfo)iter.next();

      // If the key info did not need service than continue
      if (keyInfo.getMgmtReqReason() == null)
      {
        continue;
      }

      EntrustCertInfoId keyInfoCertTypeId = keyInfo.getCertTypeId();
      EntrustCertInfoId keyInfoCertDefnId = keyInfo.getCertDefnId();

      // Search through all the returned cert materials and see if there are any
      // for this key info
      for (Iterator iter2 = this.cmpTransaction.getUserCertificates().iterator(); iter2.hasNext();)
      {
        KeyMaterial km = (KeyMaterial)iter2.next();

        // A stream's reason is cleared when any returned material matches its type and definition,
        // regardless of the certificate dates.
        if (km != null && keyInfoCertTypeId.isEquivalent(km.getPrimaryInfoId()) &&
          keyInfoCertDefnId.isEquivalent(km.getSecondaryInfoId()))
        {
          keyInfo.setMgmtReqReason(null);
          break;
        }
      }
    }
  }

  /**
  * Perform a certificate store synchronization operation for the user
  *
  * @param encryptionCertificate optional RA encryption (key exchange) certificate whose public key is passed
  * to the transaction
  * @param digitalIdMgmtInfo the digital identity management information as retrieved from the user's credentials
  *
  * @exception EntrustPKIXCMPException if the transaction fails or the user is not in the activated state
  * @exception IllegalArgumentException if the digital identity management information does not indicate that a
  * certificate store synchronization operation must be performed
  */
  public void certStoreSynch(X509Certificate encryptionCertificate, CardMSDigitalIDMgmtInfo digitalIdMgmtInfo)
    throws EntrustPKIXCMPException
  {
    PublicKey publicKeyExchange = null;
    if (encryptionCertificate != null)
    {
      publicKeyExchange = encryptionCertificate.getPublicKey();
    }

    // Validate the digital identity management information against the user's certificate type
    validateMgmtInfo(certStoreSynchOp, digitalIdMgmtInfo, null);

    cmpTransaction.requestCertStoreSync(null, null, publicKeyExchange, null);

    groupCertsByStream();

    this.mgmtInfo = digitalIdMgmtInfo;
    // The synchronization flag is cleared on the caller's own object, since mgmtInfo refers to the
    // same instance and is not a copy.
    this.mgmtInfo.setCertStoreSynch(false);

    Date cmpEventTime = cmpTransaction.getEventInfo().getEventTime();

    for(Iterator iter = digitalIdMgmtInfo.getKeyMgmtInfo(); iter.hasNext(); )
    {
      CardMSKeyMgmtInfo keyInfo = (CardMSKeyMgmtInfo)iter.next();

      EntrustEventReason eventReason = keyInfo.getMgmtReqReason();

      // If the key info did not need service than continue
      if (eventReason == null)
      {
        continue;
      }

      boolean requireUpdate = (eventReason.equals(EntrustEventReason.forceUpdate)) ||
        (eventReason.equals(EntrustEventReason.dnChange));

      Date certDate = null;
      X509Certificate latestCert = keyInfo.getLatestCert();
      if (latestCert != null)
      {
        certDate = latestCert.getNotBefore();
      }

      EntrustCertInfoId keyInfoCertTypeId = keyInfo.getCertTypeId();
      EntrustCertInfoId keyInfoCertDefnId = keyInfo.getCertDefnId();

      // Search through all the returned cert materials and see if there are any
      // for this key info
      for (Iterator iter2 = this.cmpTransaction.getUserCertificates().iterator(); iter2.hasNext();)
      {
        KeyMaterial km = (KeyMaterial)iter2.next();

        if (km != null && keyInfoCertTypeId.isEquivalent(km.getPrimaryInfoId()) &&
          keyInfoCertDefnId.isEquivalent(km.getSecondaryInfoId()))
        {
          // If this was a forced update or DN change
          if (requireUpdate)
          {
            // Mark the stream as serviced when the certificate is not older than the event
            if (cmpEventTime == null || cmpEventTime.after(km.getCertificate().getNotBefore()) == false)
            {
              keyInfo.setMgmtReqReason(null);
              break;
            }
          }
          // else, if the certificate was generated after the latest known certificate
          else if (certDate == null || certDate.before(km.getCertificate().getNotBefore()))
          {
            keyInfo.setMgmtReqReason(null);
            break;
          }
        }
      }
    }
  }

  /**
  * Confirm that generated user certificates and keys have been stored to the token after the user has initialized,
  * recovered or updated/certified their digital identity
  *
  * @exception EntrustPKIXCMPException if the confirmation operation failed
  */
  public void confirmation() throws EntrustPKIXCMPException
  {
    this.cmpTransaction.sendConfirmation();
  }


  /**
  * Inform the server that the user failed to store the returned keys and certificates onto the token
  *
  * @param errorMessage the informative error message
  */
  public void error(String errorMessage)
  {
    this.cmpTransaction.sendError(errorMessage);
  }

  /**
  * Generate a POPO signing key input from a public signing key and an authorization code
  *
  * @param publicSigningKey the public signing key
  * @param authorizationCode the authorization code
  *
  * @return POPO signing key input object
  *
  * @exception SecurityException if the POPO signing input key could not be generated
  */
  public POPOSigningKeyInput generatePOPOSigningKeyInput(PublicKey publicSigningKey, AuthorizationCode authorizationCode)
  {
    try
    {
      return this.cmpTransaction.buildSigningKeyInput(publicSigningKey,
        authorizationCode.getValidatedAuthorizationCode(), null);
    }
    catch(EntrustPKIXCMPException e)
    {
      // There was a cryptography problem calculating the password based MAC from the authorization code
      throw new SecurityException("Unable to calculate a password based MAC: Please ensure that the Entrust provider"
        + " is installed");
    }
  }

  /**
  * Get the client configuration settings
  *
  * @return the client configuration settings
  */
  public ClientSettings getClientSettings()
  {
    return this.cmpTransaction.getClientSettings();
  }

  /**
  * Get the policy settings for the user's certificate type as retrieved during the PKIX-CMP General Message transaction
  *
  * @return the certificate policy settings for the user's certificate type
  */
  public EntrustCertTypeSettings getCertPolicySettings()
  {
    return this.cmpTransaction.getCertTypeSettings();
  }

  /**
  * Get the PKCS #11 structures that represents the digital identity of the user after
  * an user initialization or key recovery operation
  *
  * @param userPassword optional user plain text password
  *
  * @return the digital identity of the user
  *
  * @exception IllegalStateException if no initialization or key recovery transaction preceded this call, or if
  * a certificate store synchronization or key update/certification was performed
  */
  public P11StorageObject[] getDigitalIdRepresentation(SecureStringBuffer userPassword)
  {
    // Requires a prior initialization or recovery. Those leave mgmtInfo null, while key update and
    // synchronization set it, and certSetsByStream exists only after a general message.
    if (this.certSetsByStream == null || this.mgmtInfo != null)
    {
      throw new IllegalStateException("The digital identity representation can only be accessed (using this API) "
        + "following an initialization or key recovery transaction");
    }

    List p11ObjectList = new LinkedList();

    boolean isPtkSet = this.cmpTransaction.getClientSettings().getPublicTokenCerts();

    Mac macAlg = null;
    // With public token certificates enabled, a random 16-byte secret is stored on the token, and
    // a MAC key derived from it protects every certificate object added below.
    if (isPtkSet)
    {
      byte[] auxProtSecretValue = new byte[16];
      this.cmpTransaction.random.nextBytes(auxProtSecretValue);

      P11DataObject auxProSecret = new P11DataObject(Boolean.TRUE, "AuxProtSecret", auxProtSecretValue);
      p11ObjectList.add(auxProSecret);

      SecretKey pkHashBuffer = TokenStore.deriveProtectionKey(auxProtSecretValue);
      macAlg = TokenStore.createMacEngine(pkHashBuffer);
    }

    // Add the profile version
    P11DataObject passwordToken = new P11DataObject(Boolean.TRUE, "Password Token", null,
      "Profile Version=" + this.profileVersion);
    p11ObjectList.add(passwordToken);

    // Add the password history if a password was provided
    String pwHistory = "";
    // An empty value is stored when no password is given, so the Protected object is always
    // present.
    if (userPassword != null)
    {
      byte[] pwHistoryBytes = new PasswordHistory(userPassword).encode();
      pwHistory = "pwHistory=" + Util.toASCIIString(Util.Base64Encode(pwHistoryBytes));
    }

    P11DataObject protectedToken = new P11DataObject(Boolean.TRUE, "Protected", null, pwHistory);
    p11ObjectList.add(protectedToken);

    // Add the credential options name/value pairs to the Options data object
    CredentialOptions credentialOptions = new CredentialOptions();
    credentialOptions.loadFromCredential(this.cmpTransaction);

    Map options = credentialOptions.getOptions();

    StringBuffer optionsNameValuePairs = new StringBuffer();
    for (Iterator iter = options.entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry entry = (Map.Entry)iter.next();

      optionsNameValuePairs.append(entry.getKey());
      optionsNameValuePairs.append('=');
      optionsNameValuePairs.append(entry.getValue());
      optionsNameValuePairs.append('\n');
    }

    P11DataObject optionsObj = new P11DataObject(Boolean.TRUE, "Options", null,
      optionsNameValuePairs.toString());
    p11ObjectList.add(optionsObj);

    // Add the CA certificate
    addCertificateObjects(p11ObjectList, isPtkSet, "CA Certificates", null, this.cmpTransaction.getImmediateCaCertificate(),
      true, macAlg, null, null, null);

    X509Certificate rootCert = this.cmpTransaction.getSecondCaCertificate();
    if (rootCert != null)
    {
      addCertificateObjects(p11ObjectList, isPtkSet, "ROOT CA", null, rootCert, true, macAlg, null, null, null);
    }

    List certChain = this.cmpTransaction.getOtherCertificates();
    if (certChain != null)
    {
      Iterator itr = certChain.iterator();
      while (itr.hasNext())
      {
        X509Certificate interCert = (X509Certificate)itr.next();

        byte[] interCertMacAlias = Util.toASCIIBytes(KeyInfo.computeKeyIdentifier(interCert));

        addCertificateObjects(p11ObjectList, isPtkSet, "Intermediate CA Certificates",
          interCertMacAlias, interCert, false, macAlg, null, null, null);
      }
    }

    CredentialSet certSet = new CredentialSet();

    try
    {
      certSet.mergeFrom(this.cmpTransaction);
    }
    catch (KeyException e)
    {
      // Loading the certificate set only reads key material from the transaction, so a
      // KeyException is treated as an internal error.
      throw new RuntimeException("Logic Error: An error occured while protecting a user private key in memory, "
        + "but this should be impossible because private key does not exist in memory, it exists on a token: " + e.getMessage());
    }

    // Build a mapping of the generated certificates to their encrypted keys and find the
    // newest encryption and verification streams
    long bestEncExpTime = 0;
    long bestVerExpTime = 0;
    BigInteger verificationInfoId = null;
    BigInteger encryptionInfoId = null;
    Map encCertMap = new HashMap();
    for (Iterator iter = this.cmpTransaction.getUserCertificates().iterator(); iter.hasNext();)
    {
      KeyMaterial km = (KeyMaterial)iter.next();

      BigInteger infoId = km.getPrimaryInfoId().getId();
      X509Certificate cert = km.getCertificate();
      // The notBefore time is used despite the name. The newest Encryption and Verification
      // streams are picked by the latest start date, and a start date at or before the epoch never
      // wins.
      long expTime = cert.getNotBefore().getTime();

      encCertMap.put(cert, km.getEncryptedKey());

      String secondaryInfoName = km.getSecondaryInfoId().getName();

      if ("Encryption".equals(secondaryInfoName))
      {
        if (expTime > bestEncExpTime)
        {
          bestEncExpTime = expTime;
          encryptionInfoId = infoId;
        }
      }
      else if ("Verification".equals(secondaryInfoName))
      {
        if (expTime > bestVerExpTime)
        {
          bestVerExpTime = expTime;
          verificationInfoId = infoId;
        }
      }
    }

    List certKeyInfo = certSet.getEntries();
    // Key infos are walked from last to first, so the objects for later entries come before
    // earlier ones in the returned array.
    for (ListIterator itr = certKeyInfo.listIterator(certKeyInfo.size()); itr.hasPrevious();)
    {
      KeyInfo ki = (KeyInfo)itr.previous();

      KeyAttributes2 ka = ki.getOtherData();

      BigInteger infoId = ka.getCertTypeId();
      String secondaryInfoName = ka.getCertDefnName();
      String certAlias = ki.getKeyIdentifier();
      byte[] certName = Util.toASCIIBytes(certAlias);
      Boolean decrypt = Boolean.TRUE;
      Boolean sign = Boolean.TRUE;
      Boolean modifiable = Boolean.TRUE;
      Boolean extractable = Boolean.FALSE;

      Integer keyUsage = ki.getOtherData().getKeyUsage();
      if (keyUsage != null)
      {
        int ku = keyUsage.intValue();

        // keyEncipherment maps to PKCS#11 decrypt, and digitalSignature or nonRepudiation to sign. A missing key usage leaves
        // both enabled.
        if ((ku & KeyUsage.keyEncipherment) == 0)
        {
          decrypt = Boolean.FALSE;
        }

        if ((ku & KeyUsage.digitalSignature) == 0 && (ku & KeyUsage.nonRepudiation) == 0)
        {
          sign = Boolean.FALSE;
        }
      }

      String identifier = buildKeyIdentifier(this.profileVersion, ka.getCertTypeInfoId(),
        ka.getCertDefnInfoId(), ka.getStreamIndex().intValue(), this.sessionId);

      boolean isEnc = "Encryption".equals(secondaryInfoName) &&
        objectsEqual(encryptionInfoId, infoId);

      boolean isSig = "Verification".equals(secondaryInfoName) &&
        objectsEqual(verificationInfoId, infoId);

      String type = "Keys";
      if (isEnc)
      {
        type = "Private Keys";
      }
      else if (isSig)
      {
        type = "Signing Key";
      }
      X509Certificate privateKeyCert = ki.getCertificate();

      P11PrivateKeyObject privateKeyObj = new P11PrivateKeyObject(type, certName, modifiable, decrypt, sign, extractable,
        ka.getCertDefnId(), (EncryptedValue)encCertMap.get(privateKeyCert), identifier);

      p11ObjectList.add(privateKeyObj);

      // Add the private key name
      String privateKeyName = TokenStore.stripPrefix(certAlias);
      P11DataObject privateKeyDataObj = new P11DataObject(Boolean.TRUE, privateKeyName, "Entrust",
        ka.buildText());
      p11ObjectList.add(privateKeyDataObj);

      // Add the certificate as an object to the PKCS #11 collection
      String certificateType = "Certificates";
      // History keys still get their private key and name objects. Only their certificate object
      // is left out when history is not included.
      if (ka.isHistory())
      {
        if (this.includeUserCertHistory == false)
        {
          continue;
        }
      }
      else
      {
        if (isEnc)
        {
          certificateType = "User Certificate";
        }
        else if (isSig)
        {
          certificateType = "Signing Certificate";
        }

        if (isEnc)
        {
          // Create a certificate history data object
          P11DataObject certHistoryDataObject = new P11DataObject(Boolean.TRUE, "Certificate History", certName);
          p11ObjectList.add(certHistoryDataObject);
        }
      }

      // Only generic "Certificates" objects are MACed under their label. The user, signing and
      // history certificates are stored under a MAC-valued alias instead.
      boolean certTrusted = "Certificates".equals(certificateType);
      addCertificateObjects(p11ObjectList, isPtkSet, certificateType, certName, privateKeyCert, certTrusted, macAlg,
        ka.getCertDefnInfoId(), identifier, privateKeyObj);
    }

    return (P11StorageObject[])p11ObjectList.toArray(new P11StorageObject[p11ObjectList.size()]);
  }

  /**
  * Get the keys and certificates that can be represented as MS-CAPI key containers
  *
  * @return MS-CAPI key containers that represent the user's keys and certificates
  *
  * @exception IllegalStateException if no certificate management transaction was performed
  */
  public MscapiKeyContainer[] getMscapiDigitalIdRepresentation()
  {
    // No certificate management transaction has been performed
    if (this.certSetsByStream == null)
    {
      throw new IllegalStateException("The MS-CAPI digital identity representation can only be accessed following "
        + "an certificate management transaction (initialization, key recovery, certificate store synchronization, key "
        + "update/certification)");
    }

    List orderedContainers = new LinkedList();

    for (Iterator iter = this.certSetsByStream.entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry mapEntry = (Map.Entry)iter.next();
      Set certSetForStream = (Set)mapEntry.getValue();
      String streamProfileVersion = null;
      String streamSessionId = null;
      // The counter starts at -1 so the first material of a stream gets index 0. It also serves as
      // the next index after the management information's stream index.
      int counter = -1;
      EntrustCertInfoId streamCertTypeId = null;
      EntrustCertInfoId streamCertDefnId = null;

      // After initialization or key recovery, only the last key material of each stream is represented
      if (this.mgmtInfo == null)
      {
        for (Iterator iter2 = certSetForStream.iterator(); iter2.hasNext();)
        {
          KeyMaterial km = null;
          // Moves to the last element of the ordered set and counts it. Only the newest material
          // is represented, with index size-1. For three materials the index is 2.
          do
          {
            counter++;
            km = (KeyMaterial)iter2.next();
          }
          while (iter2.hasNext());

          String streamKeyContainerName = buildKeyIdentifier(this.profileVersion, km.getPrimaryInfoId(),
            km.getSecondaryInfoId(), counter, this.sessionId);

          MscapiKeyContainer mscapiContainer = new MscapiKeyContainer(km, streamKeyContainerName);
          orderedContainers.add(mscapiContainer);
        }
      }
      else
      {
        // The format identifier and entrust identifier come from the management information
        streamProfileVersion = mgmtInfo.getFormatId();
        streamSessionId = mgmtInfo.getEntrustId();

        X509Certificate latestCertFromMgmtInfo = null;
        CardMSKeyMgmtInfo streamKeyMgmtInfo = null;

        CertInfoIdPair certInfoIdPair = (CertInfoIdPair)mapEntry.getKey();

        streamCertTypeId = certInfoIdPair.getFirst();
        streamCertDefnId = certInfoIdPair.getSecond();

        // Find the stream in the management information
        for (Iterator iter2 = this.mgmtInfo.getKeyMgmtInfo(); iter2.hasNext();)
        {
          CardMSKeyMgmtInfo keyMgmtInfo = (CardMSKeyMgmtInfo)iter2.next();

          if (streamCertTypeId.isEquivalent(keyMgmtInfo.getCertTypeId()) &&
            streamCertDefnId.isEquivalent(keyMgmtInfo.getCertDefnId()))
          {
            streamKeyMgmtInfo = keyMgmtInfo;
            break;
          }
        }

        // Streams that are not in the management information are not represented
        if (streamKeyMgmtInfo == null)
        {
          continue;
        }

        latestCertFromMgmtInfo = streamKeyMgmtInfo.getLatestCert();
        if (streamKeyMgmtInfo.getStreamIndex() != null)
        {
          counter = streamKeyMgmtInfo.getStreamIndex().intValue();
        }

        for (Iterator iter2 = certSetForStream.iterator(); iter2.hasNext();)
        {
          KeyMaterial km = (KeyMaterial)iter2.next();
          X509Certificate returnedCert = km.getCertificate();

          // Skip certificates that are not newer than the latest certificate in the management information
          if (latestCertFromMgmtInfo != null)
          {
            // Materials not strictly newer than the stored latest certificate are skipped. Once
            // one is newer, the check is switched off, because every later element of the ordered
            // set is newer still.
            if (!returnedCert.getNotBefore().after(latestCertFromMgmtInfo.getNotBefore()))
            {
              continue;
            }

            latestCertFromMgmtInfo = null;
          }

          String streamKeyContainerName =  buildKeyIdentifier(streamProfileVersion, km.getPrimaryInfoId(),
            km.getSecondaryInfoId(), ++counter, streamSessionId);

          MscapiKeyContainer mscapiContainer = new MscapiKeyContainer(km, streamKeyContainerName);
          orderedContainers.add(mscapiContainer);
        }
      }
    }

    // The containers are collected stream by stream from a HashMap, in no set order, so they are
    // sorted into a fixed order before returning.
    Collections.sort(orderedContainers, new MscapiContainerOrder());

    return (MscapiKeyContainer[])orderedContainers.toArray(
      new MscapiKeyContainer[orderedContainers.size()]);
  }

  private void addCertificateObjects(List p11Objects, boolean isProtectKeySet, String label,
    byte[] certKeyIdentifier, X509Certificate certificate, boolean isTrustedCert, Mac macAlg,
    EntrustCertInfoId certInfoId, String associatedPrivateKeyId, P11PrivateKeyObject privateKey)
  {
    byte[] certEncoded = DerCoder.encode(certificate.toASN1Object());
    byte[] subject = DerCoder.encode(((Name)certificate.getSubjectDN()).toASN1Object());

    P11X509CertificateObject x509CertObj = new P11X509CertificateObject(!isProtectKeySet, label, subject,
      certKeyIdentifier, certEncoded, certInfoId, associatedPrivateKeyId);
    p11Objects.add(x509CertObj);

    // Link the certificate object to its private key object
    if (privateKey != null)
    {
      privateKey.setCertificateObject(x509CertObj);
    }

    // Check if protected token is used
    if (isProtectKeySet)
    {
      // Add a MAC data object that is used to verify the certificate
      byte[] certificateMac = macAlg.doFinal(certEncoded);

      if (isTrustedCert)
      {
        P11DataObject macDataObject = new P11DataObject(Boolean.TRUE, label + "-MAC",
          certificateMac);

        p11Objects.add(macDataObject);
      }
      else
      {
        // The MAC alias is the MAC value itself
        String macAlias = Util.toString(certificateMac, "") + "-MAC";

        P11DataObject macDataObject = new P11DataObject(Boolean.TRUE, macAlias, "Entrust", null);

        p11Objects.add(macDataObject);
      }
    }
  }

  private Map buildCertReqMap(CardMSCertReqInfo[] certReqInfoArray, String operation, Set validCertDefnIds)
  {
    // An empty array is rejected only for selective operations, where nothing would be requested.
    // A full operation with an empty array falls back to the certificate type's definitions.
    if (certReqInfoArray == null || (validCertDefnIds != null && certReqInfoArray.length == 0))
    {
      throw new IllegalArgumentException("Certificate request information is required");
    }

    // Map of certificate request infos keyed by the certificate definition identifier
    Map certReqInfoMap = new HashMap();

    // Before any general message has loaded certificate type settings, no validation is possible.
    // An empty map is returned, and the transaction uses server defaults.
    if (this.cmpTransaction.certTypeSettings == null)
    {
      return certReqInfoMap;
    }

    // Validate the certificate request information
    for (int i = 0; i < certReqInfoArray.length; i++)
    {
      CardMSCertReqInfo certReqInfo = certReqInfoArray[i];

      if (certReqInfo == null)
      {
        continue;
      }

      // Make sure the certificate definition exists in the user's certificate type
      EntrustCertInfoId certDefnId = certReqInfo.getCertDefnId();

      EntrustCertDefnSettings certDefnSettings = this.cmpTransaction.certTypeSettings.getCertdefn(certDefnId);

      if (certDefnSettings == null)
      {
        throw new IllegalArgumentException("Invalid certificate request information: A certificate definition "
          + "identifier was injected for a certificate definition that does not exist in the user's certificate type: '" +
          certDefnId.toMessageString() + "'");
      }

      EntrustCertInfoId encCertInfoId = certDefnSettings.getCertdefn();

      // Only one entry is allowed for each certificate definition
      if (certReqInfoMap.containsKey(encCertInfoId))
      {
        throw new IllegalArgumentException("Invalid certificate request information: Multiple certificate request "
          + "information objects were provided for the '" + encCertInfoId.toMessageString() + "' certificate definition; "
          + "only a single certificate request information object is allowed for each certificate definition"
        );
      }

      certReqInfoMap.put(encCertInfoId, certReqInfo);

      if (validCertDefnIds != null)
      {
        validCertDefnIds.add(encCertInfoId);
      }

      // X.509 extensions can only be requested in AA mode
      if (this.caSubjectName == null && certReqInfo.getX509Extensions() != null)
      {
        throw new IllegalArgumentException("Invalid certificate request information: Requested X.509 certificate "
          + "extensions were provided while operating PKIX-CMP in normal mode (not AA mode); X.509 certificate extensions "
          + "can only be requested when operating PKIX-CMP in AA mode");
      }
    }

    // Now validate against all the certificate definitions of the user's certificate type
    for (Iterator iter = this.cmpTransaction.certTypeSettings.getCertdefns(); iter.hasNext();)
    {
      EntrustCertDefnSettings certDefnSettings = (EntrustCertDefnSettings)iter.next();

      EntrustCertInfoId certDefnId = certDefnSettings.getCertdefn();

      CardMSCertReqInfo certReqInfoForCertDefn = (CardMSCertReqInfo)certReqInfoMap.get(certDefnId);

      if (certReqInfoForCertDefn == null)
      {
        // Selective operations and key update only handle the injected requests
        if (validCertDefnIds != null || operation == keyUpdateOp)
        {
          continue;
        }

        if (operation == initializationOp)
        {
          // Add a default request for the certificate definition
          certReqInfoMap.put(certDefnId, new CardMSCertReqInfo(certDefnId));
        }
      }

      // Certificate definition marked as client key generation
      if (certDefnSettings.isKeyClientGen())
      {
        if (certDefnSettings.isKeyBackup())
        {
          throw new IllegalArgumentException("A certificate was requested for the '" + certDefnId.toMessageString() +
            "' certificate definition that indicates client key generation and key back up; client generated "
              + "backed up keys are not supported through the Card Management System API");
        }

        String keyUsage = certDefnSettings.getKeyUsage();

        if ("encryption".equals(keyUsage))
        {
          throw new IllegalArgumentException("A certificate was requested for the '" + certDefnId.toMessageString() +
            "' certificate definition that indicates client key generation and encryption key usage; client generated "
            + "encryption keys are not supported through the Card Management System API");
        }

        // Make sure there is an injected public key if one is required
        if (certReqInfoForCertDefn == null)
        {
          // Without an injected request, a client key generation definition can be satisfied only
          // by a backup during recovery, and a key can never be recovered from backup during
          // initialization.
          if (operation == initializationOp || (operation == keyRecoveryOp && certDefnSettings.isKeyBackup() == false))
          {
            throw new IllegalArgumentException("While attempting " + operation +
              " for all a user's certificates, certificate request information was not provided for the '" +
              certDefnId.toMessageString() + "' certificate definition that indicates client key generation " +
              (operation == keyRecoveryOp ? "and no key backup" : "") + "; certificate request information containing a "
              + "public key is required for this certificate definition");
          }
        }
        else
        {
          // Request injected for the certificate definition; it must contain a public key
          if (certReqInfoForCertDefn.getPublicKey() == null &&
            (operation == initializationOp || (operation == keyRecoveryOp && certDefnSettings.isKeyBackup() == false)
              || operation == keyUpdateOp))
          {
            throw new IllegalArgumentException("While attempting " + operation + ", certificate request information was "
              + "provided for the '" + certDefnId.toMessageString() + "' certificate definition that indicates client "
              + "key generation " + (operation == keyRecoveryOp? "and no key backup" : "")
              + ", but it does not contain a public key; injected public key is required");
          }

          // Outside of AA mode, proof-of-possession of the public key must be injected
          if (this.caSubjectName == null && certReqInfoForCertDefn.getPOPOSigningKey() == null &&
            (operation == initializationOp || (operation == keyRecoveryOp && certDefnSettings.isKeyBackup() == false) ||
              operation == keyUpdateOp))
          {
            throw new IllegalArgumentException("While attempting " + operation + " using non AA mode PKIX-CMP, "
              + "certificate request information was provided for the '" + certDefnId.toMessageString()
              + "' certificate definition that indicates client "
              + "key generation " + (operation == keyRecoveryOp ? "and no key backup" : "") +", but it does not contain "
              + "proof-of-possession of the public key; injected proof-of-possession is required");
          }
        }
      }
      // Certificate definition marked as Server key generation
      else if (certReqInfoForCertDefn != null && certReqInfoForCertDefn.getPublicKey() != null )
      {
        throw new IllegalArgumentException("Certificate request information was provided for the '" + certDefnId.toMessageString() +
        "' certificate definition that indicates server key generation, including an injected public key; public key must "
          + "not be injected (will be generated by server)");
      }

      // X.509 certificate extensions cannot be requested for backed up certificate definitions during recovery
      if (certReqInfoForCertDefn != null && certReqInfoForCertDefn.getX509Extensions() != null)
      {
        if (certDefnSettings.isKeyBackup())
        {
          if (operation == keyRecoveryOp)
          {
            throw new IllegalArgumentException("Certificate request information was provided for the '"
              + certDefnId.toMessageString() + "' certificate definition that indicates backup, including requested X.509 "
              + "certificate extensions during a key recovery operation; X.509 certificate extensions cannot be requested "
              + "for a certificate that is being returned from backup ");
          }
        }
      }

      // During key recovery, requests are only kept for client key generation certificate definitions
      if (operation == keyRecoveryOp && certDefnSettings.isKeyClientGen() == false)
      {
        certReqInfoMap.remove(certDefnId);
      }
    }

    return certReqInfoMap;
  }

  /**
   * This is a null-safe equality check, where two nulls count as equal.
   */
  private boolean objectsEqual(Object object1, Object object2)
  {
    if (object1 == object2)
      return true;
    if (object1 == null || object2 == null)
      return false;
    return object1.equals(object2);
  }

  /**
   * Produces 16 random bytes rendered as a string by Util.toString.
   */
  private String generateSessionId()
  {
    byte[] sessionIdentifier = new byte[16];

    this.cmpTransaction.random.nextBytes(sessionIdentifier);

    return Util.toString(sessionIdentifier, "");
  }

  /**
   * Builds identifiers of the form "version|typeId|defnId|index|session", for example
   * "4|12|3|0|<session>".
   */
  private String buildKeyIdentifier(String formatVersion, EntrustCertInfoId certTypeId,
    EntrustCertInfoId encCertInfoId, int assignedId, String sessionId)
  {
    StringBuffer keyIdentifierBuffer = new StringBuffer();

    keyIdentifierBuffer.append(formatVersion);
    keyIdentifierBuffer.append('|');
    keyIdentifierBuffer.append(certTypeId.getId());
    keyIdentifierBuffer.append('|');
    keyIdentifierBuffer.append(encCertInfoId.getId());
    keyIdentifierBuffer.append('|');
    keyIdentifierBuffer.append(assignedId);
    keyIdentifierBuffer.append('|');
    keyIdentifierBuffer.append(sessionId);

    return keyIdentifierBuffer.toString();
  }

  private void validateMgmtInfo(String operation, CardMSDigitalIDMgmtInfo mgmtInfo, Map certReqMap)
    throws EntrustPKIXCMPException
  {
    if (mgmtInfo == null)
    {
      throw new IllegalArgumentException("Digital identity management information is required; a " + operation +
        " transaction cannot be performed without digital identity management information");
    }

    EntrustCertTypeSettings certTypeSettings = this.cmpTransaction.getCertTypeSettings();

    Name mgmtUserDn = mgmtInfo.getUserDN();

    // Validate only if the user's certificate type is known and a DN is in the object
    if (certTypeSettings == null || mgmtUserDn == null)
    {
      // With no certificate type settings, or no DN in the management information, every later
      // check is skipped, including the synchronization flag, the activation state and the
      // assignment of latest certificates.
      return;
    }

    // The management information must belong to the same user DN as the last general message. This
    // stops one user's stream data from being applied to another user's session.
    if (mgmtUserDn.equals(this.cmpTransaction.userDN) == false)
    {
      throw new IllegalArgumentException("The user DN in the digital identity management information (" +
        mgmtUserDn + ") does not match the user DN that was used during the previous general message "
        + "transaction; before a digital management operation can be done for a user, a general message transaction "
        + "must be successfully completed for the user");
    }

    if (operation.equals(certStoreSynchOp) && mgmtInfo.isCertStoreSynch() == false)
    {
      throw new IllegalArgumentException("A " + operation + " operation can only be performed when the digital identity "
        + "management information indicates synchronization is necessary");
    }

    if (operation.equals(keyUpdateOp) && mgmtInfo.isCertStoreSynch() == true)
    {
      throw new IllegalArgumentException("A " + operation + " operation cannot be performed when the digital identity "
        + "management information indicates synchronization is necessary; a certificate store synchronization operation must "
        + "be performed first");
    }

    // Validate the user's certificate type
    EntrustCertInfoId certTypeId = mgmtInfo.getCertTypeId();
    if (certTypeId.isEquivalent(certTypeSettings.getCerttype()) == false)
    {
      throw new IllegalArgumentException("The digital identity management information contains a different "
        + "certificate type than is assigned to the user; the digital idenity management is either stale or "
        + "incorrect");
    }

    // The user must be in the activated state
    EntrustState userState = this.cmpTransaction.getEventInfo().getState();
    if (EntrustState.activated.equals(userState) == false)
    {
      throw new EntrustPKIXCMPException("A user's digital identity can only be managed via the CardMS API when that "
        + "user is in the '" + EntrustState.activated.toMessageString() + "' state; the user is currently in the '" +
        userState.toMessageString() + "' state");
    }

    // Map of the certificate streams in the management information
    Map keyMgmtInfoMap = new HashMap();

    // The map is keyed by (certificate type, certificate definition) pairs, so two entries for the
    // same stream are rejected. An entry from another certificate type is kept only when it needs
    // no management.
    for (Iterator iter = mgmtInfo.getKeyMgmtInfo(); iter.hasNext();)
    {
      CardMSKeyMgmtInfo keyMgmtInfo = (CardMSKeyMgmtInfo)iter.next();

      EntrustCertInfoId currentCertTypeId = keyMgmtInfo.getCertTypeId();
      EntrustCertInfoId encryptionCertInfoId = keyMgmtInfo.getCertDefnId();

      // Make sure the same certificate stream is not present twice
      CertInfoIdPair streamInfoIdPair = new CertInfoIdPair(currentCertTypeId, encryptionCertInfoId);
      if (keyMgmtInfoMap.containsKey(streamInfoIdPair))
      {
        throw new IllegalArgumentException( "The digital identity managnement information contains multiple entries for "
          + "the certicate stream '" + currentCertTypeId.toMessageString() + ":" + encryptionCertInfoId.toMessageString()
            + "'; only a single entry per certificate stream is permitted");
      }

      // A stale stream under an older certificate type is tolerated only if it asks for no
      // management. This class cannot service it in this session.
      if (currentCertTypeId.isEquivalent(certTypeId) == false && keyMgmtInfo.getMgmtReqReason() != null)
      {
        throw new IllegalArgumentException("The digital identity management information indicates that management of "
          + "one or more certificate streams that are not under the user's current certificate type is necessary; the "
          + "digital identity management is either stale or incorrect");
      }

      keyMgmtInfoMap.put(streamInfoIdPair, keyMgmtInfo);
    }

    // Make sure there are entries for each one of the certificate definitions in the user's certificate type
    for (Iterator iter = certTypeSettings.getCertdefns(); iter.hasNext();)
    {
      EntrustCertDefnSettings certDefnSettings = (EntrustCertDefnSettings)iter.next();

      EntrustCertInfoId encryptionCertInfoId = certDefnSettings.getCertdefn();

      CertInfoIdPair currentCertStreamId = new CertInfoIdPair(certTypeId, encryptionCertInfoId);

      CardMSKeyMgmtInfo streamMgmtInfo = (CardMSKeyMgmtInfo)keyMgmtInfoMap.get(currentCertStreamId);

      if (streamMgmtInfo == null)
      {
        throw new IllegalArgumentException("The digital identity management information does not contain an entry for each "
          + "certificate stream under the user's current certificate type; the digital identity managment information "
          + "is either stale or incorrect");
      }

      if (certReqMap != null)
      {
        CardMSCertReqInfo keyUpdateOrCertReq = (CardMSCertReqInfo)certReqMap.get(encryptionCertInfoId);

        if (keyUpdateOrCertReq != null)
        {
          // Determine the latest certificate from the management information or from the
          // certificates returned in this session, whichever is the latest
          X509Certificate latestCert = streamMgmtInfo.getLatestCert();

          if (this.certSetsByStream != null)
          {
            Set certsForMgmtInfoMappedStream = (Set)this.certSetsByStream.get(currentCertStreamId);
            if (certsForMgmtInfoMappedStream != null)
            {
              X509Certificate latestCertFromCmpTransaction = null;
              for (Iterator iter3 = certsForMgmtInfoMappedStream.iterator(); iter3.hasNext();)
              {
                KeyMaterial km = (KeyMaterial)iter3.next();

                // Overwriting on each pass leaves the last element of the ordered set, which the
                // code treats as the newest certificate returned for the stream.
                latestCertFromCmpTransaction = km.getCertificate();
              }

              // The returned certificate replaces the stored one only when it sorts later by
              // notBefore, then by serial number. With equal notBefore, serial 7 beats serial 5.
              if (latestCert == null || (latestCertFromCmpTransaction != null &&
                compareCertificates(latestCert, latestCertFromCmpTransaction) < 0))
              {
                latestCert = latestCertFromCmpTransaction;
              }
            }
          }

          // Associate the latest certificate with the certificate request information
          keyUpdateOrCertReq.setLatestCert(latestCert);

          // Collect the management request reason for the stream
          EntrustEventReason streamEventReason = streamMgmtInfo.getMgmtReqReason();

          // A request whose stream has no pending reason is still sent, tagged with the "other"
          // reason so that every key update request carries one.
          if (streamEventReason == null)
          {
            streamEventReason = EntrustEventReason.other;
          }

          keyUpdateOrCertReq.setMgmtReqReason(streamEventReason);
        }
      }
    }
  }

  /**
   * Adds key materials to this.certSetsByStream without resetting it, so material from an earlier
   * transaction in the same session stays grouped with the new material. A null map here throws
   * NullPointerException, so a general message transaction must run first to create it.
   */
  private void groupCertsByStream()
  {
    // Iterate through all the key materials and assign each one to a set
    List keyMaterialDataList = this.cmpTransaction.getUserCertificates();

    // There are no generated certificates in the session; return early
    if (keyMaterialDataList == null || keyMaterialDataList.size() < 1)
    {
      return;
    }

    Iterator iter = keyMaterialDataList.iterator();

    CapiEntryComparator certComparator = new CapiEntryComparator();

    while (iter.hasNext())
    {
      KeyMaterial km = (KeyMaterial)iter.next();
      if (km == null)
      {
        continue;
      }

      // Create the CertInfoIdPair for tracking key materials
      CertInfoIdPair certInfoIdPair = new CertInfoIdPair(km.getPrimaryInfoId(), km.getSecondaryInfoId());

      // Retrieve or create the ordered set of key materials for this certificate stream
      Set certSet = (Set)this.certSetsByStream.get(certInfoIdPair);
      if (certSet == null)
      {
        // Each stream's set is ordered by CapiEntryComparator. Later code treats the set's last
        // element as the stream's newest material, so a change to that ordering changes which key
        // is chosen.
        certSet = new TreeSet(certComparator);

        this.certSetsByStream.put(certInfoIdPair, certSet);
      }

      certSet.add(km);
    }
  }

  /**
   * Orders certificates by notBefore, breaking ties by serial number. It returns 0 only when both
   * are equal.
   */
  static int compareCertificates(X509Certificate cert1, X509Certificate cert2)
  {
    int result = cert1.getNotBefore().compareTo(cert2.getNotBefore());
    if (result != 0)
    {
      return result;
    }
    else
    {
      return cert1.getSerialNumber().compareTo(cert2.getSerialNumber());
    }
  }
}
