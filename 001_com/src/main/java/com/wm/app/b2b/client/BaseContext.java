package com.wm.app.b2b.client;

import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.net.HttpHeader;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Locale;

/**
 * BaseContext is the base class from which all context objects derive.
 */

abstract public class BaseContext implements java.io.Serializable {
    static {
        // make sure our Entrust Provider is added to JCE - we don't want to
	// duplicate an existing registration.
	if (java.security.Security.getProvider((new com.solrator.toolkit.security.provider.Entrust()).getName()) == null) 
	  {
	    // addProvider appends at the end of the provider list, so providers already installed keep
	    // precedence.
	    java.security.Security.addProvider(new com.solrator.toolkit.security.provider.Entrust());
	  }	  

        // make sure our IAIK Provider is added to JCE - we don't want to
        // duplicate an existing registration.
        if (java.security.Security.getProvider((new iaik.security.provider.IAIK()).getName()) == null)
          {
            java.security.Security.addProvider(new iaik.security.provider.IAIK());
          }

        // Set once in the static block, so the setting is shared by every context in the class
        // loader.
        iaik.utils.Util.setEncoding("ISO8859_1");


        /*
         * Determine if we've got SSL/TLS protocol support in the client.
         */
        try 
          {
            // SSL support is decided by whether the socket provider class named in
            // watt.net.socketProvider can be loaded. Any failure means NO_SSL, and SSL_40 is never
            // chosen here.
            Class.forName(com.wm.util.Config.getProperty("com.wm.ext.iaik.IaikSecureSocket", "watt.net.socketProvider"));
            gSSLSupport = BaseContext.SSL_128;
          }
        catch (java.lang.ClassNotFoundException cnfex)
          {
            gSSLSupport = BaseContext.NO_SSL;
          }
        catch (Exception ex)
          {
            gSSLSupport = BaseContext.NO_SSL;
          }
    }

public static final int 
  CONTXT0001=1, 
  CONTXT0002=2
;

  /** i_RPC_BIN: use binary RPC format */
  public static final int RPC_BIN = 1;
  /** i_RPC_XML: use XML RPC format */
  public static final int RPC_XML = 2;
  /** i_RPC_IDAT: use RPCIData (idata binary) format */
  public static final int RPC_IDAT = 3;

  /** SSL is not available in client */
  public static final int NO_SSL = 0;
  /** SSL uses 128 bit encryption */
  public static final int SSL_128 = 1;
  /** SSL uses 40 bit encryption */
  public static final int SSL_40 = 2;

/** Redirection is not allowed. */
  public static final int NO_REDIR = 0;
  /** Redirection is allowed only once. */
  public static final int ONE_REDIR = 1;
  /** Redirection is always allowed in clustered environments. */
  public static final int ALLOW_REDIR = 2;

/**
 * Is SSL supported in client? <0=use NO_SSL; 1=use SSL_128; 2=use SSL_40>
 */
  protected static int gSSLSupport;

  /**
   * have we set the param for the URL stream handler
   */
  protected static boolean handlerSet = false;

  protected int rpc_type;
  protected int rpc2Ver,binVer;
  protected boolean secure;
  protected boolean connected;
  protected String server;
  protected String basicAuth;
  protected String fixedUri;
  protected Values  gServers;
  protected int gMaxTries,gNumHosts;
  protected String[] gHosts;
  protected Values  gErrorVal;

  protected int  gAllowRedir;
  protected String gRetryServer;
/** Records the index of next server to try */
  protected int gCurrentSvrIndex;

/**
 * The loaded key and certificate chain
 */
  protected Object gSSLCredentials;
/**
 * The client Locale - see var java.util.Locale
 */
  protected String locale;

/**
 * Filterd context
 */
  protected Values context;

  protected int  gStickyWait;

  // variables allowing  HTTP 1.1
  protected boolean enableHttp1_1 = false;
  protected int maxKeepAliveConns;
  protected int keepAliveTimeout;

  public BaseContext(Values context) 
  {
    this(RPC_BIN, context);
  }

  /**
   * This protected constructor is used internally to set the initial
   * reqiured fields and to specify the RPC type.
   *
   * @param rpcType The RPC protocol type to use: RPC_BIN, RPC_XML or RPC_IDAT.
   * @param context The context values.
   */
  protected BaseContext(int rpcType, Values context) {
    setRPCType(rpcType);
    initVars(context);
  }

/**
 * Constructor to create the basic connection object which handles the session
 * connections to a server. All transactions are RPC (binary) format.
 */
  public BaseContext() 
  {
    this(RPC_BIN);
  }

  protected BaseContext(int rpcType) {
    setRPCType(rpcType);
    initVars(new Values());
  }

  private void initVars(Values context)
  {
    gCurrentSvrIndex=0;
    gMaxTries=10;
    // -1 means setServers was never called, while 0 means it was called with no usable hosts.
    // isClusteredEnv is false for both.
    gNumHosts=-1;
    gHosts=null;
    gServers=null;
    gAllowRedir=ALLOW_REDIR;
    gRetryServer=null;
    // Both coders start at their highest supported version. The setters below clamp only values
    // above that, so lower values are taken as given.
    rpc2Ver=com.wm.util.coder.RPCBinCoder2.getHighestVersionSupported();
    binVer=com.wm.util.coder.IDataBinCoder.getHighestVersionSupported();
    this.context = context;
    // The first argument is the default. A non-numeric property value makes construction throw
    // NumberFormatException.
    gStickyWait = Integer.parseInt(com.wm.util.Config.getProperty("10000", "watt.server.cluster.stickyWait"));
    enableHttp1_1 = false;
  }

  /**
   * Sets http keepAliveConns.
   * @param maxConns the maximum keepalive connections
   */
   public void setMaxKeepaliveConns(int maxConns)
   {
        maxKeepAliveConns = maxConns;
   }

/**
 * Sets http keepalive timeout.
 * @param keepalive keepalive timeout
 */
 public void setKeepAliveTimeout(int keepalive)
 {
        keepAliveTimeout = keepalive;
 }  

 /** Set the http protocol level to 1.1 and enable persistent connections */
 protected void enableHttp1_1() {
	  enableHttp1_1 = true;
  }

  /** Set the http protocol level to 1.0 and disable persistent connections */
 protected void disableHttp1_1() {
	  enableHttp1_1 = false;
 }

 protected boolean isHttp1_1Enabled() {
	 return enableHttp1_1;
 }

/** set the RPC2 coder version ( used mainly by test drivers )
 * @param v The RPC level
 */
  public void setRpc2Ver(int v)
  {
    int highest = com.wm.util.coder.RPCBinCoder2.getHighestVersionSupported();
    if ( v > highest)
        rpc2Ver = highest; //use highest possible if beyond our range
    else
        rpc2Ver = v;
  }


/** set the bin level  ( used mainly by test drivers )
 * @param v The bin coder level
 */
  public void setBinVer(int v)
  {
    int highest = com.wm.util.coder.IDataBinCoder.getHighestVersionSupported();
    if ( v > highest)
        binVer = highest; //use highest possible if beyond our range
    else
        binVer = v;
  }

  /**
   * @param servers server list <tt>com.wm.data.Values</tt> holding a "hosts" array. 
   */
  public synchronized void setServers(Values servers) {
    gServers = servers;
    if(gServers == null) {
      gNumHosts = 0;
      return;
    }
    Values[] hosts;
    try {
      hosts = (Values[])gServers.get("hosts");
      // gMaxTries caps how many hosts are kept. With 15 hosts and gMaxTries 10, only the first 10
      // are used.
      gNumHosts = (hosts.length > gMaxTries) ? gMaxTries : hosts.length;
      gHosts = new String[gNumHosts];
      for(int j=0;j<gNumHosts;j++)
        gHosts[j] = (String)hosts[j].get("host");
    } catch(Exception e) {
        // Any bad entry, a missing "hosts" key or a wrong type disables clustering by setting
        // gNumHosts to 0. gHosts keeps its previous array.
        gNumHosts = 0;
    }   
  } 

  /**
   * @return cluster server list as  com.wm.data.Values instance
   */
  public synchronized Values getServers() {
    return gServers;
  }

  /**
   * @return currently connected server name
   */
  public String getConnectedServer() {
      return server;
  }

  /* Get the number of entries in cluster server list
   */
  public synchronized int getNumHosts() {
    return gNumHosts;
  }

  public boolean isClusteredEnv() {
      return (getNumHosts() > 0);
  }

  /** Set the allow redirect policy
   * @param val true for ALLOW_REDIR and false for NO_REDIR
   */
  public void setAllowRedir(boolean val) {
      gAllowRedir = (val) ? ALLOW_REDIR : NO_REDIR;
  }

  /** Save the server to be set after a retry
   * @param retryServer
   */
  public void setRetryServer(String retryServer) {
      gRetryServer = retryServer;
  }

  /** Set the allow redirect policy
   * @param level NO_REDIR, ONE_REDIR or ALLOW_REDIR
   */
  public void setAllowRedir(int level) {
      gAllowRedir = level;
  }

  protected void loadWmHandler() {

    String useURLFactory =
      com.wm.util.Config.getProperty("false", "watt.net.useURLFactory");
    if ( useURLFactory.equalsIgnoreCase("true")) {
        try {
          Class o = Class.forName("com.wm.net.URLStreamHandlerFactory");
          if (o != null) {
              java.net.URLStreamHandlerFactory sf = (java.net.URLStreamHandlerFactory) o.newInstance();
              // A JVM accepts a stream handler factory only once. A second call throws an Error,
              // which the catch drops, and handlerSet then stays false.
              java.net.URL.setURLStreamHandlerFactory(sf);
              handlerSet = true;
          }
        } catch (Throwable x) {
              //drop
        }
    }
    else {
      com.wm.util.Config.setProtocolPath();
      handlerSet = true;
    }
  }

  /**
   * Checks for open connection to a server.
   *
   * @throws ServiceException will be thrown if the session is not connected.
   */
  protected synchronized void checkConnection() throws ServiceException {
    if (!connected) {
      throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_CON_TO_SERVER, "");
    }
  }

  /*
   * This is used to check to see if the port number in the 
   * host is valid.
   * 
   * @return true if the host passed is valid else returns false
   */
  protected boolean isProxyValid(String hostport) {
         // string is null or is zero length so it is equivalent to removing it
         if ((hostport == null) || (hostport.length() == 0)) {
             return true;
         }

         // if a ':' is in the string but it's not at the end
         int pos = hostport.indexOf(':');

         // Only the text after the first ':' is checked, and it must parse as an int. "h:80" and
         // "h:" pass, "h:abc" and "h:1:2" fail, and parseInt also accepts "h:-1".
         if (pos >= 0 && pos != hostport.length()-1) {
            try{
              Integer.parseInt(hostport.substring(pos+1, hostport.length()));
              return true;
            }catch(Exception e) {
              return false;
            }
         }
         
         return true;
  }

  /*
   * separates the host
   */
  protected String getHost(String hostport) {
         // string doesn't exit
         if ((hostport == null) || (hostport.length() == 0)) {
              return null;
         }

         // if the string does not have a port separator return the host
         int pos = hostport.indexOf(':');
         // Without a ':' the whole string is the host. ":" yields an empty host.
         if (pos < 0) {
            return hostport;
         }

         // return the hostname
         return (hostport.substring(0,pos));
  }


  /*
   * separates the port
   *
   * @param hostport - is the string "host:port"
   * @param defPort - is the default port to return
   * 
   * @return The default or the retrieved port as a string.
   */
  protected String getPort(String hostport, String defPort) {
         if (hostport == null) {
            return "";
         }

         // if a ':' is in the string but it's not at the end
         int pos = hostport.indexOf(':');

         // No ':' or a trailing ':' gives defPort. For example, getPort("h","80") is "80" while
         // getPort("h:8080","80") is "8080". A null hostport gives "", not defPort.
         if (pos < 0 || pos == hostport.length()-1) {
           return defPort;
         }

         try {
           return( hostport.substring(pos+1) );
         } catch( NumberFormatException e ) {
           return defPort;
         }
  }

  /*
   * Close the session and clean out all the variables to what they were
   * before we connected.
   *
   */
  protected void cleanupSession() {
         connected = false;
         fixedUri = null;
  }

  /*
   * Return the coder based on the rpc type requested.
   * 
   * @return Coder instance corresponding to the current rpc type
   */
  protected Object getCoder() {
        switch (rpc_type) {
        case RPC_XML:
            return new com.wm.util.coder.XMLCoder(true);
        case RPC_IDAT:
        {
            com.wm.util.coder.IDataBinCoder idb= new com.wm.util.coder.IDataBinCoder();
            idb.setVersion(binVer);
            return idb;
        }
        // Any rpc_type other than RPC_XML or RPC_IDAT falls back to the binary RPC coder, since
        // setRPCType does not check the value.
        default:
            return new com.wm.util.coder.RPCBinCoder2(rpc2Ver);
        }
  }

  /**
   * Return an open connection to a service. This is a helper method to get a ready connection to a service.
   *
   * @param ifc The name of the interface that contains the service.
   *
   * @param svc The name of the service to run.
   *
   * @return An open connection to the specified service
   *
   * @throws IOException will be thrown if the connection could not be opened.
   * @throws ServiceException will be thrown if the service URL is malformed.
   */
  protected URLConnection getURLConnection(String ifc, String svc)
                                               throws ServiceException,IOException
  {
    String directive =
        com.wm.util.Config.getProperty("invoke", "watt.server.invokeDirective");
    try {
        URL url = new URL(Strings.cat((secure)?"https://":"http://", getHost(server), ":", getPort(server, "5555"),
        (fixedUri==null)?Strings.cat("/"+directive+"/", ifc, "/", svc):Strings.cat(fixedUri, "?ifc=", ifc, "&svc=", svc,
        (basicAuth != null) ? "&auth="+basicAuth : "") ) );
      // keep the credentials out of the log
      JournalLogger.logDebugPlus(1, 1, JournalLogger.FAC_CONTEXT,
                                  (basicAuth != null) ? url.toString().replace(basicAuth, "****") : url.toString());

      URLConnection uc = com.wm.net.HttpURLConnection.getHttpURLConnection(url);
      if (uc instanceof com.wm.net.HttpURLConnection) {
	HttpHeader resp = ((com.wm.net.HttpURLConnection)uc).getResponseHeader();
      	// The HTTP/1.1 flag follows the response header of each new connection, overriding any
      	// earlier enableHttp1_1 or disableHttp1_1 call.
      	if (resp != null && resp.getVersion().equals("HTTP/1.1")) {
		enableHttp1_1 = true;
	} else {
		enableHttp1_1 = false;
	}
      }

      // Output is enabled because the request body is written to this connection.
      uc.setDoOutput(true);

      return(uc);
    }catch(MalformedURLException e) {
      JournalLogger.logError(2, JournalLogger.FAC_CONTEXT, e);
      throw new ServiceException(e);
    }
  }
  /**
   * Method to establish whether this connection is secure or not.
   *
   * @param sec Set to <tt>true</tt> if you want to establish a secure (SSL) connection to the server.  The default is <tt>false</tt>
   */
  public void setSecure(boolean sec)
  {
    secure = sec;
  }
  
  /**
   * Method to check for secure (SSL) connection
   *
   * @return Returns true if its secure (SSL) connection false otherwise.
   */
  public boolean isSecure()
  {
    return secure;
  }

  /**
   * Method to check whether the connection to server is alive.
   *
   * @return Returns true if the connection to server is alive false otherwise.
   */
  public boolean isConnected()
  {
    return connected;
  }

  /**
   * If you specify this option, invokes go to the fixed uri
   * passed in, rather than the standard <tt>invoke</tt> uri.
   *
   * @param uri The fixed uri path for the invoke (i.e., <tt>/gateway/gateway.html</tt>)
   *
   */
  public void setFixedUri(String uri)
  {
    fixedUri = uri;
  }

  /**
   * Sets the RPC Type
   *
   * @param type the rpc type. @see BaseContext#RPC_BIN
   */
  public void setRPCType(int type) {
    rpc_type = type;
  }

  /**
   * Sets the proxy host and port numbers - this is a JVM static setting so all sessions opened in the JVM session will inherit this setting.
   *
   *@param host The host and port for the PROXY server include the ':' if zero-length host specified, that has same effect as removing proxy settings
   * 
   *@param user The user for the PROXY server's Basic authentication (optional)
   * 
   *@param pass The password for the PROXY server's Basic authentication (optional)
   */
  public void setProxy(String host, String user, String pass) {

    // Ignore a host with an invalid port
    if (!isProxyValid(host)) {
      return;
    }

    // A lone ":" counts as clearing. Clearing stores empty strings rather than removing the keys.
    if ((host == null) || (host.length() == 0) || (host.equals(":"))) {
	System.getProperties().put("watt.net.proxyHost", "");
	System.getProperties().put("watt.net.proxyPort", "");
        System.getProperties().put("watt.net.proxyUser","");
        System.getProperties().put("watt.net.proxyPass","");
     }
    else {
        System.getProperties().put("watt.net.proxyHost", getHost(host));
        System.getProperties().put("watt.net.proxyPort", getPort(host, "80"));
        // A null user or pass leaves any earlier JVM-wide value in place.
        if(user!=null)
          System.getProperties().put("watt.net.proxyUser",user);
        if(pass!=null)
          System.getProperties().put("watt.net.proxyPass",pass);
    }
  }

  /**
   * Sets the secure proxy host and port numbers - this is a JVM static setting so all sessions opened in the JVM session will inherit this setting.
   *
   *@param host The host and port for the PROXY server include the ':'
   *
   * @param user The user for the PROXY server's Basic authentication (optional)
   *
   * @param pass The password for the PROXY server's Basic authentication (optional)
    */
   public void setSecureProxy(String host, String user, String pass) {

     // Clearing removes the keys. The default port here is also 80.
     if ((host == null) || (host.length() == 0) || (host.equals(":"))) {
       System.getProperties().remove("watt.net.secureProxyHost");
       System.getProperties().remove("watt.net.secureProxyPort");
       System.getProperties().remove("watt.net.secureProxyUser");
       System.getProperties().remove("watt.net.secureProxyPass");
     }
     else {
       System.getProperties().put("watt.net.secureProxyHost", getHost(host));
       System.getProperties().put("watt.net.secureProxyPort", getPort(host, "80"));
       if(user!=null)
         System.getProperties().put("watt.net.secureProxyUser",user);
       if(pass!=null)
         System.getProperties().put("watt.net.secureProxyPass",pass);
     }
   }

  /**
   * Sets the <tt>Basic</tt> authentication parameters for the session.
   *
   * @param user The user for <tt>Basic</tt> authentication (optional)
   * @param pass The password for <tt>Basic</tt> authentication (optional)
   */
  public void setAuthentication(String user, String pass) {
    // An empty or null user clears auth. A null password encodes "user:" with nothing after the
    // colon.
    if( (user!=null) && (user.length()>0) )
      basicAuth = (pass!=null)
                  ? com.wm.util.Base64.encode(Strings.cat(user, ":", pass))
                  : com.wm.util.Base64.encode(Strings.cat(user, ":"));
    else
      basicAuth = null;
  }

  /**
   * Sets client's locale.
   *
   * @param locale The locale that has to be  set for client. 
   */
  public void setLocale(Locale locale) {
    // locale.toString() gives forms such as "en_US". A null locale throws NullPointerException.
    this.locale = locale.toString(); 
  }


  /**
   * Method to get the server's certificate. Not implemented.
   *
   * @param certPath The certificate path.
   *
   * @throws ServiceException always, since this is not implemented
   */
  public byte[] getCertificate(String certPath) throws ServiceException {
    throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_IMPL, "");
  }

  public void setSSLCertificates(String cert, String privKey, String cacert)
  {
    try {

      String[] certChain = new String[2];
      // The chain order is client certificate first, then CA certificate. Any failure is only
      // logged at debug level.
      certChain[0]=cert;
      certChain[1]=cacert;
      setSSLCertificates(privKey, certChain);
    } catch (Exception e) {
      JournalLogger.logDebugPlus(1, 2, JournalLogger.FAC_CONTEXT, e.getMessage());
    }
  }

  public void setSSLCertificates(String privKey, String[] certChain)
    throws java.security.cert.CertificateException, java.io.IOException, java.security.InvalidKeyException
  {
    Object kac = com.wm.security.TrustManager.loadKeyAndChain(privKey, certChain);
    // A null result leaves the earlier credentials in place.
    if(kac!=null)
    {
      gSSLCredentials=kac;
      com.wm.security.TrustManager.setKeyAndChain(gSSLCredentials);
    }
  }

  /**
   * Sets server's invoke directive.
   * 
   * @param directive The directive used  at the time of the invoke to server. Null or empty clears it.
   */
  public void setInvokeDirective(String directive)
  {
          if((directive == null) || (directive.length() == 0)) {
              com.wm.util.Config.setProperty("watt.server.invokeDirective", null);
          }
          else {
              // The directive is read on each getURLConnection call, so a change applies from the
              // next invoke.
              com.wm.util.Config.setProperty("watt.server.invokeDirective", directive);
          }
  }

  /**
   * Return false if we able to send a packet to the server on an existing TCP pipe
   */
  protected boolean isPipeBroken(String ifc, String svc) {
    try {
      // Any exception, whether building the URL or connecting, counts as a broken pipe.
      URLConnection uc = getURLConnection(ifc, svc);

      // test the pipe
      uc.connect();

      return false;
    } catch (Exception e) { }

      return true;
  }

  /**
   * Getting the server to use for an invoke. If clustering is not turned on or clustering servers identified return null.
   *
   * @return The hostname:port of the server to use for invoke.
   */
  protected final String getServerToInvoke() {
      if(gAllowRedir == NO_REDIR || isSecure() || gNumHosts <= 0 || gServers ==null)
          return null;

      int index;
      Values[] hosts;
      synchronized(gServers) {
        // The read, increment and reset happen under the gServers lock so concurrent callers do
        // not interleave them. The counter is reset once it reaches gNumHosts.
        index = gCurrentSvrIndex++;
        if(index >= gNumHosts) {
          gCurrentSvrIndex = 0;
          index = 0;
        }
        hosts = (Values[])gServers.get("hosts");
      }
      if(hosts != null) {
        Values host = hosts[index];
      if(host != null) {
          String svr = (String)host.get("host");
          Integer port;
          if(isSecure())
            port = (Integer)host.get("sport");
          else
            port = (Integer)host.get("port");
	  StringBuffer sb = new StringBuffer(svr);
	  // The port comes from the connected server string when that has one after ':'. The host
	  // entry's port is only the fallback.
	  return sb.append(":").append(getPort(server, port.toString())).toString();
      }
    }
    return null;
  }

  /* Methoad invoked by clusterInvoke after the server, port and session are
   * determined appropriately.
   * @param IFC name of the service namespace of service.
   * @param SVC the fully qualified service name.
   * @param inData the inbound data.
   * @return the outbound data.
   */
  protected abstract Values clusterSvcInvoke(String IFC, String SVC, Values inData)
                                    throws Exception ;

  /* Methoad invoked by clusterInvoke after the server, port and session are
   * determined appropriately.
   * @param IFC name of the service namespace of service.
   * @param SVC the fully qualified service name.
   * @param inData the inbound data.
   * @return the outbound data.
   */
  protected abstract IData clusterSvcInvoke(String IFC, String SVC, IData inData)
                                    throws Exception ;

  protected abstract int clusterConnect(String server, byte[] certificate, String authorization, String sessionID);
  protected abstract void clusterCleanupConnection();
  protected abstract void clusterDisconnect();
  protected abstract void clusterAbort() throws Exception ;

  /* cluster invoke result codes */
  public final int CLUSTER_INVOKE_SUCCESS = 1;
  public final int CLUSTER_INVOKE_FAILED = 2;
  public final int CLUSTER_INVOKE_RETRY = 3;
  public final int CLUSTER_INVOKE_REDIRECT = 4;

  /* clusterConnect return values */
  public final int CLUSTER_CONNECT_SUCCESS = 1;
  public final int CLUSTER_CONNECT_FAILED = 2;

  /* keys of the cluster result in the invoke output */
  public final String RESULT_KEY = "cmresult";
  public final String RESULT_MSG_KEY = "cmresultStr";


  protected final Values clusterInvoke(
    Values clusterServers, String curSessionID, String curServer, int maxTries, String IFC, String SVC, Values inData)
    throws Exception {

    IData id = null;
    if (inData != null) {
      id = inData.getIData();
    }
    IData res =
      clusterInvoke(
        clusterServers, curSessionID, curServer, maxTries, IFC, SVC, id);
    // IData results that are not already Values are wrapped. A Values result or null is returned
    // unchanged.
    if (res != null && !(res instanceof Values))
      return Values.use( res );
    else
      return (Values)res;
  }


  protected final IData clusterInvoke(
    Values clusterServers, String curSessionID, String curServer, int maxTries, String IFC, String SVC, IData inData)
    throws Exception {

  Hashtable hRedirected = new Hashtable(10);
  String redirectedServer = null;
  boolean redirected = false;
  String curSrv = curServer;
  String curPort = null;
  String redirectingServer=null;
  boolean succeeded = false;
  IData outVal=null;
  // The auth value is restored before every attempt, so a change made by one connect or invoke
  // does not carry over to the next server.
  String cbasicAuth = basicAuth; //save the old basicAuth value. Use this value only for this invoke
  int numHosts = gNumHosts;
  String[] hosts=null;

    if(curServer == null)
      curSrv = curServer = server;

    // Takes everything after the first ':' and reuses it as the port for every cluster host. For
    // example, "hostA:5555" gives "5555". With no ':', indexOf is -1 and the whole string is kept.
    curPort = curServer.substring(1+curServer.indexOf(":"));

    // Works on a copy so a concurrent setServers cannot change the array while the loop indexes
    // into it.
    if(gHosts != null)
      hosts = gHosts.clone();

/* Store the <hostname:port> string for servers that get redirected. */
    hRedirected.clear();
    if(curSrv != null && curSrv.length() > 0)
      hRedirected.put(curSrv, curSrv);

  //Iterate over the cluster servers in sequential order
  for(int i=0; i <= numHosts; i++) {
    if(i != 0 || redirected) {
      // hRedirected holds every distinct hostname:port tried, including the starting server. With
      // maxTries 3, the loop stops once a fourth distinct server has been recorded.
      if(hRedirected.size()> maxTries)
        break;

      if(!redirected) {
        clusterCleanupConnection();
        String host = hosts[i-1];
        if(host != null && curPort != null) 
          curSrv = Strings.cat(host , ":" , curPort);
        else
          continue;
      } else {
        if (isSecure() || !(isConnected()))
          clusterCleanupConnection();
        redirectingServer=curSrv;
        curSrv = redirectedServer;
        redirected = false;
      }

     // When the redirect target was already tried and this is the last slot, the loop goes back to
     // the server that redirected. Limiting to ONE_REDIR then keeps the two servers from bouncing
     // between each other.
     if(hRedirected.get(curSrv) !=null) {
        if(redirectingServer != null && i == numHosts) { 
          curSrv = redirectingServer;
          redirectingServer = null;
          // setAllowRedir changes gAllowRedir on the context itself, so the narrowed policy
          // outlasts this call.
          setAllowRedir(ONE_REDIR);
        }
      }
      hRedirected.put(curSrv, curSrv);

      basicAuth = cbasicAuth;
      // A secure or dropped connection needs a fresh clusterConnect. Otherwise the open connection
      // is kept and only server is swapped, so the next URL targets the new host.
      if(isSecure() || !isConnected()) 
      { 
        int result = clusterConnect(curSrv, null, basicAuth, curSessionID);
        // A failed connect moves on to the next host without invoking.
        if(result == CLUSTER_INVOKE_FAILED) {
	  continue;
        }
      } else { //Reset the server value
	server = curSrv;
      }
    }

    outVal = clusterSvcInvoke(IFC, SVC, inData);

    if(outVal == null)
      throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_FAILED_INVOKE, "");

    IDataCursor dc = outVal.getCursor();
    int result;
    // A reply with no cmresult key is taken as a plain, non-cluster response and counts as
    // success.
    if(!dc.first(RESULT_KEY)) {
			succeeded = true;
			break;
	}
    // The value must be a String holding an integer. Anything else throws out of this method
    // before clusterAbort runs.
    result = Integer.parseInt((String)dc.getValue());
    if(result == CLUSTER_INVOKE_SUCCESS) {
      succeeded = true;
      break;
    }
    else if(result == CLUSTER_INVOKE_FAILED) {
      // A hard failure ends the whole invoke at once. No further hosts are tried and clusterAbort
      // is not called.
      throw new ServiceException(ValuesEmulator.getString(outVal, RESULT_MSG_KEY));
    }
    else if(result == CLUSTER_INVOKE_RETRY) {
		// Waits gStickyWait milliseconds (10000 by default) before the loop moves to the next
		// host.
		if(gStickyWait > 0)
        	Thread.sleep(gStickyWait);
    }
    else if(result == CLUSTER_INVOKE_REDIRECT) {
      redirectedServer = ValuesEmulator.getString(outVal, RESULT_MSG_KEY);
      redirected = true;
      setAllowRedir(ONE_REDIR);
      // Undoing the increment means a redirect does not use up a cluster slot. The next pass goes
      // to redirectedServer, not to the next host.
      i--;
    }
  }

  // Reached when the hosts ran out or the maxTries limit stopped the loop. outVal is then the last
  // reply received, possibly a retry result, or null.
  if(!succeeded)
    clusterAbort();

  return outVal;
  }

  /**
   * This method takes care of multiple tries to invoke a service in clustered environment.
   * @param clusterServers com.wm.data.Values that contains the server list.
   * @param maxTries the maximum number of cluster servers to try. 
   * @param IFC the package name of the service
   * @param SVC the service name  without package name
   * @param inData the data for the service
   * @return outVal the data returned by the service
   */
  protected final Values clusterInvoke(Values clusterServers, int maxTries, String IFC, String SVC, Values inData) throws Exception {
    return clusterInvoke(clusterServers, null, null, maxTries, IFC, SVC, inData);
  }

  protected final IData clusterInvoke(Values clusterServers, int maxTries, String IFC, String SVC, IData inData) throws Exception {
    return clusterInvoke(clusterServers, null, null, maxTries, IFC, SVC, inData);
  }

    public static void throwIfError(Values data) throws ServiceException {
        throwIfError(data.getIData());
    }

    public static void throwIfError(IData data) throws ServiceException {
        if (data == null) {
            return ;
        }
        IDataCursor dc = data.getCursor();
        // $errorInfo takes precedence, and the whole data is passed on. $error alone, without
        // $errorType, raises nothing.
        if (dc.first("$errorInfo")) {
            dc.destroy(); // don't leak the cursor
            throw new ServiceException(Values.use( data ));
        }
        if (dc.first("$errorType")) {
            String errorType = (String)dc.getValue();
            String error = null;
            if (dc.first("$error")) {
                error = (String)dc.getValue();
            }
            String locError = null;
            if (dc.first("$localizedError")) {
                locError = (String)dc.getValue();
            }
            String dump = null;
            if (dc.first("$errorDump")) {
                dump = (String)dc.getValue();
            }
            String redir = null;
            if (dc.first("$redirected")) {
                redir = (String)dc.getValue();
            }
            // The cursor is destroyed on every path, including both throws.
            dc.destroy();
            throw new ServiceException(error, locError, errorType, dump, redir);
        }
        dc.destroy(); // don't leak the cursor
    }

    /**
     * Check to determine if SSL is available.
     * 
     * @return <code>NO_SSL</code> if SSL not supported.<br />
     * 	       <code>SSL_128</code> if SSL supported with 128-bit encryption.
     */ 
    public static int getSSLSupport()
    {
	return (gSSLSupport);
    }
}
