package com.solrator.toolkit.x509;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.naming.NamingException;

/**
 * A read-only LDAP directory as the toolkit uses it: attribute values of an entry, availability,
 * and the credentials of the client.
 */
public interface LdapDirectory {

  /**
   * Returns the values of an attribute of an entry, or null if it has none.
   *
   * @param entryName the distinguished name of the entry, as an RFC 2253 string
   * @param attributeName the attribute name
   */
  byte[][] getAttr(String entryName, String attributeName) throws NamingException;

  /** Returns whether the directory can be reached, connecting if needed. */
  boolean isAvailable();

  /** Sets the certificates and key the client authenticates with. */
  void setClientCredentials(X509Certificate certificate, X509Certificate caCertificate,
      PrivateKey privateKey);
}
