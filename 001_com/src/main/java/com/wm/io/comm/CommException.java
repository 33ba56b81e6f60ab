package com.wm.io.comm;

/**
 * A failure of the communication layer: a link that can't be opened, a message that can't be
 * sent or read. Wraps the exception that caused it, when there is one.
 */
public class CommException extends Exception {

    private Throwable wrapped;

    public CommException(String msg) {
        super(msg);
    }

    public CommException(Throwable t) {
        // The message is t.toString(), or null without t. The cause is not given to the
        // superclass, so read it with getWrappedException rather than getCause.
        super(t == null ? null : t.toString());
        wrapped = t;
    }

    /** @return the exception this one wraps, or null. */
    public Throwable getWrappedException() {
        return wrapped;
    }
}
