package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.QName;

import java.util.BitSet;

/**
 * A particle of a content model: an element, a wildcard, a group of particles (sequence, choice,
 * all, mixed) or empty content, with how often it may occur (max -1: unbounded).
 */
public class Model
{
    public static final int ELEMENT = 1;
    public static final int SEQUENCE = 2;
    public static final int CHOICE = 3;
    public static final int MIXED = 4;
    public static final int ALL = 5;
    public static final int ANY = 6;
    public static final int EMPTY = 7;

    public static final String KEY_KIND = "kind";
    public static final String KEY_MIN = "minOccurs";
    public static final String KEY_MAX = "maxOccurs";
    public static final String KEY_ELEMENT = "element";

    int kind;
    /**
     * The same defaults apply when the data lacks the keys.
     */
    int minOccurs = 1;
    int maxOccurs = 1;
    /** the element of an element particle */
    QName element;

    Model(int kind)
    {
	this.kind = kind;
    }

    public static Model create(int kind)
    {
	switch (kind) {
	case SEQUENCE: return new Sequence();
	case CHOICE:
	case MIXED:
	case ALL: return new ComplexModel(kind);
	case ANY: return new Any();
	// Element, empty and unknown kinds land here. An element particle also needs its name, which
	// createElement sets.
	default: return new Model(kind);
	}
    }

    public static Model create(int minOccurs, int maxOccurs, int kind)
    {
	Model m = create(kind);
	m.setOccurs(minOccurs, maxOccurs);
	return m;
    }

    /** @return a particle for the element named element. */
    public static Model createElement(QName element, int minOccurs, int maxOccurs)
    {
	Model m = new Model(ELEMENT);
	m.element = element;
	m.setOccurs(minOccurs, maxOccurs);
	return m;
    }

    public int getKind()
    {
	return kind;
    }

    public int getMinOccurs()
    {
	return minOccurs;
    }

    public int getMaxOccurs()
    {
	return maxOccurs;
    }

    public void setOccurs(int minOccurs, int maxOccurs)
    {
	this.minOccurs = minOccurs;
	this.maxOccurs = maxOccurs;
    }

    public QName getElement()
    {
	return element;
    }

    /**
     * @return the positions in names at which a match of this particle, started at pos, can
     *         end (names ends with QName.END)
     */
    public BitSet match(QName[] names, int pos, ComplexType ct)
    {
	BitSet result = new BitSet();
	BitSet current = new BitSet();
	// current holds the positions where the next occurrence starts.
	current.set(pos);
	// Zero occurrences end where the match started.
	if (minOccurs == 0)
	    result.set(pos);
	BitSet seen = (BitSet)current.clone();
	// count is the number of occurrences matched once this pass is done. An unbounded particle
	// stops only when no position is left.
	for (int count = 1; !current.isEmpty() && (maxOccurs < 0 || count <= maxOccurs); count++) {
	    BitSet next = new BitSet();
	    for (int p = current.nextSetBit(0); p >= 0; p = current.nextSetBit(p + 1))
		next.or(matchOnce(names, p, ct));
	    // Ends only count once minOccurs occurrences are reached.
	    if (count >= minOccurs)
		result.or(next);
	    // Positions already expanded are dropped, so an occurrence that consumes nothing cannot
	    // loop forever. Example: element a, min 1, max -1, names [a, a, END] from 0 gives {1},
	    // then {2}, then {}; result {1, 2}.
	    next.andNot(seen);
	    seen.or(next);
	    current = next;
	}
	return result;
    }

    /** @return the end positions of one occurrence started at pos. */
    BitSet matchOnce(QName[] names, int pos, ComplexType ct)
    {
	BitSet b = new BitSet();
	// Empty content ends where it starts. An element particle consumes one name that is not END
	// and that ct accepts. Any other kind matches nothing here.
	if (kind == EMPTY) {
	    b.set(pos);
	} else if (kind == ELEMENT && pos < names.length && names[pos] != QName.END
		   && ct.accepts(element, unwrap(names[pos]))) {
	    b.set(pos + 1);
	}
	return b;
    }

    static QName unwrap(QName name)
    {
	// Packets are compared through their plain name, because accepts compares by identity.
	return name instanceof QNamePacket ? ((QNamePacket)name).getQName() : name;
    }

    public IData getAsData()
    {
	IData d = IDataFactory.create();
	IDataCursor c = d.getCursor();
	c.insertAfter(KEY_KIND, String.valueOf(kind));
	c.insertAfter(KEY_MIN, String.valueOf(minOccurs));
	c.insertAfter(KEY_MAX, String.valueOf(maxOccurs));
	if (element != null)
	    c.insertAfter(KEY_ELEMENT, element.getAsData());
	c.destroy();
	return d;
    }

    void setFromData(IDataCursor c)
    {
	// The kind is not read here; create reads it before choosing the class.
	minOccurs = IDataUtil.getInt(c, KEY_MIN, 1);
	maxOccurs = IDataUtil.getInt(c, KEY_MAX, 1);
	IData e = IDataUtil.getIData(c, KEY_ELEMENT);
	element = e == null ? null : QName.create(e);
    }

    /** @return the particle the data describes. */
    public static Model create(IData d)
    {
	if (d == null)
	    return null;
	IDataCursor c = d.getCursor();
	// A missing kind gives an empty particle.
	Model m = create(IDataUtil.getInt(c, KEY_KIND, EMPTY));
	m.setFromData(c);
	c.destroy();
	return m;
    }
}
