/*
 * Configures a filter that pairs an HTML element XPath with Javascript text. initialize reads the
 * element, Javascript, function and property key from attributes or child elements of the XML
 * definition. getParameters lists the same four values in the same order.
 */
package com.obvelor.lisa.web20;

import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import org.w3c.dom.Element;

/**
 * Web 2.0 Javascript filter
 */
public class Web20JavascriptFilter extends Web20BaseFilter
{
    public String getTypeName()
    {
        return "Web 2.0 Javascript Filter";
    }
    
    public void initialize(Element e) throws TestDefException 
    {
        m_element = XMLUtils.getAttributeOrChildText(e, ELEMENT_KEY);
        // The Javascript text is read under the "javascript" key, the same key its parameter uses,
        // so a saved definition loads back into this field.
        m_javascript = XMLUtils.getAttributeOrChildText(e, JAVASCRIPT_KEY);
        m_function = XMLUtils.getAttributeOrChildText(e, FUNCTION_KEY);
        m_propKey = XMLUtils.getAttributeOrChildText(e, "prop");
    }
    
    @Override
    public ParameterList getParameters() 
    {
        ParameterList p = new ParameterList();
        p.addParameter( new Parameter( ELEMENT_KEY_DESC, ELEMENT_KEY, m_element, String.class ) );
        p.addParameter( new Parameter( JAVASCRIPT_KEY_DESC, JAVASCRIPT_KEY, m_javascript, String.class ) );
        p.addParameter( new Parameter( FUNCTION_KEY_DESC, FUNCTION_KEY, m_function, String.class ) );
        p.addParameter( new Parameter( PROP_PARAM_DESC, "prop", m_propKey, TestExec.PROPERTY_PARAM_TYPE) );
        return p;
    }
}
