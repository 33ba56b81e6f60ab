package com.obvelor.lisa.web20.driver;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Converts an events list between the browser process's XML and the XML of EventsList. The
 * browser process writes each event as <WebEvent xsi:type="DOMEvent">..</WebEvent> under a root
 * that declares the xsi and xsd namespaces; EventsList writes <DOMEvent>..</DOMEvent> under a
 * plain root.
 */
public class SerializationHelper {

    private static final String XSI = XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI;
    private static final String XSD = XMLConstants.W3C_XML_SCHEMA_NS_URI;
    private static final String WEB_EVENT = "WebEvent";
    /**
     * Only elements with these names become typed WebEvent elements; any other event element keeps
     * its name.
     */
    private static final List<String> EVENT_TYPES = Arrays.asList(
            "DOMEvent", "AppletEvent", "NativeEvent", "ActiveXEvent", "ExternalEvent", "FlexEvent");

    /**
     * From the browser process to EventsList.fromXML: typed WebEvent elements take their type's
     * name and the namespace declarations go.
     */
    public static String clientToServerEvent(String xml) {
        Document doc = parse(xml);
        for (Element e : elements(doc, WEB_EVENT)) {
            String type = e.getAttributeNS(XSI, "type");
            // getAttributeNS returns "" when the attribute is absent, so an untyped WebEvent keeps
            // its name.
            if (type.length() > 0) {
                e.removeAttributeNS(XSI, "type");
                // The renamed element has no namespace, matching the plain names EventsList
                // writes.
                doc.renameNode(e, null, type);
            }
        }
        Element root = doc.getDocumentElement();
        // The declarations are removed by qualified name; every xsi:type that used them is gone by
        // here.
        root.removeAttribute("xmlns:xsi");
        root.removeAttribute("xmlns:xsd");
        return write(doc);
    }

    /**
     * From EventsList.toXML to the browser process: the events in a bucket's PhysicalEvents become
     * WebEvent elements typed by xsi:type, and the root declares the namespaces.
     */
    public static String serverToClientEvent(String xml) {
        Document doc = parse(xml);
        for (String type : EVENT_TYPES) {
            for (Element e : elements(doc, type)) {
                // Only direct children of PhysicalEvents are renamed; an element of the same name
                // elsewhere keeps its name.
                if ("PhysicalEvents".equals(e.getParentNode().getNodeName())) {
                    doc.renameNode(e, null, WEB_EVENT);
                    e.setAttributeNS(XSI, "xsi:type", type);
                }
            }
        }
        Element root = doc.getDocumentElement();
        // Declares the xsi prefix the xsi:type attributes above use, with xsd beside it.
        root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsi", XSI);
        root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsd", XSD);
        return write(doc);
    }

    /**
     * Copies the NodeList because getElementsByTagName is live: renaming a node while walking it
     * would drop it from the list and skip the next one.
     */
    private static List<Element> elements(Document doc, String name) {
        NodeList nl = doc.getElementsByTagName(name);
        List<Element> ret = new ArrayList<Element>(nl.getLength());
        for (int i = 0; i < nl.getLength(); i++) {
            ret.add((Element) nl.item(i));
        }
        return ret;
    }

    private static Document parse(String xml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // Any DOCTYPE makes parsing fail, so no DTD or external entity is read.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Malformed or DOCTYPE-bearing input surfaces as IllegalArgumentException carrying the
            // parser's message.
            throw new IllegalArgumentException("Events XML cannot be read: " + e.getMessage(), e);
        }
    }

    private static String write(Document doc) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Output begins at the root element, without an <?xml ...?> declaration.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter sw = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(sw));
            return sw.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
