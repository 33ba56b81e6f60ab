package com.wm.net;

import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.ISocketFactory;
import com.wm.net.socket.SocketFactories;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;

import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

//--------------------------------------------------------------------------
//--------------------------------------------------------------------------

/** The connection to a remote object.
 */

public class NetURLConnection extends HttpURLConnection
{
  private Object gParams = null;

  String gProxyId = "";     // FOR JournalLogger

  // error message numbers

  public static final int NETSVC0012 = 12;
  public static final int NETSVC0013 = 13;
  public static final int NETSVC0014 = 14;
  public static final int NETSVC0015 = 15;
  public static final int NETSVC0016 = 16;
  public static final int NETSVC0017 = 17;
  public static final int NETSVC0018 = 18;
  public static final int NETSVC0020 = 20;


  /** Construct a ProtocolConnection for the given resource URL, and
    * set up to use the read and write timeouts specified in the
    * context.
    *
    * @param       u       The URL of the remote object.
    * @param       context The runtime timeout specification.
    */
  public NetURLConnection(URL u, Values context)
  {

    super(u, context);

    initialize(u);
  }


  /** Construct a ProtocolConnection for the given resource URL.
    *
    * @param       u       The URL of the remote object.
    */
  public NetURLConnection(URL u)
  {

    super(u);

    initialize(u);
  }

  private void initialize(URL u)
  {
    setPersonality(u.getProtocol());
  }


  /** Register the URL handling, either as a JVM-wide URL stream handler
    * factory (applies to ALL URL objects in this JVM) or through the
    * protocol path.
    */
  public static void init()
  {
    // The property defaults to "false", so the protocol path is used unless it is set to true.
    if (Config.getProperty("false", "watt.net.useURLFactory").equalsIgnoreCase("true"))
    {
    // Handle this through the URL Factory.

      try
      {
        // The factory can be installed only once per JVM; a second call throws, and that is
        // swallowed here.
        URL.setURLStreamHandlerFactory( new URLStreamHandlerFactory() );
      }
      catch (Throwable e)
      {
      }
    }
    else
    {
    // Handle this through setting the protocol path.

      Config.setProtocolPath();
    }
  }


  /** Set the function pointer to the appropriate set of functions for the
    * specified protocol.
    *     (For efficiency.)
    *
    * @param       protocol        The URL protocol.
    */
  public void setPersonality(String protocol)
  {
  // reset unless we can use the proxy
    usingProxy = false; // set here b4 logic

    if (protocol.equalsIgnoreCase("https"))
    {
      defaultPort = 443;
      if (gSecureProxyHost != null && gSecureProxyHost.length() > 0)      usingProxy = isProxyAllowed(url.getHost());
      // The credentials are sent as Basic, so "u" and "p" give "Basic " plus the Base64 of "u:p".
      if (!usingProxy)                                                    requestHeader.clearField("Proxy-Authorization");
      else if (gSecureProxyUser != null && gSecureProxyUser.length() > 0) requestHeader.addField("Proxy-Authorization", Strings.cat("Basic ", Base64.encode(Strings.cat(gSecureProxyUser,":",gSecureProxyPass))));
    } else
    {
      defaultPort = 80;
      if (proxyHost != null && proxyHost.length() > 0)                    usingProxy = isProxyAllowed(url.getHost());
      if (!usingProxy)                                                    requestHeader.clearField("Proxy-Authorization");
      else if (proxyUser != null && proxyUser.length() > 0)               requestHeader.addField("Proxy-Authorization", Strings.cat("Basic ", Base64.encode(Strings.cat(proxyUser,":",proxyPass))));
    }
  }


  /** Connect to the remote object and set up the input and output
    *     streams.
    *
    * @exception   java.io.IOException If any errors occur during
    *                                  connect or I/O.
    */
  @Override
  public synchronized void connect() throws IOException
  {
    // Only port 80 selects the plain HTTP path; any other default port, 443 from setPersonality,
    // goes through the SSL path. Changing defaultPort elsewhere therefore changes the transport.
    if (80 == defaultPort)                                              httpConnect();
    else                                                                httpsConnect();
  }



  /** Read the response from the remote object, following redirects,
    *     calling the authorization handler and so on until a response
    *     that is neither a redirect nor an authorization challenge is returned.
    *    
    * @return                      The response stream.
    * @exception   java.io.IOException If any errors occur during
    *                                  connect or I/O.
    */
  @Override
  public synchronized InputStream getInputStream() throws IOException  
  {
         	
    int retry = 0;
    String redir = null;
    boolean handshakeInProgress =  false;

    try
    {
      // Each pass sends the request and reads one response. It loops on 100, on an auth challenge
      // that yields credentials, and on a 3xx with a location header. It returns the stream for
      // any other code below 501, and for a 401 answered through the auth listener.
      while (true)
      {
        if (!connected)      connect();

        if (!outputOpen)
        {
          int method = HttpHeader.getMethodValue(getRequestMethod());
          // A method value of 2 is sent with the query built as for method 0; every other method
          // passes its own value.
          if (method == 2)
            genQuery(0);
          else
            genQuery(method);
          
          requestHeader.write(outputStream);
        }
        else postOutput.writeToStream(outputStream);

        // A chunked body ends only when the stream is closed, which sends the zero-length chunk.
        if (requestHeader.isChunked())
          outputStream.close();
        else
          outputStream.flush();

        responseHeader = new HttpHeader(2, url);

        inputStream.setHeader(responseHeader);

        responseHeader.read(inputStream);       

        int code = getResponseCode();
        // A 100 Continue is interim, so the next response is read without resending the request.
        while (code == 100)
        {
          responseHeader = new HttpHeader(2, url);
          inputStream.setHeader(responseHeader);
          responseHeader.read(inputStream);
          code = getResponseCode();
        }
        if (code == HTTP_UNAUTHORIZED)
        {
        // If we're using some kind of custom auth we hope the app takes
        // care of that

          if (getAuthListener() == null)
          {
            String responseChallenge = null;

          // Determine whether we can process the auth challenge we received
          // in responseHeader, either via the configured HttpAuthHandler
          // or via HttpAuthManager

            String s = null;

            // The first WWW-Authenticate challenge that the configured handler or HttpAuthManager
            // can process is used; later challenges are ignored once one matches.
            for (int i = 0; responseChallenge == null && i < responseHeader.getNumFields(); i++)
            {
              if (responseHeader.getFieldAttribute(i).equalsIgnoreCase("WWW-Authenticate"))
              {
                s = responseHeader.getFieldValue(i);
                if (authHandler != null && authHandler.canProcess(s))
                  responseChallenge = s;
                else if (HttpAuthManager.hasAuthHandler(s))
                  responseChallenge = s;
              }
            }

          // If we haven't been given an AuthHandler
          // find one for us via HttpAuthManager

            if (authHandler == null)
              authHandler = HttpAuthManager.getAuthHandler(responseChallenge);

            String newAuth = null;

          // only need to try if we have a handler
            if (authHandler != null)
              newAuth = authHandler.getHttpAuth(responseChallenge);

            // This covers a challenge no handler accepts, a missing handler, and a handler that
            // declines to produce credentials.
            if (newAuth == null)
            {
            // still nothing
              throw new NetException(NetExceptionBundle.class, NetExceptionBundle.AUTH_REQUIRED, "", getResponseMessage());
            }

          // IF an handler wants to keep the connection alive, add header

            if (authHandler.needKeepAlive())
              requestHeader.setField("Connection", "Keep-Alive");
            
            requestHeader.setField("Authorization", newAuth);

          // eat any response body

            while (3 != requestHeader.getRequestType() &&
                    inputStream.read() > 0);

            // Only the first challenge closes the connection. Later rounds of a multi-step
            // handshake keep the same socket, which is why needKeepAlive adds the Connection
            // header.
            if (!handshakeInProgress)
            {
              handshakeInProgress = true;
              disconnect();
            }
            continue;
          }
          else
          {
            // With a listener set, the header is set and control falls through to the redirect and
            // return logic below, so the response stream is returned without a resend.
            String newAuth = getAuthListener().getHttpAuth(responseHeader.getFieldValue("WWW-Authenticate"));
            if (newAuth == null)
            {
              throw new NetException(NetExceptionBundle.class, NetExceptionBundle.AUTH_REQUIRED, "", getResponseMessage());
            }

            requestHeader.setField("Authorization", newAuth);
          }
        }
        else if (code == HTTP_PROXY_AUTH)
        {
                   

          if (getAuthListener() == null)
          {
            String responseChallenge = null;
            String s = null;

            for (int i = 0; responseChallenge == null && i < responseHeader.getNumFields(); i++)
            {
              if (responseHeader.getFieldAttribute(i).equalsIgnoreCase("Proxy-Authenticate"))
              {
                s = responseHeader.getFieldValue(i);

                if (authHandler != null && authHandler.canProcess(s))
                  {
                  responseChallenge = s;
                  }
                else if (HttpAuthManager.getAuthHandler(s) != null)
                {
                  responseChallenge = s;
                }
              }
            }     
            if (authHandler == null)
              authHandler = HttpAuthManager.getAuthHandler(responseChallenge);

            String newAuth = null;

           
          // only need to try if we have a handler
            if (authHandler != null)  
            { 
             newAuth = authHandler.getHttpAuth(responseChallenge);
            } 

           
            if (newAuth == null)
            {
            // still nothing

              IOException ioe = new IOException("Proxy Authorization Required: " + getResponseMessage());     
              JournalLogger.log(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, ioe);          
              throw ioe;
            }
          

          
          // IF an handler wants to keep the connection alive, add header
            if (authHandler.needKeepAlive())
              requestHeader.setField("Proxy-Connection", "Keep-Alive");
                
            requestHeader.setField("Proxy-Authorization", newAuth);

          // eat any response body

            while (3 != requestHeader.getRequestType()
                  && inputStream.read() > 0);

            if (!handshakeInProgress)
            {
              handshakeInProgress = true;
              disconnect();
            }
            continue;
          }
        
          else
          {
            String newAuth = getAuthListener().getHttpAuth(responseHeader.getFieldValue("Proxy-Authenticate"));

            if (newAuth == null)
            {
              IOException ioe = new IOException("Proxy Authorization Required: " + getResponseMessage());

              JournalLogger.logCritical(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, ioe);
              throw ioe;

            }
            // This listener branch reads the Proxy-Authenticate header and sets Proxy-Authorization,
            // like the handler branch.
            requestHeader.setField("Proxy-Authorization", newAuth);      

          // eat any response body, then resend the same request (with its body) on a new connection

            while (3 != requestHeader.getRequestType()
                  && inputStream.read() > 0);

            disconnect();
            continue;
          }
        }
        else if (code == HTTP_GATEWAY_TIMEOUT)
        {
          // 504 is checked before the general 5xx range so callers can tell a gateway timeout
          // apart by its exception type. A 500 falls outside both checks and is returned as a
          // normal response.
          throw new Net504Exception(NetExceptionBundle.class, NetExceptionBundle.SERVER_ERROR, "", getResponseMessage());
        }
        else if (code >= 501 && code < 600)
        {
          throw new NetException(NetExceptionBundle.class, NetExceptionBundle.SERVER_ERROR, "", getResponseMessage());
        }

        // update cookie database
        updateCookieList(cookies, responseHeader.getCookies(), getURL().getHost());

        baseUrl = responseHeader.getBaseURL();

        // Only a 3xx with a location header redirects; a 3xx without one ends the loop and returns
        // its body.
        if (code >= 300 && code < 400)
          redir = responseHeader.getFieldValue("location");
        else
          redir = null;

        if (null != redir)
        {

          JournalLogger.logDebugPlus(1, NETSVC0013, JournalLogger.FAC_NETSVC, redir);

          retry++;
          // retry counts redirects only. With maxRedirects 5, the sixth redirect throws.
          if (retry > maxRedirects)
            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.MAX_REDIRECTS, "", String.valueOf(maxRedirects));

          url = new URL(url, redir);
        } else if (code != HTTP_UNAUTHORIZED && code != HTTP_PROXY_AUTH)
        {
          return inputStream;
        }
        outputOpen = false;
        // Reapplied so a redirect that switches between http and https picks the matching default
        // port, proxy and proxy credentials.
        setPersonality(url.getProtocol());

        requestHeader.setRequestUrl(url);

        //Update the host header
        String h = url.getHost();
        int p = url.getPort();
        // Only an explicit port goes into Host; url.getPort() is -1 when the URL omits it.
        if (p > 0)  h = h + ":" + p;
        requestHeader.setField("Host", h);
        // Cookie and Content-Length belong to the old request; they are cleared before the
        // redirected one is generated.
        requestHeader.clearField("Cookie");
        requestHeader.clearField("Content-Length");

        // eat any response body

        while (3 != requestHeader.getRequestType()
              && inputStream.read() > 0);

        // The connection is dropped so the next pass reconnects to the redirect target, which may
        // be another host or protocol.
        disconnect();
      }
    }
    catch (IOException e)
    {
      throw e;
    }
  }



  /** Get an HTTP connection and I/O streams for a object request.
    *
    * @exception   java.io.IOException If any errors occur during
    *                                  connect or I/O.
    */
  public synchronized void httpConnect() throws IOException
  {
    if (!connected)
    {
      if (proxyHost != null && proxyHost.length() > 0
      && (usingProxy))
      {
        if(JournalLogger.isLogEnabledDebugPlus(2, NETSVC0014, JournalLogger.FAC_NETSVC))
          JournalLogger.logDebugPlus(2, NETSVC0014, JournalLogger.FAC_NETSVC, url.toString(),proxyHost + ":" + proxyPort);
       
        int port;
        if (proxyPort != null)
        {
           try
           {
             port = Integer.valueOf(proxyPort);
           }
           catch (NumberFormatException e)
           {
             // A proxy port that does not parse falls back to the protocol default, 80 on this
             // path, rather than failing.
             port = defaultPort;
           }
         }
         else
          port = defaultPort;

         String host = proxyHost;
         getSocket(host, port, "http", new Values(), true);     
       }
       else
       {
       
         if(JournalLogger.isLogEnabledDebugPlus(2, NETSVC0015, JournalLogger.FAC_NETSVC))
           JournalLogger.logDebugPlus(2, NETSVC0015, JournalLogger.FAC_NETSVC, url.toString());

         String host = url.getHost();
         int port = url.getPort();
         if (port < 0)
           port = defaultPort;

       
       getSocket(host, port, "http", new Values(), true);            
       }

       inputStream = new HttpInputStream(socket.getInputStream(), responseHeader);
       outputStream = new HttpOutputStream(socket.getOutputStream(), requestHeader);
       connected = true;
    }
  }

  /**
   * Sockets come from a pool keyed by host and port. The factory, cache size and keep-alive
   * timeout are set only when the pool is first created, so later calls with a different handshake
   * flag do not change an existing pool.
   */
  private void getSocket(String host, int port, String protocol, Values context, boolean handshake)
                                                                 throws IOException
  {

    this.host = host;
    this.port = port;    
   
    if(!socketPoolMgr.poolExists(host,port))
    {
      
      ISocketFactory socketFactory = SocketFactories.getFactory(protocol,context);
      socketFactory.setAutoHandshake(handshake);
      
      // now use the socketFactory obj to create the
      // pooled conn mgr       
      socketPoolMgr.addPool(host,port,socketFactory);

      socketPoolMgr.setPoolCacheSize(host,port,maxKeepAliveConns);

      // A negative timeout is clamped to 0 before it becomes the pool's keep-alive timeout.
      gTimeout = gTimeout < 0?0:gTimeout;

      socketPoolMgr.setKeepAliveTimeout(host,port,gTimeout);

     }
       

     socket = socketPoolMgr.get(host,port);

  }
 

 
  /** Get an SSL connection and I/O streams for a object request.
    *
    *  @throws IOException If any errors occur during connect or I/O.
  */

  public synchronized void httpsConnect() throws IOException
  {
    
    try
    {     

      if (!connected)
      {

        gProxyId = "<none>";

        // The single & still evaluates to true only when the host is non-empty and the proxy is in
        // use.
        if (gSecureProxyHost != null && gSecureProxyHost.length() > 0 & (usingProxy))
         {
           if (gSecureProxyPort != null && gSecureProxyPort.length() > 0)
            gProxyId = Strings.cat(gSecureProxyHost, ":", gSecureProxyPort);
         else
           gProxyId = Strings.cat(gSecureProxyHost, ":", Integer.toString(defaultPort));
         }

         trySSLConnect();
      }

    }
    catch (Exception e)
    {
      // Every failure, including runtime exceptions, reaches callers as an IOException carrying
      // only the original's text.
      throw new IOException(e.toString());
    }
  }

  public void trySSLConnect() throws IOException
  {

    Values context = new Values();
    JournalLogger.logDebugPlus(2, NETSVC0014, JournalLogger.FAC_NETSVC, url.toString(), gProxyId);
    if (gSecureProxyHost != null && gSecureProxyHost.length() > 0 & (usingProxy))
    {
      int port;
      if (gSecureProxyPort != null && gSecureProxyPort.length() > 0)
       port = Integer.valueOf(gSecureProxyPort);
      else
      port = defaultPort;
       
      getSocket(gSecureProxyHost, port, "https", context, false);
 

      inputStream = new HttpInputStream(socket.getInputStream(), responseHeader);
      outputStream = new HttpOutputStream(socket.getOutputStream(), requestHeader);
      String host = url.getHost();
      int port2 = url.getPort();
      if (port2 < 0)
        port2 = defaultPort;

      // The CONNECT is sent in clear over the proxy socket, which was created with auto handshake
      // off; the SSL handshake may only start after the proxy answers 200.
      sendConnectRequest(port2);

      // now drive the handshake
      ((SSLSocket)socket).setAutoHandshake(true);
      ((SSLSocket)socket).startHandshake();
    }
    else
    {

      int port = url.getPort();
      if (port < 0)
        port = defaultPort;

      getSocket(url.getHost(), port, "https", context, true);

    }

    // On the proxy path these streams are rebuilt after the handshake, so the request goes through
    // the encrypted tunnel rather than the raw streams used for CONNECT.
    inputStream = new HttpInputStream(socket.getInputStream(), responseHeader);
    outputStream = new HttpOutputStream(socket.getOutputStream(), requestHeader);
    connected = true;
  }


  // This is for tunneling through an https proxy
  // Need to send a HTTP connect request
  public int sendConnectRequest(int targetPort) throws IOException
  {

    if (!outputOpen)
    {
      int currentReqType = requestHeader.getRequestType();
      // Saved so the CONNECT line can be written with request type 4 and the target port, then the
      // header restored for the real request sent through the tunnel.
      int currentConPort = requestHeader.getConnectPort();

      requestHeader.setConnectPort(targetPort);
      requestHeader.setRequestType(4);
      requestHeader.setUsingProxy(usingProxy);
      outputStream.write(EncUtil.getNetBytes(requestHeader.toString()));

      // now restore the request header

      requestHeader.setRequestType(currentReqType);
      requestHeader.setConnectPort(currentConPort);
    }
    else postOutput.writeToStream(outputStream);

    outputStream.flush();

    HttpHeader rsphdr = new HttpHeader(2);

    rsphdr.read(inputStream);
    if(JournalLogger.isLogEnabledDebugPlus(5, NETSVC0017, JournalLogger.FAC_NETSVC))
      JournalLogger.logDebugPlus(5, NETSVC0017, JournalLogger.FAC_NETSVC, rsphdr.getResponseMessage());

    // Any reply other than 200 aborts the tunnel as an IOException carrying the code and message,
    // for example "407 Proxy Authentication Required".
    if (rsphdr.getResponseCode() == HTTP_OK)
    {
      rsphdr = null;
      return 0;
    }
    else
    {
      String error = rsphdr.getResponseCode() + " " + rsphdr.getResponseMessage();

      rsphdr = null;
      throw new IOException(error);
    }
  }

 
  /** Check if using a proxy server for the connection
    *
    * @return true if using a proxy, else false
    */
  @Override
  public boolean usingProxy()
  {
    return usingProxy;
  }


}
