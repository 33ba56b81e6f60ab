package com.solrator.toolkit.asn1.crmf;

import com.solrator.toolkit.asn1.cmpv1.CmpCoding;
import com.solrator.toolkit.asn1.structures.AlgorithmID;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;

/**
 * POPOSigningKey ::= SEQUENCE { poposkInput [0] POPOSigningKeyInput OPTIONAL,
 * algorithmIdentifier AlgorithmIdentifier, signature BIT STRING } (RFC 4211).
 */
public class POPOSigningKey {

    private POPOSigningKeyInput poposkInput;
    private AlgorithmID algorithm;
    private byte[] signature;

    public POPOSigningKey(AlgorithmID algorithm, byte[] signature) {
        this.algorithm = algorithm;
        this.signature = signature;
    }

    public POPOSigningKey(ASN1Object obj) throws CodingException {
        // The optional [0] input is found by its tag. The algorithm and signature are read by
        // position among the untagged components only.
        ASN1Object input = CmpCoding.implicit(obj, 0, ASN.SEQUENCE);
        if (input != null)
            poposkInput = new POPOSigningKeyInput(input);
        ASN1Object[] plain = CmpCoding.plain(obj);
        algorithm = new AlgorithmID(plain[0]);
        // A missing algorithm or signature ends in an index exception rather than a
        // CodingException.
        signature = (byte[]) plain[1].getValue();
    }

    public void setPOPOSKInput(POPOSigningKeyInput poposkInput) {
        this.poposkInput = poposkInput;
    }

    public POPOSigningKeyInput getPOPOSKInput() {
        return poposkInput;
    }

    public AlgorithmID getAlgorithmIdentifier() {
        return algorithm;
    }

    public byte[] getSignature() {
        return signature;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        // The input is written implicitly tagged, to match the implicit lookup on decoding, and
        // must come before the algorithm.
        if (poposkInput != null)
            seq.addComponent(new CON_SPEC(0, poposkInput.toASN1Object(), true));
        seq.addComponent(algorithm.toASN1Object());
        seq.addComponent(new BIT_STRING(signature));
        return seq;
    }
}
