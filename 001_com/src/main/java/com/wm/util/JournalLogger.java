package com.wm.util;

import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogProducer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Abstraction of the logging facilities of the Server Logger.
 * Client components should call these methods to remain
 * independent of the internal implementation of the various
 * logging providers.
 *
 */

public class JournalLogger {

    /**
     * 0 Critical error 
     */ 
    public final static int CRITICAL = 0;

    /**
     * 1 Normal error
     */ 
    public final static int ERROR = 1;

    /**
     * 2 Warning 
     */ 
    public final static int WARNING = 2;

    /**
     * 3 Informational Message 
     */ 
    public final static int INFO = 3;

    /**
     * 4 Debugging Info 
     */ 
    public final static int DEBUG = 4;

    /**
     * 5 Debugging Info 
     */ 
    public final static int VERBOSE1 = 5;

    /**
     * 6 Debugging Info 
     */ 
    public final static int VERBOSE2 = 6;

    /**
     * 7 Debugging Info 
     */ 
    public final static int VERBOSE3 = 7;

    /**
     * 8 Debugging Info 
     */ 
    public final static int VERBOSE4 = 8;

    /**
     * 9 Debugging Info 
     */ 
    public final static int VERBOSE5 = 9;

    /**
     * 10 Debugging Info 
     */ 
    public final static int VERBOSE6 = 10;

    /**
     * 11 Debugging Info 
     */ 
    public final static int VERBOSE7 = 11;

    /**
     * 12 Debugging Info 
     */ 
    public final static int VERBOSE8 = 12;

    /**
     * 13 Debugging Info 
     */ 
    public final static int VERBOSE9 = 13;

    /**
     * 14 Debugging Info 
     */ 
    public final static int VERBOSE10 = 14;

    // Facilities::

    /**
     * <P>Unknown facility.
     * @hide
     */
    public final static int FAC_DEBUG = 0;
    /**
     * <P>License Manager.
     * @hide
     */
    public final static int FAC_LICENSE_MGR = 1;
    /**
     * <P>LDAP.
     * @hide
     */
    public final static int FAC_LDAP = 2;
    /**
     * <P>Generic database Connection facility.
     * @hide
     */
    public final static int FAC_DATABASE_CON = 3;
    /**
     * <P>JDBC Connection Facility.
     * @hide
     */
    public final static int FAC_JDBC_CON = 4;
    /**
     * <P>B2B Package facility.
     * @hide
     */
    public final static int FAC_B2BSVC = 5;
    /**
     * <P>Secure Sockets Layer facility.
     * @hide
     */
    public final static int FAC_SSL = 6;

    /**
     * <P>Network Information Service facility.
     * @hide
     */
    public final static int FAC_NIS = 8;

    /**
     * <P>Certificate facility.
     * @hide
     */
    public final static int FAC_CERTIFICATE = 9;

    /**
     * <P>Proxy Rules facility.
     * @hide
     */
    public final static int FAC_PROXYRULE = 10;

    /**
     * <P>Remote Server Proxy Facility.
     * @hide
     */
    public final static int FAC_PROXY = 11;

    /**
     * <P>Authentication facility.
     * @hide
     */
    public final static int FAC_AUTHENTICATION = 12;

    /**
     * <P>Connection Thread Handler facility.
     * @hide
     */
    public final static int FAC_CTHANDLER = 13;

    /**
     * <P>Server Core facility.
     * @hide
     */
    public final static int FAC_SERVERCORE = 14;
    
    /**
     * <P>Server Manager facility.
     * @hide
     */
    public final static int FAC_SRVMGR = 15;
    
    /**
     * <P>Cache facility.
     * @hide
     */
    public final static int FAC_CACHE = 16;

    /**
     * <P>Object Store facility.
     * @hide
     */
    public final static int FAC_OSTORE = 17;

    /**
     * <P>Server Util facility.
     * @hide
     */
    public final static int FAC_UTIL = 18;

    /**
     * <P>Cache disabled facility.
     * @hide
     */
    public final static int FAC_CACHEDISABLED = 19;
    /**
     * <P>Cache miss facility.
     * @hide
     */
    public final static int FAC_CACHESMISS = 20;
    
    /**
     * <P>WIDL Server Manager facility.
     * @hide
     */
    public final static int FAC_WIDLSRVMGR = 21;

    /**
     * <P>Code Generator facility.
     * @hide
     */
    public final static int FAC_CODEGENERATOR = 22;

    /**
     * <P>Template Loader facility.
     * @hide
     */
    public final static int FAC_TEMPLATELOADER = 23;

    /**
     * <P>User Manager facility.
     * @hide
     */
    public final static int FAC_USERMANAGER = 24;

    /**
     * <P>Server Initialization facility.
     * @hide
     */
    public final static int FAC_INITIALIZATION = 25;

    /**
     * <P>Service facility.
     * @hide
     */
    public final static int FAC_SERVICE = 26;

    /**
     * <P>Server Configuration facility.
     * @hide
     */
    public final static int FAC_SERVERCONFIG = 27;

    /**
     * <P>Package facility.
     * @hide
     */
    public final static int FAC_PACKAGE = 28;

    /**
     * <P>Package Replication facility. The package replication facility
     * controls the transport of package contents between hosts.
     * @hide
     */
    public final static int FAC_PACKAGEREPL = 29;

    /**
     * <P>NISUserManager facility.
     * @hide
     */
    public final static int FAC_NISUSERMGR = 30;

    /**
     * <P>Manifest Management facility.
     * @hide
     */
    public final static int FAC_MANIFEST = 31;

    /**
     * <P>State Manager facility.
     * @hide
     */
    public final static int FAC_STATEMGR = 32;

    /**
     * <P>Clustering facility.
     * @hide
     */
    public final static int FAC_CLUSTER = 33;
    /**
     * @hide
     */
    public final static int FAC_ACL = 34;
    /**
     * <P>Logging service facility.
     * @hide
     */
    public final static int FAC_LOG = 35;

    /**
     * <P>Context facility.
     * @hide
     */
    public final static int FAC_CONTEXT = 36;
    /**
     * <P>Transport Context facility.
     * @hide
     */
    public final static int FAC_TCONTEXT = 37;

    /**
     * <P>HTTP Header facility.
     * @hide
     */
    public final static int FAC_HTTPHDR = 38;

    /**
     * <P>HTTP Request facility.
     * @hide
     */
    public final static int FAC_HTTPREQ = 39;

    /**
     * <P>HTTP Response facility.
     * @hide
     */
    public final static int FAC_HTTPRSP = 40;

    /**
     * <P>HTTP Cookie facility.
     * @hide
     */
    public final static int FAC_HTTPCOOK = 41;

    /**
     * <P>XML Parser facility.
     * @hide
     */
    public final static int FAC_XMLPARSER = 42;
    /**
     * <P>Parses Streams facility.
     * @hide
     */
    public final static int FAC_PARSESTREAM = 43;
    
    /**
     * <P>Remote listener facility.
     * @hide
     */
    public final static int FAC_RMTLSTN = 44;

    /**
     * <P>HTTP Listener facility.
     * @hide
     */
    public final static int FAC_HTTPLSTN = 46;
    
    /**
     * <P>HTTPS Listener facility.
     * @hide
     */
    public final static int FAC_HTTPSLSTN = 47;

    /**
     * <P>server log facility.
     * @hide
     */
    public final static int FAC_SRVLOG = 48;

    /**
     * <P>Flow Service Operation facility.
     * @hide
     */
    public final static int FAC_FLOWOP = 49;

    /**
     * <P>Flow Map facility.
     * @hide
     */
    public final static int FAC_FLOWMAP = 50;

    /**
     * <P>server Tcp Port manager facility.
     * @hide
     */
    public final static int FAC_PORTMGR = 51;
    
    /**
     * <P>server Connection handler facility.
     * @hide
     */
    public final static int FAC_CONNECTHNDLR = 52;

    /**
     * <P>server HTTP Dispatch facility.
     * @hide
     */
    public final static int FAC_HTTPDISPATCH = 53;
    
    /**
     * <P>server Document Handler facility.
     * @hide
     */
    public final static int FAC_HTTPDOCHNDLR = 54;

    /**
     * <P>Java Based service facility.
     * @hide
     */
    public final static int FAC_JAVASERVICE = 55;

    /**
     * <P>Email notification facility.
     * @hide
     */
    public final static int FAC_MAILER = 56;

    /**
     * <P>Service Thread facility.
     * @hide
     */
    public final static int FAC_SVCTHRD = 59;

    /**
     * <P>WebTap facility.
     * @hide
     */
    public final static int FAC_WEBTAP = 60;

    /**
     * <P>Remote Server facility.
     * @hide
     */
    public final static int FAC_RMTSVR = 61;

    /**
     * <P>CORBA Service facility.
     * @hide
     */
    public final static int FAC_CORSVC = 62;

    /**
     * <P>Transaction-related jobs facility.
     * @hide
     */
    public final static int FAC_TRXJOB = 63;
    /**
     * <P>Network Services facility.
     * @hide
     */
    public final static int FAC_NETSVC = 64;
    /**
     * <P>OBI facility.
     * @hide
     */
    public final static int FAC_OBI = 65;
    /**
     * <P>Value Hasher facility.
     * @hide
     */
    public final static int FAC_VALHSH = 66;
    /**
     * <P>Namespace repository facility.
     * @hide
     */
    public final static int FAC_REPOSITORY = 67;
    /**
     * <P>Email facility.
     * @hide
     */
    public final static int FAC_EMAIL = 68;
    /**
     * <P>CRON Scheduler facility.
     * @hide
     */
    public final static int FAC_CRON = 69;
    /**
     * <P>Listener Registry facility.
     * @hide
     */
    public final static int FAC_LISTENER = 70;
    /**
     * <P>FTP Listener facility.
     * @hide
     */
    public final static int FAC_FTPLSTN = 71;
    /**
     * <P>Metrics Reporting facility.
     * @hide
     */
    public final static int FAC_REPORTER = 72;
    
    /**
     * <P>Gateway Manager facility.
     */
    public final static int FAC_GATEWAY_MGR = 73;
    
    /**
     * <P> Transaction Manager facility.
     */
    public final static int FAC_XTN_MGR = 74;
    
    /**
     * <P>Database facility.
     * @hide
     */
    public final static int FAC_DB = 75;

    /**
     * <P>Coding facility. String decoding.
     * @hide
	 */
	public final static int FAC_CODER = 76;

	/**
     * <P>Utility facility.
	 */
	public final static int FAC_WMUTIL = 77;

	/**
     * <P>Proxy Rule Handler facility.
	 */
	public final static int FAC_PRXHDL = 78;

	/**
	 * <P>Reverse Invoke facility.
	 */
	public final static int FAC_REVINV = 79;

    /**
     * <P> Connectivity Api facility 
     * @hide
     */
    public final static int FAC_CONAPI = 80;

    /**
     * <P> Name Service lookup facility
     * @hide
     */
    public final static int FAC_NS = 81;

    /**
     * <P> XML Schema facility
     * @hide
     */
    public final static int FAC_XMLSCHEMA = 82;

    /**
     * <P> XQL facility
     * @hide
     */
    public final static int FAC_XQL = 83;

    /**
     * <P> ACCESS facility
     * @hide
     */
    public final static int FAC_ACCESS = 84;

    /**
     * <P>Server Logging facility for WmRoot IS messages.
     * @hide
     */
    public final static int FAC_WMROOT = 85;

    /**
     * <P>Server Logging facility for WmPublic messages.
     * @hide
     */
    public final static int FAC_WMPUBLIC = 86;

    /**
     * <P>Server Logging facility for WmWin32 messages.
     * @hide
     */
    public final static int FAC_WMWIN32 = 87;

    /**
     * <P> SOAP facility
     * @hide
     */
    public final static int FAC_SOAP = 88;

    /**
     * <P> Queue Statistics logging
     * @hide
     */
    public final static int FAC_QUEUE = 89;

    /**
     * <P> flow service execution logging
     * @hide
     */
    public final static int FAC_FLOW_SVC = 90;

    /**
     * <P>Administration console 
     * @hide
     */
    public final static int FAC_ADMIN = 91;

    /**
     * <P>WSDL (web services)
     * @hide
     */
    public final static int FAC_WSDL = 92;

    /**
     * <P>In-Session Memory facility
     * @hide
     */
    public final static int FAC_ISM = 93;

    /**
     * <P>V4 repository facility
     * @hide
     */
    public final static int FAC_REPOV4 = 94;

    /**
     * <P>Server Logging Audit facility
     * @hide
     */
    public final static int FAC_AUDITLOG = 95;

    /**
     * <P>Server Logging JDBC Pools Management facility
     * @hide
     */
    public final static int FAC_JDBCMGR = 96;

    /**
     * <P>Server Logging Broker Sync facility
     * @hide
     */
    public final static int FAC_BROKER_SYNC = 97;

    /**
     * <P>Server Logging Dispatcher facility
     * @hide
     */
    public final static int FAC_DISPATCHER = 98;

    /**
     * <P>Server Logging Broker Transport facility
     * @hide
     */
    public final static int FAC_BRKTRANSPORT = 99;

    /**
     * <P>Server Logging Web Container facility
     * @hide
     */
    public final static int FAC_WEBCONTAINER = 100;

    /**
     * <P>Server Logging PRT status facility (same code as FAC_PRT)
     * @hide
     */
    public final static int FAC_PRT_STATUS = 101;
    
    /**
     * <P>Server Logging PRT facility
     * @hide
     */
    public final static int FAC_PRT = 101;
    
    /**
     * <P>Server Logging XREF facility
     * @hide
     */
    public final static int FAC_XREF = 105;

    /**
     * <P>Server Logging JOIN_Manager facility
     * @hide
     */
    public final static int FAC_JOINMANAGER = 106;
	
    /**
     * <P>Server Logging Broker Type-Coder facility
     * @hide
     */
    public final static int FAC_BROKER_TYPE_CODER = 107;

    /**
     * <P>Server Logging PKI facility
     * @hide
     */
    public final static int FAC_PKI = 108;

    /**
     * <P>Statistics facility
     * @hide
     */

    public final static int FAC_STATS = 109;

    /**
     * <P>Server Logging ART MBean facility
     * @hide
     */
    public final static int FAC_ART_MBEAN = 113;
    
    /**
     * <P>Server Logging ART Common facility
     * @hide
     */
    public final static int FAC_ART = 114;
    
    /**
     * <P>Server Logging ART Listener facility
     * @hide
     */
    public final static int FAC_ART_LISTENER = 115;
    
    /**
     * <P>Server Logging ART Notification facility
     * @hide
     */
    public final static int FAC_ART_NOTIFICATION = 116;
    
    /**
     * <P>Server Logging ART AdapterService facility
     * @hide
     */
    public final static int FAC_ART_ADAPTERSVC = 117;
    
    /**
     * <P>Server Logging ART Connection facility
     * @hide
     */
    public final static int FAC_ART_CONNECTION = 118;

	/**
	 * <P>Monitor facility
	 */
	public final static int FAC_MONITOR = 119;

    /**
     * <P>Monitor database facility
     */
    public final static int FAC_MONITOR_DB = 120;
	
	/**
	 * <P>Server Logging SCC Transaction facility
	 */
	public final static int FAC_SCC_TM = 121;
	
	/**
	 * <P>Server Logging JBoss Connector facility
	 */
	public final static int FAC_JBOSS = 122;

	/**
	 * <P>Server Logging Bascomm and FSData facility
	 */
	public final static int FAC_BAS_FSDATA = 123;
	
	/**
	 * <P>Server Logging XSD_MAPPER facility
	 */
	public final static int FAC_XSD_MAPPER = 124;
	
	/**
	 * <P>Server Logging CONTROL facility
	 */
	public final static int FAC_CONTROL = 125;
	
	/**
	 * <P>Server Logging SCC Connector facility
	 */
	public final static int FAC_SCC_CM = 126;
	
	/**
	 * <P>Server Logging BAS_TS facility
	 */
	public final static int FAC_BAS_TS = 127;

    /**
     * <P>IDR facility.
     * @hide
     */
    public final static int FAC_IDR = 128;

    /**
     * <P>Server Logging .NET Connector facility
     */
    public final static int FAC_NET = 129;

    /**
     * <P>Server Logging Mainframe Connector facility
     */
    public final static int FAC_MAINFRAME = 130;

    /**
     * <P>Server Logging Diagnostic Information facility
     */
    public final static int FAC_DIAGNOSTIC = 131;

    /**
    * <P>Server Logging VCS facility
    */
   public final static int FAC_VCS = 132;
   
   /**
   * Server Logging for DOM module
   */
  public final static int FAC_DOM = 133;

	/**
	 * These sit well outside the facility and severity ranges used by the table and severity
	 * constants.
	 */
	public static final int LOG_MSG = 9999;
	public static final int LOG_EXCEPTION = 9998;

    /**
     * Per-facility entry: message bundle name, product ID used for filtering, localized
     * description, and whether the facility is selected. The enabled flag is shared static state
     * that is changed in place by enableFacilities.
     */
    private static class FacInfo {
        String bundle, prodId, desc;
        boolean enabled;

        /**
         * Facilities start enabled, so before any selection is applied every facility counts as
         * selected.
         */
        FacInfo(String bundle, String prodId) {
            this.bundle = bundle;
            this.prodId = prodId;
            this.desc = "";
            this.enabled = true;
        }
    }

    // IMPLEMENTATION:

    // Indexed by facility code; null marks a code without a message bundle.
    private static final FacInfo[] _facTable = {
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISU"), 		// FAC_DEBUG
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),		// FAC_LICENSE_MGR
			new FacInfo("com.wm.app.b2b.server.ldap.resources.LDAPBundle", "ISS"),	// FAC_LDAP
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),		// FAC_DATABASE_CON
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),		// FAC_JDBC_CON
			null,			// FAC_B2BSVC
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"), 		// FAC_SSL
			null,
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),		// FAC_NIS
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),		// FAC_CERTIFICATE
			null,			// FAC_PROXYRULE
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),		// FAC_PROXY
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),		// FAC_AUTHENTICATION
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),		// FAC_CTHANDLER 
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),		// FAC_SERVERCORE
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),		// FAC_SRVMGR
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_CACHE
			null,		// FAC_OSTORE
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),		// FAC_UTIL
			null,			// FAC_CACHEDISABLED
			null,			// FAC_CACHESMISS
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_WIDLSRVMGR
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_CODEGENERATOR
			null,			// FAC_TEMPLATELOADER
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_USERMANAGER
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_INITIALIZATION
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_SERVICE
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_SERVERCONFIG
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_PACKAGE
			null,			// FAC_PACKAGEREPL
			null,			// FAC_NISUSERMGR
			null,			// FAC_MANIFEST
			null,			// FAC_STATEMGR
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_CLUSTER
			null,			// FAC_ACL
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_LOG
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_CONTEXT
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_TCONTEXT
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_HTTPHDR
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_HTTPREQ
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_HTTPRSP
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_HTTPCOOK
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_XMLPARSER
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_PARSESTREAM
			null,			// FAC_RMTLSTN
			null,
			new FacInfo("com.wm.resources.WmRootMsgBundle", "ISP"),					// FAC_HTTPLSTN
			new FacInfo("com.wm.resources.WmRootMsgBundle", "ISP"),					// FAC_HTTPSLSTN
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_SRVLOG
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_FLOWOP
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_FLOWMAP
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_PORTMGR
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_CONNECTHNDLR
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_HTTPDISPATCH
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_HTTPDOCHNDLR
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_JAVASERVICE
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_MAILER
			null,
			null,
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_SVCTHRD
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_WEBTAP
			new FacInfo("com.wm.resources.WmRootMsgBundle", "ISP"),					// FAC_RMTSVR
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_CORSVC
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_TRXJOB
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_NETSVC
			null,			// FAC_OBI
			new FacInfo("com.wm.resources.B2BDeprMsgBundle", "ISC"),					// FAC_VALHSH
			new FacInfo("com.wm.resources.B2BDeprMsgBundle", "ISC"),					// FAC_REPOSITORY
			new FacInfo("com.wm.resources.WmRootMsgBundle", "ISP"),					// FAC_EMAIL
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_CRON
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_LISTENER
			new FacInfo("com.wm.resources.WmRootMsgBundle", "ISP"),					// FAC_FTPLSTN
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_REPORTER
			new FacInfo("com.wm.resources.WmPartnersMsgBundle", "ISP"),				// FAC_GATEWAY_MGR
			new FacInfo("com.wm.resources.WmPartnersMsgBundle", "ISP"),				// FAC_XTN_MGR
			new FacInfo("com.wm.resources.WmWin32MsgBundle", "ISP"),					// FAC_DB
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_CODER
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_WMUTIL
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_PRXHDL
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_REVINV
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_CONAPI
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_NS
			null,			// FAC_XMLSCHEMA
			null,			// FAC_XQL
			null,			// FAC_ACCESS
			new FacInfo("com.wm.resources.WmRootMsgBundle", "ISP"),					// FAC_WMROOT
			null,			// FAC_WMPUBLIC
			new FacInfo("com.wm.resources.WmWin32MsgBundle", "ISP"),					// FAC_WMWIN32
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "ISC"),					// FAC_SOAP
			null,			// FAC_QUEUE
			new FacInfo("com.wm.resources.WmPublicMsgBundle", "ISP"),					// FAC_FLOW_SVC
			new FacInfo("com.wm.resources.WmRootMsgBundle", "ISP"),					// FAC_ADMIN
			null,			// FAC_WSDL
			null,			// FAC_ISM
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_REPOV4
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_AUDITLOG
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_JDBCMGR
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_BROKER_SYNC
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_DISPATCHER
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_BRKTRANSPORT
			new FacInfo("com.wm.app.b2b.server.web.WebContainerBundle", "ISS"),		// FAC_WEBCONTAINER
			new FacInfo("com.wm.app.prt.resources.PRTMessageBundle", "PRT"),		// FAC_PRT
			null,
			null,
			null,
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),		// FAC_XREF
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),		// FAC_JOINMANAGER
			null,			// FAC_BROKER_TYPE_CODER
			new FacInfo("com.wm.resources.PKIMsgBundle", "ISP"),		    // FAC_PKI
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),		// FAC_STATS
			null,
			null,
			null,
            new FacInfo("omi.wm.art.resources.ARTMbeanBundle", "ART"),		// FAC_ART_MBEAN
            new FacInfo("com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", "ART"),	// FAC_ART
            new FacInfo("com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", "ART"),	// FAC_ART_LISTENER
            new FacInfo("com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", "ART"),	// FAC_ART_NOTIFICATION
            new FacInfo("com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", "ART"),	// FAC_ART_ADAPTERSVC
            new FacInfo("com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", "ART"),	// FAC_ART_CONNECTION
            new FacInfo("com.wm.monitor.util.PMMessages", "MON"),							// FAC_MONITOR
            new FacInfo("com.wm.monitor.util.DBMessages", "MOD"),							// FAC_MONITOR_DB
			new FacInfo("com.wm.app.b2b.server.jca.transactions.resources.TranLogBundle","SCC"),		// FAC_SCC_TM
			new FacInfo("com.wm.resources.B2BCoreMsgBundle", "JBS"),					// FAC_JBOSS
			new FacInfo("com.wm.driver.data.fs.resource.FSDataLogMsgs", "BAS"),					// FAC_BAS_FSDATA
			null,			// FAC_XSD_MAPPER
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_CONTROL
			new FacInfo("com.wm.app.b2b.server.jca.resources.WmConnectionBundle", "SCC"),		// FAC_SCC_CM
			new FacInfo("com.wm.app.store.resources.TSLogMsgs", "BAT"),				// FAC_BAS_TS
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_IDR
			new FacInfo("com.wm.dotnet.pkg.resources.PackageBundle","NET"),	// FAC_NET
			new FacInfo("com.wm.pkg.mainframe.resources.PackageBundle","MNP"),	// FAC_MAINFRAME
			new FacInfo("com.wm.resources.B2BServMsgBundle", "ISS"),					// FAC_DIAGNOSTIC
			new FacInfo("com.webmethods.vcs.resources.VCSMessageBundle", "VCS"), //FAC_VCS
			new FacInfo("com.wm.dom.resources.DOMMessageBundle", "ISC")				// FAC_DOM
	};

    private static JournalLogProducer _logPro = null;
    private static JournalLogHandler  _logHandler = null;
    /**
     * Kept as a string because it is handed straight to the settings page. It is updated only
     * through setLevel or initFacilities.
     */
    private static String _level = "4";					// DEBUG 
    private static DateFormat _dateFormat = null;       // default 

    /**
     * Initialization.
     *
     * @param pro the provider.
     */
    public static void init(JournalLogProducer pro) {
        init(pro, null);
    }

    /**
     * Initialization.
     *
     * @param pro the provider.
     * @param handler optional support for filtering.
     */
    public static void init(JournalLogProducer pro,
                            JournalLogHandler handler)
    {
        // The handler may be null, in which case level and facility settings are ignored and
        // getLevel reports 0.
        _logPro     = pro;
        _logHandler = handler;
        // Facilities must be set up after _logHandler is assigned, because initFacilities applies
        // the saved list through the handler and reads the level back from it.
        initFacilities();
        // If the property is unset, this clears any earlier format, so getDateFormat returns null.
        setDateFormat(System.getProperty("watt.server.dateStampFmt"));
    }

    /**
     * Get the Component ID for a Facility. 
     *
	 * @param   facility the facility code.
     * @return  the Component ID string for use in logging methods, or an
     * empty string for an unknown facility.
     */
    public static String getComponentId(int facility) {
        String ret;
        // Unlike lookup, this returns an empty string for unknown codes rather than falling back
        // to FAC_DEBUG. enableFacilities only calls it after its own range and null check.
        if (facility < _facTable.length && _facTable[facility] != null)
            ret = _facTable[facility].prodId;
        else
            ret = "";
        return ret;
    }

    /**
     * Log a journal entry.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param severity the severity of the message.
     * @param args values to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void log(int code, int facility, int severity, Object[] args) {
        // Before init, or after init with a null producer, every log call is a silent no-op.
        if (_logPro == null) return;
        FacInfo f = lookup(facility);
        // The message text is resolved later from the bundle name and the code. The args fill that
        // message's placeholders and may be null when there are none.
        _logPro.logEntry(f.bundle, f.prodId, facility, code, severity, null, args);
    }

	 /**
	  * Checks if logging has been enabled for given filter.
      * Can be used to speed up cases when the data is expensive to construct so
	  * that the work need not be done if filter indicates no interest in
	  * logging anyway.
	  * 
	  * @param code  unique code (not used for the check)
	  * @param facility registered facility
	  * @param severity Minimum severity to capture
	  * @return true if logging severity enabled for given filter, else false
	  */
    public static boolean isLogEnabled(int code, int facility, int severity) {
        // Reports false until init has set a producer, so guarded expensive message building is
        // skipped before logging starts.
        if (_logPro == null) return false;
        FacInfo f = lookup(facility);
		// The code argument plays no part in the check; only product ID, facility and severity are
		// passed on.
		return _logPro.anyListeners(f.prodId, facility, severity);
    }
	 /**
	  *
	  * Method used to check if logging is enabled at a given level and facility
     * Can be used to speed up cases when the data is expensive to construct so
	  * that the work need not be done if filter indicates no interest in
	  * logging anyway.
	  *
	  * @param facility  registered facility
	  * @param severity Minimum severity to check 
	  * @return true if logging severity enabled for given filter, else false
	  */

	public static boolean isLogEnabled(int facility, int severity) {
        if (_logPro == null) return false;
        FacInfo f = lookup(facility);
		return _logPro.anyListeners(f.prodId, facility, severity);
	}

    /**
     * Log a journal entry with the given severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param severity the severity of the message.
     */
    public static void log(int code, int facility, int severity) {
        // The cast picks the Object[] overload; without it a bare null would be ambiguous between
        // Object and Object[].
        log(code, facility, severity, (Object[]) null);
    }

    /**
     * Log a journal entry with the given severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param severity the severity of the message.
     * @param arg1 value to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void log(int code, int facility, int severity, Object arg1) {
        log(code, facility, severity, new Object[] { arg1 });
    }

    /**
     * Log a journal entry with the given severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param severity the severity of the message.
     * @param arg1 first value to be passed to the Message Bundle file to get
     * the message text.
     * @param arg2 second value to be passed to the Message Bundle file to get
     * the message text.
     */
    public static void log(int code, int facility, int severity, Object arg1, Object arg2) {
        log(code, facility, severity, new Object[] { arg1, arg2 });
    }

    /**
     * Log a journal entry with the ERROR severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     */
    public static void log(int code, int facility) {
        // Two-argument log defaults to ERROR severity, the same as logError.
        log(code, facility, ERROR, (Object[]) null);
    }

    /**
     * Log a journal entry with the ERROR severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param args values to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void log(int code, int facility, Object[] args) {
        log(code, facility, ERROR, args);
    }

    /**
     * Log a journal entry with the ERROR severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 value to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void log(int code, int facility, Object arg1) {
        log(code, facility, ERROR, new Object[] { arg1 });
    }

    /**
     * Log a journal entry with the ERROR severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 first value to be passed to the Message Bundle file to get
     * the message text.
     * @param arg2 second value to be passed to the Message Bundle file to get
     * the message text.
     */
    public static void log(int code, int facility, Object arg1, Object arg2) {
        log(code, facility, ERROR, new Object[] { arg1, arg2 });
    }

    /**
     * Log a journal entry with the CRITICAL severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     */
    public static void logCritical(int code, int facility) {
        log(code, facility, CRITICAL, (Object[]) null);
    }

    /**
     * Log a journal entry with the CRITICAL severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param args values to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void logCritical(int code, int facility, Object[] args) {
        log(code, facility, CRITICAL, args);
    }

    /**
     * Log a journal entry with the CRITICAL severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 value to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void logCritical(int code, int facility, Object arg1) {
        log(code, facility, CRITICAL, new Object[] { arg1 });
    }

    /**
     * Log a journal entry with the CRITICAL severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 first value to be passed to the Message Bundle file to get
     * the message text.
     * @param arg2 second value to be passed to the Message Bundle file to get
     * the message text.
     */
    public static void logCritical(int code, int facility, Object arg1, Object arg2) {
        log(code, facility, CRITICAL, new Object[] { arg1, arg2 });
    }

    /**
     * Log a journal entry with the ERROR severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     */
    public static void logError(int code, int facility) {
        log(code, facility, ERROR, (Object[]) null);
    }

    /**
     * Log a journal entry with the ERROR severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param args values to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void logError(int code, int facility, Object[] args) {
        log(code, facility, ERROR, args);
    }

    /**
     * Log a journal entry with the ERROR severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 value to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void logError(int code, int facility, Object arg1) {
        log(code, facility, ERROR, new Object[] { arg1 });
    }

    /**
     * Log a journal entry with the ERROR severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 first value to be passed to the Message Bundle file to get
     * the message text.
     * @param arg2 second value to be passed to the Message Bundle file to get
     * the message text.
     */
    public static void logError(int code, int facility, Object arg1, Object arg2) {
        log(code, facility, ERROR, new Object[] { arg1, arg2 });
    }

    /**
     * Log a journal entry with the WARNING severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     */
    public static void logWarning(int code, int facility) {
        log(code, facility, WARNING, (Object[]) null);
    }

    /**
     * Log a journal entry with the WARNING severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param args values to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void logWarning(int code, int facility, Object[] args) {
        log(code, facility, WARNING, args);
    }

    /**
     * Log a journal entry with the WARNING severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 value to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void logWarning(int code, int facility, Object arg1) {
        log(code, facility, WARNING, new Object[] { arg1 });
    }

    /**
     * Log a journal entry with the WARNING severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 first value to be passed to the Message Bundle file to get
     * the message text.
     * @param arg2 second value to be passed to the Message Bundle file to get
     * the message text.
     */
    public static void logWarning(int code, int facility, Object arg1, Object arg2) {
        log(code, facility, WARNING, new Object[] { arg1, arg2 });
    }

    /**
     * Log a journal entry with the INFO severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     */
    public static void logInfo(int code, int facility) {
        log(code, facility, INFO, (Object[]) null);
    }

    /**
     * Log a journal entry with the INFO severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param args values to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void logInfo(int code, int facility, Object[] args) {
        log(code, facility, INFO, args);
    }

    /**
     * Log a journal entry with the INFO severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 value to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void logInfo(int code, int facility, Object arg1) {
        log(code, facility, INFO, new Object[] { arg1 });
    }

    /**
     * Log a journal entry with the INFO severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 first value to be passed to the Message Bundle file to get
     * the message text.
     * @param arg2 second value to be passed to the Message Bundle file to get
     * the message text.
     */
    public static void logInfo(int code, int facility, Object arg1, Object arg2) {
        log(code, facility, INFO, new Object[] { arg1, arg2 });
    }

    /**
     * Log a journal entry with the DEBUG severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     */
    public static void logDebug(int code, int facility) {
        log(code, facility, DEBUG, (Object[]) null);
    }

    /**
     * Log a journal entry with the DEBUG severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param args values to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void logDebug(int code, int facility, Object[] args) {
        log(code, facility, DEBUG, args);
    }

    /**
     * Log a journal entry with the DEBUG severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 value to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void logDebug(int code, int facility, Object arg1) {
        log(code, facility, DEBUG, new Object[] { arg1 });
    }

    /**
     * Log a journal entry with the DEBUG severity.
     *
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 first value to be passed to the Message Bundle file to get
     * the message text.
     * @param arg2 second value to be passed to the Message Bundle file to get
     * the message text.
     */
    public static void logDebug(int code, int facility, Object arg1, Object arg2) {
        log(code, facility, DEBUG, new Object[] { arg1, arg2 });
    }

    // The logDebugPlus methods log at DEBUG + plus, i.e. at the VERBOSE levels
    // for positive values of plus.
    /**
     * Log a journal entry with the DEBUG severity+verbosity
     *
     * @param plus additional severity level to push the message into verbosity
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     */
    public static void logDebugPlus(int plus, int code, int facility) {
        // plus is added unchecked, so plus 1 gives VERBOSE1 (5), plus 10 gives VERBOSE10 (14), and
        // values beyond 10 produce levels above any defined constant.
        log(code, facility, DEBUG+plus, (Object[]) null);
    }

    /**
     * Log a journal entry with the DEBUG severity+verbosity
     *
     * @param plus additional severity level to push the message into verbosity
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param args values to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void logDebugPlus(int plus, int code, int facility, Object[] args) {
        log(code, facility, DEBUG+plus, args);
    }

    /**
     * Log a journal entry with the DEBUG severity+verbosity
     *
     * @param plus additional severity level to push the message into verbosity
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 value to be passed to the Message Bundle file to get the
     * message text.
     */
    public static void logDebugPlus(int plus, int code, int facility, Object arg1) {
        log(code, facility, DEBUG+plus, new Object[] { arg1 });
    }

    /**
     * Log a journal entry with the DEBUG severity+verbosity
     *
     * @param plus additional severity level to push the message into verbosity
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @param arg1 first value to be passed to the Message Bundle file to get
     * the message text.
     * @param arg2 second value to be passed to the Message Bundle file to get
     * the message text.
     */
    public static void logDebugPlus(int plus, int code, int facility, Object arg1, Object arg2) {
        log(code, facility, DEBUG+plus, new Object[] { arg1, arg2 });
    }

    /**
     * 
     * Checks if CRITICAL severity logging has been enabled for given filter.
     * Can be used to speed up cases when the data is expensive to construct so
	 * that the work need not be done if filter indicates no interest in
	 * logging anyway.
	 * 
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @return true if this severity is enabled for logging for this filter.
     */
    public static boolean isLogEnabledCritical(int code, int facility) {
        return isLogEnabled(code, facility, CRITICAL);
    }

    /**
     * Checks if ERROR severity logging has been enabled for given filter.
     * Can be used to speed up cases when the data is expensive to construct so
	 * that the work need not be done if filter indicates no interest in
	 * logging anyway.
	 * 
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @return true if this severity is enabled for logging for this filter.
     */
    public static boolean isLogEnabledError(int code, int facility) {
        return isLogEnabled(code, facility, ERROR);
    }

    /**
     * Checks if WARNING severity logging has been enabled for given filter.
     * Can be used to speed up cases when the data is expensive to construct so
	 * that the work need not be done if filter indicates no interest in
	 * logging anyway.
	 * 
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @return true if this severity is enabled for logging for this filter.
     */
    public static boolean isLogEnabledWarning(int code, int facility) {
        return isLogEnabled(code, facility, WARNING);
    }

    /**
     * Checks if DEBUG severity logging has been enabled for given filter.
     * Can be used to speed up cases when the data is expensive to construct so
	 * that the work need not be done if filter indicates no interest in
	 * logging anyway.
	 * 
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @return true if this severity is enabled for logging for this filter.
     */
    public static boolean isLogEnabledDebug(int code, int facility) {
        return isLogEnabled(code, facility, DEBUG);
    }

    /**
     * Checks if Verbosity severity logging has been enabled for given filter.
     * Can be used to speed up cases when the data is expensive to construct so
	 * that the work need not be done if filter indicates no interest in
	 * logging anyway.
	 * 
     * @param plus additional severity level added to DEBUG.
     * @param code a unique code for the message.
     * @param facility the facility of the message.
     * @return true if this severity is enabled for logging for this filter.
     */
    public static boolean isLogEnabledDebugPlus(int plus, int code, int facility) {
        // The level is built the same way as in logDebugPlus, so a guard with the same plus
        // matches the log call it protects.
        return isLogEnabled(code, facility, DEBUG+plus);
    }

    /**
     * Get the currently logger-enforced debug level.
     * Note we are not doing any filter state caching.
     *
     * @return the current level.
     */
    public static int getLevel() {
        int ret;
        // A null handler reports 0 (CRITICAL), not the DEBUG default held in _level.
        if (_logHandler == null)
            ret = 0;
        else
            ret = _logHandler.getFilterLevel();
        return ret;
    }

    /**
     * Set the logging settings.  The parameter is a collection of JSP keys that
     * must be specifically recognized.
     * @param in the settings.
	*/
    public static void setSettings(Values in) {
        // Recognized keys: facilityList (String[] of codes), watt.debug.level,
        // watt.server.dateStampFmt, and settingLogging. Absent keys leave the matching setting
        // unchanged.
        String[] facilityList = (String[])in.get("facilityList");
        String level          = (String)in.get("watt.debug.level");
        String datefmt        = (String)in.get("watt.server.dateStampFmt");
        boolean unselectAll = in.getBoolean("settingLogging");

        // A submitted form with no facility selected carries no facilityList. settingLogging marks
        // that case, so that it clears every facility instead of being ignored.
        if (facilityList != null)
            enableFacilities(facilityList);
        else if (unselectAll)
            enableFacilities(new String[0]);
        if (level != null)
            setLevel(level);
        if (datefmt != null)
            setDateFormat(datefmt);
    }

    /**
     * Get the logging settings.  This method will add JSP keys to the Values
     * object in the second argument, using the Locale to find text values.
     *
     * @param in not used.
     * @param serverSettings the values object used to return info to JSP.
     * @param locale the locale to use for looking up internationalized text.
     */
    public static void getSettings(Values in, Values serverSettings, Locale locale) {
        // The in argument is not read.
        serverSettings.put("Facs", buildFacs(locale));
        serverSettings.put("DebugLevel", _level);
        serverSettings.put("components", buildComps());
    }

    // Set up the facilities list built dynamically from the facilities table.
    private static Values[] buildFacs(Locale locale) {
        Vector v = new Vector();
        DecimalFormat df = new DecimalFormat("####");
        // Codes are shown zero-padded to four digits, so 6 is shown as "0006" and 133 as "0133".
        df.setMinimumIntegerDigits(4);
		// Note: this must be kept up to date with the facility defines
		String bundle = "com.wm.util.resources.FacilitiesBundle";
        ResourceBundle rb = ResourceBundle.getBundle(bundle, locale);
		// Make sure we're using the requested locale
		Locale gotThis = rb.getLocale();
		// getBundle may fall back to the default locale's bundle. When the language differs from
		// the one requested, the root bundle is used instead of another locale's text.
		if(!gotThis.getLanguage().equals(locale.getLanguage())) {
			rb = ResourceBundle.getBundle(bundle, new Locale("",""));
		}
        for (int i=0; i < _facTable.length; ++i) {
            FacInfo fi = _facTable[i];
            // Null slots are unassigned codes and are not offered for selection.
            if (fi != null) {
                Values val = new Values();
                // Value holds the raw code that the form posts back through facilityList, while
                // Fac is only the padded display form.
                val.put("Value", new Integer(i));
                val.put("Fac", df.format(i));
                String desc = "";
                try {
                    // Description keys are the unpadded decimal code, such as "6", matching
                    // initFacilities. A missing key shows an empty description.
                    desc = rb.getString(Integer.toString(i));
                } catch (MissingResourceException e) {
					// Ok, might be missing or badly returned
				}
                val.put("FacDesc", desc);
                if (fi.enabled)
                    val.put("Selected", "1");
                v.add(val);
            }
        }
        int size = v.size();
        Values[] ret = new Values[size];
        for (int i=0; i < size; ++i)
            ret[i] = (Values)v.get(i);
        return ret;
    }

    private static Values[] buildComps() {
        Values val = new Values();
        // Only one component, SERVER, is ever reported.
        val.put("dbgComp", "SERVER");
        Values[] ret = { val };
        return ret;
    }

    /**
     * Enable all facilities.
     */
    public static void enableAllFacilities() {
        // "999" is the all-facilities sentinel recognized by enableFacilities.
        String[] facs = { "999" };
        enableFacilities(facs);
    }

    private static void enableFacilities(String[] saFacs) {
        // Without a handler there is nothing to filter. This returns before any table flag
        // changes, so enabled stays as it was, which is true for every entry on first use.
        if (_logHandler == null) return;

        Hashtable h = new Hashtable();
        // The single entry "999" is the sentinel for "all facilities". It re-enables every table
        // entry and installs one unfiltered filter per product ID from getISProductIDs, instead of
        // per-facility lists. It returns before watt.debug2.facList is rewritten, so the stored
        // list keeps its previous value.
        if (saFacs.length == 1 && saFacs[0].equals("999")) {
            for (int i=0; i < _facTable.length; ++i)
                if (_facTable[i] != null)
                    _facTable[i].enabled = true;
            removeISFilters();
            addISFilters();
            return;
        }

        // Every facility is first disabled, so only codes named in saFacs end up with enabled ==
        // true. An empty or all-invalid list leaves every facility disabled.
        for (int i=0; i < _facTable.length; ++i)
            if (_facTable[i] != null)
                _facTable[i].enabled = false;

        for (int i=0; i < saFacs.length; ++i) {
            try {
                int fac = Integer.parseInt(saFacs[i]);
                // Codes past the table or on a null slot are skipped silently, so they are neither
                // marked enabled nor added to any filter. They are still written to the saved list
                // below, because that loop copies saFacs as given.
                if (fac >= _facTable.length || _facTable[fac] == null)
                    continue;
                _facTable[fac].enabled = true;

                // Facilities are grouped by product ID, so the handler gets one filter per product
                // ID holding all selected codes for it. For example, "14 15 6" yields ISS -> [14,
                // 15] and ISC -> [6].
                String compId = getComponentId(fac);
                Vector v = (Vector)h.get(compId);
                if (v == null) {
                    v = new Vector();
                    h.put(compId, v);
                }
                v.add(new Integer(fac));
            } catch (NumberFormatException e) {
				// non-numeric entries are ignored
            }
        }

        // Existing filters for the listed product IDs are cleared before the new ones are added,
        // so a deselected facility does not keep logging through an old filter. Filters for other
        // product IDs are left in place.
        removeISFilters();
        Enumeration enumvar = h.keys();
        while (enumvar.hasMoreElements()) {
            String compId = (String)enumvar.nextElement();
            Vector v = (Vector)h.get(compId);
            int size = v.size();
            int[] ia = new int[size];
            for (int i=0; i < size; ++i)
                ia[i] = ((Integer) v.elementAt(i)).intValue();
            _logHandler.addFilterProductId(compId, ia);
        }
        // An empty selection installs a single ISS filter on facility 0. Without it, no IS product
        // ID would have a filter at all after removeISFilters, which is not the same as "nothing
        // selected".
        if (saFacs.length == 0)
            addDummyISFilter();
        // Save enabled facility list
        StringBuffer sb = new StringBuffer();
        for (int i=0; i < saFacs.length; ++i) {
            sb.append(saFacs[i]);
            sb.append(" ");
        }
        // The list is stored space-separated. initFacilities tokenizes on both comma and space, so
        // either form read back from the system property is accepted.
        Config.setProperty("watt.debug2.facList", sb.toString());
    }

    private static Vector getISProductIDs() {
        // These are the product IDs whose filters this class owns. removeISFilters only touches
        // these, so filters for any other product ID survive facility changes.
        String[] IDs = {"ISS", "ISP", "ISU", "ISC", "PRT", "ART", "MON", "MOD", "SCC","JBS","BAS","BAT" };
        Vector v = new Vector();
        for (int i=0; i < IDs.length; ++i)
            v.addElement(IDs[i]);
        return v;
    }

    private static void addISFilters() {
        Vector v = getISProductIDs();
        if (v != null) {
            Enumeration en = v.elements();
            while (en.hasMoreElements()) {
                String s = (String)en.nextElement();
                _logHandler.addFilterProductId(s);
            }
        }
    }

    private static void removeISFilters() {
        Vector v = getISProductIDs();
        // Filters are removed while enumerating the handler's table. This relies on
        // getFilterProductIds returning a table that removal does not disturb.
        Hashtable h = _logHandler.getFilterProductIds();
        if (h != null) {
            Enumeration en = h.keys();
            while (en.hasMoreElements()) {
                String s = (String)en.nextElement();
                if (v.contains(s))
                    _logHandler.removeFilterProductId(s);
            }
        }
    }

    /**
     * Unlike removeISFilters, this drops every filter regardless of product ID.
     */
    private static void removeAllFilters() {
        Hashtable h = _logHandler.getFilterProductIds();
        if (h != null) {
            Enumeration en = h.keys();
            while (en.hasMoreElements()) {
                String s = (String)en.nextElement();
                _logHandler.removeFilterProductId(s);
            }
        }
    }

    private static void addDummyISFilter() {
        _logHandler.addFilterProductId("ISS", new int[] {0});
    }

    /**
     * A non-numeric level string is ignored, leaving both the handler level and _level unchanged.
     */
    private static void setLevel(String sLevel) {
        try {
            int level = Integer.parseInt(sLevel);
            setLevel(level);
        } catch (NumberFormatException e) {
			// exception is just ignored
        }
    }

    /**
     * Set the current level for the default logger.
     *
     * @param level the level to set.
     */
    public static void setLevel(int level) {
        // Without a handler, _level is not updated either, so the reported level stays at its
        // previous value.
        if (_logHandler == null) return;
        _logHandler.setFilterLevel(level);
        _level = Integer.toString(level);
    }

    private static void initFacilities() {
        Vector v = new Vector();
		int i;
		try {
			// Descriptions are optional. A missing bundle or key leaves desc as the empty string
			// set by the FacInfo constructor.
			ResourceBundle rb = ResourceBundle.getBundle(
						"com.wm.util.resources.FacilitiesBundle");
			for (i = 0; i < _facTable.length; i++) {
				try {
					if(_facTable[i]!=null)
					_facTable[i].desc = rb.getString(Integer.toString(i));
				} catch(MissingResourceException e) { 
					// missing, ignore
				}
			}

		} catch (MissingResourceException mre) {
			// descriptions stay empty
		}

        // The saved selection is read from a system property at startup, while enableFacilities
        // writes through Config. An empty value enables nothing and installs the dummy ISS filter.
        String facs = System.getProperty("watt.debug2.facList", "");
        StringTokenizer st = new StringTokenizer(facs, ", ");
        while (st.hasMoreElements()) {
            String tok = (String)st.nextElement();
            v.add(tok);
        }
        String[] sa = new String[v.size()];
        for (i = 0; i < sa.length; ++i)
            sa[i] = (String)v.elementAt(i);
        enableFacilities(sa);
        // _level is re-synced from the handler, so getSettings reports the handler's real level
        // rather than the initial "4".
        if (_logHandler != null)
            _level = Integer.toString(_logHandler.getFilterLevel());
    }

    // Unknown or unassigned facilities fall back to FAC_DEBUG.
    private static FacInfo lookup(int facility) {
		// Negative, out-of-range and unassigned codes all resolve to entry 0 (FAC_DEBUG). Callers
		// therefore always get a non-null FacInfo, and an unknown facility is logged under the
		// "ISU" product ID instead of failing.
		if (facility < 0 || facility >= _facTable.length || _facTable[facility] == null) {
			// Entry 0 must stay non-null, since this fallback is dereferenced without a check in
			// log and isLogEnabled.
			return _facTable[0];
        }
		return _facTable[facility];
    }

  /**
   * set the date format used for logging.  
   * @param sdf a java.text.SimpleDateFormat style format.
   * Note: a null value clears the format.
   */
    private static void setDateFormat(String sdf) {
      if (sdf==null)
         _dateFormat = null;
      else
          _dateFormat = new SimpleDateFormat(sdf);
   }

  /**
   * get the current date formatter.  
   * @return null or a DateFormat based upon a java.text.SimpleDateFormat style format.
   */
    public static DateFormat  getDateFormat() {
      // Returns the shared formatter instance. SimpleDateFormat is not thread-safe, so concurrent
      // callers need their own synchronization.
      return _dateFormat;
   }

}
