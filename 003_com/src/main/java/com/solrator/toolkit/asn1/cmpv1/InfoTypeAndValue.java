package com.solrator.toolkit.asn1.cmpv1;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

/** InfoTypeAndValue ::= SEQUENCE { infoType OBJECT IDENTIFIER, infoValue ANY DEFINED BY infoType OPTIONAL } (RFC 2510). */
public class InfoTypeAndValue {

    private ObjectID type;
    private ASN1Object value;

    /** A request for the information of this type (no value). */
    public InfoTypeAndValue(ObjectID type) {
        this(type, null);
    }

    public InfoTypeAndValue(ObjectID type, ASN1Object value) {
        this.type = type;
        this.value = value;
    }

    public InfoTypeAndValue(ASN1Object obj) throws CodingException {
        // infoType is always the first component. A first component that is not an ObjectID fails
        // the cast.
        type = (ObjectID) obj.getComponentAt(0);
        // With no second component the value stays null, which is the request form.
        if (obj.countComponents() > 1)
            value = obj.getComponentAt(1);
    }

    public ObjectID getType() {
        return type;
    }

    public ASN1Object getValue() {
        return value;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(type);
        // A null value leaves infoValue out, as the one-argument constructor intends.
        if (value != null)
            seq.addComponent(value);
        return seq;
    }
}
