package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.StrUtil;
import com.obvelor.lisaint.utils.XMLUtils;

import java.io.PrintWriter;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * One SQL execution: the connection it ran on, the prepared text (if any), the SQL, the time it
 * took and the rows read from its result sets.
 */
public class LoggedSql implements IReport {
    private String connectionInfo;
    /** The statement that ran it, so later result set rows find their SQL; not written. */
    private transient Statement statement;
    private String prepared;
    private String sql;
    private long elapsedMs;
    private List<LoggedResultSet> resultSets = new ArrayList<LoggedResultSet>();

    public LoggedSql() {
    }

    public LoggedSql(String connectionInfo, Statement statement, String prepared, String sql, long elapsedMs) {
        this.connectionInfo = connectionInfo;
        // This is kept so result set rows can be matched to this SQL; it is null after readXML.
        this.statement = statement;
        this.prepared = prepared;
        this.sql = sql;
        this.elapsedMs = elapsedMs;
    }

    /** Adds a row read from resultSet; rows of the same result set (same object) are kept together. */
    public synchronized void addResultSetRow(Object resultSet, String row) {
        LoggedResultSet lrs = null;
        for (LoggedResultSet each : resultSets) {
            // The comparison is by identity. A new set is added only when none matches, so each
            // source has at most one set.
            if (each.getSource() == resultSet)
                lrs = each;
        }
        if (lrs == null) {
            lrs = new LoggedResultSet(resultSet);
            resultSets.add(lrs);
        }
        // There is no limit on the number of rows kept.
        lrs.getRows().add(row);
    }

    public void readXML(Element element) {
        connectionInfo = XMLUtils.findChildGetItsText(element, "connectionInfo");
        prepared = XMLUtils.findChildGetItsText(element, "prepared");
        sql = XMLUtils.findChildGetItsText(element, "sql");
        // elapsedMs must be present as a number, or parseLong throws.
        elapsedMs = Long.parseLong(XMLUtils.findChildGetItsText(element, "elapsedMs"));
        resultSets = LisaCollector.readIntoList(element, "ResultSets", LoggedResultSet.class);
    }

    public synchronized void writeXML(PrintWriter pw) {
        XMLUtils.streamOpenTag(pw, "LoggedSql");
        XMLUtils.streamTagAndChild(pw, "connectionInfo", connectionInfo);
        XMLUtils.streamTagAndChild(pw, "prepared", StrUtil.safeString(prepared));
        XMLUtils.streamTagAndChild(pw, "sql", sql);
        XMLUtils.streamTagAndChild(pw, "elapsedMs", String.valueOf(elapsedMs));
        // The ResultSets element is left out when no rows were read.
        if (!resultSets.isEmpty()) {
            XMLUtils.streamOpenTag(pw, "ResultSets");
            for (LoggedResultSet lrs : resultSets)
                lrs.writeXML(pw);
            XMLUtils.streamCloseTag(pw, "ResultSets");
        }
        XMLUtils.streamCloseTag(pw, "LoggedSql");
    }

    public String getConnectionInfo() {
        return connectionInfo;
    }

    public Statement getStatement() {
        return statement;
    }

    public String getPrepared() {
        return prepared;
    }

    public String getSQL() {
        return sql;
    }

    public long getElapsedMs() {
        return elapsedMs;
    }

    public List<LoggedResultSet> getLoggedResultSets() {
        return resultSets;
    }

    public String toString() {
        return "LoggedSql{" + sql + ", " + elapsedMs + "ms, resultSets=" + resultSets + "}";
    }
}
