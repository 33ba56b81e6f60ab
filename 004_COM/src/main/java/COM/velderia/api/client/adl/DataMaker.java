/*
 * Base for declaration nodes that turn nested initializer chains into broker configuration
 * objects: access control lists, log configurations and SSL configurations. Each make method takes
 * a token whose obj is the first Initializer of a chain and checks the names with
 * checkInitializers. It then reads each initializer by name into a fresh result object.
 * BrokerException failures from the broker setters are caught and reported through actionError
 * against the offending initializer's data token. Log entries are built field by field, so an
 * entry's enabled flag and its value may come from two separate initializers in either order.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAccessControlList;
import COM.velderia.api.client.BrokerException;
import COM.velderia.api.client.BrokerLogConfig;
import COM.velderia.api.client.BrokerLogConfigEntry;
import COM.velderia.api.client.BrokerOutOfRangeException;
import COM.velderia.api.client.BrokerSSLConfig;
import COM.velderia.api.util.lexer.Token;

abstract class DataMaker extends Sequence {

	/**
	 * Keyword spellings for life cycle, storage type, encryption, authentication type and
	 * validation mode. EncryptNone, AuthTypeNone and NoValidation share the text "None", so which
	 * meaning applies depends on the field being read.
	 */
	protected final static String DestroyOnDisconnect = "DestroyOnDisconnect";
	protected final static String ExplicitDestroy = "ExplicitDestroy";
	protected final static String Volatile  = "Volatile";
	protected final static String Persistent  = "Persistent";
	protected final static String Guaranteed  = "Guaranteed";
	protected final static String EncryptNone  = "None";
	protected final static String EncryptUSExport  = "USExport";
	protected final static String EncryptUSDomestic  = "USDomestic";
	protected final static String AuthTypeNone = "None";
	protected final static String AuthTypeSSL  = "SSL";
	protected final static String FullValidation = "Full";
	protected final static String OpenValidation = "Open";
	protected final static String NoValidation   = "None";
	
	/**
	 * Passed with a null required list, so an access list may name users, authenticators, both or
	 * neither.
	 */
	private final static String[] optionalAclFields = {
		"userNames",
		"authenticatorNames"
	};

	private final static String[] optionalLogConfigFields = {
		"outputs",
		"topics"
	};
	
    private final static String[] requiredSSLConfigFields = {
    	"certificateFileName",
    	"distinguishedName"
	};
    
    private final static String[] optionalSSLConfigFields = {
    	"certificateFilePassword"
	};
    
    /**
     * Suffix marking a log initializer that sets an entry's value instead of its enabled flag. For
     * example, "X_value" has 7 characters, and removing the 6-character suffix leaves entry name
     * "X".
     */
    private final static String logValueSetterIdentifier = "_value";

	public DataMaker(ADLRock rock) {
		super(rock);
	}
	
	/**
	 * Returns an empty list when the source token is null or its chain is empty.
	 */
	protected BrokerAccessControlList makeAcl(Token source) {
		BrokerAccessControlList retval = new BrokerAccessControlList();

		if(!(source == null || source.obj == null)) {
			checkInitializers(source, null, optionalAclFields);
			for(Initializer init = (Initializer) source.obj; init != null; init = (Initializer) init.next) {
				String name = init.getName();
				if(name.equals("userNames")) {
					// The short argument selects the element type. A null array skips the setter,
					// leaving that part of the list as constructed.
					String [] users = (String []) init.getTypedArrayData((short) 297);
					if(users != null)
					try { retval.setUserNames(users); }
					catch(BrokerException ex) { actionError(ex.getMessage(), init.data); }
				} else if(name.equals("authenticatorNames")) {
					String [] authenticators = (String []) init.getTypedArrayData((short) 297);
					if(authenticators != null)
					try { retval.setAuthNames(authenticators); }
					catch(BrokerException ex) { actionError(ex.getMessage(), init.data); }
				}
			}
		}
		return retval;
	}
	
    /**
     * Only a null source yields a default config. Each outputs or topics initializer holds its own
     * nested chain, and every entry in it goes through setLogOutput or setLogTopic in order.
     */
    protected BrokerLogConfig makeLogConfig(Token source) {
        BrokerLogConfig retval = new BrokerLogConfig();
        if(source != null) {
            checkInitializers(source, null, optionalLogConfigFields);
            for(Initializer init = (Initializer) source.obj; init != null; init = (Initializer) init.next) {
                String name = init.getName();
                if(name.equals("outputs")) {
                    for(Initializer outputs = init.getInitializer(); outputs != null; outputs = (Initializer) outputs.next) {
                        setLogOutput(retval, outputs);
                    }
                } else if(name.equals("topics")) {
                    for(Initializer topics = init.getInitializer(); topics != null; topics = (Initializer) topics.next) {
                        setLogTopic(retval, topics);
                    }
                }
            }
        }
        return retval;
    }
    
    /**
     * Merges one initializer into the named output entry without losing the half set earlier. For
     * example, "X" = false followed by "X_value" = "v" gives (false, null), then (false, "v"). The
     * reverse order gives (true, "v"), then (false, "v").
     */
    private void setLogOutput(BrokerLogConfig retval, Initializer output) {
        String which = output.getName();
        boolean isValueSetter = false;
        if(which.endsWith(logValueSetterIdentifier)) {
            which = which.substring(0, which.length() - logValueSetterIdentifier.length());
            isValueSetter = true;
        }
        try {
            BrokerLogConfigEntry entry = null;
            // BrokerOutOfRangeException is taken to mean the entry does not exist yet, so entry
            // stays null.
            try { entry = retval.getLogOutput(which); } catch (BrokerOutOfRangeException ex) {}
            if(isValueSetter) {
                String value = output.getStringData();
                // A value setter keeps any existing enabled flag and defaults it to true for a new
                // entry.
                retval.setLogOutput(which, (entry == null) ? true : entry.enabled, value);
            } else {
                boolean enabled = output.getBooleanData();
                // An enabled setter keeps any existing value and leaves it null for a new entry.
                retval.setLogOutput(which, enabled, (entry == null) ? null : entry.value);
            }
        } catch(BrokerException ex) { actionError(ex.getMessage(), output.data); }
    }

    /**
     * Applies the same suffix and merge rules as setLogOutput, but to topic entries.
     */
    private void setLogTopic(BrokerLogConfig retval, Initializer topic) {
        String which = topic.getName();
        boolean isValueSetter = false;
        if(which.endsWith(logValueSetterIdentifier)) {
            which = which.substring(0, which.length() - logValueSetterIdentifier.length());
            isValueSetter = true;
        }
        try {
            BrokerLogConfigEntry entry = null;
            try { entry = retval.getLogTopic(which); } catch (BrokerOutOfRangeException ex) {}
            if(isValueSetter) {
                String value = topic.getStringData();
                retval.setLogTopic(which, (entry == null) ? true : entry.enabled, value);
            } else {
                boolean enabled = topic.getBooleanData();
                retval.setLogTopic(which, enabled, (entry == null) ? null : entry.value);
            }
        } catch(BrokerException ex) { actionError(ex.getMessage(), topic.data); }
    }

    /**
     * An absent or empty source gives a default-constructed config. Otherwise the three strings
     * are gathered from the chain, and the password stays null when it is not given.
     */
    protected BrokerSSLConfig makeSSLConfig(Token source) {
    	BrokerSSLConfig retval;
        if(source == null || source.obj == null) {
            retval = new BrokerSSLConfig();
         } else {
            checkInitializers(source, requiredSSLConfigFields, optionalSSLConfigFields);
            String certificateFileName     = null;
            String certificateFilePassword = null;
            String distinguishedName       = null;
            for(Initializer init = (Initializer) source.obj; init != null; init = (Initializer) init.next) {
                String name = init.getName();
                if(name.equals("certificateFileName")) {
                	certificateFileName = init.getStringData();
                } else if(name.equals("certificateFilePassword")) {
                	certificateFilePassword = init.getStringData();
                } else if(name.equals("distinguishedName")) {
                	distinguishedName = init.getStringData();
                }
            }
            // The fourth constructor argument is always null here.
            retval = new BrokerSSLConfig(certificateFileName, certificateFilePassword, distinguishedName, null);
        }
        return retval;
    }
}
