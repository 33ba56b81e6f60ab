package iaik.security.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A server socket whose accepted connections are SSL sockets in server mode, made with the
 * given server context.
 */
public class SSLServerSocket extends ServerSocket {

  /** The settings of the accepted connections. */
  private final SSLServerContext context;

  public SSLServerSocket(int port, SSLServerContext context) throws IOException {
    super(port);
    this.context = context;
  }

  public SSLServerSocket(int port, int backlog, SSLServerContext context) throws IOException {
    super(port, backlog);
    this.context = context;
  }

  public SSLServerSocket(int port, int backlog, InetAddress bindAddress, SSLServerContext context)
    throws IOException {
    super(port, backlog, bindAddress);
    this.context = context;
  }

  /** @return the settings of the accepted connections */
  public SSLServerContext getContext() {
    return context;
  }

  /** @return the next connection, as an SSL socket in server mode */
  public Socket accept() throws IOException {
    Socket s = super.accept();
    // Server mode with autoClose, so closing the SSL socket closes the accepted one; getHostString
    // gives the peer address without a reverse lookup.
    return new SSLSocket(s, context, ((InetSocketAddress) s.getRemoteSocketAddress()).getHostString(),
                         s.getPort(), false, true);
  }
}
