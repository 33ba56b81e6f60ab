package com.solrator.toolkit.asn1.cmpv1;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;
import iaik.x509.X509Certificate;

/** CertRepMessage ::= SEQUENCE { caPubs [1] SEQUENCE OF Certificate OPTIONAL, response SEQUENCE OF CertResponse } (RFC 2510). */
public class CertRepMessage {

    private X509Certificate[] caPubs;
    private CertResponse[] response;

    /**
     * caPubs stays null, so the optional field is left out.
     */
    public CertRepMessage(CertResponse[] response) {
        this.response = response;
    }

    public CertRepMessage(ASN1Object obj) throws CodingException {
        // caPubs is the only tagged field, so it is found by tag [1]. It stays null when absent.
        caPubs = CmpCoding.certificates(CmpCoding.explicit(obj, 1));
        // The responses are the first untagged component, whether or not caPubs comes before them.
        ASN1Object seq = CmpCoding.plain(obj)[0];
        response = new CertResponse[seq.countComponents()];
        for (int i = 0; i < response.length; i++)
            response[i] = new CertResponse(seq.getComponentAt(i));
    }

    public X509Certificate[] getCaPubs() {
        return caPubs;
    }

    public void setCaPubs(X509Certificate[] caPubs) {
        this.caPubs = caPubs;
    }

    public CertResponse[] getResponse() {
        return response;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        // Only null leaves caPubs out. An empty array is still written as an empty [1] sequence.
        if (caPubs != null)
            seq.addComponent(new CON_SPEC(1, CmpCoding.certificates(caPubs)));
        SEQUENCE rs = new SEQUENCE();
        for (int i = 0; i < response.length; i++)
            rs.addComponent(response[i].toASN1Object());
        seq.addComponent(rs);
        return seq;
    }
}
