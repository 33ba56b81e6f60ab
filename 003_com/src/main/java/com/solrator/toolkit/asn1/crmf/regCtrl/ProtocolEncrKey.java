package com.solrator.toolkit.asn1.crmf.regCtrl;

import com.solrator.toolkit.asn1.crmf.AttributeTypeAndValue;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.x509.PublicKeyInfo;

import java.security.InvalidKeyException;
import java.security.PublicKey;

/**
 * The protocolEncrKey control (RFC 4211 6.6): the SubjectPublicKeyInfo the CA encrypts returned
 * private keys and certificates for.
 */
public class ProtocolEncrKey extends AttributeTypeAndValue {

    public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.5.1.6", "id-regCtrl-protocolEncrKey");

    public ProtocolEncrKey(PublicKey key) {
        super(oid, spki(key));
    }

    /**
     * Decodes the key's own encoding so the SubjectPublicKeyInfo is held as ASN.1. A decoding
     * failure becomes an IllegalArgumentException.
     */
    private static ASN1Object spki(PublicKey key) {
        try {
            return DerCoder.decode(key.getEncoded());
        } catch (CodingException e) {
            throw new IllegalArgumentException("Cannot encode the protocol encryption key: " + e.getMessage());
        }
    }

    /**
     * Re-encodes the control value to DER for the key parser, the reverse of spki.
     */
    public static PublicKey getPublicKey(ASN1Object value) throws InvalidKeyException {
        return PublicKeyInfo.getPublicKey(DerCoder.encode(value));
    }
}
