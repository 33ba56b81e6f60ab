package com.solrator.toolkit.x509.policies;

import com.solrator.toolkit.User;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustClientInfo;
import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.credentials.DigitalIdentity;
import com.solrator.toolkit.exceptions.CertificationRootException;
import com.solrator.toolkit.exceptions.DisallowedAlgorithmException;
import com.solrator.toolkit.exceptions.UserFailureException;
import com.solrator.toolkit.security.crypto.rsa.RsaPssParameterSpec;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;
import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.x509.CertVerifier;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.UserRevocationInfo;
import com.solrator.toolkit.x509.certstore.CertificateGraph;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.IA5String;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.SET;
import iaik.asn1.UTF8String;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.Name;
import iaik.utils.CryptoUtils;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages the policy certificates of a user, both the main policy certificate and the
 * role specific client settings policy certificate. The individual settings can be queried.
 */
public final class ClientSettings
{
	/**
	 * Holds defaults that other classes may read. The private constructor blocks instances of this
	 * inner class.
	 */
	public class DefaultPolicyValues {
		/**
		 * Used by getCRLGracePeriod when the client settings policy certificate has no grace
		 * period attribute.
		 */
		public static final int CRL_GRACE_PERIOD = 2;
		
		private DefaultPolicyValues() {
			// Intentionally blank
		}
	}

	private static final TraceLog log = TraceLogFactory.getInstance()
			.getTraceLogInstance("com.solrator.toolkit.x509.policies.ClientSettings", "ClientSettings");
	
	/**
	 * Applied on both sides of the validity window in verifyPolicyCertificate. For example, a
	 * policy certificate whose notAfter is 12:00 is still accepted until 14:00.
	 */
	final static int TOLERANCE_MILLIS = 7200000; // = 2 hours

	/**
	 * Minimum gap between two forced CA or root CA update checks: 1000 * 60 * 60 = 3,600,000 ms.
	 */
	private static final long CA_CHECK_INTERVAL_MILLIS = 1000 * 60 * 60; // 1
																			// hour

	final static int NO_ROLE_INDEX = -1;

	/**
	 * Shares the value 0 with SOURCE_DEFAULT. buildPasswordRuleTester also uses it to mean "no
	 * role".
	 */
	final static int SOURCE_UNSET = 0;
	final static int ROLE_ADMIN = 1;
	final static int ROLE_OFFICER = 2;

	// Default values only used if not set in the policy certificates
	private static final int DEFAULT_ROLE = ROLE_OFFICER;

	/**
	 * Each DEFAULT_* value below is returned only when the policy certificate lacks the matching
	 * attribute.
	 */
	private static final int DEFAULT_CLIENT_NKEY_TYPE = 2;

	private static final int DEFAULT_PKCS12_HASH_COUNT = 2000;

	private static final int DEFAULT_LIFETIME_DAYS = 30;

	private static final boolean DEFAULT_PERMIT_P12_EXPORT = false;

	private static final boolean DEFAULT_SKIP_RL_CHECK = false;

	private static final boolean DEFAULT_PUBLIC_TOKEN_CERTS = false;

	private static final boolean DEFAULT_PROTECT_KEY_TRANSFER = false;

	private static final boolean DEFAULT_ENFORCE_IDENTITY_USE = false;

	private static final String DEFAULT_MESSAGE_OF_THE_DAY = "";

	private static final String DEFAULT_HTTP_PROXY = "";

	private static final String DEFAULT_KEY_TYPE = "RSA-2048";

	// Bit 0 is most significant bit, bits are numbered left to right
	private static final BIT_STRING DEFAULT_APPLICATION_FLAGS = new BIT_STRING(
			new boolean[] { false });

	private static final BIT_STRING DEFAULT_DIRECTORY_CONSISTENCY_FLAGS = new BIT_STRING(
			new boolean[] { true });

	/**
	 * One zero byte, so inhibitPolicyMapping (0x80), requireExplicitPolicy (0x40) and
	 * inhibitAnyPolicy (0x08) all default to off.
	 */
	private static final BIT_STRING DEFAULT_BUSINESS_CONTROL_FLAGS = new BIT_STRING(
			new byte[] { (byte) 0x00 }, 3);

	/**
	 * 0xd0 = 1101 0000. Under the masks used by the getters this means roaming (0x80), non-roaming
	 * (0x40) and PAB (0x10) are permitted, while token enforcement (0x20) and CA PAB (0x08) are
	 * not.
	 */
	private static final BIT_STRING DEFAULT_PERMIT_FLAGS = new BIT_STRING(
			new byte[] { (byte) 0xd0 }, 2);

	/**
	 * These static sequences are returned as defaults and shared by all instances, so callers must
	 * only read them, never add components.
	 */
	private static final SEQUENCE ANY_POLICY_SEQUENCE = new SEQUENCE();

	private static final SEQUENCE DEFAULT_ALGORITHM_LIST = new SEQUENCE();

	private static final SEQUENCE DEFAULT_DN_ENCODINGS = new SEQUENCE();

	private static final String SUBJECT_DIRECTORY_ATTRIBUTES_OID_STRING = "2.5.29.9";

	private static final ObjectID SUBJECT_DIRECTORY_ATTRIBUTES_OID = new ObjectID(
			SUBJECT_DIRECTORY_ATTRIBUTES_OID_STRING);

	private static final ObjectID CA_SIGNED_POLICY_OID = new ObjectID("2.16.840.1.114027.30.2");

	public static final int SOURCE_DEFAULT = 0;

	public static final int SOURCE_CACHE = 1;

	public static final int SOURCE_DIRECTORY = 2;

	public static final int SOURCE_PKIXCMP = 3;

	public static final int SOURCE_USER_DEFINED = 4;

	static {
		ANY_POLICY_SEQUENCE.addComponent(ObjectID.anyPolicy);
		// "ALL" is the default for both the encryption and the hash allow-lists. isAllowedHashOid
		// treats it as allowing every hash.
		DEFAULT_ALGORITHM_LIST.addComponent(new UTF8String("ALL"));
		DEFAULT_DN_ENCODINGS.addComponent(new UTF8String("printable"));
		DEFAULT_DN_ENCODINGS.addComponent(new UTF8String("teletex"));
		DEFAULT_DN_ENCODINGS.addComponent(new UTF8String("utf8"));
	}

	// Maps a signature algorithm OID to the hash algorithm it uses
	private static final Map signatureDigestMap;

	static {
		// Used by assertAllowedSignature. A signature algorithm missing from this map has no
		// digest to check and is allowed.
		signatureDigestMap = new HashMap();
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.md2WithRSAEncryption.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.md2);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.md2WithRSASignature.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.md2);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.md5WithRSA.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.md5);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.md5WithRSAEncryption.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.md5);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.md5WithRSASignature.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.md5);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.shaWithRSASignature.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha1);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.sha1WithRSAEncryption.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha1);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.sha1WithRSASignature.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha1);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.sha1WithRSASignature.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha1);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.dsaCommonWithSHA.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha1);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.dsaCommonWithSHA1.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha1);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.dsaWithSHA.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha1);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.dsaWithSHA1.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha1);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.id_dsa_with_sha1.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha1);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.ecdsaWithSHA1.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha1);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.sha256WithRSAEncryption.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha256);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.sha384WithRSAEncryption.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha384);
		signatureDigestMap.put(
				AlgorithmID.SignatureAlgs.sha512WithRSAEncryption.getAlgorithm(),
				AlgorithmID.MessageDigestAlgs.id_sha512);
	}

	/**
	 * Null after the no-argument and EntrustClientInfo constructors, so any path that loads from
	 * the Directory needs one of the User-based constructors or getFresh.
	 */
	private PolicyCertificateManager policyCertificates;

	private int source = SOURCE_UNSET;

	private ObjectID roleOid;

	private AttributeCertificateBase mainPolicy;

	private AttributeCertificateBase clientPolicy;

	private X509Certificate caCertificate;

	private X509Certificate rootCaCertificate;

	private X509Certificate userCertificate;

	private boolean mainPolicyValid;

	private boolean clientPolicyValid;

	private long rootCaCheckedAt;

	private long caCheckedAt;

	private User user;

	private DigitalIdentity digitalIdentity;

	// lazily initialised
	private List allowedHashNames;

	private Set allowedHashOids;

	private String allowedHashDescription;

	/**
	 * Empty editable policies let every getter return its default and let the setters store
	 * attributes without null checks.
	 */
	public ClientSettings() {
		/*
		 * This constructor allows any operations even on an uninitialised
		 * ClientSettings object (without the effect of the clientSettings,
		 * though)
		 */
		this.mainPolicy = new EditablePolicyCertificate();
		this.clientPolicy = new EditablePolicyCertificate();
		this.source = SOURCE_UNSET;
	}

	/**
	 * Client Settings for an Entrust User that is not enrolled.
	 *
	 * @param user
	 *            the EntrustUserImpl that is not enrolled.
	 *
	 */
	public ClientSettings(User user) {
		// Only the user is set. The certificates and the policy manager stay null, and both
		// policies stay invalid.
		this();
		this.user = user;
	}

	/**
	 *
	 * A Client Settings initialisation using an PolicyCertificateManager and a
	 * round of finding CA Certificate updates.
	 */
	public ClientSettings(User user, X509Certificate cACert,
			X509Certificate userCert, X509Certificate caRootCert)
			throws CertificationRootException {
		this.user = user;
		this.policyCertificates = new PolicyCertificateManager(user);
		this.caCertificate = cACert;
		this.userCertificate = userCert;
		this.rootCaCertificate = caRootCert;
		// A root-of-trust failure propagates to the caller. Any other failure leaves the object in
		// the same state as the no-argument constructor.
		try {
			this.refreshPolicies();
		} catch (CertificationRootException e) {
			throw e;
		} catch (Exception e) {
			this.mainPolicy = new EditablePolicyCertificate();
			this.mainPolicyValid = false;
			this.clientPolicy = new EditablePolicyCertificate();
			this.clientPolicyValid = false;
			this.source = SOURCE_UNSET;
		}
	}

	/**
	 * Decode the settings from an ASN1 encoding of an EntrustClientInfo object
	 * produced by a PKIX-CMP server.
	 *
	 * @param clientInfo
	 *            The ASN1 EntrustClientInfo object
	 */
	public ClientSettings(EntrustClientInfo clientInfo) throws CertificateException {
		// The object built here has no user, CA certificates or PolicyCertificateManager.
		byte[] encodedClientInfo = clientInfo.getEntrustClientInfo();

		try {
			decodeSettings(encodedClientInfo);
		} catch (Exception e) {
			throw new CertificateException(e.getMessage());
		}

		// Policies decoded from the server response are marked valid directly. No CA certificate
		// is held, so verifyPolicyCertificate is not run on them.
		this.mainPolicyValid = true;
		this.clientPolicyValid = true;

		this.source = SOURCE_PKIXCMP;
	}

	/**
	 * Decode the packaged ASN1 settings from the server, to construct the policy certificates.
	 *
	 * @param encodedClientInfo
	 *            The ASN1 settings from the server.
	 */
	private void decodeSettings(byte[] encodedClientInfo) throws CodingException {
		ASN1Object temp = null;

		try {
			// Any decoder failure is reported as a CodingException carrying the decoder's message.
			temp = DerCoder.decode(encodedClientInfo);
		}
		catch (Exception ce) {
			throw new CodingException("Unable to ASN1 decode the clients settings:" + ce.getMessage());
		}

		decodeSettingsSequence(temp);
	}

	private void decodeSettingsSequence(ASN1Object temp) throws CodingException {
		try {

			SEQUENCE clientSettingsSeq = null;
			try {
				// A non-SEQUENCE input fails the cast, and the resulting ClassCastException
				// becomes "must be a SEQUENCE".
				clientSettingsSeq = (SEQUENCE) temp;
			} catch (Exception e) {
				throw new CodingException("must be a SEQUENCE");
			}

			final int count = clientSettingsSeq.countComponents();

			// The layout is fixed: exactly two components, the main policy certificate first and
			// the role policy certificate second.
			if (count < 2) {
				throw new CodingException("not enough components");
			} else if (count > 2) {
				throw new CodingException("too many components");
			}

			int componentIndex = 0;

			final ASN1Object clientMainPolicyCert = clientSettingsSeq.getComponentAt(componentIndex++);
			try {
				this.loadMainPolicy(clientMainPolicyCert);
			} catch (Exception e) {
				throw new CodingException("'mainPolicyCert': " + e.getMessage());
			}

			final ASN1Object clientRolePolicyCert = clientSettingsSeq.getComponentAt(componentIndex++);
			try {
				this.loadClientPolicy(clientRolePolicyCert);
			} catch (Exception e) {
				throw new CodingException("'clientSettingsPolicy': " + e.getMessage());
			}

		} catch (CodingException ce) {
			throw new CodingException("ClientSettings decode error - " + ce.getMessage());
		}
	}

	/**
	 * Read the encoding of the main policy certificate.
	 */
	private void loadMainPolicy(ASN1Object policyCert) throws CertificateException {
		// The newer format is tried first. Its failure message is discarded, and only the
		// fallback's message is reported.
		try {
			this.mainPolicy = new ModernPolicyCertificate(policyCert);
			return;
		}
		catch (Exception e) {
		}

		try {
			this.mainPolicy = new AttributeCertificate2(policyCert);
			return;
		}
		catch (Exception e) {
			throw new CertificateException("Unknown main policy certificate format: " + e.getMessage());
		}
	}

	/**
	 * Unlike the main policy, the role policy accepts only the newer certificate format.
	 */
	private void loadClientPolicy(ASN1Object policyCert) throws CertificateException {
		try {
			this.clientPolicy = new ModernPolicyCertificate(policyCert);
			return;
		}
		catch (Exception e) {
			throw new CertificateException("Unknown client settings policy certificate format: " + e.getMessage());
		}
	}

	/*
	 * Loads and verifies the main and role policy certificates, switching to an
	 * updated CA certificate if one is found and valid.
	 */
	private void refreshPolicies() throws CertificateException, CertificationRootException {

		// The CA subject is captured before a possible switch to a newer CA certificate and is the
		// name the new certificate is validated against.
		Name userDN = (Name) this.caCertificate.getSubjectDN();
		this.mainPolicy = this.loadMainPolicyFor(this.caCertificate);

		// Passing true for sameIssuer when a root of trust exists lets an intermediate CA's
		// updated certificate be chosen, not only a self-signed one.
		X509Certificate newerCertificate = this.findUpdatedCaCertificate(this.mainPolicy, this.caCertificate, (this.rootCaCertificate != null), false);

		if (newerCertificate != null)
		{
			log.trace(" -- Starting validation of most recent CA certificate, " + newerCertificate.getSerialNumber() + "...");

			// Only a chain-validated update replaces caCertificate. When validation fails outside
			// access mode 2, the current certificate is kept and loading continues.
			if (this.validateCaCertificate(userDN.getName(), newerCertificate, this.rootCaCertificate == null)) {
				log.trace(" -- Most recent CA certificate is valid.");
				this.caCertificate = newerCertificate;
			} else if (this.policyCertificates.getAccessMode() == 2) {
				throw new CertificationRootException("Could not find a valid certificate chain from this user's root of trust (serial number " + this.caCertificate.getSerialNumber() + ") to the updated CA certificate (" + newerCertificate.getSerialNumber() + ")");
			}
		}

		this.caCheckedAt = System.currentTimeMillis();

		// This runs after the possible CA switch, so the main policy's signature is checked with
		// the newest accepted CA key.
		this.mainPolicyValid = this.verifyPolicyCertificate(mainPolicy);

		// The role DN comes from the main policy's role map, so the main policy must be loaded
		// first.
		Name policyCertDN = this.resolveRoleDN();

		log.trace("Getting role policy certificate " + policyCertDN);
		this.clientPolicy = this.policyCertificates.getPolicyCertificate(policyCertDN);
		this.source = this.policyCertificates.getAccessMode();

		// The owner name is checked before the signature, so a policy fetched for the wrong DN is
		// rejected even if it verifies.
		if (!ClientSettings.isOwnerNameMatch(this.clientPolicy, policyCertDN)) {
			throw new CertificateException("Owner name in role policy certificate does not match the appropiate role policy DN found in the main policy certificate");
		}
		this.clientPolicyValid = this.verifyPolicyCertificate(this.clientPolicy);
	}

	/*
	 * Find the role specific distinguished name of the client settings policy
	 * certificate in the Directory.
	 */
	private Name resolveRoleDN() throws CertificateException {
		// Any missing or malformed subject directory attributes extension leaves this default
		// officer role in place.
		int role = DEFAULT_ROLE;

		if (this.userCertificate != null) {
			try {
				SEQUENCE subjectDirectoryAttributes = (SEQUENCE) this.userCertificate
						.getExtension(SUBJECT_DIRECTORY_ATTRIBUTES_OID)
						.toASN1Object();

				for (int i = 0; i < subjectDirectoryAttributes.countComponents(); i++) {
					SEQUENCE attr = (SEQUENCE) subjectDirectoryAttributes.getComponentAt(i);

					// Only the first attribute with this OID counts, and only the first value in
					// its SET is read.
					if (((ObjectID) attr.getComponentAt(0)).equals(AttributeCertificateBase.entrustAttrOid68_29)) {
						SET valueSet = (SET) attr.getComponentAt(1);
						BigInteger roleNumber = (BigInteger) ((INTEGER) valueSet
								.getComponentAt(0)).getValue();
						role = roleNumber.intValue();
						break;
					}
				}
			} catch (Exception e) {
				// Do nothing - defaults to the officer role.
			}
		}

		log.trace("Using client role: " + role);

		try {
			// This is built from the cert's attribute contents, not cached
			Map roleMap = this.buildRoleMap();
			// If this role is absent from the map, role_entry is null, and the catch below reports
			// it as a CertificateException.
			RoleEntry role_entry = (RoleEntry) roleMap.get(BigInteger.valueOf(role));
			Name roleDN = null;

			// With a role OID set, the DN is looked up in the role's policy map. Without one, the
			// role's default policy DN is used.
			if (this.roleOid != null) {
				SEQUENCE policy_map = role_entry.getPolicyMap();
				int pols = policy_map.countComponents();

				for (int i = 0; i < pols; i++) {
					SEQUENCE op = (SEQUENCE) policy_map.getComponentAt(i);
					if (((ObjectID) op.getComponentAt(0)).equals(this.roleOid)) {
						roleDN = new Name(op.getComponentAt(1));
						break;
					}
				}
			} else {
				roleDN = role_entry.getDefaultPolicyDN();
			}

			if (roleDN == null) {
				throw new CertificateException(
						"A role mapping for role identifier '" + role
								+ "' did not exist in the main policy certificate");
			}

			return roleDN;
		} catch (Exception e) {
			throw new CertificateException(
					"Unable to determine the DN of the user role policy certificate: "
							+ e.getMessage());
		}
	}

	/**
	 * Initialise with the contents of anther ClientSettings object
	 *
	 * @param another
	 *            ClientSettings
	 */
	public void init(ClientSettings another) {
		// Copies references, not contents. Afterwards both objects share the same policy and
		// certificate objects. The lazily built hash allow-lists are not copied.
		this.policyCertificates = another.policyCertificates;
		this.roleOid				= another.roleOid;
		this.mainPolicy 			= another.mainPolicy;
		this.clientPolicy 			= another.clientPolicy;
		this.caCertificate 			= another.caCertificate;
		this.rootCaCertificate 		= another.rootCaCertificate;
		this.caCheckedAt 			= another.caCheckedAt;
		this.rootCaCheckedAt 		= another.rootCaCheckedAt;
		this.userCertificate 		= another.userCertificate;
		this.mainPolicyValid 		= another.mainPolicyValid;
		this.clientPolicyValid 		= another.clientPolicyValid;
		this.source 				= another.source;
		this.user 					= another.user;
		this.digitalIdentity 		= another.digitalIdentity;
	}

	/**
	 * True if and only if both policy certificates were validated.
	 *
	 * @return True if and only if both policy certificates were validated.
	 */
	public boolean isValid() {
		// Both must be true. Any setter call clears clientPolicyValid, so an edited object always
		// reports false here.
		return this.mainPolicyValid && this.clientPolicyValid;
	}

	/**
	 * The source of the client settings.
	 *
	 * @return SOURCE_DEFAULT, SOURCE_CACHE, SOURCE_DIRECTORY, SOURCE_PKIXCMP,
	 *         SOURCE_USER_DEFINED
	 */
	public int getClientSettingsSource(){
		return this.source;
	}

	/**
	 * Retrieve policy certificates directly from the directory.
	 *
	 * @param user
	 *            the Entrust User implementation from which to obtain
	 *            connection details for the Directory.
	 * @param cACert
	 *            The CA Certificate that the valid chain must have .
	 */
	public void getFresh(User user, X509Certificate cACert, X509Certificate userCert, X509Certificate rootCACert) throws CertificateException {
		// Do nothing since the settings are already from server
		if (this.source == SOURCE_DIRECTORY || this.source == SOURCE_PKIXCMP)
			return;

		// Initialise
		this.clear();
		// The steps below run only when the settings did not come from the Directory or a PKIX-CMP
		// server. The object is cleared first, so nothing from the previous state survives a
		// failure.
		this.user = user;

		this.policyCertificates = new PolicyCertificateManager(user);
		this.caCertificate = cACert;
		this.rootCaCertificate = rootCACert;
		this.userCertificate = userCert;

		// Now dowload policy certificates
		this.policyCertificates.setAccessMode(2);
		// Access mode 2 is in force only during this refresh. The finally block restores 0 even
		// when the refresh throws.
		try {
			refreshPolicies();
		} catch (CertificationRootException cre) {
			throw new CertificateException
					("Failed to get fresh policy certificates from the Directory: "
							+ cre.getMessage());
		}
		finally {
			this.policyCertificates.setAccessMode(0);
		}
	}

	/**
	 * all information cleared, including user certificates.
	 */
	public void clear() {
		// Resets to the state of a fresh no-argument object: empty editable policies, null
		// certificates and user, both flags false and source unset.
		init(new ClientSettings());
	}

	/**
	 * For testing against password rules in the policy certificate.
	 *
	 * @return a PasswordRuleTester to check password rules.
	 * @exception CertificateException
	 *                a problem in policy certificate found by the
	 *                PasswordRuleTester.<br>
	 */
	public PasswordRuleTester getPasswordRuleTester()
			throws CertificateException {
		return this.buildPasswordRuleTester(SOURCE_UNSET);
	}

	/**
	 * For testing against password rules in the policy certificate.
	 * @param roleName
	 *            The name of either "adm" for administrator or "officer"
	 * @return PasswordRuleTester to check password rules.
	 * @exception CertificateException
	 *                a problem in policy certificate found by the
	 *                PasswordRuleTester.<br>
	 */
	public PasswordRuleTester getPasswordRuleTester(String roleName)
	throws CertificateException {
		// An unrecognised or null name maps to SOURCE_UNSET, which means "no role" in
		// buildPasswordRuleTester.
		int role_index = this.roleForName(roleName);
		return this.buildPasswordRuleTester(role_index);
	}

	private int roleForName(String roleName) {
		if ("adm".equals(roleName)) {
			return ROLE_ADMIN;
		} else if ("officer".equals(roleName)) {
			return ROLE_OFFICER;
		} else {
			return SOURCE_UNSET;
		}
	}

	/**
	 * Build the password rule tester from the policy certificate.
	 *
	 * @param role
	 *            the user's role
	 * @return a PasswordRuleTester to check password rules.
	 * @exception CertificateException
	 *                a problem in policy certificate found by the
	 *                PasswordRuleTester.<br>
	 */
	private PasswordRuleTester buildPasswordRuleTester(int role)
			throws CertificateException {

		PasswordRuleTester prt = new PasswordRuleTester();

		// A role gives a minimum length of 10 when no policy supplies rules. Rules read from a
		// policy overwrite this value.
		if (role != SOURCE_UNSET) {
			prt.minimumLength = 10;
		}

		// This tester is not usable if there is no policy
		if (!this.mainPolicyValid && !this.clientPolicyValid) {
			// With neither policy valid, the tester holds only its defaults and the role-based
			// minimum length.
			return prt;
		}

		SEQUENCE component = null;

		try {
			// Rules from the client settings policy take precedence. Role-indexed rules from the
			// main policy are used only when the client settings policy yields none.
			if (this.clientPolicyValid) {
				component = this.clientPolicy.getPasswordRules(NO_ROLE_INDEX);
			}
		} catch (Exception e) {
		}

		try {
			if (component == null && this.mainPolicyValid) {
				component = this.mainPolicy.getPasswordRules(role);
			}
		} catch (Exception e) {
		}

		if (component == null) {
			return prt;
		}

		try {

			// Expected layout: four INTEGERs (repeated, distinct, history, length) followed by a
			// BIT_STRING of flags. Any other shape throws.
			prt.maximumRepeatedCharacters = ((BigInteger) ((INTEGER) component.getComponentAt(0))
					.getValue()).intValue();
			prt.minimumDistinctCharacters = ((BigInteger) ((INTEGER) component.getComponentAt(1))
					.getValue()).intValue();
			prt.historySize = ((BigInteger) ((INTEGER) component.getComponentAt(2))
					.getValue()).intValue();
			prt.minimumLength = ((BigInteger) ((INTEGER) component.getComponentAt(3))
					.getValue()).intValue();

			byte[] flag_data = (byte[]) ((BIT_STRING) component
					.getComponentAt(4)).getValue();

			// The value is read as an unsigned big-endian number, so testBit(0) is the lowest bit
			// of the last byte. For a single byte, 0x01 sets disallowUserName and 0x80 sets
			// requireUpperCase.
			BigInteger big_flags = new BigInteger(1, flag_data);

			prt.disallowUserName = big_flags.testBit(0);
			prt.requireNonAlphanumeric = big_flags.testBit(4);
			prt.requireDigit = big_flags.testBit(5);
			prt.requireLowerCase = big_flags.testBit(6);
			prt.requireUpperCase = big_flags.testBit(7);

		} catch (Exception e) {
			throw new CertificateException(
					"Error in finding password rules in policy certificate: "
							+ e.getMessage());
		}

		return prt;
	}

	/**
	 * @return List of SearchBase objects
	 */
	public List getSearchBaseList() {
		// Each rule is read as a DN followed by an IA5String description. The first malformed rule
		// ends the loop, and the list returned holds the entries before it.
		List list = new ArrayList();

		try {
			SEQUENCE rules = this.mainPolicy.getPolicyRules();

			for (int j = 0; j < rules.countComponents(); j++) {
				ASN1Object item = rules.getComponentAt(j);
				Name searchbase = new Name(item.getComponentAt(0));
				String description = (String) ((IA5String) item.getComponentAt(1)).getValue();

				list.add(new SearchBase(searchbase, description));
			}
		} catch (Exception e){}

		return list;
	}

	/**
	 * @return true if key can be backed up
	 */
	public boolean getKeyBackupAllowed() {
		// Backup stays allowed when the main policy is invalid, the role attribute is missing, the
		// value has fewer than three components, or parsing fails.
		boolean result = true;

		if (this.mainPolicyValid == false) {
			return result;
		}

		try {
			Attribute roleAttr = this.getMainPolicyAttribute();

			if( roleAttr == null)
				return true;

			SEQUENCE roleMap = (SEQUENCE) roleAttr.getValue()[0];

			if( roleMap.countComponents() > 2)
			{
				BIT_STRING flags = (BIT_STRING) roleMap.getComponentAt(2);
				byte[] e_flags = (byte[]) flags.getValue();

				// Only the top bit (0x80) of the first flag byte grants backup. An empty flag
				// string denies it.
				result = e_flags.length > 0 && (e_flags[0] & (byte) 0x80) == (byte) 0x80;
			}

		} catch (Exception e) {
		}

		return result;
	}

	private Attribute getMainPolicyAttribute() throws CodingException {
		return mainPolicy.getPolicyAttribute();
	}

	public String getUserEncKeyAlgm(){
		if (this.mainPolicyValid == false){
			return DEFAULT_KEY_TYPE;
		}

		String ret = DEFAULT_KEY_TYPE;

		try {
			Attribute attr = this.mainPolicy.getAttribute(AttributeCertificateBase.entrustAttrOid77_16);
			if (attr != null) {
				ASN1Object object[] = attr.getValue();
				if (object != null) {
					OCTET_STRING oct_value = (OCTET_STRING) object[0];
					byte[] value = null;

					if (oct_value != null) {
						value = (byte[]) oct_value.getValue();
					}
					// Any failure while reading the attribute, including a missing or null first
					// value, returns DEFAULT_KEY_TYPE.
					ret = Util.toASCIIString(value);
				}
			}
			return ret;
		} catch (Exception e){
		}
		return ret;
	}

	// Is this certificate a FeatureV2 profile
	public boolean isFeatureV2Profile() throws CertificateException {
		Attribute attr;
		ObjectID entrustFeatureListAttrOid = AttributeCertificateBase.entrustAttrOid77_52;
		ObjectID featureV2Oid = AttributeCertificateBase.entrustAttrOid77_53_1; // entrustFeatureV2Profile

		// A missing or unverified main policy is reported as "not a FeatureV2 profile" rather than
		// as an error.
		if (this.mainPolicy == null || this.mainPolicyValid == false) {
			return false;
		}

		try {
			attr = this.mainPolicy.getAttribute(entrustFeatureListAttrOid);
			if (attr == null) {
				return false;
			}

			ASN1Object[] attr_values = attr.getValue();

			if (attr_values == null) {
				return false;
			}
			// A missing attribute returns false, but an attribute present with no values, or with
			// values that cannot be parsed, throws.
			if (attr_values.length < 1) {
				throw new CertificateException(
						"Attribute does not contain any values");
			}

			ASN1Object seq = attr_values[0]; // SEQUENCE OF ObjectID
			int seq_size = seq.countComponents();

			for (int i = 0; i < seq_size; i++) {
				if (featureV2Oid.equals(seq.getComponentAt(i))) {
					return true;
				}
			}

			return false;
		} catch (Exception e) {
			throw new CertificateException(
					"Unable to extract the 'entrustFeatureList' attribute from the main policy certificate: "
							+ e.getMessage());
		}
	}

	/**
	 * @return the Attribute from the client settings policy certificate, or else from the main policy certificate.
	 * @param oid of the attribute needed
	 */
	public Attribute getAttribute( String oid) {
		ObjectID objectid = new ObjectID( oid);
		Attribute result = null;
		// The client settings policy is consulted first. The main policy supplies the attribute
		// only when the client policy lacks it.
		if(this.clientPolicy != null){
			result = this.clientPolicy.getAttribute(objectid);
		}
		if(result == null && this.mainPolicy != null){
			result = this.mainPolicy.getAttribute(objectid);
		}
		return result;
	}


	/**
	 * Build a Map of role to role mapping
	 * @return a Map of the roles in the EntrustRoleMap.
	 * @exception CodingException
	 *                a problem in main policy certificate found by the
	 * 				  ClientSettings.<br>
	 */
	private Map buildRoleMap() throws CodingException {
		SEQUENCE component = null;

		try {
			// No role map attribute gives an empty map, so resolveRoleDN then fails with "did not
			// exist in the main policy certificate".
			ASN1Object[] roleMapAttrValues = this.mainPolicy.getAttributeValues();

			if(roleMapAttrValues == null){
				return new HashMap();
			}
			// Only the first attribute value is used. Each entry is a SEQUENCE of role INTEGER,
			// policy-map SEQUENCE and default DN.
			component = (SEQUENCE) roleMapAttrValues[0];
		} catch (CodingException e) {
			throw new CodingException(
					"Unable to extract the 'entrustRoleMap' attribute from the main policy certificate: "
							+ e.getMessage());
		}

		int rls = component.countComponents();
		Map roleMap = new HashMap(rls * 2);

		try {
			for (int i = 0; i < rls; i++) {
				ASN1Object cp = component.getComponentAt(i);
				BigInteger role = (BigInteger) ((INTEGER) cp.getComponentAt(0)).getValue();
				SEQUENCE pm = (SEQUENCE) cp.getComponentAt(1);
				Name dn = new Name(cp.getComponentAt(2));

				// A role number that appears twice keeps the later entry.
				roleMap.put(role, new RoleEntry(role.intValue(), pm, dn));
			}
		} catch (Exception e) {
			throw new CodingException(
					 "An error occurred while parsing the EntrustRoleMap from the main policy certificate: "
					 + e.getMessage());
		}

		return roleMap;
	}

	/**
	 * @return List of Strings
	 */
	public List getAllowedEncryptionAlgorithms() {
		List list = new ArrayList();
		SEQUENCE sequence = this.clientPolicy
				.getSequenceAttribute(
						AttributeCertificateBase.entrustAttrOid77_3,
						DEFAULT_ALGORITHM_LIST);

		for (int i = 0; i < sequence.countComponents(); i++) {
			list.add( (String)((UTF8String) sequence.getComponentAt(i)).getValue());
		}

		return list;
	}

	/**
	 * @return List if String hash algorithm names
	 */
	public List getAllowedHashAlgorithms() {
		List list = new ArrayList();
		SEQUENCE sequence = this.clientPolicy
				.getSequenceAttribute(
						AttributeCertificateBase.entrustAttrOid77_4,
						DEFAULT_ALGORITHM_LIST);

		for (int i = 0; i < sequence.countComponents(); i++) {
			list.add( ( (UTF8String) sequence.getComponentAt(i)).getValue() );
		}

		return list;
	}

	/**
	 * @return true if the roaming permit flag is set.
	 */
	public boolean getPermitRoaming() {
		// Each permit getter reads one bit from the first byte of the same attribute. An empty bit
		// string reads as false for all of them.
		byte[] flags = (byte[]) this.clientPolicy
				.getBitStringAttribute(
						AttributeCertificateBase.entrustAttrOid77_5,
						DEFAULT_PERMIT_FLAGS).getValue();

		return (flags.length > 0 && (flags[0] & (byte) 0x80) == (byte) 0x80);
	}

	/**
	 * @return true if the non-roaming permit flag is set.
	 */
	public boolean getPermitNonRoaming() {
		byte[] flags = (byte[]) this.clientPolicy.getBitStringAttribute(
				AttributeCertificateBase.entrustAttrOid77_5,
				DEFAULT_PERMIT_FLAGS).getValue();

		return (flags.length > 0 && (flags[0] & (byte) 0x40) == (byte) 0x40);
	}

	/**
	 * @return true if token use is enforced.
	 */
	public boolean getEnforceTokenUse() {
		byte[] flags = (byte[]) this.clientPolicy.getBitStringAttribute(
				AttributeCertificateBase.entrustAttrOid77_5,
				DEFAULT_PERMIT_FLAGS).getValue();

		return (flags.length > 0 && (flags[0] & (byte) 0x20) == (byte) 0x20);
	}

	/**
	 * @return true if the PAB permit flag is set.
	 */
	public boolean getPermitPAB() {
		byte[] flags = (byte[]) this.clientPolicy.getBitStringAttribute(
				AttributeCertificateBase.entrustAttrOid77_5,
				DEFAULT_PERMIT_FLAGS).getValue();

		return (flags.length > 0 && (flags[0] & (byte) 0x10) == (byte) 0x10);
	}

	public boolean getPermitCApab() {
		byte[] flags = (byte[]) this.clientPolicy.getBitStringAttribute(
				AttributeCertificateBase.entrustAttrOid77_5,
				DEFAULT_PERMIT_FLAGS).getValue();

		return (flags.length > 0 && (flags[0] & (byte) 0x08) == (byte) 0x08);
	}

	/**
	 * @return the CRL Grace Period.
	 */
	public int getCRLGracePeriod() {
		// The default comes from DefaultPolicyValues, not from the private DEFAULT_* constants.
		return this.clientPolicy.getIntAttribute(AttributeCertificateBase.entrustAttrOid77_17,
				DefaultPolicyValues.CRL_GRACE_PERIOD);
	}

	/**
	 * @return true if PKCS12 export is permitted.
	 */
	public boolean getPermitP12Export() {
		return this.clientPolicy.getBooleanAttribute(AttributeCertificateBase.entrustAttrOid77_23,
				DEFAULT_PERMIT_P12_EXPORT);
	}

	/**
	 * @return the minimum PKCS12 Hash Count.
	 */
	public int getPKCS12ExportMinimumHashCount() {
		return this.clientPolicy.getIntAttribute(AttributeCertificateBase.entrustAttrOid77_24,
				DEFAULT_PKCS12_HASH_COUNT);
	}

	/**
	 * @return the CA version
	 */
	public int getCAVersion() {
		// Fixed at 4 and not read from either policy certificate.
		return 4;
	}

	/**
	 * @return the "Message of the Day"
	 */
	 public String getMessageOfTheDay(){
		return this.clientPolicy.getStringAttribute(AttributeCertificateBase.entrustAttrOid77_6,
				DEFAULT_MESSAGE_OF_THE_DAY);
	}

	/**
	 * @return the HTTP proxy address.
	 */
	public String getHttpProxy() {
		return this.clientPolicy.getStringAttribute(AttributeCertificateBase.entrustAttrOid77_19,
				DEFAULT_HTTP_PROXY);
	}

	/**
	 * @return true if the revocation list check may be skipped.
	 */
	public boolean getSkipRLcheck() {
		return this.clientPolicy.getBooleanAttribute(AttributeCertificateBase.entrustAttrOid77_18,
				DEFAULT_SKIP_RL_CHECK);
	}

	/**
	 * @return the default policy certificate lifetime in days.
	 */
	public int getPolicyCertificateLifeTime() {
		return this.clientPolicy.getIntAttribute(
				AttributeCertificateBase.entrustAttrOid77_13,
				DEFAULT_LIFETIME_DAYS);
	}

	/**
	 * @return the client key type setting.
	 */
	public int getClientNKeyType(){
		return this.clientPolicy.getIntAttribute(
				AttributeCertificateBase.entrustAttrOid77_772,
				DEFAULT_CLIENT_NKEY_TYPE);
	}

	/**
	 * @return true if public token certificates are set in the policy.
	 */
	public boolean getPublicTokenCerts(){
		return this.clientPolicy.getBooleanAttribute(AttributeCertificateBase.entrustAttrOid77_49,
				DEFAULT_PUBLIC_TOKEN_CERTS);
	}

	/**
	 * @return a String used as a description of the Key Type and key length.
	 */
	public String getSigningKeyType() {
		return this.clientPolicy.getStringAttribute(AttributeCertificateBase.entrustAttrOid77_9,
				DEFAULT_KEY_TYPE);
	}

	/**
	 * @return a String used as a description of the Key Type and key length.
	 */
	public String getEncryptionKeyType() {
		return this.clientPolicy.getStringAttribute(
				AttributeCertificateBase.entrustAttrOid77_10, DEFAULT_KEY_TYPE);
	}

	/**
	 * @return true if the first application flag is set.
	 */
	public boolean getApplicationFlags() {
		byte[] flags = (byte[]) this.clientPolicy
				.getBitStringAttribute(
						AttributeCertificateBase.entrustAttrOid77_8,
						DEFAULT_APPLICATION_FLAGS).getValue();

		return (flags.length > 0 && (flags[0] & (byte) 0x80) == (byte) 0x80);
	}

	/**
	 * @return true if the offline profile use flag is set.
	 */
	public boolean getOfflineProfileUse(){
		byte[] flags = (byte[]) this.clientPolicy.getBitStringAttribute(
				AttributeCertificateBase.entrustAttrOid77_20,
				DEFAULT_APPLICATION_FLAGS).getValue();

	return (flags.length > 0 && (flags[0] & (byte) 0x80) == (byte) 0x80);
	}

	/**
	 * @return true if server login is allowed.
	 */
	public boolean getAllowServerLogin() {
		byte[] flags = (byte[]) this.clientPolicy.getBitStringAttribute(
				AttributeCertificateBase.entrustAttrOid77_21,
				DEFAULT_APPLICATION_FLAGS).getValue();

		return (flags.length > 0 && (flags[0] & (byte) 0x80) == (byte) 0x80);
	}

	/**
	 * @return true if Client setting Identity Use is enforced
	 */
	public boolean getEnforceIdentityUse() {
		byte[] flags = (byte[]) this.clientPolicy.getBitStringAttribute(
				AttributeCertificateBase.entrustAttrOid77_22,
				DEFAULT_APPLICATION_FLAGS).getValue();
		return (flags.length > 0 && (flags[0] & (byte) 0x80) == (byte) 0x80);
	}

	/**
	 * @return a List of ObjecID supported acceptable policy numbers
	 */
	public List getAcceptablePolicyOids() {
		List list = new ArrayList();
		// Both a missing attribute and an empty sequence resolve to anyPolicy, including after
		// resetAcceptablePolicies.
		SEQUENCE acceptablePolicies = this.clientPolicy.getSequenceAttribute(
				AttributeCertificateBase.entrustAttrOid77_11, ANY_POLICY_SEQUENCE);

		if( acceptablePolicies.countComponents() == 0)
		{
			// An empty list means that any policy is acceptable.
			acceptablePolicies = ANY_POLICY_SEQUENCE;
		}

		for (int i = 0; i < acceptablePolicies.countComponents(); i++) {
			list.add((ObjectID) acceptablePolicies.getComponentAt(i));
		}

		return list;
	}

	/**
	 * @return the business control flags.
	 */
	public BIT_STRING getBusinessControlFlags() {
		// The three business control getters and setters all work on the first byte of this
		// attribute.
		return this.clientPolicy.getBitStringAttribute(
				AttributeCertificateBase.entrustAttrOid77_12,
				DEFAULT_BUSINESS_CONTROL_FLAGS);
	}

	/**
	 * @return True if inhibitPolicyMapping is set
	 */
	public boolean getInhibitPolicyMapping() {
		// 1000 0000 => 0x80
		BIT_STRING bs = this.getBusinessControlFlags();

		byte[] flags = (byte[]) bs.getValue();

		if (flags.length > 0) {
			return (flags[0] & (byte) 0x80) == (byte) 0x80;
		}
		return false;
	}

	/**
	 * @return True if inhibitAnyPolicy is set
	 */
	public boolean getInhibitAnyPolicy() {
		// 0000 1000 => 0x08
		BIT_STRING bs = this.getBusinessControlFlags();

		byte[] flags = (byte[]) bs.getValue();

		if (flags.length > 0) {
			return (flags[0] & (byte) 0x08) == (byte) 0x08;
		}
		return false;
	}

	/**
	 * @return True if RequirePolicyOids is set
	 */
	public boolean getRequirePolicyOIDs() {
		// 0100 0000 	=> 0x40
		BIT_STRING bs = this.getBusinessControlFlags();
		byte[] flags = (byte[]) bs.getValue();

		if (flags.length > 0) {
			return (flags[0] & (byte) 0x40) == (byte) 0x40;
		}
		return false;
	}

	/**
	 * @return a List of the acceptable DN encodings.
	 */
	public List getDNencoding() {
		List dnEncoding = new ArrayList();
		SEQUENCE sequence = this.clientPolicy.getSequenceAttribute(
				AttributeCertificateBase.entrustAttrOid77_14,
				DEFAULT_DN_ENCODINGS);

		for (int i = 0; i < sequence.countComponents(); i++) {
			dnEncoding.add(((UTF8String) sequence.getComponentAt(i)).getValue());
		}

		return dnEncoding;
	}

	/**
	 * @return true for consistency checking of the Directory before storing
	 *         user certificates.
	 */
	public boolean getDirectoryConsistencyChecking() {
		byte[] flags = (byte[]) this.clientPolicy.getBitStringAttribute(
				AttributeCertificateBase.entrustAttrOid77_15,
				DEFAULT_DIRECTORY_CONSISTENCY_FLAGS).getValue();

		return (flags.length > 0 && (flags[0] & (byte) 0x80) == (byte) 0x80);
	}

	/**
	 * @return true if key transfers are to be protected.
	 */
	public boolean getProtectKeyTransfer() {
		return this.clientPolicy.getBooleanAttribute(
				AttributeCertificateBase.entrustAttrOid77_50,
				DEFAULT_PROTECT_KEY_TRANSFER);
	}

	/**
	 * Set an attribute of the client settings policy certificate.
	 *
	 * @param attribute
	 *            the attribute to set.
	 * @throws UserFailureException
	 *             The User has a CA signed certificate.
	 */
	public void setAttribute(Attribute attribute) throws UserFailureException {
		// Any setter makes the client settings policy user-defined and unverified. See
		// storeAttribute.
		this.assertNotCaSigned();
		this.storeAttribute(attribute);
	}

	/**
	 * Set the AllowCAPAB client settings policy flag.
	 *
	 * @see #getPermitCApab
	 * @param allowCApab
	 *            if certification authority PAB operations are to be allowed.
	 * @throws UserFailureException
	 *             The User has a CA signed certificate.
	 */
	public void setAllowCAPAB(boolean allowCApab) throws UserFailureException {
		this.assertNotCaSigned();

		// clone so that the stored flags are not changed in place
		byte[] flags = ( (byte[]) this.clientPolicy.getBitStringAttribute(
				AttributeCertificateBase.entrustAttrOid77_5,
				DEFAULT_PERMIT_FLAGS).getValue()).clone();

		// The stored flags are assumed to have at least one byte, which the default supplies.
		if (allowCApab) {
			flags[0] = (byte) (flags[0] | (byte) 0x08);
		} else {
			// 0xf7 = 1111 0111 clears only the CA PAB bit and keeps the other permit flags.
			flags[0] = (byte) (flags[0] & 0xf7);
		}

		// The count 2 matches DEFAULT_PERMIT_FLAGS, so the rebuilt attribute keeps the same shape
		// as the default.
		BIT_STRING bs = new BIT_STRING(flags, 2);
		Attribute pp = new Attribute(AttributeCertificateBase.entrustAttrOid77_5, new ASN1Object[] { bs });
		this.storeAttribute(pp);
	}

	/**
	 * Set the Inhibit Policy Mapping client settings business control bit for
	 * X509.
	 *
	 * @see #getInhibitPolicyMapping
	 * @param inhibit
	 *            if inhibit policy mapping is to be set.
	 * @throws UserFailureException
	 *             The User has a CA signed certificate.
	 */
	public void setInhibitPolicyMapping(boolean inhibit)
	throws UserFailureException {
		this.assertNotCaSigned();
		// clone so that the stored flags are not changed in place
		byte[] flags = ((byte[]) this.getBusinessControlFlags()
				.getValue()).clone();

		// An empty flag string is stored back unchanged, so the getter still reads false.
		if (flags.length > 0) {
			if (inhibit) {
				flags[0] = (byte) (flags[0] | (byte) 0x80);
			} else {
				// 0x7f = 0111 1111 clears only the inhibitPolicyMapping bit.
				flags[0] = (byte) (flags[0] & 0x7f);
			}
		}

		// The count 3 matches DEFAULT_BUSINESS_CONTROL_FLAGS.
		BIT_STRING bs = new BIT_STRING(flags, 3);
		Attribute bc = new Attribute(
				AttributeCertificateBase.entrustAttrOid77_12,
				new ASN1Object[] { bs });
		this.storeAttribute(bc);
	}

	/**
	 * Set the Inhibit Any Policy client settings business control bit for X509.
	 *
	 * @see #getInhibitAnyPolicy
	 * @param inhibit
	 *            if inhibit any policy is to be set.
	 * @throws UserFailureException
	 *             The User has a CA signed certificate.
	 */
	public void setInhibitAnyPolicy(boolean inhibit)
	throws UserFailureException {
		this.assertNotCaSigned();
		// clone so that the stored flags are not changed in place
		byte[] flags =
			( (byte[]) this.getBusinessControlFlags().getValue()).clone();

		if (flags.length > 0) {
			if (inhibit) {
				flags[0] = (byte) (flags[0] | (byte) 0x08);
			} else {
				// 0xf7 clears only the inhibitAnyPolicy bit (0x08).
				flags[0] = (byte) (flags[0] & 0xf7);
			}
		}

		BIT_STRING bs = new BIT_STRING(flags, 3);
		Attribute bc = new Attribute(
				AttributeCertificateBase.entrustAttrOid77_12,
				new ASN1Object[] { bs });
		this.storeAttribute(bc);
	}

	/**
	 * Set the Require Explicit Policy client settings business control bit for
	 * X509.
	 *
	 * @see #getRequirePolicyOIDs
	 * @param require
	 *            if require explicit policy is to be set.
	 * @throws UserFailureException
	 *             The User has a CA signed certificate.
	 */
	public void setRequireExplicitPolicy(boolean require)
	throws UserFailureException {
		this.assertNotCaSigned();
		// clone so that the stored flags are not changed in place
		byte[] flags = ( (byte[]) this.getBusinessControlFlags().getValue()).clone();

		if (flags.length > 0) {
			if (require) {
				flags[0] = (byte) (flags[0] | (byte) 0x40);
			} else {
				// 0xbf = 1011 1111 clears only the requireExplicitPolicy bit (0x40).
				flags[0] = (byte) (flags[0] & 0xbf);
			}
		}

		BIT_STRING bs = new BIT_STRING(flags, 3);
		Attribute bc = new Attribute(
				AttributeCertificateBase.entrustAttrOid77_12,
				new ASN1Object[] { bs });
		this.storeAttribute(bc);
	}

	/**
	 * Add an acceptable policy oid to the client settings policy
	 * certificate.
	 *
	 * @param id
	 *            the ObjectID to add
	 * @throws UserFailureException
	 *             The User has a CA signed certificate.
	 */
	public void addAcceptablePolicy(ObjectID id)
	throws UserFailureException {
		this.assertNotCaSigned();

		// A null default separates "no attribute" from an empty list. In both cases the new list
		// holds just the given id.
		SEQUENCE acceptablePolicies = this.clientPolicy.getSequenceAttribute(
				AttributeCertificateBase.entrustAttrOid77_11, (SEQUENCE) null);
		SEQUENCE newPolicies = new SEQUENCE();

		if (acceptablePolicies != null) {
			for (int i = 0; i < acceptablePolicies.countComponents(); i++) {
				newPolicies.addComponent((ObjectID) acceptablePolicies.getComponentAt(i));
			}
		}

		// No duplicate check is made, so adding an id twice lists it twice.
		newPolicies.addComponent(id);

		Attribute apoids = new Attribute(
				AttributeCertificateBase.entrustAttrOid77_11,
				new ASN1Object[] { newPolicies });

		this.storeAttribute(apoids);
	}

	/**
	 * Delete the Acceptable Policies from the client settings policy
	 * certificate.
	 *
	 * @throws UserFailureException
	 *             The User has a CA signed certificate.
	 */
	public void resetAcceptablePolicies()
	throws UserFailureException {
		this.assertNotCaSigned();

		// An empty list is stored, which getAcceptablePolicyOids reads as anyPolicy.
		SEQUENCE emptyPolicies = new SEQUENCE();
		Attribute apOids = new Attribute(
				AttributeCertificateBase.entrustAttrOid77_11,
				new ASN1Object[] { emptyPolicies });

		this.storeAttribute(apOids);
	}

	private void storeAttribute(Attribute attribute) {
		// A non-editable policy is copied into an editable one before the first change.
		if (! (this.clientPolicy instanceof EditablePolicyCertificate)) {
			this.clientPolicy = new EditablePolicyCertificate(this.clientPolicy);
		}

		// Edited settings are marked unverified and user-defined, so updateUserPolicyCertCache
		// does not store them and isValid returns false.
		this.clientPolicyValid = false;
		this.source = SOURCE_USER_DEFINED;

		(( EditablePolicyCertificate) this.clientPolicy).putAttribute( attribute);
	}

	/*
	 * Throws UserFailureException("User requires valid policy signed by their CA")
	 * if the user certificate marks the client settings as CA signed.
	 */
	private void assertNotCaSigned() throws UserFailureException {
		if (this.userCertificate != null) {
			try {
				// The mere presence of this extension forbids local edits. Its content is not
				// inspected.
				if (this.userCertificate.getExtension(CA_SIGNED_POLICY_OID) != null) {
					throw new UserFailureException(
							"User requires valid policy signed by their CA");
				}
			} catch (X509ExtensionInitException e2) {
				// Do nothing, this is ok, no such OID is there.
			}
		}
	}

	/*
	 * Is the issuer of the policy certificate the same as the CA Certificate subject?
	 */
	private boolean isSubjectMatch(AttributeCertificateBase policyCertificate) {
		if (policyCertificate == null) {
			return false;
		}

		// Issuer and CA subject are compared as Name objects. Any exception counts as a mismatch.
		try {
			if (! policyCertificate.getIssuer().equals(
					(Name) this.caCertificate.getSubjectDN())) {
				return false;
			}

			return true;
		} catch (Exception e) {
			// should return false on exception, not gonna log the exception
			return false;
		}
	}

	/*
	 * Does the authority key identifier of the policy certificate match the
	 * subject key identifier of the certificate?
	 */
	private static boolean isKeyIdentifierMatch(X509Certificate cert,
			AttributeCertificateBase policyCertificate) {
		if (policyCertificate == null) {
			return false;
		}

		try {
			SubjectKeyIdentifier subjectKeyIdentifier = (SubjectKeyIdentifier) cert
					.getExtension(SubjectKeyIdentifier.oid);
			AuthorityKeyIdentifier authorityKeyIdentifier = policyCertificate
					.getAuthorityKeyIdentifier();

			// A policy certificate with no authority key identifier counts as a match, so no CA
			// key update is looked for.
			if (authorityKeyIdentifier == null) {
				return true;
			}

			log.trace(
					"AuthorityKeyIdentifier in policy cert: "
							+ authorityKeyIdentifier);
			log.trace(
					"SubjectKeyIdentifier in caCertificate: "
							+ subjectKeyIdentifier);

			// A CA certificate without a subject key identifier causes an exception here and
			// yields false.
			byte[] ki1 = authorityKeyIdentifier.getKeyIdentifier();
			byte[] ki2 = subjectKeyIdentifier.get();

			return CryptoUtils.equalsBlock(ki1, ki2);
		} catch (Exception e) {
			// should return false on exception, not gonna log the exception
			return false;
		}
	}

	public boolean issuedByUpdatedCAkey(
			X509Certificate Cert)
	throws CertificateException {
		// Requires a verified main policy, so calling this before verification, or after
		// verification failed, throws.
		if (this.mainPolicy == null || this.mainPolicyValid == false) {
			throw new CertificateException(
					"Policy certificate has not been validated");
		}

		boolean verified = false;

		try {
			AuthorityKeyIdentifier audKeyIdentifier = null;
			AuthorityKeyIdentifier mainKeyIdentifier = null;

			// Get the authority key identifier of the certificate
			audKeyIdentifier = (AuthorityKeyIdentifier) Cert
					.getExtension(AuthorityKeyIdentifier.oid);

			// Get the key identifier from the main PC
			mainKeyIdentifier = this.mainPolicy
					.getAuthorityKeyIdentifier();

			if (mainKeyIdentifier == null) {
				return false;
			}

			// A certificate without an authority key identifier extension causes an exception and
			// is reported as a CertificateException.
			byte[] mainKeyIdent = mainKeyIdentifier.getKeyIdentifier();
			byte[] audKeyIdent = audKeyIdentifier.getKeyIdentifier();

			// Only matching key identifiers show the updated CA key
			if (mainKeyIdent == null
					|| !Util.toASCIIString(mainKeyIdent).equals(
							Util.toASCIIString(audKeyIdent))) {
				// The two key identifiers are compared as strings converted from their bytes.
				return false;
			}

			verified = true;

		} catch (Exception e) {
			throw new CertificateException(
					"Failure checking authority key identifiers");
		}

		// Return true if they match
		return verified;
	}

	/*
	 * Does the supplied userName match the DN of the policy certificate?
	 */
	private static boolean isOwnerNameMatch(
			AttributeCertificateBase policyCertificate, Name userDN) {
		if (policyCertificate == null) {
			return false;
		}

		try {
			// The subject of the policy certificate must equal the expected DN exactly, as a Name.
			// Any exception counts as a mismatch.
			return policyCertificate.getSubject().equals(userDN);
		} catch (Exception e) {
			// should return false on exception, not gonna log the exception
			return false;
		}
	}

	/*
	 * Check the validity dates of the policy certificate, that it was issued
	 * by the CA and that its signature verifies with the CA's public key.
	 */
	boolean verifyPolicyCertificate(
			AttributeCertificateBase policyCertificate)
			throws CertificateException {
		// Only a null policy or a missing CA certificate returns false. Every other failure
		// throws, so callers that only want a boolean must catch.
		boolean valid = true;

		if (policyCertificate == null) {
			return false;
		}
		if (this.caCertificate == null) {
			return false;
		}

		// Check the validity dates
		Date today = new Date();
		// The order of checks is dates, then issuer name, then signature. A null notBefore or
		// notAfter skips that side of the check.
		Date minDate = policyCertificate.getNotBefore();

		// use TOLERANCE to allow enough time to set client clock!
		if (minDate != null
				&& today.before(new Date(minDate.getTime() - TOLERANCE_MILLIS))) {
			throw new CertificateNotYetValidException("Certificate not valid until "
							+ minDate);
		}

		Date maxDate = policyCertificate.getNotAfter();

		if (maxDate != null
				&& today.after(new Date(maxDate.getTime() + TOLERANCE_MILLIS))) {
			// use TOLERANCE to allow enough time to set client clock!
			throw new CertificateExpiredException("Certificate expired on "
							+ maxDate);
		}

		// Verify that the CA issued the policy certificate
		if (! this.isSubjectMatch(policyCertificate)) {
			throw new CertificateException("Policy certificate was not issued by my CA");
		}

		// Verify the signature on the policy cert
		try {
			Signature sig = null;
			iaik.asn1.structures.AlgorithmID algid = policyCertificate.getSignatureAlgorithm();

			// The named provider is tried first. If it cannot supply the algorithm, the default
			// provider lookup is used.
			try {
				sig = algid.getSignatureInstance( "Entrust");
			} catch( Exception e) {
				sig = algid.getSignatureInstance();
			}

			// The signature is checked against the current caCertificate, which refreshPolicies
			// may have just replaced with a newer one.
			sig.initVerify(this.caCertificate.getPublicKey());
			sig.update(policyCertificate.getEncodedInfo());
			if (sig.verify(policyCertificate.getSignatureValue())) {
				// signature verifies
				valid = true;
			}
			else {
				// verification failed, signature not valid
				valid = false;
				// A failed verification is thrown here and rewrapped by the catch below with the
				// same prefix.
				throw new CertificateException();
			}
		} catch (Exception e) {
			throw new CertificateException("Verification of policy certificate signature failed: " + e.getMessage());
		}

		return valid;
	}

	/**
	 * @return X509Certificate the issuing CA's certificate.
	 */
	public iaik.x509.X509Certificate getCaCertificate(boolean forceCheck) {
		// Without forceCheck, or within an hour of the last check, the cached certificate is
		// returned without any Directory access.
		if (forceCheck && System.currentTimeMillis() - this.caCheckedAt >= CA_CHECK_INTERVAL_MILLIS) {
			// The timestamp is set before checking, so a failed check is not retried until another
			// hour has passed.
			this.caCheckedAt = System.currentTimeMillis();
			AttributeCertificateBase updatedPolicy;
			try {
				updatedPolicy = this.loadMainPolicyFor(this.caCertificate);
			} catch (Exception ce) {
				return this.caCertificate;
			}

			X509Certificate newer = null;

			try {
				log.trace("Checking for latest CA cert");
				// ignoreFailure is true here, so lookup errors are logged and the current
				// certificate stays.
				newer = this.findUpdatedCaCertificate(updatedPolicy, this.caCertificate, (this.rootCaCertificate != null), true);
			} catch (CertificateException ce) {
				log.trace("Error retrieving latest CA cert, continuing");
			}

			if (newer != null) {
				log.trace("CA certificate has been updated, validating.");

				if (this.validateCaCertificate(this.caCertificate.getSubjectDN().getName(),
						newer,
						(this.rootCaCertificate == null))) {
					this.caCertificate = newer;
					log.trace("New CA certificate is valid, updating policy certificates.");
					try {
						// The new CA certificate is kept even if refreshing the policies fails. In
						// that case both policies are marked invalid instead.
						this.refreshPolicies();
					} catch (CertificationRootException ce) {
						this.mainPolicyValid = false;
						this.clientPolicyValid = false;
					} catch (CertificateException ce) {
						this.mainPolicyValid = false;
						this.clientPolicyValid = false;
					}
				}
			}

			return this.caCertificate;
		}
		return this.caCertificate;
	}

	/**
	 * @return X509Certificate the root CA's certificate.
	 */
	public X509Certificate getRootCaCertificate(boolean forceCheck) {
		// Without a root of trust there is nothing to update.
		if (this.rootCaCertificate == null) {
			return null;
		} else if (forceCheck && System.currentTimeMillis() - this.rootCaCheckedAt >= CA_CHECK_INTERVAL_MILLIS) {
			this.rootCaCheckedAt = System.currentTimeMillis();
			AttributeCertificateBase updatedPolicy;
			try {
				updatedPolicy = this.loadMainPolicyFor(this.rootCaCertificate);
			} catch (Exception ce) {
				return this.rootCaCertificate;
			}

			X509Certificate newer = null;

			try {
				// sameIssuer is false here, so only a self-signed candidate can replace the root.
				newer = this.findUpdatedCaCertificate(updatedPolicy, this.rootCaCertificate, false, true);
			} catch (CertificateException ce) {
				log.trace("Error retrieving latest Root CA cert, continuing");
			}

			if (newer != null) {
				log.trace("Root CA certificate has been updated, validating.");

				// The new root must chain back to the current root, and every certificate in that
				// chain must be self-issued under the current root's name.
				if (this.validateCaCertificate(this.rootCaCertificate.getSubjectDN().getName(), newer, true)) {
					this.rootCaCertificate = newer;
				}
			}

			return this.rootCaCertificate;
		}

		return this.rootCaCertificate;
	}

	/*
	 * Find the owner name in the policy certificate. Use the owner name to get
	 * the CA Certificate Get the issuer name of the CA Certificate For each of
	 * the CA Certificates from the directory Check if the issuer of the policy
	 * certificate and the issuer of the CA Certificate match
	 */
	private X509Certificate findUpdatedCaCertificate(AttributeCertificateBase mainPolicyCert, X509Certificate currentCaCert, boolean sameIssuer, boolean ignoreFailure) throws CertificateException {
		// The null-policy check sits inside the try, so with ignoreFailure it also yields null
		// instead of throwing.
		try {
			// There should be a main policy certificate and the CA should have issued it
			if (mainPolicyCert == null)
				throw new CertificateException("Failed to find the most recent CA certificate because no policy certificate was provided.");

			Name caDN = (Name) currentCaCert.getSubjectDN();

			// Matching key identifiers mean the CA key has not changed, and null tells callers
			// there is no update.
			if (isKeyIdentifierMatch(currentCaCert, mainPolicyCert)) {
				return null;
			}

			// The key identifiers do not match, so there must be a new certificate
			log.trace(" -- A CA key update occurred -- finding most recent CA certificate...");
			return this.fetchCaCertificateFromDirectory(caDN, mainPolicyCert, currentCaCert, sameIssuer);
		}
		catch (CertificateException ce) {
			// With ignoreFailure the error is only logged, and null means "no update".
			log.trace("", ce);
			if (ignoreFailure)
				return null;
			throw ce;
		}
	}

	private AttributeCertificateBase loadMainPolicyFor(X509Certificate cert) throws CertificateException {
		Name issuerDN = (Name) cert.getSubjectDN();

		AttributeCertificateBase mainPolicyCert = null;
		try {
			// Any lookup failure returns null. findUpdatedCaCertificate then reports the missing
			// policy.
			mainPolicyCert = this.policyCertificates.getPolicyCertificate(issuerDN);
		} catch (Exception e) {
			return null;
		}

		// A null certificate from the manager also fails this owner-name check.
		if (! isOwnerNameMatch(mainPolicyCert, issuerDN))
			throw new CertificateException("Owner name in main policy certificate does not match CA name");

		return mainPolicyCert;
	}

	private X509Certificate fetchCaCertificateFromDirectory(Name caDN, AttributeCertificateBase mainPolicy, X509Certificate currentCA, boolean sameIssuer) throws CertificateException {
		// A null directory means offline. No update can be found, and a CertificateException is
		// thrown.
		LdapDirectory directory = this.user.getDirectory();

		if (directory == null) {
			throw new CertificateException("Offline so cannot get the CA certificate that issued the policy certificate");
		}

		X509Certificate caCert = null; // The found CA certificate

		// Retrieve the latest CA certificate from the directory
		try {

			byte[][] bytes = directory.getAttr(caDN.getRFC2253String(), "caCertificate");
			log.trace("Found " + bytes.length + " certificates at " + caDN.getName() + " with attribute caCertificates");
			X509Certificate certs[] = new X509Certificate[bytes.length];

			// All certificates found are added to the graph before one is chosen, so later chain
			// building can use any of them.
			for (int i = 0; i < bytes.length; i++) {
				certs[i] = new X509Certificate(bytes[i]);

				// Add the certificate into the CertificateGraph
				CertificateGraph.Graph().addCertificate(certs[i]);
			}

			for (int i = 0; i < bytes.length; i++) {
				boolean keyIdentMatch = isKeyIdentifierMatch(certs[i], mainPolicy);

				// The first certificate whose key identifier matches the policy wins. Without
				// sameIssuer it must also be self-signed.
				if (keyIdentMatch && (sameIssuer || certs[i].isSelfSigned())) {
					caCert = certs[i];
					break;
				}
			}

			// The chosen certificate must have the same issuer DN string as the current CA
			// certificate.
			if (! caCert.getIssuerDN().getName().equals(currentCA.getIssuerDN().getName()))
				throw new CertificateException("Issuers of updated CA certificate and current CA certificate are different !");
		} catch (Exception e) {
			throw new CertificateException("The Directory did not provide a CA certificate for this policy certificate" + e.toString());
		}

		return caCert;
	}

	/*
	 * Check the validity of a CA certificate against it's root of trust CA
	 * certificate by finding a valid certification chain.
	 */
	private boolean validateCaCertificate(String caDN, X509Certificate caCert, boolean sameIssuer) {
		X509Certificate chain[] = null;

		// Revocation info, if configured, is bound to this user before the verifier uses it.
		UserRevocationInfo revInfo = this.user.getUserConfigSettings().getRevocationInfo();
		if (revInfo != null) {
			revInfo.setKeyAndCertContainer(this.user);
		}

		CertVerifier certVerifier = null;

		// With a root of trust, the chain starts there. The current CA certificate is added to the
		// graph so the chain can pass through it.
		if (this.rootCaCertificate != null) {
			certVerifier = new CertVerifier(this.rootCaCertificate,
					this.user.getDirectory(), null, revInfo);

			// Add the certificate into the CertificateGraph
			CertificateGraph.Graph().addCertificate(this.caCertificate);

		} else {
			// Without a root of trust, the current CA certificate is the root of trust for its own
			// update.
			certVerifier = new CertVerifier(this.caCertificate,
					this.user.getDirectory(), null, revInfo);
		}

		log.trace("Validating certificate with serial number "
				+ caCert.getSerialNumber() + " starting from root of trust "
				+ certVerifier.getRootOfTrust().getSerialNumber());

		// Verify the chain from the root of trust to the CA certificate
		try {
			// Any validation failure, including revocation, returns false rather than throwing.
			chain = certVerifier.validate( caCert);
		} catch (Exception e) {
			return false;
		}

		if (sameIssuer) {
			// if the root of trust is the same certificate as the CA
			// certificate (i.e. it is a self-signed certificate) then
			// check that the cert verifies with the same issuer

			for (int j = chain.length; j > 0;) {
				// Every certificate in the chain, walked from the last to the first, must have
				// both subject and issuer equal to caDN.
				j--;
				if (! chain[j].getSubjectDN().getName().equals(caDN)) {
					return false;
				}

				if (! chain[j].getIssuerDN().getName().equals(caDN)) {
					return false;
				}
			}
		}

		log.trace("Validated most recent CA key");
		return true;
	}

	/**
	 * @return IniFile containing the policy certificates.
	 */
	public IniFile getCertificates( ) {
		if( this.policyCertificates == null) {
			return null;
		}

		return this.policyCertificates.getCertificates();
	}

	/**
	 * @param user User object to update
	 */
	public void updateUserPolicyCertCache( User user) {
		// A user with no cache gets a new empty IniFile before anything is stored.
		IniFile policyCert = user.getPolicyCertificate();

		if (policyCert == null) {
			policyCert = new IniFile();
			user.setPolicyCertificate(policyCert);
		}

		// Only verified policies are cached. Edited or unverified ones are skipped.
		if (this.mainPolicy != null && this.mainPolicyValid) {
			PolicyCertificateManager.storePolicyCertificate(this.mainPolicy,
					policyCert);
		}

		if (this.clientPolicy != null && this.clientPolicyValid) {
			PolicyCertificateManager.storePolicyCertificate(this.clientPolicy,
					policyCert);
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		if (this.mainPolicy != null) {
			sb.append("Main policy certificate:\n" + this.mainPolicy.toString()
					+ "\n");
		}

		Map roleMap = null;
		try {
			roleMap = this.buildRoleMap();
		} catch (CodingException e) {
			sb.append("\nFailed while accessing the Role Map: "
					+ e.toString());
			return sb.toString();
		}

		Iterator i = roleMap.values().iterator();
		sb.append("Roles: " + roleMap.size() + "\n");
		// The number printed is the position in the iteration, not the role number, and HashMap
		// order is unspecified.
		for (int role = 0; i.hasNext(); role++) {
			RoleEntry re = (RoleEntry) i.next();
			Name roleDN = re.getDefaultPolicyDN();

			sb.append("Role: " + role + ": " + roleDN.getName() + "\n");
		}
		sb.append("\n");

		List searchbases = this.getSearchBaseList();
		sb.append("SearchBases: " + searchbases.size() + "\n");

		int sb_count = 0;
		i = searchbases.iterator();
		while (i.hasNext()) {
			SearchBase sb_el = (SearchBase) i.next();
			Name sb_dn = sb_el.getName();
			String sb_name = sb_el.getFriendlyName();
			sb.append("SearchBase: " + sb_count++ + ": " + sb_dn.getName() + " "
					+ sb_name + "\n");
		}

		sb.append("\n");

		if (this.clientPolicy != null) {
			sb.append("Client settings policy certificate:\n"
					+ this.clientPolicy.toString() + "\n");
		}

		sb.append(this.describeSettings());

		try {
			sb.append(this.getPasswordRuleTester().toString());
		} catch (CertificateException e) {
			sb.append("\nFailed while accessing the Password Tester: "
					+ e.toString());
		}

		return sb.toString();
	}

	private StringBuffer describeSettings() {
		StringBuffer sb = new StringBuffer();

		// The first getter that throws ends the listing, and the text gathered up to that point is
		// returned.
		try {
			sb.append("authority version: " + this.getCAVersion() + "\n");
			sb.append("key backup allowed: "
					+ this.getKeyBackupAllowed() + "\n");
			sb.append("client PKIX type: "
					+ this.getClientNKeyType() + "\n");
			sb.append("allowed encryption algorithms: "
					+ this.getAllowedEncryptionAlgorithms().toString() + "\n");
			List hashAlgorithms = this.getAllowedHashAlgorithms();

			if (hashAlgorithms != null) {
				sb.append("allowed hash algorithms: "
						+ hashAlgorithms.toString() + "\n");
			}

			sb.append("enforce token use: "
					+ this.getEnforceTokenUse() + "\n");

			sb.append("message of the day: "
					+ this.getMessageOfTheDay() + "\n");

			sb.append("application flags: "
					+ this.getApplicationFlags() + "\n");
			sb.append("signing key type: "
					+ this.getSigningKeyType() + "\n");
			sb.append("encryption key type: "
					+ this.getEncryptionKeyType() + "\n");
			sb.append("acceptable policy oids: "
					+ this.getAcceptablePolicyOids().toString() + "\n");
			sb.append("business control flags: "
					+ this.getBusinessControlFlags().toString() + "\n");

			sb.append("policy certificate default lifetime: "
					+ this.getPolicyCertificateLifeTime() + " days" + "\n");

			sb.append("DN encodings: "
					+ this.getDNencoding() + "\n");
			sb.append("directory consistency checking: "
					+ this.getDirectoryConsistencyChecking() + "\n");

		} catch (Exception e) {
		}

		return sb;
	}

	public User getUser() {
		return this.user;
	}

	/**
	 * Throw an exception if either the signature algorithm or the hash
	 * algorithm is not allowed by the policy certificate.
	 * @param signatureAlgorithmID AlgorithmID
	 * @throws DisallowedAlgorithmException
	 */
	private void assertAllowedSignature(AlgorithmID signatureAlgorithmID) throws DisallowedAlgorithmException {
		if (signatureAlgorithmID==null)
			return;
		// For RSASSA-PSS the hash comes from the parameters. Missing or unreadable parameters fall
		// back to SHA-1, the PSS default.
		if (signatureAlgorithmID.equalOIDs(AlgorithmID.SignatureAlgs.id_RSASAA_PSS)) {
			RsaPssParameterSpec spec = null;
			try {
				spec = (RsaPssParameterSpec) signatureAlgorithmID.getAlgorithmParameterSpec();
			} catch (ClassCastException e) {
				// ignore them, pkp will be missing and defaults apply
			} catch (InvalidAlgorithmParameterException e) {
				// ignore them, pkp will be missing and defaults apply
			}
			if (spec == null) {
				assertAllowedHashAlgorithm(AlgorithmID.MessageDigestAlgs.sha);
			} else {
				assertAllowedHashAlgorithm(spec.getHashAlgorithm());
			}
		} else {
			// A signature algorithm not in the map gives a null digest, which
			// isAllowedHashAlgorithm accepts.
			AlgorithmID digestAlgorithmID = (AlgorithmID) signatureDigestMap
					.get(signatureAlgorithmID.getAlgorithm());
			try {
				assertAllowedHashAlgorithm( digestAlgorithmID);
			} catch (DisallowedAlgorithmException e) {
				throw new DisallowedAlgorithmException("An attempt was made to use"
						+ " the '"
						+ signatureAlgorithmID.toMessageString()
						+ "' signature algorithm,"
						+ " but this signature algorithm requires usage of the '"
						+ digestAlgorithmID.toMessageString()
						+ "' hash algorithm which is not allowed according to the user's"
						+ " client policy settings", e);
			}
		}
	}

	/**
	 * This overload takes the toolkit's AlgorithmID, and the next one takes the library's. Both
	 * share the same allow-list.
	 */
	public void assertAllowedHashAlgorithm(AlgorithmID digestAlgorithmID)
	throws DisallowedAlgorithmException {
		if (isAllowedHashAlgorithm(digestAlgorithmID))
			return;

		throw new DisallowedAlgorithmException("An attempt was made to use the '"
				+ digestAlgorithmID.toMessageString()
				+ "' hash algorithm, but this hash algorithm"
				+ " is not allowed according to the user's client policy settings"
				+ " - "
				+ this.allowedHashDescription);
	}

	public void assertAllowedHashAlgorithm(iaik.asn1.structures.AlgorithmID digestAlgorithmID) throws DisallowedAlgorithmException {
		if (isAllowedHashAlgorithm(digestAlgorithmID))
			return;

		throw new DisallowedAlgorithmException("An attempt was made to use the '"
				+ digestAlgorithmID.getName()
				+ "' hash algorithm, but this hash algorithm"
				+ " is not allowed according to the user's client policy settings"
				+ " - "
				+ this.allowedHashDescription);
	}

	public boolean isAllowedHashAlgorithm(AlgorithmID digestAlgorithmID) {
		if (digestAlgorithmID==null)
			return true;
		return isAllowedHashOid(digestAlgorithmID.getAlgorithm());
	}

	public boolean isAllowedHashAlgorithm(iaik.asn1.structures.AlgorithmID digestAlgorithmID)
	{
		if (digestAlgorithmID==null)
			return true;
		return isAllowedHashOid(digestAlgorithmID.getAlgorithm());
	}

	/**
	 * A null OID is allowed. The allow-list is built on first use from the client settings policy
	 * and then kept.
	 */
	private boolean isAllowedHashOid(ObjectID oid) {
		if (oid==null)
			return true;
		if (this.allowedHashNames == null) {
			loadAllowedHashAlgorithms();
		}
		// Names are upper-cased when loaded, so "all" in any case allows every hash.
		if ( this.allowedHashOids.contains("ALL"))
		{
			return true;
		}
		// Recognised names have been replaced by dotted OID strings, so this is a match on the OID
		// text.
		return this.allowedHashOids.contains(oid.getID());
	}

	private void loadAllowedHashAlgorithms() {
		// With no attribute the list is just "ALL".
		SEQUENCE algorithms = this.clientPolicy.getSequenceAttribute(AttributeCertificateBase.entrustAttrOid77_4, DEFAULT_ALGORITHM_LIST);
		this.allowedHashNames = new LinkedList();
		this.allowedHashOids = new HashSet();
		int count = algorithms.countComponents();
		String name;

		for (int i = 0; i < count; i++) {
			name = (String) ((UTF8String) algorithms.getComponentAt(i)).getValue();
			this.allowedHashNames.add(name);
			// The original spellings are kept for error messages. The upper-cased copies are
			// mapped to OIDs below.
			this.allowedHashOids.add(name.toUpperCase());
		}

		// The description is fixed at load time and is appended to every
		// DisallowedAlgorithmException message.
		this.allowedHashNames = Collections.unmodifiableList(this.allowedHashNames);
		this.allowedHashDescription = this.allowedHashNames.toString();

		if ( this.allowedHashOids.remove("MD2")) {
			this.allowedHashOids.add(AlgorithmID.MessageDigestAlgs.md2.getAlgorithm().getID());
		}

		if ( this.allowedHashOids.remove("MD5")) {
			this.allowedHashOids.add(AlgorithmID.MessageDigestAlgs.md5.getAlgorithm().getID());
		}

		// Only the first spelling found in each group is removed. Any other spelling stays in the
		// set as a plain name and matches no OID.
		if ( this.allowedHashOids.remove("SHA")
				|| this.allowedHashOids.remove("SHA1")
				|| this.allowedHashOids.remove("SHA-1")) {
			this.allowedHashOids.add(AlgorithmID.MessageDigestAlgs.id_sha1.getAlgorithm().getID());
			this.allowedHashOids.add(AlgorithmID.MessageDigestAlgs.sha.getAlgorithm().getID());
		}

		// For example, the list ["sha-256", "md5"] becomes the OID strings of SHA-256 and MD5 and
		// nothing else.
		if ( this.allowedHashOids.remove("SHA256")
				|| this.allowedHashOids.remove("SHA-256")) {
			this.allowedHashOids.add(AlgorithmID.MessageDigestAlgs.id_sha256.getAlgorithm().getID());
		}

		if ( this.allowedHashOids.remove("SHA384")
				|| this.allowedHashOids.remove("SHA-384")) {
			this.allowedHashOids.add(AlgorithmID.MessageDigestAlgs.id_sha384.getAlgorithm().getID());
		}

		if ( this.allowedHashOids.remove("SHA512")
				|| this.allowedHashOids.remove("SHA-512")) {
			this.allowedHashOids.add(AlgorithmID.MessageDigestAlgs.id_sha512.getAlgorithm().getID());
		}
	}
}
