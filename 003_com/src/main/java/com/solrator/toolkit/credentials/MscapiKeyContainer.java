package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.asn1.crmf.EncryptedValue;

import iaik.x509.X509Certificate;

/**
 * A key and certificate of a Digital Identity as an MS-CAPI key container
 * (CMPForCardMS.getMscapiDigitalIdRepresentation): the container name, the certificate, and the
 * private key as the CA sent it, encrypted for the key exchange key of the card management system
 * (null for a key made on the card).
 */
public class MscapiKeyContainer {

    /**
     * Certificate, key and ids are read through the material on every call.
     */
    private final KeyMaterial material;
    private final String containerName;

    MscapiKeyContainer(KeyMaterial material, String containerName) {
        this.material = material;
        this.containerName = containerName;
    }

    public String getContainerName() {
        return containerName;
    }

    public X509Certificate getCert() {
        return material.getCertificate();
    }

    public EncryptedValue getEncryptedKey() {
        return material.getEncryptedKey();
    }

    public EntrustCertInfoId getCertTypeId() {
        // The certificate type is the material's primary id.
        return material.getPrimaryInfoId();
    }

    public EntrustCertInfoId getCertDefnId() {
        // The definition is the secondary id; keep it distinct from the type above.
        return material.getSecondaryInfoId();
    }
}
