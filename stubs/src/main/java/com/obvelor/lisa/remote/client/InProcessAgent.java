// Stand-in for a remote agent of the test tool, run in this JVM: it executes the scripts the console sends it.
package com.obvelor.lisa.remote.client;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.obvelor.lisa.remote.IAgentInfo;
import com.obvelor.lisa.remote.plumbing.JMSMethodInvocation;

import java.io.Serializable;

public class InProcessAgent implements IAgentInfo {

    private final String name;

    public InProcessAgent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Runs the invocation's script as BeanShell with its inputs bound to $1, $2, ... and gives
     * back what the script returns. A fault of the script is thrown as is; a script that does not
     * parse or run is thrown as IllegalArgumentException.
     */
    public Object execute(JMSMethodInvocation jmi) throws Exception {
        Interpreter bsh = new Interpreter();
        bsh.setClassLoader(Thread.currentThread().getContextClassLoader());
        Serializable[] inputs = jmi.getInputs();
        for (int i = 0; inputs != null && i < inputs.length; i++) {
            bsh.set("$" + (i + 1), inputs[i]);
        }
        try {
            return bsh.eval(jmi.getScript());
        } catch (TargetError e) {
            Throwable t = e.getTarget();
            throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
        } catch (EvalError e) {
            throw new IllegalArgumentException("Script failed on agent " + name + ": " + e.getMessage(), e);
        }
    }

    public String toString() {
        return name;
    }
}
