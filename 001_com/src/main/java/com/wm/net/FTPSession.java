/*
 * Runs an FTP client session over a control socket, either directly or through an FTP proxy, and
 * moves one file at a time over a separate data socket. Construction stores the settings, loads
 * the static proxy settings, decides for this host whether the proxy applies, and then logs in
 * directly or through one of the proxy login schemes. Each command goes out through ftpCmd, which
 * reads the multi-line reply with getPrompt and keeps the code, message and transcript in shared
 * fields. A transfer opens an active (PORT) or passive (PASV) data channel, sends usrData or reads
 * into a local file, a byte array or a reservation stream, and then reads the closing reply. A
 * read timeout caught on the control channel, or while writing a binary download to a file, sends
 * ABOR and makes the reply wait report 600.
 */
package com.wm.net;

import com.wm.net.resources.FtpExceptionBundle;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.JournalLogger;
import com.wm.util.ProxySettings;
import com.wm.util.StringMatcher;
import com.wm.util.tspace.InsufficientSpaceException;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;
import com.wm.util.tspace.ReservationInitException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Instances keep per-session state in fields, while the proxy settings, the exemption tables and
 * the proxy type are static and shared by all sessions.
 */
public class FTPSession {
	/**
	 * Message codes passed to JournalLogger.logDebugPlus for the debug entries this class writes;
	 * each constant's value is the number in its name.
	 */
	public static final int NETSVC0020 = 20;
	public static final int NETSVC0021 = 21;
	public static final int NETSVC0022 = 22;
	public static final int NETSVC0023 = 23;
	public static final int NETSVC0024 = 24;
	public static final int NETSVC0025 = 25;
	public static final int NETSVC0026 = 26;

	/**
	 * Separator written in place of every line end when ASCII-mode downloads are stored or
	 * buffered: two bytes where it is CR LF, one byte where it is LF.
	 */
	protected static final String lineSeparator = System.getProperty("line.separator");

	/**
	 * Charset used to turn String upload data into bytes; null means EncUtil's network encoding is
	 * used instead. Set through EncodingNames.getJavaName, so it holds a Java charset name.
	 */
	public String encoding = null;

	String sessionname;
	/**
	 * Text of the latest server reply, with the lines of a multi-line reply joined by newlines;
	 * failed commands put it in their exceptions, and PASV parsing reads the port from it.
	 */
	String message = null;
	public String hostName = null;
	public int port = 0;
	/**
	 * Proxy login scheme number that isProxyAllowed parses from proxyType; static, so the latest
	 * parse is shared by every session and read by ProxyInputs.
	 */
	static int type = 0;
	public String userName = null;
	public String password = null;

	public String account = null;
	String Cmd[] = null;
	/**
	 * connected becomes true once the welcome reply is accepted, and signon once login completes;
	 * forceDisconnect and isConnected clear both.
	 */
	boolean connected = false;
	boolean signon = false;
	Socket sock = null;
	InputStream socketInputStream = null;
	OutputStream socketOutputStream = null;
	PrintWriter ftpOut;
	BufferedReader ftpIn;
	/**
	 * Upload source for ftpSend, which accepts a byte[], a String or an InputStream; any other
	 * type makes the upload fail.
	 */
	Object usrData = null;
	/**
	 * Download result when no local file is set: a byte[] or, past the large-file threshold, an
	 * InputStream from a reservation. Cleared at the start of each connect and each receive.
	 */
	Object rcvData = null;
	/**
	 * Transfer type letter from the last TYPE command sent through ftpCmd; 'A' turns on CR
	 * insertion for uploads and line-end conversion for downloads.
	 */
	char mode = 'A';
	/**
	 * Transcript of commands ("--> ") and replies ("<-- "), with passwords masked; getLog hands it
	 * over and starts a new one.
	 */
	StringBuffer log;

	String filename;
	/**
	 * Code of the last reply read; getPrompt reports 600 for lost connections, timeouts and
	 * replies it cannot parse.
	 */
	int rc = 0;

	/**
	 * Local port for the active-mode listening socket; 0 lets the system pick a free port.
	 */
	int dataport = 0;
	/**
	 * Proxy control port used when proxyPort is not configured.
	 */
	int defaultProxyPort = 21;

	/**
	 * true selects PORT, where the server connects back to this listener; false selects PASV,
	 * where this side connects to the server.
	 */
	public boolean activemode = true;

	/**
	 * Listening socket for active mode; sk is the accepted data socket in active mode and the
	 * outgoing data socket in passive mode.
	 */
	ServerSocket ssock = null;
	Socket sk = null;

	/**
	 * Path for the next download; null or empty keeps the data in rcvData instead.
	 */
	String localfile;

	/**
	 * Read timeout in milliseconds set on the control and data sockets; 0 or less leaves the
	 * socket default.
	 */
	int gTimeout = 0;

	/**
	 * Set by abort when a timeout sends ABOR; ftpCmd clears it for any other command, and
	 * getPrompt returns 600 while it is set.
	 */
	boolean aborted = false;

	/**
	 * First four characters of the last command sent by ftpCmd; abort checks it so that ABOR is
	 * not sent again while the previous ABOR is still waiting.
	 */
	String lastCmd;

	/**
	 * Reply code, message and transcript captured at the end of login so that resetLoginCache can
	 * restore them.
	 */
	int loginReturnCode = -1;

	String loginReturnMsg = null;

	String loginLogMsg = null;

	/**
	 * Set by read after it turns a CR into a newline, so that an LF right after it is dropped and
	 * CR LF yields a single newline.
	 */
	private boolean skipLF;

	/**
	 * Proxy settings loaded by setupProxy; static, so every session shares the values loaded most
	 * recently.
	 */
	protected static String proxyHost;

	protected static String proxyPort;

	protected static String proxyUser;

	protected static String proxyPass;

	protected static String proxyType;

	/**
	 * Mirrors sessionUsingProxy of whichever session ran setPersonality last.
	 */
	protected static boolean usingProxy = false;

	/**
	 * Whether this session logs in through the proxy; chosen per host in setPersonality.
	 */
	private boolean sessionUsingProxy = false;

	/**
	 * Constructor for subclasses; it sets nothing up and does not connect.
	 */
	protected FTPSession() {
	}

	/**
	 * Connects and logs in at once, with no account and with the network encoding for String data;
	 * see init.
	 */
	public FTPSession(String serverhost, int serverport, String username,
	        String passwd, int dport, boolean active, int timeout)
	        throws ftpCException, IOException {
		this(serverhost, serverport, username, passwd, null, dport, active,
		        timeout, null);
	}

	public FTPSession(String serverhost, int serverport, String username,
	        String passwd, int dport, boolean active, int timeout, String enc)
	        throws ftpCException, IOException {
		this(serverhost, serverport, username, passwd, null, dport, active,
		        timeout, enc);
	}

	/**
	 * All work happens in init, so a constructed session is already signed on, or the constructor
	 * has thrown.
	 */
	public FTPSession(String serverhost, int serverport, String username,
	        String passwd, String acct, int dport, boolean active, int timeout,
	        String enc) throws ftpCException, IOException {
		init(serverhost, serverport, username, passwd, acct, dport, active,
		        timeout, enc);
	}

	/**
	 * Stores the settings and then runs the steps in the order they depend on each other:
	 * setupProxy fills the static proxy fields, setPersonality reads proxyType to choose proxy or
	 * direct use for this host, and only then does the matching login open the control connection.
	 */
	void init(String serverhost, int serverport, String username,
	        String passwd, String acct, int dport, boolean active, int timeout,
	        String enc) throws ftpCException, IOException {
		this.hostName = serverhost;
		this.port = serverport;
		this.userName = username;
		this.password = passwd;
		this.account = acct;
		this.dataport = dport;
		this.activemode = active;
		this.encoding = EncodingNames.getJavaName(enc);
		this.gTimeout = timeout;
		this.log = new StringBuffer(1024);
		setupProxy();
		this.setPersonality(this.hostName);
		if (!sessionUsingProxy) {
			this.login();
		} else {
			this.proxyLogin();
		}
	}

	/**
	 * Reloads the proxy host, port, user, password and type from ProxySettings into the shared
	 * static fields, trimming each value. proxyType is reset to "0" first, so with no proxy host
	 * configured, isProxyAllowed sees type 0 and answers false.
	 */
	void setupProxy() {
		proxyHost = ProxySettings.getFtpProxyHost();
		proxyType = "0";
		if (proxyHost != null)
			proxyHost = proxyHost.trim();
			if (proxyHost != null && proxyHost.length() > 0) {
				proxyPort = ProxySettings.getFtpProxyPort();
				proxyUser = ProxySettings.getFtpProxyUser();
				proxyPass = ProxySettings.getFtpProxyPass().toString();
				proxyType = ProxySettings.getFtpProxyType();
                if (proxyPort != null)
                    proxyPort = proxyPort.trim();
                if (proxyUser != null)
                    proxyUser = proxyUser.trim();
                if (proxyPass != null)
                    proxyPass = proxyPass.trim();
                if (proxyType != null)
                    proxyType = proxyType.trim();
			}
	}

	/**
	 * Must be set before an upload. It is not cleared afterwards, and an InputStream source is
	 * closed once it has been sent.
	 */
	public void setUsrData(Object data) {
		this.usrData = data;
	}
	
	/**
	 * Opens the control connection to hostName and port; any failure sets rc to -1 and is rethrown
	 * as an FTP connect error.
	 */
	protected void connect() throws ftpCException {
		try {
			this.connect(hostName, port);
		} catch (Exception e) {
			rc = -1;
			throw new ftpCException(FtpExceptionBundle.class,
			        FtpExceptionBundle.FTP_CONNECT_ERROR, "", e.toString());
		}
	}
	
	/**
	 * Opens the control socket to the proxy (port from proxyPort, else 21) or straight to the
	 * given host, applies the read timeout, and reads the welcome reply; a code of 300 or more
	 * throws. When ftpIn is still null, as on a fresh session, getPrompt reads the welcome through
	 * readLine on the raw buffered stream; the writer and reader are built only afterwards, and
	 * connected is set last.
	 */
	protected void connect(String hName, int hPort) throws Exception {
		rcvData = null;
		rc = 0;
		int pport = defaultProxyPort;
		if (hName == null || hPort == 0) {
			throw new ftpCException(FtpExceptionBundle.class,
			        FtpExceptionBundle.FTP_INVALID_HOST_PORT, "");
		}
		{
			Object[] args = { hostName, new Integer(port), userName };
			JournalLogger.logDebugPlus(5, NETSVC0020, JournalLogger.FAC_NETSVC, args);
		}
		if (sessionUsingProxy) {
			if (proxyPort != null) {
				// Integer.valueOf throws NumberFormatException for a non-numeric port; connect()
				// turns that into a connect error.
				pport = Integer.valueOf(proxyPort).intValue();
			}
			sock = createSocket(proxyHost, pport);
			if (sock == null) {
				Object[] params = { proxyHost, new Integer(pport) };
				throw new ftpCException(FtpExceptionBundle.class,
				        FtpExceptionBundle.FTP_PROXY_ERR, "", params);
			}
		} else {
			sock = createSocket(hName, hPort);
			if (sock == null) {
				Object[] params = { hName, new Integer(hPort) };
				throw new ftpCException(FtpExceptionBundle.class,
				        FtpExceptionBundle.FTP_SERVER_CONNECT_ERR, "", params);
			}
		}
		// The timeout covers every later read on the control channel, including the reply waits in
		// getPrompt.
		if (this.gTimeout > 0)
			sock.setSoTimeout(this.gTimeout);
		socketInputStream = new BufferedInputStream(sock.getInputStream());
		socketOutputStream = sock.getOutputStream();
		{
			Object args[] = { hName, new Integer(hPort) };
			JournalLogger.logDebugPlus(5, NETSVC0021, JournalLogger.FAC_NETSVC, args);
		}
		int cd = getPrompt();
		if (cd >= 300) {
			throw new ftpCException(FtpExceptionBundle.class,
			        FtpExceptionBundle.FTP_WELCOME_MSG_ERR, "", message);
		}
		ftpOut = new PrintWriter(new OutputStreamWriter(socketOutputStream,
				EncUtil.getNetEncoding()), true);
		ftpIn = new BufferedReader(new InputStreamReader(socketInputStream,
		        EncUtil.getNetEncoding()));
		connected = true;
	}

	/**
	 * Package-visible factories for the control socket, the active-mode listener and the passive
	 * data socket; overriding them changes how each one is created.
	 */
	Socket createSocket(String server, int port) throws IOException {
		return new Socket(server, port);
	}

	ServerSocket createServerSocket(int port) throws IOException {
		return new ServerSocket(port);
	}

	Socket createClientSocket(String host, int port) throws IOException {
		return new Socket(host, port);
	}

	/**
	 * Decides for this host whether the session goes through the proxy, and copies the answer to
	 * the shared usingProxy flag.
	 */
	public void setPersonality(String host) {
		sessionUsingProxy = isProxyAllowed(host);
		usingProxy = sessionUsingProxy;
	}

	/**
	 * Hosts exempt from the proxy: exact lower-case names in one table, and entries containing '*'
	 * in the other, which are matched with StringMatcher.
	 */
	private static Hashtable noProxyHosts = new Hashtable();

	private static Hashtable noProxyWildcardHosts = new Hashtable();

	static {
		noProxyHosts.put("localhost", "localhost");
	}

	/**
	 * Skip-list string used for the last rebuild of the tables.
	 */
	private static String lastSkipList = null;

	/**
	 * Rebuilds both exemption tables from the watt.net.proxySkipList property, split on commas and
	 * spaces. It returns early when the property gives back the same String object as last time.
	 * Otherwise both tables are cleared first, which also drops the localhost entry added at class
	 * load unless the list names it again.
	 */
	static final void setupProxyRules() {
		String skipList = Config.getProperty("localhost",
				"watt.net.proxySkipList");
		if (skipList == lastSkipList)
			return;
		lastSkipList = skipList;

		noProxyHosts.clear();
		noProxyWildcardHosts.clear();
		StringTokenizer st = new StringTokenizer(skipList, ", ");
		while (st.hasMoreTokens()) {
			setUseProxy(st.nextToken(), false);
		}
	}

	/**
	 * Answers whether a host should use the proxy. A null or non-numeric proxyType, or type 0,
	 * gives false; an empty host gives true; otherwise the lower-cased host gives false when any
	 * wildcard entry matches it or it is listed exactly. As a side effect the parsed number is
	 * stored in the static type, which ProxyInputs later reads. Example: type 3 with skip list
	 * "build, *.x" gives false for "Build".
	 */
	public static final boolean isProxyAllowed(String aHost) {
		if (proxyType != null) {
			try {
				FTPSession.type = Integer.parseInt(proxyType);
			} catch (NumberFormatException e) {
				return false;
			}
			if (FTPSession.type == 0) {
				return false;
			}
			if (aHost == null || aHost.length() == 0) {
				return true;
			}
			String host = aHost.toLowerCase();
			// Called on every check, so a changed skip-list property takes effect on the next
			// check.
			setupProxyRules();

			for (Enumeration e = noProxyWildcardHosts.elements(); e
					.hasMoreElements();) {
				if (new StringMatcher((String) e.nextElement()).match(host)) {
					return false;
				}
			}
			return noProxyHosts.get(host) == null;
		}
		return false;
	}

	/**
	 * Adds an exemption (use false) or removes one (use true); names containing '*' go to the
	 * wildcard table, and removal clears the name from both tables. Null or empty names are
	 * ignored. A later rebuild in setupProxyRules, after the skip list changes, replaces these
	 * entries.
	 */
	public static final void setUseProxy(String aHost, boolean use) {
		if (aHost == null || aHost.length() == 0) {
			return;
		}
		String host = aHost.toLowerCase();
		if (use) {
			noProxyHosts.remove(host);
			noProxyWildcardHosts.remove(host);
		} else {
			if (host.indexOf('*') >= 0) {
				noProxyWildcardHosts.put(host, host);
			} else {
				noProxyHosts.put(host, host);
			}
		}
	}
	
	/**
	 * Same steps as connect, but it opens the socket itself and builds ftpIn and ftpOut before
	 * reading the welcome, so getPrompt reads through ftpIn.
	 */
	private void proxyConnect(String hName, int hPort) throws Exception {
		rcvData = null;
		rc = 0;
		if (hName == null || hPort == 0) {
			Object params[] = { hName, new Integer(hPort) };
			throw new ftpCException(FtpExceptionBundle.class,
			        FtpExceptionBundle.FTP_INVALID_HOST_PORT, "", params);
		} else {
			Object[] args = { hostName, new Integer(port), userName };
			JournalLogger.logDebugPlus(5, NETSVC0020, JournalLogger.FAC_NETSVC, args);
			sock = new Socket(hName, hPort);
			if (sock == null) {
				Object[] params = { hName, new Integer(hPort) };
				throw new ftpCException(FtpExceptionBundle.class,
				        FtpExceptionBundle.FTP_CONNECT_ERROR, "", params);
			}
			if (this.gTimeout > 0)
				sock.setSoTimeout(this.gTimeout);
			ftpOut = new PrintWriter(new OutputStreamWriter(sock
					.getOutputStream(), EncUtil.getNetEncoding()), true);
			ftpIn = new BufferedReader(new InputStreamReader(sock
					.getInputStream(), EncUtil.getNetEncoding()));
			{
				Object args1[] = { hName, new Integer(hPort) };
				JournalLogger.logDebugPlus(5, NETSVC0021, JournalLogger.FAC_NETSVC, args1);
			}
			int cd = getPrompt();
			if (cd >= 300) {
				throw new ftpCException(FtpExceptionBundle.class,
				        FtpExceptionBundle.FTP_WELCOME_MSG_ERR, "", message);
			}
			connected = true;
		}
	}

	/**
	 * Sends QUIT only when signed on, then closes the control socket and any active-mode listener.
	 * Unlike forceDisconnect it does not null ftpIn and ftpOut.
	 */
	public void disconnect() throws IOException {
		if (signon)
			ftpCmd("QUIT");
		signon = false;
		if (connected)
			sock.close();
		if(ssock != null) {
			ssock.close();
			ssock = null;
		}
		connected = false;
	}

	/* Hook for subclasses */
	protected void preLogin() throws ftpCException {
	}

	/**
	 * Connects first if needed, then sends USER, PASS and, when PASS returns 332 and an account is
	 * set, ACCT. USER fails at 400 or above; PASS fails at 300 or above unless the code is 332.
	 * After sign-on it sends TYPE A, which also sets mode to 'A'. Whether or not anything was
	 * sent, the current code, message and transcript are saved for resetLoginCache.
	 */
	public void login() throws ftpCException, IOException {
		int result = 0;
		if (!connected && hostName != null && port > 0) {
			connect();
		}
		if (connected && !signon) {
			preLogin();
			if (ftpCmd("USER " + this.userName) >= 400) {
				throw new ftpCException(FtpExceptionBundle.class,
				        FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
			}
			if ((result = ftpCmd("PASS " + this.password)) >= 300
			        && result != 332) {
				throw new ftpCException(FtpExceptionBundle.class,
				        FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
			}
			if (result == 332 && this.account != null) {
				if (ftpCmd("ACCT " + this.account) >= 300)
					throw new ftpCException(FtpExceptionBundle.class,
					        FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
			}
			signon = true;
			ftpCmd("TYPE A");
		}
		loginReturnCode = getReturnCode();
		loginReturnMsg = getMessage();
		loginLogMsg = log.toString();
	}

	/**
	 * Logs in through the proxy with the credentials ProxyInputs builds for the current type. The
	 * first USER/PASS pair goes to the proxy. On a reply of 230 or more, either ACCT is sent for
	 * 332, or the SITE, OPEN and second USER/PASS steps run, each only when its value is set. In
	 * the second login, a PASS reply of 300 or more is accepted only when it is 332 and ACCT then
	 * succeeds.
	 */
	void proxyLogin() throws ftpCException, IOException {
		ProxyInputs pi = new ProxyInputs();
		pi.setupProxyInputs();
		int result = 0;
		if (!connected && hostName != null && port > 0) {
			connect();
		}
		if (connected && !signon) {
			if ((ftpCmd("USER " + pi.username1) >= 400)
			        || (((result = ftpCmd("PASS " + pi.password1)) >= 300) && result != 332))
				throw new ftpCException(FtpExceptionBundle.class,
				        FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
			if (result >= 230) {
				if (result == 332 && account != null) {
					if ((result = ftpCmd("ACCT " + account)) >= 300) {
						throw new ftpCException(FtpExceptionBundle.class,
						        FtpExceptionBundle.FTP_LOGIN_FAILED, "",
						        message);
					}
				} else {
					if (pi.site != null && ftpCmd("SITE " + pi.site) >= 400) {
						throw new ftpCException(FtpExceptionBundle.class,
						        FtpExceptionBundle.FTP_SITE_FAILED, "", message);
					}
					if (pi.open != null && ftpCmd("OPEN " + pi.open) >= 400) {
						throw new ftpCException(FtpExceptionBundle.class,
						        FtpExceptionBundle.FTP_OPEN_FAILED, "", message);
					}
					if (pi.username2 != null && pi.password2 != null) {
						if (((ftpCmd("USER " + pi.username2) >= 400))
						        || (((result = ftpCmd("PASS " + pi.password2)) >= 300))) {
							if (result != 332 || account == null
							        || ftpCmd("ACCT " + account) >= 300) {
								throw new ftpCException(FtpExceptionBundle.class,
								        FtpExceptionBundle.FTP_LOGIN_FAILED,
								        "", message);
							} else
								result = 0;
						}
					}
				}
			}

			signon = true;
			ftpCmd("TYPE A");

		}
	}

	/**
	 * Opens a fresh listening socket on dataport, closing any earlier one, and sends PORT with the
	 * control connection's local address and the listener's port. A reply above 300 throws;
	 * otherwise it returns true.
	 */
	boolean hasServerSocket() throws ftpCException, IOException {
		if(ssock != null) {
			ssock.close();
			ssock = null;
		}
		ssock = createServerSocket(dataport);
		InetAddress localhost = sock.getLocalAddress();
		// The cast keeps the 16-bit pattern of ports above 32767, and buildPortCmd reads it back
		// as two unsigned bytes.
		String portCmd = buildPortCmd(localhost, (short) ssock.getLocalPort());
		JournalLogger.logDebugPlus(5, NETSVC0022, JournalLogger.FAC_NETSVC, portCmd);
		log.append("--> " + portCmd + '\n');
		if (ftpCmd(portCmd) > 300)
			throw new ftpCException(FtpExceptionBundle.class,
			        FtpExceptionBundle.FTP_PORT_FAILED, "", message);
		return true;
	}
	
	/**
	 * Waits for the server to connect to the listener for at most
	 * watt.net.ftpClientDataConnTimeout milliseconds; a missing or non-numeric value gives 30000.
	 */
	protected void acceptDataConnection() throws IOException {
	    int tmout = 30000;
	    try {
	        tmout = 
	            Long.valueOf(Config.getProperty("30000", "watt.net.ftpClientDataConnTimeout")).intValue();
	    } catch(Exception e) {
	        tmout = 30000;
	    }
	    ssock.setSoTimeout(tmout);
	    sk = ssock.accept();
	}

	/* Hook for subclasses */
	protected void preDataChannelSetup() throws ftpCException {
	}

	/**
	 * Runs one transfer command in active mode (STOR, STOU or APPE upload, anything else
	 * download), or hands off to SvrConnPassive. The order matters: PORT must be accepted before
	 * the command is sent, and the data connection is accepted only after the command's first
	 * reply. Returns false when the command is refused (above 300), ignored (202, which is also
	 * stored in rc), aborted, or when the final reply is above 300.
	 */
	public boolean SvrConn(String cmd, String parm1, String parm2,
	        long largeFileThreshold) throws ftpCException, IOException {
		if (!activemode)
			return SvrConnPassive(cmd, parm1, parm2, largeFileThreshold);
		if (!connected)
			connect();
		if (!signon)
			login();
		sk = null;
		/* Hook for subclasses */
		preDataChannelSetup();
		if (!hasServerSocket())
			throw new ftpCException(FtpExceptionBundle.class,
			        FtpExceptionBundle.FTP_INVALID_DATA_CH, "");
		// parm2 is used when it has non-blank text; parm1 "a.txt" with parm2 " " sends "RETR
		// a.txt".
		String parm = (parm2 == null || parm2.trim().length() == 0) ? parm1
		        : parm2;

		int cod = ftpCmd(cmd + " " + parm);
		// watch for timeout

		if (aborted)
			return false;

		if (cod > 300) {
			// store or receive failed on original port
			if(ssock != null) {
				ssock.close();
				ssock = null;
			}
			return false;
		}

		if (cod == 202) {
			// store or receive is ignored
			rc = 202;
			if(ssock != null) {
				ssock.close();
				ssock = null;
			}
			return false;
		}
		// on PORT error, abort
		try {
			acceptDataConnection();
			if(gTimeout > 0) sk.setSoTimeout(gTimeout);
		} catch (Exception se) {
			if (ssock != null)
				ssock.close();
			ssock = null;
			throw new ftpCException(FtpExceptionBundle.class,
			        FtpExceptionBundle.FTP_ACCEPT_ERR, "", se.toString());
		}
		/*
		 * if no data is being send, not data being rec - nothing happens
		 */
		try {
			// Both sockets are closed in the finally block even when the transfer throws. For
			// uploads, closing sk tells the server the data has ended, so the completion reply is
			// read only after this block.
			if (cmd.compareTo("STOR") == 0 || cmd.compareTo("STOU") == 0
			        || cmd.compareTo("APPE") == 0) {
				ftpSend();
			} else
				ftpReceive("RETR".equals(cmd), largeFileThreshold);
		} finally {
			sk.close();
			ssock.close();
		}
		if (aborted) {
			message = "Command timed out";
			return false;
		}
		rc = getPrompt();
		if (rc > 300)
			return false;
		return true;
	}

	/**
	 * Passive form: sends PASV, takes the data port from the last parenthesised group of the
	 * reply, connects to it, and only then sends the transfer command. The return rules are the
	 * same as in SvrConn.
	 */
	boolean SvrConnPassive(String cmd, String parm1, String parm2, long threshold)
	        throws ftpCException, IOException {
		String pasvCmd = "PASV";
		if (!connected)
			connect();
		if (!signon)
			login();
		JournalLogger.logDebugPlus(5, NETSVC0022, JournalLogger.FAC_NETSVC, pasvCmd);
		log.append("--> " + pasvCmd + '\n');
		/* Hook for subclasses */
		preDataChannelSetup();
		if (ftpCmd(pasvCmd) > 300)
			return false;
		// The reply ends in (h1,h2,h3,h4,p1,p2); the four address fields are skipped and the port
		// is p1*256+p2, so p1 19 and p2 137 give 5001. A reply without parentheses makes substring
		// throw.
		int indexe = message.lastIndexOf(')');
		int indexs = message.lastIndexOf('(', indexe);
		String str = message.substring(indexs + 1, indexe);
		StringTokenizer strTok = new StringTokenizer(str, ",");
		for (int i = 0; i < 4; i++)
			strTok.nextToken();
		// the data connection goes to the host of the control connection
		String strServerIP = sock.getInetAddress().getHostAddress();
		int listenPort = Integer.parseInt(strTok.nextToken().trim()) * 256
		        + Integer.parseInt(strTok.nextToken().trim());
		try {
			sk = createClientSocket(strServerIP, listenPort);
			if(gTimeout > 0) sk.setSoTimeout(gTimeout);
		} catch (IOException ioe) {
			throw new ftpCException(FtpExceptionBundle.class,
			        FtpExceptionBundle.FTP_CONNECT_ERROR, "", ioe.getMessage());
		}
		String parm = (parm2 == null || parm2.trim().length() == 0) ? parm1
		        : parm2;
		int cod = ftpCmd(cmd + " " + parm);

		// The data socket is already open, so a refused command closes it, and a failure to close
		// is reported as its own error.
		if (cod > 300) {

			try {
				sk.close();
			} catch (IOException ioe2) {
				throw new ftpCException(FtpExceptionBundle.class,
				        FtpExceptionBundle.FTP_SOCKET_CLOSE_ERR, "",
				        ioe2.getMessage());
			}
			return false;
		}

		if (cod == 202) {
			// store or receive is ignored
			rc = 202;
			try {
				sk.close();
			} catch (IOException e) {
				throw new ftpCException(FtpExceptionBundle.class,
				        FtpExceptionBundle.FTP_SOCKET_CLOSE_ERR, "", e
				                .getMessage());
			}
			return false;
		}

		try {
			if (cmd.compareTo("STOR") == 0 || cmd.compareTo("STOU") == 0
			        || cmd.compareTo("APPE") == 0)
				ftpSend();
			else
				ftpReceive("RETR".equals(cmd), threshold);
		} finally {
			sk.close();
		}
		if ((rc = getPrompt()) > 300)
			return false;
		return true;
	}

	/**
	 * Writes usrData to the data socket and then closes that stream, which ends the upload. byte[]
	 * data and Strings go through sendBytes, a String being encoded first with encoding or, when
	 * that is null, with the network encoding. An InputStream is copied and then closed; any other
	 * type, null included, throws a send error.
	 */
	private void ftpSend() throws IOException, ftpCException {
		OutputStream outs = new BufferedOutputStream(sk.getOutputStream(), 1024);
		if (usrData instanceof byte[]) {
			this.sendBytes(outs, (byte[]) usrData);
		} else if (usrData instanceof String) {
			if (encoding == null) {
				this.sendBytes(outs, EncUtil.getNetBytes((String) usrData));
			} else {
				this.sendBytes(outs, ((String) usrData).getBytes(encoding));
			}
		} else if (usrData instanceof InputStream) {
			InputStream instream = (InputStream) usrData;
			int c = -1, prev = 0;
			// ASCII mode copies byte by byte and writes CR before any LF not already preceded by
			// CR, so "a\nb" goes out as "a\r\nb" while "a\r\nb" is unchanged.
			if (mode == 'A') {
				c = -1;
				try {
					c = instream.read();
				} catch (EOFException eofe) {
					JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
					c = -1;
				}
				while (c >= 0) {
					if (c == '\n' && prev != '\r')
						outs.write('\r');
					prev = c;
					outs.write(c);
					try {
						c = instream.read();
					} catch (EOFException eofe) {
						JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
						c = -1;
					}
				}
			} else {
				// Binary mode copies in 1024-byte chunks; the loop stops at end of stream (-1) and
				// also on a read of length 0.
				try {
					byte buffer[] = new byte[1024];
					int length = instream.read(buffer);
					while (length > 0) {
						outs.write(buffer, 0, length);
						length = instream.read(buffer);
					}
				} catch (EOFException eofe) {
					JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
					// EOF. We are done!
				}
			}
			instream.close();
		} else {
			throw new ftpCException(FtpExceptionBundle.class,
			        FtpExceptionBundle.FTP_FTP_SEND_ERR, "");
		}
		outs.close();

	}

	/**
	 * Applies the same CR insertion as the InputStream path to a whole array; the i == 0 test
	 * guards index i-1, so a leading LF also gets a CR.
	 */
	private void sendBytes(OutputStream outstream, byte[] data)
	        throws IOException {
		if (mode == 'A') {
			for (int i = 0; i < data.length; i++) {
				if (data[i] == '\n' && (i == 0 || data[i - 1] != '\r')) {
					outstream.write('\r');
				}
				outstream.write(data[i]);
			}
		} else {
			outstream.write(data);
		}
	}

	/**
	 * ASCII mode goes to ftpReceiveAscii. In binary mode with no localfile, the data lands in
	 * rcvData: as a byte[], or through the threshold split only for RETR with a threshold of 0 or
	 * more. With localfile the data is copied to the file and localfile is cleared for the next
	 * transfer; a read timeout sends ABOR and keeps what was already written.
	 */
	private void ftpReceive(boolean handleLargeFile, long largeFileThreshold) throws IOException {
		InputStream ins = sk.getInputStream();
		rcvData = null;
		if (mode == 'A') {
			ftpReceiveAscii(ins, this.localfile, handleLargeFile, largeFileThreshold);
			return;
		}
		if (localfile == null || localfile.length() <= 0) {
			if (handleLargeFile && largeFileThreshold > -1)
				rcvData = streamToBytesOrReservationStream(ins, largeFileThreshold);
			else
				rcvData = streamToBytes(ins);
		} else {
			BufferedOutputStream outstream = new BufferedOutputStream(
			        new FileOutputStream(localfile), 1024);
			byte buffer[] = new byte[1024];
			try {
				int length = ins.read(buffer);
				while (length > 0) {
					outstream.write(buffer, 0, length);
					length = ins.read(buffer);
				}
			} catch (EOFException eofe) {
				JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
				// EOF. We are done!
			} catch (InterruptedIOException timedout) {
				this.abort();
			}
			outstream.close();
			localfile = null;
		}
		ins.close();
	}

	/**
	 * Decodes the stream as ISO-8859-1, so each byte maps to one char and back unchanged, and uses
	 * read() to turn CR, LF and CR LF into lineSeparator. With a path it writes a file and deletes
	 * it on an IOException other than EOF; without one it fills rcvData the way the binary path
	 * does.
	 */
	private void ftpReceiveAscii(InputStream ins, String localPath, boolean handleLargeFile, long largeFileThreshold) throws IOException {
		if (localPath != null && localPath.length() > 0) {
			File localFile = new File(localPath);
			FileOutputStream out = new FileOutputStream(localFile);
			BufferedReader in = new BufferedReader(new InputStreamReader(ins,
			        "iso8859_1"));
			try {
				int ch = -1;
				
				while ((ch = read(in)) != -1) {
					if (ch == '\n') {
						byte[] bytes = lineSeparator.getBytes();
						out.write(bytes, 0, bytes.length);
					} else {
						out.write(ch);
					}
				}
			} catch (EOFException eofe) {
				JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
				return;
			} catch (IOException ex) {
				if (localFile != null) {
					localFile.delete();
				}
				throw ex;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						// Ignore closing errors
					}
				}
			}
		} else {
			if (handleLargeFile && largeFileThreshold > -1)
				rcvData = streamToBytesOrReservationStreamAscii(ins, largeFileThreshold);
			else
				rcvData = streamToBytesAscii(ins);
		}
	}

	/**
	 * Returns the next char, with CR LF, a lone CR and a lone LF all reported as '\n', and -1 at
	 * the end. A CR comes back as '\n' and sets skipLF, and the next call then drops a following
	 * LF. Example: "a\r\nb\rc" reads as a, \n, b, \n, c. If reading past that LF throws
	 * EOFException, it returns -1 after a 500 ms pause.
	 */
	protected int read(BufferedReader in) throws IOException {
		int c = -1;
		try {
			c = in.read();
		} catch (EOFException eofe) {
			JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
			c = -1;
		}
		if (skipLF) {
			try {
				if (c == '\n')
					c = in.read();
				skipLF = false;
			} catch (EOFException eofe) {
				skipLF = false;
				JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
				c = -1;
				try {
					Thread.currentThread();
					Thread.sleep(500);
				} catch (Exception e) { /* no-op if caught */
				}
			}

		}
		// Falls through to the '\n' case, which returns the converted char unchanged.
		switch (c) {
		case '\r':
			skipLF = true;
			c = '\n';
		case '\n':
			break;
		default:
			break;
		}
		return c;
	}

	public void setEncoding(String enc) {
		this.encoding = EncodingNames.getJavaName(enc);
	}

	public String getEncoding() {
		return this.encoding;
	}

	/**
	 * Reads one complete reply and returns its code. The code comes from the first three chars of
	 * the first line; later lines are appended to message until a line starts with that same code
	 * followed by a space, so "230-Hi" then "230 OK" is read as one reply with code 230. It
	 * returns 600 without a full reply when a timeout aborts, the stream ends, a line is empty, or
	 * the code is not a three-digit number; the last three cases also close the connection.
	 */
	int getPrompt() throws IOException {
		String msg = null;
		int code = -1;
		String str_code;
		message = null;
		do {
			try {
				if (ftpIn != null) {
					msg = ftpIn.readLine();
				} else {
					msg = readLine();
				}
			} catch (EOFException eofe) {
				JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
				// EOF. We are done!
			} catch (InterruptedIOException timedout) {
				this.abort();
			} catch (SocketException se) {
				this.message = "Lost connection to FTP Server";
				msg = null;
			}
			if (aborted) {
				return 600;
			}
			if (msg == null) {
				forceDisconnect();
				return 600;
			}
			if (msg.length() == 0) {
				forceDisconnect();
				return 600;
			}
			if (code == -1) {
				// first message
				try {
					str_code = msg.substring(0, 3);
					if (str_code.trim().length() < 3) {
						forceDisconnect();
						this.message = "Invalid code returned from FTP server "
						        + str_code.trim();
						code = 600;
						break;
					}
					code = Integer.parseInt(str_code.trim());
				} catch (NumberFormatException nfe) {
					JournalLogger.logDebugPlus(1, NETSVC0023, JournalLogger.FAC_NETSVC,
					        nfe.toString());
					forceDisconnect();
					code = 600;
					break;
				} catch (StringIndexOutOfBoundsException obe) {
					JournalLogger.logDebugPlus(1, NETSVC0023, JournalLogger.FAC_NETSVC,
					        obe.toString());
					forceDisconnect();
					code = 600;
					break;
				}
			}
			if (message == null) {
				message = msg;
			} else {
				message += '\n' + msg;
			}
			JournalLogger.logDebugPlus(5, NETSVC0024, JournalLogger.FAC_NETSVC, msg);
		} while (endOfReply(msg, code) == false);
		log.append("<-- " + message + '\n');
		return code;
	}

	/**
	 * Reads one line byte by byte from the raw stream, ending at LF, CR or CR LF; mark and reset
	 * put back the byte that follows a lone CR. Bytes are decoded as ISO-8859-1. An empty line or
	 * an immediate end of stream gives null, and with no stream it gives an empty string;
	 * getPrompt treats both as a lost connection.
	 */
	private String readLine() throws IOException {
		String ret = null;
		if (socketInputStream != null) {
			int c;
			boolean loop = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while (loop) {

				try {
					c = socketInputStream.read();
				} catch (EOFException eofe) {
					JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
					c = -1;
				}

				switch (c) {
				case -1:
					loop = false;
					continue;
				case 10:
					loop = false;
					continue;
				case 13:
					socketInputStream.mark(1);
					try {
						c = socketInputStream.read();
					} catch (EOFException eofe) {
						JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
						c = -1;
					}
					if (c != 10)
						socketInputStream.reset();
					loop = false;
					continue;
				}
				bos.write(c);
			}

			if (bos.size() == 0) {
				ret = null;
			} else {
				ret = bos.toString("8859_1");
			}
		} else {
			ret = new String();
		}
		return ret;
	}

	/**
	 * Closes the reader, writer, control socket and listener, ignoring any close errors, and nulls
	 * them. It clears both state flags, so that login or SvrConn will reconnect.
	 */
	protected void forceDisconnect() {
		try {
			ftpIn.close();
		} catch (Exception e) { /* no-op if caught */
		}
		try {
			ftpOut.close();
		} catch (Exception e) { /* no-op if caught */
		}
		ftpIn = null;
		ftpOut = null;
		if (sock != null) {
			try {
				sock.close();
			} catch (Exception e) { /* no-op if caught */
			}
			sock = null;
		}
		if(ssock !=null) {
			try {
				ssock.close();
			} catch(Exception e) {
			}
			ssock = null;
		}
		signon = false;
		connected = false;
	}

	/**
	 * True only for a line of at least four chars made of three digits equal to code followed by a
	 * space; "230-Hi" and a bare "230" do not end a reply.
	 */
	private boolean endOfReply(String reply, int code) {
		boolean result = false;
		if (reply != null && reply.length() >= 4 && Character.isDigit(reply.charAt(0))
		        && Character.isDigit(reply.charAt(1))
		        && Character.isDigit(reply.charAt(2)) && reply.charAt(3) == ' ') {
			int reply_code = Integer.parseInt(reply.substring(0, 3));
			if (code == reply_code) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Sends one command with CRLF, logs it (PASS as PASS XXXXXXXX), and returns the reply code,
	 * which is also kept in rc. cmd needs at least four chars, since the first four become
	 * lastCmd. A TYPE command also sets mode from the char at index 5, so "TYPE I" gives 'I'.
	 */
	public int ftpCmd(String cmd) throws IOException {
		lastCmd = cmd.substring(0, 4);
		if (!lastCmd.equals("ABOR"))
			aborted = false; // reset abort
		if (cmd.indexOf("TYPE") == 0)
			mode = cmd.charAt(5);
		cmd = (cmd.trim() + "\r\n");
		ftpOut.print(cmd);
		ftpOut.flush();
		if ((cmd.substring(0, 4).toUpperCase()).compareTo("PASS") == 0) {
			log.append("--> " + "PASS XXXXXXXX" + '\n');
			JournalLogger.logDebugPlus(5, NETSVC0025, JournalLogger.FAC_NETSVC);
		} else {
			log.append("--> " + cmd + '\n');
			JournalLogger.logDebugPlus(5, NETSVC0026, JournalLogger.FAC_NETSVC, cmd);
		}

		rc = getPrompt();
		return (rc);
	}

	/**
	 * Sends a raw command and reads the reply the way ftpCmd does, but leaves lastCmd, aborted,
	 * mode and the transcript untouched.
	 */
	public int quoteCmd(String cmd) throws IOException {
		cmd = (cmd.trim() + "\r\n");
		ftpOut.print(cmd);
		ftpOut.flush();
		rc = getPrompt();
		return rc;
	}

	void resetFTPC() throws IOException {
		disconnect();
	}

	/**
	 * Restores the reply code, message and transcript saved at the end of login.
	 */
	public void resetLoginCache() {
		log = new StringBuffer(1024);
		log.append(loginLogMsg);
		message = loginReturnMsg;
		rc = loginReturnCode;
	}

	/**
	 * The byte[] or reservation InputStream from the last download without a local file, or null.
	 */
	public Object getRcvData() {
		return rcvData;
	}

	/**
	 * Returns the transcript so far and starts an empty one, so each call gives only the entries
	 * since the previous call.
	 */
	public String getLog() {
		String logString = log.toString();
		log = new StringBuffer(1024);
		return logString;
	}

	public int getReturnCode() {
		return rc;
	}

	public String getMessage() {
		return this.message;
	}

	/**
	 * Besides reading the flag, it checks whether the server has sent text on the control
	 * connection without being asked. If so, that text is read as a reply, and a 421 code or any
	 * read error marks the session disconnected and signed off. The check is skipped when
	 * java.version is exactly "1.3.0".
	 */
	public boolean isConnected() {
		if (!"1.3.0".equals(System.getProperty("java.version"))) {
			if (connected) {
				try {
					if (ftpIn.ready()) {
						if (getPrompt() == 421) {
							connected = false;
							signon = false;
						}
					}
				} catch (IOException e) {
					connected = false;
					signon = false;
				}
			}
		}
		return connected;
	}

	public boolean isSignedOn() {
		return signon;
	}

	/**
	 * Set before a download so that it is written to this path instead of rcvData.
	 */
	public void setLocalFile(String fname) {
		localfile = fname;
	}

	/**
	 * Reads the whole stream into memory in 1024-byte chunks, stopping at -1 or at a read of
	 * length 0.
	 */
	private static byte[] streamToBytes(InputStream ins) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream(1024);
		byte buffer[] = new byte[1024];
		int n = -1;
		try {
			n = ins.read(buffer);
			while (n > 0) {
				bo.write(buffer, 0, n);
				n = ins.read(buffer);
			}
		} catch (EOFException eofe) {
			JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe); // EOF.
			// We
			// are
			// done!
		}
		byte content[] = bo.toByteArray();
		bo.close();
		return content;
	}

	/**
	 * Buffers in memory until the byte count passes largeFileThreshold; if it never does, the
	 * bytes are returned as a byte[]. Otherwise a reservation is created for the buffered size and
	 * the buffer is copied into it. Each further chunk first grows the reservation to the new
	 * total and is then written, and the reservation's InputStream is returned. Example: threshold
	 * 2000 with full 1024-byte reads stops buffering at 2048 and creates a 2048-byte reservation.
	 */
	private static Object streamToBytesOrReservationStream(InputStream ins, long largeFileThreshold)
			throws IOException {
		byte[] bytes = new byte[1024];
		OutputStream os = null;
		long totalBytes = 0;
		int bytesRead = -1;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			bytesRead = ins.read(bytes);
			while (bytesRead >= 0) {
				totalBytes += bytesRead;
				bos.write(bytes, 0, bytesRead);

				if (totalBytes > largeFileThreshold)
					break;
				bytesRead = -1;

				bytesRead = ins.read(bytes);
			}
		} catch (EOFException eofe) {
			JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
		}

		// A count equal to the threshold still counts as small: exactly 2000 bytes with threshold
		// 2000 return a byte[].
		if (totalBytes <= largeFileThreshold)
			return bos.toByteArray();

		// must use a reservation
		try {
			totalBytes = bos.size();
			ReservationAgent ra = ReservationAgent.current();

			Reservation r = ra.createReservation(totalBytes);

			os = r.getOutputStream();
			os.write(bos.toByteArray(), 0, bos.size());

			bytesRead = -1;
			try {
				bytesRead = ins.read(bytes);
				while (bytesRead >= 0) {
					totalBytes += bytesRead;
					ra.resizeReservation(r, totalBytes);
					os.write(bytes, 0, bytesRead);
					bytesRead = -1;

					bytesRead = ins.read(bytes);
				}

			} catch (EOFException eofe) {
				// EOF. We are done!
				JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
			}
			return r.getInputStream();
		} catch (ReservationException e) {
			// Reservation failures become IOExceptions, with fixed messages for lack of space and
			// for failed initialisation.
			if (e instanceof InsufficientSpaceException)
				throw new IOException("Not enough storage space in tspace.");
			else if (e instanceof ReservationInitException)
				throw new IOException("Not able to initialize tspace.");
			else
				throw new IOException(e.getMessage());
		} finally {
			// Runs only on the reservation path, since the small-file return above is outside this
			// try; it closes the data stream, and flushes and closes the reservation stream, even
			// if a write fails.
			ins.close();
			if (os != null) {
				os.flush();
				os.close();
			}
		}
	}

	/**
	 * ASCII counterpart of streamToBytes: every line end becomes lineSeparator through read().
	 */
	private byte[] streamToBytesAscii(InputStream ins) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		BufferedReader in = new BufferedReader(new InputStreamReader(ins,
		        "iso8859_1"));
		try {
			int ch = -1;
			
			while ((ch = read(in)) != -1) {
				if (ch == '\n') {
					byte[] bytes = lineSeparator.getBytes();
					out.write(bytes, 0, bytes.length);
				} else {
					out.write(ch);
				}
			}
		} catch (EOFException eofe) {
			JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
		}
		byte[] content = out.toByteArray();
		out.close();
		return content;
	}

	/**
	 * ASCII counterpart of streamToBytesOrReservationStream. totalBytes counts bytes after
	 * conversion, so where the separator is CR LF each line end counts 2. Buffering stops as soon
	 * as the count passes the threshold, so the reservation starts at the threshold plus 1 or plus
	 * 2 bytes. Both loops share one reader and skipLF, so a CR at the boundary still pairs with
	 * the LF that follows it.
	 */
	private Object streamToBytesOrReservationStreamAscii(InputStream ins, long largeFileThreshold)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		BufferedReader in = new BufferedReader(new InputStreamReader(ins,
		        "iso8859_1"));
		long totalBytes = 0;

		try {
			int ch = -1;
			
			while ((ch = read(in)) != -1) {
				if (ch == '\n') {
					byte[] bytes = lineSeparator.getBytes();
					out.write(bytes, 0, bytes.length);
					totalBytes += bytes.length;
				} else {
					out.write(ch);
					++totalBytes;
				}
				if (totalBytes > largeFileThreshold)
					break;
			}
		} catch (EOFException eofe) {
			JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
		}

		if (totalBytes <= largeFileThreshold)
			return out.toByteArray();

		// must use a reservation
		try {
			totalBytes = out.size();
			ReservationAgent ra = ReservationAgent.current();
			Reservation r = ra.createReservation(totalBytes);
			OutputStream os = r.getOutputStream();
			os.write(out.toByteArray(), 0, out.size());
			try {
				int ch = -1;
				
				while ((ch = read(in)) != -1) {
					if (ch == '\n') {
						byte[] bytes = lineSeparator.getBytes();
						totalBytes += bytes.length;
						ra.resizeReservation(r, totalBytes);
						os.write(bytes, 0, bytes.length);
					} else {
						totalBytes += 1;
						ra.resizeReservation(r, totalBytes);
						os.write(ch);
					}
				}
				
				
			} catch (EOFException eofe) {
				// EOF. We are done!
				JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, eofe);
			}
			ins.close();
			out.close();
			os.flush();
			os.close();

			return r.getInputStream();
		} catch (ReservationException e) {
			if (e instanceof InsufficientSpaceException)
				throw new IOException("Not enough storage space in tspace.");
			else if (e instanceof ReservationInitException)
				throw new IOException("Not able to initialize tspace.");
			else
				throw new IOException(e.getMessage());
		}
	}

	/**
	 * Lets callers tell a timeout abort apart from an ordinary failure after SvrConn returns
	 * false.
	 */
	public boolean cmdAborted() {
		return aborted;
	}

	/**
	 * Called on a read timeout: when still connected it marks the session aborted and sends ABOR,
	 * ignoring I/O errors. It does nothing when ABOR was the last command, so a timeout while
	 * waiting for the ABOR reply does not send ABOR again.
	 */
	private void abort() {
		if (lastCmd.equals("ABOR"))
			return;
		if (isConnected()) {
			this.aborted = true;
			try {
				ftpCmd("ABOR");
			} catch (IOException e) { /* no-op on IO exceptions */
			}
		}
	}

	/**
	 * Maps a signed byte to 0..255, so -119 becomes 137.
	 */
	private short toUnsignedShort(byte value) {
		return value < 0 ? (short) (value + 256) : (short) value;
	}

	/**
	 * Splits a 16-bit value into its high and low bytes.
	 */
	private byte[] toByteArray(short value) {
		byte bytes[] = new byte[2];
		bytes[0] = (byte) (value >> 8);
		bytes[1] = (byte) (value & 0x000000ff);
		return bytes;
	}

	/**
	 * Builds "PORT a,b,c,d,p1,p2" from the first four address bytes and the two port bytes, each
	 * printed as 0..255. Example: port 50000 arrives as the short -15536; its bytes are -61 and
	 * 80, printed as 195 and 80, and 195*256+80 = 50000.
	 */
	private String buildPortCmd(InetAddress host, short portNo)
	        throws IOException {
		byte[] hostBytes = host.getAddress();
		byte portBytes[] = toByteArray(portNo);
		String cmd = new StringBuffer("PORT ").append(
		        toUnsignedShort(hostBytes[0])).append(",").append(
		        toUnsignedShort(hostBytes[1])).append(",").append(
		        toUnsignedShort(hostBytes[2])).append(",").append(
		        toUnsignedShort(hostBytes[3])).append(",").append(
		        toUnsignedShort(portBytes[0])).append(",").append(
		        toUnsignedShort(portBytes[1])).toString();
		return cmd;
	}

	public int getDataport() {
		return dataport;
	}

	/**
	 * Builds the credentials and extra steps that proxyLogin uses, chosen by the static type: a
	 * pair for the first login, an optional second pair, and a SITE or OPEN argument for some
	 * types.
	 */
	class ProxyInputs {

		String username1;

		String password1;

		String username2;

		String password2;

		String site;

		String open;

		private void setupProxyInputs() {

			open = null;

			site = null;

			password2 = null;

			password1 = null;

			username2 = null;

			username1 = null;

			// By type: 1 logs in once as user@host; 2 logs into the proxy, then as user@host; 3
			// logs into the proxy, sends SITE host, then logs in as the plain user; 4 does the
			// same with OPEN; 5 logs in once as user@proxyuser@host with password@proxypassword; 6
			// logs in as proxyuser@host, then as the plain user. 0 and any other value leave every
			// field null.
			switch (FTPSession.type) {
			case 1:
				username1 = FTPSession.this.userName + "@"
				        + FTPSession.this.hostName;
				// Adds a non-default port: port 2121 gives name@host:2121, while port 21 leaves
				// name@host.
				if (FTPSession.this.port != 21 || FTPSession.this.port == 0)
					username1 = username1 + ":" + FTPSession.this.port;
				password1 = FTPSession.this.password;

				break;

			case 2:
				username1 = FTPSession.proxyUser;
				password1 = FTPSession.proxyPass;
				username2 = FTPSession.this.userName + "@"
				        + FTPSession.this.hostName;
				password2 = FTPSession.this.password;
				break;

			case 3:
				username1 = FTPSession.proxyUser;
				password1 = FTPSession.proxyPass;
				site = FTPSession.this.hostName;
				username2 = FTPSession.this.userName;
				password2 = FTPSession.this.password;

				break;

			case 4:

				username1 = FTPSession.proxyUser;
				password1 = FTPSession.proxyPass;
				open = FTPSession.this.hostName;
				username2 = FTPSession.this.userName;
				password2 = FTPSession.this.password;

				break;

			case 5:
				username1 = FTPSession.this.userName + "@"
				        + FTPSession.proxyUser + "@"
				        + FTPSession.this.hostName;
				password1 = FTPSession.this.password + "@"
				        + FTPSession.proxyPass;

				break;

			case 6:
				username1 = FTPSession.proxyUser + "@"
				        + FTPSession.this.hostName;
				password1 = FTPSession.proxyPass;
				username2 = FTPSession.this.userName;
				password2 = FTPSession.this.password;

				break;

			case 0:

			default:

				break;

			}

		}

	}

}
