package com.wm.xsd.encoding;

import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.util.SimpleTypeHelper;

/**
 *
 * <code>DatatpeV2Coder</code> provides the tag encoder for a <code>Datatype</code> class; it just outputs tags for
 * a simple type using the restriction mechanism.
 *
*/
public class DatatypeV2Coder extends BaseComponentCoder implements IComponentCoder {
/**
 *
 * create the start tags for a <code>Datatype</code> instance.<br>
 * This start tags is a simple type tag followed by a restriction tag, with an optional name attribute if the Datatype
 * instance has a <code>QName</code>.
 * note that if the base type is missing, the <code>base</code> attribute of the <code>restriction</code>
 * element is guessed by SimpleTypeHelper.getBaseTypeQName.<br>
 *
*/
public ITags createStartTags(Object component, IContext context) {
    ITags tags      = getTags((context));
    Datatype dType     = (Datatype) component;
    Datatype baseType  = dType.getBase();
    boolean isFromSimpleContent = false;
     Object preComp = context.previousComponent();
    QName typeQName = dType.getQName();
    //if the previous component is a XSSimpleType, we need to know its TypeQName
    //and the fromSimpleContent flag; we check this flag
    //to determine if we need to output the simpleType and restriction tags
    if(preComp.getClass() == XSSimpleType.class)
    {
        XSSimpleType xss = (XSSimpleType)preComp;
        typeQName = xss.getQName();
        isFromSimpleContent = xss.isFromSimpleContent();
    }
     // Under simple content the enclosing coder emits these tags itself, so nothing is added here
     // and createEndTags must skip its end tags too.
     if (!isFromSimpleContent)
    {
        // An explicit base type wins; otherwise SimpleTypeHelper derives one, and a null result
        // yields a restriction with no base attribute.
        QName baseTypeQName = (baseType != null) ? baseType.getQName() : SimpleTypeHelper.getBaseTypeQName(dType);
        String baseName = (baseTypeQName!=null) ? composeQName(baseTypeQName, context) : null ;
        StringBuffer buf = new StringBuffer();
        // Locking a fresh local buffer has no effect on other threads; it only groups the appends.
        synchronized(buf)
        {
            buf.append('<');
            buf.append("xsd:simpleType");
            // The simple type stays anonymous when neither the Datatype nor the enclosing
            // XSSimpleType has a QName.
            if(typeQName != null)
                buf.append(composeAttribute("name", typeQName.getNCName()));

            buf.append('>');
        }
        tags.add(buf.toString());
        String rst;
        if (baseName != null)
        {
            rst = Strings.cat("<xsd:restriction", composeAttribute("base", baseName), ">");
        }
        else
        {
            rst = Strings.cat("<xsd:restriction", ">");
        }
        tags.add(rst);
    }
    return tags;
}

/**
 * create the end tags for this component of <code>Datatype</code> class.<br>
 * This end tags should be a end restriction tag followed by a end simple type tag.
 *
*/
public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);
    boolean isFromSimpleContent = false;
    Object preComp = context.previousComponent();
    //if the previous component is a XSSimpleType, we need to know
    //the fromSimpleContent flag; we check this flag
    //to determine if we need to output the end tags
     if(preComp.getClass() == XSSimpleType.class)
    {
        XSSimpleType xss = (XSSimpleType)preComp;
        isFromSimpleContent = xss.isFromSimpleContent();
    }
    if (!isFromSimpleContent)
    {
        // Closes in reverse order of opening: restriction first, then simpleType.
        tags.add(composeEndTag("xsd:restriction"));
        tags.add(composeEndTag("xsd:simpleType"));
    }
    return tags;
}
}
