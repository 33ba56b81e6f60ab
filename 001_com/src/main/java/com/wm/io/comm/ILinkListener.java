package com.wm.io.comm;

/**
 * Told when a link goes down, comes back, or reports an error it could not hand back.
 */
public interface ILinkListener {

    void linkDown();

    void linkReconnect();

    /**
     * Errors that have no call to be thrown from arrive here.
     */
    void linkError(CommException e);
}
