package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;

import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;

/**
 * An application check of one certificate extension, registered with an ExtensionTester under
 * the extension's object identifier. A registered extension counts as understood when it is
 * critical.
 */
public interface ExtensionTestlet {

  /**
   * Checks the extension of a certificate.
   *
   * @param extension the extension found in the certificate
   * @param certificate the certificate holding it
   * @param chain the chain being validated, from the root of trust
   * @exception ExtensionException if the extension is not acceptable
   */
  void test(V3Extension extension, X509Certificate certificate, X509Certificate[] chain)
      throws ExtensionException;
}
