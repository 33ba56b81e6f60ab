package com.obvelor.lisa.web20.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.web20.driver.SerializationHelper;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class EventsListTest {

    private static <T extends WebEvent> T event(T evt, String type, String guid) {
        evt.setType(type);
        evt.setGuid(guid);
        return evt;
    }

    private static EventBucket bucket(IWebEvent evt) {
        EventBucket bucket = new EventBucket();
        bucket.add(evt, null);
        return bucket;
    }

    @Test
    public void aListGoesToTheBrowserFormAndBack() {
        EventsList list = new EventsList();
        DOMEvent click = event(new DOMEvent(), "click", "d1");
        click.setUrl("http://localhost/a");
        list.add(bucket(click));
        AppletEvent swing = event(new AppletEvent(), "click", "a1");
        swing.setRequest("Swing");
        swing.setBinary(new byte[] {1, 2});
        list.add(bucket(swing));
        list.add(bucket(event(new FlexEvent(), "click", "f1")));
        ExternalEvent ext = event(new ExternalEvent(), "unknown", "x1");
        ext.setName("Other step");
        list.add(ext);
        assertEquals(4, list.size());

        StringWriter sw = new StringWriter();
        list.toXML(sw);
        String client = SerializationHelper.serverToClientEvent(sw.toString());
        assertTrue(client, client.contains("<WebEvent xsi:type=\"AppletEvent\">") && client.contains("xmlns:xsd="));

        IEventsList back = new EventsList().fromXML(new StringReader(SerializationHelper.clientToServerEvent(client)));
        assertEquals(4, back.size());
        assertTrue(((EventBucket) back.get(1)).isSwing());
        assertTrue(back.get(3).isExternal());
        assertEquals("Other step", back.get(3).getShortDesc());
        AppletEvent swingBack = (AppletEvent) back.get(1).getLogicalEvent();
        assertTrue(Arrays.equals(new byte[] {1, 2}, swingBack.getBinary()));
        assertSame(back, back.get(2).getContainer());
        assertSame(back.get(2), back.get(2).getLogicalEvent().getBucket());
    }

    @Test(expected = ForbiddenClassException.class)
    public void typesOutsideTheAllowListAreRefused() {
        new EventsList().fromXML(new StringReader("<ArrayOfEventBucket><EventBucket><PhysicalEvents>"
                + "<java.beans.EventHandler/></PhysicalEvents></EventBucket></ArrayOfEventBucket>"));
    }

    @Test
    public void aBucketKeepsItsLogicalEventThroughXmlAndUnpacksItsResponse() throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write("<html>ok</html>".getBytes("UTF-8"));
        }
        String b64 = Base64.getMimeEncoder(8, "\r\n".getBytes()).encodeToString(gz.toByteArray());
        EventBucket bucket = new EventBucket();
        bucket.add(event(new DOMEvent(), "click", "c1"), null);
        DOMEvent load = event(new DOMEvent(), "docload", "l1");
        load.setRawResponse(b64);
        bucket.add(load, null);
        bucket.getPhysicalEvents().add(0, event(new DOMEvent(), "mousedown", "m1"));
        bucket.setLogicalIndex(1);

        EventBucket back = new EventBucket().fromXML(bucket.toXML());
        assertEquals("c1", back.getGuid());
        assertEquals("<?xml version=\"1.0\" ?><html>ok</html>", back.getResponse());
    }

    @Test
    public void anAppletNodeTreeFindsComponentsByPath() {
        AppletNode root = node("JFrame", "", node("JPanel", "", node("JButton", "Cancel"), node("JButton", "OK")),
                node("JPanel", "", node("JLabel", "x")));
        AppletNode back = new AppletNode().fromXML(root.toXML());
        assertEquals("OK", back.selectSingleElement("/JFrame/JPanel/JButton[getText()='OK']").getText());
        assertEquals("x", back.selectSingleElement("/JFrame/JPanel[2]/JLabel").getText());
        assertEquals(null, back.selectSingleElement("/JDialog/JPanel"));
    }

    private static AppletNode node(String cls, String text, AppletNode... children) {
        AppletNode n = new AppletNode();
        n.setComponentClass(cls);
        n.setText(text);
        n.setChildren(new ArrayList<AppletNode>(Arrays.asList(children)));
        return n;
    }

    @Test
    public void anEmptyListReadsBack() {
        StringWriter sw = new StringWriter();
        new EventsList().toXML(sw);
        assertEquals(0, new EventsList().fromXML(new StringReader(sw.toString())).size());
    }

    /** Pushing the servers keeps the user info of the URLs. */
    @Test
    public void pushedUrlsKeepTheirUserInfo() {
        DOMEvent evt = event(new DOMEvent(), "click", "u1");
        evt.setUrl("http://{{USERNAME0}}:{{PASSWORD0}}@SERVER0/a?b=1#c");
        EventBucket bucket = bucket(evt);
        EventsList list = new EventsList();
        list.add(bucket);
        list.pushURLMap(Collections.singletonMap("SERVER0", "example.org:8080"));
        assertEquals("http://{{USERNAME0}}:{{PASSWORD0}}@example.org:8080/a?b=1#c", evt.getUrl());
        evt.setUrl("http://user:pw@SERVER0/a");
        bucket.pushURLMap(Collections.singletonMap("SERVER0", "example.org"));
        assertEquals("http://user:pw@example.org/a", evt.getUrl());
    }
    /** A clone of a bucket holds copies of its events: changing a copy leaves the original alone. */
    @Test
    public void aClonedBucketHoldsCopiesOfItsEvents() {
        AppletEvent swing = event(new AppletEvent(), "click", "a1");
        EventBucket copy = (EventBucket) bucket(swing).clone();
        copy.getPhysicalEvents().get(0).setType("keypress");
        assertEquals("click", swing.getType());
        assertEquals("keypress", copy.getPhysicalEvents().get(0).getType());
    }
}
