package com.solrator.toolkit.util.net;

import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;
import com.solrator.toolkit.util.LdapURL;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.certstore.CertType;
import com.solrator.toolkit.x509.directory.JNDIDirectory;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;

import java.util.Enumeration;

/**
 * Reads certificate attributes at LDAP URLs: the directory named by the URL's host and port, or
 * the directory of the ValidationInfo when the URL has no host.
 */
public class LDAPConnection {

  private static TraceLog traceLog = TraceLogFactory.getInstance().getTraceLogInstance(
      "com.solrator.toolkit.util.net.LDAPConnection", "LDAPConnection");

  private final ValidationInfo validationInfo;

  public LDAPConnection(ValidationInfo validationInfo) {
    this.validationInfo = validationInfo;
  }

  /**
   * Returns the values of the attribute of the given type at the first of the LDAP URLs that has
   * any, or null.
   */
  public byte[][] getAttributeByType(CertType type, GeneralNames locations) {
    // Locations are tried in order, and the first non-null result wins. Failures are traced and
    // the next location is tried.
    for (Enumeration e = locations.getNames(); e.hasMoreElements();) {
      GeneralName name = (GeneralName) e.nextElement();
      // Only URI names that are LDAP URLs and carry a DN are used.
      if (name.getType() != GeneralName.uniformResourceIdentifier)
        continue;
      String location = name.getName().toString();
      if (!LdapURL.isLdapURL(location))
        continue;
      try {
        LdapURL url = new LdapURL(location);
        if (url.getDN() == null)
          continue;
        LdapDirectory directory = validationInfo.getDirectory();
        JNDIDirectory urlDirectory = null;
        // A URL with a host gets its own connection, with the configured directory's timeouts when
        // that directory is a JNDIDirectory. Without a host, the ValidationInfo's directory is
        // used.
        if (url.getHost() != null) {
          urlDirectory = new JNDIDirectory(url.getHost(), url.getPort());
          if (directory instanceof JNDIDirectory) {
            urlDirectory.setConnectionTimeout(((JNDIDirectory) directory).getConnectionTimeout());
            urlDirectory.setSearchTimeout(((JNDIDirectory) directory).getSearchTimeout());
          }
          directory = urlDirectory;
        }
        if (directory == null)
          continue;
        byte[][] values;
        try {
          values = directory.getAttr(url.getDN().getRFC2253String(),
              type.getDirectoryAttributeName());
        } finally {
          // Only a connection opened here is closed; the ValidationInfo's directory stays open.
          if (urlDirectory != null)
            urlDirectory.close();
        }
        // An empty array counts as a result and ends the search. Only null moves on to the next
        // location.
        if (values != null)
          return values;
      } catch (Exception ex) {
        // Only the exception message is traced, at BASIC.
        traceLog.trace("Reading " + type + " at '" + location + "' failed: " + ex.getMessage());
      }
    }
    return null;
  }
}
