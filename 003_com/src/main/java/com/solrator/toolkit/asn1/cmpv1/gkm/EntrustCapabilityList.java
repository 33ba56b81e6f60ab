package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

/** The capabilities the CA supports, by identifier: EntrustCapabilityList ::= SEQUENCE OF OBJECT IDENTIFIER. */
public class EntrustCapabilityList {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.11", "entrustCapabilityList");

    /** The CA accepts requests an administrator makes for a user (proof of RA). */
    public static final ObjectID proofOfRA = new ObjectID("1.2.840.113533.7.77.20.1", "entrustProofOfRASupported");
    /** The CA accepts signed requests an administrator makes for a user. */
    public static final ObjectID proofOfRASigned = new ObjectID("1.2.840.113533.7.77.20.2", "entrustProofOfRASignedSupported");

    private ObjectID[] capabilities;

    /**
     * Each component is cast to ObjectID, so the list must hold only object identifiers. Their
     * order is kept.
     */
    public EntrustCapabilityList(ASN1Object obj) throws CodingException {
        capabilities = new ObjectID[obj.countComponents()];
        for (int i = 0; i < capabilities.length; i++)
            capabilities[i] = (ObjectID) obj.getComponentAt(i);
    }

    /**
     * This is a linear scan using equals. An empty list contains nothing, and duplicate entries do
     * no harm.
     */
    public boolean contains(ObjectID capability) {
        for (int i = 0; i < capabilities.length; i++)
            if (capabilities[i].equals(capability))
                return true;
        return false;
    }

    public boolean isEntrustProofOfRASupported() {
        return contains(proofOfRA);
    }

    public boolean isEntrustProofOfRASignedSupported() {
        return contains(proofOfRASigned);
    }

    /**
     * This returns the array itself, so a change to it changes what contains reports.
     */
    public ObjectID[] getCapabilities() {
        return capabilities;
    }
}
