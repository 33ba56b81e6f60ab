/*
 * Carries invoke messages to a server over HTTP, encoding each message's IData with the binary
 * coder and posting it to /wm-message at the host and port parsed from the link URL. send builds a
 * request and hands it to a new background thread, which runs transportMsg and places the reply in
 * outGoingRequestStore; receive takes replies back out of that store. transportMsg swaps this
 * link's SSL credentials into the TrustManager for the duration of one call and restores the
 * previous ones afterwards. Transport failures come back as error-carrying replies rather than
 * exceptions, while isValid, isConnected and the listener calls track link state.
 */
package com.wm.driver.comm.b2b.http;

import com.solrator.toolkit.security.provider.Entrust;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.driver.comm.b2b.WmSecurityContext;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;
import com.wm.security.TrustManager;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.Strings;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;
import com.wm.util.text.UUID;

import iaik.security.provider.IAIK;
import iaik.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.security.Security;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * @pkg com.wm.driver.comm.b2b.http
 * A class that implements ILink.  Can not handle sessions.
 */
public class HTTPLink implements ILink
{

   /**
    * Command name that SessionHTTPLink sends as its first request to open a session.
    */
   protected static final String INIT_CMD = "wm.server:connect";

   /** The key name in the response data that identifies the servers version */
   protected static final String SERVER_VERSION_KEY = "$version";

   /** The key name in the response data that identifies the servers RPC version */
   protected static final String RPC_VERSION_KEY = "$rpc2ver";


   /**
    * Runs once per class load: each security provider is added only if one with its name is not
    * already registered. When watt.net.useURLFactory is "true" (default "false"), a handler
    * factory is installed reflectively; URL.setURLStreamHandlerFactory may be called only once per
    * JVM, and any Throwable, including a missing class, is ignored.
    */
   static
   {

      if (Security.getProvider(new Entrust ().getName()) == null)
      {
         Security.addProvider(new Entrust ());
      }
      if (Security.getProvider(new IAIK ().getName()) == null)
      {
         Security.addProvider(new IAIK ());
      }

    Util.setEncoding("ISO8859_1");

    if (Config.getProperty("false", "watt.net.useURLFactory").equalsIgnoreCase("true"))
    {
         try
         {
            Class c = Class.forName("com.wm.net.URLStreamHandlerFactory");
            if (c != null) URL.setURLStreamHandlerFactory((URLStreamHandlerFactory)c.newInstance());
         }
         catch (Throwable t) { } // fail silently if not in the classpath.
   }
   else Config.setProtocolPath();

   }
   static final boolean log = false;
   protected HttpURLConnection link;
   protected String host;
   protected String basicAuth;
   protected Object sslCredentials;
   protected int port;
   protected LinkParameters linkParms;
   protected ILinkListener linkListener;
   private String id;
   protected boolean isValid;
   protected RequestStore outGoingRequestStore = new RequestStore(11);
   protected String locale;
   protected boolean isSecure = false;
   /**
    * Gates linkDown notifications on IO failure; cleared by disconnect so later failures stay
    * silent.
    */
   protected boolean isConnected;

   public HTTPLink(LinkParameters linkParms) throws CommException
   {
      try
      {
         this.linkParms = linkParms;
         id = "http:" + UUID.generate();
         WmSecurityContext ctx = (WmSecurityContext) linkParms.getSecurityContext();
         if (ctx != null)
         {
            String user = ctx.getUser();
            String pass = ctx.getPassword();
            // For user "u" and password "p" this holds Base64 of "u:p"; a null password gives
            // Base64 of "u:", and a null or empty user leaves no Authorization header.
            if (user != null && user.length() > 0) basicAuth = pass != null ? Base64.encode(
                       Strings.cat(user, ":", pass)) :
                Base64.encode(Strings.cat(user, ":"));
            else
               basicAuth = null;
            sslCredentials = ctx.getSSLCredentials();
            if (sslCredentials != null)
               TrustManager.setKeyAndChain(sslCredentials);
         }
         Properties linkArgs = linkParms.getArgs();
         // Boolean(String) is true only for "true" in any case, so a missing "secure" argument
         // means plain http.
         isSecure = new Boolean ((String)linkArgs.get("secure")).booleanValue();
         
         locale = (String) linkArgs.get("locale");
         if( locale == null ) // Default locale
         	locale = Locale.getDefault().toString() ;
         parseLink(linkParms.getURL());
         isConnected = true;
      }
      catch (Exception e)
      {
         isValid = false;
         if (linkListener != null) linkListener.linkDown();
         throw new CommException(e);
      }

   }

   private IData createHeader() 
   {
      IData hdr = IDataFactory.create();
      IDataCursor cr = hdr.getCursor();
      cr.insertAfter("MessageType", "SocketMessage");
      cr.destroy();
      return hdr;
   }

   protected void send(WmMessage msg) throws CommException
   {

      // Each send gets its own thread, so the caller returns at once and replies reach the store
      // in completion order, not send order.
      new Thread(new HTTPSendReceive(this, msg), "HTTPSendReceive").start();

   }

   public void send(String uuid, String cmd, Properties prop, IData data) throws CommException
   {

      WmMessage requestMsg = WmMessage.createMessage(uuid, cmd, null,
                                                     data, 3,
                                                     prop);

      // Send the message across the channel and return immediately.
    send(requestMsg);

   }

   class HTTPSendReceive implements Runnable
   {
      HTTPLink link;
      WmMessage msg;
      public HTTPSendReceive(HTTPLink parentLink, WmMessage msg)
      {
         link = parentLink;
         this.msg = msg;
      }

      public void run()
      {
        // transportMsg turns failures into a reply holding a CommException, so the reader learns
        // of errors through the stored message.
        IMessage replyMsg = link.transportMsg(msg);
        outGoingRequestStore.putMessage(replyMsg);
      }


   }

   public ILinkParameters getLinkInfo()
   {
      return linkParms;
   }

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

        URL url = createURL();

        HttpURLConnection uc = com.wm.net.HttpURLConnection.getHttpURLConnection(url);
        IDataBinCoder idataCoder = new IDataBinCoder();
        uc.setDoOutput(true);
        if (basicAuth != null) uc.setRequestProperty("Authorization",
                                       Strings.cat("Basic ", basicAuth));
        // set the outgoing steam
        opStream = uc.getOutputStream();
        uc.setRequestProperty("Content-Type", idataCoder.getContentType());
        uc.setRequestProperty("Connection","keep-alive");
        uc.setRequestProperty("Accept-Language",locale);
        idataCoder.encode(opStream, msg.getIData());
        ipStream = uc.getInputStream();
        IData returnData = idataCoder.decode(ipStream);
        // A null decode means the response body was not binary IData.
        if (returnData == null) throw new Exception("Transport Error: Unable to connect, incompatible remote endpoint");
        // build the return message to send back
        result = WmMessage.createMessage(returnData);
        // linkReconnect fires only on the change from invalid to valid, not on every success.
        if (!isValid && linkListener != null) linkListener.linkReconnect();
        isValid = true;
        WmMessage.checkForError(result);
      }
      catch (IOException ioe)
      {
        isValid = false;
        String errMsg = ioe.getMessage();
        if (errMsg != null)
        {
          // Failures whose message mentions "Invalid Session" or "Authorization Required" do not
          // fire linkDown; other IO failures do, and only while isConnected is true.
          if ((errMsg.indexOf("Invalid Session") < 0) && (errMsg.indexOf("Authorization Required") < 0))
          {
            // we fire a linkDown only if we're supposedly connected
            if (linkListener != null && isConnected)
              linkListener.linkDown();
          }
        }
        else
        {
          // no error message, do the same thing we would for an "non-special" error
          if (linkListener != null && isConnected)
            linkListener.linkDown();
        }
        CommException e = new CommException(ioe);
        // The error reply is correlated with the request so a reader can match it to the original
        // send.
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
          // Returning from finally also discards any exception thrown in the catch blocks, so the
          // method returns result, possibly null, instead of throwing.
          TrustManager.setKeyAndChain(savedCredentials);
	    if (ipStream != null) try { ipStream.close(); } catch(IOException ioe) {}
	    if (opStream != null) try { opStream.close(); } catch(IOException ioe) {}
      return result;
      }
    }

   public IMessage receive(boolean poll) throws CommException
   {
      // With poll set and nothing queued this returns null immediately; otherwise it asks the
      // store for a message with a zero argument.
      if ( poll && ! outGoingRequestStore.isMessageAvailable())
        return null;

      return (IMessage) outGoingRequestStore.getMessage(0L);
  }

   /**
    * Sends nothing to the server; it only stops later IO failures from firing linkDown and
    * notifies the listener once.
    */
   public void disconnect() {
    try {
      isConnected = false;
      if (linkListener != null) linkListener.linkDown();
    }
    catch (Exception e) {
    }
  }
      
      
  public void setLinkListener(ILinkListener cl) {
    linkListener = cl;
  }

  public boolean isValid() {
    return isValid;
  }

  public String getId() {
    return id;
  }

  /**
   * The URL is "host:port"; for "localhost:5555" there are two tokens, count is 0, host is
   * "localhost" and port 5555. A single token gives count -1 and "not enough fields"; tokens past
   * the port are ignored, and a non-numeric port is reported as malformed.
   */
  protected void parseLink(String url) throws MalformedURLException {
    StringTokenizer st = new StringTokenizer(url, ":");
    int count = st.countTokens() - 2;
    if (count < 0) {
      throw new MalformedURLException("not enough fields");
    }
    host = st.nextToken();
    try {
      port = Integer.parseInt(st.nextToken());
    }
    catch (NumberFormatException nfe) {
      throw new MalformedURLException("incorrect port number");
    }
  }

  protected URL createURL() throws MalformedURLException {
    URL url = new URL(Strings.cat((isSecure) ? "https://" : "http://",
                                  host, ":", String.valueOf(port), "/wm-message"));
    return (url);
  }


  /**
   * Copies the server's $version and $rpc2ver values into the link arguments, making them visible
   * through getLinkInfo; null endpoint data or null arguments leave everything unchanged.
   */
  protected void setEndPointInfo(IData endPointData)
  {
    if (endPointData == null) 
        return;

    Properties linkProps = linkParms.getArgs();

    if (linkProps != null)
    {
      IDataCursor cr = endPointData.getCursor();

      if (cr.first(SERVER_VERSION_KEY))  linkProps.put(SERVER_VERSION_KEY, cr.getValue());
      if (cr.first(RPC_VERSION_KEY))     linkProps.put(RPC_VERSION_KEY,    cr.getValue());
    }
  }
}
