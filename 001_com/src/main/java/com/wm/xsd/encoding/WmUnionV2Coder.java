package com.wm.xsd.encoding;

import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;

/**
 *
 * <p><code>WmUnionV2Coder</code> provides the tag encoder for a <code>WmUnion</code> class. It creates the tags for
 *    a <code>WmUnion</code> class. It uses the enclosed restriction
 *    or the named member types to output these types.
 *
*/
public class WmUnionV2Coder extends BaseComponentCoder implements IComponentCoder {

    /**
     * create the start tags for this <code>WmUnion</code> class.
     * It outputs a <code>&lt;simpleType&gt;</code> tag followed by either a <code>&lt;union&gt;</code> tag
     * (with the named member types) or, if there is a base type, a <code>&lt;restriction&gt;</code> tag.
     */
    public ITags createStartTags(Object component, IContext context) {
        ITags tags      = getTags((context));
        WmUnion unionType =  (WmUnion) component;
        Datatype basetype = unionType.getBase();
        Object preComp  = context.previousComponent();
        QName typeQName = null;
        //if the previous component is a XSSimpleType, we need to know its TypeQName
        //for the name attribute of the simple type
        if(preComp.getClass() == XSSimpleType.class)
        {
            XSSimpleType xss = (XSSimpleType)preComp;
            typeQName = xss.getQName();
        }
        Datatype[] memberTypes = unionType.getMemberTypes();
        StringBuffer buf = new StringBuffer();
        synchronized(buf)
        {
            buf.append('<');
            buf.append("xsd:simpleType");
            if(typeQName != null)
                buf.append(composeAttribute("name", typeQName.getNCName()));
             buf.append('>');
        }
        tags.add(buf.toString());
        //If there is a basetype, we output a restriction on it.
        //Otherwise, we output the union with its named member types.
        buf = new StringBuffer();
        // Exactly one of union or restriction is opened, and createEndTags must choose the same
        // way from getBase.
        if (basetype == null)
        {
             // With null member types no union start tag is written, yet createEndTags still adds
             // an end union tag.
             if (memberTypes != null)
            {
                boolean hasAppendMtype = false;
                synchronized(buf)
                {
                    buf.append("<xsd:union");
                    buf.append(' ');
                    // Members without a QName are skipped; the attribute is opened only at the
                    // first named member, so if none has one the tag is just "<xsd:union >".
                    for(int i=0; i < memberTypes.length; i++)
                    {
                        QName qname = memberTypes[i].getQName();
                        if (qname != null)
                        {
                            if (hasAppendMtype == false)
                            {
                                buf.append("memberTypes=\"");
                                hasAppendMtype = true;
                            }
                            // Every QName gets a leading space, so the list starts with a space,
                            // as in memberTypes=" a b".
                            buf.append(' ');
                            buf.append(composeQName(qname, context));
                        }
                    }
                    if (hasAppendMtype)
                        buf.append('"');
                    buf.append(">");
                }
                tags.add(buf.toString());
            }

        }
        else
        {
            QName baseTypeQName = basetype.getQName();
            // A base with no QName gives a restriction without a base attribute.
            String baseName = (baseTypeQName!=null) ? composeQName(baseTypeQName, context) : null ;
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
     * Create end tags. Outputs union or restriction, and simpleType end tags
    */
    public ITags createEndTags(Object component, IContext context)
    {
        ITags tags = getTags(context);
        WmUnion unionType = (WmUnion) component;
        Datatype basetype = unionType.getBase();
        if (basetype == null)
        {
            // Same test on getBase as in createStartTags, keeping start and end tags paired.
            tags.add(composeEndTag("xsd:union"));
        }
        else
        {
               tags.add(composeEndTag("xsd:restriction"));
        }
        // The simpleType is always opened in createStartTags, so it is always closed here.
        tags.add(composeEndTag("xsd:simpleType"));
        return tags;
    }
}
