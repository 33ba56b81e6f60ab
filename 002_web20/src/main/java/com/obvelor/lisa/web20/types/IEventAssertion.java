package com.obvelor.lisa.web20.types;

import java.io.Serializable;

/**
 * General interface for an event assertion
 */
public interface IEventAssertion extends Serializable, Cloneable {

	//assertion types
	String BASIC = "Basic Assertion";
	String VALIDATION = "Validation Assertion";
	String BRANCHING = "Branching Assertion";

	//assertion action types
	String ACTION_FAIL = "Go To Failure Event";
	String ACTION_IGNORE = "Continue to next Event";
	/**
	 * The {0} placeholder takes the target event, in the style of MessageFormat patterns.
	 */
	String ACTION_GOTO = "Go To {0}";

	//operator types
	String OPERATOR_EQUALS = "Equals";
	String OPERATOR_NOT_EQUALS = "Not Equals";
	String OPERATOR_MATCHES = "Matches";
	String OPERATOR_NOT_MATCHES = "Not Matches";
	String OPERATOR_LESS_THAN = "Less Than";
	String OPERATOR_MORE_THAN = "More Than";
	String OPERATOR_EXISTS = "Exists";
	String OPERATOR_EVALUATE = "Evaluate";

	//extension
	String EXTENSION = "Extension:";
	String EXTENSION_VALIDATE_REFERENCES = "ValidateReferences";

	/**
	 * AND/OR aggregation
	 */
	boolean isOR();

	/**
	 * @param or the or status to set
	 */
	void setOR(boolean or);

	/**
	 * Name of an assertion, unique in the assertions scope
	 */
	String getName();

	/**
	 * @param name the name to set
	 */
	void setName(String name);

	/**
	 * Assertion type
	 */
	String getType();

	/**
	 * @param type the assertion type to set
	 */
	void setType(String type);

	/**
	 * Assertion action
	 */
	String getAction();

	/**
	 * @param action the assertion action to set
	 */
	void setAction(String action);

	String getLeftOp();

	/**
	 * @param leftOp the left operand to set
	 */
	void setLeftOp(String leftOp);

	String getRightOp();

	/**
	 * @param rightOp the right operand to set
	 */
	void setRightOp(String rightOp);

	String getOperator();

	/**
	 * @param operator the operator to set
	 */
	void setOperator(String operator);

	boolean isValidateErrors();

	/**
	 * @param flag the validation flag to set
	 */
	void setValidateErrors(boolean flag);

	boolean isValidateWarnings();

	/**
	 * @param flag the validation flag to set
	 */
	void setValidateWarnings(boolean flag);

	boolean isValidateElements();

	/**
	 * @param flag the validation flag to set
	 */
	void setValidateElements(boolean flag);

	boolean isValidateReferences();

	/**
	 * @param flag the validation flag to set
	 */
	void setValidateReferences(boolean flag);

	/**
	 * Clone
	 */
	Object clone();
}
