package com.wm.driver.comm.b2b;

import com.wm.driver.comm.b2b.http.HTTPLink;
import com.wm.driver.comm.b2b.http.HTTPLinkFactory;
import com.wm.driver.comm.b2b.http.SessionHTTPLink;
import com.wm.driver.comm.b2b.socket.SessionSocketLink;
import com.wm.driver.comm.b2b.socket.SocketLink;
import com.wm.driver.comm.b2b.socket.SocketLinkFactory;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILinkFactory;

/**
 *  Factory for building objects required
 *  by the invoke message layer of the Java sdk.
 *  <p>
 *  Allows messages sent across a connection
 *  to be marked with a quality of service level.
 *  This means the application code builds an object with
 *  a quality of service and the invoke message layer
 *  sends messages along the specified connection.
 **/

public class WmConnectionFactory {

  public static final boolean log = true;

  /**
   *  Create a connection based on the parameters given.
   *  @param connParms Connection details to make a connection.
   */
  public static WmConnection create(WmConnectionParms connParms) throws com.wm.app.b2b.client.ServiceException {
    // se stays null unless an exception is caught; returnConn stays null when no branch matches.
    com.wm.app.b2b.client.ServiceException se = null;
    WmConnection returnConn = null;

    try {
      connParms.isSecure();
      // First determine if we want a link with request -response mode.

      // Transport type 3 is the socket transport, 1 is HTTP.
      if (connParms.getTransportType() == 3)
      {
        System.out.println("D--->creating a SocketLink");
        // Create a logical channel.
        ILinkFactory factory = SocketLinkFactory.create();
        if (connParms.getUseSession()) 
        {
          SessionSocketLink link =
            (SessionSocketLink) factory.openLink(connParms.getLinkParameters());
          com.wm.util.comm.Connection conn = new com.wm.util.comm.Connection(link);
          returnConn = new com.wm.driver.comm.b2b.socket.SocketConnection(conn,
              connParms);
        }
        else 
        {
          // With no session, only QOS 2 builds a connection; QOS 1 throws, and any other QOS falls
          // through and returns null.
          if (connParms.getQOS() == 2) {
            SocketLink link =
              (SocketLink) factory.openLink(connParms.getLinkParameters());
            com.wm.util.comm.Connection conn = new com.wm.util.comm.Connection(link);
            returnConn = new com.wm.driver.comm.b2b.socket.SocketConnection(conn,
                connParms);
          }
          else if (connParms.getQOS() == 1) {
            // Thrown as a CommException so the handler below turns it into a ServiceException.
            throw new CommException("GD HTTP IConnection not implemented yet");
          }
        }
      }
      else if (connParms.getTransportType() == 1)
      {
        // Create a logical channel.
        ILinkFactory factory = HTTPLinkFactory.create();
        if (connParms.getUseSession()) 
        {
          // The session link is constructed directly, not through the factory, because its
          // constructor performs the connect exchange.
          SessionHTTPLink link =
            new SessionHTTPLink(connParms.getLinkParameters());
          com.wm.util.comm.Connection conn = new com.wm.util.comm.Connection(link);
          returnConn = new com.wm.driver.comm.b2b.http.HTTPConnection(conn,
              connParms);
        }
        else 
        {
          if (connParms.getQOS() == 2) {
            HTTPLink link =
              (HTTPLink) factory.openLink(connParms.getLinkParameters());
            com.wm.util.comm.Connection conn = new com.wm.util.comm.Connection(link);
            returnConn = new com.wm.driver.comm.b2b.http.HTTPConnection(conn,
                connParms);
          }
          else if (connParms.getQOS() == 1) {
            throw new CommException("GD HTTP IConnection not implemented yet");
          }
        }
      }
    } 
    catch (WmCommException wmce) {
      // An encoded error carrying "$errorInfo" becomes a ServiceException built from that
      // structure; otherwise the WmCommException itself is wrapped.
      com.wm.data.IData encodedError = wmce.getEncodedError();
      if (encodedError != null)
      {
        com.wm.data.IDataCursor cr = encodedError.getCursor();
        if (cr.first("$errorInfo")) {
          com.wm.data.IData errorStructure = (com.wm.data.IData) cr.getValue();
          se = new com.wm.app.b2b.client.ServiceException(com.wm.util.Values.use(
                errorStructure));
        }
      }
      else {
        se = new com.wm.app.b2b.client.ServiceException(wmce);
      }
      // Covers an encoded error that has no "$errorInfo" entry, where se would still be null.
      if (se == null) se = new com.wm.app.b2b.client.ServiceException(wmce);
      throw se;
    }
    catch (CommException ce) {
      // Reports the wrapped cause's message and class name when there is one, rather than the
      // CommException wrapper.
      Throwable t = ce.getWrappedException();
      if (t != null) 
        se = new com.wm.app.b2b.client.ServiceException(t.getMessage(),
            t.getClass().getName(), t.toString());
      else se = new com.wm.app.b2b.client.ServiceException(ce);
      throw se;
    }
    catch (Exception e) {
      se = new com.wm.app.b2b.client.ServiceException(e);
      throw se;
    }

    // Null when the transport type is neither 1 nor 3, or no QOS branch matched.
    return returnConn;
  }

}
