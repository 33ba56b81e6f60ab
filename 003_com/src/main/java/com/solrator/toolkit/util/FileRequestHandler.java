package com.solrator.toolkit.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Serves "GET /&lt;path&gt;" requests of the proxy with the files under its root folder, typed
 * by the MIME types of their extensions.
 */
final class FileRequestHandler {

  private final ClientHandler handler;

  FileRequestHandler(ClientHandler handler) {
    this.handler = handler;
  }

  void handleRequest(String fileName, PrintStream out, String requestLine) throws IOException {
    File file = new File(LdapProxyServer.serverRoot, fileName);
    // A folder request serves its index.html. Without one, the 404 below is sent.
    if (file.isDirectory())
      file = new File(file, "index.html");
    if (!file.isFile()) {
      out.print("HTTP/1.0 404 not found");
      handler.writeHeaders(out);
      out.write(ClientHandler.crlf);
      out.flush();
      return;
    }
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    // The extension after the last dot is looked up. A name without a dot uses "", and unlisted
    // extensions get "content/unknown".
    String type = LdapProxyServer.mimeTypes.getProperty(dot < 0 ? "" : name.substring(dot + 1),
        "content/unknown");
    out.print("HTTP/1.0 200 OK");
    handler.writeHeaders(out);
    out.print("Content-Type: " + type);
    out.write(ClientHandler.crlf);
    // The length is the file size at this moment.
    out.print("Content-Length: " + file.length());
    out.write(ClientHandler.crlf);
    out.write(ClientHandler.crlf);
    // The stream is closed even if a write to the client fails. The exception goes to the caller.
    InputStream in = new FileInputStream(file);
    try {
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1;)
        out.write(buffer, 0, n);
    } finally {
      in.close();
    }
    out.flush();
  }
}
