package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.util.LdapURL;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.directory.JNDIDirectory;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509CRL;

import java.security.cert.CRLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.TimeLimitExceededException;

/**
 * LDAP directory based revocation store. CRLs are retrieved from the User's directory, or from a directory named by
 * an LDAP URL distribution point. Directory searches that locate no CRLs are remembered and not repeated until the
 * invalid search timeout (10 seconds by default) has elapsed.
 */
public final class DirectoryCRLRS extends RevocationStore {

  /**
   * 10,000 ms, which is 10 seconds.
   */
  public final static int DEFAULT_INVALID_SEARCH_TIMEOUT = 10 * 1000;

  // logger method
  final String getLoggerName() {
    return "DirectoryCRLRS";
  }

  /**
   * Key is host/DN/attribute, and the value is the time in ms of the last search under that key
   * that found no usable CRL.
   */
  private Map invalidSearchTimes = new HashMap();
  /**
   * Key is host:port, and the value is a JNDIDirectory built from an LDAP URL. It is reused across
   * lookups while it stays available.
   */
  private Map directoryCache = new HashMap();
  private int invalidSearchTimeout = DEFAULT_INVALID_SEARCH_TIMEOUT;

  /**
   * Constructor
   * 
   * @param validationInfo
   *          ValidationInfo settings
   */
  public DirectoryCRLRS(ValidationInfo validationInfo) {
    super(validationInfo);
  }

  /**
   * Get the invalid search timeout, in milliseconds - a directory search that located no properly formatted CRLs is
   * not repeated until this amount of time has elapsed.
   * 
   * @return the amount of time (in milliseconds) for which an invalid directory search is remembered
   */
  public int getInvalidSearchTimeout() {
    return invalidSearchTimeout;
  }

  /**
   * Set the invalid search timeout, in milliseconds - a directory search that located no properly formatted CRLs is
   * not repeated until this amount of time has elapsed.
   * 
   * @param invalidSearchTimeout
   *          the amount of time (in milliseconds) for which an invalid directory search is remembered, negative values
   *          are set to 0
   */
  public void setInvalidSearchTimeout(int invalidSearchTimeout) {
    // Zero effectively stops remembering invalid searches, since a search is skipped only while
    // now < time + timeout.
    if (invalidSearchTimeout < 0) {
      this.invalidSearchTimeout = 0;
    }
    else {
      this.invalidSearchTimeout = invalidSearchTimeout;
    }
  }

  // methods from RevocationStore
  // *************************************

  protected GeneralName getCrlsByType(Collection certs, CRLType crlType, GeneralNames dpNames) {

    LdapDirectory currDirectory = m_validationInfo.getDirectory();

    GeneralName retval = null;

    // Without a user directory nothing is searched, not even LDAP URL points that name their own
    // host.
    if (currDirectory == null) {
      if (tracer.isBasicTraceEnabled()) {
        log("No Directory (user is offline); Directory based revocation store will not be searched for CRLs");
      }
      return null;
    }

    Enumeration genNmEnum = dpNames.getNames();
    boolean found = false;
    GeneralName genName = null;
    String dpAsString = null;
    String host = null;
    LdapDirectory dirToUse = null;
    while (genNmEnum.hasMoreElements()) {
      host = null;
      // by default, use user's directory object
      dirToUse = currDirectory;
      genName = (GeneralName) genNmEnum.nextElement();
      dpAsString = null;
      // directory name cases
      if (genName.getType() == GeneralName.directoryName) {
        log("Searching under CRL Distribution point name '" + genName + "'");
        dpAsString = toDnString((Name) genName.getName());
      }
      else if (genName.getType() == GeneralName.uniformResourceIdentifier) {
        String str = genName.getName().toString();
        // Non-LDAP URIs and other name types are skipped by this store.
        if (!LdapURL.isLdapURL(str)) {
          continue;
        }
        log("Searching under CRL Distribution point name '" + genName + "'");
        LdapURL ldapURL = null;
        try {
          ldapURL = new LdapURL(str);
        }
        catch (Exception ex) {
          if (tracer.isFineTraceEnabled()) {
            log("LDAP URL is improperly formatted '" + str + "'; aborting search under this CRL distribution point name", ex);
          }
          continue;
        }
        if (tracer.isBasicTraceEnabled()) {
          log("CRL Distribution point name represents an LDAP URL '" + str + "'");
        }
        Name realName = ldapURL.getDN();
        if (realName == null) {
          if (tracer.isFineTraceEnabled()) {
            log("LDAP URL does not contain a distinguished name (distribution point name); aborting search under "
                + "this CRL distribution point name");
          }
          continue;
        }
        dpAsString = toDnString(realName);
        boolean canCreateInternalDirectory = true;
        try {
          // If any link in this settings chain is missing, the default of true is kept.
          canCreateInternalDirectory = m_validationInfo.getClientSettings().getUser().getUserConfigSettings()
              .isRSInternalDirCreateEnabled();
        }
        catch (NullPointerException nulExp) {
          // settings not available; keep the default
        }
        //only uses a URL directory if the URL has a host and creating such directories is enabled
        if ( (ldapURL.getHost() != null) && (canCreateInternalDirectory)) {
          host = ldapURL.getHost() + ":" + ldapURL.getPort();
          synchronized (directoryCache) {
            // A cached directory is reused only while isAvailable reports true. Otherwise a new
            // one replaces it under the same host:port key.
            if (directoryCache.containsKey(host) && ((LdapDirectory) directoryCache.get(host)).isAvailable()) {
              dirToUse = (LdapDirectory) directoryCache.get(host);
            }
            else {
              JNDIDirectory newDir = new JNDIDirectory(ldapURL.getHost(), ldapURL.getPort());
              if (!newDir.isAvailable()) {
                if (tracer.isFineTraceEnabled()) {
                  log("LDAP URL references a Directory that is not available");
                }
                // An unreachable URL host skips this name entirely and does not fall back to the
                // user's directory.
                continue;
              }
              directoryCache.put(ldapURL.getHost() + ":" + ldapURL.getPort(), newDir);
              // The new directory takes its connection and search timeouts from the user's
              // directory when that is a JNDIDirectory. Otherwise it keeps its own defaults.
              if (dirToUse instanceof JNDIDirectory) {
                try {
                  JNDIDirectory jnDir = (JNDIDirectory) dirToUse;
                  newDir.setConnectionTimeout(jnDir.getConnectionTimeout());
                  newDir.setSearchTimeout(jnDir.getSearchTimeout());
                }
                catch (ClassCastException classEx) {
                  // timeouts are not copied
                }
              }
              dirToUse = newDir;
            }
          }
        }
      }
      else {
        continue;
      }

      // search for CRLs at the current distribution point
      found = searchDirectory(certs, crlType, dirToUse, host, dpAsString);
      if (found) {
        retval = genName;
        break;
      }
      // otherwise fall back to CRLType.FULL_CRL, unless it uses the same directory attribute that was just searched
      else if (!crlType.getDirectoryAttributeName().equals(CRLType.FULL_CRL.getDirectoryAttributeName())) {
        // Runs only when the first search found nothing. Both searches use the invalid-search
        // memory, each under its own attribute key.
        if (searchDirectory(certs, CRLType.FULL_CRL, dirToUse, host, dpAsString)) {
          retval = genName;
          break;
        }
      }
    }
    return retval;
  }

  // our name (for logging purposes)
  protected String getName() {
    return "LDAP Directory revocation store";
  }

  // search for CRLs and add them to the collection;
  // returns true if at least one properly formatted CRL was found
  private boolean searchDirectory(Collection certs, CRLType crlType, LdapDirectory directory, String host, String dnAsString) {
    // host is null for the user's directory, so its keys start with "null/" and stay apart from
    // keys for a URL host.
    String key = host + "/" + dnAsString + "/" + crlType.getDirectoryAttributeName();
    synchronized (invalidSearchTimes) {
      if (!invalidSearchTimes.isEmpty()) {
        Long time = (Long) invalidSearchTimes.get(key);
        if (time != null) { // we found an entry for the same search parameters
          if (System.currentTimeMillis() < (time.longValue() + invalidSearchTimeout)) {
            if (tracer.isBasicTraceEnabled()) {
              log("Not proceeding with known invalid directory search DN = '" + dnAsString + "', attribute = '"
                  + crlType + "'");
            }
            return false; // the same search was found invalid and the timeout has not expired
          }
          else {
            // Expired entries are removed only when the same search is tried again; until then
            // they stay in the map.
            invalidSearchTimes.remove(key); // if we reach here, the current entry expired
          }
        }
      }
    }
    if (tracer.isBasicTraceEnabled()) {
      log("Retrieving CRLs from the Directory at DN = '" + dnAsString + "', attribute = '" + crlType.getDirectoryAttributeName()
          + "'");
    }
    byte[][] results = null;
    try {
      results = directory.getAttr(dnAsString, crlType.getDirectoryAttributeName());
    }
    catch (NamingException ex) {
      if (ex instanceof TimeLimitExceededException) {
        if (tracer.isBasicTraceEnabled()) {
          log("Could not retrieve CRLs due to a Directory timeout", ex);
        }
      }
      else if (ex instanceof CommunicationException) {
        if (tracer.isBasicTraceEnabled()) {
          log("Could not retrieve CRLs due to an error communicating with the Directory", ex);
        }
      }
      else if (tracer.isBasicTraceEnabled()) {
        log("Directory search failed", ex);
      }
    }
    // A failed lookup leaves results null, so directory errors, including timeouts, are also
    // remembered as invalid searches.
    boolean found = false;
    int len = 0;
    if (results != null) {
      len = results.length;
    }
    X509CRL crl = null;
    for (int i = 0; i < len; i++) {
      if (results[i] == null) {
        continue;
      }
      try {
        crl = new X509CRL(results[i]);
      }
      catch (CRLException ex) {
        if (tracer.isBasicTraceEnabled()) {
          log("Invalid CRL structure found in Directory", ex);
        }
        continue;
      }
      // at least one of the CRLs was properly formatted
      certs.add(new CRLHolder(crl));
      found = true;
    }
    // no properly formatted CRLs were found, this is an invalid directory search
    if (!found) {
      synchronized (invalidSearchTimes) {
        invalidSearchTimes.put(key, new Long(System.currentTimeMillis()));
      }
      if (tracer.isBasicTraceEnabled()) {
        log("This directory search DN = '" + dnAsString + "', attribute '" + crlType
            + "' did not locate any properly formatted CRLs; considering this an invalid directory search");
      }
    }
    return found;
  }

  // trys to get the RFC 2253 String version of a Name and falls back to getName() if it 
  // cannot be retrieved as an RFC
  private static String toDnString(Name aName) {

    try {
      return aName.getRFC2253String();
    }
    catch (RFC2253NameParserException ex) {
      return aName.getName();
    }
  }
}
