// Stand-in for the test tool's host type com.obvelor.lisa.remote.plumbing.JMSConsoleClient: the console's call to an agent, answered by an agent registered in this JVM.
package com.obvelor.lisa.remote.plumbing;

import com.obvelor.lisa.remote.IAgentInfo;
import com.obvelor.lisa.remote.client.AgentClient;
import com.obvelor.lisa.remote.client.InProcessAgent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class JMSConsoleClient {

    private static final ExecutorService CALLS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "agent-call");
        t.setDaemon(true);
        return t;
    });

    /**
     * Sends the invocation to the agent and waits up to its timeout for the answer.
     *
     * @throws JMSInvocationException when no such agent is connected, the call times out, or the
     *         agent's script fails
     */
    public static Object invoke(IAgentInfo handle, final JMSMethodInvocation jmi) throws JMSInvocationException {
        final InProcessAgent agent = AgentClient.agentFor(handle);
        if (agent == null) {
            throw new JMSInvocationException("No agent " + (handle == null ? "(none given)" : handle.getName()) + " is connected");
        }
        Future<Object> answer = CALLS.submit(new Callable<Object>() {
            public Object call() throws Exception {
                return agent.execute(jmi);
            }
        });
        try {
            return answer.get(jmi.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            answer.cancel(true);
            throw new JMSInvocationException("Agent " + agent.getName() + " did not answer within " + jmi.getTimeout() + " ms", e);
        } catch (ExecutionException e) {
            throw new JMSInvocationException("Agent " + agent.getName() + " failed: " + e.getCause().getMessage(), e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new JMSInvocationException("Interrupted waiting for agent " + agent.getName(), e);
        }
    }
}
