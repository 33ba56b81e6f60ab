package iaik.pkcs.pkcs12;

import iaik.asn1.CodingException;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs8.PrivateKeyInfo;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.jcajce.JcaAlgorithmParametersConverter;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilderProvider;
import org.bouncycastle.pkcs.bc.BcPKCS12PBEOutputEncryptorBuilder;
import org.bouncycastle.crypto.digests.SHA1Digest;

/**
 * A PKCS#12 file (PFX): private keys (encrypted with pbeWithSHAAnd3-KeyTripleDES-CBC) and
 * certificates (in a safe encrypted with pbeWithSHAAnd40BitRC2-CBC), integrity protected by a
 * SHA-1 HMAC. Files protected with PBES2 are read as well. BouncyCastle encodes, encrypts and
 * MACs.
 */
public class PKCS12 {

  private KeyBag[] keyBags;
  private CertificateBag[] certificateBags;
  /**
   * Used for key encryption, certificate encryption and the MAC alike; a non-positive count in the
   * constructor keeps 2000.
   */
  private int iterationCount = 2000;
  private PKCS12PfxPdu pfx;
  private AuthenticatedSafe[] safes;

  /** A new PKCS#12 of the given bags; encrypt protects it with a password. */
  public PKCS12(KeyBag[] keyBags, CertificateBag[] certificateBags, int iterationCount) {
    // Null arrays become empty so encrypt and getAuthenticatedSafes can loop without checks.
    this.keyBags = (keyBags == null) ? new KeyBag[0] : keyBags;
    this.certificateBags = (certificateBags == null) ? new CertificateBag[0] : certificateBags;
    if (iterationCount > 0)
      this.iterationCount = iterationCount;
  }

  /** Reads a PKCS#12 file; verify and decrypt open it. */
  public PKCS12(InputStream is) throws PKCSParsingException, IOException {
    try {
      // The whole stream is read into memory before parsing; parse errors of any kind become
      // PKCSParsingException.
      pfx = new PKCS12PfxPdu(Util.readStream(is));
    } catch (RuntimeException | IOException ex) {
      throw new PKCSParsingException("Invalid PKCS#12 data: " + ex.getMessage());
    }
  }

  /** Encrypts the bags and adds the MAC, with the password. */
  public void encrypt(char[] password) throws iaik.pkcs.PKCSException {
    try {
      PKCS12PfxPduBuilder builder = new PKCS12PfxPduBuilder();
      List certBags = new ArrayList();
      for (int i = 0; i < certificateBags.length; i++) {
        PKCS12SafeBagBuilder b = new PKCS12SafeBagBuilder(
            new X509CertificateHolder(certificateBags[i].getCertificate().getEncoded()));
        attributes(b, certificateBags[i]);
        certBags.add(b.build());
      }
      // All certificates share one safe encrypted with 40-bit RC2; the encryptor is built even
      // with no certificates.
      OutputEncryptor certEncryptor = new BcPKCS12PBEOutputEncryptorBuilder(
          PKCSObjectIdentifiers.pbeWithSHAAnd40BitRC2_CBC, CBCBlockCipher.newInstance(new RC2Engine()))
          .setIterationCount(iterationCount).build(password);
      // No empty encrypted safe is written when there are no certificates.
      if (!certBags.isEmpty())
        builder.addEncryptedData(certEncryptor,
            (PKCS12SafeBag[]) certBags.toArray(new PKCS12SafeBag[certBags.size()]));
      for (int i = 0; i < keyBags.length; i++) {
        // Each key is shrouded with triple DES and added as its own unencrypted Data safe; only
        // the key inside is encrypted.
        OutputEncryptor keyEncryptor = new BcPKCS12PBEOutputEncryptorBuilder(
            PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC,
            CBCBlockCipher.newInstance(new DESedeEngine())).setIterationCount(iterationCount)
            .build(password);
        PKCS12SafeBagBuilder b = new PKCS12SafeBagBuilder(
            org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(
                keyBags[i].getPrivateKey().getEncoded()), keyEncryptor);
        attributes(b, keyBags[i]);
        builder.addData(b.build());
      }
      // The SHA-1 HMAC covers all safes added above, with the same password and iteration count,
      // so it must be built last.
      pfx = builder.build(new BcPKCS12MacCalculatorBuilder(new SHA1Digest(),
          new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
              org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1, org.bouncycastle.asn1.DERNull.INSTANCE))
          .setIterationCount(iterationCount), password);
      // Drops safes read by decrypt, so getAuthenticatedSafes reports the bags just written.
      safes = null;
    } catch (Exception ex) {
      // Every failure, including a key whose encoding is not PrivateKeyInfo, is reported as
      // PKCSException.
      throw new iaik.pkcs.PKCSException("Cannot build the PKCS#12 data: " + ex);
    }
  }

  private static void attributes(PKCS12SafeBagBuilder b, SafeBag bag) {
    // Attributes are added only when set: the friendly name as BMPString, the local key ID as
    // octet string, as bag reads them back.
    if (bag.getFriendlyName() != null)
      b.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName,
          new DERBMPString(bag.getFriendlyName()));
    if (bag.getLocalKeyID() != null)
      b.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId,
          new DEROctetString(bag.getLocalKeyID()));
  }

  /** Checks the MAC with the password; a file without MAC passes. */
  public boolean verify(char[] password) throws iaik.pkcs.PKCSException {
    if (pfx == null)
      throw new iaik.pkcs.PKCSException("Not encrypted yet");
    // A file without MAC data counts as valid.
    if (!pfx.hasMac())
      return true;
    try {
      // A wrong password yields false; errors computing the MAC become PKCSException.
      return pfx.isMacValid(new BcPKCS12MacCalculatorBuilderProvider(
          org.bouncycastle.operator.bc.BcDefaultDigestProvider.INSTANCE), password);
    } catch (org.bouncycastle.pkcs.PKCSException ex) {
      throw new iaik.pkcs.PKCSException("Cannot check the MAC: " + ex.getMessage());
    }
  }

  /** Decrypts the safes and the keys with the password. */
  public void decrypt(char[] password) throws iaik.pkcs.PKCSException {
    if (pfx == null)
      throw new iaik.pkcs.PKCSException("Nothing to decrypt");
    try {
      ContentInfo[] infos = pfx.getContentInfos();
      List result = new ArrayList();
      // One decryptor serves both encrypted safes and shrouded keys, for PBES1 and PBES2 alike.
      org.bouncycastle.operator.InputDecryptorProvider decryptor =
          new org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder()
              .setProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider()).build(password);
      for (int i = 0; i < infos.length; i++) {
        // Only encryptedData safes need the password; Data safes are parsed directly.
        PKCS12SafeBagFactory factory = infos[i].getContentType().equals(
            PKCSObjectIdentifiers.encryptedData)
            ? new PKCS12SafeBagFactory(infos[i], decryptor)
            : new PKCS12SafeBagFactory(infos[i]);
        PKCS12SafeBag[] bags = factory.getSafeBags();
        List safe = new ArrayList();
        for (int j = 0; j < bags.length; j++) {
          SafeBag bag = bag(bags[j], decryptor);
          // Bags of other types, such as secrets or CRLs, are dropped.
          if (bag != null)
            safe.add(bag);
        }
        // Safe order and bag order follow the file.
        result.add(new AuthenticatedSafe((SafeBag[]) safe.toArray(new SafeBag[safe.size()])));
      }
      // Assigned only when every safe decrypted; on failure the previous safes remain.
      safes = (AuthenticatedSafe[]) result.toArray(new AuthenticatedSafe[result.size()]);
    } catch (Exception ex) {
      throw new iaik.pkcs.PKCSException("Cannot decrypt the PKCS#12 data: " + ex.getMessage());
    }
  }

  private static SafeBag bag(PKCS12SafeBag b,
      org.bouncycastle.operator.InputDecryptorProvider decryptor) throws Exception {
    SafeBag bag;
    if (b.getType().equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag)) {
      org.bouncycastle.asn1.pkcs.PrivateKeyInfo info = ((PKCS8EncryptedPrivateKeyInfo) b
          .getBagValue()).decryptPrivateKeyInfo(decryptor);
      // The flag records how the key was stored, as getBagType reports it.
      bag = new KeyBag(PrivateKeyInfo.getPrivateKey(info.getEncoded()), true);
    } else if (b.getType().equals(PKCSObjectIdentifiers.keyBag)) {
      bag = new KeyBag(PrivateKeyInfo.getPrivateKey(
          ((org.bouncycastle.asn1.pkcs.PrivateKeyInfo) b.getBagValue()).getEncoded()), false);
    } else if (b.getType().equals(PKCSObjectIdentifiers.certBag)) {
      bag = new CertificateBag(new X509Certificate(
          ((X509CertificateHolder) b.getBagValue()).getEncoded()));
    } else {
      return null;
    }
    org.bouncycastle.asn1.pkcs.Attribute[] attrs = b.getAttributes();
    for (int i = 0; attrs != null && i < attrs.length; i++) {
      // Only the first value of each attribute is used; other attribute types are ignored.
      ASN1Encodable v = attrs[i].getAttrValues().getObjectAt(0);
      if (attrs[i].getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_friendlyName))
        bag.setFriendlyName(((DERBMPString) v).getString());
      else if (attrs[i].getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_localKeyId))
        bag.setLocalKeyID(((DEROctetString) v).getOctets());
    }
    return bag;
  }

  /** Returns the safes with their bags once encrypted or decrypted, or null. */
  public AuthenticatedSafe[] getAuthenticatedSafes() {
    // After encrypt and before any decrypt, returns the constructor's bags as two safes,
    // certificates first, then keys.
    if (safes == null && keyBags != null && pfx != null) {
      List all = new ArrayList();
      for (int i = 0; i < certificateBags.length; i++)
        all.add(certificateBags[i]);
      SafeBag[] certs = (SafeBag[]) all.toArray(new SafeBag[all.size()]);
      return new AuthenticatedSafe[] { new AuthenticatedSafe(certs), new AuthenticatedSafe(keyBags) };
    }
    return safes;
  }

  public void writeTo(OutputStream os) throws IOException {
    if (pfx == null)
      throw new IOException("PKCS#12 data not encrypted yet");
    // Writes the encoded PFX as built by encrypt or read from the stream; os is not closed.
    os.write(pfx.getEncoded());
  }
}
