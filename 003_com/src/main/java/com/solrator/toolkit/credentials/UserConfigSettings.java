package com.solrator.toolkit.credentials;

import com.solrator.toolkit.x509.UserRevocationInfo;

/**
 * Settings of a User that a developer may configure before associating them with the User: the
 * revocation configuration, HTTP receive timeout, the time a CRL search that found no valid CRL is
 * not repeated, and whether the revocation store may create an internal directory.
 */
public class UserConfigSettings {

    /** The settings a User without own settings works with. */
    public static final UserConfigSettings DEFAULT_USER_CONFIG_SETTINGS = new UserConfigSettings();

    private UserRevocationInfo revocationInfo;
    /**
     * 10000 ms, ten seconds.
     */
    private int httpReceiveTimeout = 10000;
    /**
     * 60000 ms, one minute.
     */
    private long crlInvalidSearchTimeout = 60000L;
    private boolean rsInternalDirCreateEnabled = true;

    /**
     * DEFAULT_USER_CONFIG_SETTINGS is one shared instance with public setters, so changing it
     * changes the settings of every User that works with it.
     */
    public UserConfigSettings() {
    }

    /** The revocation configuration, or null to use the policy settings. */
    public UserRevocationInfo getRevocationInfo() {
        return revocationInfo;
    }

    public void setRevocationInfo(UserRevocationInfo revocationInfo) {
        this.revocationInfo = revocationInfo;
    }

    /** Milliseconds to wait for an HTTP answer. */
    public int getHttpReceiveTimeout() {
        return httpReceiveTimeout;
    }

    public void setHttpReceiveTimeout(int httpReceiveTimeout) {
        this.httpReceiveTimeout = httpReceiveTimeout;
    }

    /** Milliseconds during which a CRL search that found no valid CRL is not repeated. */
    public long getCRLInvalidSearchTimeout() {
        return crlInvalidSearchTimeout;
    }

    public void setCRLInvalidSearchTimeout(long crlInvalidSearchTimeout) {
        this.crlInvalidSearchTimeout = crlInvalidSearchTimeout;
    }

    public boolean isRSInternalDirCreateEnabled() {
        return rsInternalDirCreateEnabled;
    }

    public void setRSInternalDirCreateEnabled(boolean enabled) {
        this.rsInternalDirCreateEnabled = enabled;
    }
}
