/*
 * Holds the shared configuration for a family of filters: key and label constants, string fields
 * that subclasses fill in initialize, and plain getters and setters. Each subclass reads only the
 * subset of fields it needs and reports the same subset from getParameters. Each *_KEY serves as
 * both the XML name and the parameter key, and each *_DESC as its label. The filter hooks and
 * capability flags here all return false, and the concrete filters inherit them unchanged.
 */
package com.obvelor.lisa.web20;

import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestRunException;

/**
 * Web 2.0 AJAX filter.
 *
 *        Abstract class for all the driver's filters.
 *        These filters handle functional verification of documents
 *        retrieved from the DOM tree or Javascript expressions
 */
public abstract class Web20BaseFilter extends FilterBaseImpl 
{
    public static final String ELEMENT_KEY_DESC = "HTML Element XPath";
    public static final String ELEMENT_KEY  = "html.element";
    
    public static final String REGEX_KEY_DESC = "Regular Expression";
    public static final String REGEX_KEY = "regex";
    
    public static final String ATTRIBUTE_KEY_DESC = "Attribute Name";
    public static final String ATTRIBUTE_KEY = "attribute";
    
    public static final String JAVASCRIPT_KEY_DESC = "Javascript Function";
    public static final String JAVASCRIPT_KEY = "javascript";
    
    public static final String FUNCTION_KEY_DESC = "Function";
    public static final String FUNCTION_KEY = "function";
    
    public static final String COMPOSITE_KEY_DESC = "Composite Expression";
    public static final String COMPOSITE_KEY = "composite";
    
    /**
     * Set from the "prop" setting; every concrete filter reads it in initialize and reports it as
     * a property parameter.
     */
    protected String m_propKey;
    /**
     * XPath of the target HTML element, read from XML by the attribute, element, function and
     * Javascript filters.
     */
    protected String m_element;
    protected String m_regex;
    protected String m_attribute;
    protected String m_javascript;
    protected String m_function;
    /**
     * Composite expression text, read from XML only by the composite filter.
     */
    protected String m_composite;

    public String getPropKey()
    {
        return m_propKey;
    }

    public void setPropKey(String propKey)
    {
        m_propKey = propKey;
    }

    public String getElement()
    {
        return m_element;
    }

    public void setElement(String element)
    {
        m_element = element;
    }

    public String getRegex()
    {
        return m_regex;
    }

    public void setRegex(String regex)
    {
        m_regex = regex;
    }

    public String getAttribute()
    {
        return m_attribute;
    }

    public void setAttribute(String attribute)
    {
        m_attribute = attribute;
    }

    public String getJavascript()
    {
        return m_javascript;
    }

    public void setJavascript(String javascript)
    {
        m_javascript = javascript;
    }

    public String getFunction()
    {
        return m_function;
    }

    public void setFunction(String function)
    {
        m_function = function;
    }

    public String getComposite()
    {
        return m_composite;
    }

    public void setComposite(String composite)
    {
        m_composite = composite;
    }
    
    /**
     * Both filter hooks return false without reading the test state.
     */
    public boolean subPreFilter(TestExec ts) throws TestRunException { return false; }
    public boolean subPostFilter(TestExec ts) throws TestRunException { return false; }
    /**
     * These filters offer neither design-time execution nor a dynamic response.
     */
    public boolean supportsDesignTimeExecution() { return false; }
    public boolean supportsDynamicResponseToFilter() { return false; }
}
