package com.wm.net.socket;

import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Makes the client and server sockets of one protocol (plain TCP, SSL). The Values hold
 * settings of the listener or connection that may change how the sockets are made.
 */
public interface ISocketFactory {

    Socket createSocket(String host, int port) throws IOException;

    Socket createSocket(String host, int port, Values context) throws IOException;

    Socket createSocket(InetAddress host, int port, Values context) throws IOException;

    /**
     * localAddress and localPort are the local end the socket binds to.
     */
    Socket createSocket(String host, int port, InetAddress localAddress, int localPort, Values context)
        throws IOException;

    /**
     * Same as above, but the local end comes first in the parameter list.
     */
    Socket createSocket(InetAddress localAddress, int localPort, InetAddress host, int port, Values context)
        throws IOException;

    /**
     * backlog is the length of the queue of connections not yet accepted.
     */
    ServerSocket createServerSocket(int port, int backlog, Values context) throws IOException;

    ServerSocket createServerSocket(int port, int backlog, InetAddress address, Values context)
        throws IOException;

    /** Whether a new socket starts its handshake by itself (protocols without one ignore it). */
    void setAutoHandshake(boolean flag);

    /** @return the settings of the factory, put into props. */
    Values getProperties(Values props);

    /** @return "tcp" or "ssl". */
    String getProtocol();
}
