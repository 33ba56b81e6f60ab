package com.solrator.toolkit.asn1.cmpv1.gkm;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;

import java.math.BigInteger;

/**
 * Names a certificate type or certificate definition by name, by number, or both:
 * EntrustCertInfoId ::= SEQUENCE { name UTF8String OPTIONAL, id INTEGER OPTIONAL }.
 */
public class EntrustCertInfoId implements ASN1Type {

    private String name;
    private BigInteger id;

    public EntrustCertInfoId(String name) {
        this(name, null);
    }

    public EntrustCertInfoId(String name, BigInteger id) {
        this.name = name;
        this.id = id;
    }

    public EntrustCertInfoId(ASN1Object obj) throws CodingException {
        decode(obj);
    }

    /**
     * Components are told apart by type, not position. An INTEGER sets the id and anything else
     * sets the name. An empty sequence leaves both null.
     */
    public void decode(ASN1Object obj) throws CodingException {
        for (int i = 0; i < obj.countComponents(); i++) {
            ASN1Object c = obj.getComponentAt(i);
            if (c instanceof INTEGER)
                id = (BigInteger) c.getValue();
            else
                name = (String) c.getValue();
        }
    }

    public String getName() {
        return name;
    }

    public BigInteger getId() {
        return id;
    }

    /** The same definition: equal numbers, or else equal names. */
    public boolean isEquivalent(EntrustCertInfoId other) {
        // When both sides have a number, the numbers alone decide. For example, ("A", 5) and ("B",
        // 5) are equivalent, while ("A", 5) and ("A", 6) are not. Otherwise the names decide, and
        // ("A", 5) matches ("A", null).
        if (other == null)
            return false;
        if (id != null && other.id != null)
            return id.equals(other.id);
        return name != null && name.equals(other.name);
    }

    /**
     * Both fields must match exactly, unlike isEquivalent. hashCode uses the same two fields, so
     * the two methods stay consistent.
     */
    public boolean equals(Object o) {
        if (!(o instanceof EntrustCertInfoId))
            return false;
        EntrustCertInfoId other = (EntrustCertInfoId) o;
        return (name == null ? other.name == null : name.equals(other.name))
            && (id == null ? other.id == null : id.equals(other.id));
    }

    public int hashCode() {
        return (name == null ? 0 : name.hashCode()) ^ (id == null ? 0 : id.hashCode());
    }

    public String toMessageString() {
        // For example, name "Enc" with id 3 gives "Enc (3)", and no name with id 3 gives "3".
        if (name == null)
            return String.valueOf(id);
        return id == null ? name : name + " (" + id + ")";
    }

    public String toString() {
        return toMessageString();
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        if (name != null)
            seq.addComponent(new UTF8String(name));
        if (id != null)
            seq.addComponent(new INTEGER(id));
        return seq;
    }
}
