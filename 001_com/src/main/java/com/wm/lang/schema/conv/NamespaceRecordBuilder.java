package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Flat;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmTag;

import java.util.HashSet;

/**
 * Builds a document type of its own in the namespace (named by the context's record name) for a
 * declaration, and references to such document types.
 */
public class NamespaceRecordBuilder extends BuilderImpl
{
    /** the names of the document types being built, to refer to them from within themselves */
    private final HashSet documents = new HashSet();

    public NSField build(WmTag tag, Context context)
    {
	NSName name = NSName.create(context.getInterfaceName(), context.getRecordName());
	// The same document type is already being built: a scalar reference to it ends the recursion.
	if (!documents.add(name)) {
	    NSRecordRef self = new NSRecordRef(context.getNamespace(), fieldName(tag, context), name, NSField.DIM_SCALAR);
	    self.setNSName(name);
	    return self;
	}
	Flat outer = context.getCurrentFlatModel();
	// The types in progress are saved and replaced by an empty set, so this document type may use
	// types its users are made of; the finally block restores them.
	Object open = BuilderImpl.building.get();
	try {
	    // a document type of its own may use the types its users are made of
	    BuilderImpl.building.set(new java.util.HashSet());
	    // The document type itself is scalar and required; the user's particle does not apply to
	    // it.
	    context.setCurrentFlatModel(null);
	    NSField f = Converter.CONTRACTOR.build(tag, context);
	    if (f instanceof NSRecord)
		customize(tag, (NSRecord)f, context, name);
	    return f;
	} finally {
	    BuilderImpl.building.set(open);
	    context.setCurrentFlatModel(outer);
	    // Released so a later, separate build of this name makes the document type again.
	    documents.remove(name);
	}
    }

    /** Makes record the document type named by the context's record name. */
    void customize(WmTag tag, NSRecord record, Context context)
    {
	customize(tag, record, context, NSName.create(context.getInterfaceName(), context.getRecordName()));
    }

    private void customize(WmTag tag, NSRecord record, Context context, NSName name)
    {
	record.setNSName(name);
	record.setPackage(context.getNSPackage());
	record.setDimensions(NSField.DIM_SCALAR);
	record.setOptional(false);
	context.addNamespaceRecord(record);
	context.resetCreatingRemoteRecord();
    }

    /** @return the name of the field for tag. */
    String computeName(WmTag tag, Context context)
    {
	return fieldName(tag, context);
    }

    /** @return a node name for the document type of tag: its local name, prefixed for a namespace. */
    String computeNamespaceName(WmTag tag, Context context)
    {
	String prefix = tag.getNamespaceURI() == null ? null : context.resolveURIReferenceToPrefix(tag.getNamespaceURI());
	// For example, "my-item.v2" with prefix "tns" gives "tns_my_item_v2".
	String local = tag.getName().replace('.', '_').replace('-', '_');
	return (prefix == null || prefix.length() == 0) ? local : prefix + "_" + local;
    }

    NSRecordRef createRecordRef(Namespace ns, WmTag tag, String name, NSRecord target)
    {
	return new NSRecordRef(ns, name, target, NSField.DIM_SCALAR);
    }

    void applyFlatModel(NSRecordRef ref, Context context)
    {
	Flat flat = context.getCurrentFlatModel();
	if (flat != null) {
	    ref.setDimensions(flat.getDimension());
	    ref.setOptional(flat.isOptional());
	}
    }

    void applyNillable(WmTag tag, NSRecordRef ref)
    {
	// Attributes are never nillable.
	ref.setNillable(tag instanceof WmElement && ((WmElement)tag).isNullable());
    }
}
