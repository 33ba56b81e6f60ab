/*
 * Maps numeric status codes to their names and back. The int constants hold the codes, toString
 * turns a code into its name, and toInt turns a name into its code. The constants, the switch
 * cases and the if-chain are three separate hand-kept lists. Adding or renumbering a code means
 * editing all three, or the round trip between name and number breaks. The ErrorInfo classes in
 * this package use these constants as the one tag value their tagged marshall accepts besides -1.
 */
package com.solrilor.nfast.marshall;

/**
 * A status here is a plain int rather than a Java enum, so the compiler does not check that a
 * value is one of the listed codes; toString and toInt are the only places that tell known codes
 * from unknown ones.
 */
public class M_Status {
    /**
     * The codes run from 0 to 73 with 32 left out, so 73 names cover 74 numbers. The ErrorInfo
     * classes compare marshall tags against these values, so an existing number must keep its
     * value.
     */
    public static final int 
	OK = 0,
	UnknownCommand = 1,
	NotYetImplemented = 2,
	Malformed = 3,
	UnknownID = 4,
	AccessDenied = 5,
	ObjectInUse = 6,
	UseLimitExceeded = 7,
	TimeLimitExceeded = 8,
	BadCertKeyHash = 9,
	BadCertSignature = 10,
	VerifyFailed = 11,
	TypeMismatch = 12,
	BadShareState = 13,
	BadTokenData = 14,
	NoMemory = 15,
	Failed = 16,
	UnknownParameter = 17,
	UnknownFlag = 18,
	BlobTypeUnknown = 19,
	BufferFull = 20,
	UnitReset = 21,
	ClientUnknown = 22,
	CrossModule = 23,
	InvalidParameter = 24,
	InvalidState = 25,
	InvalidModule = 26,
	TokenAssemblyFailed = 27,
	UnknownKM = 28,
	LogTokenNotPresent = 29,
	InvalidMonitorMultiple = 30,
	DecryptFailed = 31,
	WriteProtected = 33,
	OutOfRange = 34,
	PrivilegedCommand = 35,
	UnknownSlot = 36,
	UnknownKeyHash = 37,
	TokenAuthFailed = 38,
	UnknownMechanism = 39,
	NoSpaceOnToken = 40,
	TokenNotFormatted = 41,
	UnknownTokenType = 42,
	TokenIOError = 43,
	EncryptFailed = 44,
	InvalidACL = 45,
	MetaDataProtection = 46,
	PhysTokenNotPresent = 47,
	MechanismNotExpected = 48,
	UnknownDefault = 49,
	AttemptedDowngrade = 50,
	SlotFull = 51,
	UnknownChallenge = 52,
	AsynchNotification = 53,
	InvalidData = 54,
	HardwareFailed = 55,
	ServerNotRunning = 56,
	OSErrorErrno = 57,
	TransactionNotFound = 58,
	TransactionNotYetComplete = 59,
	ServerConnectionLost = 60,
	ServerFailed = 61,
	StrictFIPS140 = 62,
	UnknownStatus = 63,
	Cancelled = 64,
	UnsupportedChannelType = 65,
	ArithmeticError = 66,
	OpStackOverflow = 67,
	OpStackUnderflow = 68,
	NegativeResult = 69,
	HostDataInvalid = 70,
	HostDataAccessFailed = 71,
	NoUpcall = 72,
	NotAvailable = 73;
    /**
     * Both conversion methods are static and work only from their argument, so neither reads nor
     * sets this per-instance field.
     */
    int value;

    /**
     * Converts an integer to a String.
     *
     * @param a      The value to be converted to String.
     *
     * @return       The converted String.
     */
    public static String
    toString(long a) {
	// The long argument is narrowed to int before the switch, which keeps only the low 32 bits:
	// 4294967296 (2^32) becomes 0 and returns "OK", and 4294967297 becomes 1 and returns
	// "UnknownCommand".
	switch ((int)a) {
	// Each case returns the exact spelling that toInt tests for, so toInt(toString(c)) gives c
	// back for every listed code c.
	case 0:
	    return "OK";
	case 1:
	    return "UnknownCommand";
	case 2:
	    return "NotYetImplemented";
	case 3:
	    return "Malformed";
	case 4:
	    return "UnknownID";
	case 5:
	    return "AccessDenied";
	case 6:
	    return "ObjectInUse";
	case 7:
	    return "UseLimitExceeded";
	case 8:
	    return "TimeLimitExceeded";
	case 9:
	    return "BadCertKeyHash";
	case 10:
	    return "BadCertSignature";
	case 11:
	    return "VerifyFailed";
	case 12:
	    return "TypeMismatch";
	case 13:
	    return "BadShareState";
	case 14:
	    return "BadTokenData";
	case 15:
	    return "NoMemory";
	case 16:
	    return "Failed";
	case 17:
	    return "UnknownParameter";
	case 18:
	    return "UnknownFlag";
	case 19:
	    return "BlobTypeUnknown";
	case 20:
	    return "BufferFull";
	case 21:
	    return "UnitReset";
	case 22:
	    return "ClientUnknown";
	case 23:
	    return "CrossModule";
	case 24:
	    return "InvalidParameter";
	case 25:
	    return "InvalidState";
	case 26:
	    return "InvalidModule";
	case 27:
	    return "TokenAssemblyFailed";
	case 28:
	    return "UnknownKM";
	case 29:
	    return "LogTokenNotPresent";
	case 30:
	    return "InvalidMonitorMultiple";
	case 31:
	    return "DecryptFailed";
	// There is no case 32 and no constant with that value, so toString(32) falls to the default
	// and returns "???".
	case 33:
	    return "WriteProtected";
	case 34:
	    return "OutOfRange";
	case 35:
	    return "PrivilegedCommand";
	case 36:
	    return "UnknownSlot";
	case 37:
	    return "UnknownKeyHash";
	case 38:
	    return "TokenAuthFailed";
	case 39:
	    return "UnknownMechanism";
	case 40:
	    return "NoSpaceOnToken";
	case 41:
	    return "TokenNotFormatted";
	case 42:
	    return "UnknownTokenType";
	case 43:
	    return "TokenIOError";
	case 44:
	    return "EncryptFailed";
	case 45:
	    return "InvalidACL";
	case 46:
	    return "MetaDataProtection";
	case 47:
	    return "PhysTokenNotPresent";
	case 48:
	    return "MechanismNotExpected";
	case 49:
	    return "UnknownDefault";
	case 50:
	    return "AttemptedDowngrade";
	case 51:
	    return "SlotFull";
	case 52:
	    return "UnknownChallenge";
	case 53:
	    return "AsynchNotification";
	case 54:
	    return "InvalidData";
	case 55:
	    return "HardwareFailed";
	case 56:
	    return "ServerNotRunning";
	case 57:
	    return "OSErrorErrno";
	case 58:
	    return "TransactionNotFound";
	case 59:
	    return "TransactionNotYetComplete";
	case 60:
	    return "ServerConnectionLost";
	case 61:
	    return "ServerFailed";
	case 62:
	    return "StrictFIPS140";
	case 63:
	    return "UnknownStatus";
	case 64:
	    return "Cancelled";
	case 65:
	    return "UnsupportedChannelType";
	case 66:
	    return "ArithmeticError";
	case 67:
	    return "OpStackOverflow";
	case 68:
	    return "OpStackUnderflow";
	case 69:
	    return "NegativeResult";
	case 70:
	    return "HostDataInvalid";
	case 71:
	    return "HostDataAccessFailed";
	case 72:
	    return "NoUpcall";
	// 73 is the highest code. toInt's no-match result of -1 lies below every code, so a negative
	// result from toInt always means the name was not found.
	case 73:
	    return "NotAvailable";
	// Any code outside the table, including negatives and 32, yields the placeholder "???".
	// Passing "???" to toInt gives -1 rather than a code, so the placeholder does not round-trip.
	default:
	    return "???";
	}
    }

    /**
     * Converts a String to an integer.  If the value is not valid,
     * returns -1.
     *
     * @param a      The value to be converted to integer.
     *
     * @return       The converted int.
     */
    public static int
    toInt(String a) {
	// Each test is an exact, case-sensitive match, because compareTo returns 0 only for equal
	// strings. The tests run top to bottom, and since the names are distinct the order changes
	// only how many comparisons run: up to 73 for "NotAvailable" or an unknown name. A null
	// argument throws NullPointerException at this first compareTo. Any name not listed, such as
	// "ok" or "???", falls through to -1.
	if (a.compareTo("OK") == 0)
	    return 0;
	else if (a.compareTo("UnknownCommand") == 0)
	    return 1;
	else if (a.compareTo("NotYetImplemented") == 0)
	    return 2;
	else if (a.compareTo("Malformed") == 0)
	    return 3;
	else if (a.compareTo("UnknownID") == 0)
	    return 4;
	else if (a.compareTo("AccessDenied") == 0)
	    return 5;
	else if (a.compareTo("ObjectInUse") == 0)
	    return 6;
	else if (a.compareTo("UseLimitExceeded") == 0)
	    return 7;
	else if (a.compareTo("TimeLimitExceeded") == 0)
	    return 8;
	else if (a.compareTo("BadCertKeyHash") == 0)
	    return 9;
	else if (a.compareTo("BadCertSignature") == 0)
	    return 10;
	else if (a.compareTo("VerifyFailed") == 0)
	    return 11;
	else if (a.compareTo("TypeMismatch") == 0)
	    return 12;
	else if (a.compareTo("BadShareState") == 0)
	    return 13;
	else if (a.compareTo("BadTokenData") == 0)
	    return 14;
	else if (a.compareTo("NoMemory") == 0)
	    return 15;
	else if (a.compareTo("Failed") == 0)
	    return 16;
	else if (a.compareTo("UnknownParameter") == 0)
	    return 17;
	else if (a.compareTo("UnknownFlag") == 0)
	    return 18;
	else if (a.compareTo("BlobTypeUnknown") == 0)
	    return 19;
	else if (a.compareTo("BufferFull") == 0)
	    return 20;
	else if (a.compareTo("UnitReset") == 0)
	    return 21;
	else if (a.compareTo("ClientUnknown") == 0)
	    return 22;
	else if (a.compareTo("CrossModule") == 0)
	    return 23;
	else if (a.compareTo("InvalidParameter") == 0)
	    return 24;
	else if (a.compareTo("InvalidState") == 0)
	    return 25;
	else if (a.compareTo("InvalidModule") == 0)
	    return 26;
	else if (a.compareTo("TokenAssemblyFailed") == 0)
	    return 27;
	else if (a.compareTo("UnknownKM") == 0)
	    return 28;
	else if (a.compareTo("LogTokenNotPresent") == 0)
	    return 29;
	else if (a.compareTo("InvalidMonitorMultiple") == 0)
	    return 30;
	else if (a.compareTo("DecryptFailed") == 0)
	    return 31;
	else if (a.compareTo("WriteProtected") == 0)
	    return 33;
	else if (a.compareTo("OutOfRange") == 0)
	    return 34;
	else if (a.compareTo("PrivilegedCommand") == 0)
	    return 35;
	else if (a.compareTo("UnknownSlot") == 0)
	    return 36;
	else if (a.compareTo("UnknownKeyHash") == 0)
	    return 37;
	else if (a.compareTo("TokenAuthFailed") == 0)
	    return 38;
	else if (a.compareTo("UnknownMechanism") == 0)
	    return 39;
	else if (a.compareTo("NoSpaceOnToken") == 0)
	    return 40;
	else if (a.compareTo("TokenNotFormatted") == 0)
	    return 41;
	else if (a.compareTo("UnknownTokenType") == 0)
	    return 42;
	else if (a.compareTo("TokenIOError") == 0)
	    return 43;
	else if (a.compareTo("EncryptFailed") == 0)
	    return 44;
	else if (a.compareTo("InvalidACL") == 0)
	    return 45;
	else if (a.compareTo("MetaDataProtection") == 0)
	    return 46;
	else if (a.compareTo("PhysTokenNotPresent") == 0)
	    return 47;
	else if (a.compareTo("MechanismNotExpected") == 0)
	    return 48;
	else if (a.compareTo("UnknownDefault") == 0)
	    return 49;
	else if (a.compareTo("AttemptedDowngrade") == 0)
	    return 50;
	else if (a.compareTo("SlotFull") == 0)
	    return 51;
	else if (a.compareTo("UnknownChallenge") == 0)
	    return 52;
	else if (a.compareTo("AsynchNotification") == 0)
	    return 53;
	else if (a.compareTo("InvalidData") == 0)
	    return 54;
	else if (a.compareTo("HardwareFailed") == 0)
	    return 55;
	else if (a.compareTo("ServerNotRunning") == 0)
	    return 56;
	else if (a.compareTo("OSErrorErrno") == 0)
	    return 57;
	else if (a.compareTo("TransactionNotFound") == 0)
	    return 58;
	else if (a.compareTo("TransactionNotYetComplete") == 0)
	    return 59;
	else if (a.compareTo("ServerConnectionLost") == 0)
	    return 60;
	else if (a.compareTo("ServerFailed") == 0)
	    return 61;
	else if (a.compareTo("StrictFIPS140") == 0)
	    return 62;
	else if (a.compareTo("UnknownStatus") == 0)
	    return 63;
	else if (a.compareTo("Cancelled") == 0)
	    return 64;
	else if (a.compareTo("UnsupportedChannelType") == 0)
	    return 65;
	else if (a.compareTo("ArithmeticError") == 0)
	    return 66;
	else if (a.compareTo("OpStackOverflow") == 0)
	    return 67;
	else if (a.compareTo("OpStackUnderflow") == 0)
	    return 68;
	else if (a.compareTo("NegativeResult") == 0)
	    return 69;
	else if (a.compareTo("HostDataInvalid") == 0)
	    return 70;
	else if (a.compareTo("HostDataAccessFailed") == 0)
	    return 71;
	else if (a.compareTo("NoUpcall") == 0)
	    return 72;
	else if (a.compareTo("NotAvailable") == 0)
	    return 73;
	else
	    return -1;
    }
}
