package com.solrator.toolkit.capi;

import com.solrator.toolkit.exceptions.CapiException;

/** An acquired context (HCRYPTPROV) of a cryptographic service provider and key container. */
public class CryptProvider {

    private long handle;
    private String containerName;
    /**
     * providerInfo, hardwareRng and implType are filled only through their setters; until then
     * they are null, false and null.
     */
    private ProviderInfo providerInfo;
    private boolean hardwareRng;
    private CryptImplType implType;

    public CryptProvider(long handle) {
        this.handle = handle;
    }

    /** CryptAcquireContext; null when no context was acquired. */
    public static CryptProvider getInstance(String containerName, String providerName, ProviderType type, int flags)
            throws CapiException {
        // Callers must check for null before they use the result or call close on it.
        return JniCapi.acquireContext(containerName, providerName, type, flags);
    }

    public long getHandle() {
        return handle;
    }

    /** CryptReleaseContext. */
    public void close() {
        if (handle != 0) {
            try {
                JniCapi.releaseContext(this);
            } catch (CapiException e) {
                // a handle that cannot be released is dropped all the same
            }
            // The handle is cleared even when releasing fails, so a second close does nothing.
            handle = 0;
        }
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public ProviderInfo getProviderInfo() {
        return providerInfo;
    }

    public void setProviderInfo(ProviderInfo providerInfo) {
        this.providerInfo = providerInfo;
    }

    public boolean isHardwareRng() {
        return hardwareRng;
    }

    public void setHardwareRng(boolean hardwareRng) {
        this.hardwareRng = hardwareRng;
    }

    public CryptImplType getImplType() {
        return implType;
    }

    public void setImplType(CryptImplType implType) {
        this.implType = implType;
    }
}
