package com.solrator.toolkit.asn1.cmpv1;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * PKIStatusInfo ::= SEQUENCE { status PKIStatus, statusString PKIFreeText OPTIONAL, failInfo
 * PKIFailureInfo OPTIONAL } (RFC 2510). Status 0 = granted, 1 = grantedWithMods, 2 = rejection,
 * 3 = waiting, 4 = revocationWarning, 5 = revocationNotification, 6 = keyUpdateWarning.
 */
public class PKIStatusInfo {

    private static final String[] STATUS_NAMES = { "granted", "grantedWithMods", "rejection", "waiting",
        "revocationWarning", "revocationNotification", "keyUpdateWarning" };

    private int status;
    private String[] statusString;
    /**
     * failInfo is kept as the received BIT_STRING and written back as is. There is no setter, so
     * only decoded objects carry it.
     */
    private BIT_STRING failInfo;

    public PKIStatusInfo(int status) {
        this.status = status;
    }

    public PKIStatusInfo(ASN1Object obj) throws CodingException {
        status = ((BigInteger) obj.getComponentAt(0).getValue()).intValue();
        for (int i = 1; i < obj.countComponents(); i++) {
            ASN1Object c = obj.getComponentAt(i);
            // The optional fields are untagged and told apart by type. A BIT STRING is failInfo,
            // and anything else is read as status text.
            if (c instanceof BIT_STRING)
                failInfo = (BIT_STRING) c;
            else
                statusString = CmpCoding.freeText(c);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatusString(String[] statusString) {
        this.statusString = statusString;
    }

    public String[] getStatusString() {
        return statusString;
    }

    public String toMessageString() {
        StringBuffer sb = new StringBuffer("status = ");
        // Codes outside the table print as numbers. For example, status 9 prints "status = 9".
        sb.append(status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : String.valueOf(status));
        if (statusString != null)
            for (int i = 0; i < statusString.length; i++)
                sb.append(i == 0 ? ", text = '" : " ").append(statusString[i]).append(i == statusString.length - 1 ? "'" : "");
        if (failInfo != null)
            sb.append(", failInfo = ").append(failInfo.getBinaryString());
        return sb.toString();
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(status));
        // statusString is written before failInfo, matching the definition order.
        if (statusString != null)
            seq.addComponent(CmpCoding.freeText(statusString));
        if (failInfo != null)
            seq.addComponent(failInfo);
        return seq;
    }
}
