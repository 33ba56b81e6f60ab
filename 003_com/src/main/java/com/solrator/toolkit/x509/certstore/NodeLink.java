/*
 * Carries one reachability entry, a target node and its distance, through the CertificateFormatter
 * notify calls, which rewrite distance at each step up.
 */
package com.solrator.toolkit.x509.certstore;

class NodeLink {
  CertificateFormatter node = null;
  int distance = 0;
  /**
   * When false, the receiving node recomputes distance with findChain2 before it registers the
   * link.
   */
  boolean needsCheck = true;
    private final CertificateFormatter outer;

  NodeLink(CertificateFormatter outer, CertificateFormatter node, int distance) {
    this.outer = outer;
        this.node = node;
    this.distance = distance;
  }

  /**
    shallow copy
  */
  NodeLink(CertificateFormatter outer, NodeLink prototype) {
      this.outer = outer;
    node = prototype.node;
    distance = prototype.distance;
    needsCheck = prototype.needsCheck;
  }
}
