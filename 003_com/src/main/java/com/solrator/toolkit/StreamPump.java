package com.solrator.toolkit;

import com.solrator.toolkit.exceptions.PKCS7Exception;

import iaik.asn1.DerCoder;
import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.ContentStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The worker of a PKCS7EncodeStream: it lets the content stream read the data the encode stream
 * is given, and writes the resulting ContentInfo to the output. For a clear signature the data
 * is first read through the content stream's own input, which digests it. A failure is handed
 * to the consumer stream, and the rest of the data is read and dropped so that the writer never
 * waits on a full buffer.
 */
class StreamPump implements Runnable {

  private final PKCS7EncodeStream owner;
  private final ContentStream contentStream;
  private final PKCS7EncodeStream.ConsumerInputStream input;
  private final OutputStream out;
  private final InputStream originalContentStream;

  StreamPump(PKCS7EncodeStream owner, ContentStream contentStream,
      PKCS7EncodeStream.ConsumerInputStream input, OutputStream out,
      InputStream originalContentStream) {
    this.owner = owner;
    this.contentStream = contentStream;
    this.input = input;
    this.out = out;
    this.originalContentStream = originalContentStream;
  }

  public void run() {
    byte[] buffer = new byte[2048];
    try {
      if (originalContentStream != null)
        while (originalContentStream.read(buffer) >= 0)
          ;
      DerCoder.encodeTo(new ContentInfoStream(contentStream).toASN1Object(), out);
      out.flush();
    } catch (IOException e) {
      input.setException(e);
    } catch (Exception e) {
      input.setException(new PKCS7Exception("PKCS #7 encoding failed", e));
    }
    while (input.read(buffer, 0, buffer.length) >= 0)
      ;
  }
}
