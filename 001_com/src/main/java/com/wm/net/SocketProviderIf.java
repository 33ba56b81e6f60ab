package com.wm.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A provider of secure sockets (named by watt.net.socketProvider).
 */
public interface SocketProviderIf {

    /** Prepares the provider's client settings. */
    void setup();

    /**
     * Whether sockets made afterwards start their handshake by themselves.
     */
    void setAutoHandshake(boolean flag);

    /** @return a secure socket layered over a connected socket. */
    Socket newSocket(Socket sock) throws IOException;

    /**
     * Makes a new secure socket connected to host and port.
     */
    Socket newSocket(String host, int port) throws IOException;

    ServerSocket newServerSocket(int port) throws IOException;

    /** Runs the handshake of the last socket made. */
    boolean startHandshake() throws IOException;

    /** @return whether the provider dealt with the error. */
    boolean handleIOException(IOException e);

    InputStream getSocketInputStream() throws IOException;

    OutputStream getSocketOutputStream() throws IOException;
}
