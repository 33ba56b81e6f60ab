package com.wm.lang.xml;

import static org.junit.Assert.*;

import com.wm.util.Name;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One input covers an internal DTD entity, a comment before the root, default and prefixed
     * namespaces, an escaped attribute, an entity reference and a CDATA section.
     */
    static final String XML = "<!DOCTYPE r [<!ENTITY e 'ent'>]>\n<!--c--><r xmlns='urn:a' xmlns:p='urn:p' p:at='1&amp;2'>"
        + "<p:c>t&e;<![CDATA[<x>]]></p:c><e/></r>";

    /**
     * canonicalize is static, so it is reset after every test to keep a value set in one test out
     * of the next.
     */
    @After
    public void plain() {
        Document.canonicalize = false;
    }

    @Test
    public void parsesWithNamespacesAndWritesBack() throws Exception {
        File f = tmp.newFile("in.xml");
        Files.write(f.toPath(), XML.getBytes("UTF-8"));
        Document doc = new Document(Document.getHostServices().getInputStream(f.getPath()), f.getPath(), null, true, true);
        ElementNode r = (ElementNode) doc.getFirstElement();
        assertEquals(Name.create("urn:a"), r.getNamespaceUri());
        assertEquals("1&2", r.getAttributeValue(Name.create("urn:p"), Name.create("at")));
        ElementNode c = (ElementNode) r.getFirstChildWm();
        assertEquals("urn:p", c.getNamespaceURI());
        // The text joins "t", the expansion of &e; ("ent") and the CDATA content "<x>".
        assertEquals("tent<x>", c.getText());
        assertSame(r.lookUpInScopeNSDeclByPrefix(Name.create("p")), c.getNamespaceDecl());

        StringBuffer sb = new StringBuffer();
        doc.appendGeneratedMarkup(sb);
        // The DOCTYPE is not written, the entity reference comes out expanded, CDATA is kept and
        // attribute quotes become double quotes.
        assertEquals("<!--c--><r xmlns=\"urn:a\" xmlns:p=\"urn:p\" p:at=\"1&amp;2\"><p:c>tent<![CDATA[<x>]]></p:c><e/></r>",
                     sb.toString());
        Document again = new Document(new ByteArrayInputStream(sb.toString().getBytes("UTF-8")), "again", null, true, false);
        assertTrue(again.getFirstElement().isEqualNode(doc.getFirstElement()));

        sb.setLength(0);
        // The DTD is written on its own, and each entity declaration ends with a newline.
        doc.getDTD().append(sb, true);
        assertTrue(sb.toString(), sb.toString().endsWith("<!ENTITY e \"ent\">\n"));
    }

    @Test(expected = WMDocumentException.class)
    public void reportsBadXml() throws Exception {
        // The mismatched end tag must surface as WMDocumentException by the time completeLoad
        // returns.
        Document doc = new Document(new ByteArrayInputStream("<a><b></a>".getBytes()), "bad", null, true, true);
        doc.completeLoad();
    }

    @Test
    public void compareDirsFindsNoDifferenceForCanonicalInput() throws Exception {
        File in = tmp.newFolder("in"), out = tmp.newFolder("out");
        Files.write(new File(in, "a.xml").toPath(), "<doc a=\"x&#9;y\"><e>1&lt;2</e><f></f></doc>".getBytes("UTF-8"));
        Files.write(new File(in, "b.xml").toPath(), "<doc><e/></doc>".getBytes("UTF-8"));
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            // a.xml is already canonical, so its copy in out must match the input byte for byte
            // and produce no diff lines; b.xml is reported because <e/> is written as <e></e>.
            CompareDirs.main(new String[] { in.getPath(), out.getPath() });
        } finally {
            System.setOut(old);
        }
        String report = bytes.toString();
        assertEquals("<doc a=\"x&#9;y\"><e>1&lt;2</e><f></f></doc>",
                     new String(Files.readAllBytes(new File(out, "a.xml").toPath()), "UTF-8"));
        assertFalse(report, report.contains("a.xml\n\n<") || report.contains("a.xml\n\n>"));
        assertTrue(report, report.contains("< <doc><e></e></doc>"));
    }

    @Test
    public void jaxpGivesTheTreesDom() throws Exception {
        // Naming the factory class makes JAXP return this tree's DOM instead of the platform
        // default.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance("com.wm.dom.DocumentBuilderFactoryImpl", null);
        f.setNamespaceAware(true);
        org.w3c.dom.Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(XML.getBytes("UTF-8")));
        assertTrue(d instanceof Document);
        org.w3c.dom.Element c = (org.w3c.dom.Element) d.getDocumentElement().getElementsByTagNameNS("urn:p", "c").item(0);
        assertEquals("tent<x>", c.getTextContent());
        c.setAttributeNS("urn:q", "q:n", "v");
        assertEquals("v", c.getAttributeNS("urn:q", "n"));
        assertEquals("q", c.getAttributeNodeNS("urn:q", "n").getPrefix());
        try {
            // A null attribute name must be rejected with exactly this message.
            f.setAttribute(null, "x");
            fail();
        } catch (IllegalArgumentException x) {
            assertEquals("Attribute name and value must not be null", x.getMessage());
        }
    }

    @Test
    public void formerChildMovedAfterSetTextContent() throws Exception {
        Document doc = new Document(new ByteArrayInputStream("<r><a><b/></a><c/></r>".getBytes("UTF-8")), "move", null, true, false);
        org.w3c.dom.Element r = (org.w3c.dom.Element) doc.getFirstElement();
        org.w3c.dom.Node a = r.getFirstChild(), b = a.getFirstChild();
        // setTextContent detaches b from a, so b can then be appended elsewhere without changing
        // a's text.
        a.setTextContent("text");
        r.getLastChild().appendChild(b);
        assertEquals("text", a.getTextContent());
        assertSame(r.getLastChild(), b.getParentNode());
    }
}
