// Stand-in for the server's journal log producer: looks up the message text of an entry in its bundle and hands it to the handlers whose filters pass it.
package com.wm.app.log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class JournalLogProducer {

    private final Vector handlers = new Vector();

    public JournalLogProducer() {
    }

    public JournalLogProducer(JournalLogHandler handler) {
        addHandler(handler);
    }

    public void addHandler(JournalLogHandler handler) {
        handlers.addElement(handler);
    }

    public void removeHandler(JournalLogHandler handler) {
        handlers.removeElement(handler);
    }

    /** @return whether any handler takes entries of this product ID, facility and severity. */
    public boolean anyListeners(String prodId, int facility, int severity) {
        for (int i = 0; i < handlers.size(); i++)
            if (((JournalLogHandler) handlers.elementAt(i)).accepts(prodId, facility, severity))
                return true;
        return false;
    }

    /**
     * Logs one entry. Its text is the message "facility.code" of the bundle in the locale given
     * (the default locale when null), filled with args.
     */
    public void logEntry(String bundle, String prodId, int facility, int code, int severity,
                         Locale locale, Object[] args) {
        if (!anyListeners(prodId, facility, severity))
            return;
        String text = getText(bundle, facility, code, locale == null ? Locale.getDefault() : locale, args);
        for (int i = 0; i < handlers.size(); i++) {
            JournalLogHandler h = (JournalLogHandler) handlers.elementAt(i);
            if (h.accepts(prodId, facility, severity))
                h.write(prodId, facility, code, severity, text);
        }
    }

    static String getText(String bundle, int facility, int code, Locale locale, Object[] args) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(bundle, locale).getString(facility + "." + code);
        } catch (MissingResourceException e) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; args != null && i < args.length; i++)
                sb.append(i == 0 ? "" : " ").append(args[i]);
            return sb.toString();
        }
        if (args == null || args.length == 0)
            return pattern;
        MessageFormat mf = new MessageFormat(pattern, locale);
        return mf.format(args);
    }
}
