package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.util.QName;

/**
 * The first generation of datatypes, made by name or from data; the types themselves are those
 * of datatypev2.
 */
public class Datatype extends com.wm.lang.schema.datatypev2.Datatype
{
    public String getVersion()
    {
	return "dtVersion1";
    }

    /** @return the type the data describes. */
    public static SimpleType create(IData data)
	throws NSException
    {
	// Null data is refused here instead of being passed on.
	if (data == null)
	    throw new NSException("no datatype data");
	// Read with no owner namespace.
	return com.wm.lang.schema.DatatypeFactory.create(null, data);
    }

    /** @return the built-in type of XML Schema named name. */
    public static SimpleType create(String name)
	throws NSException
    {
	// Looked up as a local name in the XML Schema namespace; an unknown name throws, never returns
	// null.
	SimpleType t = BuiltIns.current().get(QName.create(BuiltIns.XSD, name));
	if (t == null)
	    throw new NSException("unknown datatype " + name);
	return t;
    }
}
