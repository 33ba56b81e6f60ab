package com.wm.io.comm;

/**
 * A message carried over a link; replies carry the id of the request they answer.
 */
public interface IMessage {

    /** @return the id that ties a reply to its request. */
    String getUUID();
}
