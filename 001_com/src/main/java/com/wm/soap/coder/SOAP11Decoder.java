package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.xml.ElementNode;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;

import java.lang.reflect.Array;
import java.util.Stack;
import java.util.Vector;

/**
 * Reads values written in SOAP 1.1 encoding into a document (the context's pipeline): simple
 * values by their xsi:type, compound values as documents, SOAP-ENC:Array as arrays, and values
 * shared through id and href.
 */
class SOAP11Decoder extends StyleDecoder
{
    private static final Name XSI = SoapConstants.SCHEMA_INSTANCE_10_NS;
    private static final Name ENC = SoapConstants.SOAP_ENCODING_11_NS;

    private Stack states;
    private ProcessingState root;

    SOAP11Decoder(Context context, EncodingRegistry encodingRegistry)
    {
	super(context, encodingRegistry);
    }

    void startDecoding()
    {
	states = new Stack();
	root = new ProcessingState(null);
	root.data = IDataFactory.create();
	states.push(root);
    }

    void startElement(ElementNode node)
    {
	ProcessingState s = new ProcessingState(NCName.decode(node.getLocalNameWm().toString()));
	String type = node.getAttributeValue(XSI, Name.create("type"));
	if (type != null) {
	    try {
		s.type = QName.computeQName(type, node);
	    } catch (Exception x) {
		s.type = null;
	    }
	}
	s.nil = "true".equals(node.getAttributeValue(XSI, Name.create("nil")));
	String arrayType = node.getAttributeValue(ENC, Name.create("arrayType"));
	s.array = arrayType != null || SoapConstants.ARRAY.equals(s.type);
	if (arrayType != null) {
	    ArrayType at = ArrayTypeParser.parse(ENC, arrayType, node);
	    s.type = at.getItemType();
	    s.dims = at.getDimensions().length;
	}
	String href = node.getAttributeValue(null, Name.create("href"));
	if (href != null && href.startsWith("#"))
	    s.href = Name.create(href.substring(1));
	s.id = Name.create(node.getAttributeValue(null, Name.create("id")));
	if (s.array)
	    s.items = new Vector();
	states.push(s);
    }

    void characters(String value)
    {
	((ProcessingState)states.peek()).text.append(value);
    }

    void endElement()
    {
	ProcessingState s = (ProcessingState)states.pop();
	Object value = value(s);
	if (s.id != null) {
	    _context.put(s.id, value);
	    SoapForwardRef ref = _context.getForwardRef(s.id);
	    if (ref != null)
		ref.resolve(value);
	}
	ProcessingState parent = (ProcessingState)states.peek();
	if (parent.array) {
	    parent.items.addElement(value);
	    return;
	}
	if (parent.data == null)
	    parent.data = IDataFactory.create();
	IDataCursor c = parent.data.getCursor();
	c.last();
	c.insertAfter(s.name, value);
	c.destroy();
	if (value instanceof SoapForwardRef)
	    ((SoapForwardRef)value).addPlace(parent.data, s.name);
    }

    private Object value(ProcessingState s)
    {
	if (s.nil)
	    return null;
	if (s.href != null) {
	    Object o = _context.getObject(s.href);
	    if (o != null)
		return o;
	    SoapForwardRef ref = _context.getForwardRef(s.href);
	    if (ref == null) {
		ref = new SoapForwardRef(s.href);
		_context.addForwardRef(ref);
	    }
	    return ref;
	}
	if (s.array) {
	    // an array of the item type's class with the dimensions its arrayType names (xsd:string[2,2]:
	    // String[][]); Object[] where the type is unknown or an item doesn't fit
	    ITypeCoder coder = s.type == null || _encodingRegistry == null ? null : _encodingRegistry.getTypeCoder(s.type);
	    Class c = coder == null ? Object.class : coder.getJavaClass();
	    for (int i = 1; i < s.dims; i++)
		c = Array.newInstance(c, 0).getClass();
	    Object[] a = (Object[])Array.newInstance(c, s.items.size());
	    try {
		s.items.copyInto(a);
	    } catch (ArrayStoreException x) {
		a = s.items.toArray();
	    }
	    return a;
	}
	if (s.data != null)
	    return s.data;
	ITypeCoder coder = s.type == null || _encodingRegistry == null ? null : _encodingRegistry.getTypeCoder(s.type);
	if (coder instanceof ISimpleTypeCoder)
	    return ((ISimpleTypeCoder)coder).decode(s.text.toString());
	return s.text.toString();
    }

    void endDecoding()
    {
	_context.setPipeline(root.data);
    }
}
