package com.wm.driver.comm.b2b;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.io.comm.CommException;
import com.wm.util.Values;
import com.wm.util.comm.Connection;

/**
 * A connection of the invoke message layer: runs services of the server over its link.
 */
public abstract class WmConnection {

    protected final Connection conn;
    protected final WmConnectionParms parms;

    protected WmConnection(Connection conn, WmConnectionParms parms) {
        this.conn = conn;
        this.parms = parms;
    }

    /**
     * Runs the service ifc:svc with input and returns its output.
     *
     * @throws ServiceException the service failed (with the server's error) or the link did.
     */
    public IData invoke(String ifc, String svc, IData input) throws ServiceException {
        WmMessage reply;
        try {
            // The command is "ifc:svc", and no properties are sent.
            reply = (WmMessage) conn.request(ifc + ":" + svc, null, input);
        } catch (CommException e) {
            throw new ServiceException(e);
        }
        CommException e = reply.getError();
        // A server error reply becomes a ServiceException built from its $errorInfo record, so the
        // server's error details pass through.
        if (e instanceof WmCommException) {
            IDataCursor c = ((WmCommException) e).getEncodedError().getCursor();
            Object info = c.first(WmMessage.ERROR_INFO_KEY) ? c.getValue() : null;
            c.destroy();
            if (info instanceof IData)
                throw new ServiceException(Values.use((IData) info));
        }
        // Link errors, and server errors whose $errorInfo is not an IData, are wrapped as they
        // are.
        if (e != null)
            throw new ServiceException(e);
        // Null when the reply had no $data.
        return reply.getData();
    }

    public void disconnect() {
        conn.close();
    }
}
