package com.solrator.toolkit.asn1;

import java.util.HashMap;

class Length {
	/**
	 * Instances are shared once cached; after 1000 entries new values are created but not stored,
	 * so identity comparison may fail for them.
	 */
	private static int cacheSize = 1000; // Max # of objects in cache
	private static HashMap cache = new HashMap(cacheSize);

	static Length valueOf(long value, int byteCount) {

		String key = "" + value  + "," + byteCount;
		Length entry = (Length) cache.get(key);
		if(entry == null) {
			entry = new Length(value, byteCount);
			if(cache.size() < cacheSize) {
				cache.put(key, entry);
			}
		}
		return entry;
	}

	private long value;
	private int byteCount;

	private Length(long value, int byteCount) {
		this.value = value;
		this.byteCount= byteCount;
		return;
	}

	long getValue() {
		return value;
	}

	int getByteCount() {
		return byteCount;
	}

	boolean isIndefinite() {
		// The one-byte value 0x80 is the indefinite-length marker.
		return byteCount == 1 && value == 0x80;
	}

	byte[] encode() {
		int encodedLength = encodedLength();
		byte[] bytes = new byte[encodedLength];

		// Put length directly and return as the entire encoding
		if(encodedLength == 1) {
			bytes[0] = (byte) value;
			return bytes;
		}

		// Use bit 8 for indicating required bytes for length, then the rest
		bytes[0] = (byte) ((encodedLength - 1) | 0x80);

		// Start off masking the top 8 bits of out long length value...
		long bitMask = 0xff00000000000000L;

		// Align the value bytes of the encoding to the high-order end of the long
		long bytesValue = value;
		for(int n = encodedLength - 1; n < 8; n++) {
			bytesValue <<= 8;
		}

		// Copy each byte one-by-one; any extra leading value bytes stay zero
		for(int i = Math.max(1, encodedLength - 8); i < encodedLength; i++) {
			bytes[i] = (byte) ((bytesValue & bitMask) >>> 56);
			bytesValue <<= 8;
		}
		return bytes;
	}

	int encodedLength() {

		// Byte count already known from the original encoding
		if(byteCount > 0) {
			return byteCount;
		}

		// If length less than 7-bits, it needs only 1 byte
		if(isIndefinite() || value < 128) {
			// Caches the computed size in the instance, which may be shared through the cache.
			byteCount = 1;
			return byteCount;
		}

		// One length-of-length byte plus one byte per value byte
		int nBytes = 1;
		long shiftedValue = value;
		while(shiftedValue > 0) {
			shiftedValue >>= 8;
			nBytes++;
		}
		return nBytes;
	}

	public String toString() {
		return new String("" + value);
	}
}
