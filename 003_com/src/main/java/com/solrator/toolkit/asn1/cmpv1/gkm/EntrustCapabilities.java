package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

/** What the CA can do for the client: EntrustCapabilities ::= BIT STRING. */
public class EntrustCapabilities {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.10", "entrustCapabilities");

    private BIT_STRING capabilities;

    public EntrustCapabilities(ASN1Object obj) throws CodingException {
        if (!(obj instanceof BIT_STRING))
            throw new CodingException("EntrustCapabilities must be a BIT STRING");
        capabilities = (BIT_STRING) obj;
    }

    /** Bit 0: the CA accepts requests an administrator makes for a user (proof of RA). */
    public boolean isEntrustProofOfRASupported() {
        return isSet(0);
    }

    /** Whether capability bit n is set. */
    public boolean isSet(int n) {
        String bits = capabilities.getBinaryString();
        // Bits are read left to right from the binary string, so bit 0 is the first character. A
        // bit past the end of the string counts as not set.
        return n < bits.length() && bits.charAt(n) == '1';
    }

    public ASN1Object toASN1Object() {
        return capabilities;
    }
}
