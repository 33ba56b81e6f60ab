package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.XMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/** A test event sent from a component (LisaCollector.sendLISATestEvent): id, short and long text. */
public class LisaEventInfo implements IReport {
    private int eventId;
    private String shortDesc;
    private String longDesc;

    /**
     * A public no-arg constructor is needed to rebuild from XML.
     */
    public LisaEventInfo() {
    }

    public LisaEventInfo(int eventId, String shortDesc, String longDesc) {
        this.eventId = eventId;
        this.shortDesc = shortDesc;
        this.longDesc = longDesc;
    }

    public void readXML(Element element) {
        // eventId must be an integer text, or Integer.parseInt throws.
        eventId = Integer.parseInt(XMLUtils.findChildGetItsText(element, "eventId"));
        shortDesc = XMLUtils.findChildGetItsText(element, "shortDesc");
        longDesc = XMLUtils.findChildGetItsText(element, "longDesc");
    }

    public void writeXML(PrintWriter pw) {
        // Unlike ExceptionInfo, this writes its own Event element, so readXML expects that Event
        // element.
        XMLUtils.streamOpenTag(pw, "Event");
        XMLUtils.streamTagAndChild(pw, "eventId", String.valueOf(eventId));
        XMLUtils.streamTagAndChild(pw, "shortDesc", shortDesc);
        XMLUtils.streamTagAndChild(pw, "longDesc", longDesc);
        XMLUtils.streamCloseTag(pw, "Event");
    }

    public int getEventId() {
        return eventId;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public String toString() {
        return eventId + " " + shortDesc + " " + longDesc;
    }
}
