package com.wm.security;

import iaik.security.ssl.KeyAndCert;

/**
 * Keeps the client's SSL key and certificate chain and makes the trust deciders of new SSL
 * sockets from it.
 */
public class TrustDeciderManager {

    /**
     * Any type can be stored, but only a KeyAndCert is passed on to new deciders.
     */
    private Object keyAndChain;

    public Object getKeyAndChain() {
        return keyAndChain;
    }

    public void setKeyAndChain(Object keyAndChain) {
        this.keyAndChain = keyAndChain;
    }

    /** @return a wmTrustDecider that presents the current key and chain. */
    public Object createTrustDecider() {
        wmTrustDecider decider = new wmTrustDecider();
        // Read through the getter, so a subclass that overrides it decides what deciders get.
        Object kac = getKeyAndChain();
        // With null or any other type, the decider gets no key and certificate.
        if (kac instanceof KeyAndCert)
            decider.setKeyAndCert((KeyAndCert) kac);
        return decider;
    }
}
