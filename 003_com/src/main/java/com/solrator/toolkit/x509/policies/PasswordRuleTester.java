package com.solrator.toolkit.x509.policies;

import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.util.ExtendedHasher;
import com.solrator.toolkit.util.SecureStringBuffer;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;

/**
 * The password rules of the client policy: length, character classes, repeated and distinct
 * characters, the number of earlier passwords that may not be reused and the password lifetime.
 * A limit of 0 means no limit.
 */
public class PasswordRuleTester {

  /**
   * Defaults: at least 8 characters. Every other rule is off.
   */
  int minimumLength = 8;
  int maximumRepeatedCharacters = 0;
  int minimumDistinctCharacters = 0;
  int historySize = 0;
  boolean disallowUserName = false;
  boolean requireNonAlphanumeric = false;
  boolean requireDigit = false;
  boolean requireLowerCase = false;
  boolean requireUpperCase = false;
  /** days a password stays valid; 0 for no expiry */
  int lifetimeDays = 0;

  /**
   * Checks a new password against the rules.
   *
   * @exception UserBadPasswordException naming the first rule the password breaks
   */
  public void validatePassword(SecureStringBuffer password) throws UserBadPasswordException {
    // The copy is wiped in the finally block, on success and on every rejection.
    char[] chars = password.toCharArray();
    try {
      // Length counts chars, so a character outside the BMP counts as two.
      if (chars.length < minimumLength)
        throw new UserBadPasswordException("The password must have at least " + minimumLength
            + " characters");
      boolean digit = false, lower = false, upper = false, other = false;
      int run = 0;
      StringBuffer distinct = new StringBuffer();
      for (int i = 0; i < chars.length; i++) {
        char c = chars[i];
        digit |= Character.isDigit(c);
        lower |= Character.isLowerCase(c);
        upper |= Character.isUpperCase(c);
        other |= !Character.isLetterOrDigit(c);
        // run is the length of the current streak of equal chars. With a maximum of 2, "aaab"
        // fails at the third 'a' (run 3).
        run = (i > 0 && chars[i - 1] == c) ? run + 1 : 1;
        if (maximumRepeatedCharacters > 0 && run > maximumRepeatedCharacters)
          throw new UserBadPasswordException("The password may not repeat a character more than "
              + maximumRepeatedCharacters + " times in a row");
        // distinct collects each different char once, so "abab" gives 2.
        if (distinct.indexOf(String.valueOf(c)) < 0)
          distinct.append(c);
      }
      // The checks run in this order, and the first one broken sets the message.
      if (distinct.length() < minimumDistinctCharacters)
        throw new UserBadPasswordException("The password must have at least "
            + minimumDistinctCharacters + " different characters");
      if (requireDigit && !digit)
        throw new UserBadPasswordException("The password must contain a digit");
      if (requireLowerCase && !lower)
        throw new UserBadPasswordException("The password must contain a lower case letter");
      if (requireUpperCase && !upper)
        throw new UserBadPasswordException("The password must contain an upper case letter");
      if (requireNonAlphanumeric && !other)
        throw new UserBadPasswordException(
            "The password must contain a character that is not a letter or digit");
    } finally {
      Arrays.fill(chars, '\0');
    }
  }

  /**
   * Fails if the password is one of the last passwords of the history.
   *
   * @param digests the digests of earlier passwords, oldest first, as the password history
   *        computes them
   */
  public void checkHistory(SecureStringBuffer password, byte[][] digests)
      throws UserBadPasswordException {
    // A null history, or a history size of 0 or less, turns the check off.
    if (digests == null || historySize <= 0)
      return;
    ExtendedHasher hasher = new ExtendedHasher();
    byte[] normal = password.toUTF8ByteArray();
    byte[] digest;
    try {
      hasher.setInput(normal);
      // The stored digests must be computed the same way from the UTF-8 bytes, or no reuse is ever
      // found.
      digest = hasher.getOutput(20, 2);
    } finally {
      // The password bytes and the hasher state are wiped even if hashing fails.
      Arrays.fill(normal, (byte) 0);
      hasher.wipe();
    }
    // Only the newest historySize digests count. With 5 digests and a size of 3, indexes 2 to 4
    // are compared.
    for (int i = Math.max(0, digests.length - historySize); i < digests.length; i++)
      if (MessageDigest.isEqual(digest, digests[i]))
        throw new UserBadPasswordException("The password may not be one of the last "
            + historySize + " passwords");
  }

  /** The number of earlier passwords that may not be reused. */
  public int getNotReuseLastPasswords() {
    return historySize;
  }

  /**
   * Returns when a password set at the given time expires, or null if passwords do not expire.
   *
   * @param timestamp seconds since the epoch when the password was set, or null
   */
  public Date getExpirationDate(Integer timestamp) {
    if (timestamp == null || lifetimeDays <= 0)
      return null;
    // The multiplication is done in long. Set at 1,000,000,000 s with 90 days: 1,000,000,000 +
    // 7,776,000 = 1,007,776,000 s, times 1000 for milliseconds.
    return new Date((timestamp.longValue() + lifetimeDays * 86400L) * 1000L);
  }

  /**
   * Fails if a password set at the given time has expired.
   *
   * @param timestamp seconds since the epoch when the password was set
   */
  public void assertNotExpired(int timestamp) throws UserBadPasswordException {
    Date expiry = getExpirationDate(Integer.valueOf(timestamp));
    // The password counts as expired only once the expiry moment is strictly in the past.
    if (expiry != null && expiry.before(new Date()))
      throw new UserBadPasswordException("The password expired on " + expiry);
  }

  public String toString() {
    return "Password rules: minimum length " + minimumLength + ", maximum repeated characters "
        + maximumRepeatedCharacters + ", minimum distinct characters " + minimumDistinctCharacters
        + ", history " + historySize + ", digit " + requireDigit + ", lower case "
        + requireLowerCase + ", upper case " + requireUpperCase + ", non-alphanumeric "
        + requireNonAlphanumeric + ", user name disallowed " + disallowUserName + "\n";
  }
}
