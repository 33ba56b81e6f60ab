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
		KeyInfo entryA = (KeyInfo) a;
		KeyInfo entryB = (KeyInfo) b;
		// The order depends only on the entries' certificates, through
		// CMPForCardMS.compareCertificates, and none of the entries' other data.
		return CMPForCardMS.compareCertificates(entryA.getCertificate(), entryB.getCertificate());
	}
}
