package com.solrator.toolkit.x509;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.PrivateKey;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.RevokedInfo;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CRLEntryHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * A loopback OCSP responder (RFC 2560 over HTTP POST) for one CA: a certificate of that CA is
 * revoked when the CA's CRL lists it (with the entry's date and reason), good otherwise; other
 * issuers are unknown. Responses are signed with the CA key and carry the request's nonce.
 */
public final class TestOcspResponder implements AutoCloseable {

  private final HttpServer server;
  private final X509CertificateHolder ca;
  private final PrivateKey caKey;
  private final X509CRLHolder crl;
  /** The number of requests answered with tryLater before the responder answers. */
  public volatile int tryLater;

  public TestOcspResponder(iaik.x509.X509Certificate ca, PrivateKey caKey, iaik.x509.X509CRL crl)
      throws Exception {
    this.ca = new X509CertificateHolder(ca.getEncoded());
    this.caKey = caKey;
    this.crl = new X509CRLHolder(crl.getEncoded());
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/ocsp", exchange -> {
      byte[] answer;
      try {
        answer = respond(new OCSPReq(readAll(exchange.getRequestBody())));
        // The real answer is built first, so a request that cannot be parsed gets 500 even while
        // tryLater is above zero.
        if (tryLater > 0) {
          tryLater--;
          answer = new OCSPRespBuilder().build(OCSPRespBuilder.TRY_LATER, null).getEncoded();
        }
      } catch (Exception e) {
        // An empty answer marks the failure; it becomes status 500 below.
        answer = new byte[0];
      }
      exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
      // A length of 0 selects chunked encoding, and nothing is written, so a 500 has an empty
      // body.
      exchange.sendResponseHeaders(answer.length == 0 ? 500 : 200, answer.length);
      OutputStream out = exchange.getResponseBody();
      out.write(answer);
      out.close();
    });
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/ocsp";
  }

  private byte[] respond(OCSPReq request) throws Exception {
    DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
    // The CA itself is the responder, named by its subject, matching the key that signs.
    BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(ca.getSubject()));
    Extension nonce = request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
    // Echoing the nonce lets a client tie the response to its own request.
    if (nonce != null)
      builder.setResponseExtensions(new Extensions(nonce));
    Date now = new Date();
    for (Req req : request.getRequestList()) {
      CertificateID id = req.getCertID();
      CertificateStatus status = new UnknownStatus();
      // The CertID carries hashes of the issuer name and key, computed with its own digest; they
      // are compared against this CA.
      if (id.matchesIssuer(ca, digests)) {
        // The CRL is fixed at construction, so it never changes which certificates are revoked.
        X509CRLEntryHolder entry = crl.getRevokedCertificate(id.getSerialNumber());
        Extension reason = (entry == null) ? null : entry.getExtension(Extension.reasonCode);
        status = (entry == null) ? CertificateStatus.GOOD : new RevokedStatus(new RevokedInfo(
            new ASN1GeneralizedTime(entry.getRevocationDate()),
            (reason == null) ? null : CRLReason.getInstance(reason.getParsedValue())));
      }
      // nextUpdate is one hour on: 3600000 ms = 60 × 60 × 1000.
      builder.addResponse(id, status, now, new Date(now.getTime() + 3600000L), null);
    }
    // SHA256withRSA needs caKey to be an RSA key; the CA certificate travels in the response.
    return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey),
            new X509CertificateHolder[] { ca }, now)).getEncoded();
  }

  private static byte[] readAll(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) != -1;)
      out.write(buffer, 0, n);
    return out.toByteArray();
  }

  public void close() {
    server.stop(0);
  }
}
