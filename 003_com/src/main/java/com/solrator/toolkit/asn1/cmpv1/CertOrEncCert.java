package com.solrator.toolkit.asn1.cmpv1;

import com.solrator.toolkit.asn1.crmf.EncryptedValue;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.x509.X509Certificate;

/** CertOrEncCert ::= CHOICE { certificate [0] Certificate, encryptedCert [1] EncryptedValue } (RFC 2510). */
public class CertOrEncCert {

    private int type;
    private Object value;

    public CertOrEncCert(X509Certificate certificate) {
        type = 0;
        value = certificate;
    }

    public CertOrEncCert(EncryptedValue encryptedCert) {
        type = 1;
        value = encryptedCert;
    }

    public CertOrEncCert(ASN1Object obj) throws CodingException {
        // The context tag picks the alternative: 0 decodes a certificate, and any other tag is
        // read as an EncryptedValue. The raw tag is kept as the type.
        type = obj.getAsnType().getTag();
        // The tags are explicit, so the alternative is the object inside the tagged wrapper.
        ASN1Object inner = (ASN1Object) obj.getValue();
        value = type == 0 ? (Object) CmpCoding.certificate(inner) : new EncryptedValue(inner);
    }

    /** 0 = certificate, 1 = encryptedCert */
    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The explicit tag lets a decoder tell the alternatives apart. Any type other than 0 is
     * written as [1].
     */
    public ASN1Object toASN1Object() {
        if (type == 0)
            return new CON_SPEC(0, ((X509Certificate) value).toASN1Object());
        return new CON_SPEC(1, ((EncryptedValue) value).toASN1Object());
    }
}
