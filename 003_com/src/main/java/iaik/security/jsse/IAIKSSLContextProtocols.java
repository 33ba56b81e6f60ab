package iaik.security.jsse;

/**
 * The protocol versions an SSL context of this provider implements, as getSSLVersion returns
 * them.
 */
public interface IAIKSSLContextProtocols {

  /** SSL 2.0 to TLS 1.0 */
  int SSL = 0;
  /** SSL 2.0 */
  int SSL_V2 = 1;
  /** SSL 3.0 */
  int SSL_V3 = 2;
  /** TLS 1.0 */
  int TLS_V1 = 3;
  /** SSL 3.0 and TLS */
  int TLS = 4;

  /** @return the protocol version the context implements */
  int getSSLVersion();
}
