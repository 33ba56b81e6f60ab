package com.solrator.toolkit.x509.jsse;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * A JSSE trust manager that also answers the yes/no questions of the earlier JSSE trust
 * manager interface.
 */
public interface JsseTrustManager extends X509TrustManager {

  /** @return true if a client presenting the chain is trusted */
  boolean isClientTrusted(X509Certificate[] chain);

  /** @return true if a server presenting the chain is trusted */
  boolean isServerTrusted(X509Certificate[] chain);
}
