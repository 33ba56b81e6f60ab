package iaik.ixsil.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.exceptions.ExternalReferenceResolverException;
import iaik.ixsil.keyinfo.x509.KeyProviderImplX509Data;
import iaik.ixsil.keyinfo.x509.X509IssuerSerial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IxsilTest {

  private static final String XML = "<?xml version=\"1.0\"?>\n"
      + "<doc xmlns=\"http://example.org/ns\" b='2' a=\"1\"><!-- c --><e  x='v'/>t &amp; &lt;</doc>";

  /** The implementation is cached from the init properties in force; later tests may set others. */
  @After
  public void forgetTheCachedImplementation() {
    DOMUtils.implementation = null;
  }

  private static Document parse(String xml) throws DOMUtilsException {
    return DOMUtils.createDocumentFromXMLInstance(new ByteArrayInputStream(xml.getBytes()), null,
        DOMUtils.VALIDATION_NO_, null, null);
  }

  @Test
  public void parsesAndSerializes() throws Exception {
    Document doc = parse(XML);
    assertEquals("doc", doc.getDocumentElement().getLocalName());
    assertEquals("http://example.org/ns", doc.getDocumentElement().getNamespaceURI());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DOMUtils.serializeDocument(doc, out);
    Document again = parse(out.toString("UTF-8"));
    assertEquals("1", again.getDocumentElement().getAttribute("a"));
    assertEquals("t & <", again.getDocumentElement().getLastChild().getNodeValue());
    try {
      parse("<doc><unclosed></doc>");
      fail("malformed XML accepted");
    } catch (DOMUtilsException expected) {
    }
  }

  @Test
  public void canonicalizesADocument() throws Exception {
    Document doc = parse(XML);
    // the node set as the decryption transform selects it
    XPathUtilsInterface xpath = XPathUtilsInterface.getInstance();
    xpath.setupContext("(.//. | .//@* | .//namespace::*)", doc, null, null);
    NodeList selected = xpath.selectNodeSet(doc);
    byte[] c14n = Utils.readFromInputStream(CanonicalXMLSerializerImpl.getCanonicalXMLSerializer(
        selected, true).serialize());
    assertEquals("<doc xmlns=\"http://example.org/ns\" a=\"1\" b=\"2\"><e x=\"v\"></e>t &amp; &lt;</doc>",
        new String(c14n, "UTF-8"));
    List nodes = new ArrayList();
    collect(doc, nodes);
    byte[] withComments = Utils.readFromInputStream(CanonicalXMLSerializerImpl
        .getCanonicalXMLSerializer(DOMUtils.listToNodeList(nodes), false).serialize());
    assertTrue(new String(withComments, "UTF-8").contains("<!-- c -->"));
  }

  /** here() in an expression is the here element it is set up with. */
  @Test
  public void hereIsTheHereElement() throws Exception {
    Document doc = parse("<doc><Signature><Transform/></Signature><a/></doc>");
    Element transform = (Element) doc.getElementsByTagName("Transform").item(0);
    XPathUtilsInterface xpath = XPathUtilsInterface.getInstance();
    xpath.setupContext("here()/ancestor::Signature", doc, null, transform);
    NodeList selected = xpath.selectNodeSet(doc);
    assertEquals(1, selected.getLength());
    assertSame(transform.getParentNode(), selected.item(0));
  }

  private static void collect(Node n, List nodes) {
    nodes.add(n);
    NamedNodeMap attrs = n.getAttributes();
    for (int i = 0; attrs != null && i < attrs.getLength(); i++)
      nodes.add(attrs.item(i));
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      collect(c, nodes);
  }

  @Test
  public void resolvesExternalReferencesAgainstABase() throws Exception {
    File dir = Files.createTempDirectory("ixsil").toFile();
    File data = new File(dir, "data.xml");
    Files.write(data.toPath(), "<d/>".getBytes());
    ExternalReferenceResolverInterface r = new ExternalReferenceResolverImpl(
        new URI(dir.toURI().toString()));
    assertArrayEquals("<d/>".getBytes(), Utils.readFromInputStream(r.resolve(new URI("data.xml#x"))));
    try {
      r.resolve(new URI("missing.xml"));
      fail("missing file resolved");
    } catch (ExternalReferenceResolverException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("missing.xml"));
    }
    try {
      new ExternalReferenceResolverImpl(new URI("relative/dir/"));
      fail("relative base accepted");
    } catch (IllegalArgumentException expected) {
    }
  }

  /** A pretty-printed X509SerialNumber is read as the number it holds. */
  @Test
  public void readsAPaddedX509SerialNumber() throws Exception {
    String ds = "http://www.w3.org/2000/09/xmldsig#";
    Document doc = parse("<ds:X509Data xmlns:ds=\"" + ds + "\">\n  <ds:X509IssuerSerial>\n"
        + "    <ds:X509IssuerName>CN=Test CA,O=Test</ds:X509IssuerName>\n"
        + "    <ds:X509SerialNumber>\n      7\n    </ds:X509SerialNumber>\n"
        + "  </ds:X509IssuerSerial>\n</ds:X509Data>");
    KeyProviderImplX509Data provider = new KeyProviderImplX509Data();
    provider.setKeyInfoSubelements(new org.w3c.dom.Element[] { doc.getDocumentElement() });
    X509IssuerSerial hint = (X509IssuerSerial) provider.getX509DataAt(0).getHintAt(0);
    assertEquals(java.math.BigInteger.valueOf(7), hint.getSerialNumber());
  }
}
