package com.solrator.toolkit.xencrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.security.provider.IntegrityCheckPassed;
import com.solrator.toolkit.User;
import com.solrator.toolkit.credentials.PKCS12Reader;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.Pki;
import com.solrator.toolkit.xencrypt.core.Encryptor;
import com.solrator.toolkit.xencrypt.core.TransformImplDecryption;
import com.solrator.toolkit.xencrypt.init.XMLEInit;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The decryption transform decrypts the EncryptedData of a node set for the logged-in users. */
public class TransformImplDecryptionTest {

  private static final String XML =
      "<order><card number=\"4111\">Alice Example</card><item>book</item></order>";

  /**
   * Re-parses the certificate from its DER encoding with the JDK's X.509 factory, so the PKCS12
   * key store is given JDK certificate objects.
   */
  private static Certificate jdk(X509Certificate cert) throws Exception {
    return CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
  }

  /** A user logged in from PKCS#12 data holding a signing and an encryption key of a test CA. */
  private static User user() throws Exception {
    // Signing and encryption get separate key pairs, each certified with a single key usage, so
    // the user ends up with a distinct encryption certificate to be a recipient of.
    KeyPair caKeys = Pki.rsa(), sig = Pki.rsa(), enc = Pki.rsa();
    X509Certificate ca = Pki.cert("CN=Xml CA,O=Test", caKeys.getPublic(), null,
        caKeys.getPrivate(), true, 10);
    X509Certificate sigCert = Pki.cert("CN=Alice,O=Test", sig.getPublic(), ca,
        caKeys.getPrivate(), false, 10, Extension.keyUsage,
        new KeyUsage(KeyUsage.digitalSignature));
    X509Certificate encCert = Pki.cert("CN=Alice,O=Test", enc.getPublic(), ca,
        caKeys.getPrivate(), false, 10, Extension.keyUsage,
        new KeyUsage(KeyUsage.keyEncipherment));
    char[] password = "Start123".toCharArray();
    KeyStore p12 = KeyStore.getInstance("PKCS12");
    // A key store must be loaded before entries can be set; loading with null creates it empty.
    p12.load(null, null);
    // The chain is ordered leaf first, then the CA that signed it.
    p12.setKeyEntry("sig", sig.getPrivate(), password, new Certificate[] { jdk(sigCert), jdk(ca) });
    p12.setKeyEntry("enc", enc.getPrivate(), password, new Certificate[] { jdk(encCert), jdk(ca) });
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p12.store(out, password);
    User user = new User();
    user.login(new PKCS12Reader(new ByteArrayInputStream(out.toByteArray())),
        new SecureStringBuffer(password));
    return user;
  }

  @BeforeClass
  public static void providers() {
    // Runs once for the class, before any key, certificate or cipher is made.
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
  }

  @Test
  public void decryptsEncryptedDataForTheUser() throws Exception {
    XMLEInit init = new XMLEInit();
    User user = user();
    Encryptor enc = new Encryptor(init, new ByteArrayInputStream(XML.getBytes("UTF-8")));
    Element card = (Element) enc.getDocument().getElementsByTagName("card").item(0);
    enc.setTrustmanager(user);
    enc.setRecipient(card, user.getEncryptionCertificate());
    // false encrypts the whole card element, attribute included, not just its text; the next
    // assertions check that the name is no longer readable.
    enc.setContentOnly(card, false);
    assertTrue(enc.encrypt());
    ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
    enc.toOutputStream(encrypted);
    String text = new String(encrypted.toByteArray(), "UTF-8");
    assertFalse(text, text.contains("Alice Example"));

    Document signature = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    // Without parameters the transform keeps the node set and names each EncryptedData in an Except.
    TransformImplDecryption keep = new TransformImplDecryption();
    // The element is taken before transforming because transform() adds its Except children to it;
    // the assertion below counts them there.
    Element transform = keep.toElement(signature);
    keep.setInput(new ByteArrayInputStream(encrypted.toByteArray()), null);
    keep.transform();
    assertEquals(1, transform.getElementsByTagNameNS("http://www.w3.org/2001/04/decrypt#", "Except")
        .getLength());

    // Unlike the instance above, this one has an initializer and a user, so it can decrypt the
    // EncryptedData for that user.
    TransformImplDecryption decrypt = new TransformImplDecryption();
    decrypt.setInitializer(init);
    decrypt.setUser(user);
    decrypt.setParameters(decrypt.toElement(signature));
    decrypt.setInput(new ByteArrayInputStream(encrypted.toByteArray()), null);
    NodeList nodes = (NodeList) decrypt.transform();
    // Only text nodes are joined, with no separator, so "Alice Examplebook" also shows the
    // decrypted card came back ahead of the item.
    StringBuffer texts = new StringBuffer();
    for (int i = 0; i < nodes.getLength(); i++)
      if (nodes.item(i).getNodeType() == org.w3c.dom.Node.TEXT_NODE)
        texts.append(nodes.item(i).getNodeValue());
    assertEquals("Alice Examplebook", texts.toString());
  }

  /** An EncryptedData without the optional Id is left out of the Except list. */
  @Test
  public void encryptedDataWithoutIdGetsNoExcept() throws Exception {
    // Constructed only for its side effects; the instance is not kept.
    new XMLEInit();
    String xenc = " xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\"";
    // Two EncryptedData elements, only the second with an Id, so exactly one Except is expected,
    // referring to it as the fragment "#ed1".
    String xml = "<order><xenc:EncryptedData" + xenc + "/><xenc:EncryptedData" + xenc
        + " Id=\"ed1\"/></order>";
    TransformImplDecryption keep = new TransformImplDecryption();
    Element transform = keep.toElement(
        DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
    keep.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
    keep.transform();
    NodeList excepts = transform.getElementsByTagNameNS("http://www.w3.org/2001/04/decrypt#",
        "Except");
    assertEquals(1, excepts.getLength());
    assertEquals("#ed1", ((Element) excepts.item(0)).getAttribute("URI"));
  }
}
