package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.StrUtil;
import com.obvelor.lisaint.utils.XMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Base for classes which collect information for reporting later.
 * The lifecycle of this object should be:
 * <ol>
 * <li>create new instance, equivalent to start of work being measured
 * <li>collect data as it is sent in
 * <li>call finished() after you a) have finished recording data, and b) have error info in the buildstatus. The finished() method will recurse down the children
 * this must happen or data will be incomplete
 * </ol>
 */
public abstract class LisaCollector implements IReport {
	// /////////////////////////////////////////////////////////////
	// ////////////////////////// Types ////////////////////////////
	// Constants for use with the status fields
	// /////////////////////////////////////////////////////////////
	
     final static public int LISA_NODEMSG_TESTEVENT = 21;
	
	final static public String STATUS_SUCCESS = "S";
	final static public String STATUS_UNKNOWN = "U";		// unknown status, means nobody touched it
	final static public String STATUS_INPUTERROR = "I";
	final static public String STATUS_EXTERNALERROR = "E";
	final static public String STATUS_FAILED = "F";				// legal exit, assertion said failed
	final static public String STATUS_ALL = "SUIEFJR";		// special for reporting, not for status
	
	/**
	 * The OK codes are "SU". Any other current status is kept by figureBuildStatus.
	 */
	final static public String STATUS_OK_CODES = STATUS_SUCCESS + STATUS_UNKNOWN;
	/**
	 * E appears both here and in STATUS_NONFAIL_CODES. calcChildStatus checks this list first, so
	 * a child with E makes the parent F.
	 */
	final static public String STATUS_FAIL_CODES = "JFE";
	final static public String STATUS_NONFAIL_CODES = "IEJ";	// used in calcs
	
	// Constants for use with the type fields
	public static final String TYPE_WS_INBOUND = "ws-in";
	public static final String TYPE_WS_OUTBOUND = "ws-out";
	public static final String TYPE_WS = "ws";
	public static final String TYPE_EJB_INBOUND = "ejb-in";
	public static final String TYPE_EJB_OUTBOUND = "ejb-out";
	public static final String TYPE_EJB = "ejb";
	public static final String TYPE_JMS_INBOUND = "jms-in";
	public static final String TYPE_JMS_OUTBOUND = "jms-out";
	public static final String TYPE_JMS = "jms";
	public static final String TYPE_HTTP_INBOUND = "http-in";
	public static final String TYPE_HTTP_OUTBOUND = "http-out";
	public static final String TYPE_HTTP = "http";
	public static final String TYPE_HTTPS = "https";
	public static final String TYPE_REST_HTTP = "rest";
    public static final String TYPE_FRAMEWORK = "framework";
	public static final String TYPE_WMIS_INBOUND = "wmis-in";
	public static final String TYPE_WMIS_OUTBOUND = "wmis-out";
	public static final String TYPE_WMIS = "wmis";
	public static final String TYPE_WMBROKER_INBOUND = "wmbrkr-in";
	public static final String TYPE_WMBROKER_OUTBOUND = "wmbrkr-out";
	public static final String TYPE_WMBROKER = "wmbrkr";
	public static final String TYPE_IBM_MQ = "ibmmq";
	public static final String TYPE_JDBC = "jdbc";
	public static final String TYPE_RMI = "rmi";
    public static final String TYPE_AGENT_CLIENT = "LISA";
	public static final String TYPE_UNKNOWN = "unknown";
	private String validTypesArray[] = {
			TYPE_WS_INBOUND,
			TYPE_WS_OUTBOUND,
			TYPE_WS,
			TYPE_EJB_INBOUND,
			TYPE_EJB_OUTBOUND,
			TYPE_EJB,
			TYPE_JMS_INBOUND,
			TYPE_JMS_OUTBOUND,
			TYPE_JMS,
			TYPE_HTTP_INBOUND,
			TYPE_HTTP_OUTBOUND,
			TYPE_HTTP,
			TYPE_HTTPS,			
			TYPE_WMIS_INBOUND,
			TYPE_WMIS_OUTBOUND,
			TYPE_WMIS,
			TYPE_IBM_MQ,
			TYPE_WMBROKER_INBOUND,
			TYPE_WMBROKER_OUTBOUND,
			TYPE_WMBROKER,
			TYPE_JDBC,
			TYPE_RMI,
            TYPE_AGENT_CLIENT,
            TYPE_REST_HTTP,
            TYPE_FRAMEWORK,
			TYPE_UNKNOWN			
	};
	
	/**
	 * A fixed-size view over validTypesArray, used only for the lookup in setType.
	 */
	private List<String> validTypes = Arrays.asList(validTypesArray); 
	
	// /////////////////////////////////////////////////////////////
	// ///////////////////////// Locals ////////////////////////////
	// /////////////////////////////////////////////////////////////
	/** whether we are in debug or not */
	public static final boolean debug = false;	
	/** name of what we are running */
    private String name;
	
	public String method;
	
	/** status of overall business */
	private String status;
	
	/** status message of what the status is */
	private String statusMsg;
	
	private ExceptionInfo exInfo;
	
	/** elapsed time, when we are passed back to caller (ie startInteg) */
	private long startTime = -1;
	private long endTime = -1;
	
	private List<LisaEventInfo> events;
	private String content;			// content we got from a .notifyContent() call
	private List<String> contMissing;	// ids of content that was wanted but wasn't there (might still be)
	private List<String> contents;		// content ids that were wanted and were used
	private List<LisaProp> propSets;		// all the props spammed out by user
	private List<LisaProp> propsUsed;		// props user said it used
	private List<String> propMissing;	// what props user expected to be there and weren't (might still be)
	private List<CompInfo> children;
    private JvmInfo jvmInfo;
    private List<LoggedMessage> loggedMessages;
    private List<String> ejbEvents;
    private List<LoggedSql> sqls;
    private Map<String,UniqueSql> uniqueSqls;       // exec sql -> unique sql object
    private String request;
    private String response;
    private String type;
    private long agentId;

    private String unqiueId;
    
    private String agentName;
    private String className;
    private String receivingAddress;
    private String outboundAddress;
    private String state;

    /**
     * Only readXML sums into these three totals, from the UniqueSql entries in the summary.
     */
    private int totalSqlExecCount;              // tracked for easy access
    private int totalSqlBatchCount;
    private int totalSqlExecTimeMs;
    
    private long totalExecutionTime = 0;
    
    private int sqlId = 1;

	private TransInfo page;				// Our page as the integrator knows it, may be stale.
	private CompInfo parent;				// Our parent, the thing we were born from
	
	/**
	 * Once true, finished() returns at once. It is set by the first finished() call, and readXML
	 * makes that call.
	 */
	private boolean finished = false;	// set once finished() has run
	
	private static final String NAME = "name";
	private static final String STATUS = "status";
	private static final String STATUSMSG = "statusMsg";
	private static final String STARTTIME = "startTime";
	private static final String ENDTIME = "endTime";
	private static final String TOTALEXECUTIONTIME = "totalExecutionTime";
	private static final String EXINFO = "exInfo";
	private static final String EVENTS = "Events";
	private static final String LOGGED_MESSAGES = "LoggedMessages";
	private static final String SQL_SUMMARY = "SqlSummary";
	private static final String EJB_EVENTS = "EjbEvents";
	private static final String LOGGED_SQLS = "Sql";
	private static final String CONTENT = "content";
	private static final String PROPSETS = "LisaProps";
	private static final String PROPSUSED = "PropsUsed";
	private static final String PROPSMISSING = "PropsMissing";
	private static final String PROPMISSING = "PropMissing";
	private static final String CHILDREN = "Children";
    private static final String REQUEST = "Request";
    private static final String RESPONSE = "Response";
    private static final String TYPE = "Type";
    private static final String EJB_EVENT = "EjbEvent";


    // ///////////////////////////////////////////////////////////////
	// //////////////////////// Construction /////////////////////////
	// ///////////////////////////////////////////////////////////////

    public void readXML(Element element) {
        // This marks the object finished before any field is read, so a later finished() call
        // returns at once and never recomputes the loaded status, end time or children. It also
        // calls finished() on the JvmInfo that init() created.
        finished();
        this.name = StrUtil.safeString(XMLUtils.findChildGetItsText(element, NAME));
        this.status = StrUtil.safeString(XMLUtils.findChildGetItsText(element, STATUS));
        this.statusMsg = StrUtil.safeString(XMLUtils.findChildGetItsText(element, STATUSMSG));
        request = StrUtil.safeString(XMLUtils.findChildGetItsText(element, REQUEST));
        response = StrUtil.safeString(XMLUtils.findChildGetItsText(element, RESPONSE));
        type = StrUtil.safeString(XMLUtils.findChildGetItsText(element, TYPE));

        String agentIdStr = XMLUtils.findChildGetItsText(element, "agentId");
        if (agentIdStr != null) {
        	
        	agentId = Long.parseLong(agentIdStr);
        }
        unqiueId = StrUtil.safeString(XMLUtils.findChildGetItsText(element, "unqiueId"));

        method = StrUtil.safeString(XMLUtils.findChildGetItsText(element, "method"));
        agentName = StrUtil.safeString(XMLUtils.findChildGetItsText(element, "agentName"));
        className = StrUtil.safeString(XMLUtils.findChildGetItsText(element, "className"));
        receivingAddress = StrUtil.safeString(XMLUtils.findChildGetItsText(element, "receivingAddress"));
        outboundAddress = StrUtil.safeString(XMLUtils.findChildGetItsText(element, "outboundAddress"));
        state = StrUtil.safeString(XMLUtils.findChildGetItsText(element, "state"));
        
        Element section = XMLUtils.findChildElement(element, EXINFO);
        if (section != null) {
            exInfo = new ExceptionInfo();
            exInfo.readXML(section);
        }
        String startTimeString = XMLUtils.findChildGetItsText(element, STARTTIME);
        if (startTimeString != null)
            startTime = Long.parseLong(startTimeString);
        startTimeString = XMLUtils.findChildGetItsText(element, ENDTIME);
        if (startTimeString != null)
            endTime = Long.parseLong(startTimeString);
        
        startTimeString = XMLUtils.findChildGetItsText(element, TOTALEXECUTIONTIME);
        if (startTimeString != null)
            totalExecutionTime = Long.parseLong(startTimeString);

        loggedMessages = readIntoList(element, LOGGED_MESSAGES, LoggedMessage.class);
        sqls = readIntoList(element, LOGGED_SQLS, LoggedSql.class);
        Element jvmElement = XMLUtils.findChildElement(element, "jvmInfo");
        if (jvmElement != null)
            jvmInfo.readXML(jvmElement);

        // The totals are rebuilt here from each UniqueSql entry. The totalExecCount,
        // totalBatchCount and totalWaitTimeMillis elements that writeXML puts in the summary are
        // not read back. The totals add onto the current field values, so a second readXML on the
        // same object doubles them.
        section = XMLUtils.findChildElement(element, SQL_SUMMARY);
        if (section != null) {
            // sqls may be present, so get the right set of uniques
            uniqueSqls = new LinkedHashMap<String,UniqueSql>();
            List uniqueSqlsList = XMLUtils.getChildNodeList(section, "UniqueSql");
            for (Object anUniqueSqlsList : uniqueSqlsList) {
                Element usElem = (Element) anUniqueSqlsList;
                UniqueSql usql = new UniqueSql(usElem);
                uniqueSqls.put(usql.getSql(), usql);
                totalSqlExecTimeMs += usql.getTotalExecMillis();
                totalSqlExecCount += usql.getNumInvocations();
                totalSqlBatchCount += usql.getBatchCount();
            }
        }

        section = XMLUtils.findChildElement(element, EJB_EVENTS);
        if (section != null) {
            ejbEvents = XMLUtils.readChildStrings(section, EJB_EVENT);
        }
        propSets = readIntoList(element, PROPSETS, LisaProp.class);
        events = readIntoList(element, EVENTS, LisaEventInfo.class);
        content = XMLUtils.findChildGetItsText(element, CONTENT);

        propsUsed = readIntoList(element, PROPSUSED, LisaProp.class);

        section = XMLUtils.findChildElement(element, PROPSMISSING);
        if (section != null) {
            propMissing = XMLUtils.readChildStrings(section, PROPMISSING);
        }
        children = readIntoList(element, CHILDREN, CompInfo.class);
        // Restores the parent links that XML cannot carry. Without this, getParent() on a loaded
        // child is null and finished() passes null to the page.
        if (children != null && this instanceof CompInfo) {
            for (Object aChildren : children) {
                CompInfo child = (CompInfo) aChildren;
                child.setParent((CompInfo) this);
            }
        }
    }

    /**
     * Builds each child element of the tag section through clz's no-arg constructor, so clz must
     * implement IReport and be instantiable that way. An element that fails to build is logged and
     * skipped, so one bad item never aborts the whole read. A missing section yields an empty
     * list, never null.
     */
    protected static List readIntoList(Element parent, String tag, Class clz) {
        List<IReport> all = new ArrayList<IReport>();
        Element section = XMLUtils.findChildElement(parent, tag);
        if (section == null)
            return all;
        List l = XMLUtils.getChildNodeList(section, true);
        for (Object item : l) {
            Element itemElement = (Element) item;
            try {
                IReport report = (IReport) clz.newInstance();
                report.readXML(itemElement);
                all.add(report);
            } catch (Exception e) {
                LOGGER.warn("Failed to add element: " + itemElement + " using class " + clz.getName(), e);
            }
        }
        return all;
    }

    /**
     * Child element order here need not match readXML, which looks each element up by name. Empty
     * or null lists are left out entirely, and readXML treats a missing section as an empty list.
     */
    public void writeXML(PrintWriter pw) {
        XMLUtils.streamTagAndChild(pw, NAME, StrUtil.safeString(name));
        XMLUtils.streamTagAndChild(pw, STATUS, StrUtil.safeString(status));
        XMLUtils.streamTagAndChild(pw, STATUSMSG, StrUtil.safeString(statusMsg));
        XMLUtils.streamTagAndChild(pw, REQUEST, StrUtil.safeString(request));
        XMLUtils.streamTagAndChild(pw, RESPONSE, StrUtil.safeString(response));
        XMLUtils.streamTagAndChild(pw, TYPE, StrUtil.safeString(type));
        if (exInfo != null) {
            XMLUtils.streamOpenTag(pw, EXINFO);
            exInfo.writeXML(pw);
            XMLUtils.streamCloseTag(pw, EXINFO);
        }
        XMLUtils.streamTagAndChild(pw, STARTTIME, String.valueOf(startTime));
        XMLUtils.streamTagAndChild(pw, ENDTIME, String.valueOf(endTime));
        XMLUtils.streamTagAndChild(pw, TOTALEXECUTIONTIME, String.valueOf(totalExecutionTime));

        if (jvmInfo != null) {
            jvmInfo.writeXML(pw);
        }
        if ((loggedMessages != null) && (loggedMessages.size() > 0)) {
            XMLUtils.streamOpenTag(pw, LOGGED_MESSAGES);
            for (LoggedMessage loggedMessage : loggedMessages) {
                loggedMessage.writeXML(pw);
            }
            XMLUtils.streamCloseTag(pw, LOGGED_MESSAGES);
        }

        if ((sqls != null) && (sqls.size() > 0)) {
            // if we have any sqls, we have uniques at all times
            XMLUtils.streamOpenTag(pw, LOGGED_SQLS);
            for (LoggedSql sql : sqls) {
                sql.writeXML(pw);
            }
            XMLUtils.streamCloseTag(pw, LOGGED_SQLS);
        }
        // The summary totals are recomputed from the map on every write. They are not taken from
        // the totalSql* fields, which only readXML fills.
        if ((uniqueSqls != null) && (uniqueSqls.size() > 0)) {
            int totalExecCount = 0;
            int totalBatchCount = 0;
            int totalWaitTimeMillis = 0;
            XMLUtils.streamOpenTag(pw, SQL_SUMMARY);
            for (UniqueSql usql : uniqueSqls.values()) {
                usql.writeXML(pw);
                totalExecCount += usql.numInvocations;
                totalBatchCount += usql.batchCount;
                totalWaitTimeMillis += usql.totalExecMillis;
            }
            XMLUtils.streamTagAndChild(pw, "totalExecCount", String.valueOf(totalExecCount));
            XMLUtils.streamTagAndChild(pw, "totalBatchCount", String.valueOf(totalBatchCount));
            XMLUtils.streamTagAndChild(pw, "totalWaitTimeMillis", String.valueOf(totalWaitTimeMillis));
            XMLUtils.streamCloseTag(pw, SQL_SUMMARY);
        }
        if ((ejbEvents != null) && (ejbEvents.size() > 0)) {
            XMLUtils.streamOpenTag(pw, EJB_EVENTS);
            for (String ejbEvent : ejbEvents) {
                XMLUtils.streamTagAndChild(pw, EJB_EVENT, ejbEvent);
            }
            XMLUtils.streamCloseTag(pw, EJB_EVENTS);
        }
        if ((events != null) && (events.size() > 0)) {
            XMLUtils.streamOpenTag(pw, EVENTS);
            for (LisaEventInfo le : events) {
                le.writeXML(pw);
            }
            XMLUtils.streamCloseTag(pw, EVENTS);
        }
        XMLUtils.streamTagAndChild(pw, CONTENT, StrUtil.safeString(content));
        if ((propSets != null) && (propSets.size() > 0)) {
            XMLUtils.streamOpenTag(pw, PROPSETS);
            for (LisaProp lp : propSets) {
                lp.writeXML(pw);
            }
            XMLUtils.streamCloseTag(pw, PROPSETS);
        }
        if ((propsUsed != null) && (propsUsed.size() > 0)) {
            XMLUtils.streamOpenTag(pw, PROPSUSED);
            for (LisaProp lp : propsUsed) {
                lp.writeXML(pw);
            }
            XMLUtils.streamCloseTag(pw, PROPSUSED);
        }
        if ((propMissing != null) && (propMissing.size() > 0)) {
            XMLUtils.streamOpenTag(pw, PROPSMISSING);
            for (String aPropMissing : propMissing) {
                XMLUtils.streamTagAndChild(pw, PROPMISSING, aPropMissing);
            }
            XMLUtils.streamCloseTag(pw, PROPSMISSING);
        }
        if ((children != null) && (children.size() > 0)) {
            XMLUtils.streamOpenTag(pw, CHILDREN);
            for (CompInfo collector : children) {
                collector.writeXML(pw);
            }
            XMLUtils.streamCloseTag(pw, CHILDREN);
        }
        
		XMLUtils.streamTagAndChild(pw, "agentId", String.valueOf(agentId));
		// Unlike the fields above, these values are written without safeString. They may be null
		// until set or read.
		XMLUtils.streamTagAndChild(pw, "unqiueId", unqiueId);
		XMLUtils.streamTagAndChild(pw, "method", method);
		XMLUtils.streamTagAndChild(pw, "agentName", agentName);
		XMLUtils.streamTagAndChild(pw, "className", className);
		XMLUtils.streamTagAndChild(pw, "receivingAddress", receivingAddress);
		XMLUtils.streamTagAndChild(pw, "outboundAddress", outboundAddress);
		XMLUtils.streamTagAndChild(pw, "state", state);
    }	
	


	
	/** Create a new log instance named "unknown". */
	public LisaCollector() {
		init("unknown");
	}
	
	/** Create a new log instance. Does NOT log a start event. */
	public LisaCollector(CompInfo parentComp, String name, Integrator integrator) {
		// The parent is only stored here. This constructor does not add the new object to the
		// parent's children.
		init(name);
		parent = parentComp;
		if (integrator != null)
			initFromIntegrator (integrator);
	}
	
	/** Create a new log instance under the given parent. Does NOT log a start event. */
	public LisaCollector(CompInfo parentComp, String name) {
		init(name);
		parent = parentComp;
	}	
	
	 /** Initialize object */
	private void init(String name) {
		this.name = name;
		if (this.name == null) this.name = "";
		
		status = STATUS_UNKNOWN;			// nobody knows what happened to it yet
		// The start is stamped at construction, so the measured time runs from creation to
		// finished().
		startTime = System.currentTimeMillis();
        jvmInfo = new JvmInfo();

   	   	children = null;
 		events = null;
 		propSets = null;
 		content = null;
 		contMissing = null;
 		contents = null;
 		propsUsed = null;
 		propMissing = null;
	}
	
    private static Logger LOGGER = Logger.getLogger(LisaCollector.class.getName());

	 /** Initialize from integrator */
	private void initFromIntegrator(Integrator integrator) {
		page = integrator.getCurTrans();
	}

	
	// /////////////////////////////////////////////////////////////
	// //////////////////// Global Failures ////////////////////////
	// /////////////////////////////////////////////////////////////
	
	/** 
	 * Assert that a trans should fail (eg must see a negative response) and if not, mark the trans.
	 * Does not log an event into the trans (as assertLog() does)
	 */
	public void assertFailTrans(boolean expr) {
		assertFailTrans(expr, "Assert failed");
	}
	
	/** Same as assertFailTrans(boolean) but pass in an error msg to log */
	public void assertFailTrans(boolean expr, String statusMsg) {
		// Marks the status F only when the expression is false. A null message is stored as an
		// empty string, and no event is logged.
		if (! expr)				// failed? mark it
			setBuildStatus(STATUS_FAILED, statusMsg != null ? statusMsg : "");
	}

    public synchronized void addLogMessage(String loggerName, String level, String message) {
        LoggedMessage lm = new LoggedMessage(loggerName, level, message);
        if (loggedMessages == null)
            loggedMessages = new ArrayList<LoggedMessage>();
        loggedMessages.add(lm);
    }

    public String addLoggedSql(LoggedSql loggedSql) {
        return _addSql(loggedSql, false);
    }

    private String _addSql(String connectionInfo, Statement statement, String prepared, String sql, long elapsed, boolean isBatched) {

        LoggedSql loggedSql = new LoggedSql(connectionInfo, statement, prepared, sql, elapsed);
        return _addSql(loggedSql, isBatched);
    }

    /**
     * This is the single entry point for every SQL record, synchronized so that sqls, uniqueSqls
     * and sqlId change together. A null record or blank SQL text is dropped and returns null
     * instead of an id.
     */
    private synchronized String _addSql(LoggedSql loggedSql, boolean isBatched) {
        if (loggedSql == null)
            return null;
        if ((loggedSql.getSQL() == null) || (loggedSql.getSQL().trim().length() == 0))
            return null;

        // Once the JVM info has been closed by finished(), each later SQL pushes endTime forward
        // to now. Statements that arrive after the close therefore still fall inside the measured
        // span.
        if ((jvmInfo.isFinished())) {
            jvmInfo.recalc();
            endTime = System.currentTimeMillis();       // last sql executed, set whole thing to finished
        }
        // sqls and uniqueSqls are created together, so a non-null sqls always has a map beside it.
        if (sqls == null) {
            sqls = new ArrayList<LoggedSql>();
            uniqueSqls = new LinkedHashMap<String,UniqueSql>();
        }
        sqls.add(loggedSql);

        // SQL is either prepared (sql or sqls[n]) or executed (sql)
        String unqiqueKey = (loggedSql.getPrepared() != null && loggedSql.getPrepared().length() != 0) ? loggedSql.getPrepared() : loggedSql.getSQL();
        if (uniqueSqls.containsKey(unqiqueKey)) {
            UniqueSql us = uniqueSqls.get(unqiqueKey);
            // A batched add counts a batch and records no elapsed time. Only a non-batched add
            // feeds updateStats.
            if (isBatched) {
                us.batchCount++;
            }
            else {
                us.updateStats(loggedSql.getElapsedMs());
            }
            return us.getId();
        }
        else {
            // Ids come from sqlId in first-seen order, starting at 1. The first distinct statement
            // gets 1, the next new one gets 2, and repeats reuse their existing id.
            UniqueSql us = new UniqueSql(loggedSql.getPrepared(), loggedSql.getSQL(), sqlId++);    // this gets the first SQL of this type
            if (isBatched) {
                us.batchCount++;
            }
            else {
                us.updateStats(loggedSql.getElapsedMs());
            }
            uniqueSqls.put(unqiqueKey, us);
            return us.getId();
        }
    }

    public String addSql(Statement statement, String prepared, String sql, long elapsed) {
        return _addSql("<unknown connection>", statement, prepared, sql, elapsed , false);
    }

    public String addSql(String connectionInfo, Statement statement, String prepared, String sql, long elapsed) {
        return _addSql(connectionInfo, statement, prepared, sql, elapsed , false);
    }

    public String addBatch(Statement statement, String prepared, String sql, long execTimeMillis) {
        return _addSql("<unknown connection>", statement, prepared, sql, execTimeMillis , true);
    }

    public String addBatch(String connectionInfo, Statement statement, String prepared, String sql, long execTimeMillis) {
        return _addSql(connectionInfo, statement, prepared, sql, execTimeMillis , true);
    }

    /**
     * Add one line of an sql response. This relies on the fact that an execute/next is synchronously tied to
     * the response data. So for each next() on the result set, we will have to compute the row data and pass it in.
     */
    public synchronized void resultSetNext(Statement statement, ResultSet rs, String rowAsString) {
        boolean found = false;
        LoggedSql sql = null;
        for (int i = (sqls == null ? 0 : sqls.size()) - 1; i >= 0; i--) {
            sql = sqls.get(i);
            if (sql.getStatement() == statement) {
                found = true;
                break;
            }
        }
        if (!found) {
            LOGGER.warn("Internal error - ResultSetNext with no matching statement??");
        }
        else {
            sql.addResultSetRow(rs, rowAsString);
        }
    }

    public synchronized void addEjbEvent(String event) {
        if (ejbEvents == null) {
            ejbEvents = new ArrayList<String>();
        }
        ejbEvents.add(event);
    }

    /**
	 * Assert a trans business application expression.
	 * If false, logs a LISA trace msg w/ given detail msg.
	 */
	public void assertLog(boolean expr, String logMsg) {
		// Logs a test event only when the expression is false. The status is left unchanged.
		if (! expr)				// failed? log it
			sendLISATestEvent(LISA_NODEMSG_TESTEVENT, "LISAIntMSG", logMsg);
	}
	
	// /////////////////////////////////////////////////////////////
	// /////////////////////// Finalize ///////////////////////////
	// /////////////////////////////////////////////////////////////
	
	public void finished() {
		finished(null, null, null, null);
	}
	
    /** Must be called by caller as the API does not currently have a quick way of knowing we are at the
    * end of something
    * @param buildStatus status of our page (null = user forgot), one of the STATUS_* codes
    * @param buildMsg optional msg as to the status
    * @param tw optional exception or error user ran into in their code
    * @param content - optional content for our caller to leave behind
    */
	public void finished(String buildStatus, String buildMsg, Throwable tw, String content) {

		// Only allow them to make this call once !!!
		if (finished) {
			return;
		}

        jvmInfo.finished();        // end finished
        if (children != null) {
            for (CompInfo collector : children) {
                collector.finished();
            }
        }
        // An end time already set, by a later SQL, setEndTime, setBuildTime or readXML, is kept.
        if (endTime < 0)
            endTime = System.currentTimeMillis();

        // if we have our childs, our stats are their results
        // else we are a real node with no children, so our status is set by user who ran us
		if (buildStatus != null || status == null || status.equals(STATUS_UNKNOWN)) {
			// user wants to do the build status, else we calculate it as they never set it by summing children build status
			setBuildStatus(figureBuildStatus(buildStatus), buildMsg);
		}
		
		if (tw != null)
			if (getException() == null) {		// only add if not known yet
				setException(tw);
			}

		if (page != null) {
			// Hands the page's current component back to the parent once this one is done.
			page.setCurrentComp(getParent());
		}
		
		if (content != null)
			this.content = content;
		
		// This is set last, so every step above runs exactly once for this object.
		finished = true;		// mark us as done, so nobody can call some method and change stats at the last minute
		
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("LISA integration object closed: " + toShortString());
        }
	}
	
	// Decides the final status from the current status, the given one and the children's
	private String figureBuildStatus(String newbs) {
		String curbs = getBuildStatus();
		// bad status already, so don't change it
		if (STATUS_OK_CODES.indexOf(curbs) == -1)
			return curbs;
		
		if (newbs != null && !newbs.equals(STATUS_UNKNOWN)) {
			return newbs;
		}
		// user didn't say, so we compute by children
		return calcChildStatus();
	}
	
	// ///////////////////////////////////////////////////////////////
	// ///////////////////////// Exposure ///////////////////////////
	// ////////////////////// for doc generation ///////////////////
	// /////////////////////////////////////////////////////////////
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Creates the list on demand, so a caller adding through the returned list fills this object's
	 * children.
	 */
	public List<CompInfo> getChildren() {
		if (children == null) children = new ArrayList<CompInfo>();
		return children;
	}	
	

	
	// ///////////////////////////////////////////////////////////////
	// //////////////////////// Build Status /////////////////////////
	// ///////////////////////////////////////////////////////////////
	  
	/** 
	 * Set the status for the res being set by integ code.
	 * Use the STATUS_* constants as codes for the status field.
	 * @param status - resource status
	 * @param statusMsg - msg to log to user if available.
	 */
	public void setBuildStatus(String status, String statusMsg) {
		this.status = status;
		this.statusMsg = statusMsg;
	}
	
	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getType() {

		return type;
	}

	/** Sets the type; must be one of the TYPE_* constants, else an IllegalStateException is thrown. */
	public void setType(String type) {
		
		// Matches by equals against the TYPE_* values. null and any other string throw, so only
		// listed types are ever stored here. readXML assigns type directly and skips this check.
		if (validTypes.indexOf(type)==-1){
		
		throw new IllegalStateException("Invalid type: " + type+". Valid types: "+validTypes);
		}	
		this.type = type;
	
	}

    public String getBuildStatus() {
        // Lazily replaces a null status with U, so callers always get a non-null code.
        if (status == null)
            status = STATUS_UNKNOWN;        // Should not get here, just in case
        return status;
    }
	
	public String getBuildStatusMsg() {
		return statusMsg;
	}
	
	public boolean isTransFailed() {
		String s = getBuildStatus();
		// A substring test against "JFE". A single code such as F matches, and so does an empty
		// status, because indexOf("") is 0.
		return (STATUS_FAIL_CODES.indexOf(s) > -1);
	}
	
	/** may return -1 to indicate we don't know the time yet */
	public long getBuildTime() {
		// endTime stays -1 until finished(), a later SQL or a setter gives it a value.
		if (endTime == -1) return -1;
		return endTime - startTime;
	}
	
	
	/**
	 * Force build time to a certain value.
	 * You should only use this if you have gotten the time separately and are injecting it in.
	 * @param millis in millis
	 */
	public void setBuildTime(long millis) {
		// Zeroing the start makes getBuildTime return exactly millis. For example,
		// setBuildTime(250) gives 250 - 0 = 250. startTime no longer holds a clock time
		// afterwards.
		startTime = 0;
		endTime = millis;
	}
	

	 
	// ///////////////////////////////////////////////////////////////
	// //////////////////////// Content //////////////////////////////
	// ///////////////////////////////////////////////////////////////

	/** set the content we were given */ 
	public void setCompContent(String content) {
		this.content = content;
	}
	
	/** get the content we were given */ 
	public String getCompContent() {
		return content;
	}

	public long getStartTime(){
		return startTime;
	}
	
	public long getEndTime(){
		return endTime;
	}

	
	// ///////////////////////////////////////////////////////////////
	// ///////////////////////// Logging /////////////////////////////
	// ///////////////////////////////////////////////////////////////
	
	/**
	 * Log a string as a LISA test event.
	 * @param msg msg to log.
	 */
	public void log(String msg) {
		if (msg != null) {
			sendLISATestEvent(LisaCollector.LISA_NODEMSG_TESTEVENT, "LISAIntMSG", msg);
		}

	}
	
	public void sendLISATestEvent(int evID, String shortDesc, String longDesc) {
		// The list is created on first use, so getLISATestEvents() returns null until an event has
		// been sent.
		if (events == null) events = new ArrayList<LisaEventInfo>();
		events.add(new LisaEventInfo(evID, shortDesc, longDesc));
	}	
	
	public List getLISATestEvents() {
		return events;
	}
	
	/** 
	 * Record an exception.
	 * @param tw - exception being reported
	 */	
	public void setException(Throwable tw) {
		exInfo = new ExceptionInfo(tw);
	}
	
	public void setExcInfo(ExceptionInfo exInfo) {
		this.exInfo = exInfo;
	}
	
	public ExceptionInfo getException() {
		return exInfo;
	}
	
	public ExceptionInfo getExcInfo() {
		return exInfo;
	}

	public void setLISAProp(String key, Serializable val) {
		setLISAProp(key, (Object) val);
	}
	
	public void setLISAProp(String key, Object val) {
		if (propSets == null) propSets = new ArrayList<LisaProp>();
		propSets.add(new LisaProp(key, val));
	}	
	
	public List getLISAProps() {
		return propSets;
	}
	
	
	/** records the key of content that was wanted but missing */
	public void notifyContentMissing(String contKey) {
		if (contMissing == null) contMissing = new ArrayList<String>();
		contMissing.add(contKey);
	}
	
	public List getMissingContent() {
		if (contMissing == null) contMissing = new ArrayList<String>();
		return contMissing;
	}
	
	
	/** records the key of content that was used */
	public void notifyContentUsed(String contKey) {
		if (contents == null) contents = new ArrayList<String>();
		contents.add(contKey);
	}
	
	public List getContentUsed() {
		if (contents == null) contents = new ArrayList<String>();
		return contents;
	}
	

	/** records a property that was used; null keys or values are ignored */
	public void notifyPropUsed(String propKey, Object propValue) {
		// Both key and value must be present. A partial entry is logged at info level and not
		// recorded.
		if (propKey == null || propValue == null) {
			LOGGER.info("We got a null in notifyPropUsed()");
			return;							// bad call
		}
		
		LisaProp pu = new LisaProp(propKey, propValue);
		
		if (propsUsed == null) propsUsed = new ArrayList<LisaProp>();
		propsUsed.add(pu);
	}

	public List getPropsUsed() {
		if (propsUsed == null) propsUsed = new ArrayList<LisaProp>();
		return propsUsed;
	}	
	
	/** 
	 * Records a property that was expected but missing.
	 * @param propKey might be anything, we will not do any typing on it.
	 */
	public void notifyPropMissing(Object propKey) {
		if (propMissing == null) propMissing = new ArrayList<String>();
		// propKey must be non-null, because its toString() is stored.
		propMissing.add(propKey.toString());
	}
	
	public List getPropsMissing() {
		if (propMissing == null) propMissing = new ArrayList<String>();
		return propMissing;
	}
	
	/**
	 * With no children the result is S. Any child status in "JFE" returns F at once; a child in
	 * "IEJ" otherwise lowers the result to U. For example, children S, I, S give U, and S, E give
	 * F because E is checked against the failure codes first.
	 */
	private String calcChildStatus() {
		String ourStatus = STATUS_SUCCESS;		// assume all is good, then look at children status codes
		if (children == null || children.size() == 0) return ourStatus;
		
		CompInfo ci;
		String build;
		for (Iterator i=getChildren().iterator(); i.hasNext(); ) {
			ci = (CompInfo) i.next();
			build = ci.getBuildStatus();
			if (STATUS_FAIL_CODES.indexOf(build) != -1) return STATUS_FAILED;			// any strong failure, we return that
			if (STATUS_NONFAIL_CODES.indexOf(build) != -1) ourStatus = STATUS_UNKNOWN;	// leave (soft) fail, for top child or passed up
		}
		
		return ourStatus;
	}
	
	
	public CompInfo getParent() {
		return parent;
	}
	
	public void setParent(CompInfo parent) {

		this.parent = parent;
	}

    public JvmInfo getJvmInfo() {
        return jvmInfo;
    }

    public void setJvmInfo(JvmInfo jvmInfo) {
        this.jvmInfo = jvmInfo;
    }

    public List getLoggedMessages() {
        // Returns the shared empty list when nothing is logged, so callers can iterate without a
        // null check.
        return loggedMessages == null ? Collections.emptyList() : loggedMessages;
    }

    public List getEjbEvents() {
        return ejbEvents == null ? Collections.emptyList() : ejbEvents;
    }

    public List getSqls() {
        return sqls == null ? Collections.emptyList() : sqls;
    }
    
    /**
     * Unlike getSqls(), this returns null when no SQL was ever added.
     */
    public List getLoggedSqls(){
    	return sqls;
    }    

    public Map getUniqueSqls() {
        return uniqueSqls;
    }

    public int getTotalSqlExecCount(){
        return getTotalSqlExecCount(false);
    }

    /**
     * With children, the count adds each child's own recursive total. This calls getChildren(),
     * which creates an empty children list as a side effect.
     */
    public int getTotalSqlExecCount(boolean includeChildren) {
        if (!includeChildren)
            return totalSqlExecCount;

        // otherwise include children's
        int countAll = totalSqlExecCount;
        for (int i = 0; i < getChildren().size(); i++) {
            LisaCollector kid = (LisaCollector) getChildren().get(i);
            countAll += kid.getTotalSqlExecCount(true);
        }

        return countAll;
    }

    public int getTotalSqlBatchCount(){
        return this.totalSqlBatchCount;
    }

    public int getTotalSqlExecTimeMs(){
        return this.totalSqlExecTimeMs;
    }


    public String toString() {
        return toShortString();
    }

    public synchronized String toLongString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("LisaCollector ").append(System.identityHashCode(this)).append(" {");
		sb.append("name='").append(name).append('\'');
		sb.append(", status='").append(status).append('\'');
		sb.append(", statusMsg='").append(statusMsg).append('\'');
		sb.append(", exInfo=").append(exInfo);
		sb.append(", startTime=").append(startTime);
		sb.append(", endTime=").append(endTime);
		sb.append(", events=").append(events);
		sb.append(", content='").append(content).append('\'');
		sb.append(", contMissing=").append(contMissing);
		sb.append(", contents=").append(contents);
		sb.append(", propSets=").append(propSets);
		sb.append(", propsUsed=").append(propsUsed);
		sb.append(", propMissing=").append(propMissing);
		sb.append(", children=").append(children);
		sb.append(", jvmInfo=").append(jvmInfo);
		sb.append(", loggedMessages=").append(loggedMessages);
		sb.append(", ejbEvents=").append(ejbEvents);
		sb.append(", sqls=").append(sqls);
		sb.append(", uniqueSqls=").append(uniqueSqls);
		sb.append(", sqlId=").append(sqlId);
		sb.append(", page=").append(page);
		sb.append(", parent=").append(parent);
		sb.append(", finished=").append(finished);
		sb.append('}');
		return sb.toString();
	}

    public String toShortString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LisaCollector ").append(System.identityHashCode(this)).append(" {");
        sb.append("name='").append(name).append('\'');
        sb.append(", jvmInfo=").append(jvmInfo);
		sb.append(", status='").append(status).append('\'');
		sb.append(", events=").append(events != null ? events.size() : 0);
		sb.append(", propSets=").append(propSets != null ? propSets.size() : 0);
		sb.append(", children=").append(children != null ? children.size() : 0);
        sb.append(", loggedMessages=").append(loggedMessages != null ? loggedMessages.size() : 0);
        sb.append(", ejbEvents=").append(ejbEvents != null ? ejbEvents.size() : 0);
        sb.append(", sqls=").append(sqls != null ? sqls.size() : 0);
        sb.append(", uniqueSqls=").append(uniqueSqls != null ? uniqueSqls.size() : 0);
        sb.append('}');
        return sb.toString();
    }

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void addChild(CompInfo child) {
		if (children == null) {
			children = new ArrayList<CompInfo>();
		}
		children.add(child);
	}

	public String getUnqiueId() {
		return unqiueId;
	}

	public void setUnqiueId(String unqiueId) {
		this.unqiueId = unqiueId;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	protected String getAgentName() {
		return agentName;
	}

	protected void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getReceivingAddress() {
		return receivingAddress;
	}

	public void setReceivingAddress(String receivingAddress) {
		this.receivingAddress = receivingAddress;
	}

	public String getOutboundAddress() {
		return outboundAddress;
	}

	public void setOutboundAddress(String outboundAddress) {
		this.outboundAddress = outboundAddress;
	}

	public long getAgentId() {
		return agentId;
	}

	public void setAgentId(long agentId) {
		this.agentId = agentId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	

	public long getTotalExecutionTime() {
		
		return totalExecutionTime;
		
	}

	public void setTotalExecutionTime(long comp) {
		
		this.totalExecutionTime = comp;
		
	}

	public void setState(String state) {
		
		this.state = state;
	}

	public String getState() {
		
		return state;
	}	
	
	
}
