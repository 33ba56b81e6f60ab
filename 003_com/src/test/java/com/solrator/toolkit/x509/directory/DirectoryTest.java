package com.solrator.toolkit.x509.directory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.x509.Pki;
import com.solrator.toolkit.x509.TestDirectory;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

import org.junit.Test;

public class DirectoryTest {

  @Test
  public void readsAttributesFromTheDirectory() throws Exception {
    KeyPair keys = Pki.rsa();
    X509Certificate ca = Pki.cert("CN=Dir CA,O=Test", keys.getPublic(), null, keys.getPrivate(),
        true, 10);
    X509CRL crl = Pki.crl(ca, keys.getPrivate(), ca);
    try (TestDirectory directory = new TestDirectory("o=Test")) {
      directory.add("cn=Dir CA,o=Test", "cACertificate;binary", ca.getEncoded(),
          "certificateRevocationList;binary", crl.getEncoded());
      JNDIDirectory jndi = new JNDIDirectory("127.0.0.1", directory.port());
      jndi.setSearchTimeout(5000);
      assertArrayEquals(ca.getEncoded(), jndi.getAttr("cn=Dir CA,o=Test", "cACertificate")[0]);
      assertNull(jndi.getAttr("cn=Dir CA,o=Test", "userCertificate"));
      assertEquals(crl, jndi.getCRLs("cn=Dir CA,o=Test", false)[0]);
      assertArrayEquals(ca.getEncoded(),
          jndi.Search("o=Test", "(cn=Dir CA)", "cACertificate")[0]);

      // The first of the directories of the ini file that answers is used.
      IniFile ini = new IniFile(new ByteArrayInputStream(("[Entrust Settings]\nServer=127.0.0.1+1,"
          + "127.0.0.1+" + directory.port() + "\n[Directory Connection Settings]\n"
          + "DirectoryConnectTimeLimit=250\n").getBytes("US-ASCII")));
      MultipleDirectories directories = new MultipleDirectories(ini);
      assertEquals("ldap://127.0.0.1:" + directory.port(),
          ((JNDIDirectory) directories.getDirectory()).getURL());
      assertArrayEquals(ca.getEncoded(),
          directories.getAttr("cn=Dir CA,o=Test", "cACertificate")[0]);
      jndi.close();

      // An authenticated bind as a directory user, refused with a wrong password.
      directory.server.add("dn: cn=Reader,o=Test", "objectClass: person", "userPassword: secret");
      jndi.setAuthentication("cn=Reader,o=Test", null, new SecureStringBuffer("secret".toCharArray()));
      jndi.connect();
      assertArrayEquals(ca.getEncoded(), jndi.getAttr("cn=Dir CA,o=Test", "cACertificate")[0]);
      jndi.close();
      // the same bind with the password given as plain text
      jndi.setAuthentication("cn=Reader,o=Test", "secret", null);
      jndi.connect();
      assertArrayEquals(ca.getEncoded(), jndi.getAttr("cn=Dir CA,o=Test", "cACertificate")[0]);
      jndi.close();
      jndi.setAuthentication("cn=Reader,o=Test", null, new SecureStringBuffer("wrong".toCharArray()));
      try {
        jndi.connect();
        fail("bound with a wrong password");
      } catch (AuthenticationException expected) {
      }
    }
  }

  @Test
  public void takesTheTimeLimitsOfTheIniFileInSeconds() throws Exception {
    try (TestDirectory directory = new TestDirectory("o=Test")) {
      IniFile ini = new IniFile(new ByteArrayInputStream(("[Entrust Settings]\nServer=127.0.0.1+1,"
          + "127.0.0.1+" + directory.port() + "\n[Directory Connection Settings]\n"
          + "DirectoryOperationTimeLimit=5\n").getBytes("US-ASCII")));
      JNDIDirectory jndi = (JNDIDirectory) new MultipleDirectories(ini).getDirectory();
      assertEquals(30000, jndi.getConnectionTimeout());
      assertEquals(5000, jndi.getSearchTimeout());
      jndi.close();
    }
  }

  /** A directory made from a DirContext, which has no URL, is attached as a referred directory. */
  @Test
  public void attachesADirectoryMadeFromAContext() throws Exception {
    try (TestDirectory directory = new TestDirectory("o=Test")) {
      Hashtable env = new Hashtable();
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
      env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:" + directory.port());
      JNDIDirectory referred = new JNDIDirectory(new InitialDirContext(env));
      new JNDIDirectory("127.0.0.1", 389).attachReferredDirectory(referred);
      referred.close();
    }
  }
}
