package com.wm.data;

import com.wm.util.Values;

/**
 * An IData with a fixed set of keys, given as {key, value} rows; subclasses reach the values by
 * position, the positions being handed out in row order by nextID.
 */
public class FixedData extends Values {

    private static final long serialVersionUID = 1L;

    private int next;

    public FixedData(Object[][] schema) {
        super(schema);
    }

    /** @return the position of the next key of the schema. */
    protected int nextID() {
        // Gives 0, 1, 2… in call order. Subclasses must call it once per schema row, in row order,
        // so that each position matches its row.
        return next++;
    }

    /** @return the value at the position. */
    public Object get(int id) {
        return vals.get(id);
    }

    /** Sets the value at the position. */
    public void set(int id, Object value) {
        vals.set(id, value);
    }
}
