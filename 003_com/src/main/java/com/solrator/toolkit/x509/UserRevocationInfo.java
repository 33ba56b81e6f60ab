package com.solrator.toolkit.x509;

import com.solrator.toolkit.KeyAndCertContainer;
import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.tracing.TraceLevel;
import com.solrator.toolkit.tracing.TraceLog;
import com.solrator.toolkit.tracing.TraceLogFactory;
import com.solrator.toolkit.util.PEMString;
import com.solrator.toolkit.x509.revocation.CollectionRS;
import com.solrator.toolkit.x509.revocation.MultiOCSPLocalRevocationChecker;
import com.solrator.toolkit.x509.revocation.OCSPConfiguration;
import com.solrator.toolkit.x509.revocation.OCSPRevocationChecker;
import com.solrator.toolkit.x509.revocation.RevocationManager;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509Certificate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

/**
 * UserRevocationInfo describes the revocation configuration .  
 * Possible configuration objects include:
 * <ul><li> {@link OCSPConfiguration}
 * <li> CRL Checking 
 * <li> Default Security Toolkit settings (e.g. no configuration added, Security Toolkit
 * use default configuration settings)
 * </ul>
 * <p>It allows the configuration file to be loaded from a properties file and 
 * written into a properties file.<br> 
 *
 * <p>The following example shows how to use UserRevocationInfo:
 * <blockquote><pre>
 * import java.lang.*;
 * import java.io.*;
 * import java.util.*;
 * 
 * ...
 * KeyAndCertStore jceks;
 * jceks = new KeyAndCertStore();
 * jceks.load("test/testClientStore.ks".toCharArray());
 * KeyAndCertContainer sigKeyAndCert = jceks.getEntry("signing");
 *
 * // Add an OCSPConfiguration
 * OCSPConfiguration ocspConfig1 = new OCSPConfiguration();
 * URL accessLocation = new URL("http://ocsp1.example:8080/ocsp-server");
 * ocspConfig1.setURLLocation(accessLocation);
 * Name[] CADNList = new Name[2];
 * CADNList[0] = new Name(requestorName[0]);
 * CADNList[1] = new Name(requestorName[1]);
 * ocspConfig1.addCADNList(CADNList);
 * 
 * UserRevocationInfo revocationInfo = new UserRevocationInfo(sigKeyAndCert);
 * revocationInfo.addOCSPConfiguration(ocspConfig1);
 * 
 * // Add a second OCSP Configuration where Requestor names will be included
 * OCSPConfiguration ocspConfig2 = new OCSPConfiguration();
 * URL accessLocation2 = new URL("http://ocsp2.example:8080/ocsp-server");
 * ocspConfig2.setURLLocation(accessLocation2);
 * ocspConfig2.setIncludeRequestorName(true);  
 * Name[] CADNList2 = new Name[1];
 * CADNList2[0] = new Name(requestorName[0]);
 * ocspConfig2.addCADNList(CADNList2);
 * revocationInfo.addOCSPConfiguration(ocspConfig2);
 * 
 * // Add a LocalRevocationGroup where the two OCSP Configurations should be checked top down (failover)
 * OCSPConfiguration [] grpConfigs = new OCSPConfiguration[2];
 * grpConfigs[0] = ocspConfig1;
 * grpConfigs[1] = ocspConfig2;
 * revocationInfo.addOCSPGroup(grpConfigs);
 * 
 * // Add a CRL checker
 * revocationInfo.addCRLRevocationChecking(true);
 * 
 * </pre></blockquote>
 *
 * 
 * @see CredentialVerifier
 * @see CertVerifier
 * @see OCSPConfiguration
 */ 
public class UserRevocationInfo  {

/**
* Package access trace log.
*/
   static TraceLog traceLog = TraceLogFactory.getInstance().getTraceLogInstance("com.solrator.toolkit.credentials.UserRevocationInfo", "UserRevocationInfo");

	/**
	 * The TrustCache interval setting (In seconds)
	 */
	int trustCacheInterval;
	
	RevocationConfigItem crlRevocationItem = new RevocationConfigItem(0, Boolean.FALSE);
    
    /**
     * An ArrayList containing RevocationConfigItems.  To be used as an array of Revocation check settings.
     */
    ArrayList revocationConfigItems;

	private int certificateCount = 0;
	private KeyAndCertContainer keyAndCertContainer;
    
	/**
	 * This constructor registers providers through Initializer. The container constructor does
	 * not, and leaves the OCSP signing container unset here.
	 */
	public UserRevocationInfo () {
		trustCacheInterval = 0;
		Initializer.getInstance().setProviders(1);
		revocationConfigItems = new ArrayList();
	}
	
	public UserRevocationInfo(KeyAndCertContainer keyAndCertContainer){
		trustCacheInterval = 0;
		this.keyAndCertContainer = keyAndCertContainer;
		revocationConfigItems = new ArrayList();
	}
	
	/**
	 * Sets the time in seconds that revocation checked certificates will be cached.  The maximum time certificates
	 * will be cached is one day.  Any larger time will be rounded down.
	 * @param seconds the time (in seconds) that certificates should be cached.
	 */
	public void setTrustCacheInterval(int seconds){
		// Clamps to 0 through 86400 seconds, one day. For example, 100000 becomes 86400 and -5
		// becomes 0.
		if (seconds < 0)
			seconds = 0;
		
		if (seconds > 86400)
			seconds = 86400;
		this.trustCacheInterval = seconds;
	}
	
	/**
	 * Returns the TrustCache interval (in seconds) denoting the time that verified certificates should be cached.
	 * @return The cache interval in seconds
	 */
	public int getTrustCacheInterval(){
		return trustCacheInterval;
	}
    
    /**
     * Inserts a Revocation Configuration at the given index, or at the end of the list when the index
     * is out of range.  Revocation checking methods will be tested in list order.
     * @param item A configuration item
     * @param index The position at which the item is inserted
     * @see RevocationConfigItem
     */
    public void addRevocationConfigItem(RevocationConfigItem item, int index){
    	// Only one CRL entry is allowed, so a CRL entry already in the list blocks inserting another.
    	if(item != null && item.type == 0){
	    	RevocationConfigItem[] items = (RevocationConfigItem[])(revocationConfigItems.toArray(new RevocationConfigItem [revocationConfigItems.size()]));
	    	for(int i = 0; i < items.length; i++){
	    		if(items[i].type == 0){
	    			return;
	    		}
	    	}
    	}
     	
     	if(revocationConfigItems.contains(item))
    		return;
    	
    	// Index equal to the list size appends. Negative or larger indexes also append instead of
    	// failing.
    	if(index >= 0 && index <= revocationConfigItems.size())
    		revocationConfigItems.add(index, item);
    	else
    		revocationConfigItems.add(item);
    }
    
    /**
     * Adds a Revocation Configuration to the end of the list.  Revocation checking methods will be 
     * tested in the order they are added.
     * @param item A configuration item
     * @see RevocationConfigItem
     */
    public void addRevocationConfigItem(RevocationConfigItem item){
    	if(item == null){
    		traceLog.trace("addRevocationConfigItem:  A Null Revocation configuration cannot be configured");
    		return;
    	}
    	
    	// Only one CRL entry is allowed, because CRL checking uses the single revocation store of
    	// the CertVerifier.
    	if(item.type == 0){
	    	RevocationConfigItem[] items = (RevocationConfigItem[])(revocationConfigItems.toArray(new RevocationConfigItem [revocationConfigItems.size()]));
	    	for(int i = 0; i < items.length; i++){
	    		if(items[i].type == 0){
	    			return;
	    		}
	    	}
    	}
    	
    	// Duplicate items are ignored, as judged by RevocationConfigItem.equals.
    	if(!revocationConfigItems.contains(item))
    		revocationConfigItems.add(item);
    }
    
	/**
	 * The COnfiguration added will check the CRLs when verifying trust.
	 */
	public void addCRLRevocationChecking(boolean require){
		this.addRevocationConfigItem(new RevocationConfigItem(0, Boolean.valueOf(require)));
	}
	
	/**
	 * The COnfiguration added will check the CRLs when verifying trust.
	 */
	public void addCRLRevocationChecking(boolean require, int index){
		this.addRevocationConfigItem(new RevocationConfigItem(0, Boolean.valueOf(require)), index);
	}
    
    public RevocationConfigItem[] getRevocationConfigList(){
        return (RevocationConfigItem [])(revocationConfigItems.toArray(new RevocationConfigItem [revocationConfigItems.size()]));
    }
    
    /**
     * Removes a Revocation Configuration from the list.  When the list is empty, the CAs default revocation configuration will be used.
     * 
     * @return An instance of the RevocationConfigurationItem that was removed.
     * @param index The index of the configuration that will be removed.  Index's greater than or equal to the list size
     *        will do nothing.
     * @see RevocationConfigItem
     */
    public RevocationConfigItem removeRevocationConfiguration(int index){
        RevocationConfigItem item = null;
        try {
            // An out-of-range index, including a negative one, is caught and logged, and null is
            // returned.
            item = (RevocationConfigItem)revocationConfigItems.get(index);
            revocationConfigItems.remove(index);
        } catch (IndexOutOfBoundsException e){
            traceLog.trace("removeRevocationConfiguration: Could not remove configuration because index was out of bounds", TraceLevel.FINEST);
        }
        return item;
    }
    
   /**
    * Adds an OCSP Configuration to the end of the list.  OCSP Services will be checked in the order they are added.
    * @param config the Configuration for the OCSP service
    * @see OCSPConfiguration
    */
    public void addOCSPConfiguration(OCSPConfiguration config) {
    	if(config == null){
    		traceLog.trace("addOCSPConfiguration:  A Null OCSP configuration cannot be configured");
    		return;
    	}
    	
        addRevocationConfigItem(new RevocationConfigItem(1, config ));
    }
    
    /**
     * Inserts an OCSP Configuration at the given index, or at the end of the list when the index is out of range.
     * OCSP Services will be checked in list order.
     * @param config the Configuration for the OCSP service
     * @see OCSPConfiguration
     */
     public void addOCSPConfiguration(OCSPConfiguration config, int index) {
     	if(config == null){
     		traceLog.trace("addOCSPConfiguration(int):  A Null OCSP configuration cannot be configured");
     		return;
     	}
     	
         addRevocationConfigItem(new RevocationConfigItem(1, config ), index);
     }
    
    /**
     * Adds an OCSP Group to the end of the list.  OCSP Group revocation checking is defined as a fault-tolerant checking method.  The first
     * OCSP responder will be tested and if response errors are returned, the next responder will be tested until all responders
     * have failed.
     * @param config the set of Configurations for the OCSP Group
     * @see OCSPConfiguration
     */
    public void addOCSPGroup(OCSPConfiguration[] config){
    	if(config == null){
    		traceLog.trace("addOCSPGroup:  A Null OCSP configuration cannot be configured!", TraceLevel.FINEST);
    		return;
    	}
    	// Null members are filtered out to detect an all-null group. Groups with at least one
    	// entry are added as given.
    	OCSPConfiguration[] configList = removeNullConfigurations(config);
    	if(configList == null){
    		traceLog.trace("addOCSPGroup:  Cannot add OCSPGroup because all configurations were null!", TraceLevel.FINEST);
    		return;
    	}
        addRevocationConfigItem(new RevocationConfigItem(2, config ));
    }
    
    /**
     * Inserts an OCSP Group at the given index, or at the end of the list when the index is out of range.  OCSP Group
     * revocation checking is defined as a fault-tolerant checking method.  The first OCSP responder will be tested and
     * if response errors are returned, the next responder will be tested until all responders have failed.
     * @param config the set of Configurations for the OCSP Group
     * @see OCSPConfiguration
     */
    public void addOCSPGroup(OCSPConfiguration[] config, int index) {
    	if(config == null){
    		traceLog.trace("addOCSPGroup:  A Null OCSP configuration list cannot be configured");
    		return;
    	}

        addRevocationConfigItem(new RevocationConfigItem(2, config), index);
    }
	
	/**
	 * Creates a new revocation manager with the currently configured properties of this object.
	 */
	RevocationManager createRevocationManager(CertVerifier cv){
		if(cv == null){
			return null;
		}

		RevocationManager manager = new RevocationManager(cv);
		
		// A cache interval of 0 leaves the trust cache off.
		if (trustCacheInterval > 0)
			manager.setTrustCache(trustCacheInterval);
		
		// With no configured items, the manager falls back to the verifier's CRL store alone.
		if(revocationConfigItems.size() == 0){
			manager.addRevocationChecker(cv.getRevocationStore());
			return manager;
		}			
		
		// Checkers are added in list order, which is the order in which revocation methods are
		// tried. Type 0 is CRL, type 1 is a single OCSP responder and type 2 is an OCSP failover
		// group.
		for(int i = 0; i < revocationConfigItems.size(); i++){
			RevocationConfigItem item = (RevocationConfigItem)revocationConfigItems.get(i);		
			switch (item.getType()) {
				case 0:
				{
					CollectionRS crlStore = cv.getRevocationStore();
					Boolean isCrsRequired = (Boolean)item.value;
					// requireCRL is applied only when a store exists, but the store is passed on
					// even when null.
					if(crlStore != null) {
						crlStore.requireCRL(isCrsRequired.booleanValue());
					}
					manager.addRevocationChecker(crlStore);
					break;
				}
				case 1:
				{
					OCSPConfiguration config = (OCSPConfiguration)item.value;
					manager.addRevocationChecker(new OCSPRevocationChecker(config, keyAndCertContainer, cv));
					break;
				}
				case 2:
				{
					OCSPConfiguration[] configs = (OCSPConfiguration[])item.value;
					manager.addRevocationChecker(new MultiOCSPLocalRevocationChecker(configs, keyAndCertContainer, cv));
					break;
				}
				default:
					break;
			}
		}
		return manager;
	}


	public void setKeyAndCertContainer(KeyAndCertContainer keyAndCertContainer) {
		this.keyAndCertContainer = keyAndCertContainer;
	}
    
    
    public void parsePropertiesFile(InputStream in) throws FileNotFoundException, IOException{
        Properties user = loadProperties(in);
        
        // Because we are re-initializing from a properties file, delete old configuration
        revocationConfigItems = new ArrayList();
        OCSPConfiguration ocsp;
        String propertyName = null;
        String fullPropertyPrefix = null;
        
        // Create OCSPConfigurations and hold references
        Hashtable orderedOCSPs = new Hashtable();
        // OCSP entries are read as ocspconfig.name.0, .1, ... and reading stops at the first
        // missing index, so a gap hides every later entry.
        for(int j = 0; user.getProperty("ocspconfig.name." + j) != null; j++){
        	propertyName = user.getProperty("ocspconfig.name." + j);
        	ocsp = new OCSPConfiguration();	
        	
        	// The value of ocspconfig.name.N becomes the key prefix for that entry's settings and
        	// the name that localconfig and localgroup entries refer to.
        	String prefix = propertyName;
        	
            propertyName = prefix + ".accesslocation";
            if(user.getProperty(propertyName) != null){
                try{
                	URL accessLocation = new URL(user.getProperty(propertyName));
					ocsp.setURLLocation(accessLocation);
                } catch (MalformedURLException e){
                	traceLog.trace("UserRevocationInformation: parsePropertiesFile() - problem encountered when parsing accessLocation from properties file");
                }
            }

            propertyName = prefix + ".includerequestorname";
            if(user.getProperty(propertyName) != null){
                if(user.getProperty(propertyName).equalsIgnoreCase("true")){
					ocsp.setIncludeRequestorName(true);
                }else{
                	ocsp.setIncludeRequestorName(false);
                }
            }

            propertyName = prefix + ".includeacceptableresponse";
            if(user.getProperty(propertyName) != null){
                if(user.getProperty(propertyName).equalsIgnoreCase("true")){
					ocsp.setIncludeAcceptableResponses(true);
                }else{
                	ocsp.setIncludeAcceptableResponses(false);
                }
            }
            
            propertyName = prefix + ".certidhashalgorithm";
            String certHash = user.getProperty(propertyName); 
            ocsp.setCertIDHashAlgorithm(certHash);
            if (certHash != null){
            	ocsp.setCertIDHashAlgorithm(certHash);
            }
            
            propertyName = prefix + ".connecttimeout";
            if(user.getProperty(propertyName) != null){
            	// Integer.parseInt throws NumberFormatException on a non-numeric value, which
            	// aborts the whole parse.
            	ocsp.setConnectTimeout(Integer.parseInt(user.getProperty(propertyName)));
            }
            
            propertyName = prefix + ".readtimeout";
            if(user.getProperty(propertyName) != null){
            	ocsp.setReadTimeout(Integer.parseInt(user.getProperty(propertyName)));
            }

            propertyName = prefix + ".retries";
            if(user.getProperty(propertyName) != null){
            	ocsp.setRetries(Integer.parseInt(user.getProperty(propertyName)));
            }

            propertyName = prefix + ".aiachecking";
            if(user.getProperty(propertyName) != null){
                if(user.getProperty(propertyName).equalsIgnoreCase("true")){
                    ocsp.setAIAChecking(true);
                }
                else {
                	ocsp.setAIAChecking(false);
                }
            }
            
            propertyName = prefix + ".signocsp";
            if(user.getProperty(propertyName) != null){
                if(user.getProperty(propertyName).equalsIgnoreCase("true")){
                    // 0 is the default certificate inclusion. "none" maps to 2 and "all" maps to
                    // 1, matching the values written back by writeOCSPConfiguration.
                    int includeCerts = 0;
                    String temp = user.getProperty(prefix + ".signocsp.includecerts");
                    if(temp != null){
                        if(temp.equalsIgnoreCase("none"))
                            includeCerts = 2;                        
                        if(temp.equalsIgnoreCase("all"))
                        	includeCerts = 1;
                    }
                    
                    ocsp.setSignRequest(true, includeCerts,  user.getProperty(prefix + ".signocsp.algid"));
                } 
            }
  
            ocsp.addResponderCertificates(loadResponderCertificates(prefix + ".respondercert", user));
            
            // Add CADN's
            ArrayList cadnList = new ArrayList();
            // CA DNs are read from .cadn.0 upward until the first missing index.
            for(int t = 0; user.getProperty(prefix + ".cadn." + t) != null; t++){
                String cadnStr = user.getProperty(prefix + ".cadn." + t);
                cadnList.add(new Name(cadnStr));
            }
            if(cadnList != null){
            	ocsp.addCADNList(cadnList);
            }
            
            propertyName = prefix + ".nonce";
            if(user.getProperty(propertyName) != null){
                if(user.getProperty(propertyName).equalsIgnoreCase("true")){
                	ocsp.setUseNonce(true);
                }
            }
            orderedOCSPs.put(prefix, ocsp);
        }
        
        // Add revocation objects to the RevocationConfigList in the order specified in the configuration file
        int i = 0; 
        int i2 = 0;
        boolean configFound = false;

        // Setup Revocation order
        
        do{ 
       	   configFound = false;

        // Add OCSPConfiguration
		    fullPropertyPrefix = "localconfig." + i;
		    propertyName = user.getProperty(fullPropertyPrefix);
		    if(propertyName != null){
		    	configFound = true;
		    	ocsp = (OCSPConfiguration)orderedOCSPs.get(propertyName);
		    	if(ocsp == null){
		    		traceLog.trace("No OCSPConfiguration was found for this LocalRevocation checker, no configuration can be added!");
		    		// An unknown configuration name still counts as found and advances i, so later
		    		// entries are still read.
		    		i++;
		    		continue;
		    	}
		    	this. addOCSPConfiguration(ocsp);
		    	i++;
		    	continue;
		    }
		    
    	// Add OCSPConfiuration Group
		    propertyName = user.getProperty("localgroup." + i);
		    if(propertyName != null){
		    	configFound = true;
		    	// A group lists configuration names separated by ':', for example
		    	// "config0:config1", and keeps that order for failover.
		    	String[] configNames = propertyName.split(":");
		    	ArrayList orderedList = new ArrayList();
		    	OCSPConfiguration ocspConfig;
		    	for(int t = 0; t < configNames.length; t++){
		    		ocspConfig = (OCSPConfiguration)orderedOCSPs.get(configNames[t]);
		    		if(ocspConfig == null)
		    			traceLog.trace("No OCSPConfiguration was found for this OCSP Group, no configuration can be added!");
		    		else
		    			orderedList.add(ocspConfig);
		    	}
		    	
		    	// A group whose names all fail to resolve is dropped, but the index still
		    	// advances.
		    	if(orderedList.size() > 0)
		    	addOCSPGroup((OCSPConfiguration[])orderedList.toArray(new OCSPConfiguration[orderedList.size()]));
		    	i++;
		    	continue;
		    }
		    
    	// Add CRL Checking
		    propertyName = user.getProperty("crlconfig." + i);
		    if(propertyName != null){
		    	configFound = true;
		    	// CRL checking is added only when the value is "true". Whether CRLs are required
		    	// comes from the single shared key crl.requirecrl, not from a per-index key.
		    	if(propertyName.equalsIgnoreCase("true")){
		    		boolean required = false;
		    		propertyName = user.getProperty("crl.requirecrl");
		    		if(propertyName != null){
		    			if(propertyName.equalsIgnoreCase("true"))
		    		    	required = true;
		    		}
		    		this.addCRLRevocationChecking(required);
		    	}
		    	i++;
		    }

        } while (configFound == true);
        
        // Closes the caller's stream on success. It stays open if parsing throws first.
        in.close();
    }
	
	private Properties loadProperties(InputStream in) throws IOException {
        Properties user = null;
        String line = null;
        int index;
        String key = null;
        String value = null;
            
        try {
            InputStreamReader inStream = new InputStreamReader(in);
            BufferedReader bufIn = new BufferedReader(inStream);
            line = bufIn.readLine();
            // Get key and value pairs from the input
            user = new Properties();
            while (line != null){
                line = line.trim();
                if ((line.length() != 0) && (line.charAt(0) != '#')){
                	// Every backslash is removed before splitting, so escapes and line
                	// continuations are not honoured. A value such as a Windows path must use '/'.
                	index = line.indexOf('\\');
                	  while (index != -1){
                	        String pre = line.substring(0, index);
                	        String post = line.substring(index+1, line.length());
                	        line = pre + post;
                	        index = line.indexOf('\\');
                	      }

                    // Splits at the first '=', so values may contain '='. Lines without '=' are
                    // ignored.
                    index = line.indexOf('=');
                    if (index != -1){
                        key = (line.substring(0, index)).trim();
                        value = (line.substring(index+1, line.length())).trim();
                        // Keys are stored lower-cased, so every lookup in parsePropertiesFile uses
                        // lower-case names, while the writer emits mixed case.
                        user.put(key.toLowerCase(), value);
                        }
                }
                line = bufIn.readLine();
            }
            
            return user;
        }
        catch (Exception e){
            throw new IOException (e.getMessage());
        }
    }
    
    public void writePropertiesFile(OutputStream out, String rootPath){
    	if(out == null){
    		traceLog.trace("writePropertiesFile: No OutputStream specified, nothing will be written");
    		return;
    	}
    	RevocationConfigItem[] items = this.getRevocationConfigList();
    	if((items == null) || (items.length == 0)){
    		traceLog.trace("writePropertiesFile:  There is no current revocation order specified.  No configuration can be written");
    		return;
    	}
    	
    	// Closing the PrintWriter at the end also closes the caller's stream.
    	PrintWriter printer = new PrintWriter(out);
    	// The directory path is resolved once and passed to every OCSP entry for its responder
    	// certificate files.
    	String path = getDirectoryPath( rootPath );
    	
    	printer.println("#Revocation Configuration file written by Northwind");
    	printer.println("#Written on: " + new Date());
        
        // OCSPConfiguration property lines
        StringBuffer indexes = null;
        int num = 0;
        int k;
        ArrayList revocationOrder = new ArrayList();
        String ordering = null;
        // OCSP configurations are numbered consecutively across single entries and groups. A group
        // of 3 starting at num 2 writes config2, config3 and config4, and num becomes 5.
        for(int i = 0; i < items.length; i++){
        	switch(items[i].getType()){
	        	case 0:
	        	{
	        		printer.println("");
	        		printer.println("# CRL Configuration: ");
	        		if(((Boolean)items[i].getValue()).booleanValue())
	        			printer.println(this.formatPropertyLine("crl.requireCRL", "true"));
	        		else
	        			printer.println(formatPropertyLine("crl.requireCRL", "false"));
	        		// No ordering string is needed for a CRL entry
	        		revocationOrder.add(null);
	        		break;
	        	}
	        	case 1:
	        	{
	        		OCSPConfiguration ocspConfig = (OCSPConfiguration)items[i].getValue();
	        		printer.println("");
	        		printer.println("# OCSP Configuration number: " + num);
	        		
	        		ordering = writeOCSPConfiguration(ocspConfig, num, printer, path);
	        		revocationOrder.add(ordering);
	        		num++;
	        		break;
	        	}
	        	case 2:
	        	{
	        		OCSPConfiguration[] ocspConfigs = removeNullConfigurations((OCSPConfiguration[])items[i].getValue());
	        		// A group with only null members writes nothing and adds no placeholder to
	        		// revocationOrder.
	        		if(ocspConfigs == null)
	        			break;
	        		indexes = new StringBuffer();
	        	
	        		for(k = 0; k < ocspConfigs.length; k++){
		        		printer.println("");
		        		printer.println("# OCSP Configuration number: " + (num + k));
		        		indexes.append(writeOCSPConfiguration(ocspConfigs[k], num + k, printer, path));
		        		indexes.append((":"));
	        		}
	        		// Drops the trailing ':' so the ordering reads "config2:config3".
	        		if(indexes.length() > 0)
	        			indexes.deleteCharAt(indexes.length() - 1);
	        		
	        		revocationOrder.add(indexes.toString());
	        		num = k + num;
	        		break;
	        	}
	        	default:
	        		break;
        	}  	
       }
        printer.println("");
        printer.println("");
        printer.println("# Revocation configuration order defined below");
        
        // counter counts the order lines written so far and is used as the key index of CRL
        // entries.
        int counter = 0;
        for(int i = 0; i < items.length; i++){
        	
        	if(items[i].getType() == 1){
        		printer.println(formatPropertyLine("localconfig." + i, (String)revocationOrder.get(i)));
        		counter++;
        	}
        	if(items[i].getType() == 2){
        		printer.println(formatPropertyLine("localgroup." + i, (String)revocationOrder.get(i)));
        		counter++;
        	}
        	if(items[i].getType() == 0){
        		printer.println(formatPropertyLine("crlconfig." + counter, "true"));
        		counter++;
        	}
        }
        printer.flush();
        printer.close();
    }
    
    /**
     * Produces "name = value", which the reader trims back to the name and the value.
     */
    private String formatPropertyLine(String name, String value){
    	return name.concat(" = " + value);
    }
    
    /**
     * Returns a copy without null entries, or null when the input is null or every entry is null,
     * so callers check for null and never for empty.
     */
    private OCSPConfiguration[] removeNullConfigurations(OCSPConfiguration[] ocspConfigs){
    	if(ocspConfigs == null)
    		return null;
    	
    	ArrayList configList = new ArrayList();
    	for(int i = 0; i < ocspConfigs.length; i++){
    		if(ocspConfigs[i] == null){
    			traceLog.trace("Null OCSPConfiguration passed into OCSPGroup, removing from group!", TraceLevel.FINEST);
    			continue;
    		}
    		configList.add(ocspConfigs[i]);
    	}
    	if(configList.size() == 0)
    		return null;
    	else
    		return (OCSPConfiguration[])configList.toArray(new OCSPConfiguration[configList.size()]);
    }
    /**
     * Writes one OCSP entry under the name "config" + index and returns that name for use in the
     * ordering lines. Returns null for a null configuration.
     */
    private String writeOCSPConfiguration(OCSPConfiguration ocsp, int index, PrintWriter printer, String rootPath) {
    	if(ocsp == null)
    		return null;

    	String configName = new String("config" + index);
    	
    	printer.println(formatPropertyLine("ocspconfig.name." + index, configName));
        if(ocsp.getAccessLocation() != null){
        	printer.println(formatPropertyLine(configName + ".AccessLocation", ocsp.getAccessLocation().getName().toString()));
        }
        
        if(ocsp.getAIAChecking() == true){
            printer.println(formatPropertyLine(configName + ".AIAChecking", "true"));
        }
        else
            printer.println(formatPropertyLine(configName + ".AIAChecking", "false"));

        printer.println(formatPropertyLine(configName + ".ConnectTimeout", Integer.toString(ocsp.getConnectTimeout())));
        printer.println(formatPropertyLine(configName + ".ReadTimeout", Integer.toString(ocsp.getReadTimeout())));
        printer.println(formatPropertyLine(configName + ".Retries", Integer.toString(ocsp.getRetries())));
        
        if(ocsp.getIncludeRequestorName() == true)
            printer.println(formatPropertyLine(configName + ".IncludeRequestorName", "true"));
        else
            printer.println(formatPropertyLine(configName + ".IncludeRequestorName", "false"));

        if(ocsp.getIncludeAcceptableResponses() == true)
            printer.println(formatPropertyLine(configName + ".IncludeAcceptableResponse", "true"));
        else
            printer.println(formatPropertyLine(configName + ".IncludeAcceptableResponse", "false"));

        if(ocsp.getUseNonce() == true)
            printer.println(formatPropertyLine(configName + ".Nonce", "true"));
        else
            printer.println(formatPropertyLine(configName + ".Nonce", "false"));
        
        if(ocsp.getSignRequest() == true){
            printer.println(formatPropertyLine(configName + ".SignOCSP", "true"));
            AlgorithmID signingAlg = ocsp.getSigningAlgorithm();
            
            // Only the listed signature algorithms are written. Any other algorithm produces no
            // Algid line, and the reader then receives null for it.
            if(signingAlg.equals(AlgorithmID.SignatureAlgs.sha256WithRSAEncryption))
                printer.println(formatPropertyLine(configName + ".SignOCSP.Algid", "sha256WithRSAEncryption")); 
            if(signingAlg.equals(AlgorithmID.SignatureAlgs.sha384WithRSAEncryption))
                printer.println(formatPropertyLine(configName + ".SignOCSP.Algid", "sha384WithRSAEncryption")); 
            if(signingAlg.equals(AlgorithmID.SignatureAlgs.sha512WithRSAEncryption))
                printer.println(formatPropertyLine(configName + ".SignOCSP.Algid", "sha512WithRSAEncryption"));  
            if(signingAlg.equals(AlgorithmID.SignatureAlgs.sha1WithRSAEncryption))
                printer.println(formatPropertyLine(configName + ".SignOCSP.Algid", "sha1WithRSAEncryption")); 
            if(signingAlg.equals(AlgorithmID.SignatureAlgs.dsaWithSHA1))
                printer.println(formatPropertyLine(configName + ".SignOCSP.Algid", "dsaWithSHA1"));
            if(signingAlg.equals(AlgorithmID.SignatureAlgs.ecdsaWithSHA1))
                printer.println(formatPropertyLine(configName + ".SignOCSP.Algid", "ecdsaWithSHA1"));
            // The mapping 2 to "none" and 1 to "all" mirrors the parser. "verification" is not
            // recognised on reading and falls back to 0.
            switch(ocsp.getIncludeVerificationChain()){
            case 2:
                printer.println(formatPropertyLine(configName + ".SignOCSP.IncludeCerts", "none"));
                break;
            case 1:
                printer.println(formatPropertyLine(configName + ".SignOCSP.IncludeCerts", "all"));
                break;
            case 0:
                printer.println(formatPropertyLine(configName + ".SignOCSP.IncludeCerts", "verification"));
            } 
        }
        
        writeResponderCertificates(ocsp.getResponderCertificates(), ".ResponderCert.", printer, index, rootPath);
        
        AlgorithmID algid = ocsp.getCertIDHashAlgorithm();
        if(algid.equals(AlgorithmID.MessageDigestAlgs.id_sha1))
               printer.println(formatPropertyLine(configName + ".CertIDHashAlgorithm", "sha1")); 
           if(algid.equals(AlgorithmID.MessageDigestAlgs.id_sha256))
               printer.println(formatPropertyLine(configName + ".CertIDHashAlgorithm", "sha256")); 
           if(algid.equals(AlgorithmID.MessageDigestAlgs.id_sha384))
               printer.println(formatPropertyLine(configName + ".CertIDHashAlgorithm", "sha384")); 
           if(algid.equals(AlgorithmID.MessageDigestAlgs.id_sha512))
               printer.println(formatPropertyLine(configName + ".CertIDHashAlgorithm", "sha512"));  
        
       Name[] cadnList = ocsp.getCADNs();
       
        // A DN that cannot be rendered in RFC 2253 form is skipped, so the remaining CADN indexes
        // keep their original numbers.
        for(int x = 0; x < cadnList.length; x++){
        	try {
        		printer.println(formatPropertyLine(configName + ".CADN." + x, cadnList[x].getRFC2253String()));
        	} catch (RFC2253NameParserException e){
        		e.printStackTrace();
        	}            
        }
        
        return configName;
    }
    
    /**
     * Returns the directory for output files, always ending in a separator and using '/' on
     * Windows. A file path is reduced to its parent directory. A missing path falls back to the
     * working directory.
     */
    private String getDirectoryPath(String path){
    	boolean directoryExists = false;
    	StringBuffer fullPath;
    	if(path != null){
    		File f = new File(path);
		
    		if(	f.isDirectory())
    			directoryExists = true;
    		if( f.isFile()){
    			directoryExists = true;
    			String name = f.getName();
    			System.out.println("name: " + name);
    			fullPath = new StringBuffer(path);
    			System.out.println("fullpath: " + fullPath);
    			fullPath.delete(fullPath.length() - name.length(), fullPath.length());
    			path = fullPath.toString();
    		}
    	}
    	// If the file or directory listed does not exist, derive the working directory from a relative file name
    	if(directoryExists == false){
    		File dummy = new File("newfile.txt");
    		boolean dummyExisted = dummy.exists();
			fullPath = new StringBuffer(dummy.getAbsolutePath());
			
			// Removes the 11 characters of "newfile.txt" from the absolute path, leaving the
			// working directory with its trailing separator.
			fullPath.delete(fullPath.length() - 11, fullPath.length());
			path = fullPath.toString();
			if(!dummyExisted)
				dummy.delete();
    	}
    	if(path.lastIndexOf(File.separator)!= (path.length()-1)){
			StringBuffer tmp = new StringBuffer(path);
			tmp.append(File.separator);
			path = tmp.toString();
		}
    	// Backslashes become '/' because the reader strips every backslash from property lines.
    	if((File.separator).equals("\\"))
    		path = path.replace('\\', '/');

    	return path;
    }
  
    /**
     * Writes each responder certificate to a file named from its issuer DN and serial number and
     * records the file path under configN.ResponderCert.i. The first IOException stops the
     * remaining certificates.
     */
    private void writeResponderCertificates(X509Certificate[] certs, String prefixLabel, PrintWriter printer, int index, String rootPath){
    	if(certs == null)
    		return;
    	
    	int i = 0;
    	boolean rootPathValid = false;
    	if(rootPath != null){
    		File f = new File(rootPath);
		
    		if(	f.isDirectory())
    			rootPathValid = true;
    		if( f.isFile()){
    			rootPath = f.getPath();
    			rootPathValid = true;
    		}
    	}
    	// Key prefix such as "config0.ResponderCert.", which the reader finds after lower-casing
    	// as prefix + ".respondercert" + "." + i.
    	String path = "config"  + index + prefixLabel;
    	
    	String name;
        FileOutputStream fileout = null;

        try {
        	
        	for(int j = 0; j < certs.length; j++){
        		name = certificateFileBaseName(certs[j]);
        
        		if(rootPathValid == true){
    			fileout = new FileOutputStream(rootPath + name + ".cer");
    		}
    		else
    			fileout = new FileOutputStream(name + ".cer");
        	
               certs[j].writeTo(fileout);
               printer.println(formatPropertyLine(path + i, rootPath + name + ".cer"));
               i++;
               certificateCount++;
        	}
        }
        catch (java.io.IOException ex){}
    }
    
    /**
     * Builds a file base name of the form "<issuer DN>,<serial>". "invalidDN" is used when the
     * issuer cannot be rendered in RFC 2253 form.
     */
    private String certificateFileBaseName(X509Certificate cert)
    {
        if (cert == null)
        {
            // Rejects a null certificate with IllegalArgumentException instead of letting the
            // lookups fail later.
            throw new IllegalArgumentException("'certificate' cannot be null");
        }

        String baseName = "invalidDN";
        try
        {
            Principal pIssuer = cert.getIssuerDN();
            baseName = ((Name) pIssuer).getRFC2253String();
        }
        catch (RFC2253NameParserException e)
        {
            ;
        }
        
        StringBuffer fullPath = new StringBuffer();
        // The DN passes through PEMString before it is used in a file name.
        PEMString pemString = new PEMString(baseName);
        fullPath.append(pemString.getPemString());
        fullPath.append(",");
        fullPath.append(cert.getSerialNumber());
        
        return fullPath.toString();
    }
    
    private X509Certificate[] loadResponderCertificates(String fullPropertyPrefix, Properties properties){
    	
    	String propertyName = null;
    	int i = 0;
    	ArrayList certificateList = new ArrayList();
    	
    	// Certificate files are read from prefix.0, prefix.1, ... until the first missing key. A
    	// file that cannot be read is logged and skipped without ending the scan.
    	do{
    		propertyName = properties.getProperty(fullPropertyPrefix + "." + i);
    		X509Certificate cert = null;
    		if(propertyName!=null){
    			try{
    				FileInputStream input = new FileInputStream(propertyName);
    				cert = new X509Certificate(input);
    			}catch (CertificateException e){
				traceLog.trace("UserRevocationInfo(): getCertsFromProperties - Error when trying to read certificates from properties file: " + e.getMessage() + e.fillInStackTrace());
			} catch (FileNotFoundException e){
				traceLog.trace("UserRevocationInfo(): getCertsFromProperties - The Certificate file specified in the configured properties file could not be found: " + e.getMessage() );
			} catch (IOException e){
				traceLog.trace("UserRevocationInfo(): getCertsFromProperties - A IOException occured while trying to read the certificate from the file: " + e.getMessage());
			}	
			if(cert != null)
				certificateList.add(cert);
			
			i++;
		}
    }while(propertyName != null);
    	
    	// Copy the list into an array
    	X509Certificate[] tempY = new X509Certificate [certificateList.size()]; 
    	for(int k = 0; k < certificateList.size(); k++){
    		tempY[k] = (X509Certificate)certificateList.get(k);
    	}

    	// Returns null rather than an empty array when no certificate could be loaded.
    	if(certificateList.size() == 0)
    		return null;
    	else
    	return tempY;
    }
}
