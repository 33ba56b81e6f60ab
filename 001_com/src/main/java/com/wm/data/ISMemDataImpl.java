package com.wm.data;

/**
 * The in-memory IData that IDataFactory makes.
 */
public class ISMemDataImpl extends BasicData {

    private static final long serialVersionUID = 1L;

    /**
     * Every constructor passes straight to the matching BasicData constructor; this class adds no
     * state of its own.
     */
    public ISMemDataImpl() {
        super();
    }

    public ISMemDataImpl(int size) {
        super(size);
    }

    public ISMemDataImpl(Object[][] pairs) {
        super(pairs);
    }
}
