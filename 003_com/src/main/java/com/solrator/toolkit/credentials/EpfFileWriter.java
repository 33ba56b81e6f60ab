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
    
    EpfFileWriter(String profileFileName) {
	super();
	this.profileFileName = profileFileName;
    }

    /**
     * Failing to open the file becomes UserFatalException; the superclass write marks the writer
     * as used.
     */
    void saveTo(KeyInfo user) throws UserFatalException {
	try {
	    super.outputStream = new FileOutputStream(this.profileFileName);
	} catch (IOException e) {
	    throw new UserFatalException("An error occured while writing the Entrust profile format Digital Identity to a file(EPF)", e);
	}
	super.saveTo(user);
	// the file is opened fresh on each write, so it can be written again
	writable = true;
    }

    int getFormatCode() {
	return 1;
    }

}
