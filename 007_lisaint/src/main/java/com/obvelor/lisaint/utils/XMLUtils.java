package com.obvelor.lisaint.utils;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML helpers of the integration API: streaming tags out to a writer and reading the direct
 * children of an element back.
 */
public class XMLUtils {

    /** Writes &lt;tag&gt;text&lt;/tag&gt; with the text escaped; null is written as an empty element. */
    public static void streamTagAndChild(PrintWriter pw, String tag, String text) {
        // The tag is written unescaped, so it must already be a valid XML name.
        pw.print('<');
        pw.print(tag);
        pw.print('>');
        // null and "" both give <tag></tag>, so either reads back as "".
        if (text != null)
            pw.print(escape(text));
        streamCloseTag(pw, tag);
    }

    public static void streamOpenTag(PrintWriter pw, String tag) {
        pw.print('<');
        pw.print(tag);
        // println puts the children that follow on their own lines.
        pw.println('>');
    }

    public static void streamCloseTag(PrintWriter pw, String tag) {
        pw.print("</");
        pw.print(tag);
        pw.println('>');
    }

    /** Escapes the five XML special characters, so the text can stand in an element or attribute. */
    public static String escape(String s) {
        // A null s throws NullPointerException. The 16 extra chars leave room for a few entities
        // before the builder grows.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                // Quotes are escaped too, so the result can also go in attribute values, as
                // UniqueSql writes its id.
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The first direct child element with this name, or null. */
    public static Element findChildElement(Element parent, String name) {
        // A null parent gives null, so lookups can chain through missing levels without a check.
        if (parent == null)
            return null;
        // Only direct children are looked at; deeper descendants with the same name are not found.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
                return (Element) n;
        }
        return null;
    }

    /** The text of the first direct child element with this name, or null when there is none. */
    public static String findChildGetItsText(Element parent, String name) {
        Element e = findChildElement(parent, name);
        // getTextContent joins the text of all descendants, so nested markup is flattened.
        return e == null ? null : e.getTextContent();
    }

    /** The direct child elements with this name, in document order. */
    public static List getChildNodeList(Element parent, String name) {
        List<Element> l = new ArrayList<Element>();
        // Unlike findChildElement, a null parent throws here.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
                l.add((Element) n);
        }
        return l;
    }

    /** The direct child nodes in document order; with elementsOnly, the elements alone. */
    public static List getChildNodeList(Element parent, boolean elementsOnly) {
        List<Node> l = new ArrayList<Node>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            // Without elementsOnly, the list also holds the whitespace text between tags.
            if (!elementsOnly || nl.item(i).getNodeType() == Node.ELEMENT_NODE)
                l.add(nl.item(i));
        }
        return l;
    }

    /** The texts of the direct child elements with this name. */
    public static List<String> readChildStrings(Element parent, String name) {
        List<String> l = new ArrayList<String>();
        for (Object o : getChildNodeList(parent, name))
            l.add(((Element) o).getTextContent());
        return l;
    }

    public static Document openXMLDocFromStrBuffer(String xml) throws Exception {
        // This uses the default factory, which is not namespace-aware.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    public static String docToFormattedXML(Document doc) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter sw = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString();
    }
}
