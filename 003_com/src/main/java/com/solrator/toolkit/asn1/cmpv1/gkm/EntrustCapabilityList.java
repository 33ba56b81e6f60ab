package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

/** The capabilities the CA supports, by identifier: EntrustCapabilityList ::= SEQUENCE OF OBJECT IDENTIFIER. */
public class EntrustCapabilityList {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.11", "entrustCapabilityList");

    private ObjectID[] capabilities;

    public EntrustCapabilityList(ASN1Object obj) throws CodingException {
        capabilities = new ObjectID[obj.countComponents()];
        for (int i = 0; i < capabilities.length; i++)
            capabilities[i] = (ObjectID) obj.getComponentAt(i);
    }

    public boolean contains(ObjectID capability) {
        for (int i = 0; i < capabilities.length; i++)
            if (capabilities[i].equals(capability))
                return true;
        return false;
    }

    public ObjectID[] getCapabilities() {
        return capabilities;
    }
}
