package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;

/**
 * The application that sends a request: EntrustApplicationIdentifier ::= SEQUENCE { applicationId
 * OCTET STRING, applicationName UTF8String OPTIONAL }.
 */
public class EntrustApplicationIdentifier {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.1", "entrustApplicationIdentifier");

    private byte[] applicationId;
    private String applicationName;

    public EntrustApplicationIdentifier(byte[] applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Components are read by position. A second component, when present, is taken as the
     * application name, and any further components are ignored.
     */
    public EntrustApplicationIdentifier(ASN1Object obj) throws CodingException {
        applicationId = (byte[]) obj.getComponentAt(0).getValue();
        if (obj.countComponents() > 1)
            applicationName = (String) obj.getComponentAt(1).getValue();
    }

    public byte[] getApplicationId() {
        return applicationId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * The name is written only when set, so a decoded identifier without one encodes back to a
     * sequence with one component.
     */
    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new OCTET_STRING(applicationId));
        if (applicationName != null)
            seq.addComponent(new UTF8String(applicationName));
        return seq;
    }
}
