package iaik.security.ssl;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.SubjectAltName;

import java.util.Enumeration;
import java.util.Vector;

class CertificateNames {

  private CertificateNames() {
  }

  /**
   * The EMPTY_NAMES array.
   */
  private final static String[] EMPTY_NAMES = new String[0];

  /**
   * Get the names from the server certificate, that can be used to check
   * access to this host name. The names are collected as follows:
   * <UL>
   * <LI>the DNS names of a SubjectAltName extension
   * <LI>the value of a Netscape Server Name extension
   * <LI>the CommonName values of the subject DName
   * <LI>if an error occurs, the names collected so far are returned
   * </UL>
   * @return an array of strings containing host names that this certificate
   *         can be used for.
   * @see iaik.x509.extensions.SubjectAltName
   * @see iaik.x509.extensions.netscape.NetscapeSSLServerName
   */
  static String[] getCertificateNames(X509Certificate serverCert) {
    // The order of the result is SubjectAltName DNS names, then the server name extension, then
    // CommonNames. Duplicates are kept.
    Vector nameVector = new Vector();

    try {
      SubjectAltName altName =
        (SubjectAltName) serverCert.getExtension(SubjectAltName.oid);

      if (altName != null) {
        Enumeration names = altName.getGeneralNames().getNames();
        while (names.hasMoreElements()) {
          GeneralName name = (GeneralName) names.nextElement();
          int type = name.getType();

          // Only GeneralName type 2 entries (DNS names) are used; other entries are skipped.
          if (type == GeneralName.dNSName) {
            nameVector.addElement(name.getName().toString());
          }
        }
      }

      iaik.x509.extensions.netscape.NetscapeSSLServerName nssn =
        (iaik.x509.extensions.netscape.NetscapeSSLServerName)
        serverCert.getExtension(iaik.x509.extensions.netscape.
                                NetscapeSSLServerName.oid);
      if (nssn != null) {
        nameVector.addElement(nssn.getSSLServerName());
      }

      // This cast assumes the subject is an iaik Name; otherwise the exception is caught, and the
      // names found so far are returned.
      Name sn = (Name) serverCert.getSubjectDN();
      Object[] cnArray = sn.getRDNValues(ObjectID.commonName);
      if (cnArray != null) {
        for (int i = 0; i < cnArray.length; i++) {
          nameVector.addElement(cnArray[i].toString());
        }
      }
    }
    catch (Exception e) {
    }

    // If nothing is found, the result is an empty array, never null.
    String[] names = new String[nameVector.size()];
    nameVector.copyInto(names);
    return names;
  }

}
