package com.obvelor.lisa.ext.gxs.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gxs.iefe.tge.TgesToWm;
import com.obvelor.lisa.remote.client.AgentClient;
import com.obvelor.lisa.remote.client.InProcessAgent;
import com.obvelor.lisa.test.CustJavaNodeInterface;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class TgesSendToWmTest {

    /**
     * Starts from the step's own parameter map; the keys must match the step's parameter names
     * exactly. Agent name and iLog are expanded from state.
     */
    private static Map<String, String> params(CustJavaNodeInterface step) {
        Map<String, String> map = step.getParameters().getAllKeyValuePairs();
        map.put("TGES Agent Name", "{{agent}}");
        map.put("webMethods RPC Listener", "rpc");
        map.put("webMethods User ID", "user");
        map.put("webMethods Password", "pw");
        map.put("webMethods Folder", "folder");
        map.put("webMethods Service", "svc");
        map.put("Event XML", "<e/>");
        map.put("iLog", "{{ilog}}");
        return map;
    }

    @Test
    public void sendsTheScriptToTheAgentAndReturnsItsAnswer() throws Exception {
        // Registers an agent under the name that "{{agent}}" expands to in this test.
        AgentClient.getInstance().registerAgent(new InProcessAgent("tges-1"));
        TestExec ts = new TestExec(new TestCase("gxs"));
        ts.setStateValue("agent", "tges-1");
        ts.setStateValue("ilog", "42");
        CustJavaNodeInterface step = new TgesSendToWm();

        Object answer = step.executeNodeLogic(ts, params(step));

        assertTrue(String.valueOf(answer), String.valueOf(answer).startsWith("Executed dumpDirectToWm for iLog"));
        // Expected order: the five constructor arguments, the event XML, the flag as "false", and
        // the iLog expanded from state to 42.
        assertEquals(Arrays.asList("rpc", "user", "pw", "folder", "svc", "<e/>", "false", "42"), TgesToWm.lastCall);
    }

    @Test
    public void anAgentThatIsNotConnectedGivesTheFailureAsResult() throws Exception {
        // No agent named "nobody" is registered, and the failure comes back as the step's result,
        // not as an exception.
        TestExec ts = new TestExec(new TestCase("gxs"));
        ts.setStateValue("agent", "nobody");
        CustJavaNodeInterface step = new TgesSendToWm();

        Object answer = step.executeNodeLogic(ts, params(step));

        assertTrue(String.valueOf(answer), String.valueOf(answer).startsWith("Unable to invoke TGES Agent: No agent"));
    }
}
