/*
 * Builds hex identifier strings from a random 64-bit value and the current time XORed with a value
 * packed from the local IP address; main prints samples and times 10000 calls.
 */
package eng.util;

import java.net.InetAddress;
import java.util.Random;

public class UUID {
	static long hwid = 0;
	static {
		try {
			byte[] adrBytes = InetAddress.getLocalHost().getAddress();
			for (int i = 0; i < adrBytes.length; i++) {
				// Byte i fills bits 8i to 8i+7; if the lookup fails, hwid stays 0.
				hwid |= ((long) adrBytes[i] & 0xFF) << (i * 8);
			}
		} catch (Exception e) {
		}
	}

	static Random rand = new Random();

	public static String generate() {
		long t = System.currentTimeMillis() ^ (hwid);
		byte[] bytes = new byte[8];
		rand.nextBytes(bytes);
		long r = 0;
		for (int i = 0; i < 8; i++) {
			r |= ((long) bytes[i] & 0xFF) << (i * 8);
		}
		// toHexString drops leading zeros, so the output length varies.
		return Long.toHexString(r) + Long.toHexString(t);
	}

	// Testing
	public static void main(String[] args) {
		System.out.println("sample1: " + generate());
		System.out.println("sample2: " + generate());
		System.out.println("sample3: " + generate());
		long time = System.currentTimeMillis();
		for (int i = 0; i < 10000; i++) {
			generate();
		}
		time = System.currentTimeMillis() - time;
		System.out.println("generated 10000 uuid's in " + time + " ms");
	}
}
