package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Flat;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.xsd.Expression;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * What the builders share: field names from declarations, the dimension from the particle, and
 * the making of a record from a complex type.
 */
public abstract class BuilderImpl
    implements Builder
{
    static final String STAR_BODY = "*body";

    /**
     * Null when this builder does all the work itself.
     */
    Builder usingBuilder;
    /** the complex types whose records are being built, to stop at a type within itself */
    static final ThreadLocal building = ThreadLocal.withInitial(java.util.HashSet::new);

    public void setUsingBuilder(Builder builder)
    {
	usingBuilder = builder;
    }

    /** @return the kind of field for content of the type named name: object for anyType. */
    public static int xsdTypeToFieldType(QName name)
    {
	// Only anyType gives an object field; every other type, built-in or not, gives a string.
	return Expression.ANY_TYPE_NAMES.contains(name) ? NSField.FIELD_OBJECT : NSField.FIELD_STRING;
    }

    /** @return the field name of tag: prefix:local for a namespace with a prefix, "@" for attributes. */
    static String fieldName(WmTag tag, Context context)
    {
	String name = tag.getName();
	// Decoded before the prefix is added, so the prefix is never decoded.
	if (context.useNCNameDecoder())
	    name = NCName.decode(name);
	String uri = tag.getNamespaceURI();
	if (uri != null) {
	    String prefix = context.resolveURIReferenceToPrefix(uri);
	    // An empty prefix leaves the name bare; only prefixes actually put into names are recorded
	    // as used.
	    if (prefix != null && prefix.length() > 0) {
		context.addUsedPrefixURIPair(prefix, uri);
		name = prefix + ":" + name;
	    }
	}
	// For example, attribute prefix "@", namespace prefix "tns" and name "a" give "@tns:a".
	return tag instanceof WmAttribute ? context.getAttributePrefix() + name : name;
    }

    /** Gives field the dimension, optionality, nillability and namespace of tag. */
    static void apply(NSField field, WmTag tag, Context context)
    {
	Flat flat = context.getCurrentFlatModel();
	// With no flat model, as for a document type of its own, the field keeps its constructor
	// dimension and optionality.
	if (flat != null) {
	    field.setDimensions(flat.getDimension());
	    field.setOptional(flat.isOptional());
	}
	if (tag instanceof WmElement)
	    field.setNillable(((WmElement)tag).isNullable());
	if (tag.getNamespaceURI() != null)
	    field.setXmlNamespace(Name.create(tag.getNamespaceURI()));
    }

    /**
     * @return the record for the complex content of tag: its attributes, the text as *body when
     *         starBody is set, then one field per child element in the order of the model
     */
    static NSRecord record(WmTag tag, Context context, boolean closed, boolean starBody)
    {
	NSRecord rec = new NSRecord(context.getNamespace(), fieldName(tag, context), NSField.DIM_SCALAR);
	apply(rec, tag, context);
	rec.setClosed(closed);
	ContentType t = tag.resolveType();
	if (!(t instanceof ComplexType))
	    return rec;
	ComplexType ct = (ComplexType)t;
	for (Enumeration e = ct.attributes(); e.hasMoreElements();) {
	    WmAttribute a = (WmAttribute)e.nextElement();
	    // Wildcard attributes get no field.
	    if (a instanceof AnyAttribute)
		continue;
	    NSField f = new NSField(context.getNamespace(), fieldName(a, context), NSField.FIELD_STRING, NSField.DIM_SCALAR);
	    f.setOptional(!a.isRequired());
	    if (a.getType() != null)
		f.setContentType(a.getType());
	    rec.addField(f);
	}
	if (starBody) {
	    NSField body = new NSField(context.getNamespace(), STAR_BODY, NSField.FIELD_STRING, NSField.DIM_SCALAR);
	    // Text is optional only in mixed content; simple content requires it.
	    body.setOptional(ct.isMixed());
	    if (ct.getSimpleType() != null)
		body.setContentType(ct.getSimpleType());
	    rec.addField(body);
	}
	java.util.HashSet open = (java.util.HashSet)building.get();
	// A type met again inside its own record on this thread throws instead of recursing without
	// end.
	if (!open.add(ct))
	    throw new IllegalStateException("content type " + ct.getName() + " contains itself");
	// children replaces the current flat model for each particle; the caller's model is restored
	// and the type released even when building fails.
	Flat outer = context.getCurrentFlatModel();
	try {
	    children(ct, ct.getModel(), 1, 1, false, rec, new HashMap(), context);
	} finally {
	    context.setCurrentFlatModel(outer);
	    open.remove(ct);
	}
	return rec;
    }

    /** Adds the fields of the element particles in m; min/max are the enclosing occurrences. */
    private static void children(ComplexType ct, Model m, int min, int max, boolean inChoice,
				 NSRecord rec, HashMap made, Context context)
    {
	if (m == null)
	    return;
	// Occurrences multiply through nesting: a sequence 2..3 holding an element 1..2 gives 2..6,
	// and any unbounded (-1) stays -1.
	int mMin = min * m.getMinOccurs();
	int mMax = (max < 0 || m.getMaxOccurs() < 0) ? -1 : max * m.getMaxOccurs();
	// Any branch of a choice may be absent, so its minimum is 0.
	if (inChoice)
	    mMin = 0;
	if (m instanceof ComplexModel) {
	    Model[] c = ((ComplexModel)m).getModels();
	    boolean choice = m.getKind() == Model.CHOICE;
	    for (int i = 0; i < c.length; i++)
		children(ct, c[i], mMin, mMax, choice, rec, made, context);
	    return;
	}
	if (m.getKind() != Model.ELEMENT)
	    return;
	// An element named twice in the model gets one field, made at least an array.
	NSField old = (NSField)made.get(m.getElement());
	if (old != null) {
	    old.setDimensions(Math.max(old.getDimensions(), NSField.DIM_ARRAY));
	    return;
	}
	WmElement decl = ct.getElement(m.getElement());
	// A particle whose element is not declared in the type adds no field.
	if (decl == null)
	    return;
	context.setCurrentFlatModel(new Flat(mMin, mMax));
	NSField f = Converter.CONTRACTOR.build(decl, context);
	if (f != null) {
	    made.put(m.getElement(), f);
	    rec.addField(f);
	}
    }
}
