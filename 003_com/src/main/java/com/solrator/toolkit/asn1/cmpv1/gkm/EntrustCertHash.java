package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * The hash of a certificate the CA returned encrypted, proving the client could decrypt it:
 * EntrustCertHash ::= SEQUENCE { certHash OCTET STRING, certReqId INTEGER }.
 */
public class EntrustCertHash {

    private byte[] certHash;
    private BigInteger certReqId;

    public EntrustCertHash(byte[] certHash, BigInteger certReqId) {
        this.certHash = certHash;
        this.certReqId = certReqId;
    }

    /**
     * Both components are required and read by position: the hash at 0 and the request id at 1.
     */
    public EntrustCertHash(ASN1Object obj) throws CodingException {
        certHash = (byte[]) obj.getComponentAt(0).getValue();
        certReqId = (BigInteger) obj.getComponentAt(1).getValue();
    }

    public byte[] getCertHash() {
        return certHash;
    }

    public BigInteger getCertReqId() {
        return certReqId;
    }

    /**
     * These are written in the same order the decoder reads them, so a decoded hash encodes back
     * unchanged.
     */
    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new OCTET_STRING(certHash));
        seq.addComponent(new INTEGER(certReqId));
        return seq;
    }
}
