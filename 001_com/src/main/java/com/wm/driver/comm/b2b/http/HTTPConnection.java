package com.wm.driver.comm.b2b.http;

import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.util.comm.Connection;

/**
 * A connection of the invoke message layer over an HTTP link.
 */
public class HTTPConnection extends WmConnection {

    /**
     * Adds nothing to WmConnection; the HTTP link comes with the Connection passed in.
     */
    public HTTPConnection(Connection conn, WmConnectionParms parms) {
        super(conn, parms);
    }
}
