package com.solrator.toolkit.asn1.crmf;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

/** AttributeTypeAndValue ::= SEQUENCE { type OBJECT IDENTIFIER, value ANY DEFINED BY type } (RFC 4211). */
public class AttributeTypeAndValue {

    private ObjectID type;
    private ASN1Object value;

    public AttributeTypeAndValue(ObjectID type, ASN1Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Expects the OID first. A sequence holding only a type leaves value null.
     */
    public AttributeTypeAndValue(ASN1Object obj) throws CodingException {
        type = (ObjectID) obj.getComponentAt(0);
        value = obj.countComponents() > 1 ? obj.getComponentAt(1) : null;
    }

    public ObjectID getType() {
        return type;
    }

    public ASN1Object getValue() {
        return value;
    }

    public ASN1Object toASN1Object() {
        // Writes type then value, the order the decoding constructor reads them back.
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(type);
        seq.addComponent(value);
        return seq;
    }
}
