package com.obvelor.lisa.ext.gxs.filter;

import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.lisa.vse.stateful.model.Response;
import com.obvelor.lisa.vse.stateful.model.TransientResponse;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Filter that builds a VSE response list whose body holds the given iLog value
 * and stores it in the named property.
 * <p/>
 * <br/>
 * Parameter List: <br/>
 * &nbsp;&nbsp; String - iLog Value - iLog<br/>
 * &nbsp;&nbsp; String - Property Name - prop<br/>
 * 
 */
public class TrustedSendSessionFilter extends FilterBaseImpl {
	private static final long serialVersionUID = 4702100012911701503L;
	private static final transient Log log = LogFactory.getLog(TrustedSendSessionFilter.class);

	/**
	 * Title shown in the filter list dialog
	 */
	public static final String FILTER_TITLE = "GXS Trusted Send Session Filter";

	/**
	 * Value for the iLog Value
	 */
	private static final String ILOG_PARAM = "iLog";
	private static final String ILOG_LABEL = "iLog Value:";
	private String iLogValue;

	/**
	 * Value for the Property Name
	 */
	private static final String PROP_PARAM = "prop";
	private static final String PROP_LABEL = "Property Name:";
	private String prop;

	public String getTypeName() {
		return FILTER_TITLE;
	}

	public ParameterList getParameters() {
		ParameterList pl = new ParameterList();

		pl.addParameter(new Parameter(ILOG_LABEL, ILOG_PARAM, iLogValue, String.class));
		pl.addParameter(new Parameter(PROP_LABEL, PROP_PARAM, prop, String.class));
		
		return pl;
	}

	public void initialize(Element e) throws TestDefException {
		iLogValue = XMLUtils.getAttributeOrChildText(e, ILOG_PARAM);
		prop = XMLUtils.getAttributeOrChildText(e, PROP_PARAM);
	}

	public Collection getFilterNodeConnections(ParameterList parameterList) {
		return null;
	}

	public boolean subPreFilter(TestExec testExec) throws TestRunException {
		return false;
	}

	public boolean subPostFilter(TestExec ts) throws TestRunException {
		Response r = new Response();
		// The iLog value is expanded from state and placed in a <long> element, so a non-numeric
		// value still yields a body, just not a valid long.
		String body = "<lisa.vse.java.response>\n" +
		              "<lisa.vse.java.response.result>\n" +
		              "<long>" + ts.parseInState(iLogValue) + "</long>\n" +
				      "</lisa.vse.java.response.result>\n" +
		              "</lisa.vse.java.response>\n";
		r.setBody(body);
		
		TransientResponse tr = new TransientResponse(r);
		// A LinkedList with one response matches the first branch ExtractEventXmlFilter reads, so
		// that filter takes this body as its first response.
		LinkedList<TransientResponse> responses = new LinkedList<TransientResponse>();
		
		responses.add(tr);

		// The stored value is the list itself, not the body string.
		ts.setStateValue(prop, responses);
		
		// Returning false lets the step continue normally.
		return false;
	}
}
