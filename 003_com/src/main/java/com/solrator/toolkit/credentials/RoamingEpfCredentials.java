package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.roaming.EntrustFileContentType;
import com.solrator.toolkit.roaming.EntrustFiles;
import com.solrator.toolkit.roaming.RoamingConfiguration;
import com.solrator.toolkit.roaming.RoamingException;
import com.solrator.toolkit.roaming.RoamingFileRetriever;
import com.solrator.toolkit.util.SecureStringBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Retrieves a roaming identity, and creates an EpfCredentials
 * instance based upon that.
 */
class RoamingEpfCredentials extends EpfCredentials
{
    private String identityName;

    private RoamingConfiguration roamingConfig;
    
    /**
     * The files retrieved from the roaming server.
     */
    private EntrustFiles retrievedFiles;
    
    /**
     * @param identityName roaming identity requested
     * @param config roaming configuration
     */
    RoamingEpfCredentials(String identityName, RoamingConfiguration config) {
        roamingConfig = config;
        this.identityName = identityName;
        
        // the profile contents are read once the roaming files are retrieved
        epf = new SecureIniFile();
    }
    
    /**
     * @return roaming identity
     */
    String getIdentityName() {
        return identityName;
    }

    /**
     * @return roaming configuration for this instance.
     */
    RoamingConfiguration getRoamingConfiguration() {
        return roamingConfig;
    }
    
    int getCredentialType() {
        return 12;
    }

    /**
     * Retrieves the roaming files, then opens the profile they contain.
     */
    void readCredentials(User context, SecureStringBuffer password)
        throws UserFatalException, UserBadPasswordException {
        
        // The same password both retrieves the roaming files and opens the profile they contain.
        RoamingFileRetriever rfr = new RoamingFileRetriever(
            identityName, roamingConfig);
        try {
            retrievedFiles = rfr.retrieveFiles(password);
        }
        catch (RoamingException ex) {
            throw new UserFatalException(
                "Could not read roaming digital identity", ex);
        }
        byte []buf;
        try {
            buf = retrievedFiles.getFile(
                EntrustFileContentType.entrustRoamingProfile).getWholeValue();
        }
        catch (IOException ex) {
            throw new UserFatalException(
                "Could not read roaming digital identity", ex);
        }
        // The reader built empty in the constructor is filled here, and must be before the base
        // open reads the token.
        epf.readStream(new ByteArrayInputStream(buf));

        super.readCredentials(context, password);
    }
}
