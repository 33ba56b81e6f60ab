package com.solrator.toolkit.util;

/**
 * The 16-bit CRC of the CCITT (polynomial x^16 + x^12 + x^5 + 1, initial value 0xFFFF) that
 * guards the settings of a profile against tampering.
 */
public final class CRC {

  /** Returns the CRC of the data, a value from 0 to 0xFFFF. */
  public int calculateCRC(byte[] data) {
    int crc = 0xFFFF;
    for (int i = 0; i < data.length; i++) {
      // Each byte enters the high bits, most significant bit first. For example, ASCII "123456789"
      // gives 0x29B1.
      crc ^= (data[i] & 0xFF) << 8;
      for (int bit = 0; bit < 8; bit++)
        crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
    }
    return crc & 0xFFFF;
  }
}
