package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.util.ArrayList;
import java.util.List;

/** Proof of possession of decryption keys: EntrustEncCertPOP ::= SEQUENCE OF EntrustCertHash. */
public class EntrustEncCertPOP {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.77.14", "entrustEncCertPOP");

    /**
     * This is a raw list that holds only EntrustCertHash entries, since getEncCertPOPs and
     * toASN1Object cast every entry to that type.
     */
    private final List hashes = new ArrayList();

    public EntrustEncCertPOP(EntrustCertHash hash) {
        addEncCertPOP(hash);
    }

    /**
     * One hash is decoded per component, in order. An empty sequence gives a proof with no hashes.
     */
    public EntrustEncCertPOP(ASN1Object obj) throws CodingException {
        for (int i = 0; i < obj.countComponents(); i++)
            hashes.add(new EntrustCertHash(obj.getComponentAt(i)));
    }

    public void addEncCertPOP(EntrustCertHash hash) {
        hashes.add(hash);
    }

    public EntrustCertHash[] getEncCertPOPs() {
        // This builds a new array on each call, so changing it leaves the list untouched.
        return (EntrustCertHash[]) hashes.toArray(new EntrustCertHash[hashes.size()]);
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        for (int i = 0; i < hashes.size(); i++)
            seq.addComponent(((EntrustCertHash) hashes.get(i)).toASN1Object());
        return seq;
    }
}
