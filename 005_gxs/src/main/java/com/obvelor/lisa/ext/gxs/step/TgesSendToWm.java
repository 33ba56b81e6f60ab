package com.obvelor.lisa.ext.gxs.step;

import com.obvelor.lisa.remote.IAgentInfo;
import com.obvelor.lisa.remote.client.AgentClient;
import com.obvelor.lisa.remote.plumbing.JMSConsoleClient;
import com.obvelor.lisa.remote.plumbing.JMSInvocationException;
import com.obvelor.lisa.remote.plumbing.JMSMethodInvocation;
import com.obvelor.lisa.test.CustJavaNodeInterface;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.ParameterList;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Sends a service call to a TGES agent for transmission to a webMethods server.
 * <p/>
 * <br/>
 * Parameter List: <br/>
 * &nbsp;&nbsp; String - TGES Agent Name<br/>
 * &nbsp;&nbsp; String - webMethods RPC Listener<br/>
 * &nbsp;&nbsp; String - webMethods User ID<br/>
 * &nbsp;&nbsp; String - webMethods Password<br/>
 * &nbsp;&nbsp; String - webMethods Folder<br/>
 * &nbsp;&nbsp; String - webMethods Service<br/>
 * &nbsp;&nbsp; String - Event XML<br/>
 * &nbsp;&nbsp; String - iLog<br/>
 */
public class TgesSendToWm implements CustJavaNodeInterface {

	private static final long serialVersionUID = -8599070375950356462L;
	private static Log log = LogFactory.getLog(TgesSendToWm.class);
	
	/**
	 * Each name is followed by this delimiter, including the last, so the list string ends in "=&"
	 * and every name gets an empty default.
	 */
	private static final String PARAM_DELIMITER = "=&";

	// inputs
	protected static final String TGES_AGENT_NAME = "TGES Agent Name";
	protected static final String WM_RPC_LISTENER = "webMethods RPC Listener";
	protected static final String WM_USER_ID = "webMethods User ID";
	protected static final String WM_PASSWORD = "webMethods Password";
	protected static final String WM_FOLDER = "webMethods Folder";
	protected static final String WM_SERVICE = "webMethods Service";
	protected static final String EVENT_XML = "Event XML";
	protected static final String ILOG = "iLog";

	// invocation parameters
	protected static final String SCRIPT = 
		"import com.gxs.iefe.tge.TgesToWm;TgesToWm callHandler = new TgesToWm($1, $2, $3, $4, $5);" + 
		"callHandler.dumpDirectToWm($6, false, $7);return \"Executed dumpDirectToWm for iLog $7\";";
	/**
	 * Invocation timeout in milliseconds, 30000 being 30 seconds.
	 */
	protected static final long timeout = 30000;

	/**
	 * Sends data to TGES agent to be sent to webMethods server
	 */
	public Object executeNodeLogic(TestExec ts, Map map) throws TestRunException 
	{
		// transaction specific parameters
		String wmRPCListener	= ts.parseInState((String) map.get(WM_RPC_LISTENER));
		String wmUserId	= ts.parseInState((String) map.get(WM_USER_ID));
		String wmPassword	= ts.parseInState((String) map.get(WM_PASSWORD));
		String wmFolder	= ts.parseInState((String) map.get(WM_FOLDER));
		String wmService	= ts.parseInState((String) map.get(WM_SERVICE));
		String eventXml	= ts.parseInState((String) map.get(EVENT_XML));
		String iLog	= ts.parseInState((String) map.get(ILOG));

		// TGES agent specific parameters
		String tgesAgentName		= ts.parseInState((String) map.get(TGES_AGENT_NAME));

		// send request to TGES agent
        IAgentInfo handle = AgentClient.getInstance().getRemoteAgentInfo(tgesAgentName);
        // Order must match the $1 to $7 placeholders in SCRIPT; reordering this array sends values
        // to the wrong arguments.
        Serializable[] inputs = {wmRPCListener, wmUserId, wmPassword, wmFolder, wmService, eventXml, iLog};
        
        // Construct the method invocation for this service
        JMSMethodInvocation jmi = new JMSMethodInvocation(SCRIPT, inputs, timeout);
        
        // Invoke
        try 
        {
            return JMSConsoleClient.invoke(handle, jmi);
        } 
        catch (JMSInvocationException e) 
        {
            // Invocation failure is returned as the step result instead of being thrown, so the
            // test does not fail on its own here.
            return "Unable to invoke TGES Agent: " + e.getMessage();
        }
	}

	/**
	 * Parameter list used to personalize the node
	 */
	public ParameterList getParameters() 
	{
		// Names must match the map keys read in executeNodeLogic, or those values arrive as null.
		StringBuffer paramBuffer = new StringBuffer();
		paramBuffer.append(TGES_AGENT_NAME)
			.append(PARAM_DELIMITER)
			.append(WM_RPC_LISTENER)
			.append(PARAM_DELIMITER)
			.append(WM_USER_ID)
			.append(PARAM_DELIMITER)
			.append(WM_PASSWORD)
			.append(PARAM_DELIMITER)
			.append(WM_FOLDER)
			.append(PARAM_DELIMITER)
			.append(WM_SERVICE)
			.append(PARAM_DELIMITER)
			.append(EVENT_XML)
			.append(PARAM_DELIMITER)
			.append(ILOG)
			.append(PARAM_DELIMITER)
			;
		return new ParameterList(paramBuffer.toString());
	}

	public void initialize(TestCase testCase, Element element) throws TestDefException {
		log.debug("initialize: start");
	}
}
