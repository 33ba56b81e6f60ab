package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;

/**
 * The client settings the CA hands out: the DER encoding of SEQUENCE { mainPolicyCertificate,
 * clientPolicyCertificate }, carried as an OCTET STRING.
 */
public class EntrustClientInfo {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.2", "entrustClientInfo");

    private byte[] clientInfo;

    public EntrustClientInfo(byte[] clientInfo) {
        this.clientInfo = clientInfo;
    }

    public EntrustClientInfo(ASN1Object obj) {
        // An OCTET STRING is unwrapped to its contents. Any other value is kept as its own DER
        // encoding, which toASN1Object then wraps in a new OCTET STRING.
        clientInfo = obj instanceof OCTET_STRING ? ((OCTET_STRING) obj).getWholeValue() : DerCoder.encode(obj);
    }

    /** The DER encoding of the settings. */
    public byte[] getEntrustClientInfo() {
        return clientInfo;
    }

    public ASN1Object toASN1Object() {
        return new OCTET_STRING(clientInfo);
    }
}
