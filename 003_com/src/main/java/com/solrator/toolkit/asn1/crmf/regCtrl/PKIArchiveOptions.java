package com.solrator.toolkit.asn1.crmf.regCtrl;

import com.solrator.toolkit.asn1.crmf.AttributeTypeAndValue;

import iaik.asn1.ASN1Object;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CON_SPEC;
import iaik.asn1.ObjectID;

/**
 * The pkiArchiveOptions control (RFC 4211 6.4): CHOICE { encryptedPrivKey [0], keyGenParameters [1]
 * OCTET STRING, archiveRemGenPrivKey [2] BOOLEAN }. The toolkit sends choice 2: whether the CA
 * keeps a copy of a key it generates.
 */
public class PKIArchiveOptions extends AttributeTypeAndValue {

    public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.5.1.4", "id-regCtrl-pkiArchiveOptions");

    public static final int ARCHIVE_REM_GEN_PRIV_KEY = 2;

    public PKIArchiveOptions(int choice, Boolean archiveRemGenPrivKey) {
        // The choice number becomes the implicit tag around a BOOLEAN. A null Boolean fails here.
        super(oid, new CON_SPEC(choice, new BOOLEAN(archiveRemGenPrivKey.booleanValue()), true));
    }

    /** Whether a control value asks the CA to archive a key it generates. */
    public static boolean isArchiveRemGenPrivKey(ASN1Object value) throws iaik.asn1.CodingException {
        CON_SPEC c = (CON_SPEC) value;
        // Any other choice answers false rather than failing.
        if (c.getAsnType().getTag() != ARCHIVE_REM_GEN_PRIV_KEY)
            return false;
        // Implicit tagging hides the BOOLEAN type, so it is restored before the value is read.
        c.forceImplicitlyTagged(iaik.asn1.ASN.BOOLEAN);
        return ((Boolean) ((ASN1Object) c.getValue()).getValue()).booleanValue();
    }
}
