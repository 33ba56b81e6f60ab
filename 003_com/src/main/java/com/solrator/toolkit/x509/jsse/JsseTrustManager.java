package com.solrator.toolkit.x509.jsse;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * A JSSE trust manager that also answers whether a chain is trusted without throwing.
 */
public interface JsseTrustManager extends X509TrustManager {

  boolean isClientTrusted(X509Certificate[] chain);

  boolean isServerTrusted(X509Certificate[] chain);
}
