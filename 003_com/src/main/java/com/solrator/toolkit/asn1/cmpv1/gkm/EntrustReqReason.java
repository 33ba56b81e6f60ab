package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

/** The control giving why a certificate is requested: EntrustReqReason ::= EntrustEventReason. */
public class EntrustReqReason {

    /**
     * The control type under which this reason travels in a certificate request's Controls.
     */
    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.18", "entrustReqReason");

    private EntrustEventReason reason;

    public EntrustReqReason(EntrustEventReason reason) {
        this.reason = reason;
    }

    public EntrustReqReason(ASN1Object obj) throws CodingException {
        // Decoding is left to EntrustEventReason, and a CodingException from it passes through
        // unchanged.
        reason = new EntrustEventReason(obj);
    }

    public EntrustEventReason getReason() {
        return reason;
    }

    public ASN1Object toASN1Object() {
        return reason.toASN1Object();
    }
}
