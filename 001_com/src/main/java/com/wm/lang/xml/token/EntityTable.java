package com.wm.lang.xml.token;

/**
 * The predefined XML entities.
 */
public class EntityTable {

    /**
     * @param attribute whether the text goes into an attribute value (quotes escaped too).
     * @return s with &amp;, &lt; and &gt; (and in attributes &quot; and &apos;) written as
     *         entity references.
     */
    public static String getXmlString(String s, boolean attribute) {
        if (s == null)
            return null;
        // Sixteen spare characters: each escape adds three to five (& becomes &amp;, four more),
        // so a few escapes fit without the buffer growing.
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            // Outside attribute values quotes need no escaping, so they pass through unchanged.
            case '"': sb.append(attribute ? "&quot;" : "\""); break;
            case '\'': sb.append(attribute ? "&apos;" : "'"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
