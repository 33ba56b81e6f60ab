package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;

/**
 * The event indicators of a partition, two 4-bit indicators a byte, by event position:
 * EntrustEventList ::= OCTET STRING. Carried as an attribute of the event certificate.
 */
public class EntrustEventList {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.16", "entrustEventList");

    private byte[] eventList;

    public EntrustEventList(byte[] eventList) {
        this.eventList = eventList;
    }

    /**
     * Anything but an OCTET STRING is rejected. The contents are kept as raw bytes, with each byte
     * holding two 4-bit indicators, so a 10-byte list covers 20 event positions.
     */
    public EntrustEventList(ASN1Object obj) throws CodingException {
        if (!(obj instanceof OCTET_STRING))
            throw new CodingException("EntrustEventList must be an OCTET STRING");
        eventList = ((OCTET_STRING) obj).getWholeValue();
    }

    public byte[] getEventList() {
        return eventList;
    }

    public ASN1Object toASN1Object() {
        return new OCTET_STRING(eventList);
    }
}
