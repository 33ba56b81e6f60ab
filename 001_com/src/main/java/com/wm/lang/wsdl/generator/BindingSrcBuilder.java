package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.Signature;

/**
 * Writes a binding: its extensibility elements and how each operation is bound.
 */
public class BindingSrcBuilder extends SourceBuilders
{
    static void generate(Binding binding, WSDContext context)
    {
	StringBuffer sb = context._wsdSrc;
	sb.append(composePadding(1)).append("<wsdl:binding name=\"").append(getComponentName(binding, context)).append('"');
	// The type attribute is left out when the port type or its name is missing.
	if (binding.getPortType() != null && binding.getPortType().getQName() != null)
	    sb.append(" type=\"").append(prefixed(binding.getPortType().getQName(), context)).append('"');
	sb.append('>');
	extended(binding.getExtendElements(), sb, context, 2);
	OperationBindingInfo[] ops = binding.getOperationInfos();
	// Null arrays write nothing. Indentation is binding 1, operation 2, input, output and fault 3,
	// their extensibility elements 4.
	for (int i = 0; ops != null && i < ops.length; i++) {
	    sb.append(composePadding(2)).append("<wsdl:operation name=\"").append(makeNameNice(ops[i].getName())).append("\">");
	    extended(ops[i].getExtendElements(), sb, context, 3);
	    signature("input", ops[i].getInput(), sb, context);
	    signature("output", ops[i].getOutput(), sb, context);
	    Signature[] faults = ops[i].getFault();
	    for (int j = 0; faults != null && j < faults.length; j++)
		signature("fault", faults[j], sb, context);
	    sb.append(composePadding(2)).append("</wsdl:operation>");
	}
	sb.append(composePadding(1)).append("</wsdl:binding>");
	context.setWSDSrc(sb);
    }

    private static void extended(ExtendedElement[] ees, StringBuffer sb, WSDContext context, int padding)
    {
	for (int i = 0; ees != null && i < ees.length; i++)
	    writeExtentedElement(ees[i], context, sb, padding);
    }

    /**
     * An absent input or output writes no element. Here the element always gets a closing tag,
     * since it may hold extensibility elements.
     */
    private static void signature(String kind, Signature sig, StringBuffer sb, WSDContext context)
    {
	if (sig == null)
	    return;
	sb.append(composePadding(3)).append("<wsdl:").append(kind);
	if (sig.getName() != null)
	    sb.append(" name=\"").append(makeNameNice(sig.getName())).append('"');
	sb.append('>');
	extended(sig.getExtendedElements(), sb, context, 4);
	sb.append(composePadding(3)).append("</wsdl:").append(kind).append('>');
    }
}
