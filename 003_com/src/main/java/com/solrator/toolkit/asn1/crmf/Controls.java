package com.solrator.toolkit.asn1.crmf;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.util.ArrayList;
import java.util.List;

/** Controls ::= SEQUENCE SIZE(1..MAX) OF AttributeTypeAndValue (RFC 4211). */
public class Controls {

    /**
     * Keeps insertion order, which is the order toASN1Object writes.
     */
    private final List controls = new ArrayList();

    /**
     * Starts with one control, so an instance built this way is never empty.
     */
    public Controls(AttributeTypeAndValue control) {
        addControl(control);
    }

    public Controls(ASN1Object obj) throws CodingException {
        for (int i = 0; i < obj.countComponents(); i++)
            controls.add(new AttributeTypeAndValue(obj.getComponentAt(i)));
    }

    public void addControl(AttributeTypeAndValue control) {
        controls.add(control);
    }

    /** The control of the given type, or null. */
    public AttributeTypeAndValue getControl(ObjectID type) {
        for (int i = 0; i < controls.size(); i++) {
            AttributeTypeAndValue c = (AttributeTypeAndValue) controls.get(i);
            // With duplicate types, the first in list order is returned.
            if (c.getType().equals(type))
                return c;
        }
        return null;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        for (int i = 0; i < controls.size(); i++)
            seq.addComponent(((AttributeTypeAndValue) controls.get(i)).toASN1Object());
        return seq;
    }
}
