/*
 * Looks up certificates in an LDAP directory, either by a distinguished name through the
 * ValidationInfo's LdapDirectory or by an LDAP URL through LDAPConnection. In both paths the CA
 * and user certificate values are decoded one by one with parseCertificates and merged with
 * CertificateSet.joinsets. URL results are remembered per location string while caching is on;
 * name lookups are not cached.
 */
package com.solrator.toolkit.x509.certstore;

import com.solrator.toolkit.CertificateSet;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.util.LdapURL;
import com.solrator.toolkit.util.net.LDAPConnection;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509Certificate;

import java.security.Principal;
import java.util.HashMap;

import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.TimeLimitExceededException;

class LdapCertStore extends CertificateStore
{
  static final boolean debug = false;
  private HashMap resultCache = new HashMap();

  private ValidationInfo validationInfo = null;

  private boolean cacheEnabled = true;

  public CertificateSet findCerts(Principal principal)
    throws CertificationException
  {
    CertificateSet result = null;

    CertificateSet userCerts = null;
    try
    {
      // Returns null when no directory is configured; the principal must be an iaik Name, since it
      // is cast to one to build the RFC 2253 string.
      LdapDirectory directory = this.validationInfo.getDirectory();

      if (directory == null) {
        return null;
      }

      CertificateSet caCerts = new CertificateSet();
      byte[][] values = null;
      userCerts = new CertificateSet();

      values = directory.getAttr(((Name)principal).getRFC2253String(), "cACertificate");

      if (values != null) {
        // If no value decodes, parseCertificates returns null, which replaces the empty set
        // created above.
        caCerts = parseCertificates(values);
      }

      values = directory.getAttr(((Name)principal).getRFC2253String(), "userCertificate");

      if (values != null) {
        userCerts = parseCertificates(values);
      }

      result = CertificateSet.joinsets(caCerts, userCerts);
    }
    catch (RFC2253NameParserException e)
    {
    }
    catch (NamingException e)
    {
      if ((e instanceof TimeLimitExceededException) || (e instanceof CommunicationException))
      {
        throw new CertificationException("Could not find certificates due to a Directory communication error", e);
      }

    }
    catch (ClassNotFoundException e)
    {
    }

    return result;
  }

  LdapCertStore(ValidationInfo validationInfo)
  {
    if (validationInfo == null) {
      throw new NullPointerException();
    }
    this.validationInfo = validationInfo;
  }

  public CertificateSet findCerts(GeneralName name)
    throws CertificationException
  {
    byte[][] values = null;

    CertificateSet caCerts = null;

    CertificateSet userCerts = null;

    // Type 4 is a directoryName and type 6 a uniformResourceIdentifier in the X.509 GeneralName
    // numbering; every other type returns null.
    switch (name.getType())
    {
    case 4:
      return findCerts((Principal)name.getName());
    case 6:
      String location = name.getName().toString();

      if (LdapURL.isLdapURL(location))
      {
        LdapURL ldapUrl;
        try {
          ldapUrl = new LdapURL(location);

          // The cache is consulted only after the location parses as an LdapURL, so a malformed
          // location throws even if it was seen before.
          if (this.resultCache.containsKey(location))
          {
            traceLog.trace("This URL has already been searched... ");
            return (CertificateSet)this.resultCache.get(location);
          }
        } catch (Exception e) {
          throw new CertificationException("LDAP URL contains an incorrect format: " + location);
        }

        String attributes = ldapUrl.getAttributes();
        caCerts = null;
        userCerts = null;

        LDAPConnection ldapConnection = new LDAPConnection(this.validationInfo);

        // Each type is fetched only if its directory attribute name occurs as a substring of the
        // URL's attribute list; a URL naming neither gives joinsets two null sets.
        if (attributes.indexOf(CertType.CACERT.getDirectoryAttributeName()) != -1)
        {
          values = ldapConnection.getAttributeByType(CertType.CACERT, new GeneralNames(name));

          if (values != null) {
            caCerts = parseCertificates(values);
          }
        }

        if (attributes.indexOf(CertType.USERCERT.getDirectoryAttributeName()) != -1)
        {
          values = ldapConnection.getAttributeByType(CertType.USERCERT, new GeneralNames(name));

          if (values != null) {
            userCerts = parseCertificates(values);
          }
        }
        CertificateSet result = CertificateSet.joinsets(caCerts, userCerts);

        // Keys are the raw location strings, so URLs that differ only in spelling or letter case
        // are fetched separately.
        if (this.cacheEnabled) {
          this.resultCache.put(location, result);
        }
        return result;
      }break;
    default:
      break;
    }
    return null;
  }

  /**
   * Undecodable data is traced and gives null rather than an exception.
   */
  private X509Certificate parseCertificate(byte[] data)
  {
    X509Certificate certificate = null;

    if (data == null) {
      traceLog.trace("Cannot parse response because no data was provided");
      return null;
    }
    try {
      certificate = new X509Certificate(data);
    }
    catch (Exception e) {
      traceLog.trace("Data does not represent an X.509 Certificate.  " + e.getMessage());
    }

    return certificate;
  }

  private CertificateSet parseCertificates(byte[][] values)
  {
    if (values == null)
      return null;
    CertificateSet certificateSet = null;

    X509Certificate certificate = null;

    // Entries that fail to decode are skipped; the set is created with the first good certificate,
    // so an empty array or all-bad values give null.
    for (int i = 0; i < values.length; i++)
    {
      certificate = parseCertificate(values[i]);

      if (certificate != null)
        if (certificateSet != null)
        {
          certificateSet.addElement(certificate);
        } else
          certificateSet = new CertificateSet(new X509Certificate[] { certificate });
    }
    return certificateSet;
  }

  public void clearCache()
  {
    this.resultCache.clear();
  }

  public void useCache(boolean enabled)
  {
    this.cacheEnabled = enabled;
  }
}
