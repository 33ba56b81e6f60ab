/*
 * Configures a filter built from a composite expression. initialize reads the composite
 * expression, function and property key from attributes or child elements of the XML definition.
 * getParameters returns the same three values.
 */
package com.obvelor.lisa.web20;

import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import org.w3c.dom.Element;

/**
 * Web 2.0 composite filter
 */
public class Web20CompositeFilter extends Web20BaseFilter
{
    public String getTypeName()
    {
        return "Web 2.0 Composite Filter";
    }
    
    public void initialize(Element e) throws TestDefException 
    {
        // The literal "prop" key here must match the one used in getParameters; inherited fields
        // that are not read keep their current values.
        m_composite = XMLUtils.getAttributeOrChildText(e, COMPOSITE_KEY);
        m_function = XMLUtils.getAttributeOrChildText(e, FUNCTION_KEY);
        m_propKey = XMLUtils.getAttributeOrChildText(e, "prop");
    }
    
    @Override
    public ParameterList getParameters() 
    {
        ParameterList p = new ParameterList();
        p.addParameter( new Parameter( COMPOSITE_KEY_DESC, COMPOSITE_KEY, m_composite, String.class ) );
        p.addParameter( new Parameter( FUNCTION_KEY_DESC, FUNCTION_KEY, m_function, String.class ) );
        p.addParameter( new Parameter( PROP_PARAM_DESC, "prop", m_propKey, TestExec.PROPERTY_PARAM_TYPE) );
        return p;
    }
}
