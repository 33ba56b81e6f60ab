package com.wm.io.comm;

import com.wm.data.IData;

import java.util.Properties;

/**
 * A logical channel to a server: requests go out with send, their replies come back through
 * receive.
 */
public interface ILink {

    /** Sends a request with the id uuid; the reply is read with receive. */
    void send(String uuid, String cmd, Properties prop, IData data) throws CommException;

    /**
     * @param poll true to return null at once when no reply is waiting.
     * @return the next reply.
     */
    IMessage receive(boolean poll) throws CommException;

    void disconnect();

    /**
     * Setting a listener names the one told of drops, reconnects and errors that can't be thrown
     * from send or receive.
     */
    void setLinkListener(ILinkListener listener);

    boolean isValid();

    String getId();

    ILinkParameters getLinkInfo();
}
