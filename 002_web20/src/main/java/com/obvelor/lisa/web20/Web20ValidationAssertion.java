/*
 * Assertion for Web 2.0 steps that holds five flags: And plus four HTML validation switches.
 * initialize reads each flag from a child element named by its constant. getCustomParameters shows
 * the editor the same keys with their descriptions. evaluate returns the And flag without looking
 * at the response. The assertion opts out of design-time execution and dynamic response handling.
 */
package com.obvelor.lisa.web20;

import com.obvelor.lisa.test.Assertion;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import org.w3c.dom.Element;

public class Web20ValidationAssertion extends Assertion {

    /**
     * Each *_DESC string labels a parameter in the editor. Its matching constant is both the
     * parameter key and the child element name that initialize reads, so changing one side of a
     * pair breaks the round trip between saved XML and the editor.
     */
    public static final String AND_DESC = "And Assertion";
    public static final String AND = "And";
    public static final String VALIDATE_ERRRORS_DESC = "Validate HTML against W3C Errors";
    public static final String VALIDATE_ERRRORS = "VALIDATE_ERRRORS";
    public static final String VALIDATE_WARNINGS_DESC = "Validate HTML against W3C Warnings";
    public static final String VALIDATE_WARNINGS = "VALIDATE_WARNINGS";
    public static final String VALIDATE_ELEMENTS_DESC = "Validate HTML scripts, css, inputs and images";
    public static final String VALIDATE_ELEMENTS = "VALIDATE_ELEMENTS";
    public static final String VALIDATE_REFERENCES_DESC = "Validate HTML outgoing references (links)";
    public static final String VALIDATE_REFERENCES = "VALIDATE_REFERENCES";

    
    private boolean m_and;
    private boolean m_validateErrors;
    private boolean m_validateWarnings;
    private boolean m_validateElements;
    private boolean m_validateReferences;

    public boolean isAnd() { return m_and; }
    public void setAnd(boolean and) { m_and = and; }
    public boolean isValidateErrors() { return m_validateErrors; }
    public void setValidateErrors(boolean validateErrors) { m_validateErrors = validateErrors; }    
    public boolean isValidateWarnings() { return m_validateWarnings; }
    public void setValidateWarnings(boolean validateWarnings) { m_validateWarnings = validateWarnings; }    
    public boolean isValidateElements() { return m_validateElements; }
    public void setValidateElements(boolean validateElements) { m_validateElements = validateElements; }
    public boolean isValidateReferences() { return m_validateReferences; }
    public void setValidateReferences(boolean validateReferences) { m_validateReferences = validateReferences; }

    /**
     * The outcome is m_and alone; ts and result are never read. A step with And set to true
     * therefore evaluates true whatever its response.
     */
    protected boolean evaluate(TestExec ts, Object result) {
        return m_and;
    }

    public void initialize(Element e) throws TestDefException {

        String and = XMLUtils.getChildText(XMLUtils.findChildElement(e, AND));
        // A null And value is treated as false. Any text other than true, ignoring case, also
        // gives false.
        m_and = (and != null) ? Boolean.parseBoolean(and) : false;

        // Boolean.valueOf gives true only for the text true in any case, and false for null or
        // anything else. A malformed flag therefore leaves that validation off.
        m_validateErrors = Boolean.valueOf(XMLUtils.getChildText(XMLUtils.findChildElement(e, VALIDATE_ERRRORS))).booleanValue();
        m_validateWarnings = Boolean.valueOf(XMLUtils.getChildText(XMLUtils.findChildElement(e, VALIDATE_WARNINGS))).booleanValue();
        m_validateElements = Boolean.valueOf(XMLUtils.getChildText(XMLUtils.findChildElement(e, VALIDATE_ELEMENTS))).booleanValue();
        m_validateReferences = Boolean.valueOf(XMLUtils.getChildText(XMLUtils.findChildElement(e, VALIDATE_REFERENCES))).booleanValue();
    }

    public ParameterList getCustomParameters() {
        ParameterList pl = new ParameterList();
        // Each flag is written as a true or false string with Boolean type, so initialize can
        // parse it back unchanged.
        pl.addParameter(new Parameter(AND_DESC, AND, String.valueOf(m_and), Boolean.class));
        pl.addParameter(new Parameter(VALIDATE_ERRRORS_DESC, VALIDATE_ERRRORS, String.valueOf(m_validateErrors), Boolean.class));
        pl.addParameter(new Parameter(VALIDATE_WARNINGS_DESC, VALIDATE_WARNINGS, String.valueOf(m_validateWarnings), Boolean.class));
        pl.addParameter(new Parameter(VALIDATE_ELEMENTS_DESC, VALIDATE_ELEMENTS, String.valueOf(m_validateElements), Boolean.class));
        pl.addParameter(new Parameter(VALIDATE_REFERENCES_DESC, VALIDATE_REFERENCES, String.valueOf(m_validateReferences), Boolean.class));
        return pl;
    }

    public String getTypeName() throws Exception {
        return "Web 2.0 Validation Assertion";
    }

    public boolean supportsDesignTimeExecution() {
        return false;
    }

    public boolean supportsDynamicResponseToAssertion() {
        return false;
    }


}
