package com.solrator.toolkit.credentials;

import java.util.Comparator;

/**
 *  Orders credential entries using CMPForCardMS.
 */
class CapiEntryComparator implements Comparator {
	/**
	 *  Compares its two entry arguments for order.
	 */
	public int compare(Object a, Object b) {
		KeyMaterial entryA = (KeyMaterial) a;
		KeyMaterial entryB = (KeyMaterial) b;
		// The order depends only on the entries' certificates, through
		// CMPForCardMS.compareCertificates, and none of the entries' other data.
		return CMPForCardMS.compareCertificates(entryA.getCertificate(), entryB.getCertificate());
	}
}
