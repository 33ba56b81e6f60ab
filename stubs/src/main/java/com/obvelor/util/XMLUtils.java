// Stand-in for the test tool's host type com.obvelor.util.XMLUtils: DOM helpers for reading and writing test definitions.
package com.obvelor.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtils {

    /** The first direct child element with that name, or null. */
    public static Element findChildElement(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The text held directly by the element, or null for no element. */
    public static String getChildText(Element e) {
        if (e == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(n.getNodeValue());
            }
        }
        return sb.toString();
    }

    public static String findChildGetItsText(Element parent, String name) {
        return getChildText(findChildElement(parent, name));
    }

    /** The attribute of that name if the element has it, else the text of the child of that name. */
    public static String getAttributeOrChildText(Element e, String name) {
        if (e == null) {
            return null;
        }
        if (e.hasAttribute(name)) {
            return e.getAttribute(name);
        }
        return findChildGetItsText(e, name);
    }

    /** Writes {@code <tag>value</tag>} with the value escaped; a null value writes nothing. */
    public static void streamTagAndChild(PrintWriter pw, String tag, String value) {
        if (value == null) {
            return;
        }
        pw.print('<');
        pw.print(tag);
        pw.print('>');
        pw.print(escape(value));
        pw.print("</");
        pw.print(tag);
        pw.println('>');
    }

    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The element and its content as XML text, without an XML declaration. */
    public static String toXML(Element e) throws IOException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter sw = new StringWriter();
            t.transform(new DOMSource(e), new StreamResult(sw));
            return sw.toString();
        } catch (TransformerException ex) {
            throw new IOException("Cannot write element " + (e == null ? null : e.getNodeName()), ex);
        }
    }
}
