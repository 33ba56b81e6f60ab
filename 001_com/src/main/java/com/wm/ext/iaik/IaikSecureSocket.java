/*
 * Supplies SSL client and server sockets built on the IAIK SSL library, configured from system
 * properties, Config settings and a per-listener Values tree. Loading the class reads the
 * handshake timeout, the allowed client protocol range and an optional strong-cipher restriction
 * into static fields that all instances share. Client sockets come from a shared SSLClientContext
 * created in setup(), and a freshly initialised trust decider is installed before each connection.
 * Server sockets run initProperties once, then setupServer to load the key, certificate chain and
 * cipher list into an SSLServerContext, then setupClientCert to fill the chain verifier that
 * checkClientCert consults after a handshake.
 */
package com.wm.ext.iaik;

import com.wm.cert.CertManager;
import com.wm.cert.X509CertIf;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.net.SocketProviderIf;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle_en;
import com.wm.net.socket.ISocketFactory;
import com.wm.security.TrustDeciderManager;
import com.wm.security.TrustManager;
import com.wm.security.ssl.wmChainVerifier;
import com.wm.security.wmTrustDecider;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.SecurityUtil;
import com.wm.util.ServerException;
import com.wm.util.Values;

import iaik.asn1.structures.AlgorithmID;
import iaik.security.random.SecRandom;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;
import iaik.security.ssl.SSLSocket;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;

/**
 * One object serves both provider interfaces; the no-argument constructor leaves gClientContext
 * null, so setup() or the Values constructor must run before the client-socket methods and
 * newServerSocket, which read it.
 */
public class IaikSecureSocket implements com.wm.net.SocketProviderIf, com.wm.net.socket.ISocketFactory
{

	static final String CLIENT_TIMEOUT_PROPERTY = "watt.net.ssl.server.clientHandshakeTimeout";
	/**
	 * Handshake read timeout in milliseconds, used by the static startHandshake; a property value
	 * that does not parse as an int, such as "20s", falls back to 20000.
	 */
	static int clientTimeout = 20000;
	static 
	{
		try
		{
			clientTimeout = Integer.parseInt(System.getProperty(CLIENT_TIMEOUT_PROPERTY, "20000"));
		}
		catch (Throwable t)
		{
			clientTimeout = 20000;
		}
	}
	/**
	 * Message numbers passed to JournalLogger by the methods below.
	 */
	static final int SSL_SETUP_ERROR            = 4;
    static final int SSL_RESTRICTED             = 6;
    static final int SSL_CIPHER_INFO            = 7;
    static final int LOAD_CERT_FROM             = 8;
    static final int LOAD_NOCERT_FROM           = 9;
    static final int PORT_REQ_CERT              = 10;
    static final int START_SSL_HANDSHAKE        = 11;
    static final int FINISHED_SSL_HANDSHAKE     = 12;
    static final int NULL_PEER_CERT_CHAIN       = 13;
    static final int PEER_CERT_NOT_MAPPED       = 14;
    static final int PEER_CERT_CHAIN_NOT_TRUSTED= 15;
    static final int SSL_HANDSHAKE_FAILED       = 16;
    /**
     * Bit length that a server RSA modulus must exceed before setupServer adds a temporary key
     * pair of this size.
     */
    static final int ASYMMETRIC_EXPORT_GRADE = 512; 
	protected Values _context;
	protected boolean _usingServerDefaults = false;
	/**
	 * _requestCerts is set for clientAuth "request" or "require", _requireCerts only for
	 * "require", so _requireCerts implies _requestCerts.
	 */
	protected boolean _requestCerts = false;
	protected boolean _requireCerts = false;
	/**
	 * Listener values from initProperties; setupServer fills blanks from Config for its own use
	 * and then clears the ones it defaulted, so these keep only what the listener supplied.
	 */
	String[]   _certChain;
	String     _key;
	String     _caDir;

	// Only used in the server version of the provider
  	protected wmChainVerifier _verifier; 
	/**
	 * Accepted property values are "sslv3" (768) and "tls" (769); any other value gives the
	 * default.
	 */
	static final String   MIN_VERSION_PROP         = "watt.net.ssl.client.handshake.minVersion";
	static final String   MAX_VERSION_PROP         = "watt.net.ssl.client.handshake.maxVersion";
	static final int      MIN_VERSION_DEFAULT      = 768; 
	static final int      MAX_VERSION_DEFAULT      = 769;

	/**
	 * Set once by the static block when watt.net.ssl.client.strongcipheronly resolves to "true";
	 * setup() then enables these instead of strongCiphers.
	 */
	private static CipherSuite[] reallyStrongCiphers = null;
	private static boolean useReallyStrongCiphers = false;

	/**
	 * gServerContext is rebuilt by each setupServer call and gClientContext by each setup call;
	 * gSocket holds only the last socket from newSocket(host, port) or the createSocket that binds
	 * a local address, and the instance handshake and stream methods use it.
	 */
	protected SSLServerContext gServerContext = null;
    protected SSLClientContext gClientContext = null;
    protected SSLSocket        gSocket  = null;
	/**
	 * Copied onto each client socket as it is created; setAutoHandshake also updates gSocket if
	 * one exists.
	 */
	protected boolean          gAutoHandshake;
	static int                 MinVersion;
	static int                 MaxVersion;
	static boolean             sslDebug = false;

	static
	{
		try
		{
			Util.setEncoding ("ISO8859_1");
			// Creates an AlgorithmID for this object identifier with the names
			// sha1WithRSAEncryption and SHA/RSA; the object is not kept, so only the constructor's
			// side effects matter.
			new AlgorithmID("1.2.840.113549.1.1.5", "sha1WithRSAEncryption", "SHA/RSA");

			// Both managers are initialised here, before TrustManager.getManager is called by any
			// socket method.
			wmSessionManager.init();
			com.wm.security.TrustManager.init();
			sslDebug = Boolean.getBoolean("watt.ssl.iaik.debug");
			Util.setEncoding ("ISO8859_1");

			// Example: minVersion unset and maxVersion "sslv3" give 768 and 768; minVersion "tls"
			// with maxVersion "sslv3" give 769 and 768, which the check below turns into 769 and
			// 769.
			if (Config.getProperty(MIN_VERSION_PROP)==null) 
				MinVersion = MIN_VERSION_DEFAULT;
			else
			{
				String ver = Config.getProperty(MIN_VERSION_PROP);
				if (ver.equals("sslv3")) MinVersion = 768;
				else if (ver.equals("tls")) MinVersion = 769;
				else
					MinVersion = MIN_VERSION_DEFAULT;
			}

			if (Config.getProperty(MAX_VERSION_PROP)==null)
				MaxVersion = MAX_VERSION_DEFAULT;
			else
			{
				String ver = Config.getProperty(MAX_VERSION_PROP);
				if (ver.equals("sslv3")) MaxVersion = 768;
				else if (ver.equals("tls")) MaxVersion = 769;
				else
					MaxVersion = MAX_VERSION_DEFAULT;
			}

			// Keeps the range non-empty by lifting the maximum; the minimum is never lowered.
			if (MinVersion > MaxVersion)
				MaxVersion = MinVersion; 

			// restrict encryption to 128 bits and above if requested 
			if (Config.getProperty ("false", "watt.net.ssl.client.strongcipheronly").equals("true"))
			{ 
				CipherSuiteList allciphers = null; 
				CipherSuiteList ciphers = null; 
				// Starts from the library list chosen by the argument 4 and keeps suites whose key
				// length is at least 16 bytes, which the log lines report as 8 times the length,
				// 128 bits.
				allciphers = new CipherSuiteList(4); 
				ciphers    = new CipherSuiteList(); 
				for (int ci=0; ci<allciphers.size(); ci++) 
				{ 
					if (allciphers.elementAt(ci).getKeyLength() >= 16) 
						ciphers.add(allciphers.elementAt(ci)); 
				} 
				// IDEA is dropped from the filtered list even when its key length qualifies.
				ciphers.remove(CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA); 
				allciphers = null; // done with all ciphers 

				useReallyStrongCiphers = true;
				reallyStrongCiphers = ciphers.toArray();

				JournalLogger.logDebugPlus (
						1, JournalLogger.LOG_MSG, 
						JournalLogger.FAC_HTTPLSTN,"Outbound SSL restricted to 128 bit or better encryption: "); 
				for (int i=0; i<ciphers.size(); i++) 
				{ 
					JournalLogger.logDebugPlus (
						2, JournalLogger.LOG_MSG, JournalLogger.FAC_HTTPLSTN, 
						" cipher "+ i + " = " + ciphers.elementAt(i).toString() +
						" ("+(8*ciphers.elementAt(i).getKeyLength())+" bit)"); 
				} 
			} 
		}
		catch (Exception e)
		{
			// A failure is only printed; the class still loads, and fields not yet assigned keep
			// their initial values.
			e.printStackTrace();
		}
	}

    public IaikSecureSocket()
    {
		// Automatic handshake stays on until setAutoHandshake(false) is called.
		gAutoHandshake = true;
    }

   	public IaikSecureSocket(Values context)
    {
		this();
		_context = context;
		// Listener settings are read first so the client context exists as soon as construction
		// returns.
		initProperties(_context);
		setup();
    }

   	public void setup()
   	{
		gClientContext = new SSLClientContext();

		// Exactly one list is enabled: the filtered static list when the strong-only property was
		// true, otherwise the instance list strongCiphers.
		if (useReallyStrongCiphers)
			gClientContext.setEnabledCipherSuites(reallyStrongCiphers);
		else
			gClientContext.setEnabledCipherSuites(strongCiphers);

		// Uses the range resolved at class load, whereas newServerSocket and setupServer fix it at
		// 768 to 769.
		gClientContext.setAllowedProtocolVersions(MinVersion,MaxVersion);

		if (sslDebug)
		{
			gClientContext.setDebugStream(System.out);
		}
   	}

	public Object newRandomGenerator()
	{
		return iaik.security.random.SecRandom.getDefault();
	}

	public void setRandomGenerator(Object randomgenerator)
	{
		// Before setup() there is no client context and the call does nothing; the argument is
		// cast to SecureRandom.
		if (gClientContext != null)
			gClientContext.setRandomGenerator((java.security.SecureRandom)randomgenerator);
	}

    public void setAutoHandshake(boolean flag)
    {
		gAutoHandshake = flag;
		// Sockets from newSocket(Socket) are not tracked and keep the flag they were created with.
		if (gSocket != null)
			gSocket.setAutoHandshake(gAutoHandshake);
    }

    public Socket newSocket(java.net.Socket sock)
	    throws IOException
    {
		// Each call installs a newly initialised trust decider on the shared client context, so it
		// replaces the decider set for earlier sockets from this provider.
		com.wm.security.TrustDeciderManager tdm = com.wm.security.TrustManager.getManager();
		if (tdm != null)
		{
			wmTrustDecider wmtd = (wmTrustDecider)tdm.createTrustDecider();
			if (wmtd != null)
			{
				wmtd.init();
				gClientContext.setTrustDecider(wmtd);
			}
		}

		// Layers SSL over an already connected socket; the result is returned but not stored in
		// gSocket.
		SSLSocket sslsock  = new SSLSocket(sock,gClientContext);
		sslsock.setAutoHandshake(gAutoHandshake);
        return sslsock;
    }

    public ServerSocket newServerSocket(int port)
    	throws IOException
    {
		// This context is separate from gServerContext and copies the debug stream and enabled
		// suites from the client context, so setup() must already have run.
		SSLServerContext context = new SSLServerContext();
		context.setDebugStream(gClientContext.getDebugStream());
		context.setEnabledCipherSuites(gClientContext.getEnabledCipherSuites());
		context.setAllowedProtocolVersions(768,
										   769);

		com.wm.security.TrustDeciderManager tdm = com.wm.security.TrustManager.getManager();
		if (tdm != null)
		{
			wmTrustDecider wmtd = (wmTrustDecider)tdm.createTrustDecider();
			if (wmtd != null)
			{
				wmtd.init();
				context.setTrustDecider(wmtd);
			}
		}

		// Unlike createServerSocket, this method adds no key or certificate to the context.
		return new SSLServerSocket(port, context);
    }

    public Socket newSocket(String host, int port)
	    throws IOException
    {
		com.wm.security.TrustDeciderManager tdm = com.wm.security.TrustManager.getManager();
		if (tdm != null)
		{
			wmTrustDecider wmtd = (wmTrustDecider)tdm.createTrustDecider();
			if (wmtd != null)
			{
				wmtd.init();
				gClientContext.setTrustDecider(wmtd);
			}
		}

        // The new socket replaces gSocket, which startHandshake() and the stream getters use.
        gSocket = new SSLSocket(host, port, gClientContext);
		gSocket.setAutoHandshake(gAutoHandshake);

		return gSocket;
    }

    public boolean startHandshake()
		throws IOException
    {
		// Returns false rather than failing when no tracked socket exists.
		if (gSocket != null)
		{
			gSocket.startHandshake();
			return true;
		}
		else
			return false;
    }

	/**
	 * Does nothing for null or non-IAIK sockets. clientTimeout applies only while the handshake
	 * runs and the previous timeout is restored once it completes; a failure is logged twice, as
	 * the exception and as SSL_HANDSHAKE_FAILED, then rethrown.
	 */
	public static void startHandshake(Socket conn) throws IOException
	{
		if ((null == conn) || !(conn instanceof SSLSocket))
			return;
		
		int oldTimeout = conn.getSoTimeout();
		conn.setSoTimeout(clientTimeout);
		JournalLogger.logDebugPlus (5, START_SSL_HANDSHAKE,
				JournalLogger.FAC_SSL, "");
		try
		{
			((SSLSocket)conn).startHandshake();
		}
		catch (IOException ioe)
		{
			JournalLogger.logError (JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_SSL, ioe);
			JournalLogger.logError (SSL_HANDSHAKE_FAILED, JournalLogger.FAC_SSL, "");
			throw ioe;
		}
		JournalLogger.logDebugPlus (5, FINISHED_SSL_HANDSHAKE,
				JournalLogger.FAC_SSL, "");
		conn.setSoTimeout(oldTimeout);
	}

    public boolean handleIOException(IOException e)
    {
		// Reports every IOException as not handled, leaving recovery to the caller.
		return false;
    }

    public InputStream getSocketInputStream() throws IOException
    {
		// Reads from gSocket, so one of the tracked-socket creators must have run first.
		return gSocket.getInputStream();
    }

    public OutputStream getSocketOutputStream() throws IOException
    {
		return gSocket.getOutputStream();
    }

	/**
	 * Returns null for a null or non-SSL socket, a chain that fails conversion, or an empty chain;
	 * otherwise one X509CertIf per certificate, in the peer chain's order.
	 */
	public static Object[] getClientCredentials(Socket socket)
	{
		if (socket == null)
			return null;

		if (!(socket instanceof SSLSocket))
			return null;

		X509Certificate[] chain = null;
		try {
			// Converts the peer chain's certificates into IAIK X509Certificate objects; any
			// exception gives null.
			chain = Util.convertCertificateChain(((SSLSocket)socket).getPeerCertificateChain());
		} catch (Exception ex)
		{
			return null;
		}

		if ((chain == null) || (chain.length == 0))
			return null;

		// Convert the chain to an array of com.wm.cert.X509CertIf objects
		com.wm.cert.X509CertIf certList[] = com.wm.cert.CertManager.newInstanceArray(chain.length);

		for (int i=0; i< certList.length; i++)
			certList[i].setCertificate(chain[i]);
		return certList;
	}
  
  /**
  * Creates the provider's server socket.This is called, at startup, once for each listener.
  * @param port the port on which connections will be accepted.
  * @param backlog the requested number of 'backlog' connections (connections which are queued but not yet in the server program).
  * @param address the local interface to which to bind the socket.
  * @param context is a tree of properties that were configured for the listener.
  * @return the initialized server socket
  */
  public java.net.ServerSocket createServerSocket(int port, int backlog, java.net.InetAddress address, Values context) throws java.io.IOException
  {
  SSLServerSocket socket = null;
  
    // Only the first context seen is read; once _context is set, a later listener's Values are
    // ignored.
    if(_context == null)
	{
    	_context = context;
		initProperties(_context);
	}

    try
    {
    	// setupServer must come before setupClientCert because it creates gServerContext and
    	// _verifier, which setupClientCert fills; both are rebuilt on every call, so
    	// checkClientCert uses the latest listener's state. A failure surfaces as an IOException
    	// carrying only the message.
    	setupServer();
		setupClientCert();
    }
    catch (Exception e)
    {
      throw new java.io.IOException(e.getMessage());
    }

    // A null address selects the constructor that takes no bind address.
    if(address != null)
      socket = new SSLServerSocket(port, backlog, address, gServerContext);
    else
      socket = new SSLServerSocket(port, backlog, gServerContext);

    return socket;
  }

  /**
  * Creates the provider's server socket.This is called, at startup, once for each listener.This method does not have the local interface on which to bind
  * @param port the port on which connections will be accepted.
  * @param backlog the requested number of 'backlog' connections (connections which are queued but not yet in the server program).
  * @param context is a tree of properties that were configured for the listener.
  * @return the initialized server socket
  */
  public java.net.ServerSocket createServerSocket(int port, int backlog, Values context) throws java.io.IOException
  {
  SSLServerSocket socket = null;

	if(_context == null)
	{
		_context = context;
		initProperties(context);
	}

    try
    {
    	setupServer();
		setupClientCert();
    }
    catch (Exception e)
    {
		throw new java.io.IOException(e.getMessage());
    }

    socket = new SSLServerSocket(port, backlog, gServerContext);
    return socket;
  }

  public java.net.Socket createSocket(java.net.InetAddress localAddress, int localPort, java.net.InetAddress remoteAddress, int port, Values context)
    throws java.io.IOException
  {
      // Connects to the literal IP text of remoteAddress; localAddress, localPort and context are
      // not used.
      return newSocket(remoteAddress.getHostAddress(), port);
  }

  public java.net.Socket createSocket(String host, int port, java.net.InetAddress clientaddr, int clientport, Values context) throws java.io.IOException
  {
	    com.wm.security.TrustDeciderManager tdm = com.wm.security.TrustManager.getManager();
	    if (tdm != null)
	    {
	        wmTrustDecider wmtd = (wmTrustDecider)tdm.createTrustDecider();
	        if (wmtd != null)
	        {
	            wmtd.init();
	            gClientContext.setTrustDecider(wmtd);
	        }
	    }
	
	    // Binds the local end to clientaddr and clientport, and the socket becomes the tracked
	    // gSocket; context is not used.
	    gSocket = new SSLSocket(host, port, clientaddr, clientport, gClientContext);
	    gSocket.setAutoHandshake(gAutoHandshake);
	
	    return gSocket;
  }
  
  public java.net.Socket createSocket(java.net.InetAddress hostAddress, int port, Values context)
    throws java.io.IOException
  {
      return newSocket(hostAddress.getHostAddress(), port);
  }

  public java.net.Socket createSocket(String host, int port, Values context)
    throws java.io.IOException
  {
    // Reads context only when none has been seen yet, then connects like the two-argument form.
    if(_context == null)
	{
    	_context = context;
		initProperties(_context);
	}
    return newSocket(host, port);
  }

  public java.net.Socket createSocket(String host, int port)
    throws java.io.IOException
  {
    return newSocket(host, port);
  }

 /**
  * Creates a Values object that describes this provider's configuration.
  * @param props input Values object that contains initialized values.
  */
  public com.wm.util.Values getProperties(com.wm.util.Values props)
  {
    // "require" takes precedence over "request"; with neither flag set the value is "none".
    String clientAuth = "none";
    if(_requireCerts)
      clientAuth = "require";
    else if(_requestCerts)
      clientAuth = "request";
    props.put("ssl", "true");
    props.put("clientAuth", clientAuth);
    // Values that setupServer defaulted and then cleared are reported as null.
    props.put("certChain", _certChain);
    props.put("privKey", _key);
    props.put("caDir", _caDir);
    return props;
  }
  
  public String getProtocol()
  {
	return "ssl";
  }

  //this sets _requestCerts, _requireCerts, the cert chain, key and CA directory from the config source
  private void initProperties(com.wm.util.Values properties)
  {
	// Matching ignores case; any other non-empty value, such as "none", leaves both flags as they
	// were.
	String clientAuth = properties.getString("clientAuth");
	if(clientAuth != null && clientAuth.length() > 0)
	{
		if(clientAuth.equalsIgnoreCase("request"))
		  _requestCerts = true;
		if(clientAuth.equalsIgnoreCase("require"))
		{
		  _requestCerts = true;
		  _requireCerts = true;
		}
	}
	String keyName = properties.getString("privKey");
	String caDir = properties.getString("caDir");
	String chainName[] = properties.getStringArray("certChain");
	com.wm.data.IData underlying = properties.getIData();
	com.wm.data.IDataCursor dc = underlying.getCursor();
	// A signedCert entry overrides certChain with a two-element array; caCert is read only in that
	// case and stays null when absent, so signedCert without caCert gives {signedCert, null}.
	if(dc.first("signedCert")) 
	{
	  chainName = new String[2];
	  chainName[0] = (String)dc.getValue();
	  if(dc.first("caCert"))
		chainName[1] = (String)dc.getValue();
	}
	dc.destroy();
	dc = null;
	underlying = null;
	// A missing key becomes an empty string, which setupServer treats as unset; caDir is stored
	// untrimmed.
	keyName = keyName == null ? "" : keyName.trim();
	
	_certChain = chainName;
	_key = keyName;
	_caDir = caDir;
  }
  
 
  private void setupServer() throws com.wm.util.ServerException
  {
  boolean usedKeyDef = false;
  boolean usedChainDef = false;
  boolean usedCADirDef = false;
  
	// A new verifier that does not trust by default is created on every call, so no trust entries
	// carry over from an earlier listener.
	_verifier = new com.wm.security.ssl.wmChainVerifier();
	_verifier.setTrustByDefault(false);

    try
    {
		gServerContext = new SSLServerContext();
		if (sslDebug)
			gServerContext.setDebugStream(System.err);

	    gServerContext.setAllowedProtocolVersions(768,
											      769);
		gServerContext.setRandomGenerator(iaik.security.random.SecRandom.getDefault());
		 
		// The default server list is CS_RSA; with strongcipheronly it is replaced by the CS_RSA
		// suites whose keys are at least 16 bytes.
		CipherSuiteList ciphers = new CipherSuiteList();

		ciphers.add(CipherSuite.CS_RSA); 

		// restrict encryption to 128 bits and above if requested 
		if (Config.getProperty ("false", "watt.net.ssl.server.strongcipheronly").equals("true"))
		{ 
			CipherSuiteList allCiphers = new CipherSuiteList(CipherSuite.CS_RSA); 
			ciphers    = new CipherSuiteList(); 
			for (int i=0; i<allCiphers.size(); i++) 
			{ 
				if (allCiphers.elementAt(i).getKeyLength() >= 16) 
					ciphers.add(allCiphers.elementAt(i)); 
			} 
			allCiphers = null; // done with all ciphers 

			JournalLogger.logCritical (SSL_RESTRICTED, JournalLogger.FAC_SSL); 
			for (int j=0; j<ciphers.size(); j++) 
			{ 
				Object[] args = {String.valueOf(j), ciphers.elementAt(j).toString(),
								 String.valueOf(8*ciphers.elementAt(j).getKeyLength())
							    }; 
				JournalLogger.logCritical (SSL_CIPHER_INFO, JournalLogger.FAC_SSL, args); 
			} 
		} 

		// make sure the ciphers supported by this toolkit only
		ciphers.remove(CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA); 
		ciphers.ensureAvailable(); 
 
		gServerContext.setEnabledCipherSuiteList(ciphers); 
	 
		// Empty or blank values count as unset and fall back to Config; each fallback is flagged
		// so the finally block can clear it.
		_key = _key == null ? "" : _key.trim();
		if(_key.length() == 0) 
		{
		  _key = com.wm.util.Config.getProperty("watt.security.privateKey");
		  usedKeyDef = true;
		}   	  

		// A missing or empty chain is replaced by the Config pair; a two-entry chain with a blank
		// first entry has both entries replaced, while a one-entry blank chain is passed on
		// unchanged.
		if(_certChain == null || _certChain.length == 0) 
		{
		  _certChain = new String[2];
		  _certChain[0] = com.wm.util.Config.getProperty("watt.security.signedCert");
		  _certChain[1] = com.wm.util.Config.getProperty("watt.security.caCert");
		  usedChainDef = true;
		}
		else if(_certChain.length == 2 && (_certChain[0] == null || _certChain[0].trim().length() == 0))
		{
		  _certChain[0] = com.wm.util.Config.getProperty("watt.security.signedCert");
		  _certChain[1] = com.wm.util.Config.getProperty("watt.security.caCert");
		  usedChainDef = true;
		}

		_caDir = _caDir == null ? "" : _caDir.trim();
		if(_caDir.length() == 0) 
		{
   		  _caDir = com.wm.util.Config.getProperty("watt.security.CADir");
		  usedCADirDef = true;
		}
		
		//make sure everything looks okay, upto exceptions
		if (_key == null)
		  throw new com.wm.util.ServerException(com.wm.net.resources.ServerListenerExceptionBundle.class, com.wm.net.resources.ServerListenerExceptionBundle.PRIVKEY_NOT_SPECIFIED, "");

		// Only a non-null key gets here, since a null key from the Config fallback is rejected
		// just before; an empty listener key always goes through that fallback.
		java.io.File keyFile = new java.io.File(_key);
		if (!keyFile.exists())
		  throw new com.wm.util.ServerException(com.wm.net.resources.ServerListenerExceptionBundle.class, com.wm.net.resources.ServerListenerExceptionBundle.PRIVKEY_FILE_NOT_EXIST, "");

		java.security.cert.X509Certificate[] chain = null;
		try {
		   // Certificate parsing failures become BAD_CERTIFICATE; any other loading error keeps
		   // only its message.
		   chain = com.wm.security.Util.loadX509Chain(_certChain);
		   
		} catch (java.security.cert.CertificateException ce)
		{
		  throw new com.wm.util.ServerException(com.wm.net.resources.ServerListenerExceptionBundle.class, com.wm.net.resources.ServerListenerExceptionBundle.BAD_CERTIFICATE, "", _key);
		} catch (Exception e)
		{
		  throw new com.wm.util.ServerException(e.getMessage());
		}
		// A null result, which the message attributes to a key that is in neither PKCS#1 nor
		// PKCS#8 format or is protected, stops setup.
		RSAPrivateKey rsaPrivateKey = (RSAPrivateKey)com.wm.security.Util.loadRSAPrivateKey(keyFile);
		if (rsaPrivateKey == null)
			throw new Exception("Private key not either not in the correct format (PKCS#1 or PKCS#8) or is protected");

		gServerContext.addServerCredentials(chain,rsaPrivateKey);
 
		// a key stronger than export grade needs a temporary export-grade
		// RSA key pair for the export cipher suites
		BigInteger modulus = rsaPrivateKey.getModulus();
		// Example: a 2048-bit modulus exceeds 512, so a 512-bit pair is generated, while a 512-bit
		// key gets none. A generation failure is only logged at debug level and startup continues
		// without the pair.
		if( modulus.bitLength() > ASYMMETRIC_EXPORT_GRADE) 
		{
			try 
			{
				KeyPairGenerator gen =
					KeyPairGenerator.getInstance("RSA",
						com.wm.util.SecurityUtil.getFipsProvider()); 
				gen.initialize(ASYMMETRIC_EXPORT_GRADE, iaik.security.random.SecRandom.getDefault());
				KeyPair keyPair = gen.generateKeyPair(); 
				gServerContext.addTemporaryParameter(keyPair);
			} 
			catch (Exception e) 
			{
				JournalLogger.logDebug(
						4, JournalLogger.FAC_SSL, e);
			} 
		}

		// Runs after the credentials and any temporary key pair have been added to the context.
		gServerContext.updateCipherSuites();
	}
    catch (Exception e)
    {
		// Every failure, including the exceptions thrown above, is logged as critical and rethrown
		// as a ServerException that carries only its message.
		JournalLogger.logCritical (JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_SSL, e);
		throw new com.wm.util.ServerException(e.getMessage());
    }
	catch (Throwable t)
	{
		JournalLogger.logCritical (JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_SSL, t);
		throw new com.wm.util.ServerException(t.getMessage());
	}
	finally
	{
	  // Runs on success and on failure, so defaulted values are read from Config again on the next
	  // call and getProperties never reports them.
	  if (usedKeyDef)
		_key = null;
  	  if (usedChainDef)
		_certChain = null;
  	  if (usedCADirDef)		
	  	_caDir = null;
	}
  }

  public void setupClientCert() throws com.wm.util.ServerException
  {
	try
	{
	  String caDir = null;
	  
	  // _caDir is null here whenever setupServer defaulted it, so the same Config property is read
	  // again.
	  if ((_caDir != null) && (_caDir.length()!=0))
		caDir = _caDir;
	  else
		caDir = com.wm.util.Config.getProperty("watt.security.CADir");
	  
	  java.security.cert.X509Certificate[] authorities = 
	  	com.wm.security.Util.loadCertificatesFromDir(caDir);
	  
	  // A null load result is logged as LOAD_NOCERT_FROM, while an empty array still logs
	  // LOAD_CERT_FROM.
	  if (authorities != null)
		JournalLogger.logDebug(LOAD_CERT_FROM, JournalLogger.FAC_SSL, caDir,""); 
	  else
		JournalLogger.logDebug(LOAD_NOCERT_FROM, JournalLogger.FAC_SSL, caDir,""); 

	  // Client certificates are requested only when the listener asked for them and the CA
	  // directory yielded at least one certificate; clientAuth "require" with an empty directory
	  // leaves the request off.
	  if((authorities != null) && (authorities.length > 0) && _requestCerts)
	  {
	    gServerContext.setRequestClientCertificate(true);
		JournalLogger.logDebugPlus (5, PORT_REQ_CERT,
				  JournalLogger.FAC_SSL, "");
		for(int i=0;i<authorities.length;i++)
	      _verifier.addTrustedCertificate(authorities[i]);
	  }
	  // The null entry is added only in request and none modes, so the verifier's contents differ
	  // from require mode.
	  if(!_requireCerts)
	    _verifier.addTrustedCertificate(null);
	  gServerContext.setChainVerifier(_verifier);
	}
    catch (Exception e)
    {
		JournalLogger.logCritical (JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_SSL, e);
		throw new com.wm.util.ServerException(e.getMessage());
    }
	catch (Throwable t)
	{
		JournalLogger.logCritical (JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_SSL, t);
		throw new com.wm.util.ServerException(t.getMessage());
	}
  }
  
  public void checkClientCert(Socket socket) throws IOException, com.wm.util.ServerException
  {
	// Expects an IAIK socket whose handshake is done and a _verifier created by createServerSocket
	// on this instance.
	SSLSocket ss = (SSLSocket)socket;
    java.security.cert.X509Certificate[] chain = ss.getPeerCertificateChain();
	// A missing chain fails only in require mode; in both failure cases the socket is closed
	// before the exception is thrown.
	if(_requireCerts && (chain == null))
    {
	  JournalLogger.logError (NULL_PEER_CERT_CHAIN, JournalLogger.FAC_SSL);
   	  ss.close();
	  throw new com.wm.util.ServerException(com.wm.net.resources.ServerListenerExceptionBundle_en.class, com.wm.net.resources.ServerListenerExceptionBundle.NO_PEER_CERT_CHAIN, "");
    }
	// A presented chain is checked against the verifier in every mode, so an untrusted chain fails
	// even when certificates were only requested.
	if ((chain != null) && !_verifier.isTrustedChain(chain))
	{
	  JournalLogger.logError (PEER_CERT_CHAIN_NOT_TRUSTED, JournalLogger.FAC_SSL);
   	  ss.close();
	  throw new com.wm.util.ServerException(com.wm.net.resources.ServerListenerExceptionBundle_en.class, com.wm.net.resources.ServerListenerExceptionBundle.PEER_CERT_CHAIN_NOT_TRUSTED, "");
	}
  }

    /**
     * cipher suites enabled on the client context unless outbound SSL
     * is restricted to strong ciphers only
     */
	CipherSuite strongCiphers[] = { CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA,
         							CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA,
                                    CipherSuite.SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA,
                                    CipherSuite.SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA,
                                    CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA,
                                    CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA };
 
    CipherSuite exportCiphers[] = { CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5,
                                    CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5,
                                    CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA,
                                    CipherSuite.SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA,
                                    CipherSuite.SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA,
                                    CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA,
                                    CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA,
                                    CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5,
                                    CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 };
 
 }
