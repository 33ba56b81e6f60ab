package com.obvelor.lisa.web20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestEvent;
import com.obvelor.lisa.test.TestExec;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class Web20NodeTest {

    /**
     * Not namespace-aware; the filters and assertions test builds its elements with it too.
     */
    static Element element(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    @Test
    public void aBrowserStepLoadsFromItsXmlAndFailsOffWindows() throws Exception {
        TestCase tc = new TestCase("web");
        Web20Node node = new Web20Node();
        node.initialize(tc, element("<Node name='step' type='com.obvelor.lisa.web20.Web20Node'><WebEvents>"
                + "<PhysicalEvents><DOMEvent><Guid>g1</Guid><Type>click</Type><Tag>A</Tag><Value>Home</Value>"
                + "<Url>http://localhost/</Url><XPath>/HTML/BODY/A</XPath><FramePath></FramePath></DOMEvent></PhysicalEvents>"
                + "<LogicalIndex>0</LogicalIndex><UniqueIndex>3</UniqueIndex><Filters/><Assertions/></WebEvents></Node>"));
        // The name is built from UniqueIndex, Type, Tag and Value: 3, click, A, Home.
        assertEquals("3) click on A (Home)", node.getName());
        assertEquals("g1", node.getEventBucket().getGuid());

        TestExec ts = new TestExec(tc);
        final List<TestEvent> events = new ArrayList<TestEvent>();
        ts.getTestEventMgr().addListener(e -> events.add(e), null);
        // Off Windows the step cannot drive a browser, so running it must fail the step rather
        // than throw.
        ts.executeNode(node);
        node.destroy(ts);

        // The failure sends execution to FAIL_NODE, and the last event is the step failure naming
        // the missing platform.
        assertEquals(TestCase.FAIL_NODE, ts.getNextNode());
        assertEquals(TestEvent.EVENT_STEP_FAILED, events.get(events.size() - 1).getEventId());
        assertTrue(events.get(events.size() - 1).getLongDesc().contains("Windows and Microsoft.NET"));
    }
}
