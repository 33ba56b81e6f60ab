package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;

import java.math.BigInteger;

/** The role of the user at the CA: EntrustRoleId ::= INTEGER. */
public class EntrustRoleId {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.7", "entrustRoleId");

    private BigInteger roleId;

    public EntrustRoleId(BigInteger roleId) {
        this.roleId = roleId;
    }

    public EntrustRoleId(ASN1Object obj) throws CodingException {
        // The cast assumes an INTEGER. A value that is not a BigInteger fails with
        // ClassCastException, not CodingException.
        roleId = (BigInteger) obj.getValue();
    }

    public BigInteger getRoleId() {
        return roleId;
    }

    public ASN1Object toASN1Object() {
        return new INTEGER(roleId);
    }
}
