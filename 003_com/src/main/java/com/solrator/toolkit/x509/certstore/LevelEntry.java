package com.solrator.toolkit.x509.certstore;

/**
 * A node of the graph with its distance (level) to the node a LevelTracker belongs to.
 */
class LevelEntry {

  CertificateFormatter node;
  /**
   * Number of links between this node and the tracker's node.
   */
  int level;

  LevelEntry(CertificateFormatter node, int level) {
    this.node = node;
    this.level = level;
  }
}
