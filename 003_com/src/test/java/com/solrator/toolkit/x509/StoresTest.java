package com.solrator.toolkit.x509;

import static org.junit.Assert.assertArrayEquals;

import com.solrator.toolkit.x509.directory.JNDIDirectory;
import com.sun.net.httpserver.HttpServer;

import iaik.x509.X509Certificate;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.Test;

public class StoresTest {

  @Test
  public void findsIssuersInTheDirectoryAndAtHttpLocations() throws Exception {
    // Both CAs are made from caKeys, so each EE signature verifies under either CA key; the chains
    // below differ only in where each CA certificate is found.
    KeyPair rootKeys = Pki.rsa(), caKeys = Pki.rsa(), eeKeys = Pki.rsa();
    X509Certificate root = Pki.cert("CN=Stores Root,O=Test", rootKeys.getPublic(), null,
        rootKeys.getPrivate(), true, 10);
    X509Certificate ldapCa = Pki.cert("CN=Ldap CA,O=Test", caKeys.getPublic(), root,
        rootKeys.getPrivate(), true, 10);
    X509Certificate httpCa = Pki.cert("CN=Http CA,O=Test", caKeys.getPublic(), root,
        rootKeys.getPrivate(), true, 10);
    X509Certificate ldapEe = Pki.cert("CN=Dora,O=Test", eeKeys.getPublic(), ldapCa,
        caKeys.getPrivate(), false, 10);

    // Port 0 binds any free loopback port, and a backlog of 0 takes the system default.
    HttpServer http = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    byte[] body = httpCa.getEncoded();
    // The encoding is taken before the handler, so every request gets the same bytes and the
    // declared length matches them.
    http.createContext("/ca.cer", exchange -> {
      exchange.sendResponseHeaders(200, body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      // Closing the body stream ends the exchange.
      out.close();
    });
    http.start();
    try (TestDirectory directory = new TestDirectory("o=Test")) {
      directory.add("cn=Ldap CA,o=Test", "cACertificate;binary", ldapCa.getEncoded());
      JNDIDirectory jndi = new JNDIDirectory("127.0.0.1", directory.port());

      // The CA certificate is only in the directory (LdapCertStore).
      CertVerifier online = new CertVerifier(root, jndi, null);
      // Chains are expected root first and end entity last.
      assertArrayEquals(new X509Certificate[] { root, ldapCa, ldapEe }, online.validate(ldapEe));

      // The CA certificate is only at the caIssuers location of the certificate (HTTPCS).
      String location = "http://127.0.0.1:" + http.getAddress().getPort() + "/ca.cer";
      X509Certificate httpEe = Pki.cert("CN=Hank,O=Test", eeKeys.getPublic(), httpCa,
          caKeys.getPrivate(), false, 10, Extension.authorityInfoAccess,
          new AuthorityInformationAccess(AccessDescription.id_ad_caIssuers,
              new GeneralName(GeneralName.uniformResourceIdentifier, location)));
      // This verifier has no directory, so httpCa is reachable only through the caIssuers URL in
      // httpEe.
      CertVerifier offline = new CertVerifier(root, null, null);
      assertArrayEquals(new X509Certificate[] { root, httpCa, httpEe }, offline.validate(httpEe));

      // The caIssuers location is an LDAP URL (LdapCertStore).
      X509Certificate urlCa = Pki.cert("CN=Url CA,O=Test", caKeys.getPublic(), root,
          rootKeys.getPrivate(), true, 10);
      // urlCa is only in the directory, and the offline verifier reaches it only through the LDAP
      // URL in urlEe.
      directory.add("cn=Url CA,o=Test", "cACertificate;binary", urlCa.getEncoded());
      X509Certificate urlEe = Pki.cert("CN=Ursula,O=Test", eeKeys.getPublic(), urlCa,
          caKeys.getPrivate(), false, 10, Extension.authorityInfoAccess,
          new AuthorityInformationAccess(AccessDescription.id_ad_caIssuers,
              new GeneralName(GeneralName.uniformResourceIdentifier, "ldap://127.0.0.1:"
                  + directory.port() + "/cn=Url%20CA,o=Test?cACertificate")));
      assertArrayEquals(new X509Certificate[] { root, urlCa, urlEe }, offline.validate(urlEe));
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      http.stop(0);
    }
  }
}
