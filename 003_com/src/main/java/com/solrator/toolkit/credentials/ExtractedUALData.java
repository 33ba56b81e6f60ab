package com.solrator.toolkit.credentials;

import com.solrator.toolkit.util.SecureStringBuffer;

/**
 * What UALUtil.extractPassword reads from a UAL file: the password, and whether the file should
 * be written again (it was bound in an older format).
 */
public final class ExtractedUALData {

  private final SecureStringBuffer password;
  private final boolean updateRequired;

  /**
   * Made only within the package; callers just read the two values.
   */
  ExtractedUALData(SecureStringBuffer password, boolean updateRequired) {
    this.password = password;
    this.updateRequired = updateRequired;
  }

  public SecureStringBuffer getPassword() {
    return password;
  }

  public boolean isUpdateRequired() {
    return updateRequired;
  }
}
