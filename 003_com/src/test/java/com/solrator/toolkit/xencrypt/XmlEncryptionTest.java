package com.solrator.toolkit.xencrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.security.provider.IntegrityCheckPassed;
import com.solrator.toolkit.xencrypt.core.Decryptor;
import com.solrator.toolkit.xencrypt.core.Encryptor;
import com.solrator.toolkit.xencrypt.exceptions.DecryptorException;
import com.solrator.toolkit.xencrypt.init.XMLEInit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlEncryptionTest {

  private static final String XML =
      "<order><card number=\"4111\">Alice Example</card><item>book</item></order>";
  /**
   * The same bytes name the key-encryption key when encrypting and when registering it with the
   * Decryptor; the lookup depends on them matching.
   */
  private static final byte[] KEK_ID = "kek-1".getBytes();

  @BeforeClass
  public static void provider() {
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
  }

  private static SecretKey aesKey() throws Exception {
    KeyGenerator kg = KeyGenerator.getInstance("AES");
    // 256 bits matches the kw-aes256 wrap algorithm set in encryptCard; AES-256 key wrap takes a
    // 256-bit key-encryption key.
    kg.init(256);
    return kg.generateKey();
  }

  /** Encrypts the card element under an AES-256 key wrapped with kw-aes256. */
  private static byte[] encryptCard(XMLEInit init, SecretKey kek) throws Exception {
    Encryptor enc = new Encryptor(init, new ByteArrayInputStream(XML.getBytes("UTF-8")));
    enc.setEncryptedKeyAlgorithm("http://www.w3.org/2001/04/xmlenc#kw-aes256");
    Element card = (Element) enc.getDocument().getElementsByTagName("card").item(0);
    enc.setKeyEncryptionKey(card, kek, KEK_ID);
    enc.setContentOnly(card, false);
    assertTrue(enc.encrypt());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    enc.toOutputStream(out);
    return out.toByteArray();
  }

  @Test
  public void encryptsAnElementAndDecryptsItBack() throws Exception {
    XMLEInit init = new XMLEInit();
    SecretKey kek = aesKey();
    byte[] encrypted = encryptCard(init, kek);
    String text = new String(encrypted, "UTF-8");
    assertFalse(text, text.contains("Alice"));
    // CarriedKeyName shows that the key id travels with the document, for the decrypting side to
    // look up.
    assertTrue(text, text.contains("EncryptedData") && text.contains("CarriedKeyName"));
    assertTrue(text, text.contains("<item>book</item>"));

    Decryptor dec = new Decryptor(init, new ByteArrayInputStream(encrypted));
    dec.addKeyEncryptionkey(KEK_ID, kek);
    assertTrue(dec.decrypt());
    Document doc = dec.toDocument();
    Element card = (Element) doc.getElementsByTagName("card").item(0);
    assertEquals("Alice Example", card.getTextContent());
    assertEquals("4111", card.getAttribute("number"));
    // After decryption no EncryptedKey is left behind in the document.
    assertEquals(0, doc.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedKey")
        .getLength());
  }

  /** The error of a wrong key-encryption key says so in its trace, under the document's text. */
  @Test
  public void aWrongKeyEncryptionKeyIsNamedInTheError() throws Exception {
    XMLEInit init = new XMLEInit();
    // Encrypts under one random key but registers a different one under the same id, so the lookup
    // succeeds and only the unwrap fails.
    Decryptor wrong = new Decryptor(init, new ByteArrayInputStream(encryptCard(init, aesKey())));
    wrong.addKeyEncryptionkey(KEK_ID, aesKey());
    try {
      wrong.decrypt();
      fail("decrypted with a wrong key encryption key");
    } catch (DecryptorException expected) {
      StringWriter trace = new StringWriter();
      expected.printStackTrace(new PrintWriter(trace));
      // The message itself is generic; the specific cause appears only in the printed trace, which
      // includes the chained causes.
      assertEquals("Cannot decrypt the document.", expected.getMessage());
      assertTrue(trace.toString(), trace.toString().contains(
          "Cannot unwrap the key: the key-encryption key is wrong or the wrapped key is damaged."));
    }
  }

  /** Binary data is encrypted into an EncryptedData element under the document's root. */
  @Test
  public void encryptsAStreamIntoADocumentThatHasARoot() throws Exception {
    XMLEInit init = new XMLEInit();
    Encryptor enc = new Encryptor(init, new ByteArrayInputStream(XML.getBytes("UTF-8")));
    enc.setEncryptedKeyAlgorithm("http://www.w3.org/2001/04/xmlenc#kw-aes256");
    // This overload encrypts a byte stream rather than an element; the result is placed under the
    // existing root "order".
    enc.setKeyEncryptionKey(new ByteArrayInputStream("binary data".getBytes("UTF-8")), aesKey(),
        KEK_ID);
    assertTrue(enc.encrypt());
    Element root = enc.getDocument().getDocumentElement();
    assertEquals("order", root.getTagName());
    assertEquals(1, root.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#",
        "EncryptedData").getLength());
  }
}
