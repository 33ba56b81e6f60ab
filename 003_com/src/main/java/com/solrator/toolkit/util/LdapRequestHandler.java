package com.solrator.toolkit.util;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import javax.naming.NamingException;

/**
 * Serves "GET /?attribute=&lt;name&gt;&amp;dn=&lt;entry DN&gt;" requests of the proxy from its
 * directory: the first value of the attribute of the entry is sent as the response body.
 */
final class LdapRequestHandler {

  private final ClientHandler handler;

  LdapRequestHandler(ClientHandler handler) {
    this.handler = handler;
  }

  /**
   * @param requestName the decoded request, starting with "?attribute=" or "/?attribute="
   * @param out the stream to the client
   * @param requestLine the request line, for the log
   */
  void handleRequest(String requestName, PrintStream out, String requestLine)
      throws IOException {
    String attribute = null;
    String dn = null;
    // Everything after the first '?' is the query. With no '?', indexOf gives -1 and the whole
    // request is used.
    String query = requestName.substring(requestName.indexOf('?') + 1);
    String[] parameters = query.split("&");
    for (int i = 0; i < parameters.length; i++) {
      int eq = parameters[i].indexOf('=');
      // Parameters without '=' are skipped, and a repeated name keeps its last value. Names are
      // compared ignoring case, and values are used as they stand.
      if (eq < 0)
        continue;
      String name = parameters[i].substring(0, eq);
      if (name.equalsIgnoreCase("attribute"))
        attribute = parameters[i].substring(eq + 1);
      else if (name.equalsIgnoreCase("dn"))
        dn = parameters[i].substring(eq + 1);
    }
    if (LdapProxyServer.messageTrace > 1)
      LdapProxyServer.log("LDAP request \"" + requestLine + "\" at \"" + new Date() + "\"");
    // An empty dn passes this check, but an empty attribute does not.
    if (attribute == null || attribute.length() == 0 || dn == null
        || LdapProxyServer.m_directory == null) {
      sendStatus(out, "HTTP/1.0 400 bad request: attribute and dn are required");
      return;
    }
    byte[][] values;
    try {
      // A naming failure is answered with 502. A null or empty result is answered with 404.
      values = LdapProxyServer.m_directory.getAttr(dn, attribute);
    } catch (NamingException e) {
      if (LdapProxyServer.messageTrace > 0)
        LdapProxyServer.log("Directory request failed: " + e);
      sendStatus(out, "HTTP/1.0 502 directory request failed");
      return;
    }
    if (values == null || values.length == 0) {
      sendStatus(out, "HTTP/1.0 404 not found");
      return;
    }
    out.print("HTTP/1.0 200 OK");
    handler.writeHeaders(out);
    out.print("Content-Type: application/octet-stream");
    out.write(ClientHandler.crlf);
    out.print("Content-Length: " + values[0].length);
    out.write(ClientHandler.crlf);
    out.write(ClientHandler.crlf);
    // Only the first value is sent, as raw bytes, with its length as Content-Length.
    out.write(values[0]);
    out.flush();
  }

  /**
   * Status responses have no body: just the status line, the handler's headers and the blank line.
   */
  private void sendStatus(PrintStream out, String statusLine) throws IOException {
    out.print(statusLine);
    handler.writeHeaders(out);
    out.write(ClientHandler.crlf);
    out.flush();
  }
}
