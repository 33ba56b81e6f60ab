/*
 * Defines the client's base checked exception, which carries an identifier, a major code and a
 * minor code and turns them into localized text when asked. toString, toCompleteString and
 * getMessage build their text on demand through the private lookup methods. Those methods build a
 * BrokerEvent once from the codes and whatever a subclass adds in fillEvent, read message text
 * from a resource bundle under keys made from the codes, and pass the result through the event's
 * formatter. The format strings and the diagnostics level are static, so every instance shares
 * them. tag records the method name and, when diagnostics bit 2 is set, prints the complete
 * string.
 */
package COM.velderia.api.client;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This is the base exception class for all exceptions thrown by the client.
 * The exception code is an integer, and there are a collection of methods for getting
 * information about the exception.
 *
 */
public class BrokerException
  extends Exception
{
  /**
   * Chosen by whoever throws; it appears as ${id} in the complete form and is stored in the
   * event's "exid" field.
   */
  private int id;		// variable for the error identifier of the exception
  /**
   * Major code. It selects the bundle keys "ERRNAME_<code>" and "ERR_<code>_<minor>" and is stored
   * as the event's "major" field.
   */
  private int code;		// variable for the code of the exception
  /**
   * Minor code. Together with the major code it picks the message key, so the pair 103/1070 reads
   * "ERR_103_1070".
   */
  private int minor_code;	// variable for the minor code of the exception
  /**
   * Empty until tag() is called. It is substituted for ${method} in the complete form.
   */
  private String method;	// the method the exception occurred under
  /**
   * Zero unless setSizeChange is called. It is never read by the formatting code.
   */
  private int size_change;	// used for dynamically building structures
  /**
   * Built lazily by the first lookup and then reused. Later calls do not rebuild it, so fields
   * written on the first call stay as they were, even if tag() has since changed the method.
   */
  private BrokerEvent event;	// extra information about the error
  /**
   * Bit flags shared by every instance. The default value 1 leaves bit 2 clear, so tag() prints
   * nothing until setDiagnostics sets that bit.
   */
  static int diag_level = 1;
  /**
   * Built-in short format, used when no bundle is found or the bundle lacks the keys. The lookup
   * methods overwrite this static field whenever a bundle supplies a replacement, so the change
   * affects all later calls on any instance.
   */
  private static String base_err_string = "${err_name} (${major}-${minor}): ${err_string}\n";
  /**
   * Same as the short format plus the method name and id. Like the short format, the lookup
   * methods replace it from the bundle.
   */
  private static String complete_err_string = "${err_name} (${major}-${minor}): ${err_string} (${method}-${id})\n";

  /**
   * Bundle base name passed to MessageLoader by the class initializer and by both lookup methods.
   */
  static final String client_pkg_string = "COM.velderia.api.client.BrokerMessages";
  static final String client_jar = "";
  /**
   * Resolved once at class initialization with the JVM's default locale. The lookup methods fetch
   * their own bundle for the requested locale on every call.
   */
  static ResourceBundle _rb =
	     MessageLoader.getResourceBundle(
					client_pkg_string,
					client_jar,
					Locale.getDefault(),
					"WM_HOME");

  // major error codes
  static final int BROKER_FAILURE_EX =       100;
  /**
   * Major codes, starting with BROKER_FAILURE_EX above. They are not contiguous (108, 211, 215 and
   * 246 are absent). Lookups only join the number into a key string, so gaps and ordering have no
   * effect.
   */
  static final int BROKER_NOT_RUNNING_EX =   101;
  static final int COMM_FAILURE_EX =         102;
  static final int CONNECTION_CLOSED_EX =    103;
  static final int CORRUPT_DATA_EX =         104;
  static final int HOST_NOT_FOUND_EX =       105;
  static final int INCOMPATIBLE_VERSION_EX = 106;
  static final int INTERRUPTED_EX =          107;
  static final int NO_PERMISSION_EX =        109;
  static final int NOT_IMPLEMENTED_EX =      110;
  static final int PROTOCOL_EX =             111;
  static final int TIMEOUT_EX =              112;
  static final int FILE_NOT_FOUND_EX =       113;
  static final int SECURITY_EX =             114;
  static final int PUBLISH_PAUSE_EX =        115;
  /**
   * The 2xx major codes begin here. As with the 1xx codes, a value needs an "ERRNAME_<value>"
   * entry in the bundle, or the name falls back to ERRNAME_0 and then to "?".
   */
  static final int BAD_STATE_EX =            200;
  static final int CLIENT_CONTENTION_EX =    201;
  static final int CLIENT_EXISTS_EX =        202;
  static final int FIELD_NOT_FOUND_EX =      203;
  static final int FIELD_TYPE_MISMATCH_EX =  204;
  static final int FILTER_PARSE_EX =         205;
  static final int FILTER_RUNTIME_EX =       206;
  static final int FORMAT_EX =               207;
  static final int INVALID_ACKNOWLEDGEMENT_EX = 208;
  static final int INVALID_CLIENT_EX =       209;
  static final int INVALID_CLIENT_ID_EX =    210;
  static final int INVALID_EVENT_EX =        212;
  static final int INVALID_EVENT_TYPE_NAME_EX = 213;
  static final int INVALID_FIELD_NAME_EX =   214;
  static final int INVALID_SUBSCRIPTION_EX = 216;
  static final int INVALID_TYPE_EX =         217;
  static final int INVALID_TYPE_CACHE_EX =   218;
  static final int INVALID_TYPE_DEF_EX =     219;
  static final int NULL_PARAMETER_EX =       220;
  static final int OUT_OF_RANGE_EX =         221;
  static final int SUBSCRIPTION_EXISTS_EX =  222;
  static final int UNKNOWN_BROKER_NAME_EX =  223;
  static final int UNKNOWN_CLIENT_GROUP_EX = 224;
  static final int UNKNOWN_CLIENT_ID_EX =    225;
  static final int UNKNOWN_EVENT_TYPE_EX =   226;
  static final int UNKNOWN_INFOSET_EX =      227;
  static final int UNKNOWN_KEY_EX =          228;
  static final int UNKNOWN_NAME_EX =         229;
  static final int BROKER_EXISTS_EX =        230;
  static final int CLIENT_GROUP_EXISTS_EX =  231;
  static final int DEPENDENCY_EX =           232;
  static final int INPUT_PARSE_EX =          233;
  static final int IN_TERRITORY_EX =         234;
  static final int INVALID_ACCESS_LIST_EX =  235;
  static final int INVALID_BROKER_NAME_EX =  236;
  static final int INVALID_CLIENT_GROUP_NAME_EX = 237;
  static final int INVALID_LICENSE_EX =      238;
  static final int INVALID_LOG_CONFIG_EX =   239;
  static final int INVALID_NAME_EX =         240;
  static final int INVALID_PERMISSION_EX =   241;
  static final int INVALID_PLATFORM_KEY_EX = 242;
  static final int INVALID_PORT_EX =         243;
  static final int INVALID_TERRITORY_NAME_EX = 244;
  static final int NOT_IN_TERRITORY_EX =     245;
  static final int UNKNOWN_SERVER_EX =       247;
  static final int UNKNOWN_SESSION_ID_EX =   248;
  static final int UNKNOWN_TERRITORY_EX =    249;
  static final int INVALID_CLIENTQUEUELOCK_EX = 250;
  static final int INVALID_TRANSACTION_EX =  251;
  static final int CLUSTER_PUBLISHER_EX =    252;
  static final int INVALID_OPERATION_EX =    274;
  static final int INVALID_SEQN_NUMBER_EX =  277;
  static final int INVALID_STATE_EX =        278;
  static final int INVALID_POLL_OPERATION_EX = 279;
  static final int BACKUP_EX =               280;
  static final int QUEUE_BROWSER_EX =        281;
  static final int INVALID_FILTER_EX =       282;
  static final int SSL_CONFIGURATION_EX =    291;
  static final int SSL_KEYSTORE_EX =         292;
  static final int SSL_TERRITORY_EX =        293;
  static final int SSL_GATEWAY_EX =          294;


  /**
   * Major code used by the no-argument constructor.
   */
  static final int UNKNOWN_EX = 999;

  // minor error codes
  static final int MINOR_INVALID_SPECIFIC_CALLBACK = 1000;
  /**
   * Minor codes, starting with MINOR_INVALID_SPECIFIC_CALLBACK above. Their values are not sorted
   * in the order written, and they reach the bundle only through the "ERR_<major>_<minor>" key.
   */
  static final int MINOR_INVALID_SPECIFIC_CALLBACK_TAG = 1001;
  static final int MINOR_LOOP_ALREADY_ACTIVE   = 1002;
  static final int MINOR_NO_CLIENTS            = 1003;
  static final int MINOR_WAIT_REQUIRES_GENERAL_CALLBACK = 1004;
  static final int MINOR_NOT_SSL_CONNECTION    = 1005;
  static final int MINOR_LABEL_NO_ADAPTER      = 1006;
  static final int MINOR_BROKER_CHANGELOCK_NOT_HELD = 1007;
  static final int MINOR_BROKER_CHANGELOCK_HELD_BY_OTHER = 1008;
  /**
   * These two values sit among the 1000-range codes but are numbered in the 2000s. Only the
   * numeric value matters when a key is built.
   */
  static final int MINOR_GATEWAY_ALREADY_PAUSED = 2027;
  static final int MINOR_GATEWAY_ALREADY_RESUMED = 2028;
  
  static final int MINOR_BROKER_FAILURE        = 1010;
  static final int MINOR_BROKER_FAILURE_UNKNOWN= 1011;
  static final int MINOR_BROKER_OUT_OF_MEMORY  = 1012;
  static final int MINOR_EVENT_TOO_LARGE       = 1013;
  static final int MINOR_STORAGE_ERROR         = 1014;
  static final int MINOR_LICENSE_EXPIRED       = 1015;
  static final int MINOR_JOIN_FAILED           = 1016;
  static final int MINOR_JOIN_FAILED_BUSY      = 1017;
  static final int MINOR_LABEL_FAILURE         = 1018;
  static final int MINOR_LABEL_ERROR_REPLY     = 1019;
  static final int MINOR_AUDIT_LOG_ERROR       = 1025;
  static final int MINOR_GATEWAY_FAILED        = 2010;
  static final int MINOR_GATEWAY_FAILED_BUSY   = 2011;
  static final int MINOR_GATEWAY_FAILED_VERSION = 2012;
  static final int MINOR_LOCAL_BROKER_BUSY     = 2013;
  static final int MINOR_JOIN_WRONG_VERSION    = 2014;
  static final int MINOR_STORAGE_FULL          = 2015; 
  static final int MINOR_SERVER_FILE_ACCESS_DENIED = 2016;
  static final int MINOR_SERVER_FILE_ACCESS_FULL = 2017;
  static final int MINOR_SERVER_FILE_ACCESS_FAILED = 2018;
  static final int MINOR_HELO_CONFLICT	       = 2019;
  static final int MINOR_SERVER_LOCALE_NAME_NOT_POSIX        = 2020;
  static final int MINOR_SERVER_LOCALE_CHARSET_NOT_SUPPORTED = 2021;
  static final int MINOR_SERVER_LOCALE_NOT_INSTALLED         = 2022;
  static final int MINOR_SERVER_FILTER_COLLATION_LOCALE_NOT_SUPPORTED = 2023;

  static final int MINOR_BROKER_NOT_RUNNING    = 1020;
  static final int MINOR_BROKER_NOT_RUNNING_SSL= 1021;
  static final int MINOR_MONITOR_NOT_RUNNING   = 1022;
  static final int MINOR_GATEWAY_NOT_CONNECTED = 1023;
  static final int MINOR_BROKER_PUBLISH_PAUSE  = 1024;
  static final int MINOR_CLIENT_CONTENTION     = 1030;
  static final int MINOR_CLIENT_SHARE_LIMIT_EXCEEDED = 1031;
  static final int MINOR_CLIENT_SHARED_QUEUE_VIOLATION = 1032;
  static final int MINOR_CLIENT_LABEL_HINT_VIOLATION = 1033;
  static final int MINOR_CLIENT_SHARED_ORDER_VIOLATION = 1034;
  static final int MINOR_CLIENT_REDELIVERY_MODE_VIOLATION = 1035;
  static final int MINOR_CLIENT_ACK_VOLATILE_VIOLATION = 1036;
  static final int MINOR_CLIENT_FORCED_RECONNECT_VIOLATION = 1037;
  static final int MINOR_CLIENT_LIFE_CYCLE_VIOLATION = 1038;
  static final int MINOR_CLIENT_STORAGE_VIOLATION = 1039;
  /**
   * Numbered far outside its neighbours. The message key is still "ERR_<major>_6670".
   */
  static final int MINOR_CLIENT_PRIORITY_VIOLATION = 6670;
  static final int MINOR_CLIENT_EXISTS         = 1040;
  static final int MINOR_BROKER_BUSY           = 1050;
  static final int MINOR_NOT_ON_NETWORK        = 1055;
  static final int MINOR_OUT_OF_RESOURCES      = 1056;
  static final int MINOR_SOCKET_OPEN_FAILURE_JAVA	= 2050;
  static final int MINOR_SOCKET_WRITE_FAILURE_JAVA	= 2051;
  static final int MINOR_CONNECTION_CLOSED     = 1070;
  static final int MINOR_CORRUPT_EVENT         = 1080;
  static final int MINOR_CORRUPT_TYPEDEF	  = 1081;
  static final int MINOR_FIELD_NOT_FOUND       = 1090;
  static final int MINOR_FIELD_NOT_FOUND_IN_TYPE = 1091;
  static final int MINOR_FIELD_NOT_ACCESSIBLE  = 1092;
  static final int MINOR_CLASS_FIELD_NOT_FOUND_IN_TYPE = 1093;
  static final int MINOR_INVALID_INDICATOR_FIELD = 1094;
  static final int MINOR_CANNOT_ACCESS_NON_SEQUENCE = 1110;
  static final int MINOR_CANNOT_ACCESS_NON_STRUCT = 1111;
  static final int MINOR_CANNOT_ACCESS_PART_OF_BASIC = 1112;
  static final int MINOR_CANNOT_CLEAR_NON_FIELD = 1113;
  static final int MINOR_EVENT_FIELD_DOES_NOT_MATCH = 1114;
  static final int MINOR_EVENT_SEQUENCE_FIELD_DOES_NOT_MATCH = 1115;
  static final int MINOR_FIELD_NOT_SEQUENCE      = 1116;
  static final int MINOR_FIELD_NOT_STRUCT        = 1117;
  static final int MINOR_FIELD_TYPE_MISMATCH     = 1118;
  static final int MINOR_SEQUENCE_FIELD_TYPE_MISMATCH = 1119;
  static final int MINOR_SEQUENCE_ONLY_HAS_BRACKETS = 1120;
  static final int MINOR_STRING_VALIDATE_FAILURE = 1121;
  static final int MINOR_VALIDATE_FAILURE = 1122;
  static final int MINOR_SEQUENCE_TYPE_NOT_KNOWN = 1123;
  static final int MINOR_FIELD_SUBTYPE_MISMATCH = 1124;
  static final int MINOR_INDICATOR_FIELD_MISMATCH = 1125;
  static final int MINOR_FIELD_NOT_EVENT	 = 1126;
  static final int MINOR_PARAM_MISMATCH      = 2110;
  static final int MINOR_FIELD_DIFFERS_IN_CLASS = 2111;
  static final int MINOR_SSL_TRUST_FILE_NOT_FOUND = 1127;
  static final int MINOR_SSL_FILE_NOT_FOUND	 = 1128;
  static final int MINOR_SSL_FILE_NOT_FOUND_BROKER = 1129;
  static final int MINOR_FILTER_SYNTAX_ERROR = 1130;
  static final int MINOR_FILTER_PARSE_UNDERFLOW = 1131;
  static final int MINOR_FILTER_INVALID_CHAR_CONSTANT = 1132;
  static final int MINOR_FILTER_MISSING_CLOSE_QUOTE = 1133;
  static final int MINOR_FILTER_INVALID_FIELD = 1134;
  static final int MINOR_FILTER_INVALID_FUNCTION = 1135;
  static final int MINOR_FILTER_INVALID_NUMBER = 1136;
  static final int MINOR_FILTER_UNEXPECTED_CHARACTER = 1137;
  static final int MINOR_FILTER_BOOLEAN_TYPE_EXPECTED = 1138;
  static final int MINOR_FILTER_BASIC_TYPE_EXPECTED = 1139;
  static final int MINOR_FILTER_NUMERIC_TYPE_EXPECTED = 1140;
  static final int MINOR_FILTER_INTEGRAL_TYPE_EXPECTED = 1141;
  static final int MINOR_FILTER_INCOMPATIBLE_COMPARISON_TYPES = 1142;
  static final int MINOR_FILTER_NOT_ENOUGH_PARAMETERS = 1143;
  static final int MINOR_FILTER_TOO_MANY_PARAMETERS = 1144;
  static final int MINOR_FILTER_INVALID_PARAMETER_TYPE = 1145;
  static final int MINOR_FILTER_INTERNAL_ERROR = 1146;
  static final int MINOR_FILTER_INVALID_ESCAPE  = 1147;
  static final int MINOR_FILTER_WRONG_NUMBER_OF_PARAMETERS  = 1148;
  static final int MINOR_FILTER_INCOMPLETE_HINT = 1149;
  static final int MINOR_FILTER_DIV_BY_ZERO = 1160;
  static final int MINOR_FILTER_CANNOT_PROMOTE = 1161;
  static final int MINOR_FILTER_EVENT_TYPE_MISMATCH = 1162;
  static final int MINOR_FILTER_INVALID_VALUE = 1163;
  static final int MINOR_FILTER_IS_NOT_BOOLEAN = 1164;
  static final int MINOR_FILTER_LEFTOVER = 1165;
  static final int MINOR_FILTER_REGEXP = 1166;
  static final int MINOR_FILTER_STACK_OVERFLOW = 1167;
  static final int MINOR_FILTER_STACK_UNDERFLOW = 1168;
  static final int MINOR_FILTER_UNEXPECTED_FUNC = 1169;
  static final int MINOR_FILTER_UNEXPECTED_OP = 1170;
  static final int MINOR_FILTER_UNEXPECTED_TYPE = 1171;
  static final int MINOR_FILTER_VERSION_MISMATCH = 1172;
  static final int MINOR_FILTER_LENGTH_MISMATCH = 1173;
  static final int MINOR_FORMAT_BIN_STRING_BODY = 1180;
  static final int MINOR_FORMAT_BIN_STRING_DATA = 1181;
  static final int MINOR_FORMAT_BIN_STRING_ENVELOPE = 1182;
  static final int MINOR_FORMAT_EXPECTING_NUMERIC = 1183;
  static final int MINOR_TYPECODE_FORMAT = 1185;
  static final int MINOR_FORMAT_LICENSE = 1186;
  static final int MINOR_HOST_NOT_FOUND        = 1190;
  static final int MINOR_HOST_NOT_FOUND_ON_JOIN = 1192;
  static final int MINOR_HOST_NOT_FOUND_ON_GATEWAY = 1193;
  static final int MINOR_INCOMPATIBLE_VERSION  = 1200;
  static final int MINOR_INCOMPATIBLE_VERSION_NEWER = 1201;
  static final int MINOR_INCOMPATIBLE_SERVER   = 1202;
  static final int MINOR_INCOMPATIBLE_SERVER_NEWER = 1203;
  static final int MINOR_INCOMPATIBLE_MONITOR  = 1204;
  static final int MINOR_INCOMPATIBLE_MONITOR_NEWER = 1205;
  static final int MINOR_TERRGW_FILTERS_NOT_SUPPORTED = 1206;
  static final int MINOR_SERVER_LOG_NOT_SUPPORTED = 1207;
  static final int MINOR_BROKER_CHANGELOCK_NOT_SUPPORTED = 1208;
  static final int MINOR_VALIDATION_TYPE_NOT_SUPPORTED = 1209;
  static final int MINOR_REDELIVERY_COUNT_NOT_SUPPORTED = 2024;
  static final int MINOR_KEEPALIVE_NOT_SUPPORTED = 2025;
  static final int MINOR_GATEWAY_PAUSE_NOT_SUPPORTED = 2026;
  static final int MINOR_CHECKEVENTS_NOT_SUPPORTED = 2029;
  static final int MINOR_CLIENT_KEEPALIVE_NOT_SUPPORTED = 2030;
  static final int MINOR_TX_ADMIN_NOT_SUPPORTED = 2031;
  static final int MINOR_SYNCHRONOUS_RECEIVE_NOT_SUPPORTED = 2032;
  static final int MINOR_STATIC_GW_SUB_NOT_SUPPORTED = 2033;
  static final int MINOR_BROKER_METADATA_BACKUP_NOT_SUPPORTED = 2034;
  static final int MINOR_RESTART_FORWARDING_NOT_SUPPORTED = 2037;
  static final int MINOR_INTERRUPTED           = 1210;
  static final int MINOR_ACK_OUT_OF_ORDER      = 1220;
  static final int MINOR_INVALID_CLIENT        = 1230;
  static final int MINOR_DESTROYED             = 1231;
  static final int MINOR_INVALID_CLIENT_ID     = 1240;
  static final int MINOR_NOT_RECEIVED_EVENT    = 1261;
  static final int MINOR_VALIDATION_FAILED = 1263;
  static final int MINOR_EVENT_NAME_CHAR_RESTRICTION = 1270;
  static final int MINOR_EVENT_NAME_COLONS = 1271;
  static final int MINOR_EVENT_NAME_FIRST_CHAR_RESTRICTION = 1272;
  static final int MINOR_EVENT_NAME_LENGTH = 1273;
  static final int MINOR_EVENT_NAME_RESERVED = 1274;
  static final int MINOR_EVENT_NAME_LENGTH_PART = 1275;
  static final int MINOR_INFOSET_NAME_CHAR_RESTRICTION = 1276;
  static final int MINOR_EXPECTING_SEQUENCE_END = 1280;
  static final int MINOR_EXPECTING_SEQUENCE_VALUE = 1281;
  static final int MINOR_INVALID_CHAR_IN_SEQUENCE_INDEX = 1282;
  static final int MINOR_FIELD_NAME_CHAR_RESTRICTION = 1283;
  static final int MINOR_FIELD_NAME_EMPTY = 1284;
  static final int MINOR_FIELD_NAME_FIRST_CHAR_RESTRICTION = 1285;
  static final int MINOR_FIELD_NAME_LENGTH = 1286;
  static final int MINOR_FIELD_NAME_RESERVED = 1287;
  static final int MINOR_INVALID_FIELD_FOR_ENVELOPE = 1288;
  static final int MINOR_FIELD_EXISTS_ON_RENAME = 1289;
  static final int MINOR_BAD_SUBSCRIPTION_FILTER = 1310;
  static final int MINOR_INVALID_SUBSCRIPTION = 1311;
  static final int MINOR_INVALID_SUBSCRIPTION_ID = 1312;
  static final int MINOR_SUBSCRIPTION_NOT_FOUND = 1313;
  static final int MINOR_SUBSCRIPTIONS_NOT_FOUND = 1314;
  static final int MINOR_HINT_INVALID_CHAR = 1315;
  static final int MINOR_UNKNOWN_HINT = 1316;
  static final int MINOR_HINT_MISSING_VALUE = 1317;
  static final int MINOR_HINT_INVALID_VALUE = 1318;
  static final int MINOR_HINT_UNCLOSED = 1319;
  static final int MINOR_HINT_MISSING_PREFIX = 2310;
  static final int MINOR_HINT_MISSING_COMMA = 2311;
  
  static final int MINOR_CANNOT_GET_SEQUENCE = 1321;
  static final int MINOR_CANNOT_GET_SEQUENCE_SEQUENCE = 1322;
  static final int MINOR_CANNOT_SET_SEQUENCE = 1323;
  static final int MINOR_CANNOT_SET_SEQUENCE_SEQUENCE = 1324;
  static final int MINOR_CANNOT_SET_SEQUENCE_TYPE = 1325;
  static final int MINOR_EVENT_INVALID_TYPE = 1326;
  static final int MINOR_FORMAT_INVALID_TYPE = 1328;
  static final int MINOR_INVALID_TYPE = 1329;
  static final int MINOR_NO_FIELDS_IN_TYPE = 1330;
  static final int MINOR_TYPECODE_INVALID_TYPE = 1331;
  static final int MINOR_TYPEDEF_INVALID_TYPE = 1332;
  static final int MINOR_STRUCT_AND_EVENT_ONLY = 2300;
  static final int MINOR_EVENT_ONLY = 2301;
  static final int MINOR_CANNOT_RENAME_SEQUENCE = 2302;
  static final int MINOR_CANNOT_RENAME_TO_SEQUENCE = 2303;

  static final int MINOR_INVALID_TYPECACHE     = 1340;
  static final int MINOR_EVENT_HAS_NO_TYPEDEF  = 1351;
  static final int MINOR_MUST_NAME_TOP_ENTRY   = 1353;
  static final int MINOR_TYPE_NAME_EMPTY = 1354;
  static final int MINOR_TYPE_NOT_FOUND_IN_CACHE = 1356;
  static final int MINOR_GATEWAY_UNKNOWN_TYPE = 1357;
  static final int MINOR_GATEWAY_DIFF_TYPECODE = 1358;
  static final int MINOR_GATEWAY_DIFF_STORAGE = 1359;
  static final int MINOR_GATEWAY_DIFF_TTL = 2350;
  static final int MINOR_GATEWAY_DIFF_DESCRIPTION = 2351;
  static final int MINOR_GATEWAY_DIFF_INFOSET = 2352;
  static final int MINOR_BAD_TYPECODE = 2353;
  static final int MINOR_REFLECT_TYPE_UNCHECKED = 2354;
  static final int MINOR_REFLECT_TYPE_MISMATCH = 2355;
  static final int MINOR_GATEWAY_DIFF_VALIDATION = 2356;

  static final int MINOR_CANNOT_CONNECT        = 1370;
  static final int MINOR_CANNOT_CONNECT_DEFAULT= 1371;
  static final int MINOR_CANNOT_DELIVER        = 1372;
  static final int MINOR_CANNOT_GET_EVENT_TYPE_INFO = 1373;
  static final int MINOR_CANNOT_PUBLISH        = 1374;
  static final int MINOR_CANNOT_SET_FIELD      = 1375;
  static final int MINOR_CANNOT_SET_SHARE_LIMIT= 1376;
  static final int MINOR_CANNOT_SUBSCRIBE      = 1377;
  static final int MINOR_INVALID_LICENSE       = 1378;
  static final int MINOR_NO_PERMISSION         = 1379;
  static final int MINOR_PLATFORM_KEY_CHANGE_DENIED = 1380;
  static final int MINOR_BAD_KEYFILE_PASSWORD  = 1381;
  static final int MINOR_ADMIN_NO_PERMISSION   = 1382;
  static final int MINOR_CANNOT_CONNECT_HOST   = 1383;
  static final int MINOR_FILE_ACCESS_DENIED    = 1384;
  static final int MINOR_SYSDEF_NO_PERMISSION  = 1385;
  static final int MINOR_NO_MB_LICENSE         = 1386;
  static final int MINOR_CANNOT_PUBLISH_BROKER_ONLY = 1387;
  static final int MINOR_LABEL_NO_ID = 1388;
  static final int MINOR_SSL_FILE_BAD = 1389;
  static final int MINOR_REQUIRED_ENCRYPTION = 2370;
  static final int MINOR_LABEL_INVALID = 2371;
  static final int MINOR_ALA_NO_PERMISSION = 2372;
  static final int MINOR_CLASS_NOT_ACCESSIBLE = 2373;
  static final int MINOR_ABSTRACT_CLASS = 2374; 
  static final int MINOR_NOT_IMPLEMENTED       = 1390;
  static final int MINOR_NULL_PARAM            = 1400;
  static final int MINOR_NULL_MEMBER           = 1402;
  static final int MINOR_CANNOT_SHARE_ZERO = 1410;
  static final int MINOR_CANNOT_SET_FORCED_RECONNECT = 1411;
  static final int MINOR_INVALID_FLAG_VALUE = 1412;
  static final int MINOR_MAX_OUT_OF_RANGE = 1413;
  static final int MINOR_MSECS_OUT_OF_RANGE = 1414;
  static final int MINOR_NEGATIVE_SEQUENCE_NUM = 1415;
  static final int MINOR_NEGATIVE_SEQUENCE_SIZE = 1416;
  static final int MINOR_NUM_CHAR_OUT_OF_RANGE = 1417;
  static final int MINOR_NUM_ELEM_OUT_OF_RANGE = 1418;
  static final int MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS = 1419;
  static final int MINOR_SEQUENCE_OFFSET_OUT_OF_RANGE = 1420;
  static final int MINOR_STRING_OFFSET_OUT_OF_RANGE = 1421;
  static final int MINOR_SUB_ID_OUT_OF_RANGE = 1422;
  static final int MINOR_SUB_NEGATIVE_SEQUENCE_NUM = 1423;
  static final int MINOR_TIME_TO_LIVE_NEGATIVE = 1425;
  static final int MINOR_STORAGE_TYPE_RANGE = 1426;
  static final int MINOR_LIFE_CYCLE_RANGE = 1427;
  static final int MINOR_INVALID_CLIENT_TYPE = 1428;
  static final int MINOR_INDENT_LESS_THAN_ZERO = 1429;
  static final int MINOR_OUT_OF_RANGE_FOR_INSERT_IN_TYPE = 2420;
  static final int MINOR_OUT_OF_RANGE_FOR_INSERT_IN_TYPE_NEW = 2421;
  static final int MINOR_OUT_OF_RANGE_LOG_OUTPUT = 2422;
  static final int MINOR_OUT_OF_RANGE_LOG_TOPIC = 2423;
  static final int MINOR_INVALID_CLIENT_LIFE_CYCLE = 2424;
  static final int MINOR_INVALID_ENCRYPT_LEVEL =	2425;
  static final int MINOR_DUPLICATE_BROKER_NAME =	2426;
  static final int MINOR_DUPLICATE_GATEWAY =	2427;
  static final int MINOR_GATEWAY_SELF =		2428;
  static final int MINOR_LOCAL_ONLY_TYPE = 2429;
  static final int MINOR_DATE_NOT_VALID_JAVA_DATE = 3420;
  static final int MINOR_NUM_ELEM_OUT_OF_RANGE_JAVA = 3421;
  static final int MINOR_DATE_NOT_VALID_JAVA_CALENDAR = 3422;
  static final int MINOR_INVALID_XACT_MODE = 3423;
  static final int MINOR_SEQUENCE_DEST_OFFSET_OUT_OF_RANGE = 3424;
  static final int MINOR_DUPLICATE_ET = 3425;
  static final int MINOR_DUPLICATE_CG = 3426;
  static final int MINOR_CANNOT_PURGE_SELF = 3427;
  static final int MINOR_SHARED_ORDER_BAD = 3429;
  static final int MINOR_ORDERING_NO_SPACES = 3430;
  static final int MINOR_INVALID_AUTH_TYPE = 3431;
  static final int MINOR_TOO_MANY_ACL_ENTRIES = 3432;
  static final int MINOR_ET_NOT_ACCEPT_SUBSCRIBE_WITH_FILTER_SET = 3433;
  static final int MINOR_DUPLICATE_SEQN_NUMBER = 3434;
  static final int MINOR_BAD_SEQN_NUMBER = 3435;
  static final int MINOR_VALIDATION_TYPE_RANGE = 3436;
  static final int MINOR_INVALID_PREPARE_TIMEOUT = 3437;
  static final int MINOR_INVALID_PREPARE_TIMEOUT_ACTION = 3438;
  static final int MINOR_INVALID_TRANSACTION_TYPE = 3439;
  static final int MINOR_INVALID_TRANSACTION_OPERATION = 3440;
  static final int MINOR_MISSING_PLATFORM_INFO 	= 1430;
  static final int MINOR_PROTOCOL_ARGUMENT_ERROR = 1431;
  static final int MINOR_PROTOCOL = 1433;
  static final int MINOR_UNKNOWN_COMMAND = 1434;
  static final int MINOR_PROTOCOL_WRONG_ARGS = 2430;
  static final int MINOR_CERT_EXPIRED = 1435;
  static final int MINOR_MALFORMED_DIST_NAME = 1436;
  static final int MINOR_NOT_CERTIFIED = 1437;
  static final int MINOR_SSL_HANDSHAKE_BROKER_EXPIRED = 1439;
  static final int MINOR_SSL_HANDSHAKE_FAILED = 1441;
  static final int MINOR_SSL_NOT_AVAILABLE = 1442;
  static final int MINOR_BROKER_SSL_NOT_AVAILABLE = 1443;
  static final int MINOR_MULTIPLE_VALID_CERTS = 1444;
  static final int MINOR_SSL_NOT_AVAILABLE_ON_JOIN = 1445;
  static final int MINOR_SSL_INVALID_PROTOCOL = 1446;
  static final int MINOR_SSL_INVALID_CIPHER_SUITE = 1447;
  static final int MINOR_SUBSCRIPTION_EXISTS	 = 1440;
  static final int MINOR_TIMEOUT               = 1450;
  static final int MINOR_TIMEOUT_START         = 1451;
  static final int MINOR_TIMEOUT_INIT          = 1452;
  static final int MINOR_UNKNOWN_BROKER_NAME   = 1460;
  static final int MINOR_NO_DEFAULT_BROKER     = 1461;
  static final int MINOR_BROKER_NOT_FOUND_ON_JOIN = 1462;
  static final int MINOR_BROKER_NOT_FOUND_ON_PURGE = 1463;
  static final int MINOR_DEFAULT_BROKER_NOT_FOUND_ON_JOIN = 1464;
  static final int MINOR_UNKNOWN_REMOTE_BROKER_NAME = 1465;
  static final int MINOR_UNKNOWN_CLIENT_GROUP  = 1470;
  static final int MINOR_NO_SUCH_CLIENT_GROUP  = 1471;
  static final int MINOR_UNKNOWN_CLIENT_ID     = 1480;
  static final int MINOR_NO_SUCH_CLIENT_ID     = 1481;
  static final int MINOR_UNKNOWN_EVENT_TYPE    = 1490;
  static final int MINOR_UNKNOWN_SCOPE_NAME    = 1491;
  static final int MINOR_UNKNOWN_INFOSET       = 1500;
  static final int MINOR_UNKNOWN_INFOSET_2     = 1501;
  static final int MINOR_UNKNOWN_KEY           = 1510;
  static final int MINOR_UNKNOWN_SSL_NAME      = 1520;
  static final int MINOR_BROKER_EXISTS         = 1530;
  static final int MINOR_CLIENT_GROUP_EXISTS   = 1540;
  static final int MINOR_DEPENDENCY            = 1550;
  static final int MINOR_DEPEND_GROUP_DESTROY  = 1551;
  static final int MINOR_DEPEND_EVENT_DESTROY  = 1552;
  static final int MINOR_INPUT_PARSE           = 1560;
  static final int MINOR_ALREADY_IN_TERRITORY  = 1570;
  static final int MINOR_DESTROY_IN_TERRITORY  = 1571;
  static final int MINOR_INVALID_ACCESS_LIST   = 1580;
  static final int MINOR_INVALID_BROKER_NAME   = 1590;
  static final int MINOR_INVALID_CLIENT_GROUP_NAME = 1600;
  static final int MINOR_INVALID_LICENSE_STRING= 1610;
  static final int MINOR_INVALID_LOG_CONFIG    = 1620;
  static final int MINOR_INVALID_APP_NAME      = 1630;
  static final int MINOR_INVALID_LOG_NAME      = 1631;
  static final int MINOR_INVALID_PERMISSION    = 1640;
  static final int MINOR_INVALID_PLATFORM_KEY  = 1650;
  static final int MINOR_INVALID_PORT          = 1660;
  static final int MINOR_INVALID_PORT_CHAR     = 1661;
  static final int MINOR_INVALID_TERRITORY_NAME= 1670;
  static final int MINOR_NOT_IN_TERRITORY      = 1680;
  static final int MINOR_NOT_IN_TERRITORY_ON_JOIN = 1681;
  static final int MINOR_UNKNOWN_SERVER        = 1700;
  static final int MINOR_UNKNOWN_SESSION_ID    = 1710;
  static final int MINOR_UNKNOWN_TERRITORY_ON_GATEWAY = 1720;
  static final int MINOR_UNKNOWN_GATEWAY = 1721;
  /**
   * Catch-all minor code, placed mid-list. A pairing without its own bundle entry falls back to
   * ERR_DEFAULT.
   */
  static final int MINOR_UNKNOWN               = 9999;
  static final int MINOR_FIELD_EXISTS          = 1722;
  static final int MINOR_BAD_CLIENT_QUEUE_STATE = 1725;
  static final int MINOR_INDEX_PARAM_OUT_OF_RANGE = 1726;
  static final int MINOR_INVALID_LOCK = 1727;
  static final int MINOR_QUEUE_NOT_LOCKED = 1728;
  static final int MINOR_INVALID_FILTER_STRING = 1729;
  static final int MINOR_CURSOR_INDEX_OUT_OF_BOUNDS = 1730;
  static final int MINOR_MAX_EVENTS_OUT_OF_RANGE = 1731;
  static final int MINOR_MAX_TIME_OUT_OF_RANGE = 1732;
  static final int MINOR_LOCK_ID_OUT_OF_RANGE = 1733;
  static final int MINOR_CLIENT_QUEUE_LOCKED = 1734;
  static final int MINOR_CLIENT_CANNOT_SUBSCRIBE = 1735;
  static final int MINOR_DUPLICATE_QUEUE_LOCK = 1736;
  static final int MINOR_DUPLICATE_CLIENT_ID		= 1737;
  /**
   * Unlike the package-private codes around them, the transaction minor codes are public, so code
   * outside this package can compare getMinorCode() against them.
   */
  public static final int MINOR_UNKNOWN_TRANSACTION = 1741;
  public static final int MINOR_TRANSACTION_CLOSED = 1742;
  public static final int MINOR_TRANSACTION_CLIENT_MISMATCH = 1743;
  public static final int MINOR_TRANSACTION_NOT_OPEN = 1744;
  public static final int MINOR_TRANSACTION_STATE_MISMATCH = 1745;
  public static final int MINOR_TRANSACTION_HEURISTICALLY_COMMITTED = 1746;
  public static final int MINOR_TRANSACTION_HEURISTICALLY_ROLLED_BACK = 1747;
  public static final int MINOR_TRANSACTION_UNABLE_TO_REOPEN = 1748;
  public static final int MINOR_TRANSACTION_INVALID_VALUE = 1749;
  public static final int MINOR_TRANSACTION_ID_NOT_VALID = 1750;
  /**
   * Listed after 1750 but valued 1740. Since 1741 through 1750 are taken above and 1751 onward
   * below, the values stay distinct within this run.
   */
  public static final int MINOR_TRANSACTION_ALREADY_PREPARED = 1740;
  public static final int MINOR_TRANSACTION_TIMEOUT_VALUE_INVALID = 1762;
  public static final int MINOR_TRANSACTION_ALREADY_EXISTS = 1763;
  public static final int MINOR_TRANSACTION_ALREADY_EXISTS_HEURISTICALLY = 1764;

  static final int MINOR_NO_BROKER_AVAILABLE = 1751;
  static final int MINOR_NOT_IN_CP_POOL = 1752;
  static final int MINOR_FOUND_IN_CP_POOL = 1753;
  static final int MINOR_CP_NOT_SUPPORTED = 1754;
  static final int MINOR_OPERATION_FAILED = 1755;
  static final int MINOR_BROKER_NOT_EXCLUDED = 1756;
  static final int MINOR_CANNOT_EXCLUDE_LAST_CLIENT = 1757;
  static final int MINOR_REDELIVERY_MANUAL_INCREMENT_OF_AUTO = 1760;
  static final int MINOR_PENDING_EVENTS_REQUEST = 1761;
  
  static final int MINOR_REDELIVERY_INVALID_RECEIPT_SEQN_NUMBER = 1770;
  static final int MINOR_NACK_INVALID_RECEIPT_SEQN_NUMBER = 1771;
  static final int MINOR_NACK_DUPLICATE_RECEIPT_SEQN_NUMBER = 1772;
  static final int MINOR_INVALID_RECEIPT_SEQN_NUMBER = 1773;

  static final int MINOR_REDELIVERY_COUNT_NOT_ENABLED = 1780;
  static final int MINOR_KEEPALIVE_OUT_OF_RANGE = 1781;
  static final int MINOR_INVALID_POLL_OPERATION = 1782;
  static final int MINOR_INVALID_KEEPALIVE_SETTING = 1783;
  static final int MINOR_BROKER_BACKUP_BY_OTHER = 2035;
  static final int MINOR_BROKER_WRONG_STORAGE_TYPE = 2036;

  static final int MINOR_QUEUE_BROWSER_UNKNOWN = 1800;
  static final int MINOR_QUEUE_BROWSER_INVALID = 1801;
  static final int MINOR_QUEUE_BROWSER_ALREADY_LOCKED = 1802;
  static final int MINOR_QUEUE_BROWSER_LOCK_HELD_BY_OTHER = 1803;
  static final int MINOR_QUEUE_BROWSER_ALREADY_OPEN = 1804;
  static final int MINOR_QUEUE_BROWSER_INVALID_QUEUE_POSITION = 1805;
  static final int MINOR_QUEUE_BROWSER_EXHAUSTED = 1806;
  static final int MINOR_QUEUE_BROWSER_EVENT_STORAGE_MISMATCH = 1807;
  static final int MINOR_QUEUE_BROWSER_QUEUE_BUSY = 1808;
  static final int MINOR_QUEUE_BROWSER_OPEN = 1809;
  static final int MINOR_QUEUE_BROWSER_CANNOT_MODIFY_EVENT = 1810;
  static final int MINOR_QUEUE_BROWSER_NOT_SUPPORTED = 1811;
  static final int MINOR_QUEUE_BROWSER_CURSOR_INVALIDATED = 1812;
  static final int MINOR_QUEUE_BROWSER_TARGET_DELETED = 1813;

  static final int MINOR_SSL_CONFIG_INVALID_KEYSTORE_TYPE = 1901;
  static final int MINOR_SSL_CONFIG_INVALID_TRUSTSTORE_TYPE = 1902;
  static final int MINOR_SSL_CONFIG_INVALID_SSL_PROTOCOL = 1903;
  static final int MINOR_SSL_CONFIG_INVALID_VERIFY_DEPTH = 1904;
  static final int MINOR_SSL_CONFIG_KEYSTORE_IS_NULL = 1905;
  static final int MINOR_SSL_CONFIG_TRUSTSTORE_IS_NULL = 1906;
  static final int MINOR_SSL_CONFIG_V1_NOT_SUPPORTED = 1907;
  static final int MINOR_SSL_CONFIG_V2_NOT_SUPPORTED = 1908;

  static final int MINOR_SSL_BAD_KEYSTORE_FORMAT = 1909;
  static final int MINOR_SSL_BAD_TRUSTSTORE_FORMAT = 1910;
  static final int MINOR_SSL_NOT_INITIALIZED = 1911;
  static final int MINOR_SSL_SERVER_IDENTITY_NOT_SUPPORTED = 1912;
  static final int MINOR_SSL_TRUSTSTORE_NOT_REGULAR_FILE = 1913;
  static final int MINOR_SSL_TRUSTSTORE_NOT_DIR = 1914;
  static final int MINOR_SSL_TRUSTSTORE_OS_ERROR = 1915;
  static final int MINOR_SSL_UNABLE_TO_LOAD_CERTIFICATE = 1916;
  static final int MINOR_SSL_KEYSTORE_NOT_REGULAR_FILE = 1917;
  static final int MINOR_SSL_KEYSTORE_OS_ERROR = 1918;
  static final int MINOR_SSL_LOAD_TRUSTSTORE = 1919;
  static final int MINOR_SSL_USE_CERTIFICATE = 1920;
  static final int MINOR_SSL_USE_CERTIFICATE_CHAIN = 1921;
  static final int MINOR_SSL_USE_PRIVATE_KEY = 1922;
  static final int MINOR_SSL_CERTIFICATE_NOT_FOUND = 1923;
  static final int MINOR_SSL_UNABLE_TO_OPEN_KEYSTORE = 1924;
  static final int MINOR_SSL_UNABLE_TO_READ_KEYSTORE = 1925;
  static final int MINOR_SSL_UNABLE_TO_PARSE_KEYSTORE = 1926;

  static final int MINOR_SSL_KEYSTORE_ERROR = 2200;
  static final int MINOR_SSL_NO_ALGORITHM = 2201;
  static final int MINOR_SSL_IO_ERROR = 2202;
  static final int MINOR_SSL_CERTIFICATE_ERROR = 2203;

  static final int MINOR_SSL_HANDSHAKE_ERROR_TERRITORY = 2400;
  static final int MINOR_SSL_HANDSHAKE_ERROR_GATEWAY = 2500;
  /**
   * Constructor 
   */
  BrokerException()
  {
	// Delegates with a fixed identifier, the UNKNOWN_EX major code and minor code 0, so the
	// message key becomes "ERR_999_0".
	this(7999, UNKNOWN_EX, 0);
  }

  /**
   * Construct an exception for a client method
   *
   * @param ex_id The unique identifier for the exception event. This number should
   *              identify exactly where it is in the code.
   * @param ex_code The broker code of the exception.
   * @param ex_minor_code The broker minor code of the exception.
   */
  protected BrokerException(int ex_id, int ex_code, int ex_minor_code)
  {
    // The implicit super() call leaves Throwable's own detail message unset. All text comes from
    // the overridden lookups, not from a stored string.
    id = ex_id;
    code = ex_code;
    minor_code = ex_minor_code;
    // Starts empty rather than null, so ${method} always appends a real string and the event's
    // "method" field can be set.
    method = "";
  }  

  /**
   * Show the non-verbose information about the exception
   */
  public String toString()
  {
     // Formats with the JVM default locale at call time, using the short format without method and
     // id.
     return lookupString(false, Locale.getDefault());
  }

  /**
   * Show the non-verbose information about the exception
   *
   * @param loc Locale
   */
  public String toString(Locale loc)
  {
     // The same short format as toString(), with the bundle looked up for the given locale.
     return lookupString(false, loc);
  }

  
  /**
   * Return a string containing not only an error, but the
   * location that the exception was thrown.
   *
   * @return string containing minor error, code, method name (if valid), 
   * and id for the exception.
   */
  public String toCompleteString()
  {
    // Selects the complete format, so the output also carries the method set by tag() and the id.
    return lookupString(true, Locale.getDefault());
  }

  /**
   * Return a string containing not only an error, but the
   * location that the exception was thrown.
   *
   * @param loc Locale
   * @return string containing minor error, code, method name (if valid), 
   * and id for the exception.
   */
  public String toCompleteString(Locale loc)
  {
    // Complete format with the bundle looked up for the given locale.
    return lookupString(true, loc);
  }

  /**
   * Return message only.
   * 
   */
  public String getMessage()
  {
	// Overrides Throwable.getMessage, so any caller of getMessage receives bundle text formatted
	// through the event rather than a stored detail string.
	return lookupMessage(Locale.getDefault());
  }

  /**
   * Return message only.
   * 
   * @param loc Locale
   */
  public String getMessage(Locale loc)
  {
	// Locale-specific variant of getMessage. The message key does not depend on the locale; only
	// the bundle chosen does.
	return lookupMessage(loc);
  }

  /**
   * Gets the code associated with the exception
   *
   * @return the integer code
   */
  public int getCode()
  {
    // Major code as passed to the constructor. Nothing in this class changes it afterwards.
    return code;
  }

  /**
   * Gets the minor code associated with the exception
   *
   * @return the integer minor code
   */
  public int getMinorCode()
  {
    // Minor code as passed to the constructor.
    return minor_code;
  }

  /**
   *  This is an internal method for tagging an exception with a
   *  method name. This method should not need to be
   *  used by the application.
   *
   * @param api The name of the API the exception happened in.
   */
  void tag(String api)
  {
    // Overwrites any earlier tag. The event keeps whatever "method" value it was built with, but
    // ${method} in the format reads this field directly.
    method = api;

    // bit 2 of the diagnostics level prints every tagged exception
    if ((diag_level & 2) != 0)
        System.out.print(this.toCompleteString());
  }

  
  /**
   * Set the diagnostics level for the broker.
   *
   * @param diag bit flags selecting the diagnostics
   */
  public static void setDiagnostics(int diag)
  {
      // Stored in a static field, so the setting affects every exception. For example, a value of
      // 3 has bit 2 set (3 & 2 == 2), so tag() prints, while 1 does not.
      diag_level = diag;
  }
    
  /**
   * Get the diagnostics level for the broker.
   *
   * @return bit flags selecting the diagnostics
   */
  public static int getDiagnostics()
  {
      // Returns the shared flags last set by setDiagnostics, or 1 if it was never called.
      return diag_level;
  }
    
  /**
   * Returns the amount the input arguments may have changed on encountering a fault.
   *
   * When this gets returned, the caller needs to readjust his buffer sizes. The semantics
   * are such that in order to get the value that we claim to have changed, something
   * needs to add the value of getSizeChange() to the value it was originally called with.
   *
   * @return the change in the size
   */
  int getSizeChange()
  {
    // Holds the delta the caller adds to its original size argument. If the argument was 100 and
    // this returns 28, the size to retry with is 128; if the delta was never set, this returns 0.
    return size_change;
  }

  /**
   * Sets the size change for the exception. This method can be called after
   * an exception is thrown in order to "return" the size change value.
   *
   * @param value the value to give for the size change
   */
  void setSizeChange(int value)
  {
    // Called on an exception before it reaches the caller, so the value travels back with the
    // throw.
    size_change = value;
  }

  /**
   * This internal method is responsible for giving additional information
   * to the user if an exception occurs during a setField. If the user
   * set a field to the wrong type, it is hard to tell what happened (in
   * many cases), so if there is a field type mismatch that the field specified
   * is collected and the passed in field is used to set the *actual* name
   * of the field type that the the field is.
   *
   * @param event The event that the error occured in
   * @param field_name the name of the field
   * @param type the type of the field (one of the BrokerField types)
   */
  void setTypeField(BrokerEvent event, String field_name, short type)
    throws BrokerException
  {
    // Starts as the unknown name, so a type code that matches no case still writes a value. The
    // event parameter shadows the cached field, so the name goes into the event passed in, not the
    // one the lookups build.
    String type_name = BrokerTypeCache.UNKNOWN_STRING;

    // look up the type field and get it to the actual name of
    // the field.

    switch(type)
      {
      // Each case maps a BrokerTypeDef field-type code to the matching BrokerTypeCache name. After
      // the switch the name is stored under field_name as a Unicode string field, and any
      // BrokerException from that store propagates to the caller.
      case BrokerTypeDef.FIELD_TYPE_BYTE:
        type_name = BrokerTypeCache.BYTE_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_SHORT:
        type_name = BrokerTypeCache.SHORT_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_INT:
        type_name = BrokerTypeCache.INT_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_LONG:
        type_name = BrokerTypeCache.LONG_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
        type_name = BrokerTypeCache.BOOLEAN_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_CHAR:
        type_name = BrokerTypeCache.CHAR_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_STRING:
        type_name = BrokerTypeCache.STRING_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
        type_name = BrokerTypeCache.UNICODE_CHAR_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
        type_name = BrokerTypeCache.UNICODE_STRING_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_FLOAT:
        type_name = BrokerTypeCache.FLOAT_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_DOUBLE:
        type_name = BrokerTypeCache.DOUBLE_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_DATE:
        type_name = BrokerTypeCache.DATE_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
        type_name = BrokerTypeCache.SEQUENCE_STRING;
        break;

      case BrokerTypeDef.FIELD_TYPE_STRUCT:
        type_name = BrokerTypeCache.STRUCT_STRING;
        break;
      }

    // add the type info to the event please
    event.setUCStringField(field_name, type_name);
  }
  
  /**
   * This API fills the event with extra information for the
   * exception string. Derived classes override this method
   * to set their own information into the event. Normal
   * use call toString() or toCompleteString()
   * 
   * @param event the event to fill
   */
  void fillEvent(BrokerEvent event)
  {
	// Empty in the base class. It is called once, right after the base fields are written into the
	// cached event, so a subclass can add fields or overwrite them before the event is first used
	// for formatting.
	return;
  }

  /**
   * This API lookups up the definitive string that an error code/minor code
   * corresponds to.
   *
   * @param complete true if a complete (verbose) message is necessary or not
   * @param loc Locale
   */
  private String lookupString(boolean complete, Locale loc)
  {
	// Builds the text in two passes. First the chosen format string is expanded from this
	// exception's own values, including bundle text for the name and message. Then the expanded
	// text is passed through the event's formatter with the locale.
	String err_name = null;
	String err_string = null;
	String format_string = null;
	ResourceBundle rb = null;
	int t;

	// Build the event only once. A BrokerException thrown here is swallowed. If the constructor
	// itself threw, the event stays null and the formatting pass below is skipped; if a later
	// setter threw, the event is kept partly filled.
	if(event == null) {
		try {
			event = new BrokerEvent(null, "error_event");
			event.setIntegerField("exid", id);
			event.setIntegerField("major", code);
			event.setIntegerField("minor", minor_code);
			event.setUCStringField("method", method);
			// Runs after the base fields are set, so a subclass sees exid, major, minor and method
			// already present.
			this.fillEvent(event);
			}
		catch (BrokerException _e) {}
	}
		

	// first load in the multi-line format string from the resource bundle
    
    rb = MessageLoader.getResourceBundle(client_pkg_string, client_jar, loc, "WM_HOME");

    // The newline string chooses between the "\n" keys and the _CR keys. If the first getString
    // throws, neither static changes. If the second throws, only the short format has been
    // replaced.
    try {
      if (rb != null) {
        if (BrokerPacked.newline.equals("\n")) {
          base_err_string = rb.getString("BASE_ERR_STRING");
          complete_err_string = rb.getString("COMPLETE_ERR_STRING");
        } else {
          base_err_string = rb.getString("BASE_ERR_STRING_CR");
          complete_err_string = rb.getString("COMPLETE_ERR_STRING_CR");
        }
      }
    }
    catch (MissingResourceException e)
    {
    }

	// "?" is what remains when there is no bundle or both keys are missing.
	err_name = "?";
	if (rb != null) {
	try {
	    // For major code 105 this reads "ERRNAME_105". If that key is missing, ERRNAME_0 is tried.
	    err_name = rb.getString("ERRNAME_" + code);
      }
    catch (MissingResourceException e)
	{ 
	try {
	   // Second-level fallback. A missing key here leaves err_name as "?".
	   err_name = rb.getString("ERRNAME_0");
	}
    catch (MissingResourceException e2)
	{
        // don't throw
    }
    }
	}

	// The fallback chain mirrors the name lookup: the specific pair, then ERR_DEFAULT, then "?".
	err_string = "?";
	if (rb != null) {
	try {
	    // For code 112 with minor 1450 the key is "ERR_112_1450". The key includes both codes, so
	    // one major code can have many messages.
	    err_string = rb.getString("ERR_" + code + "_" + minor_code);
	}
    catch (MissingResourceException e)
	{
	    try {
	      err_string = rb.getString("ERR_DEFAULT");
	    }
	    catch (MissingResourceException e2)
		{
	        // don't throw
	    }
    }
	}

	// The complete form adds method and id. Both forms are the shared statics, possibly just
	// refreshed from this call's bundle.
	if (complete) {
	    format_string = complete_err_string;
	} else {
	    format_string = base_err_string;
	  }

	/* First, preparse the format */
     
     Vector tokens = BrokerFormat.preparse(format_string);
     // Walk the tokens BrokerFormat.preparse returned. Reference tokens are replaced by this
     // exception's values; any other token is copied as its text.
     StringBuffer sbuf = new StringBuffer();
     for (t = 0; t < tokens.size(); t++) {
         BrokerFormatToken token = (BrokerFormatToken)tokens.elementAt(t);
         if (token.isReference()) {
             String field = token.getValue();
             
			 // Only these six reference names are recognized. Any other reference name adds
			 // nothing to the buffer and disappears from this first pass.
			 if (field.equals("minor"))
				 sbuf.append(String.valueOf(minor_code));

			 else if (field.equals("major"))
				 sbuf.append(String.valueOf(code));

			 else if (field.equals("err_name"))
				 sbuf.append(err_name);

			 else if (field.equals("method"))
				 sbuf.append(method);

			 else if (field.equals("id"))
				 sbuf.append(String.valueOf(id));

		 	 else if (field.equals("err_string"))
				sbuf.append(err_string);
				 
			 }
		 else {
		 	 // Literal text, such as " (" or "): " in the default formats, is copied unchanged.
		 	 sbuf.append(token.getValue());
		 }
	 }

	 /* Now format with the event */

    if (event != null) {
			try {
				// Second pass. The text from the first pass, including the bundle message inserted
				// for err_string, goes to the event's formatter together with any fields fillEvent
				// added.
				err_string = event.toFormattedString(sbuf.toString(), loc);
			}
			catch (BrokerException e) {
				// Bad format, substitute with default string.
				err_string = "?";
              // On a formatter error the first-pass text is discarded. The result becomes the
              // BADFORMAT entry that matches the newline convention, or "?" if that entry is
              // missing.
              if (rb != null) {
                try {
                  if (BrokerPacked.newline.equals("\n"))
                    err_string = rb.getString("ERR_DEFAULT_BADFORMAT");
                  else
                    err_string = rb.getString("ERR_DEFAULT_BADFORMAT_CR");
                }
                catch (MissingResourceException e2)
                {
                  // don't throw
                }
              }
			}
	}

	// When the event could not be created, this is the first-pass text, not "?".
	return err_string;
  }

  /**
   * This API lookups up the definitive string that an error code/minor code
   * corresponds to.
   *
   * @param loc Locale
   */
  private String lookupMessage(Locale loc)
  {
	// Returns only the bundle message for the code pair, without the name, codes, method or id
	// that lookupString adds.
	String err_string = null;
	ResourceBundle rb = null;

	// Same lazy, single build of the event as in lookupString. Whichever lookup runs first creates
	// it for both.
	if(event == null) {
		try {
			event = new BrokerEvent(null, "error_event");
			event.setIntegerField("exid", id);
			event.setIntegerField("major", code);
			event.setIntegerField("minor", minor_code);
			event.setUCStringField("method", method);
			this.fillEvent(event);
			}
		catch (BrokerException _e) {}
	}
		

	// first load in the multi-line format string from the resource bundle
    rb = MessageLoader.getResourceBundle(client_pkg_string, client_jar, loc, "WM_HOME");

    // Same newline-dependent selection as lookupString. The chosen strings are written into the
    // shared static fields.
    try {
      if (rb != null) {
        if (BrokerPacked.newline.equals("\n"))
        {
          base_err_string = rb.getString("BASE_ERR_STRING");
          complete_err_string = rb.getString("COMPLETE_ERR_STRING");
        }
        else
        {
		  base_err_string = rb.getString("BASE_ERR_STRING_CR");
          complete_err_string = rb.getString("COMPLETE_ERR_STRING_CR");
        }	
      }
    }
    catch (MissingResourceException e)
    {
      // don't throw
    }

	// Same chain as in lookupString: "ERR_<major>_<minor>", then ERR_DEFAULT, then "?".
	err_string = "?";
	if (rb != null) {
	try {
	    err_string = rb.getString("ERR_" + code + "_" + minor_code);
	}
    catch (MissingResourceException e)
	{
	    try {
	      err_string = rb.getString("ERR_DEFAULT");
	    }
	    catch (MissingResourceException e2)
		{
		  // don't throw
	    }
    }
	}

	/* Now format with the event */
    if (event != null) {
			try {
				// There is no first substitution pass here. The bundle text reaches
				// toFormattedString exactly as read.
				err_string = event.toFormattedString(err_string, loc);
			}
			catch (BrokerException e) {
				// Bad format, substitute with default string.
				err_string = "?";
              if ( rb != null ) {
                try
                {
                  err_string = rb.getString("ERR_DEFAULT");
                }
                catch (MissingResourceException e2)
		        {
			 		// don't throw
		        }
              }
			}
	}

	// If the event could not be created, this is the unformatted bundle text, or "?".
	return err_string;
  }

}
