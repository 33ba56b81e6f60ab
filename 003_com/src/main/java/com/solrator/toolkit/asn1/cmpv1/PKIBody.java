package com.solrator.toolkit.asn1.cmpv1;

import com.solrator.toolkit.asn1.crmf.CertReqMsg;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.NULL;
import iaik.asn1.SEQUENCE;

/**
 * PKIBody ::= CHOICE { ir [0] CertReqMessages, ip [1] CertRepMessage, ... , conf [19]
 * PKIConfirmContent, nested [20], genm [21] GenMsgContent, genp [22] GenRepContent, error [23]
 * ErrorMsgContent } (RFC 2510). The value is a CertReqMsg[] for the request types, a
 * CertRepMessage, a KeyRecRepContent, an InfoTypeAndValue[] for general messages, an
 * ErrorMsgContent, null for a confirmation, else the ASN.1 content.
 */
public class PKIBody {

    /**
     * The array is indexed by body tag, so typeName[t] names the alternative with context tag t.
     * For example, typeName[21] is "genm" and typeName[23] is "error".
     */
    public static final String[] typeName = { "ir", "ip", "cr", "cp", "p10cr", "popdecc", "popdecr", "kur",
        "kup", "krr", "krp", "rr", "rp", "ccr", "ccp", "ckuann", "cann", "rann", "crlann", "conf", "nested",
        "genm", "genp", "error" };

    private int type;
    private Object value;

    public PKIBody(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public PKIBody(ASN1Object obj) throws CodingException {
        type = obj.getAsnType().getTag();
        // Every alternative is explicitly tagged. A component that is not a CON_SPEC fails the
        // cast.
        ASN1Object content = (ASN1Object) ((CON_SPEC) obj).getValue();
        switch (type) {
            // Tags 0 ir, 2 cr, 7 kur, 9 krr and 13 ccr all carry CertReqMessages.
            case 0: case 2: case 7: case 9: case 13:
                CertReqMsg[] reqs = new CertReqMsg[content.countComponents()];
                for (int i = 0; i < reqs.length; i++)
                    reqs[i] = new CertReqMsg(content.getComponentAt(i));
                value = reqs;
                break;
            // Tags 1 ip, 3 cp, 8 kup and 14 ccp all share the CertRepMessage structure.
            case 1: case 3: case 8: case 14:
                value = new CertRepMessage(content);
                break;
            case 10:
                value = new KeyRecRepContent(content);
                break;
            // The conf content is discarded. A null value is encoded back as NULL.
            case 19:
                value = null;
                break;
            case 21: case 22:
                InfoTypeAndValue[] infos = new InfoTypeAndValue[content.countComponents()];
                for (int i = 0; i < infos.length; i++)
                    infos[i] = new InfoTypeAndValue(content.getComponentAt(i));
                value = infos;
                break;
            case 23:
                value = new ErrorMsgContent(content);
                break;
            // Other types keep their raw content, which is written back unchanged.
            default:
                value = content;
        }
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public ASN1Object toASN1Object() {
        ASN1Object content;
        if (value == null) {
            content = new NULL();
        } else if (value instanceof CertReqMsg[]) {
            CertReqMsg[] reqs = (CertReqMsg[]) value;
            content = new SEQUENCE();
            for (int i = 0; i < reqs.length; i++)
                ((SEQUENCE) content).addComponent(reqs[i].toASN1Object());
        } else if (value instanceof InfoTypeAndValue[]) {
            InfoTypeAndValue[] infos = (InfoTypeAndValue[]) value;
            content = new SEQUENCE();
            for (int i = 0; i < infos.length; i++)
                ((SEQUENCE) content).addComponent(infos[i].toASN1Object());
        } else if (value instanceof CertRepMessage) {
            content = ((CertRepMessage) value).toASN1Object();
        } else if (value instanceof KeyRecRepContent) {
            content = ((KeyRecRepContent) value).toASN1Object();
        } else if (value instanceof ErrorMsgContent) {
            content = ((ErrorMsgContent) value).toASN1Object();
        } else {
            content = (ASN1Object) value;
        }
        // The content is wrapped in an explicit tag equal to the type.
        return new CON_SPEC(type, content);
    }
}
