package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.cert.X509Certificate;

/**
 * A socket that speaks SSL/TLS over a plain socket. The handshake runs when it is started or,
 * with auto handshake on (the default), on the first read or write; with auto handshake off,
 * data passes in the clear until startHandshake is called. The streams stay the same across
 * the handshake.
 */
public class SSLSocket extends Socket {

  /** The plain connection. */
  private final Socket socket;

  /** The SSL connection on it. */
  private final SSLTransport transport;

  /**
   * Each call goes to transport.input() anew, so this stream stays valid across the handshake;
   * closing it closes the whole socket.
   */
  private final InputStream in = new InputStream() {
    public int read() throws IOException {
      return transport.input().read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
      return transport.input().read(b, off, len);
    }

    public int available() throws IOException {
      return transport.input().available();
    }

    public void close() throws IOException {
      SSLSocket.this.close();
    }
  };

  /**
   * Each call goes to transport.output() anew; closing this stream closes the whole socket.
   */
  private final OutputStream out = new OutputStream() {
    public void write(int b) throws IOException {
      transport.output().write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
      transport.output().write(b, off, len);
    }

    public void flush() throws IOException {
      transport.output().flush();
    }

    public void close() throws IOException {
      SSLSocket.this.close();
    }
  };

  /**
   * Connects to an SSL server.
   * @param host the server host
   * @param port the server port
   * @param context the client settings
   */
  public SSLSocket(String host, int port, SSLClientContext context) throws IOException {
    this(new Socket(host, port), context, host, port, true, true);
  }

  /** Connects to an SSL server. */
  public SSLSocket(InetAddress address, int port, SSLClientContext context) throws IOException {
    // getHostString gives the host name if the address carries one, otherwise the literal address,
    // with no lookup.
    this(new Socket(address, port), context, new InetSocketAddress(address, port).getHostString(), port, true, true);
  }

  /** Connects to an SSL server from the given local address and port. */
  public SSLSocket(String host, int port, InetAddress localAddress, int localPort, SSLClientContext context)
    throws IOException {
    this(new Socket(host, port, localAddress, localPort), context, host, port, true, true);
  }

  /** Connects to an SSL server from the given local address and port. */
  public SSLSocket(InetAddress address, int port, InetAddress localAddress, int localPort,
                   SSLClientContext context) throws IOException {
    this(new Socket(address, port, localAddress, localPort), context,
         new InetSocketAddress(address, port).getHostString(), port, true, true);
  }

  /**
   * Makes a client SSL socket on a connected socket.
   * @param socket the connected socket
   * @param context the client settings
   */
  public SSLSocket(Socket socket, SSLClientContext context) {
    // hostOf gives null when the socket has no InetSocketAddress as remote address, an unconnected
    // socket for one.
    this(socket, context, hostOf(socket), socket.getPort(), true, true);
  }

  /**
   * Makes a client SSL socket on a connected socket (for example a proxy tunnel) to the given
   * server.
   */
  public SSLSocket(Socket socket, SSLClientContext context, String host, int port) {
    this(socket, context, host, port, true, true);
  }

  /**
   * Makes an SSL socket on a connected socket.
   * @param socket the connected socket
   * @param context the settings
   * @param host the peer host
   * @param port the peer port
   * @param useClientMode whether this side is the SSL client
   * @param autoClose whether closing this socket closes the given one
   */
  public SSLSocket(Socket socket, SSLContext context, String host, int port, boolean useClientMode,
                   boolean autoClose) {
    // This Socket itself is never connected; state and options are taken from the plain socket.
    this.socket = socket;
    // The transport gets this socket as its owner and the plain socket to read and write on.
    transport = new SSLTransport(this, socket, context, host, port, useClientMode, autoClose);
  }

  private static String hostOf(Socket socket) {
    SocketAddress a = socket.getRemoteSocketAddress();
    return (a instanceof InetSocketAddress) ? ((InetSocketAddress) a).getHostString() : null;
  }

  /** @return the settings of this socket */
  public SSLContext getContext() {
    return transport.getContext();
  }

  /** Runs the handshake unless it is done. */
  public void startHandshake() throws IOException {
    transport.startHandshake();
  }

  /** @param autoHandshake whether the first read or write starts the handshake */
  public void setAutoHandshake(boolean autoHandshake) {
    transport.setAutoHandshake(autoHandshake);
  }

  /** @param useClientMode whether this side is the SSL client; only before the handshake */
  public void setUseClientMode(boolean useClientMode) {
    transport.setUseClientMode(useClientMode);
  }

  public boolean getUseClientMode() {
    return transport.getUseClientMode();
  }

  /** @param flag whether a new session may be made (or only one resumed) */
  public void setEnableSessionCreation(boolean flag) {
    transport.setEnableSessionCreation(flag);
  }

  /** @param out where the debug output of this socket goes */
  public void setDebugStream(OutputStream out) {
    transport.setDebugStream(out);
  }

  /** @return the session, null before the handshake */
  public Session getSession() {
    return transport.getSession();
  }

  /** @return the negotiated cipher suite, null before the handshake */
  public CipherSuite getActiveCipherSuite() {
    Session s = transport.getSession();
    return (s == null) ? null : s.getCipherSuite();
  }

  /** @return the peer's certificate chain, null if it sent none */
  public X509Certificate[] getPeerCertificateChain() {
    // Reads the transport's field directly; null until the peer has sent a chain.
    return transport.peerCertificates;
  }

  public InputStream getInputStream() throws IOException {
    // Closed means the plain socket is closed.
    if (isClosed()) {
      throw new SocketException("Socket is closed");
    }
    return in;
  }

  public OutputStream getOutputStream() throws IOException {
    if (isClosed()) {
      throw new SocketException("Socket is closed");
    }
    return out;
  }

  public void close() throws IOException {
    transport.close();
  }

  public boolean isClosed() {
    return socket.isClosed();
  }

  public boolean isConnected() {
    return socket.isConnected();
  }

  public boolean isBound() {
    return socket.isBound();
  }

  public InetAddress getInetAddress() {
    return socket.getInetAddress();
  }

  public int getPort() {
    return socket.getPort();
  }

  public InetAddress getLocalAddress() {
    return socket.getLocalAddress();
  }

  public int getLocalPort() {
    return socket.getLocalPort();
  }

  public SocketAddress getRemoteSocketAddress() {
    return socket.getRemoteSocketAddress();
  }

  public SocketAddress getLocalSocketAddress() {
    return socket.getLocalSocketAddress();
  }

  /**
   * Socket options apply to the plain connection underneath.
   */
  public void setSoTimeout(int timeout) throws SocketException {
    socket.setSoTimeout(timeout);
  }

  public int getSoTimeout() throws SocketException {
    return socket.getSoTimeout();
  }

  public void setTcpNoDelay(boolean on) throws SocketException {
    socket.setTcpNoDelay(on);
  }

  public boolean getTcpNoDelay() throws SocketException {
    return socket.getTcpNoDelay();
  }

  public void setSoLinger(boolean on, int linger) throws SocketException {
    socket.setSoLinger(on, linger);
  }

  public int getSoLinger() throws SocketException {
    return socket.getSoLinger();
  }

  public void setKeepAlive(boolean on) throws SocketException {
    socket.setKeepAlive(on);
  }

  public boolean getKeepAlive() throws SocketException {
    return socket.getKeepAlive();
  }

  public void setSendBufferSize(int size) throws SocketException {
    socket.setSendBufferSize(size);
  }

  public int getSendBufferSize() throws SocketException {
    return socket.getSendBufferSize();
  }

  public void setReceiveBufferSize(int size) throws SocketException {
    socket.setReceiveBufferSize(size);
  }

  public int getReceiveBufferSize() throws SocketException {
    return socket.getReceiveBufferSize();
  }

  public String toString() {
    // With no session yet the string shows "no session".
    return "SSLSocket[" + socket + ", " + (transport.getSession() == null ? "no session" : transport.getSession().toString()) + "]";
  }
}
