// Stand-in for the test tool's host type com.obvelor.lisa.remote.transactions.TransactionFrame: one recorded call in a transaction tree.
package com.obvelor.lisa.remote.transactions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionFrame implements Serializable {

    private static final long serialVersionUID = 1L;

    private int category;
    private String frameId;
    private String parentId;
    private TransactionFrame parent;
    private String className;
    private String method;
    private String argumentsString;
    private String result;
    private String state;
    private String request;
    private String response;
    private String source;
    private String lekInfo;
    private long clockDuration;
    private long cpuDuration;
    private String localIP;
    private int localPort;
    private String remoteIP;
    private int remotePort;
    private String threadName;
    private boolean annotatedRemote;
    private boolean implementor;
    private List<TransactionFrame> children = new ArrayList<TransactionFrame>();

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getFrameId() {
        return frameId;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public TransactionFrame getParent() {
        return parent;
    }

    public void setParent(TransactionFrame parent) {
        this.parent = parent;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getArgumentsString() {
        return argumentsString;
    }

    public void setArgumentsString(String argumentsString) {
        this.argumentsString = argumentsString;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLekInfo() {
        return lekInfo;
    }

    public void setLekInfo(String lekInfo) {
        this.lekInfo = lekInfo;
    }

    public long getClockDuration() {
        return clockDuration;
    }

    public void setClockDuration(long clockDuration) {
        this.clockDuration = clockDuration;
    }

    public long getCpuDuration() {
        return cpuDuration;
    }

    public void setCpuDuration(long cpuDuration) {
        this.cpuDuration = cpuDuration;
    }

    public String getLocalIP() {
        return localIP;
    }

    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public boolean isAnnotatedRemote() {
        return annotatedRemote;
    }

    public void setAnnotatedRemote(boolean annotatedRemote) {
        this.annotatedRemote = annotatedRemote;
    }

    public boolean isImplementor() {
        return implementor;
    }

    public void setImplementor(boolean implementor) {
        this.implementor = implementor;
    }

    public List<TransactionFrame> getChildren() {
        return children;
    }

    /** Adds a child frame and makes this frame its parent. */
    public void addChild(TransactionFrame child) {
        child.setParent(this);
        child.setParentId(frameId);
        children.add(child);
    }
}
