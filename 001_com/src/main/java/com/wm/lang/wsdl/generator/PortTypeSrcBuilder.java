package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.Signature;

/**
 * Writes a port type and its operations.
 */
public class PortTypeSrcBuilder extends SourceBuilders
{
    /** Declares the namespace of the port type's name, which bindings refer to. */
    static void setName(Folder folder, WSDContext context)
    {
	// A name without a namespace needs no prefix.
	if (folder.getQName() != null && folder.getQName().getNamespaceName() != null)
	    context.createNamespacePrefix(folder.getQName().getNamespaceName());
    }

    static void generate(Folder folder, WSDContext context)
    {
	StringBuffer sb = context._wsdSrc;
	sb.append(composePadding(1)).append("<wsdl:portType name=\"").append(getComponentName(folder, context)).append("\">");
	Operation[] ops = folder.getOperations();
	for (int i = 0; ops != null && i < ops.length; i++) {
	    sb.append(composePadding(2)).append("<wsdl:operation name=\"").append(makeNameNice(ops[i].getName())).append('"');
	    String[] order = ops[i].getParaOrder();
	    // Names are joined with single spaces, each made an NCName: {"a b", "c"} gives "a_b c". An
	    // empty order writes no attribute.
	    if (order != null && order.length > 0) {
		sb.append(" parameterOrder=\"");
		for (int j = 0; j < order.length; j++)
		    sb.append(j > 0 ? " " : "").append(makeNameNice(order[j]));
		sb.append('"');
	    }
	    sb.append('>');
	    signature("input", ops[i].getInput(), sb, context);
	    signature("output", ops[i].getOutput(), sb, context);
	    Signature[] faults = ops[i].getFault();
	    for (int j = 0; faults != null && j < faults.length; j++)
		signature("fault", faults[j], sb, context);
	    sb.append(composePadding(2)).append("</wsdl:operation>");
	}
	sb.append(composePadding(1)).append("</wsdl:portType>");
	context.setWSDSrc(sb);
    }

    private static void signature(String kind, Signature sig, StringBuffer sb, WSDContext context)
    {
	if (sig == null)
	    return;
	sb.append(composePadding(3)).append("<wsdl:").append(kind);
	if (sig.getName() != null)
	    sb.append(" name=\"").append(makeNameNice(sig.getName())).append('"');
	if (sig.getMessage() != null && sig.getMessage().getQName() != null)
	    sb.append(" message=\"").append(prefixed(sig.getMessage().getQName(), context)).append('"');
	// Unlike in a binding, a port type's input, output and fault are empty elements.
	sb.append("/>");
    }
}
