package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.util.Name;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Holds the per-compile lookup tables and two stacks. The state stack names the construct being
 * built. The top of the infoset stack supplies the current target namespace and form defaults.
 */
public class XSDWorkspace extends CompilerWorkspace {

	// the schemas handled by this workspace
	SchemaInfoset[] siss;
	
	private final static boolean debug = false;
	public Hashtable elementDecls = new Hashtable(11);
	public HashSet attributeNames = new HashSet(11);
	public Hashtable attrGroups = new Hashtable(11);
	public Hashtable modelGroups = new Hashtable(11);
	public Hashtable types = new Hashtable(11);
	
	public String targetNS;
	public boolean attributeFormDefaultQualified;
	public boolean elementFormDefaultQualified;
	
	Stack _state = new Stack();
	Stack _sissStack = new Stack();
	
	XSDWorkspace() {
		super();
	}
	
	/**
	 * Each setState must be paired with one reset. States nest, so the enclosing construct's state
	 * is current again once the inner one is done.
	 */
	public void setState (Integer state) {
		_state.push(state);
	}
	
	public void reset() {
		if (!_state.empty()) {
			_state.pop();
		}
	}
	
	/**
	 * With nothing pushed this returns State.UNKNOWN instead of failing, so every isCreating check
	 * is false.
	 */
	public Integer getState() {
		if (!_state.empty()) {
			return (Integer) _state.peek();
		}
		return State.UNKNOWN;
	}
	
	/**
	 * This compares with ==, so it matches only when the pushed Integer is the same object as the
	 * State constant.
	 */
	public boolean isCreatingAttributeGroup() {
		return getState() == State.CREATING_ATTRIBUTEGROUP;
	}
	
	public boolean isCreatingModelGroup() {
		return getState() == State.CREATING_MODELGROUP;
	}
	
	public boolean isCreatingComplexType() {
		return getState() == State.CREATING_COMPLEXTYPE;
	}
	
	public boolean isCreatingSimpleType() {
		return getState() == State.CREATING_SIMPLETYPE;
	}
	
	public Facets facets = new Facets();
	public Schema cSchema;
	int _currentIndex = 1;
	
	void setupSchema(String targetNS) {
		// A null target namespace is stored under "$$NULL" so it can share the uriSchemaPairs
		// table. That key is never set as a schema's target namespace.
		String tns = (targetNS!=null) ? targetNS : "$$NULL";
		// the ns value and package to load the schema should have been
		// set so that we are ready to set up.
		cSchema = (Schema) uriSchemaPairs.get(tns);
		// There is one schema per target namespace. A later call with the same namespace reuses
		// the cached schema and does not advance the name index.
		if (cSchema  == null) {
			if (createTransientSchemas) {
				cSchema = NSSchema.createTransientSchema(ns, pkg, computeName());
			}
			else {
				cSchema = NSSchema.create(ns, pkg, computeName());
			}
			try {
				if (!tns.equals("$$NULL")) {
					cSchema.setTargetNamespace(tns);
				}
			}
			catch (TNSException ex) {
				// cannot possibly get here
			}
			uriSchemaPairs.put(tns, cSchema);
		}
	}
	
	NSName computeName() {
		// this method returns a NSName based on the b2b syntax and
		// the other info that we found earlier.  This name would be
		// used to create the NSSchema.
		//
		// if the b2bQName is not set, no name is returned.
		if (b2bQName == null) {
			return null;
		}
		
		// For a b2bQName whose text is X, the first schema is named X, the second X_2 and the
		// third X_3.
		NSName name = (_currentIndex == 1)
			? b2bQName
			: NSName.create(b2bQName.toString() + "_" + _currentIndex);
			
		// advance the index so that next time we have the right name.
		_currentIndex++;

		return name;
	}
	
	NSDeclCollecter _nsDeclCollecter = new NSDeclCollecter();
	
	void registerNSDecl(String uriReference, String prefix) {
		_nsDeclCollecter.put(uriReference, prefix);
	}
	
	void registerNSDecl(String uri, ElementNode node) {
		// Only the first registration of a URI is kept; later nodes using the same URI are
		// skipped.
		if (uri != null && !_nsDeclCollecter.containsKey(uri)) {
			// build up the nsDecl Collecter
			Name anURI = Name.create(uri);
			NamespaceDecl decl = node.lookUpInScopeNSDeclByURI(anURI);
			String sPrefix = null;
			if (decl != null) {
				Name p = decl.getPrefixWm();
				sPrefix = (p != null) ? p.toString() : null;
			}
			// set it on the collecter
			registerNSDecl(uri, sPrefix);
		}
	}

	protected IData createURIReferencePrefixPairs() {
		return _nsDeclCollecter.getIData();
	}
	
	public String getCurrentTargetNamespace() {
		return (hasValidCurrent())
			? getCurrent().getTargetNamespace()
			: null;	
	}
	
	public boolean getCurrentAttributeFormDefaultQualified() {		
		return (hasValidCurrent())
			? getCurrent().getAttributeFormDefaultQualified()
			: false;
	}
	
	public boolean getCurrentElementFormDefaultQualified() {
		return (hasValidCurrent())
			? getCurrent().getElementFormDefaultQualified()
			: false;
	}
	
	public void pushCurrent(SchemaInfoset siss) {
		if (siss == null ) return;
		_sissStack.push(siss);
	}
	
	/**
	 * siss must be set before this is called. It pushes the infoset whose schema element is the
	 * node or its parent. If none matches, nothing is pushed, while popCurrent still pops whatever
	 * is on top.
	 */
	public void pushCurrent(ElementNode node) {
		if (node == null ) return;
		Node parent = node.getParent();
		for (int i = 0; i < siss.length; i++) {
			if (parent == siss[i].getSchema() || node == siss[i].getSchema()) {
				_sissStack.push(siss[i]);
				break;
			}
		}
	}
	
	/**
	 * Popping an empty stack is ignored.
	 */
	public void popCurrent() {
		if (hasValidCurrent()) {
			_sissStack.pop();
		}
	}
	
	private SchemaInfoset getCurrent() {
		return (hasValidCurrent())
			? (SchemaInfoset) _sissStack.peek()
			: null;		
	}
	
	private boolean hasValidCurrent() {
		return !_sissStack.empty();
	}
	
}
