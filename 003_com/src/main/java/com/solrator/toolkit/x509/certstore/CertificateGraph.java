package com.solrator.toolkit.x509.certstore;

import com.solrator.toolkit.CertificateSet;

import iaik.x509.X509Certificate;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The graph of all known certificates, shared by every certificate store of the process. Each
 * certificate is a node linked to the nodes of its issuers (a link is made only when the issuer's
 * key verifies the certificate) and of its subjects.
 */
public final class CertificateGraph {

  /**
   * Created lazily by Graph() under the class lock; there is one graph per loaded class.
   */
  private static CertificateGraph graph;

  /** Nodes by certificate, in the order they were added. */
  private final Map nodes = new LinkedHashMap();

  private CertificateGraph() {
  }

  /** Returns the graph of the process. */
  public static synchronized CertificateGraph Graph() {
    if (graph == null)
      graph = new CertificateGraph();
    return graph;
  }

  /**
   * Returns the node of a certificate, or null if it is not in the graph. The caller gives it
   * back with release().
   */
  CertificateFormatter getNode(X509Certificate certificate) {
    CertificateFormatter node;
    synchronized (this) {
      node = certificate == null ? null : (CertificateFormatter) nodes.get(certificate);
    }
    if (node != null)
      node.incrementRefCount();
    return node;
  }

  /**
   * Adds a certificate and links it with its issuers and subjects in the graph.
   *
   * @param certificate the certificate
   * @param checkValidity whether a certificate outside its validity period is refused
   * @return whether the certificate is in the graph now
   */
  public boolean addNode(X509Certificate certificate, boolean checkValidity) {
    if (certificate == null)
      return false;
    if (checkValidity) {
      // Checked against the current time; an expired or not-yet-valid certificate is refused
      // without touching the graph.
      Date now = new Date();
      if (certificate.getNotAfter().before(now) || certificate.getNotBefore().after(now))
        return false;
    }
    CertificateFormatter node;
    CertificateFormatter[] others;
    synchronized (this) {
      // A certificate already present counts as added and is not linked again.
      if (nodes.containsKey(certificate))
        return true;
      node = new CertificateFormatter(certificate);
      // The snapshot is taken before the insert, so the new node is never linked to itself, and
      // linking runs outside the lock.
      others = (CertificateFormatter[]) nodes.values().toArray(new CertificateFormatter[0]);
      nodes.put(certificate, node);
    }
    for (int i = 0; i < others.length; i++) {
      X509Certificate other = others[i].certificate;
      // Links are made by comparing issuer and subject names in both directions, e.g. a CA added
      // after its subjects still becomes their issuer.
      if (other.getSubjectDN().equals(certificate.getIssuerDN()))
        node.addIssuer(others[i]);
      if (certificate.getSubjectDN().equals(other.getIssuerDN()))
        others[i].addIssuer(node);
    }
    return true;
  }

  /**
   * Adds a certificate to the graph.
   *
   * @return true if the certificate was not in the graph before
   */
  public boolean addCertificate(X509Certificate certificate) {
    synchronized (this) {
      // Unlike addNode, a certificate already present gives false here.
      if (certificate == null || nodes.containsKey(certificate))
        return false;
    }
    // No validity check here, so expired certificates are accepted.
    return addNode(certificate, false);
  }

  /** Removes a certificate and its links from the graph. */
  public void removeCertificate(X509Certificate certificate) {
    CertificateFormatter node;
    synchronized (this) {
      // The node leaves the map first; its links are then removed outside the lock.
      node = (CertificateFormatter) nodes.remove(certificate);
    }
    if (node != null)
      node.removeNode();
  }

  /** Returns the certificates issued to the given name, or null if there are none. */
  public synchronized CertificateSet find(Principal subject) {
    CertificateSet result = null;
    for (Iterator it = nodes.keySet().iterator(); it.hasNext();) {
      X509Certificate certificate = (X509Certificate) it.next();
      // Linear scan over all certificates; the result follows insertion order.
      if (certificate.getSubjectDN().equals(subject)) {
        if (result == null)
          result = new CertificateSet(new X509Certificate[] { certificate });
        else
          result.addElement(certificate);
      }
    }
    return result;
  }

  /** Returns the nodes whose certificate issued the given certificate. */
  synchronized List getIssuerNodes(X509Certificate certificate) {
    List issuers = new ArrayList();
    for (Iterator it = nodes.values().iterator(); it.hasNext();) {
      CertificateFormatter node = (CertificateFormatter) it.next();
      // Unlike the name match in addNode, an issuer here must also pass the authority key match.
      if (X509Certificate.isIssuer(node.certificate, certificate)
          && node.matchesAuthorityKey(node.certificate, certificate))
        issuers.add(node);
    }
    return issuers;
  }

  /** Returns all certificates of the graph. */
  public synchronized X509Certificate[] getCertificates() {
    // Returns a new array in insertion order; changes to it do not affect the graph.
    return (X509Certificate[]) nodes.keySet().toArray(new X509Certificate[nodes.size()]);
  }
}
