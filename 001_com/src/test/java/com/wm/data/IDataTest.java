package com.wm.data;

import static org.junit.Assert.*;

import com.wm.util.Values;
import java.util.Enumeration;
import org.junit.Test;

public class IDataTest {

    @Test
    public void buildCursorWalkMergeCopy() {
        IData d = IDataFactory.create(new Object[][] {{"a", "1"}, {"b", "2"}});
        IDataCursor c = d.getCursor();
        c.last();
        c.insertAfter("a", "dup");            // a second "a"
        assertTrue(c.first("b"));
        c.insertBefore("x", "0");            // a, x, b, a
        assertEquals("0", c.getValue());
        // The cursor is destroyed before a new one is taken from the same IData.
        c.destroy();

        StringBuilder walk = new StringBuilder();
        c = d.getCursor();
        while (c.next()) {
            if (c.getKey().equals("x"))
                c.delete();                   // next() goes on with the element after it
            else
                walk.append(c.getKey()).append('=').append(c.getValue()).append(' ');
        }
        assertEquals("a=1 b=2 a=dup ", walk.toString());
        // get finds the first "a".
        assertEquals("1", IDataUtil.get(c, "a"));
        // next("a") goes on from the first "a" to the second.
        assertTrue(c.next("a"));
        assertEquals("dup", c.getValue());
        assertEquals(2, IDataUtil.getInt(c, "b", 0));
        // A missing key gives the default.
        assertEquals(7, IDataUtil.getInt(c, "zz", 7));

        // keys() hands each key once, in order
        Values v = Values.use(d);
        StringBuilder keys = new StringBuilder();
        for (Enumeration e = v.keys(); e.hasMoreElements(); )
            keys.append(e.nextElement());
        assertEquals("ab", keys.toString());

        IData into = IDataFactory.create(new Object[][] {{"b", "old"}, {"z", "9"}});
        IDataUtil.merge(d, into);             // b replaced, a added with its last value
        assertEquals("{b=2, z=9, a=dup}", into.toString());

        IData copy = IDataFactory.create();
        IDataUtil.copy(d, copy);
        assertEquals(d.toString(), copy.toString());
        IDataUtil.copy(d, copy);              // appended in order, duplicates included
        assertEquals("{a=1, b=2, a=dup, a=1, b=2, a=dup}", copy.toString());
        assertEquals("2", ValuesEmulator.getString(copy, "b"));
        Values clone = (Values) v.clone();
        clone.put("b", "3");
        // The clone has its own entries; a put on it leaves v alone.
        assertEquals("2", v.getString("b"));
        // copyFrom returns the clone itself and adds n without touching b.
        assertEquals("3", clone.copyFrom(new Values(new Object[][] {{"n", "4"}})).getString("b"));
        assertEquals(4, clone.getInt("n"));
    }
}
