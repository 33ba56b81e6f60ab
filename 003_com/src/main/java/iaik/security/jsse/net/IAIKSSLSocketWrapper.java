package iaik.security.jsse.net;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;

/**
 * A javax.net.ssl.SSLSocket made of an iaik.security.ssl.SSLSocket, for the socket factories of
 * this provider.
 */
public class IAIKSSLSocketWrapper extends javax.net.ssl.SSLSocket {

  /** The SSL socket. */
  private SSLSocket socket;

  /** Its context. */
  private SSLContext context;

  private boolean enableSessionCreation = true;
  private boolean needClientAuth;
  private boolean wantClientAuth;
  private boolean handshakeReported;
  private final List listeners = new ArrayList();

  /**
   * Creates the wrapper of an accepted connection; init makes the SSL socket.
   * @param socket the accepted socket
   * @param context the server settings
   */
  public IAIKSSLSocketWrapper(Socket socket, SSLServerContext context) {
    this.context = context;
  }

  /** Makes a client SSL socket on a connected socket to the given server. */
  public IAIKSSLSocketWrapper(Socket socket, String host, int port, boolean autoClose, SSLClientContext context) {
    this.context = context;
    this.socket = new SSLSocket(socket, context, host, port, true, autoClose);
  }

  /** Connects to an SSL server. */
  public IAIKSSLSocketWrapper(String host, int port, SSLClientContext context) throws IOException {
    this.context = context;
    this.socket = new SSLSocket(host, port, context);
  }

  /** Connects to an SSL server. */
  public IAIKSSLSocketWrapper(InetAddress address, int port, SSLClientContext context) throws IOException {
    this.context = context;
    this.socket = new SSLSocket(address, port, context);
  }

  /** Connects to an SSL server from the given local address and port. */
  public IAIKSSLSocketWrapper(String host, int port, InetAddress clientAddress, int clientPort,
                              SSLClientContext context) throws IOException {
    this.context = context;
    this.socket = new SSLSocket(host, port, clientAddress, clientPort, context);
  }

  /** Connects to an SSL server from the given local address and port. */
  public IAIKSSLSocketWrapper(InetAddress address, int port, InetAddress clientAddress, int clientPort,
                              SSLClientContext context) throws IOException {
    this.context = context;
    this.socket = new SSLSocket(address, port, clientAddress, clientPort, context);
  }

  /**
   * Makes the SSL socket on a connected socket.
   * @param socket the connected socket
   * @param context the settings
   * @param useClientMode whether this side is the SSL client
   */
  public void init(Socket socket, SSLContext context, boolean useClientMode) {
    this.context = context;
    SocketAddress peer = socket.getRemoteSocketAddress();
    String host = (peer instanceof InetSocketAddress) ? ((InetSocketAddress) peer).getHostString() : null;
    this.socket = new SSLSocket(socket, context, host, socket.getPort(), useClientMode, true);
  }

  public String[] getSupportedCipherSuites() {
    return names(new CipherSuiteList(CipherSuiteList.L_SUPPORTED).toArray());
  }

  public String[] getEnabledCipherSuites() {
    return names(context.getEnabledCipherSuites());
  }

  public void setEnabledCipherSuites(String[] suites) {
    CipherSuiteList list = new CipherSuiteList();
    for (int i = 0; i < suites.length; i++) {
      list.add(CipherSuite.valueOf(suites[i]));
    }
    context.setEnabledCipherSuiteList(list);
  }

  private static String[] names(CipherSuite[] suites) {
    String[] names = new String[suites.length];
    for (int i = 0; i < suites.length; i++) {
      names[i] = suites[i].getName();
    }
    return names;
  }

  public String[] getSupportedProtocols() {
    return ProtocolVersions.getSupportedProtocols();
  }

  public String[] getEnabledProtocols() {
    return ProtocolVersions.getEnabledProtocols(context);
  }

  public void setEnabledProtocols(String[] protocols) {
    ProtocolVersions.setEnabledProtocols(protocols, context);
  }

  /**
   * @return the session; the handshake runs first if it has not. A failed handshake gives an
   *         invalid session whose cipher suite is SSL_NULL_WITH_NULL_NULL, as SSLSocket says.
   */
  public SSLSession getSession() {
    try {
      startHandshake();
      return socket.getSession().getSSLSession();
    } catch (IOException e) {
      iaik.security.jsse.utils.Debug.getInstance().println("getSession: handshake failed: " + e);
      try {
        return javax.net.ssl.SSLContext.getInstance("Default", "SunJSSE").createSSLEngine().getSession();
      } catch (java.security.GeneralSecurityException noJsse) {
        return null;
      }
    }
  }

  public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
    listeners.add(listener);
  }

  public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
    listeners.remove(listener);
  }

  public void startHandshake() throws IOException {
    socket.startHandshake();
    if (!handshakeReported) {
      handshakeReported = true;
      HandshakeCompletedEvent event = new HandshakeCompletedEvent(this, socket.getSession().getSSLSession());
      for (int i = 0; i < listeners.size(); i++) {
        ((HandshakeCompletedListener) listeners.get(i)).handshakeCompleted(event);
      }
    }
  }

  public void setUseClientMode(boolean mode) {
    socket.setUseClientMode(mode);
  }

  public boolean getUseClientMode() {
    return socket.getUseClientMode();
  }

  /** Requires a client certificate: asks for one and accepts no missing one. */
  public void setNeedClientAuth(boolean need) {
    needClientAuth = need;
    wantClientAuth = false;
    clientAuth(need, false);
  }

  public boolean getNeedClientAuth() {
    return needClientAuth;
  }

  /** Requests a client certificate: asks for one and accepts a missing one. */
  public void setWantClientAuth(boolean want) {
    wantClientAuth = want;
    needClientAuth = false;
    clientAuth(want, want);
  }

  public boolean getWantClientAuth() {
    return wantClientAuth;
  }

  private void clientAuth(boolean request, boolean acceptMissing) {
    if (context instanceof SSLServerContext) {
      ((SSLServerContext) context).setRequestClientCertificate(request);
    }
    if (context.getChainVerifier() != null) {
      if (acceptMissing) {
        context.getChainVerifier().addTrustedCertificate(null);
      } else {
        context.getChainVerifier().removeTrustedCertificate(null);
      }
    }
  }

  public void setEnableSessionCreation(boolean flag) {
    enableSessionCreation = flag;
    socket.setEnableSessionCreation(flag);
  }

  public boolean getEnableSessionCreation() {
    return enableSessionCreation;
  }

  public InputStream getInputStream() throws IOException {
    return socket.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException {
    return socket.getOutputStream();
  }

  public void close() throws IOException {
    socket.close();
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

  public String toString() {
    return "IAIKSSLSocketWrapper[" + socket + "]";
  }

}
