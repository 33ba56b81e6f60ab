package com.solrator.toolkit.asn1.cmpv1.gkm;

import com.solrator.toolkit.asn1.structures.AlgorithmID;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * The administrator's signature over an EntrustProofOfRAInfo: EntrustProofOfRA ::= SEQUENCE {
 * info EntrustProofOfRAInfo, signatureAlg AlgorithmIdentifier, signature BIT STRING }.
 */
public class EntrustProofOfRA {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.19", "entrustProofOfRA");

    private ASN1Object info;
    private AlgorithmID signatureAlg;
    private byte[] signature;

    public EntrustProofOfRA(EntrustProofOfRAInfo info, PrivateKey key, AlgorithmID signatureAlg)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        // The info is encoded once and stored. Signing the DER of that same object makes
        // toASN1Object emit exactly the bytes that were signed. Signing runs here, so a wrong key
        // or algorithm fails construction.
        this.info = info.toASN1Object();
        this.signatureAlg = signatureAlg;
        Signature sig = signatureAlg.getSignatureInstance();
        sig.initSign(key);
        sig.update(DerCoder.encode(this.info));
        signature = sig.sign();
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(info);
        seq.addComponent(signatureAlg.toASN1Object());
        seq.addComponent(new BIT_STRING(signature));
        return seq;
    }
}
