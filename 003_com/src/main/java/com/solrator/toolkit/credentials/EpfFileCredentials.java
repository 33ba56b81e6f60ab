package com.solrator.toolkit.credentials;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Entrust Profile File credential set read from a file.
 */
final class EpfFileCredentials extends EpfCredentials
{
    EpfFileCredentials(String epfName) throws FileNotFoundException {
        // The whole profile must be read by the SecureIniFile constructor, because the stream is
        // closed straight after.
        FileInputStream fis = new FileInputStream(epfName);
        epf = new SecureIniFile(fis);
        try {
            fis.close();
        } catch (Exception ignore) { }
    }
    
    int getCredentialType() {
        // Distinguishes file-based profiles from the base class value 0 and roaming value 12.
        return 1;
    }
}
