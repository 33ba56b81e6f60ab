package com.wm.msg;

import com.wm.data.IData;

/**
 * A message delivered to a trigger: a document of a named document type.
 */
public interface IMessage
{
    /** @return the name of the document type of the message. */
    String getMessageType();

    /**
     * The document's content; the message type alone decides matching.
     */
    IData getData();
}
