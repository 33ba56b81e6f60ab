package com.obvelor.lisa.web20.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.editor.AssertControllerBase;
import com.obvelor.lisa.editor.FilterController;
import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.test.Configuration;
import com.obvelor.lisa.web20.Web20BasicAssertion;
import com.obvelor.lisa.web20.Web20NodeController;
import com.obvelor.lisa.web20.Web20TextFilter;
import com.obvelor.lisa.web20.types.DOMEvent;
import com.obvelor.lisa.web20.types.EventAssertion;
import com.obvelor.lisa.web20.types.EventBucket;
import com.obvelor.lisa.web20.types.EventFilter;
import com.obvelor.lisa.web20.types.EventsList;
import com.obvelor.lisa.web20.types.IEventAssertion;
import com.obvelor.lisa.web20.types.IEventFilter;
import com.obvelor.lisa.web20.types.IEventsList;
import com.obvelor.util.ParameterList;

import java.util.Map;

import org.junit.Test;

public class Web20MarshallerTest {

    /**
     * One click DOMEvent on tag A per bucket, with the given guid, unique index and URL.
     */
    private static EventBucket click(String guid, int index, String url) {
        DOMEvent evt = new DOMEvent();
        evt.setType("click");
        evt.setGuid(guid);
        evt.setTag("A");
        evt.setUrl(url);
        EventBucket bucket = new EventBucket();
        bucket.add(evt, null);
        bucket.setUniqueIndex(index);
        return bucket;
    }

    @Test
    public void eventsBecomeStepsAndComeBack() {
        EventsList events = new EventsList();
        // Both URLs share host and port, which migrate replaces in the URL by {{SERVER0}} and
        // keeps in the launch state.
        EventBucket first = click("g1", 1, "http://shop.example:8080/cart");
        EventFilter filter = new EventFilter();
        filter.setElement("/HTML/BODY/P");
        filter.setKey("msg");
        first.getFilters().add(filter);
        EventAssertion assertion = new EventAssertion();
        // The assertion sets no operator; it reads back as Equals.
        assertion.setOR(false);
        assertion.setLeftOp("{{msg}}");
        assertion.setRightOp("ok");
        assertion.setAction("Go To Failure Event");
        first.getAssertions().add(assertion);
        events.add(first);
        events.add(click("g2", 2, "http://shop.example:8080/pay"));

        TestCaseInfo tci = new TestCaseInfo();
        // A configuration is set and listed before migrate.
        tci.config = new Configuration("run", new ParameterList());
        tci.configs.add(tci.config);
        tci.setTestCaseFileName("shop.tst");
        // An existing launch state entry must survive beside SERVER0.
        tci.getLaunchState().put("user", "ann");
        Web20Marshaller.migrate(events, tci);

        Web20NodeController step1 = (Web20NodeController) tci.getNodes().get(0);
        assertEquals("1) click on A", step1.getName());
        // Steps are chained in the list's order.
        assertSame(tci.getNodes().get(1), step1.getNextNode());
        // The filter set no type; it becomes a Web20TextFilter and reads back as Text.
        assertEquals(Web20TextFilter.class.getName(), ((FilterController) step1.filters.get(0)).getType());
        assertEquals(Web20BasicAssertion.class.getName(), ((AssertControllerBase) step1.results.get(0)).getType());
        assertEquals("http://{{SERVER0}}/cart", ((DOMEvent) step1.getWebNode().getEventBucket().getLogicalEvent()).getUrl());

        Map<String, Object> state = Web20Marshaller.getLaunchState(tci);
        assertEquals("shop.example:8080", state.get("SERVER0"));
        assertEquals("ann", state.get("user"));

        IEventsList back = Web20Marshaller.unmigrate(tci);
        assertEquals("g1", back.get(0).getGuid());
        assertEquals("g2", back.get(1).getGuid());
        IEventFilter f = back.get(0).getFilters().get(0);
        assertEquals("Text", f.getType());
        assertEquals("msg", f.getKey());
        assertEquals("/HTML/BODY/P", f.getElement());
        IEventAssertion a = back.get(0).getAssertions().get(0);
        assertEquals("Basic Assertion: {{msg}} Equals ok", a.toString());
        assertEquals("Go To Failure Event", a.getAction());
        assertFalse(a.isOR());
        // the other steps of the test case (end, fail) come back as external events
        assertTrue(back.get(back.size() - 1).isExternal());
    }
}
