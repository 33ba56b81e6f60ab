package com.wm.lang.schema.xsd;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;

import java.util.StringTokenizer;

/**
 * any and anyAttribute: wildcards for elements and attributes of the namespaces named.
 */
public class AnyExp extends Expression
{
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String id)
    {
	// Outside a type, with no enclosing space, nothing is produced.
	if (parentSpace == null)
	    return;
	boolean attribute = "anyAttribute".equals(node.getLocalName());
	// anyAttribute has no occurrence attributes, so it gets 0 to -1.
	Any any = (Any)Model.create(attribute ? 0 : occurs(node, MIN_OCCURS), attribute ? -1 : occurs(node, MAX_OCCURS), Model.ANY);
	String pc = node.getAttributeValue(null, PROCESS_CONTENTS);
	// An absent or unknown processContents means strict.
	any.setProcessContents("skip".equals(pc) ? Any.SKIP : "lax".equals(pc) ? Any.LAX : Any.STRICT);
	String ns = node.getAttributeValue(null, NAMESPACE);
	String tns = workspace.getCurrentTargetNamespace();
	HashSet uris = new HashSet();
	// An absent namespace attribute means ##any.
	if (ns == null || ns.trim().equals("##any")) {
	    any.setQualifier(Any.QUALIFIER_ANY);
	} else if (ns.trim().equals("##other")) {
	    any.setQualifier(Any.QUALIFIER_OTHER);
	    // The target namespace, or "" when there is none, is the one ##other excludes.
	    uris.add(tns == null ? "" : tns);
	} else {
	    any.setQualifier(Any.QUALIFIER_LIST);
	    for (StringTokenizer st = new StringTokenizer(ns); st.hasMoreTokens();) {
		String u = st.nextToken();
		// ##local and a missing target namespace both come out as "".
		uris.add(u.equals("##targetNamespace") ? (tns == null ? "" : tns) : u.equals("##local") ? "" : u);
	    }
	}
	any.setURIs(uris);
	if (attribute) {
	    AnyAttribute a = new AnyAttribute();
	    a.setModel(any);
	    parentSpace.attributes.addElement(a);
	} else {
	    parentSpace.models.addElement(any);
	}
    }
}
