package com.solrator.toolkit.x509;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import java.net.InetAddress;

/** An in-memory LDAP directory on loopback, without schema checking, started by a test. */
public final class TestDirectory implements AutoCloseable {

  public final InMemoryDirectoryServer server;

  public TestDirectory(String baseDN) throws Exception {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
    // Without a schema the server accepts device entries with certificate and CRL attributes and
    // person entries with only a password.
    config.setSchema(null);
    // Port 0 takes a free port; port() reports the one chosen.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
        InetAddress.getLoopbackAddress(), 0, null));
    server = new InMemoryDirectoryServer(config);
    server.startListening();
    // The base entry must exist before any entry below it can be added.
    server.add(new Entry(baseDN, new Attribute("objectClass", "top", "organization")));
  }

  public int port() {
    return server.getListenPort();
  }

  /** Adds an entry with binary attributes, given as pairs of attribute name and value. */
  public void add(String dn, Object... attributes) throws Exception {
    Entry entry = new Entry(dn, new Attribute("objectClass", "top", "device"));
    // An odd count of arguments throws ArrayIndexOutOfBoundsException, and a name that is not a
    // String or a value that is not a byte[] throws ClassCastException.
    for (int i = 0; i < attributes.length; i += 2)
      entry.addAttribute((String) attributes[i], (byte[]) attributes[i + 1]);
    server.add(entry);
  }

  public void close() {
    // Passing true also closes open client connections.
    server.shutDown(true);
  }
}
