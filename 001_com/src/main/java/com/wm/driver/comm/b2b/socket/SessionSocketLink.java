package com.wm.driver.comm.b2b.socket;

import com.wm.driver.comm.b2b.WmMessage;
import com.wm.io.comm.CommException;
import com.wm.util.comm.LinkParameters;
import com.wm.util.text.UUID;

/**
 * A socket link that opens a session on the server (the connect exchange runs in the
 * constructor, and an error reply aborts it) and closes it on disconnect.
 */
public class SessionSocketLink extends SocketLink {

    public SessionSocketLink(LinkParameters linkParms) throws CommException {
        super(linkParms);
        // The connect exchange is the first send, so the first reply read belongs to it.
        WmMessage reply = exchange(INIT_CMD);
        CommException e = reply.getError();
        if (e != null) {
            // super.disconnect skips the disconnect exchange, since no session was opened.
            super.disconnect();
            throw e;
        }
    }

    private WmMessage exchange(String cmd) throws CommException {
        send(UUID.generate(), cmd, null, null);
        WmMessage reply = (WmMessage) receive(false);
        // Null is the marker the reader thread queues when the link ends.
        if (reply == null)
            throw new CommException("link " + getId() + " closed");
        return reply;
    }

    public void disconnect() {
        try {
            // A failed disconnect exchange is ignored so the socket is still closed.
            if (isValid)
                exchange("wm.server:disconnect");
        } catch (CommException e) {
        }
        super.disconnect();
    }
}
