package com.solrator.toolkit.util;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.ssl.EntrustChainVerifier;
import com.solrator.toolkit.ssl.EntrustSessionManager;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.directory.JNDIDirectory;

import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingException;

/*
 * HTTP proxy/server with SSL capability.
 */
class LdapProxyServer
    extends Thread {

    // the root folder
    static File serverRoot;
    // the number of ms a handler will wait for a client connection
    static int socketTimeout = 0;
    // the initial and maximum number of idle threads
    // the default is 10 and can be overriden in the properties file
    static int initialHandlers = 10;
    // number of requests between garbage collections
    static int gcInterval = 200;
    // time period during which an SSL session may be resumed (secs)
    static int resumePeriod = 120;
    // time interval at which the session cache is resized (secs)
    static int cachePeriod = 60;
    // the port for this server
    static int port = 0;
    // Client authentication is required
    static boolean clientAuthentication = false;
    // message tracing level
    static int messageTrace = 0;
    // SSL tracing level
    static int sslTrace = 0;
    // thread stats
    static int threadTrace = 0;
    // we use this to enable SSL
    static boolean sslEnabled = false;

	// directory for LDAP portion.  null means not serving ldap
	protected static LdapDirectory m_directory = null;
	// the host and port
	private static String ldapHost;
    private static String ldapPort;

    // the table of default MIME types
    static Properties mimeTypes = new Properties();

    // a list of handlers that are available for requests
    // when no incoming requests, the handlers are in a
    // state of wait
    static Vector idleHandlers = new Vector();

    private static long gcCounter;
    private static final int maxPriority = 10;

	// this is if we log to a stream
    static PrintStream logStream = null;
    // log file name
    static final String logFileName = null;
    // a reference to an open User for issuing certificates
    // for the server; (we use this only for the SSL version)
    static User sslUser = null;

    static boolean stopping = false;

	// external initializers
	static void setDirectory(LdapDirectory directory) {
		m_directory = directory;
		// The cast means only a JNDIDirectory can be set here; any other LdapDirectory throws
		// ClassCastException before the host and port are parsed.
		parseDirectoryUrl((JNDIDirectory) directory);
	}
	static void setDirectoryAuthentication(String directoryDN, String accessRole,  SecureStringBuffer accessPassword) throws NamingException {
		((JNDIDirectory) m_directory).setAuthentication(directoryDN, accessRole, accessPassword);
	}
	/**
	 * Does nothing when no directory has been set. The isAvailable result only changes what is
	 * printed, and a failed check is not raised here.
	 */
	static void connectDirectory() throws NamingException {
		if (m_directory == null) {
			return;
		}

		if (messageTrace > 0) {
			System.out.println("...connecting to X.500 Directory at " + ldapHost + ":" + ldapPort);
		}

		boolean result = ((JNDIDirectory) m_directory).isAvailable();
		if (result && messageTrace > 0) {
			System.out.println("Connected !");
		}
	}

    // Opens the properties file for the server.  When SSL is enabled,
    // the server can only be created with an open SSL User
    LdapProxyServer(String propFileName, User logUser)
    throws IOException, UserFatalException {

        super();

        // load the properties and MIME types
        try {
            // This must run before the sslEnabled test, because loading the properties file is
            // what sets that flag.
            loadProperties(propFileName);

	        if (sslEnabled) {

			    // With SSL on, a logged-in User must be supplied, because createSslServerSocket
			    // takes the server keys and certificates from sslUser.
			    if (logUser == null || !logUser.isLoggedIn()) {
				    throw new UserFatalException("Must supply a User to receive SSL connections");
			    }

			    sslUser = logUser;
			}
        } catch (Exception e) {
            if (messageTrace > 0) {
                print("Failed to load SSL LDAP server properties file: " + e.toString());
            }

            throw new IOException(e.toString());
        }
    }

    LdapProxyServer() {
        super();
    }

    // the listening thread that spawns the client
    // handlers
    public void run() {

        ServerSocket serverSocket = null;
        Socket socket = null;
        long requestCount = 0L;
        int threadCounter = 0; // this is for the naming of the threads

        try {
            // check if we do SSL and use the User for server certificates
            // if exists
            if (!sslEnabled) {
                // A port of 0, the default when the file gives none, lets the platform choose a
                // free port.
                serverSocket = new ServerSocket(port);
            } else {
                serverSocket = createSslServerSocket();
            }
            port = serverSocket.getLocalPort();
            ClientHandler newHandler;
            Thread handlerThread;
            // the listening thread runs at the highest priority
            Thread.currentThread().setPriority(maxPriority);

            // we start a set of threads at the beginning and reuse them as they wait
            for (int i = 0; i < initialHandlers; i++) {
                // threadCounter only ever grows, so pooled and extra handlers get distinct thread
                // names.
                newHandler = new ClientHandler("handler-" + threadCounter++);
                handlerThread = new Thread(newHandler, newHandler.threadName);
                // handlers run at the lowest priority
                handlerThread.setPriority(Thread.MIN_PRIORITY);
                if (threadTrace > 2) {
                    log("Starting thread \"" + handlerThread.getName() +
                                "\" at priority " + Integer.toString(handlerThread.getPriority()));
                }
                handlerThread.start();
                // The handler is added after start; its run finds a null socket and waits until
                // assignSocket hands it one.
                idleHandlers.addElement(newHandler);
            }

            log("Listening " + (sslEnabled ? "for SSL" : "without SSL") +
                        " on server socket " + serverSocket.getInetAddress() +
                        ":" + serverSocket.getLocalPort() + "\n\n");

            System.gc();

            // wait for the client and send it to be serviced
            // until the server is stopped
            for (;;) {

                // garbage collection
                maybeCollectGarbage();

                // accept blocks, so shutdown sets stopping and then opens a throwaway connection;
                // stopping is therefore checked after accept returns.
                socket = serverSocket.accept();
                requestCount++;

                if (stopping) {
                    serverSocket.close();
                    return;
                }

                // idleHandlers is also locked by handlers returning to the list and by shutdown,
                // so picking and removing a handler is atomic with them.
                synchronized (idleHandlers) {

                    // every 10 requests, report the stats
                    if (requestCount % 10 == 0) {
                        if (messageTrace > 0) {
                            log("Requests received: " + requestCount);
                        }
                        if (threadTrace > 1) {
                            log("Waiting threads: " + idleHandlers.size());
                            if (sslEnabled && threadTrace > 2) {
                                log(((SSLServerSocket) serverSocket).
                                    getContext().getSessionManager().toString());
                            }
                        }

                        // release the unused capacity of the vector
                        idleHandlers.trimToSize();
                    }

                    ClientHandler currentHandler;
                    // An extra handler is made when all handlers are busy; after its request it
                    // ends instead of rejoining if the list already holds initialHandlers entries.
                    if (idleHandlers.isEmpty()) {

                        // if there are no threads available (ie the list is empty)
                        // we create a new handler for this request
                        currentHandler = new ClientHandler("newHandler-" + threadCounter++);
                        if (threadTrace > 1) {
                            log("** Creating thread \"" + currentHandler.threadName + "\"");
                        }
                        handlerThread = new Thread(currentHandler, currentHandler.threadName);

                        // handlers run at the lowest priority
                        handlerThread.setPriority(Thread.MIN_PRIORITY);
                        // The socket is assigned before start, so run sees a non-null socket and
                        // skips the wait.
                        currentHandler.assignSocket(socket);
                        handlerThread.start();
                    } else {
                        // otherwise pick a random idle handler
                        int index = (int) (idleHandlers.size() * Math.random());
                        currentHandler = (ClientHandler) idleHandlers.elementAt(index);
                        // The handler is removed before it gets the socket, so two connections can
                        // never be given to the same handler.
                        idleHandlers.removeElementAt(index);
                        currentHandler.assignSocket(socket);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    // calling this method causes termination
    // of the accepting thread
    static void shutdown() {
        stopping = true;
        Socket dummy = null;
        ClientHandler currentHandler;

        try {
            // This connection only wakes the accept call in run, which then sees stopping and
            // closes the server socket.
            dummy = new Socket(InetAddress.getLocalHost(), port);
            dummy.close();
        } catch (IOException e) {
            print("Warning: could not stop server");
            return;
        }
        log("SHUTTING DOWN");

        // wait until all handlers are idle again before stopping them
        log("Waiting for client handlers to finish...");
        synchronized (idleHandlers) {
            if (threadTrace > 0) {
                log("Threads: " + idleHandlers.size());
            }
            // Waits until the list again holds initialHandlers entries; wait(100) releases the
            // lock so busy handlers can add themselves back.
            while (idleHandlers.size() != initialHandlers) {
                if (threadTrace > 1) {
                    log("Threads: " + idleHandlers.size());
                }
                // release the lock so that busy handlers can return to the list
                try {
                    idleHandlers.wait(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException("Exiting abnormally");
                }
            }
        }
        log("Stopping...");
        for (int i = 0; i < idleHandlers.size(); i++) {
            currentHandler = (ClientHandler) idleHandlers.elementAt(i);
            // A null socket makes the handler leave its run loop; the 100 ms sleep spaces out the
            // wake-ups.
            currentHandler.assignSocket((Socket) null);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException("Exiting abnormally");
            }
        }
        log("Stopped.");
    }

    /**
     * Writes a message to the log stream
     */
    protected static void log(String loggedMessage) {

        // logStream is set at the end of loadProperties, to the log file or else System.out.
        synchronized (logStream) {
            logStream.println(loggedMessage);
            logStream.flush();
        }
    }

    protected static void print(String printedMessage) {

        System.out.println(printedMessage);
    }

    // Prints the current configuration
    static void printConfiguration()
    throws IOException {

        // print some configuration info
        try {
            InetAddress inetAdd = InetAddress.getLocalHost();
            print("host IP address: " + inetAdd.getHostAddress());
            print("port: " + port);
            print("host name: " + inetAdd.getHostName());
        } catch (UnknownHostException e) {
            print("Warning: could not determine this host's IP address or name");
        }

		if (sslEnabled) {
            print("SSL is enabled");
            print("client authentication is" + (clientAuthentication ? " " : " not ") + "required");
        } else {
            print("** SSL IS NOT ENABLED **");
        }

        // print out the server root
        if (serverRoot != null) {
            print("serving files under folder: \"" + serverRoot.getCanonicalPath() + "\"");
            print("number of mime types: " + mimeTypes.size());
        } else {
            print("not serving files");
        }

        // print out the ldap server attributes
        if (m_directory != null) {
            print("serving LDAP from : \"" + ldapHost + ":" + ldapPort + "\"");
        } else {
            print("not serving ldap");
        }

        print("message trace=" + messageTrace);
        print("SSL trace=" + sslTrace);
        print("thread and memory trace=" + threadTrace);

        // the log file
        if (logFileName == null) {
            print("logging will go to stdout");
        } else {
            print("log file: " + logFileName);
        }

        print("socket timeout (millisecs): " + socketTimeout);
        print("initial number of client handlers: " + initialHandlers);
        print("garbage collection interval (number of messages): " + gcInterval);
        print("time period during which SSL sessions may be resumed (secs.): " + resumePeriod);
        print("time interval at which SSL session cache will be resized (secs.): " + cachePeriod);
        System.out.println();
    }

    // load the properties
    private static void loadProperties(String propFileName) throws IOException {

        Properties props = new Properties();
		System.out.println("Loading "+propFileName);

        File propsFile = new File(propFileName);

        if (!propsFile.exists()) {
            throw new FileNotFoundException("No properties file was found at: " + propFileName);
        }

        InputStream in = new BufferedInputStream(new FileInputStream(propsFile));
        props.load(in);
        in.close();

        String str = props.getProperty("rootFolder");
        if (str != null) {
            serverRoot = new File(str);
            if (!serverRoot.exists()) {
                throw new Error(serverRoot + " doesn't exist as server root");
            }
        }
        str = props.getProperty("port");
        if (str != null) {
            // parseInt throws NumberFormatException on a non-numeric value, and the constructor
            // rethrows it as an IOException.
            port = Integer.parseInt(str);
        }
        str = props.getProperty("timeout");
        if (str != null) {
            socketTimeout = Integer.parseInt(str);
        }
        str = props.getProperty("clienthandlers");
        if (str != null) {
            initialHandlers = Integer.parseInt(str);
        }
        str = props.getProperty("garbageCollectionInterval");
        if (str != null) {
            gcInterval = Integer.parseInt(str);
        }
        str = props.getProperty("resumePeriod");
        if (str != null) {
            resumePeriod = Integer.parseInt(str);
        }
        str = props.getProperty("cachePeriod");
        if (str != null) {
            cachePeriod = Integer.parseInt(str);
        }

        str = props.getProperty("log");
        if (str != null) {
            print("opening log file: " + str);
            // The log file is opened here, before the SSL and MIME settings are read, so a later
            // failure leaves it open.
            logStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(str)));
        }

        str = props.getProperty("trace");
        if (str != null) {
            messageTrace = Integer.parseInt(str);
        }
        str = props.getProperty("SSLtrace");
        if (str != null) {
            sslTrace = Integer.parseInt(str);
        }
        str = props.getProperty("threadtrace");
        if (str != null) {
            threadTrace = Integer.parseInt(str);
        }

        // this is to enable SSL

        str = props.getProperty("SSL");
        // Only "true", in any case and with surrounding spaces, enables SSL; any other value
        // leaves the current setting.
        if (str != null && str.trim().equalsIgnoreCase("true")) {
            sslEnabled = true;
        }

// this determines if the client must supply SSL credentials

        str = props.getProperty("clientAuthentication");
        if (str != null && str.trim().equalsIgnoreCase("true")) {
            clientAuthentication = true;
        }

        // get MIME types for the file requests
        if (serverRoot != null) {
            // MIME types are read only when a root folder is served.
            str = props.getProperty("MIMEtypes");
            if (str != null) {
                try {
                    mimeTypes.load(new FileInputStream(str));
                    // default type for an empty extension
                    mimeTypes.put("", "content/unknown");
                } catch (Exception e) {
                    throw new IOException("Failed to load content types properties file \""
                                    + str + "\": " + e.toString());
                }
            }
        }

        if (messageTrace > 0 && serverRoot == null) {
            System.err.println("No root folder specified");
        }
        // Timeouts up to 1000 ms are raised to 1000, e.g. 0 or 500 becomes 1000, so a socket never
        // waits forever.
        if (socketTimeout <= 1000) {
            socketTimeout = 1000;
        }
        if (logStream == null) {
            logStream = System.out;
        }

    }

    // create the SSL server socket - extract the certificates and
    // keys from the user
    private static ServerSocket createSslServerSocket() {
        try {
            // the server context will get the certificates which we take
            // from the open user
            SSLServerContext context = new SSLServerContext();
            context.setSessionManager(EntrustSessionManager.
                                      getEntrustSessionManager());
            EntrustSessionManager.getEntrustSessionManager().
                    setResumePeriod(resumePeriod);
            EntrustSessionManager.getEntrustSessionManager().
                    setCachePeriod(cachePeriod);
            CipherSuiteList cs =
                    new CipherSuiteList(2);
            context.setEnabledCipherSuiteList(cs);

            // make its certificate chains
            X509Certificate[] encCertsChain = new X509Certificate[2];
            X509Certificate[] verCertsChain = new X509Certificate[2];
            // Each chain has two entries, the user certificate first and the CA certificate
            // second.
            encCertsChain[0] = sslUser.getEncryptionCertificate();
            encCertsChain[1] = sslUser.getCaCertificate();
            KeyAndCert encCredentials = new KeyAndCert(encCertsChain,
                            sslUser.getDecryptionKey());
            verCertsChain[0] = sslUser.getVerificationCertificate();
            verCertsChain[1] = sslUser.getCaCertificate();
            context.addServerCredentials(new KeyAndCert(verCertsChain,
                            sslUser.getSigningKey()),
                            1);
            context.addServerCredentials(encCredentials,
                            257);

            // This only requests a client certificate; the chain verifier below, built from
            // sslUser, checks what is sent.
            context.setRequestClientCertificate(clientAuthentication);
            if (sslTrace > 0) {
                context.setDebugStream(System.out);
            }

            // set the Entrust chain verifier, which receives the Entrust
            // user if any
            context.setChainVerifier(new EntrustChainVerifier(sslUser));

            if (sslTrace > 0) {
                System.out.println(context);
            }
            // The SSL socket binds the same configured port as the plain socket would.
            return new SSLServerSocket(port, context);
        } catch (Exception e) {
            throw new RuntimeException("Could not initialize SSL server socket: " +
                            e.getMessage());
        }
    }

	// could probably fail.  this sets the server and port
	private static void parseDirectoryUrl(JNDIDirectory ldapDirectory) {

		if (ldapDirectory == null) {
			return;
		}

		try {
			// turn the ldap protocol into an http protocol to trick the java URL
			// parser.  otherwise it'll throw the URLStream exception and won't be able
			// to get to port and host
			String newurl = "http" + ldapDirectory.getURL().substring(4);
			URL url = new URL(newurl);
			// getPort returns -1 when the URL has no port, so ldapPort then reads "-1".
			ldapPort = Integer.toString(url.getPort());
			ldapHost = url.getHost();
		}
		catch (MalformedURLException e) {
		}
	}

    private static void maybeCollectGarbage() {

        // An interval of 0 turns off the periodic collection.
        if (gcInterval == 0) {
            return;
        }

        // With an interval of 200, collection runs on the 200th, 400th and later accept loops,
        // since the counter resets to 0 each time.
        if (++gcCounter == gcInterval) {
            gcCounter = 0;
            System.gc();
            if (threadTrace > 0) {
                Runtime runner = Runtime.getRuntime();
                // Memory figures are in KB, by integer division by 1024.
                long total = runner.totalMemory() / 1024;
                long used = (runner.totalMemory() - runner.freeMemory()) / 1024;

                log("Memory: " + used + "K (" + total + "K)");
            }
        }
    }
}
