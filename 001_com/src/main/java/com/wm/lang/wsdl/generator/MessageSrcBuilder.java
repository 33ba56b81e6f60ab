package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Part;

/**
 * Writes a message and its parts.
 */
public class MessageSrcBuilder extends SourceBuilders
{
    static void generate(Message msg, WSDContext context)
    {
	StringBuffer sb = context._wsdSrc;
	sb.append(composePadding(1)).append("<wsdl:message name=\"").append(getComponentName(msg, context)).append("\">");
	Part[] parts = msg.getParts();
	for (int i = 0; parts != null && i < parts.length; i++) {
	    sb.append(composePadding(2)).append("<wsdl:part name=\"").append(makeNameNice(parts[i].getName())).append('"');
	    // When a part has both, element wins over type. A part with neither gets only a name.
	    if (parts[i].getElement() != null)
		sb.append(" element=\"").append(prefixed(parts[i].getElement(), context)).append('"');
	    else if (parts[i].getType() != null)
		sb.append(" type=\"").append(prefixed(parts[i].getType(), context)).append('"');
	    sb.append("/>");
	}
	sb.append(composePadding(1)).append("</wsdl:message>");
	context.setWSDSrc(sb);
    }
}
