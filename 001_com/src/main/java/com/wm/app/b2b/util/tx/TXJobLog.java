package com.wm.app.b2b.util.tx;

import com.wm.util.JournalLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The transaction log of the job manager: one time-stamped line per entry, written to a file
 * (appended) or to a stream or writer of the caller's. The log closes only its own file; a
 * caller's stream is flushed and left open.
 */
public class TXJobLog {

    private PrintWriter out;
    private boolean own;
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside synchronized methods.
     */
    private final SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public TXJobLog(String file) throws TXJobException {
        resetFile(file);
    }

    public TXJobLog(OutputStream stream) throws TXJobException {
        setCustomStream(stream);
    }

    public TXJobLog(Writer writer) throws TXJobException {
        setCustomWriter(writer);
    }

    /** Writes to the file from now on (appending to it). */
    public synchronized void resetFile(String file) throws TXJobException {
        if (file == null || file.length() == 0) {
            JournalLogger.logDebugPlus(3, 93, JournalLogger.FAC_TRXJOB);
            throw new TXJobException("no transaction log file given");
        }
        try {
            // The new file is opened, appending in UTF-8, before the old writer is closed, so a
            // file that cannot be opened leaves the current log in place.
            PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
            close();
            out = w;
            own = true;
            JournalLogger.logDebugPlus(3, 96, JournalLogger.FAC_TRXJOB, file);
        } catch (IOException e) {
            throw new TXJobException(e);
        }
    }

    public synchronized void setCustomStream(OutputStream stream) throws TXJobException {
        if (stream == null) {
            JournalLogger.logDebugPlus(3, 89, JournalLogger.FAC_TRXJOB);
            throw new TXJobException("no transaction log stream given");
        }
        close();
        // The stream is written in the platform's default charset, unlike the file.
        out = new PrintWriter(new OutputStreamWriter(stream));
        // Not owned: close() only flushes it, and the caller closes the stream.
        own = false;
        JournalLogger.logDebugPlus(3, 92, JournalLogger.FAC_TRXJOB);
    }

    public synchronized void setCustomWriter(Writer writer) throws TXJobException {
        if (writer == null) {
            JournalLogger.logDebugPlus(3, 90, JournalLogger.FAC_TRXJOB);
            throw new TXJobException("no transaction log writer given");
        }
        close();
        out = new PrintWriter(writer);
        own = false;
        JournalLogger.logDebugPlus(3, 92, JournalLogger.FAC_TRXJOB);
    }

    public synchronized void write(String msg) throws IOException {
        if (out == null)
            throw new IOException("transaction log closed");
        // Each entry is one line: the stamp, a space, then the message.
        out.println(stamp.format(new Date()) + " " + msg);
        // Flushed per entry so nothing waits in the buffer. PrintWriter hides IO errors, so
        // checkError is what reports them.
        out.flush();
        if (out.checkError())
            throw new IOException("cannot write the transaction log");
    }

    public synchronized void close() {
        if (out == null)
            return;
        if (own) {
            JournalLogger.logDebugPlus(3, 95, JournalLogger.FAC_TRXJOB);
            out.close();
        } else {
            JournalLogger.logDebugPlus(3, 101, JournalLogger.FAC_TRXJOB);
            out.flush();
        }
        // From now on write fails with an IOException until a reset or set method gives a new
        // target.
        out = null;
    }
}
