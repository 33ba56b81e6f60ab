package com.wm.net.socket;

import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Makes plain TCP sockets.
 */
public class TCPSocketFactory implements ISocketFactory {

    public TCPSocketFactory() {
    }

    /** @param context settings of the connection; plain sockets take none of them. */
    public TCPSocketFactory(Values context) {
    }

    public Socket createSocket(String host, int port) throws IOException {
        // Connects while the socket is built, with no timeout. It blocks until connected or
        // failed.
        return new Socket(host, port);
    }

    /**
     * context is ignored by every plain factory method.
     */
    public Socket createSocket(String host, int port, Values context) throws IOException {
        return new Socket(host, port);
    }

    public Socket createSocket(InetAddress host, int port, Values context) throws IOException {
        return new Socket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, Values context)
        throws IOException {
        return new Socket(host, port, localAddress, localPort);
    }

    public Socket createSocket(InetAddress localAddress, int localPort, InetAddress host, int port, Values context)
        throws IOException {
        // The arguments are reordered because the Socket constructor takes the remote end first.
        return new Socket(host, port, localAddress, localPort);
    }

    public ServerSocket createServerSocket(int port, int backlog, Values context) throws IOException {
        // Binds on all local addresses. A backlog of 0 or less takes the platform default.
        return new ServerSocket(port, backlog);
    }

    public ServerSocket createServerSocket(int port, int backlog, InetAddress address, Values context)
        throws IOException {
        return new ServerSocket(port, backlog, address);
    }

    /** Plain sockets have no handshake. */
    public void setAutoHandshake(boolean flag) {
    }

    public Values getProperties(Values props) {
        // Plain sockets are marked by "ssl" set to "false".
        props.put("ssl", "false");
        return props;
    }

    public String getProtocol() {
        return "tcp";
    }
}
