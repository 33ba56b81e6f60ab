/*
 * Provides the parser-independent half of DOMUtilsInterface: serialization through a JAXP
 * Transformer, namespace-aware child lookup and comparison, attribute setting, and wrapping a List
 * as a NodeList. Parsing, validation and ID handling are left abstract for subclasses. Both
 * serializers create a fresh TransformerFactory per call and start from one of two static output
 * property sets, which differ only in whether an XML declaration is written. Name matching relies
 * on getNamespaceOfElement, which falls back to scanning xmlns attributes up the ancestor chain
 * when the DOM node carries no namespace URI.
 */
package com.solrator.toolkit.xml.util;

import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.util.DOMUtilsInterface;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;

public abstract class DOMUtilsImplBase implements DOMUtilsInterface
{

    /**
     * Feature URIs a TransformerFactory reports when it accepts DOMSource input and StreamResult
     * output.
     */
    static final String DOM_SOURCE_FEATURE = "http://javax.xml.transform.dom.DOMSource/feature";
    static final String STREAM_RESULT_FEATURE = "http://javax.xml.transform.stream.StreamResult/feature";
    /**
     * Shared by all instances; serializeDocument clones its set before changing the encoding, so
     * the static copy is never modified.
     */
    static final Properties serializeElementProperties;
    static final Properties serializeDocumentProperties;

    static
    {
        serializeElementProperties = new Properties();
        serializeElementProperties.setProperty("method", "xml");
        serializeElementProperties.setProperty("version", "1.0");
        serializeElementProperties.setProperty("indent", "no");
        serializeElementProperties.setProperty("omit-xml-declaration", "yes");
        // serializeElement uses this encoding as is, while serializeDocument replaces it with the
        // caller's encoding on a clone.
        serializeElementProperties.setProperty("encoding", "UTF8");
        serializeDocumentProperties = new Properties();
        serializeDocumentProperties.setProperty("method", "xml");
        serializeDocumentProperties.setProperty("version", "1.0");
        serializeDocumentProperties.setProperty("indent", "no");
        serializeDocumentProperties.setProperty("omit-xml-declaration", "no");
        serializeDocumentProperties.setProperty("encoding", "UTF8");
    }

    public DOMUtilsImplBase()
    {
    }

    /**
     * These operations depend on the parser implementation and are supplied by subclasses such as
     * DOMUtilsImplApache.
     */
    public abstract Element schemaValidateSignatureElement(Element element, String s, String s1)
        throws DOMUtilsException;

    public abstract void replaceSignatureElement(Element element, Element element1)
        throws DOMUtilsException;

    public abstract Document createDocumentFromScratch();

    public abstract DocumentTraversal getDocumentTraversal(Document document);

    public abstract Document createDocumentFromXMLInstance(InputStream inputstream, URI uri, int i, String s, String s1)
        throws DOMUtilsException;

    public abstract void registerID(Document document, Element element, String s)
        throws DOMUtilsException;

    public abstract void unregisterID(Document document, String s)
        throws DOMUtilsException;

    public void serializeDocument(Document node, OutputStream output)
        throws DOMUtilsException
    {
        serializeDocument(node, output, "UTF-8");
    }

    /**
     * Checks that the factory can read DOM input and write streams before building a transformer,
     * failing with DOMUtils.08 otherwise. A DOCTYPE is reproduced through the doctype-system and
     * doctype-public output properties with standalone set to "no"; a doctype without a system id
     * is rejected with DOMUtils.09.
     */
    public void serializeDocument(Document node, OutputStream os, String encoding)
        throws DOMUtilsException
    {
        Utils.checkArgForNull(node, "doc");
        Utils.checkArgForNull(os, "os");
        Utils.checkArgForNull(encoding, "encoding");
        TransformerFactory tFac = TransformerFactory.newInstance();
        if (!tFac.getFeature("http://javax.xml.transform.dom.DOMSource/feature") || !tFac.getFeature("http://javax.xml.transform.stream.StreamResult/feature"))
            throw new DOMUtilsException("DOMUtils.08");
        try
        {
            Transformer t = tFac.newTransformer();
            // For example, passing "ISO-8859-1" changes the encoding for this call only.
            Properties prop = (Properties)serializeDocumentProperties.clone();
            prop.setProperty("encoding", encoding);
            t.setOutputProperties(prop);
            DocumentType dType = node.getDoctype();
            if (dType != null)
            {
                String systemId = dType.getSystemId();
                if (null == systemId)
                    throw new DOMUtilsException("DOMUtils.09");
                t.setOutputProperty("standalone", "no");
                t.setOutputProperty("doctype-system", systemId);
                String dtdPublicId = dType.getPublicId();
                if (null != dtdPublicId)
                    t.setOutputProperty("doctype-public", dtdPublicId);
            }
            // The listener decides from init properties whether warnings and errors abort the
            // transform; an abort surfaces as DOMUtils.11.
            t.setErrorListener(new TransformerErrorListener(this));
            t.transform(new DOMSource(node), new StreamResult(os));
        }
        catch (TransformerConfigurationException ex)
        {
            throw new DOMUtilsException("DOMUtils.10");
        }
        catch (TransformerException ex)
        {
            throw new DOMUtilsException("DOMUtils.11");
        }
    }

    /**
     * Serializes the subtree rooted at node without an XML declaration. Unlike serializeDocument,
     * it does no null or feature checks and installs no error listener.
     */
    public void serializeElement(Element node, OutputStream os)
        throws DOMUtilsException
    {
        TransformerFactory tFac = TransformerFactory.newInstance();
        try
        {
            Transformer t = tFac.newTransformer();
            try
            {
                // A RuntimeException from setOutputProperties, such as one for an unsupported
                // property value, is ignored and the transform goes ahead.
                t.setOutputProperties(serializeElementProperties);
            }
            catch (RuntimeException ex) { }
            t.transform(new DOMSource(node), new StreamResult(os));
        }
        catch (TransformerConfigurationException ex)
        {
            throw new DOMUtilsException("DOMUtils.10");
        }
        catch (TransformerException ex)
        {
            throw new DOMUtilsException("DOMUtils.11");
        }
    }

    /**
     * Returns the instance-th (1-based) direct child element whose local name and resolved
     * namespace match, or null when there are fewer; descendants below the children are not
     * searched. Example: for children a, b, a and localName "a", instance 2 stops at the third
     * child and returns it, while instance 3 ends the loop with count 2 and returns null.
     */
    public Element getChildElementByTagNameNS(Element parent, String namespaceURI, String localName, int instance)
    {
        Utils.checkArgForNull(parent, "parent");
        Utils.checkArgForNull(localName, "localName");
        Utils.checkArgForCondition("instance", instance < 1);
        NodeList nl = parent.getChildNodes();
        Element foundElement = null;
        int count = 0;
        for (int i = 0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                Element elem = (Element)n;
                if (checkExpandedElementName(elem, namespaceURI, localName))
                {
                    foundElement = elem;
                    count++;
                    if (count == instance)
                        break;
                }
            }
        }

        // When the loop runs out, foundElement still holds the last match, so the count decides
        // whether it is the requested one.
        if (count < instance)
            return null;
        else
            return foundElement;
    }

    /**
     * Compares both halves of the expanded name. A null namespaceURI matches only elements with no
     * resolved namespace. getLocalName is null for nodes made by DOM Level 1 createElement, so
     * such elements never match.
     */
    public boolean checkExpandedElementName(Element elem, String namespaceURI, String localName)
    {
        Utils.checkArgForNull(elem, "element");
        Utils.checkArgForNull(localName, "localName");
        String elemNamespaceUri = getNamespaceOfElement(elem);
        if (!localName.equals(elem.getLocalName()))
            return false;
        if (namespaceURI == null)
            return elemNamespaceUri == null;
        else
            return namespaceURI.equals(elemNamespaceUri);
    }

    /**
     * Creates, updates or removes the attribute identified by namespace and local name: a null
     * value removes an existing attribute, and a non-null value updates it or creates it. The
     * prefix is prepended verbatim, so it must be empty or end with a colon: "ds:" with "Id" gives
     * "ds:Id", and "" gives "Id". An existing attribute keeps its current prefix.
     */
    public void setAttribute(Element elem, String namespaceURI, String namespacePrefix, String localName, String value)
    {
        Utils.checkArgForNull(elem, "element");
        Utils.checkArgForNull(namespacePrefix, "namespacePrefix");
        Utils.checkArgForCondition("namespacePrefix", namespacePrefix.length() > 0 && !namespacePrefix.endsWith(":"));
        Utils.checkArgForNull(localName, "localName");
        Attr existingAttr = elem.getAttributeNodeNS(namespaceURI, localName);
        if (existingAttr == null)
        {
            if (value != null)
            {
                Attr newAttr = elem.getOwnerDocument().createAttributeNS(namespaceURI, (new StringBuffer()).append(namespacePrefix).append(localName).toString());
                elem.setAttributeNodeNS(newAttr);
                newAttr.setValue(value);
            }
        }
        else
        if (value == null)
        {
            elem.removeAttributeNode(existingAttr);
        }
        else
        {
            existingAttr.setValue(value);
        }
    }

    /**
     * Wraps the list without copying it, so later changes to the list show through the NodeList; a
     * null list yields an empty NodeList.
     */
    public NodeList listToNodeList(List nodeList)
    {
        return new NodeListImpl(nodeList);
    }

    /**
     * Uses the DOM's namespace URI when present. Otherwise it scans the element and then each
     * ancestor element for a matching declaration: xmlns for an unprefixed element, or
     * xmlns:prefix for a prefixed one. The nearest declaration wins, and xmlns="" means no
     * namespace. Example: ds:Sig with no DOM URI under a parent declaring xmlns:ds="urn:x" yields
     * "urn:x". The walk stops at the first non-element node, such as the Document, and returns
     * null if nothing was found.
     */
    protected String getNamespaceOfElement(Element elem)
    {
        Utils.checkArgForNull(elem, "element");
        String namespaceURI = elem.getNamespaceURI();
        if (namespaceURI != null)
            return namespaceURI;
        String prefix = elem.getPrefix();
        boolean fHasPrefix = prefix != null;
        Node n = elem;
        do
        {
            if (n == null || n.getNodeType() != Node.ELEMENT_NODE)
                break;
            NamedNodeMap attrs = ((Element)n).getAttributes();
            for (int i = 0; i < attrs.getLength(); i++)
            {
                Attr attr = (Attr)attrs.item(i);
                String an = attr.getNodeName();
                // Attribute names are lower-cased before comparison, so "XMLNS" counts as a
                // declaration too.
                if (!fHasPrefix && an.toLowerCase().equals("xmlns"))
                {
                    String anURI = attr.getValue();
                    if ("".equals(anURI))
                        return null;
                    else
                        return anURI;
                }
                // substring(6) drops the "xmlns:" part, leaving the declared prefix to compare.
                if (fHasPrefix && an.toLowerCase().startsWith("xmlns:") && an.substring(6).equals(prefix))
                    return attr.getValue();
            }

            n = n.getParentNode();
        } while (true);
        return null;
    }

    /**
     * Adapts a java.util.List to the DOM NodeList interface.
     */
    protected class NodeListImpl
        implements NodeList
    {

        public int getLength()
        {
            return list_.size();
        }

        public Node item(int index)
        {
            // Out-of-range indexes return null, as the NodeList contract requires, instead of
            // throwing.
            if (index >= 0 && index < list_.size())
                return (Node)list_.get(index);
            else
                return null;
        }

        /**
         * Holds the caller's list object itself, not a copy.
         */
        public List list_;

        public NodeListImpl(List list)
        {
            list_ = list;
            if (list_ == null)
                list_ = new ArrayList();
        }
    }

}
