package com.solrator.toolkit.security.crypto;

import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * An input stream that passes the data read through an initialized cipher.
 */
public class CipherInputStream extends javax.crypto.CipherInputStream {

  /**
   * The cipher must already be initialized. This class adds nothing to the javax.crypto stream but
   * its package.
   */
  public CipherInputStream(InputStream in, Cipher cipher) {
    super(in, cipher);
  }
}
