package com.solrator.toolkit.asn1.crmf.regCtrl;

import com.solrator.toolkit.asn1.crmf.AttributeTypeAndValue;

import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

/**
 * The pkiPublicationInfo control (RFC 4211 6.3): SEQUENCE { action INTEGER { dontPublish(0),
 * pleasePublish(1) }, pubInfos ... OPTIONAL }.
 */
public class PKIPublicationInfo extends AttributeTypeAndValue {

    public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.5.1.3", "id-regCtrl-pkiPublicationInfo");

    public PKIPublicationInfo(boolean publish) {
        super(oid, action(publish));
    }

    /**
     * Only the action is written and pubInfos is omitted. true gives SEQUENCE { 1 }, false gives
     * SEQUENCE { 0 }.
     */
    private static SEQUENCE action(boolean publish) {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(publish ? 1 : 0));
        return seq;
    }
}
