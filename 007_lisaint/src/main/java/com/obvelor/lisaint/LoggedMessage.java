package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.XMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/** One log message caught while a component ran: logger name, level and text. */
public class LoggedMessage implements IReport {
    private String logger;
    private String level;
    private String message;

    /**
     * A public no-arg constructor is needed to rebuild from XML.
     */
    public LoggedMessage() {
    }

    public LoggedMessage(String logger, String level, String message) {
        this.logger = logger;
        this.level = level;
        this.message = message;
    }

    public void readXML(Element element) {
        logger = XMLUtils.findChildGetItsText(element, "logger");
        level = XMLUtils.findChildGetItsText(element, "level");
        message = XMLUtils.findChildGetItsText(element, "message");
    }

    public void writeXML(PrintWriter pw) {
        // This writes its own LoggedMessage element around the fields.
        XMLUtils.streamOpenTag(pw, "LoggedMessage");
        XMLUtils.streamTagAndChild(pw, "logger", logger);
        XMLUtils.streamTagAndChild(pw, "level", level);
        XMLUtils.streamTagAndChild(pw, "message", message);
        XMLUtils.streamCloseTag(pw, "LoggedMessage");
    }

    public String getLogger() {
        return logger;
    }

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    /**
     * For example, "WARN app.Db slow query".
     */
    public String toString() {
        return level + " " + logger + " " + message;
    }
}
