/*
 * Computes a 16-bit CRC from a 256-entry lookup table that is built once per polynomial. Callers
 * pass the running value in and get the updated value back, so a checksum over several buffers is
 * built by chaining update or updateByte calls.
 */
package com.solrator.toolkit.archive;

class Crc16 {
	private int[] crcTable = new int[256];

	Crc16(int polynomial) {
		int crcPoly = polynomial & 0x0000FFFF;
		for (int counter = 0; counter < crcTable.length; ++counter) {
			int crc = counter;
			// Eight shift-right steps handle the low byte least significant bit first, XORing in
			// the polynomial whenever the bit shifted out was set. Entry 0 is therefore always 0.
			crc = crc >> 1 ^ (((crc & 1) != 0) ? crcPoly : 0);
			crc = crc >> 1 ^ (((crc & 1) != 0) ? crcPoly : 0);
			crc = crc >> 1 ^ (((crc & 1) != 0) ? crcPoly : 0);
			crc = crc >> 1 ^ (((crc & 1) != 0) ? crcPoly : 0);
			crc = crc >> 1 ^ (((crc & 1) != 0) ? crcPoly : 0);
			crc = crc >> 1 ^ (((crc & 1) != 0) ? crcPoly : 0);
			crc = crc >> 1 ^ (((crc & 1) != 0) ? crcPoly : 0);
			crc = crc >> 1 ^ (((crc & 1) != 0) ? crcPoly : 0);
			crcTable[counter] = crc;
		}
	}

	int update(int crc, byte[] buffer, int offset, int count) {
		// A negative offset or a range past the end throws; a count of zero returns the input
		// masked to 16 bits.
		if (offset < 0 || offset + count > buffer.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		int crcValue = (crc & 0x0000FFFF);
		for (int i = 0; i < count; ++i) {
			int tableIndex = (crcValue & 0x00FF);
			int byteValue = (buffer[i + offset] & 0x00FF);
			crcValue = ((crcValue >> 8) ^ crcTable[tableIndex ^ byteValue]) & 0x0000FFFF;
		}
		return crcValue;
	}

	int updateByte(int crc, byte b) {
		int crcValue = (crc & 0x0000FFFF);
		int tableIndex = (crcValue & 0x00FF);
		int byteValue = (b & 0x00FF);
		crcValue = ((crcValue >> 8) ^ crcTable[tableIndex ^ byteValue]) & 0x0000FFFF;
		return crcValue;
	}
}
