package com.solrator.toolkit;

import iaik.x509.X509Certificate;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A set of X.509 certificates, kept in the order they were added. A certificate equal to one
 * already in the set is not added again; anything that is not an iaik.x509.X509Certificate is
 * refused with a ClassCastException.
 */
public class CertificateSet {

  private final Vector certificates = new Vector();

  /**
   * Creates an empty set.
   *
   * @exception ClassNotFoundException if the certificate class cannot be loaded
   */
  public CertificateSet() throws ClassNotFoundException {
    Class.forName("iaik.x509.X509Certificate");
  }

  /** Creates a set holding the given certificates. */
  public CertificateSet(X509Certificate[] certificates) {
    if (certificates != null)
      for (int i = 0; i < certificates.length; i++)
        addElement(certificates[i]);
  }

  /** Creates a copy of the given set. */
  public CertificateSet(CertificateSet set) {
    if (set != null)
      this.certificates.addAll(set.certificates);
  }

  public synchronized void addElement(X509Certificate certificate) {
    if (certificate != null && !certificates.contains(certificate))
      certificates.addElement(certificate);
  }

  public void addElement(Object certificate) throws ClassCastException {
    addElement((X509Certificate) certificate);
  }

  public synchronized X509Certificate[] getCertificates() {
    return (X509Certificate[]) certificates.toArray(new X509Certificate[certificates.size()]);
  }

  public synchronized Enumeration elements() {
    return ((Vector) certificates.clone()).elements();
  }

  public int size() {
    return certificates.size();
  }

  public void removeAll() {
    certificates.removeAllElements();
  }

  /** Returns a new set with the certificates of this set and of the given one. */
  public CertificateSet union(CertificateSet other) {
    CertificateSet result = new CertificateSet(this);
    if (other != null)
      for (Enumeration e = other.elements(); e.hasMoreElements();)
        result.addElement((X509Certificate) e.nextElement());
    return result;
  }

  /** Joins two sets, either of which may be null; null only when both are. */
  public static CertificateSet joinsets(CertificateSet a, CertificateSet b) {
    if (a == null)
      return b;
    if (b == null)
      return a;
    return a.union(b);
  }
}
