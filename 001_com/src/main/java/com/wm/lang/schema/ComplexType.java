package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A complex type: attribute declarations, the element declarations of its content, the content
 * model, or a simple type for simple content.
 */
public abstract class ComplexType extends TypeDef
{
    public static final String KEY_ELEMENTS = "elements";
    public static final String KEY_ATTRIBUTES = "attributes";
    public static final String KEY_MODEL = "model";
    public static final String KEY_SIMPLE_TYPE = "simpleType";
    public static final String KEY_HIERARCHY = "typeHierarchy";
    public static final String KEY_INTERNAL_TYPE = "internalType";

    Vector elements = new Vector();
    Vector attributes = new Vector();
    Model model;
    SimpleType simpleType;
    HashSet typeHierarchy;
    int internalType;

    public int getType()
    {
	return COMPLEX;
    }

    public void addElement(WmElement element)
    {
	// A declaration with the same name is replaced. The new one goes last.
	WmElement old = getElement(element.getQName());
	if (old != null)
	    elements.removeElement(old);
	elements.addElement(element);
	// Child declarations must see the same schemas as this type.
	if (schemas != null)
	    element.setSchemas(schemas);
    }

    public void addAttribute(WmAttribute attribute)
    {
	// There is no duplicate check; getAttribute returns the first declaration with the name.
	attributes.addElement(attribute);
    }

    /** @return the declaration of the child element named name, or null. */
    public WmElement getElement(QName name)
    {
	for (Enumeration e = elements(); e.hasMoreElements();) {
	    WmElement el = (WmElement)e.nextElement();
	    // Names are compared by identity, so a lookup only succeeds with the same QName instance.
	    if (el.getQName() == name)
		return el;
	}
	return null;
    }

    public Enumeration elements()
    {
	return elements.elements();
    }

    public Enumeration attributes()
    {
	return attributes.elements();
    }

    public WmAttribute[] getAttributes()
    {
	Vector v = new Vector();
	for (Enumeration e = attributes(); e.hasMoreElements();)
	    v.addElement(e.nextElement());
	WmAttribute[] a = new WmAttribute[v.size()];
	v.copyInto(a);
	return a;
    }

    /** @return the attribute declaration named name, or null. */
    public WmAttribute getAttribute(QName name)
    {
	for (Enumeration e = attributes(); e.hasMoreElements();) {
	    WmAttribute a = (WmAttribute)e.nextElement();
	    // The wildcard is skipped even though it sits in the same list.
	    if (!(a instanceof AnyAttribute) && a.getQName() == name)
		return a;
	}
	return null;
    }

    public AnyAttribute getAnyAttribute()
    {
	for (Enumeration e = attributes(); e.hasMoreElements();) {
	    Object a = e.nextElement();
	    if (a instanceof AnyAttribute)
		return (AnyAttribute)a;
	}
	return null;
    }

    public boolean hasAttributes()
    {
	return attributes().hasMoreElements();
    }

    /** Puts the attribute wildcard after the declared attributes. */
    public void rearrageAttributes()
    {
	AnyAttribute any = null;
	// Walking backwards keeps removals from shifting indices not yet visited. When several
	// wildcards exist, only the earliest is put back.
	for (int i = attributes.size() - 1; i >= 0; i--)
	    if (attributes.elementAt(i) instanceof AnyAttribute) {
		any = (AnyAttribute)attributes.elementAt(i);
		attributes.removeElementAt(i);
	    }
	if (any != null)
	    attributes.addElement(any);
    }

    public Model getModel()
    {
	return model;
    }

    public void setModel(Model model)
    {
	this.model = model;
    }

    /** @return the kind of the content model (Model.ANY: any content), mixed unwrapped. */
    public int getContentModelType()
    {
	Model m = getModel();
	if (m == null)
	    return Model.EMPTY;
	// A mixed wrapper with one member reports that member's kind. Mixed any content therefore
	// counts as ANY.
	if (m.getKind() == Model.MIXED && ((ComplexModel)m).getModels().length == 1)
	    return ((ComplexModel)m).getModels()[0].getKind();
	return m.getKind();
    }

    public boolean isMixed()
    {
	return getModel() != null && getModel().getKind() == Model.MIXED;
    }

    /** @return whether a wildcard allows elements or attributes not declared. */
    public boolean isOpen()
    {
	return getAnyAttribute() != null || hasAny(getModel());
    }

    private static boolean hasAny(Model m)
    {
	if (m instanceof Any)
	    return true;
	if (m instanceof ComplexModel) {
	    Model[] c = ((ComplexModel)m).getModels();
	    for (int i = 0; i < c.length; i++)
		if (hasAny(c[i]))
		    return true;
	}
	return false;
    }

    public SimpleType getSimpleType()
    {
	return simpleType;
    }

    public void setSimpleType(SimpleType simpleType)
    {
	this.simpleType = simpleType;
	if (simpleType != null && schemas != null)
	    simpleType.setSchemas(schemas);
    }

    /** @return the QNames of the types this one derives from, nearest last; or null. */
    public HashSet getTypeHeirarchy()
    {
	return typeHierarchy;
    }

    public void setTypeHeirarchy(HashSet typeHierarchy)
    {
	this.typeHierarchy = typeHierarchy;
    }

    public int getInternalType()
    {
	return internalType;
    }

    public void setInternalType(int internalType)
    {
	this.internalType = internalType;
    }

    public void setSchemas(Schema[] schemas)
    {
	// Passing the array already held does nothing, so propagation does not repeat.
	if (this.schemas == schemas)
	    return;
	super.setSchemas(schemas);
	for (Enumeration e = elements(); e.hasMoreElements();)
	    ((WmElement)e.nextElement()).setSchemas(schemas);
	for (Enumeration e = attributes(); e.hasMoreElements();)
	    ((WmAttribute)e.nextElement()).setSchemas(schemas);
	if (simpleType != null)
	    simpleType.setSchemas(schemas);
    }

    public void setOwner(NSSchema owner)
    {
	super.setOwner(owner);
	for (Enumeration e = elements(); e.hasMoreElements();)
	    ((WmElement)e.nextElement()).setOwner(owner);
	for (Enumeration e = attributes(); e.hasMoreElements();)
	    ((WmAttribute)e.nextElement()).setOwner(owner);
    }

    /** @return whether the element named actual fills a particle of element particle. */
    boolean accepts(QName particle, QName actual)
    {
	// Identity, as in getElement.
	return particle == actual;
    }

    /** Collects the names of elements used more than once within this type. */
    public void collectRepeatingQNames(HashSet repeating, NSSchema[] schemas)
    {
	HashSet seen = new HashSet();
	for (Enumeration e = elements(); e.hasMoreElements();) {
	    WmElement child = (WmElement)e.nextElement();
	    if (schemas != null)
		child.setSchemas(schemas);
	    // Each child gets its own fresh set as the last argument, while seen is shared across
	    // children.
	    child.collectRepeatingQNames(seen, repeating, schemas, new HashSet());
	}
    }

    /** @return the record this type becomes, as the content of an element named after it. */
    public NSField createRecord(Builder builder, Context context)
	throws com.wm.util.LocalizedException
    {
	// A temporary element declaration named after this type, in its namespace and owner, carries
	// the type into the record.
	WmElement e = new WmElement(getName());
	e.setNamespaceURI(getTargetNamespace());
	e.setOwner(getOwner());
	e.setSchemas(context.getSchemas());
	e.setType(this);
	return e.createRecord(builder, context);
    }

    /** Checks the attributes, the child elements and the text of node against this type. */
    public void validateContent(ElementNodeBase node, NodeWorkspace ws)
    {
	// Attributes are checked only for full element nodes.
	if (node instanceof ElementNode)
	    checkAttributes((ElementNode)node, this, ws);
	SimpleType st = getSimpleType();
	if (st != null) {
	    // childNames ends with QName.END, so a length above 1 means at least one child element.
	    // That is invalid in simple content.
	    if (ws.childNames != null && ws.childNames.length > 1)
		ws.addError("VV-005", new LocalizedMessage(ValidationMessageBundle.class,
		    ValidationMessageBundle.MESSAGE_INVALID_CONTENT, null, ws.childNames[0].toString()));
	    st.validate(ws.getText(), ws);
	    // Simple content is never matched against the model.
	    return;
	}
	// Non-blank text in element-only content is reported, but the children are still checked.
	if (!isMixed() && ws.getText().trim().length() > 0)
	    ws.addError("VV-007", new LocalizedMessage(ValidationMessageBundle.class,
		ValidationMessageBundle.MESSAGE_TEXT_NOT_ALLOWED, null));
	// ignoreContent or any content skips the child check entirely.
	if (ws.ignoreContent || getContentModelType() == Model.ANY)
	    return;
	// No children leaves just the END marker, so only empty-capable models match.
	QName[] names = ws.childNames == null ? new QName[] { QName.END } : ws.childNames;
	Model m = getModel() == null ? Model.create(Model.EMPTY) : getModel();
	BitSet ends = m.match(names, 0, this);
	// Valid only if a match can stop at the END marker, having consumed every child. Example:
	// children a, b give [a, b, END], so position 2 must be set.
	if (!ends.get(names.length - 1)) {
	    StringBuffer sb = new StringBuffer("(");
	    // The message lists the children without the END marker.
	    for (int i = 0; i < names.length - 1; i++)
		sb.append(i > 0 ? "," : "").append(Model.unwrap(names[i]).getNCName());
	    ws.addError("VV-008", new LocalizedMessage(ValidationMessageBundle.class,
		ValidationMessageBundle.MESSAGE_INVALID_CONTENT, null, sb.append(')').toString()));
	}
    }

    /** Checks the attributes of node against the declarations of ct (none when ct is null). */
    static void checkAttributes(ElementNode node, ComplexType ct, NodeWorkspace ws)
    {
	HashSet present = new HashSet();
	// Every attribute name goes into present, reserved ones included, for the required check
	// below.
	for (Attribute a = node.getFirstAttribute(); a != null; a = a.getNext()) {
	    QName name = QName.create(a.getNamespaceUri(), a.getLocalNameWm());
	    present.add(name);
	    // Reserved names are neither checked against declarations nor reported as undeclared.
	    if (Reserve.current().contains(name))
		continue;
	    WmAttribute decl = ct == null ? null : ct.getAttribute(name);
	    if (decl != null) {
		ContentType t = decl.resolveType();
		if (t != null)
		    t.validate(a.getValue(), ws);
		// A fixed value must match the raw string exactly.
		if (decl.getFixedValue() != null && !decl.getFixedValue().equals(a.getValue()))
		    ws.addError("VV-006", new LocalizedMessage(ValidationMessageBundle.class,
			ValidationMessageBundle.MESSAGE_FIXED_VALUE, null, new Object[] { a.getValue(), decl.getFixedValue() }));
		continue;
	    }
	    // Undeclared attributes pass only through a wildcard that accepts their name.
	    AnyAttribute any = ct == null ? null : ct.getAnyAttribute();
	    if (any == null || !any.accepts(name))
		ws.addError("VV-009", new LocalizedMessage(ValidationMessageBundle.class,
		    ValidationMessageBundle.MESSAGE_UNDECLARED_ATTRIBUTE, null, name.toDisplayString()));
	}
	// Only a null ct skips the required check.
	for (int i = 0; ct != null && i < ct.attributes.size(); i++) {
	    WmAttribute decl = (WmAttribute)ct.attributes.elementAt(i);
	    if (decl.isRequired() && !present.contains(decl.getQName()))
		ws.addError("VV-010", new LocalizedMessage(ValidationMessageBundle.class,
		    ValidationMessageBundle.MESSAGE_MISSING_ATTRIBUTE, null, decl.getName()));
	}
    }

    public Values getValues()
    {
	return Values.use(getAsData());
    }

    public IData getAsData()
    {
	IData d = IDataFactory.create();
	IDataCursor c = d.getCursor();
	// The kind is stored as a string. ContentTypeFactory reads it back to choose the class.
	c.insertAfter(KEY_CONTENTTYPE, String.valueOf(COMPLEX));
	c.insertAfter(KEY_NAME, name);
	if (targetNS != null)
	    c.insertAfter(KEY_TARGETNS, targetNS);
	IData[] el = new IData[elements.size()];
	for (int i = 0; i < el.length; i++)
	    el[i] = ((WmElement)elements.elementAt(i)).getAsData();
	c.insertAfter(KEY_ELEMENTS, el);
	IData[] at = new IData[attributes.size()];
	for (int i = 0; i < at.length; i++)
	    at[i] = ((WmAttribute)attributes.elementAt(i)).getAsData();
	c.insertAfter(KEY_ATTRIBUTES, at);
	if (model != null)
	    c.insertAfter(KEY_MODEL, model.getAsData());
	if (simpleType != null)
	    c.insertAfter(KEY_SIMPLE_TYPE, simpleType.getAsData());
	if (typeHierarchy != null) {
	    Object[] h = typeHierarchy.toArray();
	    IData[] hd = new IData[h.length];
	    for (int i = 0; i < h.length; i++)
		hd[i] = ((QName)h[i]).getAsData();
	    c.insertAfter(KEY_HIERARCHY, hd);
	}
	// Zero is omitted. setFromData reads it back with a default of 0, so it round-trips.
	if (internalType != 0)
	    c.insertAfter(KEY_INTERNAL_TYPE, String.valueOf(internalType));
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	IDataCursor c = d.getCursor();
	name = IDataUtil.getString(c, KEY_NAME);
	targetNS = IDataUtil.getString(c, KEY_TARGETNS);
	elements = new Vector();
	IData[] el = IDataUtil.getIDataArray(c, KEY_ELEMENTS);
	for (int i = 0; el != null && i < el.length; i++)
	    elements.addElement(WmElement.create(null, el[i]));
	attributes = new Vector();
	IData[] at = IDataUtil.getIDataArray(c, KEY_ATTRIBUTES);
	for (int i = 0; at != null && i < at.length; i++)
	    attributes.addElement(WmAttribute.create(null, at[i]));
	// Without a model key the model becomes null, which validateContent treats as empty.
	model = Model.create(IDataUtil.getIData(c, KEY_MODEL));
	IData st = IDataUtil.getIData(c, KEY_SIMPLE_TYPE);
	simpleType = st == null ? null : DatatypeFactory.create(null, st);
	IData[] hd = IDataUtil.getIDataArray(c, KEY_HIERARCHY);
	typeHierarchy = null;
	if (hd != null) {
	    typeHierarchy = new HashSet();
	    for (int i = 0; i < hd.length; i++)
		typeHierarchy.add(QName.create(hd[i]));
	}
	internalType = IDataUtil.getInt(c, KEY_INTERNAL_TYPE, 0);
	c.destroy();
    }

    public boolean validate(String value, Object workspace)
    {
	SimpleType st = getSimpleType();
	// With no simple type, any value passes.
	return st == null || st.validate(value, workspace);
    }
}
