package com.solrator.toolkit.roaming;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;

import java.io.IOException;
import java.math.BigInteger;

/**
 * The outcome of a roaming server operation: RoamResult ::= SEQUENCE { resultCode INTEGER
 * (0 = success), errorCode UTF8String, resultMessage UTF8String, resultString UTF8String }.
 */
class RoamResult {

    private int resultCode;
    private String errorCode = "0";
    private String resultMessage = "";
    private String resultString = "";

    RoamResult() {
    }

    /**
     * Leaves resultString empty.
     */
    RoamResult(int resultCode, String errorCode, String resultMessage) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
        this.resultMessage = resultMessage;
    }

    /** Reads a RoamResult from the stream. */
    RoamResult(DerInputStream in) throws CodingException, IOException {
        decode((SEQUENCE) DerCoder.decode(in));
    }

    void decode(SEQUENCE seq) throws CodingException {
        resultCode = ((BigInteger) seq.getComponentAt(0).getValue()).intValue();
        // Only resultCode is required. An absent field keeps its current value, which on a new
        // object is the default "0" or "".
        if (seq.countComponents() > 1)
            errorCode = (String) seq.getComponentAt(1).getValue();
        if (seq.countComponents() > 2)
            resultMessage = (String) seq.getComponentAt(2).getValue();
        if (seq.countComponents() > 3)
            resultString = (String) seq.getComponentAt(3).getValue();
    }

    int getResultCode() {
        return resultCode;
    }

    String getErrorCode() {
        return errorCode;
    }

    String getResultMessage() {
        return resultMessage;
    }

    String getResultString() {
        return resultString;
    }

    ASN1Object toASN1Object() {
        // Always writes all four fields, so a decoded result that lacked some is re-encoded with
        // those values filled in.
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(resultCode));
        seq.addComponent(new UTF8String(errorCode));
        seq.addComponent(new UTF8String(resultMessage));
        seq.addComponent(new UTF8String(resultString));
        return seq;
    }
}
