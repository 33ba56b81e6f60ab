package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.QName;

import java.util.BitSet;
import java.util.Vector;

/**
 * A group of particles: a sequence, a choice, an all group, or the wrapper that makes a content
 * model mixed.
 */
public class ComplexModel extends Model
{
    public static final String KEY_MODELS = "models";

    Vector models = new Vector();

    ComplexModel(int kind)
    {
	super(kind);
    }

    public void addModel(Model model)
    {
	models.addElement(model);
    }

    public Model[] getModels()
    {
	Model[] m = new Model[models.size()];
	models.copyInto(m);
	return m;
    }

    BitSet matchOnce(QName[] names, int pos, ComplexType ct)
    {
	// Each case returns the positions in names where one occurrence of this group, started at pos,
	// can end.
	Model[] m = getModels();
	BitSet b = new BitSet();
	switch (kind) {
	case CHOICE:
	    // A choice can end wherever any one member can.
	    for (int i = 0; i < m.length; i++)
		b.or(m[i].match(names, pos, ct));
	    return b;
	case ALL:
	    all(m, new boolean[m.length], names, pos, ct, b);
	    return b;
	// Members are matched in order. Each member advances every position reached so far; an empty
	// set ends the loop early. Example: members a, b on names [a, b, END] from 0: {0} -> {1} ->
	// {2}.
	default:
	    b.set(pos);
	    for (int i = 0; i < m.length && !b.isEmpty(); i++) {
		BitSet next = new BitSet();
		for (int p = b.nextSetBit(0); p >= 0; p = b.nextSetBit(p + 1))
		    next.or(m[i].match(names, p, ct));
		b = next;
	    }
	    return b;
	}
    }

    /** Each member at most once, in any order; those not used must allow zero occurrences. */
    private static void all(Model[] m, boolean[] used, QName[] names, int pos, ComplexType ct, BitSet out)
    {
	// Each level of recursion tries every unused member next, so the work grows with the number of
	// member orders. Position pos is an end only when every member still unused may occur zero
	// times.
	boolean done = true;
	for (int i = 0; i < m.length; i++)
	    if (!used[i] && m[i].getMinOccurs() > 0)
		done = false;
	if (done)
	    out.set(pos);
	for (int i = 0; i < m.length; i++) {
	    if (used[i])
		continue;
	    BitSet ends = m[i].matchOnce(names, pos, ct);
	    // Marked before recursing and cleared after, so sibling branches can still use this
	    // member.
	    used[i] = true;
	    // An end equal to pos is not followed, so every step consumes at least one name. Each
	    // member is matched once, through matchOnce.
	    for (int p = ends.nextSetBit(0); p >= 0; p = ends.nextSetBit(p + 1))
		if (p > pos)
		    all(m, used, names, p, ct, out);
	    used[i] = false;
	}
    }

    public IData getAsData()
    {
	IData d = super.getAsData();
	IDataCursor c = d.getCursor();
	c.last();
	Model[] m = getModels();
	IData[] md = new IData[m.length];
	for (int i = 0; i < m.length; i++)
	    md[i] = m[i].getAsData();
	c.insertAfter(KEY_MODELS, md);
	c.destroy();
	return d;
    }

    void setFromData(IDataCursor c)
    {
	super.setFromData(c);
	// Replaces any members held before, rather than appending to them.
	models = new Vector();
	IData[] md = IDataUtil.getIDataArray(c, KEY_MODELS);
	for (int i = 0; md != null && i < md.length; i++)
	    addModel(Model.create(md[i]));
    }
}
