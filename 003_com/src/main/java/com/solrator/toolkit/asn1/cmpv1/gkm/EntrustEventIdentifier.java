package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * Where a user's events are kept at the CA: EntrustEventIdentifier ::= SEQUENCE { eventPartition
 * INTEGER, eventPosition INTEGER OPTIONAL }.
 */
public class EntrustEventIdentifier {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.5", "entrustEventIdentifier");

    private BigInteger eventPartition;
    private BigInteger eventPosition;

    public EntrustEventIdentifier(BigInteger eventPartition) {
        this.eventPartition = eventPartition;
    }

    /**
     * The partition is required first. A second component, when present, is the position.
     */
    public EntrustEventIdentifier(ASN1Object obj) throws CodingException {
        eventPartition = (BigInteger) obj.getComponentAt(0).getValue();
        if (obj.countComponents() > 1)
            eventPosition = (BigInteger) obj.getComponentAt(1).getValue();
    }

    public BigInteger getEventPartition() {
        return eventPartition;
    }

    public BigInteger getEventPosition() {
        return eventPosition;
    }

    public void setEventPosition(BigInteger eventPosition) {
        this.eventPosition = eventPosition;
    }

    /**
     * The position is written only when set, so an identifier without one encodes as a sequence
     * with a single INTEGER.
     */
    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(eventPartition));
        if (eventPosition != null)
            seq.addComponent(new INTEGER(eventPosition));
        return seq;
    }
}
