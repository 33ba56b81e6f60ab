package com.solrator.toolkit.pkcs11;

/** The CK_INFO of a Cryptoki library; the native side fills the fields. */
public class Info {

    /**
     * Filled by the native side, so renaming a field or changing its type breaks that filling.
     */
    long cryptokiVersion;
    String manufacturerID;
    long flags;
    String libraryDescription;
    long libraryVersion;

    public String getManufacturerID() {
        return manufacturerID;
    }

    public String getLibraryDescription() {
        return libraryDescription;
    }

    public String toString() {
        return libraryDescription + " (" + manufacturerID + ")";
    }
}
