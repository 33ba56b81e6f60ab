// Stand-in for the test tool's host type com.obvelor.lisa.remote.plumbing.JMSMethodInvocation: a script with its inputs, sent to an agent.
package com.obvelor.lisa.remote.plumbing;

import java.io.Serializable;

public class JMSMethodInvocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String script;
    private final Serializable[] inputs;
    private final long timeout;

    /**
     * @param script the code the agent runs, reading its inputs as $1, $2, ...
     * @param timeout how long the caller waits for the answer, in milliseconds
     */
    public JMSMethodInvocation(String script, Serializable[] inputs, long timeout) {
        this.script = script;
        this.inputs = inputs;
        this.timeout = timeout;
    }

    public String getScript() {
        return script;
    }

    public Serializable[] getInputs() {
        return inputs;
    }

    public long getTimeout() {
        return timeout;
    }
}
