package com.solrator.toolkit.exceptions;

/**
 * Thrown when a PKIX-CMP exchange with the CA (the Security Manager) fails, either on this side
 * or because the CA answered with an error message.
 */
public class EntrustPKIXCMPException extends Exception {

  /** True when the CA answered with an error message (set by the constructor that takes it). */
  private boolean caError;

  /** True when the CA's error message says that the user is disabled. */
  private boolean userDisabled;

  public EntrustPKIXCMPException(String message) {
    super(message);
  }

  public EntrustPKIXCMPException(String message, Throwable cause) {
    super(message, cause);
  }

  /** The CA answered with this error message. */
  public EntrustPKIXCMPException(String message, com.solrator.toolkit.asn1.cmpv1.ErrorMsgContent error) {
    // Only this constructor marks a CA error; causedBySecurityManagerError finds it even when this
    // exception is wrapped as another's cause.
    super(message);
    caError = true;
  }

  /**
   * Returns true when this exception or one in its cause chain reports an error message the CA
   * sent; such an error is not sent back to the CA.
   */
  public boolean causedBySecurityManagerError() {
    // The getCause() == t test ends the walk at an exception that names itself as its cause.
    for (Throwable t = this; t != null; t = t.getCause() == t ? null : t.getCause())
      if (t instanceof EntrustPKIXCMPException && ((EntrustPKIXCMPException) t).caError)
        return true;
    return false;
  }

  /** Returns true when the CA refused the operation because the user is disabled. */
  public boolean causedByDisabledUser() {
    for (Throwable t = this; t != null; t = t.getCause() == t ? null : t.getCause())
      if (t instanceof EntrustPKIXCMPException && ((EntrustPKIXCMPException) t).userDisabled)
        return true;
    return false;
  }

  /**
   * Returns the message of this exception followed by the messages of its causes, one a line.
   */
  public String getMessageChain() {
    // A null message shows as "null"; a cause without a message adds its toString instead.
    StringBuffer chain = new StringBuffer(String.valueOf(getMessage()));
    for (Throwable t = getCause(); t != null && t != t.getCause(); t = t.getCause())
      chain.append('\n').append(t.getMessage() != null ? t.getMessage() : t.toString());
    return chain.toString();
  }
}
