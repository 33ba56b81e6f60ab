/*
 * Defines an assertion configured by an and flag, a left operand, an operator and a right operand,
 * read from child elements of its XML definition. initialize fills the four fields, and
 * getCustomParameters exposes them for editing, limiting the operator to the OPERATORS choices.
 * evaluate returns the and flag alone. The operands and operator are stored and reported but take
 * no part in evaluate.
 */
package com.obvelor.lisa.web20;

import com.obvelor.lisa.test.Assertion;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import org.w3c.dom.Element;

/**
 * Basic assertion to be ANDed or ORed.
 * Takes in a right operand, left operand, and binary operator.
 */
public class Web20BasicAssertion extends Assertion 
{
    public static final String AND_DESC = "And Assertion";
    public static final String AND = "And";
    
    public static final String LEFT_OPERAND_DESC = "Left Operand";
    public static final String LEFT_OPERAND = "LEFT_OPERAND";
    
    public static final String RIGHT_OPERAND_DESC = "Right Operand";
    public static final String RIGHT_OPERAND = "RIGHT_OPERAND";
    
    public static final String OPERATOR_DESC = "Operator";
    public static final String OPERATOR = "OPERATOR";
    
    /**
     * Choices offered for the operator parameter, in alphabetical order; initialize does not check
     * m_operator against this list.
     */
    public static final String[] OPERATORS = 
    { 
        "Equals", 
        "Evaluate", 
        "Exists", 
        "Less Than", 
        "Matches",
        "More Than",
        "Not Equals",
        "Not Matches"
    };
    
    /**
     * Result of evaluate; it is true only when the And child element holds text that parses as
     * true.
     */
    private boolean m_and;
    private String m_leftOperand;
    private String m_rightOperand;
    private String m_operator;

    public boolean isAnd()
    {
        return m_and;
    }

    public void setAnd(boolean and)
    {
        m_and = and;
    }

    public String getLeftOperand()
    {
        return m_leftOperand;
    }

    public void setLeftOperand(String leftOperand)
    {
        m_leftOperand = leftOperand;
    }

    public String getRightOperand()
    {
        return m_rightOperand;
    }

    public void setRightOperand(String rightOperand)
    {
        m_rightOperand = rightOperand;
    }

    public String getOperator()
    {
        return m_operator;
    }

    public void setOperator(String operator)
    {
        m_operator = operator;
    }

    /**
     * Ignores both the test state and the result: the outcome depends only on m_and as set by
     * initialize or setAnd.
     */
    protected boolean evaluate(TestExec ts, Object result)
    {
        return m_and;
    }
    
    public void initialize(Element e) throws TestDefException
    {
        // Each value comes from the child element named by the matching key constant, so the XML
        // names and the parameter keys stay the same.
        String and = XMLUtils.getChildText(XMLUtils.findChildElement(e, AND));
        // Boolean.parseBoolean ignores case and treats any other text as false: "TRUE" gives true,
        // while "yes" or a null text gives false.
        m_and =  (null != and && Boolean.parseBoolean(and));
        m_leftOperand = XMLUtils.getChildText(XMLUtils.findChildElement(e, LEFT_OPERAND));
        m_rightOperand = XMLUtils.getChildText(XMLUtils.findChildElement(e, RIGHT_OPERAND));
        m_operator = XMLUtils.getChildText(XMLUtils.findChildElement(e, OPERATOR));
    }
        
    public ParameterList getCustomParameters()
    {
        ParameterList pl = new ParameterList();
	// The flag is stored in its string form with Boolean as the declared type, so it round-trips
	// through "true" or "false".
	pl.addParameter( new Parameter( AND_DESC, AND, String.valueOf( m_and ), Boolean.class));
	pl.addParameter( new Parameter( LEFT_OPERAND_DESC, LEFT_OPERAND, m_leftOperand, String.class));
	// Passing OPERATORS makes the operator a pick from the fixed list instead of free text.
	pl.addParameter( new Parameter( OPERATOR_DESC, OPERATOR, m_operator, OPERATORS));
	pl.addParameter( new Parameter( RIGHT_OPERAND_DESC, RIGHT_OPERAND, m_rightOperand, String.class));
	return pl;
    }

    public String getTypeName() throws Exception
    {
        return "Web 2.0 Basic Assertion";
    }
    
    public boolean supportsDesignTimeExecution() { return false; }
    public boolean supportsDynamicResponseToAssertion() { return false; }
}
