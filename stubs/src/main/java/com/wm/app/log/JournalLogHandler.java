// Stand-in for the server's journal log handler: filters entries by product ID, facility and level and writes them as text lines.
package com.wm.app.log;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Hashtable;

public class JournalLogHandler {

    /** Filter value of a product ID whose facilities all pass. */
    private static final int[] ALL = new int[0];

    private final Hashtable filters = new Hashtable();
    private int level = 4;
    private final PrintWriter out;

    /** A handler that writes to standard error. */
    public JournalLogHandler() {
        this(new PrintWriter(System.err, true));
    }

    public JournalLogHandler(Writer out) {
        this.out = out instanceof PrintWriter ? (PrintWriter) out : new PrintWriter(out, true);
    }

    public synchronized void addFilterProductId(String prodId) {
        filters.put(prodId, ALL);
    }

    public synchronized void addFilterProductId(String prodId, int[] facilities) {
        filters.put(prodId, facilities.clone());
    }

    public synchronized void removeFilterProductId(String prodId) {
        filters.remove(prodId);
    }

    /** @return a copy of the filters (product ID to facilities), so removal while enumerating is safe. */
    public synchronized Hashtable getFilterProductIds() {
        return (Hashtable) filters.clone();
    }

    public int getFilterLevel() {
        return level;
    }

    public void setFilterLevel(int level) {
        this.level = level;
    }

    /** @return whether an entry of this product ID, facility and severity passes the filters. */
    public synchronized boolean accepts(String prodId, int facility, int severity) {
        if (severity > level)
            return false;
        int[] facs = (int[]) filters.get(prodId);
        if (facs == null)
            return false;
        if (facs == ALL)
            return true;
        for (int i = 0; i < facs.length; i++)
            if (facs[i] == facility)
                return true;
        return false;
    }

    /** Writes one entry: product ID, facility and code, severity, text. */
    public synchronized void write(String prodId, int facility, int code, int severity, String text) {
        out.println("[" + prodId + "." + facility + "." + code + "] " + severity + " " + text);
        out.flush();
    }
}
