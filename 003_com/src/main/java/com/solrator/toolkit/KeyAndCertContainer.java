package com.solrator.toolkit;

import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;

import iaik.x509.X509Certificate;

import java.security.PrivateKey;

/**
 * Holder of a signing key with its verification certificate and CA chain, such as a logged-in
 * User; OCSP requests are signed with it.
 */
public interface KeyAndCertContainer {

  X509Certificate getVerificationCertificate() throws UserNotLoggedInException;

  PrivateKey getSigningKey() throws UserNotLoggedInException;

  X509Certificate[] getCaCertificateChain() throws UserFatalException, UserNotLoggedInException;
}
