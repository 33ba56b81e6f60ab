package com.wm.lang.wsdl.compiler;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

/**
 * The first pass over WSDL definitions: each message, portType, binding and service is noted
 * under its QName, extensibility elements of the definitions are read.
 */
public class Expressions
{
    /**
     * One MessageExp and one FolderExp serve every message and portType of all definitions.
     */
    private final MessageExp message = new MessageExp();
    private final FolderExp portType = new FolderExp();

    public static Expressions create()
    {
	return new Expressions();
    }

    public void symbolize(ElementNode definitions, CompilerWorkspace workspace, String baseIdentifier)
	throws WMDocumentException
    {
	for (Node n = definitions.getFirstChildWm(); n != null; n = n.getNextSiblingWm()) {
	    if (!(n instanceof ElementNode))
		continue;
	    ElementNode e = (ElementNode)n;
	    String kind = e.getLocalNameWm().toString();
	    // Any child outside the WSDL namespace is an extensibility element of the definitions,
	    // whatever its local name. This check comes before the kind.
	    if (!com.wm.lang.wsdl.WSDLKeys.WSDL_NS.equals(e.getNamespaceURI())) {
		ExtendedElementExp.translate(e, workspace, "/definitions", com.wm.lang.wsdl.WSDLKeys.WSD_DEF);
	    } else if (kind.equals("message")) {
		message.symbolize(e, workspace, baseIdentifier);
	    } else if (kind.equals("portType")) {
		portType.symbolize(e, workspace, baseIdentifier);
	    } else if (kind.equals("binding") || kind.equals("service")) {
		// Bindings and services are only noted here; they are translated in the second pass. Other
		// WSDL children are skipped.
		QName q = QName.create(workspace.getTargetNamespace(), e.getAttributeValue(null, Expression.NAME));
		(kind.equals("binding") ? workspace._bindingSymbol : workspace._serviceSymbol)
		    .addElement(SymbolComponent.create(q, e));
	    }
	}
    }
}
