package com.wm.data;

import com.wm.util.Values;

/**
 * The plain in-memory IData.
 */
public class BasicData extends Values {

    /**
     * Kept fixed so that stored instances stay readable after the class is rebuilt.
     */
    private static final long serialVersionUID = 1L;

    public BasicData() {
        super();
    }

    public BasicData(int size) {
        super(size);
    }

    public BasicData(Object[][] pairs) {
        super(pairs);
    }
}
