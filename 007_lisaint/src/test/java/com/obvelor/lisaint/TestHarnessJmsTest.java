package com.obvelor.lisaint;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.jms.Message;
import javax.jms.MessageNotWriteableException;

import org.junit.Test;

public class TestHarnessJmsTest {

    /**
     * The transaction is named by the message's correlation id and comes back in its LISAINT2
     * property; a received message (read-only properties) gets its properties cleared, the old
     * ones set again and then the result.
     */
    @Test
    public void transactionTravelsInTheMessage() throws Exception {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("orderId", 7);
        // The message starts read-only, as a received one is. Only clearProperties makes it
        // writable, so setting a property before clearing fails.
        boolean[] readOnly = {true};
        Message msg = (Message) Proxy.newProxyInstance(Message.class.getClassLoader(), new Class<?>[]{Message.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "getJMSCorrelationID": return "order-7";
                        case "getPropertyNames": return Collections.enumeration(props.keySet());
                        case "getObjectProperty": return props.get(args[0]);
                        case "clearProperties": props.clear(); readOnly[0] = false; return null;
                        case "setStringProperty":
                        case "setObjectProperty":
                            if (readOnly[0]) throw new MessageNotWriteableException("read-only");
                            props.put((String) args[0], args[1]);
                            return null;
                        // Any other Message method fails the test, so the harness may call only
                        // the ones above.
                        default: throw new UnsupportedOperationException(m.getName());
                    }
                });

        TestHarness.openOnCurrentThread(msg);
        TestHarness.log("in the listener");
        TestHarness.closeOnCurrentThread(msg);

        // orderId survives only if the old properties were set again after clearing.
        assertEquals(7, props.get("orderId"));
        // The property holds Base64 of zlib-compressed UTF-8 XML, which is why it is inflated
        // before parsing.
        byte[] zipped = Base64.getDecoder().decode((String) props.get(TestHarness.LISAINTTAG2));
        String xml = new String(new InflaterInputStream(new ByteArrayInputStream(zipped)).readAllBytes(),
                StandardCharsets.UTF_8);
        TransInfo t = Integrator.fromXML(xml).getCurTrans();
        assertEquals("order-7", t.getName());
        assertEquals("in the listener", ((LisaEventInfo) t.getLISATestEvents().get(0)).getLongDesc());
    }
}
