package com.solrator.toolkit.credentials;

import java.io.InputStream;

/** Reads a Digital Identity in Entrust profile format (EPF) from a stream. */
public class StreamProfileReader extends CredentialReader {

    public StreamProfileReader(InputStream inputStream) {
        // Unlike the file reader, construction throws no checked exception.
        credentials = new EpfCredentials(inputStream);
    }

    public String getType() {
        return "StreamProfileReader";
    }
}
