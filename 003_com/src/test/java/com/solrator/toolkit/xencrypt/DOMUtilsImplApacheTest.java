package com.solrator.toolkit.xencrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.solrator.toolkit.xml.util.DOMUtilsImplApache;

import iaik.ixsil.exceptions.DOMUtilsException;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMUtilsImplApacheTest {

  private final DOMUtilsImplApache dom = new DOMUtilsImplApache();

  private Document parse(String xml, int validation) throws DOMUtilsException {
    // The test strings are ASCII, so the platform charset used by getBytes makes no difference.
    return dom.createDocumentFromXMLInstance(new ByteArrayInputStream(xml.getBytes()), null,
        validation, null, null);
  }

  private static Element first(Document doc, String name) {
    return (Element) doc.getElementsByTagName(name).item(0);
  }

  @Test
  public void parsesRegistersIdsAndReplacesASignatureElement() throws Exception {
    // As the second test shows, mode 0 validates against a grammar and mode 1 does not.
    Document doc = parse("<a><b>1</b><sig>old</sig></a>", 1);
    Element b = first(doc, "b");
    dom.registerID(doc, b, "x");
    assertSame(b, doc.getElementById("x"));
    dom.unregisterID(doc, "x");
    assertNull(doc.getElementById("x"));

    Document other = parse("<w><sig>new</sig></w>", 1);
    Element sig = first(other, "sig");
    dom.registerID(other, sig, "s1");
    // The replacement comes from another document; its id s1 must then resolve within doc to the
    // new element.
    dom.replaceSignatureElement(first(doc, "sig"), sig);
    assertEquals("new", first(doc, "sig").getTextContent());
    assertSame(first(doc, "sig"), doc.getElementById("s1"));
    try {
      // An element of another document cannot be given an id in doc.
      dom.registerID(doc, first(other, "w"), "y");
      fail("registered an element of another document");
    } catch (DOMUtilsException expected) {
    }
  }

  /** A validating parse reports the missing grammar through the default error handler. */
  @Test
  public void validatingParseRefusesADocumentWithoutGrammar() throws Exception {
    try {
      parse("<a/>", 0);
      fail("validated a document without grammar");
    } catch (DOMUtilsException expected) {
    }
    // The same input parses when validation is off.
    assertEquals("a", parse("<a/>", 1).getDocumentElement().getTagName());
  }
}
