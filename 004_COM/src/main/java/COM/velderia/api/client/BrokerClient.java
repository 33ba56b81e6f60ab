package COM.velderia.api.client;

import java.util.MissingResourceException;
import java.util.Vector;
import COM.velderia.api.client.ssl.AwSSLCertificate;
import java.util.Locale;
import COM.wm.g11n.util.ULocale;
import java.text.ParseException;
import java.util.HashMap;

/**
 * Constants, per-client session state and JVM-wide static state for a broker client. Static fields
 * here are shared by every BrokerClient instance.
 */
public class BrokerClient
{
	//Protocol version strings
	final static String[] PROTOCOL_VERSIONS = {
	    "4.1", "4.2", "5.0", "6.0", "6.1", "6.2", "6.3", "6.4", "6.5", "6.6", "7.1"};
	
	
	//Possible protocol versions as indices into the protocol version strings
	/// Specify a version 3.1 session
	public final static int VERSION_31 = 0;
	/// Specify a version 4.0 session
	public final static int VERSION_40 = 1;
	/// Specify a version 5.0 session
	public final static int VERSION_50 = 2;
	/// Specify a version 6.0 session
	public final static int VERSION_60 = 3;
	/// Specify a version 6.1 session
	public final static int VERSION_61 = 4;
	/// Specify a version 6.2 session
	public final static int VERSION_62 = 5;
	/// Specify a version 6.3 session
	public final static int VERSION_63 = 6;
	/// Specify a version 6.4 session
	public final static int VERSION_64 = 7;
	/// Specify a version 6.5 session
	public final static int VERSION_65 = 8;
	/// Specify a version 6.6 session
	public final static int VERSION_66 = 9;
	/// Specify a version 7.1 session
	public final static int VERSION_71 = 10;

        //Current version of the Adapter API
        public final static String CURRENT_API_VERSION = "7.1";

	// Loop Modes
	final static int LOOP_MODE_NONE = 0;
	/**
	 * LOOP_MODE_ values are distinct small integers stored in loop_mode; a new mode needs an
	 * unused value.
	 */
	final static int LOOP_MODE_DISPATCH = 1;
	final static int LOOP_MODE_MAINLOOP = 2;
	final static int LOOP_MODE_THREADED = 3;

	
	// Flags for requests with multiple replies
	/// Flag to support multiple replies
	public final static int REPLY_FLAG_START = 0x01;
	/// Flag to support multiple replies
	public final static int REPLY_FLAG_CONTINUE = 0x02;
	/// Flag to support multiple replies
	public final static int REPLY_FLAG_END = 0x04;
	/// Flag to support multiple replies
	public final static int REPLY_FLAG_START_AND_END = 0x05;

	
	//Connection States
	/** BrokerConnectionCallback State:
	    * BrokerConnection has disconnected.
	 */
	public final static int CONNECT_STATE_DISCONNECTED = 1;
	/** BrokerConnectionCallback State:
	    * BrokerConnection has connected (first time).
	 */
	public final static int CONNECT_STATE_CONNECTED = 2;
	/** BrokerConnectionCallback State:
	    * BrokerConnection has reconnected.
	 */
	public final static int CONNECT_STATE_RECONNECTED = 3;
	
	//Transactionality levels
	/** Any transactionality level.
	 */
	public final static int TRANSACTION_LEVEL_ANY            = 0;
	/** Pseudo-transactionality.
	 */
	public final static int TRANSACTION_LEVEL_PSEUDO         = 1;
	/** Basic transactions.
	 */
	public final static int TRANSACTION_LEVEL_BASIC          = 2;
	/** Conversational transactions.
	 */
	public final static int TRANSACTION_LEVEL_CONVERSATIONAL = 3; 

	// Lower bound of the transaction modes
	final static int TRANSACTION_MODE_MIN      = 1;

	// Values for transaction modes
	//
	/** Commit the transaction.
	 */
	public final static int TRANSACTION_MODE_COMMIT   = 1;
	/** Rollback the transaction.
	 */
	public final static int TRANSACTION_MODE_ROLLBACK = 2;
	/** Set a savepoint.
	 */
	public final static int TRANSACTION_MODE_SAVEPOINT= 3;

	// Upper bound of the transaction modes
	final static int TRANSACTION_MODE_MAX      = 3;

	// Default values for attributes
	//
	/// Use for receive time to wait forever.
	public final static int TIME_INFINITE = -1;
	/// Use for send/receive time to wait synchronously.
	public final static int SYNCHRONOUS = -2;
	/// Use for receive's ack_id when application doesn't manually ack.
	public final static int DO_NOT_ACK = -1;
	/// No share limit
	public final static int NO_SHARE_LIMIT = -1;
	/// Receive synchronous ack mode
	public final static int RECEIVE_SYNCHRONOUS = 1;
	/// No ack mode
	public final static int ACK_NONE = 0;
	/// Automatic ack mode
	public final static int ACK_AUTOMATIC = 1;
	/// Through ack mode
	public final static int ACK_THROUGH = 2;
	/// Selective ack mode
	public final static int ACK_SELECTIVE = 3;
	
	/**
	 * ADMIN_PEEK and QUEUE_TAIL share the value -1, so a value alone cannot tell them apart. Each
	 * must only be read in the parameter it belongs to.
	 */
	final static int ADMIN_PEEK = -1;
	final static int CLIENT_PEEK = -2;
	/**
	 * QUEUE_HEAD is 0 and QUEUE_TAIL is -1, so positions at or above zero count from the head.
	 */
	final static int QUEUE_HEAD = 0;
	final static int QUEUE_TAIL = -1;

	// Error codes
	//
	// Client Errors
	final static int AWPR_ERROR_DESTROYED  = 10;  // Client has been destroyed
	final static int AWPR_ERROR_LICENSE_EXPIRED  = 11;  // Broker license expired
	final static int AWPR_ERROR_NO_MEMORY  = 12;  // Not enough memory to complete the client operation
	final static int AWPR_ERROR_NO_PERMISSION  = 13;  // No permission to perform client operation
	final static int AWPR_ERROR_STORAGE_CORRUPT  = 14;  // Storage is corrupted
	final static int AWPR_ERROR_STORAGE_ERROR  = 15;  // Storage error
	final static int AWPR_ERROR_NO_STORAGE  = 16;  // No storage
	final static int AWPR_ERROR_NO_PERMISSION_SYSDEF  = 17;
	final static int AWPR_ERROR_SERVERCONFIG_CANNOT_WRITE  = 18;  // Could not write to serverconfig file

	   // Missing required argument
	final static int AWPR_ERROR_MISSING_ARGS  = 20;
	final static int AWPR_ERROR_MISSING_PI  = 21;  // Missing PI entry
	final static int AWPR_ERROR_PROTOCOL  = 22;  // Request failed due to protocol error
	final static int AWPR_ERROR_UNKNOWN_COMMAND  = 23;  // Unknown/unrecognized command
	final static int AWPR_ERROR_WRONG_VERSION  = 24;  // Wrong protocol version

	// General Non-TCP Errors
	final static int AWPR_ERROR_BAD_CERT_FILE  = 30;
	final static int AWPR_ERROR_DN_FORMAT  = 31;  // Distinguished Name format is invalid
	final static int AWPR_ERROR_FILE_NOT_FOUND  = 32;  // File not found
	final static int AWPR_ERROR_INVALID_BROKER_NAME  = 33;  // Invalid broker name
	final static int AWPR_ERROR_INVALID_CLIENT_ID  = 34;  // Invalid client ID
	final static int AWPR_ERROR_INVALID_LICENSE  = 35;  // Invalid broker license
	final static int AWPR_ERROR_INVALID_LOG_CFG  = 36;  // Invalid logging configuration
	final static int AWPR_ERROR_INVALID_NAL  = 37;  // NAL is invalid
	final static int AWPR_ERROR_INVALID_DNAL  = 38;  // DNAL is invalid
	final static int AWPR_ERROR_INVALID_GROUP_NAME  = 39;  // Invalid client group name
	final static int AWPR_ERROR_INVALID_PERMISSION  = 40;  // Invalid permission
	final static int AWPR_ERROR_INVALID_PORT  = 41;  // Invalid port
	final static int AWPR_ERROR_INVALID_SUBSCRIPTION  = 42;  // Invalid subscription
	final static int AWPR_ERROR_INVALID_TYPE_NAME  = 43;  // Invalid type name
	final static int AWPR_ERROR_INVALID_VALUE  = 44;  // Invalid value
	final static int AWPR_ERROR_UNKNOWN_BROKER  = 45;  // Unknown broker
	final static int AWPR_ERROR_UNKNOWN_CLIENT  = 46;  // Unknown client
	final static int AWPR_ERROR_UNKNOWN_CLIENTGROUP  = 47;  // Unknown client group
	final static int AWPR_ERROR_UNKNOWN_DN  = 48;  // Unknown Distinguished Name
	final static int AWPR_ERROR_UNKNOWN_INFOSET  = 49;  // Unknown infoset
	final static int AWPR_ERROR_UNKNOWN_REQUEST  = 50;  // Unknown request
	final static int AWPR_ERROR_UNKNOWN_SESSION  = 51;  // Unknown session
	final static int AWPR_ERROR_UNKNOWN_SUBS  = 52;  // Unknown subscription
	final static int AWPR_ERROR_UNKNOWN_TYPE  = 53;  // Unknown type
	final static int AWPR_ERROR_BAD_PASSWORD  = 54;  // Incorrect password
	final static int AWPR_ERROR_FILE_ACCESS_DENIED  = 55;
	final static int AWPR_ERROR_HINT_INVALID_CHAR  = 56;  // Invalid character in hint
	final static int AWPR_ERROR_UNKNOWN_HINT  = 57;  // Unknown hint
	final static int AWPR_ERROR_HINT_MISSING_VALUE  = 58;  // Hint value missing
	final static int AWPR_ERROR_HINT_INVALID_VALUE  = 59;  // Invalid hint value
	final static int AWPR_ERROR_HINT_UNCLOSED  = 60;  // Hint unclosed
	final static int AWPR_ERROR_HINT_MISSING_PREFIX  = 61;  // Hint prefix missing
	final static int AWPR_ERROR_HINT_MISSING_COMMA  = 62;  // Comma missing in hint
	final static int AWPR_ERROR_LOCAL_TYPE  = 63;  // Local type
	final static int AWPR_ERROR_GROUP_ENCRYPT  = 64;  // Client group requires encryption
	final static int AWPR_ERROR_CERT_NOT_VALID  = 65;  // Certificate not valid
	final static int AWPR_ERROR_MAX_EVENTTYPES  = 66;  // Maximum number of event types
	final static int AWPR_ERROR_INVALID_CLIENT_VALUE  = 67;  // Invalid client field value
	final static int AWPR_ERROR_DUPLICATE_RECEIPT_SEQN_NUMBER  = 68;  // Duplicate receipt sequence number
	final static int AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER  = 69;  // Bad receipt sequence number
	final static int AWPR_ERROR_BAD_ACK  = 70;  // Bad acknowledgement
	final static int AWPR_ERROR_BAD_FORMAT  = 71;  // Bad format
	final static int AWPR_ERROR_CLIENT_CONTENTION  = 72;  // Client contention
	final static int AWPR_ERROR_CLIENT_EXISTS  = 73;  // BrokerClient already exists by that ID
	final static int AWPR_ERROR_CLIENT_MAX_SHARE  = 74;  // Maximum share limit reached
	final static int AWPR_ERROR_CLIENT_NO_SHARE  = 75;  // BrokerClient does not allow sharing
	final static int AWPR_ERROR_EVENT_DEPENDS  = 76;
	final static int AWPR_ERROR_EVENT_TOO_LARGE  = 77;  // BrokerEvent too large
	final static int AWPR_ERROR_GROUP_DEPENDS  = 78;
	final static int AWPR_ERROR_GROUP_EXISTS  = 79; 
	final static int AWPR_ERROR_NO_LICENSE  = 80; 
	final static int AWPR_ERROR_SSL_DISABLED  = 81; 
	final static int AWPR_ERROR_BROKER_EXISTS  = 82; 
	final static int AWPR_ERROR_MANUAL_INCREMENT_OF_AUTOMATIC  = 83; 
	final static int AWPR_ERROR_INVALID_STATE  = 84;  // Invalid state

	/**
	 * Codes are grouped by range: 10s client, 20s request, 30 to 84 general, 100 to 199 request
	 * outcome, 200s territory, 300s label, 400s client lock, 430s transaction, 460 to 481 queue,
	 * 500s SSL. A new code belongs in its group's range and must not reuse a value.
	 */
	final static int AWPR_ERROR_BROKER_DELETED  = 100;  // Broker is no longer available
	final static int AWPR_ERROR_CANCELED  = 101;  // Request was canceled
	final static int AWPR_ERROR_CLIENT_DELETED  = 102;  // BrokerClient was destroyed
	final static int AWPR_ERROR_DISABLED  = 103;  // Disabled
	final static int AWPR_ERROR_EXISTS  = 104; 
	final static int AWPR_ERROR_FILTER  = 105;  // Error in filter expression
	final static int AWPR_ERROR_INVALID_NAME  = 106;  // Invalid name

	final static int AWPR_ERROR_MULTIPLE_EVENT_REQ  = 107;  // Multiple event requests
	final static int AWPR_ERROR_UNKNOWN  = 108;  // Unknown error
	final static int AWPR_ERROR_WRONG_ARGS  = 109;  // Wrong arguments specified
	final static int AWPR_ERROR_CHLOCK_HELD_BY_OTHER  = 120;  // Channel lock is held by another client
	final static int AWPR_ERROR_CHUNLOCK_NOT_HELD  = 121;  // Channel is not locked - cannot unlock it.
	/**
	 * This is the unlock case; code 120 covers the same holder conflict on a lock attempt.
	 */
	final static int AWPR_ERROR_CHUNLOCK_HELD_BY_OTHER  = 122;  // Channel lock is held by another client.
	final static int AWPR_ERROR_LOCALE_NAME_NOT_POSIX  = 140;  // Locale name is not POSIX
	final static int AWPR_ERROR_LOCALE_CHARSET_NOT_SUPPORTED  = 141;  // Locale character set not supported
	final static int AWPR_ERROR_LOCALE_NOT_INSTALLED  = 142;  // Locale not installed
	final static int AWPR_ERROR_BACKUP_IN_PROGRESS  = 150;
	final static int AWPR_ERROR_BACKUP_BY_OTHER  = 151;
	final static int AWPR_ERROR_BACKUP_WRONG_STORAGE  = 152;
	/**
	 * Placed at the top of the 100 to 199 range, apart from the 100 to 152 codes before it.
	 */
	final static int AWPR_ERROR_INTERRUPTED  = 199; 

	// Territory errors
	final static int AWPR_ERROR_TERRITORY_SET  = 200;  // Territory already set
	final static int AWPR_ERROR_HOST_NOT_FOUND  = 201;  // Unknown remote host
	final static int AWPR_ERROR_CONNECT_FAILED  = 202;  // Failure connecting to remote host
	final static int AWPR_ERROR_JOIN_TERRITORY  = 203;  // Could not join territory
	final static int AWPR_ERROR_DISCONNECTED  = 204;  // Connection lost
	final static int AWPR_ERROR_BUSY  = 205;  // Busy
	final static int AWPR_ERROR_NOT_IMPLEMENTED  = 206;  // Function not implemented
	final static int AWPR_ERROR_TERRITORY_MISMATCH  = 207;  // Territory mismatch
	final static int AWPR_ERROR_TERRITORY_NOT_SET  = 208;  // Territory not set
	final static int AWPR_ERROR_TERRITORY_ALREADY_JOINED  = 209;  // Already joined the territory
	final static int AWPR_ERROR_TERRITORY_CONFLICT  = 210;  // Territory conflict
	final static int AWPR_ERROR_ALREADY_CONNECTED  = 211;  // Already connected
	final static int AWPR_ERROR_HELO_CONFLICT  = 212;  // Helo conflict
	final static int AWPR_ERROR_ALREADY_LEAVING  = 213;  // Already leaving
	final static int AWPR_ERROR_GATEWAY_EXISTS  = 214;  // Gateway already exists
	final static int AWPR_ERROR_LOCAL_GATEWAY_EXISTS  = 215;  // Local gateway already exists
	final static int AWPR_ERROR_GATEWAY_SELF  = 216;  // Gateway to self
	final static int AWPR_ERROR_CONNECT_GATEWAY  = 217;  // Could not connect to gateway
	final static int AWPR_ERROR_NOT_GATEWAY  = 218;  // Not a gateway broker
	final static int AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY  = 219;  // Unknown local gateway
	final static int AWPR_ERROR_TERRITORY_LOOP  = 220;  // Territory loop
	final static int AWPR_ERROR_GATEWAY_PERMISSIONS  = 221;  // Gateway permissions
	final static int AWPR_ERROR_GATEWAY_NOT_CONNECTED  = 222;  // Gateway not connected
	final static int AWPR_ERROR_DIFFERENT_TYPECODE  = 223;  // Different type code
	final static int AWPR_ERROR_DIFFERENT_STORAGE  = 224;  // Different storage
	final static int AWPR_ERROR_DIFFERENT_TTL  = 225;  // Different Time-to-Live values
	final static int AWPR_ERROR_DIFFERENT_DESCRIPTION  = 226;  // Different descriptions
	final static int AWPR_ERROR_DIFFERENT_INFOSET  = 227;  // Different infoset
	final static int AWPR_ERROR_GATEWAY_PERMISSIONS_REMOTE  = 228;   // Remote gateway permissions
	final static int AWPR_ERROR_PURGE_SELF  = 229;  // Purge self
	final static int AWPR_ERROR_DIFFERENT_PERMS  = 230;  // Different permissions
	final static int AWPR_ERROR_DIFFERENT_VALIDATION  = 231;  // Different validation
	final static int AWPR_ERROR_GATEWAY_ALREADY_PAUSED  = 232;  // Gateway already paused
	final static int AWPR_ERROR_GATEWAY_ALREADY_RESUMED  = 233;  // Gateway already resumed
	final static int AWPR_ERROR_MONITOR_CANNOT_START_SERVER  = 250;  // Monitor cannot start server
	final static int AWPR_ERROR_BROKER_NOT_STARTING  = 251;  // Broker not starting
	final static int AWPR_ERROR_BROKER_START_TIMEOUT  = 252;  // Timed out waiting for broker startup
	final static int AWPR_ERROR_BROKER_PUBLISH_PAUSE  = 253;  // Publishing paused

	// Label errors
	final static int AWPR_ERROR_LABEL_REQUEST_TIMEOUT  = 300;  // Label request timeout
	final static int AWPR_ERROR_LABEL_CANNOT_SEND_REQUEST  = 301;  // Could not send label request
	final static int AWPR_ERROR_LABEL_ERROR_REPLY  = 302;  // Label error reply
	final static int AWPR_ERROR_LABEL_NO_ID  = 303;  // No label ID
	final static int AWPR_ERROR_LABEL_NO_ADAPTER  = 304;  // No label adapter
	final static int AWPR_ERROR_LABEL_PERM  = 305;  // Label permission
	final static int AWPR_ERROR_LABEL_REQUIRED  = 306;  // Label required
	final static int AWPR_ERROR_LABEL_ALA_CLIENT  = 307;
	
	//Valid storage specifications
    // Storage type codes, indexed by storage type
	static final String[] storage_type_strings = {"-x", "-v", "-p", "-g"};
	
	//Valid validation specifications
	static final String[] validation_type_strings = {"", "", "O", "N"};

	// Client lock errors
	final static int AWPR_ERROR_CLIENT_LOCKED  = 400;
	final static int AWPR_ERROR_CLIENT_LOCK_NOT_HELD  = 401;
	final static int AWPR_ERROR_CLIENT_LOCK_HELD_BY_OTHER  = 402;
	final static int AWPR_ERROR_BAD_CQUEUE_STATE  = 403;
	final static int AWPR_ERROR_CURSOR_INDEX_OUT_OF_BOUNDS  = 404;
	final static int AWPR_ERROR_CLIENT_ALREADY_LOCKED  = 405;
	final static int AWPR_ERROR_INVALID_QLOCK_HANDLE  = 406;
	final static int AWPR_ERROR_DUPLICATE_QLOCK  = 407;
	final static int AWPR_ERROR_DUPLICATE_CLIENT_ID  = 408;

	// Transaction errors
	final static int AWPR_ERROR_TX_UNKNOWN  = 430;
	final static int AWPR_ERROR_TX_CLIENT_MISMATCH  = 431;
	final static int AWPR_ERROR_TX_CLOSED  = 432;
	final static int AWPR_ERROR_TX_INVALID_STATE  = 433;
	final static int AWPR_ERROR_TX_ALREADY_OPEN  = 434;
	final static int AWPR_ERROR_TX_UNABLE_TO_REOPEN  = 435;
	final static int AWPR_ERROR_TX_EXTERNALID_EXISTS_PREPARED  = 436;
	final static int AWPR_ERROR_TX_EXTERNALID_EXISTS_HEURISTIC  = 437;
	final static int AWPR_ERROR_TX_HEURROLLBACK  = 438;
	final static int AWPR_ERROR_TX_HEURCOMMIT  = 439;

	// Queue errors
	final static int AWPR_ERROR_QUEUE_ALREADY_LOCKED  = 460;
	final static int AWPR_ERROR_QUEUE_LOCK_HELD_BY_OTHER  = 461;
	final static int AWPR_ERROR_QUEUE_BROWSER_ALREADY_OPEN  = 462;
	final static int AWPR_ERROR_QUEUE_BROWSER_UNKNOWN  = 463;
	final static int AWPR_ERROR_QUEUE_EXHAUSTED  = 464;
	final static int AWPR_ERROR_EVENT_STORAGE_MISMATCH  = 465;
	final static int AWPR_ERROR_CANNOT_MODIFY_EVENT  = 466;
	final static int AWPR_ERROR_QUEUE_BUSY  = 467;
	final static int AWPR_ERROR_QUEUE_CURSOR_INVALIDATED  = 468;
	final static int AWPR_ERROR_QUEUE_BROWSER_CLOSED  = 469;
	final static int AWPR_ERROR_INVALID_KEEPALIVE_VALUE  = 480;
	final static int AWPR_AUDIT_LOG_ERROR  = 481;

	// SSL errors
	final static int AWPR_ERROR_SSL_KEYSTORE_NOT_FOUND  = 500;
	final static int AWPR_ERROR_SSL_TRUSTSTORE_NOT_FOUND  = 501;
	final static int AWPR_ERROR_SSL_INVALID_KS_TYPE  = 502;
	final static int AWPR_ERROR_SSL_INVALID_TS_TYPE  = 503;
	final static int AWPR_ERROR_SSL_INVALID_PROTOCOL  = 504;
	final static int AWPR_ERROR_SSL_KS_ACCESS_DENIED  = 505;
	final static int AWPR_ERROR_SSL_TS_ACCESS_DENIED  = 506;
	final static int AWPR_ERROR_SSL_KS_BAD_FILE  = 507;
	final static int AWPR_ERROR_SSL_TS_BAD_FILE  = 508;
	final static int AWPR_ERROR_SSL_INVALID_CIPHERS  = 509;
	final static int AWPR_ERROR_SSL_INVALID_VERIFY_DEPTH  = 510;
	final static int AWPR_ERROR_SSL_MISSING_TS  = 511;
	final static int AWPR_ERROR_SSL_CANT_INITIALIZE  = 512;
	final static int AWPR_ERROR_SSL_UNKNOWN  = 513;
	final static int AWPR_ERROR_SSL_NOT_DIR  = 514;
	final static int AWPR_ERROR_SSL_FILE_OS_ERROR  = 515;
	final static int AWPR_ERROR_SSL_NO_DNS  = 516;
	final static int AWPR_ERROR_SSL_NOT_REGULAR_FILE  = 517;
	final static int AWPR_ERROR_SSL_USE_CERTIFICATE_FILE  = 518;
	final static int AWPR_ERROR_SSL_USE_CERTIFICATE_CHAIN  = 519;
	final static int AWPR_ERROR_SSL_USE_PRIVATE_KEY  = 520;
	final static int AWPR_ERROR_SSL_LOAD_TRUSTSTORE  = 521;
	final static int AWPR_ERROR_SSL_KS_FILE_OS_ERROR  = 522;
	final static int AWPR_ERROR_SSL_KS_NOT_REGULAR_FILE  = 523;
	final static int AWPR_ERROR_SSL_KS_NULL_FILENAME  = 524;
	final static int AWPR_ERROR_SSL_TS_FILE_OS_ERROR  = 525;
	final static int AWPR_ERROR_SSL_TS_NOT_REGULAR_FILE  = 526;
	final static int AWPR_ERROR_SSL_TS_NOT_DIRECTORY  = 527;
	final static int AWPR_ERROR_SSL_TS_NULL_FILENAME  = 528;
	final static int AWPR_ERROR_SSL_CERTIFICATE_NOT_FOUND  = 529;
	final static int AWPR_ERROR_UNABLE_TO_OPEN_KEYSTORE  = 530;
	final static int AWPR_ERROR_UNABLE_TO_READ_KEYSTORE  = 531;
	final static int AWPR_ERROR_UNABLE_TO_PARSE_KEYSTORE  = 532;
	final static int AWPR_ERROR_SSL_HANDSHAKE_ERROR  = 533;

	// Cluster publish modes
	final static int CLUSTER_TERRITORY_PUBLISH = 1;
	/**
	 * CLUSTER_ publish modes are 1 and 2; 0 is not one of them.
	 */
	final static int CLUSTER_LOCAL_PUBLISH = 2;

	/**
	 * Static and not final, so a change here affects every client created afterwards in the same
	 * JVM.
	 */
    // The default broker port used when none is supplied
	static int default_port = 6849;
	/**
	 * Static and not final, like default_port; the value is shared by all clients in the JVM.
	 */
    //  Default timeout in milliseconds for wait routines
    //
/**
 * Milliseconds. This is the reply wait used by every send here.
 */
// msecs
    /**
     * Passed as the wait to every getReply call in this class. A null reply from getReply is
     * always turned into a BrokerTimeoutException.
     */
   /**
    * All request/reply waits in this class use this timeout in milliseconds.
    */
    // default timeout for receiving broker replies (30 seconds)
    /**
     * Default reply timeout in milliseconds, which is 30 seconds.
     */
    // Default timeout for remote requests, 30 seconds
    // The default timeout for requests (-1=infinite, other=msecs)
	/**
	 * Timeout in milliseconds used for the init reply.
	 */
    /**
     * This timeout is passed to getReply for every request here. A null reply means it expired,
     * and that is reported as BrokerTimeoutException.
     */
    /**
     * Static, so changing it alters the reply wait for every client's queue browser requests.
     */
	static int default_timeout = 30000;

	//Used to generate client request ids
	static int next_client_req_id = 10000001;

    //
    //  The descriptor of the connection used between this client and its
    //  broker.
    //
    // who we connect to
	private BrokerConnectionDescriptor descriptor;
    //
    //  The host name of the Broker server to connect to.
    //
	private String host_name;
    //
    //  The broker name this client is associated with.
    //
	private String broker;
	private int port;
    //
    //  The port of the broker server this client is connected to.
    //
	private int base_port;

    //
    //  The client-id of this BrokerClient.
    //
	private String id;
    //
    //  The client group this BrokerClient belongs to.
    //
	private String group;
    //
    //  The application name given by this BrokerClient owner.
    //
	private String app;

	/**
	 * When this holds a VERSION_ constant, it lies in 0..10 and indexes PROTOCOL_VERSIONS.
	 * Anything outside that range would throw ArrayIndexOutOfBoundsException when used as an
	 * index.
	 */
    //
    //  The version number the broker runs.
    //
	private int protocol_version;

	boolean reuse_existing;

    // The next request id in a sequence
	int next_req_id;
   /**
    * 0 means no get-events request is outstanding; the event methods test for that value.
    */
    /**
     * Zero means no event request is open. A non-zero value lets the next get call reuse the
     * request without sending a new one.
     */
    // The last request for events (timed getNextEvent or checkEvents)
    // 0 is the null request id
    /**
     * A nonzero value marks an event fetch in progress for this client. It is cleared when the
     * fetch ends by any path.
     */
	protected int event_req_id;
	
    // If true, this client has a browser open
    /**
     * Set when a queue browser begins. Cleared when it ends or the connection closes.
     */
	protected boolean browser_open;
	
    /**
     * Highest receipt sequence number from the open request that has not been acknowledged yet.
     * Zero means none.
     */
	private long last_unack;
	/**
	 * Paired with last_unack; both describe the same pending acknowledgement, so set them
	 * together.
	 */
	private BrokerTransactionalClient last_unack_tx;
	
    // when auto-assigning ids to subscriptions, use this
	private int next_sub_id;   // Used to generate unique subscription ids
	
    //
    //  The next available request id
    //
	private int next_tag;
	private String unique_xact_value;	// used to generate unique transaction IDs
	private int next_xact_id;	// used to generate unique transaction IDs
	
	private boolean callback_enabled;
    /**
     * Number of get calls currently between sending or reusing a request and finishing it.
     */
	int num_get_events;
    // flags for tracking the state of the session
	boolean pending_checkevents;
	private boolean check_events_blocked;

	/**
	 * connected, is_reconnecting and dead_session start false in a new client.
	 */
    //
    //  Indicates whether this BrokerClient is connected to a Broker
    //  server.
    //
    /**
     * Every request method checks this before using conn.
     */
	boolean connected ;
	boolean is_reconnecting ;
    //
    // indicates whether the session has been destroyed in broker side
    //
	boolean dead_session ;

	//Connection callback state
    /**
     * Holds 1 while a disconnect has been reported and 0 otherwise; setConnectStateInternal alone
     * changes it.
     */
    // connection callback state
	private int conn_cb_state;    
	/**
	 * Stored alongside conn_cb_data, which is kept with it for the same callback.
	 */
    // our connection callback (and its data) if there is one
	private BrokerConnectionCallback conn_cb_obj;
	private Object conn_cb_data;

	// session specifics
    //
    //  The session id that this BrokerClient uses to connect to the Broker
    //  server.
    //
// session id of broker connection
    // The id for this session
	int sess_id;
	
	// connection instance
    //
    //  The actual connection being used by this BrokerClient to access
    //  the Broker server.
    //
    // Connection to the broker
    // where we are
	BrokerConnection conn;
	
	// set flag to make sure we call destroy only once
    //
    //  Indicates whether destroy/close lock is set
    //
    /**
     * When set, dispatchInternal ignores a closed connection for this client.
     */
	private boolean destroy_lock_set = false;

	/**
	 * new String() gives a distinct object rather than the shared interned "" literal, so
	 * synchronizing on it cannot collide with other code that locks a string constant.
	 * Package-private, so other classes in the package can lock on it too.
	 */
    /**
     * new String() creates a distinct object, so this monitor is not shared with any equal
     * interned literal.
     */
    // A lock for array operations on clients[]
	static String clients_lock = new String();

	/**
	 * Static and shared by every BrokerClient in the JVM; starts with 5 slots, all null.
	 */
    // array of the registered clients
    /**
     * Fixed table of five slots, guarded by clients_lock. Empty slots are null and are skipped by
     * every scan.
     */
	private static BrokerClient[] clients = new BrokerClient[5];

	/**
	 * A distinct lock object, for the same reason as clients_lock; keep it a new String() rather
	 * than a literal.
	 */
    // A lock for array operations on the platform stuff
	private static String platform_lock = new String();
	
	/**
	 * platform_keys, platform_values and platform_settable are parallel arrays: index i in each
	 * describes one entry, so they must always be replaced together and keep equal lengths. These
	 * empty arrays are overwritten by the static initializer below.
	 */
    // array for platform keys
	private static String[] platform_keys = new String[0];
	
    // array for platform values
	private static String[] platform_values = new String[0];
	
    // array for platform settability
	private static boolean[] platform_settable = new boolean[0];
	
	static {
	    // Builds four entries. Only entry 3 (Hardware) is marked settable; entries 0 to 2 are
	    // fixed.
	    platform_keys = new String[4]; 
	    platform_values = new String[4];
	    platform_settable = new boolean[4];
	    platform_keys[0] = "AdapterLang";
	    platform_values[0] = "Java";
	    platform_settable[0] = false;

	    platform_keys[1] = "AdapterLangVersion";
	    platform_values[1] = "6.5";
	    platform_settable[1] = false;

	    platform_keys[2] = "OS";
	    // Fallback value; replaced below when os.name can be read.
	    platform_values[2] = "Java";
	    platform_settable[2] = false;

	    platform_keys[3] = "Hardware";
	    platform_values[3] = "Unknown";
	    platform_settable[3] = true;

	    // try and find the actual platform name
	    // this will emit a security error if we are running in a browser.
	    try {
	        // System.getProperty can throw SecurityException under a security manager. The catch
	        // below keeps that from escaping the static initializer, which would fail class
	        // loading with ExceptionInInitializerError and leave BrokerClient unusable.
	        String hardware = System.getProperty("os.arch");
		    String system = System.getProperty("os.name");
		    String rev = System.getProperty("os.version");
		    // If os.name is null, entry 2 stays "Java" even when os.version is available.
		    if (system != null) {
		        if (rev != null)
		            system = system + " " + rev;
				// The if on the line above has no braces, so it covers only the concatenation;
				// this assignment runs whenever os.name is present, with or without os.version.
				// The result is os.name, or os.name + " " + os.version when both are set.
				platform_values[2] = system;
		    }
	        if (hardware != null) {
	            platform_values[3] = hardware;
	        }
        } catch (Exception e) {
	        // On this path entries 2 and 3 keep their defaults, "Java" and "Unknown".
	        System.out.println("Detected presense of browser.");
	    }
	}
	
	/**
	 * A distinct lock object, as with clients_lock; do not replace it with a string literal.
	 */
    /**
     * Static lock guarding the static callbacks table and callback_enabled across all clients.
     */
    // A lock for array operations on callbacks[]
	private static String callbacks_lock = new String();

	/**
	 * Static and shared across clients; starts with 5 slots, all null.
	 */
    // table of client callbacks
    // array for event callbacks
	private static BrokerCBData[] callbacks = new BrokerCBData[5];
	
	/**
	 * A distinct lock object, as with clients_lock; package-private like clients_lock.
	 */
	static String loop_lock = new String();
	
	/**
	 * Holds one of the LOOP_MODE_ values and starts at LOOP_MODE_NONE. Shared by all clients in
	 * the JVM.
	 */
    // 0 none, 1 application dispatch, 2 mainloop, 3 callback thread
	static int loop_mode = LOOP_MODE_NONE; 
	static Thread loop_thread = null;

	/**
	 * Static count shared by all clients in the JVM; starts at zero.
	 */
	private static int waiting_mainloops = 0;

	/**
	 * One interrupt flag per loop mode: mainloop, dispatch and threaded correspond to
	 * LOOP_MODE_MAINLOOP, LOOP_MODE_DISPATCH and LOOP_MODE_THREADED. All start false.
	 */
	private static boolean mainloop_interrupted = false;
/**
 * Static, so it is shared by all clients in the process. It is reset before each request/wait
 * loop.
 */
	private static boolean dispatch_interrupted = false;
	private static boolean threaded_interrupted = false;

	private static boolean threaded = false;
        /**
         * Starts null; threaded starts false alongside it.
         */
        private static BrokerCBThread thread = null;

	/**
	 * Static, so it reflects every client in the JVM, not just this one.
	 */
    /**
     * When set, the next dispatch notifies dead clients before waiting for events.
     */
	static boolean has_dead_client = false;


//  A BrokerClient object represents an application's channel to a Broker
//  server.  Multiple BrokerClient objects are used to create multiple
//  channels between the same application and a Broker server.
//
//  All event-related operations can be performed through a BrokerClient
//  object.  Besides those methods that directly correspond to Broker
//  operations, certain additional utility methods are provided.
//

    //
    //  Create a broker client and connect to the broker using the
    //  given broker host name, optional broker name, optional client id,
    //  client group, application name and descriptor.
    //
    // - has parameter checking
    //
    public BrokerClient(String broker_host, String broker_name, String client_id, String client_group, String app_name, BrokerConnectionDescriptor desc) throws BrokerException
    {
        try
        {
        // validate input parameters

        if (broker_host == null)
        {
            throw new BrokerNullParameterException(7001, BrokerException.MINOR_NULL_PARAM, "broker_host");
        }
        if (client_group == null)
        {
            throw new BrokerNullParameterException(7002, BrokerException.MINOR_NULL_PARAM, "client_group");
        }
        if (app_name == null)
        {
            throw new BrokerNullParameterException(7003, BrokerException.MINOR_NULL_PARAM, "app_name");
        }

        // store input parameters

        host_name = broker_host;
        broker = broker_name;
        id = client_id;
        group = client_group;
        app = app_name;

        // This is set before initClient so the first request tag is 1.
        next_tag = 1;

        initDescriptor(desc);

        // validate and create a connection

        initClient(true, true);
        }
        catch (BrokerException ex)
        {
            // Each public entry point tags the exception with its own name and rethrows the same
            // exception object.
            ex.tag("BrokerClient");
            throw ex;
        }

    }

    //
    //  Internal constructor which can require a non-empty client id.
    //
    private BrokerClient(boolean client_id_required, String broker_host, String broker_name,
                         String client_id, String client_group,
                         String app_name, BrokerConnectionDescriptor desc) throws BrokerException
    {
        //
        //  Validate all parameters.
        //

        if (broker_host == null)
        {
            throw new BrokerNullParameterException(7784, BrokerException.MINOR_NULL_PARAM, "broker_host");
        }
        // The client id must be non-null and at least one character when required. An empty string
        // is rejected the same way as null.
        if (client_id_required && (client_id == null || client_id.length() < 1))
        {
            throw new BrokerNullParameterException(7785, BrokerException.MINOR_NULL_PARAM, "client_id");
        }
        if (client_group == null)
        {
            throw new BrokerNullParameterException(7786, BrokerException.MINOR_NULL_PARAM, "client_group");
        }
        if (app_name == null)
        {
            throw new BrokerNullParameterException(7787, BrokerException.MINOR_NULL_PARAM, "app_name");
        }

        // store input parameters

        host_name = broker_host;
        broker = broker_name;
        id = client_id;
        group = client_group;
        app = app_name;

        next_tag = 1;

        //  Initialize the descriptor.

        initDescriptor(desc);

        // Unlike the public constructor, this one does not tag exceptions. A
        // BrokerClientExistsException reaches newOrReconnect untouched, so it can be caught there
        // and turned into a reconnect.
        initClient(true, true);
    }

    //
    //  Reconnect to an existing client with the given client id.
    //  Client group and application name are not set.
    //
    protected BrokerClient(String broker_host, String broker_name, String client_id,
                           BrokerConnectionDescriptor desc) throws BrokerException
    {
        //
        //  Make sure all parameters are valid and initialize the client
        //  object.
        //
        if (broker_host == null)
        {
            throw new BrokerNullParameterException(7004, BrokerException.MINOR_NULL_PARAM, "broker_host");
        }
        if (client_id == null || client_id.length() < 1)
        {
            throw new BrokerNullParameterException(7005, BrokerException.MINOR_NULL_PARAM, "client_id");
        }
        host_name = broker_host;
        broker = broker_name;
        id = client_id;
        // A reconnected client has no group or application name. getClientGroup and
        // getApplicationName return null for it, and toString prints "null" for both.
        group = null;
        app = null;

        //
        //  Initialize the descriptor.
        //
        initDescriptor(desc);

        //
        //  Validate and create a connection
        //
        initClient(false, true);

        //  Make sure the request tag is non-zero.

        if (next_tag == 0) next_tag = 1;
    }

    //
    //  Reconnect to an existing client with the given client id.
    //

    public static BrokerClient reconnect(String broker_host, String broker_name, String client_id,
                                         BrokerConnectionDescriptor desc) throws BrokerException
    {
        try
        {
            return (new BrokerClient(broker_host, broker_name, client_id, desc));
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.reconnect");
            throw ex;
        }
    }

    //
    //  This is a convenience method.  It attempts to create the specified
    //  client.  If a client already exists with those values, then an attempt
    //  is made to reconnect to it instead.
    //

    public static BrokerClient newOrReconnect(String broker_host, String broker_name, String client_id,
                                              String client_group, String app_name,
                                              BrokerConnectionDescriptor desc) throws BrokerException
    {
        try
        {
            try
            {
                // The client id is required here because the fallback reconnect needs it to find
                // the existing client.
                return (new BrokerClient(true, broker_host, broker_name, client_id,
                                         client_group, app_name, desc));
            }
            catch (BrokerClientExistsException ex)
            {
                // This is reached only for BrokerClientExistsException; any other failure of the
                // create attempt is rethrown. The reconnect does not pass group or app_name, so
                // the returned object reports null for both, even though the caller supplied them.
                return (new BrokerClient(broker_host, broker_name, client_id, desc));
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.newOrReconnect");
            throw ex;
        }
    }

    //
    //  Utility methods.
    //
    //
    //  Return the host name of the Broker server that this BrokerClient is
    //  connected to.
    //

    public String getBrokerHost()
    {
        return (host_name);
    }
    //
    //  Return the port of the Broker server that this BrokerClient is
    //  connected to.
    //
    public int getBrokerPort()
    {
        // base_port is not assigned in these constructors, so it holds whatever initClient or
        // initDescriptor set.
        return base_port;
    }

    //
    //  Return the name of the territory associated with
    //  the broker that this client is connected to.  This method throws
    //  an exception if an error occurs.  If the territory name is empty,
    //  then null is returned.
    //
    public String getTerritoryName() throws BrokerException
    {
        try
        {
            int req_id;
            BrokerReply reply;
            String terr;

            if (connected == false)
            {
                //  The client is not connected to a Broker
                //  server.
                throw new BrokerInvalidClientException(8498, BrokerException.MINOR_INVALID_CLIENT);
            }

            // The territory request carries no arguments, only the terminating newline.
            req_id = sendWithReconnect("br.getterr", "\n", null);

            // A null reply means no answer arrived within default_timeout, which is 30000 ms.
            reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
            {
                throw new BrokerTimeoutException(8499, BrokerException.MINOR_TIMEOUT);
            }


            if (reply.reply_type == 2)
            {
                //  Parse the name of the terr from the reply
                //  string, and return it.
                terr = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
                // An empty territory name is returned as null. A null from the parser also comes
                // back as null.
                if ((terr != null) && (terr.equals("")))
                {
                    return null;
                }
                return terr;
            }
            if (reply.reply_type == 1)
            {

                defaultBrokerException(8500, reply);
            }
            else
            {
                defaultBrokerException(8501, null);
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.getTerritoryName");
            throw ex;
        }
        return broker;
    }
    //
    //  Return the name of the broker associated with
    //  the server that this client is connected to.  This method throws
    //  an exception if an error occurs.
    //

    public String getBrokerName() throws BrokerException
    {
        try
        {
            // The broker name is queried at most once per object. A name given to the constructor,
            // or one fetched earlier, is returned without contacting the broker or checking the
            // connection.
            if (broker != null)
            {
                return (broker);
            }

            int req_id;
            BrokerReply reply;

            if (connected == false)
            {
                //  The client is not connected to a Broker
                //  server.
                throw new BrokerInvalidClientException(7006, BrokerException.MINOR_INVALID_CLIENT);
            }

            req_id = sendWithReconnect("broker", "\n", null);

            reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
            {
                throw new BrokerTimeoutException(7007, BrokerException.MINOR_TIMEOUT);
            }

            if (reply.reply_type == 2)
            {
                //  Parse the name of the broker from the reply
                //  string, and return it.
                broker = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
            }
            else if (reply.reply_type == 1)
            {
                defaultBrokerException(7510, reply);
            }
            else
            {
                defaultBrokerException(7511, null);
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.getBrokerName");
            throw ex;
        }
        return (broker);
    }
    //
    //  Return the name of the client group associated with this
    //  BrokerClient.
    //

    public String getClientGroup()
    {
        return (group);
    }
    //
    //  Return the client id associated with this BrokerClient.
    //
    public String getClientId()
    {
        return (id);
    }
    //
    //  Return the application name associated with this BrokerClient.
    //
    public String getApplicationName()
    {
        return (app);
    }
    //
    //  This method is used to obtain the version number the broker runs.
    //
    public int getBrokerVersionNumber()
    {
        // This is the value that the transactional methods compare against 2.
        return (protocol_version);
    }
    //
    //  This method is used to obtain the version number of this API.
    //
    public String getApiVersionNumber()
    {
        // This is a fixed string and does not depend on the broker version.
        return ("7.1");
    }
    //
    //
    //  This method is used to obtain the connection descriptor being
    //  used by this client.  It is a copy of the one held by this
    //  client.  If there is none, then a new basic descriptor is
    //  returned instead.
    //
    public BrokerConnectionDescriptor getConnectionDescriptor()
    {
        // A copy is returned so that changes by the caller never affect the descriptor this client
        // holds. Without a descriptor, a fresh default one is returned each time.
        if (descriptor == null)
            return (new BrokerConnectionDescriptor());
        else
            return (new BrokerConnectionDescriptor(descriptor));
    }
    //
    //
    //  This method is used to query the Broker server for information
    //  on this client.  The id field needs to be set up properly
    //  before making the call.
    //
    public BrokerClientInfo getClientInfo() throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a Broker server.
                throw new BrokerInvalidClientException(6437, BrokerException.MINOR_INVALID_CLIENT);
            }
            if (id == null)
            {
                // The client id used to construct this client has been set to null.
                throw new BrokerNullParameterException(6438, BrokerException.MINOR_NULL_PARAM, "id");
            }
            // The id is checked for printable characters before it is quoted into the request
            // line. An unprintable id is reported as an unknown client id without contacting the
            // broker.
            if (BrokerPacked.isPrintable(id) == false)
            {
                // An invalid character was detected in the client id
                throw new BrokerUnknownClientIdException(6439, BrokerException.MINOR_NO_SUCH_CLIENT_ID, id);
            }

            // create a request (br.infocl "client_id")
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, id);
            buf.append("\n");

            // send the request to the Broker server
            int req_id = sendWithReconnect("br.infocl", buf.toString(), null);

            // get a response
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
            {
                throw new BrokerTimeoutException(6440, BrokerException.MINOR_TIMEOUT);
            }

            // parse a response
            if (reply.reply_type == 2)
            {
                int pos = 0;

                // The reply string starts with two numbers: the event count, then the byte size of
                // the binary data. Each pos = end + 1 skips one separator character. For example,
                // "1 250" gives count 1 and size 250, and the data must then be exactly 250 bytes
                // long.
                int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                pos = (end + 1);

                end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                int size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                pos = (end + 1);

                // Exactly one event is expected, and the binary data length must match the
                // reported size exactly. Anything else is treated as a protocol error rather than
                // being parsed.
                if ((count != 1) || (reply.data.length != size))
                {
                    // reported size of data doesn't match the real size, or the event count is not one
                    throw new BrokerProtocolException(6441, BrokerException.MINOR_PROTOCOL);
                }

                // The event is built from the raw data without a client, then wrapped as the info
                // object.
                BrokerEvent event = BrokerEvent.fromBinData(null, reply.data);
                return (new BrokerClientInfo(event));
            }
            else if (reply.reply_type == 1)
            {
                // error reply type detected
                if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
                {
                    throw new BrokerUnknownClientIdException(6442, BrokerException.MINOR_NO_SUCH_CLIENT_ID, id);
                }
                else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                {
                    throw new BrokerNoPermissionException(6443, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                defaultBrokerException(6444, reply);
            }
            else
            {
                // unknown reply type detected
                defaultBrokerException(6445, null);
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.getClientInfo");
            throw ex;
        }
        return (null);
    }
    //
    //  Destroy the client on the Broker server, and disconnect it
    //  from the Broker server.  If an error occurs, an exception will
    //  be thrown, and the client will be disconnected from the Broker
    //  server unless its queue is locked.
    //

    public void destroy() throws BrokerException
    {
        try
        {
            boolean locked = false;

            String cmd = "destroy";
            int req_id;
            BrokerReply reply;
            if (connected == false)
            {
                //  The client is not connected to a Broker
                //  server.
                throw new BrokerInvalidClientException(7008, BrokerException.MINOR_INVALID_CLIENT);
            }

            try
            {
                // This is set before the request is sent and is not cleared here, even when the
                // destroy fails.
                destroy_lock_set = true;
                req_id = sendWithReconnect(cmd, "\n", null);

                // A null reply is a timeout. Because locked stays false, the client is torn down
                // anyway.
                reply = getReply(conn, sess_id, req_id, default_timeout);
                if (reply == null)
                {
                    throw new BrokerTimeoutException(7009, BrokerException.MINOR_TIMEOUT);
                }

                if (reply.reply_type == 2)
                {
                    ;   //  Do nothing.
                }
                else if (reply.reply_type == 1)
                {
                    if (reply.err_code == AWPR_ERROR_CLIENT_LOCKED)
                    {
                        // This must be set before the throw so the finally block sees it and keeps
                        // the connection and session intact.
                        locked = true;
                        throw new BrokerClientQueueLockException(9592, BrokerException.MINOR_CLIENT_QUEUE_LOCKED);
                    }
                    defaultBrokerException(7512, reply);
                }
                else
                {
                    defaultBrokerException(7513, null);
                }
            }
            finally
            {
                //  Release the connection object.
                if (!locked)
                {
                    // Teardown is skipped only when the broker refused because the queue is
                    // locked. In that case the client stays connected and usable, and the lock
                    // exception propagates. In every other outcome, including timeouts and other
                    // error replies, the local state is torn down even though an exception is
                    // thrown. connected is cleared first, so any later call on this object fails
                    // its connected check rather than reaching the released connection.
                    connected = false;
                    setConnectStateInternal(1);
                    cancelCallbacksInternal();
                    removeClient();
                    // The connection is released before its record of this session is cleared.
                    conn.release();
                    conn.clearSession(sess_id);

                    // delete any custom type cached in this session
                    BrokerTypeCache cache = BrokerTypeCache.getTypeCacheInternal(this);
                    // The cache lookup returns null when this client has no cached custom types.
                    // In that case there is nothing to delete.
                    if (cache != null)
                    {
                        cache.delete();
                    }
                }
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.destroy");
            throw ex;
        }
    }
    //
    //  Disconnect this BrokerClient object from the Broker server.
    //  If an error occurs, an exception will be thrown.  Once a
    //  broker client has been disconnected from the Broker server,  it
    //  cannot be used anymore.
    //
    public void disconnect() throws BrokerException
    {
        try
        {
            disconnectInternal();
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.disconnect");
            throw ex;
        }
    }

    private void disconnectInternal() throws BrokerException
    {
        if (connected == false)
        {
            //  The client is not connected to a Broker
            //  server.
            throw new BrokerInvalidClientException(7010, BrokerException.MINOR_INVALID_CLIENT);
        }

        try
        {
            // When the broker side has already dropped the session, no close request is sent.
            // Local teardown in the finally block still runs.
            if (!dead_session)
            {
                String cmd = "close";
                int req_id;
                BrokerReply reply;

                destroy_lock_set = true;
                req_id = sendWithReconnect(cmd, "\n", null);

                // A null reply means no answer arrived within default_timeout. Teardown in the
                // finally block still follows.
                reply = getReply(conn, sess_id, req_id, default_timeout);
                if (reply == null)
                {
                    throw new BrokerTimeoutException(7011, BrokerException.MINOR_TIMEOUT);
                }

                if (reply.reply_type == 2)
                {
                    ;   //  Do nothing.
                }
                else if (reply.reply_type == 1)
                {
                    defaultBrokerException(7514, reply);
                }
                else
                {
                    defaultBrokerException(7515, null);
                }
            }
        }
        finally
        {
            //  Release the connection object.
            connected = false;
            // This runs even when the close request times out or gets an error reply, so a failed
            // disconnect still leaves the object disconnected. A second disconnect then throws the
            // invalid client exception from the connected check above.
            setConnectStateInternal(1);
            cancelCallbacksInternal();
            removeClient();
            // The order matches destroy: the connection is released first, then the session is
            // cleared, then the type cache is deleted.
            conn.release();
            conn.clearSession(sess_id);

            // delete any custom type cached in this session
            BrokerTypeCache cache = BrokerTypeCache.getTypeCacheInternal(this);
            if (cache != null)
            {
                cache.delete();
            }
        }
    }

    //
    //  Finalize this broker client by disconnecting it.
    //
    @Override
    public void finalize()
    {
        try
        {
            // On an already disconnected client this throws at the connected check before any
            // teardown, and the exception is ignored. Finalizing such an object therefore sends
            // nothing and releases nothing twice.
            disconnectInternal();
        }
        catch (Exception e)
        {
            // no way to handle the exception
        }
    }

    //
    //
    //  Send a ping to the Broker server to verify that the
    //  connection between this client and the Broker server is
    //  working.  If the ping fails, an exception will be thrown.
    //
    //  This method uses the default timeout.
    //
    public void ping() throws BrokerException
    {
        // The no-argument form uses default_timeout, which is 30000 ms.
        ping(default_timeout);
    }

    //
    //  Send a ping with the given reply timeout in milliseconds.
    //  A broker timeout exception will be thrown if no reply arrives
    //  in time.
    //
    public void ping(int msecs) throws BrokerException
    {
        try
        {
            String cmd = "nop";
            int req_id;
            BrokerReply reply;

            if (connected == false)
            {
                //  The client is not connected to a Broker
                //  server.
                throw new BrokerInvalidClientException(6424, BrokerException.MINOR_INVALID_CLIENT);
            }

            // check that timeout is sensible
            if (msecs < -1)
            {
                // Only values below -1 are rejected. -1 and all non-negative values are passed to
                // getReply unchanged.
                throw new BrokerOutOfRangeException(6425, BrokerException.MINOR_MSECS_OUT_OF_RANGE);
            }

            req_id = sendWithReconnect(cmd, "\n", null);
            reply = getReply(conn, sess_id, req_id, msecs);
            if (reply == null)
            {
                throw new BrokerTimeoutException(6426, BrokerException.MINOR_TIMEOUT);
            }

            if (reply.reply_type == 1)
            {
                defaultBrokerException(6427, reply);
            }
            else if (reply.reply_type != 2)
            {
                defaultBrokerException(6428, null);
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.ping");
            throw ex;
        }
    }

    //
    //  Indicates whether this BrokerClient is connected to a Broker
    //  server.
    //
    public boolean isConnected()
    {
        // Both the client flag and the underlying connection must report connected. A client that
        // was never disconnected can still return false if its connection has dropped.
        return (connected && conn.isConnected());
    }

    //
    //  Override Object.toString with something sensible
    //
    //
    @Override
    public String toString()
    {
        String format_string;
        Vector tokens;
        StringBuffer sbuf = new StringBuffer();

        // default format string
        format_string = "BrokerClient:\n" + "  broker_host=${host_name}\n" + "  broker_port=${port}\n" + "  broker_name=${broker}\n" + "  client_group=${group}\n" + "  client_id=${id}\n" + "  app_name=${app}\n" + "  is_connected=${is_connected}\n";

        // if we have a resource bundle, then try to get the string from there
        if (BrokerException._rb != null)
        {
            try
            {
                // pick the string matching the line separator in use
                if (BrokerPacked.newline.equals("\n"))
                {
                    format_string = BrokerException._rb.getString("CLIENT_STRING");
                }
                else
                {
                    format_string = BrokerException._rb.getString("CLIENT_STRING_CR");
                }
            }
            catch (MissingResourceException e)
            {
                // well, we've tried, so now just use the default string
            }
        }

        // The format is tokenised once per call, so a format from the bundle takes effect without
        // any caching.
        tokens = BrokerFormat.preparse(format_string);
        for (int t = 0; t < tokens.size(); t++)
        {
            BrokerFormatToken token = (BrokerFormatToken) tokens.elementAt(t);

            // References are replaced by the matching field value. An unrecognised reference name
            // produces no output. Null fields are appended as the text "null".
            if (token.isReference())
            {
                String field = token.getValue();

                if (field.equals("host_name"))
                {
                    sbuf.append(host_name);
                }
                else if (field.equals("port"))
                {
                    sbuf.append(String.valueOf(base_port));
                }
                else if (field.equals("broker"))
                {
                    sbuf.append(broker);
                }
                else if (field.equals("group"))
                {
                    sbuf.append(group);
                }
                else if (field.equals("id"))
                {
                    sbuf.append(id);
                }
                else if (field.equals("app"))
                {
                    sbuf.append(app);
                }
                else if (field.equals("is_connected"))
                {
                    sbuf.append(String.valueOf(isConnected()));
                }
            }
            else
            {
                sbuf.append(token.getValue());
            }
        }
        return (sbuf.toString());
    }

    //
    //  The Event Methods
    //
    //
    //  Ask the Broker server to check whether this client has permission
    //  to publish events of the given type.  Returns true if the client
    //  has permission, false if not (and throws exceptions upon errors).
    //
    //
    public boolean canPublish(String event_type_name) throws BrokerException
    {
        try
        {
            int req_id;
            BrokerReply reply;

            if (connected == false)
            {
                //  The client is not connected to a Broker
                //  server.
                throw new BrokerInvalidClientException(7012, BrokerException.MINOR_INVALID_CLIENT);
            }

            if (event_type_name == null)
            {
                throw new BrokerNullParameterException(7013, BrokerException.MINOR_NULL_PARAM, "event_type_name");
            }
            // The event type name is placed into the request unquoted, so it must pass this check
            // before it is sent.
            if (!BrokerPacked.isValidEventString(event_type_name))
            {
                throw new BrokerUnknownEventTypeException(7810, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
            }

            // The request is built as a space, the type name and a newline, for example " A::B\n".
            req_id = sendWithReconnect("canpub", " " + event_type_name + "\n", null);

            reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
            {
                throw new BrokerTimeoutException(7014, BrokerException.MINOR_TIMEOUT);
            }

            if (reply.reply_type == 2)
            {
                //  Parse the reply string for a true or false
                //  value, and return it.
                if ((reply.reply_string != null) && (reply.reply_string.startsWith("true")))
                {
                    return true;
                }
                return false;
            }
            if (reply.reply_type == 1)
            {
                // Error 108 is reported as an unknown event type for the given name. Other error
                // codes go through the generic handler.
                if (reply.err_code == AWPR_ERROR_UNKNOWN)
                {
                    throw new BrokerUnknownEventTypeException(7015, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
                }
                defaultBrokerException(7516, reply);
            }
            else
            {
                defaultBrokerException(7517, null);
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.canPublish");
            throw ex;
        }
        return false;
    }

    //  Publish an event in territory publish mode.
    //
    void territoryPublish(BrokerEvent event) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a Broker server.
                throw new BrokerInvalidClientException(7016, BrokerException.MINOR_INVALID_CLIENT);
            }

            // The last argument selects the publish mode: 1 here for territory, 2 for local, and 0
            // for a plain publish.
            publishInternal(null, event, 1);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.clusterTerritoryPublish");
            throw ex;
        }
    }

    //  Publish an event in local broker publish mode.
    //
    void localPublish(BrokerEvent event) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a Broker server.
                throw new BrokerInvalidClientException(6130, BrokerException.MINOR_INVALID_CLIENT);
            }

            publishInternal(null, event, 2);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.localPublish");
            throw ex;
        }
    }

    //
    //  Publish an event to the Broker server.
    //
    public void publish(BrokerEvent event) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a Broker
                //  server.
                throw new BrokerInvalidClientException(6131, BrokerException.MINOR_INVALID_CLIENT);
            }

            publishInternal(null, event, 0);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish");
            throw ex;
        }
    }

    //
    //  Publish an event to the Broker server within a transaction.
    //
    protected void publish(BrokerEvent event, BrokerTransactionalClient tx_client) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a Broker server.
                throw new BrokerInvalidClientException(6132, BrokerException.MINOR_INVALID_CLIENT);
            }

            // make sure broker version supports transactions
            if (getBrokerVersionNumber() < 2)
            {
                throw new BrokerIncompatibleVersionException(9486, BrokerException.MINOR_NOT_IMPLEMENTED);
            }

            // The transactional overload of publishInternal is used; no explicit publish mode is
            // passed.
            publishInternal(null, event, tx_client);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish");
            throw ex;
        }
    }
    //
    //  Publish an array of events in territory publish mode.
    //
    void territoryPublish(BrokerEvent[] events) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(7023, BrokerException.MINOR_INVALID_CLIENT);
            }

            // A null array is rejected, but an empty array is accepted and sends nothing.
            if (events == null)
            {
                throw new BrokerNullParameterException(7024, BrokerException.MINOR_NULL_PARAM, "events");
            }
            // An empty array returns before any request is sent, and it does so even if the
            // connection check is the only one that passed.
            if (events.length == 0)
            {
                //  No need to actually create a request, if there are no events to send.
                return;
            }

            // make sure no element is null
            for (int event_pos = 0; event_pos < events.length; event_pos++)
            {
                if (events[event_pos] == null)
                {
                    throw new BrokerNullParameterException(7025, BrokerException.MINOR_NULL_PARAM, "events[?]");
                }
            }

            // Territory mode is 1, with acknowledgement type 0 and no sequence numbers.
            multiPubInternal(null, events, 0, null, 1);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.territoryPublish-events");
            throw ex;
        }

    }

    //  Publish an array of events in local broker publish mode.
    //
    void localPublish(BrokerEvent[] events) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(6133, BrokerException.MINOR_INVALID_CLIENT);
            }

            if (events == null)
            {
                throw new BrokerNullParameterException(6134, BrokerException.MINOR_NULL_PARAM, "events");
            }
            if (events.length == 0)
            {
                //  No need to actually create a request, if there are no events to send.
                return;
            }

            // make sure no element is null
            for (int event_pos = 0; event_pos < events.length; event_pos++)
            {
                if (events[event_pos] == null)
                {
                    throw new BrokerNullParameterException(6135, BrokerException.MINOR_NULL_PARAM, "events[?]");
                }
            }

            // Local mode is 2, matching the single-event localPublish.
            multiPubInternal(null, events, 0, null, 2);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.localPublish-events");
            throw ex;
        }

    }

    //
    //  Publish an array of events to the Broker server.
    public void publish(BrokerEvent[] events) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(6136, BrokerException.MINOR_INVALID_CLIENT);
            }

            if (events == null)
            {
                throw new BrokerNullParameterException(6137, BrokerException.MINOR_NULL_PARAM, "events");
            }
            if (events.length == 0)
            {
                //  No need to actually create a request, if there are no events to send.
                return;
            }

            // make sure no element is null
            for (int event_pos = 0; event_pos < events.length; event_pos++)
            {
                if (events[event_pos] == null)
                {
                    throw new BrokerNullParameterException(6138, BrokerException.MINOR_NULL_PARAM, "events[?]");
                }
            }

            // A plain batch publish uses acknowledgement type 0 and no sequence number array.
            multiPubInternal(null, events, 0, null);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish-events");
            throw ex;
        }
    }

    //
    //  Publish an array of JMS Client events to the Broker server.
    //
    public void jmsClientPublish(BrokerJMSEvent[] events, boolean async) throws BrokerException
    {
        try
        {
            // Unlike the other publish methods, there is no connected or null check here. Only an
            // empty array short-circuits before the request.
            if (events.length == 0)
            {
                //the list is empty, nothing to do, return
                return;
            }
            // A null tx_client marks a publish that is not part of a transaction.
            multiJMSPubInternal(events, async, null);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish-events");
            throw ex;
        }
    }

    //
    //  Publish an array of events to the Broker server within a transaction.
    //
    protected void publish(BrokerEvent[] events, BrokerTransactionalClient tx_client) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(6139, BrokerException.MINOR_INVALID_CLIENT);
            }

            // make sure broker version supports transactions
            if (getBrokerVersionNumber() < 2)
            {
                throw new BrokerIncompatibleVersionException(9487, BrokerException.MINOR_NOT_IMPLEMENTED);
            }

            if (events == null)
            {
                throw new BrokerNullParameterException(6140, BrokerException.MINOR_NULL_PARAM, "events");
            }
            if (events.length == 0)
            {
                //  No need to actually create a request, if there are no events to send.
                return;
            }

            // make sure no element is null
            for (int event_pos = 0; event_pos < events.length; event_pos++)
            {
                if (events[event_pos] == null)
                {
                    throw new BrokerNullParameterException(6141, BrokerException.MINOR_NULL_PARAM, "events[?]");
                }
            }

            // The events are sent as one batch within the given transaction, with acknowledgement
            // type 0.
            multiPubInternal(null, events, 0, null, tx_client);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish-events");
            throw ex;
        }
    }

    //
    //  Publish an array of JMS Client events to the Broker server.
    //
    protected void jmsClientPublish(BrokerJMSEvent[] events, boolean async, BrokerTransactionalClient tx_client) throws BrokerException
    {
        try
        {
            if (events.length == 0)
            {
                //the list is empty, nothing to do, return
                return;
            }
            // This is the same batch call as the public overload, but bound to the given
            // transaction.
            multiJMSPubInternal(events, async, tx_client);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish-events");
            throw ex;
        }
    }

    //
    //  Publish an array of events to the Broker server with the
    //  given acknowledgement type.
    //
    public void publishWithAck(BrokerEvent[] events, int ack_type, long[] ack_seqn) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(9353, BrokerException.MINOR_INVALID_CLIENT);
            }

            if (events == null)
            {
                throw new BrokerNullParameterException(9354, BrokerException.MINOR_NULL_PARAM, "events");
            }

            // Values outside 0..3 are meant to be rejected here.
            if ((ack_type < 0) && (ack_type > 3))
            {
                throw new BrokerOutOfRangeException(9355, BrokerException.MINOR_NUM_ELEM_OUT_OF_RANGE);
            }

            if (events.length == 0)
            {
                //  No need to actually create a request, if there are no events to send.
                return;
            }

            // make sure no element is null
            for (int event_pos = 0; event_pos < events.length; event_pos++)
            {
                if (events[event_pos] == null)
                {
                    throw new BrokerNullParameterException(9356, BrokerException.MINOR_NULL_PARAM, "events[?]");
                }
            }

            // ack_seqn is passed through as given; it is not checked here.
            multiPubInternal(null, events, ack_type, ack_seqn);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish-events-with-ack");
            throw ex;
        }
    }

    //
    //  Publish an array of events to the Broker server with the
    //  given acknowledgement type, within a transaction.
    //
    protected void publishWithAck(BrokerEvent[] events, int ack_type, long[] ack_seqn, BrokerTransactionalClient tx_client) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(6142, BrokerException.MINOR_INVALID_CLIENT);
            }

            // make sure broker version supports transactions
            if (getBrokerVersionNumber() < 2)
            {
                throw new BrokerIncompatibleVersionException(9488, BrokerException.MINOR_NOT_IMPLEMENTED);
            }

            if (events == null)
            {
                throw new BrokerNullParameterException(6143, BrokerException.MINOR_NULL_PARAM, "events");
            }

            if ((ack_type < 0) && (ack_type > 3))
            {
                throw new BrokerOutOfRangeException(6144, BrokerException.MINOR_NUM_ELEM_OUT_OF_RANGE);
            }

            if (events.length == 0)
            {
                //  No need to actually create a request, if there are no events to send.
                return;
            }

            // make sure no element is null
            for (int event_pos = 0; event_pos < events.length; event_pos++)
            {
                if (events[event_pos] == null)
                {
                    throw new BrokerNullParameterException(6145, BrokerException.MINOR_NULL_PARAM, "events[?]");
                }
            }

            // Both the acknowledgement arguments and the transaction are passed on together in one
            // call.
            multiPubInternal(null, events, ack_type, ack_seqn, tx_client);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish-events-with-ack");
            throw ex;
        }
    }

    //
    //
    //  Deliver (publish) an event to a specific client.
    //
    //  dest_id is the unique name of the client to receive the event.
    //
    public void deliver(String dest_id, BrokerEvent event) throws BrokerException
    {
        // This delegates with no transaction, so no broker version requirement applies.
        deliver(dest_id, event, null);
    }

    //
    //  Deliver (publish) an event to a specific client.
    //
    //  dest_id is the unique name of the client to receive the event.
    //
    protected void deliver(String dest_id, BrokerEvent event, BrokerTransactionalClient tx_client) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a Broker server.
                throw new BrokerInvalidClientException(7033, BrokerException.MINOR_INVALID_CLIENT);
            }

            // make sure broker version supports transactions
            if (tx_client != null &&
                    getBrokerVersionNumber() < 2)
            {
                throw new BrokerIncompatibleVersionException(9593, BrokerException.MINOR_NOT_IMPLEMENTED);
            }

            if (dest_id == null)
            {
                throw new BrokerNullParameterException(7034, BrokerException.MINOR_NULL_PARAM, "dest_id");
            }

            // dest_id is the only argument checked here. The event itself is passed on to
            // publishInternal as given.
            publishInternal(dest_id, event, tx_client);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.deliver");
            throw ex;
        }
    }

    //
    //  Deliver (publish) an array of events to a specific client.
    //
    //  dest_id is the unique name of the client to receive the event.
    //
    public void deliver(String dest_id, BrokerEvent[] events) throws BrokerException
    {
        deliver(dest_id, events, null);
    }

    //
    //  Deliver (publish) an array of events to a specific client.
    //
    //  dest_id is the unique name of the client to receive the event.
    //
    protected void deliver(String dest_id, BrokerEvent[] events, BrokerTransactionalClient tx_client) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(7041, BrokerException.MINOR_INVALID_CLIENT);
            }

            // make sure broker version supports transactions
            if (tx_client != null &&
                    getBrokerVersionNumber() < 2)
            {
                throw new BrokerIncompatibleVersionException(9594, BrokerException.MINOR_NOT_IMPLEMENTED);
            }

            if (dest_id == null)
            {
                throw new BrokerNullParameterException(7042, BrokerException.MINOR_NULL_PARAM, "dest_id");
            }

            if (events == null)
            {
                throw new BrokerNullParameterException(7043, BrokerException.MINOR_NULL_PARAM, "events");
            }
            // An empty array returns without sending, after dest_id has already been checked for
            // null.
            if (events.length == 0)
            {
                return;
            }
            for (int i = 0; i < events.length; i++)
            {
                if (events[i] == null)
                {
                    throw new BrokerNullParameterException(7044, BrokerException.MINOR_NULL_PARAM, "events[?]");
                }
            }

            // All events go to the single destination client in one batch, with acknowledgement
            // type 0.
            multiPubInternal(dest_id, events, 0, null, tx_client);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.deliver-events");
            throw ex;
        }
    }


/**
*  Deliver an array of {@link BrokerEvent BrokerEvents} to
*  the given client id.
*  @param dest_id  the client id to perform the delivery to
*  @param events an array of {@link BrokerEvent BrokerEvents} to send as a batch
*  for delivery
*  @param ack_type specifies the way the broker is to acknowledge
*  @param ack_seqn the sequence number(s) used with the given ack_type
*  @exception BrokerException if one of the conditions listed in
*             {@link BrokerException BrokerException} occurs.
*/
public void deliverWithAck(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn)
    throws BrokerException
{
    // A null tx_client makes the delivery non-transactional.
    deliverWithAck(dest_id, events, ack_type, ack_seqn, null);
}

/**
 * Deliver all of the specified events.
 *
 * @param dest_id client id to use as the destination of the event.
 * @param events array of events to deliver
 * @param ack_type specifies the way the broker is to acknowledge.
 * @param ack_seqn depending of the parameter ack_type, this parameter is used to
 * provide the sequence number(s) to acknowledge.
 * @param tx_client the transactional client to use for performing a transactional publish
 *
 */
protected void deliverWithAck(String dest_id, BrokerEvent[] events, int ack_type,
    long[] ack_seqn, BrokerTransactionalClient tx_client)
    throws BrokerException
{
    try
    {
        //check parameters
        if (!connected)
        {
            throw new BrokerInvalidClientException(9357, BrokerException.MINOR_INVALID_CLIENT);
        }

        if ((tx_client != null) && (getBrokerVersionNumber() < 2))
        {
            throw new BrokerIncompatibleVersionException(9595, BrokerException.MINOR_NOT_IMPLEMENTED);
        }

        if (dest_id == null)
        {
            throw new BrokerNullParameterException(9358, BrokerException.MINOR_NULL_PARAM, "dest_id");
        }

        if ((ack_type < 0) && (ack_type > 3))
        {
            throw new BrokerOutOfRangeException(9359, BrokerException.MINOR_NUM_ELEM_OUT_OF_RANGE);
        }

        if (events == null)
        {
            throw new BrokerNullParameterException(9360, BrokerException.MINOR_NULL_PARAM, "events");
        }

        // An empty batch returns before any command is built or sent.
        if (events.length == 0)
        {
            return;
        }

        // Every element is checked before any envelope is touched, so a null entry fails with no
        // event changed.
        for (int i = 0; i < events.length; i++)
        {
            if (events[i] == null)
            {
                throw new BrokerNullParameterException(9361, BrokerException.MINOR_NULL_PARAM, "events[?]");
            }
        }

        // Events reach the broker in array order as one multipub request. The caller's array
        // elements are modified in place, not cloned.
        multiPubInternal(dest_id, events, ack_type, ack_seqn, tx_client);
    }
    catch (BrokerException ex)
    {
        ex.tag("BrokerClient.deliver-events-with-ack");
        throw ex;
    }
}

private void publishInternal(String dest_id, BrokerEvent event, int cluster_pub_mode) throws BrokerException
{
    publishInternal(dest_id, event, cluster_pub_mode, null);
}

private void publishInternal(String dest_id, BrokerEvent event, BrokerTransactionalClient tx_client)
    throws BrokerException
{
    publishInternal(dest_id, event, 0, tx_client);
}

private void publishInternal(String dest_id, BrokerEvent event) throws BrokerException
{
    publishInternal(dest_id, event, 0, null);
}

private void publishInternal(String dest_id, BrokerEvent event, int cluster_pub_mode,
    BrokerTransactionalClient tx_client)
    throws BrokerException
{
    // check parameters for null and formatting.
    String cmd;
    String type_name;
    StringBuffer buf;
    byte[] data = null;
    long seqn;
    int req_id;
    boolean temp_allow;
    BrokerReply reply = null;
    boolean destIdUpdated = false;

    if (event == null)
    {
        throw new BrokerNullParameterException(7035, BrokerException.MINOR_NULL_PARAM, "event");
    }

    if (dest_id != null && !BrokerPacked.isPrintable(dest_id))
    {
        throw new BrokerInvalidClientIdException(7823, BrokerException.MINOR_INVALID_CLIENT_ID);
    }

    // work on a packed copy of the event.
    event = event.cloneAsPacked();

    // Save the type name and publish sequence number for the command line.
    type_name = event.getTypeName();
    seqn = event.getPublishSequenceNumber();

    // Set or clear _env.destId with envelope writes allowed.
    temp_allow = BrokerPacked.allowSetEnvelope(true);
    // allowSetEnvelope returns the previous permission, which is restored after the edits. Writing
    // _env fields needs the permission switched on.
    try
    {
        if (dest_id != null)
        {
            if (event.getWireEvent() != null)
            {
                String envDestId = (String)NativePacker.getEnvelopeFieldValue("destId", event.getWireEvent());
                // Only rewrites _env.destId when the wire copy lacks it or holds another id.
                // destIdUpdated records that this call set it, so the finally block can remove it
                // again.
                if (envDestId == null || (envDestId != null && !envDestId.equals(dest_id)))
                {
                    event.setUCStringField("_env.destId", dest_id);
                    destIdUpdated = true;
                }
            }
            else
            {
                event.setUCStringField("_env.destId", dest_id);
                destIdUpdated = true;
            }
        }
        else
        {
            // no destination supplied, remove _env.destId if it exists
            if (event.getWireEvent() != null)
            {
                // With wire data, _env.destId is cleared only if present. Without wire data, it is
                // cleared unconditionally. A failure here is swallowed and the send still goes
                // ahead.
                boolean found = NativePacker.isEnvelopeFieldFound("destId", event.getWireEvent());
                if (found)
                {
                    event.clearFieldInternal("_env.destId", true);
                }
            }
            else
            {
                event.clearFieldInternal("_env.destId", true);
            }
        }
    }
    catch (BrokerException ex)
    {
        // ignored
    }
    BrokerPacked.allowSetEnvelope(temp_allow);


    // Use the event's wire data when it has some.
    if (event.getWireEvent() == null)
    {
        data = event.toBinData();
    }
    else
    {
        // Wire bytes are sent as they are instead of being re-serialized. Nulling them afterwards
        // hands them off once, so the event no longer reports wire data.
        data = event.getWireEvent();
        // set the wire event to null, it was used.
        event.setWireEvent(null);
    }

    if (dest_id != null)
    {
        cmd = "deliver";
    }
    else
    {
        cmd = "publish";
    }

    // send and get reply.
    buf = new StringBuffer();
    // The command line is ".<bytes> <type> <seqn>", optionally followed by tx id and cluster flag.
    // For example, a 120-byte event "A::x" with seqn 5, no tx, mode 1, on broker version 2 gives
    // ".120 A::x 5 0 -L1" and the terminator.
    buf.append("." + data.length + " " + type_name
                + " " + seqn);

    // Brokers below version 2 get neither a tx field nor a cluster flag. Here tx_client and
    // cluster_pub_mode have no effect.
    if (getBrokerVersionNumber() >= 2)
    {
        if (tx_client != null)
        {
            buf.append(" " + tx_client.getId());
        }
        else
        {
            // no transaction
            buf.append(" 0");
        }
        // Values of cluster_pub_mode other than 1 or 2 add no flag.
        if (cluster_pub_mode == 1)
        {
            buf.append(" " + "-L1");
        }
        else if (cluster_pub_mode == 2)
        {
            buf.append(" " + "-L2");
        }
    }

    // Padding and newline end the command header. The event bytes go separately with the request.
    buf.append("       \n");

    try
    {
        req_id = sendWithReconnect(cmd, buf.toString(), data);
        reply = getReply(conn, sess_id, req_id, default_timeout);
    }
    finally
    {
        // Runs even when sending throws, so a destId this call added never stays on the event. A
        // destId that was already present and matching is left alone.
        if ((dest_id != null && destIdUpdated))
        {
            temp_allow = BrokerPacked.allowSetEnvelope(true);
            try
            {
                event.clearFieldInternal("_env.destId", true);
            }
            catch (BrokerException ex)
            {
                // ignored
            }
            // restore lock status.
            BrokerPacked.allowSetEnvelope(temp_allow);
        }
    }

    // getReply gives null when default_timeout passes with no reply.
    if (reply == null)
    {
        throw new BrokerTimeoutException(7036, BrokerException.MINOR_TIMEOUT);
    }

    // reply_type 2 is success. reply_type 1 carries err_code. Anything else goes to the generic
    // error.
    if (reply.reply_type == 2)
    {
        return;
    }
    if (reply.reply_type == 1)
    {
        if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
        {
            throw new BrokerInvalidTxException(9373, BrokerException.MINOR_UNKNOWN_TRANSACTION, tx_client.getId());
        }
        else if (reply.err_code == AWPR_ERROR_TX_CLOSED)
        {
            throw new BrokerTxClosedException(9374, BrokerException.MINOR_TRANSACTION_CLOSED);
        }

        if (reply.err_code == AWPR_ERROR_EVENT_TOO_LARGE) {
            throw new BrokerFailureException(7038, BrokerException.MINOR_EVENT_TOO_LARGE);
        } else if (reply.err_code == AWPR_ERROR_LABEL_PERM) {
            throw new BrokerNoPermissionException(8990, BrokerException.MINOR_LABEL_INVALID);
        } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
            // The same err_code yields a different exception for deliver than for publish.
            if (dest_id != null)
            {
                throw new BrokerNoPermissionException(7039, BrokerException.MINOR_CANNOT_DELIVER);
            }
            else
            {
                throw new BrokerNoPermissionException(6146, BrokerException.MINOR_CANNOT_PUBLISH);
            }
        } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION_SYSDEF) {
            throw new BrokerNoPermissionException(8632, BrokerException.MINOR_CANNOT_PUBLISH_BROKER_ONLY);
        } else if (reply.err_code == AWPR_ERROR_BAD_FORMAT) {
            throw new BrokerInvalidEventException(7040, BrokerException.MINOR_VALIDATION_FAILED);
        } else if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
            throw new BrokerNotInTerritoryException(8548, BrokerException.MINOR_NOT_IN_TERRITORY);
        } else if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
            // we know the event's type name... use it to provide more information.
            throw new BrokerUnknownEventTypeException(9783, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, type_name);
        }
        else if (reply.err_code == AWPR_ERROR_BROKER_PUBLISH_PAUSE)
        {
            throw new BrokerPublishPauseException(9783, BrokerException.MINOR_BROKER_PUBLISH_PAUSE);
        }
        // Codes not matched above are passed, with the reply, to defaultBrokerException.
        defaultBrokerException(7523, reply);
        return;
    }
    // anything else will fall here.
    defaultBrokerException(7524, null);
    return;
}

private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn, int cluster_pub_mode)
    throws BrokerException
{
    multiPubInternal(dest_id, events, ack_type, ack_seqn, cluster_pub_mode, null);
}

private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn)
    throws BrokerException
{
    multiPubInternal(dest_id, events, ack_type, ack_seqn, 0, null);
}

private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type,
    long[] ack_seqn, BrokerTransactionalClient tx_client) throws BrokerException
{
    multiPubInternal(dest_id, events, ack_type, ack_seqn, 0, tx_client);
}

/**
 * Works on the caller's events directly, not on copies: envelope edits and wire-data consumption
 * here stay visible to the caller afterwards. A single destIdUpdated flag covers the whole batch,
 * so if any event needed _env.destId set, every event has it cleared in the finally block.
 */
private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn,
    int cluster_pub_mode, BrokerTransactionalClient tx_client)
    throws BrokerException
{
    StringBuffer buf;
    int req_id;
    boolean temp_allow;
    BrokerReply reply = null;
    boolean destIdUpdated = false;

    //check parameters
    if (dest_id != null && !BrokerPacked.isPrintable(dest_id))
    {
        throw new BrokerInvalidClientIdException(7822, BrokerException.MINOR_INVALID_CLIENT_ID);
    }

    // For ack_type 2, ack_seqn may be null, empty or hold one value. Only the single-value case
    // adds a -T option.
    if (ack_type == ACK_THROUGH && ack_seqn != null &&
        ack_seqn.length != 1 && ack_seqn.length != 0)
    {
        throw new BrokerOutOfRangeException(9350, BrokerException.MINOR_NUM_ELEM_OUT_OF_RANGE);
    }

    // Any acknowledgement option needs broker version 1 or later. Transactions need version 2.
    if (ack_type != ACK_NONE && getBrokerVersionNumber() < 1)
    {
        throw new BrokerIncompatibleVersionException(9351, BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    if ((tx_client != null) && (getBrokerVersionNumber() < 2))
    {
        throw new BrokerIncompatibleVersionException(9596, BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    byte[][] data_array;

    // Set or clear _env.destId on each event with envelope writes allowed.
    for (int i = 0; i < events.length; i++)
    {
        temp_allow = BrokerPacked.allowSetEnvelope(true);
        if (dest_id != null)
        {
            try
            {
                if (events[i].getWireEvent() != null)
                {
                    String envDestId = (String)NativePacker.getEnvelopeFieldValue("destId", events[i].getWireEvent());
                    if (envDestId == null || (envDestId != null && !envDestId.equals(dest_id)))
                    {
                        events[i].setUCStringField("_env.destId", dest_id);
                        destIdUpdated = true;
                    }
                }
                else
                {
                    events[i].setUCStringField("_env.destId", dest_id);
                    destIdUpdated = true;
                }
            }
            catch (BrokerException ex)
            {
                // ignored
            }
        }
        else
        {
            // check to see if an _env.destId exists - remove if it does
            try
            {
                if (events[i].getWireEvent() != null)
                {
                    boolean found = NativePacker.isEnvelopeFieldFound("destId", events[i].getWireEvent());
                    if (found)
                    {
                        events[i].clearFieldInternal("_env.destId", true);
                    }
                }
                else
                {
                    events[i].clearFieldInternal("_env.destId", true);
                }
            }
            catch (BrokerException ex)
            {
                // ignored
            }
        }
        BrokerPacked.allowSetEnvelope(temp_allow);
    }

    data_array = new byte[events.length][];
    int total_size = 0;
    for (int i = 0; i < events.length; i++)
    {
        // Use the event's wire data when it has some.
        if (events[i].getWireEvent() == null)
        {
            data_array[i] = events[i].toBinData();
        }
        else
        {
            data_array[i] = events[i].getWireEvent();
            // set the wire event to null, it was used.
            events[i].setWireEvent(null);
        }
        total_size = total_size + data_array[i].length;
    }

    // send, get reply.
    buf = new StringBuffer();
    // Header layout: ".<total bytes>", then for version 2+ the tx id or 0 and an optional -L1/-L2,
    // then ack options, the event count, and "<type> <seqn> <length>" per event. For example, 100-
    // and 40-byte events with ack_type 3 and ack_seqn {7, 9}, no tx, give ".140 0 -S2 7 9 2 A::x 1
    // 100 B::y 2 40" plus the terminator.
    buf.append("." + total_size);

    if (getBrokerVersionNumber() >= 2)
    {
        if (tx_client != null)
        {
            buf.append(" " + tx_client.getId());
        }
        else
        {
            // no transaction
            buf.append(" 0");
        }
        if (cluster_pub_mode == 1)
        {
            buf.append(" " + "-L1");
        }
        else if (cluster_pub_mode == 2)
        {
            buf.append(" " + "-L2");
        }
    }

    // ack_type 1 adds -A, 2 adds -T<seqn>, and 3 adds -S<count> followed by each number. With
    // ack_type 3 and a null ack_seqn, nothing is added. Any other value adds no option.
    switch (ack_type)
    {
        case ACK_NONE:
            break;
        case ACK_AUTOMATIC:
            buf.append(" -A");
            break;
        case ACK_THROUGH:
            if (ack_seqn != null && ack_seqn.length == 1)
            {
                buf.append(" -T" + ack_seqn[0]);
            }
            break;
        case ACK_SELECTIVE:
            if (ack_seqn != null)
            {
                buf.append(" -S" + ack_seqn.length);
                for (int a = 0; a < ack_seqn.length; a++)
                {
                    buf.append(" " + ack_seqn[a]);
                }
            }
            break;
    }
    // Per-event lengths follow the same order as data_array, so the concatenated payload can be
    // split back into single events.
    buf.append(" " + events.length);
    for (int i = 0; i < events.length; i++)
    {
        buf.append(" " + events[i].getTypeName() + " "
            + events[i].getPublishSequenceNumber() + " " + data_array[i].length);
    }
    buf.append("       \n");

    try
    {
        req_id = sendWithReconnectArray("multipub", buf.toString(), data_array);
        reply = getReply(conn, sess_id, req_id, default_timeout);
    }
    finally
    {

        if (dest_id != null && destIdUpdated)
        {
            temp_allow = BrokerPacked.allowSetEnvelope(true);
            for (int i = 0; i < events.length; i++)
            {
                try
                {
                    events[i].clearFieldInternal("_env.destId", true);
                }
                catch (BrokerException ex)
                {
                    // ignored
                }
            }
            // restore lock status.
            BrokerPacked.allowSetEnvelope(temp_allow);
        }

        // After sending, the envelope fields flags, log_host and log_broker are removed with
        // envelope writes enabled, then the previous permission is restored.
        temp_allow = BrokerPacked.allowSetEnvelope(true);
        // Remove _env.flags.
        boolean found = false;
        for (int i = 0; i < events.length; i++)
        {
            try
            {
                if (events[i].getWireEvent() != null)
                {
                    found = NativePacker.isEnvelopeFieldFound("flags", events[i].getWireEvent());
                }
                if (found)
                {
                    events[i].clearFieldInternal("_env.flags", true);
                }
            }
            catch (BrokerException ex)
            {
                // ignored
            }
        }
        // Remove _env.log_host.
        for (int i = 0; i < events.length; i++)
        {
            try
            {
                if (events[i].getWireEvent() != null)
                {
                    found = NativePacker.isEnvelopeFieldFound("log_host", events[i].getWireEvent());
                }
                if (found)
                {
                    events[i].clearFieldInternal("_env.log_host", true);
                }
            }
            catch (BrokerException ex)
            {
                // ignored
            }
        }
        // Remove _env.log_broker.
        for (int i = 0; i < events.length; i++)
        {
            try
            {
                if (events[i].getWireEvent() != null)
                {
                    found = NativePacker.isEnvelopeFieldFound("log_broker", events[i].getWireEvent());
                }
                if (found)
                {
                    events[i].clearFieldInternal("_env.log_broker", true);
                }
            }
            catch (BrokerException ex)
            {
                // ignored
            }
        }
        // restore lock state
        BrokerPacked.allowSetEnvelope(temp_allow);
    }

    // throw any errors.
    if (reply == null)
    {
        // timeout
        throw new BrokerTimeoutException(7026, BrokerException.MINOR_TIMEOUT);
    }
    if (reply.reply_type == 2)
    {
        return;
    }
    if (reply.reply_type == 1)
    {
        if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
        {
            throw new BrokerInvalidTxException(9378, BrokerException.MINOR_UNKNOWN_TRANSACTION);
        }
        else if (reply.err_code == AWPR_ERROR_TX_CLOSED)
        {
            throw new BrokerTxClosedException(6147, BrokerException.MINOR_TRANSACTION_CLOSED);
        }

        if (reply.err_code == AWPR_ERROR_EVENT_TOO_LARGE) {
            throw new BrokerFailureException(7029, BrokerException.MINOR_EVENT_TOO_LARGE);
        } else if (reply.err_code == AWPR_ERROR_LABEL_PERM) {
            throw new BrokerNoPermissionException(8989, BrokerException.MINOR_LABEL_INVALID);
        } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
            if (dest_id != null)
            {
                throw new BrokerNoPermissionException(7030, BrokerException.MINOR_CANNOT_DELIVER);
            }
            else
            {
                throw new BrokerNoPermissionException(7031, BrokerException.MINOR_CANNOT_PUBLISH);
            }
        } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION_SYSDEF) {
            throw new BrokerNoPermissionException(7032, BrokerException.MINOR_CANNOT_PUBLISH_BROKER_ONLY);
        } else if (reply.err_code == AWPR_ERROR_BAD_FORMAT) {
            throw new BrokerInvalidEventException(7520, BrokerException.MINOR_VALIDATION_FAILED);
        } else if (reply.err_code == AWPR_ERROR_BAD_ACK) {
            throw new BrokerInvalidAcknowledgementException(9352, BrokerException.MINOR_ACK_OUT_OF_ORDER);
        } else if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
            throw new BrokerNotInTerritoryException(6148, BrokerException.MINOR_NOT_IN_TERRITORY);
        } else if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
            // No single type name is available for a batch, so none is passed.
            throw new BrokerUnknownEventTypeException(9784, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, null);
        }
        defaultBrokerException(7521, reply);
        return;
    }
    defaultBrokerException(7522, null);
    return;
}

/**
 * Differs from multiPubInternal: no version or id checks, no envelope edits, and the tx field is
 * always written.
 */
private void multiJMSPubInternal(BrokerJMSEvent[] events, boolean async,
                                   BrokerTransactionalClient tx_client)
    throws BrokerException
{
    StringBuffer buf;
    int req_id;
    BrokerReply reply;
    byte[][] data_array;

    data_array = new byte[events.length][];
    int total_size = 0;
    for (int i = 0; i < events.length; i++)
    {
        // Use the event's wire data when it has some.
        if (events[i].getWireEvent() == null)
        {
            data_array[i] = events[i].toBinData();
        }
        else
        {
            data_array[i] = events[i].getWireEvent();
            // set the wire event to null, it was used.
            events[i].setWireEvent(null);
        }
        total_size = total_size + data_array[i].length;
    }

    // send.
    buf = new StringBuffer();
    buf.append(".");
    buf.append(total_size);
    if (tx_client != null)
    {
        buf.append(" ");
        buf.append(tx_client.getId());
    }
    else
    {
        buf.append(" 0");
    }
    // no -A, -T, or -S acknowledgement options here
    buf.append(" ");
    buf.append(events.length);
    for (int i = 0; i < events.length; i++)
    {
        buf.append(" ");
        buf.append(events[i].getTypeName());
        buf.append(" ");
        buf.append(events[i].getPublishSequenceNumber());
        buf.append(" ");
        buf.append(data_array[i].length);
    }
    buf.append("       \n");

    req_id = sendWithReconnectArray("multipub", buf.toString(), data_array);

    if (async)
    {
        // In async mode the reply is discarded, so broker errors and timeouts never reach the
        // caller.
        conn.ignoreReply(sess_id, req_id);
    }
    else
    {
        reply = getReply(conn, sess_id, req_id, default_timeout);

        // handle error reply
        if (reply == null)
        {
            // timeout
            throw new BrokerTimeoutException(7026, BrokerException.MINOR_TIMEOUT);
        }
        if (reply.reply_type == 2)
        {
            return;
        }
        if (reply.reply_type == 1)
        {
        if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
        {
            throw new BrokerInvalidTxException(9378, BrokerException.MINOR_UNKNOWN_TRANSACTION);
        }
        else if (reply.err_code == AWPR_ERROR_TX_CLOSED)
        {
            throw new BrokerTxClosedException(6147, BrokerException.MINOR_TRANSACTION_CLOSED);
        }

            if (reply.err_code == AWPR_ERROR_EVENT_TOO_LARGE) {
                throw new BrokerFailureException(7029, BrokerException.MINOR_EVENT_TOO_LARGE);
            } else if (reply.err_code == AWPR_ERROR_LABEL_PERM) {
                throw new BrokerNoPermissionException(8989, BrokerException.MINOR_LABEL_INVALID);
            } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                throw new BrokerNoPermissionException(7030, BrokerException.MINOR_CANNOT_DELIVER);
            } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION_SYSDEF) {
                throw new BrokerNoPermissionException(7032, BrokerException.MINOR_CANNOT_PUBLISH_BROKER_ONLY);
            } else if (reply.err_code == AWPR_ERROR_BAD_FORMAT) {
                throw new BrokerInvalidEventException(7520, BrokerException.MINOR_VALIDATION_FAILED);
            } else if (reply.err_code == AWPR_ERROR_BAD_ACK) {
                throw new BrokerInvalidAcknowledgementException(9352, BrokerException.MINOR_ACK_OUT_OF_ORDER);
            } else if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                throw new BrokerNotInTerritoryException(6148, BrokerException.MINOR_NOT_IN_TERRITORY);
            } else if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
                throw new BrokerUnknownEventTypeException(9784, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, null);
            }
            defaultBrokerException(7521, reply);
            return;
        }
        defaultBrokerException(7522, null);
        return;
    }
}

/**
*  Publish the given {@link BrokerEvent BrokerEvent} to the Broker(s)
*  to which this client is connected.  Then wait for a return, and return any events
*  that are sent back.  Returned events with a receipt sequence number are acknowledged.
*
*  @param event  the {@link BrokerEvent BrokerEvent} to publish
*  @param msecs  the number of milliseconds to wait for the return
*
*  @return  a list of all {@link BrokerEvent BrokerEvents} received before the timeout
*
*  @exception BrokerException
*/
public BrokerEvent[] publishRequestAndWait(BrokerEvent event, int msecs)
    throws BrokerException
{
    try {
        // A null dest_id makes publishInternal send a publish instead of a deliver.
        return publishRequestAndWaitInternal(null, event, msecs);
    }
    catch (BrokerException ex)
    {
        ex.tag("publishRequestAndWait");
        throw ex;
    }
}

/**
*  Deliver the given {@link BrokerEvent BrokerEvent} to the given client id,
*  then wait for a return, and return any events that are sent back.
*
*  @param dest_id  the client id to deliver to
*  @param event  the {@link BrokerEvent BrokerEvent} to deliver
*  @param msecs  the number of milliseconds to wait for the return
*
*  @return  a list of all {@link BrokerEvent BrokerEvents} received before the timeout
*
*  @exception BrokerException
*/
public BrokerEvent[] deliverRequestAndWait(String dest_id, BrokerEvent event, int msecs)
    throws BrokerException
{
    try {
        // A deliver needs a destination. Without this check, a null would silently turn into a
        // publish.
        if (dest_id == null)
        {
            throw new BrokerNullParameterException(7581, BrokerException.MINOR_NULL_PARAM, "dest_id");
        }
        return publishRequestAndWaitInternal(dest_id, event, msecs);
    }
    catch (BrokerException ex)
    {
        ex.tag("deliverRequestAndWait");
        throw ex;
    }
}

BrokerEvent[] publishRequestAndWaitInternal(String dest_id, BrokerEvent event, int msecs)
    throws BrokerException
{
    BrokerCBWait wait_state_obj;
    int tag;
    long start_time = 0;
    int time_diff = 0;

    if (!connected)
    {
        throw new BrokerInvalidClientException(7582, BrokerException.MINOR_INVALID_CLIENT);
    }
    if (event == null)
    {
        throw new BrokerNullParameterException(7583, BrokerException.MINOR_NULL_PARAM, "event");
    }

    // work on a packed copy of the event.
    event = event.cloneAsPacked();

    // Generate a tag.
    tag = makeTag();

    // Set _env.tag on the request.
    event.setFieldInternal("_env.tag", BrokerTypeDef.FIELD_TYPE_INT, new Integer(tag));

    // Set/register for callback.
    wait_state_obj = new BrokerCBWait();
    // The callback is registered under the tag before the request is sent, so dispatch can match
    // the reply to wait_state_obj.
    registerCallbackForTagInternal(tag, true, wait_state_obj, null);

    publishInternal(dest_id, event);

    // Dispatch until the reply arrives or the wait times out.
    if (msecs > 0)
    {
        start_time = System.currentTimeMillis();
    }
    time_diff = 0;
    dispatch_interrupted = false;
    // msecs below 0 waits without limit. Otherwise each dispatch gets the remaining budget. For
    // example, msecs 5000 with 1200 elapsed calls dispatch(3800).
    while (!wait_state_obj.done)
    {
        dispatch(msecs - time_diff);
        if (msecs < 0)
        {
            // infinite wait.
        }
        else
        {
            time_diff = (int)(System.currentTimeMillis() - start_time);
            if (time_diff >= msecs)
            {
                // The timeout is marked on the wait object before throwing.
                wait_state_obj.timeout = true;
                throw new BrokerTimeoutException(7584, BrokerException.MINOR_TIMEOUT);
            }
        }
    }

    // Acknowledge here all events received.
    if (wait_state_obj.events != null && wait_state_obj.num > 0)
    {
        //  get num.
        int len = wait_state_obj.num;

        // older brokers get one acknowledgement per event.
        if (getBrokerVersionNumber() >= 2)
        {
            // acknowledge as a batch.
            long[] acks = new long[len];

            // create an acks array, with no 0s in it.
            int j = 0;
            // Receipt sequence numbers of 0 are skipped. For example, receipts {4, 0, 7} give acks
            // {4, 7} with j = 2, then a trimmed array of length 2.
            for (int i = 0; i < len; i++)
            {
                long l = wait_state_obj.events[i].getReceiptSequenceNumber();

                if (l != 0)
                {
                    acks[j++] = l;
                }
            }

            // trim the unused tail of acks.
            if (j != len)
            {
                long[] acks2 = new long[j];
                for (int i = 0; i < j; i++)
                {
                    acks2[i] = acks[i];
                }
                acks = acks2;
            }

            // Brokers at version 2 and above take one batch acknowledgement. If every receipt was
            // 0, the array is empty.
            acknowledge(acks);
        }
        else
        {
            // Older brokers get one acknowledge call per non-zero receipt.
            for (int i = 0; i < len; i++)
            {
                long l = wait_state_obj.events[i].getReceiptSequenceNumber();

                // Do not acknowledge sequence numbers of 0
                if (l != 0)
                {
                    acknowledge(l);
                }
            }
        }
    }

    // The events array can be larger than num. Only the first num entries are returned, e.g.
    // capacity 8 with num 3 gives a new array of 3.
    if (wait_state_obj.events.length == wait_state_obj.num)
    {
        return wait_state_obj.events;
    }
    else
    {
        BrokerEvent[] events = new BrokerEvent[wait_state_obj.num];
        System.arraycopy(wait_state_obj.events, 0, events, 0, wait_state_obj.num);
        return events;
    }

}

/**
*  Deliver an Adapter acknowledgement to the given
*  {@link BrokerEvent BrokerEvent}.
*
*  <p>The resultant {@link BrokerEvent BrokerEvent} will contain the
*  <tt>_env</tt> fields <tt>tag</tt>, <tt>trackId</tt>, and optionally, <tt>activation</tt>
*  and <tt>businessContext</tt>, copied from the given {@link BrokerEvent
*  BrokerEvent}. Note that the given {@link BrokerEvent BrokerEvent}'s
*  <tt>replyTo</tt> <tt>_env</tt> field will be used as the
*  client-id to which the resultant {@link BrokerEvent BrokerEvent}
*  will be delivered.
*
*  @param request_event {@link BrokerEvent BrokerEvent} to which the acknowledgement is being sent
*  @param publish_seqn the publish sequence number to assign to the acknowledgement, or 0
*
*  @exception BrokerException if one of the conditions listed in
*             {@link BrokerException BrokerException} occurs.
*/
public void deliverAckReplyEvent(BrokerEvent request_event, long publish_seqn)
    throws BrokerException
{
    deliverAckReplyEvent(request_event, publish_seqn, null);
}

/**
 * Handles the deliverAckReplyEvent
 *
 * @param request_event  event that was received and that needs to be acknowledged.
 * @param publish_seqn publish sequence number.
 * @param tx_client the transactional client to use to perform the ACK transactionally
 * @exception BrokerException if one of the conditions listed in
 *             {@link BrokerException BrokerException} occurs.
 */

protected void deliverAckReplyEvent(BrokerEvent request_event, long publish_seqn,
    BrokerTransactionalClient tx_client)
    throws BrokerException
{
    try {
        String dest_id;
        String pub_id;
        String track_id;
        String activation;
        String businessContext;
        boolean has_tag = true;
        int tag = 0;
        BrokerEvent e;

        if (!connected)
        {
            throw new BrokerInvalidClientException(7585, BrokerException.MINOR_INVALID_CLIENT);
        }

        if (tx_client != null && getBrokerVersionNumber() < 2)
        {
            throw new BrokerIncompatibleVersionException(9597, BrokerException.MINOR_NOT_IMPLEMENTED);
        }

        if (request_event == null)
        {
            throw new BrokerNullParameterException(7586, BrokerException.MINOR_NULL_PARAM, "request_event");
        }

        try
        {
            // _env.pubId is required. Without it the request is rejected as an invalid event.
            pub_id = request_event.getStringFieldInternal("_env.pubId");
        }
        catch (BrokerException ex)
        {
            throw new BrokerInvalidEventException(7587, BrokerException.MINOR_NOT_RECEIVED_EVENT);
        }

        try
        {
            track_id = request_event.getStringFieldInternal("_env.trackId");
        }
        catch (BrokerException ex)
        {
            // Without _env.trackId, the publisher id is used as the track id.
            track_id = pub_id;
        }

        try
        {
            activation = request_event.getStringFieldInternal("_env.activation");
        }
        catch (BrokerException ex)
        {
            activation = null;
        }

        try
        {
            businessContext = request_event.getStringFieldInternal("_env.businessContext");
        }
        catch (BrokerException ex)
        {
            businessContext = null;
        }

        try
        {
            dest_id = request_event.getStringFieldInternal("_env.replyTo");
        }
        catch (BrokerException ex)
        {
            // Without _env.replyTo, the ack goes back to the publisher id.
            dest_id = pub_id;
        }

        try
        {
            tag = request_event.getIntegerFieldInternal("_env.tag");
        }
        catch (BrokerException ex)
        {
            // The tag is optional. Without it, the ack carries no _env.tag.
            has_tag = false;
        }

        e = new BrokerEvent(this, "Adapter::ack", false);
        // _env.tag is set directly, not through setIntField.
        if (has_tag)
        {
            e.setFieldInternal("_env.tag", BrokerTypeDef.FIELD_TYPE_INT, new Integer(tag));
        }
        e.setFieldInternal("_env.trackId", BrokerTypeDef.FIELD_TYPE_STRING, track_id);
        if (activation != null)
        {
            e.setFieldInternal("_env.activation", BrokerTypeDef.FIELD_TYPE_STRING, activation);
        }
        if (businessContext != null)
        {
            e.setFieldInternal("_env.businessContext", BrokerTypeDef.FIELD_TYPE_STRING, businessContext);
        }

        // 0 leaves the ack's publish sequence number unset.
        if (publish_seqn != 0)
        {
            e.setPublishSequenceNumber(publish_seqn);
        }

        // dest_id makes this a deliver, not a publish.
        publishInternal(dest_id, e, tx_client);
    }
    catch (BrokerException ex)
    {
        ex.tag("deliverAckReplyEvent");
        throw ex;
    }
}

/**
*  Deliver a "null" response to a {@link BrokerEvent BrokerEvent}.
*
*  This method provides a simple mechanism to send back a "null" reply to a received
*  {@link BrokerEvent BrokerEvent}, using the given reply event type name.
*
*  @param request_event the {@link BrokerEvent BrokerEvent} to reply to
*  @param reply_event_type_name the {@link BrokerEvent BrokerEvent} type name of the reply event
*  @param publish_seqn the publish sequence number to assign to the reply event, or 0
*
*  @exception BrokerException if one of the conditions listed in
*             {@link BrokerException BrokerException} occurs.
*/
public void deliverNullReplyEvent(BrokerEvent request_event, String reply_event_type_name, long publish_seqn)
    throws BrokerException
{
    // A null tx_client sends the reply outside any transaction.
    deliverNullReplyEvent(request_event, reply_event_type_name, publish_seqn, null);
}


    /**
     * Publishes a reply event with no payload to the requester. It takes routing fields from
     * request_event the same way deliverReplyEventsInternal does, but the new event is built here,
     * so no caller object is modified.
     */
    protected void deliverNullReplyEvent(BrokerEvent request_event, String reply_event_type_name,
                               long publish_seqn, BrokerTransactionalClient tx_client) throws BrokerException
    {
    try {
	int tag = 0;
	boolean has_tag = true;
	boolean has_run_level = true;
	int run_level = 0;
	byte[] is_wiretags = null;
	int is_wireformatversion = 0;
	String is_locale = null;

	// The connection check comes first, so a disconnected client reports that error even when the
	// arguments are also null.
	if (!connected) {
	    throw new BrokerInvalidClientException(7589, BrokerException.MINOR_INVALID_CLIENT);
	}

        // A transactional publish is refused unless the broker reports version 2 or higher.
        // Without a tx_client, any broker version is accepted.
        if (tx_client != null) {
	   if (getBrokerVersionNumber() < 2) {
               throw new BrokerIncompatibleVersionException(9598, BrokerException.MINOR_NOT_IMPLEMENTED);
            }
	}

	if (request_event == null) {
	    throw new BrokerNullParameterException(7590, BrokerException.MINOR_NULL_PARAM,
		"request_event");
	}
	if (reply_event_type_name == null) {
	    throw new BrokerNullParameterException(7591, BrokerException.MINOR_NULL_PARAM,
		"reply_event_type_name");
	}

	// lookup the information we need to stuff the response event
	String pub_id, track_id, activation, businessContext, dest_id;
	// "_env.pubId" is the only required field. It is the fallback for both the track id and the
	// destination, so a request without it is rejected as an invalid event.
	try {
	    pub_id = request_event.getStringFieldInternal("_env.pubId");
	} catch (BrokerException ex) {
	    throw new BrokerInvalidEventException(7592, BrokerException.MINOR_NOT_RECEIVED_EVENT);
	}
	// A missing track id makes the reply reuse the publisher id, so the reply still carries a
	// correlation value.
	try {
	    track_id = request_event.getStringFieldInternal("_env.trackId");
	} catch (BrokerException ex) {
	    track_id = pub_id;
	}

        try {
            activation = request_event.getStringFieldInternal("_env.activation");
        } catch (BrokerException ex) {
            activation = null;
        }

        try {
            businessContext = request_event.getStringFieldInternal("_env.businessContext");
        } catch (BrokerException ex) {
            businessContext = null;
        }

	// If the request names no "_env.replyTo", the reply goes back to the publisher itself.
	try {
	    dest_id = request_event.getStringFieldInternal("_env.replyTo");
	} catch (BrokerException ex) {
	    dest_id = pub_id;
	}
	// A request without a tag yields a reply without one. The reply never gets a tag that the
	// request did not have.
	try {
	    tag = request_event.getIntegerFieldInternal("_env.tag");
	} catch (BrokerException ex) {
	    has_tag = false;
	}

	// create the reply event
	BrokerEvent e = new BrokerEvent(this, reply_event_type_name,
	    false);
	if (has_tag) {
	    e.setFieldInternal("_env.tag", BrokerTypeDef.FIELD_TYPE_INT,
		new Integer(tag));
	}
	e.setFieldInternal("_env.trackId", BrokerTypeDef.FIELD_TYPE_STRING,
	    track_id);

        if (activation != null) {
            e.setFieldInternal("_env.activation", BrokerTypeDef.FIELD_TYPE_STRING,
                activation);
        }

        if (businessContext != null) {
            e.setFieldInternal("_env.businessContext", BrokerTypeDef.FIELD_TYPE_STRING,
                businessContext);
        }

	// A null reply is marked with -1 in both sequence fields. Batched replies always carry numbers
	// of 1 or more, or 0 for no last number.
	e.setFieldInternal("_env.appSeqn", BrokerTypeDef.FIELD_TYPE_INT,
	    new Integer(-1));
	e.setFieldInternal("_env.appLastSeqn", BrokerTypeDef.FIELD_TYPE_INT,
	    new Integer(-1));

	// Zero means "not supplied", so the event's own publish sequence number is left as it is.
	if (publish_seqn != 0)
	    e.setPublishSequenceNumber(publish_seqn);

	// send the reply event
	publishInternal(dest_id, e, tx_client);
    } catch (BrokerException ex) {
	// The method name is added to the exception before it is rethrown unchanged, so callers still
	// see the original exception type.
	ex.tag("deliverNullReplyEvent");
	throw ex;
    }
    }


    /**
     * Places an error event onto another subscriber's 
     * or publisher's queue using "_env.errorsTo" as the destination. 
     *
     * If the client is not connected to a broker, a
     * BrokerInvalidClientException will be thrown.
     *
     * @param request_event a broker Event containing the event routing data for 
     *                      where the error_event being sent should be rendezvoused
     * @param error_event the error event to send
     *
     * @exception BrokerException BrokerException will be thrown on
     *      any error 
     */
    public void deliverErrorReplyEvent(BrokerEvent request_event, BrokerEvent error_event) 
         throws BrokerException
    {
        deliverErrorReplyEvent(request_event, error_event, null);
    }


    /**
     * Internal support for a transaction to deliver error reply events.
     *
     */
    protected void deliverErrorReplyEvent(BrokerEvent request_event, BrokerEvent error_event,
                                 BrokerTransactionalClient tx_client) throws BrokerException
    {
    try {
	int tag = 0;
	boolean has_tag = true;

	if (!connected) {
	    throw new BrokerInvalidClientException(7795, BrokerException.MINOR_INVALID_CLIENT);
	}

        if (tx_client != null) {
	   if (getBrokerVersionNumber() < 2) {
               throw new BrokerIncompatibleVersionException(9599, BrokerException.MINOR_NOT_IMPLEMENTED);
            }
	}

	if (request_event == null) {
	    throw new BrokerNullParameterException(7796, BrokerException.MINOR_NULL_PARAM,
		"request_event");
	}
	if (error_event == null) {
	    throw new BrokerNullParameterException(7797, BrokerException.MINOR_NULL_PARAM,
		"error_event");
	}

	// lookup the information we need to stuff the response event
	String pub_id;
	String track_id;
	String activation;
	String businessContext;
	String dest_id;

	try {
	    pub_id = request_event.getStringFieldInternal("_env.pubId");
	} catch (BrokerException ex) {
	    throw new BrokerInvalidEventException(7798, BrokerException.MINOR_NOT_RECEIVED_EVENT);
	}

	try {
	    track_id = request_event.getStringFieldInternal("_env.trackId");
	} catch (BrokerException ex) {
	    track_id = pub_id;
	}

        try {
            activation = request_event.getStringFieldInternal("_env.activation");
        } catch (BrokerException ex) {
            activation = null;
        }

        try {
            businessContext = request_event.getStringFieldInternal("_env.businessContext");
        } catch (BrokerException ex) {
            businessContext = null;
        }

	// Error replies are routed by "_env.errorsTo" rather than "_env.replyTo". They still fall back
	// to the publisher id.
	try {
	    dest_id = request_event.getStringFieldInternal("_env.errorsTo");
	} catch (BrokerException ex) {
	    dest_id = pub_id;
	}

	try {
	    tag = request_event.getIntegerFieldInternal("_env.tag");
	} catch (BrokerException ex) {
	    has_tag = false;
	}

	// create the reply event
	error_event = error_event.cloneAsPacked();

	// Stamping applies to the packed copy made above, so the caller's error_event is left as
	// passed. Unlike replies, no appSeqn or appLastSeqn fields are set here.
	if (has_tag) {
	    error_event.setFieldInternal("_env.tag", BrokerTypeDef.FIELD_TYPE_INT,
		new Integer(tag));
	}
	error_event.setFieldInternal("_env.trackId", BrokerTypeDef.FIELD_TYPE_STRING,
	    track_id);

        if (activation != null) {
            error_event.setFieldInternal("_env.activation", BrokerTypeDef.FIELD_TYPE_STRING,
                activation);
        }


        if (businessContext != null) {
            error_event.setFieldInternal("_env.businessContext", BrokerTypeDef.FIELD_TYPE_STRING,
                businessContext);
        }


	publishInternal(dest_id, error_event, tx_client);

    } catch (BrokerException ex) {
	ex.tag("deliverErrorReplyEvent");
	throw ex;
    }
    }
    
    
    /**
     * Sends a response to the sender of a BrokerEvent using the routing 
     * hints within the inbound event as the response destination. 
     *
     * If the client is not connected to a broker, a
     * BrokerInvalidClientException will be thrown.
     *
     * @param request_event a broker Event containing the event routing data for 
     *                      where the reply being sent should be rendezvoused
     * @param reply the reply event to send
     *
     * @exception BrokerException BrokerException will be thrown on
     *      any error 
     */
    public void deliverReplyEvent(BrokerEvent request_event,
		BrokerEvent reply) throws BrokerException
    {
        deliverReplyEvent(request_event, reply, null);
    }


    /**
     * Internal support for a transaction to deliver reply events.
     *
     */
    protected void deliverReplyEvent(BrokerEvent request_event,
                BrokerEvent reply, BrokerTransactionalClient tx_client) 
                   throws BrokerException
    {
    try {
	// A single reply is sent as a one-event batch with flag 5. It therefore carries appSeqn 1 and
	// appLastSeqn 1, marking it as a complete set of one.
	BrokerEvent[] events = new BrokerEvent[1];
	events[0] = reply;
	deliverReplyEventsInternal(request_event, events, REPLY_FLAG_START_AND_END, 0,tx_client);
    } catch (BrokerException ex) {
	ex.tag("deliverReplyEvent");
	throw ex;
    }
    }

    // This call sends all event in ONE multi publication batch.
    /**
     * Sends multiple responses to the sender of a BrokerEvent using the same
     * correlation IDs from the original request BrokerEvent. 
     *
     * If the client is not connected to a broker, a BrokerInvalidClientException will be thrown.
     *
     * If events array is <code>null</code> or contains any <code>null</code> 
     * elements, a BrokerNullParameterException will be thrown.
     *
     * @param request_event a broker Event containing the event routing data for 
     *                      where the reply being sent should be rendezvoused
     * @param events an array of reply events to send
     * @throws BrokerException BrokerException will be thrown on
     *      any error 
     */
    public void deliverReplyEvents(BrokerEvent request_event,
		BrokerEvent[] events) throws BrokerException
    {
    try {
	// Flag 5 with token 0 numbers the whole array as one complete set from 1 to events.length. The
	// token is ignored for this flag.
	deliverReplyEventsInternal(request_event, events, REPLY_FLAG_START_AND_END, 0);
    } catch (BrokerException ex) {
	ex.tag("deliverReplyEvents");
	throw ex;
    }
    }

    /**
     * Support for a transaction to deliver reply events.
     *
     */
    public void deliverReplyEvents(BrokerEvent request_event,
		BrokerEvent[] events,
                BrokerTransactionalClient tx_client) throws BrokerException
    {
    try {
	deliverReplyEventsInternal(request_event, events, REPLY_FLAG_START_AND_END, 0, tx_client);
    } catch (BrokerException ex) {
	ex.tag("deliverReplyEvents");
	throw ex;
    }
    }


    // This call sends all event in ONE multi publication batch.
    /**
     * Sends multiple responses to the sender of a BrokerEvent, using the
     * given behavior for the sequence numbers of the batch.
     *
     * @param request_event  the event to correlate with, must not be <code>null</code>
     * @param events an array of events to send, must not be <code>null</code> and 
     *               contain no null elements
     * @param flag controls how the sequence numbers are assigned:
     *     <ul>
     *        <li>1: the batch is numbered from 1, with no last sequence number.
     *        <li>2: the batch is numbered from <code>token</code>, with no last sequence number.
     *        <li>4: the batch is numbered from <code>token</code>, and the last
     *               sequence number is that of the last event of the batch.
     *        <li>5: the batch is numbered from 1, and the last sequence number
     *               is the number of events.
     *     </ul>
     *     Any other value results in a BrokerOutOfRangeException.
     *
     * @param token  the sequence number to continue from, see <code>return</code> value.
     * @return  the sequence number following the last event sent, or <code>token</code>
     *    if <code>events</code> is empty.
     *
     * @throws BrokerException <code>BrokerException</code> will be thrown on any error
     */
    public int deliverPartialReplyEvents(BrokerEvent request_event,
		BrokerEvent[] events, int flag, int token) throws BrokerException
    {
    try {
	// The returned value is the token for the next call. With flag 2 or 4, passing it back
	// continues the numbering across calls.
	return deliverReplyEventsInternal(request_event, events, flag, token);
    } catch (BrokerException ex) {
	ex.tag("deliverPartialReplyEvents");
	throw ex;
    }
    }

    /**
     * Internal support for a transaction to deliver multiple replyEvents.
     *
     */
    protected int deliverPartialReplyEvents(BrokerEvent request_event,
		BrokerEvent[] events, int flag, int token,
                BrokerTransactionalClient tx_client) throws BrokerException
    {
    try {
	return deliverReplyEventsInternal(request_event, events, flag, token, tx_client);
    } catch (BrokerException ex) {
	ex.tag("deliverPartialReplyEvents");
	throw ex;
    }
    }


    int deliverReplyEventsInternal(BrokerEvent request_event,
		BrokerEvent[] events,
                int flag, 
                int token) throws BrokerException
    {
        return deliverReplyEventsInternal(request_event, events, flag, token, null);
    }


    /**
     * All argument checks and request lookups finish before anything is stamped or published, so a
     * rejected call sends nothing. Accepted flags are 1, 2, 4 and 5.
     */
    int deliverReplyEventsInternal(BrokerEvent request_event,
		BrokerEvent[] events,
                int flag, 
                int token,
                BrokerTransactionalClient tx_client) throws BrokerException
    {
	int tag = 0;
	int app_seqn = 0;
	int app_last_seqn = 0;
	boolean has_tag = true;

	if (!connected) {
	    throw new BrokerInvalidClientException(7594, BrokerException.MINOR_INVALID_CLIENT);
	}

        if (tx_client != null) {
	   if (getBrokerVersionNumber() < 2) {
               throw new BrokerIncompatibleVersionException(9600, BrokerException.MINOR_NOT_IMPLEMENTED);
            }
	}

	if (request_event == null) {
	    throw new BrokerNullParameterException(7595, BrokerException.MINOR_NULL_PARAM,
		"request_event");
	}
	if (events == null) {
	    throw new BrokerNullParameterException(7596, BrokerException.MINOR_NULL_PARAM,
		"events");
	}

	// valid flags are 1, 2, 4 and 5
	if (flag < 1 || flag > 5 || flag == 3) {
	    throw new BrokerOutOfRangeException(7597, BrokerException.MINOR_INVALID_FLAG_VALUE);
	}

        // An empty array returns the token unchanged without reading request_event fields or
        // publishing. Request fields are not checked for an empty batch.
        if (events.length == 0)
           return token;

        //
        // Check args and get information
        //
	for (int i=0; i < events.length; i++) {
	    // Every element is checked before any is cloned, so a null anywhere in the array means no
	    // event is modified or sent.
	    if (events[i] == null) {
		throw new BrokerNullParameterException(7598, BrokerException.MINOR_NULL_PARAM,
		    "events[?]");
	    }
	}

	// lookup the information we need to stuff the response event
	String pub_id, track_id, activation, businessContext, dest_id;
	try {
	    pub_id = request_event.getStringFieldInternal("_env.pubId");
	} catch (BrokerException ex) {
	    throw new BrokerInvalidEventException(7599, BrokerException.MINOR_NOT_RECEIVED_EVENT);
	}
	try {
	    track_id = request_event.getStringFieldInternal("_env.trackId");
	} catch (BrokerException ex) {
	    track_id = pub_id;
	}

        try {
            activation = request_event.getStringFieldInternal("_env.activation");
        } catch (BrokerException ex) {
            activation = null;
        }

        try {
            businessContext = request_event.getStringFieldInternal("_env.businessContext");
        } catch (BrokerException ex) {
            businessContext = null;
        }

	try {
	    dest_id = request_event.getStringFieldInternal("_env.replyTo");
            // Here an empty "_env.replyTo" is treated like a missing one and the batch goes to the
            // publisher.
            if("".equals(dest_id)){
                dest_id = pub_id;
            }
	} catch (BrokerException ex) {
	    dest_id = pub_id;
	}
	try {
	    tag = request_event.getIntegerFieldInternal("_env.tag");
	} catch (BrokerException ex) {
	    has_tag = false;
	}

        //
        // get initial token
        //
        if (flag == REPLY_FLAG_START) {
	    // Flag 1 numbers from 1 and sets appLastSeqn to 0, meaning the end of the set is not yet
	    // known.
	    app_seqn = 1;
            app_last_seqn = 0;
        } else if (flag == REPLY_FLAG_END) {
            app_seqn = token;
            // Flag 4 marks this batch as the end of the set. With token 10 and three events, the
            // events get 10, 11 and 12, each with appLastSeqn 12.
            app_last_seqn = token + events.length - 1;
        } else if (flag == REPLY_FLAG_CONTINUE) {
            // Flag 2 continues from the caller's token, with appLastSeqn 0 because more events may
            // follow.
            app_seqn = token;
            app_last_seqn = 0;
        } else if (flag == REPLY_FLAG_START_AND_END) {
	    app_seqn = 1;
	    // Flag 5 sends a whole set. With three events, the events get 1, 2 and 3, each with
	    // appLastSeqn 3.
	    app_last_seqn = events.length ;
        }

        //
        // Adjust events and send
        //
	for (int i=0; i < events.length; i++) {
	    // copy each event before stamping the reply fields
	    events[i] = events[i].cloneAsPacked();


	    // The packed copy has replaced the caller's array slot, so after the call the array holds
	    // the stamped copies rather than the objects passed in.
	    if (has_tag) {
                // use same tag
		events[i].setFieldInternal("_env.tag", BrokerTypeDef.FIELD_TYPE_INT,
		    new Integer(tag));
	    }
	    events[i].setFieldInternal("_env.trackId", BrokerTypeDef.FIELD_TYPE_STRING,
		track_id);

            if (activation != null) {
                events[i].setFieldInternal("_env.activation", BrokerTypeDef.FIELD_TYPE_STRING,
                    activation);
            }

            if (businessContext != null) {
                events[i].setFieldInternal("_env.businessContext", BrokerTypeDef.FIELD_TYPE_STRING,
                    businessContext);
            }

	    events[i].setFieldInternal("_env.appSeqn", BrokerTypeDef.FIELD_TYPE_INT,
		new Integer(app_seqn));
	    events[i].setFieldInternal("_env.appLastSeqn", BrokerTypeDef.FIELD_TYPE_INT,
		new Integer(app_last_seqn));

            // Incrementing after stamping gives consecutive numbers. After the loop, app_seqn is
            // one past the last number used.
            app_seqn++;
        }

	// The whole batch goes out in one multiPubInternal call, and only after every event is
	// stamped.
	multiPubInternal(dest_id, events, 0, null, tx_client);
	// Returns the next number to use, for example 13 after 10, 11 and 12 with flag 4, or 4 after a
	// three-event flag 5 batch.
	return app_seqn;
    }


    /**
     * Publishes an Adapter::beginTransaction event for the given transaction.
     *
     * @return the tag of the published event if an acknowledgement is
     *      requested, otherwise 0
     *
     * @exception BrokerException BrokerException will be thrown on
     *      any error 
     */
    public int beginAdapterTransaction(String transaction_id,
                int required_level,
		String[] participants,
                boolean want_ack) 
        throws BrokerException
    {
    
        // beginTransaction has already tagged the exception, so it is passed through unchanged.
        try {
            return beginTransaction(transaction_id, required_level, participants, want_ack);
        } 
        catch(BrokerException ex)
        {
            throw ex;
        }
    }

    /**
     * Publishes an "Adapter::beginTransaction" event. Returns the tag placed on the event when
     * want_ack is set, and 0 otherwise.
     */
    int beginTransaction(String transaction_id,
                  int required_level,
		  String[] participants,
                  boolean want_ack) 
        throws BrokerException
    {
    try {
    
        int tag = 0;
        
        // throw an exception if not connected
        if (!connected) {
            throw new BrokerInvalidClientException(8796, BrokerException.MINOR_INVALID_CLIENT);
        }

        if (transaction_id == null) {
            throw new BrokerNullParameterException(8797, BrokerException.MINOR_NULL_PARAM,
               "transaction_id"
              );
        }
	
	 // A null participants array is allowed and just omits the field, but a null entry inside it
	 // rejects the whole call before the event is built.
	 if (participants != null){
	    for (int i=0; i < participants.length; i++){
	       if (participants[i] == null){
		  throw new BrokerNullParameterException(8963, BrokerException.MINOR_NULL_PARAM,
			  "participants[?]");
	       }
	    }
	}
	
	// create the begin transaction event
	BrokerEvent e = new BrokerEvent(this, "Adapter::beginTransaction", false); 
	
	/* required_level is optional, 0 is default, don't send it */ 
	// set args
	e.setFieldInternal("_env.transactionId", BrokerTypeDef.FIELD_TYPE_STRING,
                transaction_id);
	if (required_level != 0) {
	    e.setFieldInternal("requiredLevel", BrokerTypeDef.FIELD_TYPE_INT,
		    new Integer(required_level));
	}
	// An empty participants array is treated like null, and no sequence field is set.
	if (participants != null && participants.length > 0) {
	    e.setSequenceFieldInternal("participants", BrokerTypeDef.FIELD_TYPE_STRING,
			    0, 0, participants.length, participants);
	}  

	// The returned tag is the only way for the caller to match a later acknowledgement to this
	// event. Without want_ack, neither the tag nor "wantAck" is sent.
	if (want_ack) {                       

	    tag = makeTag();
	    
	    e.setFieldInternal("_env.tag", BrokerTypeDef.FIELD_TYPE_INT, new Integer(tag));
	    e.setFieldInternal( "wantAck", BrokerTypeDef.FIELD_TYPE_BOOLEAN, Boolean.TRUE);
	    
	}            

	// Transaction control events are published with a null destination, unlike replies, which name
	// an explicit destination id.
	publishInternal(null, e); 

        return tag;
        
    } catch (BrokerException ex) {
	ex.tag("beginTransaction");
	throw ex;
    }
    }


    /**
     * Publishes an Adapter::endTransaction event for the given transaction.
     *
     * @return the tag of the published event if an acknowledgement is
     *      requested, otherwise 0
     */
    public int endAdapterTransaction(String transaction_id, 
                int mode, 
                boolean want_ack) 
        throws BrokerException 
    {
    
        try {
            return endTransaction(transaction_id, mode, want_ack);

        } catch(BrokerException ex) {
            throw ex;
        }
    }

    int endTransaction(String transaction_id, 
        int mode, 
        boolean want_ack) 
            throws BrokerException
    {
    try {
    
        int tag = 0;
        
        // throw an exception if not connected
        if (!connected) {
            throw new BrokerInvalidClientException(8793, BrokerException.MINOR_INVALID_CLIENT);
        }
	
        if (transaction_id == null) {
            throw new BrokerNullParameterException(8794, BrokerException.MINOR_NULL_PARAM,
               "transaction_id"
              );
        }
	
       // Only modes 1 through 3 are accepted. Any other value is rejected before the event is
       // built.
       if ((mode < TRANSACTION_MODE_MIN)||
                        (mode > TRANSACTION_MODE_MAX)) {
            throw new BrokerOutOfRangeException(8795, BrokerException.MINOR_INVALID_XACT_MODE);
        }

	
	// create the end transaction event
	BrokerEvent e = new BrokerEvent(this, "Adapter::endTransaction", false); 
	
	// set args
	e.setFieldInternal("_env.transactionId", BrokerTypeDef.FIELD_TYPE_STRING,
                transaction_id);
	e.setFieldInternal("mode", BrokerTypeDef.FIELD_TYPE_INT,
                new Integer(mode));
	
	if (want_ack) {                       

	    tag = makeTag();
	    
	    e.setFieldInternal("_env.tag", BrokerTypeDef.FIELD_TYPE_INT,
                new Integer(tag));
	    
	    e.setFieldInternal( "wantAck", BrokerTypeDef.FIELD_TYPE_BOOLEAN,
                Boolean.TRUE);
	    
	}

	publishInternal(null, e); 

	return tag;
        
    } catch(BrokerException ex) {
        
	ex.tag("endTransaction");
        
	throw ex;
        
    }
    }


    /**
     * Asks the broker for the last publish sequence number of this client.
     */
    public long getLastPublishSequenceNumber()
      throws BrokerException
    {
	// Sends a "pubseqn" request with no arguments and waits up to default_timeout for the reply.
	try
	{
            BrokerReply reply;
	    int req_id;

            // throw an exception if not connected
            if(!connected)
	        throw new BrokerInvalidClientException(7045, BrokerException.MINOR_INVALID_CLIENT);

            // send "pubseqn" request
	    req_id = sendWithReconnect("pubseqn", "\n", null);

	    // get reply and return it
	    reply = getReply(conn, sess_id, req_id, default_timeout);
	    // A reply_type of 2 is success and 1 is an error reply. Any other type is handled as an
	    // out-of-sequence reply.
	    if(reply == null)
	        throw new BrokerTimeoutException(7046, BrokerException.MINOR_TIMEOUT);

	    // process reply and return
	    else if(reply.reply_type == 2)
	    {
	        // The number is read from the start of reply_string up to the end of its first numeric
	        // parameter. Anything after that is ignored.
	        int ix = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
	        return BrokerConnection.parseLongFromString(reply.reply_string, 0, ix);
	    }

	    // process error and throw exception
	    else if(reply.reply_type == 1)
	        defaultBrokerException(7525, reply);

	    // out-of-sequence reply
	    else
	        defaultBrokerException(7526, null);
	}
	catch(BrokerException ex)
	{
	    ex.tag("BrokerClient.getLastPublishSequenceNumber");
	    throw ex;
	}

	// make the compiler happy
	return 0;
    }


    /**
     * Asks the broker whether this client may subscribe to the given event type.
     */
    public boolean canSubscribe(String event_type_name)
      throws BrokerException
    {
	// The event type name is checked locally first, so a malformed name is reported without
	// contacting the broker.
	try
	{
	    BrokerReply reply;
	    int req_id;
	    boolean cansub = false;

            // throw an exception if not connected
            if(!connected)
	      throw new BrokerInvalidClientException(7047, BrokerException.MINOR_INVALID_CLIENT);

	    // throw an exception if event type is null
	    if(event_type_name == null)
	      throw new BrokerNullParameterException (7048, BrokerException.MINOR_NULL_PARAM,
		"event_type_name");

            // ensure that event type string is valid
	    else if(!BrokerPacked.isValidEventString(event_type_name))
	       throw new BrokerUnknownEventTypeException(7811, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
	    else
	    {
		req_id = sendWithReconnect("cansub", " " + event_type_name + "\n", null);
		reply = getReply(conn, sess_id, req_id, default_timeout);
	    
		if(reply == null)
		  throw new BrokerTimeoutException(7049, BrokerException.MINOR_TIMEOUT);
		else if(reply.reply_type == 2)
		{
		    // Only a successful reply beginning with "true" grants permission. A null or other
		    // string leaves the result false.
		    if(reply.reply_string != null && reply.reply_string.startsWith("true"))
		      cansub = true;
                }
		else if(reply.reply_type == 1)
		{
		  // Broker error code 108 is mapped to an unknown event type. All other error codes go to
		  // the generic handler.
		  if(reply.err_code == AWPR_ERROR_UNKNOWN)
		    throw new BrokerUnknownEventTypeException(7050, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
		  else
		    defaultBrokerException(7527, reply);
                }
		else
		  defaultBrokerException(7528, null);
             }
	    
            return(cansub);
        }
	catch(BrokerException ex)
	{
	    ex.tag("BrokerClient.canSubscribe");
	    throw ex;
	}
    }


    /**
     * Creates a subscription with id 0 for the given event type and filter.
     */
    public void newSubscription(String event_type_name, String filter)
      throws BrokerException
    {
	try
	{
            newSubscriptionInternal(0, event_type_name,  filter);
          }
	catch(BrokerException ex)
	{
	    ex.tag("BrokerClient.newSubscription");
	    throw ex;
	}
    }

    /**
     * Creates a subscription with the given id for the given event type and filter.
     */
    public void newSubscription(int sub_id, String event_type_name, String filter)
      throws BrokerException
    {
	try
	{
            newSubscriptionInternal(sub_id, event_type_name,  filter);
          }
	catch(BrokerException ex)
	{
	    ex.tag("BrokerClient.newSubscription");
	    throw ex;
	}
    }


    /**
     * Shared by every newSubscription overload. The sub_id must be 0 or greater, and the event
     * type must pass BrokerPacked.isValidEventString before any request is sent.
     */
    void newSubscriptionInternal(int sub_id, String event_type_name, String filter)
      throws BrokerException
    {

	BrokerReply reply;
	int req_id;

	// throw an exception if not connected
	if(!connected)
	  throw new BrokerInvalidClientException(7051, BrokerException.MINOR_INVALID_CLIENT);

	// throw an exception if event type is null
	else if(event_type_name == null)
	  throw new BrokerNullParameterException (7052, BrokerException.MINOR_NULL_PARAM,
		"event_type_name");

	// throw an exception if sub is out of range 
	else if(sub_id < 0)
	  throw new BrokerOutOfRangeException (7053, BrokerException.MINOR_SUB_ID_OUT_OF_RANGE);

	// ensure that event type string is valid
	else if(!BrokerPacked.isValidEventString(event_type_name))
	   throw new BrokerUnknownEventTypeException(7812, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
	else
	{
	    // A null filter is sent as an empty quoted string, so the command always has all three
	    // arguments.
	    if(filter == null)
	      filter = "";

	    // For sub_id 3 and type "A::B", the command text is " 3 A::B ", then the filter as written
	    // by appendQuoted, then a newline.
	    StringBuffer buf = new StringBuffer();

	    // create subscription command
	    buf.append(" " + sub_id + " " + event_type_name + " ");
	    appendQuoted(buf, filter);
	    buf.append("\n");

	    // send "newsubs" request
	    req_id = sendWithReconnect("newsubs", buf.toString(), null);

	    // get reply
	    reply = getReply(conn, sess_id, req_id, default_timeout);
	    // A reply_type of 2 returns without further checks. Only error replies are parsed.
	    if(reply == null)
	      throw new BrokerTimeoutException(7054, BrokerException.MINOR_TIMEOUT);

	    // process reply 
	    else if(reply.reply_type != 2)
	    {
	      // process error and throw exception
	      if(reply.reply_type == 1)
	      {
		  // get session error parameters
		  int pos = 4;
		  String errinfo = null; 

		  // Only error code 42 carries details: a quoted keyword starting at position 4 of
		  // reply_string. Any other code is reported as a protocol exception.
		  if(reply.err_code == AWPR_ERROR_INVALID_SUBSCRIPTION)
		  { 
		      int end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		      errinfo = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		      // Skips the separator after the quoted keyword, so pos points at the next parameter.
		      pos = end + 1;

		      // process error code
		      if(errinfo.equals("subexist"))
		      {
                          // the subscription already exists; nothing to do
		      }
		      else if(errinfo.equals("etunknown"))
			throw new BrokerUnknownEventTypeException (7057, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
		      else if(errinfo.equals("noperm"))
			throw new BrokerNoPermissionException (7058, BrokerException.MINOR_CANNOT_SUBSCRIBE, event_type_name);
		      else if(errinfo.equals("badfilter"))
			throw new BrokerInvalidSubscriptionException (7059, BrokerException.MINOR_BAD_SUBSCRIPTION_FILTER, filter);
		      else if(errinfo.equals("57"))
		      {
			  // Codes 57 and 59 carry a character position followed by a quoted hint. Both values
			  // are passed into the exception.
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  pos = end + 1;
			  String hint = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			  throw new BrokerInvalidSubscriptionException (8617, BrokerException.MINOR_UNKNOWN_HINT, char_pos, hint);
		      }
		      else if(errinfo.equals("59"))
		      {
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  pos = end + 1;
			  String hint = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			  throw new BrokerInvalidSubscriptionException (8618, BrokerException.MINOR_HINT_INVALID_VALUE, char_pos, hint);
		      }
		      else if(errinfo.equals("56"))
		      {
			  // Codes 56, 58, 60, 61 and 62 carry only a character position, so no hint is parsed.
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  throw new BrokerInvalidSubscriptionException (8619, BrokerException.MINOR_HINT_INVALID_CHAR, char_pos);
		      }
		      else if(errinfo.equals("58"))
		      {
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  throw new BrokerInvalidSubscriptionException (8620, BrokerException.MINOR_HINT_MISSING_VALUE, char_pos);
		      }
		      else if(errinfo.equals("60"))
		      {
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  throw new BrokerInvalidSubscriptionException (8621, BrokerException.MINOR_HINT_UNCLOSED, char_pos);
		      }
		      else if(errinfo.equals("61"))
		      {
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  throw new BrokerInvalidSubscriptionException (8622, BrokerException.MINOR_HINT_MISSING_PREFIX, char_pos);
		      }
		      else if(errinfo.equals("62"))
		      {
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  throw new BrokerInvalidSubscriptionException (8630, BrokerException.MINOR_HINT_MISSING_COMMA, char_pos);
		      }
		      else
			throw new BrokerInvalidSubscriptionException (7826, BrokerException.MINOR_UNKNOWN);
		  }
		  else
		    throw new BrokerProtocolException(7055, BrokerException.MINOR_PROTOCOL);
		}
		else
		  defaultBrokerException(7530, null);
	      }
	  }
    }

    /**
     * Creates a subscription from the id, event type and filter of the
     * given subscription.
     */
    public void newSubscription(BrokerSubscription sub)
      throws BrokerException
    {
	// The connected and null checks come before sub is dereferenced. newSubscriptionInternal
	// repeats the connected check and also checks the sub_id range.
	try
        {
            // throw an exception if not connected
	    if(!connected)
	      throw new BrokerInvalidClientException(7060, BrokerException.MINOR_INVALID_CLIENT);

            // If sub is null, throw an exception, do not return
	    else if(sub == null)
	      throw new BrokerNullParameterException (7061, BrokerException.MINOR_NULL_PARAM,
		"sub");

	    // create subscription
	    newSubscriptionInternal(sub.sub_id, sub.event_type_name, sub.filter);
        }
	catch(BrokerException ex)
	{
	    ex.tag("BrokerClient.newSubscription");
	    throw ex;
	}
    }


   public BrokerEvent getEvent(int msecs) throws BrokerException
   {
      return getEvent(msecs, null);
   }

   public void newSubscriptions(BrokerSubscription[] subs) throws BrokerException
   {
      try
      {
         int i;
         StringBuffer buf;
         String reason;

         if (!connected)
         {
            throw new BrokerInvalidClientException(7062, BrokerException.MINOR_INVALID_CLIENT);
         }

         if (subs == null)
         {
            throw new BrokerNullParameterException(7063, BrokerException.MINOR_NULL_PARAM, "subs");
         }

         // An empty array sends no request.
         if (subs.length == 0)
            return;

         buf = new StringBuffer();
         for (i = 0; i < subs.length; i++)
         {
            if (subs[i] == null)
            {
               throw new BrokerNullParameterException(7064, BrokerException.MINOR_NULL_PARAM, "subs[?]");
            }

            if (subs[i].event_type_name == null)
            {
               throw new BrokerInvalidSubscriptionException(7065, BrokerException.MINOR_INVALID_SUBSCRIPTION);
            }

            if (subs[i].sub_id < 0)
            {
               throw new BrokerOutOfRangeException(7066, BrokerException.MINOR_SUB_ID_OUT_OF_RANGE);
            }

            // Each entry has the form " id name quoted-filter". A null filter is sent as an empty
            // quoted string, so the entry layout stays fixed.
            buf.append(" " + subs[i].sub_id + " ");
            // An invalid event type name is sent as the placeholder "0bad" instead of being
            // rejected here. Every subscription keeps one entry, so the index in an error reply
            // still points at the matching element of subs.
            if (!BrokerPacked.isValidEventString(subs[i].event_type_name))
               buf.append("0bad ");
            else
               buf.append(subs[i].event_type_name + " ");
            if (subs[i].filter != null)
               BrokerClient.appendQuoted(buf, subs[i].filter);
            else
               BrokerClient.appendQuoted(buf, "");
         }

         buf.append("\n");

         int req_id = sendWithReconnect("newsubs", buf.toString(), null);

         BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
         if (reply == null)
         {
            throw new BrokerTimeoutException(7067, BrokerException.MINOR_TIMEOUT);
         }

         if (reply.reply_type != 2)
         {
            if (reply.reply_type == 1)
            {
               // The error reply holds a count, the index of the failing subscription and a reason
               int pos = 0;
               // Only error code 42 carries per-subscription detail in the reply string. Any other
               // error code goes straight to the generic handler.
               if (reply.err_code != AWPR_ERROR_INVALID_SUBSCRIPTION)
                   BrokerClient.defaultBrokerException(7531, reply);

               // The first number in the error reply is parsed only to move past it. Its value is
               // not used.
               int id_single_end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
               BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_single_end);

               pos = id_single_end + 1;
               int id_end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
               int sub_index = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end);
               pos = id_end + 1;

               // The index comes from the broker, so it is range-checked before subs[sub_index] is
               // read.
               if (sub_index < 0 || sub_index >= subs.length)
                  throw new BrokerProtocolException(7068, BrokerException.MINOR_PROTOCOL);

               int ind_single_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
               reason = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
               pos = ind_single_end + 1;

               // A duplicate subscription is not treated as an error. The method returns normally
               // and the other subscriptions stay in place.
               if (reason.equals("subexist"))
                  ;  /* just let other one succeed */
               else if (reason.equals("etunknown"))
                  throw new BrokerUnknownEventTypeException(7070, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, subs[sub_index].event_type_name);
               else if (reason.equals("noperm"))
                  throw new BrokerNoPermissionException(7071, BrokerException.MINOR_CANNOT_SUBSCRIBE, subs[sub_index].event_type_name);
               else if (reason.equals("badfilter"))
               {
                  if (subs[sub_index].filter == null)
                     throw new BrokerInvalidSubscriptionException(7072, BrokerException.MINOR_BAD_SUBSCRIPTION_FILTER, "");
                  else
                     throw new BrokerInvalidSubscriptionException(7073, BrokerException.MINOR_BAD_SUBSCRIPTION_FILTER, subs[sub_index].filter);
               }
               else if (reason.equals("57"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  pos = id_end1 + 1;
                  String qualifier = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                  throw new BrokerInvalidSubscriptionException(8623, BrokerException.MINOR_UNKNOWN_HINT, reason_code, qualifier);
               }
               else if (reason.equals("59"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  pos = id_end1 + 1;
                  String qualifier = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                  throw new BrokerInvalidSubscriptionException(8624, BrokerException.MINOR_HINT_INVALID_VALUE, reason_code, qualifier);
               }
               else if (reason.equals("56"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  throw new BrokerInvalidSubscriptionException(8625, BrokerException.MINOR_HINT_INVALID_CHAR, reason_code);
               }
               else if (reason.equals("58"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  throw new BrokerInvalidSubscriptionException(8626, BrokerException.MINOR_HINT_MISSING_VALUE, reason_code);
               }
               else if (reason.equals("60"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  throw new BrokerInvalidSubscriptionException(8627, BrokerException.MINOR_HINT_UNCLOSED, reason_code);
               }
               else if (reason.equals("61"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  throw new BrokerInvalidSubscriptionException(8628, BrokerException.MINOR_HINT_MISSING_PREFIX, reason_code);
               }
               else if (reason.equals("62"))
               {
                  int id_end1 = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int reason_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end1);
                  throw new BrokerInvalidSubscriptionException(8629, BrokerException.MINOR_HINT_MISSING_COMMA, reason_code);
               }
               else
                   BrokerClient.defaultBrokerException(7532, reply);
            }
            else
                   BrokerClient.defaultBrokerException(7533, null);
         }
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.newSubscriptions");
         throw ex;
      }
   }


   public void cancelSubscription(String event_type_name, String filter) throws BrokerException
   {
      try
      {
         cancelSubscriptionInternal(event_type_name, filter);
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.cancelSubscription");
         throw ex;
      }
   }

   void cancelSubscriptionInternal(String event_type_name, String filter) throws BrokerException
   {
      StringBuffer buf;


      if (!connected)
      {
         throw new BrokerInvalidClientException(7074, BrokerException.MINOR_INVALID_CLIENT);
      }

      if (event_type_name == null)
      {
         throw new BrokerNullParameterException(7075, BrokerException.MINOR_NULL_PARAM, "event_type_name");
      }

      // A single cancel rejects an invalid name locally. The bulk cancel instead sends the "0bad"
      // placeholder.
      if (!BrokerPacked.isValidEventString(event_type_name))
         throw new BrokerInvalidSubscriptionException(7813, BrokerException.MINOR_SUBSCRIPTION_NOT_FOUND);

      if (filter == null)
         filter = "";

      buf = new StringBuffer();
      buf.append(" " + event_type_name + " ");
      BrokerClient.appendQuoted(buf, filter);
      buf.append("\n");

      int req_id = sendWithReconnect("delsubs", buf.toString(), null);

      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

      if (reply == null)
      {
         throw new BrokerTimeoutException(7076, BrokerException.MINOR_TIMEOUT);
      }

      if (reply.reply_type != 2)
      {
         if (reply.reply_type == 1)
         {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_SUBS)
            {
               throw new BrokerInvalidSubscriptionException(7077, BrokerException.MINOR_SUBSCRIPTION_NOT_FOUND);
            }
            else
               BrokerClient.defaultBrokerException(7534, reply);
         }
         else
            BrokerClient.defaultBrokerException(7535, null);
      }
   }


   public void cancelSubscription(BrokerSubscription sub) throws BrokerException
   {
      try
      {
         if (!connected)
         {
            throw new BrokerInvalidClientException(7078, BrokerException.MINOR_INVALID_CLIENT);
         }

         if (sub == null)
         {
            throw new BrokerNullParameterException(7079, BrokerException.MINOR_NULL_PARAM, "sub");
         }

         cancelSubscriptionInternal(sub.event_type_name, sub.filter);
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.cancelSubscription");
         throw ex;
      }
   }

   public void cancelSubscriptions(BrokerSubscription[] subs) throws BrokerException
   {
      try
      {

         StringBuffer buf;
         int i;

         if (!connected)
         {
            throw new BrokerInvalidClientException(7080, BrokerException.MINOR_INVALID_CLIENT);
         }

         if (subs == null)
         {
            throw new BrokerNullParameterException(7081, BrokerException.MINOR_NULL_PARAM, "subs");
         }

         if (subs.length == 0)
            return;

         buf = new StringBuffer();
         for (i = 0; i < subs.length; i++)
         {
            if (subs[i] == null)
            {
               throw new BrokerNullParameterException(7082, BrokerException.MINOR_NULL_PARAM, "subs[?]");
            }

            if (!BrokerPacked.isValidEventString(subs[i].event_type_name))
               buf.append(" 0bad ");
            else
               buf.append(" " + subs[i].event_type_name + " ");

            if (subs[i].filter != null)
               BrokerClient.appendQuoted(buf, subs[i].filter);
            else
               BrokerClient.appendQuoted(buf, "");
         }

         buf.append("\n");

         int req_id = sendWithReconnect("delsubs", buf.toString(), null);

         BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

         if (reply == null)
         {
            throw new BrokerTimeoutException(7083, BrokerException.MINOR_TIMEOUT);
         }

         if (reply.reply_type != 2)
         {
            if (reply.reply_type == 1)
            {
               // With error 52, the number starting at offset 3 of the reply is passed into the
               // exception.
               int num_end = BrokerConnection.findNumericParamEnd(reply.reply_string, 3);
               int num = BrokerConnection.parseNumberFromString(reply.reply_string, 3, num_end);
               if (reply.err_code == AWPR_ERROR_UNKNOWN_SUBS)
               {
                  throw new BrokerInvalidSubscriptionException(7084, BrokerException.MINOR_SUBSCRIPTIONS_NOT_FOUND, num);
               }
               else
                  BrokerClient.defaultBrokerException(7536, reply);
            }
            else
               BrokerClient.defaultBrokerException(7537, null);
         }
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.cancelSubscriptions");
         throw ex;
      }
   }

   public BrokerSubscription[] getSubscriptions() throws BrokerException
   {
      try
      {
         return getSubscriptionsInternal();
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.getSubscriptions");
         throw ex;
      }
   }

   BrokerSubscription[] getSubscriptionsInternal() throws BrokerException
   {
      if (!connected)
      {
         throw new BrokerInvalidClientException(7085, BrokerException.MINOR_INVALID_CLIENT);
      }

      int req_id = sendWithReconnect("subs", "\n", null);

      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

      if (reply == null)
      {
         throw new BrokerTimeoutException(7086, BrokerException.MINOR_TIMEOUT);
      }

      if (reply.reply_type == 2)
      {
         int pos = 0;
         // The reply is a count followed, for each subscription, by a number, a quoted event type
         // name and a quoted filter. Each field is followed by a single separator.
         int num_end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
         int num = BrokerConnection.parseNumberFromString(reply.reply_string, pos, num_end);

         pos = num_end + 1;

         BrokerSubscription[] subs = new BrokerSubscription[num];

         for (int i = 0; i < num; i++)
         {
            subs[i] = new BrokerSubscription();
            {
               int id_end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
               subs[i].sub_id = BrokerConnection.parseNumberFromString(reply.reply_string, pos, id_end);
               pos = id_end + 1;
            }
            {
               int id_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
               subs[i].event_type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
               pos = id_end + 1;
            }
            {
               int id_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
               subs[i].filter = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
               pos = id_end + 1;
            }
         }

         return subs;
      }
      else if (reply.reply_type == 1)
      {
         BrokerClient.defaultBrokerException(7538, reply);
         // Reached only if defaultBrokerException returns.
         return null;
      }
      else
      {
         BrokerClient.defaultBrokerException(7539, null);
         return null;
      }
   }

   public boolean doesSubscriptionExist(String event_type_name, String filter) throws BrokerException
   {
      try
      {
         if (event_type_name == null)
         {
            throw new BrokerNullParameterException(7783, BrokerException.MINOR_NULL_PARAM, "event_type_name");
         }

         // The connection check for this method happens inside getSubscriptionsInternal.
         BrokerSubscription[] subs = getSubscriptionsInternal();

         for (int i = 0; i < subs.length; i++)
         {
            if (event_type_name.equals(subs[i].event_type_name))
               if ((subs[i].filter == null && filter == null) ||
                   (subs[i].filter != null && filter != null && subs[i].filter.equals(filter)) ||
                   (subs[i].filter != null && filter == null && subs[i].filter.length() == 0))
               {
                  return true;
               }
         }

         return false;
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.doesSubscriptionExist");
         throw ex;
      }
   }

   /**
    * Ids come from a counter guarded by this object's lock. Once it passes Integer.MAX_VALUE it
    * wraps to negative values, which newSubscriptions rejects.
    */
   public int makeSubId()
   {
      int sub_id;

      synchronized (this)
      {
         sub_id = next_sub_id;
         next_sub_id++;
      }

      return sub_id;
   }

   public int makeUniqueSubId() throws BrokerException
   {
      try
      {
         int sub_id;

         // The broker list is fetched outside the lock. next_sub_id is re-read under the lock, so
         // ids handed out by makeSubId in between are still skipped.
         BrokerSubscription[] subs = getSubscriptionsInternal();

         int i;

         synchronized (this)
         {
            // The new id is one past both this client's counter and every id the broker already
            // holds. For example, next_sub_id 5 with broker ids {2, 9} starts at 4, takes 9,
            // returns 10 and sets next_sub_id to 11.
            sub_id = next_sub_id - 1;
            for (i = 0; i < subs.length; i++)
               if (subs[i].sub_id > sub_id)
                  sub_id = subs[i].sub_id;

            sub_id++;
            next_sub_id = sub_id + 1;
         }

         return sub_id;
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.makeUniqueSubId");
         throw ex;
      }
   }

   public int makeTag()
   {
      int tag;

      synchronized (this)
      {
         tag = next_tag;
         next_tag++;
      }

      return tag;
   }

   public String makeTransactionId() throws BrokerException
   {
      try
      {
         if (!connected)
         {
            throw new BrokerInvalidClientException(8855, BrokerException.MINOR_INVALID_CLIENT);
         }
         int id;

         synchronized (this)
         {
            // The counter is bumped before it is read, so the first id is 1. The id is reserved
            // under the lock before any network call, which keeps concurrent callers distinct.
            next_xact_id++;
            id = next_xact_id;

            if (unique_xact_value != null)
               return getClientId() + ":" + unique_xact_value + ":" + id;
         }

         int req_id = sendWithReconnect("cl.getuniqueid", "\n", null);

         BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

         if (reply == null)
         {
            throw new BrokerTimeoutException(8856, BrokerException.MINOR_TIMEOUT);
         }

         if (reply.reply_type == 2)
         {
            synchronized (this)
            {
               // If two threads both fetched a unique value, the first one stored is kept. Every
               // id then shares the same middle part: clientId:value:n.
               if (unique_xact_value == null)
                  unique_xact_value = reply.reply_string;
            }
            return getClientId() + ":" + unique_xact_value + ":" + id;
         }
         else if (reply.reply_type == 1)
         {
            BrokerClient.defaultBrokerException(8857, reply);
            return null;
         }
         else
         {
            BrokerClient.defaultBrokerException(8858, null);
            return null;
         }
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.makeTransactionId");
         throw ex;
      }
   }

   public void checkForEvents(int msecs) throws BrokerException
   {
      try
      {
         if (!connected)
         {
            throw new BrokerInvalidClientException(9908, BrokerException.MINOR_INVALID_CLIENT);
         }

         if (msecs < -1)
         {
            throw new BrokerOutOfRangeException(9909, BrokerException.MINOR_MSECS_OUT_OF_RANGE);
         }

         if (getBrokerVersionNumber() < 5)
         {
            throw new BrokerIncompatibleVersionException(9918, BrokerException.MINOR_CHECKEVENTS_NOT_SUPPORTED);
         }

         synchronized (this)
         {
            // A second check is refused while one is still blocked, or while an ordinary
            // get-events request (event_req_id != 0 without pending_checkevents) is outstanding.
            if ((pending_checkevents && check_events_blocked) ||
                (!pending_checkevents && event_req_id != 0))
            {
               throw new BrokerInvalidOperationException(9910, BrokerException.MINOR_PENDING_EVENTS_REQUEST);
            }

            // A new get-events request is sent only if none is outstanding or the connection
            // dropped. After an interrupt, pending_checkevents and event_req_id are left set, so
            // the next call reuses the same request.
            if (event_req_id == 0 || !conn.isConnected())
               sendGetEvents(-1, 0, 0L, null);

            num_get_events++;
            pending_checkevents = true;
            check_events_blocked = true;
         }

         try
         {
            if (conn.hasSessionEvent(sess_id))
            {
               BrokerReply reply = conn.getSessionReply(sess_id, event_req_id);

               // Error 199 marks an interrupt. The request is kept outstanding and only the
               // blocked state is released.
               if (reply.reply_type == 1 && reply.err_code == AWPR_ERROR_INTERRUPTED)
               {
                  synchronized (this)
                  {
                     num_get_events--;
                     check_events_blocked = false;
                  }
                  throw new BrokerInterruptedException(9911, BrokerException.MINOR_INTERRUPTED);
               }
               else
               {
                  synchronized (this)
                  {
                     event_req_id = 0;
                     num_get_events--;
                     check_events_blocked = false;
                     pending_checkevents = false;
                  }
               }
               return;
            }

            // A null result means msecs ran out. The catch below releases the blocked state, and
            // event_req_id stays set for the next call.
            BrokerReply r = conn.getSessionEvent(sess_id, msecs);

            if (r == null)
            {
               throw new BrokerTimeoutException(9912, BrokerException.MINOR_TIMEOUT);
            }
            else if (r.reply_type == 1 && r.err_code == AWPR_ERROR_INTERRUPTED)
            {
               synchronized (this)
               {
                  num_get_events--;
                  check_events_blocked = false;
               }
               throw new BrokerInterruptedException(9984, BrokerException.MINOR_INTERRUPTED);
            }

            synchronized (this)
            {
               event_req_id = 0;
               num_get_events--;
               check_events_blocked = false;
               pending_checkevents = false;
            }

            return;
         }
         catch (BrokerException ex)
         {
            // A closed connection makes the session dead and drops the outstanding request id, so
            // a later call sends a fresh request.
            if (ex instanceof BrokerConnectionClosedException)
            {
               dead_session = true;
               event_req_id = 0;
               setConnectState(1);
            }
            synchronized (this)
            {
               num_get_events--;
               check_events_blocked = false;
            }
            throw ex;
         }
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.checkForEvents");
         throw ex;
      }
   }

   public void interruptCheckForEvents() throws BrokerException
   {
      boolean interrupt_needed = false;

      if (!connected)
      {
         throw new BrokerInvalidClientException(9913, BrokerException.MINOR_INVALID_CLIENT);
      }

      if (getBrokerVersionNumber() < 5)
      {
         throw new BrokerIncompatibleVersionException(9919, BrokerException.MINOR_CHECKEVENTS_NOT_SUPPORTED);
      }


      synchronized (this)
      {
         // Clearing pending_checkevents makes the next checkForEvents call start fresh. An
         // interrupt is queued only when a caller is actually blocked.
         pending_checkevents = false;
         if (interrupt_needed)
            return;
         else if (check_events_blocked)
            conn.queueInterrupt(sess_id);
      }
   }

   public void cancelCheckForEvents() throws BrokerException
   {
      try
      {
         if (!connected)
         {
            throw new BrokerInvalidClientException(9914, BrokerException.MINOR_INVALID_CLIENT);
         }

         if (getBrokerVersionNumber() < 5)
         {
            throw new BrokerIncompatibleVersionException(9920, BrokerException.MINOR_CHECKEVENTS_NOT_SUPPORTED);
         }

         synchronized (this)
         {
            if (!pending_checkevents)
               return;
         }

         // With no reply queued yet, the broker request is cancelled and a blocked caller is
         // woken. Otherwise the reply that already arrived is consumed so that it is not delivered
         // later.
         if (!conn.hasSessionEvent(sess_id))
         {
            StringBuffer buf = new StringBuffer();
            buf.append(" " + event_req_id);
            buf.append("\n");

            int req_id = sendWithReconnect("canreq", buf.toString(), null);

            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
            {
               throw new BrokerTimeoutException(9915, BrokerException.MINOR_TIMEOUT);
            }

            if (check_events_blocked)
               conn.queueInterrupt(sess_id);

            event_req_id = 0;
            pending_checkevents = false;
            check_events_blocked = false;
         }
         else
         {
            conn.getSessionReply(sess_id, event_req_id);

            synchronized (this)
            {
               event_req_id = 0;
               check_events_blocked = false;
               pending_checkevents = false;
            }
         }
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.cancelCheckForEvents");
         throw ex;
      }

   }

   public void cancelGetEvents() throws BrokerException
   {
      try {

         if (!connected)
         {
            throw new BrokerInvalidClientException(6432, BrokerException.MINOR_INVALID_CLIENT);
         }

         if (getBrokerVersionNumber() < 5)
         {
            throw new BrokerIncompatibleVersionException(6433, BrokerException.MINOR_CHECKEVENTS_NOT_SUPPORTED);
         }

         int count = conn.getSessionEventsCount(sess_id);

         if (count != 0)
         {
            BrokerReply r = null;

            long[] seqn = new long[count];

            int n = 0;

            // Drain the queued events and negatively acknowledge them
            while (conn.hasSessionEvent(sess_id))
            {
               long temp_seqn;
               r = conn.getSessionReply(sess_id, event_req_id);

               // Draining stops at a null reply or at a success reply with no data.
               if (r == null || (r.reply_type == 2 && r.data == null))
                  break;

               r.parseEvent(conn, protocol_version);

               temp_seqn = r.event.getReceiptSequenceNumber();
               if (temp_seqn > 0)
                  seqn[n++] = temp_seqn;
            }

            long[] nack_seqn = new long[n];

            System.arraycopy(seqn, 0, nack_seqn, 0, nack_seqn.length);

            // The array may be empty when no queued event had a positive sequence number.
            negativeAcknowledgeInternal(nack_seqn, 0L);

            synchronized (this)
            {
               event_req_id = 0;
            }

            return;
         }

         // With nothing queued but a request outstanding, the request is cancelled on the broker
         // and any blocked reader is woken.
         if (event_req_id != 0)
         {
            StringBuffer buf = new StringBuffer();
            buf.append(" " + event_req_id);
            buf.append("\n");

            int req_id = sendWithReconnect("canreq", buf.toString(), null);

            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
            {
               throw new BrokerTimeoutException(6434, BrokerException.MINOR_TIMEOUT);
            }

            conn.queueInterrupt(sess_id);

            event_req_id = 0;
         }
      }
      catch (BrokerException ex)
      {
         ex.tag("BrokerClient.cancelGetEvents");
         throw ex;
      }

   }



/**
 * Session-level client for one broker connection. At most one event request is open per session
 * (event_req_id), and receipts are acknowledged lazily on the following call.
 */

    protected BrokerEvent getEvent(int msecs, BrokerTransactionalClient tx_client) throws BrokerException {
        try {

            // check for valid client state
            if (!connected)
                throw (new BrokerInvalidClientException(9496, BrokerException.MINOR_INVALID_CLIENT));

            // check for valid state of broker version
            if (tx_client != null && getBrokerVersionNumber() < 2)
                throw (new BrokerIncompatibleVersionException(9601, BrokerException.MINOR_NOT_IMPLEMENTED));

            // check for valid timeout value
            if (msecs < -2)
                throw (new BrokerOutOfRangeException(9498, BrokerException.MINOR_MSECS_OUT_OF_RANGE));

            // The -2 timeout mode needs protocol version 7 or later. It also refuses to share an
            // already open request (see the check below).
            if (msecs == SYNCHRONOUS && protocol_version < 7)
                throw (new BrokerIncompatibleVersionException(6548, BrokerException.MINOR_SYNCHRONOUS_RECEIVE_NOT_SUPPORTED));

            BrokerReply r = null;

            // check if a getEvent has already been issued
            synchronized (this) {
                if (pending_checkevents || (msecs == SYNCHRONOUS && event_req_id != 0))
                    throw (new BrokerInvalidOperationException(9916, BrokerException.MINOR_PENDING_EVENTS_REQUEST));

                // send the request to retrieve this event if one is not pending
                if (event_req_id == 0 || !conn.isConnected()) {
                    // An outstanding request is reused only while the connection is up. After a
                    // reconnect a new request is sent even if event_req_id is still set, because
                    // the broker would not deliver on the old one.
                    if (msecs == SYNCHRONOUS)
                        sendGetEvents(0, 1, 0, tx_client);
                    else
                        sendGetEvents(0, 0, 0, tx_client);
                } else {
                    // acknowledge the previous event
                    if (last_unack != 0) {
                        try {
                            if (tx_client != null)
                                tx_client.acknowledgeThrough(last_unack);
                            else
                                acknowledgeThroughInternal(last_unack, 0);
                        } catch (BrokerInvalidTxException tx_ex) {
                            // ignore
                        }
                        last_unack = 0;
                        last_unack_tx = null;
                    }
                }
                // Every path after this increment decrements num_get_events exactly once, either
                // on success or in the catch below.
                num_get_events++;
            }

            try {
                // The wait runs outside the monitor, so other synchronized methods on this client
                // are not held up for the whole timeout.
                r = conn.getSessionEvent(sess_id, msecs);
                if (r == null)
                    throw (new BrokerTimeoutException(9499, BrokerException.MINOR_TIMEOUT));
                // With msecs -2, a reply of type 2 without data is not parsed, so no event is
                // built from it.
                if (msecs != SYNCHRONOUS || r.reply_type != 2 || r.data != null) {
                    r.parseEvent(conn, protocol_version);
                    r.event.setClient(this);
                }

                synchronized (this) {
                    // was this the last event?
                    if (r.count == 0)
                        event_req_id = 0;
                    else {
                        long sn = r.event.getReceiptSequenceNumber();
                        // Zero is never stored, because last_unack == 0 means nothing is waiting
                        // for acknowledgement.
                        if (sn != 0) {
                            last_unack = sn;
                            last_unack_tx = tx_client;
                        }
                    }
                    // we received the event, so we will no longer get events for this request
                    num_get_events--;
                }
                return (r.event);
            } catch (BrokerException ex) {
                // were we waiting on a message?
                if (ex instanceof BrokerConnectionClosedException) {
                    // mark ourself as disconnected
                    dead_session = true;
                    // Forces the next call to send a fresh request instead of reusing one on the
                    // closed session.
                    event_req_id = 0;
                    setConnectState(1);
                } else if (ex instanceof BrokerTxClosedException) {
                    event_req_id = 0;
                }
                // we will no longer get events for this request
                synchronized (this) {
                    num_get_events--;
                }
                throw (ex);
            }
        } catch (BrokerException ex) {
            // Adds this method's name to the exception before rethrowing.
            ex.tag("BrokerClient.getEvent");
            throw ex;
        }
    }

    public BrokerEvent[] getEvents(int max_events, int msecs) throws BrokerException {
        try {
            // seqn 0 means a reused request first acknowledges the stored last_unack.
            return (getEventsInternal(max_events, 0, msecs, null));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEvents");
            throw ex;
        }
    }

    protected BrokerEvent[] getEvents(int max_events, int msecs, BrokerTransactionalClient tx_client) throws BrokerException {
        try {
            return (getEventsInternal(max_events, 0, msecs, tx_client));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEvents");
            throw ex;
        }
    }

    public BrokerEvent[] getEvents(int max_events, long seqn, int msecs) throws BrokerException {
        try {
            return (getEventsInternal(max_events, seqn, msecs, null));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEvents");
            throw ex;
        }
    }

    public BrokerJMSEvent[] getJMSEvents(int max_events, long seqn, int msecs) throws BrokerException {
        try {
            return (getJMSEventsInternal(max_events, seqn, msecs, null));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEvents");
            throw ex;
        }
    }

    protected BrokerEvent[] getEvents(int max_events, long seqn, int msecs, BrokerTransactionalClient tx_client) throws BrokerException {
        try {
            return (getEventsInternal(max_events, seqn, msecs, tx_client));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEvents");
            throw ex;
        }
    }

    protected BrokerJMSEvent[] getJMSEvents(int max_events, long seqn, int msecs, BrokerTransactionalClient tx_client) throws BrokerException {
        try {
            return (getJMSEventsInternal(max_events, seqn, msecs, tx_client));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEvents");
            throw ex;
        }
    }

    /**
     * Browsing events is not supported by this client.
     * throws:
     * BrokerNotImplementedException - always
     */
    public BrokerEvent[] browseEvents(int from_index, int max_events, BrokerFilterDescriptor[] filters) throws BrokerException {
        // Always throws. The arguments are not examined.
        throw new BrokerNotImplementedException(6583, BrokerException.MINOR_NOT_IMPLEMENTED);
    }

    BrokerEvent[] getEventsInternal(int max_events, long seqn, int msecs, BrokerTransactionalClient tx_client) throws BrokerException {
        long recv_seqn = 0;
        BrokerReply r = null;

        // check for valid client state
        if (!connected)
            throw (new BrokerInvalidClientException(9500, BrokerException.MINOR_INVALID_CLIENT));

        // check for valid state of broker version
        if (tx_client != null && getBrokerVersionNumber() < 2)
            throw (new BrokerIncompatibleVersionException(9602, BrokerException.MINOR_NOT_IMPLEMENTED));

        // check for valid parameters
        if (max_events < 0)
            throw (new BrokerOutOfRangeException(9502, BrokerException.MINOR_INDENT_LESS_THAN_ZERO, Integer.toString(max_events)));
        // -2 is the lowest timeout accepted; see the protocol check below.
        if (msecs < -2)
            throw (new BrokerOutOfRangeException(9503, BrokerException.MINOR_MSECS_OUT_OF_RANGE));
        // -1 is the lowest sequence number accepted, and it means no acknowledgement.
        if (seqn < -1)
            throw (new BrokerOutOfRangeException(9504, BrokerException.MINOR_SUB_NEGATIVE_SEQUENCE_NUM));
        if (msecs == SYNCHRONOUS && protocol_version < 7)
            throw (new BrokerIncompatibleVersionException(6550, BrokerException.MINOR_SYNCHRONOUS_RECEIVE_NOT_SUPPORTED));

        // return a zero-length array if zero events are to be retrieved
        if (max_events == 0)
            return (new BrokerEvent[0]);

        // check if a getEvents has already been issued
        synchronized (this) {
            // getEvents is refused while a browser is open on this client.
            if (browser_open)
                throw (new BrokerInvalidOperationException(6584, BrokerException.MINOR_QUEUE_BROWSER_OPEN));

            // check if a getEvent has already been issued
            if (pending_checkevents || (msecs == SYNCHRONOUS && event_req_id != 0))
                throw (new BrokerInvalidOperationException(9917, BrokerException.MINOR_PENDING_EVENTS_REQUEST));

            // make sure we can send
            if (event_req_id == 0 || !conn.isConnected()) {
                // send the request to get some events
                if (msecs == SYNCHRONOUS)
                    sendGetEvents(max_events, 1, seqn, tx_client);
                else
                    sendGetEvents(max_events, 0, seqn, tx_client);
            } else {
                // acknowledge through the sequence if there was one
                if (seqn != -1) {
                    // special case seqn = 0 (acknowledge the last message)
                    if (seqn == 0) {
                        if (last_unack != 0) {
                            try {
                                if (tx_client != null)
                                    tx_client.acknowledgeThrough(last_unack);
                                else
                                    acknowledgeThroughInternal(last_unack, 0);
                            } catch (BrokerInvalidTxException tx_ex) {
                                // ignore
                            }
                            last_unack = 0;
                            last_unack_tx = null;
                        }
                    } else {
                        // Errors from an explicit sequence number are not caught here, unlike the
                        // seqn == 0 case.
                        if (tx_client != null)
                            tx_client.acknowledgeThrough(seqn);
                        else
                            acknowledgeThroughInternal(seqn, 0);
                    }
                }
            }
            // we will have one extra get events for this request
            num_get_events++;
        }

        // allocate space to hold the events
        BrokerEvent[] events = new BrokerEvent[max_events];
        int count = 0;
        try {
            while (count < max_events) {
                // The elapsed time is measured per wait so that the total wait stays within msecs.
                // For example, with 1000 ms and a first wait of 300 ms, the next wait gets 700 ms,
                // and the loop stops once a wait uses up all that remains.
                long time = System.currentTimeMillis();
                r = conn.getSessionEvent(sess_id, msecs);
                if (r == null) {
                    // A timeout is an error only when nothing has arrived. After at least one
                    // event, the partial batch is returned.
                    if (count == 0)
                        throw (new BrokerTimeoutException(9505, BrokerException.MINOR_TIMEOUT));
                    break;
                }
                // add the event to our array
                if (msecs != SYNCHRONOUS || r.reply_type != 2 || r.data != null) {
                    r.parseEvent(conn, protocol_version);
                    events[count] = r.event;
                    r.event.setClient(this);

                    // The highest sequence number is kept rather than the last one, so a later
                    // acknowledge-through covers every event in the batch.
                    long temp_seqn = r.event.getReceiptSequenceNumber();
                    if (temp_seqn > recv_seqn)
                        recv_seqn = temp_seqn;
                    count++;
                }

                // check whether this is the last event
                // if it is, clear the event_req_id
                if (r.count == 0) {
                    event_req_id = 0;
                    break;
                }

                // reduce the timeout value until we are at zero (done)
                if (msecs >= 0) {
                    int time_diff = (int) (System.currentTimeMillis() - time);
                    if (time_diff >= msecs)
                        break;
                    msecs -= time_diff;
                }
            }

            // copy the received events into an array of the exact size
            BrokerEvent[] e = new BrokerEvent[count];
            System.arraycopy(events, 0, e, 0, count);
            synchronized (this) {
                // did we get all our events?
                if (r == null || r.count != 0) {
                    // remember the highest sequence number for later acknowledgement
                    if (recv_seqn != 0) {
                        last_unack = recv_seqn;
                        last_unack_tx = tx_client;
                    }
                }
                // we will not be getting any more events for this request
                num_get_events--;
            }
            return (e);
        } catch (BrokerException ex) {
            // were we waiting on a message?
            if (ex instanceof BrokerConnectionClosedException) {
                // mark ourself as disconnected
                dead_session = true;
                event_req_id = 0;
                setConnectState(1);
            } else if (ex instanceof BrokerTxClosedException) {
                event_req_id = 0;
            }
            // we will not get any more events for this request
            synchronized (this) {
                num_get_events--;
            }
            throw (ex);
        }
    }

    BrokerJMSEvent[] getJMSEventsInternal(int max_events, long seqn, int msecs, BrokerTransactionalClient tx_client) throws BrokerException {
        long recv_seqn = 0;
        BrokerReply r = null;

        // check if a getEvents has already been issued
        synchronized (this) {
            if (pending_checkevents)
                throw (new BrokerInvalidOperationException(9917, BrokerException.MINOR_PENDING_EVENTS_REQUEST));

            // make sure we can send
            if (event_req_id == 0 || !conn.isConnected()) {
                // send the request to get some events
                sendGetEvents(max_events, 0, seqn, tx_client);
            } else {
                // acknowledge through the sequence if there was one
                if (seqn != -1) {
                    // special case seqn = 0 (acknowledge the last message)
                    if (seqn == 0) {
                        if (last_unack != 0) {
                            try {
                                if (tx_client != null)
                                    tx_client.acknowledgeThrough(last_unack);
                                else
                                    acknowledgeThroughInternal(last_unack, 0);
                            } catch (BrokerInvalidTxException tx_ex) {
                                // ignore
                            }
                            last_unack = 0;
                            last_unack_tx = null;
                        }
                    } else {
                        if (tx_client != null)
                            tx_client.acknowledgeThrough(seqn);
                        else
                            acknowledgeThroughInternal(seqn, 0);
                    }
                }
            }
            // we will have one extra get events for this request
            num_get_events++;
        }

        // allocate space to hold the events
        BrokerJMSEvent[] events = new BrokerJMSEvent[max_events];
        int count = 0;
        try {
            // The first event is fetched on its own, so a timeout there is an error. Later
            // timeouts in the loop just end the batch.
            long time = System.currentTimeMillis();
            r = conn.getSessionEvent(sess_id, msecs);
            if (r == null)
                throw (new BrokerTimeoutException(9505, BrokerException.MINOR_TIMEOUT));

            // add the event to our array
            r.parseJMSEvent(conn, protocol_version);
            events[count] = r.JMSevent;
            r.JMSevent.setClient(this);
            // The first event starts the maximum, and later events can only raise it.
            recv_seqn = r.JMSevent.getReceiptSequenceNumber();
            count++;

            // check whether this is the last event
            // if it is, clear the event_req_id
            if (r.count == 0) {
                event_req_id = 0;
                // Setting max_events to 1 ends the batch after this single final event, because
                // count is already 1.
                max_events = 1;
            }

            // reduce the timeout value until we are at zero (done)
            if (msecs >= 0) {
                int time_diff = (int) (System.currentTimeMillis() - time);
                // Unlike the loop below, running out of time here does not stop the batch. The
                // remaining waits use a timeout of 0, so events already queued are still
                // collected.
                if (time_diff >= msecs)
                    msecs = 0;
                else
                    msecs -= time_diff;
            }
            while (count < max_events) {
                time = System.currentTimeMillis();
                r = conn.getSessionEvent(sess_id, msecs);
                if (r == null) {
                    break;
                }
                // add the event to our array
                r.parseJMSEvent(conn, protocol_version);
                events[count] = r.JMSevent;
                r.JMSevent.setClient(this);

                long temp_seqn = r.JMSevent.getReceiptSequenceNumber();
                if (temp_seqn > recv_seqn)
                    recv_seqn = temp_seqn;
                count++;

                // check whether this is the last event
                // if it is, clear the event_req_id
                if (r.count == 0) {
                    event_req_id = 0;
                    break;
                }

                // reduce the timeout value until we are at zero (done)
                if (msecs >= 0) {
                    int time_diff = (int) (System.currentTimeMillis() - time);
                    if (time_diff >= msecs)
                        break;
                    msecs -= time_diff;
                }
            }

            // copy the received events into an array of the exact size
            BrokerJMSEvent[] e = new BrokerJMSEvent[count];
            System.arraycopy(events, 0, e, 0, count);
            synchronized (this) {
                // did we get all our events?
                if (r == null || r.count != 0) {
                    // remember the highest sequence number for later acknowledgement
                    if (recv_seqn != 0) {
                        last_unack = recv_seqn;
                        last_unack_tx = tx_client;
                    }
                }
                // we will not be getting any more events for this request
                num_get_events--;
            }
            return (e);
        } catch (BrokerException ex) {
            // were we waiting on a message?
            if (ex instanceof BrokerConnectionClosedException) {
                // mark ourself as disconnected
                dead_session = true;
                event_req_id = 0;
                setConnectState(1);
            } else if (ex instanceof BrokerTxClosedException) {
                event_req_id = 0;
            }
            // we will not get any more events for this request
            synchronized (this) {
                num_get_events--;
            }
            throw (ex);
        }
    }

    public BrokerEvent[] resendUnacknowledgedEvents(long[] seqn) throws BrokerException {
        if (getBrokerVersionNumber() < 2)
            throw (new BrokerIncompatibleVersionException(9506, BrokerException.MINOR_NOT_IMPLEMENTED));

        try {
            return (resendUnacknowledgedEventsInternal(seqn));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.resendUnacknowledgedEvents");
            throw ex;
        }
    }

    BrokerEvent[] resendUnacknowledgedEventsInternal(long[] seqn) throws BrokerException {
        BrokerReply r = null;

        // check for valid client state
        if (!connected)
            throw (new BrokerInvalidClientException(9507, BrokerException.MINOR_INVALID_CLIENT));

        // return a zero-length array if zero events are to be retrieved
        if (seqn.length == 0)
            return (new BrokerEvent[0]);

        // The resend request is sent under the monitor, like the other request senders.
        synchronized (this) {
            // send the request to get some events
            resendEvents(seqn);
        }

        // allocate space to hold the events
        BrokerEvent[] events = new BrokerEvent[seqn.length];
        int count = 0;
        try {
            // Only the first resent event waits up to default_timeout. The rest are collected for
            // at most seqn.length replies and stop at the first null reply.
            r = conn.getSessionEvent(sess_id, default_timeout);
            if (r == null)
                throw (new BrokerTimeoutException(9508, BrokerException.MINOR_TIMEOUT));
            // add the event to our array
            r.parseEvent(conn, protocol_version);
            events[count] = r.event;
            r.event.setClient(this);
            count++;

            // try to get the rest of the events
            // use timeout of -1 
            for (; count < seqn.length; count++) {
                r = conn.getSessionEvent(sess_id, -1);
                if (r == null)
                    break;
                // add the event to our array
                r.parseEvent(conn, protocol_version);
                events[count] = r.event;
                r.event.setClient(this);
            }
            // copy the received events into an array of the exact size
            BrokerEvent[] e = new BrokerEvent[count];
            System.arraycopy(events, 0, e, 0, count);
            // we will not be getting any more events for this request
            event_req_id = 0;
            return (e);
        } catch (BrokerException ex) {
            // were we waiting on a message?
            if (ex instanceof BrokerConnectionClosedException) {
                // mark ourself as disconnected
                dead_session = true;
                event_req_id = 0;
                setConnectState(1);
            }
            throw (ex);
        }
    }

    /**
     * Increments the redelivery count of a received message.
     * <p>
     * params:</p>
     * <dl>
     * <dt>seqn (in)</dt>      <dd>The sequence number of the message.</dd>
     * </dl>
     * <p>
     * throws:</p>
     * <dl>
     * <dt>BrokerIncompatibleVersionException</dt>      <dd>The broker version does not support this method.</dd>
     * <dt>BrokerInvalidClientException</dt>      <dd>The session is not connected to a broker.</dd>
     * <dt>BrokerOutOfRangeException</dt>      <dd>The sequence number is zero or negative.</dd>
     * <dt>BrokerInvalidSequenceNumberException</dt>      <dd>The broker did not accept the sequence number.</dd>
     * <dt>BrokerInvalidOperationException</dt>      <dd>The broker does not allow this operation for the message.</dd>
     * <dt>BrokerInvalidStateException</dt>      <dd>The broker reports an invalid state for this operation.</dd>
     * </dl>
     */
    public void incrementRedeliveryCount(long seqn) throws BrokerException {
        // This check sits outside the try, so its exception is not tagged with this method name.
        if (getBrokerVersionNumber() < 5)
            throw (new BrokerIncompatibleVersionException(9834, BrokerException.MINOR_REDELIVERY_COUNT_NOT_SUPPORTED));
        try {
            incrementRedeliveryCountInternal(seqn);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.incrementRedeliveryCount");
            throw ex;
        }
    }

    void incrementRedeliveryCountInternal(long seqn) throws BrokerException {
        int req_id;
        BrokerReply reply;

        try {
            // check for valid client state
            if (!connected)
                throw (new BrokerInvalidClientException(9835, BrokerException.MINOR_INVALID_CLIENT));

            // validate parameter
            if (seqn <= 0)
                throw (new BrokerOutOfRangeException(9836, BrokerException.MINOR_NEGATIVE_SEQUENCE_NUM));

            StringBuffer buf = new StringBuffer();
            // The request body is the sequence number with a leading space and a newline; for
            // example, seqn 42 gives " 42\n".
            buf.append(" " + seqn);
            buf.append("\n");

            req_id = sendWithReconnect("incrdcount", buf.toString(), null);

            reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw (new BrokerTimeoutException(9837, BrokerException.MINOR_TIMEOUT));

            // Any reply type other than 2 raises an exception. Type 1 carries an err_code that is
            // mapped to specific exceptions, and every other type gets a generic one.
            if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    // check for specific errors
                    if (reply.err_code == AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER)
                        throw (new BrokerInvalidSequenceNumberException(9838, BrokerException.MINOR_REDELIVERY_INVALID_RECEIPT_SEQN_NUMBER, seqn));
                    else if (reply.err_code == AWPR_ERROR_MANUAL_INCREMENT_OF_AUTOMATIC)
                        throw (new BrokerInvalidOperationException(9839, BrokerException.MINOR_REDELIVERY_MANUAL_INCREMENT_OF_AUTO));
                    else if (reply.err_code == AWPR_ERROR_INVALID_STATE)
                        throw (new BrokerInvalidStateException(9842, BrokerException.MINOR_REDELIVERY_COUNT_NOT_ENABLED));
                    else
                        defaultBrokerException(9840, reply);
                } else {
                    defaultBrokerException(9841, null);
                }
            }
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.incrementRedeliveryCountInternal");
            throw ex;
        }
    }

    /**
     * Negative acknowledges a single message.
     * <p>
     * params:</p>
     * <table CELLPADDING=3>
     * <tr>
     * <td VALIGN="top">seqn (in)</td>      <td VALIGN="top">The sequence number of the message.</td>
     * </tr>
     * </table>
     * <p>
     * throws:</p>
     * <table CELLPADDING=3>
     * <tr>
     * <td VALIGN="top">BrokerInvalidClientException</td>      <td VALIGN="top">The session is not connected to a broker.</td>
     * </tr>
     * <tr>
     * <td VALIGN="top">BrokerOutOfRangeException</td>      <td VALIGN="top">The sequence number is zero or negative.</td>
     * </tr>
     * <tr>
     * <td VALIGN="top">BrokerInvalidSequenceNumberException</td>      <td VALIGN="top">The broker did not accept the sequence number.</td>
     * </tr>
     * </table>
     */
    public void negativeAcknowledge(long seqn) throws BrokerException {
        try {
            // Wrapped in a one-element array, so the exception is tagged by each layer it passes
            // through.
            long[] s = new long[1];
            s[0] = seqn;
            negativeAcknowledge(s);

        } catch (BrokerException ex) {
            ex.tag("BrokerClient.negativeAcknowledge");
            throw ex;
        }
    }

    /**
     * Negative acknowledges one or more messages at one time.
     * <p>
     * params:</p>
     * <dl>
     * <dt>seqn (in)</dt>      <dd>The sequence numbers of the messages.</dd>
     * </dl>
     * <p>
     * throws:</p>
     * <dl>
     * <dt>BrokerIncompatibleVersionException</dt>      <dd>The broker version does not support this method.</dd>
     * <dt>BrokerInvalidClientException</dt>      <dd>The session is not connected to a broker.</dd>
     * <dt>BrokerOutOfRangeException</dt>      <dd>A sequence number is zero or negative.</dd>
     * <dt>BrokerInvalidSequenceNumberException</dt>      <dd>The broker did not accept a sequence number.</dd>
     * <dt>BrokerNullParameterException</dt>      <dd>The sequence number array is null.</dd>
     * </dl>
     */
    public void negativeAcknowledge(long[] seqn) throws BrokerException {
        try {
            negativeAcknowledgeInternal(seqn, 0);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.negativeAcknowledge");
            throw ex;
        }
    }

    protected void negativeAcknowledgeInternal(long[] seqn, long tx_id) throws BrokerException {
        int req_id;
        BrokerReply reply;

        try {
            // check for valid state of broker version
            if (getBrokerVersionNumber() < 5)
                throw (new BrokerIncompatibleVersionException(9855, BrokerException.MINOR_REDELIVERY_COUNT_NOT_SUPPORTED));

            // check for valid client state
            if (!connected)
                throw (new BrokerInvalidClientException(9856, BrokerException.MINOR_INVALID_CLIENT));

            // check for valid parameters
            if (seqn == null)
                throw (new BrokerNullParameterException(9857, BrokerException.MINOR_NULL_PARAM, "seqn"));
            // An empty array returns without contacting the broker.
            if (seqn.length == 0)
                return;

            // The body is " <tx_id> <count> <seqn>...\n"; for example, tx_id 0 with {5, 7} gives "
            // 0 2 5 7\n". Zero is the tx_id used by the non-transactional path.
            StringBuffer buf = new StringBuffer();
            buf.append(" " + tx_id);
            buf.append(" " + seqn.length);
            for (int a = 0; a < seqn.length; a++) {
                // Entries are checked while the body is built, so a non-positive entry throws
                // before anything is sent.
                if (seqn[a] <= 0)
                    throw (new BrokerOutOfRangeException(9858, BrokerException.MINOR_NEGATIVE_SEQUENCE_NUM));
                buf.append(" " + seqn[a]);
            }
            buf.append("\n");

            req_id = sendWithReconnect("nack", buf.toString(), null);

            reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw (new BrokerTimeoutException(9859, BrokerException.MINOR_TIMEOUT));

            if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    // check for specific errors
                    if (reply.err_code == AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER)
                        throw (new BrokerInvalidSequenceNumberException(9860, BrokerException.MINOR_NACK_INVALID_RECEIPT_SEQN_NUMBER, 0));
                    else if (reply.err_code == AWPR_ERROR_BAD_ACK)
                        throw (new BrokerInvalidSequenceNumberException(9864, BrokerException.MINOR_NACK_INVALID_RECEIPT_SEQN_NUMBER, 0));
                    else if (reply.err_code == AWPR_ERROR_DUPLICATE_RECEIPT_SEQN_NUMBER)
                        throw (new BrokerInvalidSequenceNumberException(9861, BrokerException.MINOR_NACK_DUPLICATE_RECEIPT_SEQN_NUMBER));
                    else
                        defaultBrokerException(9862, reply);
                } else {
                    defaultBrokerException(9863, null);
                }
            }
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.negativeAcknowledge");
            throw ex;
        }
    }

    /**
 * Interrupts a blocked getEvents() call on this session.
 * throws:
 * BrokerInvalidClientException - the session is not connected to a broker
 */
    public void interruptGetEvents() throws BrokerException {
        try {
            if (!connected)
                throw (new BrokerInvalidClientException(7091, BrokerException.MINOR_INVALID_CLIENT));
            // This does not take the monitor, so it can run while another thread waits in
            // getSessionEvent.
            conn.queueInterrupt(sess_id);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.interruptGetEvents");
            throw ex;
        }
    }

    /**
 * Registers a general callback object for this client.
 * params:
 * obj (in) - an object that implements the {@link COM.velderia.api.client.BrokerCallback BrokerCallback} interface
 * client_data (in) - client data to be passed back with the callback (can be null).
 * throws:
 * BrokerInvalidClientException - the session is not connected to a broker
 * BrokerNullParameterException - obj is null
 */
    public void registerCallback(BrokerCallback obj, Object client_data) throws BrokerException {
        try {
            if (!connected)
                throw (new BrokerInvalidClientException(7092, BrokerException.MINOR_INVALID_CLIENT));
            if (obj == null)
                throw (new BrokerNullParameterException(7093, BrokerException.MINOR_NULL_PARAM, "obj"));
            // callbacks_lock is static, so registration on any client serializes with all others
            // on the shared table.
            synchronized (callbacks_lock) {
                // reuse an existing general entry for this client
                for (int i = 0; i < callbacks.length; i++) {
                    // A general entry has neither a sub id nor a tag. Registering again replaces
                    // its object and data rather than adding a second entry.
                    if (callbacks[i] != null && callbacks[i].client == this && !callbacks[i].has_sub_id && !callbacks[i].has_tag) {
                        callbacks[i].obj = obj;
                        callbacks[i].client_data = client_data;
                        // Returning here skips the priming below, so priming happens only when a
                        // general entry is first added.
                        return;
                    }
                }
                // add an entry to BrokerClient.callbacks
                addCallback(this, false, -1, false, false, -1, obj, client_data);
            }

            // prime for one event when loop_mode is set
            if (loop_mode != LOOP_MODE_NONE)
                primeInternal(1, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.registerCallback");
            throw ex;
        }
    }

    public void registerCallbackForSubId(int sub_id, BrokerCallback obj, Object client_data) throws BrokerException {
        try {
            registerCallbackForSubIdInternal(sub_id, obj, client_data);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.registerCallbackForSubId");
            throw ex;
        }
    }

    void registerCallbackForSubIdInternal(int sub_id, BrokerCallback obj, Object client_data) throws BrokerException {
        if (!connected)
            throw (new BrokerInvalidClientException(7094, BrokerException.MINOR_INVALID_CLIENT));
        if (obj == null)
            throw (new BrokerNullParameterException(7095, BrokerException.MINOR_NULL_PARAM, "obj"));
        // Negative ids are rejected; -1 is what addCallback receives for "no sub id".
        if (sub_id < 0)
            throw (new BrokerOutOfRangeException(7096, BrokerException.MINOR_SUB_ID_OUT_OF_RANGE));

        synchronized (callbacks_lock) {
            // check if an entry for this sub id exists and
            // also see if there is a general callback entry
            boolean found_general = false;
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] != null && callbacks[i].client == this) {
                    if (callbacks[i].has_sub_id && callbacks[i].sub_id == sub_id) {
                        callbacks[i].obj = obj;
                        callbacks[i].client_data = client_data;
                        return;
                    } else if (!callbacks[i].has_sub_id)
                        found_general = true;
                }
            }
            // A specific callback may be added only after a general one exists for this client.
            if (!found_general)	// no general callback found
                throw (new BrokerBadStateException(7097, BrokerException.MINOR_INVALID_SPECIFIC_CALLBACK));

            // add an entry to BrokerClient.callbacks
            addCallback(this, true, sub_id, false, false, -1, obj, client_data);
        }
    }

    public void registerCallbackForTag(int tag, boolean cancel_when_done, BrokerCallback obj, Object client_data) throws BrokerException {
        try {
            registerCallbackForTagInternal(tag, cancel_when_done, obj, client_data);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.registerCallbackForTag");
            throw ex;
        }
    }

    void registerCallbackForTagInternal(int tag, boolean cancel_when_done, BrokerCallback obj, Object client_data) throws BrokerException {
        if (!connected)
            throw (new BrokerInvalidClientException(7601, BrokerException.MINOR_INVALID_CLIENT));
        if (obj == null)
            throw (new BrokerNullParameterException(7602, BrokerException.MINOR_NULL_PARAM, "obj"));

        synchronized (callbacks_lock) {
            // check if an entry for this tag exists and
            // also see if there is a general callback entry
            boolean found_general = false;
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] != null && callbacks[i].client == this) {
                    // Replacing an existing tag entry keeps its original cancel_when_done, because
                    // only obj and client_data are updated.
                    if (callbacks[i].has_tag && callbacks[i].tag == tag) {
                        callbacks[i].obj = obj;
                        callbacks[i].client_data = client_data;
                        return;
                    } else if (!callbacks[i].has_sub_id && !callbacks[i].has_tag)
                        found_general = true;
                }
            }
            if (!found_general)	// no general callback found
                throw (new BrokerBadStateException(7603, BrokerException.MINOR_INVALID_SPECIFIC_CALLBACK_TAG));

            // add an entry to BrokerClient.callbacks
            addCallback(this, false, -1, true, cancel_when_done, tag, obj, client_data);
        }
    }

    /**
 * Cancels all callback objects registered for this client.
 * throws:
 * BrokerInvalidClientException - the session is not connected to a broker
 */
    public void cancelCallbacks() throws BrokerException {
        try {
            if (!connected)
                throw (new BrokerInvalidClientException(7098, BrokerException.MINOR_INVALID_CLIENT));
            cancelCallbacksInternal();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.cancelCallbacks");
            throw ex;
        }
    }

    void cancelCallbacksInternal() {
        synchronized (callbacks_lock) {
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] != null && callbacks[i].client == this)
                    callbacks[i] = null;
            }
            // This is set under callbacks_lock, the same lock used when the table is changed.
            callback_enabled = false;
        }
    }


/**
 * BrokerClient base class for all client classes. This class handles all communication with the broker and event dispatch.
 */

    /**
     * Removes the callback method of an object.
     *
     * @param sub_id Event subscription id.
     *
     * @see BrokerCallback
     */
    public void cancelCallbackForSubId(int sub_id) throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7099, BrokerException.MINOR_INVALID_CLIENT);
            }
            // Only the first matching entry is removed, and the session id is not compared.
            synchronized (callbacks_lock) {
                for (int i = 0; i < callbacks.length; ++i) {
                    if (callbacks[i] != null) {
                        if (callbacks[i].client == this) {
                            if (callbacks[i].has_sub_id) {
                                if (callbacks[i].sub_id == sub_id) {
                                    callbacks[i] = null;
                                    break;
                                }

                            }

                        }

                    }

                }

            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.cancelCallbackForSubId");
            throw ex_e;
        }

    }

    /**
     * Removes the callback method of an object.
     *
     * @param tag Transaction tag value
     *
     * @see BrokerCallback
     */
    public void cancelCallbackForTag(int tag) throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(6149, BrokerException.MINOR_INVALID_CLIENT);
            }
            // Only the first matching entry is removed, and the session id is not compared.
            synchronized (callbacks_lock) {
                for (int i = 0; i < callbacks.length; ++i) {
                    if (callbacks[i] != null) {
                        if (callbacks[i].client == this) {
                            if (callbacks[i].has_tag) {
                                if (callbacks[i].tag == tag) {
                                    callbacks[i] = null;
                                    break;
                                }

                            }

                        }

                    }

                }

            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.cancelCallbackForTag");
            throw ex_e;
        }

    }

    /**
     * Waits for pending events on an array of <code>BrokerClient</code>s.
     *
     * @param polls Array of <code>BrokerClientPoll</code>.
     *
     * @param msecs Milliseconds before timeout. Use a value of -1 to
     *              indicate no timeout.
     */
    public static BrokerClientPoll[] poll(BrokerClientPoll[] polls, int msecs) throws BrokerException {
        if (null == polls) {
            throw new BrokerNullParameterException(9886, BrokerException.MINOR_NULL_PARAM, "polls");

        }

        if (-1 > msecs) {
            throw new BrokerOutOfRangeException(9887, BrokerException.MINOR_MSECS_OUT_OF_RANGE);
        }

        int count = 0;
        int msecsR = 0;
        msecsR = msecs;
        for (int i = 0; i < polls.length; ++i) {
            polls[i].setReady(0);

            if (!polls[i].getSuspend()) {
                if (polls[i].isRequested(1)) {
                    if (polls[i].getBrokerClient().isClientPending()) {
                        polls[i].setReady(1);
                        ++count;
                    } else {
                        // A client that was not pending is primed for one event, so the following
                        // wait can see its event arrive.
                        polls[i].getBrokerClient().primeInternal(1, null);
                    }

                }

            }

        }

        // A negative msecs blocks until an event arrives. Otherwise msecsR shrinks by the measured
        // wait time, and the loop gives up once it reaches 0 or below. For example, 500 ms
        // followed by a 320 ms wait leaves 180 ms. A msecs of 0 never waits and fails with a
        // timeout if nothing was ready on the first scan.
        while (0 == count) {
            if (0 > msecs) {
                BrokerConnection.poll(-1);
            } else if (0 < msecsR) {
                long startTime = System.currentTimeMillis();
                BrokerConnection.poll(msecsR);
                msecsR -= (int) (System.currentTimeMillis() - startTime);
            } else {
                break;
            }

            // Wakes can come from events on sessions outside polls; count stays 0 then and the
            // wait repeats.
            if (BrokerConnection.hasAnyEvent()) {

                for (int i = 0; i < polls.length; ++i) {
                    if (!polls[i].getSuspend() && polls[i].isRequested(1)) {
                        if (polls[i].getBrokerClient().isClientPending()) {
                            polls[i].setReady(1);
                            ++count;
                        }

                    }

                }

            }

        }

        if (0 == count) {
            throw new BrokerTimeoutException(9888, BrokerException.MINOR_TIMEOUT);
        }

        BrokerClientPoll[] result = new BrokerClientPoll[count];

        int j = 0;
        for (int i = 0; i < polls.length; ++i) {
            if (0 < polls[i].getReady()) {
                result[j++] = polls[i];
            }

        }

        return result;
    }

    /**
     * Receive an event and dispatch it to the corresponding callback method.
     * Note that this method is not needed if there are no callback objects
     * specified. This method will return if the timeout has passed, if an
     * error occurs, or if <code>interruptDispatch</code> is called. This
     * method does not process events for subscriptions that do not have
     * callbacks.
     *
     * @param msecs Milliseconds before timeout. Use a value of -1 to
     *              indicate no timeout.
     *
     * @see BrokerCallback
     */
    public static void dispatch(int msecs) throws BrokerException {
        try {
            if (msecs < -1) {
                throw new BrokerOutOfRangeException(7579, BrokerException.MINOR_MSECS_OUT_OF_RANGE);
            }

            synchronized (loop_lock) {
                // Rejects re-entry from the thread that is already dispatching, for example from
                // inside a callback.
                if (loop_thread == Thread.currentThread()) {
                    throw new BrokerBadStateException(8962, BrokerException.MINOR_LOOP_ALREADY_ACTIVE);
                }

                // Another thread already owns the loop. This call waits for that thread to release
                // it, then returns without dispatching anything itself.
                if (loop_mode != LOOP_MODE_NONE) {
                    try

                    {
                        if (msecs < 0) {
                            loop_lock.wait();
                        } else {
                            long start_time = System.currentTimeMillis();
                            // wait(0) would block forever, so a zero timeout waits 1 ms instead.
                            loop_lock.wait(msecs == 0 ? 1 : msecs);
                            long end_time = System.currentTimeMillis();
                            if (end_time - start_time >= msecs) {
                                throw new BrokerTimeoutException(8846, BrokerException.MINOR_TIMEOUT);
                            }

                        }

                    } catch (Exception wait_ex) {
                    }

                    return;
                }

                loop_mode = LOOP_MODE_DISPATCH;
                loop_thread = Thread.currentThread();
            }

            // The finally block always releases loop ownership and wakes waiting dispatch and
            // mainLoop threads, even when dispatchInternal throws.
            try {
                dispatchInternal(msecs);
            } finally {
                synchronized (loop_lock) {
                    loop_mode = LOOP_MODE_NONE;
                    loop_thread = null;
                    loop_lock.notifyAll();
                }

            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.dispatch");
            throw ex_e;
        }

    }

    static void dispatchInternal(int msecs) throws BrokerException {
        BrokerClient c = null;
        BrokerReply r = null;
        boolean should_ack = false;
        if (has_dead_client) {
            notifyDeadClients();
        }

        primeCBClients();
        try {
            while (true) {
                // The dispatch and threaded flags are cleared as they are consumed. The main-loop
                // flag is left set, so every thread queued in mainLoop sees it; mainLoop clears it
                // when the last waiter leaves.
                if ((LOOP_MODE_DISPATCH == loop_mode) && dispatch_interrupted) {
                    dispatch_interrupted = false;
                    throw new BrokerInterruptedException(7101, BrokerException.MINOR_INTERRUPTED);
                } else if ((LOOP_MODE_MAINLOOP == loop_mode) && mainloop_interrupted) {
                    throw new BrokerInterruptedException(7102, BrokerException.MINOR_INTERRUPTED);
                } else if ((LOOP_MODE_THREADED == loop_mode) && threaded_interrupted) {
                    threaded_interrupted = false;
                    throw new BrokerInterruptedException(7103, BrokerException.MINOR_INTERRUPTED);
                }

                try {
                    r = BrokerConnection.getAnyEventWithCallback(msecs);

                    if (r == null) {
                        throw new BrokerTimeoutException(7104, BrokerException.MINOR_TIMEOUT);
                    }

                    c = findClient(r.connection, r.sess_id);

                    // A reply for a session with no registered client is discarded without any
                    // acknowledgement.
                    if (c == null) {
                        return;
                    }

                    should_ack = c.processEvent(r);
                    break;
                } catch (BrokerBadStateException ex_e) {
                    notifyDeadClients();
                    throw ex_e;
                } catch (BrokerInterruptedException ex_e) {
                    synchronized (loop_lock) {
                        loop_lock.notifyAll();
                    }

                }

            }

            // A count of 0 ends the outstanding get-events request, so a new one is sent at once.
            // It carries the receipt sequence number as the acknowledgement, or -1 for none. A
            // receipt number of 0 means there is nothing to acknowledge.
            if (r.count == 0) {
                synchronized (c) {
                    c.event_req_id = 0;
                    if (should_ack && (r.event.getReceiptSequenceNumber() != 0)) {
                        c.sendGetEvents(0, 0, r.event.getReceiptSequenceNumber());
                    } else {
                        c.sendGetEvents(0, 0, -1);
                    }

                    c.last_unack = 0;
                    c.last_unack_tx = null;
                }

            } else if (should_ack && (r.event.getReceiptSequenceNumber() != 0)) {
                c.acknowledge(r.event.getReceiptSequenceNumber());
            }

        } catch (BrokerConnectionClosedException ex_e) {
            if (c == null || c.destroy_lock_set) {
                return;
            }

            c.dead_session = true;
            c.event_req_id = 0;
            c.setConnectState(1);
            c.cancelCallbacksInternal();
            throw ex_e;
        }

    }

    /**
     * Interrupts a <code>BrokerClient</code> blocked in the
     * <code>dispatch()</code> method.
     *
     * See Also:
     *
     * <code>dispatch</code>
     */
    public static void interruptDispatch() throws BrokerException {
        synchronized (loop_lock) {
            dispatch_interrupted = true;
            BrokerConnection.interruptGetAny();
        }

    }

    /**
     * Enters the main internal dispatch loop. This method does not return
     * until another thread calls <code>stopMainLoop</code>. Objects for which
     * this method is called must have callbacks specified for all subscriptions to
     * receive future events.
     *
     * See Also:
     *
     * <code>stopMainLoop</code>
     */
    public static void mainLoop() throws BrokerException {
        try {
            synchronized (loop_lock) {
                if (loop_thread == Thread.currentThread()) {
                    throw new BrokerBadStateException(6150, BrokerException.MINOR_LOOP_ALREADY_ACTIVE);
                }

                // waiting_mainloops counts every thread inside mainLoop, including the owner. It
                // decides when mainloop_interrupted may be cleared.
                ++waiting_mainloops;
                int old_mode;
                while (true) {
                    if (loop_mode == LOOP_MODE_NONE) {
                        loop_mode = LOOP_MODE_MAINLOOP;
                        loop_thread = Thread.currentThread();
                        break;
                    }

                    old_mode = loop_mode;
                    try {
                        loop_lock.wait();
                    } catch (Exception ex_e) {
                    }

                    // Only one main loop runs at a time. A thread that was queued behind another
                    // main loop returns once that loop ends, instead of taking over.
                    if (old_mode == LOOP_MODE_MAINLOOP && loop_mode != LOOP_MODE_MAINLOOP) {
                        --waiting_mainloops;
                        return;
                    }

                    if ((loop_mode != LOOP_MODE_MAINLOOP) && mainloop_interrupted) {
                        --waiting_mainloops;
                        if (waiting_mainloops == 0) {
                            mainloop_interrupted = false;
                        }

                        return;
                    }

                }

            }

            try {
                // This loop ends only through an exception. After each event it wakes dispatch()
                // callers blocked on loop_lock.
                while (true) {
                    dispatchInternal(-1);
                    synchronized (loop_lock) {
                        loop_lock.notifyAll();
                    }

                }

            } catch (BrokerInterruptedException ex_e) {

                synchronized (loop_lock) {
                    --waiting_mainloops;
                    if (waiting_mainloops == 0) {
                        mainloop_interrupted = false;
                    }

                    loop_mode = LOOP_MODE_NONE;
                    loop_thread = null;
                    loop_lock.notifyAll();
                }

            } catch (Throwable e) {
                synchronized (loop_lock) {
                    --waiting_mainloops;
                    if (waiting_mainloops == 0) {
                        mainloop_interrupted = false;
                    }

                    loop_mode = LOOP_MODE_NONE;
                    loop_thread = null;
                    loop_lock.notifyAll();
                }

                throw e;
            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.mainLoop");
            throw ex_e;
        }

    }

    /**
     * Tells the thread blocked in the main loop to stop.
     */
    public static void stopMainLoop() throws BrokerException {
        synchronized (loop_lock) {
            mainloop_interrupted = true;
            BrokerConnection.interruptGetAny();
        }

    }

    /**
     * Specifies whether to use threads for callbacks. Specifying <code>enable</code>
     * to be <code>true</code> creates a new thread for processing callback methods.
     *
     * <p><code>enable</code> A <code>boolean</code> value indicating whether threads
     * are used.</p>
     *
     * @param enable boolean
     *
     */
    public static void threadedCallbacks(boolean enable) throws BrokerException {
        // Disabling when already disabled, or enabling while a live callback thread exists, does
        // nothing.
        if (enable == false && !threaded) {
            return;
        }

        if (enable == true && threaded && thread != null && thread.isAlive()) {
            return;
        }

        if (enable == true) {
            synchronized (loop_lock) {
                // The null check under loop_lock keeps two concurrent callers from both starting a
                // callback thread.
                if (thread == null) {
                    threaded = true;
                    thread = new BrokerCBThread();
                    thread.setup();
                }

            }

        } else {
            // Setting threaded_interrupted makes a dispatchInternal running in mode 3 throw, so
            // the callback thread leaves its loop.
            threaded_interrupted = true;
            threaded = false;
            thread.shutdown();
            thread = null;
        }

    }

    /**
     * Matches callbacks registered for this client and its current session. A callback with
     * neither a subscription id nor a tag is the fallback; if several exist, the last one in the
     * array wins. Returns false when any handler returns false, so the caller then skips the
     * acknowledgement.
     */
    private boolean processEvent(BrokerReply reply) throws BrokerException {
        BrokerCBData fallback = null;
        BrokerCBData[] subs = null;

        int n = 0;
        boolean should_ack = true;
        int num_sub_ids = 0;
        int num_tags = 0;

        try {
            reply.parseEvent(conn, protocol_version);
        } catch (BrokerConnectionClosedException ex_e) {
            event_req_id = 0;
            throw ex_e;
        }

        reply.event.setClient(this);
        int[] sub_ids = reply.event.getSubscriptionIds();
        boolean has_tag = false;
        int tag = -1;
        // An event without an "_env.tag" field makes this lookup throw; has_tag then stays false
        // and no tag callback can match.
        try

        {
            tag = reply.event.getIntegerFieldInternal("_env.tag");
            has_tag = true;
        } catch (BrokerException ex_e) {
        }

        synchronized (callbacks_lock) {
            subs = new BrokerCBData[callbacks.length];
            for (int i = 0; i < callbacks.length; ++i) {
                if (callbacks[i] != null && callbacks[i].client == this && callbacks[i].sess_id == sess_id) {
                    if (!callbacks[i].has_sub_id && !callbacks[i].has_tag) {
                        fallback = callbacks[i];
                    } else if (callbacks[i].has_sub_id) {
                        for (int j = 0; j < sub_ids.length; ++j) {
                            if (sub_ids[j] == callbacks[i].sub_id) {
                                subs[n] = callbacks[i];
                                ++n;
                                ++num_sub_ids;
                            }

                        }

                    }

                }

            }

            // Tag callbacks are consulted only when the event carries no subscription ids. A tag
            // callback marked cancel_when_done is removed once the last reply for that tag
            // arrives.
            if (sub_ids.length == 0) {
                for (int i = 0; i < callbacks.length; ++i) {
                    if (callbacks[i] != null) {
                        if (callbacks[i].client == this) {
                            if (callbacks[i].sess_id == sess_id) {
                                if (has_tag && callbacks[i].has_tag) {
                                    if (callbacks[i].tag == tag) {
                                        subs[n] = callbacks[i];
                                        ++n;
                                        ++num_tags;
                                        if (callbacks[i].cancel_when_done) {
                                            if (reply.event.isLastReply()) {
                                                callbacks[i] = null;
                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

            }

        }

        // Handlers run after callbacks_lock is released, so user code never runs while that lock
        // is held.
        for (int i = 0; i < n; ++i) {
            boolean rc = subs[i].obj.handleBrokerEvent(this, reply.event, subs[i].client_data);
            if (!rc) {
                should_ack = false;
            }

        }

        // The fallback runs only when no tag callback matched and at least one subscription id had
        // no specific callback. For example, with ids {3, 7} and a callback for 3 only,
        // num_sub_ids is 1, which is less than 2, so the fallback also sees the event.
        if (fallback != null && num_tags == 0 && (sub_ids.length == 0 || num_sub_ids < sub_ids.length)) {
            boolean rc = fallback.obj.handleBrokerEvent(this, reply.event, fallback.client_data);
            if (!rc) {
                should_ack = false;
            }

        }

        return should_ack;
    }

    /**
     * Reads and replaces the shared callbacks array without taking callbacks_lock, so callers are
     * expected to hold it. Slots emptied by cancellation are reused first. A full array grows by
     * 5; for example, 5 full slots become 10, and the new entry goes to index 5.
     */
    private static void addCallback(BrokerClient client, boolean has_sub_id, int sub_id, boolean has_tag,
            boolean cancel_when_done, int tag, BrokerCallback obj, Object client_data) {
        int i;
        for (i = 0; i < callbacks.length; ++i) {
            if (callbacks[i] == null) {
                break;
            }

        }

        if (i >= callbacks.length) {
            BrokerCBData[] new_callbacks = new BrokerCBData[callbacks.length + 5];
            System.arraycopy(callbacks, 0, new_callbacks, 0, callbacks.length);
            callbacks = new_callbacks;
        }

        callbacks[i] = new BrokerCBData();
        callbacks[i].client = client;
        callbacks[i].conn = client.getConn();
        callbacks[i].sess_id = client.getSess();
        callbacks[i].has_sub_id = has_sub_id;
        callbacks[i].sub_id = sub_id;
        callbacks[i].has_tag = has_tag;
        callbacks[i].cancel_when_done = cancel_when_done;
        callbacks[i].tag = tag;
        callbacks[i].obj = obj;
        callbacks[i].client_data = client_data;
        client.callback_enabled = true;
    }

    /**
     * Compares each entry against the client's current connection and session, not the values
     * stored at registration.
     */
    static boolean sessionHasCallback(BrokerConnection conn, int sess_id) {
        synchronized (callbacks_lock) {
            for (int i = 0; i < callbacks.length; ++i) {
                if (callbacks[i] != null) {
                    if (callbacks[i].client.getConn() == conn) {
                        if (callbacks[i].client.getSess() == sess_id) {
                            return true;
                        }

                    }

                }

            }

        }

        return false;
    }

    /**
     * Get a boolean value indicating whether the session contains pending events that need to be received.
     */
    public boolean isClientPending() throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7705, BrokerException.MINOR_INVALID_CLIENT);
            }

            return conn.hasSessionEvent(sess_id);
        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.isClientPending");
            throw ex_e;
        }

    }

    /**
     * Get a boolean value indicating whether any connection has pending events that need to be received.
     */
    public static boolean isPending() throws BrokerException {
        return BrokerConnection.hasAnyEvent();
    }

    /**
     * Activates the client to receive one event.
     *
     */
    public void prime() throws BrokerException {
        prime(1, null);
    }

    /**
     * Activates the client to receive num events at a time.
     *
     * <code>num</code> Number of events to receive at a time.
     */
    public void prime(int num) throws BrokerException {
        prime(num, null);
    }

    /**
     * Activates the client to receive num events, sending an acknowledgement
     * with the request.
     *
     */
    public void primeWithAck(int num) throws BrokerException {
        primeWithAck(num, null);
    }

    protected void prime(int num, BrokerTransactionalClient tx_client) throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7706, BrokerException.MINOR_INVALID_CLIENT);
            }

            primeInternal(num, tx_client);
        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.prime");
            throw ex_e;
        }

    }

    protected void primeWithAck(int num, BrokerTransactionalClient tx_client) throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7706, BrokerException.MINOR_INVALID_CLIENT);
            }

            primeInternal(num, 0, tx_client);
        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.prime");
            throw ex_e;
        }

    }

    void primeInternal(int num, BrokerTransactionalClient tx_client) throws BrokerException {
        primeInternal(num, -1, tx_client);
    }

    /**
     * num below 1 is raised to 1. A new request is sent only when none is outstanding
     * (event_req_id 0) or the connection has dropped. ack -1 sends no acknowledgement, and
     * primeWithAck passes 0.
     */
    void primeInternal(int num, int ack, BrokerTransactionalClient tx_client) throws BrokerException {
        if (num < 1) {
            num = 1;
        }

        synchronized (this) {
            if (event_req_id == 0 || !conn.isConnected()) {
                sendGetEvents(num, 0, ack, tx_client);
            }

        }

    }

    /*
     * Activates all clients to receive one event.
     */
    public static void primeAllClients() throws BrokerException {
        primeAllClients(1);
    }

    /**
     * Activates all clients to receive num events at a time.
     */
    public static void primeAllClients(int num) throws BrokerException {
        try {
            BrokerClient[] c_array = null;
            int count = 0;
            // Candidates are collected under clients_lock but primed after it is released, so
            // network sends do not hold the lock. primeInternal checks the request state again
            // under the client's own lock.
            synchronized (clients_lock) {
                for (int i = 0; i < clients.length; ++i) {
                    if (clients[i] != null) {
                        if (clients[i].event_req_id == 0 || !clients[i].conn.isConnected()) {
                            if (c_array == null) {
                                c_array = new BrokerClient[clients.length];
                            }

                            c_array[count] = clients[i];
                            ++count;
                        }

                    }

                }

            }

            for (int i = 0; i < count; ++i) {
                c_array[i].primeInternal(num, null);
            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.primeAllClients");
            throw ex_e;
        }

    }

    /**
     * Acknowledges a reliable publication event received from the broker.
     *
     * @param seqn The sequence number of the published event.
     */
    public void acknowledge(long seqn) throws BrokerException {
        long[] seqns = new long[1];
        seqns[0] = seqn;
        acknowledge(seqns, 0);
    }

    /**
     * Acknowledges a reliable publication event received from the broker.
     *
     * @param seqn The sequence number of the published event.
     *
     * @param txid BrokerTransaction ID.
     */
    public void acknowledge(long seqn, long txid) throws BrokerException {
        long[] seqns = new long[1];
        seqns[0] = seqn;
        acknowledge(seqns, txid);
    }

    /**
     * Acknowledges a reliable publication event received from the broker.
     *
     * @param seqn The sequence number of the published event.
     */
    public void acknowledge(long[] seqn) throws BrokerException {
        acknowledge(seqn, 0);
    }

    /**
     * Acknowledges a reliable publication event received from the broker.
     *
     * @param seqn The sequence number array of the published events.
     *
     * @param txid BrokerTransaction ID.
     */
    public void acknowledge(long[] seqn, long txid) throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(9523, BrokerException.MINOR_INVALID_CLIENT);
            }

            // An empty array returns without contacting the broker.
            if (seqn.length == 0) {
                return;
            }

            StringBuffer buf = new StringBuffer();
            String s = null;
            // Protocol 2 and later sends " txid count seq...", for example txid 0 and {5, 9} give
            // " 0 2 5 9\n". Older brokers accept a single sequence number only.
            if (getBrokerVersionNumber() >= 2) {
                s = " " + txid;
                buf.append(s);
                s = " " + seqn.length;
                buf.append(s);
                for (int a = 0; a < seqn.length; ++a) {
                    // A zero in an array of more than one element stops the loop and sends a
                    // single acknowledgement of 0 instead; the rest of the array is not sent.
                    if ((seqn[a] == 0) && seqn.length > 1) {
                        acknowledge(0);
                        return;
                    }

                    s = " " + seqn[a];
                    buf.append(s);
                }

            } else {
                if (seqn.length > 1) {
                    throw new BrokerIncompatibleVersionException(9603, BrokerException.MINOR_NOT_IMPLEMENTED);
                }

                s = " " + seqn[0];
                buf.append(s);
            }

            s = "\n";
            buf.append(s);
            int req_id = sendWithReconnect("selack", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(9525, BrokerException.MINOR_TIMEOUT);
            }

            // Reply type 2 is success and type 1 carries an error code. Codes 430, 432 and 70 map
            // to specific exceptions; any other code goes to defaultBrokerException.
            if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    {
                        throw new BrokerInvalidTxException(6282, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                    } else if (reply.err_code == AWPR_ERROR_TX_CLOSED)
                    {
                        throw new BrokerTxClosedException(6283, BrokerException.MINOR_TRANSACTION_CLOSED);
                    } else if (reply.err_code == AWPR_ERROR_BAD_ACK)
                    {
                        throw new BrokerInvalidAcknowledgementException(9526, BrokerException.MINOR_ACK_OUT_OF_ORDER);
                    }

                    defaultBrokerException(9527, reply);
                } else {
                    defaultBrokerException(9528, null);
                }

            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.acknowledge");
            throw ex_e;
        }

    }

    /**
     * Acknowledges a reliable publication event received from the broker together with all previously received publications.
     *
     * @param seqn The sequence number of the most recently published event.
     */
    public void acknowledgeThrough(long seqn) throws BrokerException {
        try {
            acknowledgeThroughInternal(seqn, 0);
        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.acknowledgeThrough");
            throw ex_e;
        }

    }

    /**
     * Acknowledges a reliable publication event received from the broker together with all previously received publications.
     *
     * @param seqn The sequence number of the most recently published event.
     *
     * @param txid BrokerTransaction ID.
     */
    public void acknowledgeThrough(long seqn, long txid) throws BrokerException {
        try {
            acknowledgeThroughInternal(seqn, txid);
        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.acknowledgeThrough");
            throw ex_e;
        }

    }

    void acknowledgeThroughInternal(long seqn, long txid) throws BrokerException {
        if (!connected) {
            throw new BrokerInvalidClientException(7111, BrokerException.MINOR_INVALID_CLIENT);
        }

        // Zero is accepted and only negative numbers are rejected.
        if (seqn < 0) {
            throw new BrokerOutOfRangeException(7112, BrokerException.MINOR_NEGATIVE_SEQUENCE_NUM);
        }

        StringBuffer buf = new StringBuffer();
        String s = null;
        // The order here is sequence number and then txid, the reverse of "selack". For example,
        // seqn 12 and txid 4 give " 12 4\n".
        s = " " + seqn;
        buf.append(s);
        if (getBrokerVersionNumber() >= 2) {
            s = " " + txid;
            buf.append(s);
        }

        s = "\n";
        buf.append(s);
        int req_id = sendWithReconnect("ack", buf.toString(), null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(7113, BrokerException.MINOR_TIMEOUT);
        }

        if (reply.reply_type != 2) {
            if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                {
                    throw new BrokerInvalidTxException(9605, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                } else if (reply.err_code == AWPR_ERROR_TX_CLOSED)
                {
                    throw new BrokerTxClosedException(9606, BrokerException.MINOR_TRANSACTION_CLOSED);
                }

                defaultBrokerException(7542, reply);
            } else {
                defaultBrokerException(7543, null);
            }

        }

    }

    /**
     * Gets the number of events waiting in the connection queue.
     *
     */
    public int getQueueLength() throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7114, BrokerException.MINOR_INVALID_CLIENT);
            }

            int req_id = sendWithReconnect("qsize", "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(7115, BrokerException.MINOR_TIMEOUT);
            }

            if (reply.reply_type == 2) {
                // On success, the reply string starts with the numeric value.
                int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
                return BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
            } else if (reply.reply_type == 1) {
                defaultBrokerException(7544, reply);
            } else {
                defaultBrokerException(7545, null);
            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.getQueueLength");
            throw ex_e;
        }

        // Reached only if defaultBrokerException returns without throwing.
        return 0;
    }

    /**
     * Removes all pending events waiting in the queue.
     */
    public void clearQueue() throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7116, BrokerException.MINOR_INVALID_CLIENT);
            }

            int req_id = sendWithReconnect("clearq", "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(7117, BrokerException.MINOR_TIMEOUT);
            }

            if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    defaultBrokerException(7546, reply);
                } else {
                    defaultBrokerException(7547, null);
                }

            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.clearQueue");
            throw ex_e;
        }

    }

    /**
     * Gets the current limit on the size of the state buffer on the broker.
     */
    public int getStateShareLimit() throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7118, BrokerException.MINOR_INVALID_CLIENT);
            }

            int req_id = sendWithReconnect("getmaxshare", "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(7119, BrokerException.MINOR_TIMEOUT);
            }

            if (reply.reply_type == 2) {
                int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
                return BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
            } else if (reply.reply_type == 1) {
                defaultBrokerException(7548, reply);
            } else {
                defaultBrokerException(7549, null);
            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.getStateShareLimit");
            throw ex_e;
        }

        // Reached only if defaultBrokerException returns without throwing.
        return -1;
    }



/**
  * This class represents a broker client.
  * It encapsulates the client's connection to a broker.
  *
  * @see BrokerException
  */


    public void setStateShareLimit(int max_count) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7120, BrokerException.MINOR_INVALID_CLIENT);
            // Only -1 or a positive count is accepted; 0 and anything below -1 are rejected before
            // a request is sent.
            if ((max_count < -1) || (max_count == 0))
                throw new BrokerOutOfRangeException(7121, BrokerException.MINOR_CANNOT_SHARE_ZERO);
            // The request is a space, the count and a newline. A reply_type of 2 means success,
            // and 1 means an error that carries err_code.
            int req_id = sendWithReconnect("maxshare",
            " " + max_count + "\n", null);
            // A null reply means no answer arrived within default_timeout, which is 30 seconds.
            BrokerReply reply = getReply(conn,sess_id,req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7122, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                // Error 75 is reported as a permission failure; other codes go to the generic
                // mapping.
                if (reply.err_code == AWPR_ERROR_CLIENT_NO_SHARE)
                    throw new BrokerNoPermissionException(7123, BrokerException.MINOR_CANNOT_SET_SHARE_LIMIT);
                defaultBrokerException(7550, reply);
            } else
                defaultBrokerException(7551, null);
        } catch (BrokerException ex) {
            // The method name is added to the exception before rethrowing, and every exception
            // from the try is tagged.
            ex.tag("BrokerClient.setStateShareLimit");
            throw ex;
        }
    }

    // ********************* Access Control List commands *********************

    void requestAccessLabel(String hint) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8807, BrokerException.MINOR_INVALID_CLIENT);
            // The request is a space, the hint in quoted form, and a newline.
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, hint);
            buf.append("\n");
            int req_id = sendWithReconnect("cl.label", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8808, BrokerException.MINOR_TIMEOUT);
            else if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                // Error codes 300-304 map to specific exceptions. Codes 300 and 301 give the same
                // exception class and message code, and differ only in their first argument.
                if (reply.err_code == AWPR_ERROR_LABEL_NO_ID)
                    throw new BrokerNoPermissionException(8809, BrokerException.MINOR_LABEL_NO_ID);
                if (reply.err_code == AWPR_ERROR_LABEL_NO_ADAPTER)
                    throw new BrokerBadStateException(8810, BrokerException.MINOR_LABEL_NO_ADAPTER);
                if (reply.err_code == AWPR_ERROR_LABEL_REQUEST_TIMEOUT)
                    throw new BrokerFailureException(8811, BrokerException.MINOR_LABEL_FAILURE);
                if (reply.err_code == AWPR_ERROR_LABEL_CANNOT_SEND_REQUEST)
                    throw new BrokerFailureException(8812, BrokerException.MINOR_LABEL_FAILURE);
                if (reply.err_code == AWPR_ERROR_LABEL_ERROR_REPLY)
                    throw new BrokerFailureException(8813, BrokerException.MINOR_LABEL_ERROR_REPLY);
                defaultBrokerException(8814, reply);
            }
            else
                defaultBrokerException(8815, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.requestAccessLabel");
            throw ex;
        }
    }

    /**
     * Returns the access label as numbers parsed from the broker reply.
     */
    public short[] getAccessLabel() throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8798, BrokerException.MINOR_INVALID_CLIENT);

            int req_id = sendWithReconnect("cl.getlabel", "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8799, BrokerException.MINOR_TIMEOUT);
            else if (reply.reply_type == 2) {
                int pos = 0;
                // The reply is a count followed by that many numbers, each ended by one separator
                // character, so pos = end+1 steps past it. For "2 5 7" the result is {5, 7}.
                int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                int count =
                    BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                pos = end+1;
                short[] result = new short[count];

                for (int i=0; i<count; i++) {
                    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                    int value =
                        BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                    pos = end+1;
                    // Narrowing to short wraps values outside -32768..32767; for example, 70000
                    // becomes 4464.
                    result[i] = (short) value;
                }
                return result;
            }
            else if (reply.reply_type == 1) {
                // The error codes map the same way as in requestAccessLabel.
                if (reply.err_code == AWPR_ERROR_LABEL_NO_ID)
                    throw new BrokerNoPermissionException(8800, BrokerException.MINOR_LABEL_NO_ID);
                if (reply.err_code == AWPR_ERROR_LABEL_NO_ADAPTER)
                    throw new BrokerBadStateException(8801, BrokerException.MINOR_LABEL_NO_ADAPTER);
                if (reply.err_code == AWPR_ERROR_LABEL_REQUEST_TIMEOUT)
                    throw new BrokerFailureException(8802, BrokerException.MINOR_LABEL_FAILURE);
                if (reply.err_code == AWPR_ERROR_LABEL_CANNOT_SEND_REQUEST)
                    throw new BrokerFailureException(8803, BrokerException.MINOR_LABEL_FAILURE);
                if (reply.err_code == AWPR_ERROR_LABEL_ERROR_REPLY)
                    throw new BrokerFailureException(8804, BrokerException.MINOR_LABEL_ERROR_REPLY);
                defaultBrokerException(8805, reply);
            }
            else
                defaultBrokerException(8806, null);
            // This is needed to compile and is reached only if defaultBrokerException returns
            // instead of throwing.
            return null;
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getAccessLabel");
            throw ex;
        }
    }

    // ******************* SSL configuration related methods ******************

    /**
      * Returns the SSL encryption level of the connection to the server.
      *
      * @exception BrokerException if this client is either not connected
      * to a server, or is not using SSL to encrypt its connection.
      */

    public int getClientSSLEncryptionLevel()
        throws BrokerException
    {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8633, BrokerException.MINOR_INVALID_CLIENT);
            // Both the flag and the SSL object are checked, because conn.ssl is used afterwards
            // and must be non-null.
            if (!conn.ssl_enabled || (conn.ssl == null))
                throw new BrokerBadStateException(8634, BrokerException.MINOR_NOT_SSL_CONNECTION);
            return conn.getClientSSLEncryptionLevel();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getClientSSLEncryptionLevel");
            throw ex;
        }
    }

    /**
      * Returns the SSL certificate presented by the server to this client
      * as part of the client-server SSL connection.
      */

    public BrokerSSLCertificate getBrokerSSLCertificate()
        throws BrokerException
    {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8635, BrokerException.MINOR_INVALID_CLIENT);
            if (!conn.ssl_enabled || (conn.ssl == null))
                throw new BrokerBadStateException(8636, BrokerException.MINOR_NOT_SSL_CONNECTION);

            // This relies on the check above; without it, a connection that has ssl_enabled but no
            // ssl object would fail here.
            return new BrokerSSLCertificate(conn.ssl.client_socket.getPeerCertificate());

        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getBrokerSSLCertificate");
            throw ex;
        }
    }

    // ************************* etxxxxx management commands **************

    public String[] getScopeNames() throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7124, BrokerException.MINOR_INVALID_CLIENT);
            // "etfams" with no argument asks for every scope name.
            int req_id = sendWithReconnect("etfams", "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7125, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2)
                return parseNameList(reply.reply_string);
            else if (reply.reply_type == 1) {
                // Error 13 is the no-permission code for all name-list requests in this class.
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerNoPermissionException(7126, BrokerException.MINOR_CANNOT_GET_EVENT_TYPE_INFO, "");
                defaultBrokerException(7552, reply);
            }
            else
                defaultBrokerException(7553, null);
            return null; // impossible but required
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getScopeNames");
            throw ex;
        }
    }

    public String[] getEventTypeNames()
        throws BrokerException
    {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7127, BrokerException.MINOR_INVALID_CLIENT);
            // The no-argument form sends no scope; the scoped overload sends one after a space.
            int req_id = sendWithReconnect("etnames", "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7128, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2)
                return parseNameList(reply.reply_string);
            else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerNoPermissionException(7129, BrokerException.MINOR_CANNOT_GET_EVENT_TYPE_INFO, "");
                defaultBrokerException(7554, reply);
            }
            else
                defaultBrokerException(7555, null);
            return null; // impossible but required
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEventTypeNames");
            throw ex;
        }
    }

    /**
     * Returns type names within one scope. An empty scope_name is treated as the default scope.
     */
    public String[] getEventTypeNames(String scope_name)
        throws BrokerException
    {
        try {
            // The internal variant does not tag, so the exception names only the public entry
            // point, or the caller that tags it, such as getCanPublishTypeDefs.
            return getEventTypeNamesInternal(scope_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEventTypeNames");
            throw ex;
        }
    }

    String[] getEventTypeNamesInternal(String scope_name)
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(7130, BrokerException.MINOR_INVALID_CLIENT);
        // Null is rejected here, but an empty string is accepted and rewritten below.
        if (scope_name == null)
            throw new BrokerNullParameterException(7131, BrokerException.MINOR_NULL_PARAM, "scope_name");
        if (scope_name.equals(""))
            scope_name = "{}";  // same as the default scope
        else if (!BrokerPacked.isValidEventString(scope_name))
            throw new BrokerUnknownEventTypeException(7814, BrokerException.MINOR_UNKNOWN_SCOPE_NAME, scope_name);
        // The scope name is sent unquoted after a single space, which is why it must pass
        // isValidEventString or be "{}". The empty-string case skips that check.
        int req_id = sendWithReconnect("etnames", " " + scope_name + "\n", null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(7132, BrokerException.MINOR_TIMEOUT);
        if (reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                throw new BrokerNoPermissionException(7133, BrokerException.MINOR_CANNOT_GET_EVENT_TYPE_INFO, "");
            // Error 108 is reported as an unknown event type that names the scope, not a type.
            if (reply.err_code == AWPR_ERROR_UNKNOWN)
                throw new BrokerUnknownEventTypeException(7134, BrokerException.MINOR_UNKNOWN_SCOPE_NAME, scope_name);
            defaultBrokerException(7556, reply);
        }
        else
            defaultBrokerException(7557, null);
        return null; // impossible but required
    }

    public String[] getCanPublishNames()
        throws BrokerException
    {
        try {
            return getCanPublishNamesInternal();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getCanPublishNames");
            throw ex;
        }
    }

    String[] getCanPublishNamesInternal()
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(7135, BrokerException.MINOR_INVALID_CLIENT);
        int req_id = sendWithReconnect("etcanpub", "\n", null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(7136, BrokerException.MINOR_TIMEOUT);
        if (reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                throw new BrokerNoPermissionException(7137, BrokerException.MINOR_CANNOT_GET_EVENT_TYPE_INFO, "");
            defaultBrokerException(7558, reply);
        }
        else
            defaultBrokerException(7559, null);
        return null; // impossible but required
    }

    public String[] getCanSubscribeNames()
        throws BrokerException
    {
        try {
            return getCanSubscribeNamesInternal();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getCanSubscribeNames");
            throw ex;
        }
    }

    String[] getCanSubscribeNamesInternal()
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(7138, BrokerException.MINOR_INVALID_CLIENT);
        int req_id = sendWithReconnect("etcansub", "\n", null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(7139, BrokerException.MINOR_TIMEOUT);
        if (reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                throw new BrokerNoPermissionException(7140, BrokerException.MINOR_CANNOT_GET_EVENT_TYPE_INFO, "");
            defaultBrokerException(7560, reply);
        }
        else
            defaultBrokerException(7561, null);
        return null; // impossible but required
    }

    public String[] getLogPublishNames()
        throws BrokerException
    {
        try {
            return getLogPublishNamesInternal();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getLogPublishNames");
            throw ex;
        }
    }

    String[] getLogPublishNamesInternal()
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(9668, BrokerException.MINOR_INVALID_CLIENT);
        // The log publish list requires broker version 3 or later; an older broker gets no
        // request.
        if (getBrokerVersionNumber() < 3)
            throw new BrokerIncompatibleVersionException(9669, BrokerException.MINOR_NOT_IMPLEMENTED);
        int req_id = sendWithReconnect("etlogpub", "\n", null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(9670, BrokerException.MINOR_TIMEOUT);
        if (reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                throw new BrokerNoPermissionException(9671, BrokerException.MINOR_CANNOT_GET_EVENT_TYPE_INFO, "");
            defaultBrokerException(9672, reply);
        }
        else
            defaultBrokerException(9673, null);
        return null; // impossible but required
    }

    public String[] getLogAcknowledgeNames()
        throws BrokerException
    {
        try {
            return getLogAcknowledgeNamesInternal();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getLogAcknowledgeNames");
            throw ex;
        }
    }

    String[] getLogAcknowledgeNamesInternal()
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(9674, BrokerException.MINOR_INVALID_CLIENT);
        // This has the same version-3 requirement as getLogPublishNamesInternal.
        if (getBrokerVersionNumber() < 3)
            throw new BrokerIncompatibleVersionException(9675, BrokerException.MINOR_NOT_IMPLEMENTED);
        int req_id = sendWithReconnect("etlogack", "\n", null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(9676, BrokerException.MINOR_TIMEOUT);
        if (reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                throw new BrokerNoPermissionException(9677, BrokerException.MINOR_CANNOT_GET_EVENT_TYPE_INFO, "");
            defaultBrokerException(9678, reply);
        }
        else
            defaultBrokerException(9679, null);
        return null; // impossible but required
    }

    public boolean getEventLogging()
        throws BrokerException
    {
        // These checks are outside the try, so their exceptions are thrown without a tag.
        if (!connected)
            throw new BrokerInvalidClientException(9662,BrokerException.MINOR_INVALID_CLIENT);
        // Event logging state requires broker version 2 or later.
        if (getBrokerVersionNumber() < 2)
            throw new BrokerIncompatibleVersionException(9663,BrokerException.MINOR_NOT_IMPLEMENTED);
        try {
            int req_id = sendWithReconnect("el.getenabled",  "\n", null);
            BrokerReply reply = conn.getReply(sess_id,req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9664,BrokerException.MINOR_TIMEOUT);
            // A null reply string, or one not starting with "1", reads as logging disabled.
            if (reply.reply_type == 2)  // parse reply
            {
                // This uses the 1st character of reply string
                if ((reply.reply_string != null) && reply.reply_string.startsWith("1"))
                    return true; // logging enabled
                else
                    return false; // logging disabled
            }
            else if (reply.reply_type == 1)
            {
                // Error 12 is reported as a broker failure.
                if (reply.err_code == AWPR_ERROR_NO_MEMORY)
                    throw new BrokerFailureException(9665,BrokerException.MINOR_BROKER_OUT_OF_MEMORY);
                defaultBrokerException(9666, reply);
            }
            else
                defaultBrokerException(9667, null);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.getEventLoggingState");
            throw ex;
        }
        // This is reached only if defaultBrokerException returns instead of throwing.
        return false;
    }


    /**
     * Looks in the client's type cache first, and asks the broker only on a miss or a cache error.
     */
    @Deprecated
    public BrokerTypeDef getEventTypeDef(String event_type_name)
        throws BrokerException
    {
        try {
            return getEventTypeDefInternal(event_type_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEventTypeDef");
            throw ex;
        }
    }

    BrokerTypeDef getEventTypeDefInternal(String event_type_name)
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(7141, BrokerException.MINOR_INVALID_CLIENT);
        if (event_type_name == null)
            throw new BrokerNullParameterException(7142, BrokerException.MINOR_NULL_PARAM, "event_type_name");
        // ask broker (or cache) for this type
        try {
            // A cache error counts the same as a cache miss. Either way the definition is fetched
            // from the broker.
            BrokerTypeDef val = BrokerTypeCache.getTypeCache(this).getTypeDef(event_type_name);
            if (val != null)
                return val;
        } catch (BrokerException ex) {
            ; // skip; just get it from broker instead
        }
        String[] st = new String[1];
        st[0] = event_type_name;
        // want_errs is true, so an unknown type or missing permission throws instead of giving
        // null.
        BrokerTypeDef[] defs = getEventTypeDefsInternal(st, true);
        // This can still be null if the broker reply does not list this name.
        return defs[0];
    }

    @Deprecated
    public BrokerTypeDef[] getEventTypeDefs(String[] event_type_names)
        throws BrokerException
    {
        try {
            return getEventTypeDefsInternal(event_type_names, false);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEventTypeDefs");
            throw ex;
        }
    }



    /**
     * Returns one definition per requested name, in the same order. Entries can be null when
     * want_errs is false or the broker omits a name.
     */
    BrokerTypeDef[] getEventTypeDefsInternal(String[] event_type_names,
                                             boolean want_errs)
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(7143, BrokerException.MINOR_INVALID_CLIENT);
        if (event_type_names == null)
            throw new BrokerNullParameterException(7144, BrokerException.MINOR_NULL_PARAM, "event_type_names");
        int i;
        // Every element is checked for null before any cache or broker access. The message does
        // not say which index failed.
        for (i=0; i<event_type_names.length; i++)
            if (event_type_names[i] == null)
                throw new BrokerNullParameterException(7145, BrokerException.MINOR_NULL_PARAM, "event_type_names[?]");
        // ask broker for types that are not cached yet
        boolean need_def = false;
        BrokerTypeDef[] defs = new BrokerTypeDef[event_type_names.length];
        BrokerTypeCache cache = BrokerTypeCache.getTypeCache(this);
        StringBuffer buf = new StringBuffer();
        // Only names missing from the cache go into the request. Cached entries stay filled in
        // defs and are returned alongside fetched ones.
        for (i=0; i<event_type_names.length; i++) {
            try {
                defs[i] = cache.getTypeDef(event_type_names[i]);
            } catch (BrokerException ex) {
                defs[i] = null;
            }
            if (defs[i] == null) {
                // An invalid name is replaced by the placeholder "0bad", so the request stays
                // parseable. The invalid name itself is never sent.
                if (!BrokerPacked.isValidEventString(event_type_names[i]))
                    buf.append(" 0bad");  // otherwise we confuse the server
                else
                    buf.append(" " + event_type_names[i]);
                need_def = true;
            }
        }
        buf.append("\n");
        // This also covers an empty name array: no request is sent and an empty array is returned.
        if (!need_def)  // all definitions are cached client-side
            return defs;

        int req_id = sendWithReconnect("br.etdefs", buf.toString(), null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(7146, BrokerException.MINOR_TIMEOUT);
        if (reply.reply_type == 2) {
            // Each returned type is six fields: a quoted name, a quoted storage code, an unused
            // quoted field, a numeric ttl, a quoted type code and a quoted description. Each field
            // is ended by one separator character.
            int pos = 0;
            int end = BrokerConnection.findNumericParamEnd(reply.reply_string,pos);
            int count = BrokerConnection.parseNumberFromString(reply.reply_string,pos,end);
            pos = end+1;
            for (i=0; i<count; i++) {
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
                String type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end+1;
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
                String storage_type_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end+1;
                // the third quoted field is read and not used
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
                BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end+1;
                // These defaults apply when the storage code is missing or not recognised: storage
                // 2 and validation 1.
                int storage_type = BrokerTypeDef.STORAGE_PERSISTENT;
                int validation_type = 1;
                // Older brokers send a whole code that is matched against table entries 1..3,
                // giving storage 1..3. For example, "-g" gives 3. Entry 0, "-x", is never matched.
                if (getBrokerVersionNumber() < 3) {
                    for (int j=BrokerTypeDef.STORAGE_VOLATILE; j<=BrokerTypeDef.STORAGE_GUARANTEED; j++)
                        if (storage_type_strings[j].equals(storage_type_st)) {
                            storage_type = j;
                            break;
                        }
                } else {
                    // Version 3+ codes carry storage in the second character and validation in the
                    // third. For example, "-gN" gives storage 3 and validation 3, while "-p" gives
                    // storage 2 and the default validation 1.
                    if ((storage_type_st != null) && (storage_type_st.length() > 1)) {
                        char st = storage_type_st.charAt(1);
                        if (st == 'g')
                            storage_type = BrokerTypeDef.STORAGE_GUARANTEED;
                        else if (st == 'p')
                            storage_type = BrokerTypeDef.STORAGE_PERSISTENT;
                        else if (st == 'v')
                            storage_type = BrokerTypeDef.STORAGE_VOLATILE;
                        if (storage_type_st.length() > 2) {
                            char vt = storage_type_st.charAt(2);
                            if (vt == 'N')
                                validation_type = 3;
                            else if (vt == 'O')
                                validation_type = 2;
                            }
                        }
                }
                end = BrokerConnection.findNumericParamEnd(reply.reply_string,pos);
                int ttl = BrokerConnection.parseNumberFromString(reply.reply_string,pos,end);
                pos = end+1;
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
                String type_code = BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end+1;
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
                String desc = BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end+1;
                // Every position that requested this name is filled, so duplicate names in the
                // request all get the definition. Names the reply does not return stay null.
                for (int j=0; j<event_type_names.length; j++)
                    if ((event_type_names[j] != null) &&
                        event_type_names[j].equals(type_name))
                    {
                        defs[j] = cache.newTypeDefFromCode(type_code, storage_type, validation_type,
                                                           ttl, desc);
                    }
            }
            return defs;
        }
        else if (reply.reply_type == 1) {
            // With want_errs, unknown-type and permission errors name only the first requested
            // name. Without it, the partly filled array is returned and missing entries are null.
            if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
                if (want_errs)
                    throw new BrokerUnknownEventTypeException(7147, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_names[0]);
                else
                    return defs;
            }
            if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                if (want_errs)
                    throw new BrokerNoPermissionException(7148, BrokerException.MINOR_CANNOT_GET_EVENT_TYPE_INFO, event_type_names[0]);
                else
                    return defs;
            }
            // Any other error code goes to defaultBrokerException.
            defaultBrokerException(7562, reply);
            defaultBrokerException(7563, reply);
        }
        else
            defaultBrokerException(7564, null);
        // This is needed to compile and is reached only if defaultBrokerException returns.
        return null;  // impossible but required
    }

    @Deprecated
    public BrokerTypeDef[] getCanPublishTypeDefs()
        throws BrokerException
    {
        try {
            String[] names = getCanPublishNamesInternal();
            // Names come from the can-publish list, and want_errs is true, so one unknown or
            // forbidden type makes the whole call throw.
            return getEventTypeDefsInternal(names, true);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getCanPublishTypeDefs");
            throw ex;
        }
    }

    @Deprecated
    public BrokerTypeDef[] getCanSubscribeTypeDefs()
        throws BrokerException
    {
        try {
            String[] names = getCanSubscribeNamesInternal();
            // This works the same as getCanPublishTypeDefs, using the can-subscribe list.
            return getEventTypeDefsInternal(names, true);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getCanSubscribeTypeDefs");
            throw ex;
        }
    }


    @Deprecated
    public BrokerEvent getEventTypeInfoset(String event_type_name,
                                           String infoset_name)
        throws BrokerException
    {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7149, BrokerException.MINOR_INVALID_CLIENT);
            if (event_type_name == null)
                throw new BrokerNullParameterException(7150, BrokerException.MINOR_NULL_PARAM, "event_type_name");
            if (infoset_name == null)
                throw new BrokerNullParameterException(7151, BrokerException.MINOR_NULL_PARAM, "infoset_name");
            String[] st = new String[1];
            st[0] = infoset_name;
            // A single infoset name is wrapped in a one-element array, and only the first result
            // is returned.
            BrokerEvent[] events = getEventTypeInfosetsInternal(event_type_name, st, true);
            return events[0];
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEventTypeInfoset");
            throw ex;
        }
    }

    @Deprecated
    public BrokerEvent[] getEventTypeInfosets(String event_type_name,
                                          String[] infoset_names)
        throws BrokerException
    {
        try {
            return getEventTypeInfosetsInternal(event_type_name, infoset_names, false);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEventTypeInfosets");
            throw ex;
        }
    }



//////////////////////////////////////////////////////////////
// The public class used for the APIs
//////////////////////////////////////////////////////////////

    // returns the infosets exported for a specified event type and infoset names
    // (all exported infosets when infoset_names is null).
    // returns an empty array if no infoset names are found
    BrokerEvent[] getEventTypeInfosetsInternal(String event_type_name, String[] infoset_names, boolean want_errs) throws BrokerException {
	if(!connected)
	    throw new BrokerInvalidClientException(7152, BrokerException.MINOR_INVALID_CLIENT);
	
	if(event_type_name == null)
	    throw new BrokerNullParameterException(7153, BrokerException.MINOR_NULL_PARAM, "event_type_name");
	
	// A null list asks for every exported infoset; null entries in a supplied list are rejected.
	if (infoset_names == null) {
		infoset_names = getEventTypeInfosetNamesInternal(event_type_name);
	} else {
		for (int i = 0 ; i < infoset_names.length ; i++) {
		    if (infoset_names[i] == null) {
		    	throw new BrokerNullParameterException(7154, BrokerException.MINOR_NULL_PARAM, "infoset_names[?]");
		    }
		}
	}
	
	// Nothing to ask for: return an empty array before the type name is validated or anything is
	// sent.
	if (infoset_names == null || infoset_names.length == 0) {
		return new BrokerEvent[0];
	}
	
	if (!BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(7815, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
    }
	
	// build request
    StringBuffer	buf = new StringBuffer();
    // The request is the type name and then each infoset name, each preceded by a space, ending in
    // a newline, e.g. " Ev A B\n".
    buf.append(" " + event_type_name);
    for (int i = 0; i < infoset_names.length; i++) {
    	if (infoset_names[i] != null) {
    	    if (!BrokerPacked.isValidEventString(infoset_names[i])) {
    	    	// An invalid name is sent as the token 0bad, so the request still carries one
    	    	// token per requested name.
    	    	buf.append(" 0bad");
    	    } else {
    	    	buf.append(" " + infoset_names[i]);
    	    }
    	}
    }
    buf.append("\n");
    
    int req_id = sendWithReconnect("etinfo", buf.toString(), null);
	
    // Sized for one infoset per requested name, and trimmed below when fewer arrive.
    BrokerEvent infosets[] = new BrokerEvent[infoset_names.length]; 
    int num_received = 0;
    
    // process the responses
    while (true) {
	    BrokerReply	reply = getReply(conn, sess_id, req_id, default_timeout);

	    if (reply == null)
	    	throw new BrokerTimeoutException(7155, BrokerException.MINOR_TIMEOUT);
	    
	    // Replies keep arriving until one carries a count of 0; a reply without data adds nothing.
	    if (reply.reply_type == 2) {
			int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
			int count = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
			if (reply.data != null) {
			    infosets[num_received++] = BrokerEvent.fromBinData(null, reply.data);
			}
			// a count of 0 marks the last reply
			if (count == 0) {
			    if (num_received < infosets.length) {
			    	// trim back returned array
			    	BrokerEvent	new_infosets[] = new BrokerEvent[num_received];
			    	System.arraycopy(infosets, 0, new_infosets, 0, num_received);
			    	return new_infosets;
			    }
			    return infosets;
			}
	    } else if (reply.reply_type == 1) {
	    	if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    		if (want_errs) {
	    			throw new BrokerNoPermissionException(7156, BrokerException.MINOR_CANNOT_GET_EVENT_TYPE_INFO, event_type_name);
	    		}
	    		// Without want_errs, permission and unknown-infoset errors return the array as
	    		// filled so far, untrimmed, so any unfilled entries are null.
	    		return infosets;
	    	} else if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
	    	    throw new BrokerUnknownEventTypeException(7157, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
	    	} else if (reply.err_code == AWPR_ERROR_UNKNOWN_INFOSET) {
	    		if (want_errs) {
	    			throw new BrokerUnknownInfosetException(7158, BrokerException.MINOR_UNKNOWN_INFOSET, event_type_name, infoset_names[0]);
	    		}
	    		return infosets;
	    	} else {
	    	    defaultBrokerException(7565, reply);
	    	}
	    } else {
	    	defaultBrokerException(7566, null);
	    }
    }
}
    
    // Returns the list of infoset names exported for a given event type.
    @Deprecated
    public String[] getEventTypeInfosetNames(String event_type_name) throws BrokerException {
    	try {
    		return getEventTypeInfosetNamesInternal(event_type_name);
    	} catch (BrokerException ex) {
    		ex.tag("BrokerClient.getEventTypeInfosetNames");
    		throw ex;
    	}
    }

    // Same as getEventTypeInfosetNames, but without tagging the exceptions
    String[] getEventTypeInfosetNamesInternal(String event_type_name) throws BrokerException {
    	if(!connected)
    		throw new BrokerInvalidClientException(7159, BrokerException.MINOR_INVALID_CLIENT);
	
    	if(event_type_name == null)
    		throw new BrokerNullParameterException(7160, BrokerException.MINOR_NULL_PARAM, "event_type_name");
	
    	if (!BrokerPacked.isValidEventString(event_type_name)) {
    		throw new BrokerUnknownEventTypeException(7816, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
    	}
	
    	int req_id = sendWithReconnect("etkeys", " " + event_type_name + "\n", null);

    	BrokerReply	reply = getReply(conn, sess_id, req_id, default_timeout);

    	if (reply == null) {
    		throw new BrokerTimeoutException(7161, BrokerException.MINOR_TIMEOUT);
    	}
	    
    	if (reply.reply_type == 2) {
    		return parseNameList(reply.reply_string);
    	} else if (reply.reply_type == 1) {
    		if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
    			throw new BrokerNoPermissionException(7162, BrokerException.MINOR_CANNOT_GET_EVENT_TYPE_INFO, event_type_name);
    		} else if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
    			throw new BrokerUnknownEventTypeException(7163, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
    		} else {
    			defaultBrokerException(7567, reply);
    		}
    	} else {
    		defaultBrokerException(7568, null);
    	}
    	// Reached only if defaultBrokerException returns instead of throwing.
    	return null;
    }

    // ***** Client infoset Additions

    // Gets the "client_infoset" client infoset from the broker
    public BrokerEvent getClientInfoset() throws BrokerException {
    	try {
    		if (!connected)
    			throw new BrokerInvalidClientException(7164, BrokerException.MINOR_INVALID_CLIENT);
	    
    		int	req_id = sendWithReconnect("cl.getinfo", "\n", null);

    		BrokerReply	reply = getReply(conn, sess_id, req_id, default_timeout);

    		// timeout
    		if (reply == null) {
    			throw new BrokerTimeoutException(7165, BrokerException.MINOR_TIMEOUT);
    		}
	    
    		// We have a reply
    		if (reply.reply_type == 2) {
    			// success
    			if (reply.data == null) {
    				// no client infoset, return the default
    				return new BrokerEvent(null, "client_infoset");
    			} else {
    				// have client infoset
    				return BrokerEvent.fromBinData(null, reply.data);
    			}
    		} else if (reply.reply_type == 1) {
    			// error
    			defaultBrokerException(7569, reply);
    		} else {
    			defaultBrokerException(7570, null);
    		}
    		return null;
    	} catch (BrokerException ex) {
    		ex.tag("BrokerClient.getClientInfoset");
    		throw ex;
    	}
    }
    
    // ******* API for JMS begin *******
    // Gets the "client_infoset" client infoset from the broker
    public BrokerJMSEvent getJMSClientInfoset() throws BrokerException {
    	try {
    		if (!connected)
    			throw new BrokerInvalidClientException(7164, BrokerException.MINOR_INVALID_CLIENT);
	    
    		// Same request as getClientInfoset, but the reply data is decoded as a JMS event.
    		int	req_id = sendWithReconnect("cl.getinfo", "\n", null);

    		BrokerReply	reply = getReply(conn, sess_id, req_id, default_timeout);

    		// timeout
    		if (reply == null) {
    			throw new BrokerTimeoutException(7165, BrokerException.MINOR_TIMEOUT);
    		}
	    
    		// We have a reply
    		if (reply.reply_type == 2) {
    			// success
    			if (reply.data == null) {
    				// no client infoset, return the default
    				return new BrokerJMSEvent(null, "client_infoset");
    			} else {
    				// have client infoset
    				return BrokerJMSEvent.fromJMSBinData(null, reply.data);
    			}
    		} else if (reply.reply_type == 1) {
    			// error
    			defaultBrokerException(7569, reply);
    		} else {
    			defaultBrokerException(7570, null);
    		}
    		return null;
    	} catch (BrokerException ex) {
    		// Errors are tagged with the getClientInfoset name, not this method's.
    		ex.tag("BrokerClient.getClientInfoset");
    		throw ex;
    	}
    }
    // ******* API for JMS end *******

    /**
     * Sets the client infoset on the broker.
     */
    public void setClientInfoset(BrokerEvent infoset) throws BrokerException {
	try {
	    if (!connected)
			throw new BrokerInvalidClientException(8502, BrokerException.MINOR_INVALID_CLIENT);

	    if(infoset == null)
			throw new BrokerNullParameterException(8506, BrokerException.MINOR_NULL_PARAM, "infoset");
	    
	    // check that name of infoset is valid
	    String infoset_name = infoset.getTypeName();
	    // The infoset's type name must pass the infoset-name check before it is serialized.
	    if (!BrokerPacked.isValidInfosetString(infoset_name)) {
			throw new BrokerInvalidEventTypeNameException(9023, BrokerException.MINOR_INFOSET_NAME_CHAR_RESTRICTION, infoset_name);
	    }
	    
	    // build the request
	    byte data[] = infoset.toBinData();
	    
	    StringBuffer	buf = new StringBuffer();
	    // The header is "." plus the byte length of the serialized infoset, then padding and a
	    // newline; a 120-byte infoset gives ".120       \n".
	    buf.append("." + data.length);
	    buf.append("       \n");
	    
	    int	req_id = sendWithReconnect("cl.setinfo", buf.toString(), data);
	    BrokerReply	reply = getReply(conn, sess_id, req_id, default_timeout);
	    
	    // timeout
	    if (reply == null) {
			throw new BrokerTimeoutException(8503, BrokerException.MINOR_TIMEOUT);
	    }
	    
	    // We have a reply
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
			// error
			defaultBrokerException(8504, reply);
		} else {
			defaultBrokerException(8505, null);
		}
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.setClientInfoset");
	    throw ex;
	}
    }

    /**
     * enable/disable broker generated control labels.
     */
    public void setAutomaticControlLabel(boolean enabled) throws BrokerException {
	try {
	    if(!connected)
			throw new BrokerInvalidClientException(8847, BrokerException.MINOR_INVALID_CLIENT);
	    
	    // The flag is sent as text, e.g. " true\n".
	    int	req_id = sendWithReconnect("cl.ctrllabel", " " + enabled + "\n", null);
	    
	    BrokerReply	reply = getReply(conn, sess_id, req_id, default_timeout);
	    
	    if (reply == null) {
		throw new BrokerTimeoutException(8843, BrokerException.MINOR_TIMEOUT);
	    }
		
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    // Broker error codes 300 to 304 map to specific exceptions; 300 and 301 produce the
		    // same minor code.
		    if(reply.err_code == AWPR_ERROR_LABEL_NO_ID) {
			throw new BrokerNoPermissionException(8849, BrokerException.MINOR_LABEL_NO_ID);
		    } else if(reply.err_code == AWPR_ERROR_LABEL_NO_ADAPTER) {
		        throw new BrokerBadStateException(8850, BrokerException.MINOR_LABEL_NO_ADAPTER);
		    } else if(reply.err_code == AWPR_ERROR_LABEL_REQUEST_TIMEOUT) {
			throw new BrokerFailureException(8851, BrokerException.MINOR_LABEL_FAILURE);
		    } else if(reply.err_code == AWPR_ERROR_LABEL_CANNOT_SEND_REQUEST) {
			throw new BrokerFailureException(8852, BrokerException.MINOR_LABEL_FAILURE);
		    } else if(reply.err_code == AWPR_ERROR_LABEL_ERROR_REPLY) {
			throw new BrokerFailureException(8853, BrokerException.MINOR_LABEL_ERROR_REPLY);
		    } else {
			defaultBrokerException(8844, reply);
		    }
		} else {
		    defaultBrokerException(8845, null);
		}
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.setAutomaticControlLabel");
	    throw ex;
	}
    }
    
    /**
     * Registers the connection callback object and its client data.
     */
    public void registerConnectionCallback(BrokerConnectionCallback obj, Object client_data) throws BrokerException {
	try {
	    if(!connected)
			throw new BrokerInvalidClientException(8544, BrokerException.MINOR_INVALID_CLIENT);

	    // Object and data are replaced together under the client's lock; a null object is stored
	    // as given.
	    synchronized (this) {
	    	conn_cb_obj = obj;
	    	conn_cb_data = client_data;
		}
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.registerConnectionCallback");
	    throw ex;
	}
    }
    
    /**
     * Return the default port number we use for brokers.
     */
    public static int getDefaultBrokerPort() {
	return default_port;
    }
    
    /**
     * Sets the default client timeout value (in milliseconds).
     * Previous value is returned. -1 means infinite.
     */
    public static int setDefaultClientTimeout(int msecs) {
	int	timeout = default_timeout;
	
	// Anything below -1 becomes -1 (infinite); 0 is kept as given. The value is static, so it
	// applies to requests from every client.
	if(msecs < -1)
	    msecs = -1;
	default_timeout = msecs;
	
	return timeout;
    }
    
    //////////////////
    // Static platform params methods
    /**
     * Returns a copy of the keys for the platform-specific
     * information in the Java API implementation.
     */
    public static String[] getPlatformInfoKeys() {
	// A copy, so callers cannot alter the key table through it.
	String[]	keys = new String[platform_keys.length];

	System.arraycopy(platform_keys, 0, keys, 0, platform_keys.length);

	return keys;
    }
    
    /**
     * Returns the platform-specific info.
     */
    public static String getPlatformInfo(String key) throws BrokerException {
	try {
	    if(key == null)
		throw new BrokerNullParameterException(7166, BrokerException.MINOR_NULL_PARAM, "key");
	    
	    synchronized (platform_lock) {
		for (int i = 0; i < platform_keys.length; i++) {
		    // Exact, case-sensitive match against the registered keys.
		    if (platform_keys[i].equals(key)) {
			return platform_values[i];
		    }
		}
	    }
	    throw new BrokerUnknownKeyException(7167, BrokerException.MINOR_UNKNOWN_KEY, key);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getPlatformInfo");
	    throw ex;
	}
    }
    
    /**
     * sets "key" to "value".  If a key is already set and settable,
     * it is replaced; an unknown key is added.
     */
    public static void setPlatformInfo(String key, String value) throws BrokerException {
	try {
	    if(key == null)
		throw new BrokerNullParameterException(7168, BrokerException.MINOR_NULL_PARAM, "key");
		if(value == null)
		throw new BrokerNullParameterException(7169, BrokerException.MINOR_NULL_PARAM, "value");

	    // clients may not have spaces in paltform info keys (it breaks the protocol)
	    if (!BrokerPacked.isFreeOfSpaces(key)) {
			throw new BrokerInvalidPlatformKeyException(7817, BrokerException.MINOR_INVALID_PLATFORM_KEY, key);
	    }
	    
	    synchronized (platform_lock) {
		// Scan for a previous occurance and replace it
		int i;
		// platform_keys, platform_values and platform_settable are parallel: index i describes one
		// entry in all three, so they must always change together.
		for (i = 0; i < platform_keys.length; i++) {
		    if (platform_keys[i].equals(key)) {
			// Found, but is it settable?
			if (!platform_settable[i]) {
			    // An existing key marked not settable cannot be changed.
			    throw new BrokerNoPermissionException(7170, BrokerException.MINOR_PLATFORM_KEY_CHANGE_DENIED, key);
			}
				
			// Found and settable
			platform_values[i] = value;
			return;
		    }
		}
		    
		// A new key
		String new_keys[] = new String[platform_keys.length + 1];
		String new_values[] = new String[platform_keys.length + 1];
		boolean new_settable[] = new boolean[platform_keys.length + 1];
		System.arraycopy(platform_keys, 0, new_keys, 0, platform_keys.length);
		System.arraycopy(platform_values, 0, new_values, 0, platform_keys.length);
		System.arraycopy(platform_settable, 0, new_settable, 0, platform_keys.length);
		platform_keys = new_keys;
		platform_values = new_values;
		platform_settable = new_settable;
		platform_keys[i] = key;
		platform_values[i] = value;
		platform_settable[i] = true;
	    }

	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.setPlatformInfo");
	    throw ex;
	} 
    }
    
    // Complete the creation of a BrokerClient by adding the descriptor, but not the connection
    private void initDescriptor(BrokerConnectionDescriptor desc) throws BrokerException {
	// A truststore selects an SSL port and a certificate file selects the further offset, see
	// parsePort. Without a descriptor the plain port is used and reuse_existing is set.
	if (desc != null) {
	    descriptor = new BrokerConnectionDescriptor(desc);
		    
	    if (descriptor.getSSLTruststore() != null) {
		BrokerSSLInfo	ssl_info = descriptor.getSSLInfo();
		if (ssl_info.cert_file != null) {
		    parsePort(host_name, true, true);
		} else {
		    parsePort(host_name, true, false);
		}
	    } else {
		parsePort(host_name, false, false);
	    }
		    
	} else {
	    descriptor = null;
	    parsePort(host_name, false, false);
	    reuse_existing = true;
	}
	// Auto-assigned subscription ids for this client start at 1.
	next_sub_id = 1;
    }
    
    // Complete the creation of a BrokerClient by adding the connection
    private void initClient(boolean create_it, boolean use_client_id) throws BrokerException {
	boolean			conn_share = true;
	int				conn_share_limit = -1;
	boolean			state_share = false;
	String			shared_event_ordering = "Publisher";
	String			access_label_hint = null;
	BrokerSSLInfo	ssl_info = null;
	boolean forced_reconnect = false;
	boolean redelivery_count = false;
    boolean redelivery_count_auto = false;
    boolean ack_volatile = false;
	int     client_storage = 0;
	int     client_lifecycle = 0;
	boolean priorityOrdering = false;

	// The POSIX locale of the client is passed to the broker when the session starts
	Locale	locale = (descriptor != null) ? descriptor.getLocale() : Locale.getDefault();
	String	posix_locale = BrokerClient.getPOSIXLocaleFromJava(locale);
	
	// set some parameters if we're connecting in a descriptor
	if (descriptor != null) {
	    conn_share = descriptor.getConnectionShare();
	    conn_share_limit = descriptor.getConnectionShareLimit();
	    state_share = descriptor.getStateShare();
	    forced_reconnect = descriptor.getForcedReconnect();
		redelivery_count = descriptor.getRedeliveryCountEnabled();
        redelivery_count_auto = descriptor.getAutomaticRedeliveryCount();
        ack_volatile = descriptor.getAckVolatile();

		client_storage = descriptor.getClientStorage();
		client_lifecycle = descriptor.getClientLifeCycle();
		priorityOrdering = descriptor.getPriorityOrdering();

		// Shared state cannot be combined with forced reconnect. Event ordering is read only for
		// shared-state clients; otherwise it stays "Publisher".
		if (state_share) {
			if(forced_reconnect) {
				throw new BrokerOutOfRangeException(9655, BrokerException.MINOR_CANNOT_SET_FORCED_RECONNECT);
			}
		    shared_event_ordering = descriptor.getSharedEventOrdering();
		}

	    if (descriptor.getSSLKeystore() != null) {
		ssl_info = descriptor.getSSLInfo();
	    }
	    // Only pass a hint if we are using a cert-based system.
	    if (ssl_info != null && ssl_info.cert_file != null &&
		ssl_info.dist_name != null && ssl_info.access_label_hint != null) {
		access_label_hint = ssl_info.access_label_hint;
		// An empty hint is sent as no hint at all.
		if (access_label_hint.length() == 0) {
		    access_label_hint = null;
		}
	    }
	}
	
	// Get the connection
	BrokerConnection	new_conn;
	try {
	    new_conn = BrokerConnection.getConnection(host_name, port, descriptor);
	    new_conn.setBrokerName(broker);
	} catch (BrokerNotRunningException e) {
	    if (e.getMinorCode() == BrokerException.MINOR_BROKER_NOT_RUNNING_SSL) {
		throw new BrokerNotRunningException(9365, BrokerException.MINOR_BROKER_NOT_RUNNING_SSL, host_name, base_port);
	    } else {
		throw e;
	    }
	} 
	
	// SSL cert start/end check
	if (new_conn.ssl != null) {
	    // Check for non-expired certificate
	    AwSSLCertificate cert = new_conn.ssl.client_socket.getCertificate();
	    long begin_t, end_t, current_t;
	    
	    if (cert != null) {
		// Certificate dates are in seconds; scale to milliseconds before comparing with
		// currentTimeMillis. The connection is released before the exception leaves.
		begin_t = cert.getBeginDate() * 1000L;
		end_t = cert.getEndDate() * 1000L;
		current_t = System.currentTimeMillis();
		if (begin_t > current_t || end_t < current_t) {
		    new_conn.release();
		    throw new BrokerSecurityException(7753, BrokerException.MINOR_SSL_HANDSHAKE_BROKER_EXPIRED, host_name);
		}
	    }
	}

	int	old_sess_id = sess_id;
	// Try starting a session on that connection
	try {
	    startSession(new_conn, create_it, state_share, shared_event_ordering,
			 access_label_hint, use_client_id, forced_reconnect,
			 redelivery_count, redelivery_count_auto, ack_volatile, posix_locale, client_storage, client_lifecycle, priorityOrdering);
	} catch (BrokerCommFailureException ex) {
	    // Minor code 1050 is retried once on a fresh connection with the same certificate checks.
	    // Any other failure, or a second failure, releases the connection and propagates.
	    if (ex.getMinorCode() == BrokerException.MINOR_BROKER_BUSY) {
		// closed connection, try again
		new_conn.release();
		try {
		    new_conn = BrokerConnection.getConnection(host_name,
							      port,
							      descriptor);
		    new_conn.setBrokerName(broker);
		} catch (BrokerNotRunningException e) {
		    if (e.getMinorCode() == BrokerException.MINOR_BROKER_NOT_RUNNING_SSL) {
			throw new BrokerNotRunningException(6151, BrokerException.MINOR_BROKER_NOT_RUNNING_SSL, host_name, base_port);
		    } else {
			throw e;
		    }
		}
		// SSL cert start/end check
		if (new_conn.ssl != null) {
		    AwSSLCertificate cert = new_conn.ssl.client_socket.getCertificate();
		    long begin_t, end_t, current_t;
		    if (cert != null) {
			begin_t = cert.getBeginDate() * 1000L;
			end_t = cert.getEndDate() * 1000L;
			current_t = System.currentTimeMillis();
			if (begin_t > current_t || end_t < current_t) {
			    new_conn.release();
			    throw new BrokerSecurityException(8994, BrokerException.MINOR_SSL_HANDSHAKE_BROKER_EXPIRED, host_name);
			}
		    }
		}
		try {
		    startSession(new_conn, create_it, state_share, shared_event_ordering,
				 access_label_hint, use_client_id, forced_reconnect, redelivery_count, redelivery_count_auto, ack_volatile, posix_locale, client_storage, client_lifecycle, priorityOrdering);
		} catch (BrokerException ex2) {
		    new_conn.release();
		    throw ex2;
		}
	    } else {
		new_conn.release();
		throw ex;
	    }
	} catch (BrokerException ex) {
	    // Every failure path releases new_conn, since it has not yet been stored in conn.
	    new_conn.release();
	    throw ex;
	}
	// Only a client with no earlier session id is added to clients[]; a later reconnect does not
	// add it again.
	if (old_sess_id == 0) {
	    synchronized (clients_lock) {
		int	i;

		// Add this client to the global array
		for (i = 0; (i < clients.length && clients[i] != null); i++);
		// No free slot was found, so grow by 5; i, now the old length, becomes a valid index.
		if (i >= clients.length) {
		    // Increase the size of the array by 5
		    BrokerClient new_clients[] = new BrokerClient[clients.length +	5];
		    System.arraycopy(clients, 0, new_clients, 0, clients.length);
		    clients = new_clients;
		}
		clients[i] = this;
	    }
	}
	// The old connection is released only after the new session has started, so a failed reconnect
	// leaves conn and sess_id's connection untouched.
	if (conn != null) {
	    conn.release();
	    conn.clearSession(old_sess_id);
	}
	conn = new_conn;
	connected = true;
	dead_session = false;
	// A new session restarts request ids at 1 and clears all per-session event and browser flags.
	next_req_id = 1;
	event_req_id = 0;
	pending_checkevents = false;
	check_events_blocked = false;
	browser_open = false;
	
	// if this client was reconnected we need to redo the callback info
	synchronized (callbacks_lock) {
	    for (int i = 0; i < callbacks.length; i++) {
		if (callbacks[i] != null && callbacks[i].client == this) {
		    callbacks[i].sess_id = sess_id;
		    callbacks[i].conn = conn;
		}
	    }
	}
	
	// Only a newly created client with a distinguished name requests a label; the hint is taken
	// from ssl_info directly.
	if (create_it && ssl_info != null && ssl_info.dist_name != null) {
	    try {
		requestAccessLabel(ssl_info.access_label_hint);
	    } catch (BrokerException ex) {
		// We've got a connection and a session, so we can ignore.
	    }
	}
    }

    // Given the host name string, parse out a host name and a port number
    private void parsePort(String broker_host, boolean is_ssl, boolean has_dist_name) throws BrokerException {
	try {
	    int	index = broker_host.indexOf(':');
	    
	    if(index >= 0) {
		// We have what looks like a valid delimiter
		host_name = broker_host.substring(0, index);
		// A leading colon such as ":7000" means localhost.
		if (host_name.length() == 0) {
		    host_name = "localhost";
		}
		String port_string = broker_host.substring(index+1);
		char[] port_chars = port_string.toCharArray();
		for (int i = 0; i < port_chars.length; i++) {
		    if (!Character.isDigit(port_chars[i])) {
			throw new BrokerInvalidPortException(8965, BrokerException.MINOR_INVALID_PORT_CHAR, port_string);
		    }
		}
		try {
		    // Only digits get this far, yet parseInt can still throw. An empty port ("host:") or
		    // one beyond int range falls back to default_port with the same SSL offsets.
		    base_port = Integer.parseInt(port_string);
		    port = base_port;
		    if (is_ssl) {
			if (has_dist_name) {
			    // SSL ports sit below the given base port: two below when a certificate file is
			    // configured, one below otherwise. With "host:6849" that gives 6848 without a
			    // certificate file and 6847 with one. base_port keeps 6849 for error messages.
			    port -= 2;
			} else {
			    port--;
			}
		    }
		} catch (Exception ex) {
		    // Unable to parse an integer
		    base_port = default_port;
		    if (is_ssl) {
			if (has_dist_name) {
			    port = default_port - 2;
			} else {
			    port = default_port-1;
			}
		    } else {
			port = default_port;
		    }
		}
		// Rejects port 0 and small SSL bases, e.g. "host:1" with a certificate file yields -1.
		if(port < 1)  {
		    throw new BrokerInvalidPortException(8980, BrokerException.MINOR_INVALID_PORT);
		}
		return;
	    }
	} catch (BrokerException ex) {
	    // Rethrown as is so the invalid port errors above are not swallowed by the generic catch
	    // below.
	    throw ex;
	} catch (Exception ex) {
	    // fall through to the defaults below
	}
	
	// flow comes here if the delimiter not found or an exception
	host_name = broker_host;
	// Reached when there is no colon: the whole string is the host and the default port applies,
	// with the same SSL offsets.
	if(host_name.length() == 0)
	    host_name = "localhost";
	base_port = default_port;
	if (is_ssl) {
	    if (has_dist_name) {
		port = default_port - 2;
	    } else {
		port = default_port-1;
	    }
	} else {
	    port = default_port;
	}
	if(port < 1)
	    throw new BrokerInvalidPortException(8981, BrokerException.MINOR_INVALID_PORT);
    }

	// Parse a string made of a count followed by that many quoted names
	static String[] parseNameList(String st) {
		// The format is a count followed by that many quoted names. Each step resumes one past the
		// end the helper returns, skipping the separator. A count of 0 gives an empty array.
		int			pos = 0;
		int			end = BrokerConnection.findNumericParamEnd(st, pos);
		int			count = BrokerConnection.parseNumberFromString(st, pos, end);
		pos = end + 1;

		String	names[] = new String[count];

		for (int i = 0; i < count; i++) {
			end = BrokerConnection.findQuotedStringEnd(st, pos);
			names[i] = BrokerConnection.parseQuotedStringFromString(st, pos);
			pos = end+1;
		}
		return names;
    }


	private void startSession(	BrokerConnection new_conn, 
							boolean create_it,
							boolean state_share,
							String shared_event_ordering, 
							String access_label_hint,
							boolean use_client_id,
							boolean forced_reconnect,
							boolean redelivery_count,
							boolean redelivery_count_auto,
							boolean ack_volatile,
							String posix_locale,
							int client_storage,
							int client_lifecycle,
							boolean priorityOrdering) throws BrokerException {
		int req_id;
		BrokerReply reply;

		// Check our arguments
		if (use_client_id && id != null && !BrokerPacked.isPrintable(id)) {
			throw new BrokerInvalidClientIdException(7818, BrokerException.MINOR_INVALID_CLIENT_ID);
		}
		if (group != null && (!BrokerPacked.isPrintable(group) || group.length() < 1)) {
			throw new BrokerUnknownClientGroupException(7819, BrokerException.MINOR_UNKNOWN_CLIENT_GROUP, group);
		}
		if (broker != null && broker.length() < 1) {
			throw new BrokerUnknownBrokerNameException(7821, BrokerException.MINOR_UNKNOWN_BROKER_NAME, broker,
											host_name,
											base_port);
		}
		if (app != null && !BrokerPacked.isPrintable(app)) {
			throw new BrokerInvalidNameException(7820, BrokerException.MINOR_INVALID_APP_NAME);
		}

		// Generate a request_id we can use
		synchronized(clients_lock) {
			// Init ids start at 10000001 and only grow. Per-session ids wrap below 10000000, so
			// the two ranges do not overlap.
			req_id = next_client_req_id;
			next_client_req_id = next_client_req_id + 1;
		}

		// Initialize with highest protocol version we know about
		protocol_version = PROTOCOL_VERSIONS.length - 1;

		// Build the initialization string to send
		while (true) {
			StringBuffer buf = new StringBuffer(128);
			buf.append("init " + PROTOCOL_VERSIONS[protocol_version] + " " + req_id + " ");
			appendQuoted(buf, broker);
			buf.append(" ");
			if (create_it) {
				buf.append("new ");
			}
			else {
				buf.append("get ");
			}
			if (use_client_id) {
				appendQuoted(buf, id);
			}
			else {
				appendQuoted(buf, null);
			}
			buf.append(" ");
			appendQuoted(buf, group);
			buf.append(" ");
			appendQuoted(buf, app);

			if (state_share) {
				buf.append(" -shared_queue");
				if (protocol_version >= 8) {
					buf.append(" -event_order ");
					buf.append(shared_event_ordering);
				}
				else if (!shared_event_ordering.equals("Publisher")) {
					buf.append(" -event_order ");
					buf.append(shared_event_ordering);
				}
			}
			if (access_label_hint != null) {
				buf.append(" -label-hint ");
				appendQuoted(buf, access_label_hint);
			}
			if (forced_reconnect) {
				buf.append(" -forced_reconnect");
			}
			if (redelivery_count) {
				// This can throw after a downgrade, because the index may have been lowered by an
				// earlier pass.
				if (protocol_version < 5) {
					throw new BrokerIncompatibleVersionException(
												195935983,
												BrokerException.MINOR_REDELIVERY_COUNT_NOT_SUPPORTED);
				}
				buf.append(" -redelivery_count");
				if (redelivery_count_auto) {
					buf.append(" Automatic");
				}
				else {
					buf.append(" Manual");
				}
			}
			// Keep-alive settings go out only when new_conn's ref_count is 1 and at least one
			// value is set. Integer.MAX_VALUE means unset and is sent as -1.
			if (new_conn.ref_count == 1 &&
				(new_conn.descriptor.getMaxResponseTime() != Integer.MAX_VALUE ||
				 new_conn.descriptor.getKeepAlivePeriod() != Integer.MAX_VALUE)) {
				if (protocol_version < 5) {
					throw new BrokerIncompatibleVersionException(9980, BrokerException.MINOR_CLIENT_KEEPALIVE_NOT_SUPPORTED);
				}
				int KeepAlivePeriod = new_conn.descriptor.getKeepAlivePeriod();
				int MaxResponseTime = new_conn.descriptor.getMaxResponseTime();
				// Before index 8 the retry count is not sent, so it is folded into the response
				// time. For example, 30000 ms with 3 retries is sent as 90000.
				if (protocol_version < 8) {
					MaxResponseTime *= new_conn.descriptor.getKeepAliveRetryCount();
				}
				buf.append(" -keep_alive ");
				buf.append(KeepAlivePeriod == Integer.MAX_VALUE ? -1 : KeepAlivePeriod);
				buf.append(' ');
				buf.append(MaxResponseTime == Integer.MAX_VALUE ? -1 : MaxResponseTime);
				if (protocol_version >= 8) {
					buf.append(' ');
					buf.append(new_conn.descriptor.getKeepAliveRetryCount());
				}
			}
			if (protocol_version >= 5) {
				buf.append(" -locale ");
				appendQuoted(buf, posix_locale);
			}
			if (protocol_version >= 8) {
				if (ack_volatile) {
					buf.append(" -ack_volatile");
				}
				// 0 omits the option. 1 to 3 select a storage kind, and any other value is
				// rejected before anything is sent.
				if (client_storage != 0) {
					buf.append(" -storage");
					if (client_storage == BrokerTypeDef.STORAGE_VOLATILE) {
						buf.append(" Volatile");
					}
					else if (client_storage == BrokerTypeDef.STORAGE_PERSISTENT) {
						buf.append(" Persistent");
					}
					else if (client_storage == BrokerTypeDef.STORAGE_GUARANTEED) {
						buf.append(" Guaranteed");
					}
					else {
						throw new BrokerOutOfRangeException(-889275714, BrokerException.MINOR_STORAGE_TYPE_RANGE);
					}
				}
				if (client_lifecycle != 0) {
					buf.append(" -lifecycle");
					if (client_lifecycle == BrokerAdminClient.LIFECYCLE_DESTROY_ON_DISCONNECT) {
						buf.append(" DestroyOnDisconnect");
					}
					else if (client_lifecycle == BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY) {
						buf.append(" ExplicitDestroy");
					}
					else {
						throw new BrokerOutOfRangeException(-889275714, BrokerException.MINOR_LIFE_CYCLE_RANGE);
					}
				}
				if (priorityOrdering) {
					buf.append(" -priority");
				}
				if (!create_it && reuse_existing) {
					buf.append(" -reuse_existing");
				}
			}
			
			// Add the platform-specific keys and values
			synchronized(platform_lock) {
				buf.append(" " + platform_keys.length);
				for (int i = 0; i < platform_keys.length; i++) {
					buf.append (" ");
					buf.append(platform_keys[i]);
					buf.append(" ");
					appendQuoted(buf, platform_values[i]);
				}
			}
				
			buf.append("\n");

			new_conn.send(buf.toString(), (byte[]) null);

			// Get the reply, if possible
			try {
				reply = getReply(new_conn, 0, req_id, default_timeout);
			}
			catch (BrokerConnectionClosedException ex) {
				// A closed connection during init is reported as a version clash when the
				// connection flags a protocol mismatch, and otherwise as a communication failure.
				if (new_conn.isProtocolMismatch()) {
					throw new BrokerIncompatibleVersionException(
											7171,
											BrokerException.MINOR_INCOMPATIBLE_VERSION);
				}
				throw new BrokerCommFailureException(	7172,
											BrokerException.MINOR_BROKER_BUSY, host_name,
											base_port);
			}
			if (reply == null) {
				throw new BrokerTimeoutException(	7173,
											BrokerException.MINOR_TIMEOUT_INIT, host_name,
											base_port);
			}
			// Try another protocol version if indicated
			if (reply.reply_type == 1 && reply.err_code == AWPR_ERROR_WRONG_VERSION) {
				while (	protocol_version >= 0 && 
					reply.reply_string.indexOf(PROTOCOL_VERSIONS[protocol_version]) < 0) {
					protocol_version--;
				}
				if (protocol_version < 0) {
					throw new BrokerIncompatibleVersionException(	9271,
												BrokerException.MINOR_INCOMPATIBLE_VERSION_NEWER);
				}
			}
			else {
				break;
			}
		}

		// If it succeeded, then save our session ID
		if (reply.reply_type == 2) {
			int pos = 0;
			int end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
			id = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			pos = end;
			end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
			group = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			pos = end;
			app = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			sess_id = reply.sess_id;
		}
		// Otherwise, check for common errors
		else {
			if (reply.reply_type == 1) {
				if (reply.err_code == AWPR_ERROR_INVALID_CLIENT_VALUE) {
					// The first quoted token names the setting that clashes with the existing
					// client. An unrecognized name is reported as out of range.
					int pos = 0;
					int end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
					String errinfo = BrokerConnection.parseQuotedStringFromString(	reply.reply_string,
														pos);
					pos = end + 1;
					if (errinfo.equals("SharedQueue")) {
						throw new BrokerClientContentionException(
											6446,
											BrokerException.MINOR_CLIENT_SHARED_QUEUE_VIOLATION, id);
					}
					if (errinfo.equals("LabelHint")) {
						throw new BrokerClientContentionException(
											6447,
											BrokerException.MINOR_CLIENT_LABEL_HINT_VIOLATION, id);
					}
					if (errinfo.equals("EnforcedEventOrder")) {
						throw new BrokerClientContentionException(
											6448,
											BrokerException.MINOR_CLIENT_SHARED_ORDER_VIOLATION, id);
					}
					if (errinfo.equals("RedeliveryCountMode"))
					{
						throw new BrokerClientContentionException(
											6449,
											BrokerException.MINOR_CLIENT_REDELIVERY_MODE_VIOLATION, id);
					}
					if (errinfo.equals("AckVolatile"))
					{
						throw new BrokerClientContentionException(
											6450,
											BrokerException.MINOR_CLIENT_ACK_VOLATILE_VIOLATION, id);
					}
					if (errinfo.equals("ForcedReconnect"))
					{
						throw new BrokerClientContentionException(
											6451,
											BrokerException.MINOR_CLIENT_FORCED_RECONNECT_VIOLATION, id);
					}
					if (errinfo.equals("ClientLifeCycle"))
					{
						throw new BrokerClientContentionException(
											6452,
											BrokerException.MINOR_CLIENT_LIFE_CYCLE_VIOLATION, id);
					}
					if (errinfo.equals("ClientStorage"))
					{
						throw new BrokerClientContentionException(
											6453,
											BrokerException.MINOR_CLIENT_STORAGE_VIOLATION, id);
					}
					if (errinfo.equals("PriorityOrdering"))
					{
						throw new BrokerClientContentionException(
											6712,
											BrokerException.MINOR_CLIENT_PRIORITY_VIOLATION, id);
					}
					throw new BrokerOutOfRangeException(
										8997,
										BrokerException.MINOR_SHARED_ORDER_BAD);
				}
				if (reply.err_code == AWPR_ERROR_CLIENT_CONTENTION) {
					throw new BrokerClientContentionException(
										7174,
										BrokerException.MINOR_CLIENT_CONTENTION, id);
				}
				if (reply.err_code == AWPR_ERROR_EXISTS) {
					throw new BrokerClientExistsException(
										7175,
										BrokerException.MINOR_CLIENT_EXISTS, id);
				}
				if (reply.err_code == AWPR_ERROR_CLIENT_NO_SHARE) {
					throw new BrokerClientContentionException(
										7176,
										BrokerException.MINOR_CLIENT_SHARE_LIMIT_EXCEEDED, id);
				}
				if (reply.err_code == AWPR_ERROR_UNKNOWN_BROKER) {
					// Without a broker name, the message names only the host and port.
					if (broker == null || broker.length() == 0) {
						throw new BrokerUnknownBrokerNameException(
											7177,
											BrokerException.MINOR_NO_DEFAULT_BROKER, host_name,
											base_port);
					}
					throw new BrokerUnknownBrokerNameException(	7178,
										BrokerException.MINOR_UNKNOWN_BROKER_NAME, broker,
										host_name,
										base_port);
				}
				if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT) {
					throw new BrokerUnknownClientIdException(
										7179,
										BrokerException.MINOR_UNKNOWN_CLIENT_ID, id);
				}
				if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
					throw new BrokerUnknownClientGroupException(
										7180,
										BrokerException.MINOR_UNKNOWN_CLIENT_GROUP, group);
				}
				if (reply.err_code == AWPR_ERROR_INVALID_NAME) {
					throw new BrokerInvalidClientIdException(
										7181,
										BrokerException.MINOR_INVALID_CLIENT_ID, id);
				}
				if (reply.err_code == AWPR_ERROR_MISSING_PI) {
					throw new BrokerProtocolException(
										7182,
										BrokerException.MINOR_MISSING_PLATFORM_INFO);
				}
				if (reply.err_code == AWPR_ERROR_NO_LICENSE) {
					throw new BrokerNoPermissionException(
										6152,
										BrokerException.MINOR_INVALID_LICENSE);
				}
				if (reply.err_code == AWPR_ERROR_GROUP_ENCRYPT) {
					throw new BrokerNoPermissionException(
										8988,
										BrokerException.MINOR_REQUIRED_ENCRYPTION);
				}
				if (reply.err_code == AWPR_ERROR_LABEL_NO_ID)
				{
					throw new BrokerNoPermissionException(	
										9124,
										BrokerException.MINOR_LABEL_NO_ID);
				}
				if (reply.err_code == AWPR_ERROR_LABEL_NO_ADAPTER)
				{
					throw new BrokerBadStateException(
										9125,
										BrokerException.MINOR_LABEL_NO_ADAPTER);
				}
				if (reply.err_code == AWPR_ERROR_LABEL_REQUEST_TIMEOUT)
				{
					throw new BrokerFailureException(
										9126,
										BrokerException.MINOR_LABEL_FAILURE);
				}
				if (reply.err_code == AWPR_ERROR_LABEL_CANNOT_SEND_REQUEST) 
				{
					throw new BrokerFailureException(
										9127,
										BrokerException.MINOR_LABEL_FAILURE);
				}
				if (reply.err_code == AWPR_ERROR_LABEL_ERROR_REPLY) 
				{
					throw new BrokerFailureException(
										9128,
										BrokerException.MINOR_LABEL_ERROR_REPLY);
				}
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
					if (broker == null || broker.length() == 0) {
						throw new BrokerNoPermissionException(	7184,
							BrokerException.MINOR_CANNOT_CONNECT_DEFAULT,
							host_name,
							base_port);
					}
					throw new BrokerNoPermissionException(	7185,
										BrokerException.MINOR_CANNOT_CONNECT, broker,
										host_name,
										base_port);
				}
				if (reply.err_code == AWPR_ERROR_INVALID_KEEPALIVE_VALUE) {
					throw new BrokerOutOfRangeException(
										6431, BrokerException.MINOR_INVALID_KEEPALIVE_SETTING);
				}
				defaultBrokerException(7571, reply);
			}

			// Otherwise create an internal error
			else {
				defaultBrokerException(7572, null);
			}
		}
	}

	int sendWithNoReconnect(String cmd, String params, byte[] data) throws BrokerException {
		try {
			int req_id;
			synchronized(this) {
				req_id = next_req_id;
				next_req_id += 1;
				// This keeps per-session request ids in 1..9999999, below the init ids taken from
				// next_client_req_id.
				if (next_req_id >= 10000000) {
					next_req_id = 1;
				}
			}

			String buf = cmd + " " + sess_id + " " + req_id + params;
			if (data != null) {
				int len = buf.length();
				// When binary data follows, the header length is cut to a multiple of 4. The last
				// count+1 characters are replaced by one newline. For example, length 23 gives
				// count 3: 19 characters plus '\n' makes 20. If the cut fails, the header is sent
				// unchanged.
				int count = len & 3;
				if (count > 0) {
					try {
						buf = buf.substring(0, len - count - 1) + '\n';
					} catch (Exception ex) {
						// ignore it
					}
				}
			}
			conn.send(buf, data);
			return req_id;
		}
		catch (BrokerException ex) {
			setConnectState(1);
			throw ex;
		}
	}

	int sendWithReconnect(String cmd, String params, byte[] data) throws BrokerException {
		int req_id;
		try {
			// This exception is caught by this method's own catch, so a dead session goes through
			// the automatic-reconnect path like any send failure.
			if (dead_session) {
				throw new BrokerConnectionClosedException(
									8982, BrokerException.MINOR_CONNECTION_CLOSED,
									broker + "@" + host_name + ":" + port);
			}
			synchronized(this) {
				req_id = next_req_id;
				next_req_id += 1;
				if (next_req_id >= 10000000) {
					next_req_id = 1;
				}
			}
			String buf = cmd + " " + sess_id + " " + req_id + params;
			if (data != null) {
				int len = buf.length();
				int count = len & 3;
				if (count > 0) {
					try {
						buf = buf.substring(0, len - count - 1) + '\n';
					} catch (Exception ex) {
						// ignore it
					}
				}
			}
			conn.send(buf, data);
			return req_id;
		}
		catch (BrokerException ex) {
			if (	descriptor == null ||
				!descriptor.getAutomaticReconnect()) {
				setConnectState(1);
				throw ex;
			}
			else {
				synchronized(this) {
					// Only one thread reconnects at a time. The others wait here, then recheck
					// dead_session and the connection so that a reconnect already done is not
					// repeated. Interrupts are ignored and waiting resumes.
					while (is_reconnecting) {
						try {
							wait();
						}
						catch (InterruptedException ex2) {
							// does nothing
						}
					}
					if (dead_session || !conn.isConnected()) {
						is_reconnecting = true;
					}
				}
				if (is_reconnecting) {
					try {
						attemptReconnect();
						setConnectState(2);
					}
					catch (BrokerException ex2) {
						synchronized(this) {
							is_reconnecting = false;
							notifyAll();
						}
						setConnectState(1);
						throw ex2;
					}
					synchronized(this) {
						is_reconnecting = false;
						notifyAll();
					}
				}
				// A new request id is taken after reconnecting because the session may have
				// changed.
				synchronized(this) {
					req_id = next_req_id;
					next_req_id += 1;
					if (next_req_id >= 10000000) {
						next_req_id = 1;
					}
				}
				conn.send(cmd + " " + sess_id + " " + req_id + params, data);
				return req_id;
			}
		}
	}

	void attemptReconnect() throws BrokerException {
		try {
			// Each fallback is chosen by the exception raised. An existing client, or an invalid
			// id, leads to initClient(false, true). Only an unknown id after that leads to
			// initClient(true, false).
			initClient(true, true);
		}
		catch (BrokerClientExistsException ex2) {
			initClient(false, true);
		}
		catch (BrokerInvalidClientIdException ex2) {
			try {
				initClient(false, true);
			}
			catch (BrokerUnknownClientIdException ex3) {
				initClient(true, false);
			}
		}
	}

	int sendWithReconnectArray(String cmd, String params, byte[][] data_array) throws BrokerException {
		int req_id;
		try {
			if (dead_session) {
				throw new BrokerConnectionClosedException(
						6153, BrokerException.MINOR_CONNECTION_CLOSED,
						broker + "@" + host_name + ":" + port);
			}
			synchronized(this) {
				req_id = next_req_id;
				next_req_id += 1;
				if (next_req_id >= 10000000) {
					next_req_id = 1;
				}
			}
			String buf = cmd + " " + sess_id + " " + req_id + params;
			if (data_array != null) {
				int len = buf.length();
				int count = len & 3;
				if (count > 0) {
					try {
						buf = buf.substring(0, len - count - 1) + '\n';
					} catch (Exception ex) {
						// ignore it
					}
				}
			}
			conn.send(buf, data_array);
			return req_id;
		}
		catch (BrokerException ex) {
			if (	descriptor == null ||
				!descriptor.getAutomaticReconnect()) {
				setConnectState(1);
				throw ex;
			}
			else {
				synchronized(this) {
					while (is_reconnecting) {
						try {
							wait();
						}
						catch (InterruptedException ex2) {
							// does nothing
						}
					}
					if (dead_session || !conn.isConnected()) {
						is_reconnecting = true;
					}
				}
				if (is_reconnecting) {
					try {
						attemptReconnect();
						setConnectState(2);
					}
					catch (BrokerException ex2) {
						synchronized(this) {
							is_reconnecting = false;
							notifyAll();
						}
						setConnectState(1);
						throw ex2;
					}
					synchronized(this) {
						is_reconnecting = false;
						notifyAll();
					}
				}
				synchronized(this) {
					req_id = next_req_id;
					next_req_id += 1;
					if (next_req_id >= 10000000) {
						next_req_id = 1;
					}
				}
				conn.send(cmd + " " + sess_id + " " + req_id + params,
						data_array);
				return req_id;
			}
		}
	}

	private BrokerReply getReply(BrokerConnection the_conn, int sess_id, int req_id, int msecs) throws BrokerException {
		try {
			BrokerReply r = the_conn.getReply(sess_id, req_id, msecs);
			// Error replies 10 and 102 are treated as a closed connection.
			if (	r != null && 
				r.reply_type == 1 &&
				(r.err_code == AWPR_ERROR_DESTROYED ||
				 r.err_code == AWPR_ERROR_CLIENT_DELETED)) {
				throw new BrokerConnectionClosedException(	8983,
										BrokerException.MINOR_CONNECTION_CLOSED, broker + "@" +
										host_name + ":" +
										port);
			}
			return r;
		}
		catch (BrokerConnectionClosedException ex) {
			// Only a failure on this client's current connection marks the session dead. A failing
			// connection passed in during init leaves the existing session as it is.
			if (the_conn == conn) {
				dead_session = true;
				setConnectState(1);
			}
			throw ex;
		}
	}

	/**
	 * The first client with this connection and session decides the match. A reply with req_id 0
	 * always counts as an event for it.
	 */
	static boolean replyIsEvent(BrokerConnection conn, BrokerReply r) {
		boolean match = false;
		synchronized(clients_lock) {
			for (int i=0; i<clients.length; i++) {
				if (	clients[i] != null && 
					clients[i].conn == conn && 
					clients[i].sess_id == r.sess_id) {
					match = (clients[i].event_req_id == r.req_id || r.req_id == 0);
					break;
				}
			}
			return match;
		}
	}

	BrokerConnection getConn() {
		return conn;
	}
	
	public int getSess() {
		return sess_id;
	}

	/**
	 * Null or empty becomes "{}". Text without special characters is sent bare. Otherwise it is
	 * wrapped in braces, with backslash and '}' escaped, newline and CR written as \n and \r, and
	 * '{' left alone. For example, "a b}" becomes "{a b\}}". A NUL character ends the value.
	 */
	static void appendQuoted(StringBuffer buf, String st) {
		if (st == null || st.length() == 0) {
			buf.append("{}");
			return;
		}

		/* Scan to see if any characters have to be converted */
		int index = st.indexOf(' ');
		if (index == -1) {
			index = st.indexOf('{');
			if (index == -1) {
				index = st.indexOf('}');
				if (index == -1) {
					index = st.indexOf('\\');
					if (index == -1) {
						index = st.indexOf('\n');
						if (index == -1) {
							index = st.indexOf('\r');
							if (index == -1) {
								buf.append(st);
								return;
							}
						}
					}
				}
			}
		}
		buf.append("{");

		int len = st.length();
		for (int i=0; i<len; i++) {
			char c = st.charAt(i);
			if (c == '\\' || c == '}') {
				buf.append('\\');
				buf.append(c);
			}
			else if (c == '\n') {
				buf.append("\\n");
			}
			else if (c == '\r') {
				buf.append("\\r");
			}
			else if (c == (char) 0) {
				break;
			}
			else {
				buf.append(c);
			}
		}
		buf.append("}");
		return;
	}


	
	void sendBrowseEvents(int from, int num, BrokerFilterDescriptor[] filters, int qb_id, String client_id) throws BrokerException {
		// Interpret 0 and -1 in a special manner:
		if (num == 0) {
			num = 1;
		}
		else if (num == -1) {
			num = 0;
		}
		int req_id = 0;
		StringBuffer buf = new StringBuffer();
		// qb_id 0 or higher peeks that queue, -2 browses, and -1 peeks another client's queue
		// without locking. Any other value sends nothing and leaves event_req_id at 0.
		if (qb_id >= 0) {
			buf.append(" ");
			buf.append(qb_id);
			buf.append(" ");
			buf.append(from);
			buf.append(" ");
			buf.append(num);
			buf.append("\n");

			req_id = sendWithReconnect("cl.qpeek", buf.toString(), null);
		}
		else if (qb_id == -2) {
			
			buf.append(" ");
			buf.append(from);
			buf.append(" ");
			buf.append(num);
			if (filters != null && filters.length > 0) {
				buf.append(" ");
				buf.append(filters.length);
		
				for (int i=0; i<filters.length; i++) {
					buf.append(" ");
					buf.append(filters[i].eventTypeName);
					buf.append(" ");
					appendQuoted(buf, filters[i].filterExpr);
				}
			}
			else {
				buf.append(" ");
				buf.append(0);
			}
			buf.append("\n");

			req_id = sendWithReconnect("browse", buf.toString(), null);
		} else if (qb_id == -1) {
			buf.append(" ");
			// client_id is appended unquoted.
			buf.append(client_id);
			buf.append(" ");
			buf.append(from);
			buf.append(" ");
			buf.append(num);
			if (filters != null && filters.length > 0) {
				buf.append(" ");
				buf.append(filters.length);
		
				for (int i=0; i<filters.length; i++) {
					buf.append(" ");
					buf.append(filters[i].eventTypeName);
					buf.append(" ");
					appendQuoted(buf, filters[i].filterExpr);
				}
			}
			else {
				buf.append(" ");
				buf.append(0);
			}
			buf.append("\n");

			req_id = sendWithReconnect("cl.qpeeknolock", buf.toString(), null);
		}
		event_req_id = req_id;
		if ((BrokerException.getDiagnostics() & 0x40000) != 0) {
			System.out.println("Set event_req_id for client " + id + " to " + event_req_id);
		}
	}

	private void sendGetEvents(int num, int flags, long seqn, BrokerTransactionalClient tx_client) throws BrokerException {
		// Interpret 0 and -1 in a special manner:
		if (num == 0) {
			num = 1;
		}
		else if (num == -1) {
			num = 0;
		}

		StringBuffer buf = new StringBuffer();
		buf.append(" " + num);
		// The transaction id field, 0 when there is none, exists only for broker version 2 or
		// later.
		if (getBrokerVersionNumber() >= 2) {
			if (tx_client == null) {
				buf.append(" 0");
			}
			else {
				buf.append(" " + tx_client.getId());
			}
		}

		// Did the caller want to send getevent flags? If so, we have to send flags
		// plus possibly last ack sequence number.
		// 
		if (flags != 0 || seqn != -1) {
			if (getBrokerVersionNumber() >= 7) {
				buf.append(" " + flags);
			}
		}

		// Did the caller want to implicitly send a last ack seqn? If so, we have to send it
		// and make sure we don't get confused and send it again next time for the same range.
		if (seqn != -1) {
			buf.append(" " + seqn);
		}
		  
		buf.append("\n");
		int req_id = sendWithReconnect("events", buf.toString(), null);
		event_req_id = req_id;

		// Once sent, the pending unacknowledged sequence is cleared so the next request does not
		// repeat it.
		if (seqn != -1) {
			last_unack = 0;
			last_unack_tx = null;
		}
		if ((BrokerException.getDiagnostics() & 0x40000) != 0) {
			System.out.println("Set event_req_id for client " + id + " to " + event_req_id);
		}
	}

	private void sendGetEvents(int num, int flags, long seqn) throws BrokerException {
		sendGetEvents(num, flags, seqn, null);
	}

	private void resendEvents(long[] seqn) throws BrokerException {
		StringBuffer buf = new StringBuffer();
		// The count comes first. An empty array sends a count of 0.
		buf.append(" " + seqn.length);
		for (int i=0; i<seqn.length; i++) {
			buf.append(" " + seqn[i]);
		}
		  
		buf.append("\n");
		int req_id = sendWithReconnect("resend", buf.toString(), null);
		event_req_id = req_id;

		if ((BrokerException.getDiagnostics() & 0x40000) != 0) {
			System.out.println("Set event_req_id for client " + id + " to " + event_req_id);
		}
	}

	


/** The BrokerClient is the main class for performing client operations with a Broker.
 */

    // package protected function used to prime clients that have registered
    // a get callback for events, but have not yet sent any pending get()s
    static void primeCBClients() {
        // Candidates are gathered under clients_lock and primed only after it is released, so the
        // priming requests never run while the client table is locked.
        BrokerClient[] c_array = null;
        int count=0;
        synchronized(clients_lock) {
            for (int i=0; i<clients.length; ++i) {
                // A client qualifies only if its get callback is enabled and it has no get
                // outstanding (num_get_events is zero).
                if ((clients[i] != null) &&
                    (clients[i].callback_enabled) &&
                    (clients[i].num_get_events == 0)) {
                    if (c_array == null)
                        c_array = new BrokerClient[clients.length];
                    c_array[count] = clients[i];
                    ++count;
                }
            }
        }
        for (int i=0; i<count; ++i) {
            try {
                // Clients whose destroy_lock_set flag is up are skipped, even though they were
                // collected above.
                if (!c_array[i].destroy_lock_set)
                    c_array[i].primeInternal(1, null);
            } catch (BrokerException ex) {
            }
        }
    }

    // package-protected function used to notify clients whose connection
    // is no longer connected of the new connect state.
    static void notifyDeadClients() {
        BrokerClient[] clients_list =  new BrokerClient[clients.length];
        int n_clients = 0;
        // The flag is cleared before the scan. A client marked dead after this point raises it
        // again and is handled on a later call rather than lost.
        has_dead_client = false;

        // Only collection happens under the lock. setConnectState runs below, after the lock is
        // released, because it can invoke a user connection callback.
        synchronized(clients_lock) {
            for (int i=0; i<clients.length; ++i) {
                if ((clients[i] != null) && !clients[i].conn.isConnected()) {
                    clients_list[n_clients] = clients[i];
                    ++n_clients;
                }
            }
        }

        for (int i=0; i<n_clients; ++i) {
            // State 1 is the disconnected transition in setConnectStateInternal. It is reported
            // only once per disconnect, and only for clients still marked connected.
            clients_list[i].setConnectState(1);
        }
    }

    // remove client from client list so it can be garbage collected
    void removeClient() {
        synchronized (clients_lock) {
            for (int i=0; i<clients.length; ++i) {
                // Only the first slot holding this client is cleared. The array keeps its size,
                // and the freed slot is left as null.
                if (clients[i] == this) {
                    clients[i] = null;
                    break;
                }
            }
        }
    }

    /**
     * This method returns the broker information of all brokers
     * in the territory.
     *
     * @return The array of broker service information of all brokers
     * in the territory
     **/
    BrokerInfo[] getTerritoryBrokers() throws BrokerException {
        final int bad_url = 1230;
        final int timeout = 1450;
        final int not_in_territory = 1680;
        final int no_permission = 1382;

        try {

            BrokerInfo[] infos;
            int field_end;

            if (!connected)
                throw new BrokerInvalidClientException(8546, bad_url);

            int req_id = sendWithReconnect("br.listbr", "\n", null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8547, timeout);

            // reply_type 2 is success, 1 is a broker error, and anything else is treated as a
            // protocol break. The same scheme is used by every request method below.
            if (reply.reply_type == 2) {
                // Success reply layout: a quoted territory name, a numeric broker count, then five
                // quoted fields per broker. Each pos = field_end + 1 steps over the single
                // separator that follows a field.
                int pos = 0;
                field_end = BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                          pos);
                String terr_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                          pos);
                pos = field_end + 1;
                field_end = BrokerConnection.findNumericParamEnd(reply.reply_string,
                                          pos);
                int count = BrokerConnection.parseNumberFromString(reply.reply_string,
                                          pos, field_end);
                pos = field_end + 1;

                // count comes straight from the reply, so a count of zero yields an empty array,
                // not null.
                infos = new BrokerInfo[count];

                for (int i = 0; i < count; i++) {
                    infos[i] = new BrokerInfo();
                    // All entries share the one territory name sent at the head of the reply.
                    infos[i].territory_name = terr_st;

                    field_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    infos[i].broker_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                              pos);
                    pos = field_end + 1;

                    field_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    infos[i].broker_host = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                              pos);
                    pos = field_end + 1;

                    field_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    infos[i].description = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                              pos);
                    pos = field_end + 1;

                    // skip the two remaining fields
                    field_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    String temp_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                              pos);
                    pos = field_end + 1;

                    field_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    temp_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                              pos);
                    pos = field_end + 1;
                }
                return infos;
            }
            else if (reply.reply_type == 1) {

                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                    throw new BrokerNotInTerritoryException(6113, not_in_territory);
                }
                else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(8549, no_permission);
                }
                else {
                    defaultBrokerException(8550, reply);
                }
            }
            else {
                defaultBrokerException(8551, null); // broken protocol
            }

            // defaultBrokerException always throws, so this line is never reached. Java needs a
            // return after the if/else chain.
            return null;
        }
        catch (BrokerException ex) {
            // The tag records this method on the exception before it is rethrown unchanged.
            ex.tag("BrokerAdminClient.getTerritoryBrokers");
            throw ex;
        }
    }

    // sets the connection state, only while the client is connected
    void setConnectState(int state) {
        // Once connected is false, no connection callback is ever delivered through this path.
        if (!connected)
            return;
        setConnectStateInternal(state);
    }

    // updates the connection callback state and runs the connection
    // callback for the resulting change, if any
    private void setConnectStateInternal(int state) {
        // The callback object and its data are read once, so the pair handed to the callback stays
        // matched even if the fields change meanwhile.
        BrokerConnectionCallback cb_obj = conn_cb_obj;
        Object cb_data = conn_cb_data;
        int cb_state = 0;

        if (cb_obj == null)
            return;

        // Reported values: state 1 reports 1, but only once until a state 2 arrives. State 2
        // reports 2 if a 1 was pending and 3 otherwise, and resets the stored state to 0. Any
        // other input reports nothing.
        if ((state == 1) && (conn_cb_state != 1)) {
            cb_state = 1;
            conn_cb_state = 1;
        }
        else if ((state == 2) && (conn_cb_state != 1)) {
            cb_state = 3;
            conn_cb_state = 0;
        }
        else if ((state == 2) && (conn_cb_state == 1)) {
            cb_state = 2;
            conn_cb_state = 0;
        }

        // The stored state is updated before the callback runs. A callback that re-enters sees the
        // new state, and a repeated state 1 does not fire twice.
        if (cb_state != 0)
            cb_obj.handleConnectionChange(this, cb_state, cb_data);
    }

    static BrokerClient findClient(BrokerConnection conn, int sess_id) {
        synchronized(clients_lock) {
            for(int i=0; i<clients.length; ++i) {
                // A match needs the same connection object (by identity) and the same session id.
                // Two clients on one connection are told apart only by sess_id.
                if ((clients[i] != null) && (clients[i].conn == conn) &&
                    (clients[i].sess_id == sess_id))
                    return clients[i];
            }
            return null;
        }
    }

    static void defaultBrokerException(int ex_id, BrokerReply reply)
           throws BrokerException {
        throw createDefaultBrokerException(ex_id, reply);
    }

    /**
     * Returns the exception without throwing it; defaultBrokerException is the throwing wrapper. A
     * null reply maps to an unknown-reason failure. Any code not listed maps to a generic failure
     * that carries the raw err_code and reply_string.
     */
    static BrokerException createDefaultBrokerException(int ex_id, BrokerReply reply) {
        final int broken_protocol = 1010;
        final int unknown_reason = 1011;
        final int resource_error = 1012;
        final int broken_protocol2 = 1434;
        final int no_memory = 2015;
        final int nak_to_req = 1014;
        final int message_id_not_found = 1025;
        final int bad_client_id = 1231;
        final int seq_num_error = 1773;
        final int lock_exists_messageid_region = 1728;
        final int lock_exists_not_owner = 1803;
        final int lock_owner_removed = 1725;
        final int lock_region_removed = 1727;
        final int lock_unknown = 1736;
        final int lock_client_secret = 1737;
        final int lock_similar_region = 1802;
        final int lock_expired = 1734;
        final int region_out_of_range = 1730;
        final int contention = 1030;
        final int frag_id_out_of_bounds = 3434;
        final int seq_num_out_of_bounds = 3435;
        final int broken_protocol3 = 2430;

        BrokerException ex = null;

        // Codes are tested in order and the first match wins.
        if (reply == null)
            ex = new BrokerFailureException(ex_id, unknown_reason);
        else if (reply.err_code == AWPR_ERROR_UNKNOWN_COMMAND)
            ex = new BrokerProtocolException(ex_id, broken_protocol2);
        else if (reply.err_code == AWPR_ERROR_MISSING_ARGS)
            ex = new BrokerProtocolException(ex_id, broken_protocol3);
        else if (reply.err_code == AWPR_ERROR_WRONG_ARGS)
            ex = new BrokerProtocolException(ex_id, broken_protocol3);
        else if (reply.err_code == AWPR_ERROR_PROTOCOL)
            ex = new BrokerProtocolException(ex_id, BrokerException.MINOR_PROTOCOL);
        else if (reply.err_code == AWPR_ERROR_STORAGE_CORRUPT)
            ex = new BrokerFailureException(ex_id, nak_to_req);
        else if (reply.err_code == AWPR_ERROR_STORAGE_ERROR)
            ex = new BrokerFailureException(ex_id, nak_to_req);
        else if (reply.err_code == AWPR_ERROR_NO_MEMORY)
            ex = new BrokerFailureException(ex_id, resource_error);
        else if (reply.err_code == AWPR_ERROR_NO_STORAGE)
            ex = new BrokerFailureException(ex_id, no_memory);
        else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
            ex = new BrokerNoPermissionException(ex_id, BrokerException.MINOR_NO_PERMISSION);
        else if (reply.err_code == AWPR_ERROR_LICENSE_EXPIRED)
            ex = new BrokerFailureException(ex_id, 1015);
        else if (reply.err_code == 481)
            ex = new BrokerFailureException(ex_id, message_id_not_found);
        else if (reply.err_code == AWPR_ERROR_DESTROYED)
            ex = new BrokerInvalidClientException(ex_id, bad_client_id);
        else if (reply.err_code == AWPR_ERROR_CLIENT_DELETED)
            ex = new BrokerInvalidClientException(ex_id, bad_client_id);
        else if (reply.err_code == AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER)
            ex = new BrokerInvalidSequenceNumberException(ex_id, seq_num_error);
        else if (reply.err_code == AWPR_ERROR_CLIENT_CONTENTION)
            ex = new BrokerClientContentionException(ex_id, contention);
        // protocol errors for locking
        else if (reply.err_code == AWPR_ERROR_CLIENT_LOCKED)
            ex = new BrokerClientQueueLockException(ex_id, lock_expired);
        else if (reply.err_code == AWPR_ERROR_CLIENT_LOCK_NOT_HELD)
            ex = new BrokerClientQueueLockException(ex_id, lock_exists_messageid_region);
        else if (reply.err_code == AWPR_ERROR_CLIENT_LOCK_HELD_BY_OTHER)
            ex = new BrokerClientQueueLockException(ex_id, lock_exists_not_owner);
        else if (reply.err_code == AWPR_ERROR_BAD_CQUEUE_STATE)
            ex = new BrokerClientContentionException(ex_id, lock_owner_removed);
        else if (reply.err_code == AWPR_ERROR_CLIENT_ALREADY_LOCKED)
            ex = new BrokerClientQueueLockException(ex_id, lock_similar_region);
        else if (reply.err_code == AWPR_ERROR_INVALID_QLOCK_HANDLE)
            ex = new BrokerClientQueueLockException(ex_id, lock_region_removed);
        else if (reply.err_code == AWPR_ERROR_DUPLICATE_QLOCK)
            ex = new BrokerClientQueueLockException(ex_id, lock_unknown);
        else if (reply.err_code == AWPR_ERROR_DUPLICATE_CLIENT_ID)
            ex = new BrokerClientContentionException(ex_id, lock_client_secret);
        else if (reply.err_code == AWPR_ERROR_CURSOR_INDEX_OUT_OF_BOUNDS)
            ex = new BrokerOutOfRangeException(ex_id, region_out_of_range);
        else if (reply.err_code == AWPR_ERROR_DUPLICATE_RECEIPT_SEQN_NUMBER)
            ex = new BrokerOutOfRangeException(ex_id, frag_id_out_of_bounds);
        else if (reply.err_code == AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER)
            ex = new BrokerOutOfRangeException(ex_id, seq_num_out_of_bounds);
        else
            ex = new BrokerFailureException(ex_id, broken_protocol, reply.err_code,
                                            reply.reply_string);

        return ex;
    }

    protected long newTx(String external_id, int existsFlag,  long timeout, long tx_id) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9535, BrokerException.MINOR_INVALID_CLIENT);

            // A null external id is sent as an empty field. For example, null, 0, 0, 0 sends "
            // \n".
            if (external_id == null)
                external_id = "";

            // Request body: " ext [existsFlag] [timeout] [tx_id]\n". Optional values are sent only
            // when nonzero (existsFlag only when positive). They are positional, so an omitted one
            // shifts the later ones left. For example, "abc", 1, 5000, 0 gives " abc 1 5000\n",
            // and "abc", 0, 0, 7 gives " abc 7\n".
            StringBuffer buf = new StringBuffer();
            buf.append(" "+external_id);
            if(existsFlag > 0) {
                buf.append(" "+existsFlag);
            }
            if(timeout != 0L) {
                buf.append(" "+timeout);
            }
            if(tx_id != 0L) {
                buf.append(" "+tx_id);
            }
            buf.append("\n");
            int req_id = sendWithReconnect("tx.start", buf.toString(), null);

            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(9536, BrokerException.MINOR_TIMEOUT);

            long id=0L;
            if (reply.reply_type == 2) {
                int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
                // The new transaction id is parsed as an int and widened to long.
                id = BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
            } else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TX_UNABLE_TO_REOPEN)
                    throw new BrokerInvalidTxException(6285, BrokerException.MINOR_TRANSACTION_UNABLE_TO_REOPEN);
                if (reply.err_code == AWPR_ERROR_TX_EXTERNALID_EXISTS_PREPARED)
                    throw new BrokerInvalidTxException(6286, BrokerException.MINOR_TRANSACTION_ALREADY_PREPARED);
                if (reply.err_code == AWPR_ERROR_TX_EXTERNALID_EXISTS_HEURISTIC)
                    throw new BrokerInvalidTxException(6287, BrokerException.MINOR_TRANSACTION_ALREADY_EXISTS_HEURISTICALLY);
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    throw new BrokerInvalidTxException(6288, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
                    throw new BrokerInvalidTxException(6289, BrokerException.MINOR_TRANSACTION_TIMEOUT_VALUE_INVALID);
                if (reply.err_code == AWPR_ERROR_EXISTS)
                    throw new BrokerInvalidTxException(6290, BrokerException.MINOR_TRANSACTION_ALREADY_EXISTS);
                // Each listed error code is turned into its own transaction exception. Any other
                // code goes to the generic mapping.
                if (reply.err_code == AWPR_ERROR_BAD_ACK)
                    throw new BrokerInvalidTxException(9607, BrokerException.MINOR_ACK_OUT_OF_ORDER);
                defaultBrokerException(9537, reply);
            } else
                defaultBrokerException(9538, null); // broken protocol

            // Only reached on success, because every error branch throws.
            return id;
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    protected void endTr(long[] tx_ids, int tx_state) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9539, BrokerException.MINOR_INVALID_CLIENT);

            // An empty id list returns without contacting the broker. The connected check has
            // already run, so a disconnected client still fails first. tx_ids must not be null.
            if (tx_ids.length == 0)
                return;

            StringBuffer buf = new StringBuffer();

            // Request body: " state count id...\n". For example, tx_state 1 with ids {5, 9} gives
            // " 1 2 5 9\n".
            buf.append(" " + tx_state);
            buf.append(" " + tx_ids.length);
            for (int i=0; i<tx_ids.length; ++i)
                buf.append(" " + tx_ids[i]);
            buf.append("\n");

            // Same body and error mapping as endTx, sent under a different request name.
            int req_id = sendWithReconnect("tx.endtr", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(9540, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    throw new BrokerInvalidTxException(9608, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                if (reply.err_code == AWPR_ERROR_TX_CLOSED)
                    throw new BrokerInvalidTxException(9609, BrokerException.MINOR_TRANSACTION_CLOSED);
                if (reply.err_code == AWPR_ERROR_TX_CLIENT_MISMATCH)
                    throw new BrokerInvalidTxException(9610, BrokerException.MINOR_TRANSACTION_CLOSED);
                if (reply.err_code == AWPR_ERROR_TX_HEURROLLBACK)
                    throw new BrokerInvalidTxException(6291, BrokerException.MINOR_TRANSACTION_HEURISTICALLY_ROLLED_BACK);
                if (reply.err_code == AWPR_ERROR_TX_HEURCOMMIT)
                    throw new BrokerInvalidTxException(6292, BrokerException.MINOR_TRANSACTION_HEURISTICALLY_COMMITTED);
                if (reply.err_code == AWPR_ERROR_TX_INVALID_STATE)
                    throw new BrokerInvalidTxException(6293, BrokerException.MINOR_TRANSACTION_STATE_MISMATCH);
                if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
                    throw new BrokerInvalidTxException(6294, BrokerException.MINOR_TRANSACTION_INVALID_VALUE);
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    throw new BrokerInvalidTxException(6295, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerInvalidTxException(6296, BrokerException.MINOR_INVALID_PERMISSION);
                defaultBrokerException(6297, reply);
            } else
                defaultBrokerException(6298, null); // broken protocol
        } catch (BrokerException ex) {
            throw ex;
        }
    }
    /**
     * Ends the given transactions with the given state.
     *
     * @param tx_ids ids of transactions to complete
     * @param tx_state the state the transactions are to be ended with
     **/
    protected void endTx(long[] tx_ids, int tx_state) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6114, BrokerException.MINOR_INVALID_CLIENT);

            // An empty id list is a no-op after the connected check. tx_ids must not be null.
            if (tx_ids.length == 0)
                return;

            StringBuffer buf = new StringBuffer();

            // Request body: " state count id...\n". For example, tx_state 2 with ids {42} gives "
            // 2 1 42\n".
            buf.append(" " + tx_state);
            buf.append(" " + tx_ids.length);
            for (int i=0; i<tx_ids.length; ++i)
                buf.append(" " + tx_ids[i]);
            buf.append("\n");

            int req_id = sendWithReconnect("tx.end", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(6115, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    throw new BrokerInvalidTxException(6116, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                if (reply.err_code == AWPR_ERROR_TX_CLOSED)
                    throw new BrokerInvalidTxException(6117, BrokerException.MINOR_TRANSACTION_CLOSED);
                if (reply.err_code == AWPR_ERROR_TX_CLIENT_MISMATCH)
                    throw new BrokerInvalidTxException(6118, BrokerException.MINOR_TRANSACTION_CLOSED);
                if (reply.err_code == AWPR_ERROR_TX_HEURROLLBACK)
                    throw new BrokerInvalidTxException(6299, BrokerException.MINOR_TRANSACTION_HEURISTICALLY_ROLLED_BACK);
                if (reply.err_code == AWPR_ERROR_TX_HEURCOMMIT)
                    throw new BrokerInvalidTxException(6300, BrokerException.MINOR_TRANSACTION_HEURISTICALLY_COMMITTED);
                if (reply.err_code == AWPR_ERROR_TX_INVALID_STATE)
                    throw new BrokerInvalidTxException(6301, BrokerException.MINOR_TRANSACTION_STATE_MISMATCH);
                if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
                    throw new BrokerInvalidTxException(6302, BrokerException.MINOR_TRANSACTION_INVALID_VALUE);
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    throw new BrokerInvalidTxException(6303, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerInvalidTxException(6304, BrokerException.MINOR_INVALID_PERMISSION);
                defaultBrokerException(9543, reply);
            } else
                defaultBrokerException(9544, null); // broken protocol
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Ends the transactions named by external id with the given state.
     *
     * @param ext_ids ids of transactions to complete.
     * @param tx_state the state the transactions are to be ended with
     **/
    protected void endExt(String[] ext_ids, int tx_state) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6305, BrokerException.MINOR_INVALID_CLIENT);

            if (ext_ids.length == 0)
                return;

            // External ids are joined with single spaces and the line ends with "\n". An id
            // holding a space or newline would therefore be read by the broker as more than one
            // field.
            StringBuffer buf = new StringBuffer();

            // For example, tx_state 1 with ids {"a", "b"} gives " 1 2 a b\n".
            buf.append(" " + tx_state);
            buf.append(" " + ext_ids.length);
            for (int i=0; i<ext_ids.length; ++i)
                buf.append(" " + ext_ids[i]);
            buf.append("\n");

            int req_id = sendWithReconnect("tx.endext", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(6119, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    throw new BrokerInvalidTxException(6306, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                if (reply.err_code == AWPR_ERROR_TX_CLOSED)
                    throw new BrokerInvalidTxException(6307, BrokerException.MINOR_TRANSACTION_CLOSED);
                if (reply.err_code == AWPR_ERROR_TX_CLIENT_MISMATCH)
                    throw new BrokerInvalidTxException(6308, BrokerException.MINOR_TRANSACTION_CLOSED);
                if (reply.err_code == AWPR_ERROR_TX_CLIENT_MISMATCH)
                    throw new BrokerInvalidTxException(6120, BrokerException.MINOR_TRANSACTION_CLOSED);
                if (reply.err_code == AWPR_ERROR_TX_HEURROLLBACK)
                    throw new BrokerInvalidTxException(6309, BrokerException.MINOR_TRANSACTION_HEURISTICALLY_ROLLED_BACK);
                if (reply.err_code == AWPR_ERROR_TX_HEURCOMMIT)
                    throw new BrokerInvalidTxException(6310, BrokerException.MINOR_TRANSACTION_HEURISTICALLY_COMMITTED);
                if (reply.err_code == AWPR_ERROR_TX_INVALID_STATE)
                    throw new BrokerInvalidTxException(6311, BrokerException.MINOR_TRANSACTION_STATE_MISMATCH);
                if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
                    throw new BrokerInvalidTxException(6312, BrokerException.MINOR_TRANSACTION_INVALID_VALUE);
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    throw new BrokerInvalidTxException(6313, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerInvalidTxException(6314, BrokerException.MINOR_INVALID_PERMISSION);
                defaultBrokerException(6315, reply);
            } else
                defaultBrokerException(6316, null); // broken protocol
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Prepares a set of transactions named by external id for committing.
     * @param ext_ids ids of transactions to prepare.
     **/
    protected void prepareExt(String[] ext_ids) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6317, BrokerException.MINOR_INVALID_CLIENT);

            if (ext_ids.length == 0)
                return;

            StringBuffer buf = new StringBuffer();

            // Request body: " count id...\n", with no state field. For example, {"a"} gives " 1
            // a\n".
            buf.append(" " + ext_ids.length);
            for (int i=0; i<ext_ids.length; ++i)
                buf.append(" " + ext_ids[i]);
            buf.append("\n");

            int req_id = sendWithReconnect("tx.prepareext", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(6121, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    throw new BrokerInvalidTxException(6318, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                if (reply.err_code == AWPR_ERROR_TX_CLOSED)
                    throw new BrokerInvalidTxException(6319, BrokerException.MINOR_TRANSACTION_CLOSED);
                if (reply.err_code == AWPR_ERROR_TX_CLIENT_MISMATCH)
                    throw new BrokerInvalidTxException(6320, BrokerException.MINOR_TRANSACTION_CLOSED);
                if (reply.err_code == AWPR_ERROR_TX_CLIENT_MISMATCH)
                    throw new BrokerInvalidTxException(6122, BrokerException.MINOR_TRANSACTION_CLOSED);
                if (reply.err_code == AWPR_ERROR_TX_INVALID_STATE)
                    throw new BrokerInvalidTxException(6321, BrokerException.MINOR_TRANSACTION_STATE_MISMATCH);
                if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
                    throw new BrokerInvalidTxException(6322, BrokerException.MINOR_TRANSACTION_INVALID_VALUE);
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    throw new BrokerInvalidTxException(6323, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerInvalidTxException(6324, BrokerException.MINOR_INVALID_PERMISSION);
                if (reply.err_code == AWPR_ERROR_TX_HEURROLLBACK)
                    throw new BrokerInvalidTxException(6325, BrokerException.MINOR_TRANSACTION_HEURISTICALLY_ROLLED_BACK);
                if (reply.err_code == AWPR_ERROR_TX_HEURCOMMIT)
                    throw new BrokerInvalidTxException(6326, BrokerException.MINOR_TRANSACTION_HEURISTICALLY_COMMITTED);
                defaultBrokerException(6327, reply);
            } else
                defaultBrokerException(6328, null); // broken protocol
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Prepares a set of transactions for committing.
     * @param tx_ids ids of transactions to prepare.
     * @return the number returned by the broker, or 0 if no ids were given.
     **/
    protected int prepareTx(long[] tx_ids) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6329, BrokerException.MINOR_INVALID_CLIENT);

            // No ids gives 0 without a request. A successful reply returns the number the broker
            // sends back.
            if (tx_ids.length == 0)
                return 0;

            StringBuffer buf = new StringBuffer();

            // Request body: " count id...\n". For example, {3, 4} gives " 2 3 4\n".
            buf.append(" " + tx_ids.length);
            for (int i=0; i<tx_ids.length; ++i)
                buf.append(" " + tx_ids[i]);
            buf.append("\n");

            int req_id = sendWithReconnect("tx.prepare", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(6123, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
                return BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
            } else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    throw new BrokerInvalidTxException(6330, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                if (reply.err_code == AWPR_ERROR_TX_CLOSED)
                    throw new BrokerInvalidTxException(6331, BrokerException.MINOR_TRANSACTION_CLOSED);
                if (reply.err_code == AWPR_ERROR_TX_CLIENT_MISMATCH)
                    throw new BrokerInvalidTxException(6332, BrokerException.MINOR_TRANSACTION_CLOSED);
                if (reply.err_code == AWPR_ERROR_TX_HEURROLLBACK)
                    throw new BrokerInvalidTxException(6333, BrokerException.MINOR_TRANSACTION_HEURISTICALLY_ROLLED_BACK);
                if (reply.err_code == AWPR_ERROR_TX_HEURCOMMIT)
                    throw new BrokerInvalidTxException(6334, BrokerException.MINOR_TRANSACTION_HEURISTICALLY_COMMITTED);
                if (reply.err_code == AWPR_ERROR_TX_INVALID_STATE)
                    throw new BrokerInvalidTxException(6335, BrokerException.MINOR_TRANSACTION_STATE_MISMATCH);
                if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
                    throw new BrokerInvalidTxException(6336, BrokerException.MINOR_TRANSACTION_INVALID_VALUE);
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    throw new BrokerInvalidTxException(6337, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerInvalidTxException(6338, BrokerException.MINOR_INVALID_PERMISSION);
                defaultBrokerException(6339, reply);
            } else
                defaultBrokerException(6340, null); // broken protocol
        } catch (BrokerException ex) {
            throw ex;
        }
        // Every error branch throws, so this is reached only by the compiler's flow analysis and
        // never at run time.
        return 0;
    }

    /**
     * Sets the external id of the transaction with the given tx id.
     * @param tx_id the transaction id
     * @param external_id the external id to set
     **/
    protected void setTxId(long tx_id, String external_id) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6341, BrokerException.MINOR_INVALID_CLIENT);

            StringBuffer buf = new StringBuffer();
            // Request body: " tx_id external_id\n". For example, 12 and "x" give " 12 x\n".
            buf.append(" "+ tx_id);
            buf.append(" "+external_id);
            buf.append("\n");

            int req_id = sendWithReconnect("tx.setextid", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(6124, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
                    throw new BrokerInvalidTxException(6342, BrokerException.MINOR_UNKNOWN_TRANSACTION);
                if (reply.err_code == AWPR_ERROR_TX_INVALID_STATE)
                    throw new BrokerInvalidTxException(6343, BrokerException.MINOR_TRANSACTION_STATE_MISMATCH);
                // Any code other than 430, 433 and 104 goes to the generic mapping.
                if (reply.err_code == AWPR_ERROR_EXISTS)
                    throw new BrokerInvalidTxException(6344, BrokerException.MINOR_TRANSACTION_ALREADY_EXISTS);
                defaultBrokerException(6345, reply);
            } else
                defaultBrokerException(6346, null); // broken protocol
        } catch (BrokerException ex) {
            throw ex;
        }
    }


/**
 * Each request is a command name plus a space-separated argument string ending in a newline. The
 * reply is matched by sess_id and the returned req_id.
 */

    /**
     * The request is the id count followed by each id, every item prefixed by a space and the
     * whole ended by a newline. For example, {7, 9} sends " 2 7 9\n". A null array fails at
     * tx_ids.length.
     */
    protected void forgetTx(long[] tx_ids)
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6347, BrokerException.MINOR_INVALID_CLIENT);
	    // The connection check runs first, so a disconnected client throws even for an empty list.
	    // A connected client with an empty list returns without contacting the broker.
	    if (tx_ids.length == 0)
		return;
	    StringBuffer buf = new StringBuffer();
	    buf.append(" " + tx_ids.length);
	    for (int i = 0; i < tx_ids.length; i++)
		buf.append(" " + tx_ids[i]);
	    buf.append("\n");
	    int req_id =
		sendWithReconnect("tx.forget", buf.toString(), null);
	    BrokerReply reply =
		getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6125, BrokerException.MINOR_TIMEOUT);
	    // reply_type 2 is success. Type 1 carries err_code, which is mapped to a specific
	    // exception where known. Other types are passed on without the reply.
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
			throw new BrokerInvalidTxException(6348, BrokerException.MINOR_UNKNOWN_TRANSACTION);
		    if (reply.err_code == AWPR_ERROR_TX_CLOSED)
			throw new BrokerInvalidTxException(6349, BrokerException.MINOR_TRANSACTION_CLOSED);
		    defaultBrokerException(6350, reply);
		} else
		    defaultBrokerException(6351, null);
	    }
	    return;
	} catch (BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * The external ids are sent after their count, appended unquoted. For example, {"a","b"} sends
     * " 2 a b\n". The err_code checks run in order, and the first match throws.
     */
    protected void forgetExt(String[] ext_ids)
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6352, BrokerException.MINOR_INVALID_CLIENT);
	    if (ext_ids.length == 0)
		return;
	    StringBuffer buf = new StringBuffer();
	    buf.append(" " + ext_ids.length);
	    for (int i = 0; i < ext_ids.length; i++)
		buf.append(" " + ext_ids[i]);
	    buf.append("\n");
	    int req_id =
		sendWithReconnect("tx.forgetext", buf.toString(), null);
	    BrokerReply reply =
		getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6353, BrokerException.MINOR_TIMEOUT);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
			throw new BrokerInvalidTxException(6354, BrokerException.MINOR_UNKNOWN_TRANSACTION);
		    if (reply.err_code == AWPR_ERROR_TX_CLOSED)
			throw new BrokerInvalidTxException(6355, BrokerException.MINOR_TRANSACTION_CLOSED);
		    if (reply.err_code == AWPR_ERROR_TX_CLIENT_MISMATCH)
			throw new BrokerInvalidTxException(6356, BrokerException.MINOR_TRANSACTION_CLOSED);
		    if (reply.err_code == AWPR_ERROR_TX_CLIENT_MISMATCH)
			throw new BrokerInvalidTxException(6126, BrokerException.MINOR_TRANSACTION_CLOSED);
		    if (reply.err_code == AWPR_ERROR_TX_INVALID_STATE)
			throw new BrokerInvalidTxException(6357, BrokerException.MINOR_TRANSACTION_STATE_MISMATCH);
		    if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
			throw new BrokerInvalidTxException(6358, BrokerException.MINOR_TRANSACTION_INVALID_VALUE);
		    if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
			throw new BrokerInvalidTxException(6359, BrokerException.MINOR_UNKNOWN_TRANSACTION);
		    if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
			throw new BrokerInvalidTxException(6360, BrokerException.MINOR_INVALID_PERMISSION);
		    defaultBrokerException(6361, reply);
		} else
		    defaultBrokerException(6362, null);
	    }
	    return;
	} catch (BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Each reply entry holds two quoted strings, a transaction id and an external id. Only the
     * non-empty external ids are returned, with duplicates collapsed because the map is keyed by
     * the id itself. Order follows the HashMap, not the reply. For example, three entries with
     * external ids "x", "" and "x" return one element, "x".
     */
    protected String[] recoverTx()
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6363, BrokerException.MINOR_INVALID_CLIENT);
	    StringBuffer buf = new StringBuffer();
	    buf.append("\n");
	    int req_id =
		sendWithReconnect("tx.recover", buf.toString(), null);
	    BrokerReply reply =
		getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6127, BrokerException.MINOR_TIMEOUT);
	    if (reply.reply_type == 2) {
		int pos = 0;
		HashMap result = new HashMap();
		int end =
		    BrokerConnection.findNumericParamEnd(reply.reply_string,
							 pos);
		int count =
		    BrokerConnection.parseNumberFromString(reply.reply_string,
							   pos, end);
		pos = end + 1;
		String[] tx_ids = new String[count];
		for (int i = 0; i < count; i++) {
		    end
			= BrokerConnection.findQuotedStringEnd(reply.reply_string,
							       pos);
		    tx_ids[i]
			= BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								       pos);
		    // The transaction id is parsed only to step past it. pos always moves to one past the
		    // end of the field just read, so the next field starts after its separator.
		    pos = end + 1;
		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		    String ex_id
			= BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								       pos);
		    if (ex_id.length() > 0)
			result.put(ex_id, ex_id);
		    pos = end + 1;
		}
		return (String[]) result.values()
				       .toArray(new String[result.size()]);
	    }
	    if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
		    throw new BrokerInvalidTxException(6364, BrokerException.MINOR_UNKNOWN_TRANSACTION);
		if (reply.err_code == AWPR_ERROR_TX_CLOSED)
		    throw new BrokerInvalidTxException(6365, BrokerException.MINOR_TRANSACTION_CLOSED);
		defaultBrokerException(6366, reply);
	    } else
		defaultBrokerException(6367, null);
	    // This is reached only if defaultBrokerException returns without throwing.
	    return null;
	} catch (BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * The wire order is tx_id then seconds, the reverse of the parameter order. For example,
     * seconds 60 and tx_id 5 send " 5 60\n".
     */
    protected void setTxTimeout(int seconds, long tx_id)
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6368, BrokerException.MINOR_INVALID_CLIENT);
	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    buf.append(tx_id);
	    buf.append(" ");
	    buf.append(seconds);
	    buf.append("\n");
	    int req_id
		= sendWithReconnect("tx.settimeout", buf.toString(), null);
	    BrokerReply reply
		= getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6128, BrokerException.MINOR_TIMEOUT);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
			throw new BrokerInvalidTxException(6369, BrokerException.MINOR_UNKNOWN_TRANSACTION);
		    if (reply.err_code == AWPR_ERROR_TX_CLOSED)
			throw new BrokerInvalidTxException(6370, BrokerException.MINOR_TRANSACTION_CLOSED);
		    defaultBrokerException(6371, reply);
		} else
		    defaultBrokerException(6372, null);
	    }
	    return;
	} catch (BrokerException ex) {
	    throw ex;
	}
    }

    protected int getTxTimeout(long tx_id)
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6373, BrokerException.MINOR_INVALID_CLIENT);
	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    buf.append(tx_id);
	    buf.append("\n");
	    int req_id =
		sendWithReconnect("tx.gettimeout", buf.toString(), null);
	    BrokerReply reply =
		getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6129, BrokerException.MINOR_TIMEOUT);
	    // The timeout is the leading number of the reply.
	    if (reply.reply_type == 2) {
		int end =
		    BrokerConnection.findNumericParamEnd(reply.reply_string,
							 0);
		return BrokerConnection.parseNumberFromString(reply.reply_string,
							      0, end);
	    }
	    if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_TX_UNKNOWN)
		    throw new BrokerInvalidTxException(6374, BrokerException.MINOR_UNKNOWN_TRANSACTION);
		if (reply.err_code == AWPR_ERROR_TX_CLOSED)
		    throw new BrokerInvalidTxException(6375, BrokerException.MINOR_TRANSACTION_CLOSED);
		defaultBrokerException(6376, reply);
	    } else
		defaultBrokerException(6377, null);
	    // This is reached only if defaultBrokerException returns. Callers then see 0.
	    return 0;
	} catch (BrokerException ex) {
	    throw ex;
	}
    }

    public void resetSessionFilters()
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6454, BrokerException.MINOR_INVALID_CLIENT);
	    // The argument is a filter count of zero, which replaces the session filters with none.
	    int req_id = sendWithReconnect("setfilter", " 0\n", null);
	    BrokerReply reply
		= getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6455, BrokerException.MINOR_TIMEOUT);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1)
		    defaultBrokerException(6456, null);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.resetSessionFilters");
	    throw ex;
	}
    }

    public void setSessionFilter(BrokerFilterDescriptor filter)
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6457, BrokerException.MINOR_INVALID_CLIENT);
	    if (filter.eventTypeName == null)
		throw new BrokerNullParameterException(6458, BrokerException.MINOR_NULL_PARAM,
						       "eventTypeName");
	    // The request is a count of 1, the quoted event type name and the quoted expression. A
	    // null filterExpr is sent as an empty quoted string.
	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    buf.append("1");
	    buf.append(" ");
	    appendQuoted(buf, filter.eventTypeName);
	    buf.append(" ");
	    if (filter.filterExpr != null)
		appendQuoted(buf, filter.filterExpr);
	    else
		appendQuoted(buf, "");
	    buf.append("\n");
	    int req_id = sendWithReconnect("setfilter", buf.toString(), null);
	    BrokerReply reply
		= getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6459, BrokerException.MINOR_TIMEOUT);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1)
		    processFilterError(reply, filter);
		else
		    defaultBrokerException(6468, reply);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.setSessionFilter");
	    throw ex;
	}
    }

    /**
     * The reply is read as a number that is skipped, then the index of the failing filter, then a
     * quoted error tag. An index outside the array is treated as a protocol error. For tags 57 and
     * 59, a character position and a quoted hint follow the tag. For tags 56, 58, 60, 61 and 62,
     * only a position follows.
     */
    void processFilterError(BrokerReply reply,
			    BrokerFilterDescriptor[] filter)
	throws BrokerException
    {
	int pos = 0;
	int end = BrokerConnection.findNumericParamEnd(reply.reply_string,
						       pos);
	// The value is discarded. Only its end is used to move past it.
	BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
	pos = end + 1;
	end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	int index = BrokerConnection.parseNumberFromString(reply.reply_string,
							   pos, end);
	pos = end + 1;
	if (index >= 0 && index < filter.length) {
	    end = BrokerConnection.findQuotedStringEnd(reply.reply_string,
						       pos);
	    String errinfo
		= BrokerConnection.parseQuotedStringFromString(reply.reply_string,
							       pos);
	    pos = end + 1;
	    // "filterexist" is not treated as a failure, so the method returns without throwing.
	    if (!errinfo.equals("filterexist")) {
		if (errinfo.equals("etunknown"))
		    throw new BrokerUnknownEventTypeException(6473, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
							      (filter
							       [index]
							       .eventTypeName));
		if (errinfo.equals("noperm"))
		    throw new BrokerNoPermissionException(6474, BrokerException.MINOR_CANNOT_SUBSCRIBE,
							  (filter
							   [index]
							   .eventTypeName));
		if (errinfo.equals("badfilter")) {
		    // A filter sent without an expression is reported with "" so the exception text is
		    // never null.
		    if (filter[index].filterExpr == null)
			throw new BrokerInvalidSubscriptionException(6475,
								     BrokerException.MINOR_BAD_SUBSCRIPTION_FILTER,
								     "");
		    throw new BrokerInvalidSubscriptionException(6476,
								 BrokerException.MINOR_BAD_SUBSCRIPTION_FILTER,
								 (filter
								  [index]
								  .filterExpr));
		}
		if (errinfo.equals("57")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    pos = end + 1;
		    String hint
			= BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		    throw new BrokerInvalidSubscriptionException(6490, BrokerException.MINOR_UNKNOWN_HINT,
								 char_pos,
								 hint);
		}
		if (errinfo.equals("59")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    pos = end + 1;
		    String hint_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		    throw new BrokerInvalidSubscriptionException(6491, BrokerException.MINOR_HINT_INVALID_VALUE,
								 char_pos,
								 hint_value);
		}
		if (errinfo.equals("56")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    throw new BrokerInvalidSubscriptionException(6492, BrokerException.MINOR_HINT_INVALID_CHAR,
								 char_pos);
		}
		if (errinfo.equals("58")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    throw new BrokerInvalidSubscriptionException(6493, BrokerException.MINOR_HINT_MISSING_VALUE,
								 char_pos);
		}
		if (errinfo.equals("60")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    throw new BrokerInvalidSubscriptionException(6494, BrokerException.MINOR_HINT_UNCLOSED,
								 char_pos);
		}
		if (errinfo.equals("61")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    throw new BrokerInvalidSubscriptionException(6495, BrokerException.MINOR_HINT_MISSING_PREFIX,
								 char_pos);
		}
		if (errinfo.equals("62")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    throw new BrokerInvalidSubscriptionException(6496, BrokerException.MINOR_HINT_MISSING_COMMA,
								 char_pos);
		}
		// Any tag not matched above goes to the generic broker error.
		defaultBrokerException(6477, reply);
	    }
	} else
	    throw new BrokerProtocolException(6473, BrokerException.MINOR_PROTOCOL);
    }

    /**
     * This is the single-filter form. Only err_code 105 carries a filter error tag. Any other code
     * is rejected as a protocol error before the string is read.
     */
    void processFilterError(BrokerReply reply,
			    BrokerFilterDescriptor filter)
	throws BrokerException
    {
	// Parsing starts at character 4. Whatever comes before that offset is not read.
	int pos = 4;
	if (reply.err_code != AWPR_ERROR_FILTER)
	    throw new BrokerProtocolException(6460, BrokerException.MINOR_PROTOCOL);
	int end = BrokerConnection.findQuotedStringEnd(reply.reply_string,
						       pos);
	String errinfo
	    = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
							   pos);
	pos = end + 1;
	if (!errinfo.equals("filterexist")) {
	    if (errinfo.equals("etunknown"))
		throw new BrokerUnknownEventTypeException(6461, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
							  filter.eventTypeName);
	    if (errinfo.equals("noperm"))
		throw new BrokerNoPermissionException(6462, BrokerException.MINOR_CANNOT_SUBSCRIBE,
						      filter.eventTypeName);
	    // Here "badfilter" raises BrokerFilterParseException, while the array form raises
	    // BrokerInvalidSubscriptionException.
	    if (errinfo.equals("badfilter"))
		throw new BrokerFilterParseException(6463, BrokerException.MINOR_FILTER_SYNTAX_ERROR,
						     filter.filterExpr);
	    if (errinfo.equals("57")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string,
							   pos);
		int char_pos
		    = BrokerConnection.parseNumberFromString(reply.reply_string,
							     pos, end);
		pos = end + 1;
		String hint
		    = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								   pos);
		throw new BrokerInvalidSubscriptionException(6484, BrokerException.MINOR_UNKNOWN_HINT,
							     char_pos, hint);
	    }
	    if (errinfo.equals("59")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		pos = end + 1;
		String hint_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		throw new BrokerInvalidSubscriptionException(6485, BrokerException.MINOR_HINT_INVALID_VALUE,
							     char_pos, hint_value);
	    }
	    if (errinfo.equals("56")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		throw new BrokerInvalidSubscriptionException(6486, BrokerException.MINOR_HINT_INVALID_CHAR,
							     char_pos);
	    }
	    if (errinfo.equals("58")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		throw new BrokerInvalidSubscriptionException(6487, BrokerException.MINOR_HINT_MISSING_VALUE,
							     char_pos);
	    }
	    if (errinfo.equals("60")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		throw new BrokerInvalidSubscriptionException(6497, BrokerException.MINOR_HINT_UNCLOSED,
							     char_pos);
	    }
	    if (errinfo.equals("61")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		throw new BrokerInvalidSubscriptionException(6488, BrokerException.MINOR_HINT_MISSING_PREFIX,
							     char_pos);
	    }
	    if (errinfo.equals("62")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		throw new BrokerInvalidSubscriptionException(6489, BrokerException.MINOR_HINT_MISSING_COMMA,
							     char_pos);
	    }
	    if (reply.err_code == AWPR_ERROR_UNKNOWN) {
		String et_name
		    = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								   0);
		throw new BrokerUnknownEventTypeException(6464, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, et_name);
	    }
	    if (reply.err_code == AWPR_ERROR_INVALID_VALUE) {
		String filter_expr
		    = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								   0);
		throw new BrokerInvalidFilterException(6465, BrokerException.MINOR_INVALID_FILTER_STRING,
						       filter_expr);
	    }
	    defaultBrokerException(6467, reply);
	}
    }

    /**
     * Every eventTypeName is checked before the request is built, so a null in any slot means
     * nothing is sent. An empty array is rejected rather than sent as a zero count. A null array
     * fails at filter.length.
     */
    public void setSessionFilters(BrokerFilterDescriptor[] filter)
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6469, BrokerException.MINOR_INVALID_CLIENT);
	    if (filter.length == 0)
		throw new BrokerNullParameterException(6470, BrokerException.MINOR_NULL_PARAM, "filter");
	    for (int i = 0; i < filter.length; i++) {
		if (filter[i].eventTypeName == null)
		    throw new BrokerNullParameterException(6471, BrokerException.MINOR_NULL_PARAM,
							   "eventTypeName");
	    }
	    StringBuffer buf = new StringBuffer();
	    // The request is the filter count followed, for each filter, by its name and its quoted
	    // expression. A null expression is sent as an empty quoted string.
	    buf.append(" " + filter.length);
	    for (int i = 0; i < filter.length; i++) {
		buf.append(" ");
		buf.append(filter[i].eventTypeName);
		buf.append(" ");
		if (filter[i].filterExpr != null)
		    appendQuoted(buf, filter[i].filterExpr);
		else
		    appendQuoted(buf, "");
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("setfilter", buf.toString(), null);
	    BrokerReply reply
		= getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6472, BrokerException.MINOR_TIMEOUT);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1)
		    processFilterError(reply, filter);
		else
		    defaultBrokerException(6478, null);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.setSessionFilters");
	    throw ex;
	}
    }

    public BrokerFilterDescriptor[] getSessionFilters()
	throws BrokerException
    {
	// This check sits outside the try, so its exception is not tagged with the method name.
	if (!connected)
	    throw new BrokerInvalidClientException(6479, BrokerException.MINOR_INVALID_CLIENT);
	try {
	    int req_id = sendWithReconnect("getfilter", "\n", null);
	    BrokerReply reply
		= conn.getReply(sess_id, req_id, default_timeout);
	    if (reply.reply_type == 2) {
		int pos = 0;
		String event_type_name = null;
		String filter = null;
		// The reply is a count followed by pairs of quoted strings, the event type name and the
		// filter expression. A count of 0 yields an empty array.
		int end
		    = BrokerConnection.findNumericParamEnd(reply.reply_string,
							   pos);
		int size
		    = BrokerConnection.parseNumberFromString(reply.reply_string,
							     pos, end);
		pos = end + 1;
		BrokerFilterDescriptor[] filters
		    = new BrokerFilterDescriptor[size];
		for (int i = 0; i < size; i++) {
		    end = BrokerConnection.findQuotedStringEnd(reply
								   .reply_string,
							       pos);
		    event_type_name
			= BrokerConnection.parseQuotedStringFromString(reply
								       .reply_string,
								       pos);
		    pos = end + 1;
		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		    filter = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		    pos = end + 1;
		    filters[i]
			= new BrokerFilterDescriptor(event_type_name, filter);
		}
		return filters;
	    }
	    if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN) {
		    String et_name
			= BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								       0);
		    throw new BrokerUnknownEventTypeException(6480, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
							      et_name);
		}
		if (reply.err_code == AWPR_ERROR_INVALID_VALUE) {
		    String filter_expr
			= BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								       0);
		    throw new BrokerInvalidFilterException(6481, BrokerException.MINOR_INVALID_FILTER_STRING,
							   filter_expr);
		}
		defaultBrokerException(6482, reply);
	    } else
		defaultBrokerException(6483, null);
	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getSessionFilters");
	    throw ex;
	}
    }

    public Locale getServerFilterCollationLocale()
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(9819, BrokerException.MINOR_INVALID_CLIENT);
	    // Brokers below protocol version 4 are rejected before any request is sent.
	    if (protocol_version < 4)
		throw new BrokerIncompatibleVersionException(9820, BrokerException.MINOR_SERVER_FILTER_COLLATION_LOCALE_NOT_SUPPORTED);
	    int req_id = sendWithReconnect("getfiltcoll", "\n", null);
	    BrokerReply reply
		= getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(9821, BrokerException.MINOR_TIMEOUT);
	    // The reply holds one quoted POSIX locale name. An empty or unparsable name becomes an
	    // empty Locale.
	    if (reply.reply_type == 2) {
		int pos = 0;
		String posix_locale = null;
		BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		posix_locale
		    = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								   pos);
		return getJavaLocaleFromPOSIX(posix_locale);
	    }
	    if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
		    throw new BrokerNoPermissionException(9822, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		if (reply.err_code == AWPR_ERROR_NO_STORAGE)
		    throw new BrokerFailureException(9823, BrokerException.MINOR_SERVER_FILE_ACCESS_FULL);
		if (reply.err_code == AWPR_ERROR_FILE_ACCESS_DENIED)
		    throw new BrokerFailureException(9824, BrokerException.MINOR_SERVER_FILE_ACCESS_DENIED);
		if (reply.err_code == AWPR_ERROR_SERVERCONFIG_CANNOT_WRITE)
		    throw new BrokerFailureException(9825, BrokerException.MINOR_SERVER_FILE_ACCESS_FAILED);
		defaultBrokerException(9826, reply);
	    } else
		defaultBrokerException(9827, null);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getFilterCollationLocale");
	    throw ex;
	}
	// This is reached only if defaultBrokerException returns. It yields an empty Locale.
	return new Locale("", "");
    }

    /**
     * An empty language, or a locale that ULocale cannot parse, yields "". A null locale fails at
     * getLanguage.
     */
    static String getPOSIXLocaleFromJava(Locale locale) {
        try {
            if (!locale.getLanguage().equals("")) {
		String urn = ULocale.getULocale(locale);
                return ULocale.getPosixFromULocale(urn);
            }
        }
        catch (ParseException ex) { /* ignore */ }

        return new String("");
    }
    
    /**
     * A null or empty name, or one that ULocale cannot parse, yields Locale("", "") instead of an
     * exception.
     */
    static Locale getJavaLocaleFromPOSIX(String posix_locale) {
	try {
	    if (posix_locale != null && !posix_locale.equals(""))
	    {
		String urn = ULocale.getULocaleFromPosix(posix_locale);
		return ULocale.getJavaLocale(urn);
	    }
	} catch (ParseException ex) {
	    /* ignore */
	}
        return new Locale("", "");
    }

    public void setAsyncExceptionListener(BrokerAsyncExceptionListener listener) {
        conn.setAsyncExceptionListener(sess_id, listener);
    }

    public BrokerAsyncExceptionListener getAsyncExceptionListener() {
        return conn.getAsyncExceptionListener(sess_id);
    }

    void handleQueueBrowserException(BrokerReply reply) throws BrokerException {
        // Only error replies are mapped. Any other reply type returns without throwing.
        if (reply.reply_type != 1) return;
        if (reply.err_code == AWPR_ERROR_QUEUE_ALREADY_LOCKED)
                throw new BrokerClientQueueBrowserException(6585, BrokerException.MINOR_QUEUE_BROWSER_ALREADY_LOCKED);
        if (reply.err_code == AWPR_ERROR_QUEUE_LOCK_HELD_BY_OTHER)
                throw new BrokerClientQueueBrowserException(6586, BrokerException.MINOR_QUEUE_BROWSER_LOCK_HELD_BY_OTHER);
        if (reply.err_code == AWPR_ERROR_QUEUE_BROWSER_ALREADY_OPEN)
                throw new BrokerClientQueueBrowserException(6587, BrokerException.MINOR_QUEUE_BROWSER_ALREADY_OPEN);
        if (reply.err_code == AWPR_ERROR_QUEUE_BROWSER_UNKNOWN)
                throw new BrokerClientQueueBrowserException(6588, BrokerException.MINOR_QUEUE_BROWSER_UNKNOWN);
        if (reply.err_code == AWPR_ERROR_QUEUE_BROWSER_CLOSED)
                throw new BrokerClientQueueBrowserException(6665, BrokerException.MINOR_QUEUE_BROWSER_INVALID);
        if (reply.err_code == AWPR_ERROR_QUEUE_EXHAUSTED)
                throw new BrokerClientQueueBrowserException(6589, BrokerException.MINOR_QUEUE_BROWSER_EXHAUSTED);
        if (reply.err_code == AWPR_ERROR_EVENT_STORAGE_MISMATCH) {
            // For these codes the reply string starts with a sequence number, which is passed into
            // the exception.
            long seqn = BrokerConnection.parseLongFromString(reply.reply_string,0,
                    BrokerConnection.findNumericParamEnd(reply.reply_string,0));
            throw new BrokerClientQueueBrowserException(6590, BrokerException.MINOR_QUEUE_BROWSER_EVENT_STORAGE_MISMATCH,seqn);
        }
        if (reply.err_code == AWPR_ERROR_CANNOT_MODIFY_EVENT) {
            long seqn = BrokerConnection.parseLongFromString(reply.reply_string,0,
                    BrokerConnection.findNumericParamEnd(reply.reply_string,0));
            throw new BrokerClientQueueBrowserException(6591, BrokerException.MINOR_QUEUE_BROWSER_CANNOT_MODIFY_EVENT,seqn);
        }
        if (reply.err_code == AWPR_ERROR_QUEUE_BUSY)
                throw new BrokerClientQueueBrowserException(6592, BrokerException.MINOR_QUEUE_BROWSER_QUEUE_BUSY);
        if (reply.err_code == AWPR_ERROR_QUEUE_CURSOR_INVALIDATED)
                throw new BrokerClientQueueBrowserException(6664, BrokerException.MINOR_QUEUE_BROWSER_CURSOR_INVALIDATED);
        if (reply.err_code == AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER) {
            long seqn = BrokerConnection.parseLongFromString(reply.reply_string,0,
                    BrokerConnection.findNumericParamEnd(reply.reply_string,0));
            throw new BrokerClientQueueBrowserException(6668, BrokerException.MINOR_BAD_SEQN_NUMBER,seqn);
        }
        if (reply.err_code == AWPR_ERROR_DUPLICATE_RECEIPT_SEQN_NUMBER)
        {
            long seqn = BrokerConnection.parseLongFromString(reply.reply_string,0,
                    BrokerConnection.findNumericParamEnd(reply.reply_string,0));
            throw new BrokerClientQueueBrowserException(6669, BrokerException.MINOR_DUPLICATE_SEQN_NUMBER,seqn);
        }
        if (reply.err_code == AWPR_ERROR_CLIENT_DELETED)
                throw new BrokerClientQueueBrowserException(6666, BrokerException.MINOR_QUEUE_BROWSER_TARGET_DELETED);
        // Codes not listed above go to the generic mapping.
        defaultBrokerException(6593, reply);
    }

    /**
     * Creates a new BrokerClientQueueBrowser object for this BrokerClient.
     * A BrokerClientQueueBrowser can be used to begin a BrokerClient's
     * Queue Browser.
     * @throws BrokerException If the Broker version does not support
     * queue browsers.
     */
    public BrokerClientQueueBrowser createClientQueueBrowser()
            throws BrokerException {
        // Queue browsers need a Broker version of at least 8. Older Brokers are rejected before
        // any object is created.
        if (getBrokerVersionNumber() < 8)
            throw new BrokerIncompatibleVersionException(6594,
                    BrokerException.MINOR_QUEUE_BROWSER_NOT_SUPPORTED);
        return new BrokerClientQueueBrowser(this);
    }

    /**
     * Begin a queue browser on a client's queue.
     * @param client_id The id of the client
     * @param with_lock If true and client_id is not this client's id,
     * the Broker is asked to lock the queue
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    BrokerClientQueueBrowserInfo beginQueueBrowser(String client_id,
            boolean with_lock) throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6595,
                BrokerException.MINOR_INVALID_CLIENT);
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, client_id);
            // A lock is requested only when browsing another client's queue with with_lock set.
            // Browsing this client's own queue always sends 0.
            if (!client_id.equals(id) && with_lock) {
                buf.append(' ');
                buf.append(1);
            } else {
                buf.append(' ');
                buf.append(0);
            }
            buf.append('\n');
            int req_id = sendWithReconnect("qb.begin", buf.toString(),
                    null);
            BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
            if (reply == null) throw new BrokerTimeoutException(
                    6596,BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                int end = 0;
                int pos = 0;
                int temp;
                BrokerClientQueueBrowserInfo browserInfo =
                    new BrokerClientQueueBrowserInfo();
                // parse the lockId, client id, queue browser id
                // and queue browser session id
                end = conn.findNumericParamEnd(reply.reply_string,pos);
                // Reply fields are, in order: lock id, client id, browser id, browser session id,
                // locked flag, create time. Each parse starts one past the previous field's end to
                // skip the separator, so the order here must match the reply exactly.
                browserInfo.lockId =
                    conn.parseNumberFromString(reply.reply_string,pos,end);
                pos = end + 1;
                end = conn.findQuotedStringEnd(reply.reply_string,pos);
                browserInfo.clientId =
                    conn.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end + 1;
                end = conn.findQuotedStringEnd(reply.reply_string,pos);
                browserInfo.browserId =
                    conn.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end + 1;
                end = conn.findNumericParamEnd(reply.reply_string,pos);
                browserInfo.browserSessionId =
                    conn.parseNumberFromString(reply.reply_string,pos,end);
                pos = end + 1;
                end = conn.findNumericParamEnd(reply.reply_string,pos);
                temp = conn.parseNumberFromString(reply.reply_string,pos,end);
                browserInfo.locked = (temp != 0);
                pos = end + 1;
                end = conn.findNumericParamEnd(reply.reply_string,pos);
                browserInfo.createTime =
                    conn.parseNumberFromString(reply.reply_string,pos,end);
                // Marks the browser as obtained. The locked field separately reports whether the
                // Broker holds a queue lock.
                browserInfo.acquired = true;
                browser_open = true;
                return browserInfo;
            } else if (reply.reply_type == 1) {
                // Checked before the shared handler so an unknown client id raises an exception
                // naming that id.
                if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
                        throw new BrokerUnknownClientIdException(6597,
                        BrokerException.MINOR_UNKNOWN_CLIENT_ID, client_id);
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
        // Reached only when the reply type is neither success nor error, or when the shared
        // handler returns without throwing.
        return null;
    }

    /**
     * Change the relative queue browser position.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @param position The relative queue browser position
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    void setQueueBrowserPosition(int qb_id, String client_id, int position)
            throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6598,
                BrokerException.MINOR_INVALID_CLIENT);
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            buf.append(qb_id);
            buf.append(' ');
            appendQuoted(buf, client_id);
            buf.append(' ');
            buf.append(position);
            buf.append('\n');
            int req_id = sendWithReconnect("qb.setpos",
                    buf.toString(),null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null) throw new BrokerTimeoutException(
                    6599,BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                // Code 464 is checked here first so it maps to a different exception than the
                // shared handler gives it.
                if (reply.err_code == AWPR_ERROR_QUEUE_EXHAUSTED)
                        throw new BrokerClientQueueBrowserException(6667,
                        BrokerException.MINOR_QUEUE_BROWSER_INVALID_QUEUE_POSITION);
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Set the queue browser filters.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @param filters The new filters to be used.
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    void setQueueBrowserFilters(int qb_id, String client_id,
            BrokerFilterDescriptor[] filters) throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6600,
                BrokerException.MINOR_INVALID_CLIENT);
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            buf.append(qb_id);
            buf.append(' ');
            appendQuoted(buf,client_id);
            buf.append(' ');
            buf.append(filters.length);
            for (int i = 0; i < filters.length; i++) {
                buf.append(' ');
                appendQuoted(buf, filters[i].eventTypeName);
                buf.append(' ');
                // A null filter expression is sent as an empty quoted string. Every filter then
                // contributes exactly two quoted fields, matching the count sent before them.
                if (filters[i].filterExpr != null)
                    appendQuoted(buf,filters[i].filterExpr);
                else appendQuoted(buf,"");
            }
            buf.append('\n');
            int req_id = sendWithReconnect("qb.setfilter",
                    buf.toString(),null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null) throw new BrokerTimeoutException(
                    6601,BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                // Filter errors go to processFilterError with the filters, not to the shared queue
                // browser handler.
                processFilterError(reply,filters);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Get the queue browser filters.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @return filters The filters to be used.
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    BrokerFilterDescriptor[] getQueueBrowserFilters(int qb_id,
            String client_id) throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6602,
                BrokerException.MINOR_INVALID_CLIENT);
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            buf.append(qb_id);
            buf.append(' ');
            appendQuoted(buf,client_id);
            buf.append('\n');
            int req_id = sendWithReconnect("qb.getfilter",
                    buf.toString(),null);
            BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
            if (reply == null) throw new BrokerTimeoutException(
                    6603,BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                int pos = 0;
                int end = 0;
                int nfilters = 0;
                String typeName = null;
                String filterExpr = null;
                end = conn.findNumericParamEnd(reply.reply_string,pos);
                nfilters = conn.parseNumberFromString(reply.reply_string,
                        pos,end);
                pos = end + 1;
                // The reply is a count followed by that many pairs of quoted type name and filter
                // expression. A count of zero yields an empty array, not null.
                if (nfilters == 0) {
                    return new BrokerFilterDescriptor[0];
                } else {
                    BrokerFilterDescriptor[] filters =
                        new BrokerFilterDescriptor[nfilters];
                    for (int i = 0; i < nfilters; i++) {
                        end = conn.findQuotedStringEnd(reply.reply_string,pos);
                        typeName = conn.parseQuotedStringFromString(
                                reply.reply_string,pos);
                        pos = end + 1;
                        end = conn.findQuotedStringEnd(reply.reply_string,pos);
                        filterExpr = conn.parseQuotedStringFromString(
                                reply.reply_string,pos);
                        pos = end + 1;
                        filters[i] = new BrokerFilterDescriptor(typeName,
                            filterExpr);
                    }
                    return filters;
                }
            } else if (reply.reply_type == 1) {
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
        return null;
    }

    /**
     * Modify events in the browser window.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @param seqns The sequence numbers of the events in the
     * browser window.
     * @param events The new events.
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    void modifyEvents(int qb_id, String client_id,
            long[] seqns, BrokerEvent[] events)    throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6604,
                BrokerException.MINOR_INVALID_CLIENT);
        try {
            byte[][] data_array = new byte[events.length][];
            int total_size = 0;
            for (int i = 0; i < events.length; i++) {
                data_array[i] = events[i].toBinData();
                total_size += data_array[i].length;
            }
            StringBuffer buf = new StringBuffer();
            // The header starts with a dot and the total byte size of all event payloads, which
            // are sent as a separate array after this text.
            buf.append("." + total_size);
            buf.append(" ");
            buf.append(qb_id);
            buf.append(" ");
            appendQuoted(buf, client_id);
            buf.append(" ");
            buf.append(events.length);
            for (int i = 0; i < events.length; i++) {
                // seqns is read by the same index as events, so it must hold at least
                // events.length entries. Each entry pairs a sequence number with the event that
                // replaces it.
                buf.append(" " + seqns[i] + " " + events[i].getTypeName()
                           + " " + data_array[i].length);
            }
            buf.append("       \n");
            int req_id = sendWithReconnectArray("qb.modify",buf.toString(),
                    data_array);
            BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
            if (reply == null) throw new BrokerTimeoutException(6605,
                     BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Browse events in the browser window.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @param max_events The maximum number of events to
     * return in an array.
     * @param msecs The length of time to wait for the events to arrive
     * on the client, in milliseconds.
     * @return events The events in the browser window.
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    BrokerEvent[] browseEvents(int qb_id, String client_id,
            int max_events, int msecs) throws BrokerException {

        if (!connected) throw new BrokerInvalidClientException(6605,
                BrokerException.MINOR_INVALID_CLIENT);

        // will not ask broker for events if the user requested 0
        if (max_events == 0) {
            return new BrokerEvent[0];
        }
        synchronized(this) {
            // Only one event fetch per client may be outstanding. A pending check or a nonzero
            // event_req_id rejects the call before anything is sent.
            if (pending_checkevents || event_req_id != 0)
                    throw new BrokerInvalidOperationException(
                        6606,BrokerException.MINOR_PENDING_EVENTS_REQUEST);
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            buf.append(qb_id);
            buf.append(" ");
            appendQuoted(buf,client_id);
            buf.append(" ");
            buf.append(max_events);
            buf.append("\n");
            int req_id = sendWithReconnect("qb.browse", buf.toString(),
                    null);
            // Set inside the same lock as the check above, so a second caller cannot slip in
            // between the send and the marking.
            event_req_id = req_id;
            // Diagnostic trace, printed only when bit 0x40000 is set in the diagnostics mask.
            if ((BrokerException.getDiagnostics() &
             0x40000) != 0) {
                System.out.println("Set event_req_id for client " + id +
                                   " to " + event_req_id);
            }
            // num_get_events counts fetches in progress. The success path and the catch block each
            // undo this increment and clear event_req_id.
            num_get_events++;
        }
        BrokerEvent[] events = new BrokerEvent[max_events];
        int count = 0;
        try {
            // start to get events
            BrokerReply r = null;
            // Each pass asks the session queue for one event, waiting at most the remaining msecs.
            // With msecs = 1000 and a first pass taking 300, the next wait is 700; once a pass
            // uses up the rest, the loop stops. A negative msecs skips this accounting, so each
            // wait gets the same negative value.
            while (count < max_events) {
                long time = System.currentTimeMillis();
                // get event from the session event queue for this client
                r = conn.getSessionEvent(sess_id,msecs);
                if (r == null)
                    break;         // finished getting events either when
                // nothing is received or when this count is 0
                if (r.reply_type == 1) {
                    synchronized (this) {
                        event_req_id = 0;
                        num_get_events--;
                    }
                    handleQueueBrowserException(r);
                }
                // The event body is parsed with this client's protocol version, and the event is
                // bound to this client before its fields are read.
                r.parseEvent(conn,protocol_version);
                events[count] = r.event;
                r.event.setClient(this);
                int[] sub_ids = r.event.getSubscriptionIds();
                // A positive first subscription id marks the event as retrieved under that session
                // id. The subscription ids are then cleared so the browsed copy carries none.
                if (sub_ids != null && sub_ids.length >  0 &&
                    sub_ids[0] > 0) {
                    r.event.setRetrievedStatus(true);
                    r.event.setRetrievedSessionId(sub_ids[0]);
                    r.event.setSubscriptionIds(new int[0]);
                } else {
                    r.event.setRetrievedStatus(false);
                    r.event.setRetrievedSessionId(0);
                }
                count++;
                // A count of zero on the reply means no more events are coming, so the loop stops
                // even if fewer than max_events arrived.
                if (r.count == 0)
                    // no more events coming; otherwise, there are
                    // more events coming to client's queue
                    break;
                if (msecs < 0)
                    continue;
                int time_diff =
                    (int) (System.currentTimeMillis() - time);
                if (time_diff >= msecs)
                    break;
                msecs -= time_diff;
            }
            // Trims the result to the events actually received. It may be empty when the first
            // wait returns null.
            BrokerEvent[] e = new BrokerEvent[count];
            System.arraycopy(events,0,e,0,count);
            synchronized(this) {
                event_req_id = 0;
                num_get_events--;
            }
            return e;
        } catch (BrokerException ex) {
            // A closed connection ends the session. The browser is marked closed and the connect
            // state is reset so later calls see it.
            if (ex instanceof BrokerConnectionClosedException) {
                dead_session = true;
                event_req_id = 0;
                browser_open = false;
                setConnectState(1);
            }
            synchronized(this) {
                event_req_id = 0;
                num_get_events--;
            }
            throw ex;
        }
    }

    /**
     * Delete events from the queue.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @param seqns An array containing the sequence numbers of
     * events to be deleted
     * @return number_deleted The number of events
     * successfully deleted.
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    int deleteEvents(int qb_id, String client_id, long[] seqns)
            throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6607,
                BrokerException.MINOR_INVALID_CLIENT);
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            buf.append(qb_id);
            buf.append(" ");
            appendQuoted(buf,client_id);
            buf.append(" ");
            buf.append(seqns.length);
            for (int i = 0; i < seqns.length; i++) {
                buf.append(" " + seqns[i]);
            }
            buf.append("\n");
            int req_id = sendWithReconnect("qb.delete",
                    buf.toString(),null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null) throw new BrokerTimeoutException(
                    6505,BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                // On success the reply starts with the number of events the Broker actually
                // deleted, which may be fewer than seqns.length.
                int end = conn.findNumericParamEnd(reply.reply_string,0);
                return conn.parseNumberFromString(reply.reply_string,0,end);
            } else if (reply.reply_type == 1) {
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
        // Returned when the reply is neither success nor error, or the shared handler returns
        // without throwing.
        return 0;
    }

    /** Insert events into the queue.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @param queue_pos The queue position at which
     * to insert the events.
     * @param events The events to be inserted.
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    void insertEvents(int qb_id, String client_id,
            int queue_pos, BrokerEvent[] events) throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6608,
                BrokerException.MINOR_INVALID_CLIENT);
        try {
            byte[][] data_array = new byte[events.length][];
            int total_size = 0;
            for (int i = 0; i < events.length; i++) {
                data_array[i] = events[i].toBinData();
                total_size += data_array[i].length;
            }
            StringBuffer buf = new StringBuffer();
            buf.append("." + total_size);
            buf.append(" ");
            buf.append(qb_id);
            buf.append(" ");
            appendQuoted(buf, client_id);
            buf.append(" ");
            buf.append(queue_pos);
            buf.append(" ");
            buf.append(events.length);
            for (int i = 0; i < events.length; i++) {
                // Each event is described by type name and payload length. The payloads follow in
                // data_array in the same order.
                buf.append(" " + events[i].getTypeName()
                           + " " + data_array[i].length);
            }
            buf.append("       \n");
            int req_id = sendWithReconnectArray("qb.insert",buf.toString(),
                    data_array);
            BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Terminate the queue browser.
     * @param qb_id The id of the queue browser.
     * @param client_id The id of the client
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    void endQueueBrowser(int qb_id, String client_id)
            throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6609,
                BrokerException.MINOR_INVALID_CLIENT);
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            buf.append(qb_id);
            buf.append(" ");
            appendQuoted(buf,client_id);
            buf.append("\n");
            int req_id = sendWithReconnect("qb.end", buf.toString(),
                    null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply.reply_type == 2) {
                // Only a successful end clears browser_open. An error reply leaves it set.
                browser_open = false;
            } else if (reply.reply_type == 1) {
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
    }

};
