package com.solrator.toolkit.asn1.cmpv1;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;
import iaik.x509.X509Certificate;

/**
 * PKIMessage ::= SEQUENCE { header PKIHeader, body PKIBody, protection [0] PKIProtection OPTIONAL,
 * extraCerts [1] SEQUENCE OF Certificate OPTIONAL } (RFC 2510). Without protection and extra
 * certificates the encoding is that of the ProtectedPart the protection is computed over.
 */
public class PKIMessage {

    private PKIHeader header;
    private PKIBody body;
    private byte[] protection;
    private X509Certificate[] extraCerts;

    public PKIMessage(PKIHeader header, PKIBody body) {
        this.header = header;
        this.body = body;
    }

    public PKIMessage(ASN1Object obj) throws CodingException {
        header = new PKIHeader(obj.getComponentAt(0));
        body = new PKIBody(obj.getComponentAt(1));
        for (int i = 2; i < obj.countComponents(); i++) {
            // Every component after the header and body is cast to CON_SPEC. Tags other than 0 and
            // 1 are skipped.
            CON_SPEC c = (CON_SPEC) obj.getComponentAt(i);
            if (c.getAsnType().getTag() == 0)
                protection = (byte[]) ((ASN1Object) c.getValue()).getValue();
            else if (c.getAsnType().getTag() == 1)
                extraCerts = CmpCoding.certificates((ASN1Object) c.getValue());
        }
    }

    public PKIHeader getHeader() {
        return header;
    }

    public PKIBody getBody() {
        return body;
    }

    public byte[] getProtection() {
        return protection;
    }

    public void setProtection(byte[] protection) {
        this.protection = protection;
    }

    public X509Certificate[] getExtraCerts() {
        return extraCerts;
    }

    public void setExtraCerts(X509Certificate[] extraCerts) {
        this.extraCerts = extraCerts;
    }

    /**
     * With protection null, the encoding is the ProtectedPart, so compute the protection over it
     * before calling setProtection. Once protection is set, it is appended here.
     */
    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(header.toASN1Object());
        seq.addComponent(body.toASN1Object());
        if (protection != null)
            seq.addComponent(new CON_SPEC(0, new BIT_STRING(protection)));
        // Only null leaves extraCerts out. An empty array is written as an empty [1] sequence.
        if (extraCerts != null)
            seq.addComponent(new CON_SPEC(1, CmpCoding.certificates(extraCerts)));
        return seq;
    }
}
