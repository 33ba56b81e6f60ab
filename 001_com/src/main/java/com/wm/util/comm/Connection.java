package com.wm.util.comm;

import com.wm.data.IData;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.IMessage;
import com.wm.util.text.UUID;

import java.util.Properties;

/**
 * A request/reply channel over a link: each request gets a fresh id and the caller waits for the
 * reply that carries it. Requests on one connection go one at a time.
 */
public class Connection {

    private final ILink link;

    public Connection(ILink link) {
        this.link = link;
    }

    public ILink getLink() {
        return link;
    }

    /**
     * Sends cmd with data over the link and waits for its reply; replies to other ids are
     * dropped.
     */
    public synchronized IMessage request(String cmd, Properties props, IData data) throws CommException {
        // A fresh id per request is what lets the loop below tell its own reply apart from replies
        // to earlier requests, which it skips.
        String uuid = UUID.generate();
        link.send(uuid, cmd, props, data);
        while (true) {
            IMessage msg = link.receive(false);
            // The link gives null once it is closed; the caller then gets a CommException and does
            // not wait forever.
            if (msg == null)
                throw new CommException("link " + link.getId() + " closed");
            if (uuid.equals(msg.getUUID()))
                return msg;
        }
    }

    public void close() {
        link.disconnect();
    }
}
