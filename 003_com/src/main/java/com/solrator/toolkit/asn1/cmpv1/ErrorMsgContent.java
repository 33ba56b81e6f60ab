package com.solrator.toolkit.asn1.cmpv1;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * ErrorMsgContent ::= SEQUENCE { pKIStatusInfo PKIStatusInfo, errorCode INTEGER OPTIONAL,
 * errorDetails PKIFreeText OPTIONAL } (RFC 2510).
 */
public class ErrorMsgContent {

    private PKIStatusInfo status;
    private BigInteger errorCode;
    /**
     * The list starts empty. While it is empty, errorDetails is left out of the encoding.
     */
    private List errorDetails = new ArrayList();

    public ErrorMsgContent(PKIStatusInfo status) {
        this.status = status;
    }

    public ErrorMsgContent(ASN1Object obj) throws CodingException {
        status = new PKIStatusInfo(obj.getComponentAt(0));
        // Both optional fields are untagged, so they are told apart by type. An INTEGER is the
        // error code, and any other component is read as free text.
        for (int i = 1; i < obj.countComponents(); i++) {
            ASN1Object c = obj.getComponentAt(i);
            if (c instanceof INTEGER) {
                errorCode = (BigInteger) c.getValue();
            } else {
                // Text from several free-text components is joined into one list.
                String[] text = CmpCoding.freeText(c);
                for (int j = 0; j < text.length; j++)
                    errorDetails.add(text[j]);
            }
        }
    }

    public PKIStatusInfo getPKIStatusInfo() {
        return status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = BigInteger.valueOf(errorCode);
    }

    public BigInteger getErrorCode() {
        return errorCode;
    }

    public void addErrorDetails(String details) {
        errorDetails.add(details);
    }

    public String[] getErrorDetails() {
        // This returns a new array, so changing it does not change this content.
        return (String[]) errorDetails.toArray(new String[errorDetails.size()]);
    }

    public String toMessageString() {
        StringBuffer sb = new StringBuffer(status.toMessageString());
        if (errorCode != null)
            sb.append(", error code = ").append(errorCode);
        for (int i = 0; i < errorDetails.size(); i++)
            sb.append(i == 0 ? ", details = '" : "; ").append(errorDetails.get(i));
        if (!errorDetails.isEmpty())
            sb.append("'");
        return sb.toString();
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(status.toASN1Object());
        if (errorCode != null)
            seq.addComponent(new INTEGER(errorCode));
        // Only a non-empty list is written. An empty PKIFreeText is never produced.
        if (!errorDetails.isEmpty())
            seq.addComponent(CmpCoding.freeText(getErrorDetails()));
        return seq;
    }
}
