package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.StrUtil;
import com.obvelor.lisaint.utils.XMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * One distinct SQL text of a component (the prepared text for prepared statements), with how often
 * it ran, how often it was batched and the time it took in all.
 */
public class UniqueSql implements IReport {
    private String id;
    private String prepared;
    private String sql;
    /**
     * updateStats never touches batchCount.
     */
    int numInvocations;
    int batchCount;
    long totalExecMillis;

    public UniqueSql() {
    }

    /**
     * The id is held as a String so it can be written as an attribute and read back with
     * getAttribute.
     */
    public UniqueSql(String prepared, String sql, int id) {
        this.prepared = prepared;
        this.sql = sql;
        this.id = String.valueOf(id);
    }

    public UniqueSql(Element element) {
        readXML(element);
    }

    /** One more execution that took elapsedMs. */
    public void updateStats(long elapsedMs) {
        numInvocations++;
        totalExecMillis += elapsedMs;
    }

    public void readXML(Element element) {
        // getAttribute gives "" when the attribute is absent.
        id = element.getAttribute("id");
        prepared = XMLUtils.findChildGetItsText(element, "prepared");
        sql = XMLUtils.findChildGetItsText(element, "sql");
        // A missing or non-numeric child throws NumberFormatException, because parseInt rejects
        // null.
        numInvocations = Integer.parseInt(XMLUtils.findChildGetItsText(element, "numInvocations"));
        batchCount = Integer.parseInt(XMLUtils.findChildGetItsText(element, "batchCount"));
        totalExecMillis = Long.parseLong(XMLUtils.findChildGetItsText(element, "totalExecMillis"));
    }

    public void writeXML(PrintWriter pw) {
        // id must not be null here, because escape reads its length. The no-arg constructor leaves
        // it null.
        pw.println("<UniqueSql id=\"" + XMLUtils.escape(id) + "\">");
        XMLUtils.streamTagAndChild(pw, "prepared", StrUtil.safeString(prepared));
        // A null sql is written as an empty element and so reads back as "".
        XMLUtils.streamTagAndChild(pw, "sql", sql);
        XMLUtils.streamTagAndChild(pw, "numInvocations", String.valueOf(numInvocations));
        XMLUtils.streamTagAndChild(pw, "batchCount", String.valueOf(batchCount));
        XMLUtils.streamTagAndChild(pw, "totalExecMillis", String.valueOf(totalExecMillis));
        XMLUtils.streamCloseTag(pw, "UniqueSql");
    }

    public String getId() {
        return id;
    }

    /** The text this entry stands for: the prepared text if there is one, else the executed SQL. */
    public String getSql() {
        return isPreparedStatement() ? prepared : sql;
    }

    public boolean isPreparedStatement() {
        // "" counts as no prepared text, so a prepared text that round-tripped as "" reads back as
        // a plain statement.
        return !StrUtil.isEmpty(prepared);
    }

    public int getNumInvocations() {
        return numInvocations;
    }

    public int getBatchCount() {
        return batchCount;
    }

    public long getTotalExecMillis() {
        return totalExecMillis;
    }

    public String toString() {
        return "UniqueSql{" + id + " " + getSql() + " runs=" + numInvocations + " batched=" + batchCount
                + " ms=" + totalExecMillis + "}";
    }
}
