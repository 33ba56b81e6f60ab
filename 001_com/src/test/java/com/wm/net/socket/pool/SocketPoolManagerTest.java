package com.wm.net.socket.pool;

import static org.junit.Assert.*;

import com.wm.net.socket.TCPSocketFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.*;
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

    @Test(timeout = 20000)
    public void getByPortLeavesNoHostPoolLocked() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            int port = server.getLocalPort();
            ExecutorService other = Executors.newSingleThreadExecutor();
            try {
                // one host pool holds one idle socket, the other two; each way round once
                for (int round = 0; round < 2; round++) {
                    SocketPoolManager mgr = new SocketPoolManager(5);
                    String small = round == 0 ? "127.0.0.1" : "localhost";
                    String big = round == 0 ? "localhost" : "127.0.0.1";
                    mgr.addPool(small, port, new TCPSocketFactory());
                    mgr.addPool(big, port, new TCPSocketFactory());
                    mgr.put(small, port, new Socket("127.0.0.1", port));
                    mgr.put(big, port, new Socket("127.0.0.1", port));
                    mgr.put(big, port, new Socket("127.0.0.1", port));
                    assertNotNull(mgr.get(port));     // from the fuller pool
                    // another thread can still use both host pools
                    assertNotNull(other.submit(() -> mgr.getNoWait(small, port)).get(5, TimeUnit.SECONDS));
                    assertNotNull(other.submit(() -> mgr.getNoWait(big, port)).get(5, TimeUnit.SECONDS));
                    mgr.shutdown();
                }
            } finally {
                other.shutdownNow();
            }
        }
    }

    @Test(timeout = 20000)
    public void getWithoutFactoryWaitsForAPut() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            String host = "127.0.0.1";
            int port = server.getLocalPort();
            SocketPoolManager mgr = new SocketPoolManager(2);
            mgr.addPool(host, port);
            ExecutorService other = Executors.newSingleThreadExecutor();
            try (Socket s = new Socket(host, port)) {
                Future<Socket> got = other.submit(() -> mgr.get(host, port));
                Thread.sleep(200);
                mgr.put(host, port, s);
                assertSame(s, got.get(5, TimeUnit.SECONDS));
            } finally {
                other.shutdownNow();
                mgr.shutdown();
            }
        }
    }
}
