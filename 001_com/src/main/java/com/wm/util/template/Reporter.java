package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.util.Config;
import com.wm.util.Trace;
import com.wm.util.xform.DateTimeDT;

import java.util.Date;
import java.util.Locale;

/**
 * Runs template tokens over a set of values and collects their output.
 */
public class Reporter {

    /** The values the tokens read. */
    protected IData values;

    /** The record the template is on, consulted when values lacks a name. */
    public IData currentCodable;

    /** The key of the loop the template is in, and a cursor on it. */
    public String key;
    public IDataCursor keyCursor;

    /** The index of the loop the template is in. */
    public int INDEX;

    public Locale locale;

    /** When the template was last changed, or null. */
    protected Date lastMod;

    /**
     * The output of all tokens collects here, and toString returns it.
     */
    protected StringBuffer out = new StringBuffer();

    public Reporter(IData values) {
        this(values, null);
    }

    public Reporter(IData values, Locale locale) {
        this.values = values;
        // A null locale becomes the default locale as it is at construction.
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    /** @return the value of the name, or null. */
    public Object get(String name) {
        // With no values set, every name reads as null.
        return values == null ? null : ValuesEmulator.get(values, name);
    }

    public void append(String s) {
        out.append(s);
    }

    /** Appends the time now in the date stamp format (watt.server.dateStampFmt). */
    public void appendDate() {
        append(formatDate(new Date()));
    }

    /** Appends the name of this host. */
    public void appendHost() {
        append(Config.getLocalHost().getHostName());
    }

    /** Appends the time the template was last changed, when known. */
    public void appendLastMod() {
        // When the last-modified time is unknown, nothing is appended.
        if (lastMod != null)
            append(formatDate(lastMod));
    }

    public void setLastModified(Date lastMod) {
        this.lastMod = lastMod;
    }

    private String formatDate(Date d) {
        // The pattern is the watt.server.dateStampFmt setting, falling back to
        // Trace.DEFAULT_DATE_FORMAT; the time zone is the default one and month names follow the
        // reporter's locale.
        return DateTimeDT.convertDate(d,
            Config.getProperty(Trace.DEFAULT_DATE_FORMAT, "watt.server.dateStampFmt"), null, locale);
    }

    /** @return the output so far. */
    public String toString() {
        return out.toString();
    }
}
