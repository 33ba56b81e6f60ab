package com.solrator.toolkit.security.crypto;

import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * An input stream that deciphers (or enciphers) what it reads with an initialized Cipher; the
 * stream work is the JDK's CipherInputStream.
 */
public class CipherInputStream extends javax.crypto.CipherInputStream {

  public CipherInputStream(InputStream in, Cipher cipher) {
    super(in, cipher);
  }
}
