/*
 * Holds a private key and certificate in package fields; it can only be built by passing an
 * AccessMarker.
 */
package com.solrator.toolkit.credentials;

import iaik.x509.X509Certificate;

import java.security.PrivateKey;

final class KeyCertPair
{

    private KeyCertPair()
    {
    }

    KeyCertPair(AccessMarker accessmarker)
    {
        this();
    }

    PrivateKey privateKey;
    X509Certificate certificate;
}
