package com.obvelor.lisa.ext.gxs.vse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.vse.stateful.model.Request;
import com.obvelor.lisa.vse.stateful.protocol.DataProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class GxsDataProtocolHandlerTest {

    @Test
    public void updateRequestLogsTheTextBodyAndLeavesTheRequest() {
        final List<String> logged = new ArrayList<String>();
        // The logger named after the handler class, where the messages checked below are expected.
        Logger logger = Logger.getLogger(GxsDataProtocolHandler.class.getName());
        Handler h = new Handler() {
            public void publish(LogRecord r) { logged.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        // Removed again in finally, so later tests do not collect into this list.
        logger.addHandler(h);
        try {
            DataProtocol handler = new GxsDataProtocolHandler();
            Request text = new Request();
            text.setBody("<event>1</event>");
            handler.updateRequest(text);
            assertEquals("Request text: '<event>1</event>'", logged.get(0));
            // Each request logs two messages, text first and then bytes, which is what makes the
            // indexes 0, 1 and 2 line up.
            assertTrue(logged.get(1).startsWith("Request bytes: '"));
            assertEquals("<event>1</event>", text.getBody());

            Request binary = new Request();
            binary.setBodyBytes(new byte[] {1, 2, 3});
            handler.updateRequest(binary);
            // A request that only has bytes logs its text as 'null', and its bytes are left as
            // they were.
            assertEquals("Request text: 'null'", logged.get(2));
            assertArrayEquals(new byte[] {1, 2, 3}, binary.getBodyBytes());
        } finally {
            logger.removeHandler(h);
        }
    }
}
