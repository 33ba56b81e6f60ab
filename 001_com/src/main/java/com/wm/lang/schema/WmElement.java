package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.util.LocalizedException;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Enumeration;

/**
 * An element declaration: name, type, whether it may be nil, its default or fixed value and the
 * substitution group heads it may stand for.
 */
public class WmElement extends WmTag
{
    public static final String KEY_NILLABLE = "nillable";
    public static final String KEY_ABSTRACT = "abstract";
    public static final String KEY_SUBSTITUTABLE_FOR = "substitutableFor";

    boolean nullable;
    boolean abstractElement;
    HashSet substitutableFor;

    public WmElement(String name)
    {
	this.name = name;
    }

    public static WmElement create(String name)
    {
	return new WmElement(name);
    }

    public static WmElement create(String targetNS, String name)
    {
	WmElement e = new WmElement(name);
	e.setNamespaceURI(targetNS);
	return e;
    }

    public static WmElement create(String targetNS, IData data)
    {
	IDataCursor c = data.getCursor();
	// The mere presence of the ref key makes this a WmElementRef.
	boolean ref = c.first(WmElementRef.KEY_REF);
	c.destroy();
	WmElement e = ref ? new WmElementRef(null) : new WmElement(null);
	e.setFromData(data);
	// Applied only when the data gave no namespace.
	if (targetNS != null && e.namespaceURI == null)
	    e.setNamespaceURI(targetNS);
	return e;
    }

    public boolean isNullable()
    {
	return nullable;
    }

    public void setNullable(boolean nullable)
    {
	this.nullable = nullable;
    }

    public boolean isAbstract()
    {
	return abstractElement;
    }

    public void setAbstract(boolean b)
    {
	abstractElement = b;
    }

    /** @return the QNames of the substitution group heads this element may replace, or null. */
    public HashSet getSubstitutableFor()
    {
	return substitutableFor;
    }

    public void addSubstitutableFor(QName head)
    {
	if (substitutableFor == null)
	    substitutableFor = new HashSet();
	substitutableFor.add(head);
    }

    /** The rule number (see Contractor): which parts the element's content has. */
    public Integer createID()
    {
	// Bits: 8 always, 16 for a type, 128 for simple, 32 for complex with simple content (else
	// 256), 4 for mixed, 64 for open, 512 for attributes, 1024 for nillable. A simple type gives
	// 8|16|128 = 152.
	int id = 8;
	ContentType t = resolveType();
	if (t != null)
	    id |= 16;
	if (t instanceof SimpleType) {
	    id |= 128;
	} else if (t instanceof ComplexType) {
	    ComplexType ct = (ComplexType)t;
	    id |= ct.getSimpleType() != null ? 32 : 256;
	    if (ct.isMixed())
		id |= 4;
	    if (ct.isOpen())
		id |= 64;
	    if (ct.hasAttributes())
		id |= 512;
	}
	if (nullable)
	    id |= 1024;
	return Integer.valueOf(id);
    }

    /** @return the field (or record) this element becomes, made by builder. */
    public NSField createRecord(Builder builder, Context context)
	throws LocalizedException
    {
	try {
	    return builder.build(this, context);
	} catch (IllegalStateException recursion) {
	    throw new LocalizedException(ConverterMessageBundle.class, ConverterMessageBundle.CONTENT_TYPE_RECURSION, "", getName());
	}
    }

    /**
     * Gathers into repeating the names of the elements met more than once below this one (or
     * within themselves); seen holds the names met so far, open those being walked.
     */
    public void collectRepeatingQNames(HashSet seen, HashSet repeating, NSSchema[] schemas, HashSet open)
    {
	QName name = getQName();
	// A name already open (a cycle), or a reference met before, counts as repeating and is not
	// descended, so the walk ends.
	if (open.contains(name) || (this instanceof WmElementRef && seen.contains(name))) {
	    repeating.add(name);
	    return;
	}
	seen.add(name);
	ContentType t = resolveType();
	if (!(t instanceof ComplexType))
	    return;
	open.add(name);
	for (Enumeration e = ((ComplexType)t).elements(); e.hasMoreElements();) {
	    WmElement child = (WmElement)e.nextElement();
	    // Children get the schemas before their types are resolved. With null, children keep their
	    // own schemas.
	    if (schemas != null)
		child.setSchemas(schemas);
	    child.collectRepeatingQNames(seen, repeating, schemas, open);
	}
	// Closed on return, so a sibling with the same name is not taken for a cycle.
	open.remove(name);
    }

    /**
     * Checks node against this declaration: nil, then the text of a simple type or the
     * attributes and content of a complex type, then a fixed value.
     */
    public void validate(ElementNodeBase node, NodeWorkspace ws, String path)
    {
	// Errors added without a path are placed at path.
	ws.currentPath = path;
	// An abstract element is reported, but checking goes on.
	if (abstractElement)
	    ws.addError("VV-002", new LocalizedMessage(ValidationMessageBundle.class,
		ValidationMessageBundle.MESSAGE_INVALID_CONTENT, null, "(abstract element)"));
	String nil = Util.retrieveXSINil(node);
	// Only "true" and "1" mean nil.
	if ("true".equals(nil) || "1".equals(nil)) {
	    if (!nullable) {
		ws.addError("VV-003", new LocalizedMessage(ValidationMessageBundle.class,
		    ValidationMessageBundle.MESSAGE_NOT_NILLABLE, null));
	    } else {
		// More than one child name, or non-blank text, is not allowed for a nil element. The
		// return then skips the type and fixed checks.
		ws.ignoreNilValue = true;
		if (ws.childNames != null && ws.childNames.length > 1 || ws.getText().trim().length() > 0)
		    ws.addError("VV-004", new LocalizedMessage(ValidationMessageBundle.class,
			ValidationMessageBundle.MESSAGE_TEXT_NOT_ALLOWED, null));
		return;
	    }
	}
	ContentType t = resolveType();
	String text = ws.getText();
	if (t instanceof SimpleType) {
	    if (ws.childNames != null && ws.childNames.length > 1)
		ws.addError("VV-005", new LocalizedMessage(ValidationMessageBundle.class,
		    ValidationMessageBundle.MESSAGE_INVALID_CONTENT, null, ws.childNames[0].toString()));
	    if (node instanceof ElementNode)
		ComplexType.checkAttributes((ElementNode)node, null, ws);
	    // Empty text is left unchecked when a default value exists.
	    if (text.length() > 0 || defaultValue == null)
		t.validate(text, ws);
	} else if (t instanceof ComplexType) {
	    ((ComplexType)t).validateContent(node, ws);
	}
	// The fixed value is compared trimmed. Empty text passes.
	if (fixedValue != null && text.length() > 0 && !text.trim().equals(fixedValue.trim()))
	    ws.addError("VV-006", new LocalizedMessage(ValidationMessageBundle.class,
		ValidationMessageBundle.MESSAGE_FIXED_VALUE, null, new Object[] { text, fixedValue }));
    }

    public IData getAsData()
    {
	IData d = super.getAsData();
	IDataCursor c = d.getCursor();
	c.insertBefore(KEY_COMPONENT, "element");
	c.last();
	if (nullable)
	    c.insertAfter(KEY_NILLABLE, "true");
	if (abstractElement)
	    c.insertAfter(KEY_ABSTRACT, "true");
	if (substitutableFor != null) {
	    Object[] heads = substitutableFor.toArray();
	    IData[] h = new IData[heads.length];
	    for (int i = 0; i < h.length; i++)
		h[i] = ((QName)heads[i]).getAsData();
	    c.insertAfter(KEY_SUBSTITUTABLE_FOR, h);
	}
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	super.setFromData(d);
	IDataCursor c = d.getCursor();
	nullable = "true".equals(IDataUtil.getString(c, KEY_NILLABLE));
	abstractElement = "true".equals(IDataUtil.getString(c, KEY_ABSTRACT));
	IData[] h = IDataUtil.getIDataArray(c, KEY_SUBSTITUTABLE_FOR);
	// Reset, so reading replaces any earlier heads instead of adding to them.
	substitutableFor = null;
	for (int i = 0; h != null && i < h.length; i++)
	    addSubstitutableFor(QName.create(h[i]));
	c.destroy();
    }
}
