package com.obvelor.lisa.ext.gxs.filter;

import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.lisa.vse.stateful.model.TransientResponse;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Filter that takes the body of the first VSE response as the event XML
 * and stores it in the named property.
 * <p/>
 * <br/>
 * Parameter List: <br/>
 * &nbsp;&nbsp; String - VSE Request Property - request<br/>
 * &nbsp;&nbsp; String - XML Property Name - prop<br/>
 * 
 */
public class ExtractEventXmlFilter extends FilterBaseImpl {
	private static final long serialVersionUID = -3506334838182674686L;
	private static final transient Log log = LogFactory.getLog(ExtractEventXmlFilter.class);

	/**
	 * Title shown in the filter list dialog
	 */
	public static final String FILTER_TITLE = "GXS Extract Event XML Filter";

	/**
	 * Value for the VSE Request Property
	 */
	private static final String REQUEST_PARAM = "request";
	private static final String REQUEST_LABEL = "VSE Request Property:";
	private String requestProp;

	/**
	 * Value for the XML Property Name
	 */
	private static final String PROP_PARAM = "prop";
	private static final String PROP_LABEL = "XML Property Name:";
	private String prop;

	public String getTypeName() {
		return FILTER_TITLE;
	}

	public ParameterList getParameters() {
		ParameterList pl = new ParameterList();

		pl.addParameter(new Parameter(REQUEST_LABEL, REQUEST_PARAM, requestProp, TestExec.PROPERTY_PARAM_TYPE));
		pl.addParameter(new Parameter(PROP_LABEL, PROP_PARAM, prop, String.class));
		
		return pl;
	}

	public void initialize(Element e) throws TestDefException {
		requestProp = XMLUtils.getAttributeOrChildText(e, REQUEST_PARAM);
		prop = XMLUtils.getAttributeOrChildText(e, PROP_PARAM);
	}

	public Collection getFilterNodeConnections(ParameterList parameterList) {
		return null;
	}

	public boolean subPreFilter(TestExec testExec) throws TestRunException {
		return false;
	}

	public boolean subPostFilter(TestExec ts) throws TestRunException {
		String body = null;
		
		// The response list is read from the "lisa.vse.response" state key, the same shape
		// TrustedSendSessionFilter writes into its property.
		List responses = (List)ts.getStateValue("lisa.vse.response");
		// Only LinkedList and ArrayList are read; any other List type, or no value at all, falls
		// through to an empty body.
		if (responses instanceof LinkedList) {
			LinkedList linkedList = (LinkedList)responses;
			// Only the first response is used, and an empty list makes getFirst throw
			// NoSuchElementException.
			TransientResponse transResponse = (TransientResponse)linkedList.getFirst();
			body = transResponse.getBody();
		} else if (responses instanceof ArrayList) {
			ArrayList arrayList = (ArrayList)responses;
			// On an empty ArrayList, get(0) throws IndexOutOfBoundsException rather than yielding
			// an empty body.
			TransientResponse transResponse = (TransientResponse)arrayList.get(0);
			body = transResponse.getBody();
		} else {
			body = "";
		}
		
		// Property references inside the body are expanded before it is stored, so the stored XML
		// holds resolved values.
		body = ts.parseInState(body);
		
		ts.setStateValue(prop, body);
		
		// Returning false lets the step continue normally.
		return false;
	}
}
