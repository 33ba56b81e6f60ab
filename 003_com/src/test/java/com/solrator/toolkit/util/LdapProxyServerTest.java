package com.solrator.toolkit.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solrator.toolkit.x509.Pki;
import com.solrator.toolkit.x509.TestDirectory;
import com.solrator.toolkit.x509.directory.JNDIDirectory;

import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyPair;

import org.junit.Test;

public class LdapProxyServerTest {

  @Test
  public void servesDirectoryAttributesOverHttp() throws Exception {
    KeyPair keys = Pki.rsa();
    X509Certificate ca = Pki.cert("CN=Proxy CA,O=Test", keys.getPublic(), null,
        keys.getPrivate(), true, 10);
    // Binding port 0 makes the system pick a free port. It is released again so the proxy can be
    // configured with it before it starts.
    int port;
    try (ServerSocket probe = new ServerSocket(0)) {
      port = probe.getLocalPort();
    }
    File props = File.createTempFile("ldapproxy", ".properties");
    try (FileWriter w = new FileWriter(props)) {
      w.write("port=" + port + "\nclienthandlers=2\ntimeout=5000\n");
    }
    try (TestDirectory directory = new TestDirectory("o=Test")) {
      directory.add("cn=Proxy CA,o=Test", "cACertificate;binary", ca.getEncoded());
      LdapProxyServer server = new LdapProxyServer(props.getPath(), null);
      LdapProxyServer.setDirectory(new JNDIDirectory("127.0.0.1", directory.port()));
      LdapProxyServer.connectDirectory();
      server.setDaemon(true);
      server.start();
      // start() can return before the proxy listens. This polls up to 100 times, 50 ms apart,
      // about 5 s in all. If the proxy never listens the loop simply ends and the requests below
      // fail.
      for (int i = 0; i < 100; i++) {
        try (Socket listening = new Socket("127.0.0.1", port)) {
          break;
        } catch (ConnectException notYet) {
          Thread.sleep(50);
        }
      }

      String dn = URLEncoder.encode("cn=Proxy CA,o=Test", "UTF-8");
      HttpURLConnection found = get(port, "/?attribute=cACertificate&dn=" + dn);
      assertEquals(200, found.getResponseCode());
      try (InputStream in = found.getInputStream()) {
        assertArrayEquals(ca.getEncoded(), in.readAllBytes());
      }
      // The entry holds only cACertificate, so asking for userCertificate on the same DN must give
      // 404.
      assertEquals(404, get(port, "/?attribute=userCertificate&dn=" + dn).getResponseCode());
      LdapProxyServer.shutdown();
    }
  }

  private static HttpURLConnection get(int port, String path) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path)
        .openConnection();
    // Both timeouts make a stalled proxy fail the test after 5 s rather than hang it.
    c.setConnectTimeout(5000);
    c.setReadTimeout(5000);
    return c;
  }
}
