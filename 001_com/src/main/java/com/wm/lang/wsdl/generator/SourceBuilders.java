package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * What the builders of WSDL source share: indentation, names of components and the writing of
 * extensibility elements.
 */
public class SourceBuilders
{
    static final String NULLNS = WSDLKeys.NULLNS;

    /** @return a line break and padding levels of indentation. */
    static String composePadding(int padding)
    {
	// composePadding(2) gives "\n" followed by four spaces.
	StringBuffer sb = new StringBuffer("\n");
	for (int i = 0; i < padding; i++)
	    sb.append("  ");
	return sb.toString();
    }

    /** @return s with the characters an NCName cannot hold replaced by '_'. */
    static String makeNameNice(String s)
    {
	// Null or empty input gives "_", so the result is never empty.
	if (s == null || s.length() == 0)
	    return "_";
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    // Letters and '_' are allowed anywhere; digits, '-' and '.' only after the first
	    // character. Character.isLetter also accepts non-ASCII letters. Example: "1a b" gives
	    // "_a_b".
	    boolean ok = Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
	    sb.append(ok ? c : '_');
	}
	return sb.toString();
    }

    private static String name(QName q, WSDContext context, String suffix)
    {
	// A component without a QName is named after the document plus a suffix: for a document
	// "Stock", a message becomes "StockMessage".
	return q == null ? makeNameNice(context.getName() + suffix) : makeNameNice(q.getNCName());
    }

    static String getComponentName(Binding binding, WSDContext context)
    {
	// Only this overload accepts a null component.
	return name(binding == null ? null : binding.getQName(), context, WSDLKeys.WSD_KEY_DEF_BINDING);
    }

    static String getComponentName(Service service, WSDContext context)
    {
	return name(service.getQName(), context, WSDLKeys.WSD_KEY_DEF_SERVICE);
    }

    static String getComponentName(Folder folder, WSDContext context)
    {
	return name(folder.getQName(), context, WSDLKeys.WSD_KEY_DEF_PTYPE);
    }

    static String getComponentName(Message message, WSDContext context)
    {
	return name(message.getQName(), context, "Message");
    }

    /** @return q as prefix:local, declaring a prefix for its namespace as need be. */
    static String prefixed(QName q, WSDContext context)
    {
	Name uri = q.getNamespaceName();
	// A name in no namespace is written bare, with no prefix declared.
	if (uri == null)
	    return q.getNCName();
	return context.createNamespacePrefix(uri) + ":" + q.getNCName();
    }

    /** Appends ee (with its attributes, children and text) at padding. */
    static StringBuffer writeExtentedElement(ExtendedElement ee, WSDContext context, StringBuffer sb, int padding)
    {
	String tag = prefixed(ee.getQName(), context);
	sb.append(composePadding(padding)).append('<').append(tag);
	ExtendedAttribute[] a = ee.getExtendedAttributes();
	// The attribute and child arrays must not be null: their length is read without a check.
	for (int i = 0; i < a.length; i++)
	    sb.append(' ').append(prefixed(a[i].getQName(), context)).append("=\"")
		.append(EntityTable.getXmlString(a[i].getValue(), true)).append('"');
	ExtendedElement[] c = ee.getExtendedElements();
	// With no children and no text the element is self-closing.
	if (c.length == 0 && ee.getText() == null) {
	    sb.append("/>");
	    return sb;
	}
	sb.append('>');
	if (ee.getText() != null)
	    sb.append(EntityTable.getXmlString(ee.getText(), false));
	for (int i = 0; i < c.length; i++)
	    writeExtentedElement(c[i], context, sb, padding + 1);
	// The closing tag goes on its own line only after children; text-only content stays inline.
	if (c.length > 0)
	    sb.append(composePadding(padding));
	return sb.append("</").append(tag).append('>');
    }
}
