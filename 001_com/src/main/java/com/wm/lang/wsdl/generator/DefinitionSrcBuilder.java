package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Name;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes the definitions element around what the other builders wrote, with every namespace
 * declared that they used.
 */
public class DefinitionSrcBuilder extends SourceBuilders
{
    static void generate(WSD wsd, WSDContext context)
    {
	if (wsd.getName() != null)
	    context.setName(makeNameNice(wsd.getName()));
	// When the WSD has no name, the name already in the context is used.
	StringBuffer sb = new StringBuffer(WSDLKeys.XML_DECLARATION);
	sb.append("<wsdl:definitions name=\"").append(context.getName()).append('"');
	if (context.getTargetNS() != null)
	    sb.append(" targetNamespace=\"").append(EntityTable.getXmlString(context.getTargetNS().toString(), true)).append('"');
	// This must run after the other builders, because they declare prefixes as they write.
	// Hashtable order leaves the order of the xmlns attributes unspecified.
	Hashtable decls = context.getNSDecls();
	for (Enumeration e = decls.keys(); e.hasMoreElements();) {
	    Name uri = (Name)e.nextElement();
	    sb.append(" xmlns:").append(decls.get(uri)).append("=\"").append(EntityTable.getXmlString(uri.toString(), true)).append('"');
	}
	sb.append('>');
	sb.append(context._wsdSrc);
	sb.append("\n</wsdl:definitions>\n");
	context.setWSDSrc(sb);
    }
}
