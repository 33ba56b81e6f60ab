package com.solrator.toolkit.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrator.toolkit.LoginCounter;
import com.solrator.toolkit.PKCS7Counter;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class MacGeneratorTest {

  /** ANSI X9.9 / FIPS 113 DES MAC of "7654321 Now is the time for " (zero padded). */
  @Test
  public void desMacGivesTheX99Vector() throws Exception {
    // The message is 28 bytes. Zero padding to the 8-byte DES block adds 4 bytes, so 32 bytes,
    // four blocks, are MACed.
    byte[] mac = MacGenerator.generate(MacGenerator.ALG_STRING_DES,
        new SecretKeySpec(Hex.decode("0123456789abcdef"), "DES"), "7654321 Now is the time for ".getBytes("ASCII"));
    assertArrayEquals(Hex.decode("f1d30f6849312ca4"), mac);
    // append returns the first array followed by the second.
    assertArrayEquals(new byte[] { 1, 2, 3 }, SecureUtils.append(new byte[] { 1 }, new byte[] { 2, 3 }));
  }

  @Test
  public void transactionCounterCountsWhatTheCountersReport() {
    TransactionCounter counter = TransactionCounter.getInstance();
    counter.registerCounter(LoginCounter.getInstance());
    counter.registerCounter(PKCS7Counter.getInstance());
    // The counter is a singleton, so counts left by other tests are cleared first.
    counter.reset();
    // Counting mode is still off, so this trigger must not be counted.
    LoginCounter.getInstance().trigger(TransactionCounter.LOGIN);
    assertEquals(0, counter.getCount(TransactionCounter.LOGIN));
    counter.setCountingMode(true);
    try {
      LoginCounter.getInstance().trigger(TransactionCounter.LOGIN);
      PKCS7Counter.getInstance().trigger(TransactionCounter.PKCS7_SIGNING);
      PKCS7Counter.getInstance().trigger(TransactionCounter.PKCS7_ENCRYPTION);
      // 99 is no known transaction type and is counted under UNKNOWN_TRANSACTION.
      PKCS7Counter.getInstance().trigger(99);
      assertEquals(1, counter.getCount(TransactionCounter.LOGIN));
      assertEquals(1, counter.getCount(TransactionCounter.PKCS7_SIGNING));
      assertEquals(1, counter.getCount(TransactionCounter.PKCS7_ENCRYPTION));
      assertEquals(1, counter.getCount(TransactionCounter.UNKNOWN_TRANSACTION));
      assertTrue(counter.toString().contains("PKCS7_SIGNING = 1\n"));
    } finally {
      // Restores the singleton's mode and counts even when an assertion fails, so later tests
      // start from zero.
      counter.setCountingMode(false);
      counter.reset();
    }
  }
}
