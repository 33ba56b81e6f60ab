/*
 * Opens a JNDI directory context on a background thread, trying one LDAP version and, if that
 * throws a NamingException, switching between "2" and "3" for at most two attempts. The caller
 * starts the thread and, once it has finished, reads the context, the version and any failure
 * through the getters. Without a supplied environment table, run builds one for the Sun LDAP
 * provider with binary attribute names, optional credentials and referral mode "throw".
 */
package com.solrator.toolkit.x509.directory;

import com.solrator.toolkit.util.SecureStringBuffer;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.InitialLdapContext;

public class DirectoryConnector extends Thread {

	private static final boolean debugEnabled = false;
	private static final int maxAttempts = 2; // Default is 2 attempts
    private static final String referralMode = "throw"; // throw or follow
							// referrals
	private InitialDirContext context = null;
	private boolean exceptionOccurred = false;
	private NamingException exception = null; 
	private String providerUrl = null;
	private String ldapVersion = "3"; // default is try version 3 first

	private Hashtable environment; 
	private String authMethod = null;
	private String principal = null;
	private SecureStringBuffer credentials = null;

	private static final String entrustBinaryAttributeNames = "entrustPolicyCertificate"
			+ " attributeCertificate"
			+ " entrustRoamFileEncInfo"
			+ " entrustRoamingEOP"
			+ " entrustRoamingPAB"
			+ " entrustRoamingProfile entrustRoamingPRV"
			+ " entrustRoamingRecipList"
			+ " entrustRoamingSLA"
			+ " entrustRoamingCAPAB"
			+ " ccMailAttributes msMailAttributes"
			+ " qmMailAttributes";
	
	private static final String supportedBinaryAttributeNames = "supportedAlgorithms"
			+ " deltaRevocationList";
        private static final String changesBinaryAttributeNames = "changes"
                        + " userSMIMECertificate"
	                + " userPKCS12";

	/**
	 * Space-separated list given as the JNDI binary attributes property, so values of these
	 * attributes are returned as byte arrays rather than strings.
	 */
	private static final String allBinaryAttributeNames = entrustBinaryAttributeNames
		+ " " + supportedBinaryAttributeNames + " "+ changesBinaryAttributeNames;

	DirectoryConnector(String providerUrl, Hashtable environment,
		String authMethod, String principal,
		SecureStringBuffer credentials, String ldapVersion) {
		
		this.providerUrl = providerUrl;
		this.environment = environment;
		this.authMethod = authMethod;
		this.principal = principal;
		this.credentials = credentials;
		// A null version keeps the default "3", so the first attempt then uses InitialLdapContext.
		if (ldapVersion != null)
			this.ldapVersion = ldapVersion;
	}

	public void run() {

		Hashtable environment = this.environment;

		if (environment == null) {

		    // Create SUN JNDI Environment

		    environment = new Hashtable(5, 0.75f);
			environment.put(Context.INITIAL_CONTEXT_FACTORY,
			"com.sun.jndi.ldap.LdapCtxFactory"); // SUN JNDI

			environment.put(Context.PROVIDER_URL, providerUrl);

			environment.put("java.naming.ldap.attributes.binary",
				allBinaryAttributeNames);

			if (principal != null) {
				environment.put(Context.SECURITY_AUTHENTICATION,
					authMethod);
				environment.put(Context.SECURITY_PRINCIPAL,
					principal);
				// When a principal is given, credentials must be non-null, since toString is
				// called on them.
				environment.put(Context.SECURITY_CREDENTIALS,
					credentials.toString());
			}
			environment.put(Context.REFERRAL, referralMode);
		}



		for (int i = 0; i < maxAttempts; i++) {

			// Only the table built here gets the version key; a supplied environment is never
			// written to, so a retry with it just switches between InitialLdapContext and
			// InitialDirContext.
			if (environment != this.environment)
				environment.put("java.naming.ldap.version", 
				ldapVersion);

			// Cleared so a success on the second attempt leaves no stale failure from the first.
			exceptionOccurred = false;
			exception = null;

			try {

				if (ldapVersion.equals("3"))
					context = new InitialLdapContext(
						environment, null);
				else
					context = new
					    InitialDirContext(environment);

				return;

			} catch (NamingException nevm) {

				exceptionOccurred = true;
				exception = nevm;
			}

			// Retry with the other LDAP version

			ldapVersion = (ldapVersion.equals("2") ? "3" : "2");
		}
        }
        
    public InitialDirContext getInitialDirContext()
    {
    	return context;
    }

	public String getLdapVersion() {

		return ldapVersion;
	}

	public boolean exceptionOccured() {

		return exceptionOccurred;
	}

	public String getExceptionMessage() {

		// Returns null when no attempt failed.
		return exceptionOccurred ? exception.getMessage() : null ;
	}

	public NamingException getException() {

		return exception;
	}
}
