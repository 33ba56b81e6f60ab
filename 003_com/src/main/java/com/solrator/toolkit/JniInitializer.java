package com.solrator.toolkit;

/**
 * Loads the native libraries of the CryptoAPI (Windows) and Cryptoki (PKCS#11) bridges once, before
 * their JNI classes (capi.JniCapi, pkcs11.JNIPKCS11) are used. A library that is not installed
 * gives the UnsatisfiedLinkError of System.loadLibrary.
 */
public final class JniInitializer {

    /** The name of the CryptoAPI bridge library (toolkitcapi.dll). */
    public static final String CAPI_LIBRARY = "toolkitcapi";
    /** The name of the Cryptoki bridge library (libtoolkitpkcs11.so, toolkitpkcs11.dll). */
    public static final String PKCS11_LIBRARY = "toolkitpkcs11";

    private static boolean capiInitialized;
    private static boolean pkcs11Initialized;

    private JniInitializer() {
    }

    public static synchronized boolean isCapiInitialized() {
        return capiInitialized;
    }

    public static synchronized void initializeCapi() {
        if (!capiInitialized) {
            System.loadLibrary(CAPI_LIBRARY);
            capiInitialized = true;
        }
    }

    public static synchronized boolean isPkcs11Initialized() {
        return pkcs11Initialized;
    }

    public static synchronized void initializePkcs11() {
        if (!pkcs11Initialized) {
            System.loadLibrary(PKCS11_LIBRARY);
            pkcs11Initialized = true;
        }
    }
}
