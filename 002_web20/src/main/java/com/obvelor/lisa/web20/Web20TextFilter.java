/*
 * Text filter for Web 2.0 steps. Its settings are the element XPath, regex, function and property
 * key, held in fields inherited from Web20BaseFilter.
 */
package com.obvelor.lisa.web20;

import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import org.w3c.dom.Element;

public class Web20TextFilter extends Web20BaseFilter {

	public String getTypeName() {
		return "Web 2.0 Text Filter";
	}

	/**
	 * Each value is read from an attribute or child of the same name. These keys must match those
	 * in getParameters so that saved settings load back into the same fields.
	 */
	public void initialize(Element e) throws TestDefException {
		m_element = XMLUtils.getAttributeOrChildText(e, "html.element");
		m_regex = XMLUtils.getAttributeOrChildText(e, "regex");
		m_function = XMLUtils.getAttributeOrChildText(e, "function");
		m_propKey = XMLUtils.getAttributeOrChildText(e, "prop");
	}

	public ParameterList getParameters() {
		ParameterList p = new ParameterList();
		p.addParameter(new Parameter("HTML Element XPath", "html.element", m_element, String.class));
		p.addParameter(new Parameter("Regular Expression", "regex", m_regex, String.class));
		p.addParameter(new Parameter("Function", "function", m_function, String.class));
		p.addParameter(new Parameter(PROP_PARAM_DESC, "prop", m_propKey, TestExec.PROPERTY_PARAM_TYPE));
		return p;
	}
	
}
