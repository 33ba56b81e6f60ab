package iaik.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Hashtable;

/**
 * The ASN.1 OBJECT IDENTIFIER type; the value is the dotted string. OIDs created with a name
 * register that name, so that a decoded OID reports it too.
 * <p>
 * The holder {@link EntrustCertDefn} carries values of this library's own (see there); every
 * other constant is the standard value.
 */
public class ObjectID extends ASN1Object {

  /**
   * Declared before the constants: static fields initialize in textual order, and the constants
   * below register names into these tables.
   */
  private static final Hashtable names = new Hashtable();
  private static final Hashtable shortNames = new Hashtable();

  private String id;

  /**
   * Package-private for DerCoder.create, which fills the id by decoding.
   */
  ObjectID() {
    asnType = ASN.ObjectID;
  }

  public ObjectID(String id) {
    this();
    check(id);
    this.id = id;
  }

  public ObjectID(String id, String name) {
    this(id, name, null);
  }

  public ObjectID(String id, String name, String shortName) {
    this(id);
    // The tables are shared by all instances; the first name registered for an id is kept and
    // later ones are ignored.
    if (name != null && !names.containsKey(id))
      names.put(id, name);
    if (shortName != null && !shortNames.containsKey(id))
      shortNames.put(id, shortName);
  }

  private static void check(String id) {
    // The limit -1 keeps trailing empty strings, so "1.2." is rejected; at least two arcs are
    // needed because the first two encode together.
    String[] arcs = id.split("\\.", -1);
    if (arcs.length < 2)
      throw new IllegalArgumentException("Invalid object identifier: " + id);
    for (int i = 0; i < arcs.length; i++) {
      if (arcs[i].length() == 0)
        throw new IllegalArgumentException("Invalid object identifier: " + id);
      for (int j = 0; j < arcs[i].length(); j++)
        if (!Character.isDigit(arcs[i].charAt(j)))
          throw new IllegalArgumentException("Invalid object identifier: " + id);
    }
  }

  public String getID() {
    return id;
  }

  /** Returns the registered name, or the dotted string. */
  public String getName() {
    String name = (String) names.get(id);
    return (name == null) ? id : name;
  }

  /** Returns the registered short name (as "CN"), or the name. */
  public String getShortName() {
    String name = (String) shortNames.get(id);
    return (name == null) ? getName() : name;
  }

  public Object getValue() {
    return id;
  }

  public void setValue(Object v) {
    // Checked before being stored, so a bad value leaves the old id.
    check((String) v);
    id = (String) v;
  }

  protected void encode(OutputStream os) throws IOException {
    String[] arcs = id.split("\\.");
    // The first two arcs are combined as 40 * first + second. Example: 1.2.840 gives 42 (0x2a),
    // then 840 as 0x86 0x48.
    BigInteger first = new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40))
        .add(new BigInteger(arcs[1]));
    writeArc(os, first);
    for (int i = 2; i < arcs.length; i++)
      writeArc(os, new BigInteger(arcs[i]));
  }

  private static void writeArc(OutputStream os, BigInteger arc) throws IOException {
    // At least one octet, so an arc of 0 is written as 0x00.
    int bits = Math.max(arc.bitLength(), 1);
    // Seven bits per octet, most significant first, high bit set on all but the last.
    for (int shift = ((bits - 1) / 7) * 7; shift >= 0; shift -= 7) {
      int b = arc.shiftRight(shift).intValue() & 0x7f;
      os.write(shift > 0 ? b | 0x80 : b);
    }
  }

  protected void decode(byte[] content) throws CodingException {
    // A set high bit on the last octet would leave the final arc unterminated.
    if (content.length == 0 || (content[content.length - 1] & 0x80) != 0)
      throw new CodingException("Invalid OBJECT IDENTIFIER encoding");
    StringBuffer b = new StringBuffer();
    BigInteger arc = BigInteger.ZERO;
    boolean first = true;
    for (int i = 0; i < content.length; i++) {
      arc = arc.shiftLeft(7).or(BigInteger.valueOf(content[i] & 0x7f));
      if ((content[i] & 0x80) == 0) {
        if (first) {
          // First subidentifiers 0 to 79 split by 40; 80 and up belong to arc 2, whose second arc
          // may exceed 39. Example: 42 gives 1.2, 100 gives 2.20.
          int x = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
          b.append(x).append('.').append(arc.subtract(BigInteger.valueOf(40L * x)));
          first = false;
        } else {
          b.append('.').append(arc);
        }
        arc = BigInteger.ZERO;
      }
    }
    id = b.toString();
  }

  public boolean equals(Object o) {
    // Only the dotted id is compared; names play no part.
    return (o instanceof ObjectID) && id.equals(((ObjectID) o).id);
  }

  public int hashCode() {
    return id.hashCode();
  }

  public String toString() {
    String name = (String) names.get(id);
    return (name == null) ? id : name;
  }

  // attribute types of distinguished names
  public static final ObjectID commonName = new ObjectID("2.5.4.3", "commonName", "CN");
  public static final ObjectID surName = new ObjectID("2.5.4.4", "surName", "SN");
  public static final ObjectID serialNumber = new ObjectID("2.5.4.5", "serialNumber", "SERIALNUMBER");
  public static final ObjectID country = new ObjectID("2.5.4.6", "countryName", "C");
  public static final ObjectID locality = new ObjectID("2.5.4.7", "localityName", "L");
  public static final ObjectID stateOrProvince = new ObjectID("2.5.4.8", "stateOrProvinceName", "ST");
  public static final ObjectID streetAddress = new ObjectID("2.5.4.9", "streetAddress", "STREET");
  public static final ObjectID organization = new ObjectID("2.5.4.10", "organizationName", "O");
  public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11", "organizationalUnitName", "OU");
  public static final ObjectID title = new ObjectID("2.5.4.12", "title", "T");
  public static final ObjectID postalCode = new ObjectID("2.5.4.17", "postalCode", "PC");
  public static final ObjectID name = new ObjectID("2.5.4.41", "name", "NAME");
  public static final ObjectID givenName = new ObjectID("2.5.4.42", "givenName", "GIVENNAME");
  public static final ObjectID initials = new ObjectID("2.5.4.43", "initials", "INITIALS");
  public static final ObjectID generationQualifier = new ObjectID("2.5.4.44", "generationQualifier", "GENERATION");
  public static final ObjectID dnQualifier = new ObjectID("2.5.4.46", "dnQualifier", "DNQ");
  public static final ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1", "emailAddress", "EMAIL");
  public static final ObjectID domainComponent = new ObjectID("0.9.2342.19200300.100.1.25", "domainComponent", "DC");
  public static final ObjectID userid = new ObjectID("0.9.2342.19200300.100.1.1", "userid", "UID");

  // PKCS#7 / CMS content types
  public static final ObjectID pkcs7_data = new ObjectID("1.2.840.113549.1.7.1", "PKCS#7 data");
  public static final ObjectID pkcs7_signedData = new ObjectID("1.2.840.113549.1.7.2", "PKCS#7 signedData");
  public static final ObjectID pkcs7_envelopedData = new ObjectID("1.2.840.113549.1.7.3", "PKCS#7 envelopedData");
  public static final ObjectID pkcs7_signedAndEnvelopedData = new ObjectID("1.2.840.113549.1.7.4", "PKCS#7 signedAndEnvelopedData");
  public static final ObjectID pkcs7_digestedData = new ObjectID("1.2.840.113549.1.7.5", "PKCS#7 digestedData");
  public static final ObjectID pkcs7_encryptedData = new ObjectID("1.2.840.113549.1.7.6", "PKCS#7 encryptedData");
  /**
   * Aliases of the same instances, so they register no names of their own and print with the
   * PKCS#7 names.
   */
  public static final ObjectID cms_data = pkcs7_data;
  public static final ObjectID cms_signedData = pkcs7_signedData;
  public static final ObjectID cms_envelopedData = pkcs7_envelopedData;
  public static final ObjectID cms_digestedData = pkcs7_digestedData;
  public static final ObjectID cms_encryptedData = pkcs7_encryptedData;
  public static final ObjectID cms_compressedData = new ObjectID("1.2.840.113549.1.9.16.1.9", "CMS compressedData");

  // PKCS#9 attributes
  public static final ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3", "contentType");
  public static final ObjectID messageDigest = new ObjectID("1.2.840.113549.1.9.4", "messageDigest");
  public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5", "signingTime");
  public static final ObjectID friendlyName = new ObjectID("1.2.840.113549.1.9.20", "friendlyName");
  public static final ObjectID localKeyID = new ObjectID("1.2.840.113549.1.9.21", "localKeyID");
  public static final ObjectID x509Certificate = new ObjectID("1.2.840.113549.1.9.22.1", "x509Certificate");
  public static final ObjectID x509Crl = new ObjectID("1.2.840.113549.1.9.23.1", "x509Crl");

  // PKCS#12
  public static final ObjectID pkcs12_keyBag = new ObjectID("1.2.840.113549.1.12.10.1.1", "keyBag");
  public static final ObjectID pkcs12_pkcs8ShroudedKeyBag = new ObjectID("1.2.840.113549.1.12.10.1.2", "pkcs8ShroudedKeyBag");
  public static final ObjectID pkcs12_certBag = new ObjectID("1.2.840.113549.1.12.10.1.3", "certBag");
  public static final ObjectID pkcs12_crlBag = new ObjectID("1.2.840.113549.1.12.10.1.4", "crlBag");
  public static final ObjectID pkcs12_secretBag = new ObjectID("1.2.840.113549.1.12.10.1.5", "secretBag");
  public static final ObjectID pkcs12_safeContentsBag = new ObjectID("1.2.840.113549.1.12.10.1.6", "safeContentsBag");

  // PKIX access methods and policies
  public static final ObjectID OCSP = new ObjectID("1.3.6.1.5.5.7.48.1", "ocsp");
  public static final ObjectID caIssuers = new ObjectID("1.3.6.1.5.5.7.48.2", "caIssuers");
  public static final ObjectID timeStamping = new ObjectID("1.3.6.1.5.5.7.48.3", "timeStamping");
  public static final ObjectID caRepository = new ObjectID("1.3.6.1.5.5.7.48.5", "caRepository");
  public static final ObjectID anyPolicy = new ObjectID("2.5.29.32.0", "anyPolicy");

  /** Algorithm identifiers (standard values). */
  public static final class Algorithms {
    private Algorithms() {
    }
    /**
     * A nested class initializes on first use, so until one of these constants is touched, a
     * decoded OID of the same value reports its dotted string instead of the name.
     */
    public static final ObjectID md2 = new ObjectID("1.2.840.113549.2.2", "md2");
    public static final ObjectID md5 = new ObjectID("1.2.840.113549.2.5", "md5");
    public static final ObjectID sha = new ObjectID("1.3.14.3.2.18", "sha");
    public static final ObjectID id_sha1 = new ObjectID("1.3.14.3.2.26", "sha1");
    public static final ObjectID id_sha256 = new ObjectID("2.16.840.1.101.3.4.2.1", "sha256");
    public static final ObjectID id_sha384 = new ObjectID("2.16.840.1.101.3.4.2.2", "sha384");
    public static final ObjectID id_sha512 = new ObjectID("2.16.840.1.101.3.4.2.3", "sha512");

    public static final ObjectID rsaEncryption = new ObjectID("1.2.840.113549.1.1.1", "rsaEncryption");
    public static final ObjectID md2WithRSAEncryption = new ObjectID("1.2.840.113549.1.1.2", "md2WithRSAEncryption");
    public static final ObjectID md5WithRSAEncryption = new ObjectID("1.2.840.113549.1.1.4", "md5WithRSAEncryption");
    public static final ObjectID sha1WithRSAEncryption = new ObjectID("1.2.840.113549.1.1.5", "sha1WithRSAEncryption");
    public static final ObjectID rsaESOAEP = new ObjectID("1.2.840.113549.1.1.7", "rsaOAEP");
    public static final ObjectID id_rsassa_pss = new ObjectID("1.2.840.113549.1.1.10", "rsassa-pss");
    public static final ObjectID sha256WithRSAEncryption = new ObjectID("1.2.840.113549.1.1.11", "sha256WithRSAEncryption");
    public static final ObjectID sha384WithRSAEncryption = new ObjectID("1.2.840.113549.1.1.12", "sha384WithRSAEncryption");
    public static final ObjectID sha512WithRSAEncryption = new ObjectID("1.2.840.113549.1.1.13", "sha512WithRSAEncryption");
    public static final ObjectID id_ea_rsa = new ObjectID("2.5.8.1.1", "rsa");
    public static final ObjectID md5WithRSA = new ObjectID("1.3.14.3.2.3", "md5WithRSA");
    public static final ObjectID rsaSignature = new ObjectID("1.3.14.3.2.11", "rsaSignature");
    public static final ObjectID shaWithRSASignature = new ObjectID("1.3.14.3.2.15", "shaWithRSASignature");
    public static final ObjectID md2WithRSASignature = new ObjectID("1.3.14.3.2.24", "md2WithRSASignature");
    public static final ObjectID md5WithRSASignature = new ObjectID("1.3.14.3.2.25", "md5WithRSASignature");
    public static final ObjectID sha1WithRSASignature = new ObjectID("1.3.14.3.2.29", "sha1WithRSASignature");

    public static final ObjectID dsa = new ObjectID("1.3.14.3.2.12", "dsa");
    public static final ObjectID dsaWithSHA = new ObjectID("1.3.14.3.2.13", "dsaWithSHA");
    public static final ObjectID dsaCommon = new ObjectID("1.3.14.3.2.20", "dsaCommon");
    public static final ObjectID dsaCommonWithSHA = new ObjectID("1.3.14.3.2.21", "dsaCommonWithSHA");
    public static final ObjectID dsaWithSHA1 = new ObjectID("1.3.14.3.2.27", "dsaWithSHA1");
    public static final ObjectID dsaCommonWithSHA1 = new ObjectID("1.3.14.3.2.28", "dsaCommonWithSHA1");
    public static final ObjectID id_dsa = new ObjectID("1.2.840.10040.4.1", "DSA");
    public static final ObjectID id_dsa_with_sha1 = new ObjectID("1.2.840.10040.4.3", "dsa-with-sha1");
    public static final ObjectID ecPublicKey = new ObjectID("1.2.840.10045.2.1", "ecPublicKey");
    public static final ObjectID ecdsaWithSHA1 = new ObjectID("1.2.840.10045.4.1", "ecdsa-with-SHA1");
    public static final ObjectID dhKeyAgreement = new ObjectID("1.2.840.113549.1.3.1", "dhKeyAgreement");
    public static final ObjectID dhPublicNumber = new ObjectID("1.2.840.10046.2.1", "dhpublicnumber");
    public static final ObjectID esdhKeyAgreement = new ObjectID("1.2.840.113549.1.9.16.3.5", "ESDH");

    public static final ObjectID desECB = new ObjectID("1.3.14.3.2.6", "desECB");
    public static final ObjectID desCBC = new ObjectID("1.3.14.3.2.7", "desCBC");
    public static final ObjectID desOFB = new ObjectID("1.3.14.3.2.8", "desOFB");
    public static final ObjectID desCFB = new ObjectID("1.3.14.3.2.9", "desCFB");
    public static final ObjectID desMAC = new ObjectID("1.3.14.3.2.10", "desMAC");
    public static final ObjectID desEDE = new ObjectID("1.3.14.3.2.17", "desEDE");
    public static final ObjectID des_EDE3_CBC = new ObjectID("1.2.840.113549.3.7", "DES-EDE3-CBC");
    public static final ObjectID rc2CBC = new ObjectID("1.2.840.113549.3.2", "RC2-CBC");
    public static final ObjectID rc4 = new ObjectID("1.2.840.113549.3.4", "RC4");
    public static final ObjectID cast3CBC = new ObjectID("1.2.840.113533.7.66.3", "CAST3-CBC");
    public static final ObjectID cast5CBC = new ObjectID("1.2.840.113533.7.66.10", "CAST5-CBC");
    public static final ObjectID cast5MAC = new ObjectID("1.2.840.113533.7.66.11", "CAST5-MAC");
    public static final ObjectID ideaECB = new ObjectID("1.3.6.1.4.1.188.7.1.1.1", "IDEA-ECB");
    public static final ObjectID ideaCBC = new ObjectID("1.3.6.1.4.1.188.7.1.1.2", "IDEA-CBC");
    public static final ObjectID ideaCFB = new ObjectID("1.3.6.1.4.1.188.7.1.1.3", "IDEA-CFB");
    public static final ObjectID ideaOFB = new ObjectID("1.3.6.1.4.1.188.7.1.1.4", "IDEA-OFB");
    public static final ObjectID id_aes128_ECB = new ObjectID("2.16.840.1.101.3.4.1.1", "AES-128-ECB");
    public static final ObjectID id_aes128_CBC = new ObjectID("2.16.840.1.101.3.4.1.2", "AES-128-CBC");
    public static final ObjectID id_aes128_OFB = new ObjectID("2.16.840.1.101.3.4.1.3", "AES-128-OFB");
    public static final ObjectID id_aes128_CFB = new ObjectID("2.16.840.1.101.3.4.1.4", "AES-128-CFB");
    public static final ObjectID id_aes128_wrap = new ObjectID("2.16.840.1.101.3.4.1.5", "AES-128-Wrap");
    public static final ObjectID id_aes192_ECB = new ObjectID("2.16.840.1.101.3.4.1.21", "AES-192-ECB");
    public static final ObjectID id_aes192_CBC = new ObjectID("2.16.840.1.101.3.4.1.22", "AES-192-CBC");
    public static final ObjectID id_aes192_OFB = new ObjectID("2.16.840.1.101.3.4.1.23", "AES-192-OFB");
    public static final ObjectID id_aes192_CFB = new ObjectID("2.16.840.1.101.3.4.1.24", "AES-192-CFB");
    public static final ObjectID id_aes192_wrap = new ObjectID("2.16.840.1.101.3.4.1.25", "AES-192-Wrap");
    public static final ObjectID id_aes256_ECB = new ObjectID("2.16.840.1.101.3.4.1.41", "AES-256-ECB");
    public static final ObjectID id_aes256_CBC = new ObjectID("2.16.840.1.101.3.4.1.42", "AES-256-CBC");
    public static final ObjectID id_aes256_OFB = new ObjectID("2.16.840.1.101.3.4.1.43", "AES-256-OFB");
    public static final ObjectID id_aes256_CFB = new ObjectID("2.16.840.1.101.3.4.1.44", "AES-256-CFB");
    public static final ObjectID id_aes256_wrap = new ObjectID("2.16.840.1.101.3.4.1.45", "AES-256-Wrap");
    public static final ObjectID cms3DESwrap = new ObjectID("1.2.840.113549.1.9.16.3.6", "CMS3DESwrap");
    public static final ObjectID cmsRC2wrap = new ObjectID("1.2.840.113549.1.9.16.3.7", "CMSRC2wrap");
    public static final ObjectID zlibCompress = new ObjectID("1.2.840.113549.1.9.16.3.8", "ZLIB-COMPRESS");

    public static final ObjectID id_hmacWithMD5 = new ObjectID("1.3.6.1.5.5.8.1.1", "HMAC-MD5");
    public static final ObjectID id_hmacWithSHA1 = new ObjectID("1.2.840.113549.2.7", "hmacWithSHA1");
    public static final ObjectID id_hmacWithSHA224 = new ObjectID("1.2.840.113549.2.8", "hmacWithSHA224");
    public static final ObjectID id_hmacWithSHA256 = new ObjectID("1.2.840.113549.2.9", "hmacWithSHA256");
    public static final ObjectID id_hmacWithSHA384 = new ObjectID("1.2.840.113549.2.10", "hmacWithSHA384");
    public static final ObjectID id_hmacWithSHA512 = new ObjectID("1.2.840.113549.2.11", "hmacWithSHA512");

    public static final ObjectID pbeWithMD5AndDES_CBC = new ObjectID("1.2.840.113549.1.5.3", "pbeWithMD5AndDES-CBC");
    public static final ObjectID pbeWithSHAAnd128BitRC4 = new ObjectID("1.2.840.113549.1.12.1.1", "pbeWithSHAAnd128BitRC4");
    public static final ObjectID pbeWithSHAAnd40BitRC4 = new ObjectID("1.2.840.113549.1.12.1.2", "pbeWithSHAAnd40BitRC4");
    public static final ObjectID pbeWithSHAAnd3_KeyTripleDES_CBC = new ObjectID("1.2.840.113549.1.12.1.3", "pbeWithSHAAnd3-KeyTripleDES-CBC");
    public static final ObjectID pbeWithSHAAnd2_KeyTripleDES_CBC = new ObjectID("1.2.840.113549.1.12.1.4", "pbeWithSHAAnd2-KeyTripleDES-CBC");
    public static final ObjectID pbeWithSHAAnd128BitRC2_CBC = new ObjectID("1.2.840.113549.1.12.1.5", "pbeWithSHAAnd128BitRC2-CBC");
    public static final ObjectID pbeWithSHAAnd40BitRC2_CBC = new ObjectID("1.2.840.113549.1.12.1.6", "pbeWithSHAAnd40BitRC2-CBC");

    /**
     * desEDEMAC has no standard value anywhere in this tree; it takes a value of this library's
     * own, under the arc of {@link EntrustCertDefn#ARC} (see there).
     */
    public static final ObjectID desEDEMAC = new ObjectID(EntrustCertDefn.ARC + ".100", "DES-EDE-MAC");
  }

  /**
   * Certificate definition policy attributes.
   * <p>
   * <b>These values are this library's own.</b> The callers name these attributes but no value
   * for them is anywhere in this code, so each takes one under the single arc {@link #ARC}, a
   * UUID-based arc (2.25, ITU-T X.667) made for this purpose. Policy certificates produced
   * elsewhere use other values, which these do not match.
   */
  public static final class EntrustCertDefn {
    private EntrustCertDefn() {
    }
    /** The arc of the values of this library's own. */
    public static final String ARC = "2.25.20406139765066374681086253806486063881";

    /**
     * Each value is ARC followed by this number; changing a number changes the encoding, so data
     * made with the old value no longer matches.
     */
    public static final ObjectID lifetime = own(1, "lifetime");
    public static final ObjectID privateKeyUsage = own(2, "privateKeyUsage");
    public static final ObjectID ignorePerUserLifetime = own(3, "ignorePerUserLifetime");
    public static final ObjectID keyUsagePolicy = own(4, "keyUsagePolicy");
    public static final ObjectID publishPolicy = own(5, "publishPolicy");
    public static final ObjectID publishRevoked = own(6, "publishRevoked");
    public static final ObjectID publishExpired = own(7, "publishExpired");
    public static final ObjectID publishDN = own(8, "publishDN");
    public static final ObjectID publishAtKeyUpdate = own(9, "publishAtKeyUpdate");
    public static final ObjectID excludePrivateKeyUsage = own(10, "excludePrivateKeyUsage");
    public static final ObjectID excludeBasicConstraints = own(11, "excludeBasicConstraints");
    public static final ObjectID excludeCDP = own(12, "excludeCDP");
    public static final ObjectID excludeEntrustVersInfo = own(13, "excludeEntrustVersInfo");
    public static final ObjectID excludeSubjectKeyId = own(14, "excludeSubjectKeyId");
    public static final ObjectID excludeSubjectAltName = own(15, "excludeSubjectAltName");
    public static final ObjectID excludeCertPolicy = own(16, "excludeCertPolicy");
    public static final ObjectID allowCMPOverride = own(17, "allowCMPOverride");
    public static final ObjectID allowUnknownExtensions = own(18, "allowUnknownExtensions");
    public static final ObjectID enforceClientPolicy = own(19, "enforceClientPolicy");
    public static final ObjectID latestCMPSigning = own(20, "latestCMPSigning");
    public static final ObjectID useCMPSigning = own(21, "useCMPSigning");
    public static final ObjectID allowCMPPublish = own(22, "allowCMPPublish");
    public static final ObjectID keyType = own(23, "keyType");
    public static final ObjectID keyBackup = own(24, "keyBackup");
    public static final ObjectID keyClientGenerated = own(25, "keyClientGenerated");
    public static final ObjectID keyCSP = own(26, "keyCSP");
    public static final ObjectID keyCSPProtect = own(27, "keyCSPProtect");
    public static final ObjectID keyCSPExport = own(28, "keyCSPExport");
    public static final ObjectID updatePercent = own(29, "updatePercent");
    public static final ObjectID enableUpdateDate = own(30, "enableUpdateDate");
    public static final ObjectID updateDate = own(31, "updateDate");

    /**
     * Registers the name, but only once this nested class has been initialized.
     */
    private static ObjectID own(int n, String name) {
      return new ObjectID(ARC + "." + n, name);
    }
  }
}
