package com.wm.net.socket.pool;

import static org.junit.Assert.*;

import com.wm.net.socket.TCPSocketFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class SocketPoolManagerTest {

    @Test(timeout = 10000)
    public void getPutFlushPooledSockets() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            String host = "127.0.0.1";
            int port = server.getLocalPort();
            SocketPoolManager mgr = new SocketPoolManager(2);
            mgr.addPool(host, port, new TCPSocketFactory());
            mgr.setPoolCacheSize(host, port, 2);
            assertTrue(mgr.poolExists(host, port));

            Socket a = mgr.get(host, port);          // made by the factory
            Socket b = mgr.get(host, port);
            assertNotSame(a, b);
            assertEquals(port, a.getPort());
            assertEquals(20000, a.getSoTimeout());

            mgr.put(host, port, a);
            mgr.put(host, port, b);
            assertSame(b, mgr.get(port));            // the newest one comes back first
            assertSame(a, mgr.getNoWait(host, port));
            assertNull(mgr.getNoWait(port));         // none idle on the port

            Socket c = mgr.get(host, port);
            mgr.put(host, port, a);
            mgr.put(host, port, b);
            mgr.put(host, port, c);                  // over the size: the oldest is closed
            assertTrue(a.isClosed());

            mgr.flush(host, port);
            assertTrue(b.isClosed() && c.isClosed());
            assertNull(mgr.getNoWait(port));
            mgr.shutdown();
        }
    }
}
