package com.wm.driver.comm.b2b.socket;

import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.util.comm.Connection;

/**
 * A connection of the invoke message layer over a socket link.
 */
public class SocketConnection extends WmConnection {

    /**
     * Adds nothing to WmConnection; the socket link comes with the Connection passed in.
     */
    public SocketConnection(Connection conn, WmConnectionParms parms) {
        super(conn, parms);
    }
}
