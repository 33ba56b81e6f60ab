package com.solrator.toolkit.util;

import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLSocket;
import iaik.security.ssl.Utils;
import iaik.utils.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Use this class to perform communications with an Authority over HTTPS.  The HttpsManagerClient connects
 * to the Authority via an HTTPS tunnel to a Manager proxy servlet.
 * <br><br>To use this class, the application must:
 *<ol>
 *<li>construct using HttpsManagerClient(...) with the URL of the Manager proxy servlet
 *and the address of the Authority
 *<li>call beginNewSession() to check that the proxy can be reached
 *<li>write the exact bytes that make up a PKIXCMP request message to the transport's output.  This data is only
 *buffered, it is not yet sent to the Manager proxy.
 *<li>call readPKIXCMPResponse(true/false).  Calling this method with a true flag sends the buffered data to the
 *Authority, reads the returning PKIXCMP reply from the proxy and returns it.  Calling this method with a false flag
 *sends the buffered data and indicates that no reply is expected.
 *<li>call endSession() to tell the proxy to end the session with the Authority.
 *</ol>
*/

public class HttpsManagerClient extends ManagerTransport {
  private static TraceLog log = TraceLogFactory.getInstance().getTraceLogInstance("com.solrator.toolkit.util.HttpsManagerClient","HttpsManagerClient");

  private URL url = null;
  private int port;
  private boolean connected = false;
  private Vector cookies = new Vector();
  private boolean beginPending = false;

  private String proxyHost = null;
  private int proxyPort;


  // HTTP headers visible to both the proxy and the server.
  private Vector httpHeaders = null;

  // HTTP headers for use by proxy only.
  private Map proxyHeaders = new Hashtable();

  private SSLClientContext sslContext = null;

  public static final String REQUEST_BEGIN = "BEGIN";
  public static final String REQUEST_CONTINUE = "CONTINUE";
  public static final String RESPONSE_READ = "READ";
  public static final String RESPONSE_NOREAD = "NOREAD";
  public static final String PROTOCOL_PKIX4 = "PKIX4";
  public static final String PROTOCOL_PKIXCMP = "PKIXCMP";


  /**
   * Construct an HttpsManagerClient object for use in talking to an Authority via an HTTPS Manager tunnel.
   * @arg URLString - the URL of a wrapper servlet which acts as an HTTPS-to-manager.PKIXCMP tunnel.<br>
   * @arg port - unless overridden by the URL string, the default port to assume for talking to the Manager servlet.
   * @arg recipientAddress - the address of the Authority to talk to.<br>
   * <br>
   * Throws:<br>
   * MalformedURLException, UnknownHostException, IOException.
  */

  public HttpsManagerClient(String URLString, int port, String recipientAddress)
    throws MalformedURLException, UnknownHostException, IOException
  {
      initialize(URLString, port, recipientAddress);
      /* Use default SSLClientContext */
      sslContext = new SSLClientContext();
      // Only the RSA cipher suites are enabled on the default context.
      sslContext.setEnabledCipherSuites(CipherSuite.CS_RSA);
  }

  /**
   * Construct an HttpsManagerClient object for use in talking to an Authority via an HTTPS tunnel.
   * @arg URLString - the URL of a wrapper servlet which acts as an HTTPS-to-manager.PKIXCMP tunnel.<br>
   * @arg port - unless overridden by the URL string, the default port to assume for talking to the Manager servlet.
   * @arg recipientAddress - the address of the Authority to talk to.<br>
   * @arg sslContext - the SSL context to copy for the connections
   * <br>
   * Throws:<br>
   * MalformedURLException, UnknownHostException, IOException.
  */

  public HttpsManagerClient(String URLString, int port, String recipientAddress, SSLClientContext sslContext)
    throws MalformedURLException, UnknownHostException, IOException
  {
      initialize(URLString, port, recipientAddress);
      // The caller's context is copied, so later changes to it do not reach this client, and
      // setClientCredentials does not change the caller's context.
      this.sslContext = new SSLClientContext(sslContext);
  }


  /** Initialize */

  private void initialize(String URLString, int port, String recipientAddress)
    throws MalformedURLException, UnknownHostException, IOException
  {

      if (URLString.toLowerCase().startsWith("https")) {
          // Parse the URL with the http scheme; the connection itself is made over SSL
          URLString = "http" + URLString.substring(5);
      }

      url = new URL(URLString);


      // URL.getPort() returns -1 when the string names no port, so the constructor argument is
      // used only in that case.
      if (url.getPort() == -1) {
          this.port = port;
      }
      else {
          this.port = url.getPort();
      }

      this.recipientAddress = recipientAddress;

      // The host is resolved here, so an unknown host fails construction with UnknownHostException
      // rather than failing later on the first request.
      DNSLookup();

      // The request is buffered in memory until readPKIXCMPResponse sends it. The 32768 is only an
      // initial capacity; the buffer grows as needed.
      out = new ByteArrayOutputStream(32768);

      // Check for proxies
      proxyHost = System.getProperty("https.proxyHost");
      if (proxyHost != null) {
          // The proxy port defaults to 80 when https.proxyPort is unset or is not a valid integer.
          proxyPort = Integer.getInteger("https.proxyPort", 80).intValue();
      }

      // Verify the proxy, if any, can be reached
      setWebProxy(proxyHost, proxyPort);
  }



  /**
   * beginNewSession checks that the Manager proxy servlet (or the web proxy) can be reached and marks the
   * next request as the first one of a session.
   * No socket is held open after this call returns.<br>
  */

  public void beginNewSession() {
    // Create a socket to see if the connect will succeed... if not, the mgrProxy isn't available

    connected = false;

    // This only probes whether a connection can be made. The socket is closed at once, and later
    // requests each open a new socket.
    try {
      // Create Socket
      SSLSocket socket = null;

      if (proxyHost == null) {
          socket = new SSLSocket(url.getHost(), port, sslContext);
      } else {
          socket = new SSLSocket(proxyHost, proxyPort, sslContext);
      }

      // Close Socket.  If this fails we will catch it below.
      socket.close();
      connected = true;
    } catch (IOException e){
      log.trace("beginNewSession() - Exception thrown when trying to create socket! IP/port may be invalid: " + e.getMessage());
      // The connection failed, so connected stays false and beginPending is not set. A later
      // postToManager2 or readData2 then fails with a "Could not connect" error.
      return;
    }

    // The next post carries request=BEGIN, which marks it as the first message of a new session.
    beginPending = true;
  }


  /**
   * Ends an HTTPS tunnel-based CMP session by sending an ENDSESSION request, together with any buffered data,
   * to the Manager proxy servlet.<br>
  */

  public void endSession() {
    try {
      out.flush();
      // Any data still buffered is sent along with the ENDSESSION request, and the buffer is
      // cleared so it is not sent again.
      byte[] byteArray = ((ByteArrayOutputStream)out).toByteArray();

        ((ByteArrayOutputStream)out).reset();

      // Convert binary data to base64 PEM string
      String PEMmsg = (new PEMString(Util.toASCIIString(Util.Base64Encode(byteArray)))).getPemString();

      StringBuffer param = new StringBuffer("?");
      param.append("request=ENDSESSION");
      param.append("&response=NOREAD");
      param.append("&protocol=PKIXCMP");

      // ENDSESSION is sent with NOREAD, so no reply is read. Failures are only traced and never
      // reach the caller.
      post2(PEMmsg, new String(param));
      log.trace("SENT ENDSESSION TO MANAGER PROXY SERVLET");
    } catch (IOException e){
        log.trace("endSession() - IOException in endSession", e);
    }
  }


    /**
     * Save the client credentials to be used by the SSL client socket.
     */
    public void setClientCredentials(
                java.security.cert.X509Certificate clientCertificate,
                java.security.cert.X509Certificate issuerCertificate,
                java.security.PrivateKey privKey) {
        try {
            // Earlier credentials are cleared first so that only this certificate chain is
            // offered. Any failure is traced and swallowed, which can leave the context with no
            // client credentials.
            sslContext.clearClientCredentials();
            // The chain is ordered client certificate first, then its issuer.
            X509Certificate[] certificates = new X509Certificate[2];
            certificates[0] = clientCertificate;
            certificates[1] = issuerCertificate;
            sslContext.addClientCredentials(certificates, privKey);
        } catch (Exception e) {   
            log.trace("setClientCredentials() - exception occured while clearing client credentials: " + e.getMessage());
        }
    }



  /**
   * Sends a PKIXCMP encoded message, base64 encoded, to the Manager proxy servlet.<br>
   * Throws: <br>
   * IOException
  */

  void postToManager2(byte[] data, boolean readReplyFromManager) throws IOException {
    // When basic tracing is on, the raw request is written to a file in the working directory,
    // replacing any earlier copy.
    if (log.isBasicTraceEnabled()) {
      FileOutputStream debugOut = new FileOutputStream("dataToAuthorityOverTunnel.dat");
      debugOut.write(data);
      debugOut.flush();
      debugOut.close();
      log.trace("postToManager() - Wrote " + data.length + " bytes to debug file 'dataToAuthorityOverTunnel.dat'");
    }


    // connected is set only by a successful beginNewSession, so that call must come before any
    // post.
    if (!connected) {
        throw new IOException("postToManager() - Could not connect to "
            + url.toString());
    }

    // Convert binary data to base64 PEM string
    String PEMmsg = (new PEMString(Util.toASCIIString(Util.Base64Encode(data)))).getPemString();

    try {
      log.trace("postToManager() - SENDING " + data.length + " binary bytes to servlet");
      log.trace("postToManager() - Base64 encoded " + PEMmsg.length() + " bytes");

      StringBuffer param = new StringBuffer("?");

      // Only the first post after beginNewSession says BEGIN; every later post says CONTINUE.
      if (beginPending) {
        // The first message
          param.append("request=" + REQUEST_BEGIN);
      }
      else {
          param.append("request=" + REQUEST_CONTINUE);
      }

      if (readReplyFromManager){
        param.append("&response=" + RESPONSE_READ);
      }
      else {
        param.append("&response=" + RESPONSE_NOREAD);
      }

      param.append("&protocol=" + PROTOCOL_PKIXCMP);

      // Send all binary data to servlet
      post2(PEMmsg, new String(param));

      // Done sending!
      beginPending = false;
    } catch (IOException e) {
        log.trace("postToManager() - Could not POST data to servlet", e);
        throw e;
    }
  }

  byte[] readData2()
    throws GeneralSecurityException {


      // If we never connected, it's a failure
      if (!connected) {
          throw new GeneralSecurityException("Could not connect to " + url.toString());
      }

      byte[] readData = null;
      try {
          readData = readManagerTransportMessage2();
      } catch (java.io.IOException e) {
          log.trace("readData() - HttpsManagerClient.readData() exception", e);
          // Read failures come back as null rather than as an exception. A lack of connection,
          // however, is thrown as GeneralSecurityException.
          return null;
      }

      return readData;
  }




  /**
   * Sends off a URL request (using HTTP POST) to the servlet specified in the URL.<br>
   * Throws:<br>
   * IOException
  */

    private void post2(String data, String queryString) throws IOException {

    SSLSocket sock = null;

    try {
      String sendString = data;

      // Each POST uses its own socket, which is closed at the end of the method. Session state is
      // carried between requests only by the cookies.
      sock = openSocket();

      // Set up socket for POST method
      DataOutputStream out = new DataOutputStream(
                                new BufferedOutputStream(
                                    sock.getOutputStream(), 100000));
      out.writeBytes("POST ");
      out.writeBytes(url.getFile());
      // The query string has to follow the path directly, so it must begin with "?".
      out.writeBytes(queryString + " HTTP/1.0" + "\r\n");
      out.writeBytes("Content-Type: text/plain\r\n");
      // Content-Length is the character count of the base64 PEM text. That equals the byte count
      // because writeBytes writes one byte per char and the text is ASCII.
      out.writeBytes("Content-Length: " + sendString.length() + "\r\n");
      out.writeBytes("Host: "+ url.getHost() + ":" + port + "\r\n");
      // Accept only text formats
      out.writeBytes("Accept: text/plain, text/html, text/*\r\n");

      if (httpHeaders != null) {
          for (int i = 0; i < httpHeaders.size(); i++) {
              // Each stored header already ends with CRLF, which addHttpHeader appends.
              out.writeBytes((String) httpHeaders.elementAt(i));
          }
      }

      if (!cookies.isEmpty()) {
          for (int i = 0; i < cookies.size(); i++) {
            out.writeBytes((String)cookies.elementAt(i) + "\r\n");
          }
      }

      // This empty line ends the headers, so it must come after all headers and cookies and before
      // the body.
      out.writeBytes("\r\n");

      out.writeBytes(sendString);
      out.flush();

      log.trace("--- BEGIN REPLY FROM SERVLET ---");
      // Read reply from servlet
      InputStream is = sock.getInputStream();
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      String oneLine = null;
      // Only the status line and the headers are read, up to the empty line. Any body is ignored.
      do {
          // Read one line
            oneLine = reader.readLine();
          log.trace(oneLine);

          // A stream that ends before the empty line is treated as an error.
          if (oneLine == null) {
              throw new IOException("post():  No data read from servlet");
          }

          // Found a cookie: Save for further communication with servlet
        if (oneLine.startsWith("Set-Cookie")) {
            int index = oneLine.indexOf(";");
            if (index == -1) {
                index = oneLine.length();
            }

            // Dropping "Set-" turns the reply header into a request "Cookie" header
            String cookie = oneLine.substring(4, index);
            log.trace("COOKIE = " + cookie);

            // The same cookie is stored only once. A new value for the same name is added
            // alongside the old one rather than replacing it.
            if (!cookies.contains(cookie)) {
                cookies.addElement(cookie);
            }
        }
          // We can stop when we reach end of reply from servlet
        } while ((oneLine.length() != 0) && (oneLine != null));
        log.trace("--- END OF REPLY FROM SERVLET ---");
    }
    catch (SocketException e) {
        // A socket closed by the servlet is traced more briefly, but both kinds of SocketException
        // are rethrown.
        if (!e.getMessage().toLowerCase().endsWith("closed")) {
            log.trace("post() - Socket exception", e);
        }
        else {
            log.trace("post() - Servlet closed the socket.");
        }

        throw e;
    }
    catch (IOException e) {
        // Other IOExceptions here are only traced, so a failed read of the reply does not fail the
        // post.
        log.trace("post() - IOException communicating with servlet", e);
    }

    try {
        // sock stays null only if openSocket threw, and that path has already left the method
        // through a throw.
        if (sock == null) {
            throw new IOException("post() - Socket could not be closed because it was null!");
        }
        sock.close();
    }
    catch (IOException e) {
        log.trace("post() - Exception closing socket", e);

        if (sock == null) {
            throw new IOException("post() - Socket is null: " + e.getMessage());
        }
    }
  }



  /**
   * readManagerTransportMessage2 reads a response message from the Authority accessible via a manager proxy servlet
   * whose URL is supplied by the constructor.<br>
   * <br>
   * Throws: <br>
   * IOException, GeneralSecurityException.
  */

  private byte[] readManagerTransportMessage2() throws IOException, GeneralSecurityException {
    // readData stays null when the status line contains "No Content" or the body line is missing.
    byte[] readData = null;
    SSLSocket socket = null;

    try {

      socket = openSocket();

      OutputStream os = socket.getOutputStream();

      // Write HTTP request method using PrintWriter
      PrintWriter pw = new PrintWriter(os, false);
      pw.print("GET ");
      pw.print(url.getFile());

      // Ask the servlet for the reply
      pw.print("?request=REPLY HTTP/1.0\r\n");

      pw.print("Host: "+ url.getHost() + ":" + port + "\r\n");
      // Accept only text formats
      pw.print("Accept: text/plain, text/html, text/*\r\n");

      if (httpHeaders != null) {
          for (int i = 0; i < httpHeaders.size(); i++) {
              pw.print((String) httpHeaders.elementAt(i));
          }
      }

        if (!cookies.isEmpty()) {
            for (int i = 0; i < cookies.size(); i++) {
            pw.print((String)cookies.elementAt(i) + "\r\n");
            }
        }

      pw.print("\r\n");

      // Flush the output stream
      pw.flush();

      if (log.isBasicTraceEnabled()) {
        log.trace("SENT GET TO MANAGER PROXY SERVLET");
        log.trace("--- BEGIN CONTENTS OF GET REQUEST ---");
        log.trace("GET ");
        log.trace(url.getFile());
        log.trace("?request=REPLY HTTP/1.0\r\n");
        log.trace("Host: "+ url.getHost() + ":" + port + "\r\n");
        log.trace("Accept: text/plain, text/html, text/*\r\n");

            if (httpHeaders != null) {
            for (int i = 0; i < httpHeaders.size(); i++) {
                log.trace("readManagerTransportMessage() - " + ((String) httpHeaders.elementAt(i)).trim());
            }
        }

            if (!cookies.isEmpty()) {
            for (int i = 0; i < cookies.size(); i++) {
                log.trace("readManagerTransportMessage() - " + (String)cookies.elementAt(i));
            }
        }

        log.trace("--- END CONTENTS OF GET REQUEST ---");
        log.trace("--- START OF REPLY FROM MANAGER PROXY SERVLET ---");
      }

      // Read the reply from the servlet.  Value of data stored in readData.
      InputStream is = socket.getInputStream();

      BufferedReader reader = new BufferedReader(new InputStreamReader(is));

      String oneLine = reader.readLine();

      if (oneLine == null) {
          throw new IOException("readManagerTransportMessage():  No data read from servlet");
      }
      log.trace(oneLine);

      // A "No Content" status means the Authority has no reply, so null is returned without
      // reading headers.
      if (oneLine.indexOf("No Content") == -1) {
          do {
              // Read the next header line
                oneLine = reader.readLine();
            if (oneLine == null) {
                throw new IOException("readManagerTransportMessage():  No data read from servlet");
            }
            log.trace(oneLine);

            // The empty line ends the headers. The whole base64 body is expected on the single
            // line after it.
            if (oneLine.length() == 0) {
                // The line after the headers holds the base64 encoded data
                oneLine = reader.readLine();
                log.trace(oneLine);

                if (oneLine != null) {
                  // The decoded bytes are the PKIXCMP reply.
                  readData = Util.Base64Decode(Util.toASCIIBytes(oneLine));
                }

                break;
            }
          } while (oneLine != null);
      }

      log.trace("--- END OF REPLY FROM MANAGER PROXY SERVLET ---");
    }
    catch (SocketException e) {
        if (!e.getMessage().toLowerCase().endsWith("closed")) {
            log.trace("readManagerTransportMessage() - Socket exception", e);
        }
        else {
            log.trace("readManagerTransportMessage() - Servlet closed the socket.");
        }

        throw e;
    }
    catch (IOException e) {
        log.trace("readManagerTransportMessage() - IOException communicating with servlet", e);
        throw e;
    }

    try {
        if (socket == null) {
            throw new IOException("readManagerTransportMessage() - Socket could not be closed because it was null!");
        }
        socket.close();
    }
    catch (IOException e) {
        log.trace("readManagerTransportMessage() - Exception closing socket", e);
    }

    return readData;
  }


    /**
     * Opens an SSL socket to the servlet, directly or through the web proxy.
     */
    private SSLSocket openSocket() throws IOException {
        SSLSocket socket = null;

        if (proxyHost == null) {
            // Utils.proxyConnect is used even when no proxy is set, with the host and port of the
            // servlet itself.
            socket = Utils.proxyConnect(url.getHost(), port, sslContext, proxyHeaders);
        } else {
            InetAddress proxyAddress = InetAddress.getByName(proxyHost);
            socket = Utils.proxyConnect(url.getHost(), port, sslContext, proxyAddress, proxyPort, proxyHeaders);
        }

        if (log.isBasicTraceEnabled()) {
            // When basic tracing is on, the SSL debug output goes to this file, which is
            // overwritten for each socket.
            socket.setDebugStream (new FileOutputStream ("HttpsManagerClient_ssl.log", false));
        }

        socket.setSoTimeout (getSoTimeout ());
        // A negative SoLinger value turns lingering off. Otherwise lingering is on with that many
        // seconds, for example 5 gives setSoLinger(true, 5).
        socket.setSoLinger (getSoLinger () >= 0, Math.max (getSoLinger (), 0));

        return socket;
    }


    private byte[] readResponse2(boolean readReplyFromManager) throws IOException, GeneralSecurityException {
        byte[] results = null;
        out.flush();

        // The whole buffered message is sent as a single POST, and the buffer is cleared only
        // after the post succeeds.
        postToManager2(((ByteArrayOutputStream)out).toByteArray(), readReplyFromManager);
        // Clear buffer
        ((ByteArrayOutputStream)out).reset();

        if (readReplyFromManager){
            results = readData2();
            if (results == null) {
                throw new IOException("readResponse() - No reply received from Authority");
            }
            in = new ByteArrayInputStream(results);
            log.trace("readResponse() - Received " + results.length + " bytes from Authority");
        }

        return results;
    }



  /**
   * Use this method to send the buffered message and, if requested, read a PKIXCMP encoded reply from an Authority
   * to which you are connected via a Manager proxy servlet.<br>
   * <br>
   * Throws:<br>
   * GeneralSecurityException
  */

    public byte[] readPKIXCMPResponse(boolean readReplyFromManager) throws GeneralSecurityException {

        byte[] results = null;

        try {
            // I/O failures are turned into a null return. A null is also what comes back when no
            // reply was requested.
            results = readResponse2(readReplyFromManager);
        } catch (IOException e){
            log.trace("readPKIXCMPResponse() - Exception thrown while reading PKIXCMPResponse: " + e.getMessage());
            return null;
        }
        return results;
    }


    /**
     * Use this method to set the hostname and port of an HTTP proxy.
     * @param proxyHost the proxy host name - set to null to signal no proxy
     * @param proxyPort the proxy port number
     * @exception UnknownHostException the proxy host name is invalid
     * @exception IOException connectivity problem with the proxy
     */
    public void setWebProxy(String proxyHost, int proxyPort) throws UnknownHostException, IOException {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        // A plain TCP connect checks that the proxy can be reached, and throws if it cannot.
        // Passing null clears the proxy setting without any check.
        if (proxyHost != null) {
            Socket socket = new Socket(this.proxyHost, this.proxyPort);
            socket.close();
        }
    }

    /**
     * Allows one header to be passed through the proxy tunnel to the web server.
     * @param headerName the name of the header (e.g. "My-Http-Header")
     * @param headerValue the value of the header (e.g. "My-Header-Value")
     */
    public void addHttpHeader (String headerName, String headerValue) throws IllegalArgumentException {
        if (httpHeaders == null) {
            httpHeaders = new Vector();
        }

        // These headers are written by post2 and readManagerTransportMessage2 themselves, so a
        // duplicate is dropped. The name is compared ignoring case.
        if (headerName.equalsIgnoreCase("host")
                || headerName.equalsIgnoreCase("accept")
                || headerName.equalsIgnoreCase("content-type")
                || headerName.equalsIgnoreCase("content-length")) {
            // Headers written by this class itself are silently ignored
        }
        else {
            httpHeaders.addElement(headerName + ": " + headerValue + "\r\n");
        }
    }


    /**
     * Allows one header to be passed through the proxy tunnel to the proxy.
     * If this is a web proxy, you most certainly do not want to use the same
     * headers that are passed to the server.  You should pass either an empty
     * map, or a map of headers that will be understood by the
     * proxy.
    */
    public void addProxyHttpHeader (String headerName, String headerValue) {
        // A header with the same name replaces the earlier value. Hashtable rejects null names and
        // null values.
        proxyHeaders.put (headerName, headerValue);
    }

} /* HttpsManagerClient class */
