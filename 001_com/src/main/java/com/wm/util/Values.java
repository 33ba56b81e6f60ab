package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A record of key/value pairs kept in the order they were put, as a Hashtable-like IData. put
 * replaces the first element of the key or appends one; through a cursor a key may be held more
 * than once.
 */
public class Values implements IData, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    protected ArrayList keys;
    protected ArrayList vals;

    public Values() {
        this(10);
    }

    public Values(int size) {
        keys = new ArrayList(size);
        vals = new ArrayList(size);
    }

    /**
     * @param pairs rows of {key, value}, put in order.
     */
    public Values(Object[][] pairs) {
        this(pairs == null ? 0 : pairs.length);
        if (pairs != null)
            for (int i = 0; i < pairs.length; i++)
                put((String) pairs[i][0], pairs[i][1]);
    }

    /**
     * @return data itself when it is a Values, else a Values holding its elements in order, or
     *         null for null.
     */
    public static Values use(IData data) {
        // A Values is returned as is, not copied, so changes through the result reach the caller's
        // record.
        if (data == null || data instanceof Values)
            return (Values) data;
        Values v = new Values();
        IDataCursor c = data.getCursor();
        // append keeps the source's duplicate keys, in their order.
        while (c.next())
            v.append(c.getKey(), c.getValue());
        c.destroy();
        return v;
    }

    /**
     * @return a Values holding the {key, value} rows given.
     */
    public static Values use(Object[][] pairs) {
        return new Values(pairs);
    }

    /**
     * Callers hold this record's lock. A null key matches only null keys.
     */
    int indexOf(String key, int from) {
        for (int i = from; i < keys.size(); i++) {
            Object k = keys.get(i);
            if (k == null ? key == null : k.equals(key))
                return i;
        }
        return -1;
    }

    /**
     * Sets the value of the key's first element, or appends one.
     *
     * @return the value it held before, or null.
     */
    public synchronized Object put(String key, Object value) {
        int i = indexOf(key, 0);
        if (i < 0) {
            keys.add(key);
            vals.add(value);
            return null;
        }
        // Only the key's first element changes; later duplicates keep their values.
        return vals.set(i, value);
    }

    /** Appends an element even if the key is held already. */
    synchronized void append(String key, Object value) {
        // Unlike put, this appends without checking, so a key may then be held twice.
        keys.add(key);
        vals.add(value);
    }

    /** @return the value of the key's first element, or null. */
    public synchronized Object get(String key) {
        int i = indexOf(key, 0);
        return i < 0 ? null : vals.get(i);
    }

    /** Removes the key's first element; @return its value, or null. */
    public synchronized Object remove(String key) {
        int i = indexOf(key, 0);
        if (i < 0)
            return null;
        keys.remove(i);
        // Later duplicates of the key stay, and the next one becomes the first.
        return vals.remove(i);
    }

    public synchronized boolean containsKey(String key) {
        return indexOf(key, 0) >= 0;
    }

    public synchronized int size() {
        return keys.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public synchronized void clear() {
        keys.clear();
        vals.clear();
    }

    /** @return the value as a String (its toString()), or null. */
    public String getString(String key) {
        Object o = get(key);
        return o == null ? null : o.toString();
    }

    /** @return true when the value is Boolean.TRUE or a String "true" (any case) or "1". */
    public boolean getBoolean(String key) {
        Object o = get(key);
        if (o instanceof Boolean)
            return ((Boolean) o).booleanValue();
        if (o == null)
            return false;
        String s = o.toString().trim();
        // Other strings, such as "yes" or "1.0", count as false, and so does any other type whose
        // text is not "true" or "1".
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    /** @return the value as an int, or def when it is absent or not a number. */
    public int getInt(String key, int def) {
        Object o = get(key);
        // Numbers are truncated toward zero, so 2.9 gives 2. A Long outside the int range wraps.
        if (o instanceof Number)
            return ((Number) o).intValue();
        try {
            // Surrounding white space is trimmed, so "12 " gives 12, while "12.5" gives def.
            return o == null ? def : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getInt(String key) {
        // An absent or non-numeric value gives 0.
        return getInt(key, 0);
    }

    /**
     * @return the value as a Values (an IData is taken over by use, a ValuesCodable or
     *         IDataPortable object converted), or null.
     */
    public Values getValues(String key) {
        Object o = get(key);
        // ValuesCodable is tried first, so an object that is also an IData is converted through
        // its own getValues.
        if (o instanceof com.wm.util.coder.ValuesCodable)
            return ((com.wm.util.coder.ValuesCodable) o).getValues();
        if (o instanceof com.wm.data.IDataPortable)
            return use(((com.wm.data.IDataPortable) o).getAsData());
        return o instanceof IData ? use((IData) o) : null;
    }

    /** @return the value as a Values[] (from an IData[] too), or null. */
    public Values[] getValuesArray(String key) {
        Object o = get(key);
        // A Values[] is returned as is, not copied.
        if (o instanceof Values[])
            return (Values[]) o;
        if (!(o instanceof IData[]))
            return null;
        IData[] d = (IData[]) o;
        Values[] v = new Values[d.length];
        for (int i = 0; i < d.length; i++)
            v[i] = use(d[i]);
        return v;
    }

    /** @return the value as a String[], or null. */
    public String[] getStringArray(String key) {
        Object o = get(key);
        // An Object[] that holds strings is not a String[] and gives null.
        return o instanceof String[] ? (String[]) o : null;
    }

    /** @return the keys, in order, each once. */
    public Enumeration keys() {
        return new IDataKeyEnumerator(getCursor());
    }

    /** @return the values, in order. */
    public synchronized Enumeration elements() {
        // A snapshot: later changes to the record do not show in this enumeration.
        return enumerate(new ArrayList(vals));
    }

    private static Enumeration enumerate(final ArrayList l) {
        return new Enumeration() {
            int i;
            public boolean hasMoreElements() {
                return i < l.size();
            }
            public Object nextElement() {
                if (i >= l.size())
                    throw new NoSuchElementException();
                return l.get(i++);
            }
        };
    }

    /** Puts every element of other into this one. @return this. */
    public Values copyFrom(Values other) {
        // Copying a record into itself does nothing.
        if (other != null && other != this) {
            Object[][] o;
            // The pairs of other are read under its lock, then put under this one's, so the two
            // locks are never held together and two records copying from each other cannot
            // deadlock.
            synchronized (other) {
                o = new Object[other.size()][];
                for (int i = 0; i < o.length; i++)
                    o[i] = new Object[] {other.keys.get(i), other.vals.get(i)};
            }
            for (int i = 0; i < o.length; i++)
                put((String) o[i][0], o[i][1]);
        }
        return this;
    }

    /** @return a shallow copy (the values are shared). */
    public synchronized Object clone() {
        try {
            Values v = (Values) super.clone();
            // New lists, so adding or removing in the clone leaves this record alone.
            v.keys = new ArrayList(keys);
            v.vals = new ArrayList(vals);
            return v;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }

    /** @return this record as an IData (it is one). */
    public IData getIData() {
        return this;
    }

    public IDataCursor getCursor() {
        // A new cursor starts before the first element, and next() moves it to index 0.
        return new Cursor(-1);
    }

    public synchronized String toString() {
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0)
                sb.append(", ");
            Object v = vals.get(i);
            sb.append(keys.get(i)).append('=');
            // Arrays are shown element by element rather than by their identity hash.
            if (v instanceof Object[])
                sb.append(java.util.Arrays.asList((Object[]) v));
            else
                sb.append(v);
        }
        return sb.append('}').toString();
    }

    /** A cursor on this record; pos is the index of its element, -1 before the first. */
    class Cursor implements IDataCursor {
        int pos;
        /**
         * on is false after a delete, so getKey, getValue and setValue act on nothing until the
         * cursor moves.
         */
        boolean on;

        Cursor(int pos) {
            this.pos = pos;
            this.on = pos >= 0;
        }

        private boolean moveTo(int i) {
            // Any move out of range puts the cursor back before the first element, so a later
            // next() starts over at index 0.
            if (i >= 0 && i < size()) {
                pos = i;
                on = true;
                return true;
            }
            pos = -1;
            on = false;
            return false;
        }

        public boolean first() {
            return moveTo(0);
        }

        public boolean first(String key) {
            synchronized (Values.this) {
                return moveTo(indexOf(key, 0));
            }
        }

        public boolean last() {
            return moveTo(size() - 1);
        }

        public boolean next() {
            synchronized (Values.this) {
                return moveTo(pos + 1);
            }
        }

        public boolean next(String key) {
            synchronized (Values.this) {
                // The search starts after the current element; from -1 it starts at the beginning.
                return moveTo(indexOf(key, pos + 1));
            }
        }

        private boolean valid() {
            // Bounds are checked again because elements may have been removed through another
            // cursor or through remove().
            return on && pos >= 0 && pos < size();
        }

        public String getKey() {
            synchronized (Values.this) {
                return valid() ? (String) keys.get(pos) : null;
            }
        }

        public Object getValue() {
            synchronized (Values.this) {
                return valid() ? vals.get(pos) : null;
            }
        }

        public void setValue(Object value) {
            synchronized (Values.this) {
                if (valid())
                    vals.set(pos, value);
            }
        }

        public boolean delete() {
            synchronized (Values.this) {
                if (!valid())
                    return false;
                keys.remove(pos);
                vals.remove(pos);
                // pos steps back so next() lands on the element that followed the deleted one:
                // deleting index 2 leaves pos 1, and next() goes to the old index 3.
                pos--;
                on = false;
                return true;
            }
        }

        public void insertAfter(String key, Object value) {
            synchronized (Values.this) {
                // With no current element, the new one is appended at the end.
                int i = valid() ? pos + 1 : size();
                keys.add(i, key);
                vals.add(i, value);
                // The cursor moves onto the inserted element.
                moveTo(i);
            }
        }

        public void insertBefore(String key, Object value) {
            synchronized (Values.this) {
                // With no current element, the new one goes at the start.
                int i = valid() ? pos : 0;
                keys.add(i, key);
                vals.add(i, value);
                moveTo(i);
            }
        }

        public IDataCursor getCursorClone() {
            Cursor c = new Cursor(pos);
            // on is copied because after a delete pos may be in range while on is false, and the
            // constructor would set on to true.
            c.on = on;
            return c;
        }

        public void destroy() {
            // Only this cursor is reset. The record is unchanged, and first() or next() can still
            // move the cursor.
            pos = -1;
            on = false;
        }
    }
}
