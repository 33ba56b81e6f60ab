/*
 * Turns one parsed name-and-value pair from an ADL declaration into typed configuration values.
 * The id token names the field, either through its own value or through an attached VariableName.
 * The data token carries either a scalar value or an attached child Sequence such as an
 * ArrayInitializerElement. Callers pick the getter that matches the field they expect, and each
 * getter checks the value's runtime class or token type and reports a mismatch through actionError
 * against the data token. If that call returns, the getter hands back a fallback such as 0, null
 * or FALSE, while log, SSL and access-list values go to inherited maker methods.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAccessControlList;
import COM.velderia.api.client.BrokerAdminClient;
import COM.velderia.api.client.BrokerDate;
import COM.velderia.api.client.BrokerInfo;
import COM.velderia.api.client.BrokerLogConfig;
import COM.velderia.api.client.BrokerSSLConfig;
import COM.velderia.api.client.BrokerSubscription;
import COM.velderia.api.util.lexer.Token;

import java.text.ParseException;
import java.util.StringTokenizer;

class Initializer extends DataMaker {
    /**
     * Names the field; when its obj is set it is a VariableName, which then supplies both the name
     * and the dimension count.
     */
    public Token id;
    /**
     * Holds the value: a scalar in value, or a nested Sequence (an Initializer or an
     * ArrayInitializerElement) in obj.
     */
    public Token data;

    public Initializer(ADLRock rock, Token id) {
	// Form for a declaration with no value part; the data token is built from null.
	this(rock, id, null);
    }

    public Initializer(ADLRock rock, Token id, Token data) {
	super(rock);
	this.id = new Token(id);
	this.data = new Token(data);
    }

    public String getName() {
	// A VariableName attached to the id wins over the raw token value, so getName and
	// getDimensions read from the same source.
	if (id.obj != null)
	    return ((VariableName)id.obj).getName();
	else
	    return (String)id.value;
    }


    // Converts the data according to the declared type token.
    public Object getValue(Token type) {
	// A missing value returns null before the type is looked at, so no conversion error is raised
	// for an empty initializer.
	if (data.value == null)
	    return null;
	else if (type.type == 291)
	    return getBrokerDateData();
	else if (type.type == 297 ||
		 type.type == 300)
	    return getStringData();
	else if (type.type == 288)
	    return getBooleanData();
	else if (type.type == 290 ||
		 type.type == 299)
	    return getCharacterData();
	else if (type.type == 289)
	    return getByteData();
	else if (type.type == 296)
	    return getShortData();
	else if (type.type == 294)
	    return getIntegerData();
	else if (type.type == 295)
	    return getLongData();
	else if (type.type == 293)
	    return getFloatData();
	else if (type.type == 292)
	    return getDoubleData();
	// All else fails, this part will probably cause a class
	// cast error somewhere down the line, but it's the best
	// we can do.
	return data.value;
    }


    private Character getCharacterData() {
	if (data.value instanceof Character)
	    return (Character)data.value;
	// If actionError returns, NUL stands in for the missing character.
	actionError(ADLRock.msg("Initializer.charExpected"), data);
	return new Character('\000');
    }

    private Byte getByteData() {
	long n = 0;  // we'll store at least 32 bits in long

	// The value will be Integer unless it exceeded
	// the token size limit (32 bits); it'll then be a Long.
	if (data.value instanceof Integer)
	    n = ((Integer)data.value).intValue();
	else if (data.value instanceof Long)
	    n = ((Long)data.value).longValue();
	else
	    actionError(ADLRock.msg("Generic.byteExpectedNoValues"), data);

	// The range test runs on the widened long, so an oversized Long is caught as well: 127 passes,
	// while 128 is reported with the byte bounds in the message.
	if (n < Byte.MIN_VALUE || n > Byte.MAX_VALUE)
	    actionError(ADLRock.msg("Generic.byteExpectedValues",
				    Byte.toString(Byte.MIN_VALUE),
				    Byte.toString(Byte.MAX_VALUE)),
			data);
	// If the range error returns, the cast keeps only the low eight bits.
	return new Byte((byte)n);
    }

    private Short getShortData() {;
	long n = 0; // we'll store at least 32 bits in long
	if (data.value instanceof Integer)
	    n = ((Integer)data.value).intValue();
	else if (data.value instanceof Long)
	    n = ((Long)data.value).longValue();
	else
	    actionError(ADLRock.msg("Generic.shortExpectedNoValues"), data);
	// For example, 40000 arrives as an Integer, fails the upper bound of 32767 and is reported
	// with both short limits.
	if (n < Short.MIN_VALUE || n > Short.MAX_VALUE)
	    actionError(ADLRock.msg("Generic.shortExpectedValues",
				    Short.toString(Short.MIN_VALUE),
				    Short.toString(Short.MAX_VALUE)),
			data);
	return new Short((short)n);
    }


    private Integer getIntegerData() {
	long n = 0;
	// The value will be Integer unless it exceeded
	// the token size limit (32 bits); it'll then be a Long.
	// We will short-circuit the mid-point test here..
	// If the value is Integer, just return it.
	// Update in return statement below if you fix something here!!
	if (data.value instanceof Integer)
	    return (Integer)data.value;
	else if (data.value instanceof Long)
	    n = ((Long)data.value).longValue();
	else
	    actionError(ADLRock.msg("Generic.integerExpectedNoValues"), data);
	// Only a Long reaches this test; a non-numeric value leaves n at 0, which passes it.
	if ( n < Integer.MIN_VALUE || n > Integer.MAX_VALUE)
	    actionError(ADLRock.msg("Generic.integerExpectedValues",
				    Integer.toString(Integer.MIN_VALUE),
				    Integer.toString(Integer.MAX_VALUE)),
			data);
	return new Integer((int)n);
    }

    private Long getLongData() {
	long n = 0;
	if (data.value instanceof Integer)
	    n = ((Integer)data.value).longValue();
	else if (data.value instanceof Long)
	    // shortcut, just return it. Update end test at same
	    // time.
	    return (Long)data.value;
	else
	    actionError(ADLRock.msg("Initializer.longExpected"), data);

	// An Integer is widened here; the error path returns 0.
	return new Long(n);
    }


    private Float getFloatData() {
	double d = 0;
	// Integer, Long and Double are all accepted and gathered in a double, then narrowed to float
	// on return.
	if (data.value instanceof Integer)
	    d = ((Integer)data.value).doubleValue();
	else if (data.value instanceof Long)
	    d = ((Long)data.value).doubleValue();
	else if (data.value instanceof Double)
	    d = ((Double)data.value).doubleValue();
	else
	    actionError(ADLRock.msg("Initializer.floatExpected"), data);
	return new Float((float)d);
    }

    private Double getDoubleData() {
	double d = 0;
	if (data.value instanceof Integer)
	    d = ((Integer)data.value).doubleValue();
	else if (data.value instanceof Long)
	    d = ((Long)data.value).doubleValue();
	else if (data.value instanceof Double)
	    return (Double)data.value;
	else
	    actionError(ADLRock.msg("Initializer.doubleExpected"), data);

	return new Double(d);
    }

 
    public int getDimensions() {
	if (id.obj != null)
	    return ((VariableName)id.obj).getDimensions();
	else 
	    return 0;
    }

    public VariableName getVariableName() {
	return (VariableName)id.obj;
    }

    public Initializer getInitializer() {
	if (data.obj != null &&
	    data.obj instanceof Initializer)
	    return (Initializer)data.obj;
	else 
	    return null;
    }

    public ArrayInitializerElement getArrayInitializerElement() {
	if (data.obj != null &&
	    data.obj instanceof ArrayInitializerElement)
	    return (ArrayInitializerElement)data.obj;
	else 
	    return null;
    }

    // Get the boolean data; anything but a Boolean value is an error.
    public Boolean getBooleanData() {
	// FALSE is the fallback when the value is not a Boolean.
	Boolean retval = Boolean.FALSE;
	if (data.value instanceof Boolean) {
	    retval = (Boolean)data.value;
	} else {
	    actionError(ADLRock.msg("Initializer.booleanExpected"), data);
	}
	return retval;
    }

    public BrokerDate getBrokerDateData() {
	BrokerDate retval = null;
	if (data.value != null) {
	    // Only token type 263 is parsed as a date; a null value skips every check and yields null.
	    if (data.type == 263) {
		try {
		    retval = 
			new BrokerDate((String)data.value);
		} catch (ParseException e) {
		    // Parse and argument failures are reported with the exception's own message, and
		    // retval stays null.
		    actionError(e.getMessage(), data);
		} catch (IllegalArgumentException e) {
		    actionError(e.getMessage(), data);
		}
	    } else {
		// Dates must be given as quoted strings.
		actionError(ADLRock.msg("Initializer.dateStringExpected"), data);
	    }
	}
	return retval;
    }



    public int getLifeCycleData() {
	// Maps DestroyOnDisconnect to 1 and ExplicitDestroy to 2; 0 marks an unknown name or a
	// non-string value.
	int retval = 0;
	if (data.value instanceof String) {
	    String which = (String)data.value;
	    if (which.equals("DestroyOnDisconnect")) {
		retval = 1;
	    } else if (which.equals("ExplicitDestroy")) {
		retval = 2;
	    } else {
		actionError(ADLRock.msg("Initializer.unknownLifeCycle", 
					which,
					"DestroyOnDisconnect",
					"ExplicitDestroy"),
			    data);
	    }
	} else {
	    actionError(ADLRock.msg("Initializer.lifeCycleExpected", 
				    "DestroyOnDisconnect",
				    "ExplicitDestroy"),
			data);
	}
	return retval;
	
    }

    public int getStorageTypeData() {
	int retval = 0;
	if (data.value instanceof String) {
	    String which = (String)data.value;
	    // Volatile, Persistent and Guaranteed map to 1, 2 and 3; 0 is left on any error.
	    if (which.equals("Volatile")) {
		retval = 1;
	    } else if (which.equals("Persistent")) {
		retval = 2;
	    } else if (which.equals("Guaranteed")) {
		retval = 3;
	    } else {
		actionError(ADLRock.msg("Initializer.unknownStorageType", 
					which,
					"Volatile",
					"Persistent",
					"Guaranteed"),
			    data);
	    }
	} else {
	    actionError(ADLRock.msg("Initializer.storageTypeExpected", 
				    "Volatile",
				    "Persistent",
				    "Guaranteed"),
			data);
	}
	return retval;
    }

    public int getTimeToLiveData() {
	int retval = 0;
	if (data.value instanceof Integer) {
	    retval = ((Integer)data.value).intValue();
	    // Zero is accepted; only values below zero are reported.
	    if (retval < 0)
		actionError(ADLRock.msg("Initializer.negativeTimeToLive"),
			    data);
	} else {
	    actionError(ADLRock.msg("Generic.integerExpectedNoValues"), data);
	}
	return retval;
    }

    public int getValidationTypeData() {
	int retval = 0;
	if (data.value instanceof String) {
	    String which = (String)data.value;
	    if (which.equals("Full")) {
		retval = 1;
	    } else if (which.equals("Open")) {
		retval = 2;
	    } else if (which.equals("None")) {
		retval = 3;
	    } else {
		actionError(ADLRock.msg("Initializer.unknownValidationType",
					which,
					"Full",
					"Open",
					"None"),
			    data);
	    }
	} else {
	    actionError(ADLRock.msg("Initializer.validationTypeExpected",
				    "Full",
				    "Open",
				    "None"),
			data);
	}
	return retval;
    }

    public String getStringData() {
	String retval = null;
	// Token types 263 and 264 are the only ones accepted; any other leaves the result null.
	if (data.type == 263 ||
	    data.type == 264)
	    retval = (String)data.value;
	else
	    actionError(ADLRock.msg("Initializer.stringExpected"), data);
	return retval;
    }

    public int getPortData() {
	int retval = 0;
	if (data.value instanceof Integer) {
	    retval = ((Integer)data.value).intValue();
	    if (retval < 0)
		actionError(ADLRock.msg("Initializer.negativePortValue"),
			    data);
	} else {
	    actionError(ADLRock.msg("Generic.integerExpectedNoValues"), data);
	}
	return retval;
    }
   
    public int getSubIdData() {
	int retval = 0;
	if (data.value instanceof Integer) {
	    retval = ((Integer)data.value).intValue();
	    if (retval < 0)
		actionError(ADLRock.msg("Initializer.negativeSubId"),
			    data);
	} else {
	    actionError(ADLRock.msg("Generic.integerExpectedNoValues"), data);
	}
	return retval;
    }

    public int getStateShareLimitData() {
	int retval = 0;
	if (data.value instanceof Integer) {
	    retval = ((Integer)data.value).intValue();
	    // The valid range is -1 or any positive number: -1 passes both tests, 0 hits the first and
	    // -2 hits the second.
	    if (retval ==0)
		actionError(ADLRock.msg("Initializer.zeroShareLimit"), data);
	    if (retval < -1)
		actionError(ADLRock.msg("Initializer.negativeShareLimit"),
			    data);
	} else {
	    actionError(ADLRock.msg("Generic.integerExpectedNoValues"), data);
	}
	return retval;
    }

    public String getSharedEventOrderingData() {
	// Any string is accepted unchanged; Publisher is returned only when the value is not a string.
	String retval = "Publisher";
	if (data.value instanceof String) {
	    retval = (String)data.value;
	} else {
	    actionError(ADLRock.msg("Initializer.sharedEventOrderingExpected"),
			data);
	}
	return retval;
    }

    public int getHighPubSeqnData() {
	int retval = 0;
	if (data.value instanceof Integer) {
	    retval = ((Integer)data.value).intValue();
	    if (retval < 0)
		actionError(ADLRock.msg("Initializer.negativeHighPubSeqn"),
			    data);
	} else {
	    actionError(ADLRock.msg("Generic.integerExpectedNoValues"), data);
	}
	return retval;
    }
       
    public BrokerSubscription[] getSubscriptionArrayData() {
	// Can be called if no subscription list/array exists.
	BrokerSubscription[] retval = null;
	// An absent child list means no subscriptions were declared and yields a zero-length array,
	// while a child of any other kind is an error that leaves null.
	if (data.obj != null) {
	    if (data.obj instanceof ArrayInitializerElement) {
		retval = ((ArrayInitializerElement)data.obj)
		    .getSubscriptionArray();
	    } else {
		actionError("array of subscriptions expected", data);
	    }
	} else {
	    // no array declared, so an empty list.
	    retval = new BrokerSubscription[0];
	}
	return retval;
    }


    public int getAuthenticationTypeData() {
	int retval = 0;
	if (data.value instanceof String) {
	    String which = (String)data.value;
	    if (which.equals("None")) {
		retval = BrokerAdminClient.AUTH_TYPE_NONE;
	    } else if (which.equals("SSL")) {
		retval = BrokerAdminClient.AUTH_TYPE_SSL;
	    } else {
		actionError(ADLRock.msg("Initializer.unknownAuthenticationType",
					which,
					"None",
					"SSL"),
			    data);
	    }
	} else {
	    actionError(ADLRock.msg("Initializer.authenticationTypeExpected",
				    "None",
				    "SSL"),
			data);
	}
	return retval;
    }

    public int getRequiredEncryptionData() {
	int retval = 0;
	if (data.value instanceof String) {
	    String which = (String)data.value;
	    // None and the error fallback both give 0, so a 0 result alone does not show whether the
	    // value was valid.
	    if (which.equals("None")) {
		retval = 0;
	    } else if (which.equals("USExport")) {
		retval = 1;
	    } else if (which.equals("USDomestic")) {
		retval = 2;
	    } else {
		actionError(ADLRock.msg("Initializer.unknownEncryptionLevel",
					which,
					"None",
					"USExport",
					"USDomestic"),
			    data);
	    }
	} else {
	    actionError(ADLRock.msg("Initializer.encryptionLevelExpected",
				    "None",
				    "USExport",
				    "USDomestic"),
			data);
	}
	return retval;
    }


    private String[] getBrokerAndServerNameArrayData() {
	String[] retval = null;
	// Unlike the subscription getter, this one reports a non-array child with a localized message.
	if (data.obj == null) {
	    // You're allowed to have an empty list.
	    retval = new String[0];
	} else if (data.obj instanceof ArrayInitializerElement) {
	    retval = ((ArrayInitializerElement)data.obj)
		.getBrokerAndServerNameArray();
	} else {
	    actionError(ADLRock.msg("Initializer.arrayOfBrokerAndServerNamesExpected"),
			data);
	}
	return retval;
    }

    // Empty arrays are allowed.
    public BrokerInfo[] getBrokerInfoArrayData(String territoryName) {
	BrokerInfo[] retval = null;
	// An absent or empty list, or a failed lookup, leaves retval null rather than an empty array.
	String[] brokerAndServerNames = getBrokerAndServerNameArrayData();
	if (brokerAndServerNames != null && brokerAndServerNames.length > 0) {
	    retval = new BrokerInfo[brokerAndServerNames.length];
	    for(int i=0; i < brokerAndServerNames.length; ++i) {
		// Each entry is split at its first '@': the text after it is passed second to BrokerInfo,
		// the text before it third, with an empty string last.
		int index = brokerAndServerNames[i].indexOf('@');
		retval[i] = new BrokerInfo(territoryName,
					   brokerAndServerNames[i].substring(index+1),
					   brokerAndServerNames[i].substring(0, index),
					   "");
	    }
	}
	return retval;
    }

    public String getEventTypeNameData() {
	String retval = null;
	// Token type 263 is rejected before the class test, so a String value of that token type still
	// yields null.
	if (data.type == 263) {
	    // ET names must be specified without quotes.
	    actionError(ADLRock.msg("Initializer.unexpectedQuotesAroundETName"),
			data);
	} else if (data.value instanceof String) {
	    retval = (String)data.value;
	} else {
	    actionError(ADLRock.msg("Initializer.eventTypeNameExpected"),
			data);
	}
	return retval;
    }

    public boolean isEventTypeNameArrayData() {
	// An empty initializer list counts as an event type name array; a child that is neither null
	// nor an ArrayInitializerElement does not.
	if (data.obj == null) {	// an empty initializer list.
	    return true;
	} else if (data.obj instanceof ArrayInitializerElement) {
	    return ((ArrayInitializerElement)data.obj).isEventTypeNameArray();
	}
	return false;
    }

    public String[] getEventTypeNameArrayData() {
	String[] retval = null;
	if (data.obj == null) {
	    retval = new String[0];
	} else if (data.obj instanceof ArrayInitializerElement) {
	    retval = ((ArrayInitializerElement)data.obj).getEventTypeNameArray();
	} else {
	    actionError(ADLRock.msg("Initializer.arrayOfETNamesExpected"), data);
	}
	return retval;
    }

    public Object getTypedArrayData(short type) {
	Object retval = null;
	// Three outcomes: a child array gives a typed array, no child and no value gives null with no
	// error, and a bare value is reported as not an array.
	if (data.obj != null) {
	    if (data.obj instanceof ArrayInitializerElement) {
		ArrayInitializerElement element =
		    (ArrayInitializerElement)data.obj;
		if (element != null) {
		    retval = element.getTypedArray(type);
		}
	    } else {
		actionError(ADLRock.msg("Initializer.arrayExpected"), data);
	    }
	} else if (data.value != null) {		
	    // Something, but no object means that it's a single
	    // value, NOT an empty array.
	    actionError(ADLRock.msg("Initializer.arrayExpected"), data);
	}
	return retval;
    }

    // Generate a BrokerLogConfig from a particular Token.
    public BrokerLogConfig getLogConfigData() {
	BrokerLogConfig retval;
	retval = makeLogConfig(data);
	return retval;
    }

    // Generate a BrokerSSLConfig from a particular Token.
    public BrokerSSLConfig getSSLConfigData() {
	BrokerSSLConfig retval;
	retval = makeSSLConfig(data);
	return retval;
    }

    // Generate a BrokerAccessControlList from a particular Token.
    public BrokerAccessControlList getAccessListData() {
	BrokerAccessControlList retval;
	retval = makeAcl(data);
	return retval;
    }
    
    public int getIPAddressData() {
	int retval = 0;
	if (data.value instanceof String) {
	    try {
		// A badly formed address is turned into an error report carrying the parser's message, and
		// 0 is returned.
		retval = addressStringToInt((String)data.value);
	    } catch (NumberFormatException e) {
		actionError(e.getMessage(), data);
	    }
	} else {
	    actionError(ADLRock.msg("Initializer.mustQuoteIPAddresses"), data);
	}
	return retval;
    }


    // Packs a dotted IPv4 address into an int, first octet in the high byte.
    private int addressStringToInt(String ip) throws NumberFormatException {
	int j;
	// Exactly four dot-separated parts are read, and each must be an integer from 0 to 255 or a
	// NumberFormatException with a localized message is thrown.
	byte[] addr = new byte[4];
	StringTokenizer st = new StringTokenizer(ip, ".");
	for(int i = 0; i < 4; i++) { // supports IPv4 only.
	    if (!st.hasMoreTokens()) {
		throw new NumberFormatException(ADLRock.msg("Initializer.ipAddressBadFormat"));
	    }
	    {
		    j = 0;
		    String s = st.nextToken();
		    try {
			j = Integer.valueOf(s).intValue();
		    } catch(NumberFormatException ne) {
			throw new NumberFormatException(ADLRock.msg("Initializer.ipAddressNoInteger", s));
		    }
		    if (j<0 || j>255) {
			throw new NumberFormatException(ADLRock.msg("Initializer.ipAddressOutOfRange", s));
		    } else {
			addr[i] = (byte)j;
		    }
	    }
	}
	// Parts left over after the fourth make the whole string invalid.
	if (st.hasMoreTokens())
	    throw new NumberFormatException(ADLRock.msg("Initializer.ipAddressTooManyInts"));

	// Bytes are signed, so octet 255 is stored as -1 and would sign-extend into the upper bits
	// when promoted; the masks strip that. Octets 1, 2, 3, 4 pack to 0x01020304.
	return ((addr[0] << 24) & 0xFF000000) |
	       ((addr[1] << 16) & 0x00FF0000) | 
	       ((addr[2] << 8) &  0x0000FF00) |
	       ((addr[3])      &  0x000000FF);
		    
    }

    public String toString() {
	return "\n[Initializer: id   = " + id   + "\n" +
	       "              data = " + data + "\n" +
	       "              super = " + super.toString() + "]";
    }

    // for debugging
    public void printTree(int indent) {
	indent(indent);
	System.out.print("Initializer: ");
	// Only scalar parts are printed inline; nested parts print on their own lines below.
	if (id.obj == null)
	    System.out.print(" id=" + id.value);
	if (data.obj == null)
	    System.out.print(" value=" + data.value);
	System.out.println();
	
	// Children are printed 4 columns deeper, and super.printTree then walks the following siblings
	// at the same indent.
	if (id.obj != null)
	    ((Sequence)id.obj).printTree(indent+4);
	if (data.obj != null)
	    ((Sequence)data.obj).printTree(indent+4);
	super.printTree(indent);
    }
}
