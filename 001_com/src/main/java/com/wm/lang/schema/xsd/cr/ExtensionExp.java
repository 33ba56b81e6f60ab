package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Sequence;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Vector;

/**
 * Translates an xsd extension. While a complex type is being built, it merges the base type's
 * models, elements, attributes and type hierarchy with the local derivation into the parent space.
 */
public class ExtensionExp extends Expression {
	
	public ExtensionExp() {
		super();
	}
	
	public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException {
		if (workspace.isCreatingComplexType()) {
			translateC(node, workspace, parentSpace, baseIdentifier);
		}
		else {
			translateS(node, workspace, parentSpace, baseIdentifier);
		}
	}
	
	private void translateS(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException {
		// TBD.
	}
	
	private void translateC(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException {
		String base = node.getAttributeValue(null, BASE);
		Space localSpace = new Space();
		Space baseSpace = new Space();
	
		// process the base attribute first if there is one since we would need its value
		// to build the model on the complex type on, we would need to augment it with
		// other values.
		if (base != null) {
			// The base goes into its own space first. Its models can then precede the local ones,
			// and its attribute wildcard can be combined with the local one.
			processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
		}
		// we would need to handle the local definition next
		super.translate(node, workspace, localSpace, baseIdentifier);
	
		// now we would need to copy over all the properties into the parent's space.
	
		// handle the mixed
		if (localSpace.elements.isEmpty() && !baseSpace.elements.isEmpty()) {
			// The base's mixed setting passes to the parent only when the extension adds no
			// elements of its own.
			parentSpace.mixed = baseSpace.mixed;
		}
	
		if (!localSpace.elements.isEmpty() && !localSpace.elements.isEmpty()) {
			// we will create a top level sequence(global) and add the
			// base sequences and my sequence(local)
			Sequence sm = (Sequence) Sequence.createSequence(1, 1);
			int size = baseSpace.models.size();
			for (int i=0; i<size; i++) {
				sm.addModel((Model)baseSpace.models.elementAt(i));
			}
			int size1 = localSpace.models.size();
			for (int i=0; i<size1; i++) {
				sm.addModel((Model)localSpace.models.elementAt(i));
			}
	
			parentSpace.models.addElement(sm);
		}
		else {
			copy(baseSpace.models, parentSpace.models);
			copy(localSpace.models, parentSpace.models);
		}
	
		copy(baseSpace.elements, parentSpace.elements);
		copy(localSpace.elements, parentSpace.elements);
	
		// process the attributes from this
		Vector lAttrs = localSpace.attributes;
		Vector bAttrs = baseSpace.attributes;
	
		// identify the anyTypes
		AnyAttribute lAnyAttr = null, bAnyAttr = null;
	
		// Only the wildcard found by lookup is taken out of each list, so the merged attributes
		// hold a single anyAttribute added after the ordinary ones.
		int index = lookup(lAttrs, ANY_ATTRIBUTE);
		if (index >= 0) {
			lAnyAttr = (AnyAttribute) lAttrs.elementAt(index);
			lAttrs.removeElementAt(index);
		}
		index = lookup(bAttrs, ANY_ATTRIBUTE);
		if (index >= 0) {
			bAnyAttr = (AnyAttribute) bAttrs.elementAt(index);
			bAttrs.removeElementAt(index);
		}
	
		// deal with the first part of the anyAttribute
		if (lAnyAttr != null && bAnyAttr == null) {
			lAttrs.addElement(lAnyAttr);
		}
		if (lAnyAttr == null && bAnyAttr != null) {
			bAttrs.addElement(bAnyAttr);
		}
		// When both sides declare a wildcard, the base wildcard is changed in place to the
		// combined result and the local one is dropped.
		if (lAnyAttr != null && bAnyAttr != null) {
			// tricker to handle
			applyExtension(bAnyAttr, lAnyAttr, node, workspace, baseIdentifier);
			bAttrs.addElement(bAnyAttr);
		}
	
		// copy over the attributes to the parent Space.
		copy(bAttrs, parentSpace.attributes);
		copy(lAttrs, parentSpace.attributes);
	
		// now set the right simpleType from the baseType
		copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);
		// The parent's simple type comes from the base only, never from local content.
		parentSpace.put(baseSpace.getType());
	}
	
	private void processBaseDefinition(String base, ElementNode node, XSDWorkspace workspace, Space space, String baseIdentifier) throws WMDocumentException {
		QName baseQName = computeQName(base, node, workspace, baseIdentifier);
	
		// we generate a complex type upon a simple type or we generate the inner model of a complex type.
		Type type = (Type)workspace.types.get(baseQName);
	
		// its a simple type or a built in
		if ((type != null && type.getAbstractionType() == ContentType.SIMPLE)
		|| BuiltIns.current().containsKey(baseQName)) {
			Name nsuri = node.getNamespaceUri();
			space.put(DatatypeFactory.createReference(nsuri, baseQName));
			space.typeHeirarchy.add(baseQName);
		}
		// its a full blown complexType
		else if (type != null && type.getAbstractionType() == ContentType.COMPLEX) {
			// we need the definition, it is not just the model.
			ElementNode typeNode = type.getDefinition();
			// The base definition is translated with its own schema as current, so namespace and
			// form defaults come from the schema that declared it. pushCurrent and popCurrent must
			// stay paired around it.
			workspace.pushCurrent(typeNode);
			super.translate(typeNode, workspace, space, baseIdentifier);
			space.mixed = retrieveMixed(typeNode);
			workspace.popCurrent();
			space.typeHeirarchy.add(baseQName);
		}
		else {
			workspace.addError(baseIdentifier, getSource(node), "XSDC-005", new LocalizedMessage(
						XSDCompilerMessageBundle.class,
						XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION, null));
		}
	}
	
	/**
	 * These are the actions for combining attribute wildcards. ACTION is indexed by [base
	 * qualifier][derived qualifier], each 0 to 2, where 0 means any namespace. Any other qualifier
	 * throws ArrayIndexOutOfBoundsException. For example, base 2 with derived 2 gives PLUS, so
	 * base URIs {a} and derived {b} become {a, b}.
	 */
	static final int ANY        = 0;
	static final int PLUS       = 1;
	static final int PASS_IF_1  = 2;
	static final int PASS_IF_2  = 3;
	static final int PASS_IF_3  = 4;
	
	static final int[][] ACTION = {{ANY,ANY,ANY},{ANY,PASS_IF_1,PASS_IF_2},{ANY,PASS_IF_3,PLUS}};
	
	void applyExtension(AnyAttribute base, AnyAttribute derived, ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
		Any baseModel = base.getModel();
		Any derivedModel = derived.getModel();
		int baseQualifier = baseModel.getQualifier();
		int derivedQualifier = derivedModel.getQualifier();
	
		HashSet baseUris = baseModel.getURIs();
		HashSet derivedUris = derivedModel.getURIs();
	
		Iterator it = null;
		int baseProcessContents = baseModel.getProcessContents();
	
		// The derived processContents and qualifier are applied before the switch; each case may
		// then change the URIs or the qualifier again.
		baseModel.setProcessContents(derivedModel.getProcessContents());
		baseModel.setQualifier(derivedQualifier);
	
		Object[] items;
		switch (ACTION[baseQualifier][derivedQualifier]) {
			case ANY: {
				baseModel.setURIs(new HashSet());
				baseModel.setQualifier(Any.QUALIFIER_ANY);
				break;
			}
			case PLUS: {
				// add everything to the base
				it = derivedUris.iterator();
				for (int i=0; it.hasNext(); i++) {
					baseUris.add(it.next());
				}
				baseModel.setURIs(baseUris);
				break;
			}
			case PASS_IF_1: {
				// compare the HashSets of namespaces
				// these two can only exist if the value of the set is the same.
				items = derivedUris.toArray();
				// The sets match only when they have the same size and every derived URI is in the
				// base set. Each missing URI adds its own XSDC-015 error.
				if (baseUris.size() != derivedUris.size()) {
					workspace.addError(baseIdentifier, getSource(node), "XSDC-015", new LocalizedMessage(
						XSDCompilerMessageBundle.class,
						XSDCompilerMessageBundle.MESSAGE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION, null));
				}
				else {
					for (int i=0; i<items.length; i++) {
						if (!baseUris.contains(items[i])) {
							workspace.addError(baseIdentifier, getSource(node), "XSDC-015", new LocalizedMessage(
										XSDCompilerMessageBundle.class,
										XSDCompilerMessageBundle.MESSAGE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION, null));
			
						}
					}
				}
				break;
			}
			case PASS_IF_2: {
				// if the sets share a namespace, make the base namespace set empty
				// with the qualifier ANY; the base qualifier and processContents are restored afterwards.
				items = derivedUris.toArray();
				for (int i=0; i<items.length; i++) {
					if (baseUris.contains(items[i])) {
						baseModel.setURIs(new HashSet());
						baseModel.setQualifier(Any.QUALIFIER_ANY);  // ANY
						break;
					}
				}
				baseModel.setProcessContents(baseProcessContents);
				baseModel.setQualifier(baseQualifier);
				break;
			}
			case PASS_IF_3: {
				// if a namespace of the base set is also in the derived set, make the
				// base namespace set empty with the qualifier ANY; if not then
				// adopt the derived model.
				items = baseUris.toArray();
				boolean hasIntersect = false;
				for (int i=0; i<items.length; i++) {
					if (derivedUris.contains(items[i])) {
						baseModel.setURIs(new HashSet());
						baseModel.setQualifier(Any.QUALIFIER_ANY);
						hasIntersect = true;
						break;
					}
				}
				// With no shared namespace, the whole derived model replaces the base model.
				if (!hasIntersect) {
					base.setModel(derivedModel);
				}
			}
		}
	}
}
