package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The XML coding of records. The root element is Values; each element is named by its "name"
 * attribute: value (a string), null, number (with the wrapper class as "type"), boolean, record
 * (its elements inside; "class" names an IDataCodable or ValuesCodable), array (the component
 * class as "type", its elements inside without names) and object (any other Serializable value,
 * Java serialization in Base64, its class as "class"; read back only where it and what it holds
 * are of classes of java.lang, java.math, java.sql, java.util, java.time or com.wm, their
 * subpackages for the last three, or the JDK's time zone).
 */
public class XMLCoder extends Coder {

    /** The classes an object element, or a serialized value of IDataBinCoder, may be made of. */
    static final ObjectInputFilter OBJECT_CLASSES = ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.math.*;java.util.**;java.sql.*;java.time.**;sun.util.calendar.ZoneInfo;com.wm.**;!*");

    private final boolean pretty;

    /**
     * @param pretty true to put each element on its own indented line.
     */
    public XMLCoder(boolean pretty) {
        this.pretty = pretty;
    }

    public String getContentType() {
        return "application/x-wmrpc-xml";
    }

    public void encode(OutputStream os, IData data) throws IOException {
        Writer w = new OutputStreamWriter(os, StandardCharsets.UTF_8);
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        nl(w, 0);
        w.write("<Values version=\"2.0\">");
        writeRecord(w, data, 1);
        nl(w, 0);
        w.write("</Values>");
        nl(w, 0);
        w.flush();
    }

    private void nl(Writer w, int depth) throws IOException {
        if (!pretty)
            return;
        w.write('\n');
        for (int i = 0; i < depth; i++)
            w.write("  ");
    }

    private void writeRecord(Writer w, IData data, int depth) throws IOException {
        IDataCursor c = data.getCursor();
        while (c.next())
            writeValue(w, c.getKey(), c.getValue(), depth);
        c.destroy();
    }

    private void writeValue(Writer w, String name, Object o, int depth) throws IOException {
        nl(w, depth);
        String nameAttr = name == null ? "" : " name=\"" + escape(name) + "\"";
        if (o == null) {
            w.write("<null" + nameAttr + "/>");
        } else if (o instanceof String) {
            w.write("<value" + nameAttr + ">" + escape((String) o) + "</value>");
        } else if (o instanceof Number && o.getClass().getName().startsWith("java.lang.")) {
            w.write("<number" + nameAttr + " type=\"" + o.getClass().getName() + "\">" + o + "</number>");
        } else if (o instanceof Boolean) {
            w.write("<boolean" + nameAttr + ">" + o + "</boolean>");
        } else if (o instanceof IDataCodable || o instanceof ValuesCodable || o instanceof IData) {
            IData rec = o instanceof IDataCodable ? ((IDataCodable) o).getIData()
                    : o instanceof ValuesCodable ? ((ValuesCodable) o).getValues() : (IData) o;
            String cls = o instanceof IData ? "" : " class=\"" + o.getClass().getName() + "\"";
            w.write("<record" + nameAttr + cls + ">");
            writeRecord(w, rec, depth + 1);
            nl(w, depth);
            w.write("</record>");
        } else if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            w.write("<array" + nameAttr + " type=\"" + a.getClass().getComponentType().getName() + "\">");
            for (int i = 0; i < a.length; i++)
                writeValue(w, null, a[i], depth + 1);
            nl(w, depth);
            w.write("</array>");
        } else if (o instanceof Serializable) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(b);
            oos.writeObject(o);
            oos.close();
            w.write("<object" + nameAttr + " class=\"" + o.getClass().getName() + "\">"
                    + Base64.getEncoder().encodeToString(b.toByteArray()) + "</object>");
        } else {
            w.write("<value" + nameAttr + ">" + escape(o.toString()) + "</value>");
        }
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '&': b.append("&amp;"); break;
            case '"': b.append("&quot;"); break;
            case '\r': b.append("&#13;"); break;
            default: b.append(ch);
            }
        }
        return b.toString();
    }

    public Values decode(InputStream in) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = f.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            JournalLogger.logError(8, JournalLogger.FAC_CODER, e);
            throw new IOException(e.toString());
        }
        if (!"Values".equals(root.getTagName()))
            throw new IOException("not a Values document: " + root.getTagName());
        return readRecord(root);
    }

    private Values readRecord(Element parent) throws IOException {
        Values v = new Values();
        IDataCursor c = v.getCursor();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                c.insertAfter(((Element) n).getAttribute("name"), readValue((Element) n));
        c.destroy();
        return v;
    }

    private Object readValue(Element e) throws IOException {
        String tag = e.getTagName();
        String text = e.getTextContent();
        try {
            if (tag.equals("null"))
                return null;
            if (tag.equals("value"))
                return text;
            if (tag.equals("boolean"))
                return Boolean.valueOf(text.trim());
            if (tag.equals("number"))
                return IDataBinCoder.loadClass(e.getAttribute("type")).getMethod("valueOf", String.class)
                        .invoke(null, text.trim());
            if (tag.equals("record")) {
                Values rec = readRecord(e);
                String cls = e.getAttribute("class");
                if (cls.length() == 0)
                    return rec;
                Object o = IDataBinCoder.loadClass(cls).getDeclaredConstructor().newInstance();
                if (o instanceof IDataCodable)
                    ((IDataCodable) o).setIData(rec);
                else
                    ((ValuesCodable) o).setValues(rec);
                return o;
            }
            if (tag.equals("array")) {
                java.util.ArrayList items = new java.util.ArrayList();
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element)
                        items.add(readValue((Element) n));
                return IDataBinCoder.toArray(e.getAttribute("type"), items.toArray());
            }
            if (tag.equals("object")) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text.trim())));
                in.setObjectInputFilter(OBJECT_CLASSES);
                return in.readObject();
            }
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            JournalLogger.logError(8, JournalLogger.FAC_CODER, ex);
            throw new IOException(ex.toString());
        }
        JournalLogger.logError(7, JournalLogger.FAC_CODER, tag);
        throw new IOException("invalid data type: " + tag);
    }
}
