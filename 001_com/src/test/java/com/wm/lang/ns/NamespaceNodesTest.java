package com.wm.lang.ns;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.flow.FlowService;
import com.wm.lang.flow.FlowState;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmElement;
import com.wm.msg.JoinCondition;
import com.wm.util.QName;
import com.wm.util.Values;

import org.junit.Test;

public class NamespaceNodesTest {

    static class Flow extends FlowService {
        Flow(Namespace ns, NSName name, FlowRoot root) { super(ns, NSPackage.create("Pkg"), name, root); }
        Flow(Namespace ns) { super(ns, (Values) null); }
        public Values invoke(Values v) { return v; }
        public IData invoke(IData v) { return v; }
        public FlowState invokeMonitor(Values v) { return null; }
        public FlowState invokeMonitor(IData v) { return null; }
        public FlowState invokeMonitorInto(Values v, FlowState s) { return s; }
        public FlowState invokeMonitorInto(IData v, FlowState s) { return s; }
    }

    @Test
    public void namesAreSharedAndChecked() {
        NSName n = NSName.create("a.b:c");
        assertSame(n, NSName.create("a.b", "c"));
        assertEquals("a.b", n.getInterfaceName().toString());
        assertEquals("c", n.getNodeName().toString());
        assertNull(NSName.validateName("a.b:c"));
        assertNotNull(NSName.validateName("a.:c"));
        assertNotNull(NSName.validateName("a:1c"));
    }

    @Test
    public void documentTypesAndFieldsGoThroughIData() {
        Namespace ns = new Namespace();
        NSRecord target = new NSRecord(ns);
        target.setNSName(NSName.create("docs:address"));
        target.addField(new NSField(ns, "city", NSField.FIELD_STRING, NSField.DIM_SCALAR));
        ns.putNode(target, false);

        NSRecord rec = new NSRecord(ns);
        rec.setNSName(NSName.create("docs:order"));
        rec.setClosed(true);
        NSField id = new NSField(ns, "id", NSField.FIELD_STRING, NSField.DIM_ARRAY);
        id.setOptional(true);
        rec.addField(id);
        rec.addField(new NSRecordRef(ns, "ship/to", target.getNSName(), NSField.DIM_SCALAR));

        NSField copy = NSField.create(ns, rec.getAsData());
        assertTrue(copy instanceof NSRecord);
        NSRecord r = (NSRecord) copy;
        assertSame(rec.getNSName(), r.getNSName());
        assertTrue(r.isClosed());
        assertEquals("[i] field:1:optional id", r.getFields()[0].getSigString(true, 0));
        NSRecordRef ref = (NSRecordRef) r.getFields()[1];
        assertSame(target, ref.getNSRecord());
        assertEquals("city", ref.getFields()[0].getName());
        assertFalse(r.isRecursive());

        Object[] path = NSField.parsePath(ref.getPath());
        assertEquals("ship/to", ((String[]) path[0])[0]);
        assertEquals(NSField.FIELD_RECORDREF, ((int[]) path[1])[0]);
    }

    @Test
    public void triggersKeepTheirConditions() {
        Namespace ns = new Namespace();
        IData simple = IDataFactory.create(new Object[][] { { "conditionName", "c1" }, { "serviceName", "svc:onOrder" },
                                                            { "messageType", "docs:order" } });
        IData join = IDataFactory.create(new Object[][] { { "conditionName", "c2" }, { "serviceName", "svc:onBoth" },
                                                          { "joinType", "and" }, { "messageTypes", new String[] { "docs:a", "docs:b" } } });
        IData settings = IDataFactory.create(new Object[][] { { "joinTimeout", "5000" },
            { "conditions", new IData[] {
                IDataFactory.create(new Object[][] { { "type", "simple" }, { "data", simple } }),
                IDataFactory.create(new Object[][] { { "type", "join" }, { "data", join } }) } } });
        IData data = IDataFactory.create(new Object[][] { { "node_nsName", "trg:t1" }, { "trigger", settings } });
        NSTrigger t = new NSTrigger(ns, data) { };
        NSTrigger back = new NSTrigger(ns, t.getAsData()) { };
        assertSame(NSName.create("trg:t1"), back.getNSName());
        assertEquals(2, back.getConditions().length);
        assertSame(NSName.create("svc:onOrder"), back.getCondition("c1").getServiceName());
        assertEquals(5, back.getDependencies().length);
        com.wm.msg.IMessage a = msg("docs:a"), b = msg("docs:b");
        assertNull(back.resolveServiceName(a));
        assertSame(NSName.create("svc:onBoth"), back.resolveServiceName(b));
        assertSame(NSName.create("svc:onOrder"), back.resolveServiceName(msg("docs:order")));
    }

    @Test
    public void anXorJoinFiresForTheFirstMessageOfEachRound() {
        JoinCondition xor = new JoinCondition("c", NSName.create("svc:x"), "xor", new String[] { "docs:a", "docs:b" });
        assertTrue(xor.isSatisfied(msg("docs:a")));
        assertFalse(xor.isSatisfied(msg("docs:b")));
        assertTrue("the next round", xor.isSatisfied(msg("docs:b")));
    }

    static com.wm.msg.IMessage msg(final String type) {
        return new com.wm.msg.IMessage() {
            public String getMessageType() { return type; }
            public IData getData() { return IDataFactory.create(); }
        };
    }

    @Test
    public void servicesAndFlowsGoThroughIData() {
        Namespace ns = new Namespace();
        IData step = IDataFactory.create(new Object[][] { { "type", "INVOKE" }, { "service", "pub.x:y" } });
        IData seq = IDataFactory.create(new Object[][] { { "type", "SEQUENCE" }, { "exit-on", "SUCCESS" }, { "nodes", new IData[] { step } } });
        IData rootData = IDataFactory.create(new Object[][] { { "type", "ROOT" }, { "version", "3.0" }, { "zoom", "150" }, { "nodes", new IData[] { seq } } });
        FlowRoot root = FlowRoot.createRoot(rootData);
        assertEquals(150, root.getZoom());
        assertEquals("INVOKE", root.getNode("0/0").getFlowType());

        NSRecord in = new NSRecord(ns);
        in.addField(new NSField(ns, "a", NSField.FIELD_STRING, NSField.DIM_SCALAR));
        Flow svc = new Flow(ns, NSName.create("svc:flow"), root);
        svc.setSignature(NSSignature.create(ns, in, new NSRecord(ns)));
        svc.setUniversalName(QName.create("urn:s", "flow"));
        svc.setAuditOption(2);

        Flow back = new Flow(ns);
        back.setFromData(svc.getAsData());
        assertSame(svc.getNSName(), back.getNSName());
        assertEquals(svc.getServiceType(), back.getServiceType());
        assertEquals("a", back.getSignature().getInput().getFields()[0].getName());
        assertSame(svc.getUniversalName(), back.getUniversalName());
        assertEquals(2, back.getAuditOption());
        FlowRoot r2 = back.getFlowRoot();
        assertEquals("pub.x:y", r2.getNode("0/0").getValues().getString("service"));
        IDataCursor c = r2.getAsData().getCursor();
        assertTrue(c.first("zoom"));
        assertFalse(c.first("exit-on"));
    }

    static FlowElement step(final boolean fails) {
        return new FlowElement((Values) null) {
            public void invoke(FlowState state) {
                if (fails)
                    state.fail(this, new Exception("step failed"));
            }
        };
    }

    @Test
    public void aSequenceExitingOnSuccessFailsWhenNoStepSucceeds() {
        FlowSequence seq = new FlowSequence((Values) null);
        seq.setExitOn("SUCCESS");
        seq.addNode(step(true));
        seq.addNode(step(true));
        FlowState state = new FlowState(null);
        seq.invoke(state);
        assertTrue("no step succeeded", state.hasFailed());
        seq.addNode(step(false));
        state = new FlowState(null);
        seq.invoke(state);
        assertFalse(state.hasFailed());
    }

    @Test
    public void aStepAfterAFailedOneStartsFromTheSequencesPipeline() {
        FlowSequence seq = new FlowSequence((Values) null);
        seq.setExitOn("DONE");
        seq.addNode(new FlowElement((Values) null) {
            public void invoke(FlowState state) {
                state.getPipeline().getCursor().insertAfter("partial", "1");
                state.fail(this, new Exception("step failed"));
            }
        });
        seq.addNode(new FlowElement((Values) null) {
            public void invoke(FlowState state) {
                IDataCursor c = state.getPipeline().getCursor();
                c.insertAfter("sawPartial", String.valueOf(c.first("partial")));
            }
        });
        FlowState state = new FlowState(null);
        seq.invoke(state);
        IDataCursor c = state.getPipeline().getCursor();
        assertTrue(c.first("sawPartial"));
        assertEquals("false", c.getValue());
    }

    static NSSchema schema(Namespace ns, String name, String element, String attribute) throws Exception {
        NSSchema s = NSSchema.create(ns, NSPackage.create("Pkg"), NSName.create("tns:" + name));
        if (element != null)
            s.put(new WmElement(element));
        if (attribute != null)
            s.put(new WmAttribute(attribute));
        ns.putNode(s, true);
        return s;
    }

    @Test
    public void changingTheTargetNamespaceFindsClashesInEverySchemaOfIt() throws Exception {
        Namespace ns = new Namespace();
        NSSchema a = schema(ns, "a", "e1", "at"), b = schema(ns, "b", "e2", null);
        a.setTargetNamespace("urn:clash");
        b.setTargetNamespace("urn:clash");
        assertTrue(a.register() && b.register());
        try {
            NSSchema both = schema(ns, "both", "e1", null);
            both.put(new WmElement("e2"));
            try {
                both.setTargetNamespace("urn:clash");
                fail("element clash not reported");
            } catch (TNSException e) {
                assertTrue(e.getDetails(), e.getDetails().contains(" e1 ") && e.getDetails().contains(" e2 "));
            }
            try {
                schema(ns, "attr", null, "at").setTargetNamespace("urn:clash");
                fail("attribute clash not reported");
            } catch (TNSException e) {
                assertTrue(e.getDetails(), e.getDetails().contains(" at - attribute decl - in tns:a"));
            }
        } finally {
            a.unregister();
            b.unregister();
        }
    }
}
