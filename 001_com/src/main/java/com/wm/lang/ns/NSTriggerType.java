package com.wm.lang.ns;

import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.HashMap;

/**
 * The kind of a trigger ("broker-trigger", "jms-trigger", ...).
 */
public class NSTriggerType
{
    private static final HashMap types = new HashMap();

    private final String type;

    /**
     * Private, so every instance comes from create, and a name has only one instance. == therefore
     * compares trigger types.
     */
    private NSTriggerType(String type)
    {
	this.type = type;
    }

    public static NSTriggerType create(String type)
    {
	synchronized (types) {
	    NSTriggerType t = (NSTriggerType)types.get(type);
	    if (t == null) {
		t = new NSTriggerType(type);
		types.put(type, t);
	    }
	    return t;
	}
    }

    /** @return the type named in the trigger data, a broker trigger when none is. */
    public static NSTriggerType create(IDataCursor c)
    {
	// A missing trigger_type reads as a broker trigger. setData writes the same key.
	String type = IDataUtil.getString(c, "trigger_type");
	return create(type == null ? "broker-trigger" : type);
    }

    /** Writes the type into the trigger data through the cursor. */
    public void setData(IDataCursor c)
    {
	IDataUtil.put(c, "trigger_type", type);
    }

    public String getType()
    {
	return type;
    }

    public String toString()
    {
	return type;
    }
}
