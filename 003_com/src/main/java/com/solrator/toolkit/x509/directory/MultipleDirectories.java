package com.solrator.toolkit.x509.directory;

import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.x509.LdapDirectory;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

/**
 * The directories of the Server entry of the [Entrust Settings] section of an ini file, a
 * comma-separated list of &lt;host&gt;+&lt;port&gt;. Operations go to the first directory that
 * is available, in the listed order.
 */
public class MultipleDirectories implements LdapDirectory {

  private final List directories = new ArrayList();

  public MultipleDirectories(IniFile ini) throws ParseException {
    String servers = ini.getString("Entrust Settings", "Server");
    // Both time limits are given in seconds in the ini file, default 30, and kept in milliseconds,
    // so 30 becomes 30000.
    int connectTimeout = ini.getInt("Directory Connection Settings", "DirectoryConnectTimeLimit",
        30) * 1000;
    int searchTimeout = ini.getInt("Directory Connection Settings",
        "DirectoryOperationTimeLimit", 30) * 1000;
    // Start of the current entry in the Server string, used as the ParseException position.
    int offset = 0;
    String[] entries = servers.split(",");
    for (int i = 0; i < entries.length; i++) {
      String entry = entries[i].trim();
      int plus = entry.indexOf('+');
      // No '+' (-1) or an empty host ('+' at 0) is rejected, and one bad entry fails the whole
      // list.
      if (plus <= 0)
        throw new ParseException("'<host>+<port>' expected in Directory Address '" + entry + "'",
            offset);
      int port;
      try {
        port = Integer.parseInt(entry.substring(plus + 1).trim());
      } catch (NumberFormatException e) {
        throw new ParseException("'<Port>' must represent an integer", offset + plus + 1);
      }
      JNDIDirectory directory = new JNDIDirectory(entry.substring(0, plus).trim(), port);
      directory.setConnectionTimeout(connectTimeout);
      directory.setSearchTimeout(searchTimeout);
      directories.add(directory);
      // Adds one for the comma that split removed, e.g. in "a+389,b+636" the second entry starts
      // at 6.
      offset += entries[i].length() + 1;
    }
  }

  /** Returns the first available directory, or null if none is. */
  public LdapDirectory getDirectory() {
    // Tried in the listed order; since isAvailable may connect, each unreachable directory can
    // delay reaching the next one.
    for (int i = 0; i < directories.size(); i++) {
      LdapDirectory directory = (LdapDirectory) directories.get(i);
      if (directory.isAvailable())
        return directory;
    }
    return null;
  }

  public byte[][] getAttr(String entryName, String attributeName) throws NamingException {
    LdapDirectory directory = getDirectory();
    // Reported as a CommunicationException so callers such as CACrossCertCS treat it as a
    // communication error rather than a missing entry.
    if (directory == null)
      throw new javax.naming.CommunicationException("No Directory is available");
    return directory.getAttr(entryName, attributeName);
  }

  public boolean isAvailable() {
    // Probes the directories, so every call may try to connect.
    return getDirectory() != null;
  }

  public void setClientCredentials(X509Certificate certificate, X509Certificate caCertificate,
      PrivateKey privateKey) {
    // Every directory gets the credentials, not only the available one, so a later failover can
    // authenticate.
    for (int i = 0; i < directories.size(); i++)
      ((LdapDirectory) directories.get(i)).setClientCredentials(certificate, caCertificate,
          privateKey);
  }
}
