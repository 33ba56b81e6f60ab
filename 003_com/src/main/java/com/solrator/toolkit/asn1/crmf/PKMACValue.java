package com.solrator.toolkit.asn1.crmf;

import com.solrator.toolkit.asn1.structures.AlgorithmID;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;

/** PKMACValue ::= SEQUENCE { algId AlgorithmIdentifier, value BIT STRING } (RFC 4211). */
public class PKMACValue {

    private AlgorithmID algId;
    private byte[] value;

    public PKMACValue(AlgorithmID algId, byte[] value) {
        this.algId = algId;
        this.value = value;
    }

    public PKMACValue(ASN1Object obj) throws CodingException {
        // Decoding is positional, algorithm first and MAC bits second. The value array is stored
        // and returned as is, not copied.
        algId = new AlgorithmID(obj.getComponentAt(0));
        value = (byte[]) obj.getComponentAt(1).getValue();
    }

    public AlgorithmID getAlgId() {
        return algId;
    }

    public byte[] getValue() {
        return value;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(algId.toASN1Object());
        // Written as a BIT STRING, the form the decoding constructor reads.
        seq.addComponent(new BIT_STRING(value));
        return seq;
    }
}
