package com.solrator.toolkit.asn1.cmpv1.gkm;

import com.solrator.toolkit.asn1.cmpv1.PKIBody;
import com.solrator.toolkit.asn1.cmpv1.PKIHeader;
import com.solrator.toolkit.asn1.crmf.CertId;
import com.solrator.toolkit.asn1.structures.AlgorithmID;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.x509.X509Certificate;

import java.security.NoSuchAlgorithmException;

/**
 * What an administrator (RA) signs for a request it makes for a user: EntrustProofOfRAInfo ::=
 * SEQUENCE { raCert CertId, hashAlg AlgorithmIdentifier, messageHash OCTET STRING }, the hash
 * taken over the DER encoding of SEQUENCE { header, body }.
 */
public class EntrustProofOfRAInfo {

    private CertId raCert;
    private AlgorithmID hashAlg;
    private byte[] messageHash;

    public EntrustProofOfRAInfo(X509Certificate raCert, AlgorithmID hashAlg, PKIHeader header, PKIBody body)
            throws NoSuchAlgorithmException {
        this.raCert = new CertId(raCert);
        this.hashAlg = hashAlg;
        // The hash covers the DER of a new SEQUENCE holding the header and then the body. Swapping
        // their order gives a different hash, and changing either one after construction leaves
        // messageHash stale.
        SEQUENCE part = new SEQUENCE();
        part.addComponent(header.toASN1Object());
        part.addComponent(body.toASN1Object());
        messageHash = hashAlg.getMessageDigestInstance().digest(DerCoder.encode(part));
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(raCert.toASN1Object());
        seq.addComponent(hashAlg.toASN1Object());
        seq.addComponent(new OCTET_STRING(messageHash));
        return seq;
    }
}
