package com.obvelor.lisaint;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * The log4j appender TestHarness hangs on the loggers while a transaction is open. Each event at or
 * above the threshold becomes a logged message of the component running on the logging thread; an
 * event carrying a Throwable is also recorded as an exception event of that component.
 */
public class Log4JLisaAppender extends AppenderSkeleton {

    public Log4JLisaAppender(Level threshold) {
        // AppenderSkeleton drops events below this threshold before append is called.
        setThreshold(threshold);
    }

    protected void append(LoggingEvent event) {
        CompInfo comp = TestHarness.getCompInfoForCurrentThread();
        if (comp == null)
            return;        // logged on a thread with no transaction open
        // The level is stored as its name, and the message after log4j has rendered it.
        comp.addLogMessage(event.getLoggerName(), String.valueOf(event.getLevel()), event.getRenderedMessage());
        ThrowableInformation ti = event.getThrowableInformation();
        // The exception is added through TestHarness for the current thread, not through comp
        // directly.
        if (ti != null && ti.getThrowable() != null)
            TestHarness.addExceptionEvent(ti.getThrowable());
    }

    /**
     * No layout is needed: only the rendered message is kept.
     */
    public boolean requiresLayout() {
        return false;
    }

    public void close() {
        // closed is AppenderSkeleton's flag; events arriving after close are not appended.
        closed = true;
    }
}
