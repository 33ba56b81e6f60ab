// Stand-in for the test tool's host type com.obvelor.lisa.remote.IAgentInfo: the handle of a remote agent.
package com.obvelor.lisa.remote;

public interface IAgentInfo {

    String getName();
}
