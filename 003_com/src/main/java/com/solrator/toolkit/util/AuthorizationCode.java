package com.solrator.toolkit.util;

/**
 * The one-time authorization code a CA administrator gives a user for creating or recovering the
 * user's keys. It is typed in groups separated by dashes or blanks; the code itself is the
 * letters and digits.
 */
public final class AuthorizationCode {

  private SecureStringBuffer code;

  public AuthorizationCode(SecureStringBuffer code) {
    // The buffer is copied, so the caller may wipe its own after construction.
    this.code = new SecureStringBuffer(code);
  }

  /**
   * Returns the code without its separators.
   *
   * @exception IllegalArgumentException if the code is empty or holds another character than
   *            letters, digits, dashes and blanks
   */
  public SecureStringBuffer getValidatedAuthorizationCode() {
    char[] typed = code.toCharArray();
    char[] valid = new char[typed.length];
    int n = 0;
    try {
      for (int i = 0; i < typed.length; i++) {
        char c = typed[i];
        // c < 128 keeps only ASCII letters and digits, because isLetterOrDigit alone also accepts
        // those of other scripts.
        if (Character.isLetterOrDigit(c) && c < 128)
          valid[n++] = c;
        else if (c != '-' && c != ' ')
          throw new IllegalArgumentException("The authorization code holds an invalid character");
      }
      if (n == 0)
        throw new IllegalArgumentException("The authorization code is empty");
      char[] result = new char[n];
      System.arraycopy(valid, 0, result, 0, n);
      // ADOPT hands result over without a copy. For example, "AB12-CD34 EF" gives "AB12CD34EF".
      return new SecureStringBuffer(result, SecureStringBuffer.ADOPT);
    } finally {
      // The working arrays are wiped even when an exception is thrown.
      SecureUtils.wipe(typed);
      SecureUtils.wipe(valid);
    }
  }

  /** Overwrites the code. */
  public void wipe() {
    code.wipe();
  }
}
