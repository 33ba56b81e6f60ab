package com.solrator.toolkit.credentials;

import iaik.pkcs.PKCSParsingException;

import java.io.IOException;
import java.io.InputStream;

/** Reads a Digital Identity from PKCS#12 data. */
public class PKCS12Reader extends CredentialReader {

    public PKCS12Reader(InputStream inputStream) throws PKCSParsingException, IOException {
        // Bad data can already fail here with PKCSParsingException or IOException.
        credentials = new Pkcs12Credential(inputStream);
    }

    public String getType() {
        return "PKCS12Reader";
    }
}
