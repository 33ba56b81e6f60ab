package com.wm.net.socket;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import org.junit.Test;

public class SocketFactoriesTest {

    @Test(timeout = 10000)
    public void plainSocketsFromUrls() throws Exception {
        assertTrue(SocketFactories.getFactory("http", null) instanceof TCPSocketFactory);
        // The protocol is matched without regard to case and HTTPS maps to "ssl".
        assertEquals("ssl", SocketFactories.convertProtocol("HTTPS"));
        // Port 0 in the URL lets the system choose; the real port is read back from the server
        // socket.
        try (ServerSocket server = SocketFactories.createServerSocket(new URL("http://127.0.0.1:0/"), 5, null)) {
            URL url = new URL("http://127.0.0.1:" + server.getLocalPort() + "/");
            try (Socket s = SocketFactories.createSocket(url); Socket peer = server.accept()) {
                s.getOutputStream().write(7);
                assertEquals(7, peer.getInputStream().read());
            }
        }
    }
}
