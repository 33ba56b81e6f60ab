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
 * EncryptedValue ::= SEQUENCE { intendedAlg [0] AlgorithmIdentifier OPTIONAL, symmAlg [1]
 * AlgorithmIdentifier OPTIONAL, encSymmKey [2] BIT STRING OPTIONAL, keyAlg [3] AlgorithmIdentifier
 * OPTIONAL, valueHint [4] OCTET STRING OPTIONAL, encValue BIT STRING } (RFC 4211).
 */
public class EncryptedValue {

    private AlgorithmID intendedAlg;
    private AlgorithmID symmAlg;
    private byte[] encSymmKey;
    private AlgorithmID keyAlg;
    private byte[] encValue;

    /**
     * Only encValue is required. The algorithms and the encrypted key are set separately and are
     * left out while null.
     */
    public EncryptedValue(byte[] encValue) {
        this.encValue = encValue;
    }

    public EncryptedValue(ASN1Object obj) throws CodingException {
        // Each optional field is looked up by its context tag and retagged with its universal type
        // before decoding.
        ASN1Object a = CmpCoding.implicit(obj, 0, ASN.SEQUENCE);
        if (a != null)
            intendedAlg = new AlgorithmID(a);
        a = CmpCoding.implicit(obj, 1, ASN.SEQUENCE);
        if (a != null)
            symmAlg = new AlgorithmID(a);
        a = CmpCoding.implicit(obj, 2, ASN.BIT_STRING);
        if (a != null)
            encSymmKey = (byte[]) a.getValue();
        a = CmpCoding.implicit(obj, 3, ASN.SEQUENCE);
        if (a != null)
            keyAlg = new AlgorithmID(a);
        // encValue is the only untagged field, so the last untagged component is taken as it. An
        // input with none fails with an index exception.
        ASN1Object[] plain = CmpCoding.plain(obj);
        encValue = (byte[]) plain[plain.length - 1].getValue();
    }

    public AlgorithmID getIntendedAlg() {
        return intendedAlg;
    }

    public void setIntendedAlg(AlgorithmID intendedAlg) {
        this.intendedAlg = intendedAlg;
    }

    public AlgorithmID getSymmAlg() {
        return symmAlg;
    }

    public void setSymmAlg(AlgorithmID symmAlg) {
        this.symmAlg = symmAlg;
    }

    public byte[] getEncSymmKey() {
        return encSymmKey;
    }

    public void setEncSymmKey(byte[] encSymmKey) {
        this.encSymmKey = encSymmKey;
    }

    public AlgorithmID getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(AlgorithmID keyAlg) {
        this.keyAlg = keyAlg;
    }

    public byte[] getEncValue() {
        return encValue;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        // Tagged fields are written implicitly in tag order 0 to 3, matching the implicit lookups
        // on decoding, and encValue always comes last.
        if (intendedAlg != null)
            seq.addComponent(new CON_SPEC(0, intendedAlg.toASN1Object(), true));
        if (symmAlg != null)
            seq.addComponent(new CON_SPEC(1, symmAlg.toASN1Object(), true));
        if (encSymmKey != null)
            seq.addComponent(new CON_SPEC(2, new BIT_STRING(encSymmKey), true));
        if (keyAlg != null)
            seq.addComponent(new CON_SPEC(3, keyAlg.toASN1Object(), true));
        seq.addComponent(new BIT_STRING(encValue));
        return seq;
    }
}
