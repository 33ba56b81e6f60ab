package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.xml.ElementNode;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;

import java.lang.reflect.Array;
import java.util.HashSet;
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
    /**
     * The xsi attributes are read in this namespace only, so the decoder expects the 2001 XML
     * Schema instance namespace.
     */
    private static final Name XSI = SoapConstants.SCHEMA_INSTANCE_10_NS;
    private static final Name ENC = SoapConstants.SOAP_ENCODING_11_NS;

    /**
     * These are the elements still open, innermost on top; the bottom one is root, and its data
     * becomes the pipeline.
     */
    private Stack states;
    private ProcessingState root;
    /** arrays waiting for a member's value further on; ids of values read without a type */
    private Vector pending;
    private HashSet untyped;
    /**
     * once the message has been read, the references that stand for arrays still waiting: an array
     * waits for those only, and keeps an empty slot for a value that never came
     */
    private HashSet waiting;

    SOAP11Decoder(Context context, EncodingRegistry encodingRegistry)
    {
	super(context, encodingRegistry);
    }

    /**
     * Every field is reset here, so one decoder can read several messages. While waiting is null
     * the message is still being read.
     */
    void startDecoding()
    {
	states = new Stack();
	pending = new Vector();
	untyped = new HashSet();
	waiting = null;
	root = new ProcessingState(null);
	root.data = IDataFactory.create();
	states.push(root);
    }

    void startElement(ElementNode node)
    {
	// The name is decoded the way the encoder's NCName.encode wrote it, so keys that are not XML
	// names come back as they were.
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
	    // The arrayType's item type replaces the element's own type, and the members take it where
	    // they name none.
	    s.type = at.getItemType();
	    s.dims = at.getDimensions();
	}
	// a member that names no type of its own is of the array's item type
	if (s.type == null && ((ProcessingState)states.peek()).array)
	    s.type = ((ProcessingState)states.peek()).type;
	String href = node.getAttributeValue(null, Name.create("href"));
	// Only a local reference ("#id") is followed. Any other href is ignored and the element is
	// read by its own content.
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
	// For an array that is waiting, value is its own forward reference. It goes into the parent
	// like any other forward reference and is filled in later.
	Object value = value(s);
	// an array waiting for a member's value is read once that value has come
	if (s.ref == null)
	    read(s, value);
	ProcessingState parent = (ProcessingState)states.peek();
	// In an array, members are collected in order and their names are dropped.
	if (parent.array) {
	    parent.items.addElement(value);
	    return;
	}
	if (parent.data == null)
	    parent.data = IDataFactory.create();
	IDataCursor c = parent.data.getCursor();
	// New entries are appended after the last one, so repeated names are all kept in document
	// order.
	c.last();
	c.insertAfter(s.name, value);
	c.destroy();
	if (value instanceof SoapForwardRef)
	    ((SoapForwardRef)value).addPlace(parent.data, s.name);
    }

    /**
     * Keeps the value of s under its id and puts it where it is referred to; an array that waited
     * for it is read in turn.
     */
    private void read(ProcessingState s, Object value)
    {
	while (s != null) {
	    if (s.id != null) {
		_context.put(s.id, value);
		// untyped holds only ids whose value is a String, which is what referenced relies on.
		if (s.type == null && value instanceof String)
		    untyped.add(s.id);
	    }
	    // s.ref is set only for an array that waits. Otherwise this is the reference left by an
	    // earlier href to s.id.
	    SoapForwardRef ref = s.ref != null ? s.ref : _context.getForwardRef(s.id);
	    if (ref == null)
		return;
	    ref.resolve(value);
	    s = null;
	    // Only the first pending array that no longer waits is read in each round. Reading it may
	    // resolve further references, which keeps the loop going.
	    for (int i = 0; s == null && i < pending.size(); i++) {
		ProcessingState p = (ProcessingState)pending.elementAt(i);
		value = value(p);
		if (value != p.ref) {
		    pending.removeElementAt(i);
		    s = p;
		}
	    }
	}
    }

    private Object value(ProcessingState s)
    {
	if (s.nil)
	    return null;
	if (s.href != null) {
	    Object o = _context.getObject(s.href);
	    if (o != null)
		return ((ProcessingState)states.peek()).array ? referenced(s.href, o, s.type) : o;
	    return forwardRef(s.href);
	}
	if (s.array) {
	    // an array of the item type's class with the dimensions its arrayType names (xsd:string[2,2]:
	    // String[][]); Object[] where the type is unknown or an item doesn't fit
	    ITypeCoder coder = s.type == null || _encodingRegistry == null ? null : _encodingRegistry.getTypeCoder(s.type);
	    Class c = coder == null ? Object.class : coder.getJavaClass();
	    int n = 1;
	    // n is the product of the dimensions, e.g. [2,3] gives 6; a zero dimension gives 0 and no
	    // folding.
	    for (int k = 0; k < s.dims.length; k++)
		n *= s.dims[k];
	    // a member pointing to a value read by now (a later member of this array, or a value the
	    // array waited for); while one is further on, the array waits for it, to be of a class
	    // all its values fit (once the message has been read, while it is an array still waiting)
	    for (int i = 0; i < s.items.size(); i++) {
		SoapForwardRef ref = s.items.get(i) instanceof SoapForwardRef ? (SoapForwardRef)s.items.get(i) : null;
		if (ref != null && ref.isResolved())
		    s.items.set(i, referenced(ref.getID(), ref.getValue(), s.type));
		else if (ref != null && (waiting == null || waiting.contains(ref))) {
		    if (s.ref == null) {
			// With a null id, forwardRef returns a reference that is not kept in the context.
			s.ref = forwardRef(s.id);
			pending.addElement(s);
		    }
		    return s.ref;
		}
	    }
	    // members written flat in row order (xsd:string[2,2] with 4 members) fold into rows, the
	    // last dimension first; a reference never filled is of the kind the other members are
	    List items = s.items;
	    int f = 0;
	    // f is the first member that isn't a forward reference (or the last member). It is used to
	    // tell whether the members are rows already.
	    while (f < items.size() - 1 && items.get(f) instanceof SoapForwardRef)
		f++;
	    if (n > 0 && n == items.size() && !(items.get(f) instanceof Object[]))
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
	return simple(s.type, s.text.toString());
    }

    /** @return text as a value of type, the text itself where type is no simple type */
    private Object simple(QName type, String text)
    {
	ITypeCoder coder = type == null || _encodingRegistry == null ? null : _encodingRegistry.getTypeCoder(type);
	if (coder instanceof ISimpleTypeCoder)
	    return ((ISimpleTypeCoder)coder).decode(text);
	return text;
    }

    /** @return the value read for id as an array's member, one read without a type as of type */
    private Object referenced(Name id, Object value, QName type)
    {
	// Values read with a type, and all non-strings, are returned as they are.
	return untyped.contains(id) ? simple(type, (String)value) : value;
    }

    /** @return the reference to id, a new one kept in the context (where id isn't null) if none yet */
    private SoapForwardRef forwardRef(Name id)
    {
	SoapForwardRef ref = _context.getForwardRef(id);
	if (ref == null) {
	    ref = new SoapForwardRef(id);
	    if (id != null)
		_context.addForwardRef(ref);
	}
	return ref;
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
	    // If any item does not fit c, all items go into an Object[], forward references included,
	    // until resolve replaces them.
	    a = items.toArray();
	}
	// Places are noted after the final array is chosen, so resolve fills the array that is
	// returned.
	for (int i = 0; i < a.length; i++)
	    if (items.get(i) instanceof SoapForwardRef)
		((SoapForwardRef)items.get(i)).addPlace(a, i);
	return a;
    }

    void endDecoding()
    {
	// an array still waiting is read after the arrays it refers to (its rows); where arrays wait
	// for each other, one stops being waited for once all have waited in turn
	waiting = new HashSet();
	for (int i = 0; i < pending.size(); i++)
	    waiting.add(((ProcessingState)pending.elementAt(i)).ref);
	for (int stalled = 1; !pending.isEmpty(); stalled++) {
	    ProcessingState p = (ProcessingState)pending.remove(0);
	    Object a = value(p);
	    if (a != p.ref) {
		read(p, a);
		stalled = 0;
	    } else {
		// Once every pending array has failed in a row, this one's reference stops being waited
		// for. The array that was waiting on it is then built with an empty slot, and the loop
		// ends.
		if (stalled > pending.size())
		    waiting.remove(p.ref);
		pending.addElement(p);
	    }
	}
	// The pipeline is set only after every pending array has been read.
	_context.setPipeline(root.data);
    }
}
