package com.solrator.toolkit.credentials;

import com.solrator.toolkit.util.ExtendedHasher;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * <font size="-1"> A Object that represents the password history associated
 * with password protected credentials. The password history is used to enforce
 * password reuse policy associated with password protected credentials. </font>
 * 
 */
final class PasswordHistory {
	/** seconds since the epoch UTC. */
	private int timestamp;

	/** PKCS#5 digests. */
	private ArrayList digests;

	/**
	 * Creates a PasswordHistory object given the new password.
	 * 
	 * @param password the password to stash.
	 */
	PasswordHistory(SecureStringBuffer password) {
		// hasher is initialised before this body runs, even though it is declared at the end of
		// the class.
		digests = new ArrayList();
		// With no password the history starts empty, stamped with the current time in seconds.
		if (password == null) {
			timestamp = (int) (System.currentTimeMillis() / 1000L);
		} else {
			addPassword(password);
		}
	}

	/**
	 * Creates a PasswordHistory object from a DER encoded structure.
	 * 
	 * @param encoding the serialized passwordHistory object.
	 */
	PasswordHistory(byte[] encoding)
			throws CodingException {
		decode(DerCoder.decode(encoding));
	}

	/**
	 * Adds a new password digest to this objects record.
	 * 
	 * @param password the new password to stash.
	 */
	void addPassword(SecureStringBuffer password) {
		if (password == null) {
			throw new IllegalArgumentException("'password' cannot be null");
		}
		hashAndRecord(password);
	}

	/**
	 * Adds a new password digest to this objects record. The history is limited
	 * to the count specified. A limit below one clears the history.
	 * 
	 * @param password the new password to stash.
	 * @param limit the maximum number of history entries.
	 */
	void addPasswordWithLimit(SecureStringBuffer password, int limit) {
		if (password == null) {
			throw new IllegalArgumentException("'password' cannot be null");
		}
		// A limit below one clears the history and does not record the new password.
		if (limit < 1) {
			digests.clear();
			timestamp = (int) (System.currentTimeMillis() / 1000L);
			return;
		}

		// limit the history by the specified enforcedHistory
		int diff = (digests.size() + 1) - limit;
		// The oldest digests sit at index 0. Example: 5 stored with limit 3 gives diff 3. Three
		// are removed, leaving 2, and the new one makes 3.
		if (diff > 0) {
			for (int i = 0; i < diff; i += 1) {
				digests.remove(0);
			}
		}
		hashAndRecord(password);
	}

	/**
	 * Gets the time than the last password was added.
	 * 
	 * @return the timestamp in seconds since the epoch UTC.
	 */
	int getTimestamp() {
		return timestamp;
	}

	/**
	 * Gets the list of password digests in the history.
	 * 
	 * @return the hashed passwords.
	 */
	byte[][] getDigests() {
		// The returned array is new, but its byte arrays are the stored ones.
		return (byte[][]) digests.toArray(new byte[digests.size()][]);
	}

	/**
	 * Gets the number of password stored in this objects record.
	 * 
	 * @return the number of historical passwords.
	 */
	int getDigestCount() {
		return digests.size();
	}

	/**
	 * Encodes this object as an ASN.1 object.
	 * 
	 * @return the ASN.1 representation of this object.
	 */
	byte[] encode() {
		return (DerCoder.encode(toAsn1()));
	}

	/**
	 * Hash and add the password to the list of accepted passwords.
	 * 
	 * @param password the bytes representing the new password.
	 */
	private void hashAndRecord(SecureStringBuffer password) {
		// The timestamp moves even if hashing below fails.
		timestamp = (int) (System.currentTimeMillis() / 1000L);
		byte [] normal = null;
		// The UTF-8 copy and the hasher state are wiped in every case, so neither outlives this
		// call.
		try {
			normal = password.toUTF8ByteArray();
			hasher.setInput(normal);
			// Each entry is a 20-byte digest.
			digests.add(hasher.getOutput(20, 2));
		} finally {
			SecureUtils.wipe(normal);
			normal = null;
			hasher.wipe();
		}
	}

	/**
	 * Decodes the PasswordHistory object from an ASN.1 object.
	 * 
	 * @param obj the ASN.1 object to build this password history object.
	 */
	private void decode(ASN1Object obj)
			throws CodingException {
		if (obj == null) {
			throw new IllegalArgumentException("'obj' cannot be null");
		}

		try {
			SEQUENCE seq;
			try {
				seq = (SEQUENCE) obj;
			} catch (Exception ex) {
				throw new CodingException("must be a SEQUENCE");
			}

			// This expects SEQUENCE { INTEGER timestamp, SEQUENCE OF OCTET STRING digests }, as
			// written by toAsn1.
			int size = seq.countComponents();
			if (size < 1) {
				throw new CodingException("not enough components");
			}
			if (size > 2) {
				throw new CodingException("too many components");
			}

			try {
				INTEGER c = (INTEGER) seq.getComponentAt(0);
				// Values outside int range are truncated by intValue.
				timestamp = ((BigInteger) c.getValue()).intValue();
			} catch (Exception ex) {
				throw new CodingException("'timestamp' must be an INTEGER");
			}

			SEQUENCE digestsSeq;
			try {
				digestsSeq = (SEQUENCE) seq.getComponentAt(1);
			} catch (Exception ex) {
				throw new CodingException("'digests' must be a SEQUENCE");
			}
			size = digestsSeq.countComponents();
			digests = new ArrayList(size);

			try {
				for (int i = 0; i < size; i += 1) {
					byte digest[] = (byte[]) ((OCTET_STRING) digestsSeq.getComponentAt(i))
							.getValue();
					digests.add(digest);
				}
			} catch (Exception ex) {
				throw new CodingException(
						"'digests' components must be an OCTET_STRINGs");
			}
		} catch (CodingException ex) {
			// All decode errors reach the caller with this prefix.
			throw new CodingException("PasswordHistory decode error - "
					+ ex.getMessage());
		}
	}

	/**
	 * Gets the ASN.1 representation of this object.
	 * 
	 * @return the ASN.1 encoded version of this object.
	 */
	private ASN1Object toAsn1() {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(new INTEGER(timestamp));

		SEQUENCE digestsSeq = new SEQUENCE();
		// Digests are written oldest first, so decoding restores the same order.
		for (int i = 0; i < digests.size(); i += 1) {
			digestsSeq.addComponent(new OCTET_STRING((byte[]) digests.get(i)));
		}
		seq.addComponent(digestsSeq);
		return (seq);
	}

	/** Used to compute PKCS#5 digests. */
	private ExtendedHasher hasher = new ExtendedHasher();
}
