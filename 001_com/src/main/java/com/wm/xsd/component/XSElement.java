/*
 * Element declaration built on XSTag; isReference always returns false, and a nillable flag
 * defaults to false.
 */
package com.wm.xsd.component;

import com.wm.util.QName;

public class XSElement extends XSTag {
    /**
     * When true, ElementCoder writes nillable="true" into the element start tag.
     */
    boolean _nillable;

    XSElement(int scope, QName name) {
        super(scope, name);

        return;
    }


    /**
     * <b>False for element declaration</b>
     */
    @Override
    public boolean isReference() {
        return false;
    }


    public boolean isNillable() {
        return _nillable;
    }

    public void setNillable(boolean nillable) {
        _nillable = nillable;

        return;
    }
}
