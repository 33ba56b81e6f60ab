/*
 * Translates an XSD complexType element into a ComplexType and registers it through the inherited
 * addType. translate pushes CREATING_COMPLEXTYPE onto the workspace state stack, collects the
 * content into a fresh local Space, builds a WmComplexType from that Space's elements, attributes
 * and first model, and then pops the state with reset. prepare runs the same translation early,
 * but only while the workspace is building a model group. useWsdlArrayType turns an attribute
 * whose default value holds a WSDL arrayType into an extra element typed by the array's item type.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Sequence;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.soap.coder.ArrayType;
import com.wm.soap.coder.ArrayTypeParser;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.XMLUtils;

import java.util.Vector;

public class ComplexTypeExp extends TypeExp {
	
	final static boolean _debug = false;
	
	public ComplexTypeExp() {
		super.setBaseIdentifier("complexType");
	}
	
	public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException {
		if (workspace.isCreatingModelGroup()) {
			translate(node, workspace, parentSpace, baseIdentifier);
		}
	}
	
	public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException {
		spitOut(node, workspace);
		// The state must be pushed before the children are translated, because a nested extension
		// checks isCreatingComplexType to pick its complex-content path.
		workspace.setState(State.CREATING_COMPLEXTYPE);
		Space localSpace = new Space();
		ComplexType type = createComplexType(node, workspace, localSpace, baseIdentifier);
		type.rearrageAttributes();
		addType(type, node, workspace, localSpace, parentSpace, baseIdentifier);
		workspace.reset();
	}
	
	void customize(Type type) {
		// mark the type in the type lookup as complex.
		type.setAbstractionType(ContentType.COMPLEX);
	}

	private ComplexType createComplexType(ElementNode node, XSDWorkspace workspace, Space space, String baseIdentifier) throws WMDocumentException {
		// determine if the content contains textual data.
		boolean mixed = retrieveMixed(node);
	
		// A child element means there is real content, so the inherited translation fills the
		// local Space from it. An empty complexType gets the default model instead.
		if (XMLUtils.getFirstChildElement(node) != null) {
			super.translate(node, workspace, space, baseIdentifier);
		}
		else {
			// no content: default to a sequence holding an optional, unbounded wildcard
			Sequence defaultMod = (Sequence) Model.create(Model.SEQUENCE);
			Model anyModel = Model.create(0, -1, Model.ANY);
			defaultMod.addModel(anyModel);
			space.models.addElement(defaultMod);
		}
	
		return createComplexType(space, node, workspace, baseIdentifier, mixed);
	}
	
	private ComplexType createComplexType(Space space, ElementNode node, XSDWorkspace workspace, String baseIdentifier, boolean mixed) throws WMDocumentException {
		Vector elements = space.elements;
		Vector models = space.models;
		Vector attributes = space.attributes;
		ComplexType type = new WmComplexType();
	
		int size = elements.size();
		for (int i=0; i<size; i++) {
			type.addElement((WmElement)elements.elementAt(i));
		}
		
		int size1 = attributes.size();
		for (int i=0; i<size1; i++) {
			WmAttribute attr = (WmAttribute)attributes.elementAt(i);
			type.addAttribute(attr);
			// Each such attribute also contributes a linked element, added right after the
			// attribute itself.
			if (attr.useWsdlArrayType()) {
				WmElement link = useWsdlArrayType(attr, node, workspace, baseIdentifier);
				type.addElement(link);
			}
		}
	
		// only the first model is used.
		Model model = models.size() > 0 ? (Model) models.elementAt(0) : Model.create(Model.EMPTY);
	
		// The mixed flag comes either from this node or from an extension's base type through
		// space.mixed. Either way, the chosen model is wrapped inside a MIXED model rather than
		// replaced by it.
		if (mixed || space.mixed) {
			ComplexModel cm = (ComplexModel)Model.create(Model.MIXED);
			cm.addModel(model);
			model = cm;
		}
	
		type.setModel(model);
		// The Space's type is the simple type that an extension of a simple or built-in base
		// stored there. The cast requires it to be a SimpleType.
		type.setSimpleType((SimpleType)space.getType());
		return type;
	}
	
	WmElement useWsdlArrayType(WmAttribute attr, ElementNode node, XSDWorkspace workspace, String baseid) throws WMDocumentException {
		// just to use the code bits from the element class
		Name nsuri = null;
		QName computedQName = null;
		String ncName = null, type = null, abstrat = null, equivClass = null, form = null;
		String nullable = null, defaultValue = null, fixedValue = null, baseIdentifier = null;
		ElementNode typeNode = null;
		Type typeDef = null;
	
		// The attribute's default value is parsed as an array declaration, and only its item type
		// is used afterward.
		ArrayType at = ArrayTypeParser.parseDeclaration(null, attr.getDefaultValue(), node);
		QName qn = at.getItemType();
		// A built-in or any-type item needs no definition node, so its namespace and local name
		// are taken straight from the QName.
		if (BuiltIns.current().containsKey(qn) || ANY_TYPE_NAMES.contains(qn)) {
			// we do not need to reference it since it exists already.
			computedQName = qn;
			nsuri = qn.getNamespaceName();
			ncName = qn.getNCName();
			defaultValue = attr.getDefaultValue();
		} else {
			// If the item type is not found among the workspace's types, every property stays
			// null, and control falls through to the error branch below.
			typeDef = (Type)workspace.types.get(qn);
			if (typeDef != null) {
				typeNode = typeDef.getDefinition();
	
				baseIdentifier = createIdentifier(typeNode);
	
				// extract all the info
				ncName = typeNode.getAttributeValue(null, NAME);
				type = typeNode.getAttributeValue(null, TYPE);
				abstrat = typeNode.getAttributeValue(null, ABSTRACT);
				equivClass = null;
				form = typeNode.getAttributeValue(null, FORM);
				nullable = null;
				defaultValue = attr.getDefaultValue();
				fixedValue = typeNode.getAttributeValue(null, FIXED);
	
				nsuri = typeNode.getNamespaceUri();
	
				// now determine how we should create the elements
				// first set the type info
				computedQName = typeDef.getName();
				Name ns = computedQName.getNamespaceName();
				// The comparison is by reference. When the type sits in the default namespace,
				// that namespace is dropped so the reference uses only the local name.
				if (ns == XSDCompiler.WEBM_DEFAULT_NAMESPACE) {
					computedQName = QName.create(null, computedQName.getLocalName());
				}
			}
		}
	
		// now create this element
		WmElement element = new WmElement(ncName);
	
		// suck out all the properties that we can and modify the local state
		// as we go.
		if (abstrat != null) {
			if (abstrat.equals("true")) {
				element.setAbstract(true);
			}
		}
	
		element.setDefaultValue(defaultValue);
		element.setFixedValue(fixedValue);
	
		if (nsuri != null) {
			element.setNamespaceURI(nsuri.toString());
		}
	
		// decide whether it ends up being a ref or a value element type.
		ContentType ct = null;
		// A complex definition or an any-type becomes a complex-type reference. Simple definitions
		// and built-ins become datatype references.
		if (typeDef != null) {
			if (typeDef.getAbstractionType() == ContentType.COMPLEX) {
				ct = new WmComplexTypeRef(null, computedQName);
			}
			else {
				ct = DatatypeFactory.createReference(nsuri, computedQName);
			}
		}
		// something not available to us
		else if (computedQName != null && BuiltIns.current().containsKey(computedQName)) {
			ct = DatatypeFactory.createReference(nsuri, computedQName);
		}
		else if (computedQName != null && ANY_TYPE_NAMES.contains(computedQName)) {
			ct = new WmComplexTypeRef(null, computedQName);
		}
		// we have no choice but to signal back an error
		else {
			// This branch is reached only when the item type is unknown. ct stays null, so the
			// returned element carries no type.
			workspace.addError(baseIdentifier, getSource(typeNode), "XSDC-003", 
					new LocalizedMessage(
						XSDCompilerMessageBundle.class,
						XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
						""));
		}
		element.setType(ct);
	
		// these are properties on an element instance
		if (nullable != null) {
			if (nullable.equals("true")) {
				element.setNullable(true);
			}
		}
	
		return element;
	}
}
