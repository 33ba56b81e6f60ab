package com.solrator.toolkit.x509.revocation.ocsp.net;

import com.solrator.toolkit.exceptions.UnknownURLProtocolException;

import java.net.URL;

/**
 * Gives the protocol handler for an OCSP responder location; http and https are supported.
 */
public class OCSPProtocolHandlerFactory {

  public static OCSPProtocolHandler getOCSPProtocolHandler(URL location)
      throws UnknownURLProtocolException {
    String protocol = location.getProtocol();
    // Compared case-insensitively; any other scheme, such as ldap or ftp, fails here before a
    // connection is opened.
    if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol))
      throw new UnknownURLProtocolException("Unsupported OCSP access location protocol '"
          + protocol + "'");
    return new OCSPProtocolHandler(location);
  }
}
