/*
 * Holds one private key with its key identifier, certificate and KeyAttributes2 record, as the
 * credential writers walk and update them. The identifier is the PEMString form of the Base64
 * DER-encoded issuer name, then a comma, then the serial number, so it can be built from a
 * certificate or from an issuer and serial pair. Constructors either take the identifier directly
 * or derive it, and the key usage, from a certificate. convertToEntrustKey rewraps a foreign key
 * as an EntrustPrivateKey, and destroyPrivateKey wipes and drops the key.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.security.provider.EntrustPrivateKey;
import com.solrator.toolkit.util.PEMString;

import iaik.asn1.DerCoder;
import iaik.asn1.structures.Name;
import iaik.utils.Util;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.PrivateKey;

/**
 * This class represents the key material related to a single private key.
 */
final class KeyInfo
{

    private PrivateKey             privateKey;
    private String                 keyIdentifier;
    private X509Certificate        certificate;
    private KeyAttributes2         otherData;

    /**
     * Both overloads build the same string for the same issuer and serial; for example, serial
     * 4660 gives the PEM issuer text followed by ",4660". The issuer DN must be an IAIK Name,
     * because it is cast before encoding.
     */
    static String computeKeyIdentifier(X509Certificate cert)
    {
        if(cert == null)
            throw new IllegalArgumentException("'certificate' cannot be null");

        String issuerBase64 = Util.toASCIIString(Util.Base64Encode(DerCoder.encode(((Name)cert.getIssuerDN()).toASN1Object())));
        String pemIssuerStr = new PEMString(issuerBase64).getPemString();

        StringBuffer b = new StringBuffer();
        b.append(pemIssuerStr);
        b.append(",");
        b.append(cert.getSerialNumber());

        return b.toString();
    }

    static String computeKeyIdentifier(Name issuerDN, BigInteger serialNumber)
    {
        if(issuerDN == null)
            throw new IllegalArgumentException("'issuerDN' cannot be null");
        if(serialNumber == null)
            throw new IllegalArgumentException("'serialNumber' cannot be null");

        String issuerBase64 = Util.toASCIIString(Util.Base64Encode(DerCoder.encode(issuerDN.toASN1Object())));
        String pemIssuerStr = new PEMString(issuerBase64).getPemString();

        StringBuffer b = new StringBuffer();
        b.append(pemIssuerStr);
        b.append(",");
        b.append(serialNumber);

        return b.toString();
    }

    /**
     * Leaves the certificate null and starts with empty attributes; a null key or id is rejected.
     */
    KeyInfo(PrivateKey key,  String keyId)
    {
        setPrivateKey(key);
        setKeyIdentifier(keyId);
        otherData = new KeyAttributes2();
    }

    /**
     * The attributes are created before applyCertificate because that method stores the
     * certificate's key usage in them.
     */
    KeyInfo(PrivateKey key,  X509Certificate cert)
    {
        setPrivateKey(key);
        otherData = new KeyAttributes2();
        applyCertificate(cert);
    }

    /**
     * An explicit id takes precedence, and the certificate is used to compute one only when id is
     * null. Key and attributes must not be null.
     */
    KeyInfo(PrivateKey priv, String id, X509Certificate cert, KeyAttributes2 attrs)
    {
        if(id == null && cert == null)
            throw new IllegalArgumentException("Both 'keyIdentifier' and 'cert' cannot be null");

        setPrivateKey(priv);
        certificate = cert;

        if(id == null)
            keyIdentifier = computeKeyIdentifier(cert);
        else
            keyIdentifier = id;

        setOtherData(attrs);
    }

    /**
     * Copy-Constructor
     */
    KeyInfo(KeyInfo key)
    {
        // Shares the private key and certificate references with the source but gets its own
        // KeyAttributes2 instance.
        if(key == null)
            throw new IllegalArgumentException("'keyInfo' cannot be null");

        privateKey = key.privateKey;
        keyIdentifier = key.keyIdentifier;
        certificate = key.certificate;
        otherData = new KeyAttributes2(key.otherData);
    }

    // builds the key info from key material extracted from the PKIX-CMP protocol
    KeyInfo(KeyMaterial keyMaterial) throws KeyException
    {
        // Order matters here. applyCertificate sets the key identifier and key usage, and
        // convertToEntrustKey reads that usage to set the signing and encryption flags. A missing
        // private key is left null, so getPrivateKey throws later.
        otherData = new KeyAttributes2();

        EntrustCertInfoId primaryId = keyMaterial.getPrimaryInfoId();
        if(primaryId != null)
            otherData.setCertTypeId(primaryId);

        otherData.setCertDefnId(keyMaterial.getSecondaryInfoId());
        otherData.setHistory(Boolean.FALSE);
        otherData.setState(new Integer(0));

        X509Certificate cert = keyMaterial.getCertificate();
        if(cert == null)
        {
            // should never occure
            throw new RuntimeException("Logic Error: A certificate that was extraced from the PKIX-CMP protocol was not decrypted");
        }
        applyCertificate(cert);

        privateKey = keyMaterial.getPrivateKey();
        if(privateKey != null)
            convertToEntrustKey();
    }

    //-------------------------------------------------------------------------

    PrivateKey getPrivateKey()
    {
        if(privateKey == null)
            throw new RuntimeException("Logic Error: A private key that was extraced from the PKIX-CMP protocol was not decrypted");

        return privateKey;
    }

    String getKeyIdentifier()
    {
        return keyIdentifier;
    }

    X509Certificate getCertificate()
    {
        return certificate;
    }

    KeyAttributes2 getOtherData()
    {
        return otherData;
    }

    //-------------------------------------------------------------------------

    void setPrivateKey(PrivateKey key)
    {
        if(key == null)
            throw new IllegalArgumentException("'key' cannot be null");

        privateKey = key;
    }

    void setKeyIdentifier(String id)
    {
        if(id == null)
            throw new IllegalArgumentException("'keyIdentifier'  cannot be null");

        keyIdentifier = id;
    }

    void setOtherData(KeyAttributes2 attrs)
    {
        if(attrs == null)
            throw new IllegalArgumentException("'otherData'  cannot be null");

        otherData = attrs;
    }

    // this sets the certificate but does not modify the key identifier nor other data!!!!
    void setCertificate(X509Certificate cert)
    {
        certificate = cert;
    }

    void applyCertificate(X509Certificate cert)
    {
        // Replaces the certificate and identifier together; if the certificate has no KeyUsage
        // extension or reading it fails, the stored key usage stays as it was.
        if(cert == null)
            throw new IllegalArgumentException("'cert' cannot be null");

        certificate = cert;

        keyIdentifier = computeKeyIdentifier(cert);

        try
        {
            KeyUsage usage = (KeyUsage)cert.getExtension(KeyUsage.oid);

            otherData.setKeyUsage(new Integer(usage.get()));

        } catch (Exception e)
        {
            // if this exception occurs then no bits are set
        }
    }

        /**
         * Equality is by key identifier alone, and two null identifiers also count as equal.
         */
        public boolean equals(Object object)
    {
        if (this == object) return true;
        if (object == null || object.getClass() != getClass()) return false;
        KeyInfo that = (KeyInfo) object;
        return this.keyIdentifier == that.getKeyIdentifier()
                || (this.keyIdentifier != null && this.keyIdentifier.equals(that.getKeyIdentifier()));
    }

    /**
     * This method converts the contained private key to an Entrust private key. It throws a KeyException if it
     * cannot be converted.
     */
    void convertToEntrustKey() throws KeyException
    {
        // Keys that are already of the toolkit's own PrivateKey type are kept unchanged.
        if(privateKey instanceof com.solrator.toolkit.security.provider.PrivateKey)
            return;

        boolean isSigningOrg = true;
        boolean isEncryptionOrg = true;

        // Without a key usage, both flags stay true. For example, a usage with only
        // digitalSignature gives signing true and encryption false.
        Integer allKeyUses = otherData.getKeyUsage();
        int keyUses;

        if (allKeyUses != null)
        {
            keyUses = allKeyUses.intValue();
            // digitalSignature and nonRepudiation are the signing usages
            if (((keyUses & KeyUsage.nonRepudiation) == 0) && ((keyUses & KeyUsage.digitalSignature) == 0))
                isSigningOrg = false;

            // keyEncipherment and dataEncipherment are the encryption usages
            if (((keyUses & KeyUsage.keyEncipherment) == 0) && ((keyUses & KeyUsage.dataEncipherment) == 0))
                isEncryptionOrg = false;
        }

        // key type: 1 = RSA, 2 = DSA, 3 = ECDSA
        int keyType = 0;
        // Algorithms other than RSA, DSA and ECDSA leave the type at 0, and the key's encoded form
        // is still passed on.
        String keyAlgo = privateKey.getAlgorithm();

        if(keyAlgo.equalsIgnoreCase("RSA"))
            keyType = 1;
        else if(keyAlgo.equalsIgnoreCase("DSA"))
            keyType = 2;
        else if(keyAlgo.equalsIgnoreCase("ECDSA"))
            keyType = 3;

        privateKey = new EntrustPrivateKey(keyType,
                                                privateKey.getEncoded(),
                                                isSigningOrg,
                                                isEncryptionOrg,
                                                (X509Certificate)null);
    }

    /**
     * This method is used to wipe out any contained data. No methods, other than set's, may be used after a KeyInfo instance
     * has had destroy called on it.
     */
    void destroyPrivateKey()
    {
        // Only toolkit PrivateKey instances have critical data to wipe; other keys are simply
        // dropped. Afterwards getPrivateKey throws until setPrivateKey supplies a new key.
        try
        {
            if(privateKey != null)
            {
                ((com.solrator.toolkit.security.provider.PrivateKey)privateKey).destroyCriticalData();
            }

        } catch(ClassCastException e){} finally
        {
            privateKey = null;
        }
    }
}
