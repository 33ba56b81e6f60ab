package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * definitions: the whole, from the components translated.
 */
public class WSDExp extends Expression
{
    public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier)
	throws WMDocumentException
    {
	// Services keep the order they were translated in; bindings, messages and port types follow
	// their maps' value order.
	Service[] services = new Service[workspace._services.size()];
	workspace._services.copyInto(services);
	Binding[] bindings = (Binding[])workspace._bindings.values().toArray(new Binding[workspace._bindings.size()]);
	Message[] messages = (Message[])workspace._messages.values().toArray(new Message[workspace._messages.size()]);
	Folder[] folders = (Folder[])workspace._folders.values().toArray(new Folder[workspace._folders.size()]);
	// With no first document the definitions element is unknown, and WSD.create gets a null name.
	ElementNode defs = workspace._first == null ? null : workspace._first.getDefination();
	String name = defs == null ? null : defs.getAttributeValue(null, NAME);
	workspace._wsd = WSD.create(services, bindings, messages, folders,
				    workspace.getExtendedElements(WSDLKeys.WSD_DEF), name, workspace.getTargetNamespace());
    }
}
