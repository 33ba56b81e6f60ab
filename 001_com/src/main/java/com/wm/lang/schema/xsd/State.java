package com.wm.lang.schema.xsd;

/**
 * What the XSD compiler is building; XSDWorkspace compares these by identity.
 */
public class State
{
    /**
     * Each constant is its own Integer object, so an identity comparison cannot match another
     * Integer of equal value.
     */
    public static final Integer UNKNOWN = new Integer(0);
    public static final Integer CREATING_COMPLEXTYPE = new Integer(1);
    public static final Integer CREATING_SIMPLETYPE = new Integer(2);
    public static final Integer CREATING_MODELGROUP = new Integer(3);
    public static final Integer CREATING_ATTRIBUTEGROUP = new Integer(4);
}
