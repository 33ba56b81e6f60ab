package com.solrator.toolkit.credentials;

import java.io.OutputStream;

/**
 * Writes a Digital Identity in Entrust profile format (EPF) to a stream. A null MAC algorithm and
 * a hash count of 0 take the settings of the profile read, or the defaults.
 */
public class StreamProfileWriter extends CredentialWriter {

    public StreamProfileWriter(OutputStream outputStream, String macAlgorithm, int hashCount) {
        // The name is checked at once, and an unsupported one throws here; null gives 0 bits,
        // pbeWithSHA1AndDES-EDE3-CBC gives 192.
        handler = new ProfileWriter(outputStream, macAlgorithm,
                macAlgorithm == null ? 0 : EntrustProfileProtectionAlgorithms.getProtectionAlgorithm(macAlgorithm), hashCount);
    }

    public String getType() {
        return "StreamProfileWriter";
    }
}
