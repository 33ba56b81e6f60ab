package com.solrator.toolkit.asn1.crmf;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.NULL;

/**
 * ProofOfPossession ::= CHOICE { raVerified [0] NULL, signature [1] POPOSigningKey,
 * keyEncipherment [2] POPOPrivKey, keyAgreement [3] POPOPrivKey } (RFC 4211). The two private key
 * choices keep their ASN.1 value.
 */
public class ProofOfPossession {

    private int type;
    private Object value;

    public ProofOfPossession(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public ProofOfPossession(ASN1Object obj) throws CodingException {
        CON_SPEC c = (CON_SPEC) obj;
        // The context tag number selects the CHOICE arm, 0 to 3.
        type = c.getAsnType().getTag();
        if (type == 1) {
            // signature is implicitly tagged, so its content is reread as a SEQUENCE before
            // decoding.
            c.forceImplicitlyTagged(ASN.SEQUENCE);
            value = new POPOSigningKey((ASN1Object) c.getValue());
        } else if (type != 0) {
            value = c.getValue();
        }
    }

    /** 0 = raVerified, 1 = signature, 2 = keyEncipherment, 3 = keyAgreement */
    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public ASN1Object toASN1Object() {
        if (type == 0)
            return new CON_SPEC(0, new NULL(), true);
        if (type == 1)
            return new CON_SPEC(1, ((POPOSigningKey) value).toASN1Object(), true);
        // Types 2 and 3 are written with an explicit tag around the stored ASN.1 value.
        return new CON_SPEC(type, (ASN1Object) value);
    }
}
