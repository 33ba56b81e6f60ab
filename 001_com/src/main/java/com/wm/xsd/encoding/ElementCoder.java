package com.wm.xsd.encoding;

import com.wm.util.QName;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSTypeDefinition;

/**
 *
 * <p><code>ElementCoder</code> provides the tag encoder for a <code>XSElement</code> class. It creates the tags for
 *    a <code>XSElement</code> class, which is including a <code>element</code> tag.
 *
*/
public class ElementCoder extends BaseComponentCoder implements IComponentCoder {
    /**
     * create the start tags for this <code>XSElement</code> class.
     * It outputs tags in the format:<br>
     * <code>&lt;element name="XXXX" type="XXX" minOccurs="XXXX" maxOccurs="XXXX"&gt;</code>, if type has a QName,
     * then the element tag is terminated with a <code>"/&gt;"</code>, else the tag is terminated by a <code>"&gt;"</code>.
     * if the preComp is a <code>XSElementParticle</code> instance, the min/maxoccurs of the element is also outputted.
     */
    public ITags createStartTags(Object component, IContext context) {
        ITags tags = getTags(context);
        XSElement elem = (XSElement) component;
        Object preComp = context.previousComponent();
        //If this element is nillable, keep this info for further logic
        boolean nillable = elem.isNillable();
        XSTypeDefinition type  = elem.getTypeDefinition();
        // A type with no QName is anonymous, so its definition is nested inside this element and
        // the tag must stay open.
        QName typeQName = (type != null) ? type.getQName() : null;
        StringBuffer buf = new StringBuffer();
        synchronized(buf)
        {
            buf.append('<');
            buf.append("xsd:element");
            QName elemQName  = elem.getQName();
            // scope 0 is global: use the local name only
            String elemName =  (elem.getScope()==0)
                                ? elemQName.getNCName() : composeQName(elemQName, context);
            buf.append(composeAttribute("name", elemName));
            if(nillable)
            {
                buf.append(composeAttribute("nillable", "true"));
            }

            if (typeQName != null)
            {
                buf.append(composeAttribute("type", composeQName(typeQName, context)));
            }
            //if the preComp is an element particle, we want to get
            //minOccurs and maxOccurs for element
            if(preComp.getClass() == XSElementParticle.class)
            {
                String maxOccurStr  = "unbounded";
                int minOccurs = ((XSElementParticle)preComp).getMinOccurs();
                int maxOccurs = ((XSElementParticle)preComp).getMaxOccurs();
                // A maxOccurs of -1 means no upper bound and is written as "unbounded".
                if(maxOccurs != -1)
                    maxOccurStr = String.valueOf(maxOccurs);

                // Bounds equal to 1 are skipped because 1 is the schema default for both; for
                // example min 0, max -1 gives minOccurs="0" maxOccurs="unbounded".
                if(minOccurs != 1)
                    buf.append(composeAttribute("minOccurs",
                             String.valueOf(minOccurs)));
                if(maxOccurs != 1)
                    buf.append(composeAttribute("maxOccurs", maxOccurStr));
            }

            //if there is typeQName attribute, we make it a empty tag, like <element name="XXX" type="xxx"/>
            if(typeQName != null)
                buf.append("/>");
            else
                buf.append('>');
            }
            tags.add(buf.toString());
            // Marks the self-closed tag, which createEndTags otherwise closes with an end element
            // tag.
            if(typeQName != null)
                tags.setEmptyTag(true);
        return tags;
    }

    /**
     * create the end tags for this <code>XSElement</code> instance: the end element tag.
     */
    public ITags createEndTags(Object component, IContext context) {
        ITags tags = getTags(context);
        tags.add(composeEndTag("xsd:element"));
        return tags;
    }
}
