package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.XMLUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.w3c.dom.Element;

/**
 * An exception seen in a component: its class, message and stack trace. writeXML writes the three
 * fields only; the caller wraps them in its own element and hands that element to readXML.
 */
public class ExceptionInfo implements IReport {
    private String className;
    private String msg;
    private String stack;

    public ExceptionInfo() {
    }

    /**
     * This takes a snapshot of the Throwable; later changes to it are not seen.
     */
    public ExceptionInfo(Throwable tw) {
        className = tw.getClass().getName();
        // This is null when the Throwable has no message.
        msg = tw.getMessage();
        StringWriter sw = new StringWriter();
        // printStackTrace also prints the "Caused by" chain.
        tw.printStackTrace(new PrintWriter(sw));
        stack = sw.toString();
    }

    /**
     * The element is the caller's wrapper. Each field is found by its child name, so write order
     * does not matter.
     */
    public void readXML(Element element) {
        className = XMLUtils.findChildGetItsText(element, "className");
        msg = XMLUtils.findChildGetItsText(element, "msg");
        stack = XMLUtils.findChildGetItsText(element, "stack");
    }

    public void writeXML(PrintWriter pw) {
        XMLUtils.streamTagAndChild(pw, "className", className);
        XMLUtils.streamTagAndChild(pw, "msg", msg);
        XMLUtils.streamTagAndChild(pw, "stack", stack);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    /**
     * A Throwable with no message gives, for example, "java.lang.IllegalStateException: null".
     */
    public String toString() {
        return className + ": " + msg;
    }
}
