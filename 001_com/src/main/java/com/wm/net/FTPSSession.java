package com.wm.net;

import com.wm.ext.iaik.IaikSecureSocket;
import com.wm.net.resources.FtpExceptionBundle;
import com.wm.security.wmTrustDecider;
import com.wm.util.JournalLogger;

import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * FTPSSession extends the FTPSession class for FTP over SSL.
 */
public final class FTPSSession extends FTPSession {

    // control secured?
    boolean controlSecured = false;

   // should we secure the data channel?
    boolean secureDataChannel = false;

    // have we secured the data channel?
    boolean dataSecured = false;

     // have we sent the protocol command
    boolean sentProtCmdOnce = false;

    /**
     * The chosen value is sent verbatim after "AUTH".
     */
    public static final String  AUTH_SSL=  "SSL";
    public static final String AUTH_TLS=  "TLS";
    public static final String AUTH_TLSP=  "TLS-P";
    String authMechanism = AUTH_SSL;

    // base SSL context
    SSLServerContext context = null;

    // trust decider
    wmTrustDecider trustDecider = null;

    // the socket providers
    IaikSecureSocket clientSockProv = null;

    // to enable SSL debugging by user
    static boolean sslDebug = false;
    static {
        // Read once at class load; only "true", ignoring case, turns IAIK debug output on.
        sslDebug = Boolean.getBoolean("watt.ssl.iaik.debug");
    }

    public FTPSSession(String serverhost, int serverport, String username, String passwd,
                      int dport, boolean active, int timeout, boolean secureDataChannel) throws ftpCException, IOException {
        this(serverhost, serverport, username, passwd, null, dport, active, timeout, null, secureDataChannel, AUTH_TLS);
    }


    public FTPSSession(String serverhost, int serverport, String username, String passwd,
                      int dport, boolean active, int timeout, String enc, boolean secureDataChannel)
                      throws ftpCException, IOException {
        this(serverhost, serverport, username, passwd, null, dport, active, timeout, enc, secureDataChannel, AUTH_TLS);
    }

    public FTPSSession(String serverhost, int serverport, String username, String passwd, String acct,
                      int dport, boolean active, int timeout, String enc, boolean secureDataChannel, String authMechanism)
                      throws ftpCException, IOException {
        // our auth mechanism
        this.authMechanism = authMechanism;

        // see if we are securing the data channel
        if (AUTH_TLSP.equals(authMechanism)) {
            // TLS-P forces the data channel to be protected, whatever the secureDataChannel
            // argument says.
            this.secureDataChannel = true;
        } else {
            this.secureDataChannel = secureDataChannel;
        }

        // setup SLL context etc
        setupSSL();

        // initialize the session
        init(serverhost, serverport, username, passwd, acct, dport, active, timeout, enc);
    }

    void setupProxy() {
        // This session always clears usingProxy.
        usingProxy = false;
    }

    /**
     * Creates a socket to the specified server and port
     * @param server The ftp server
     * @param port The port on which to connect to the server
     */
     Socket createSocket(String server, int port) throws IOException {
        return(clientSockProv.newSocket(server, port));
    }

    /**
     * This method is used to create a server socket of the specified
     * port
     */
    ServerSocket createServerSocket(int port) throws IOException  {
        // if data channel is not secured, call base method
        if (!dataSecured) {
            return super.createServerSocket(port);
        }

        // return our secure server socket
        return clientSockProv.newServerSocket(port);
    }


    /**
     * This method is used create a client socket connection to
     * the given host on the specified port.
     */
    Socket createClientSocket(String host, int port) throws IOException {
        try {
            // if data channel is not secured, use base method
            if (!dataSecured) {
                return super.createClientSocket(host, port);
            }

            // our secure socket, held as a plain Socket
            Socket sslsock = clientSockProv.newSocket(host, port);
            ((SSLSocket) sslsock).setUseClientMode (true);
            ((SSLSocket) sslsock).setAutoHandshake (true);
            return sslsock;
        } catch (IOException ioe) {
            // trace the failure and rethrow
            JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, ioe);
            throw ioe;
        }
    }

    /**
     * Prepare SSL context
     */
    private void setupSSL() {
        clientSockProv = new IaikSecureSocket();
        clientSockProv.setup();
        clientSockProv.setRandomGenerator(clientSockProv.newRandomGenerator());
        clientSockProv.setAutoHandshake(false);

        // setup the ssl context
        context    = new SSLServerContext();

        // IAIK's SSL Context layer dumping
        if (sslDebug) {
            context.setDebugStream(System.out);
        }
    }

    /**
     * Secure the control channel.
     *  1. send AUTH command. If 234 return code is returned successfully,
     *     returned session should be SSL session.
     *  2. start handshake with server
     */
    public void secureControlChannel() throws ftpCException{
        try {
            // send the AUTH command
            int returnCode;
            // The AUTH exchange itself runs in the clear; only reply 234 lets the session go on,
            // and any other code, including other 2xx replies, fails with that code as detail.
            if ((returnCode = ftpCmd("AUTH " + authMechanism)) != 234) {
                throw new ftpCException(FtpExceptionBundle.class,
                                        FtpExceptionBundle.FTP_AUTH_CMD_ERR,
                                        "",
                                        Integer.toString(returnCode));
            }

            // start SSL handshake
            ((SSLSocket) sock).startHandshake();
        } catch (IOException e) {
            throw new ftpCException(FtpExceptionBundle.class,
                                    FtpExceptionBundle.FTP_SSL_SETUP_ERR,
                                    "",
                                    " : " + e.getMessage());
        }

        // set the flag to true after the SSL handshake is preformed successfully.
        controlSecured = true;
    }

    /**
     * Secure the data channel.
     * 1. send PBSZ command
     * 2. send PROT command
     */
    public void secureDataChannel() throws ftpCException {
        // no need to send PROT to the server again
        if (dataSecured == secureDataChannel && sentProtCmdOnce) {
            return;
        }

        String  protCmd = "PROT P";
        if (!secureDataChannel) {
            protCmd = "PROT C";
        }
        try {
            int returnCode;
           // send PBSZ command first
                if ((returnCode = ftpCmd("PBSZ 0")) >= 300) {
                    throw new ftpCException(FtpExceptionBundle.class,
                                            FtpExceptionBundle.FTP_PBSZ_CMD_ERROR,
                                            "",
                                            Integer.toString(returnCode));
                }

            // send the PROT command
            if ((returnCode = ftpCmd(protCmd)) >= 300) {
                throw new ftpCException(FtpExceptionBundle.class,
                                        FtpExceptionBundle.FTP_PROT_CMD_ERROR,
                                        "",
                                        Integer.toString(returnCode));
            }
        } catch (IOException e) {
            // An I/O failure during PBSZ or PROT is reported under the login-failed message,
            // tagged with "[PROT]".
            throw new ftpCException(FtpExceptionBundle.class,
                                    FtpExceptionBundle.FTP_LOGIN_FAILED,
                                    "",
                                    "[PROT] " + e.getMessage());
        }
        // set the flag to true after the PROT is preformed successfully.
        dataSecured = secureDataChannel;
        sentProtCmdOnce = true;
	}


    /**
     * Disconnects from server and resets the secure channel flags.
     */
    public void disconnect() throws IOException {
        super.disconnect();

        // set data and control secure to false
        dataSecured = controlSecured = false;
    }

	protected void preLogin() throws ftpCException {
		// Throws exception if issue with secure negotiation
		secureControlChannel();
	}

	protected void acceptDataConnection() throws IOException {
		try {
			// accept the data connection on the open server socket
        	sk = ssock.accept();

			// if data channel is secured, perform the handshake
        	if (dataSecured) {
				((SSLSocket) sk).setUseClientMode(true);
				((SSLSocket) sk).setAutoHandshake(true);
				((SSLSocket) sk).startHandshake();
			}
    	} catch (IOException ioe) {
			// trace the failure and rethrow
			JournalLogger.logDebugPlus(5, JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_NETSVC, ioe);
			throw ioe;
		}
	}

	protected void preDataChannelSetup() throws ftpCException {
		// Throws exception if issue with secure negotiation
		secureDataChannel();
	}

	protected void forceDisconnect() {
		super.forceDisconnect();

        //reset control and data channel statuses
		controlSecured = false;
        dataSecured = false;
	}

}
