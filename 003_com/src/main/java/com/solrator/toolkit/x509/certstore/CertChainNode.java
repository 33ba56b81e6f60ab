/*
 * Holds one link of a singly linked list of certificate groups: each node pairs a Name with the
 * certificates found for it, and the successor reference lets callers walk the list.
 */
package com.solrator.toolkit.x509.certstore;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

class CertChainNode
{
  private Name name;
  private X509Certificate[] certs;
  private CertChainNode successor;
  private final ArchiveCertCache cache;

  public CertChainNode(ArchiveCertCache cache, Name name, X509Certificate[] certs)
  {
    this.name = null;
    this.certs = null;

    this.successor = null;
    this.name = name;
    this.certs = certs;
    this.cache = cache;
  }

  public Name getName() {
    return this.name;
  }

  public X509Certificate[] getCerts() {
    return this.certs;
  }

  public void setName(Name name) {
    this.name = name;
  }

  public void setCerts(X509Certificate[] certs) {
    this.certs = certs;
  }

  public void setSuccessor(CertChainNode successor) {
    this.successor = successor;
  }

  /**
   * Returns null at the end of the list, so a walk ends when next() yields null.
   */
  public CertChainNode next() {
    return this.successor;
  }
}
