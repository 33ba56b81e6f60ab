package com.solrator.toolkit.x509.revocation.ocsp.net;

import iaik.asn1.CodingException;
import iaik.x509.ocsp.OCSPException;
import iaik.x509.ocsp.OCSPRequest;
import iaik.x509.ocsp.OCSPResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends OCSP requests to a responder over HTTP (RFC 2560 appendix A: a POST of the DER request
 * as application/ocsp-request, answered with application/ocsp-response).
 */
public class OCSPProtocolHandler {

  private final URL responderURL;
  private int connectTimeout;
  private int readTimeout;
  /**
   * These fields hold the result of the last request, so one handler serves one request at a time.
   */
  private String responseMessage;
  private OCSPResponse response;

  OCSPProtocolHandler(URL responderURL) {
    this.responderURL = responderURL;
  }

  public URL getResponderURL() {
    return responderURL;
  }

  /** Sets the connect timeout in milliseconds; 0 waits without limit. */
  public void setConnectTimeout(int timeout) {
    this.connectTimeout = timeout;
  }

  /** Sets the read timeout in milliseconds; 0 waits without limit. */
  public void setReadTimeout(int timeout) {
    this.readTimeout = timeout;
  }

  /** The status code of a request that got an OCSP response. */
  public int getSuccessCode() {
    return HttpURLConnection.HTTP_OK;
  }

  /**
   * Sends the request and reads the response.
   *
   * @return the HTTP status code; the response is read only when it is the success code
   */
  public int sendRequest(OCSPRequest request)
      throws IOException, InterruptedException, CodingException, OCSPException {
    // Cleared first so that a failed or non-success request leaves getOCSPResponse returning null,
    // not an earlier response.
    response = null;
    HttpURLConnection connection = (HttpURLConnection) responderURL.openConnection();
    try {
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/ocsp-request");
      connection.setRequestProperty("Accept", "application/ocsp-response");
      byte[] encoded = request.getEncoded();
      // The whole DER body is already encoded, so its length can be sent up front.
      connection.setRequestProperty("Content-Length", Integer.toString(encoded.length));
      OutputStream out = connection.getOutputStream();
      out.write(encoded);
      out.close();
      int code = connection.getResponseCode();
      // Kept so the caller can report a failed status.
      responseMessage = connection.getResponseMessage();
      // Any code but 200, including other 2xx codes, returns without reading the body.
      if (code != getSuccessCode())
        return code;
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // The whole body is buffered in memory before it is parsed.
      for (int n; (n = in.read(buffer)) != -1;)
        body.write(buffer, 0, n);
      in.close();
      response = new OCSPResponse(body.toByteArray());
      return code;
    } finally {
      // Runs on every path, including exceptions from encoding, I/O or parsing.
      connection.disconnect();
    }
  }

  public String getResponseMessage() {
    return responseMessage;
  }

  /** The response of the last successful request, or null. */
  public OCSPResponse getOCSPResponse() {
    return response;
  }
}
