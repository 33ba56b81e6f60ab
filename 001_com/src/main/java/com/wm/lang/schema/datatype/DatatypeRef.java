package com.wm.lang.schema.datatype;

import com.wm.util.QName;

/**
 * A reference to a simple type of the first generation of datatypes.
 */
public class DatatypeRef extends com.wm.lang.schema.datatypev2.DatatypeRef
{
    public DatatypeRef(QName target)
    {
	super(target);
    }

    public DatatypeRef(String targetNS, String name)
    {
	super(targetNS, name);
    }

    public String getVersion()
    {
	// Only the version differs from the datatypev2 reference.
	return "dtVersion1";
    }
}
