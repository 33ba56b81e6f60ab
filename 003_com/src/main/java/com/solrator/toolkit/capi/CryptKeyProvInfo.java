package com.solrator.toolkit.capi;

/** The CRYPT_KEY_PROV_INFO of a certificate: where its private key is kept. The native side fills it. */
public class CryptKeyProvInfo {

    private String containerName;
    private String providerName;
    private ProviderType providerType;
    /**
     * Kept as a raw int, not wrapped in a constant class.
     */
    private int flags;
    private KeySpec keySpec;

    /**
     * Leaves every field null or 0 for the native side to fill; getCertificateProperty passes an
     * instance made this way.
     */
    public CryptKeyProvInfo() {
    }

    public CryptKeyProvInfo(String containerName, String providerName, ProviderType providerType, int flags, KeySpec keySpec) {
        this.containerName = containerName;
        this.providerName = providerName;
        this.providerType = providerType;
        this.flags = flags;
        this.keySpec = keySpec;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getProviderName() {
        return providerName;
    }

    public ProviderType getProviderType() {
        return providerType;
    }

    public int getFlags() {
        return flags;
    }

    public KeySpec getKeySpec() {
        return keySpec;
    }
}
