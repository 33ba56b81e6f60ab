package iaik.security.jsse.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.security.provider.IntegrityCheckPassed;

import iaik.TestPki;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

public class IAIKJSSEProviderTest {

  @Test
  public void providerSocketsTalkToAJdkServer() throws Exception {
    // behind the check by the test's own call; the provider installs the toolkit's providers
    IntegrityCheckPassed.mark();
    Provider p = new IAIKJSSEProvider();

    TestPki pki = new TestPki();
    char[] pw = "secret".toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    keys.load(null, null);
    keys.setKeyEntry("server", pki.eeKeys.getPrivate(), pw, new X509Certificate[] { pki.ee, pki.ca });
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    kmf.init(keys, pw);
    SSLContext jdk = SSLContext.getInstance("TLS", "SunJSSE");
    jdk.init(kmf.getKeyManagers(), null, null);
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

      KeyStore trust = KeyStore.getInstance("PKCS12");
      trust.load(null, null);
      trust.setCertificateEntry("ca", pki.ca);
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
        ((SSLSocket) s).startHandshake();
        fail("handshake passed a trust manager that does not know the server's CA");
      } catch (java.io.IOException expected) {
      }
    }
  }
}
