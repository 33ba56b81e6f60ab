package com.solrator.toolkit.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads the body of an HTTP GET with connect and read timeouts (in milliseconds).
 */
public class HttpConnection {

  private final int connectTimeout;
  private final int readTimeout;

  public HttpConnection(int connectTimeout, int readTimeout) {
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
  }

  /**
   * Performs the request of the connection and returns the response body.
   *
   * @exception IOException if the server cannot be reached or does not answer 200 OK
   */
  public byte[] get(HttpURLConnection connection) throws IOException {
    // Timeouts must be set before getResponseCode opens the connection. Zero means waiting without
    // limit.
    connection.setConnectTimeout(connectTimeout);
    connection.setReadTimeout(readTimeout);
    try {
      int code = connection.getResponseCode();
      // Any status other than 200, including other 2xx codes, fails.
      if (code != HttpURLConnection.HTTP_OK)
        throw new IOException("HTTP request to " + connection.getURL() + " failed: " + code
            + " " + connection.getResponseMessage());
      InputStream in = connection.getInputStream();
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;)
          out.write(buffer, 0, n);
        // The whole body is held in memory.
        return out.toByteArray();
      } finally {
        in.close();
      }
    } finally {
      // disconnect runs on every path, including after a failed status.
      connection.disconnect();
    }
  }
}
