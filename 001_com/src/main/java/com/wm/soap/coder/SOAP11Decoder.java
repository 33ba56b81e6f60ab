package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.xml.ElementNode;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;

import java.lang.reflect.Array;
import java.util.List;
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
	    s.dims = at.getDimensions();
	}
	// a member that names no type of its own is of the array's item type
	if (s.type == null && ((ProcessingState)states.peek()).array)
	    s.type = ((ProcessingState)states.peek()).type;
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
	    int n = 1;
	    for (int k = 0; k < s.dims.length; k++)
		n *= s.dims[k];
	    // a member pointing to a later member of this array: that value is read by now
	    for (int i = 0; i < s.items.size(); i++)
		if (s.items.get(i) instanceof SoapForwardRef && _context.getObject(((SoapForwardRef)s.items.get(i)).getID()) != null)
		    s.items.set(i, _context.getObject(((SoapForwardRef)s.items.get(i)).getID()));
	    // members written flat in row order (xsd:string[2,2] with 4 members) fold into rows, the
	    // last dimension first
	    List items = s.items;
	    if (n > 0 && n == items.size() && !(items.get(0) instanceof Object[]))
		for (int k = s.dims.length - 1; k > 0; k--) {
		    Vector rows = new Vector();
		    for (int i = 0; i < items.size(); i += s.dims[k])
			rows.addElement(array(items.subList(i, i + s.dims[k]), c, s.dims.length - k));
		    items = rows;
		}
	    return array(items, c, s.dims.length);
	}
	if (s.data != null)
	    return s.data;
	ITypeCoder coder = s.type == null || _encodingRegistry == null ? null : _encodingRegistry.getTypeCoder(s.type);
	if (coder instanceof ISimpleTypeCoder)
	    return ((ISimpleTypeCoder)coder).decode(s.text.toString());
	return s.text.toString();
    }

    /**
     * @return the items as an array of c with that many dimensions, Object[] where an item doesn't
     * fit; a forward reference among them is filled in once its value is read
     */
    private static Object[] array(List items, Class c, int dims)
    {
	for (int i = 1; i < dims; i++)
	    c = Array.newInstance(c, 0).getClass();
	Object[] a = (Object[])Array.newInstance(c, items.size());
	try {
	    for (int i = 0; i < a.length; i++)
		a[i] = items.get(i) instanceof SoapForwardRef ? null : items.get(i);
	} catch (ArrayStoreException x) {
	    a = items.toArray();
	}
	for (int i = 0; i < a.length; i++)
	    if (items.get(i) instanceof SoapForwardRef)
		((SoapForwardRef)items.get(i)).addPlace(a, i);
	return a;
    }

    void endDecoding()
    {
	_context.setPipeline(root.data);
    }
}
