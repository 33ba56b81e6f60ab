package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.token.EntityTable;
import com.wm.util.NCName;
import com.wm.util.QName;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes values in SOAP 1.1 encoding: simple values with their xsi:type, documents and hash
 * tables as compound values, arrays and vectors as SOAP-ENC:Array, XML as it is. The prefixes
 * xsd, xsi and SOAP-ENC are declared on the outermost element written.
 */
class Soap11Encoder extends StyleEncoder
{
    /**
     * depth is the nesting of the element being written. At 0 the namespace declarations are
     * added; depth also sets the indentation.
     */
    private int depth;

    Soap11Encoder(Writer writer, Context context)
    {
	super(writer, context);
    }

    private EncodingRegistry registry()
    {
	EncodingRegistry er = _context.getEncodingRegistry();
	return er != null ? er : EncodingStyles.current().getEncodingRegistry(SoapConstants.SOAP_ENCODING_11_NS);
    }

    void encode(String name, Object value)
	throws IOException
    {
	pad();
	_writer.write('<');
	// The name is encoded as an NCName, which the decoder reverses with NCName.decode.
	_writer.write(name = NCName.encode(name));
	if (depth == 0)
	    _writer.write(" xmlns:xsd=\"" + SoapConstants.SCHEMA_10_NS + "\" xmlns:xsi=\"" + SoapConstants.SCHEMA_INSTANCE_10_NS
			  + "\" xmlns:SOAP-ENC=\"" + SoapConstants.SOAP_ENCODING_11_NS + "\"");
	if (value == null) {
	    // A null value is an empty element with xsi:nil, and the decoder reads it back as null.
	    _writer.write(" xsi:nil=\"true\"/>");
	    return;
	}
	depth++;
	{
	    if (value instanceof IData || value instanceof Hashtable) {
		_writer.write('>');
		if (value instanceof IData) {
		    IDataCursor c = ((IData)value).getCursor();
		    for (boolean more = c.first(); more; more = c.next())
			encode(c.getKey(), c.getValue());
		    c.destroy();
		} else {
		    Hashtable h = (Hashtable)value;
		    for (Enumeration e = h.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			encode(k.toString(), h.get(k));
		    }
		}
	    } else if (value instanceof Object[] || value instanceof Vector) {
		Object[] items = value instanceof Vector ? ((Vector)value).toArray() : (Object[])value;
		ArrayType at = ArrayTypeParser.parse(items, registry());
		// replaceFirst puts the dimensions right after prefix:name and before any closing quote:
		// "xsd:string" becomes "xsd:string[2]", and "wm:T\" xmlns:wm=..." becomes "wm:T[2]\"
		// xmlns:wm=...".
		_writer.write(" xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"" + prefixed(at.getItemType()).replaceFirst(":[^\"]*", "$0" + dims(at))
			      + "\">");
		for (int i = 0; i < items.length; i++)
		    encode("item", items[i]);
	    } else if (value instanceof ElementNode) {
		_writer.write('>');
		StringBuffer sb = new StringBuffer();
		try {
		    ((ElementNode)value).appendGeneratedMarkup(sb);
		} catch (WMDocumentException x) {
		    // encode declares only IOException, so the document error is wrapped.
		    throw new IOException(x.getMessage());
		}
		_writer.write(sb.toString());
	    } else {
		EncodingRegistry er = registry();
		ITypeCoder coder = er.getTypeCoder(value.getClass());
		QName type = er.getSchemaType(value.getClass());
		// A value with no simple coder is written as a string.
		if (!(coder instanceof ISimpleTypeCoder)) {
		    coder = er.getTypeCoder(String.class);
		    type = er.getSchemaType(String.class);
		}
		_writer.write(" xsi:type=\"" + prefixed(type) + "\">");
		_writer.write(EntityTable.getXmlString(((ISimpleTypeCoder)coder).encode(value), false));
		// Depth is restored before the closing tag, which is written without padding, so a simple
		// value stays on one line.
		depth--;
		_writer.write("</" + name + ">");
		return;
	    }
	}
	depth--;
	pad();
	_writer.write("</" + name + ">");
    }

    private static String dims(ArrayType at)
    {
	StringBuffer sb = new StringBuffer("[");
	for (int i = 0; i < at.getDimensions().length; i++)
	    sb.append(i > 0 ? "," : "").append(at.getDimensions()[i]);
	return sb.append(']').toString();
    }

    /** @return the type as prefix:name, the namespace declared on the element where it is unknown. */
    private String prefixed(QName type)
    {
	String ns = type.getNamespace();
	if (SoapConstants.SCHEMA_10_NS.toString().equals(ns))
	    return "xsd:" + type.getNCName();
	if (SoapConstants.SOAP_ENCODING_11_NS.toString().equals(ns))
	    return "SOAP-ENC:" + type.getNCName();
	// The returned text closes the xsi:type attribute and opens an xmlns:wm declaration. The
	// caller's closing quote ends that declaration.
	return "wm:" + type.getNCName() + "\" xmlns:wm=\"" + ns;
    }

    private void pad()
	throws IOException
    {
	if (!_context.makeItPretty())
	    return;
	_writer.write('\n');
	// Each level is indented by getPadding spaces.
	for (int i = 0; i < depth * _context.getPadding(); i++)
	    _writer.write(' ');
    }
}
