package com.solrator.toolkit.roaming;

import com.solrator.toolkit.asn1.cmpv1.CmpCoding;

import iaik.asn1.ASN1Object;
import iaik.asn1.BMPString;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * A request that stores files on the roaming server and, with a shared secret, registers the
 * password: CombinedUpdateRegReq ::= SEQUENCE { fileEncKeyType INTEGER, files EntrustFiles,
 * sharedSecret [0] OCTET STRING OPTIONAL, userId [1] BMPString OPTIONAL }.
 */
class CombinedUpdateRegReq {

    private int fileEncKeyType;
    /**
     * Starts empty, so an encoded request always carries a files SEQUENCE, even with no files in
     * it.
     */
    private EntrustFiles files = new EntrustFiles();
    private OCTET_STRING sharedSecret;
    private BMPString userId;

    CombinedUpdateRegReq() {
    }

    CombinedUpdateRegReq(ASN1Object obj) throws CodingException {
        // intValue keeps only the low 32 bits of a larger INTEGER.
        fileEncKeyType = ((BigInteger) obj.getComponentAt(0).getValue()).intValue();
        files.decode((SEQUENCE) obj.getComponentAt(1));
        sharedSecret = (OCTET_STRING) CmpCoding.explicit(obj, 0);
        userId = (BMPString) CmpCoding.explicit(obj, 1);
    }

    void setFileEncKeyType(int fileEncKeyType) {
        this.fileEncKeyType = fileEncKeyType;
    }

    int getFileEncKeyType() {
        return fileEncKeyType;
    }

    void setFiles(EntrustFiles files) {
        this.files = files;
    }

    EntrustFiles getFiles() {
        return files;
    }

    void setSharedSecret(OCTET_STRING sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    OCTET_STRING getSharedSecret() {
        return sharedSecret;
    }

    void setUserId(BMPString userId) {
        this.userId = userId;
    }

    BMPString getUserId() {
        return userId;
    }

    ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(fileEncKeyType));
        seq.addComponent(files.toASN1Object());
        // Tags 0 then 1, in schema order. A null field leaves its element out of the encoding.
        if (sharedSecret != null)
            seq.addComponent(new CON_SPEC(0, sharedSecret));
        if (userId != null)
            seq.addComponent(new CON_SPEC(1, userId));
        return seq;
    }
}
