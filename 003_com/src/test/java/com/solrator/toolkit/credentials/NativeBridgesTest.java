package com.solrator.toolkit.credentials;

import static org.junit.Assert.fail;

import com.solrator.toolkit.capi.CryptProvider;
import com.solrator.toolkit.capi.ProviderType;
import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;

import org.junit.Test;

/**
 * The CryptoAPI, Cryptoki and single login jobs go through native bridge
 * libraries of Windows and of token devices (toolkitcapi, toolkitpkcs11, toolkiteli) that are not
 * here: each job stops where its bridge loads its library.
 */
public class NativeBridgesTest {

    /** A token reader opens the Cryptoki library through JNIPKCS11, which loads toolkitpkcs11. */
    @Test
    public void tokenJobsStopAtTheCryptokiBridge() throws Exception {
        try {
            new TokenReader(new PKCS11LibraryConnection("libvendorpkcs11.so"), 0);
            fail("the Cryptoki bridge library was loaded");
        } catch (LinkageError expected) { // UnsatisfiedLinkError, later NoClassDefFoundError
        }
    }

    /** CAPI keys, stores and digests go through JniCapi, which loads toolkitcapi. */
    @Test
    public void capiJobsStopAtTheCryptoApiBridge() throws Exception {
        try {
            // Any LinkageError passes, as in the Cryptoki test.
            CryptProvider.getInstance(null, null, ProviderType.PROV_RSA_FULL, 0);
            fail("the CryptoAPI bridge library was loaded");
        } catch (LinkageError expected) {
        }
    }

    /** A single login asks the single-login client through JNIELI, which loads toolkiteli. */
    @Test
    public void singleLoginStopsAtItsBridge() throws Exception {
        try {
            // Only UnsatisfiedLinkError passes, so this must be the first load of this bridge in
            // the JVM: a later attempt gives NoClassDefFoundError.
            new SingleLoginCredential(null, "entrust.ini", null).readCredentials(new com.solrator.toolkit.User(), null);
            fail("the single-login bridge library was loaded");
        } catch (UnsatisfiedLinkError expected) {
        }
    }
}
