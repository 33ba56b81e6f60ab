package iaik.security.ssl;

/**
 * Names of the SSL record content types, for alerts and messages.
 */
class Alert {

  private Alert() {
  }

  /**
   * @param type a record content type (20 to 23), or 257 for an SSL 2.0 client hello
   * @return the name of the content type
   */
  static String getContentTypeName(int type) {
    switch (type) {
      case 20: return "change_cipher_spec";
      case 21: return "alert";
      case 22: return "handshake";
      case 23: return "application_data";
      // 257 lies outside the one-byte range of record content types, so it cannot clash with them.
      case 257: return "v2_client_hello";
      default: return "unknown(" + type + ")";
    }
  }
}
