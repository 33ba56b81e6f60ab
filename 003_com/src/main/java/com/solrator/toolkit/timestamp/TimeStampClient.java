package com.solrator.toolkit.timestamp;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;

/**
 * A client of a time-stamp authority (RFC 3161 over HTTP): it has the SHA-1 hash of a signature
 * value stamped and returns the time-stamp token, which a signer info carries as its
 * id-aa-timeStampToken attribute.
 */
public class TimeStampClient {

  private final URL url;

  /** @param url the HTTP address of the time-stamp authority */
  public TimeStampClient(URL url) {
    this.url = url;
  }

  /**
   * Asks the time-stamp authority to stamp the given signature value.
   * @return the time-stamp token (a ContentInfo of SignedData)
   * @exception IOException if the authority cannot be reached or refuses the request
   */
  public ASN1Object getTimeStampToken(byte[] signatureValue) throws IOException {
    try {
      TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
      // Asks the authority to put its certificate into the token.
      gen.setCertReq(true);
      // Only the SHA-1 hash of the signature value is sent; the value itself is never sent.
      TimeStampRequest request = gen.generate(TSPAlgorithms.SHA1,
          MessageDigest.getInstance("SHA-1").digest(signatureValue),
          new BigInteger(64, new SecureRandom()));
      HttpURLConnection c = (HttpURLConnection) url.openConnection();
      c.setDoOutput(true);
      c.setRequestMethod("POST");
      c.setRequestProperty("Content-Type", "application/timestamp-query");
      OutputStream os = c.getOutputStream();
      os.write(request.getEncoded());
      os.close();
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      InputStream is = c.getInputStream();
      byte[] buf = new byte[4096];
      // read returns -1 at end of stream, which ends the loop.
      for (int n; (n = is.read(buf)) > 0; )
        reply.write(buf, 0, n);
      is.close();
      TimeStampResponse response = new TimeStampResponse(reply.toByteArray());
      // Throws if the response does not match the request, for example a different hash or nonce.
      response.validate(request);
      // A refused request has a status but no token.
      if (response.getTimeStampToken() == null)
        throw new IOException("Time stamp refused: " + response.getStatusString());
      return DerCoder.decode(response.getTimeStampToken().getEncoded());
    } catch (IOException e) {
      // IOExceptions pass through unchanged; every other failure is wrapped, so callers handle a
      // single exception type.
      throw e;
    } catch (Exception e) {
      throw new IOException("Time stamp request failed: " + e, e);
    }
  }
}
