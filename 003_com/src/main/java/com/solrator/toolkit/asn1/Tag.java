/*
 * Holds an ASN.1 identifier as its raw octets packed big-endian into an int, together with how
 * many octets were read. While the cache has fewer than 1000 entries, valueOf hands out one shared
 * instance per value and byte count, which lets Asn1Node.addChild compare tags by reference.
 */
package com.solrator.toolkit.asn1;

import java.util.HashMap;

class Tag {
	private static int cacheSize = 1000; // Max # of objects in cache
	private static HashMap cache = new HashMap(cacheSize);


	static Tag valueOf(int value, int byteCount) {
		String key = "" + value  + "," + byteCount;
		Tag entry = (Tag) cache.get(key);
		if(entry == null) {
			entry = new Tag(value, byteCount);
			if(cache.size() < cacheSize) {
				cache.put(key, entry);
			}
		}
		return entry;
	}

	private int value;
	private int byteCount;

	private Tag(int value, int byteCount) {
		this.value = value;
		this.byteCount= byteCount;
		return;
	}

	int getValue() {
		return value;
	}

	int getByteCount() {
		return byteCount;
	}

	/**
	 * Only the leading octet carries the constructed bit, so higher octets are shifted down first;
	 * for example, 0xBF2A reduces to 0xBF, which has bit 0x20 set.
	 */
	boolean isConstructed() {
		int shiftedValue = value;
		while((shiftedValue & ~0xff) != 0) {
			shiftedValue = shiftedValue >>> 8;
		}
		return (shiftedValue & 0x20) == 0x20;
	}

	/**
	 * Left-justifies the value so its leading octet sits in the top eight bits, then emits
	 * encodedLength octets from the top; for example, 0xBF2A becomes 0xBF2A0000 and encodes as BF
	 * 2A.
	 */
	byte[] encode() {

		int encodedLength = encodedLength();
		byte[] bytes = new byte[encodedLength];

		int shiftedValue = value;

		// Shift out empty bytes
		while((shiftedValue & 0xff000000) == 0 && shiftedValue != 0) {
			shiftedValue = shiftedValue << 8;
		}

		// Copy each byte, most significant first
		for(int i = 0; i < encodedLength; i++) {
			bytes[i] = (byte) ((shiftedValue & 0xff000000) >>> 24);
			shiftedValue = shiftedValue << 8;
		}
		return bytes;
	}

	/**
	 * A positive byteCount from reading is returned unchanged; otherwise one octet is counted per
	 * non-zero byte of the value.
	 */
	int encodedLength() {

		if(byteCount > 0) {
			return byteCount;
		}
		else if(value <= 0xff) {
			byteCount = 1;
			return byteCount;
		}

		// Shift the unsigned int to see when its bits are filled up
		int bytesRequired = 1;
		int shiftedValue = value >>> 8;
		while(shiftedValue != 0) {
			shiftedValue = shiftedValue >>> 8;
			bytesRequired++;
		}
		return bytesRequired;
	}

	public String toString() {
		return toHexString(value);
	}

	/**
	 * Leading zero bytes are dropped and two digits are written per remaining byte, so 0x1F gives
	 * "1F" and zero gives "00".
	 */
	private static String toHexString(int value) {
		StringBuffer buffer = new StringBuffer(8);
		int shiftedValue = value;
		while((shiftedValue & 0xff000000) == 0 && shiftedValue != 0) {
			shiftedValue = shiftedValue << 8;
		}
		while(shiftedValue != 0) {
			buffer.append(HEX_DIGITS[(shiftedValue & 0xf0000000) >>> 28]);
			buffer.append(HEX_DIGITS[(shiftedValue & 0x0f000000) >>> 24]);
			shiftedValue = shiftedValue << 8;
		}
		if(buffer.length() == 0) {
			buffer.append('0').append('0');
		}
		return buffer.toString();
	}

	private static final char[] HEX_DIGITS = {
		'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'
	};

}
