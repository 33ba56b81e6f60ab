package com.solrator.toolkit.roaming;

import iaik.asn1.ASN1Object;
import iaik.asn1.BMPString;
import iaik.asn1.CodingException;
import iaik.asn1.OCTET_STRING;

/**
 * Who logs in to the roaming server: ChoiceOfUserInfo ::= CHOICE { userId BMPString,
 * encInfo OCTET STRING } (the encryption information the directory keeps for the user).
 */
class ChoiceOfUserInfo {

    private ASN1Object value;

    ChoiceOfUserInfo() {
    }

    void decode(ASN1Object obj) throws CodingException {
        if (!(obj instanceof BMPString || obj instanceof OCTET_STRING))
            throw new CodingException("ChoiceOfUserInfo: a BMPString or an OCTET STRING is expected");
        // Kept as decoded, so toASN1Object gives back the same choice. Before decode, both
        // accessors return null.
        value = obj;
    }

    /** The user id, or null if the choice is the encryption information. */
    String getUserId() {
        return value instanceof BMPString ? (String) value.getValue() : null;
    }

    ASN1Object toASN1Object() {
        return value;
    }
}
