package com.wm.driver.comm.b2b.http;

import com.wm.data.IData;
import com.wm.driver.comm.b2b.InvokeMessage;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.io.comm.CommException;
import com.wm.net.Net504Exception;
import com.wm.security.TrustManager;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;
import com.wm.util.text.UUID;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SessionHTTPLink extends HTTPLink {

	/**
	 * Shadows the parent's private id; getId in HTTPLink still returns the parent's value.
	 */
	private String id = "session-http:" + UUID.generate();
      private String sessionId;
      private boolean needPing;

      // pinger thread
      private Pinger pinger;

	public SessionHTTPLink(LinkParameters linkInfo) throws CommException {
		super(linkInfo);

        // The connect exchange runs during construction, and an error reply aborts it by throwing.
        WmMessage replyMsg = transportMsg(
                        WmMessage.createMessage(UUID.generate(), INIT_CMD,
                        null, null, 3,
                        null));

        CommException e = replyMsg.getError();
        if (e != null) throw e;

        // save our endpoint info
        setEndPointInfo(replyMsg.getData());
        isConnected = true;

        // start the Pinger thread.

        pinger = new Pinger(2*60*1000);
        // Pings every two minutes; the interval matches the Pinger default.
        pinger.start();

    }

    // send/receive methods

    protected WmMessage transportMsg(WmMessage msg)
    {
    InputStream ipStream = null;
    OutputStream opStream = null;
      WmMessage result = null;

      // Apply the SSL credentials so that the trust manager has the proper info
      Object savedCredentials = TrustManager.getKeyAndChain();
      try
      {
          TrustManager.setKeyAndChain(sslCredentials);

          // Create our HTTP connection
          Values context = new Values();
          // the driver and pool require per-thread keep alive connections
          context.put( "timeout", new Integer( 0 ) );//logical connection timeout of zero seconds
          context.put( "keepalive", new Integer( 5 ) );//restricts keep alive connections to five seconds

          URL url = createURL();
          HttpURLConnection uc = com.wm.net.HttpURLConnection.getHttpURLConnection(url,context);
          IDataBinCoder idataCoder = new IDataBinCoder();
          uc.setDoOutput(true);
          if (basicAuth != null) uc.setRequestProperty("Authorization",
                                         Strings.cat("Basic ", basicAuth));
          // set the session id
          if (sessionId != null) uc.setRequestProperty("Cookie", Strings.cat("ssnid=", sessionId));
          // set the outgoing steam
          opStream = uc.getOutputStream();
          uc.setRequestProperty("Content-Type", idataCoder.getContentType());
          uc.setRequestProperty("Accept-Language",locale);
          idataCoder.encode(opStream, msg.getIData());
          ipStream = uc.getInputStream();
      IData returnData = idataCoder.decode( ipStream );
          if (returnData == null) throw new Exception("Transport Error: Unable to connect, incompatible remote endpoint");
          // build the return message to send back
          result = WmMessage.createMessage(returnData);
          // The server may issue a new ssnid at any time; the latest one is kept for later
          // requests.
          String newSessionId = getCookieId(uc.getHeaderField("Set-Cookie"));
          if (newSessionId != null && !newSessionId.equals(sessionId)) sessionId = newSessionId;
          // A successful exchange clears needPing, so the next pinger cycle skips its ping.
          setNeedPing(false);
          if (!isValid && linkListener != null) linkListener.linkReconnect();
          isValid = true;
          WmMessage.checkForError(result);
      }
      catch (Net504Exception n504e)
      {
        // the 504 exception is a special error from the WmURLConnection, 
        // we report it back to the CommServer and return it to the caller
        CommException e = new CommException(n504e);
        if (linkListener != null) linkListener.linkError(e);
        result = WmMessage.createCorelatedMessage(msg, null);
        result.setError(e);
      }
      catch (IOException ioe)
      {
          isValid = false;
          String errMsg = ioe.getMessage();
          if (errMsg != null)
          {
            if ((errMsg.indexOf("Invalid Session") < 0) && (errMsg.indexOf("Authorization Required") < 0))
            {
                // we fire a linkDown only if we're supposedly connected
                if (linkListener != null && isConnected)
                    linkListener.linkDown();
            }
          }
        else
        {
          // No error information, we're really not sure of the state of the connection, so we fire a linkDown
          if (linkListener != null && isConnected)
            linkListener.linkDown();
        }
          CommException e = new CommException(ioe);
          result = WmMessage.createCorelatedMessage(msg, null);
          result.setError(e);
      }
      catch (Throwable t)
      {
          isValid = false;
          CommException e = new CommException(t);
          result = WmMessage.createCorelatedMessage(msg, null);
          result.setError(e);
      }
      finally
      {
          TrustManager.setKeyAndChain(savedCredentials);
      if (ipStream != null) try { ipStream.close(); } catch(IOException ioe) {}
      if (opStream != null) try { opStream.close(); } catch(IOException ioe) {}
      return result;
       }
    }

    public void disconnect()
    {
          try
          {
              String uuid = UUID.generate();
              WmMessage requestMsg = InvokeMessage.createMessage(uuid, "wm.server:disconnect", null, null,
                                              3, null);

              // The disconnect request must go out while the session id and credentials are still
              // set; they are cleared afterwards.
              transportMsg(requestMsg);             

              // It's now safe to set isConnected==false
             isConnected = false;

             // shutdown pinger thread
             if(pinger != null) pinger.interrupt();
              setNeedPing(false);
              pinger = null;

              basicAuth = null;
              host = null;
              sessionId = null;
          }
          catch (Exception e)
          {
      }
    }

  private synchronized void setNeedPing(boolean ping) {
    needPing = ping;
  }

  /**
   * Synchronized with setNeedPing, so the flag cannot change between the check and the ping.
   */
  private synchronized void pingServer() {
    if (!needPing) return;
    try {
      String uuid = UUID.generate();
      WmMessage requestMsg = InvokeMessage.createMessage(uuid, "wm.server:ping", null, null, 3, null);

      WmMessage replyMsg = transportMsg(requestMsg);

      // We don't want to do anything with the result as yet.
      CommException e = replyMsg.getError();
      if (e != null) {
      }
    }
    catch (Exception e)
    {
          JournalLogger.logInfo(3, JournalLogger.FAC_CONTEXT);
      }
      // The flag is set again here and by the pinger after each call.
      setNeedPing(true);
  }

  private String getCookieId(String cookie) {
    if (cookie == null) return null;
    // The value runs from after "ssnid=" up to the next ';' or the end; "ssnid=ab12; Path=/" gives
    // "ab12".
    int len = cookie.indexOf("ssnid=");
    if (len >= 0) {
      int len2 = cookie.indexOf(";",len+1);
      if (len2 < 0) len2 = cookie.length();
      return cookie.substring(len+6, len2);
    }
    return null;
  }

    //***********************************************************
    // pinger class

    class Pinger extends Thread {
      long timeout;

      public Pinger() {
        this(2*60*1000);  // 2 minutes default...
      }

      public Pinger(long timeout) {
        super("SessionHTTPLink:Pinger");
        this.timeout = timeout;
      }

      public void run() {
        try {
          // Will get an InterruptedException when the disconnect method is called to signal the need to exit
          while (true) {
            sleep(timeout);
            // repetitively ping.
            pingServer();
            // Set each cycle so the next ping is skipped only if a message was transported in
            // between.
            setNeedPing(true);  // cleared again whenever a message is transported successfully
          }
        }
        catch (InterruptedException e) {
          // exit 
          return;
        }
      }
    }

}
