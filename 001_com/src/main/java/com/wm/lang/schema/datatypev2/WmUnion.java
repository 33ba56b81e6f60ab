package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SimpleType;

/**
 * A union type: a value is valid when one of the member types accepts it.
 */
public class WmUnion extends Datatype
{
    public static final String KEY_MEMBERS = "memberTypes";

    SimpleType[] memberTypes;

    public WmUnion()
    {
    }

    public WmUnion(String name, String targetNS, SimpleType[] memberTypes)
    {
	super(name, targetNS, null, null);
	this.memberTypes = memberTypes;
    }

    public com.wm.xsd.graph.XSNode[] edges()
    {
	com.wm.xsd.graph.XSNode[] e = new com.wm.xsd.graph.XSNode[memberTypes == null ? 0 : memberTypes.length];
	for (int i = 0; i < e.length; i++)
	    e[i] = memberTypes[i];
	return e;
    }

    /** @return the member types, references followed (one not found stays out). */
    public Datatype[] getMemberTypes()
    {
	java.util.Vector v = new java.util.Vector();
	for (int i = 0; memberTypes != null && i < memberTypes.length; i++) {
	    // References are followed. A member whose target is not found, or is not a Datatype, is
	    // left out, so the result may be shorter than memberTypes.
	    SimpleType t = memberTypes[i] instanceof DatatypeRef ? ((DatatypeRef)memberTypes[i]).getTargetType() : memberTypes[i];
	    if (t instanceof Datatype)
		v.addElement(t);
	}
	Datatype[] d = new Datatype[v.size()];
	v.copyInto(d);
	return d;
    }

    public boolean validate(String value, Object workspace)
    {
	for (int i = 0; memberTypes != null && i < memberTypes.length; i++)
	    if (memberTypes[i].validate(value, null))
		return super.validate(value, workspace);
	return invalid(workspace, value, "not valid for any member type");
    }

    public IData getAsData()
    {
	IData d = super.getAsData();
	IDataCursor c = d.getCursor();
	// The member list goes after every entry the base class wrote.
	c.last();
	IData[] m = new IData[memberTypes == null ? 0 : memberTypes.length];
	for (int i = 0; i < m.length; i++)
	    m[i] = memberTypes[i].getAsData();
	c.insertAfter(KEY_MEMBERS, m);
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	super.setFromData(d);
	IDataCursor c = d.getCursor();
	IData[] m = IDataUtil.getIDataArray(c, KEY_MEMBERS);
	c.destroy();
	memberTypes = new SimpleType[m == null ? 0 : m.length];
	for (int i = 0; i < memberTypes.length; i++)
	    memberTypes[i] = DatatypeFactory.create(null, m[i]);
    }

    public Object deepClone()
    {
	WmUnion u = new WmUnion();
	// A round trip through data, so the clone holds members rebuilt from their data rather than
	// the same objects.
	u.setFromData(getAsData());
	return u;
    }
}
