package com.solrator.toolkit.asn1.cmpv1.gkm;

import com.solrator.toolkit.asn1.cmpv1.CmpCoding;

import iaik.asn1.ASN1Object;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.GeneralizedTime;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.GeneralName;

import java.math.BigInteger;
import java.util.Date;

/**
 * The key management events of a user: EntrustEventInfo ::= SEQUENCE { eventIndicator INTEGER,
 * state EntrustState, rolloverAllowed BOOLEAN, csSyncNumber INTEGER, eventReason [0]
 * EntrustEventReason OPTIONAL, eventTime [1] GeneralizedTime OPTIONAL, newCAName [2] SEQUENCE OF
 * GeneralName OPTIONAL }.
 */
public class EntrustEventInfo {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.6", "entrustEventInfo");

    private BigInteger eventIndicator;
    private EntrustState state;
    private Boolean rolloverAllowed;
    private BigInteger csSyncNumber;
    private EntrustEventReason eventReason;
    private Date eventTime;
    private GeneralName[] newCAName;

    /**
     * The three optional fields start null and stay out of the encoding until they are set.
     * rolloverAllowed is boxed here, so both constructors store a non-null Boolean.
     */
    public EntrustEventInfo(BigInteger eventIndicator, EntrustState state, boolean rolloverAllowed,
            BigInteger csSyncNumber) {
        this.eventIndicator = eventIndicator;
        this.state = state;
        this.rolloverAllowed = Boolean.valueOf(rolloverAllowed);
        this.csSyncNumber = csSyncNumber;
    }

    public EntrustEventInfo(ASN1Object obj) throws CodingException {
        // The four leading fields are required and read by position. The optional fields are found
        // by their explicit tags, and each is set only when the lookup returns a value.
        eventIndicator = (BigInteger) obj.getComponentAt(0).getValue();
        state = new EntrustState(obj.getComponentAt(1));
        rolloverAllowed = (Boolean) obj.getComponentAt(2).getValue();
        csSyncNumber = (BigInteger) obj.getComponentAt(3).getValue();
        ASN1Object v = CmpCoding.explicit(obj, 0);
        if (v != null)
            eventReason = new EntrustEventReason(v);
        v = CmpCoding.explicit(obj, 1);
        if (v != null)
            eventTime = ((GeneralizedTime) v).getDate();
        v = CmpCoding.explicit(obj, 2);
        if (v != null) {
            // Tag [2] holds a SEQUENCE OF GeneralName, decoded in order. An empty sequence gives
            // an empty array, not null.
            newCAName = new GeneralName[v.countComponents()];
            for (int i = 0; i < newCAName.length; i++)
                newCAName[i] = new GeneralName(v.getComponentAt(i));
        }
    }

    public BigInteger getEventIndicator() {
        return eventIndicator;
    }

    public EntrustState getState() {
        return state;
    }

    public Boolean getRolloverAllowed() {
        return rolloverAllowed;
    }

    public BigInteger getCsSyncNumber() {
        return csSyncNumber;
    }

    public EntrustEventReason getEventReason() {
        return eventReason;
    }

    public Date getEventTime() {
        return eventTime;
    }

    /** Sets the reason and time of the latest event. */
    public void setEvent(EntrustEventReason eventReason, Date eventTime) {
        this.eventReason = eventReason;
        this.eventTime = eventTime;
    }

    public GeneralName[] getNewCAName() {
        return newCAName;
    }

    public void setNewCAName(GeneralName[] newCAName) {
        this.newCAName = newCAName;
    }

    public ASN1Object toASN1Object() {
        // Tagged fields are written in tag order [0], [1], [2], each only when non-null. An empty
        // newCAName array still writes an empty [2] sequence.
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(eventIndicator));
        seq.addComponent(state.toASN1Object());
        seq.addComponent(new BOOLEAN(rolloverAllowed.booleanValue()));
        seq.addComponent(new INTEGER(csSyncNumber));
        if (eventReason != null)
            seq.addComponent(new CON_SPEC(0, eventReason.toASN1Object()));
        if (eventTime != null)
            seq.addComponent(new CON_SPEC(1, new GeneralizedTime(eventTime)));
        if (newCAName != null) {
            SEQUENCE names = new SEQUENCE();
            for (int i = 0; i < newCAName.length; i++)
                names.addComponent(CmpCoding.toAsn1(newCAName[i]));
            seq.addComponent(new CON_SPEC(2, names));
        }
        return seq;
    }
}
