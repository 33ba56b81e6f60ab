package com.solrator.toolkit.security.fips;

/**
 * The gate in front of every cryptographic operation of the toolkit.
 * <p>
 * FIPS mode is asked for with the system property {@value #FIPS_PROPERTY}=true. In FIPS mode
 * cryptographic operations are allowed only in the OPERATIONAL_FIPS state, which the toolkit
 * enters when its self-integrity check has passed; a failed self-integrity check puts it in the
 * error state, in which every cryptographic operation is refused. Outside FIPS mode the
 * operations are allowed; the failed check still stops the toolkit's providers.
 */
public final class SecurityEngine {

  /** The system property that asks for FIPS mode. */
  public static final String FIPS_PROPERTY = "com.solrator.toolkit.security.fips";

  private static final int NOT_VERIFIED = 0;
  private static final int OPERATIONAL = 1;
  private static final int ERROR = 2;

  /**
   * Read once when the class loads; setting the property afterwards has no effect.
   */
  private static final boolean fipsRequested = Boolean.getBoolean(FIPS_PROPERTY);

  private static int state = NOT_VERIFIED;
  private static String errorReason;

  private SecurityEngine() {
  }

  /**
   * @exception SecurityException if cryptographic operations are not allowed now
   */
  public static synchronized void assertCryptoOperationsAllowed() {
    // ERROR is tested first so that the message carries the reason.
    if (fipsRequested && state == ERROR)
      throw new SecurityException("Cryptographic operations are not allowed: the toolkit is in "
          + "the FIPS error state (" + errorReason + ")");
    // In FIPS mode, the NOT_VERIFIED state refuses operations as well.
    if (fipsRequested && state != OPERATIONAL)
      throw new SecurityException("Cryptographic operations are not allowed: FIPS mode was "
          + "requested and the toolkit's self-integrity check has not passed");
  }

  /** Returns true in the OPERATIONAL_FIPS state. */
  public static synchronized boolean isInFIPSMode() {
    return fipsRequested && state == OPERATIONAL;
  }

  /** Called by the Initializer with the result of the self-integrity check. */
  public static synchronized void integrityChecked(boolean passed, String reason) {
    // ERROR is final: a later check that passes cannot leave it.
    if (state == ERROR)
      return;
    state = passed ? OPERATIONAL : ERROR;
    // The reason is stored in every case but only reported in the ERROR state.
    errorReason = reason;
  }
}
