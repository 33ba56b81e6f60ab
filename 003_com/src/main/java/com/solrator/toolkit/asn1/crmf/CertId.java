package com.solrator.toolkit.asn1.crmf;

import com.solrator.toolkit.asn1.cmpv1.CmpCoding;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.math.BigInteger;

/** CertId ::= SEQUENCE { issuer GeneralName, serialNumber INTEGER } (RFC 4211). */
public class CertId {

    private GeneralName issuer;
    private BigInteger serialNumber;

    public CertId(X509Certificate cert) {
        // The issuer DN is cast to the IAIK Name and wrapped as a directoryName, the GeneralName
        // choice for a certificate issuer.
        issuer = new GeneralName(GeneralName.directoryName, (Name) cert.getIssuerDN());
        serialNumber = cert.getSerialNumber();
    }

    public CertId(ASN1Object obj) throws CodingException {
        // Components are read by position, issuer first and serial second, as toASN1Object writes
        // them.
        issuer = new GeneralName(obj.getComponentAt(0));
        serialNumber = (BigInteger) obj.getComponentAt(1).getValue();
    }

    public GeneralName getIssuer() {
        return issuer;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public ASN1Object toASN1Object() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(CmpCoding.toAsn1(issuer));
        seq.addComponent(new INTEGER(serialNumber));
        return seq;
    }
}
