package com.solrator.toolkit.credentials;

import com.solrator.toolkit.exceptions.UserFatalException;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a profile to a local file under format code 1. The file stream is opened fresh on each
 * write.
 */
final class EpfFileWriter extends ProfileWriter {

    private String profileFileName;
    
    EpfFileWriter(String profileFileName, String transportPassword, int backupScheme, int securityPolicy) {
	super();
	this.profileFileName = profileFileName;
	super.transportPassword = transportPassword;
	super.backupScheme = backupScheme;
	super.securityPolicy = securityPolicy;
    }

    /**
     * Failing to open the file becomes UserFatalException, and written is set only after the
     * superclass write returns.
     */
    void write(KeyInfo user) throws UserFatalException {
	try {
	    super.outputStream = new FileOutputStream(this.profileFileName);
	} catch (IOException e) {
	    throw new UserFatalException("An error occured while writing the Entrust profile format Digital Identity to a file(EPF)", e);
	}
	super.write(user);
	super.written = true;
    }

    int getFormatCode() {
	return 1;
    }

}
