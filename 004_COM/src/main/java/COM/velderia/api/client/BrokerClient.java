package COM.velderia.api.client;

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
	static int default_port = 6849;
	/**
	 * Static and not final, like default_port; the value is shared by all clients in the JVM.
	 */
	static int default_timeout = 30000;

	//Used to generate client request ids
	static int next_client_req_id = 10000001;

	private BrokerConnectionDescriptor descriptor;
	private String host_name;
	private String broker;
	private int port;
	private int base_port;

	private String id;
	private String group;
	private String app;

	/**
	 * When this holds a VERSION_ constant, it lies in 0..10 and indexes PROTOCOL_VERSIONS.
	 * Anything outside that range would throw ArrayIndexOutOfBoundsException when used as an
	 * index.
	 */
	private int protocol_version;

	boolean reuse_existing;

	int next_req_id;
	protected int event_req_id;
	
	protected boolean browser_open;
	
	private long last_unack;
	/**
	 * Paired with last_unack; both describe the same pending acknowledgement, so set them
	 * together.
	 */
	private BrokerTransactionalClient last_unack_tx;
	
	private int next_sub_id;   // Used to generate unique subscription ids
	
	private int next_tag;
	private String unique_xact_value;	// used to generate unique transaction IDs
	private int next_xact_id;	// used to generate unique transaction IDs
	
	private boolean callback_enabled;
	int num_get_events;
	boolean pending_checkevents;
	private boolean check_events_blocked;

	/**
	 * connected, is_reconnecting and dead_session start false in a new client.
	 */
	boolean connected ;
	boolean is_reconnecting ;
	boolean dead_session ;

	//Connection callback state
	private int conn_cb_state;    
	/**
	 * Stored alongside conn_cb_data, which is kept with it for the same callback.
	 */
	private BrokerConnectionCallback conn_cb_obj;
	private Object conn_cb_data;

	// session specifics
	int sess_id;
	
	// connection instance
	BrokerConnection conn;
	
	// set flag to make sure we call destroy only once
	private boolean destroy_lock_set = false;

	/**
	 * new String() gives a distinct object rather than the shared interned "" literal, so
	 * synchronizing on it cannot collide with other code that locks a string constant.
	 * Package-private, so other classes in the package can lock on it too.
	 */
	static String clients_lock = new String();

	/**
	 * Static and shared by every BrokerClient in the JVM; starts with 5 slots, all null.
	 */
	private static BrokerClient[] clients = new BrokerClient[5];

	/**
	 * A distinct lock object, for the same reason as clients_lock; keep it a new String() rather
	 * than a literal.
	 */
	private static String platform_lock = new String();
	
	/**
	 * platform_keys, platform_values and platform_settable are parallel arrays: index i in each
	 * describes one entry, so they must always be replaced together and keep equal lengths. These
	 * empty arrays are overwritten by the static initializer below.
	 */
	private static String[] platform_keys = new String[0];
	
	private static String[] platform_values = new String[0];
	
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
	private static String callbacks_lock = new String();

	/**
	 * Static and shared across clients; starts with 5 slots, all null.
	 */
	private static BrokerCBData[] callbacks = new BrokerCBData[5];
	
	/**
	 * A distinct lock object, as with clients_lock; package-private like clients_lock.
	 */
	static String loop_lock = new String();
	
	/**
	 * Holds one of the LOOP_MODE_ values and starts at LOOP_MODE_NONE. Shared by all clients in
	 * the JVM.
	 */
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
	static boolean has_dead_client = false;
};
