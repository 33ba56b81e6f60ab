package com.solrator.toolkit.credentials;

import java.io.FileNotFoundException;

/** Reads a Digital Identity from an Entrust profile file (EPF). */
public class FilenameProfileReader extends CredentialReader {

    public FilenameProfileReader(String fileName) throws FileNotFoundException {
        // A missing file can fail here, before any login.
        credentials = new EpfFileCredentials(fileName);
    }

    public String getType() {
        return "FilenameProfileReader";
    }
}
