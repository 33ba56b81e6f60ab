package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.XMLUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A property a component set or used: a key and any value. The value goes into the XML through
 * XStream, which needs no Serializable marker, so any object comes back with its fields (FB7898).
 */
public class LisaProp implements IReport {
    /** Props hold the application's own types, so every type may be read back. */
    private static final XStream XSTREAM = new XStream();
    static {
        // XStream rejects types it has not been told about when reading; this lets every type
        // through.
        XSTREAM.addPermission(AnyTypePermission.ANY);
    }

    private String key;
    private Object val;

    public LisaProp() {
    }

    public LisaProp(String key, Object val) {
        this.key = key;
        this.val = val;
    }

    public void readXML(Element element) {
        key = XMLUtils.findChildGetItsText(element, "key");
        String v = XMLUtils.findChildGetItsText(element, "val");
        // A missing val element means the value was null.
        val = v == null ? null : XSTREAM.fromXML(v);
    }

    public void writeXML(PrintWriter pw) {
        XMLUtils.streamOpenTag(pw, "LisaProp");
        XMLUtils.streamTagAndChild(pw, "key", key);
        // A null value writes no val element, which readXML reads back as null.
        if (val != null) {
            String v;
            try {
                v = XSTREAM.toXML(val);
            } catch (RuntimeException e) {
                // a value XStream cannot walk must not cost the other props: keep its text
                v = XSTREAM.toXML(String.valueOf(val));
            }
            // After the fallback, the value reads back as a String, not as its own type.
            XMLUtils.streamTagAndChild(pw, "val", v);
        }
        XMLUtils.streamCloseTag(pw, "LisaProp");
    }

    public String getKey() {
        return key;
    }

    public Object getVal() {
        return val;
    }

    public String toString() {
        return key + "=" + val;
    }
}
