// Stand-in for the test tool's host type com.obvelor.lisa.remote.client.AgentClient: the registry of agents the console can reach.
package com.obvelor.lisa.remote.client;

import com.obvelor.lisa.remote.IAgentInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AgentClient {

    private static final AgentClient INSTANCE = new AgentClient();

    private final Map<String, InProcessAgent> agents = new ConcurrentHashMap<String, InProcessAgent>();

    public static AgentClient getInstance() {
        return INSTANCE;
    }

    /** Makes the agent reachable under its name (an agent connecting to the console). */
    public void registerAgent(InProcessAgent agent) {
        agents.put(agent.getName(), agent);
    }

    public void unregisterAgent(String name) {
        agents.remove(name);
    }

    /** The handle of the agent of that name, or null when no such agent is connected. */
    public IAgentInfo getRemoteAgentInfo(String name) {
        return name == null ? null : agents.get(name);
    }

    InProcessAgent getAgent(String name) {
        return agents.get(name);
    }

    public static InProcessAgent agentFor(IAgentInfo handle) {
        return handle == null ? null : INSTANCE.getAgent(handle.getName());
    }
}
