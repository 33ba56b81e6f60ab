package com.wm.net.socket;

import com.wm.ext.iaik.IaikSecureSocket;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Factory for creating sockets using the ISocketFactory interface.
 * Using this factory class users can centrally create sockets. This
 * allows for a level of control on socket creation.
 *
 */
public class SocketFactories
{
    /*
     * Return an instace of the ISocketFActory interface linked
     * to the protocol supplied.
     * @param protocol the protocol associated with the desired ISocketFactory, i.e. 'ssl' or 'tcp'
     * @param overrides a Values object that holds key/value pairs that may customize the SocketFactory.
     * @return the ISocketFactory instance that created sockets for a particular protocol.
     */
    public static synchronized ISocketFactory getFactory(String protocol, Values overrides) throws IOException {
        // Any protocol other than "https" maps to "tcp", so every non-https caller gets a
        // TCPSocketFactory and only https reaches IaikSecureSocket; this method never returns
        // null.
        ISocketFactory fac = null;
        // The protocol is the URL scheme; convertProtocol maps it here, so "ssl" itself would give
        // "tcp", because only "https" maps to "ssl".
        if (convertProtocol(protocol).equals("tcp"))
            fac = new TCPSocketFactory(overrides);
        else
            fac = new IaikSecureSocket(overrides);
        return fac;
    }

    /**
     * Create a socket connection using the protocol and host/port
     * information contained in the supplied URL.
     * @param url the url that contains protocol/host/port information.
     * @param overrides a Values object that holds key/value pairs that may customize the SocketFactory.
     * @return the socket that was created that satifies the requirement outlined by the url.
     */
    public static Socket createSocket(URL url, Values overrides) throws IOException {

        // The factory is resolved from the URL scheme, so "https" selects the SSL factory and
        // every other scheme a plain TCP one.
        ISocketFactory factory = getFactory(url.getProtocol(), overrides);

        // getByName throws UnknownHostException for an unresolvable host rather than returning
        // null, so the explicit null check only guards an unexpected null.
        InetAddress inetAddress = InetAddress.getByName(url.getHost());
        if (inetAddress == null)
            throw new UnknownHostException(url.toString());

        // url.getPort() is -1 when the URL has no explicit port; the default port for the scheme
        // is not substituted here.
        return factory.createSocket(inetAddress, url.getPort(), overrides);
    }

    /**
     * Create a socket connection using the protocol and host/port
     * information contained in the supplied URL.
     * @param url the url that contains protocol/host/port information.
     * @return the socket that was created that satifies the requirement outlined by the url.
     */
    public static Socket createSocket(URL url) throws IOException {
        // A fresh empty Values means no overrides, keeping this overload equivalent to passing no
        // customisation.
        return createSocket(url, new Values());
    }

    /**
     * Create a socket connection using the protocol and host/port
     * information contained in the supplied URLs.
     * @param url the url that contains protocol/host/port information.
     * @param localAddress the local address that the socket connection should bind to.
     * @param overrides a Values object that holds key/value pairs that may customize the SocketFactory.
     * @return the socket that was created that satifies the requirement outlined by the url.
     */
    public static Socket createSocket(URL url, URL localAddress, Values overrides) throws IOException {

        ISocketFactory factory = getFactory(url.getProtocol(), overrides);

        InetAddress inetAddress = InetAddress.getByName(url.getHost());
        if (inetAddress == null)
            throw new UnknownHostException(url.toString());

        // Binding to a local address happens only when the local URL has a host; otherwise the
        // socket connects without choosing a local endpoint.
        if (localAddress != null && localAddress.getHost() != null) {
            int localPort = localAddress.getPort();
            // A local URL without a port gives -1, which becomes 0 so the system chooses an
            // ephemeral local port.
            return factory.createSocket (InetAddress.getByName(localAddress.getHost()), localPort==-1 ? 0 : localPort, inetAddress, url.getPort(), overrides);
        } else
            return factory.createSocket (inetAddress, url.getPort(), overrides);
    }

    /**
     * Create a socket connection using the protocol and host/port
     * information contained in the supplied URLs.
     * @param url the url that contains protocol/host/port information.
     * @param localAddress the local address that the socket connection should bind to.
     * @return the socket that was created that satifies the requirement outlined by the url.
     */
    public static Socket createSocket(URL url, URL localAddress) throws IOException {
        return createSocket(url, localAddress, new Values());
    }

    /**
     * Create a server socket using the protocol and host/port
     * information contained in the supplied URL.
     * @param url the url that contains protocol/host/port information.
     * @param backlog the maximum number of connections supported by the server socket.
     * @param overrides a Values object that holds key/value pairs that may customize the SocketFactory.
     * @return the server socket that was created that satifies the requirement outlined by the url.
     */
    public static ServerSocket createServerSocket(URL url, int backlog, Values overrides) throws IOException {
        // A null bind address makes the server bind to the host named in the URL.
        return createServerSocket(url, backlog, overrides, null);
    }

    /**
     * Create a server socket using the protocol and host/port
     * information contained in the supplied URL.
     * @param url the url that contains protocol/host/port information.
     * @param backlog the maximum number of connections supported by the server socket.
     * @param overrides a Values object that holds key/value pairs that may customize the SocketFactory.
     * @param bindaddr The local InetAddress the server will bind to.
     * @return the server socket that was created that satifies the requirement outlined by the url.
     */
    public static ServerSocket createServerSocket(URL url, int backlog, Values overrides, InetAddress bindaddr) throws IOException {

        ISocketFactory factory = getFactory(url.getProtocol(), overrides);
        // getFactory always returns a factory, so this branch is only a guard against a null
        // factory.
        if (factory == null)
            throw new RuntimeException("socket factory is not available for protocol - " + url.getProtocol());

        InetAddress address = null;
        // An explicit bind address takes precedence over the URL host; with none, the URL host is
        // resolved and used.
        if (bindaddr == null)
            address = InetAddress.getByName(url.getHost());
        else
            address = bindaddr;

        return factory.createServerSocket(url.getPort(), backlog, address, overrides);
    }

    /*
     * map https to ssl, every other protocol to tcp
     */
    public static String convertProtocol(String protocol) {
        // Case-insensitive: "HTTPS" and "https" both give "ssl"; a null protocol throws
        // NullPointerException.
        String p = "tcp";
        if (protocol.equalsIgnoreCase("https"))
            p = "ssl";
        return p;
    }
}
