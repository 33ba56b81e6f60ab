package com.solrator.toolkit.x509.certstore;

import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.RevocationException;
import com.solrator.toolkit.tracing.TraceLevel;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.utils.CryptoUtils;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.TimeLimitExceededException;

/**
  internal class - the building block for the graph
  represents a node in a doubly-linked digraph with cycles
  client callers need hold no locks (ownership) on a graph node to access it.
*/
class CertificateFormatter {
  
  private static TraceLog log = TraceLogFactory.getInstance().getTraceLogInstance("com.solrator.toolkit.x509.certstore.GraphNode", "GraphNode");
  
  static boolean noSafetyCheck = true;
  
  /**
   * A null certificate marks a virtual node. It cannot gain issuers, never cross-certifies, and
   * skips the expiry checks in findChain.
   */
  X509Certificate certificate = null;

  /**
   * Keyed by certificate, so lookups match by certificate equality rather than node identity.
   */
  Hashtable reachable;
  // map of reachable nodes, keyed by certificate
  // values are LevelTrackers

  Vector subjects;
  // the direct subjects of this node

  Vector issuers;
  // the direct issuers of this node

  int refCount;
  // the number of direct references (locks) held on this node

  int readers;
  // the number of direct readers
  int writers;
  // the number of direct writers
  int waitingWriters;
  // the number of direct writers waiting

  CertificateFormatter parent;
  // the cross-certified counterpart of this node

  Object key;
  // the key of this node in LevelTrackers: its certificate, or the node itself when virtual

  HashMap crossCache;
  // cache of cross certification results, prevents infinite loops

  CertificateFormatter(X509Certificate cert) {
    // noSafetyCheck is static, so every constructed node rereads the property and resets the flag
    // for all nodes. An absent property leaves the current value unchanged.
    String prop = System.getProperties().getProperty ("com.solrator.toolkit.x509.certstore.Node.NoSafetyCheck");
    if (prop != null) {
      noSafetyCheck = prop.equalsIgnoreCase("true");
    }
    reachable = new Hashtable(89);
    subjects = new Vector(20);
    issuers = new Vector(20);
    refCount = 0;
    readers = 0;
    writers = 0;
    waitingWriters = 0;
    parent = null;
    crossCache = new HashMap();
    this.certificate = cert;
    this.key = cert != null ? (Object) cert : this;
  }

  // the subjects of a node are read between prepareSearch and finishSearch
  void prepareSearch() {
    acquireRead();
  }

  void finishSearch() {
    releaseRead();
  }

  // gives back a node handed out by CertificateGraph.getNode
  void release() {
    decrementRefCount();
  }

  static String format(X509Certificate certificate) {
    return describe(certificate);
  }

  /**
    returns a certificate chain from this node to the target if any.
  */
X509Certificate[] findChain (CertificateFormatter target, List preNodes, ValidationInfo info, X509Certificate targetCert, Set exceptionSet) throws CertificationException {
    // Depth-first search in which preNodes is the current path. Reaching a node already on it is a
    // cycle and ends that branch.
    if (preNodes==null) {
      preNodes = new LinkedList();
    } else {
      if (preNodes.contains(this))
        return null;
    }

    if (this.certificate != null) {
      Date aDate = new Date();
      if (this.certificate.getNotAfter().before(aDate))
      {
        // An expired node unlinks itself from the graph during the search. A node that is not yet
        // valid is only skipped.
        removeNode(); // this node has expired, remove!
        return null;
      }
      else if (this.certificate.getNotBefore().after(aDate))
        return null;
    }


    // A node whose cross-certified counterpart is already on the path would start a loop through
    // the cross pair.
    Iterator iter = preNodes.iterator();
    while (iter.hasNext()) {
      CertificateFormatter currentNode = (CertificateFormatter) iter.next();
      if (isParent(currentNode))
        return null;
    }

    // Add the current node to the preNode list
    preNodes.add(this);

    // if found a chain
    if (this == target) {
      List certList = new ArrayList();
      Iterator nodeIter = preNodes.iterator();

      // convert the preNode list to a X509Certificate[], skipping the first node
      nodeIter.next();
      while (nodeIter.hasNext()) {
        Object o = nodeIter.next();
        X509Certificate temp = ((CertificateFormatter) o).certificate;
        certList.add(temp);
      }

      X509Certificate[] certChain = (X509Certificate[]) certList.toArray(new X509Certificate[certList.size()]);
      try {
        // targetCert is appended only for extension validation. The revocation check and the
        // returned array use the chain without it.
        if(!certChain[certChain.length-1].equals(targetCert)) {
          certList.add(targetCert);
          X509Certificate[] certChain2 = (X509Certificate[]) certList.toArray(new X509Certificate[certList.size()]);
          info.getExtensionTester().validate(targetCert, certChain2);
        }
        else {
          info.getExtensionTester().validate(targetCert, certChain);
        }
        info.getRevocationChecker().check(certChain);
        if (log.isFinestTraceEnabled()) {
          log.trace("extendChain() - Found a valid chain: ");
          logChain(certChain);
        }
        return certChain;
      } catch (RevocationException e) {
        log.trace("extendChain()- Revocation Exception caught with message: " + e.getMessage() , TraceLevel.FINER);
        // The revoked certificate is recorded so that remaining branches skip any node holding it.
        // Only a revoked target is fatal, because no other path can avoid it.
        X509Certificate issuer = (X509Certificate) e.getCertificate();

        // note that the issuer is the key, not the subject
        exceptionSet.add(issuer);
        if (target.certificate.equals(issuer))
          throw e;
      }
      catch (CertificationException e) {
        // Directory communication failures and time limits end the whole search instead of
        // counting as an invalid chain.
        if (e.getCause() instanceof CommunicationException || e.getCause() instanceof TimeLimitExceededException){
          throw e;
        }
        log.trace("extendChain() - CertificationException thrown with message: " + e.getMessage(), TraceLevel.FINER);
      }
    } else {
      // The read lock covers only copying the tracker entries. It is released before recursing, so
      // no lock on this node is held while other nodes are visited.
      acquireRead();
      LevelTracker tracker = (LevelTracker) reachable.get(target.certificate);
      if (tracker == null) {
        // This node must be popped before returning so that preNodes stays exactly the current
        // path.
        preNodes.remove(preNodes.size() - 1);
        releaseRead();
        return null;
      }
      // insertSorted keeps entries in descending level order and the loops below walk from the
      // end, so the lowest level is tried first. Example: levels 3,1,2 are stored as [3,2,1] and
      // visited 1,2,3.
      LevelEntry[] entries = new LevelEntry[tracker.entries.size()];
      Enumeration entryEnum = tracker.entries.elements();
      int k = 0;
      while (entryEnum.hasMoreElements()) {
        insertSorted((LevelEntry) entryEnum.nextElement(), entries, k);
        k++;
      }

      releaseRead();
      CertificateFormatter [] subjects =  new CertificateFormatter[entries.length];

      for (int i = entries.length; i-->0; ) {
        subjects[i] = entries[i].node;
        entries[i] = null;
      }

      for (int i = entries.length; i-->0;) {
        if (exceptionSet.contains(subjects[i].certificate))
          continue;
        X509Certificate[] chain = subjects[i].findChain(target, preNodes, info, targetCert, exceptionSet);

        // If found a chain to root , return
        if (chain != null)
          return chain;
      }
    }
    // Haven't found a valid chain, remove current node from preNode list
    preNodes.remove(preNodes.size() - 1);
    return null;
  }

  /**
    try to find a chain with no cycles between two virtual nodes
  */

  private int findChain2(CertificateFormatter target, Map exceptions) {

    // exceptions maps certificates to the nodes on the current search path. A repeated
    // certificate, or a cross pair with any path node, ends this branch.
    if (exceptions.containsKey(certificate)) {
      log.trace("findChain() - Loop detected when finding chain, certificate has already been passed", TraceLevel.FINEST);
      return -1;
    }

    // have we found the target cert
    if (this == target)
      return 1;

    Iterator iter = exceptions.values().iterator();
    while (iter.hasNext()) {
      CertificateFormatter exception = (CertificateFormatter) iter.next();
      if (crossCertifies(exception)) {
        log.trace("findChain() - cross certificate loop detected", TraceLevel.FINEST);
        return -1;
      }
    }

    exceptions.put(certificate, this);
    acquireRead();
    LevelTracker tracker = (LevelTracker) reachable.get(target.certificate);

    if (tracker == null) {
      log.trace("findChain() - no connection to target");
      releaseRead();
      return -1;
    }

    LevelEntry[] entries = new LevelEntry[tracker.entries.size()];
    Enumeration entryEnum = tracker.entries.elements();
    int k=0;

    while (entryEnum.hasMoreElements()) {
      insertSorted((LevelEntry) entryEnum.nextElement(), entries, k);
      k++;
    }

    releaseRead();

    for (int i = entries.length; i-->0;) {
      CertificateFormatter node = entries[i].node;

      int distance = node.findChain2(target, exceptions);
      if (distance > 0)
        return distance + 1;
    }
    // The entry is removed only on failure. After success the path stays in the map, so callers
    // clear it before each call.
    exceptions.remove(certificate);
    return -1;
  }

  /**
   * Here subCert holds the candidate issuer's certificate and issuerCert holds this node's
   * certificate. Each check below tests this certificate's issuer fields against the candidate's
   * subject fields. A candidate with a null certificate skips every check and is linked directly.
   */
  boolean addIssuer(CertificateFormatter issuer) {
    if (this.certificate == null)
      throw new IllegalArgumentException("Cannot add issuer to virtual node");

    if(this == issuer)
      return false;

    X509Certificate subCert = issuer.certificate;
    X509Certificate issuerCert = this.certificate;

    if(subCert != null){
      if (!subCert.getSubjectDN().equals(issuerCert.getIssuerDN())) {
        log.trace("addDirectIssuer() - dn mismatch", TraceLevel.FINER);
        return false;
      }

      if (!CryptoUtils.equalsBoolean(subCert.getSubjectUniqueID(), issuerCert.getIssuerUniqueID())) {
        log.trace("addDirectIssuer() - UniqueID mismatch");
        return false;
      }

      AuthorityKeyIdentifier issuerAki =null;
      SubjectKeyIdentifier subjectKi=null;

      try {
        issuerAki=(AuthorityKeyIdentifier) issuerCert.getExtension(AuthorityKeyIdentifier.oid);
        subjectKi=(SubjectKeyIdentifier) subCert.getExtension(SubjectKeyIdentifier.oid);
      }
      catch (X509ExtensionInitException ex) {
        log.trace("addDirectIssuer() - ExtensionInitException caught with message: " + ex.getMessage(), TraceLevel.FINER);
        return false;
      }

      //only do the key identifier and statistics check if the authority identifier extension is provided.
      if (issuerAki != null) {
        // kry starts at 2 and drops by one for each identifying field present in the authority key
        // identifier. If it is still 2, the extension names neither a key id nor a serial, and the
        // link is rejected. Example: only keyIdentifier present gives 1, which is accepted.
        int kry = 2;
        byte[] keyid = issuerAki.getKeyIdentifier();
        // This extension is optional.
        if (keyid != null) {
          kry--;
          // A key id mismatch rejects the link only when the candidate carries a subject key
          // identifier.
          if(subjectKi!=null && !CryptoUtils.equalsBlock(keyid, subjectKi.get())){
            log.trace("addDirectIssuer() - keyid mismatch");
            return false;
          }
        }

        if (issuerAki.getAuthorityCertSerialNumber() != null) {
          kry--;
          if(!issuerAki.getAuthorityCertSerialNumber().equals(subCert.getSerialNumber())){
            log.trace("addDirectIssuer() - Serial Number mismatch");
            return false;
          }

          // Only the first GeneralName is read. It must be a directoryName equal to the
          // candidate's subject DN, and any other name type rejects the link.
          GeneralName name1 = (GeneralName)issuerAki.getAuthorityCertIssuer().getNames().nextElement(); // this only has one GeneralName
          if (name1.getType() == GeneralName.directoryName) {
            if (!((Name)name1.getName()).equals(subCert.getSubjectDN())){
              log.trace("addDirectIssuer() - Comparing " + issuerAki.toString() + " to " + subCert.getSubjectDN().toString(), TraceLevel.FINER);
              return false;
            }
          }
          else{
            log.trace("addDirectIssuer() - Comparing " + issuerAki.toString() + " to " + subCert.getSubjectDN().toString(), TraceLevel.FINER);
            return false;
          }
        }

        if (kry > 1) {
          log.trace("addDirectIssuer() - illegal AuthorityKeyIdentifier", TraceLevel.FINER);
          return false;
        }
      }

      try {
        // The signature is verified after the field comparisons. Any exception, not only a bad
        // signature, rejects the link.
        issuerCert.verify(subCert.getPublicKey());
      }
      catch (Exception ex) {
        log.trace("addDirectIssuer() - signature mismatch");
        return false;
      }
    }

    // The write lock is released before notifying, because snapshotLinks takes this node's read
    // lock and would wait forever behind a held write lock.
    acquireWrite();
    issuers.addElement(issuer);
    releaseWrite();
    // With noSafetyCheck, every issuer receives the same link array and mutates its distances.
    // Those links keep needsCheck true, so recipients never recompute distances with findChain2.
    if (noSafetyCheck) {
      issuer.notifySubjectAdded2(this, snapshotLinks(),null);
    }
    else {
      issuer.notifySubjectAdded2(this, copyLinks(issuer, snapshotLinks()),null);
    }

    return true;
  }

  // removes this node from the graph and notifies its issuers
  void removeNode() {
    acquireWrite();
    // first, break all "toward-the-target" pointers
    // (point away from root)
    Enumeration nodeEnum = subjects.elements();
    while (nodeEnum.hasMoreElements()) {
      log.trace("removeThisNode() - remove direct subject", TraceLevel.FINER);
      CertificateFormatter subject = (CertificateFormatter) nodeEnum.nextElement();
      subject.issuers.removeElement(this);
    }
    // Downward links are cut first, and the subjects are not notified.
    subjects.removeAllElements();

    // no issuers to notify
    if (issuers.size() == 0 ) {
      log.trace("removeThisNode() - no issuers", TraceLevel.FINER);
      releaseWrite();
      return;
    }

    // build a vector of all root pointing subjects
    // they need to be notified, since they may have
    // nothing else pointing to them
    CertificateFormatter ii[] = new CertificateFormatter[issuers.size()];
    int k = 0;
    nodeEnum = issuers.elements();
    while(nodeEnum.hasMoreElements()) {
      ii[k] = (CertificateFormatter) nodeEnum.nextElement();
      k++;
    }

    // create artificial link information
    // to pass on to root-pointing subjects
    NodeLink[] links = new NodeLink[reachable.size()+1];
    k = 0;
    Enumeration reachables = reachable.elements();
    while(reachables.hasMoreElements()) {
      LevelTracker lt = (LevelTracker)reachables.nextElement();
      links[k] = new NodeLink(this,lt.owner, -1);
      k++;
    }

    links[k] = new NodeLink(this,this, -1);
    reachable.clear();
    issuers.removeAllElements();

    releaseWrite();

    // exceptions is reset to just this node for each issuer. The recipient appends itself, so a
    // size of 2 identifies a direct issuer.
    Vector exceptions = new Vector(20);
    for (int i = ii.length;i-->0;) {
      exceptions.removeAllElements();
      exceptions.addElement(this);


      if (noSafetyCheck) {
        ii[i].notifySubjectRemoved2(this, links,exceptions);
      }
      else {
        ii[i].notifySubjectRemoved2(this, copyLinks(ii[i], links),exceptions);
      }
    }
  }

  private  void notifySubjectAdded2 (CertificateFormatter subject, NodeLink[] links,Map exceptions) {
    // A null map marks the first call from addIssuer, so size 1 after the put means this is
    // the direct issuer. Only that node records the new subject.
    if (exceptions == null)
      exceptions = new HashMap();
    else if (exceptions.containsKey(certificate)) {
      log.trace("notifySubjectAdded() - Loop detected, this Node has already been passed", TraceLevel.FINEST );
      return;
    }

    Iterator iter = exceptions.values().iterator();
    while (iter.hasNext()) {
      CertificateFormatter exception = (CertificateFormatter) iter.next();
      if (crossCertifies(exception)) {
        log.trace("notifySubjectAdded() - Cross Certificate loop detected!", TraceLevel.FINEST);
        return;
      }
    }

    exceptions.put(certificate, this);

    try{
      // fresh link information
      // to pass to upward nodes
      if (exceptions.size() == 1){ // only if first step
        acquireWrite();
        subjects.addElement(subject);
        releaseWrite();
      }

      boolean reachableSubject = false;
      CertificateFormatter currentNode = null;
      Map map = new HashMap();
      for (int i = links.length; i-->0; ) {
        if (links[i] == null) {
          continue;
        }


        currentNode = links[i].node;
        // needsCheck false means this node may already reach the subject. The distance is
        // recomputed from the subject with this node excluded, and a target reachable only through
        // this node is not registered.
        if (!links[i].needsCheck) {
          map.clear();
          map.put(certificate, this);

          int distance = subject.findChain2(currentNode, map);

          if(distance < 0) {
            log.trace("notifySubjectAdded() - Target not reachable with loop", TraceLevel.FINEST);
            continue;
          }
          else {
            links[i].distance = distance - 1;
            log.trace("notifySubjectAdded() - Target reachable without loop, distance "+(distance-1), TraceLevel.FINEST);
          }
        }

        //        in order for a node to be reachable by "subject"
        //        there must exist at least one link corresponding
        //        to that node

        reachableSubject = true;


        acquireWrite();
        LevelTracker lt = (LevelTracker) reachable.get(currentNode.certificate);
        if (lt == null) {
          lt = new LevelTracker(currentNode);
          reachable.put(currentNode.certificate, lt);
        }

        lt.register(subject, links[i].distance);

        // now we have direct links to source of
        // links and the next distance for
        // that source

        links[i].distance = lt.minLevel + 1;
        releaseWrite();
      }

      // If no link was registered, nothing changed here and propagation stops.
      if (!reachableSubject) {
        log.trace("notifySubjectAdded() - No subject reachable", TraceLevel.FINER);
        return;
      }

      acquireRead();
      Enumeration issuerEnum = issuers.elements();
      CertificateFormatter ii[] = new CertificateFormatter[issuers.size()];
      int k = 0;

      while(issuerEnum.hasMoreElements()) {
        ii[k] = (CertificateFormatter) issuerEnum.nextElement();
        k++;
      }
      releaseRead();

      for (int i = ii.length; i-->0; ) {
        if (noSafetyCheck) {
          ii[i].notifySubjectAdded2(this, links, exceptions);
        }
        else {
          ii[i].notifySubjectAdded2(this, copyLinks(ii[i], links), exceptions);
        }
      }
    }
    finally{
      // Only this node is removed, so exceptions stays the current propagation path and siblings
      // may still pass through this node by another route.
      exceptions.remove(certificate);
    }

  }

  private void notifySubjectRemoved2 (CertificateFormatter subject, NodeLink[] links, Vector exceptions) {

    if (exceptions.contains(this)) {
      log.trace("notifySubjectRemoved() - loop detected", TraceLevel.FINEST);
      return;
    }

    for (int i = 0; i < exceptions.size(); i++) {
      CertificateFormatter exception = (CertificateFormatter) exceptions.elementAt(i);
      if (isParent(exception)) { // we have a cross certificate loop here!!
        log.trace("notifySubjectRemoved() - cross certificate loop detected", TraceLevel.FINEST);
        return;
      }
    }

    // Unlike notifySubjectAdded2, entries are never removed. Within one direct issuer's
    // propagation, each node handles the removal at most once.
    exceptions.addElement(this);

    // fresh link information
    // to pass to upward nodes

    boolean reachableSubject = false;
    CertificateFormatter currentNode = null;
    Map map = new HashMap();

    acquireWrite();
    if (exceptions.size() == 2)
      subjects.removeElement(subject);

    for (int i = links.length; i--> 0; ) {
      if (links[i] == null) {
        continue;
      }

      currentNode = links[i].node;
      LevelTracker lt = (LevelTracker) reachable.get(currentNode.certificate);
      if (lt == null) {
        // A target this node cannot reach is nulled so that higher issuers skip it.
        links[i] = null;
        continue;
      }

      reachableSubject = true;

      if (!links[i].needsCheck) {
        map.clear();
        map.put(certificate, this);
        int distance = subject.findChain2(currentNode, map);

        if(distance > 0) {
          links[i].distance = distance - 1;
        }
      }

      lt.unregister(subject, links[i].distance);

      links[i].distance = lt.minLevel + 1;

      // Integer.MAX_VALUE means no registrations remain, so the entry is dropped and -1 is
      // forwarded.
      if (lt.minLevel == Integer.MAX_VALUE) {
        reachable.remove(currentNode.certificate);
        links[i].distance = -1;
      }
    }

    releaseWrite();

    if (!reachableSubject)
      return;

    acquireRead();
    Enumeration issuerEnum = issuers.elements();
    CertificateFormatter ii[] = new CertificateFormatter[issuers.size()];
    int k = 0;

    while(issuerEnum.hasMoreElements()) {
      ii[k] = (CertificateFormatter) issuerEnum.nextElement();
      k++;
    }
    releaseRead();

    for (int i = ii.length; i-->0; ) {

      if (noSafetyCheck) {
        ii[i].notifySubjectRemoved2(this, links, exceptions);
      }
      else {
        ii[i].notifySubjectRemoved2(this, copyLinks(ii[i], links), exceptions);
      }
    }
  }

  private NodeLink[] snapshotLinks() {
    acquireRead();
    // One link per reachable node at minLevel+1, plus this node at distance 0 in the last slot.
    // Example: A at level 0 and B at level 2 give A:1, B:3, self:0.
    NodeLink[] links = new NodeLink[reachable.size()+1];

    int k = 0;
    Enumeration reachables = reachable.elements();

    while(reachables.hasMoreElements()) {
      LevelTracker lt = (LevelTracker) reachables.nextElement();
      links[k] = new NodeLink(this, lt.owner, lt.minLevel + 1);
      k++;
    }

    releaseRead();
    links[k] = new NodeLink(this, this, 0);
    return links;
  }

  /**
    make a shallow "flip" copy of links and flag
    links which point to a node that is still
    directly reachable for further checking by recipient
  */

  private NodeLink[] copyLinks(CertificateFormatter recipient, NodeLink[] links) {
    NodeLink[] newLinks = new NodeLink[links.length];
    for (int j=newLinks.length;j --> 0;) {
      if (links[j] == null) {
        newLinks[j] = null;
        continue;
      }
      newLinks[j] = new NodeLink(this, links[j]);
      // needsCheck is cleared only when the recipient has a certificate, the distance is
      // non-negative, and this node already reaches the recipient, meaning a loop may exist that
      // the recipient must recheck.
      newLinks[j].needsCheck = true;
      if (recipient.certificate == null)
        continue;

      if (newLinks[j].distance < 0)
        continue;

      acquireRead();
      LevelTracker rects = (LevelTracker)reachable.get(recipient.certificate);
      if (rects == null) {
        releaseRead();
        continue;
      }
      releaseRead();
      newLinks[j].needsCheck = false;
    }
    return newLinks;
  }

  synchronized void acquireRead() {
    // Readers also wait for queued writers, so a steady stream of readers cannot starve a writer.
    // The lock is not reentrant: taking write while holding read on the same node blocks forever.
    while((writers + waitingWriters) > 0){
      try {
        wait();
      } catch (InterruptedException ex) {}
    }
    readers++;
  }

  synchronized void releaseRead() {
    readers--;
    notifyAll();
  }

  private synchronized void acquireWrite() {
    waitingWriters++;
    while((readers + writers) > 0){
      try {
        wait();
      } catch (InterruptedException ex) {}
    }
    writers++;
    waitingWriters--;
  }

  private synchronized void releaseWrite() {
    writers--;
    notifyAll();
  }

  synchronized int incrementRefCount() {
    refCount++;
    return refCount;
  }

  synchronized int decrementRefCount() {
    refCount--;
    return refCount;
  }

  private void insertSorted(
    LevelEntry levels, LevelEntry[] targets, int count) {
    int i;
    // Precondition: targets[0..count-1] is sorted descending and index count is free. An equal
    // level is placed after existing ones.
    for(i = count - 1; i >= 0; i--) {
      if(targets[i].level < levels.level)
        targets[i+1] = targets[i];
      else
        break;
    }
    targets[i+1] = levels;
  }

  private boolean crossCertifies (CertificateFormatter node) {

    // Both true and false results are cached per node.
    Boolean crossBool = (Boolean)crossCache.get(node);
    if(crossBool != null){
      return crossBool.booleanValue();
    }

    if (this.isParent(node) && node.isParent(this)) {
      crossCache.put(node, Boolean.TRUE);
      return true;
    }

    X509Certificate thisIssuer = this.certificate;
    X509Certificate nodeIssuer = node.getCertificate();
    if (thisIssuer==null || nodeIssuer==null){
      crossCache.put(node, Boolean.FALSE);
      return false; // a node without a certificate does not cross certify
    }
    String thisIssuerString = thisIssuer.getIssuerDN().toString();
    String nodeIssuerString = nodeIssuer.getIssuerDN().toString();

    String thisSubject = thisIssuer.getSubjectDN().toString();
    String nodeSubject = nodeIssuer.getSubjectDN().toString();

    // Self-issued certificates, where the issuer DN equals the subject DN, are treated as anchors.
    // DNs are compared as strings.
    if (thisIssuerString.equals(thisSubject) || nodeIssuerString.equals(nodeSubject)) {
      crossCache.put(node, Boolean.FALSE);
      return false;   // anchors can't cross certify
    }

    // check if issuer and subject match
    boolean issuerMatch = thisIssuerString.equals(nodeSubject);
    boolean subjectMatch = thisSubject.equals(nodeIssuerString);

    if (!issuerMatch || !subjectMatch) {
      crossCache.put(node, Boolean.FALSE);
      return false;
    }

    // check if uniqueIDs match
    if (!CryptoUtils.equalsBoolean(thisIssuer.getSubjectUniqueID(), nodeIssuer.getIssuerUniqueID()) ||
        !CryptoUtils.equalsBoolean(nodeIssuer.getSubjectUniqueID(), thisIssuer.getIssuerUniqueID())) {
        crossCache.put(node, Boolean.FALSE);
        return false;
    }

    // check if keyIdentifiers match
    if (!this.matchesAuthorityKey(thisIssuer, nodeIssuer) || !this.matchesAuthorityKey(nodeIssuer, thisIssuer)) {
      return false;
    }

        // signature check in the last step of realization.
    try{
      // Each certificate must verify under the other's key. Only then do both nodes record each
      // other as parent.
      thisIssuer.verify(nodeIssuer.getPublicKey());
      nodeIssuer.verify(thisIssuer.getPublicKey());
    }
    catch (Exception ex) {
      crossCache.put(node, Boolean.FALSE);
      return false;
    }

    // set the parents
    this.setParent(node);
    node.setParent(this);
    crossCache.put(node, Boolean.TRUE);
      return true;
  }

  private void setParent(CertificateFormatter parentNode) {
    acquireWrite();
    parent = parentNode;
    releaseWrite();
  }

  private boolean isParent(CertificateFormatter node) {
    if (parent == null || node == null)
      return false;
    // parent is set only by crossCertifies after both certificates are checked non-null, so
    // parent.certificate is non-null here.
    return parent.certificate.equals (node.certificate);
  }

  private X509Certificate getCertificate() {
    return certificate;
  }

  /**
    Check whether the authority key identifier of issuerCert
    matches subjectCert. A missing or unreadable
    AuthorityKeyIdentifier counts as a match.
  */

  boolean matchesAuthorityKey(X509Certificate subjectCert, X509Certificate issuerCert) {
    // Unlike addIssuer, this accepts an extension with neither field, a non-directory
    // authority issuer name, or an unreadable extension.
    AuthorityKeyIdentifier issuerAki = null;
    SubjectKeyIdentifier subjectKi = null;

    try {
      issuerAki = (AuthorityKeyIdentifier) issuerCert.getExtension(AuthorityKeyIdentifier.oid);
      subjectKi = (SubjectKeyIdentifier) subjectCert.getExtension(SubjectKeyIdentifier.oid);
    }
    catch (X509ExtensionInitException ex) {
      return true;
    }

    if (issuerAki == null)
      return true;

      int kry = 2;
      //comparing with KeyIdentifier
      byte[] keyid = issuerAki.getKeyIdentifier();
      if (keyid != null) {
        kry--;
        if(subjectKi != null && !CryptoUtils.equalsBlock(keyid, subjectKi.get())) {
          return false;
        }
      }

      //comparing with Statistics
      if (issuerAki.getAuthorityCertSerialNumber() != null) {
        kry--;
        if(!issuerAki.getAuthorityCertSerialNumber().equals(subjectCert.getSerialNumber()))
          return false;

        GeneralName name1 = (GeneralName) issuerAki.getAuthorityCertIssuer().getNames().nextElement(); // this only has one GeneralName
        if (name1.getType() == GeneralName.directoryName) {
          if (!((Name)name1.getName()).equals(subjectCert.getSubjectDN())) {
            return false;
          }
        }

        else {
          return true;
        }
      } // end if

      if (kry > 1) {
        return true;
      }

    return true;
  }

  public String toString() {
    if (this.certificate==null)
      return "null -> null";
    else {
      StringBuffer aBuf = new StringBuffer(this.certificate.getIssuerDN().getName());
      aBuf.append(" -> ");
      aBuf.append(this.certificate.getSubjectDN().getName());
      return aBuf.toString();
    }
  }

  private synchronized void logChain(X509Certificate[] chain) {
    if (chain == null || chain.length == 0)
      return;
    for(int i=0; i< chain.length; i++)
      log.trace("[" + i + "]:" + "[" + describe(chain[i]) + "]" + (i == chain.length - 1 ? "" : ")==>"));
  }

  static synchronized String describe(X509Certificate certificate) {
    if (certificate == null)
      return "\"null Issuer\" \"->null Subject\" (null SerialNumber)";
    return "\"" + certificate.getIssuerDN().toString() + "\"->\"" +
      certificate.getSubjectDN().toString() + "\" (" +
      certificate.getSerialNumber().toString() + ")";
  }
}
