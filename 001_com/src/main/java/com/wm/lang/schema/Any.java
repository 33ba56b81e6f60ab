package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

import java.util.BitSet;

/**
 * A wildcard: elements (or attributes) of any namespace (qualifier 0), of any namespace but the
 * target one (1, ##other), or of the listed ones (2). processContents: 0 strict, 1 skip, 2 lax.
 */
public class Any extends Model
{
    public static final int QUALIFIER_ANY = 0;
    public static final int QUALIFIER_OTHER = 1;
    public static final int QUALIFIER_LIST = 2;
    public static final int STRICT = 0;
    public static final int SKIP = 1;
    public static final int LAX = 2;

    int processContents;
    int qualifier;
    /** the namespaces listed ("" for no namespace), or for ##other the target one */
    HashSet uris = new HashSet();

    Any()
    {
	super(ANY);
    }

    public int getProcessContents()
    {
	return processContents;
    }

    public void setProcessContents(int processContents)
    {
	this.processContents = processContents;
    }

    public int getQualifier()
    {
	return qualifier;
    }

    public void setQualifier(int qualifier)
    {
	this.qualifier = qualifier;
    }

    public HashSet getURIs()
    {
	return uris;
    }

    public void setURIs(HashSet uris)
    {
	this.uris = uris;
    }

    /** @return whether the wildcard allows the name. */
    public boolean accepts(QName name)
    {
	// A name without a namespace is taken as "", the form used for no namespace in uris.
	String ns = name.getNamespace() == null ? "" : name.getNamespace();
	switch (qualifier) {
	// ##other refuses the target namespace held in uris and also names without a namespace.
	case QUALIFIER_OTHER: return !uris.contains(ns) && ns.length() > 0;
	case QUALIFIER_LIST: return uris.contains(ns);
	// QUALIFIER_ANY, and any qualifier value not handled above, accepts every name.
	default: return true;
	}
    }

    /**
     * Matches at most one name, the one at pos. The set holds pos + 1 on a match and is empty
     * otherwise. END and the end of names never match.
     */
    BitSet matchOnce(QName[] names, int pos, ComplexType ct)
    {
	BitSet b = new BitSet();
	if (pos < names.length && names[pos] != QName.END && accepts(unwrap(names[pos]))) {
	    if (names[pos] instanceof QNamePacket)
		((QNamePacket)names[pos]).setMatchedByAny(processContents);
	    b.set(pos + 1);
	}
	return b;
    }

    public IData getAsData()
    {
	IData d = super.getAsData();
	IDataCursor c = d.getCursor();
	c.last();
	// Numbers are written as strings. setFromData reads them back, using STRICT and QUALIFIER_ANY
	// when a key is missing.
	c.insertAfter("processContents", String.valueOf(processContents));
	c.insertAfter("qualifier", String.valueOf(qualifier));
	c.insertAfter("uris", (String[])uris.toArray(new String[uris.size()]));
	c.destroy();
	return d;
    }

    void setFromData(IDataCursor c)
    {
	super.setFromData(c);
	processContents = IDataUtil.getInt(c, "processContents", STRICT);
	qualifier = IDataUtil.getInt(c, "qualifier", QUALIFIER_ANY);
	// uris is replaced, so a missing key leaves an empty set, not the old one.
	uris = new HashSet();
	String[] u = IDataUtil.getStringArray(c, "uris");
	for (int i = 0; u != null && i < u.length; i++)
	    uris.add(u[i]);
    }
}
