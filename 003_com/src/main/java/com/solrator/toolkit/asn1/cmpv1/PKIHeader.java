package com.solrator.toolkit.asn1.cmpv1;

import com.solrator.toolkit.asn1.structures.AlgorithmID;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.GeneralizedTime;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.GeneralName;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * PKIHeader ::= SEQUENCE { pvno INTEGER, sender GeneralName, recipient GeneralName, messageTime [0]
 * GeneralizedTime OPTIONAL, protectionAlg [1] AlgorithmIdentifier OPTIONAL, senderKID [2],
 * recipKID [3], transactionID [4], senderNonce [5], recipNonce [6] OCTET STRING OPTIONAL, freeText
 * [7] PKIFreeText OPTIONAL, generalInfo [8] SEQUENCE OF InfoTypeAndValue OPTIONAL } (RFC 2510,
 * explicit tags).
 */
public class PKIHeader {

    /**
     * New headers get 1. Decoding overwrites it with the received value.
     */
    private int pvno = 1;
    private GeneralName sender;
    private GeneralName recipient;
    private Date messageTime;
    private AlgorithmID protectionAlg;
    private byte[] senderKID;
    private byte[] recipKID;
    private byte[] transactionID;
    private byte[] senderNonce;
    private byte[] recipNonce;
    private String[] freeText;
    /**
     * The list starts empty. While it is empty, generalInfo is left out of the encoding.
     */
    private List generalInfo = new ArrayList();

    public PKIHeader(GeneralName sender, GeneralName recipient) {
        this.sender = sender;
        this.recipient = recipient;
    }

    public PKIHeader(ASN1Object obj) throws CodingException {
        pvno = ((BigInteger) obj.getComponentAt(0).getValue()).intValue();
        sender = new GeneralName(obj.getComponentAt(1));
        recipient = new GeneralName(obj.getComponentAt(2));
        // the optional fields follow; sender and recipient carry context tags of their own
        SEQUENCE optional = new SEQUENCE();
        for (int i = 3; i < obj.countComponents(); i++)
            optional.addComponent(obj.getComponentAt(i));
        // From here on, obj holds only the optional fields, so tag lookups cannot hit the names.
        obj = optional;
        ASN1Object v = CmpCoding.explicit(obj, 0);
        if (v != null)
            messageTime = ((GeneralizedTime) v).getDate();
        v = CmpCoding.explicit(obj, 1);
        if (v != null)
            protectionAlg = new AlgorithmID(v);
        // Tags 2 to 6 are OCTET STRINGs in the order senderKID, recipKID, transactionID,
        // senderNonce, recipNonce. The encoder relies on the same order.
        senderKID = octets(obj, 2);
        recipKID = octets(obj, 3);
        transactionID = octets(obj, 4);
        senderNonce = octets(obj, 5);
        recipNonce = octets(obj, 6);
        freeText = CmpCoding.freeText(CmpCoding.explicit(obj, 7));
        v = CmpCoding.explicit(obj, 8);
        if (v != null)
            for (int i = 0; i < v.countComponents(); i++)
                generalInfo.add(new InfoTypeAndValue(v.getComponentAt(i)));
    }

    private static byte[] octets(ASN1Object obj, int tag) {
        ASN1Object v = CmpCoding.explicit(obj, tag);
        // These are the raw bytes of the OCTET STRING, or null when the field is absent.
        return v == null ? null : (byte[]) v.getValue();
    }

    public int getPvno() {
        return pvno;
    }

    public GeneralName getSender() {
        return sender;
    }

    public GeneralName getRecipient() {
        return recipient;
    }

    public Date getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(Date messageTime) {
        this.messageTime = messageTime;
    }

    public AlgorithmID getProtectionAlg() {
        return protectionAlg;
    }

    public void setProtectionAlg(AlgorithmID protectionAlg) {
        this.protectionAlg = protectionAlg;
    }

    public byte[] getSenderKID() {
        return senderKID;
    }

    public void setSenderKID(byte[] senderKID) {
        this.senderKID = senderKID;
    }

    public byte[] getRecipKID() {
        return recipKID;
    }

    public void setRecipKID(byte[] recipKID) {
        this.recipKID = recipKID;
    }

    public byte[] getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(byte[] transactionID) {
        this.transactionID = transactionID;
    }

    public byte[] getSenderNonce() {
        return senderNonce;
    }

    public void setSenderNonce(byte[] senderNonce) {
        this.senderNonce = senderNonce;
    }

    public byte[] getRecipNonce() {
        return recipNonce;
    }

    public void setRecipNonce(byte[] recipNonce) {
        this.recipNonce = recipNonce;
    }

    public String[] getFreeText() {
        return freeText;
    }

    public void setFreeText(String[] freeText) {
        this.freeText = freeText;
    }

    public void addGeneralInfo(InfoTypeAndValue info) {
        generalInfo.add(info);
    }

    public InfoTypeAndValue[] getGeneralInfo() {
        // This returns a new array, so changing it does not change the header.
        return (InfoTypeAndValue[]) generalInfo.toArray(new InfoTypeAndValue[generalInfo.size()]);
    }

    /** The general information of the given type, or null. */
    public InfoTypeAndValue getGeneralInfo(ObjectID type) {
        // With duplicate types, the first one added or decoded is returned. Types are compared
        // with ObjectID.equals.
        for (int i = 0; i < generalInfo.size(); i++) {
            InfoTypeAndValue info = (InfoTypeAndValue) generalInfo.get(i);
            if (info.getType().equals(type))
                return info;
        }
        return null;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(pvno));
        // A name that cannot be encoded surfaces here as IllegalArgumentException.
        seq.addComponent(CmpCoding.toAsn1(sender));
        seq.addComponent(CmpCoding.toAsn1(recipient));
        // Fields are appended in increasing tag order, matching the ASN.1 definition.
        if (messageTime != null)
            seq.addComponent(new CON_SPEC(0, new GeneralizedTime(messageTime)));
        if (protectionAlg != null)
            seq.addComponent(new CON_SPEC(1, protectionAlg.toASN1Object()));
        // The array order must match tags 2 to 6. Index 0, senderKID, is written as [2], and index
        // 4, recipNonce, as [6].
        byte[][] octets = { senderKID, recipKID, transactionID, senderNonce, recipNonce };
        for (int i = 0; i < octets.length; i++)
            if (octets[i] != null)
                seq.addComponent(new CON_SPEC(2 + i, new OCTET_STRING(octets[i])));
        // Only null leaves freeText out. An empty array is written as an empty [7] sequence.
        if (freeText != null)
            seq.addComponent(new CON_SPEC(7, CmpCoding.freeText(freeText)));
        if (!generalInfo.isEmpty()) {
            SEQUENCE infos = new SEQUENCE();
            for (int i = 0; i < generalInfo.size(); i++)
                infos.addComponent(((InfoTypeAndValue) generalInfo.get(i)).toASN1Object());
            seq.addComponent(new CON_SPEC(8, infos));
        }
        return seq;
    }
}
