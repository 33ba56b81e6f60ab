/*
 * Read-only view a writer offers while writing to a PKCS#11 token: library connection, JNI
 * binding, session and slot, whether user and CA certificates are public, key list and profile
 * version.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.pkcs11.JNIPKCS11;
import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;

import java.util.List;

/**
 * Internal interface for defining the write context.
 */
interface WriteContext
{
    PKCS11LibraryConnection getP11LibConn();

    JNIPKCS11 getJNIP11();

    long getSessionHandle();

    long getSlotId();

    boolean isPublicUserCerts();

    boolean isPublicCACerts();

    List getAPFKeyInfo();

    int getEntrustProfileVersion();

}
