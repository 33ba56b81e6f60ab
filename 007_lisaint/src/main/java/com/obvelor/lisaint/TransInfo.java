package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.StrUtil;
import com.obvelor.lisaint.utils.XMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * The root component of a transaction. Besides its own data it carries two requests to the test
 * that started the transaction, each with a message: fail the test, and end the test.
 */
public class TransInfo extends CompInfo {
    /**
     * Both requests stay false until failTest or endTest is called; nothing here clears them
     * again.
     */
    private boolean failTest;
    private String failTestMsg;
    private boolean endTest;
    private String endTestMsg;
    /** The component of this transaction that is running now. */
    private CompInfo currentComp;

    /**
     * For readXML. currentComp stays null until readXML sets it.
     */
    public TransInfo() {
    }

    public TransInfo(String name) {
        super(null, name);
        // A new transaction is its own running component until setCurrentComp moves it on.
        currentComp = this;
    }

    public void failTest(String msg) {
        failTest = true;
        failTestMsg = msg;
    }

    public void endTest(String msg) {
        endTest = true;
        endTestMsg = msg;
    }

    public boolean isFailTest() {
        return failTest;
    }

    public String getFailTestMsg() {
        return failTestMsg;
    }

    public boolean isEndTest() {
        return endTest;
    }

    public String getEndTestMsg() {
        return endTestMsg;
    }

    public CompInfo getCurrentComp() {
        return currentComp;
    }

    public void setCurrentComp(CompInfo currentComp) {
        this.currentComp = currentComp;
    }

    public void readXML(Element element) {
        // Boolean.parseBoolean gives false when the child is missing, since the text is then null.
        failTest = Boolean.parseBoolean(XMLUtils.findChildGetItsText(element, "failTest"));
        failTestMsg = XMLUtils.findChildGetItsText(element, "failTestMsg");
        endTest = Boolean.parseBoolean(XMLUtils.findChildGetItsText(element, "endTest"));
        endTestMsg = XMLUtils.findChildGetItsText(element, "endTestMsg");
        super.readXML(XMLUtils.findChildElement(element, CompInfo.TAG));
        // The running component is not written out, so a read transaction always starts at its
        // root.
        currentComp = this;
    }

    public void writeXML(PrintWriter pw) {
        pw.println("<TransInfo>");
        XMLUtils.streamTagAndChild(pw, "failTest", String.valueOf(failTest));
        // A null message is written as "", so it reads back as "", not null.
        XMLUtils.streamTagAndChild(pw, "failTestMsg", StrUtil.safeString(failTestMsg));
        XMLUtils.streamTagAndChild(pw, "endTest", String.valueOf(endTest));
        XMLUtils.streamTagAndChild(pw, "endTestMsg", StrUtil.safeString(endTestMsg));
        super.writeXML(pw);
        pw.println("</TransInfo>");
    }
}
