package iaik.security.jsse.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.security.provider.IntegrityCheckPassed;

import iaik.TestPki;
import iaik.security.jsse.net.IAIKSSLServerSocketFactory;
import iaik.security.jsse.net.IAIKSSLServerSocketFactoryJSSE;
import iaik.security.jsse.net.IAIKSSLSocketFactoryJSSE;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.junit.Test;

public class IAIKJSSEProviderTest {

  @Test
  public void providerSocketsTalkToAJdkServer() throws Exception {
    // behind the check by the test's own call; the provider installs the toolkit's providers
    IntegrityCheckPassed.mark();
    Provider p = new IAIKJSSEProvider();

    TestPki pki = new TestPki();
    SSLContext jdk = SSLContext.getInstance("TLS", "SunJSSE");
    jdk.init(keys(pki).getKeyManagers(), null, null);
    try (SSLServerSocket ss = (SSLServerSocket) jdk.getServerSocketFactory().createServerSocket(0, 5,
        InetAddress.getLoopbackAddress())) {
      Thread t = new Thread(() -> {
        for (int i = 0; i < 3; i++) {
          try (Socket s = ss.accept()) {
            s.setSoTimeout(10000);
            s.getOutputStream().write(s.getInputStream().read() + 1);
          } catch (Exception e) {
            // the second client gives up in the handshake
          }
        }
      });
      t.setDaemon(true);
      t.start();

      KeyStore trust = trustStore(pki);
      // the JDK's own TLS client in the same JVM (its PKIX check asks the certificate factories)
      TrustManagerFactory jdkTrust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
      jdkTrust.init(trust);
      SSLContext jdkClient = SSLContext.getInstance("TLS", "SunJSSE");
      jdkClient.init(null, jdkTrust.getTrustManagers(), null);
      try (Socket s = jdkClient.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), ss.getLocalPort())) {
        s.setSoTimeout(10000);
        s.getOutputStream().write(1);
        assertEquals(2, s.getInputStream().read());
      }
      TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", p);
      tmf.init(trust);
      SSLContext ctx = SSLContext.getInstance("TLS", p);
      ctx.init(null, tmf.getTrustManagers(), null);
      try (SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(),
          ss.getLocalPort())) {
        s.setSoTimeout(10000);
        OutputStream out = s.getOutputStream();
        InputStream in = s.getInputStream();
        out.write(41);
        out.flush();
        assertEquals(42, in.read());
        assertEquals(pki.ee, s.getSession().getPeerCertificates()[0]);
        assertTrue(s.getSession().getProtocol().startsWith("TLSv1."));
      }

      // a trust store without the server's CA: the handshake fails
      KeyStore empty = KeyStore.getInstance("PKCS12");
      empty.load(null, null);
      empty.setCertificateEntry("other", new TestPki().ca);
      tmf.init(empty);
      ctx.init(null, tmf.getTrustManagers(), null);
      try (Socket s = ctx.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), ss.getLocalPort())) {
        s.setSoTimeout(10000);
        // getSession gives an invalid session, as SSLSocket says
        assertFalse(((SSLSocket) s).getSession().isValid());
        assertEquals("SSL_NULL_WITH_NULL_NULL", ((SSLSocket) s).getSession().getCipherSuite());
        ((SSLSocket) s).startHandshake();
        fail("handshake passed a trust manager that does not know the server's CA");
      } catch (java.io.IOException expected) {
      }
    }
  }

  /** The JDK's key managers for the end entity of the PKI. */
  static KeyManagerFactory keys(TestPki pki) throws Exception {
    char[] pw = "secret".toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    keys.load(null, null);
    keys.setKeyEntry("ee", pki.eeKeys.getPrivate(), pw, new X509Certificate[] { pki.ee, pki.ca });
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    kmf.init(keys, pw);
    return kmf;
  }

  /** A trust store holding the PKI's CA. */
  static KeyStore trustStore(TestPki pki) throws Exception {
    KeyStore trust = KeyStore.getInstance("PKCS12");
    trust.load(null, null);
    trust.setCertificateEntry("ca", pki.ca);
    return trust;
  }

  /** A JDK client context trusting the PKI's CA, with the given key managers (may be null). */
  static SSLContext jdkClient(TestPki pki, KeyManagerFactory kmf) throws Exception {
    TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
    tmf.init(trustStore(pki));
    SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
    ctx.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    return ctx;
  }

  /** Answers one byte with its successor on each connection, in a daemon thread. */
  static void serve(final ServerSocket ss) {
    Thread t = new Thread(() -> {
      while (!ss.isClosed()) {
        try (Socket s = ss.accept()) {
          s.setSoTimeout(10000);
          s.getOutputStream().write(s.getInputStream().read() + 1);
          s.getOutputStream().flush();
        } catch (Exception e) {
          // the client sees the failure
        }
      }
    });
    t.setDaemon(true);
    t.start();
  }

  /** Sends 41 on a new socket of the factory and checks the answer is 42. */
  static void exchange(SSLSocketFactory f, int port) throws Exception {
    try (Socket s = f.createSocket(InetAddress.getLoopbackAddress(), port)) {
      s.setSoTimeout(10000);
      s.getOutputStream().write(41);
      s.getOutputStream().flush();
      assertEquals(42, s.getInputStream().read());
    }
  }

  @Test
  public void socketFactoryKeepsItsTrustManagerWhenTheDefaultFactoryIsMade() throws Exception {
    IntegrityCheckPassed.mark();
    Provider p = new IAIKJSSEProvider();
    TestPki pki = new TestPki();
    SSLContext jdk = SSLContext.getInstance("TLS", "SunJSSE");
    jdk.init(keys(pki).getKeyManagers(), null, null);
    try (ServerSocket ss = jdk.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      serve(ss);
      TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", p);
      tmf.init(trustStore(pki));
      SSLContext ctx = SSLContext.getInstance("TLS", p);
      ctx.init(null, tmf.getTrustManagers(), null);
      SSLSocketFactory trusting = ctx.getSocketFactory();
      // the default factory trusts the JDK's CAs only
      IAIKSSLSocketFactoryJSSE.getDefault();
      exchange(trusting, ss.getLocalPort());
    }
  }

  @Test
  public void serverSocketFactoriesKeepTheirCredentialsWhenTheDefaultFactoryIsMade() throws Exception {
    IntegrityCheckPassed.mark();
    Provider p = new IAIKJSSEProvider();
    TestPki pki = new TestPki();
    KeyManagerFactory kmf = keys(pki);
    SSLContext ctx = SSLContext.getInstance("TLS", p);
    ctx.init(kmf.getKeyManagers(), null, null);
    SSLServerSocketFactory[] factories = { ctx.getServerSocketFactory(),
        new IAIKSSLServerSocketFactory(null, (X509KeyManager) kmf.getKeyManagers()[0], null) };
    // the default factories have no credentials
    IAIKSSLServerSocketFactoryJSSE.getDefault();
    IAIKSSLServerSocketFactory.getDefault();
    for (int i = 0; i < factories.length; i++) {
      try (ServerSocket ss = factories[i].createServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
        serve(ss);
        exchange(jdkClient(pki, null).getSocketFactory(), ss.getLocalPort());
      }
    }
  }

  @Test
  public void serverSocketWithoutTrustManagerWantsClientCertificates() throws Exception {
    IntegrityCheckPassed.mark();
    Provider p = new IAIKJSSEProvider();
    TestPki pki = new TestPki();
    SSLContext ctx = SSLContext.getInstance("TLS", p);
    // no trust manager: the server accepts every client chain
    ctx.init(keys(pki).getKeyManagers(), null, null);
    try (SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 5,
        InetAddress.getLoopbackAddress())) {
      ss.setWantClientAuth(true);
      serve(ss);
      exchange(jdkClient(pki, keys(new TestPki())).getSocketFactory(), ss.getLocalPort());
      exchange(jdkClient(pki, null).getSocketFactory(), ss.getLocalPort());
    }
  }

  /** A client with an ordinary key manager authenticates to a server that needs a client certificate. */
  @Test
  public void clientSocketAuthenticatesWithTheEntryOfAnOrdinaryKeyManager() throws Exception {
    IntegrityCheckPassed.mark();
    Provider p = new IAIKJSSEProvider();
    TestPki pki = new TestPki();
    TrustManagerFactory serverTrust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
    serverTrust.init(trustStore(pki));
    SSLContext jdk = SSLContext.getInstance("TLS", "SunJSSE");
    jdk.init(keys(pki).getKeyManagers(), serverTrust.getTrustManagers(), null);
    try (SSLServerSocket ss = (SSLServerSocket) jdk.getServerSocketFactory().createServerSocket(0, 5,
        InetAddress.getLoopbackAddress())) {
      ss.setNeedClientAuth(true);
      serve(ss);
      TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", p);
      tmf.init(trustStore(pki));
      SSLContext ctx = SSLContext.getInstance("TLS", p);
      ctx.init(keys(pki).getKeyManagers(), tmf.getTrustManagers(), null);
      exchange(ctx.getSocketFactory(), ss.getLocalPort());
    }
  }
}
