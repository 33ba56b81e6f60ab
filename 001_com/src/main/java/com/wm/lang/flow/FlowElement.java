package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A step of a flow. Steps hold their properties and, for the steps that contain others, their
 * children ("nodes"). Properties this class does not know are kept as they came.
 */
public class FlowElement
    implements IDataPortable, ValuesCodable
{
    public static final String KEY_TYPE = "type";
    public static final String KEY_NODES = "nodes";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_LABEL = "label";
    public static final String KEY_DISABLED = "disabled";

    /**
     * The fields are package-private so that FlowSequence can read them.
     */
    String type;
    String comment;
    String label;
    boolean disabled;
    Vector nodes;
    /** properties this class does not interpret */
    Values other;

    /**
     * Only the type is read here; create fills in the rest with setValues, so a step built
     * directly has no comment, label or children.
     */
    public FlowElement(Values val)
    {
	type = val == null ? null : val.getString(KEY_TYPE);
    }

    public FlowElement(IData val)
    {
	if (val != null) {
	    IDataCursor c = val.getCursor();
	    type = IDataUtil.getString(c, KEY_TYPE);
	    c.destroy();
	}
    }

    /** @return the step the data describes: a sequence or a plain step. */
    public static FlowElement create(Values val)
    {
	// val must not be null. Only the exact type "SEQUENCE" gives a sequence; any other type, null
	// included, gives a plain step.
	FlowElement e = "SEQUENCE".equals(val.getString(KEY_TYPE)) ? new FlowSequence(val) : new FlowElement(val);
	// setValues is overridden, so a sequence also reads its exit-on.
	e.setValues(val);
	return e;
    }

    public static FlowElement create(IData val)
    {
	// val must not be null; the type is read first only to choose the class.
	IDataCursor c = val.getCursor();
	String type = IDataUtil.getString(c, KEY_TYPE);
	c.destroy();
	FlowElement e = "SEQUENCE".equals(type) ? new FlowSequence(val) : new FlowElement(val);
	e.setFromData(val);
	return e;
    }

    public String getFlowType()
    {
	return type;
    }

    public String getComment()
    {
	return comment;
    }

    public void setComment(String comment)
    {
	this.comment = comment;
    }

    public boolean isEnabled()
    {
	return !disabled;
    }

    public void setEnabled(boolean enabled)
    {
	disabled = !enabled;
    }

    public int getNodeCount()
    {
	return nodes == null ? 0 : nodes.size();
    }

    /** @return the child at index, or null. */
    public FlowElement getNodeAt(int index)
    {
	// An index out of range gives null rather than an exception.
	return (nodes == null || index < 0 || index >= nodes.size()) ? null : (FlowElement)nodes.elementAt(index);
    }

    public void addNode(FlowElement node)
    {
	if (nodes == null)
	    nodes = new Vector();
	nodes.addElement(node);
    }

    /** The property structure of this kind of step. */
    public NSRecord getProperties()
    {
	NSRecord prop = new NSRecord(null);
	prop.addField(new NSField(null, KEY_COMMENT, NSField.FIELD_STRING, NSField.DIM_SCALAR));
	prop.addField(new NSField(null, KEY_LABEL, NSField.FIELD_STRING, NSField.DIM_SCALAR));
	return prop;
    }

    public Values getValues()
    {
	// The start is the unread properties, so keys this class does not know survive a read and a
	// write.
	Values v = other == null ? new Values() : (Values)other.clone();
	v.put(KEY_TYPE, type);
	if (comment != null)
	    v.put(KEY_COMMENT, comment);
	if (label != null)
	    v.put(KEY_LABEL, label);
	// disabled is written only when true, as "true"; setValues reads it back ignoring case.
	if (disabled)
	    v.put(KEY_DISABLED, "true");
	if (nodes != null) {
	    Values[] n = new Values[nodes.size()];
	    for (int i = 0; i < n.length; i++)
		n[i] = getNodeAt(i).getValues();
	    v.put(KEY_NODES, n);
	}
	return v;
    }

    public void setValues(Values val)
    {
	if (val == null)
	    return;
	// other is replaced, not merged, so unknown keys from an earlier setValues are dropped.
	other = new Values();
	for (Enumeration e = val.keys(); e.hasMoreElements();) {
	    String key = (String)e.nextElement();
	    // known is overridden by subclasses, so their own keys are not kept in other as well.
	    if (!known(key))
		other.put(key, val.get(key));
	}
	// The type is kept when val has none, but comment, label and disabled are reset even when
	// absent.
	if (val.getString(KEY_TYPE) != null)
	    type = val.getString(KEY_TYPE);
	comment = val.getString(KEY_COMMENT);
	label = val.getString(KEY_LABEL);
	disabled = "true".equalsIgnoreCase(val.getString(KEY_DISABLED));
	// The children are rebuilt through create, so nested sequences get their own class.
	nodes = null;
	Values[] n = val.getValuesArray(KEY_NODES);
	for (int i = 0; n != null && i < n.length; i++)
	    addNode(create(n[i]));
    }

    /** @return whether this class reads key itself. */
    boolean known(String key)
    {
	return KEY_TYPE.equals(key) || KEY_COMMENT.equals(key) || KEY_LABEL.equals(key)
	    || KEY_DISABLED.equals(key) || KEY_NODES.equals(key);
    }

    public IData getAsData()
    {
	return getValues();
    }

    public void setFromData(IData val)
    {
	if (val == null)
	    return;
	Values v = new Values();
	IDataCursor c = val.getCursor();
	for (boolean more = c.first(); more; more = c.next()) {
	    Object o = c.getValue();
	    // Children given as IData are turned into Values, because setValues reads them with
	    // getValuesArray.
	    if (KEY_NODES.equals(c.getKey()) && o instanceof IData[]) {
		IData[] in = (IData[])o;
		Values[] out = new Values[in.length];
		for (int i = 0; i < in.length; i++)
		    out[i] = Values.use(in[i]);
		o = out;
	    }
	    v.put(c.getKey(), o);
	}
	c.destroy();
	setValues(v);
    }

    /** The run state of this step. */
    public Values getStateValues()
    {
	// A plain step has no run state.
	return new Values();
    }

    public void setStateValues(Values val)
    {
    }

    /** Prepares this step and its children for runs against ns. */
    public void init(Namespace ns)
    {
	// Disabled children are prepared too.
	for (int i = 0; i < getNodeCount(); i++)
	    getNodeAt(i).init(ns);
    }

    /** Runs the children in order, stopping at the first failure. */
    public void invoke(FlowState state)
    {
	// The loop stops before the next child once the state has failed; disabled children are
	// skipped without failing.
	for (int i = 0; i < getNodeCount() && !state.hasFailed(); i++)
	    if (getNodeAt(i).isEnabled())
		getNodeAt(i).invoke(state);
    }
}
