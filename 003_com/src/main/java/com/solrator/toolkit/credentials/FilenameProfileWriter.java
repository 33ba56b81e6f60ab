package com.solrator.toolkit.credentials;

/** Writes a Digital Identity to an Entrust profile file (EPF); the file is opened when it is written. */
public class FilenameProfileWriter extends CredentialWriter {

    public FilenameProfileWriter(String fileName) {
        // Construction declares no checked exception, even for a bad path.
        handler = new EpfFileWriter(fileName);
    }

    public String getType() {
        return "FilenameProfileWriter";
    }
}
