package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.XMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** The rows read from one result set of a statement, each as a row of XML, in read order. */
public class LoggedResultSet implements IReport {
    /** What the rows came from (the result set); it tells result sets apart and is not written. */
    private transient Object source;
    /**
     * Each row is already an XML string from the JDBC wrapper.
     */
    private List<String> rows = new ArrayList<String>();

    public LoggedResultSet() {
    }

    LoggedResultSet(Object source) {
        // Sets are told apart by identity of this object, not by equals.
        this.source = source;
    }

    Object getSource() {
        return source;
    }

    public void readXML(Element element) {
        // Read-back sets have no source, so new rows never join them.
        rows = XMLUtils.readChildStrings(element, "row");
    }

    public void writeXML(PrintWriter pw) {
        XMLUtils.streamOpenTag(pw, "LoggedResultSet");
        for (String row : rows)
            XMLUtils.streamTagAndChild(pw, "row", row);
        XMLUtils.streamCloseTag(pw, "LoggedResultSet");
    }

    public List<String> getRows() {
        return rows;
    }

    public String toString() {
        return "LoggedResultSet" + rows;
    }
}
