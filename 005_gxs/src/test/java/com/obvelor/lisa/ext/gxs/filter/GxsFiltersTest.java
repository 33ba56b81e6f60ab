package com.obvelor.lisa.ext.gxs.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.vse.stateful.model.Response;
import com.obvelor.lisa.vse.stateful.model.TransientResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class GxsFiltersTest {

    /**
     * Parses a filter's XML configuration into the element that initialize takes.
     */
    private static Element element(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    public void trustedSendSessionPutsTheILogResponseInTheProperty() throws Exception {
        TestExec ts = new TestExec(new TestCase("gxs"));
        ts.setStateValue("ilog", "4711");
        FilterBaseImpl filter = new TrustedSendSessionFilter();
        // The iLog attribute is expanded from state, so "{{ilog}}" becomes 4711; the prop element
        // names the state key that gets the responses.
        filter.initialize(element("<Filter iLog='{{ilog}}'><prop>lisa.vse.response</prop></Filter>"));

        assertFalse(filter.subPostFilter(ts));

        List<?> responses = (List<?>) ts.getStateValue("lisa.vse.response");
        // The filter stores the responses as a LinkedList, with one response in it.
        assertTrue(responses instanceof LinkedList);
        assertEquals(1, responses.size());
        // The expanded iLog shows up in the body as a long value.
        assertTrue(((TransientResponse) responses.get(0)).getBody().contains("<long>4711</long>"));
    }

    @Test
    public void extractEventXmlTakesTheFirstVseResponseWithPropertiesExpanded() throws Exception {
        TestExec ts = new TestExec(new TestCase("gxs"));
        ts.setStateValue("id", "7");
        Response first = new Response();
        first.setBody("<event id='{{id}}'/>");
        Response second = new Response();
        second.setBody("<other/>");
        LinkedList<TransientResponse> responses = new LinkedList<TransientResponse>();
        responses.add(new TransientResponse(first));
        responses.add(new TransientResponse(second));
        ts.setStateValue("lisa.vse.response", responses);
        FilterBaseImpl filter = new ExtractEventXmlFilter();
        filter.initialize(element("<Filter request='lisa.vse.request' prop='eventXml'/>"));

        assertFalse(filter.subPostFilter(ts));
        assertEquals("<event id='7'/>", ts.getStateValue("eventXml"));

        // an ArrayList of responses is read the same way; no responses give an empty body
        ts.setStateValue("lisa.vse.response", new ArrayList<TransientResponse>(responses.subList(1, 2)));
        filter.subPostFilter(ts);
        assertEquals("<other/>", ts.getStateValue("eventXml"));
        // With no responses in state at all, the property is set to an empty string.
        ts.removeState("lisa.vse.response");
        filter.subPostFilter(ts);
        assertEquals("", ts.getStateValue("eventXml"));
    }
}
