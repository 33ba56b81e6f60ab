package com.solrator.toolkit.x509.certstore;

import com.solrator.toolkit.CertificateSet;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.security.Principal;

/**
 * An archive of certificates kept by name, searched like any other certificate store, for use
 * when the directory cannot be reached. The entries are a list of CertChainNodes.
 */
public final class ArchiveCertCache extends CertificateStore {

  private CertChainNode first;

  /** Adds certificates under a name; certificates already held for that name are replaced. */
  public synchronized void addCertificates(Name name, X509Certificate[] certificates) {
    // Linear search comparing names with equals; each name occurs at most once, because a known
    // name is replaced here.
    for (CertChainNode node = first; node != null; node = node.next()) {
      if (node.getName().equals(name)) {
        node.setCerts(certificates);
        return;
      }
    }
    // New names go to the head of the list, so the most recently added name is found first.
    CertChainNode node = new CertChainNode(this, name, certificates);
    node.setSuccessor(first);
    first = node;
  }

  public synchronized CertificateSet findCerts(Principal principal) {
    for (CertChainNode node = first; node != null; node = node.next()) {
      // A name stored with null certificates gives null; otherwise each call gets a new
      // CertificateSet.
      if (node.getName().equals(principal))
        return node.getCerts() == null ? null : new CertificateSet(node.getCerts());
    }
    return null;
  }

  public CertificateSet findCerts(GeneralName name) {
    // Only directory names are held, so URLs and other kinds of names never match.
    if (name.getType() != GeneralName.directoryName)
      return null;
    return findCerts((Principal) name.getName());
  }
}
