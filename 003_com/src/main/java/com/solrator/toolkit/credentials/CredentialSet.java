/*
 * Holds one user's key entries together with their CA certificates and extra certificates, and
 * merges newly read key material into them. mergeFrom and updateFrom wrap each incoming key,
 * retire the active entry it replaces, raise the key version and add the key through addEntry.
 * addEntry clears the cached encryption, verification, subject-name and serial lookups, so their
 * getters rescan the entries on the next call. When preferNewest is set, addEntry also promotes
 * any pending CA certificates to current. Lookups scan entries in insertion order, except the
 * encryption and verification getters, which scan from the newest end.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.util.SecureStringBuffer;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.math.BigInteger;
import java.security.KeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

class CredentialSet {

    private PasswordHistory passwordHolder;
    private CredentialOptions settings;
    /**
     * KeyInfo entries in the order they were added; retired entries stay in the list and are only
     * flagged, so lookups that must ignore them check isRetired.
     */
    private List entries;
    private X509Certificate primaryCertificate;
    private X509Certificate secondaryCertificate;
    // These certificates are promoted to active status when a new key entry is added:
    private X509Certificate pendingPrimaryCertificate;
    private X509Certificate pendingSecondaryCertificate;
    /**
     * When true, mergeFrom keeps an incoming CA certificate only if its notBefore is not earlier
     * than the current one, and addEntry promotes pending certificates; when false, incoming
     * certificates always replace the current ones and pending ones stay pending.
     */
    private boolean preferNewest = true;

    /**
     * Created lazily by addExtraCertificate; stays null until the first non-null certificate is
     * added or setExtraCertificates is called.
     */
    private List extraCertificates;
    /**
     * Lazy caches filled by getEncryptionEntry, getVerificationEntry and getSubjectName and reset
     * by addEntry; null means not yet computed.
     */
    private KeyInfo encryptionEntry;
    private KeyInfo verificationEntry;
    private Name subjectName;
    /**
     * Cleared by addEntry and carried over by both copy paths; getLatestSerialNumber returns it
     * when non-null.
     */
    private BigInteger latestSerialNumber;

    /**
     * Starts with no password holder, an empty entry list and default options; the capacity of 20
     * only sizes the backing array.
     */
    CredentialSet() {
	super();
	this.entries = new ArrayList(20);
	this.settings = new CredentialOptions();
    }

    CredentialSet(SecureStringBuffer password) {
	this();
	this.passwordHolder = new PasswordHistory(password);
    }

    /**
     * Sets up the password holder before merging, so the keys and settings from data land in a set
     * that already has its password.
     */
    CredentialSet(CredentialData data, SecureStringBuffer password) throws KeyException {
	this(password);
	this.mergeFrom(data);
    }

    /**
     * Deep-copies the entries, so retiring or changing a key in the copy leaves the original
     * untouched, while certificates and the password holder are shared by reference. The cached
     * encryption, verification and subject-name lookups are left null because they would point at
     * the original's KeyInfo objects; the getters rebuild them from the copies.
     */
    CredentialSet(CredentialSet original) {
	if (original == null) {
	    throw new IllegalArgumentException("'data' cannot be null");
	}
	// deep clone the key entries
	this.entries = new ArrayList(original.entries.size());
	Iterator iter = original.entries.iterator();
	while (iter.hasNext()) {
	    this.entries.add(new KeyInfo((KeyInfo) iter.next()));
	}
	// copy constant certificate references
	this.primaryCertificate = original.primaryCertificate;
	this.pendingPrimaryCertificate = original.pendingPrimaryCertificate;
	this.secondaryCertificate = original.secondaryCertificate;
	this.pendingSecondaryCertificate = original.pendingSecondaryCertificate;
	// copy extra constant certificate references
	if (original.extraCertificates != null) {
	    this.extraCertificates = new ArrayList(original.extraCertificates.size());
	    Iterator iter2 = original.extraCertificates.iterator();
	    while (iter2.hasNext()) {
		this.extraCertificates.add(iter2.next());
	    }
	}
	// copy remaining props
	this.passwordHolder = original.passwordHolder;
	this.settings = new CredentialOptions(original.settings);
	this.latestSerialNumber = original.latestSerialNumber;
	this.preferNewest = original.preferNewest;
    }

    /**
     * Adds every non-null key from data as a new entry; a key whose certificate-definition id
     * equals that of an active entry retires that entry and continues its stream index and key
     * version. Example: an active entry with stream index 2 and key version 3 gives the new key
     * index 3 and version 4; with no match the key gets index 0 and keeps the version it came
     * with. A KeyException while wrapping a key aborts the merge, and keys added before it stay in
     * place.
     */
    void mergeFrom(CredentialData data) throws KeyException {
	List updatedKeys = data.getUserCertificates();
	EntrustCertInfoId encKeyId = null;
	Iterator iter = updatedKeys.iterator();
	while (iter.hasNext()) {
	    KeyInfo updatedKeyInfo = null;
	    KeyMaterial updatedKey = (KeyMaterial) iter.next();
	    if (updatedKey == null) {
		continue;
	    }
	    try {
		updatedKeyInfo = new KeyInfo(updatedKey);
	    } catch (KeyException e) {
		throw new KeyException("Unable to protect user keys by converting them to Entrust private-keys: " + e.getMessage());
	    }
	    KeyAttributes2 updatedKeyAttrs = updatedKeyInfo.getOtherData();
	    EntrustCertInfoId updatedKeyId = updatedKeyAttrs.getCertDefnInfoId();
	    // the index of the key in its certificate stream: one after the key it retires, else 0
	    updatedKeyAttrs.setStreamIndex(new Integer(0));
	    // Retire the first active key with the same id and carry its
	    // version number forward to the new key
	    Iterator iter2 = this.entries.iterator();
	    // Only the first active match is retired, so if two active entries share an id, the second
	    // stays active.
	    while (iter2.hasNext()) {
		KeyInfo origKeyInfo = (KeyInfo) iter2.next();
		KeyAttributes2 origKeyAttrs = origKeyInfo.getOtherData();
		if (origKeyAttrs.isRetired()) {
		    continue;
		}
		EntrustCertInfoId origKeyId = origKeyAttrs.getCertDefnInfoId();
		if (!updatedKeyId.equals(origKeyId)) {
		    continue;
		}
		// found a match
		// -- retire the old key
		origKeyAttrs.setRetired(Boolean.TRUE);
		if (origKeyAttrs.getStreamIndex() != null)
		    updatedKeyAttrs.setStreamIndex(new Integer(origKeyAttrs.getStreamIndex().intValue() + 1));
		// -- propegate KVNO
		Integer origKeyVersion = origKeyAttrs.getKeyVersion();
		if (origKeyVersion != null) {
		    updatedKeyAttrs.setKeyVersion(new Integer(origKeyVersion.intValue() + 1));
		}
		break;
	    }
	    // addEntry runs once per key, so pending CA certificates are promoted before the
	    // certificate comparison below sees them.
	    this.addEntry(updatedKeyInfo);
	    // remember the first encryption key id
	    if ((encKeyId == null) && (updatedKeyId != null) && "Encryption".equals(updatedKeyId.getName())) {
		encKeyId = updatedKeyId;
	    }
	}
	
	if (this.preferNewest) {
	    // keep a certificate only if it is not older than the current one
	    X509Certificate newCert = data.getImmediateCaCertificate();
	    if (newCert != null) {
		// An equal notBefore still replaces the current certificate, so a reissued certificate
		// with the same start time wins.
		if (this.primaryCertificate == null || !newCert.getNotBefore().before(this.primaryCertificate.getNotBefore())) {
		    this.primaryCertificate = newCert;		
		}
	    }
	    newCert = data.getSecondCaCertificate();
	    if (newCert != null) {
		if (this.secondaryCertificate == null || !newCert.getNotBefore().before(this.secondaryCertificate.getNotBefore())) {
		    this.secondaryCertificate = newCert;		
		}
	    }
	} else {
	    X509Certificate newCert = data.getImmediateCaCertificate();
	    if (newCert != null) {
		this.primaryCertificate = newCert;
	    }
	    newCert = data.getSecondCaCertificate();
	    if (newCert != null) {
		this.secondaryCertificate = newCert;
	    }
	}
	// Extra certificates are appended without duplicates; existing ones are never removed here.
	List extraCerts = data.getOtherCertificates();
	if (extraCerts != null) {
	    Iterator certIter = extraCerts.iterator();
	    while (certIter.hasNext()) {
		this.addExtraCertificate((X509Certificate) certIter.next());
	    }
	}
	// Loaded after the keys so that the format check below overrides whatever rollover value data
	// supplied.
	this.settings.loadFromCredential(data);
	// an encryption key read from format 6 disables key update
	if ((encKeyId != null) && (data.getFormatCode() == 6)) {
	    this.settings.setRolloverAllowed(Boolean.FALSE);
	}

    }

    /**
     * The settings will not be updated.
     */
    void updateFrom(CredentialData data) throws KeyException {
	// Unlike mergeFrom, this matches an existing key by certificate serial number plus definition
	// id or name. It keeps the stored key when that key's certificate starts later, and it
	// replaces CA certificates unconditionally, regardless of preferNewest.
	List updatedKeys = data.getUserCertificates();
	Iterator iter = updatedKeys.iterator();
	while (iter.hasNext()) {
	    KeyInfo updatedKeyInfo = null;
	    KeyMaterial updatedKey = (KeyMaterial) iter.next();
	    if (updatedKey == null) {
		continue;
	    }
	    try {
		updatedKeyInfo = new KeyInfo(updatedKey);
	    } catch (KeyException e) {
		throw new KeyException("Unable to protect user keys by converting them to Entrust private-keys: " + e.getMessage());
	    }
	    // skip keys that are already present
	    if (this.entries.indexOf(updatedKeyInfo) != -1) {
		continue;
	    }
	    KeyAttributes2 updatedKeyAttrs = updatedKeyInfo.getOtherData();
	    BigInteger updatedSerialNumber = updatedKeyInfo.getCertificate().getSerialNumber();
	    EntrustCertInfoId updatedKeyId = updatedKeyAttrs.getCertDefnInfoId();
	    // findEntry returns only an active entry, so a retired match counts as no match and the
	    // key starts at version 0.
	    KeyInfo oldKeyInfo = this.findEntry(updatedSerialNumber, updatedKeyId);
	    boolean updateKey = true;
	    if (oldKeyInfo != null) {
		X509Certificate oldCert = oldKeyInfo.getCertificate();
		// A stored notBefore later than the incoming one keeps the stored key and drops the new
		// one; equal times, or a stored entry with no certificate, fall through and replace it.
		if (oldCert != null && oldCert.getNotBefore().after(updatedKeyInfo.getCertificate().getNotBefore())) {
		    // the stored key is newer; keep it
		    updateKey = false;
		} else {
		    KeyAttributes2 oldKeyAttrs = oldKeyInfo.getOtherData();
		    oldKeyAttrs.setRetired(Boolean.TRUE);
		    // mark as current
		    updatedKeyAttrs.setRetired(Boolean.FALSE);
		    // propegate KVNO
		    Integer origKeyVersion = oldKeyAttrs.getKeyVersion();
		    if (origKeyVersion != null) {
			updatedKeyAttrs.setKeyVersion(new Integer(origKeyVersion.intValue() + 1));
		    } 
		}
	    } else {
		// mark as current
		updatedKeyAttrs.setRetired(Boolean.FALSE);
		// initialize KVNO
		updatedKeyAttrs.setKeyVersion(new Integer(0));
	    }
	    if (updateKey) {
		this.addEntry(updatedKeyInfo);
	    }
	}
	// CA certificates from data replace the current ones whenever present; pending certificates
	// are left as they are.
	X509Certificate newCert = data.getImmediateCaCertificate();
	if (newCert != null) {
	    this.primaryCertificate = newCert;
	}
	newCert = data.getSecondCaCertificate();
	if (newCert != null) {
	    this.secondaryCertificate = newCert;
	}
	List extraCerts = data.getOtherCertificates();
	if (extraCerts != null) {
	    Iterator certIter = extraCerts.iterator();
	    while (certIter.hasNext()) {
		this.addExtraCertificate((X509Certificate) certIter.next());
	    }
	}

    }

    /**
     * Returns the first active entry whose certificate serial equals serialNumber and whose
     * definition id or definition name matches keyId; one match is enough, because an entry is
     * skipped only when both differ.
     */
    KeyInfo findEntry(BigInteger serialNumber, EntrustCertInfoId keyId) {
	Iterator iter = this.entries.iterator();
	while (iter.hasNext()) {
	    KeyInfo nextKeyInfo = (KeyInfo) iter.next();
	    KeyAttributes2 nextKeyAttrs = nextKeyInfo.getOtherData();
	    if (!nextKeyInfo.getCertificate().getSerialNumber().equals(serialNumber)) {
		continue;
	    }
	    if ((!nextKeyAttrs.getCertDefnId().equals(keyId.getId()) && !nextKeyAttrs.getCertDefnName().equals(keyId.getName()))) {
		continue;
	    }
	    if (nextKeyAttrs.isRetired()) {
		continue;
	    }
	    return nextKeyInfo;
	}
	return null;
    }

    /** The entry with this key identifier, or null. */
    KeyInfo findEntryByKey(String keyIdentifier) {
	// The comparison is case-sensitive, unlike findByIssuerAndSerial, and retired entries are
	// included.
	for (Iterator it = entries.iterator(); it.hasNext();) {
	    KeyInfo next = (KeyInfo) it.next();
	    if (next.getKeyIdentifier() != null && next.getKeyIdentifier().equals(keyIdentifier)) {
		return next;
	    }
	}
	return null;
    }

    /**
     * Appends without checking for duplicates and resets every cached lookup, so the next getter
     * call rescans the list including this entry.
     */
    void addEntry(KeyInfo keyInfo) {
	this.entries.add(keyInfo);
	this.encryptionEntry = null;
	this.verificationEntry = null;
	this.subjectName = null;
	this.latestSerialNumber = null;
	if (this.preferNewest) {
	    // adding a key brings the pending certificates into operation
	    if (this.pendingPrimaryCertificate != null) {
		this.primaryCertificate = this.pendingPrimaryCertificate;
		this.pendingPrimaryCertificate = null;
	    }
	    if (this.pendingSecondaryCertificate != null) {
		this.secondaryCertificate = this.pendingSecondaryCertificate;
		this.pendingSecondaryCertificate = null;
	    }
	}
    }

    void setPrimaryCertificate(X509Certificate cert) {
	this.primaryCertificate = cert;
    }

    void setPendingPrimaryCertificate(X509Certificate cert) {
	this.pendingPrimaryCertificate = cert;
    }

    void setSecondaryCertificate(X509Certificate cert) {
	this.secondaryCertificate = cert;
    }

    void setPendingSecondaryCertificate(X509Certificate cert) {
	this.pendingSecondaryCertificate = cert;
    }

    /**
     * Stores the caller's list itself, so later addExtraCertificate calls append to that same
     * list; passing null returns to the lazy-create state.
     */
    void setExtraCertificates(List cs) {
	this.extraCertificates = cs;
    }

    /**
     * Ignores null and any certificate already present by equals, keeping insertion order.
     */
    void addExtraCertificate(X509Certificate cert) {
	if (cert == null) {
	    return;
	}
	if (this.extraCertificates == null) {
	    this.extraCertificates = new LinkedList();
	    this.extraCertificates.add(cert);
	} else if (!this.extraCertificates.contains(cert)) {
	    this.extraCertificates.add(cert);
	}
    }

    void setPasswordHolder(PasswordHistory passwordHolder) {
	this.passwordHolder = passwordHolder;
    }

    void setSettings(CredentialOptions props) {
	this.settings = props;
    }

    /**
     * Destroys each private key before removing its entry, emptying the list in place; any other
     * holder of the same list, such as a set filled by copyStateFrom, sees it empty too.
     */
    void clearEntries() {
	Iterator iter = this.entries.iterator();
	while (iter.hasNext()) {
	    KeyInfo nextEnt = (KeyInfo) iter.next();
	    if (nextEnt != null) {
		nextEnt.destroyPrivateKey();
	    }
	    iter.remove();
	}
    }

    /**
     * Unlike the copy constructor, this shares every reference, including the entries list and
     * settings, so later changes through either set show up in both; a null argument leaves this
     * set unchanged.
     */
    void copyStateFrom(CredentialSet other) {
	if (other == null) {
	    return;
	}
	this.primaryCertificate = other.primaryCertificate;
	this.latestSerialNumber = other.latestSerialNumber;
	this.encryptionEntry = other.encryptionEntry;
	this.verificationEntry = other.verificationEntry;
	this.subjectName = other.subjectName;
	this.extraCertificates = other.extraCertificates;
	this.entries = other.entries;
	this.pendingPrimaryCertificate = other.pendingPrimaryCertificate;
	this.pendingSecondaryCertificate = other.pendingSecondaryCertificate;
	this.settings = other.settings;
	this.passwordHolder = other.passwordHolder;
	this.secondaryCertificate = other.secondaryCertificate;
	this.preferNewest = other.preferNewest;
    }

    /**
     * Returns the first entry whose certificate equals cert, whether retired or not.
     */
    KeyInfo findByCertificate(X509Certificate cert) {
	if (cert == null) {
	    return null;
	}
	Iterator iter = this.entries.iterator();
	while (iter.hasNext()) {
	    KeyInfo nextKeyInfo = (KeyInfo) iter.next();
	    if (cert.equals(nextKeyInfo.getCertificate())) {
		return nextKeyInfo;
	    }
	}
	return null;
    }

    /**
     * Matches the serial number alone, ignoring the issuer, and returns the first entry in
     * insertion order, retired entries included; entries without a certificate are skipped.
     */
    KeyInfo findBySerialNumber(BigInteger serialNumber) {
	if (serialNumber == null) {
	    return null;
	}
	Iterator iter = this.entries.iterator();
	while (iter.hasNext()) {
	    KeyInfo nextKeyInfo = (KeyInfo) iter.next();
	    X509Certificate nextCert = nextKeyInfo.getCertificate();
	    if (nextCert == null) {
		continue;
	    }
	    if (nextCert.getSerialNumber().equals(serialNumber)) {
		return nextKeyInfo;
	    }
	}
	return null;
    }

    /**
     * Rebuilds the key identifier from issuer and serial with KeyInfo.computeKeyIdentifier and
     * compares it case-insensitively with each entry's stored identifier, retired entries
     * included.
     */
    KeyInfo findByIssuerAndSerial(Name issuerName, BigInteger serialNumber) {
	if (issuerName == null || serialNumber == null) {
	    return null;
	}
	String keyIdentifier = KeyInfo.computeKeyIdentifier(issuerName, serialNumber);
	Iterator iter = this.entries.iterator();
	while (iter.hasNext()) {
	    KeyInfo nextKeyInfo = (KeyInfo) iter.next();
	    if (keyIdentifier.equalsIgnoreCase(nextKeyInfo.getKeyIdentifier())) {
		return nextKeyInfo;
	    }
	}
	return null;
    }

    /**
     * Builds a new list on each call holding the non-retired entries in insertion order, so
     * callers may modify it without affecting this set.
     */
    List getActiveEntries() {
	Iterator iter = this.entries.iterator();
	List ret = new LinkedList();
	while (iter.hasNext()) {
	    KeyInfo nextEnt = (KeyInfo) iter.next();
	    if (nextEnt.getOtherData().isRetired()) {
		continue;
	    }
	    ret.add(nextEnt);
	}
	return ret;
    }

    /**
     * Returns the live list; adding through it bypasses addEntry, so the cached lookups would not
     * be reset.
     */
    List getEntries() {
	return this.entries;
    }

    /**
     * Returns the entry for this issuer and serial only if its key may encrypt: a null key-usage
     * value counts as unrestricted, otherwise keyEncipherment or dataEncipherment must be set.
     * Example: flags holding only digitalSignature give null.
     */
    KeyInfo findUsableEntry(Name issuerName, BigInteger serialNumber) {
	KeyInfo ret = this.findByIssuerAndSerial(issuerName, serialNumber);
	if (ret == null) {
	    return null;
	}
	Integer usageFlags = ret.getOtherData().getKeyUsage();
	if (usageFlags == null) {
	    return ret;
	}
	// requires keyEncipherment or dataEncipherment
	if ((usageFlags.intValue() & (KeyUsage.keyEncipherment | KeyUsage.dataEncipherment)) == 0) {
	    return null;
	}
	return ret;
    }

    /**
     * Applies the same usage filter as findUsableEntry to every entry, retired ones included,
     * keeping insertion order.
     */
    List getKeyEntries() {
	Iterator iter = this.entries.iterator();
	List ret = new LinkedList();
	while (iter.hasNext()) {
	    KeyInfo nextEnt = (KeyInfo) iter.next();
	    Integer usageFlags = nextEnt.getOtherData().getKeyUsage();
	    if (usageFlags != null) {
		// requires keyEncipherment or dataEncipherment
		if ((usageFlags.intValue() & (KeyUsage.keyEncipherment | KeyUsage.dataEncipherment)) == 0) {
		    continue;
		}
	    }
	    ret.add(nextEnt);
	}
	return ret;
    }

    X509Certificate getPrimaryCertificate() {
	return this.primaryCertificate;
    }

    /**
     * A pending certificate takes precedence, so callers see the certificate that will become
     * current before addEntry promotes it.
     */
    X509Certificate getActivePrimaryCertificate() {
	if (this.pendingPrimaryCertificate != null) {
	    return this.pendingPrimaryCertificate;
	} else {
	    return this.primaryCertificate;
	}
    }

    X509Certificate getSecondaryCertificate() {
	return this.secondaryCertificate;
    }

    X509Certificate getActiveSecondaryCertificate() {
	if (this.pendingSecondaryCertificate != null) {
	    return this.pendingSecondaryCertificate;
	} else {
	    return this.secondaryCertificate;
	}
    }

    List getExtraCertificates() {
	return this.extraCertificates;
    }

    PasswordHistory getPasswordHolder() {
	return this.passwordHolder;
    }

    CredentialOptions getSettings() {
	return this.settings;
    }

    /**
     * Cached after the first non-null result. Scans backward from the newest entry: the first
     * active entry named Verification wins at once; otherwise the newest active entry with
     * digitalSignature, then with nonRepudiation, then with no usage flags. A key with both bits
     * counts only as digitalSignature. Example: entries A with digitalSignature and a newer B with
     * nonRepudiation, neither named Verification, give A.
     */
    KeyInfo getVerificationEntry() {
	if (this.verificationEntry != null) {
	    return this.verificationEntry;
	}
	KeyInfo altKeyInfo = null;
	KeyInfo altKeyInfo2 = null;
	KeyInfo altKeyInfo3 = null;
	ListIterator iter = this.entries.listIterator(this.entries.size());
	while (iter.hasPrevious()) {
	    KeyInfo nextKeyInfo = (KeyInfo) iter.previous();
	    if (nextKeyInfo.getOtherData().isRetired()) {
		continue;
	    }
	    if ("Verification".equals(nextKeyInfo.getOtherData().getCertDefnName())) {
		this.verificationEntry = nextKeyInfo;
		return nextKeyInfo;
	    } else {
		// fall back on the newest key with digitalSignature, then nonRepudiation, then no usage flags
		Integer usageFlags = nextKeyInfo.getOtherData().getKeyUsage();
		if (usageFlags != null) {
		    if ((usageFlags.intValue() & KeyUsage.digitalSignature) != 0) {
			if (altKeyInfo == null) {
			    altKeyInfo = nextKeyInfo;
			}
		    } else if ((usageFlags.intValue() & KeyUsage.nonRepudiation) != 0) {
			if (altKeyInfo2 == null) {
			    altKeyInfo2 = nextKeyInfo;
			}
		    }
		} else if (altKeyInfo3 == null) {
		    altKeyInfo3 = nextKeyInfo;
		}
	    }
	}
	if (altKeyInfo != null) {
	    this.verificationEntry = altKeyInfo;
	} else if (altKeyInfo2 != null) {
	    this.verificationEntry = altKeyInfo2;
	} else if (altKeyInfo3 != null) {
	    this.verificationEntry = altKeyInfo3;
	} else {
	    this.verificationEntry = null;
	}		
	return this.verificationEntry;
    }

    /**
     * Same scan as getVerificationEntry, but with the name "Encryption" and fallback bits
     * keyEncipherment then dataEncipherment. A null result is recomputed on each call.
     */
    KeyInfo getEncryptionEntry() {
	if (this.encryptionEntry != null) {
	    return this.encryptionEntry;
	}
	KeyInfo altKeyInfo = null;
	KeyInfo altKeyInfo2 = null;
	KeyInfo altKeyInfo3 = null;
	ListIterator iter = this.entries.listIterator(this.entries.size());
	while (iter.hasPrevious()) {
	    KeyInfo nextKeyInfo = (KeyInfo) iter.previous();
	    if (nextKeyInfo.getOtherData().isRetired()) {
		continue;
	    }
	    if ("Encryption".equals(nextKeyInfo.getOtherData().getCertDefnName())) {
		this.encryptionEntry = nextKeyInfo;
		return nextKeyInfo;
	    } else {
		// fall back on the newest key with keyEncipherment, then dataEncipherment, then no usage flags
		Integer usageFlags = nextKeyInfo.getOtherData().getKeyUsage();
		if (usageFlags != null) {
		    // A key with both encipherment bits counts only as keyEncipherment.
		    if ((usageFlags.intValue() & KeyUsage.keyEncipherment) != 0) {
			if (altKeyInfo == null) {
			    altKeyInfo = nextKeyInfo;
			}
		    } else if ((usageFlags.intValue() & KeyUsage.dataEncipherment) != 0) {
			if (altKeyInfo2 == null) {
			    altKeyInfo2 = nextKeyInfo;
			}
		    }
		} else if (altKeyInfo3 == null) {
		    altKeyInfo3 = nextKeyInfo;
		}
	    }
	}
	if (altKeyInfo != null) {
	    this.encryptionEntry = altKeyInfo;
	} else if (altKeyInfo2 != null) {
	    this.encryptionEntry = altKeyInfo2;
	} else if (altKeyInfo3 != null) {
	    this.encryptionEntry = altKeyInfo3;
	} else {
	    this.encryptionEntry = null;
	}
	return this.encryptionEntry;
    }

    /**
     * Returns the subject of the certificate with the latest notBefore and caches it until
     * addEntry; on ties the earlier entry wins, and if no certificate starts after the epoch the
     * result stays null.
     */
    Name getSubjectName() {
	if (this.subjectName != null) {
	    return this.subjectName;
	}
	long maxDate = 0L;
	Iterator iter = this.entries.iterator();
	while (iter.hasNext()) {
	    KeyInfo nextKeyInfo = (KeyInfo) iter.next();
	    X509Certificate nextCert = nextKeyInfo.getCertificate();
	    if (nextCert == null) {
		continue;
	    }
	    long nextDate = nextCert.getNotBefore().getTime();
	    if (nextDate > maxDate) {
		maxDate = nextDate;
		this.subjectName = (Name) nextCert.getSubjectDN();
	    }
	}
	return this.subjectName;
    }

    /**
     * Picks the serial of the certificate with the latest notBefore that has already started, so a
     * certificate valid only from a future time is passed over. Example: notBefore values of
     * yesterday and tomorrow give yesterday's serial; if none has started, the result is null.
     */
    BigInteger getLatestSerialNumber() {
	if (this.latestSerialNumber != null) {
	    return this.latestSerialNumber;
	}
	long maxDate = 0L;
	BigInteger altSerialNumber = null;
	Iterator iter = this.entries.iterator();
	while (iter.hasNext()) {
	    KeyInfo nextKeyInfo = (KeyInfo) iter.next();
	    X509Certificate nextCert = nextKeyInfo.getCertificate();
	    if (nextCert == null) {
		continue;
	    }
	    BigInteger nextSerial = nextKeyInfo.getCertificate().getSerialNumber();
	    if (nextSerial == null) {
		continue;
	    }
	    long nextDate = nextCert.getNotBefore().getTime();
	    if (nextDate < System.currentTimeMillis()) {
		if (nextDate > maxDate) {
		    maxDate = nextDate;
		    altSerialNumber = nextSerial;
		}			
	    }
	}
	return altSerialNumber;
    }

    /**
     * True exactly when the settings allow key rollover, which mergeFrom turns off for an
     * encryption key read with format code 6.
     */
    boolean isUsable() {
	if (!this.settings.isRolloverAllowed()) {
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * Affects only later calls: mergeFrom's certificate comparison and addEntry's promotion of
     * pending certificates.
     */
    void setPreferNewest(boolean p) { this.preferNewest = p; }

}
